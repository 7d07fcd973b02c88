/*
 * Tests the login screen reached from the launch screen: login by mail, login with Facebook
 * through FacebookTestSignIn, a failing Facebook sign-in on both the login and the registration
 * screens, and the order of the input checks. openLogin launches the app, waits for the login
 * button's fade-in and opens LoginFragment, and loggedIn waits for MainActivity and compares the
 * stored current user with the expected uid. Users are registered on the server first with
 * addresses built from nanoTime, so each run uses a new account. Request bodies the server
 * received are looked up by path to check what the login sent.
 */
package jp.lorvavo.arouse.resta.android.fragment.login;

import com.facebook.FacebookTestSignIn;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.fragment.regist.RegistFragment;
import jp.lorvavo.arouse.resta.android.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Assigned in openLogin; tearDown closes it without a null check, so every test goes through
     * openLogin.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        // Passing null clears the profile a test signed in with, so the next test starts with no
        // Facebook sign-in.
        FacebookTestSignIn.signIn(null);
        app.close();
    }

    private void openLogin() {
        app = AppDriver.launch();
        app.until("the buttons fade in", () -> app.activity().findViewById(app.id("login_button")).getAlpha() == 1f);
        app.click("login_button");
        app.until("the login screen", () -> app.screen() instanceof LoginFragment);
    }

    private void loggedIn(String uid) {
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        // The current user stored on the device must carry the uid the server gave at
        // registration.
        assertEquals(uid, User.currentUser().getUser_identifier());
    }

    @Test
    public void loginByMailStoresTheUserAndOpensTheMainScreen() {
        String mail = "login" + System.nanoTime() + "@example.jp";
        String uid = AppDriver.registerUser(mail, "pass1234", "");
        openLogin();
        // Before anything is entered, the submit button is disabled.
        assertFalse(app.view("regist_button").isEnabled());
        app.enter("mail_edit_text", mail).enter("password_edit_text", "pass1234").click("regist_button");
        loggedIn(uid);
        // The push token the splash had issued goes with the login.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("", "");
        // The body the server received at /user/login carries that same token under "token".
        assertEquals(token, app.server.received("/user/login").get("token"));
    }

    @Test
    public void loginWithFacebookSendsTheFacebookId() throws Exception {
        String facebookId = "fb" + System.nanoTime();
        String uid = AppDriver.registerUser("fblogin" + System.nanoTime() + "@example.jp", "pass1234", facebookId);
        // The next Facebook login returns this profile: the id registered above, plus a name, a
        // birthday and a silhouette picture.
        FacebookTestSignIn.signIn(new JSONObject().put("id", facebookId).put("name", "山田 太郎").put("birthday", "01/02/1980")
                .put("picture", new JSONObject().put("data", new JSONObject().put("is_silhouette", true))));
        openLogin();
        app.click("facebook_login_button");
        loggedIn(uid);
        assertEquals(facebookId, app.server.received("/user/login").get("facebook_id"));
    }

    @Test
    public void facebookWhenNotSignedInShowsTheFailureOnLoginAndRegistration() {
        openLogin();
        app.click("facebook_login_button");
        // alertText joins the dialog's title and message with a newline.
        assertEquals("エラー\nFacebookへのログインに失敗しました", app.alertText());
        // No progress dialog is left behind after the failure.
        assertNull(app.dialog("PROGRESS"));
        // ok closes the alert, back returns to the launch screen, and regist_button there opens
        // the registration screen.
        app.ok().back().click("regist_button");
        app.until("the registration screen", () -> app.screen() instanceof RegistFragment);
        app.click("facebook_login_button");
        assertEquals("エラー\nFacebookへのログインに失敗しました", app.alertText());
        assertNull(app.dialog("PROGRESS"));
    }

    /** The checks in their order (mail, its form, password, its length, then its characters), then the server's answer to a wrong password. */
    @Test
    public void inputChecksRunInOrderAndAWrongPasswordGetsTheServersError() {
        String mail = "wrong" + System.nanoTime() + "@example.jp";
        AppDriver.registerUser(mail, "pass1234", "");
        openLogin();
        // Both fields get a value first, since the submit button starts disabled.
        app.enter("mail_edit_text", "x").enter("password_edit_text", "x");
        // Each row holds a mail, a password and the expected message, and each row fails exactly
        // one check in order: empty mail, malformed mail, empty password, 3 characters, 13
        // characters, a hyphen, and finally a well-formed wrong password that only the server
        // rejects.
        String[][] cases = {
                {"", "", "メールアドレスを入力してください"},
                {"mail", "", "正しいメールアドレスを入力してください"},
                {mail, "", "パスワードを入力してください"},
                {mail, "ab!", "パスワードは4文字以上12文字以下で入力してください"},
                {mail, "abcdefghijklm", "パスワードは4文字以上12文字以下で入力してください"},
                {mail, "pass-123", "パスワードは半角英数字のみで入力してください"},
                {mail, "pass9999", "メールアドレスまたはパスワードが正しくありません"},
        };
        for (String[] c : cases) {
            app.type("mail_edit_text", c[0]).type("password_edit_text", c[1]).click("regist_button");
            app.until(c[2], () -> app.alertText() != null);
            // replaceFirst drops the title line, leaving the message alone to compare.
            assertEquals(c[2], app.alertText().replaceFirst(".*\n", ""));
            app.ok();
        }
        // After all seven failures no User is stored in Realm.
        assertEquals(0, Realm.getDefaultInstance().allObjects(User.class).size());
    }
}
