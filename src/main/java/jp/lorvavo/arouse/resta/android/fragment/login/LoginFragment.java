/*
 * Lets a user log in either through Facebook or with an email address and password. Both paths
 * fill loginParams with the registration id as "token" plus the credentials, then call login().
 * login() POSTs to the login endpoint, stores the returned uid as the sole User in the default
 * Realm, and then calls getApplicationData(), which fetches launch data before starting
 * MainActivity_ and finishing the host activity. Each network step shows a progress dialog tagged
 * PROGRESS and dismisses it in every callback. API failures open an error dialog keyed by a Dialog
 * code, and onActivityResult maps that code back to either retry the same step or drop
 * loginParams.
 */
package jp.lorvavo.arouse.resta.android.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.MainActivity_;
import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;
import jp.lorvavo.arouse.resta.android.util.DataManager;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.facebook.Callback;
import jp.lorvavo.arouse.resta.android.util.facebook.FacebookManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_login)
public class LoginFragment extends Fragment {

    @Bean
    protected APIClient apiClient;
    @Bean
    protected DataManager dataManager;
    @Bean
    protected FacebookManager facebookManager;
    @ViewById(R.id.facebook_login_button)
    protected RoundRectButton fbLoginButton;
    @ViewById(R.id.mail_edit_text)
    protected EditText mailEditText;
    @ViewById(R.id.password_edit_text)
    protected EditText passwordEditText;
    @ViewById(R.id.regist_button)
    protected RoundRectButton registButton;
    /**
     * Request body for the login POST, kept as a field so a retry from the error dialog resends
     * the same values; set to null whenever the user declines or cancels a retry.
     */
    private Map<String, Object> loginParams;

    /**
     * Each constant's code serves as the request code for the error dialog it opens, and its
     * name() serves as a dialog tag, so codes must stay distinct.
     */
    private enum Dialog {
        LOGIN(1),
        LAUNCH(2),
        PROGRESS(3);

        private final int code;

        Dialog(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants that returns null for any unknown code, for example a
         * request code from the Facebook login flow; onActivityResult then stops after forwarding
         * the result.
         */
        public static Dialog codeOf(int code) {
            for (Dialog dialog : Dialog.values()) {
                if (dialog.getCode() == code) {
                    return dialog;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        showBackButton();
        setTitle("ログイン");

        fbLoginButton.setAllCaps(false);
        // The button starts disabled and is only changed by inputCheck(), which runs on an editor
        // action or a background tap, not on each keystroke.
        registButton.setEnabled(false);
    }

    @Click (R.id.facebook_login_button)
    protected void onClickFbLoginButton() {
        hideSoftwareKeyboard();
        ProgressDialogFragment_.builder()
                .message("ログイン中…")
                .build()
                .show(this, Dialog.PROGRESS.name());
        // Every callback first dismisses the PROGRESS dialog. On success, loginParams is rebuilt
        // from scratch with the Facebook id in place of email and password, so values from an
        // earlier attempt cannot leak in; login() then shows its own progress dialog under the
        // same tag.
        facebookManager.login(this, new Callback() {
            @Override
            public void onSuccess(RegisterParams registerParams) {
                dismissDialog(Dialog.PROGRESS.name());
                loginParams = new HashMap<String, Object>();
                loginParams.put("token", dataManager.getRegistrationId());
                loginParams.put("facebook_id", registerParams.getFacebookId());
                login();
            }

            @Override
            public void onFailure() {
                dismissDialog(Dialog.PROGRESS.name());
                AlertDialogFragment_.builder()
                        .title("エラー")
                        .message("Facebookへのログインに失敗しました")
                        .positive("OK")
                        .build()
                        .show(LoginFragment.this);
            }

            @Override
            public void onCancel() {
                dismissDialog(Dialog.PROGRESS.name());
                AlertDialogFragment_.builder()
                        .title("エラー")
                        .message("Facebookへのログインをキャンセルしました")
                        .positive("OK")
                        .build()
                        .show(LoginFragment.this);
            }
        });
    }

    /**
     * Returning true consumes the editor action, so the keyboard's default action does not also
     * run after the button state is refreshed.
     */
    @EditorAction({R.id.mail_edit_text, R.id.password_edit_text})
    protected boolean onEditTextAction(TextView textView, int actionId) {
        inputCheck();
        textView.clearFocus();
        hideSoftwareKeyboard();
        return true;
    }

    @Click(R.id.regist_button)
    protected void onClickRegistButton() {
        hideSoftwareKeyboard();
        String mail = mailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // The checks run in order and only the first failing one shows a dialog; for example, with
        // both fields empty, only the missing-mail message appears and the password is never
        // examined.
        if (TextUtils.isEmpty(mail)) {
            AlertDialogFragment_.builder()
                    .title("入力エラー")
                    .message("メールアドレスを入力してください")
                    .positive("OK")
                    .build()
                    .show(this);
        } else if (!TextUtils.isValidMailAddress(mail)) {
            AlertDialogFragment_.builder()
                    .title("入力エラー")
                    .message("正しいメールアドレスを入力してください")
                    .positive("OK")
                    .build()
                    .show(this);
        } else if (TextUtils.isEmpty(password)) {
            AlertDialogFragment_.builder()
                    .title("入力エラー")
                    .message("パスワードを入力してください")
                    .positive("OK")
                    .build()
                    .show(this);
        } else if (password.length() < Define.PASSWORD_MIN_LENGTH || password.length() > Define.PASSWORD_MAX_LENGTH) {
            AlertDialogFragment_.builder()
                    .title("入力エラー")
                    .message(String.format("パスワードは%d文字以上%d文字以下で入力してください", Define.PASSWORD_MIN_LENGTH, Define.PASSWORD_MAX_LENGTH))
                    .positive("OK")
                    .build()
                    .show(this);
        } else if (!TextUtils.isValidPassword(password)) {
            AlertDialogFragment_.builder()
                    .title("入力エラー")
                    .message("パスワードは半角英数字のみで入力してください")
                    .positive("OK")
                    .build()
                    .show(this);
        } else {
            // A fresh map replaces any params left from a Facebook attempt, so "facebook_id" is
            // never sent alongside email and password.
            loginParams = new HashMap<String, Object>();
            loginParams.put("token", dataManager.getRegistrationId());
            loginParams.put("email", mailEditText.getText().toString());
            loginParams.put("password", passwordEditText.getText().toString());
            login();
        }
    }

    private void login() {
        ProgressDialogFragment_.builder()
                .message("ログイン中…")
                .build()
                .show(LoginFragment.this, Dialog.PROGRESS.name());
        apiClient.POST(APIDefine.LOGIN, loginParams, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // All existing User rows are deleted inside the same transaction before one new
                // row is created, so exactly one user remains after commit. A runtime exception
                // cancels the transaction and is rethrown, and the Realm instance is closed on
                // both paths.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                try {
                    realm.allObjects(User.class).deleteAllFromRealm();
                    User user = realm.createObject(User.class);
                    user.setUser_identifier((String) data.get("uid"));
                    realm.commitTransaction();
                } catch (RuntimeException e) {
                    realm.cancelTransaction();
                    throw e;
                } finally {
                    realm.close();
                }

                // Launch data is requested only after the user record has been committed.
                getApplicationData();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                // Passing LOGIN's code makes the dialog's result come back to onActivityResult,
                // where the retry decision is made.
                APIErrorDialogFragment_.builder()
                        .error(errorResponseData)
                        .build()
                        .show(LoginFragment.this, Dialog.LOGIN.getCode(), Dialog.LOGIN.name());
            }
        });
    }

