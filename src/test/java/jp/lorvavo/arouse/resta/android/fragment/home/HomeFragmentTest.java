/*
 * Drives the home tab end to end through AppDriver: most tests register a user on the in-process
 * server, launch as that user, wait for the home data and close the launch's bonus dialog. They
 * then act through view ids and check screens, dialogs, recorded outgoing intents and what the
 * server stored. Lifecycle helpers pause, stop, restart and resume the main activity to act out
 * leaving and coming back, which is what sends the resume request and brings new bonuses. Gallery
 * picks are answered by handing the recorded picker intent a result while the activity is stopped.
 */
package jp.lorvavo.arouse.resta.android.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.FacebookTestSignIn;
import com.koushikdutta.ion.Ion;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.SubActivity;
import jp.lorvavo.arouse.resta.android.event.GetCouponEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.CardFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.home.coupon.AllCouponListFragment;
import jp.lorvavo.arouse.resta.android.fragment.info.InfoFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.PointFragment;
import jp.lorvavo.arouse.resta.android.fragment.qr.QRCodeFragment;
import jp.lorvavo.arouse.resta.android.widget.PageControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs, from the launcher with a user registered on the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.close();
        FacebookTestSignIn.signIn(null);
    }

    /** Registers a user "hanako" on the server and gives its uid. */
    private static String register() {
        // System.nanoTime keeps each address different, so tests in one run never register the
        // same address twice.
        return AppDriver.registerUser("home" + System.nanoTime() + "@example.jp", "pass1234", "", "hanako");
    }

    /** Launches as the user and waits for the home data and the launch's login bonus dialog. */
    private void launchHome(String uid) {
        app = AppDriver.launchAs(uid);
        waitHome();
        // The launch grants a new user 5 points, and the tests below start from that balance of 5.
        app.until("the login bonus", () -> app.texts().contains("ログインボーナス 5pt 獲得！"));
    }

    /** A new user on the home screen, the launch's bonus dialog closed. */
    private String openHome() {
        String uid = register();
        launchHome(uid);
        app.click("close_button");
        return uid;
    }

    private void waitHome() {
        // Home counts as loaded only when it is the current screen with a view, the PROGRESS
        // dialog is gone and the nickname text is non-empty; an empty nickname means the user data
        // has not been applied yet.
        app.until("home data", () -> app.screen() instanceof HomeFragment && app.dialog("PROGRESS") == null
                && app.screen().getView() != null && app.text("nickname_text_view").length() > 0);
    }

    private ActivityController<? extends Activity> main() {
        // app.activities also holds controllers of earlier activities, so a finishing MainActivity
        // is skipped and the first live one is used.
        for (ActivityController<? extends Activity> c : app.activities) {
            if (c.get() instanceof MainActivity && !c.get().isFinishing()) return c;
        }
        throw new AssertionError("no main screen");
    }

    /** The app goes to the background and comes back (onRestart posts /appli/resume). */
    private void resume() {
        // Each main() call finds the same controller, since the activity is not finishing; the
        // one-second settle lets the resume request and its reply run.
        main().pause().stop();
        main().restart().start().resume();
        app.settle(1000);
    }

    /** The campaign page fragment of the pager that links to the link given. */
    private Fragment campaignPage(String link) {
        // The pager's pages are child fragments of home; null entries and pages without a view are
        // skipped, and each page's link argument is compared with the one wanted.
        for (Fragment f : ((HomeFragment) app.screen()).getChildFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && link.equals(f.getArguments().getString("link"))) return f;
        }
        throw new AssertionError("no page " + link);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsTheProfilePointsCouponsAndCampaignsOfMypage() throws IOException {
        String uid = register();
        // Giving the coupon before launch makes the first user data count it, so the coupon count
        // reads 1 without any reload.
        AppDriver.post("/coupon/get", "uid=" + uid + "&type=coupon&code=CP-31");
        launchHome(uid);
        app.click("close_button");

        assertEquals("hanako", app.text("nickname_text_view"));
        assertEquals("5", app.text("point_num_text_view"));
        assertEquals("1", app.text("coupon_num_text_view"));
        assertEquals("Facebookログイン", app.text("facebook_login_button"));
        // Ion loads an image view's bitmap once it is drawn.
        ImageView profile = app.view("profile_image_view");
        app.until("the profile image", () -> {
            // Draws into a throwaway 80 by 80 bitmap to start the load, repeating until Ion
            // reports a bitmap.
            profile.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
            return Ion.with(profile).getBitmap() != null;
        });
        // Three campaigns (padded for the loop); the indicator counts three.
        assertEquals(3, ((PageControl) app.view("page_control")).getNumPage());
        // Throws if no page links to the first campaign, so the call itself is the check.
        campaignPage("/page/campaign/101");
    }

    @Test
    public void aCampaignOpensAServerPageInTheWebViewAndAnHttpLinkInTheBrowser() throws IOException {
        openHome();

        // A link that is a server path opens SubActivity as a web view, with the API host put in
        // front of the path.
        campaignPage("/page/campaign/101").getView().performClick();
        app.settle(400);
        assertEquals(SubActivity.Type.WEB_VIEW, app.activity().getIntent().getSerializableExtra("type"));
        assertEquals("https://api.app.example/page/campaign/101", app.activity().getIntent().getStringExtra("URLString"));
        app.back();

        // Two presses move from the first campaign to the third, whose link is a full https
        // address; it leaves the app as an ACTION_VIEW intent, which app.external records.
        app.click("campaign_next_button").click("campaign_next_button");
        campaignPage("https://www.example.com/").getView().performClick();
        app.settle(400);
        Intent browser = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), browser.getData());
    }

    @Test
    public void nextFromACampaignOfThePaddedHalfShowsTheNextCampaign() throws IOException {
        openHome();
        // Three campaigns padded to six: item 4 shows the second one, as after four swipes.
        ViewPager pager = app.view("campaign_view_pager");
        // Without smooth scrolling the jump is immediate; next then moves to item 5, and 5 % 3 =
        // 2, the third campaign.
        pager.setCurrentItem(4, false);
        app.click("campaign_next_button");
        assertEquals(2, pager.getCurrentItem() % 3);
    }

    /** The user leaves the app while home reloads its data: the reply comes after the screen stopped. */
    @Test
    public void homeDataThatComesAfterTheAppWasLeftEndsQuietly() throws IOException {
        openHome();
        // The event makes home reload, and the stop right after lets the reply arrive while the
        // screen is stopped; the test passes if nothing throws and home shows its data again after
        // the return.
        EventBus.getDefault().post(new GetCouponEvent());
        main().pause().stop();
        app.settle(1000);
        main().restart().start().resume();
        waitHome();
    }

    /** Picks the gallery in the chooser and answers the picker with the image at uri. */
    private void pickFromGallery(Uri uri) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click("profile_image_view");
        // The chooser is the shown alert that has a list; item 1 must be the gallery entry, and
        // clicking position 1 with a null view selects it.
        for (android.support.v4.app.DialogFragment d : app.dialogs()) {
            if (d.getDialog() instanceof AlertDialog && ((AlertDialog) d.getDialog()).getListView() != null) {
                assertEquals("ギャラリー", ((AlertDialog) d.getDialog()).getListView().getAdapter().getItem(1));
                ((AlertDialog) d.getDialog()).getListView().performItemClick(null, 1, 1);
            }
        }
        app.settle(400);
        // The last recorded external intent is the document picker; its action is checked before
        // it is answered.
        Intent picker = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker covers the app: it stops, then comes back with the result.
        main().pause().stop();
        main().restart().start();
        // The result reaches the activity between start and resume, in the order the comment above
        // describes.
        shadowOf(app.activity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        main().resume();
    }

    private static byte[] png(int width, int height) {
        // Filling the bitmap red gives the PNG real pixels; PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProfileImageFromTheGalleryIsCroppedSquareUploadedAndShown() throws IOException {
        String uid = openHome();
        // The file goes in the app's cache directory so that a file URI to it can be read back.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(300, 200));
        }

        pickFromGallery(Uri.fromFile(file));
        // Waits until the server holds an image and every dialog, progress included, has closed,
        // then settles so that home can show the new image.
        app.until("the upload", () -> app.server.profileImage(uid) != null && app.dialogs().isEmpty());
        app.settle(1000);

        // Scaled to 512 wide (512x341), then cut to the middle square.
        byte[] sent = app.server.profileImage(uid);
        // The height comes from 200 × 512 / 300 = 341.33, cut to 341, and the square takes 341 as
        // its side; the view shows a bitmap of the same size as the upload.
        Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(341, uploaded.getWidth());
        assertEquals(341, uploaded.getHeight());
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.view("profile_image_view")).getDrawable()).getBitmap();
        assertEquals(341, shown.getWidth());
        assertEquals(341, shown.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageThatFailsToDecodeEndsTheEditWithoutUpload() throws IOException {
        String uid = openHome();
        // The sizes are read, then the stream breaks before the pixels are.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        // reads holds one PNG: the first open of the URI returns it, and every later open returns
        // an empty stream, because remove(0) has emptied the list.
        List<byte[]> reads = new ArrayList<>();
        reads.add(png(300, 200));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Uri.fromFile(file),
                () -> new ByteArrayInputStream(reads.isEmpty() ? new byte[0] : reads.remove(0)));

        pickFromGallery(Uri.fromFile(file));
        app.settle(1500);

        // The edit must end with no dialog left open, progress included, and nothing uploaded for
        // the user.
        assertTrue(app.dialogs().isEmpty());
        assertNull(app.server.profileImage(uid));
    }

    /** Opens the nickname dialog, types the text and presses OK. */
    private void editNickname(String text) {
        app.click("nickname_text_view");
        // alertText gives the title and the message joined by a newline.
        assertEquals("ニックネーム編集\n最大20文字", app.alertText());
        // The dialog's focused view is its text field, so the field is reached through
        // getCurrentFocus.
        EditText input = (EditText) app.dialog("EDIT_NICKNAME").getDialog().getCurrentFocus();
        input.setText(text);
        app.press("EDIT_NICKNAME", DialogInterface.BUTTON_POSITIVE);
        // Waits for every dialog, including the update's progress, to close.
        app.until("the update", () -> app.dialogs().isEmpty());
    }

    @Test
    public void theNicknameIsEditedInTheInputDialogCutAtTwentyAndAnEmptyOneIsNotSent() throws IOException {
        String uid = openHome();

        // The 21 characters typed lose the last one, leaving the 20 that the dialog's message
        // allows.
        editNickname("ハナコあいうえおかきくけこさしすせそたちつ");
        assertEquals("ハナコあいうえおかきくけこさしすせそたち", app.text("nickname_text_view"));
        // An empty nickname closes the dialog but sends nothing, so the 20-character name stays.
        editNickname("");

        assertEquals("ハナコあいうえおかきくけこさしすせそたち", app.text("nickname_text_view"));
        // The server's user data confirm that the cut name is the one stored and that the empty
        // one never replaced it.
        assertTrue(AppDriver.reply("/user/mypage", "uid=" + uid).contains("\"nickname\":\"ハナコあいうえおかきくけこさしすせそたち\""));
    }

    @Test
    public void facebookLinkingFailsWithTheStandInAndSendsTheIdOfASignedInProfile() throws Exception {
        String uid = openHome();

        app.click("facebook_login_button");
        // With no profile signed in, the login fails and home shows the LOGIN_FACEBOOK dialog with
        // the failure message.
        app.until("the failure alert", () -> app.dialog("LOGIN_FACEBOOK") != null);
        assertEquals("エラー\nFacebookへログインできませんでした", app.alertText());

        // リトライ, now with a signed-in profile.
        FacebookTestSignIn.signIn(new JSONObject("{\"id\":\"10001\",\"name\":\"山田 花子\",\"email\":\"hanako@example.com\","
                + "\"birthday\":\"04/15/1990\",\"gender\":\"女性\",\"picture\":{\"data\":{\"is_silhouette\":true,\"url\":\"\"}}}"));
        // The positive button retries; with the profile now given, the login succeeds and its id
        // is sent to the server.
        app.press("LOGIN_FACEBOOK", DialogInterface.BUTTON_POSITIVE);
        app.until("the linked alert", () -> "Facebookでログインしました！\n".equals(app.alertText()));

        // Once linked, the button shows the linked label and is disabled, and the server's user
        // data hold the id 10001.
        assertEquals("Facebookログイン済み", app.text("facebook_login_button"));
        assertFalse(app.view("facebook_login_button").isEnabled());
        assertTrue(AppDriver.reply("/user/mypage", "uid=" + uid).contains("\"facebook_id\":\"10001\""));
    }

    @Test
    public void theBonusDialogShowsEachGrantedBonusOnceAndTheBalanceReflectsIt() throws IOException {
        String uid = register();
        launchHome(uid);
        // Right after launch, the dialog shows the balance of 5 left by the login bonus.
        assertTrue(app.texts().contains("現在のポイント 5pt"));
        app.click("close_button");

        // An ad's offer was opened: its 300 points come with the next resume.
        AppDriver.post("/reward/redirect/1", "uid=" + uid);
        resume();
        app.until("the bonus dialog", () -> app.texts().contains("広告ポイント 300pt 獲得！"));
        // 5 plus 300 gives 305, shown both in the dialog and on home, and only one dialog opens.
        assertEquals(1, app.dialogs().size());
        assertTrue(app.texts().contains("現在のポイント 305pt"));
        assertEquals("305", app.text("point_num_text_view"));
        app.click("close_button");

        // A second resume brings no new bonus, so no dialog opens and the balance stays at 305.
        resume();
        assertTrue(app.dialogs().isEmpty());
        assertEquals("305", app.text("point_num_text_view"));
    }

    @Test
    public void aResumeKeepsTheShownDataUntilAnEventDropsIt() throws IOException {
        String uid = openHome();

        AppDriver.post("/user/update", "uid=" + uid + "&nickname=ハナ");
        resume();
        // The server already holds the new nickname, but a plain resume keeps the name shown
        // before.
        assertEquals("hanako", app.text("nickname_text_view"));

        // A coupon got elsewhere while the app was away: the next resume fetches.
        main().pause().stop();
        // The event is posted between stop and restart, while home is not in front; the wait then
        // proves that the resume fetched the server's new nickname.
        EventBus.getDefault().post(new GetCouponEvent());
        main().restart().start().resume();
        app.until("the new data", () -> app.text("nickname_text_view").equals("ハナ"));
    }

    @Test
    public void theCouponCellListsOwnedCouponsEachOpeningItsDetailAndBackReturnsHome() throws IOException {
        String uid = register();
        AppDriver.post("/coupon/get", "uid=" + uid + "&type=coupon&code=CP-31");
        launchHome(uid);
        app.click("close_button");

        app.click("coupon_cell");
        app.until("the owned coupons", () -> app.screen() instanceof AllCouponListFragment && app.dialogs().isEmpty());
        assertTrue(app.texts().contains("冬のご来店10%OFF"));
        RecyclerView list = app.view("recycler_view");
        // RecyclerView makes no view holders until it is measured and laid out, so it is laid out
        // at 1080 by 1920 before position 0 is taken.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle(400);
        assertTrue(app.screen() instanceof CouponDetailFragment);
        assertTrue(app.texts().contains("このクーポンを利用する"));

        // The toolbar's left button goes back one step to the list; the system back then returns
        // home, where the count is still 1, and a back from home finishes MainActivity.
        app.click("toolbar_left_button");
        assertTrue(app.screen() instanceof AllCouponListFragment);
        app.back();
        waitHome();
        assertEquals("1", app.text("coupon_num_text_view"));
        Activity main = app.activity();
        app.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePointCellOpensThePointTabOnItsExchangeTab() throws IOException {
        openHome();

        app.click("point_cell");

        PointFragment point = app.screen();
        // The point tab opens with its use_point child shown and ad_list hidden, and the tab bar
        // marks the point tab as selected.
        assertTrue(point.getChildFragmentManager().findFragmentByTag("ad_list").isHidden());
        assertFalse(point.getChildFragmentManager().findFragmentByTag("use_point").isHidden());
        assertTrue(app.view("tab_point").isSelected());
        assertFalse(app.view("tab_home").isSelected());
    }

    @Test
    public void theTabsSwitchScreensTheNewsBadgeCountsUnreadAndQrOpensTheScanner() throws IOException {
        openHome();
        // The badge shows 2 unread news items for a new user.
        assertEquals("2", app.text("badge_text_view"));

        app.click("tab_card");
        assertTrue(app.screen() instanceof CardFragment);
        app.click("tab_point");
        assertTrue(app.screen() instanceof PointFragment);
        // The point tab loads its ads, and the wait ends once a count text ending in 件 appears.
        app.until("the ads", () -> app.texts().stream().anyMatch(t -> t.endsWith("件")));
        app.click("tab_info");
        assertTrue(app.screen() instanceof InfoFragment);
        assertTrue(app.view("tab_info").isSelected());
        assertFalse(app.view("tab_card").isSelected());
        app.click("tab_home");
        waitHome();

        app.click("button_qr");
        // The QR button starts SubActivity of type QR_CODE, whose screen is the scanner fragment.
        assertEquals(SubActivity.Type.QR_CODE, app.activity().getIntent().getSerializableExtra("type"));
        assertTrue(app.screen() instanceof QRCodeFragment);
    }
}
