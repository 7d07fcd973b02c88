/*
 * Scans QR codes with the back camera and redeems them through the API as stamps or coupons, then
 * opens the matching detail screen. onResume calls checkPermissions, which asks for location
 * permission and then camera permission. Once both are granted, it starts location updates and
 * attaches the surface callback that builds the detector and the camera. Detections arrive on the
 * detector's thread; the first one sets isProcessing so that later frames are ignored, and its
 * text goes to checkQRCode on the main thread. registerQRCode may wait for a first location fix
 * before posting. Dialog results return through onActivityResult, keyed by Dialog names, and the
 * invalid-code and failed-request paths there reset the scan state so the next code can be read.
 */
package jp.lorvavo.arouse.resta.android.fragment.qr;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.event.GetCouponEvent;
import jp.lorvavo.arouse.resta.android.event.GetStampEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.StampCardDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.StampCardDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.model.get.GetCoupon;
import jp.lorvavo.arouse.resta.android.model.get.GetStamp;
import jp.lorvavo.arouse.resta.android.model.get.GetStampCard;
import jp.lorvavo.arouse.resta.android.text.style.OutlineSpan;
import jp.lorvavo.arouse.resta.android.ui.camera.CameraSource;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_qr)
public class QRCodeFragment extends Fragment {

    /**
     * Each constant's name() is the tag a dialog is shown under. onActivityResult turns the
     * returned tag back into a constant with valueOf, so a rename has to hold on both ends.
     */
    private enum Dialog {

        PROGRESS,
        INVALID_QR_CODE,
        REQUEST_LOCATION_PERMISSION,
        REQUEST_CAMERA_PERMISSION,
        REGISTER_CODE
    }