    private void getApplicationData() {
        ProgressDialogFragment_.builder()
                .message("取得中…")
                .build()
                .show(this, Dialog.PROGRESS.name());
        apiClient.POST(APIDefine.LAUNCH, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // Application data is stored before the switch to MainActivity_. finish() removes
                // the login screen so Back from the main screen does not return to it.
                dataManager.setupApplicationData(data);
                dismissDialog(Dialog.PROGRESS.name());
                MainActivity_.intent(getActivity()).start();
                getActivity().finish();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder()
                        .error(errorResponseData)
                        .build()
                        .show(LoginFragment.this, Dialog.LAUNCH.getCode(), Dialog.LAUNCH.name());
            }
        });
    }

    /**
     * A background tap re-evaluates the button state, since text changes alone never enable or
     * disable it.
     */
    @Click(R.id.background)
    protected void onClickBackgroundView() {
        inputCheck();
        hideSoftwareKeyboard();
    }

    private void inputCheck() {
        if (!TextUtils.isEmpty(mailEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText())) {
            registButton.setEnabled(true);
        } else {
            registButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook manager sees every result first, so its login flow can finish even though
        // its request codes match no Dialog.
        facebookManager.onActivityResult(requestCode, resultCode, data);
        Dialog dialog = Dialog.codeOf(requestCode);
        if (dialog == null) return;
        switch (dialog) {
            case LOGIN:
                // Any result other than RESULT_OK, including a dismissed dialog, abandons the
                // login and clears the saved params.
                if (resultCode != Activity.RESULT_OK) {
                    loginParams = null;
                    return;
                }
                // A missing "retry" extra counts as false. A true value reruns login() with the
                // same loginParams it failed with.
                boolean retry = data.getBooleanExtra("retry", false);
                if (retry) {
                    login();
                } else {
                    loginParams = null;
                }
                return;
            case LAUNCH:
                if (resultCode != Activity.RESULT_OK) {
                    loginParams = null;
                    return;
                }
                // A retry here reruns only the launch request, not the login, because the user row
                // is already stored.
                if (data.getBooleanExtra("retry", false)) {
                    getApplicationData();
                } else {
                    loginParams = null;
                }
                return;
        }
    }
}
