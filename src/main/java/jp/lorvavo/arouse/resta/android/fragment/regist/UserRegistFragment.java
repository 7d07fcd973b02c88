/*
 * Drives a sign-up screen that gathers a photo, nickname, email, password and its confirmation,
 * birthday, gender and terms agreement into the RegisterParams passed in as an argument. The
 * screen refills its views from that object and writes edits back to it, so the object is the
 * single record of the form. The register button is enabled only while inputCheck finds every
 * field set. A click checks the email and password, then posts the form. On success it stores the
 * returned uid in Realm, posts a launch request, loads the app data and swaps to the main
 * activity. Birthday picks and API-error retries return through onActivityResult, keyed by the
 * Dialog enum codes.
 */
package jp.lorvavo.arouse.resta.android.fragment.regist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.MainActivity_;
import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.DatePickerDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment_;
import jp.lorvavo.arouse.resta.android.model.Gender;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;
import jp.lorvavo.arouse.resta.android.text.style.OutlineSpan;
import jp.lorvavo.arouse.resta.android.util.DataManager;
import jp.lorvavo.arouse.resta.android.util.ImageUtils;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectImageView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_user_regist)
public class UserRegistFragment extends Fragment {
    /**
     * Shared form state: inputCheck copies the text fields into it, and the picker, gender and
     * checkbox handlers write their own values, so regist reads everything from here and not from
     * the views.
     */
    @FragmentArg
    protected RegisterParams registerParams;
    @Bean
    protected APIClient apiClient;
    @Bean
    protected DataManager dataManager;
    @Bean
    protected ImageUtils imageUtils;
    @ViewById(R.id.profile_image_view)
    protected RoundRectImageView profileImageView;
    @ViewById(R.id.profile_image_text_view)
    protected TextView profileImageTextView;
    @ViewById(R.id.name_edit_text)
    protected EditText nameEditText;
    @ViewById(R.id.mail_edit_text)
    protected EditText mailEditText;
    @ViewById(R.id.password_edit_text)
    protected EditText passwordEditText;
    @ViewById(R.id.password_confirmation_edit_text)
    protected EditText passwordConfirmationEditText;
    @ViewById(R.id.birthday_edit_text)
    protected TextView birthdayTextView;
    @ViewById(R.id.gender_segment)
    protected SegmentedGroup genderSegment;
    @ViewById(R.id.read_tram_checkbox)
    protected CheckBox tramCheckBox;
    @ViewById(R.id.regist_button)
    protected RoundRectButton registButton;

    /**
     * Restores the form from registerParams. The gender listener is attached only after the saved
     * gender is checked, so restoring the selection does not run the listener.
     */
    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        showBackButton();
        setTitle("会員登録");

        // 写真
        if (registerParams.getPicture() != null) {
            setProfileImageText("写真を変更");
            profileImageView.setImageBitmap(registerParams.getPicture());
        } else {
            setProfileImageText("写真を選択");

            if (!TextUtils.isEmpty(registerParams.getPictureUrl())) {
                // The image is shown in profileImageView. On success the bitmap is also kept in
                // registerParams so it is sent with the registration, and the button is checked
                // again. On failure the label stays "写真を選択".
                apiClient.IMAGE(registerParams.getPictureUrl(), 0, profileImageView, new ImageCallback() {
                    @Override
                    public void onSuccess(final Bitmap image) {
                        registerParams.setPicture(image);
                        setProfileImageText("写真を変更");
                        inputCheck();
                    }

                    @Override
                    public void onFailure(final Error errorResponseData) {
                    }
                });
            }
        }