    /**
     * Distinct request codes let onRequestPermissionsResult tell the location prompt apart from
     * the camera prompt.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 100;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 101;
    @SystemService
    protected LocationManager locationManager;
    @ViewById(R.id.surface_view)
    protected SurfaceView surfaceView;
    @ViewById(R.id.cursor_view)
    protected View cursorView;
    @ViewById(R.id.message_text_view)
    protected TextView messageTextView;
    @ViewById(R.id.flash_switch)
    protected SwitchCompat flashSwitch;
    @ColorRes(R.color.green)
    protected int greenColor;
    @Bean
    protected DisplayUtils displayUtils;
    @Bean
    protected APIClient apiClient;
    /**
     * True from the moment a system permission request is made until its delayed result handler
     * runs. The prompt can pause and resume the fragment, and this flag stops onResume from
     * starting a second check in between.
     */
    private boolean isRequestPermission;
    /**
     * Written on the main thread and read on the detector thread, hence volatile. It stays true
     * from the first accepted detection until a dialog result resets it, so only one code is
     * handled at a time.
     */
    private volatile boolean isProcessing;
    /**
     * True while a code that needs a location is parked until the first fix arrives;
     * onLocationChanged clears it and resumes registration.
     */
    private boolean isWaitLastLocation;
    /**
     * Latest fix from locationListener. It is null until the first update, and registerQRCode
     * waits while it is null for codes that need a location.
     */
    private Location lastLocation;
    /**
     * Receives updates on the main looper (see requestLocationUpdates), so it shares state with
     * the UI code without locking.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Every update overwrites the fix, even when nothing is waiting, so a later scan sends
            // the newest position.
            lastLocation = location;
            if (isWaitLastLocation) {
                isWaitLastLocation = false;
                // The location progress dialog goes first because registerQRCode next shows its
                // own sending dialog under the same PROGRESS tag.
                dismissDialog(Dialog.PROGRESS.name());
                registerQRCode();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    /**
     * Rebuilt on each surfaceCreated. The camera source built in surfaceChanged feeds this
     * detector, so creation must come before the size change.
     */
    private BarcodeDetector barcodeDetector;
    /**
     * Null whenever no camera is running: before the first surfaceChanged, after surfaceDestroyed,
     * or when starting fails.
     */
    private CameraSource cameraSource;
    /**
     * Ties the camera's lifetime to the preview surface: created builds the detector, changed
     * (re)starts the camera at the new size, and destroyed releases it. startCamera also calls the
     * first two by hand.
     */
    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Restricted to QR codes; receiveDetections checks the format again.
            // The detector of an earlier surface is released first.
            if (null != barcodeDetector) barcodeDetector.release();
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
            barcodeDetector.setProcessor(barcodeProcessor);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The old source is stopped and released before a new one is opened, because the
            // device camera can be held by only one source at a time.
            if (null != cameraSource) {
                cameraSource.stop();
                cameraSource.release();
                // Left null when the new camera fails to start below.
                cameraSource = null;
            }
            try {
                // The preview size follows the surface size. The torch follows the switch, so a
                // camera rebuilt after a resize or a new surface keeps the user's flash choice.
                // start(holder) returns the started source, so the field is assigned only when
                // starting succeeds.
                cameraSource = new CameraSource.Builder(getContext(), barcodeDetector)
                        .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                        .setRequestedPreviewSize(width, height)
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO)
                        .setRequestedFps(30f)
                        .setFlashMode(flashSwitch.isChecked() ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF)
                        .build()
                        .start(holder);
            } catch (IOException | SecurityException e) {
                // The failure is only logged. With no camera running, taps and the flash switch do
                // nothing until the next surfaceChanged.
                Log.e(QRCodeFragment.class.getSimpleName(), "surfaceChanged: " + e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Turns the torch off before the camera stops but leaves the switch checked. A camera
            // rebuilt later reads isChecked() and switches the torch on again.
            onCheckedChangeFlashSwitch(false);
            if (null != cameraSource) {
                cameraSource.stop();
                cameraSource.release();
                cameraSource = null;
            }
        }
    };
    /**
     * The detector calls this for each processed frame, on its own thread rather than the main
     * thread.
     */
    private Detector.Processor<Barcode> barcodeProcessor = new Detector.Processor<Barcode>() {

        @Override
        public void release() {

        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            // Frames that arrive while a code is being handled are dropped entirely.
            if (!isProcessing) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (0 < barcodes.size()) {
                    // Takes the first QR-format item in the frame; the return below skips any
                    // others.
                    for (int i = 0; i < barcodes.size(); i++) {
                        Barcode barcode = barcodes.valueAt(i);
                        if (Barcode.QR_CODE == barcode.format) {
                            // Set on the detector thread before posting, so the very next frame
                            // already sees it and cannot post a second code.
                            isProcessing = true;
                            final String result = barcode.displayValue;
                            // This runs on the detector thread; dialogs and requests belong on
                            // the UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    checkQRCode(result);
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
    };
    /**
     * Last scanned text that passed isValidQRCode. registerQRCode parses it on the first attempt,
     * on a retry and after waiting for a location; dialog results clear it.
     */
    private String code;

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a permission prompt is pending; its result handler calls checkPermissions
        // itself.
        if (!isRequestPermission) {
            checkPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop on every pause and restart through checkPermissions on the next
        // resume.
        stopLocationUpdate();
    }

    /**
     * Checks in a fixed order, location first and then camera, asking for at most one per call.
     * Each grant comes back here through onRequestPermissionsResult, so the second permission is
     * asked for only after the first is granted. Both granted starts location updates and the
     * camera.
     */
    private void checkPermissions() {
        if (!isGrantedLocationPermission()) requestLocationPermission(true);
        else if (!isGrantedCameraPermission()) requestCameraPermission(true);
        else {
            requestLocationUpdates();
            startCamera();
        }
    }

    private boolean isGrantedLocationPermission() {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isGrantedCameraPermission() {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
    }

    /**
     * With isAlert true, and the system saying a rationale should be shown, an explanatory alert
     * comes first; its OK button calls back here with isAlert false. Otherwise the system prompt
     * is requested directly and the pending flag is set.
     */
    private void requestLocationPermission(boolean isAlert) {
        if (isAlert && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialogFragment_.builder()
                    .title("確認")
                    .message("位置情報の利用を許可してください")
                    .positive("OK")
                    .negative("キャンセル")
                    .build()
                    .show(this, Dialog.REQUEST_LOCATION_PERMISSION.name());
        } else {
            isRequestPermission = true;
            // Coarse location is requested alongside fine, but the result handler checks only
            // grantResults[0], which is fine location.
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            requestPermissions(permissions, REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    /**
     * Same two-step flow as requestLocationPermission, for the camera.
     */
    private void requestCameraPermission(boolean isAlert) {
        if (isAlert && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AlertDialogFragment_.builder()
                    .title("確認")
                    .message("カメラの利用を許可してください")
                    .positive("OK")
                    .negative("キャンセル")
                    .build()
                    .show(this, Dialog.REQUEST_CAMERA_PERMISSION.name());
        } else {
            isRequestPermission = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    /**
     * Chooses the best enabled provider for fine, high-power fixes. Updates come no sooner than
     * 1000 ms apart and only after 1 m of movement, and they are delivered on the main looper.
     */
    private void requestLocationUpdates() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        String provider = locationManager.getBestProvider(criteria, true);
        try {
            locationManager.requestLocationUpdates(provider, 1000, 1, locationListener, getActivity().getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // IllegalArgumentException: no provider is enabled (location off), so getBestProvider
            // gave null.
            e.printStackTrace();
        }
    }

    /**
     * Runs on every pause whether or not updates were started.
     */
    private void stopLocationUpdate() {
        if (null != locationManager) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both branches wait 500 ms, then clear the pending flag. A grant of the first permission
     * calls checkPermissions, which moves on to the next missing permission or starts scanning. A
     * denial, or an empty result from a cancelled prompt, shows an error alert under the same tag.
     * In onActivityResult its OK button asks again and any other button finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRequestPermission = false;
                        if (0 < grantResults.length && PackageManager.PERMISSION_GRANTED == grantResults[0]) checkPermissions();
                        else {
                            AlertDialogFragment_.builder()
                                    .title("エラー")
                                    .message("位置情報の利用を許可してください")
                                    .positive("OK")
                                    .negative("キャンセル")
                                    .build()
                                    .show(QRCodeFragment.this, Dialog.REQUEST_LOCATION_PERMISSION.name());
                        }
                    }
                }, 500);
                break;
            case REQUEST_CODE_CAMERA_PERMISSION:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRequestPermission = false;
                        if (0 < grantResults.length && PackageManager.PERMISSION_GRANTED == grantResults[0]) checkPermissions();
                        else {
                            AlertDialogFragment_.builder()
                                    .title("エラー")
                                    .message("カメラの利用を許可してください")
                                    .positive("OK")
                                    .negative("キャンセル")
                                    .build()
                                    .show(QRCodeFragment.this, Dialog.REQUEST_CAMERA_PERMISSION.name());
                        }
                    }
                }, 500);
                break;
        }
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        setTitle("QRコード");
        setRightToolbarButton(R.drawable.close);
        // Dimmed overlay with a clear scan window, corner accents and a center cross
        cursorView.setBackground(new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                paint.setAntiAlias(true);
                canvas.drawColor(Color.parseColor("#80000000"));
                // A square window, 30 dp-based units smaller than the short side and raised by the
                // negative offset. Example: on a 1080×1920 canvas where getPx(30) returns 90, the
                // size is 990 and the rect is left 45, top 465−90=375, right 1035, bottom 1365.
                float cursorSize = Math.min(canvas.getWidth(), canvas.getHeight()) - displayUtils.getPx(30);
                float cursorOffset = displayUtils.getPx(-30);
                RectF cursorRect = new RectF((canvas.getWidth() - cursorSize) / 2, (canvas.getHeight() - cursorSize) / 2 + cursorOffset, canvas.getWidth() - (canvas.getWidth() - cursorSize) / 2, canvas.getHeight() - (canvas.getHeight() - cursorSize) / 2 + cursorOffset);
                Path cursor = new Path();
                cursor.addRect(cursorRect, Path.Direction.CW);
                paint.setStyle(Paint.Style.FILL);
                // CLEAR punches a transparent hole in the dimmed fill so the camera preview shows
                // through. The xfermode is reset next because the strokes drawn after it would
                // otherwise clear too.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(cursor, paint);
                paint.setXfermode(null);
                paint.setColor(greenColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(displayUtils.getPx(1.5f));
                canvas.drawPath(cursor, paint);
                // Each corner accent is an L of two segments, each lineSize long, drawn from the
                // corner outward along both edges.
                float lineSize = displayUtils.getPx(30);
                Path accent = new Path();
                accent.moveTo(cursorRect.left, cursorRect.top + lineSize);
                accent.lineTo(cursorRect.left, cursorRect.top);
                accent.lineTo(cursorRect.left + lineSize, cursorRect.top);
                accent.moveTo(cursorRect.right - lineSize, cursorRect.top);
                accent.lineTo(cursorRect.right, cursorRect.top);
                accent.lineTo(cursorRect.right, cursorRect.top + lineSize);
                accent.moveTo(cursorRect.right, cursorRect.bottom - lineSize);
                accent.lineTo(cursorRect.right, cursorRect.bottom);
                accent.lineTo(cursorRect.right - lineSize, cursorRect.bottom);
                accent.moveTo(cursorRect.left + lineSize, cursorRect.bottom);
                accent.lineTo(cursorRect.left, cursorRect.bottom);
                accent.lineTo(cursorRect.left, cursorRect.bottom - lineSize);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(displayUtils.getPx(3.5f));
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawPath(accent, paint);
                // The center cross reuses lineSize as a half-length, so each bar spans twice the
                // 25-unit value.
                lineSize = displayUtils.getPx(25);
                Path cross = new Path();
                cross.moveTo(cursorRect.centerX() - lineSize, cursorRect.centerY());
                cross.lineTo(cursorRect.centerX() + lineSize, cursorRect.centerY());
                cross.moveTo(cursorRect.centerX(), cursorRect.centerY() - lineSize);
                cross.lineTo(cursorRect.centerX(), cursorRect.centerY() + lineSize);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(displayUtils.getPx(2));
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawPath(cross, paint);
            }
        }));
        SpannableString text = new SpannableString("QRコードを自動で読み取ります");
        OutlineSpan outlineSpan = new OutlineSpan(getContext());
        outlineSpan.setOutlineColor(Color.BLACK);
        outlineSpan.setTextColor(Color.WHITE);
        // The outline span covers the whole text, index 0 to its length.
        text.setSpan(outlineSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.setText(text);
    }

    private void startCamera() {
        // The camera is started through this callback, once the surface exists and reports its
        // size; a surface that already exists (as after a permission prompt) has reported before.
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(surfaceHolderCallback);
        // The callback is invoked by hand only for a surface that is already valid and has no
        // running camera, so a resume with a live camera does not rebuild it. The view's current
        // width and height stand in for the size report.
        if (null != holder.getSurface() && holder.getSurface().isValid() && null == cameraSource) {
            surfaceHolderCallback.surfaceCreated(holder);
            surfaceHolderCallback.surfaceChanged(holder, PixelFormat.OPAQUE, surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    @CheckedChange(R.id.flash_switch)
    protected void onCheckedChangeFlashSwitch(boolean isChecked) {
        if (null != cameraSource) cameraSource.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }

    @Click(R.id.surface_view)
    protected void onClickSurfaceView() {
        if (null != cameraSource) cameraSource.autoFocus(null);
    }

    /**
     * Text that fails the format check gets an alert whose positive button opens a mail draft.
     * isProcessing stays true until that alert's result resets it, so scanning is paused while the
     * alert is open.
     */
    private void checkQRCode(String result) {
        if (!TextUtils.isValidQRCode(result)) {
            AlertDialogFragment_.builder()
                    .title("正しいQRコードをスキャンしてください")
                    .message(String.format("ReStaに対応したQRコードを読み込んでいるにも関わらずこのエラーがでる場合は、大変お手数ですが、%sまで店舗名を添えてご連絡頂けますでしょうか。", Define.SUPPORT_MAIL_ADDRESS))
                    .positive("メールを送る")
                    .negative("OK")
                    .build()
                    .show(this, Dialog.INVALID_QR_CODE.name());
        } else {
            code = result;
            registerQRCode();
        }
    }

    /**
     * Copies every query parameter of the code into the request body, taking the first value for a
     * repeated key, and chooses the endpoint from type. Example: "…?type=coupon&gps=on&id=5" waits
     * for a fix if none exists yet, then posts type, gps, id, lat and lng to the coupon endpoint.
     */
    private void registerQRCode() {
        Uri uri = Uri.parse(code);
        final Map<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) params.put(key, uri.getQueryParameter(key));
        // Only the exact value "on" requires a location; a missing gps parameter means none is
        // sent.
        boolean isLocationRequired = TextUtils.equals("on", uri.getQueryParameter("gps"));
        if (isLocationRequired && null == lastLocation) {
            // Resumed from onLocationChanged once a location arrives
            ProgressDialogFragment_.builder()
                    .message("位置情報取得中…")
                    .build()
                    .show(this, Dialog.PROGRESS.name());
            // With a progress dialog up and this flag set, the next onLocationChanged dismisses
            // the dialog and calls back into this method.
            isWaitLastLocation = true;
        } else {
            // Any type other than "stamp" or "coupon", including a missing one, is rejected with
            // the invalid-code alert, whose result resets the scan state.
            String type = uri.getQueryParameter("type");
            String endpoint = null;
            if (TextUtils.equals("stamp", type)) endpoint = APIDefine.STAMP_GET;
            else if (TextUtils.equals("coupon", type)) endpoint = APIDefine.COUPON_GET;
            else {
                AlertDialogFragment_.builder()
                        .title("正しいQRコードをスキャンしてください")
                        .message(String.format("ReStaに対応したQRコードを読み込んでいるにも関わらずこのエラーがでる場合は、大変お手数ですが、%sまで店舗名を添えてご連絡頂けますでしょうか。", Define.SUPPORT_MAIL_ADDRESS))
                        .positive("メールを送る")
                        .negative("OK")
                        .build()
                        .show(this, Dialog.INVALID_QR_CODE.name());
                return;
            }
            // Shown once the type is known, so an unknown type leaves no progress dialog open.
            ProgressDialogFragment_.builder()
                    .message("送信中…")
                    .build()
                    .show(this, Dialog.PROGRESS.name());
            if (isLocationRequired) {
                // lastLocation is non-null here because the waiting branch above catches a missing
                // fix whenever a location is required.
                params.put("lat", String.valueOf(lastLocation.getLatitude()));
                params.put("lng", String.valueOf(lastLocation.getLongitude()));
            }
            // The callback switches on the same type string again to choose between the stamp
            // handling and the coupon handling.
            apiClient.POST(endpoint, params, new DataCallback() {

                @Override
                public void onSuccess(Map data) {
                    if (TextUtils.equals("stamp", type)) {
                        // Records the grant in Realm within one transaction: counts, an optional
                        // new or continued card, and any coupons. Any RuntimeException, such as a
                        // NumberFormatException from a missing or non-numeric "get" or "now",
                        // cancels the transaction and is rethrown. finally closes the instance
                        // either way.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        try {
                            GetStamp getStamp = realm.createObject(GetStamp.class);
                            getStamp.setGet_stamp(Integer.valueOf((String) data.get("get")));
                            getStamp.setNow_stamp(Integer.valueOf((String) data.get("now")));
                            // The flags are compared as the string "1". is_first is checked first,
                            // so when both are set the card is recorded as NEW.
                            if (TextUtils.equals("1", (String) data.get("is_first"))) {
                                GetStampCard card = realm.createObject(GetStampCard.class);
                                card.setName((String) data.get("card_name"));
                                card.setType(GetStampCard.CardType.NEW.name());
                            } else if (TextUtils.equals("1", (String) data.get("is_next"))) {
                                GetStampCard card = realm.createObject(GetStampCard.class);
                                card.setName((String) data.get("card_name"));
                                card.setType(GetStampCard.CardType.CONTINUE.name());
                            }
                            // GetCouponEvent is posted only when at least one coupon was created;
                            // it is sent before the commit.
                            List<Map> coupons = (List<Map>) data.get("coupons");
                            if (null != coupons && !coupons.isEmpty()) {
                                for (Map coupon : coupons) {
                                    GetCoupon getCoupon = realm.createObject(GetCoupon.class);
                                    getCoupon.setName((String) coupon.get("name"));
                                }
                                EventBus.getDefault().post(new GetCouponEvent());
                            }
                            realm.commitTransaction();
                        } catch (RuntimeException e) {
                            realm.cancelTransaction();
                            throw e;
                        } finally {
                            realm.close();
                        }
                        // Posted after the commit and close, so the stamp data is already written.
                        EventBus.getDefault().post(new GetStampEvent());
                        dismissDialog(Dialog.PROGRESS.name());
                        // Replaces this fragment in the main container with the card detail and
                        // adds a back-stack entry named after the fragment class.
                        StampCardDetailFragment cardDetailFragment = StampCardDetailFragment_.builder()
                                .cardID((String) data.get("card_id"))
                                .isPush(false)
                                .build();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                        transaction.replace(R.id.main_container, cardDetailFragment, cardDetailFragment.getClass().getName());
                        transaction.addToBackStack(cardDetailFragment.getClass().getName());
                        transaction.commit();
                    } else if (TextUtils.equals("coupon", type)) {
                        EventBus.getDefault().post(new GetCouponEvent());
                        dismissDialog(Dialog.PROGRESS.name());
                        // Coupon grants write nothing to Realm; the returned coupon map is turned
                        // back into JSON with Gson and passed to the detail fragment.
                        Map coupon = (Map) data.get("coupon");
                        CouponDetailFragment couponFragment = CouponDetailFragment_.builder()
                                .jsonData(new Gson().toJson(coupon))
                                .isPush(false)
                                .build();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                        transaction.replace(R.id.main_container, couponFragment, couponFragment.getClass().getName());
                        transaction.addToBackStack(couponFragment.getClass().getName());
                        transaction.commit();
                    }
                }

                @Override
                public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                    // The error dialog is tagged REGISTER_CODE so that its result can retry the
                    // same code or reset the scan state.
                    dismissDialog(Dialog.PROGRESS.name());
                    APIErrorDialogFragment_.builder()
                            .error(error)
                            .build()
                            .show(QRCodeFragment.this, Dialog.REGISTER_CODE.name());
                }
            });
        }
    }

    @Override
    protected void onClickToolbarRightButton() {
        getActivity().finish();
    }

    @Override
    public void onBackPressed() {
        getActivity().finish();
    }

    /**
     * Dialog fragments report through the data extras: "tag" names the Dialog constant, and
     * "button" or "retry" carries the choice. A missing button counts as negative.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (null != data) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                switch (Dialog.valueOf(tag)) {
                    case INVALID_QR_CODE:
                        switch (data.getIntExtra("button", DialogInterface.BUTTON_NEGATIVE)) {
                            // The positive button opens a mail draft to the support address with a
                            // fixed subject line. Either button then falls through to the reset,
                            // which lets scanning resume.
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:".concat(Define.SUPPORT_MAIL_ADDRESS)));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "【不具合報告】QRコードについて");
                                startActivity(intent);
                                break;
                        }
                        code = null;
                        isProcessing = false;
                        isWaitLastLocation = false;
                        break;
                    case REQUEST_LOCATION_PERMISSION:
                        switch (data.getIntExtra("button", DialogInterface.BUTTON_NEGATIVE)) {
                            // OK goes straight to the system prompt without the rationale alert;
                            // any other button closes the screen.
                            case DialogInterface.BUTTON_POSITIVE:
                                requestLocationPermission(false);
                                break;
                            default:
                                getActivity().finish();
                        }
                        break;
                    case REQUEST_CAMERA_PERMISSION:
                        switch (data.getIntExtra("button", DialogInterface.BUTTON_NEGATIVE)) {
                            // Same handling as for location, for the camera permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                requestCameraPermission(false);
                                break;
                            default:
                                getActivity().finish();
                        }
                        break;
                    case REGISTER_CODE:
                        // A retry reuses the stored code and whatever fix lastLocation holds now.
                        // Declining clears the state so the next detection is accepted.
                        if (data.getBooleanExtra("retry", false)) {
                            registerQRCode();
                        } else {
                            isProcessing = false;
                            isWaitLastLocation = false;
                            code = null;
                        }
                        break;
                }
            }
        }
    }
}
