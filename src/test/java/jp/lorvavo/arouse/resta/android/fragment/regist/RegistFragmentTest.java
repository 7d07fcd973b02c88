/*
 * Drives the app's registration screens under Robolectric through AppDriver, then checks what
 * reached the test server. Each test first calls openRegist, which launches the app and assigns
 * the app field, and moves from the splash to RegistFragment. Entering a mail there leads on to
 * the UserRegistFragment form. The helpers choose, pickPhoto, fillForm and drag then work that
 * form the way a user would. Assertions read both the widgets and the server's record of each
 * request, and tearDown clears the Facebook sign-in and closes the driver after every test.
 */
package jp.lorvavo.arouse.resta.android.fragment.regist;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.facebook.FacebookTestSignIn;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.DeviceMedia;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ListDialogFragment;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the splash (native graphics: the picked photo is a real PNG). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistFragmentTest {

    /**
     * Set by openRegist in each test and closed in tearDown, so every helper below needs
     * openRegist to have run first.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        // Runs after every test, so the profile handed to FacebookTestSignIn by the Facebook test
        // is replaced with null before the next test starts.
        FacebookTestSignIn.signIn(null);
        app.close();
    }

    private void openRegist() {
        app = AppDriver.launch();
        // The button is clicked only once its alpha is exactly 1f, which means the fade-in has
        // finished.
        app.until("the buttons fade in", () -> app.activity().findViewById(app.id("regist_button")).getAlpha() == 1f);
        app.click("regist_button");
        // This only reaches the mail step; the tests tap regist_button a second time to reach the
        // UserRegistFragment form.
        app.until("the registration screen", () -> app.screen() instanceof RegistFragment);
    }

    /** Storage allowed, the photo's chooser opened and its row chosen (0 camera, 1 gallery): the app's request. */
    private Intent choose(int index) {
        // Granted before the tap because this helper's contract is that storage is already allowed
        // when the chooser opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click("profile_image_view");
        DialogFragment chooser = null;
        // Keeps the last ListDialogFragment among the shown dialogs, or null when there is none;
        // the null case fails the assertion below.
        for (DialogFragment d : app.dialogs()) if (d instanceof ListDialogFragment) chooser = d;
        assertNotNull("the chooser", chooser);
        ListView list = ((AlertDialog) chooser.getDialog()).getListView();
        // The row is clicked with a null view, and its index serves as both position and id.
        list.performItemClick(null, index, index);
        app.settle(200);
        // app.external collects the intents the app sends outward; the last one is this pick's
        // request. Removing it keeps a later choose() from returning a stale intent.
        return app.external.remove(app.external.size() - 1);
    }

    /** Picks a photo from the gallery: storage allowed, ギャラリー chosen, a PNG file returned. */
    private void pickPhoto() throws IOException {
        Intent gallery = choose(1);
        // Row 1 of the chooser is expected to send a document-open request, not a chooser.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());

        // DeviceMedia answers the request with a PNG file, and the label changing to 写真を変更 shows
        // the photo was taken.
        DeviceMedia.answer(app.activity(), gallery);
        app.until("the photo is set", () -> app.text("profile_image_text_view").equals("写真を変更"));
    }

    /** Fills the rest of the form: nickname, password twice, birthday from the picker, gender, terms. */
    private void fillForm() {
        app.enter("name_edit_text", "花子").enter("password_edit_text", "pass1234").enter("password_confirmation_edit_text", "pass1234");
        app.click("birthday_edit_text");
        DatePickerDialog picker = (DatePickerDialog) app.dialog("BIRTHDAY").getDialog();
        // DatePicker months are zero-based, so 3 means April; the field then reads 1990年04月15日.
        picker.updateDate(1990, 3, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(200);
        assertEquals("1990年04月15日", app.text("birthday_edit_text"));
        app.click("segment_female");
        // With everything but the terms filled, the button is still disabled, so ticking the terms
        // checkbox is the last required step.
        assertFalse(app.view("regist_button").isEnabled());
        app.click("read_tram_checkbox");
    }

    /**
     * Sends DOWN at fromY, then five MOVEs 20 ms apart along a straight line, then UP at 120 ms,
     * always at x 100; for 400 to 100 the moves land at 340, 280, 220, 160 and 100.
     */
    private void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void registrationByMailSendsTheFormWithItsPhotoAndOpensTheMainScreen() throws IOException {
        // System.nanoTime makes the mail new for each run, because the server rejects an address
        // it already holds (see the duplicate case below).
        String mail = "regist" + System.nanoTime() + "@example.jp";
        openRegist();
        app.enter("mail_edit_text", mail).click("regist_button");
        app.until("the form", () -> app.screen() instanceof UserRegistFragment);
        assertEquals(mail, app.text("mail_edit_text"));

        pickPhoto();
        // The screen stops (Home key) with the photo set: its state is parcelled.
        Bundle state = new Bundle();
        // Pauses, saves state and stops the first activity, as the Home key would, while the photo
        // is set.
        app.activities.get(0).pause().saveInstanceState(state).stop();
        // Writing the saved Bundle into a Parcel throws if any value put there by the screen
        // cannot be parcelled.
        Parcel.obtain().writeBundle(state);
        app.activities.get(0).restart().resume();
        fillForm();
        // The form scrolls down to its button.
        drag(app.view("scroll_view"), 400, 100);
        // A positive scrollY shows the drag actually moved the form and did not just hit the field
        // under the finger.
        assertTrue(app.view("scroll_view").getScrollY() > 0);
        app.click("regist_button");
        app.until("the main screen", () -> app.activity() instanceof MainActivity);

        String uid = User.currentUser().getUser_identifier();
        // The server must hold a non-empty profile image for the uid of the newly stored user.
        assertTrue(app.server.profileImage(uid).length > 0);
        Map<String, String> sent = app.server.received("/user/regist");
        assertEquals(mail, sent.get("email"));
        assertEquals("花子", sent.get("nickname"));
        assertEquals("1990-04-15", sent.get("birthday"));
        // Choosing segment_female is sent as gender "2".
        assertEquals("2", sent.get("gender"));
        // A registration by mail sends an empty facebook_id rather than leaving the field out.
        assertEquals("", sent.get("facebook_id"));
        // The token sent must equal the InstanceID token obtained with two empty arguments.
        assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("", ""), sent.get("token"));
    }

    /** The camera writes to the media store entry the app made, returns no data, and the photo is set once scanned. */
    @Test
    @Config(shadows = DeviceMedia.Scanner.class)
    public void aCameraPhotoIsReadFromTheAppsMediaStoreEntryOnceScanned() throws IOException {
        // Registers DeviceMedia.Store under the MediaStore authority, so the entry the app creates
        // for the camera lands in the test's provider.
        Robolectric.setupContentProvider(DeviceMedia.Store.class, MediaStore.AUTHORITY);
        openRegist();
        app.enter("mail_edit_text", "camera" + System.nanoTime() + "@example.jp").click("regist_button");
        app.until("the form", () -> app.screen() instanceof UserRegistFragment);
        Intent chooser = choose(0);
        // The chooser carries the camera intent in EXTRA_INTENT, so the action is checked on the
        // inner intent.
        Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The answer goes to the outer chooser intent, as it would when the user picks the camera
        // from a system chooser.
        DeviceMedia.answer(app.activity(), chooser);
        app.until("the photo is set", () -> app.text("profile_image_text_view").equals("写真を変更"));
    }

    /** A picture from an app that gives no file path ends the pick: its progress goes and no photo is set. */
    @Test
    public void aPickedPictureWithNoPathEndsThePickWithoutAPhoto() {
        openRegist();
        app.enter("mail_edit_text", "nopath" + System.nanoTime() + "@example.jp").click("regist_button");
        app.until("the form", () -> app.screen() instanceof UserRegistFragment);
        Intent gallery = choose(1);
        // The result is delivered directly with a content URI on a made-up host, with no file
        // behind it.
        shadowOf(app.activity()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
        // The pick has ended once the PROGRESS dialog is gone; the label then still reads 写真を選択.
        app.until("the pick ends", () -> app.dialog("PROGRESS") == null);
        assertEquals("写真を選択", app.text("profile_image_text_view"));
    }

    @Test
    public void registrationWithFacebookPrefillsTheFormAndSendsTheFacebookId() throws Exception {
        String mail = "fb" + System.nanoTime() + "@example.jp";
        String facebookId = "fb" + System.nanoTime();
        openRegist();
        // The birthday comes in MM/dd/yyyy form and must show as 1990年04月15日; gender 女性 must check
        // the female button, and the picture URL is served by the test server at BASE_URL.
        FacebookTestSignIn.signIn(new JSONObject().put("id", facebookId).put("name", "山田 花子").put("email", mail)
                .put("birthday", "04/15/1990").put("gender", "女性").put("picture", new JSONObject().put("data", new JSONObject()
                        .put("is_silhouette", false).put("url", APIDefine.BASE_URL + "/image/user/fb.png"))));
        app.click("facebook_login_button");
        app.until("the form", () -> app.screen() instanceof UserRegistFragment);
        app.until("the photo is set", () -> app.text("profile_image_text_view").equals("写真を変更"));
        assertEquals("山田 花子", app.text("name_edit_text"));
        assertEquals(mail, app.text("mail_edit_text"));
        assertEquals("1990年04月15日", app.text("birthday_edit_text"));
        assertTrue(((RadioButton) app.view("segment_female")).isChecked());

        // Facebook prefills neither the password nor the terms, so these are entered by hand.
        app.enter("password_edit_text", "pass1234").enter("password_confirmation_edit_text", "pass1234").click("read_tram_checkbox");
        app.click("regist_button");
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        assertEquals(facebookId, app.server.received("/user/regist").get("facebook_id"));
    }

    /** The mail checks, the form's checks in their order (mail form, match, length, characters), then a duplicate mail. */
    @Test
    public void checksRunInOrderAndADuplicateMailGetsTheServersError() throws IOException {
        String taken = "taken" + System.nanoTime() + "@example.jp";
        // Stores this mail on the server first, so the last case below meets the duplicate error.
        AppDriver.registerUser(taken, "pass1234", "");
        openRegist();
        // An empty mail is rejected on the mail step before any request is sent.
        app.click("regist_button");
        assertEquals("メールアドレスが入力されていません", app.alertText());
        app.ok().enter("mail_edit_text", "taken").click("regist_button");
        assertEquals("正しいメールアドレスを入力してください", app.alertText());
        app.ok().enter("mail_edit_text", taken).click("regist_button");
        app.until("the form", () -> app.screen() instanceof UserRegistFragment);
        pickPhoto();
        fillForm();
        // Each row holds mail, password, confirmation and the expected message. Each row breaks
        // several rules at once, so only the earliest check can speak: row one has both a bad mail
        // and a mismatch but shows the mail error, and "ab!" is three characters long and has a
        // symbol but shows the length error. "pass-1" has six characters, so it passes the length
        // check and fails the character check; the last row passes every local check, leaving only
        // the server's duplicate error.
        String[][] cases = {
                {"taken", "abc", "abd", "正しいメールアドレスを入力してください"},
                {taken, "abc", "abd", "入力されたパスワードが一致しませんでした"},
                {taken, "ab!", "ab!", "パスワードは4文字以上12以下で入力してください"},
                {taken, "pass-1", "pass-1", "パスワードは半角英数字のみで入力してください"},
                {taken, "pass1234", "pass1234", "このメールアドレスは既に登録されています"},
        };
        for (String[] c : cases) {
            app.enter("mail_edit_text", c[0]).enter("password_edit_text", c[1]).enter("password_confirmation_edit_text", c[2]);
            app.click("regist_button");
            app.until(c[3], () -> app.alertText() != null);
            // Dot does not match a newline, so replaceFirst removes only the alert's first line
            // (the title) and compares the message alone.
            assertEquals(c[3], app.alertText().replaceFirst(".*\n", ""));
            app.ok();
        }
        // After every error the form is still on screen, so none of the cases left the form.
        assertTrue(app.screen() instanceof UserRegistFragment);
    }

    @Test
    public void aPhotoPickedAfterEveryOtherFieldEnablesTheButton() throws IOException {
        openRegist();
        app.enter("mail_edit_text", "last" + System.nanoTime() + "@example.jp").click("regist_button");
        app.until("the form", () -> app.screen() instanceof UserRegistFragment);
        // The form is filled before the photo here, which is the reverse of the first test, so the
        // photo pick alone must enable the button.
        fillForm();
        pickPhoto();
        assertTrue(app.view("regist_button").isEnabled());
    }
}
