/*
 * Runs the point tab and the home screen's points cell against the server for a fresh user in each
 * test. launch creates the user, posts reward redirects for the given ads before starting the app,
 * and closes the bonus dialog. The helpers do three jobs: row, campaign and currentPage find views
 * by text or by pager position, filter applies toggles through the filter dialog, and webURL reads
 * the web screen's URL argument. resume cycles the front activity's controller through pause,
 * stop, restart and resume to act out a return from the browser. Failures collects subscriber
 * exceptions that EventBus posts as events during a test.
 */
package jp.lorvavo.arouse.resta.android.fragment.point;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.campaign.AdCampaignFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.detail.AdDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.single.AdSingleFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.history.detail.PointHistoryDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.use.storelist.UsePointStoreListFragment;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.point.PointExchangeRate;

import static jp.lorvavo.arouse.resta.android.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Points, reward ads and exchanges, run from the point tab and the home screen's points cell
 * against the in-process server (seed: ads 1–4, campaigns 1–3, exchanges "1" in store and "2"
 * gift). A tall screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PointJobsTest {

    /**
     * Titles of ads 1 to 4 as the list shows them.
     */
    private static final String AD1 = "動画見放題サービス 無料体験", AD2 = "ショッピングサイト 会員登録",
            AD3 = "雑誌 定期購読", AD4 = "パズルゲーム インストール";

    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    /** A new user who went to the offers of these ads: the app is launched as them, the launch's
     * bonus dialog closed. Returns the uid. */
    private String launch(String... ads) {
        // The user starts with no stamp codes; the balance tests show such a user with 5 points.
        String uid = AppDriver.userWith();
        // Each redirect records a visit to that ad's offer before the launch; launch("3") brings
        // the balance from 5 to 805, so ad 3 is worth 800.
        for (String ad : ads) AppDriver.post("/reward/redirect/" + ad, "uid=" + uid);
        app = AppDriver.launchAs(uid);
        // Both conditions are needed: the bonus dialog comes up only after the main activity is in
        // front.
        app.until("the bonus dialog", () -> app.activity() instanceof MainActivity_ && !app.dialogs().isEmpty());
        app.dialogs().get(0).dismiss();
        return uid;
    }

    private void openAds() {
        app.click("tab_point");
        // The default filter shows three of the four ads, so "3件" marks the loaded list.
        app.until("the ads", () -> app.texts().contains("3件"));
    }

    /** Back in the app from another one (the browser): the main activity restarts. */
    private void resume() {
        // activities holds a controller for each started activity; only the one in front is
        // cycled.
        for (ActivityController<? extends Activity> c : app.activities) {
            if (c.get() == app.activity()) c.pause().stop().restart().resume();
        }
    }

    private void waitFor(Class<?> screen) {
        app.until(screen.getSimpleName(), () -> screen.isInstance(app.screen()));
    }

    /** The row (a child of a list) that shows this text. */
    private View row(String text) {
        // Searches the activity window's view tree for a view showing the text, and fails with
        // that text named if there is none.
        View v = find(app.activity().getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The loop climbs parents until the parent is a RecyclerView, so the view returned is the
        // whole row and a click reaches the row's listener.
        return v;
    }

    /** The campaign page of the header's pager showing this name. */
    private View campaign(String name) {
        ViewPager pager = app.view("campaign_view_pager");
        // Each page is made current without animation so the pager builds its view; the children
        // are then searched, as the pager also keeps neighbouring pages alive.
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView title = pager.getChildAt(i).findViewById(app.id("no_image_title"));
                if (title.getText().toString().equals(name)) return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no campaign " + name);
    }

    /** The page of the detail's pager that is shown. */
    private View currentPage() {
        ViewPager pager = app.view("view_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; with
            // pages of width w, item 2 sits at left 2w while scrollX is 2w.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page");
    }

    private void filter(String... toggles) {
        app.click("filtering_layout");
        // The toggles are searched in the dialog's own window, which is apart from the activity's
        // view tree.
        for (String toggle : toggles) find(app.dialogs().get(0).getDialog().getWindow().getDecorView(), toggle).performClick();
        app.click("enter_button");
    }

    private String webURL() {
        waitFor(WebViewFragment.class);
        // The URL is read from the fragment's "URLString" argument, not from a loaded web view.
        return ((Fragment) app.screen()).getArguments().getString("URLString");
    }

    /** Subscriber failures, as the event bus reports them instead of throwing. */
    public static class Failures {
        /**
         * Filled by onFailure while registered; an empty list means no subscriber threw.
         */
        final List<Throwable> list = new ArrayList<>();

        @Subscribe
        public void onFailure(SubscriberExceptionEvent event) {
            list.add(event.throwable);
        }
    }

    @Test
    public void adListShowsTheCampaignsAndTheAdsInOrderAndReloadsWhenPulled() throws Exception {
        launch();
        openAds();
        List<String> texts = app.texts();
        // The default list holds AD1, AD2 and AD4 in that order; AD3 appears only once 購入 is
        // chosen in the filter test.
        assertTrue(texts.toString(), texts.indexOf(AD1) >= 0 && texts.indexOf(AD1) < texts.indexOf(AD2) && texts.indexOf(AD2) < texts.indexOf(AD4));
        // campaign throws if no page shows the name, so this call checks that the header holds
        // that campaign.
        campaign("ポイントの貯め方");

        Fragment list = ((Fragment) app.screen()).getChildFragmentManager().findFragmentByTag("ad_list");
        SwipeRefreshLayout swipe = app.view("swipe_refresh");
        ((SwipeRefreshLayout.OnRefreshListener) AppDriver.field(swipe, "mListener")).onRefresh();
        // Running the pending transactions makes the progress dialog findable at once, before the
        // reload ends.
        list.getChildFragmentManager().executePendingTransactions();
        assertNotNull(list.getChildFragmentManager().findFragmentByTag("PROGRESS"));
        app.until("the reload", () -> list.getChildFragmentManager().findFragmentByTag("PROGRESS") == null);
        assertEquals("3件", app.text("reward_count_text_view"));
    }

    /** With several campaigns the header's pager turns by its arrows, not by a swipe. */
    @Test
    public void campaignHeaderTurnsByItsArrowsNotBySwipes() throws Exception {
        launch();
        openAds();
        ViewPager pager = app.view("campaign_view_pager");
        // The drag starts 10 px from the right edge, at half the pager's height.
        int item = pager.getCurrentItem(), y = pager.getHeight() / 2, x = pager.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 150 px every 20 ms end 750 px to the left at 120 ms, a long, fast swipe.
        for (int i = 1; i <= 5; i++) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 150 * i, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 750, y, 0));
        // The swipe left the pager on the same item; only the right arrow below moves it on by
        // one.
        assertEquals(item, pager.getCurrentItem());
        app.click("right_button");
        assertEquals(item + 1, pager.getCurrentItem());
    }

    @Test
    public void filterNarrowsTheListAndItsSummaryShowsTheFilter() throws Exception {
        launch();
        openAds();
        assertEquals("無料、会員登録", app.text("filtering_result_text_view"));
        // Adding 購入 and 新着のみ: the summary lists the categories, then a slash, then the extra
        // options, and only AD1 and AD3 hold for both.
        filter("購入", "新着のみ");
        assertEquals("無料、会員登録、購入 / 新着のみ", app.text("filtering_result_text_view"));
        assertEquals("2件", app.text("reward_count_text_view"));
        List<String> texts = app.texts();
        assertTrue(texts.contains(AD1) && texts.contains(AD3) && !texts.contains(AD2) && !texts.contains(AD4));
    }

    @Test
    public void anAdOpensThePagedDetailAtItsPlace() throws Exception {
        launch();
        openAds();
        row(AD2).performClick();
        waitFor(AdDetailFragment.class);
        // AD2 is item 1 of the three listed (AD1, AD2, AD4), so the detail opens there and item 2
        // shows AD4.
        app.until("its page", () -> find(currentPage(), AD2) != null);
        ((ViewPager) app.view("view_pager")).setCurrentItem(2, false);
        app.until("the next but one", () -> find(currentPage(), AD4) != null);
        app.back();
        app.until("the list", () -> app.texts().contains("3件"));
    }

    @Test
    public void campaignsOpenTheirListTheirAdOrTheirPage() throws Exception {
        launch();
        openAds();
        // The three campaigns lead to three kinds of screen: a list of their ads (AD1 and AD3, not
        // AD2), a single ad (AD3), and a web page for campaign 3.
        campaign("年末ポイントキャンペーン").performClick();
        waitFor(AdCampaignFragment.class);
        app.until("its ads", () -> app.texts().contains(AD1));
        assertTrue(app.texts().contains(AD3) && !app.texts().contains(AD2));
        app.back();
        app.until("the list", () -> app.texts().contains("3件"));

        campaign("今週のおすすめ").performClick();
        waitFor(AdSingleFragment.class);
        assertTrue(app.texts().contains(AD3));
        app.back();
        app.until("the list", () -> app.texts().contains("3件"));

        campaign("ポイントの貯め方").performClick();
        assertTrue(webURL().endsWith("/page/campaign/3"));
    }

    @Test
    public void anOfferWhoseScreenEndedBeforeTheReplyOpensNothing() throws Exception {
        launch();
        openAds();
        campaign("今週のおすすめ").performClick();
        waitFor(AdSingleFragment.class);
        app.view("enter_button").performClick();
        // The user leaves the app at once and the system ends its screen before the reply comes.
        for (ActivityController<? extends Activity> c : app.activities) {
            // Destroying the front activity's controller ends the screen while the redirect
            // request is still out.
            if (c.get() == app.activity()) c.pause().stop().destroy();
        }
        app.settle(1000);
        // The request for ad 3, the single-ad campaign's ad, still reached the server.
        assertNotNull(app.server.received("/reward/redirect/3"));
        // external records intents sent to other apps; none was sent after the screen ended.
        assertTrue(app.external.isEmpty());
    }

    @Test
    public void anOfferOpensInTheBrowserAndTheNextResumeGrantsItsPointsOnce() throws Exception {
        launch();
        openAds();
        // The enter button inside the list row opens the offer directly, without the detail.
        row(AD1).findViewById(app.id("enter_button")).performClick();
        app.until("the browser", () -> app.external.size() == 1);
        assertEquals(Intent.ACTION_VIEW, app.external.get(0).getAction());
        // The first outside intent is a VIEW of ad 1's offer page.
        assertTrue(app.external.get(0).getDataString().endsWith("/page/offer/1"));

        // The same offer again from its detail; back from the browser while the detail is shown.
        row(AD1).performClick();
        waitFor(AdDetailFragment.class);
        currentPage().findViewById(app.id("enter_button")).performClick();
        app.until("the browser", () -> app.external.size() == 2);
        // Registered just before the resume, so it catches any subscriber exception raised while
        // the bonus is handled.
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        resume();
        app.until("the reward bonus", () -> app.texts().contains("広告ポイント 300pt 獲得！"));
        // 5 starting points plus 300 for ad 1 make 305, granted once although the offer was opened
        // twice.
        assertEquals(305, User.currentUser().getPoint());
        // Comparing with an empty list puts any caught throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), failures.list);
        app.back();
        app.until("the list", () -> app.texts().contains("3件"));
    }

    @Test
    public void exchangeChecksTheBalanceThenStoresAndShowsTheNewOne() throws Exception {
        launch("3");
        // The home screen's points cell already shows 805, that is 5 plus 800 for ad 3.
        assertEquals("805", app.text("point_num_text_view"));
        app.click("point_cell");
        app.until("the balance", () -> app.texts().contains("805pt"));
        row("ギフト券に交換").performClick();
        // 1,100 points is more than the 805 held, so the balance check refuses it with an error
        // alert.
        row("1,100pt").performClick();
        // The pause lets the alert dialog come up before its text is read.
        app.settle(400);
        assertEquals("エラー\nポイントが不足しています。", app.alertText());
        app.dialogs().get(0).dismiss();

        // 550 points fits the balance, so a confirmation is asked instead.
        row("550pt").performClick();
        app.settle(400);
        assertTrue(app.alertText().startsWith("確認\n550ptを使用して、"));
        app.press("SEND_ALERT", DialogInterface.BUTTON_POSITIVE);
        waitFor(PointHistoryDetailFragment.class);
        // 805 − 550 = 255, shown in the history detail and stored on the user.
        assertEquals("255pt", app.text("point_text_view"));
        assertEquals(255, User.currentUser().getPoint());
        app.back();
        app.until("the new balance", () -> app.texts().contains("255pt"));
    }

    @Test
    public void inStoreUseListsTheStoresAndExchangesAndHelpOpensItsPage() throws Exception {
        launch("3");
        app.click("point_cell");
        app.until("the balance", () -> app.texts().contains("805pt"));
        // The help button inside the in-store row opens its help page rather than the row's
        // exchanges.
        row("店舗で使う").findViewById(app.id("question_button")).performClick();
        assertTrue(webURL().endsWith("/page/help/exchange-1"));
        app.back();

        // After going back, the exchange rows are waited for before the row is clicked again.
        app.until("the exchanges", () -> find(app.activity().getWindow().getDecorView(), "店舗で使う") != null);
        row("店舗で使う").performClick();
        row("100pt").performClick();
        waitFor(UsePointStoreListFragment.class);
        app.until("the stores", () -> app.texts().contains("カフェ ルーエ 本店"));
        app.click("exchange_button");
        app.press("SEND_ALERT", DialogInterface.BUTTON_POSITIVE);
        waitFor(PointHistoryDetailFragment.class);
        // 805 − 100 = 705 after the in-store exchange.
        assertEquals("705pt", app.text("point_text_view"));
    }

    @Test
    public void anEmptyFilterShowsAllAndEveryChosenOptionMustHold() throws Exception {
        launch();
        openAds();
        // Turning off the two default categories leaves none chosen, which the summary shows as
        // all categories and the list as all 4 ads.
        filter("無料", "会員登録");
        assertEquals("すべてのカテゴリ", app.text("filtering_result_text_view"));
        assertEquals("4件", app.text("reward_count_text_view"));
        // An ad must meet both chosen options; no seeded ad does, so the count is 0.
        filter("新着のみ", "スマートパス対象");
        assertEquals("すべてのカテゴリ / 新着のみ、スマートパス対象", app.text("filtering_result_text_view"));
        assertEquals("0件", app.text("reward_count_text_view"));
        assertFalse(app.texts().contains(AD1));
    }

    @Test
    public void ratesShowInStoredOrderWhateverTheirIdsAndTheCheckUsesTheBalanceAfterAResume() throws Exception {
        String uid = launch();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Prefixing every stored rate identifier with "r" changes the ids but not the order they
        // are stored in, which the list must keep: 550pt before 1,100pt.
        for (PointExchangeRate rate : realm.allObjects(PointExchangeRate.class)) rate.setIdentifier("r" + rate.getIdentifier());
        realm.commitTransaction();
        app.click("point_cell");
        // The 5-point balance is shown padded, as "  5pt".
        app.until("the balance", () -> app.texts().contains("  5pt"));
        row("ギフト券に交換").performClick();
        List<String> texts = app.texts();
        assertTrue(texts.indexOf("550pt") >= 0 && texts.indexOf("550pt") < texts.indexOf("1,100pt"));

        // The redirect is posted while the app runs, so the new balance, 5 + 800 = 805, reaches
        // the app only with the resume below.
        AppDriver.post("/reward/redirect/3", "uid=" + uid);
        resume();
        app.until("the new balance", () -> app.texts().contains("805pt"));
        // Every dialog the resume brought up is closed before the rows are tapped.
        for (DialogFragment dialog : app.dialogs()) dialog.dismiss();
        row("ギフト券に交換").performClick();
        row("550pt").performClick();
        app.settle(400);
        // With 805 points the 550 exchange gets a confirmation, not the shortage error, so the
        // check used the balance fetched on resume.
        assertTrue(app.alertText().startsWith("確認"));
    }
}
