/*
 * Tests the settings screen for a user registered on the test server, reached through the home
 * screen's right toolbar button. openSettings registers the user, launches the app signed in as
 * that user and opens settings, then assigns the app field that tearDown closes. Rows of the
 * settings list are found by their text, with row scrolling the RecyclerView until the row is laid
 * out, and open clicks a row and waits. Each flow is checked both on screen and in what the test
 * server received, sent by mail or now accepts.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.SubActivity_;
import jp.lorvavo.arouse.resta.android.fragment.setting.changeemail.SettingChangeEmailFragment;
import jp.lorvavo.arouse.resta.android.fragment.setting.changepassward.SettingChangePasswordFragment;
import jp.lorvavo.arouse.resta.android.fragment.setting.notification.SettingNotificationFragment;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the home screen's right toolbar button, for a user of each test's own. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private AppDriver app;
    /**
     * JUnit builds a new instance for every test, so each test gets its own address and its own
     * registered user.
     */
    private final String mail = "setting" + System.nanoTime() + "@example.jp";

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Returns the new user's uid so tests can compare it with later server replies.
     */
    private String openSettings() {
        String uid = AppDriver.registerUser(mail, "pass1234", "");
        app = AppDriver.launchAs(uid);
        settingsFromHome();
        return uid;
    }

    private void settingsFromHome() {
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        app.click("toolbar_right_button");
        app.until("the settings", () -> app.screen() instanceof SettingFragment);
    }

    /** The row of the shown list that holds this text, scrolling down to it as a user does. */
    private View row(String text) {
        // Tries at most 20 times, scrolling 100 px after each miss; only children that are laid
        // out are searched, so a row more than about 2000 px down is never found and the
        // AssertionError is thrown.
        for (int scrolls = 0; scrolls < 20; scrolls++) {
            RecyclerView list = app.view("recycler_view");
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                // FIND_VIEWS_WITH_TEXT matches text that contains the given string, ignoring case,
                // anywhere inside the row's views.
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) return list.getChildAt(i);
            }
            list.scrollBy(0, 100);
            app.settle(100);
        }
        throw new AssertionError("no row " + text);
    }

    private void open(String text) {
        row(text).performClick();
        // The fixed 400 ms wait lets the screen or dialog opened by the click appear before the
        // caller asserts on it.
        app.settle(400);
    }

    @Test
    public void settingsShowTheAppVersionAndCloseBackToHome() {
        openSettings();
        assertEquals("設定", app.text("toolbar_title_text_view"));
        TextView version = row("アプリバージョン").findViewById(app.id("version"));
        assertEquals("1.0", version.getText().toString());
        app.click("toolbar_right_button");
        assertTrue(app.activity() instanceof MainActivity);
    }

    @Test
    public void mailConfirmationSendsTheMailWhoseLinkConfirmsAndHidesTheRow() {
        openSettings();
        open("メール認証");
        // alertText puts the title, a newline, then the message, so the message must end with the
        // account's current mail.
        assertTrue(app.alertText().startsWith("確認\n現在のメールアドレスに確認メールを送ります。"));
        assertTrue(app.alertText().endsWith(mail));
        app.ok().until("the server's message", () -> app.alertText() != null);
        assertTrue(app.alertText().startsWith("確認メールを送信しました"));
        app.ok();
        // Each sent mail is an array whose first entry is the recipient and whose third is the
        // body; the last entry is the mail just sent.
        String[] sent = app.server.mails().get(app.server.mails().size() - 1);
        assertEquals(mail, sent[0]);

        // The user opens the mail's link: the app starts again from it.
        String link = sent[2].substring(sent[2].indexOf("resta://"));
        // Starts SubActivity_ explicitly with a VIEW intent for the link, as opening it from the
        // mail would.
        app.activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), SubActivity_.class));
        app.until("the confirmation", () -> "メールアドレスの認証が完了しました".equals(app.alertText()));
        app.ok();
        assertTrue(User.currentUser().is_auth());
        settingsFromHome();
        // Once the user is confirmed, the メール認証 row is no longer listed.
        assertFalse(app.texts().contains("メール認証"));
    }

    @Test
    public void changeOfMailSendsAConfirmationToTheNewAddress() {
        openSettings();
        open("メールアドレス変更");
        assertTrue(app.screen() instanceof SettingChangeEmailFragment);
        assertEquals(mail, app.text("now_email_text"));
        String newMail = "new" + mail;
        app.view("new_email_edit_text").requestFocus();
        app.enter("new_email_edit_text", newMail);
        // enter() is expected to finish with the keyboard's done action, and focus must leave the
        // field when it does.
        assertFalse("the done key leaves the field", app.view("new_email_edit_text").hasFocus());
        app.enter("confirmation_email_edit_text", newMail).enter("password_edit_text", "pass1234").click("enter_button");
        app.until("the server's message", () -> app.alertText() != null);
        assertTrue(app.alertText().startsWith("確認メールを送信しました"));
        app.ok();
        assertTrue(app.screen() instanceof SettingFragment);
        // The confirmation mail goes to the new address, not the current one.
        assertEquals(newMail, app.server.mails().get(app.server.mails().size() - 1)[0]);
    }

    @Test
    public void changeOfPasswordTakesTheNewPassword() {
        String uid = openSettings();
        open("パスワード変更");
        assertTrue(app.screen() instanceof SettingChangePasswordFragment);
        app.enter("now_password_edit_text", "pass1234").enter("new_password_edit_text", "word5678")
                .enter("confirmation_password_edit_text", "word5678").click("enter_button");
        app.until("the server's message", () -> "パスワードを変更しました".equals(app.alertText()));
        app.ok();
        assertTrue(app.screen() instanceof SettingFragment);
        // The new password is proven by logging in on the server with it and getting the same uid
        // back.
        assertEquals(uid, AppDriver.post("/user/login", "email=" + mail + "&password=word5678").get("uid"));
    }

    private List<Boolean> switches() {
        // The switches are read only once the list exists and the PROGRESS dialog is closed,
        // meaning the settings have loaded.
        app.until("the switches", () -> app.view("recycler_view") instanceof RecyclerView && app.dialog("PROGRESS") == null);
        List<Boolean> on = new ArrayList<>();
        RecyclerView list = app.view("recycler_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            SwitchCompat s = list.getChildAt(i).findViewById(app.id("item_switch"));
            // Rows without item_switch are skipped, so the list holds only switch states, in
            // screen order.
            if (s != null) on.add(s.isChecked());
        }
        return on;
    }

    @Test
    public void notificationSettingsWriteTheAppAndShopSwitches() {
        // This test signs in a user built by userWith instead of registering one, and expects
        // three switches.
        app = AppDriver.launchAs(AppDriver.userWith("ST-1-1"));
        settingsFromHome();
        open("通知設定");
        assertTrue(app.screen() instanceof SettingNotificationFragment);
        assertEquals(List.of(true, true, true), switches());
        // Tapping the app row switches it off and sends is_push 0 to /user/setting.
        open("運営からの通知");
        assertEquals("0", app.server.received("/user/setting").get("is_push"));
        open("カフェ ルーエ 駅前店");
        // The shop's row writes through /card/notice/2 with is_notice 0.
        assertEquals("0", app.server.received("/card/notice/2").get("is_notice"));
        app.back();
        open("通知設定");
        // After reopening, the first and third switches are off and the untouched middle one is
        // still on, so both changes were kept.
        assertEquals(List.of(false, true, false), switches());
    }

    @Test
    public void contactTermsAndPrivacyOpenTheServersPagesInTheWebView() throws IOException {
        openSettings();
        String[][] pages = {{"お問い合わせ", "/page/contact"}, {"利用規約", "/page/terms"}, {"プライバシーポリシー", "/page/privacy"}};
        for (String[] page : pages) {
            open(page[0]);
            assertTrue(app.screen() instanceof WebViewFragment);
            // The URL comes from the WebView shadow's last loaded URL, so no page has to render.
            String url = shadowOf((WebView) app.view("web_view")).getLastLoadedUrl();
            assertEquals(APIDefine.BASE_URL + page[1], url);
            // The page is fetched again directly; the "\\A" delimiter makes next() return the
            // whole stream, and its title must match the row's label.
            try (Scanner html = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.name())) {
                assertTrue(html.useDelimiter("\\A").next().contains("<title>" + page[0] + "</title>"));
            }
            app.back();
            assertTrue(app.screen() instanceof SettingFragment);
        }
    }

    /** A wrong current password: the change of mail and the change of password get the server's error. */
    @Test
    public void aWrongCurrentPasswordGetsTheServersErrorOnBothChanges() {
        openSettings();
        open("メールアドレス変更");
        app.enter("new_email_edit_text", "new" + mail).enter("confirmation_email_edit_text", "new" + mail)
                .enter("password_edit_text", "pass9999").click("enter_button");
        // The error title 変更エラー comes first, then the server's message for a wrong password.
        app.until("the error", () -> "変更エラー\nパスワードが正しくありません".equals(app.alertText()));
        // Back returns to the settings list so the next row can be opened.
        app.ok().back();
        open("パスワード変更");
        app.enter("now_password_edit_text", "pass9999").enter("new_password_edit_text", "word5678")
                .enter("confirmation_password_edit_text", "word5678").click("enter_button");
        app.until("the error", () -> "変更エラー\n現在のパスワードが正しくありません".equals(app.alertText()));
        app.ok();
        // After the error the password form stays open.
        assertTrue(app.screen() instanceof SettingChangePasswordFragment);
    }
}
