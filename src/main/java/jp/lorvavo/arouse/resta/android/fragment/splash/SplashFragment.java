/*
 * After a fixed wait, checks the local Realm store for a saved User and branches on the result. If
 * a user exists, it posts a launch request carrying any stored notification id and passes the
 * response to DataManager. It then either posts a stored scheme path or opens the main activity
 * and finishes the current one. If no user exists, it raises the logo and fades in login and
 * register buttons, each of which replaces this fragment on the back stack. Failures and scheme
 * messages appear in dialogs tagged with Dialog names, and onActivityResult reads those tags back
 * to retry, quit or move on.
 */
package jp.lorvavo.arouse.resta.android.fragment.splash;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.MainActivity_;
import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.login.LoginFragment;
import jp.lorvavo.arouse.resta.android.fragment.login.LoginFragment_;
import jp.lorvavo.arouse.resta.android.fragment.regist.RegistFragment;
import jp.lorvavo.arouse.resta.android.fragment.regist.RegistFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.DataManager;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.gcm.RegistrationIntentService_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_splash)
public class SplashFragment extends Fragment {

    // Enum
    private enum Dialog {
        /**
         * The constant names double as dialog tags, and onActivityResult maps a returned tag back
         * with valueOf, so renaming a constant changes which dialog results are recognised.
         */
        LAUNCH, PROGRESS, SCHEME, SCHEME_MESSAGE
    }

    // DataManager
    @Bean
    protected DataManager dataManager;

    @Bean
    protected APIClient apiClient;

    // 表示時間系の定数値
    private static final long SPLASH_DURATION       = 1000L;
    /**
     * In milliseconds, used both for the logo slide and for each button fade.
     */
    private static final long LOGO_ANIMATION_DURATION  = 500L;

    // View
    @ViewById(R.id.logo)
    protected ImageView logo;

    @ViewById(R.id.login_button)
    protected RoundRectButton loginButton;

    @ViewById(R.id.regist_button)
    protected RoundRectButton registButton;

    // ロゴアニメーション分の移動距離
    private float translationY;

    // スプラッシュ
    private boolean isLaunch = true;

