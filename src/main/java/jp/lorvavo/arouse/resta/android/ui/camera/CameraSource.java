/*
 * Opens and drives one camera at a time, set up through Builder. start picks the camera by facing,
 * fits size, fps, focus and flash to what that camera supports, and wires the preview to a single
 * detector thread. stop frees the camera but keeps that thread, so start may be called again;
 * release also ends the thread. The camera and the buffer hand-back share cameraLock, so a frame
 * still being detected after stop or a restart is never given back to a camera that is not its
 * own.
 */
package jp.lorvavo.arouse.resta.android.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the device camera, shows its preview in a SurfaceHolder and hands the preview frames to a
 * detector on its own thread. There is one preview buffer, returned to the camera only after the
 * detector is done with it, so frames that come meanwhile are dropped.
 */
public class CameraSource {

    private final Context context;
    private final Detector<?> detector;

    /**
     * Compared with Camera.CameraInfo.facing; left unset it is 0, the value of CAMERA_FACING_BACK.
     */
    private int facing;
    private int requestedPreviewWidth;
    private int requestedPreviewHeight;
    /**
     * Frames per second; start multiplies it by 1000 to match the camera's fps ranges.
     */
    private float requestedFps;
    private String focusMode;
    private String flashMode;

    // start/stop run on the UI thread, the buffer comes back from the detector thread
    private final Object cameraLock = new Object();
    private Camera camera;
    private ExecutorService detectorThread;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Opens the camera of the chosen facing with the supported settings closest to the requested
     * ones and starts the preview. Returns this source.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // A second start while a camera is open changes nothing, even with another holder.
            if (camera != null) {
                return this;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Searches from the highest camera id down, so the highest id with the wanted facing
            // wins; info keeps that camera's data after the break.
            int cameraId = Camera.getNumberOfCameras() - 1;
            for (; cameraId >= 0; cameraId--) {
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == facing) {
                    break;
                }
            }
            if (cameraId < 0) {
                throw new IOException("no camera facing " + facing);
            }
            camera = Camera.open(cameraId);

            int rotation = displayOrientation(info);
            camera.setDisplayOrientation(rotation);
            Camera.Parameters parameters = camera.getParameters();
            // At 90 or 270 degrees the camera's width runs along the screen's height, so distance
            // swaps the requested sides.
            boolean sideways = rotation % 180 != 0;
            Camera.Size previewSize = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Strict less-than keeps the first of equally close sizes.
                if (previewSize == null || distance(size, sideways) < distance(previewSize, sideways)) {
                    previewSize = size;
                }
            }
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // E.g. 30f gives 30000; a range of 15000 to 30000 then scores 15000 and 30000 to 30000
            // scores 0, so the second is chosen.
            int fps = (int) (requestedFps * 1000f);
            int[] fpsRange = null;
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                if (fpsRange == null || Math.abs(fps - range[0]) + Math.abs(fps - range[1]) < Math.abs(fps - fpsRange[0]) + Math.abs(fps - fpsRange[1])) {
                    fpsRange = range;
                }
            }
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            }
            // An unset or unsupported mode leaves the camera's own setting in place.
            if (isSupported(focusMode, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(focusMode);
            }
            if (isSupported(flashMode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(flashMode);
            }
            // NV21 has to match both the buffer size below and the format given to each Frame.
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);

            // The thread outlives stop, so a restart reuses it instead of creating a new one.
            if (detectorThread == null) {
                detectorThread = Executors.newSingleThreadExecutor();
            }
            final int width = previewSize.width;
            final int height = previewSize.height;
            final ExecutorService thread = detectorThread;
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
                    // Detection runs on the single detector thread; the buffer stays with it until
                    // detection ends, and only then goes back to the camera.
                    thread.execute(new Runnable() {
                        @Override
                        public void run() {
                            detector.receiveFrame(new Frame.Builder()
                                    .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                                    .build());
                            synchronized (cameraLock) {
                                // After stop, or a restart with a new Camera, the old buffer is
                                // dropped instead of handed to a camera that does not own it.
                                if (camera == frameCamera) {
                                    camera.addCallbackBuffer(data);
                                }
                            }
                        }
                    });
                }
            });
            // NV21 uses 12 bits per pixel, so a 640x480 preview needs 640 * 480 * 12 / 8 = 460800
            // bytes.
            camera.addCallbackBuffer(new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                // Releases the just-opened camera before rethrowing; cameraLock is reentrant, so
                // calling stop while holding it does not block.
                stop();
                throw e;
            }
            camera.startPreview();
        }
        return this;
    }

    /**
     * Stops the preview and frees the device camera; start may open it again.
     */
    public void stop() {
        synchronized (cameraLock) {
            if (camera != null) {
                camera.stopPreview();
                // The callback is cleared before release so no frame arrives for a released
                // camera.
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Stops, and ends the detector thread. The detector itself stays usable.
     */
    public void release() {
        stop();
        if (detectorThread != null) {
            detectorThread.shutdown();
            detectorThread = null;
        }
    }

    /**
     * Does nothing while no camera is open or when the camera lacks the mode.
     */
    public void setFlashMode(String mode) {
        // flashMode changes only when the camera accepts the mode, so the next start applies the
        // last mode that took effect.
        synchronized (cameraLock) {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (isSupported(mode, parameters.getSupportedFlashModes())) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                    flashMode = mode;
                }
            }
        }
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        synchronized (cameraLock) {
            if (camera != null) {
                camera.autoFocus(callback);
            }
        }
    }

    /**
     * Turns the screen rotation and the sensor's mount angle into the angle for
     * setDisplayOrientation.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // E.g. a back sensor at 90 with the screen at 0 gives 90; with the screen at 90 it gives
        // 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * How far a preview size (in the camera's own orientation) is from the requested size (in the
     * screen's).
     */
    private int distance(Camera.Size size, boolean sideways) {
        // E.g. a request of 720x1280 that is sideways is compared as 1280x720, so a 1280x720 size
        // scores 0.
        int width = sideways ? requestedPreviewHeight : requestedPreviewWidth;
        int height = sideways ? requestedPreviewWidth : requestedPreviewHeight;
        return Math.abs(size.width - width) + Math.abs(size.height - height);
    }

    private static boolean isSupported(String mode, List<String> supportedModes) {
        // A null list means the camera reports no such modes.
        return mode != null && supportedModes != null && supportedModes.contains(mode);
    }

    /**
     * Each setter writes straight into the one CameraSource created here, and build returns that
     * same object each time.
     */
    public static class Builder {

        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }
}
