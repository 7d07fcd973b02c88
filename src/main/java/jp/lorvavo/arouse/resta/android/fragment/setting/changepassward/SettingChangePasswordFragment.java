/*
 * Lets the user change their password: three text fields are checked when the enter button is
 * pressed, and a POST carrying the current and new passwords is sent only if every check passes.
 * Progress, success and error feedback appear as dialog fragments. The success and error dialogs
 * report back through onActivityResult, where the private Dialog enum maps each request code to a
 * follow-up: leave the screen after a confirmed success, or resend after an error retry.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.changepassward;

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
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_setting_change_passward)
public class SettingChangePasswordFragment extends jp.lorvavo.arouse.resta.android.app.Fragment {

  @ViewById(R.id.now_password_edit_text)
  protected EditText nowPasswordEditText;

  @ViewById(R.id.new_password_edit_text)
  protected EditText newPasswordEditText;

  @ViewById(R.id.confirmation_password_edit_text)
  protected EditText confirmationPasswordEditText;

  @Bean
  protected APIClient apiClient;

  @Override
  protected void onAfterViews() {
    super.onAfterViews();
    showBackButton();
    setTitle("パスワード変更");
  }

  /**
   * Shared by all three fields. It drops focus and the keyboard, then returns true so the editor
   * action counts as handled.
   */
  @EditorAction({R.id.now_password_edit_text, R.id.new_password_edit_text, R.id.confirmation_password_edit_text})
  protected boolean onEditTextAction(TextView v) {
    v.clearFocus();
    hideSoftwareKeyboard();
    return true;
  }

  @Click(R.id.background)
  protected void onClickBackgroundView() {
    hideSoftwareKeyboard();
  }

  @Click(R.id.enter_button)
  protected void onClickEnterButton() {
    hideSoftwareKeyboard();
    String nowPassword = nowPasswordEditText.getText().toString();
    String confirmationPassword = confirmationPasswordEditText.getText().toString();
    String newPassword = newPasswordEditText.getText().toString();

    // Checks run in a fixed order and only the first failure is reported. The order is current
    // length, current characters, new length, characters of both new and confirmation,
    // confirmation length, then equality. For example, a confirmation that fails isValidPassword
    // gets the character message even if its length is also out of range, because its character
    // check comes first.
    if (nowPassword.length() >= Define.PASSWORD_MIN_LENGTH && nowPassword.length() <= Define.PASSWORD_MAX_LENGTH) {
      if (TextUtils.isValidPassword(nowPassword)) {
        if (newPassword.length() >= Define.PASSWORD_MIN_LENGTH && newPassword.length() <= Define.PASSWORD_MAX_LENGTH) {
          if (TextUtils.isValidPassword(newPassword) && TextUtils.isValidPassword(confirmationPassword)) {
            if (confirmationPassword.length() >= Define.PASSWORD_MIN_LENGTH && confirmationPassword.length() <= Define.PASSWORD_MAX_LENGTH) {
              if (TextUtils.equals(newPassword, confirmationPassword)) {
                // Reached only when every rule above held, so the request is never sent with an
                // out-of-range or mismatched pair.
                upDatePassword();
              } else {
                AlertDialogFragment_.builder().title("入力エラー").message("入力されたパスワードが一致しません。").positive("OK").build().show(this);
              }
            } else {
              AlertDialogFragment_.builder().title("入力エラー").message(String.format(Locale.US, "パスワードは%d文字以上%d文字以下で入力してください", Define.PASSWORD_MIN_LENGTH, Define.PASSWORD_MAX_LENGTH)).positive("OK").build().show(this);
            }
          } else {
            AlertDialogFragment_.builder().title("入力エラー").message("パスワードは半角英数字のみで入力してください。").positive("OK").build().show(this);
          }
        } else {
          AlertDialogFragment_.builder().title("入力エラー").message(String.format(Locale.US, "パスワードは%d文字以上%d文字以下で入力してください", Define.PASSWORD_MIN_LENGTH, Define.PASSWORD_MAX_LENGTH)).positive("OK").build().show(this);
        }
      }else {
        AlertDialogFragment_.builder().title("入力エラー").message("パスワードは半角英数字のみで入力してください。").positive("OK").build().show(this);
      }
    } else {
      AlertDialogFragment_.builder().title("入力エラー").message(String.format(Locale.US, "パスワードは%d文字以上%d文字以下で入力してください", Define.PASSWORD_MIN_LENGTH, Define.PASSWORD_MAX_LENGTH)).positive("OK").build().show(this);
    }
  }

  /**
   * Shows a progress dialog tagged with PROGRESS's name, then posts the current and new passwords;
   * the confirmation is not sent. The fields are read again here, so a retry from the error dialog
   * sends whatever they hold at that moment. Both callbacks dismiss the progress dialog by that
   * tag before showing their result.
   */
  private void upDatePassword() {
    ProgressDialogFragment_.builder().message("変更中…").build().show(this, Dialog.PROGRESS.name());
    Map<String, String> params = new HashMap<>();
    params.put("now", nowPasswordEditText.getText().toString());
    params.put("new", newPasswordEditText.getText().toString());
    apiClient.POST(APIDefine.UPDATE_PASSWORD, params, new DataCallback() {
      @Override
      public void onSuccess(Map data) {
        dismissDialog(Dialog.PROGRESS.name());
        // Shows the server's message value and uses UPDATE_SUCCESS's code, so the button press
        // returns through onActivityResult.
        AlertDialogFragment_.builder().message((String) data.get("message")).positive("OK").build().show(SettingChangePasswordFragment.this, Dialog.UPDATE_SUCCESS.getCode(), Dialog.UPDATE_SUCCESS.name());
      }

      @Override
      public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
        dismissDialog(Dialog.PROGRESS.name());
        APIErrorDialogFragment_.builder().error(error).build().show(SettingChangePasswordFragment.this, Dialog.UPDATE_ERROR.getCode(), Dialog.UPDATE_ERROR.name());
      }
    });
  }

  /**
   * Dialog results arrive keyed by the request code given to show. A code that matches no Dialog
   * yields null and gets no handling beyond super.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Dialog dialog = Dialog.codeOf(requestCode);
    if (dialog != null) {
      switch (dialog) {
        case UPDATE_SUCCESS:
          if (resultCode == Activity.RESULT_OK) {
            // Only the positive button leaves the screen; other buttons do nothing.
            int which = data.getIntExtra("button", 0);
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                onBackPressed();
                break;
            }
          }
          break;
        case UPDATE_ERROR:
          if (resultCode == Activity.RESULT_OK) {
            // retry defaults to false, so a result without that extra sends nothing.
            boolean retry = data.getBooleanExtra("retry", false);
            if (retry) {
              upDatePassword();
            }
          }
          break;
      }
    }
  }

  /**
   * The name serves as a fragment tag and the code as a request code. Codes must stay distinct
   * because codeOf returns the first match.
   */
  private enum Dialog {
    PROGRESS(1),
    UPDATE_SUCCESS(2),
    UPDATE_ERROR(3);

    private int code;

    Dialog(int code) {
      this.code = code;
    }

    /**
     * Linear scan over values(). For example, codeOf(3) gives UPDATE_ERROR and codeOf(4) gives
     * null.
     */
    public static Dialog codeOf(int code) {
      for (Dialog dialog : values()) {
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
};
