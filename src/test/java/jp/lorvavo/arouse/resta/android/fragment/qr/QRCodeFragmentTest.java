/*
 * Tests QR scanning from the main screen's QR button through to the stamp card, coupon and error
 * screens, checked against Realm records and the server's answers. setUp starts the server, sets
 * up a back camera with a torch and registers a new user. openScanner grants the given
 * permissions, launches as that user, opens QRCodeFragment and reports its surface as created.
 * scan feeds a 240×240 QR image as a single preview frame. runChain brings up the stamp card's own
 * surface, closes the dialogs of the stamp chain one by one, returns their tags in order, and
 * takes the surface down even when a wait fails.
 */
package jp.lorvavo.arouse.resta.android.fragment.qr;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.TestServer;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.StampCardDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment;
import jp.lorvavo.arouse.resta.android.model.get.GetCoupon;
import jp.lorvavo.arouse.resta.android.model.get.GetStamp;
import jp.lorvavo.arouse.resta.android.model.get.GetStampCard;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.widget.StampCardView;

import static jp.lorvavo.arouse.resta.android.AppDriver.camera;
import static jp.lorvavo.arouse.resta.android.AppDriver.field;
import static jp.lorvavo.arouse.resta.android.AppDriver.showCode;
import static jp.lorvavo.arouse.resta.android.AppDriver.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR scanning from the main screen's QR button: the camera's preview frames (a QR image made with
 * ZXing) go through CameraSource and the vision stand-in to QRCodeFragment, against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeFragmentTest {

    private AppDriver app;
    /**
     * Set anew in setUp for every test, so each test scans as a user with no earlier stamps.
     */
    private String uid;

    @Before
    public void setUp() {
        // The shared server is obtained before the user is registered against it.
        TestServer.get();
        AppDriver.backCameraWithTorch();
        uid = AppDriver.registerUser("qr" + System.nanoTime() + "@mail.example", "abcd1234", "");
    }

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    /** Opens the scanner from the main screen with both permissions granted, and its surface up. */
    private QRCodeFragment openScanner(String... permissions) {
        // Only the listed permissions are granted; any left out stays ungranted, as the camera
        // permission test relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        app = AppDriver.launchAs(uid);
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
        app.click("button_qr");
        app.until("the scanner", () -> app.screen() instanceof QRCodeFragment);
        QRCodeFragment scanner = app.screen();
        // The preview surface is reported as created before the scanner is returned, so the scans
        // that follow have a camera to feed.
        surface(scanner.surfaceView, true);
        return scanner;
    }

    private QRCodeFragment openScanner() {
        return openScanner(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Shows the text as a QR code to the camera: one preview frame. */
    private static void scan(QRCodeFragment scanner, String text) {
        // One call is one frame: a 240 by 240 pixel QR image holding the text.
        showCode(camera(scanner), text, BarcodeFormat.QR_CODE, 240, 240);
    }

    /**
     * Depth-first search that returns the root itself or the first descendant of the type, or null
     * if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Closes the chain's dialogs as they come, their tags in order; the stamp animation plays on
     * the card's own surface. */
    private List<String> runChain() {
        StampCardDetailFragment card = app.screen();
        // The card's view is built asynchronously, so the wait lasts until it holds a
        // StampCardView.
        app.until("the card's stamps", () -> card.getView() != null && find(card.getView(), StampCardView.class) != null);
        StampCardView stampCardView = find(card.getView(), StampCardView.class);
        SurfaceView stampSurface = (SurfaceView) stampCardView.findViewById(app.id("surface_view"));
        surface(stampSurface, true);
        List<String> tags = new ArrayList<>();
        try {
            while (true) {
                // A step ends when a dialog is up or the view's isAnimating field is false.
                app.until("the next step", () -> !app.dialogs().isEmpty() || !(Boolean) field(stampCardView, "isAnimating"));
                // The pause lets a dialog that follows the animation appear before the chain is
                // judged finished.
                app.settle(300);
                // No dialog after the pause ends the chain, returning the tags gathered so far.
                if (app.dialogs().isEmpty()) return tags;
                tags.add(app.dialogs().get(0).getTag());
                app.click("close_button");
            }
        } finally {
            surface(stampSurface, false);
        }
    }

    @Test
    public void aStampCodeStoresTheStampsOpensTheCardAndRunsItsChain() {
        QRCodeFragment scanner = openScanner();
        scan(scanner, "resta://qr?type=stamp&code=ST-1-1");
        app.until("the card", () -> app.screen() instanceof StampCardDetailFragment);
        Realm realm = Realm.getDefaultInstance();
        // One stamp is held in Realm until the chain shows it.
        assertEquals(1, realm.allObjects(GetStamp.class).first().getGet_stamp());
        assertEquals("カフェ ルーエ スタンプカード", realm.allObjects(GetStampCard.class).first().getName());
        assertEquals(Arrays.asList("GET_STAMP_CARD_NEW", "GET_STAMP"), runChain());
        // Running the chain consumes the stored GetStamp records.
        assertTrue(realm.allObjects(GetStamp.class).isEmpty());
        // The server now counts 1 stamp on card 1 for this user.
        assertEquals("1", ((Map) AppDriver.post("/card/detail/1", "uid=" + uid).get("card")).get("num"));
    }

    @Test
    public void theChainShowsEachDialogOnceAndEndsWithTheCoupon() {
        // Nine stamps on card 1 already: three more fill box 10 (a coupon) and start a new sheet.
        for (int i = 0; i < 3; i++) AppDriver.post("/stamp/get", "uid=" + uid + "&code=ST-1-3");
        QRCodeFragment scanner = openScanner();
        scan(scanner, "resta://qr?type=stamp&code=ST-1-3");
        app.until("the card", () -> app.screen() instanceof StampCardDetailFragment);
        Realm realm = Realm.getDefaultInstance();
        assertEquals("ケーキセット半額", realm.allObjects(GetCoupon.class).first().getName());
        // The dialogs come in this order: stamp, new sheet, then the coupon for box 10.
        assertEquals(Arrays.asList("GET_STAMP", "GET_STAMP_CARD_CONTINUE", "GET_COUPON"), runChain());
        // Running the chain consumes the card and coupon records.
        assertTrue(realm.allObjects(GetStampCard.class).isEmpty() && realm.allObjects(GetCoupon.class).isEmpty());
    }

    @Test
    public void aCouponCodeOpensTheCouponNowTheUsers() {
        QRCodeFragment scanner = openScanner();
        scan(scanner, "resta://qr?type=coupon&code=CP-31");
        app.until("the coupon", () -> app.screen() instanceof CouponDetailFragment);
        assertEquals("冬のご来店10%OFF", app.text("name_text_view"));
        // The server lists the coupon first among the user's owned coupons.
        assertEquals("冬のご来店10%OFF", ((Map) ((List) AppDriver.post("/coupon/owned", "uid=" + uid).get("coupons")).get(0)).get("name"));
        // Back closes the scanner with the coupon, back to the main screen.
        app.back();
        app.until("the main screen", () -> app.activity() instanceof MainActivity);
    }

    @Test
    public void aTextThatIsNoCodeIsRefusedAndScanningGoesOn() {
        QRCodeFragment scanner = openScanner();
        scan(scanner, "hello");
        app.until("the alert", () -> app.dialog("INVALID_QR_CODE") != null);
        app.press("INVALID_QR_CODE", DialogInterface.BUTTON_NEGATIVE);
        // A code of a type the app does not know is refused the same way, with nothing sent.
        scan(scanner, "resta://qr?type=point&code=CP-31");
        app.until("the alert", () -> app.dialog("INVALID_QR_CODE") != null);
        // No progress dialog is shown for the unknown type, so no request was started.
        assertNull(app.dialog("PROGRESS"));
        app.press("INVALID_QR_CODE", DialogInterface.BUTTON_NEGATIVE);
        // After two refusals, a valid code still opens its coupon.
        scan(scanner, "resta://qr?type=coupon&code=CP-31");
        app.until("the coupon", () -> app.screen() instanceof CouponDetailFragment);
    }

    @Test
    public void aStampCodeFarFromTheShopFailsAndRetrySendsItFromNearby() {
        QRCodeFragment scanner = openScanner();
        // The position is set after the scanner is open, far from the shop.
        AppDriver.position(35.0, 139.0);
        // gps=on makes this stamp code subject to the location check.
        scan(scanner, "resta://qr?type=stamp&code=ST-1-GPS&gps=on");
        app.until("the error", () -> app.dialog("REGISTER_CODE") != null);
        assertEquals("位置情報エラー\n店舗の近くでQRコードを読み取ってください", app.alertText());
        // The user walks to the shop: the next fix comes after the app's update interval.
        app.settle(1500);
        // A position near the shop, set only after the pause so that the next fix carries it.
        AppDriver.position(35.6701, 139.7021);
        // The positive button retries the same code from the new position.
        app.press("REGISTER_CODE", DialogInterface.BUTTON_POSITIVE);
        app.until("the card", () -> app.screen() instanceof StampCardDetailFragment);
    }

    @Test
    public void theFlashSwitchTurnsTheTorchOnAndOff() {
        QRCodeFragment scanner = openScanner();
        scanner.flashSwitch.setChecked(true);
        // Checking the switch sets the camera's flash mode to torch at once.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scanner).getParameters().getFlashMode());
        // The surface goes and comes back: the new camera's light follows the switch.
        surface(scanner.surfaceView, false);
        surface(scanner.surfaceView, true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scanner).getParameters().getFlashMode());
        scanner.flashSwitch.setChecked(false);
        // Unchecking turns the flash mode off on the camera now in use.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scanner).getParameters().getFlashMode());
    }

    @Test
    public void aRefusedCameraPermissionShowsItsAlert() {
        // Only location is granted, so the scanner asks for the camera permission alone.
        openScanner(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] asked = shadowOf(app.activity()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));
        // The request is answered with a denial, using the request code the activity asked with.
        app.activity().onRequestPermissionsResult(shadowOf(app.activity()).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        app.until("the alert", () -> app.dialog("REQUEST_CAMERA_PERMISSION") != null);
        assertEquals("エラー\nカメラの利用を許可してください", app.alertText());
    }

    @Test
    public void onlyURLsThatNameATypeAreCodes() {
        assertTrue(TextUtils.isValidQRCode("resta://qr?type=stamp&code=ST-1-1"));
        for (String text : new String[]{null, "", "hello", "tel:0312345678", "resta://qr", "resta://qr?code=ST-1-1",
                "resta://qr?type="}) {
            assertFalse(text, TextUtils.isValidQRCode(text));
        }
    }
}
