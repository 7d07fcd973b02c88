/*
 * Lets the user enter a members card number by typing it or by pointing the back camera at a
 * barcode, then posts it with the card id. The surface callback starts and stops the camera as the
 * preview surface appears, changes size or goes away, and the runtime permission result can start
 * it too. Each barcode the detector finds goes through onReadBarcode into the text field and on to
 * sendCode, just as the enter button does. The isProcessing flag, set by sendCode and cleared only
 * when the error dialog is closed without retry, keeps camera reads from starting a second send.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.BarcodeType;
import jp.lorvavo.arouse.resta.android.event.RegisterMembersCardEvent;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.ui.camera.CameraSource;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * メンバーズカード追加
 * <p/>
 * Shown modally in SubActivity. The members card number is typed, or read by the camera in the
 * store's barcode type (any type of {@link BarcodeType} when barcodeType is null), and sent with
 * cardID, the store's "member_card". MembersCardUpdateFragment reuses this screen for a new number.
 */
@EFragment(R.layout.fragment_members_card_register)
public class MembersCardRegisterFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult, so only the answer to this fragment's camera request
     * can start the camera.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 101;

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.surface_view)
    protected SurfaceView surfaceView;

    @ViewById(R.id.code_edit_text)
    protected EditText codeEditText;

    @ViewById(R.id.enter_button)
    protected RoundRectButton enterButton;

    /**
     * Sent as the "id" parameter and carried in the event posted on success.
     */
    @FragmentArg
    protected String cardID;

    /**
     * When null, startCamera ORs together the flags of every BarcodeType value instead of using
     * one type's flags.
     */
    @FragmentArg
    protected BarcodeType barcodeType;

    /**
     * The camera permission is asked once; without it the number can still be typed.
     */
    private boolean isRequestPermission;
    /**
     * Set while a number is being sent, so further reads are ignored.
     */
    private boolean isProcessing;

    /**
     * Null whenever the camera is not running; stopCamera resets it, and tap-to-focus checks it.
     */
    private CameraSource cameraSource;
    /**
     * Held so startCamera can open the camera on the current surface. It is null before the first
     * surfaceChanged and after surfaceDestroyed, and startCamera then returns early.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Size from the last surfaceChanged, passed to CameraSource as the requested preview size.
     */
    private int previewWidth, previewHeight;

    /**
     * surfaceCreated does nothing because the size is only known in surfaceChanged. Each size
     * change restarts the camera, since startCamera stops any running one first.
     */
    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            previewWidth = width;
            previewHeight = height;
            startCamera();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared before stopping, so a permission result arriving after the surface is gone
            // does not reopen the camera.
            surfaceHolder = null;
            stopCamera();
        }
    };

    /**
     * Runs on the detector's thread, so the read number is handed to the UI thread.
     */
    private Detector.Processor<Barcode> barcodeProcessor = new Detector.Processor<Barcode>() {

        @Override
        public void release() {

        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            SparseArray<Barcode> barcodes = detections.getDetectedItems();
            // Frames with nothing detected are ignored; when several codes are found, only the
            // first entry of the array is used.
            if (0 < barcodes.size()) {
                onReadBarcode(barcodes.valueAt(0).displayValue);
            }
        }
    };

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        setTitle("メンバーズカード追加");
        enterButton.setText("登録する");
        // モーダル表示
        hideBackButton();
        // The close button finishes the activity through onClickToolbarRightButton, since the back
        // button is hidden.
        setRightToolbarButton(R.drawable.close);

        // The camera starts once the surface reports its size.
        surfaceView.getHolder().addCallback(surfaceHolderCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run again after the permission prompt closes. Without the flag, a denial
        // would bring the prompt back on every resume.
        if (!isGrantedCameraPermission() && !isRequestPermission) {
            isRequestPermission = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    private boolean isGrantedCameraPermission() {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The surface may already exist, so the camera is started here too.
        if (REQUEST_CODE_CAMERA_PERMISSION == requestCode && 0 < grantResults.length && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            startCamera();
        }
    }

    /**
     * Opens the camera on the current surface, reading only the store's barcode type.
     */
    private void startCamera() {
        // Always stops first, so that repeated surfaceChanged calls never leave an old camera
        // open, and a surface or permission that has gone away still releases the camera.
        stopCamera();
        if (surfaceHolder == null || !isGrantedCameraPermission()) {
            return;
        }

        // A bitmask of detector formats; for instance, if the types returned 1 and 4, the mask
        // would be 5.
        int formats = 0;
        if (barcodeType != null) {
            formats = barcodeType.getBarcode();
        } else {
            for (BarcodeType type : BarcodeType.values()) {
                formats |= type.getBarcode();
            }
        }
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getActivity())
                .setBarcodeFormats(formats)
                .build();
        // The same processor field is reused on every restart, so reads always arrive at
        // onReadBarcode.
        barcodeDetector.setProcessor(barcodeProcessor);

        try {
            // cameraSource holds what start returns. If any step throws, the assignment never
            // happens and the field stays null, as stopCamera left it.
            cameraSource = new CameraSource.Builder(getContext(), barcodeDetector)
                    .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(previewWidth, previewHeight)
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO)
                    .setRequestedFps(30f)
                    .build()
                    .start(surfaceHolder);
        } catch (IOException | SecurityException e) {
            // A failure is only logged: the preview stays blank, and the number can still be typed
            // and sent with the button.
            Log.e(MembersCardRegisterFragment.class.getSimpleName(), "startCamera: " + e);
        }
    }

    private void stopCamera() {
        // stop comes before release. Nulling the field afterwards makes a second call do nothing.
        if (null != cameraSource) {
            cameraSource.stop();
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Click(R.id.surface_view)
    protected void onClickSurfaceView() {
        // Tap to focus
        if (null != cameraSource) cameraSource.autoFocus(null);
    }

    /**
     * A read number is put in the field and sent at once.
     */
    @UiThread
    protected void onReadBarcode(String code) {
        // The task can run after the view is destroyed, when codeEditText has been nulled.
        // isProcessing drops reads while a send or its error dialog is in progress.
        if (isProcessing || codeEditText == null) {
            return;
        }
        // The number goes through the field, so sendCode has one source for both typed and scanned
        // numbers, and the user sees what was sent.
        codeEditText.setText(code);
        sendCode();
    }

    @EditorAction(R.id.code_edit_text)
    protected boolean onEditTextAction(TextView v) {
        // The keyboard action only hides the keyboard and does not send; returning true consumes
        // the action.
        v.clearFocus();
        hideSoftwareKeyboard();
        return true;
    }

    @Click(R.id.enter_button)
    protected void onClickEnterButton() {
        sendCode();
    }

    /**
     * 送信先API
     */
    protected String getAPIPath() {
        return APIDefine.MEMBERSCARD_ADD;
    }

    /**
     * 送信成功時に通知するイベント
     */
    protected Object createEvent(String code) {
        // Posted to EventBus only after a successful send.
        return new RegisterMembersCardEvent(cardID, code);
    }

    private void sendCode() {
        hideSoftwareKeyboard();

        final String code = codeEditText.getText().toString();
        // On empty input isProcessing is not set, so camera reads keep being accepted while the
        // alert shows.
        if (TextUtils.isEmpty(code)) {
            AlertDialogFragment_.builder()
                    .title("入力エラー")
                    .message("会員番号を入力してください。")
                    .positive("OK")
                    .build()
                    .show(this);
            return;
        }

        // Set before the request and left set on success, because the activity is finishing. After
        // a failure it is cleared only when the error dialog is closed without retry.
        isProcessing = true;
        // The tag is the enum name, so the callbacks can dismiss this dialog by the same name.
        ProgressDialogFragment_.builder().message("送信中…").build().show(this, Dialog.PROGRESS.name());

        Map<String, String> params = new HashMap<>();
        params.put("id", cardID);
        params.put("code", code);

        apiClient.POST(getAPIPath(), params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // The store and members card screens update themselves on this event.
                EventBus.getDefault().post(createEvent(code));
                // Finishing the activity closes the whole modal screen rather than popping the
                // fragment.
                getActivity().finish();
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // The SEND_CODE tag comes back through onActivityResult as the "tag" extra, along
                // with the "retry" flag.
                APIErrorDialogFragment_.builder().error(error).build().show(MembersCardRegisterFragment.this, Dialog.SEND_CODE.name());
            }
        });
    }

    @Override
    protected void onClickToolbarRightButton() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data or without a tag are ignored. A tag that is not a Dialog name would
        // make valueOf throw.
        if (data != null) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                switch (Dialog.valueOf(tag)) {
                    case SEND_CODE:
                        // Retry sends the field again; otherwise reading resumes.
                        if (data.getBooleanExtra("retry", false)) {
                            // Retry sends whatever the field holds now, which the user may have
                            // edited, and leaves isProcessing set.
                            sendCode();
                        } else {
                            isProcessing = false;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The names are the dialogs' fragment tags.
     */
    private enum Dialog {
        /**
         * Tag of the sending progress dialog.
         */
        PROGRESS,
        /**
         * Tag of the send error dialog, whose result is handled in onActivityResult.
         */
        SEND_CODE,
    }
}
