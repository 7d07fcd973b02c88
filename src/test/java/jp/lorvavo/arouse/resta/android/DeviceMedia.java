package jp.lorvavo.arouse.resta.android;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media parts that Robolectric lacks, for the camera's photo (test host, not the
 * app): a media store provider (register it under MediaStore.AUTHORITY) and a media scanner
 * (a shadow for @Config) that reports each scan as done, and the gallery's or camera's answer.
 */
public final class DeviceMedia {

    private DeviceMedia() {
    }

    /**
     * The gallery or the camera answers the activity's request with a picture it makes: the camera
     * writes it to the entry the app passed and returns no data, the gallery returns a file.
     */
    public static void answer(Activity activity, Intent request) throws IOException {
        Intent target = Intent.ACTION_CHOOSER.equals(request.getAction()) ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x3F, 0x8F, 0xCF));
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(target.getAction())) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(target.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            File file = new File(activity.getCacheDir(), "gallery-" + System.nanoTime() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result = new Intent().setData(Uri.fromFile(file));
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The device's media store: each image inserted is a file of the device, with its path as _data. */
    public static class Store extends ContentProvider {

        private File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + ContentUris.parseId(uri) + ".jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri image = ContentUris.withAppendedId(uri, SystemClock.uptimeMillis());
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerOutputStreamSupplier(image, () -> stream(() -> new FileOutputStream(file(image))));
            resolver.registerInputStreamSupplier(image, () -> stream(() -> new FileInputStream(file(image))));
            return image;
        }

        private static <T> T stream(java.util.concurrent.Callable<T> open) {
            try {
                return open.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The device's media scanner: reports each file scanned, later and on its own thread. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                for (String path : paths) callback.onScanCompleted(path, null);
            }).start();
        }
    }
}
