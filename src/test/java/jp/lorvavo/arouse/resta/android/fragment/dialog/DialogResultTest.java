package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.util.networking.StatusCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared dialogs on the home screen, a host that shows them itself: each button reaches the
 * host's onActivityResult with the dialog's tag (or request code), and the host acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogResultTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = AppDriver.launchAs(AppDriver.registerUser("d" + System.nanoTime() + "@mail.example", "pass1234", "", "たろう"));
        app.until("the nickname", () -> app.text("nickname_text_view").equals("たろう"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void buttonsAndRetryReachTheHostWithTheTag() {
        // The Facebook stand-in fails every login; Home then offers リトライ/キャンセル under LOGIN_FACEBOOK.
        app.click("facebook_login_button");
        app.until("the login error", () -> app.dialog("LOGIN_FACEBOOK") != null);
        DialogFragment first = app.dialog("LOGIN_FACEBOOK");
        app.press("LOGIN_FACEBOOK", DialogInterface.BUTTON_POSITIVE);
        app.until("the retried login's error", () -> app.dialog("LOGIN_FACEBOOK") != null && app.dialog("LOGIN_FACEBOOK") != first);
        app.press("LOGIN_FACEBOOK", DialogInterface.BUTTON_NEGATIVE);
        assertNull(app.dialog("LOGIN_FACEBOOK"));

        // An error as the server sends it, type "2": retry only.
        Map<String, Object> data = new HashMap<>();
        data.put("title", "エラー");
        data.put("message", "混み合っています");
        data.put("type", "2");
        APIErrorDialogFragment_.builder().error(new Error(data, StatusCode.codeOf(-1))).build()
                .show((Fragment) app.screen(), 0, "GET_USER_DATA");
        app.settle(100);
        assertEquals("エラー\n混み合っています", app.alertText());
        app.type("nickname_text_view", "");
        app.press("GET_USER_DATA", DialogInterface.BUTTON_POSITIVE);
        // Home loads the user again on retry.
        app.until("the reloaded nickname", () -> app.text("nickname_text_view").equals("たろう"));
    }

    @Test
    public void imageUtilsOpensTheGalleryForTheListDialogsIndex() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Home's profile image: ImageUtils shows its chooser with request code 10000 and gets the
        // tapped index back through Home's onActivityResult.
        app.click("profile_image_view");
        assertFalse(app.dialog("PROGRESS").isCancelable());
        DialogFragment chooser = app.dialogs().get(app.dialogs().size() - 1);
        ListView list = ((AlertDialog) chooser.getDialog()).getListView();
        assertEquals("ギャラリー", ((TextView) list.getChildAt(1)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle(400);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, app.external.get(app.external.size() - 1).getAction());
        assertEquals("image/*", app.external.get(app.external.size() - 1).getType());
    }
}
