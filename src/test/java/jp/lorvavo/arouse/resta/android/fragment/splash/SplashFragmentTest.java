/*
 * Tests the app's start-up path under Robolectric: the splash offers login and registration when
 * no user is stored, quits quietly when left early, and opens home when a user is stored. The
 * launch with a stored user must send the stored notification id and then remove it. A link passed
 * in the start intent is posted after launch and its reply updates the user. The preferences field
 * is the app's default SharedPreferences, used to set keys before launch and check they are
 * removed afterwards.
 */
package jp.lorvavo.arouse.resta.android.fragment.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.SubActivity_;
import jp.lorvavo.arouse.resta.android.TestServer;
import jp.lorvavo.arouse.resta.android.fragment.home.HomeFragment;
import jp.lorvavo.arouse.resta.android.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    private AppDriver app;
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void withNoStoredUserTheSplashOffersLoginAndRegistration() {
        app = AppDriver.launch();
        assertTrue(app.screen() instanceof SplashFragment);
        // The login button's alpha must reach exactly 1f before the registration button is
        // checked.
        app.until("the buttons fade in", () -> app.activity().findViewById(app.id("login_button")).getAlpha() == 1f);
        assertTrue(app.view("regist_button").isShown());
    }

    @Test
    public void leavingWithinTheSplashDelayEndsQuietly() {
        app = AppDriver.launch();
        // The app is opened again and left with Back before the delayed check runs.
        ActivityController<SubActivity_> again = Robolectric.buildActivity(SubActivity_.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        again.get().onBackPressed();
        again.pause().stop().destroy();
        // Waits 1500 ms so the splash's delayed check has time to run after the activity is
        // destroyed; the test fails if that run throws.
        app.settle(1500);
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void withAStoredUserTheLaunchSendsTheNotificationIdStoresItsDataAndOpensHome() {
        String uid = AppDriver.registerUser("launch" + System.nanoTime() + "@example.jp", "pass1234", "");
        // commit() writes at once, so the id is stored before the app launches and reads it.
        preferences.edit().putString("notification_id", "42").commit();
        app = AppDriver.launchAs(uid);
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        assertEquals("42", app.server.received("/appli/launch").get("pid"));
        // The id is removed once it has been sent.
        assertFalse(preferences.contains("notification_id"));
        // The first launch of the day brings the login bonus (5 points).
        assertEquals(5, User.currentUser().getPoint());
        assertTrue(app.screen() instanceof HomeFragment);
        assertTrue(app.view("tab_home").isSelected());
    }

    @Test
    public void aLinkIsPostedAfterTheLaunchAndItsReplyUpdatesTheUser() {
        String mail = "link" + System.nanoTime() + "@example.jp";
        String uid = AppDriver.registerUser(mail, "pass1234", "");
        // Asks the server directly to change the mail, which sends a mail with a confirmation link
        // to the new address.
        AppDriver.post("/user/email/send", "uid=" + uid + "&type=change&email=new" + mail + "&password=pass1234");
        List<String[]> mails = TestServer.get().mails();
        String body = mails.get(mails.size() - 1)[2];
        String link = body.substring(body.indexOf("resta://"));
        app = AppDriver.launchAs(uid, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        app.until("the server's message", () -> "メールアドレスの認証が完了しました".equals(app.alertText()));
        // The token received by the server must be exactly the query of the link the app was
        // started with.
        assertEquals(link, "resta://user/email/auth?token=" + app.server.received("/user/email/auth").get("token"));
        assertEquals("new" + mail, User.currentUser().getEmail());
        assertTrue(User.currentUser().is_auth());
        // No scheme_url is left stored once the link has been handled.
        assertFalse(preferences.contains("scheme_url"));
        app.ok().until("the main screen", () -> app.activity() instanceof MainActivity);
    }
}