    /**
     * ビューの初期化
     */
    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // isLaunch becomes false only in showLoginAndRegistButton, and the field outlives the
        // view. When the view is rebuilt, such as on returning from the login or register screen
        // through the back stack, the logo goes straight to its raised offset and neither the
        // service start nor the data check repeats.
        if (!isLaunch) {

            logo.setTranslationY(-translationY);

        } else {

            // The buttons start hidden and fully transparent so startLogoAnimation can show them
            // and fade alpha from 0 to 1; a logged-in user never sees them.
            loginButton.setVisibility(View.GONE);
            loginButton.setAlpha(0f);

            registButton.setVisibility(View.GONE);
            registButton.setAlpha(0f);

            // Runs on every launch-path view creation, before the delayed data check.
            RegistrationIntentService_.intent(getActivity()).start();
            dataCheck();

        }
    }

    /**
     * Runs on the UI thread after the delay, so the logo shows for at least SPLASH_DURATION. It
     * does nothing once the screen was left during the delay.
     */
    @UiThread(delay = SPLASH_DURATION)
    protected void dataCheck() {

        // 待機中に画面を離れた場合は何もしない
        if (!isAdded()) return;

        // レルムから情報を取得し、ユーザーデータを保持しているかをチェックする
        Realm realm = Realm.getDefaultInstance();
        // Any stored User counts as logged in, and only the count decides between fetching launch
        // data and showing the buttons.
        RealmResults<User> result = realm.allObjects(User.class);

        // ログインしている場合
        if (result.size() > 0) {

            // アプリケーション起動時に必要な情報を取得する
            getApplicationData();

        } else {

            // ログイン・登録ボタンを表示するアニメーションを開始する
            startLogoAnimation();

        }
        // Closed after either branch, as neither keeps the query results.
        realm.close();

    }

    private void startLogoAnimation() {

        final float density = getContext().getResources().getDisplayMetrics().density;
        // Converts 60 dp to pixels, so the logo rises 180 px at density 3.0 and 90 px at 1.5. The
        // value is kept in the field so onAfterViews can reapply the same offset later.
        translationY = (60f * density);

        // Made visible before the slide but still at alpha 0, so they take layout space yet stay
        // unseen until the fade.
        loginButton.setVisibility(View.VISIBLE);
        registButton.setVisibility(View.VISIBLE);

        // Slides from the laid-out position up by translationY over LOGO_ANIMATION_DURATION.
        ObjectAnimator logoAnimation = ObjectAnimator.ofFloat(logo, "translationY", 0, -(translationY));
        logoAnimation.setDuration(LOGO_ANIMATION_DURATION);

        logoAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ロゴの位置を更新
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logo.getLayoutParams();
                // topMargin is an int, so the compound subtraction truncates the float result; a
                // margin of 200 with translationY 90.5 becomes 109.
                layoutParams.topMargin -= translationY;
                logo.setLayoutParams(layoutParams);

                // ボタンを表示
                showLoginAndRegistButton();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        logoAnimation.start();

    }

    private void showLoginAndRegistButton() {
        // Both fades start together and run the same length, and isLaunch is cleared as soon as
        // they start, not when they end.
        ObjectAnimator loginButtonAnimation = ObjectAnimator.ofFloat(loginButton, "alpha", 0f, 1.0f);
        loginButtonAnimation.setDuration(LOGO_ANIMATION_DURATION);
        loginButtonAnimation.start();

        ObjectAnimator registButtonAnimation = ObjectAnimator.ofFloat(registButton, "alpha", 0f, 1.0f);
        registButtonAnimation.setDuration(LOGO_ANIMATION_DURATION);
        registButtonAnimation.start();

        isLaunch = false;
    }

    private void getApplicationData() {

        // ローディングダイアログを表示
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        // 通知IDを取得して通知をタップしてアプリを起動したかチェック
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Stays null when no notification id is stored, so no pid is sent in that case.
        Map<String, String> params = null;
        String notification_id = preferences.getString(Define.NOTIFICATION_PARAM_ID_KEY, null);
        if (!TextUtils.isEmpty(notification_id)) {
            params = new HashMap<>();
            params.put("pid", notification_id);
        }

        // 取得
        apiClient.POST(APIDefine.LAUNCH, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {

                // 通知IDをSharedPreferencesから削除
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The id is removed only after a successful launch request, so a failed request
                // keeps it for a retry through onActivityResult.
                if (preferences.contains(Define.NOTIFICATION_PARAM_ID_KEY)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(Define.NOTIFICATION_PARAM_ID_KEY);
                    editor.apply();
                }

                // レスポンスからアプリケーションデータをセットアップ
                dataManager.setupApplicationData(data);

                // スキームからのリクエストかチェックを行う
                if (hasSchemeURL()) {
                    sendSchemeURL(false);
                } else {
                    // ローディングダイアログを消して画面遷移
                    dismissDialog(Dialog.PROGRESS.name());
                    transition();
                }

            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                // ローディングダイアログを消してエラーダイアログを出す
                dismissDialog(Dialog.PROGRESS.name());
                // Tagged LAUNCH so the error dialog's result reaches the LAUNCH case in
                // onActivityResult, which retries this method or finishes the activity.
                APIErrorDialogFragment_.builder().error(errorResponseData).build().show(SplashFragment.this, Dialog.LAUNCH.name());
            }
        });

    }

    private boolean hasSchemeURL() {

        // SharedPreferenceからスキームURLを取得
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any non-empty stored path counts, and sendSchemeURL later uses that same value as the
        // request path.
        String url = preferences.getString(Define.SCHEME_PATH_KEY, null);

        // スキームURLの有無を返却
        return !TextUtils.isEmpty(url);

    }

    private void sendSchemeURL(boolean isDialog) {

        // True only for a retry from onActivityResult, where the earlier progress dialog was
        // dismissed on failure; the first call from the launch success keeps the existing dialog.
        if (isDialog) {
            // ローディングダイアログを出す
            ProgressDialogFragment_.builder().message("取得中…").build().show(SplashFragment.this, Dialog.PROGRESS.name());
        }

        // SharedPreferencesからスキームURLを取得
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored path is removed only after the request succeeds, so a failure leaves it in
        // place for a retry.
        String path = preference.getString(Define.SCHEME_PATH_KEY, null);

        // POST送信
        apiClient.POST(path, new DataCallback() {
            @Override
            public void onSuccess(Map data) {

                // SharedPreferenceからスキームURLを削除
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(Define.SCHEME_PATH_KEY);
                editor.apply();

                // レスポンスにemailかis_authが存在する場合ユーザーデータを更新
                String email = (String) data.get("email");
                // Both values are cast to String, so a non-String value under either key throws
                // ClassCastException.
                String is_auth = (String) data.get("is_auth");
                // The user record changes only when at least one field is non-empty, and each
                // field is written only if it is non-empty itself.
                if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(is_auth)) {

                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    try {
                        // 現在のユーザーを取得
                        User user = User.currentUser();
                        // メールアドレス
                        if (!TextUtils.isEmpty(email)) {
                            user.setEmail(email);
                        }
                        // 認証フラグ
                        if (!TextUtils.isEmpty(is_auth)) {
                            // Only the string "1" means authenticated; any other non-empty value,
                            // such as "0", sets the flag to false.
                            user.setIs_auth(TextUtils.equals(is_auth, "1"));
                        }
                        realm.commitTransaction();
                    } catch (RuntimeException e) {
                        realm.cancelTransaction();
                        // The transaction is rolled back before the exception is rethrown, and
                        // finally closes the Realm on both success and failure.
                        throw e;
                    } finally {
                        realm.close();
                    }

                }

                // メッセージがある場合表示
                String message = (String) data.get("message");
                // Without a message the screen moves on at once. With one, the OK dialog is tagged
                // SCHEME_MESSAGE and the move happens in onActivityResult when the dialog returns.
                if (TextUtils.isEmpty(message)) {
                    transition();
                } else {
                    AlertDialogFragment_.builder().message(message).positive("OK").build().show(SplashFragment.this, Dialog.SCHEME_MESSAGE.name());
                }

            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {

                // ローディングダイアログを消してエラーダイアログを出す
                dismissDialog(Dialog.PROGRESS.name());
                // Tagged SCHEME so that a retry calls sendSchemeURL(true), which shows a fresh
                // progress dialog.
                APIErrorDialogFragment_.builder().error(error).build().show(SplashFragment.this, Dialog.SCHEME.name());

            }
        });

    }

    private void transition() {

        // メイン画面へ
        MainActivity_.intent(getActivity()).start();
        // Finishing the hosting activity means pressing back in the main screen does not return to
        // the splash.
        getActivity().finish();

    }

    @Click(R.id.login_button)
    protected void onClickLoginButton() {

        LoginFragment fragment = LoginFragment_.builder().build();

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // The class name serves as both tag and back stack entry, and back returns to this
        // fragment. The instance, with isLaunch and translationY, is kept while its view is
        // rebuilt.
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();

    }

    @Click(R.id.regist_button)
    protected void onClickRegistButton() {

        RegistFragment fragment = RegistFragment_.builder().build();

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // Same transaction as the login button, with the register fragment instead.
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that have no data or no "tag" extra are ignored.
        if (data == null) return;

        String tag = data.getStringExtra("tag");
        if (TextUtils.isEmpty(tag)) return;

        // The tag must name a Dialog constant, or valueOf throws IllegalArgumentException;
        // PROGRESS has no case, so it does nothing.
        switch (Dialog.valueOf(tag)) {

            case LAUNCH: {
                // The retry extra defaults to false, so a result without it finishes the activity.
                if (data.getBooleanExtra("retry", false)) {
                    getApplicationData();
                } else {
                    getActivity().finish();
                }
                break;
            }

            case SCHEME: {
                if (data.getBooleanExtra("retry", false)) {
                    sendSchemeURL(true);
                } else {
                    getActivity().finish();
                }
                break;
            }

            case SCHEME_MESSAGE: {
                // The scheme message dialog always leads on to the main screen, whatever result it
                // carries.
                transition();
                break;
            }

        }

    }

}
