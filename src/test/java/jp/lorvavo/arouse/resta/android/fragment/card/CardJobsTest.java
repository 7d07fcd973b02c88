/*
 * Each test launches the app through AppDriver as a user made with given stamp codes, then drives
 * screens by id or visible text and waits with until for the screen to change. Assertions check
 * both what is drawn and the server's records, read back with AppDriver.post. Every test leaves
 * its driver in app, directly or through openCard, so tearDown can close it. The later tests check
 * the rules the jobs rest on: remaining stamps, a full sheet rolling over, and barcode type ids.
 * The helpers open the card and store, feed the camera a barcode frame, and decode the members
 * card's barcode image.
 */
package jp.lorvavo.arouse.resta.android.fragment.card;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.koushikdutta.ion.Ion;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.SubActivity;
import jp.lorvavo.arouse.resta.android.SubActivity_;
import jp.lorvavo.arouse.resta.android.define.BarcodeType;
import jp.lorvavo.arouse.resta.android.event.GetStampEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.members.detail.MembersCardDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.StampCardDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail.register.MembersCardRegisterFragment;

import static jp.lorvavo.arouse.resta.android.AppDriver.camera;
import static jp.lorvavo.arouse.resta.android.AppDriver.field;
import static jp.lorvavo.arouse.resta.android.AppDriver.showCode;
import static jp.lorvavo.arouse.resta.android.AppDriver.surface;
import static jp.lorvavo.arouse.resta.android.AppDriver.userWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card tab's jobs (stamp cards, coupons, stores, members cards) run from the main screen
 * against the in-process server, on users made on that server with stamps got through /stamp/get;
 * then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * The names as the server's data holds them; tests match them against app.texts() and tap rows
     * by them.
     */
    private static final String CAFE_CARD = "カフェ ルーエ スタンプカード";
    private static final String CAFE_SHOP = "カフェ ルーエ 本店";

    /**
     * Set by each test, or by openCard, and closed in tearDown; it stays null if a test fails
     * before launching.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        // The null check covers a test that failed before any launch, so tearDown does not throw
        // over the real failure.
        if (app != null) app.close();
    }

    @Test
    public void theCardTabListsTheCardsAndAStampCardShowsItsStampsCouponsAndStores() throws Exception {
        // Each ST-1-3 gives the cafe card 3 stamps, so this user starts with 3 + 3 = 6, as
        // asserted below; ST-2-1 adds the second card to the list.
        app = AppDriver.launchAs(userWith("ST-1-3", "ST-1-3", "ST-2-1"));
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        app.click("tab_card").until("the card list", () -> app.texts().containsAll(Arrays.asList(CAFE_CARD, "ミモザ スタンプカード")));
        // Ion loads an image view's picture when it is first drawn, as each frame is
        app.until("the cards' icons", () -> Ion.with((ImageView) app.view("icon_image_view")).getBitmap() != null);
        app.tap(CAFE_CARD);
        app.until("the card detail", () -> app.texts().contains("取得から30日間有効"));
        View stampCardView = app.view("stamp_card_view");
        // The view's private count is read by reflection, so it checks the drawn card's state and
        // not only its text.
        assertEquals(6, field(stampCardView, "stampCount"));
        // The parsed JSON holds these as Doubles, so the expected values are written 5.0 and 10.0
        // for List equality to hold.
        assertEquals(Arrays.asList(5.0, 10.0), ((Map) field(stampCardView, "data")).get("coupon_index"));
        assertTrue(app.texts().contains("ドリンク1杯無料"));

        app.tap("クーポン");
        // The texts are the failure message, so a mismatch shows what was on screen.
        assertTrue(app.texts().toString(), app.texts().contains("ドリンク1杯無料") && app.texts().toString().contains("有効期限 "));
        app.tap("店舗一覧");
        assertTrue(app.texts().containsAll(Arrays.asList(CAFE_SHOP, "カフェ ルーエ 駅前店")));
    }

    @Test
    public void usingACouponMarksItUsedOnTheServerAndTheCardsCouponListRefreshes() throws Exception {
        String uid = userWith("ST-1-3", "ST-1-3");
        openCard(uid);
        app.tap("クーポン");
        app.tap("ドリンク1杯無料");
        assertTrue(app.screen() instanceof CouponDetailFragment);
        // Confirms through the dialog tagged CONFIRM_USE; the use is only sent after this press.
        app.click("use_button").press("CONFIRM_USE", DialogInterface.BUTTON_POSITIVE);
        // String.valueOf turns a missing alert into "null", so the condition stays false instead
        // of throwing while polling.
        app.until("the use is done", () -> String.valueOf(app.alertText()).startsWith("クーポンを利用しました"));
        // The server must hold no owned coupon once it has been used.
        assertEquals(Collections.emptyList(), AppDriver.post("/coupon/owned", "uid=" + uid).get("coupons"));
        assertFalse(app.view("use_button").isEnabled());

        // The result alert is dismissed first, or back would act on the dialog instead of the
        // screen.
        pressOk();
        app.back().until("the card again", () -> app.screen() instanceof StampCardDetailFragment && app.texts().contains("取得から30日間有効"));
        app.tap("クーポン");
        assertTrue(app.texts().contains("所持しているクーポンはありません"));
    }

    @Test
    public void stampHistoryCouponHistoryAndTermsShowWhatTheServerHolds() throws Exception {
        String uid = userWith("ST-1-1", "ST-1-3", "ST-1-3");
        // Three stamps, 1 + 3 + 3 = 7, reach the 5-stamp coupon, so the owned list has an entry at
        // index 0.
        Map coupon = (Map) ((List) AppDriver.post("/coupon/owned", "uid=" + uid).get("coupons")).get(0);
        // The coupon is used on the server before launch; its use_date string is kept to find the
        // same text in the coupon history.
        String used = (String) AppDriver.post("/coupon/uses/" + coupon.get("id"), "uid=" + uid).get("use_date");
        openCard(uid);

        // Scrolls the card's list to its end to reach the history button before clicking it.
        app.scrollToEnd("recycler_view");
        app.click("history_button").until("the stamp history", () -> app.texts().contains("カフェ ルーエ 駅前店"));
        // Each ST-1-3 visit is one history row of 3 stamps; the ST-1-1 visit is the single 1-stamp
        // row.
        assertEquals(2, Collections.frequency(app.texts(), "3スタンプ"));
        assertTrue(app.texts().containsAll(Arrays.asList(CAFE_SHOP, "1スタンプ")));
        app.back();
        app.scrollToEnd("recycler_view");
        app.click("terms_button").until("the terms", () -> app.text("terms_text_view").startsWith("ご来店1回につきスタンプを1つ押印します。"));
        app.back();
        app.tap("クーポン");
        app.click("history_button").until("the coupon history", () -> app.texts().contains("ドリンク1杯無料"));
        assertTrue(app.texts().contains(used));
    }

    @Test
    public void aStoreShowsItsMapAddressAndOpensTelWebAndFacebook() throws Exception {
        openStore(userWith("ST-1-1"));
        // Postcode and address are one text with a line break, so they are matched as a whole.
        app.until("the store's record", () -> app.texts().contains("〒150-0001\n東京都渋谷区神宮前1-2-3ルーエビル1F"));
        // The map's text carries the store's name and position, and a camera at zoom 15 on that
        // position.
        assertTrue(app.texts().contains(CAFE_SHOP + "\n35.67, 139.702\nzoom 15.0 @ 35.67, 139.702"));

        // Each click hands an intent to another app; app.external keeps them in click order, so
        // indices 0 to 2 are tel, web and Facebook.
        app.click("tel_layout").click("web_layout").click("facebook_layout");
        assertEquals(3, app.external.size());
        assertEquals(Intent.ACTION_DIAL, app.external.get(0).getAction());
        assertEquals("tel:0312345678", app.external.get(0).getDataString());
        assertEquals("http://cafe.example/", app.external.get(1).getDataString());
        assertEquals("https://www.facebook.com/cafe.example", app.external.get(2).getDataString());
        assertEquals(Intent.ACTION_VIEW, app.external.get(2).getAction());
    }

    @Test
    public void aScannedMembersCardIsRegisteredAtItsStoreShowsItsBarcodeFlipsAndTakesANewNumber() throws Exception {
        String uid = userWith("ST-1-1");
        openStore(uid);
        app.until("the store's record", () -> app.text("members_card_button").equals("メンバーズカード追加"));
        app.click("members_card_button").until("the register screen", () -> app.screen() instanceof MembersCardRegisterFragment);
        // The register screen reads the EAN-13 frame and sends the code for this store.
        scan("4901234567894", BarcodeFormat.EAN_13);
        // Success both returns to the main screen and changes the button label from the add
        // wording to the plain one.
        app.until("back at the store, registered", () -> app.activity() instanceof MainActivity
                && app.text("members_card_button").equals("メンバーズカード"));

        // The barcode is decoded from the drawn image, so the wait checks the picture itself and
        // not only the number's text.
        app.click("members_card_button").until("the members card", () -> app.screen() instanceof MembersCardDetailFragment
                && "4901234567894".equals(barcode(BarcodeFormat.EAN_13)));
        assertEquals("4 9 0 1 2 3 4 5 6 7 8 9 4", app.text("barcode_text_view"));
        app.click("terms_button").until("the members card's terms", () -> String.valueOf(app.alertText()).contains("会員証は本人のみご利用いただけます。"));
        pressOk();
        View card = app.view("members_card_view");
        // A down and an up at the same point make one tap, which flips the card.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Flipped means the back layout fully shown and the front fully hidden.
        app.until("the card flipped", () -> app.view("background_layout").getAlpha() == 1f
                && app.view("foreground_layout").getAlpha() == 0f);

        // Enters a new number on the card's update path; the app then returns to the main screen.
        app.click("update_button").type("code_edit_text", "4512345678906").click("enter_button");
        app.until("the card redrawn", () -> app.activity() instanceof MainActivity
                && "4512345678906".equals(barcode(BarcodeFormat.EAN_13)));
        // The card shows its front again after the new number is taken.
        assertEquals(1f, app.view("foreground_layout").getAlpha(), 0f);
        // Card 101 on the server now holds the replacement code.
        assertEquals("4512345678906", ((Map) AppDriver.post("/member/detail/101", "uid=" + uid).get("member_card")).get("code"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aCouponPlanThatStillNeedsStampsCannotBeUsed() throws Exception {
        // Three stamps against the first coupon at 5 leave 5 - 3 = 2 stamps, the number in the
        // message below.
        openCard(userWith("ST-1-3"));
        app.tap("ドリンク1杯無料");
        assertTrue(app.screen() instanceof CouponDetailFragment);
        assertEquals("利用するには、あと2スタンプ必要です", app.text("remain_text_view"));
        assertFalse(app.view("use_button").isEnabled());
    }

    @Test
    public void aFullSheetStaysFullAndTheNextStampStartsANewOne() throws Exception {
        // 3 + 3 + 3 + 1 = 10 stamps fill the sheet at the last coupon index, so no remaining-stamp
        // message is shown.
        String uid = userWith("ST-1-3", "ST-1-3", "ST-1-3", "ST-1-1");
        openCard(uid);
        assertEquals(10, field(app.view("stamp_card_view"), "stampCount"));
        assertFalse(app.texts().toString().contains("スタンプ必要です"));

        // The stamp is got on the server, then GetStampEvent is posted on the bus to make the open
        // card reload.
        AppDriver.post("/stamp/get", "uid=" + uid + "&type=stamp&code=ST-1-1");
        EventBus.getDefault().post(new GetStampEvent());
        // The reflected field is an Integer, so equals(1) is used; the eleventh stamp starts a new
        // sheet with one, and the first coupon then needs 5 - 1 = 4.
        app.until("the new sheet", () -> field(app.view("stamp_card_view"), "stampCount").equals(1));
        assertTrue(app.texts().contains("利用するには、あと4スタンプ必要です"));
    }

    @Test
    public void theBarcodeTypeComesFromTheStoresTypeIdAndLimitsWhatTheScannerReads() throws Exception {
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.UPC_E);
        // Type ids are "1" to "7" in this list's order, hence i + 1; for example "4" maps to
        // EAN_13.
        for (int i = 0; i < formats.size(); i++) assertEquals(formats.get(i), BarcodeType.idOf(String.valueOf(i + 1)).getFormat());
        // An id outside the list gives null rather than a default format.
        assertNull(BarcodeType.idOf("8"));

        String uid = userWith();
        app = AppDriver.launchAs(uid);
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        // an EAN-13 store's scanner ignores a Code 128 card; with no known type it reads any
        for (BarcodeType type : new BarcodeType[]{BarcodeType.EAN_13, null}) {
            // The register screen is started directly, with the store's barcode type as an extra,
            // not reached through a store.
            SubActivity_.intent(app.activity()).extra("type", SubActivity.Type.MEMBERS_CARD_REGISTER)
                    .extra("cardID", "101").extra("barcodeType", type).start();
            app.until("the register screen", () -> app.screen() instanceof MembersCardRegisterFragment);
            scan("ABC-123", BarcodeFormat.CODE_128);
            // With EAN_13 set, the Code 128 frame is not read: after half a second the screen is
            // unchanged, and the toolbar's right button is pressed before the next pass starts its
            // own register screen.
            if (type != null) {
                app.settle(500);
                assertTrue(app.screen() instanceof MembersCardRegisterFragment);
                app.click("toolbar_right_button");
            }
        }
        // Only the pass with no type can have read and sent the code, so the server's code for
        // card 101 comes from it.
        app.until("the card read and sent", () -> app.activity() instanceof MainActivity);
        assertEquals("ABC-123", ((Map) AppDriver.post("/member/detail/101", "uid=" + uid).get("member_card")).get("code"));
    }

    // ---- helpers ----

    /** Starts the app as the user and opens the cafe's stamp card from the card tab. */
    private void openCard(String uid) {
        app = AppDriver.launchAs(uid);
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        app.click("tab_card").until("the card list", () -> app.texts().contains(CAFE_CARD));
        app.tap(CAFE_CARD);
        // This text appears only once the card detail has loaded, so it marks the screen as ready.
        app.until("the card detail", () -> app.texts().contains("取得から30日間有効"));
    }

    private void openStore(String uid) {
        openCard(uid);
        app.tap("店舗一覧");
        // The shop row is tapped by its name on the stores list opened from the card.
        app.tap(CAFE_SHOP);
    }

    /** Presses the button of the alert shown with no tag. */
    private void pressOk() {
        ((AlertDialog) app.dialogs().get(0).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the dismissal and what follows from it time to run before the next step.
        app.settle(400);
    }

    /** Shows the register screen's camera a frame holding this barcode, as its preview would. */
    private void scan(String code, BarcodeFormat format) {
        // The screen opens its preview only with the camera permission and a back-facing camera
        // registered at index 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // the screen's own (the activity has one too)
        surface(app.screen().getView().findViewById(app.id("surface_view")), true);
        // The camera the screen itself opened, whose preview size sets the code's size.
        Camera camera = camera(app.screen());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn wide, in the preview width less 40 and half its height; a 640×480
        // preview gives 600×240.
        showCode(camera, code, format, size.width - 40, size.height / 2);
    }

    /** The code of the members card's barcode image read in this format, or null. */
    private String barcode(BarcodeFormat format) {
        ImageView image = app.view("barcode_image_view");
        // Null until the image holds a bitmap, so until keeps polling instead of failing.
        if (!(image.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with the stride equal to the width, as
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // The reader is limited to the one format, so a code drawn in another symbology cannot
            // match.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format)));
            return result.getText();
        } catch (com.google.zxing.NotFoundException e) {
            // No code found in the image returns null, which keeps until waiting.
            return null;
        }
    }
}
