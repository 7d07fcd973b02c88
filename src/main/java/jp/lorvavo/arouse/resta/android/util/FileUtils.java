/*
 * Supplies file locations for images: a folder on external storage for uploads, and a new
 * MediaStore entry that a camera capture can be written to.
 */
package jp.lorvavo.arouse.resta.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class FileUtils {

    @RootContext
    protected Context context;

    public File getUploadImageDirectory() {

        // The path is <external storage root>/<package name>/upload. Any missing parent folders
        // are created by mkdirs.
        String directoryPath = String.format("%s/%s/upload", Environment.getExternalStorageDirectory().getAbsolutePath(), context.getPackageName());
        File directory = new File(directoryPath);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    /**
     * Inserts an empty image row titled with the current millisecond time and returns its Uri for
     * the camera to fill. ContentResolver.insert can return null if the insert fails.
     */
    public Uri getCameraImageUri() {

        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
