/*
 * Shows the settings menu as a RecyclerView list and sends each tapped row either to a
 * confirmation dialog or to a sub-screen pushed onto the back stack. onAfterViews sets the
 * toolbar, passes the current user's auth flag to the adapter and installs the item listener.
 * Confirming the REGISTER_MAIL dialog leads to onActivityResult, which calls registerEmail to POST
 * a confirm request while a progress dialog is shown. A failure dialog can ask for the same
 * request to be retried. The fragment listens on the default EventBus from onCreate to onDestroy,
 * so an UpdateUserEvent refreshes the adapter's auth state.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.UpdateUserEvent;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.setting.changeemail.SettingChangeEmailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.setting.changepassward.SettingChangePasswordFragment_;
import jp.lorvavo.arouse.resta.android.fragment.setting.notification.SettingNotificationFragment_;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_setting)
public class SettingFragment extends Fragment {

  @Bean
  protected APIClient apiClient;

  @Bean
  protected SettingListAdapter adapter;

  @ViewById(R.id.recycler_view)
  protected RecyclerView recyclerView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with unregister in onDestroy, so onUpdateUser receives events for the whole fragment
    // lifetime, including while it sits on the back stack without a view.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onAfterViews() {
    super.onAfterViews();

    setTitle("設定");
    setRightToolbarButton(R.drawable.close);

    // The listener captures this user object, so the address shown in the REGISTER_MAIL dialog is
    // the one current when the view was built, not one from a later UpdateUserEvent.
    final User user = User.currentUser();

    adapter.setAuth(user.is_auth());
    adapter.setOnClickItemListener(new SettingListAdapter.OnClickItemListener() {

      @Override
      public void onClick(SettingListAdapter.ItemType itemType) {

        // Stays null for REGISTER_MAIL, which shows a dialog instead of navigating, and for any
        // item type without a case here.
        Fragment fragment = null;
        switch (itemType) {
          case REGISTER_MAIL: {
            String alertMessage = String.format(Locale.US, "現在のメールアドレスに確認メールを送ります。\n届いたメール内のURLをクリックして登録を完了してください。\n\n現在のメールアドレス\n%s", user.getEmail());
            // The Dialog code becomes the request code that routes the result to onActivityResult,
            // and the enum name becomes the dialog's tag.
            AlertDialogFragment_.builder()
                               .title("確認")
                               .message(alertMessage)
                               .negative("キャンセル")
                               .positive("OK")
                               .build()
                               .show(SettingFragment.this, Dialog.REGISTER_MAIL.getCode(), Dialog.REGISTER_MAIL.name());
            break;
          }
          case MAIL_ADDRESS: {
            fragment = SettingChangeEmailFragment_.builder().build();
            break;
          }
          case PASSWORD: {
            fragment = SettingChangePasswordFragment_.builder().build();
            break;
          }
          case PUSH_NOTIFICATION: {
            fragment = SettingNotificationFragment_.builder().build();
            break;
          }
          case Q_AND_A: {
            fragment = WebViewFragment_.builder()
                                      .URLString(APIDefine.WEB_INQUIRY)
                                      .build();
            break;
          }
          case TERMS: {
            fragment = WebViewFragment_.builder()
                                      .URLString(APIDefine.WEB_TERMS)
                                      .build();
            break;
          }
          case PRIVACY_POLICY: {
            fragment = WebViewFragment_.builder()
                                      .URLString(APIDefine.WEB_PRIVACY)
                                      .build();
            break;
          }
        }

        if (fragment != null) {
          // Replaces the main container's content and pushes the change under the fragment's class
          // name, so Back returns to this list with the pop animations.
          FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
          fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
          fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
          fragmentTransaction.addToBackStack(fragment.getClass().getName());
          fragmentTransaction.commit();
        }
      }
    });

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  private void registerEmail() {

    // The progress dialog is tagged PROGRESS so that both callbacks can dismiss it by that name
    // before showing their own dialog.
    ProgressDialogFragment_.builder().message("認証中…").build().show(this, Dialog.PROGRESS.name());

    Map<String, String> params = new HashMap<>();
    params.put("type", "confirm");

    // The request body carries only type=confirm; on success the response's message value is cast
    // to String and shown as is.
    apiClient.POST(APIDefine.REGISTER_EMAIL, params, new DataCallback() {

      @Override
      public void onSuccess(Map data) {
        dismissDialog(Dialog.PROGRESS.name());
        AlertDialogFragment_.builder()
                           .message((String)data.get("message"))
                           .positive("OK")
                           .build()
                           .show(SettingFragment.this);
      }

      @Override
      public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
        dismissDialog(Dialog.PROGRESS.name());
        // The error dialog returns its result under REGISTER_ERROR's code, so onActivityResult can
        // retry when the result has retry set to true.
        APIErrorDialogFragment_.builder()
                              .error(error)
                              .build()
                              .show(SettingFragment.this,
                                    Dialog.REGISTER_ERROR.getCode(), Dialog.REGISTER_ERROR.name());
      }
    });
  }

  @Override
  protected void onClickToolbarRightButton() {
    // Finishes the whole hosting activity rather than popping this fragment.
    getActivity().finish();
  }

  @Subscribe
  public void onUpdateUser(UpdateUserEvent updateUserEvent) {
    // Only the updated user's auth flag is applied again, and the whole list is redrawn.
    adapter.setAuth(updateUserEvent.getUser().is_auth());
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Maps the request code back to a Dialog; codes from any other request give null and are
    // ignored.
    Dialog dialog = Dialog.codeOf(requestCode);

    if (dialog != null) {

      switch (dialog) {
        case REGISTER_MAIL: {
          // The mail is sent only on RESULT_OK with the "button" extra BUTTON_POSITIVE.
          // A missing extra counts as negative.
          if (resultCode == Activity.RESULT_OK) {
            int which = data.getIntExtra("button", DialogInterface.BUTTON_NEGATIVE);
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE: {
                registerEmail();
                break;
              }
            }
          }
          break;
        }
        // A retry needs a non-null data intent with retry true; any other result does nothing.
        case REGISTER_ERROR: {
          if (data != null && data.getBooleanExtra("retry", false)) {
            registerEmail();
          }
          break;
        }
      }
    }
  }

  /**
   * Each constant serves as a fragment tag through its name and as a request code through its
   * number; codes must stay unique because codeOf returns the first match.
   */
  private enum Dialog {
    PROGRESS(1),
    REGISTER_MAIL(2),
    REGISTER_ERROR(3);


    private int code;

    Dialog(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Linear search over the constants: codeOf(3) gives REGISTER_ERROR, and codeOf(0) gives null.
     */
    public static Dialog codeOf(int code) {
      for (Dialog dialog : values()) {
        if (dialog.code == code) {
          return dialog;
        }
      }
      return null;
    }
  }
}
