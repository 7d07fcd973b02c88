/*
 * Runs Facebook login for a fragment and turns the logged-in user's profile into RegisterParams.
 * onAfterInject must have created the CallbackManager before login is called. login registers its
 * callback and starts the login. The caller must pass its activity results to onActivityResult,
 * which hands them to the CallbackManager so the registered callback can fire. On success a Graph
 * "me" request fetches the profile asynchronously, and its result goes to Callback.
 */
package jp.lorvavo.arouse.resta.android.util.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * Facebook login. Each login ends in exactly one Callback call, later than login() itself; the
 * activity results of the calling fragment come back through onActivityResult.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FacebookManager {

    @RootContext
    protected Context context;

    /**
     * Created once per singleton and shared by all logins; it is the link between onActivityResult
     * and the callback registered in login.
     */
    private CallbackManager callbackManager;

    @AfterInject
    protected void onAfterInject() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * On success the user's profile is fetched and handed on as RegisterParams. Gender is asked for
     * in Japanese, since RegisterParams only maps 男性 and 女性.
     */
    public void login(Fragment fragment, final Callback callback) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A missing profile object counts as a failure, the same as a login error.
                        if (object == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(new RegisterParams(object));
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // email and birthday are only returned when the matching permissions requested at
                // the end of login are granted.
                parameters.putString("fields", "id,name,email,gender,birthday,picture");
                parameters.putString("locale", "ja_JP");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure();
            }
        });
        // The callback is registered before this call so it is already in place when the result
        // comes back.
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email", "user_birthday"));
    }

    /**
     * Must be called from the calling fragment's onActivityResult; without it the login callback
     * is never called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