        // 名前
        if (!TextUtils.isEmpty(registerParams.getName())) {
            nameEditText.setText(registerParams.getName());
        }
        // メールアドレス
        if (!TextUtils.isEmpty(registerParams.getEmail())) {
            mailEditText.setText(registerParams.getEmail());
        }
        // パスワード
        if (!TextUtils.isEmpty(registerParams.getPassword())) {
            passwordEditText.setText(registerParams.getPassword());
        }
        // パスワード（確認）
        if (!TextUtils.isEmpty(registerParams.getConfirmationPassword())) {
            passwordConfirmationEditText.setText(registerParams.getConfirmationPassword());
        }
        // 生年月日
        if (registerParams.getBirthday() != null) {
            setBirthday(registerParams.getBirthday());
        }
        // 性別
        if (registerParams.getGender() != Gender.OTHER) {
            switch (registerParams.getGender()) {
                case MALE:
                    genderSegment.check(R.id.segment_male);
                    break;
                case FEMALE:
                    genderSegment.check(R.id.segment_female);
                    break;
                case OTHER:
                    genderSegment.clearCheck();
                    break;
            }
        }
        // Reads the group's current checked id instead of checkedId; when the selection is cleared
        // no id matches, so the default branch sets OTHER and the button is disabled.
        genderSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                switch (genderSegment.getCheckedRadioButtonId()) {
                    case R.id.segment_male:
                        registerParams.setGender(Gender.MALE);
                        break;
                    case R.id.segment_female:
                        registerParams.setGender(Gender.FEMALE);
                        break;
                    default:
                        registerParams.setGender(Gender.OTHER);
                        break;
                }
                inputCheck();
            }
        });

        // 利用規約
        tramCheckBox.setChecked(registerParams.isCheckTram());

        // Runs after every restore step so the button matches the restored data; it also re-reads
        // the edit texts, which now hold the restored strings.
        inputCheck();

        // プレースホルダ
        nameEditText.setHint(String.format(Locale.US, "最大%d文字", Define.NICKNAME_MAX_LENGTH));
        passwordEditText.setHint(String.format(Locale.US, "半角英数字%d\u301c%d文字", Define.PASSWORD_MIN_LENGTH, Define.PASSWORD_MAX_LENGTH));
    }

    /**
     * Copies the four text fields into registerParams, then enables the button only if all eight
     * conditions hold. For example, with every field filled but no gender selected, getGender is
     * OTHER and the button stays disabled. The state is refreshed only where this is called
     * (editor actions, gender, checkbox, birthday, photo), not on each keystroke.
     */
    private void inputCheck() {
        registerParams.setName(nameEditText.getText().toString());
        registerParams.setEmail(mailEditText.getText().toString());
        registerParams.setPassword(passwordEditText.getText().toString());
        registerParams.setConfirmationPassword(passwordConfirmationEditText.getText().toString());
        // すべて入力済み
        if (registerParams.getPicture() != null && !TextUtils.isEmpty(registerParams.getName()) && !TextUtils.isEmpty(registerParams.getEmail()) &&
                !TextUtils.isEmpty(registerParams.getPassword()) && !TextUtils.isEmpty(registerParams.getConfirmationPassword()) &&
                registerParams.getBirthday() != null && registerParams.getGender() != Gender.OTHER && registerParams.isCheckTram()) {
            registButton.setEnabled(true);
        } else {
            registButton.setEnabled(false);
        }
    }

    /**
     * Wraps the whole label in one OutlineSpan, from index 0 to its length, so every character is
     * drawn with the outline style.
     */
    private void setProfileImageText(final String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        OutlineSpan outlineSpan = new OutlineSpan(getContext());
        sb.setSpan(outlineSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        profileImageTextView.setText(sb);
    }

    /**
     * Only updates the label and rechecks. Callers must store the date in registerParams first,
     * because inputCheck reads the birthday from there and not from the label.
     */
    private void setBirthday(final Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPANESE);
        birthdayTextView.setText(dateFormat.format(date));
        inputCheck();
    }

    /**
     * Two stages: the chooser returns a bitmap, then createSquareImage makes a square copy. Each
     * success, failure and cancel branch of both callbacks dismisses the PROGRESS dialog, so no
     * path leaves it showing.
     */
    @Click(R.id.profile_image_view)
    protected void onClickProfileImageView() {
        hideSoftwareKeyboard();

        ProgressDialogFragment_.builder().message("画像取得中…").build().show(this, Dialog.PROGRESS.name());

        imageUtils.launchChooser(this, new ImageUtils.Callback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                imageUtils.createSquareImage(bitmap, new ImageUtils.Callback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        dismissDialog(Dialog.PROGRESS.name());

                        // The squared bitmap is stored so regist sends it as profile_image.
                        registerParams.setPicture(bitmap);
                        profileImageView.setImageBitmap(bitmap);
                        setProfileImageText("写真を変更");
                        inputCheck();
                    }

                    @Override
                    public void onFailure() {
                        dismissDialog(Dialog.PROGRESS.name());
                    }

                    @Override
                    public void onCancel() {
                        dismissDialog(Dialog.PROGRESS.name());
                    }
                });
            }

            @Override
            public void onFailure() {
                dismissDialog(Dialog.PROGRESS.name());
            }

            @Override
            public void onCancel() {
                dismissDialog(Dialog.PROGRESS.name());
            }
        });
    }

    /**
     * Returning true consumes the IME action after syncing the fields, so a Done or Next press
     * re-evaluates the button.
     */
    @EditorAction({R.id.name_edit_text, R.id.mail_edit_text, R.id.password_edit_text, R.id.password_confirmation_edit_text})
    protected boolean onEditTextAction(TextView v) {
        inputCheck();

        v.clearFocus();

        hideSoftwareKeyboard();

        return true;
    }

    @Click(R.id.birthday_edit_text)
    protected void onClickBirthdayTextView() {
        hideSoftwareKeyboard();

        // With no saved birthday the picker opens on today's day and month, 25 years earlier;
        // maxDate of now prevents future dates.
        Date birthday = registerParams.getBirthday();
        if (birthday == null) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 25);
            birthday = calendar.getTime();
        }

        // The result comes back through onActivityResult with request code 1 (BIRTHDAY).
        DatePickerDialogFragment_.builder().date(birthday).maxDate(new Date()).build().show(this, Dialog.BIRTHDAY.getCode(), Dialog.BIRTHDAY.toString());
    }

    @Click(R.id.read_tram_checkbox)
    protected void onClickReadPolicyCheckBox() {
        hideSoftwareKeyboard();

        // The click has already toggled the box, so isChecked gives the new state.
        registerParams.setCheckTram(tramCheckBox.isChecked());

        inputCheck();
    }

    @Click(R.id.policy_button)
    protected void onClickPolicyButton() {
        hideSoftwareKeyboard();

        // Pushes the terms page into the main container and adds it to the back stack, so Back
        // returns to this form.
        WebViewFragment fragment = WebViewFragment_.builder().URLString(APIDefine.WEB_TERMS).build();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
        fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * The checks run in a fixed order, and the first failure shows an alert and stops. For
     * example, matching passwords whose length is outside the limits get the length message before
     * the character check runs. Photo, name, birthday, gender and terms are not checked here
     * because inputCheck gates the button on them.
     */
    @Click(R.id.regist_button)
    protected void onClickRegistButton() {
        hideSoftwareKeyboard();

        if (TextUtils.isEmpty(registerParams.getEmail())) {
            AlertDialogFragment_.builder().title("入力エラー").message("メールアドレスを入力してください").positive("OK").build().show(this);
            return;
        }

        if (!TextUtils.isValidMailAddress(registerParams.getEmail())) {
            AlertDialogFragment_.builder().title("入力エラー").message("正しいメールアドレスを入力してください").positive("OK").build().show(this);
            return;
        }

        if (TextUtils.isEmpty(registerParams.getPassword()) || TextUtils.isEmpty(registerParams.getConfirmationPassword())) {
            AlertDialogFragment_.builder().title("入力エラー").message("パスワードを入力してください").positive("OK").build().show(this);
            return;
        }

        if (!TextUtils.equals(registerParams.getPassword(), registerParams.getConfirmationPassword())) {
            AlertDialogFragment_.builder().title("入力エラー").message("入力されたパスワードが一致しませんでした").positive("OK").build().show(this);
            return;
        }

        if (registerParams.getPassword().length() < Define.PASSWORD_MIN_LENGTH || registerParams.getPassword().length() > Define.PASSWORD_MAX_LENGTH) {
            AlertDialogFragment_.builder().title("入力エラー").message(String.format(Locale.US, "パスワードは%d文字以上%d以下で入力してください", Define.PASSWORD_MIN_LENGTH, Define.PASSWORD_MAX_LENGTH)).positive("OK").build().show(this);
            return;
        }

        if (!TextUtils.isValidPassword(registerParams.getPassword())) {
            AlertDialogFragment_.builder().title("入力エラー").message("パスワードは半角英数字のみで入力してください").positive("OK").build().show(this);
            return;
        }

        regist();
    }

    /**
     * Builds the request body. The photo is passed as a Bitmap object, the birthday is formatted
     * as yyyy-MM-dd, gender is sent as its numeric code in string form, and a missing Facebook id
     * becomes an empty string.
     */
    private void regist() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", dataManager.getRegistrationId());
        params.put("profile_image", registerParams.getPicture());
        params.put("nickname", registerParams.getName());
        params.put("email", registerParams.getEmail());
        params.put("password", registerParams.getPassword());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
        params.put("birthday", dateFormat.format(registerParams.getBirthday()));

        params.put("gender", String.valueOf(registerParams.getGender().getCode()));
        params.put("facebook_id", registerParams.getFacebookId() != null ? registerParams.getFacebookId() : "");

        // Every progress dialog uses the same PROGRESS tag, so dismissDialog closes whichever one
        // is showing.
        ProgressDialogFragment_.builder().message("登録中…").build().show(this, Dialog.PROGRESS.name());

        apiClient.POST(APIDefine.REGIST, params, new DataCallback() {
            @Override
            public void onSuccess(final Map data) {
                dismissDialog(Dialog.PROGRESS.name());

                // ユーザ情報を保持
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                try {
                    realm.delete(User.class);
                    User user = realm.createObject(User.class);
                    user.setUser_identifier((String) data.get("uid"));
                    realm.commitTransaction();
                } catch (RuntimeException e) {
                    realm.cancelTransaction();
                    throw e;
                } finally {
                    realm.close();
                }

                // Registration success chains straight into the launch request, which shows its
                // own progress dialog.
                getApplicationData();
            }

            @Override
            public void onFailure(final Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());

                // Shown with request code 2 (REGIST); a retry answer returns to onActivityResult,
                // which calls regist again with the same registerParams.
                APIErrorDialogFragment_.builder().error(errorResponseData).build().show(UserRegistFragment.this, Dialog.REGIST.getCode(), Dialog.REGIST.name());
            }
        });
    }

    /**
     * Posts the launch request with no parameters. Success loads the data into dataManager before
     * opening MainActivity and finishes the host activity, so Back cannot return to sign-up.
     */
    private void getApplicationData() {
        // ProgressDialog
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        // Success finishes the activity, so this runs only after registration has stored the uid.
        apiClient.POST(APIDefine.LAUNCH, null, new DataCallback() {
            @Override
            public void onSuccess(final Map data) {
                dataManager.setupApplicationData(data);

                dismissDialog(Dialog.PROGRESS.name());

                MainActivity_.intent(getActivity()).start();

                getActivity().finish();
            }

            @Override
            public void onFailure(final Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());

                // Uses request code 3 (LAUNCH), so a retry repeats only this request and does not
                // register again.
                APIErrorDialogFragment_.builder().error(errorResponseData).build().show(UserRegistFragment.this, Dialog.LAUNCH.getCode(), Dialog.LAUNCH.name());
            }
        });
    }

    @Click(R.id.background_view)
    protected void onClickBackgroundView() {
        hideSoftwareKeyboard();
    }

    /**
     * Returning false hides the keyboard without consuming the touch, so the scroll view still
     * scrolls.
     */
    @Touch(R.id.scroll_view)
    protected boolean onTouchScrollView() {
        hideSoftwareKeyboard();
        return false;
    }

    @Override
    public void onBackPressed() {
        hideSoftwareKeyboard();

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not just this
        // fragment.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so ImageUtils can continue the chooser after the permission prompt.
        imageUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ImageUtils sees every result first, since the chooser's request codes are not in Dialog.
        // codeOf then returns null for them and the method exits.
        imageUtils.onActivityResult(requestCode, resultCode, data);

        Dialog dialog = Dialog.codeOf(requestCode);
        if (dialog == null) {
            return;
        }

        switch (dialog) {
            case BIRTHDAY:
                // Only RESULT_OK applies a date; cancelling the picker leaves the previous
                // birthday.
                if (resultCode == Activity.RESULT_OK) {
                    Date date = (Date) data.getSerializableExtra("date");
                    registerParams.setBirthday(date);
                    setBirthday(date);
                }
                break;
            case REGIST:
                // Retry runs only when the error dialog returns OK with the retry extra true;
                // otherwise the form stays as it is.
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("retry", false)) {
                    regist();
                }
                break;
            case LAUNCH:
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("retry", false)) {
                    getApplicationData();
                }
                break;
        }
    }

    /**
     * The codes double as request codes for the dialogs. PROGRESS is used only through name() as a
     * fragment tag.
     */
    private enum Dialog {
        BIRTHDAY(1),
        REGIST(2),
        LAUNCH(3),
        PROGRESS(4);

        private int code;

        Dialog(final int code) {
            this.code = code;
        }

        /**
         * Linear search over the four values; any unmatched code, such as 0 or 5, returns null.
         */
        public static Dialog codeOf(final int code) {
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
}
