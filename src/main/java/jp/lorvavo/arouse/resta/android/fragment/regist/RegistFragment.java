/*
 * Registration entry screen with two routes to the same next step. The Facebook route gets
 * RegisterParams through a FacebookManager callback. The e-mail route validates the typed address
 * and builds RegisterParams from it. Either route ends in showUserRegistFragment, which replaces
 * the content of main_container with UserRegistFragment and adds it to the back stack.
 * onActivityResult has to forward results to FacebookManager for the login callback to fire. A
 * progress dialog tagged PROGRESS covers the Facebook login and is dismissed in each of the three
 * callback outcomes.
 */
package jp.lorvavo.arouse.resta.android.fragment.regist;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.facebook.Callback;
import jp.lorvavo.arouse.resta.android.util.facebook.FacebookManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

@EFragment(value = R.layout.fragment_regist)
public class RegistFragment extends Fragment {

    @ViewById(R.id.facebook_login_button)
    protected RoundRectButton facebookLoginButton;

    @ViewById(R.id.mail_edit_text)
    protected EditText mailEditText;

    @ViewById(R.id.regist_button)
    protected RoundRectButton registButton;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected FacebookManager facebookManager;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        showBackButton();
        setTitle("会員登録");
    }

    @AfterViews
    protected void afterViews() {
        // ロゴのallCapsを消す
        facebookLoginButton.setAllCaps(false);
    }

    @Click(R.id.facebook_login_button)
    protected void onClickFacebookLoginButton() {
        hideSoftwareKeyboard();

        // The dialog is tagged with Dialog.PROGRESS.name(), so the success, failure and cancel
        // callbacks can all dismiss that same instance by tag.
        ProgressDialogFragment_.builder()
                .message("ログイン中…")
                .build()
                .show(this, Dialog.PROGRESS.name());
        // Login is started from this fragment, and its result comes back through onActivityResult
        // below; without that forwarding, none of these callbacks would run and the progress
        // dialog would stay open.
        facebookManager.login(this, new Callback() {
            @Override
            public void onSuccess(RegisterParams registerParams) {
                dismissDialog(Dialog.PROGRESS.name());
                showUserRegistFragment(registerParams);
            }

            @Override
            public void onFailure() {
                dismissDialog(Dialog.PROGRESS.name());
                AlertDialogFragment_.builder()
                        .title("エラー")
                        .message("Facebookへのログインに失敗しました")
                        .positive("OK")
                        .build()
                        .show(RegistFragment.this);
            }

            @Override
            public void onCancel() {
                dismissDialog(Dialog.PROGRESS.name());
                AlertDialogFragment_.builder()
                        .title("エラー")
                        .message("Facebookへのログインをキャンセルしました")
                        .positive("OK")
                        .build()
                        .show(RegistFragment.this);
            }
        });
    }

    @EditorAction(R.id.mail_edit_text)
    protected boolean onEditTextAction(TextView textView) {
        textView.clearFocus();
        hideSoftwareKeyboard();
        return true;
    }

    @Click(R.id.regist_button)
    protected void onClickRegistButton() {
        hideSoftwareKeyboard();
        // メールアドレス取得
        String mail = mailEditText.getText().toString();
        // Empty input is checked first, so it gets its own message instead of the format error;
        // only input that passes both checks moves on to registration.
        if (TextUtils.isEmpty(mail)) {
            String description = "メールアドレスが入力されていません";
            AlertDialogFragment_.builder()
                    .message(description)
                    .positive("OK")
                    .build()
                    .show(this, 0, getClass().getName());
        } else if (!TextUtils.isValidMailAddress(mail)) {
            String description = "正しいメールアドレスを入力してください";
            AlertDialogFragment_.builder()
                    .message(description)
                    .positive("OK")
                    .build()
                    .show(this, 0, getClass().getName());
        } else {
            // ユーザー登録のフローへ
            RegisterParams registerParams = new RegisterParams(mail);
            showUserRegistFragment(registerParams);
        }
    }

    @Click(R.id.background)
    protected void onClickBackgroundView() {
        hideSoftwareKeyboard();
    }

    private void showUserRegistFragment(RegisterParams registerParams) {
        // 本登録画面へ
        UserRegistFragment fragment = UserRegistFragment_.builder()
                .registerParams(registerParams)
                .build();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // push_in and push_out animate forward navigation; fade_in and fade_out play when the back
        // stack pops.
        transaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        // Adding the transaction to the back stack lets the back button undo the replace and bring
        // this screen back.
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * Has a single value, used only through name() as the progress dialog's tag.
     */
    private enum Dialog {
        PROGRESS
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        facebookManager.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
