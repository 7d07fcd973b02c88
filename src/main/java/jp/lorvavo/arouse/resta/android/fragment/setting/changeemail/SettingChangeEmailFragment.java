/*
 * Handles the screen where the user changes their email address. When the views are ready, the
 * current address is shown. The enter button validates the new address, the confirmation and the
 * password in a fixed order, and it stops at the first failure with an error dialog. If every
 * check passes, upDateEmail shows a progress dialog and POSTs the change. The success or error
 * dialog it opens then reports back through onActivityResult, keyed by the Dialog codes. There,
 * the positive button on the success dialog leaves the screen, and a retry from the error dialog
 * sends the request again.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.changeemail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * メールアドレス変更
 */
@EFragment(R.layout.fragment_setting_change_email)
public class SettingChangeEmailFragment extends Fragment {

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.now_email_text)
    protected TextView nowMailTextView;

    @ViewById(R.id.new_email_edit_text)
    protected EditText newEmailEditText;

    @ViewById(R.id.confirmation_email_edit_text)
    protected EditText confirmationEmailEditText;

    @ViewById(R.id.password_edit_text)
    protected EditText passwardEditText;

    @FragmentArg
    protected String mailAddress;

    /**
     * Fragment生成時に呼ばれる
     * Viewの初期化完了後
     */
    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        showBackButton();
        setTitle("メールアドレス変更");

        // The current address comes from User.currentUser(), not from the mailAddress argument.
        nowMailTextView.setText(User.currentUser().getEmail());

    }

    /**
     * ソフトキーボードのEnterキーがタップされた時のリスナー
     *
     * @param v {@link TextView}
     * @return 処理済みの場合はtrue
     */
    @EditorAction(value = {R.id.new_email_edit_text, R.id.confirmation_email_edit_text, R.id.password_edit_text})
    protected boolean onEditTextAction(TextView v) {
        // Focus is cleared before the keyboard is hidden. Returning true marks the editor action
        // as handled, so the default action for the key does not also run.
        v.clearFocus();
        hideSoftwareKeyboard();
        return true;
    }

    /**
     * Background Viewタップ時のリスナー
     */
    @Click(R.id.background)
    protected void onClickBackgroundView() {
        hideSoftwareKeyboard();
    }

    /**
     * 決定ボタンタップ時のリスナー
     */
    @Click(R.id.enter_button)
    protected void onClickEnterButton() {
        hideSoftwareKeyboard();

        String newEmail = newEmailEditText.getText().toString();
        String confirmationEmail = confirmationEmailEditText.getText().toString();
        String password = passwardEditText.getText().toString();


        // The checks run in order, and only the first failing one shows a dialog. For example, if
        // the new address is filled but the confirmation is empty, the user sees the "enter your
        // address" message before any mismatch or format check runs.
        if (TextUtils.isEmpty(newEmail) || TextUtils.isEmpty(confirmationEmail)) {
            AlertDialogFragment_.builder()
                .title("入力エラー")
                .message("メールアドレスを入力してください。")
                .positive("OK")
                .build()
                .show(this);
            return;
        } else if (!TextUtils.equals(newEmail, confirmationEmail)) {
            AlertDialogFragment_.builder()
                .title("入力エラー")
                .message("入力されたメールアドレスが一致しません。")
                .positive("OK")
                .build()
                .show(this);
            return;
        } else if (!TextUtils.isValidMailAddress(newEmail)) {
            AlertDialogFragment_.builder()
                .title("入力エラー")
                .message("正しいメールアドレスを入力してください。")
                .positive("OK")
                .build()
                .show(this);
            return;
        } else if (TextUtils.isEmpty(password)) {
            AlertDialogFragment_.builder()
                .title("入力エラー")
                .message("パスワードを入力してください。")
                .positive("OK")
                .build()
                .show(this);
            return;
        } else if (!TextUtils.isValidPassword(password)) {
            AlertDialogFragment_.builder()
                .title("入力エラー")
                .message("正しいパスワードを入力してください。")
                .positive("OK")
                .build()
                .show(this);
            return;
        } else if (password.length() < Define.PASSWORD_MIN_LENGTH || password.length() > Define.PASSWORD_MAX_LENGTH) {
            AlertDialogFragment_.builder()
                .title("入力エラー")
                .message(String.format(Locale.US, "パスワードは%d文字以上%d文字以下で入力してください", Define.PASSWORD_MIN_LENGTH, Define.PASSWORD_MAX_LENGTH))
                .positive("OK")
                .build()
                .show(this);
            return;
        } else if (!TextUtils.isValidPassword(password)) {
            AlertDialogFragment_.builder()
                .title("入力エラー")
                .message("パスワードは半角英数字のみで入力してください")
                .positive("OK")
                .build()
                .show(this);
            return;
        }

        // Reached only when every check above has passed.
        upDateEmail();

    }

    /**
     * email更新リクエスト
     */
    protected void upDateEmail() {

        // The dialog is tagged with the name PROGRESS so both request callbacks can dismiss it by
        // the same tag.
        ProgressDialogFragment_.builder().message("変更中…").build().show(this, Dialog.PROGRESS.name());

        // The values are read from the fields again at send time, so a retry started from
        // onActivityResult sends whatever the fields hold then.
        Map<String, String> params = new HashMap<>();
        params.put("type", "change");
        params.put("email", newEmailEditText.getText().toString());
        params.put("password", passwardEditText.getText().toString());


        apiClient.POST(APIDefine.UPDATE_EMAIL, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                SettingChangeEmailFragment.this.dismissDialog(Dialog.PROGRESS.name());
                // The success dialog shows the "message" value from the response, cast to String.
                // It is opened with the UPDATE_SUCCESS request code so its button result comes
                // back to onActivityResult.
                AlertDialogFragment_.builder()
                    .message((String) data.get("message"))
                    .positive("OK")
                    .build()
                    .show(SettingChangeEmailFragment.this, Dialog.UPDATE_SUCCESS.getCode(), Dialog.UPDATE_SUCCESS.name());
            }


            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                SettingChangeEmailFragment.this.dismissDialog(Dialog.PROGRESS.name());
                // The error dialog is opened with the UPDATE_ERROR code. Its result can carry a
                // "retry" flag, which is handled in onActivityResult.
                APIErrorDialogFragment_.builder().error(error).build().show(SettingChangeEmailFragment.this, Dialog.UPDATE_ERROR.getCode(), Dialog.UPDATE_ERROR.name());
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideSoftwareKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // codeOf returns null for request codes this enum does not define, so results that belong
        // to other requests are left to the superclass.
        Dialog d = Dialog.codeOf(requestCode);
        if (d != null) {
            switch (d) {
                case UPDATE_SUCCESS:
                    if (resultCode == Activity.RESULT_OK) {
                        // The "button" extra defaults to 0 when missing. Only the positive button
                        // is acted on, and it closes the screen after a successful change.
                        switch (data.getIntExtra("button", 0)) {
                            case DialogInterface.BUTTON_POSITIVE:
                                onBackPressed();
                                break;
                        }
                    }
                    break;
                case UPDATE_ERROR:
                    if (resultCode == Activity.RESULT_OK) {
                        // When the flag is missing it counts as false, so nothing is sent again.
                        boolean retry = data.getBooleanExtra("retry", false);
                        if (retry) {
                            upDateEmail();
                        }
                    }
                    break;
            }
        }
    }

    // ---------------------------
    // Dialog
    // ---------------------------

    private enum Dialog {
        /**
         * Codes 2 and 3 serve as request codes for dialog results. PROGRESS is used only through
         * its name, as the dialog tag.
         */
        PROGRESS(1), UPDATE_SUCCESS(2), UPDATE_ERROR(3);

        private int code;

        Dialog(int code) {
            this.code = code;
        }

        /**
         * Linear search that returns null when no entry has the given code.
         */
        public static Dialog codeOf(int code) {
            for (Dialog dialog : Dialog.values()) {
                if (dialog.code == code) {
                    return dialog;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }


}
