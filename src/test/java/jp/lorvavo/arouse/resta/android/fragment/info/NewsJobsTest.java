/*
 * Drives the app as a user with a stamp on card 1 and checks the news tab, its unread marks and
 * the tab badge, then posts pushes and taps them. The helpers do four jobs: badge reads the badge,
 * list, unread and openNotice work on the recycler rows, and tap sends a notification's content
 * intent and waits for a new activity showing a given screen class. Each test launches the app
 * itself and keeps the driver in the app field so tearDown can close it. Badge counts go down as
 * notices are read: 3, then 2, then 1.
 */
package jp.lorvavo.arouse.resta.android.fragment.info;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.TestServer;
import jp.lorvavo.arouse.resta.android.fragment.home.HomeFragment;
import jp.lorvavo.arouse.resta.android.fragment.info.detail.InfoDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 13's jobs (news, unread badge, push) run as a user would, against the in-process server.
 * The user has a stamp on card 1, so besides app notices 1 and 2 the news of shop 1 (notice 3)
 * are theirs: three notices.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * Set by startWithCard or by a test's own launch; it stays null if a test fails before
     * launching, which tearDown checks.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    /** The app started with a user who has a stamp on card 1, on its main screen. */
    private String startWithCard() {
        // The user is made with the stamp code ST-1-1 before the launch, so the server already
        // counts card 1 for them.
        String uid = AppDriver.userWith("ST-1-1");
        app = AppDriver.launchAs(uid);
        // Waiting for MainActivity keeps the badge reads and tab clicks that follow from running
        // while an earlier activity is still in front.
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        return uid;
    }

    /**
     * Gives the badge text only while the badge view is shown and "" otherwise, so a hidden badge
     * never equals a count such as "3".
     */
    private String badge() {
        View badge = app.view("tab_info").findViewById(app.id("badge"));
        return badge.isShown() ? ((TextView) badge.findViewById(app.id("badge_text_view"))).getText().toString() : "";
    }

    private RecyclerView list() {
        return app.view("recycler_view");
    }

    /**
     * Rows are addressed by child position in the recycler; with three notices laid out, positions
     * 0 to 2 follow the list order.
     */
    private boolean unread(int row) {
        return list().getChildAt(row).findViewById(app.id("unread_view")).getVisibility() == View.VISIBLE;
    }

    private void openNotice(int row) {
        list().getChildAt(row).performClick();
        // Waiting for a non-empty body as well as the detail screen means the notice has loaded,
        // so the title and badge read next are current.
        app.until("the notice", () -> app.screen() instanceof InfoDetailFragment && !app.text("body_text_view").isEmpty());
    }

    /** Taps the notification and waits until the launch it starts has reached a screen of this class. */
    private void tap(Notification notification, Class<?> screen) throws PendingIntent.CanceledException {
        // The activity in front is kept before sending, so the wait below passes only once a
        // different activity shows the screen; the old activity showing the same class does not
        // count.
        Activity before = app.activity();
        notification.contentIntent.send();
        app.until("the tapped push's screen", () -> app.activity() != before && screen.isInstance(app.screen()));
    }

    @Test
    public void newsTabListsTheNoticesWithTheUnreadMarkedAndTheBadgeCountsThem() throws IOException {
        startWithCard();
        // The badge already counts all three notices before the tab is opened.
        assertEquals("3", badge());
        app.click("tab_info");
        // The list fills asynchronously, so the texts are read only after exactly three rows
        // exist.
        app.until("the notices", () -> list().getChildCount() == 3);
        assertTrue(app.texts().containsAll(Arrays.asList("アプリをリリースしました", "メンテナンスのお知らせ", "冬の新メニュー")));
        assertTrue(unread(0) && unread(1) && unread(2));
    }

    @Test
    public void openingANoticeStoresItAsReadAndTheBadgeAndListDropIt() throws IOException {
        startWithCard();
        app.click("tab_info");
        app.until("the notices", () -> list().getChildCount() == 3);
        openNotice(2);
        assertEquals("冬の新メニュー", app.text("title_text_view"));
        // The badge drops from 3 to 2 while the detail is still shown.
        assertEquals("2", badge());
        app.back();
        app.until("the list", () -> app.screen() instanceof InfoFragment);
        // Back on the list, only row 2 has lost its unread mark.
        assertTrue(unread(0) && unread(1) && !unread(2));
        // Read again, it stays read: the badge is not lowered a second time.
        openNotice(2);
        assertEquals("2", badge());
    }

    @Test
    public void aTappedPushStartsTheAppWhoseLaunchNamesItAndOpensItsURL() throws Exception {
        String uid = startWithCard();
        Activity running = app.activity();
        // The URL points at the test server's port, so the web view's load gets an answer.
        String url = "http://127.0.0.1:" + TestServer.get().port() + "/page/terms";
        // "p7" is the push id that the server reports back as opened for this uid.
        Notification notification = app.push(url, "p7", "新しいお知らせがあります");
        assertEquals("新しいお知らせがあります", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(notification, WebViewFragment.class);
        assertEquals(url, ((WebView) app.view("web_view")).getUrl());
        // Exactly one opened push is recorded for the uid: the one tapped.
        assertEquals(Arrays.asList("p7"), app.server.openedPushes(uid));
        // The tap starts the app anew (from its splash), also while it runs.
        assertTrue(running.isDestroyed());
    }

    @Test
    public void theTokenTheStandInIssuedReachesTheServerWithTheLogin() throws IOException {
        // nanoTime gives a new address on each run, so the registration does not clash with an
        // earlier user.
        String email = "t" + System.nanoTime() + "@mail.example";
        String uid = AppDriver.registerUser(email, "pass1234", "");
        app = AppDriver.launch();
        // Waiting for full opacity lets the button's fade-in finish before it is clicked.
        app.until("the buttons", () -> app.view("login_button").getAlpha() == 1f);
        app.click("login_button");
        app.type("mail_edit_text", email).type("password_edit_text", "pass1234");
        ((TextView) app.view("password_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.click("regist_button");
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        // The token got with empty arguments must equal the one the server stored for the uid.
        assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("", ""), app.server.token(uid));
    }

    @Test
    public void pushedNoticeURLsOpenTheNoticeInTheNewsDetailAsReadOtherPathsNothing() throws Exception {
        startWithCard();
        // A relative path in the push names a notice: /info/detail/shop/3 opens shop notice 3 in
        // the news detail.
        tap(app.push("/info/detail/shop/3", "p1", "新しいお知らせがあります"), InfoDetailFragment.class);
        app.until("shop notice 3", () -> app.text("title_text_view").equals("冬の新メニュー"));
        // Closing the detail shows the badge down from 3 to 2, so the pushed notice was stored as
        // read.
        app.click("toolbar_right_button");
        assertEquals("2", badge());
        tap(app.push("/info/detail/app/1", "p2", "新しいお知らせがあります"), InfoDetailFragment.class);
        app.until("app notice 1", () -> app.text("title_text_view").equals("アプリをリリースしました"));
        app.click("toolbar_right_button");
        // The second pushed notice lowers the badge from 2 to 1.
        assertEquals("1", badge());
        // A path that names no notice only brings the app to its home screen.
        tap(app.push("/coupon/owned", "p3", "新しいお知らせがあります"), HomeFragment.class);
        // settle gives any late navigation time to happen before the activity is checked.
        app.settle(500);
        assertTrue(app.activity() instanceof MainActivity);
        // The notification_url key is gone from the default preferences once the tap has been
        // handled.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app.activity()).contains("notification_url"));
    }
}
