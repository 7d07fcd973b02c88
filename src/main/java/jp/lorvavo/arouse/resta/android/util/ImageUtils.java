/*
 * Lets a fragment obtain a picture from the camera or a document or gallery picker, and hands back
 * a resized, orientation-corrected Bitmap through Callback, posting most outcomes to the main
 * thread. launchChooser first checks storage permission and asks for it if needed, then shows a
 * camera/gallery list. The hosting fragment must forward its onActivityResult and
 * onRequestPermissionsResult here; those branches launch the chosen app and later resolve the
 * returned Uri. getImageBitmap then works on a worker thread: path lookup, bounds read, EXIF
 * orientation, and a subsampled decode scaled in decodeBitmap. The singleton keeps fragment,
 * callback and imageUri across these round trips, so a new launch replaces the previous flow's
 * state, while createSquareImage separately center-crops a Bitmap.
 */
package jp.lorvavo.arouse.resta.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.RequestCode;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ListDialogFragment_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Target size: decodeBitmap scales the upright image so its width is 512 pixels. Both
     * constants hold the same value, so landscape and portrait images use the same target.
     */
    private static final float BASE_IMAGE_WIDTH = 512f;
    private static final float BASE_IMAGE_HEIGHT = 512f;

    /**
     * Receives the outcome of a request. Every invocation in this class is skipped when the
     * callback is null, and most are posted to the main-thread handler.
     */
    public interface Callback {
        public abstract void onSuccess(final Bitmap bitmap);
        public abstract void onCancel();
        public abstract void onFailure();
    }

    /**
     * Request codes shared by dialogs, launched activities and the permission request;
     * onActivityResult and onRequestPermissionsResult branch on them. The permission code serves
     * both the rationale alert and the system permission request.
     */
    private static final int REQUEST_ID_FOR_CHOOSER_ALERT = RequestCode.DIALOG_IMAGE_CHOOSER;
    private static final int REQUEST_ID_FOR_PERMISSION_ALERT = RequestCode.DIALOG_IMAGE_PERMISSION;
    private static final int REQUEST_ID_FOR_CAMERA = RequestCode.IMAGE_CAMERA;
    private static final int REQUEST_ID_FOR_GALLERY = RequestCode.IMAGE_GALLERY;
    private static final int REQUEST_ID_FOR_GALLERY_KITKAT = RequestCode.IMAGE_GALLERY_KITKAT;

    @RootContext
    protected Context context;
    @Bean
    protected FileUtils fileUtils;

    /**
     * Bound to the main looper in onAfterInject, so results computed on worker threads reach the
     * callback on the main thread.
     */
    private Handler handler;
    /**
     * State kept between launching a dialog or activity and receiving its result; the singleton
     * holds only one such set at a time.
     */
    private Fragment fragment;
    private Uri imageUri;
    private Callback callback;

    public ImageUtils() {

    }

    @AfterInject
    protected void onAfterInject() {
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * パーミッションの許可判定を行います。
     */
    private boolean isGrantedCameraPermission() {
        // Checks WRITE_EXTERNAL_STORAGE through the fragment's context, so this.fragment must be
        // set beforehand, as launchChooser does.
        if (ContextCompat.checkSelfPermission(this.fragment.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * パーミッションのリクエストを行います。
     */
    private void requestCameraPermission() {
        // When the rationale should be shown for CAMERA, an OK/Cancel alert appears and its answer
        // returns through onActivityResult. Otherwise storage permission is requested directly and
        // the answer arrives in onRequestPermissionsResult.
        if (this.fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AlertDialogFragment_.builder()
                    .title("確認")
                    .message("ストレージへのアクセスを許可してください")
                    .positive("OK")
                    .negative("キャンセル")
                    .build()
                    .show(this.fragment, REQUEST_ID_FOR_PERMISSION_ALERT);
        } else {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            this.fragment.requestPermissions(permissions, REQUEST_ID_FOR_PERMISSION_ALERT);
        }
    }

    private void launchCamera(final Fragment fragment, final Callback callback) {
        // 保存ファイルのUri生成
        this.imageUri = fileUtils.getCameraImageUri();
        this.callback = callback;

        // カメラアプリの呼び出し
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The camera writes the full-size picture to this pre-generated Uri; onActivityResult
        // falls back to it when the result intent carries no data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageUri);
        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fragment.startActivityForResult(Intent.createChooser(intent, "画像取得"), REQUEST_ID_FOR_CAMERA);
    }

    private void launchGallery(final Fragment fragment, final Callback callback) {
        this.callback = callback;

        // KitKat and later use the document picker under a separate request code, so
        // onActivityResult can take a persistable grant on the returned Uri. Older versions use
        // GET_CONTENT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, REQUEST_ID_FOR_GALLERY_KITKAT);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, REQUEST_ID_FOR_GALLERY);
        }
    }

    /**
     * Entry point: stores fragment and callback for the later result branches, then either asks
     * for permission or shows the two-item list. In onActivityResult, index 0 means camera and
     * index 1 gallery.
     */
    public void launchChooser(final Fragment fragment, final Callback callback) {
        this.fragment = fragment;
        this.callback = callback;

        if(!isGrantedCameraPermission()){
            requestCameraPermission();
        }else {
            // アラートの描画
            ListDialogFragment_.builder()
                    .title("画像取得")
                    .items(new String[] {"カメラ", "ギャラリー"})
                    .build()
                    .show(fragment, REQUEST_ID_FOR_CHOOSER_ALERT);
        }
    }
    /**
     * Must be forwarded from the fragment. For the permission code it waits 500 ms; if the first
     * result is granted it re-runs launchChooser, which re-checks and shows the list. A denial or
     * an empty result shows an error alert under the same code, whose buttons return via
     * onActivityResult.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_FOR_PERMISSION_ALERT: {
                // new Handler() binds to the calling thread's looper, unlike the main-looper
                // field.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            //再度読み込み
                            launchChooser(fragment, callback);
                        } else { //許可されてない
                            // アラートの描画
                            AlertDialogFragment_.builder()
                                    .title("エラー")
                                    .message("ストレージへのアクセスを許可してください")
                                    .positive("OK")
                                    .negative("キャンセル")
                                    .build()
                                    .show(fragment, REQUEST_ID_FOR_PERMISSION_ALERT);
                        }

                    }
                }, 500);
            }
        }
    }

    /**
     * Must be forwarded from the fragment for every request code above. A cancel from any source
     * is reported through onCancel after 500 ms on the main thread. Result codes other than OK and
     * CANCELED are ignored with no callback.
     */
    @SuppressLint("NewApi")
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // 選択をキャンセルした場合
        if(resultCode == Activity.RESULT_CANCELED){
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onCancel();
                    }
                }
            }, 500);
            return;
        }

        if(resultCode != Activity.RESULT_OK){
            return;
        }

        // OKボタン
        switch (requestCode) {
            // Prefers the Uri returned in the intent and otherwise uses the one passed as
            // EXTRA_OUTPUT. imageUri is updated to match, so getImageBitmap reads the same image.
            case REQUEST_ID_FOR_CAMERA:
                // カメラ
                Uri targetUri = null;
                if (intent == null) {
                    targetUri = this.imageUri;
                } else if (intent.getData() == null) {
                    targetUri = this.imageUri;
                } else {
                    targetUri = intent.getData();
                }
                if (intent != null && intent.getData() != null) {
                    this.imageUri = intent.getData();
                }

                Log.d(TAG, targetUri.getPath());

                // MediaScanner
                MediaScannerConnection.scanFile(
                        context,
                        new String[]{targetUri.getPath()},
                        new String[]{"image/jpeg"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                getImageBitmap();
                            }
                        });
                break;
            case REQUEST_ID_FOR_GALLERY:
                // ギャラリー
                this.imageUri = intent.getData();
                getImageBitmap();
                break;

            // Keeps access to the picked document beyond this result, then decodes it the same way
            // as the older gallery branch.
            case REQUEST_ID_FOR_GALLERY_KITKAT:
                // ギャラリー (KITKAT)
                context.getContentResolver().takePersistableUriPermission(
                        intent.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                this.imageUri = intent.getData();
                getImageBitmap();
                break;
            case REQUEST_ID_FOR_CHOOSER_ALERT:
                // The list dialog returns the tapped index. A missing extra defaults to 0, the
                // camera, and any other index launches nothing. fragment is cleared afterwards in
                // every case; the launchers have already received it as an argument.
                switch (intent.getIntExtra("index", 0)) {
                    case 0:
                        launchCamera(this.fragment, this.callback);
                        break;
                    case 1:
                        launchGallery(this.fragment, this.callback);
                        break;
                }
                this.fragment = null;
                break;
            case REQUEST_ID_FOR_PERMISSION_ALERT:
                // A missing button extra counts as negative, so only an explicit OK requests the
                // permission again; anything else ends the flow with onCancel.
                if( intent.getIntExtra("button", AlertDialog.BUTTON_NEGATIVE) == Dialog.BUTTON_POSITIVE ){
                    // ダイアログの OK ボタン
                    requestCameraPermission();
                } else {
                    // ダイアログの Cancel ボタン
                    if(callback != null){
                        callback.onCancel();
                    }
                }

                break;

        }
    }

    /**
     * 選択された画像のBitmapを取得します.
     * <p/>
     * {@link #imageUri} が null の場合や,
     * 画像のBitmapが取得できなかった場合は処理が失敗します.
     */
    private void getImageBitmap() {
        // This early failure is reported on the calling thread, not through the handler.
        if (imageUri == null) {
            Log.e(TAG, "image uri is null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // Path lookup, bounds reading and decoding run on a new thread. Every result after this
        // point is posted to handler, so the callback runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String filePath = getFilePath();

                // getFilePath returns null for schemes other than content and file, and when the
                // provider gives no path.
                if (TextUtils.isEmpty(filePath)) {
                    // bitmapの生成に失敗
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                    return;
                }

                // ファイルのbitmap情報取得 (width/height)
                BitmapFactory.Options opts = getBitmapOptions();
                // A bounds-only decode leaves outWidth and outHeight non-positive when the stream
                // is not a decodable image, so this check also catches unreadable formats.
                if (opts == null || opts.outWidth <= 0 || opts.outHeight <= 0) {
                    Log.e(TAG, "invalid bitmap options");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                    return;
                }

                // 画像変換用Matrixの生成
                int width = 0;
                int height = 0;
                Matrix matrix = null;
                boolean isRotate = false;

                // 画像の回転情報を取得してMatrixに反映
                ExifInterface exif = null;
                try {
                    // 画像の回転情報(exif)を取得
                    exif = new ExifInterface(filePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    // width and height are the upright dimensions. For the 90/270 rotations,
                    // transpose and transverse, they are swapped and isRotate is set, so
                    // decodeBitmap sizes against the side that ends up horizontal.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            isRotate = true;
                            width = opts.outHeight;
                            height = opts.outWidth;
                            matrix = new Matrix();
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            isRotate = false;
                            width = opts.outWidth;
                            height = opts.outHeight;
                            matrix = new Matrix();
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            isRotate = true;
                            width = opts.outHeight;
                            height = opts.outWidth;
                            matrix = new Matrix();
                            matrix.postRotate(270);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        // UNDEFINED (the default read above) and unknown values leave matrix null,
                        // which keeps the decoded orientation.
                        default:
                            isRotate = false;
                            width = opts.outWidth;
                            height = opts.outHeight;
                            break;
                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            isRotate = false;
                            width = opts.outWidth;
                            height = opts.outHeight;
                            matrix = new Matrix();
                            matrix.postScale(1.0f,-1.0f);
                            break;
                        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            isRotate = false;
                            width = opts.outWidth;
                            height = opts.outHeight;
                            matrix = new Matrix();
                            matrix.postScale(-1.0f,1.0f);
                            break;
                        // Transpose and transverse combine a quarter turn with a horizontal
                        // mirror; the turn comes first because postScale follows postRotate.
                        case ExifInterface.ORIENTATION_TRANSPOSE:
                            isRotate = true;
                            width = opts.outHeight;
                            height = opts.outWidth;
                            matrix = new Matrix();
                            matrix.postRotate(90);
                            matrix.postScale(-1.0f,1.0f);
                            break;
                        case ExifInterface.ORIENTATION_TRANSVERSE:
                            isRotate = true;
                            width = opts.outHeight;
                            height = opts.outWidth;
                            matrix = new Matrix();
                            matrix.postRotate(-90);
                            matrix.postScale(-1.0f,1.0f);
                            break;
                    }
                } catch (IOException e) {
                    // 画像の回転情報(exif)の取得に失敗した場合.
                    Log.e(TAG, e.toString());
                    // 縮小比率だけを算出してBitmapを作成する
                    final Bitmap result = decodeBitmap(opts.outWidth, opts.outHeight, null, false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result from decodeBitmap becomes onFailure; the normal path
                            // below applies the same check.
                            if (callback != null && result == null) {
                                callback.onFailure();
                            } else if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                    return;
                }

                // exifの情報を元に縮小画像を生成.
                final Bitmap result = decodeBitmap(width, height, matrix, isRotate);
                // decodeBitmap can return null: that is a failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && result == null) {
                            callback.onFailure();
                        } else if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * ファイルパスを取得します.
     *
     * @return 取得したファイルパス
     */
    private String getFilePath() {
        // Resolves imageUri to a path for ExifInterface. Decoding reads through the
        // ContentResolver, so this path is needed only for the EXIF step and the empty check.
        String filePath = null;

        if (TextUtils.equals(ContentResolver.SCHEME_CONTENT, this.imageUri.getScheme())) {
            boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            // KitKat より古いバージョン
            if (!isKitKat || !DocumentsContract.isDocumentUri(context, imageUri)) {
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(
                        this.imageUri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);
                filePath = readDataColumn(cursor);

            } else if (isMediaDocument()) {
                String wholeID = DocumentsContract.getDocumentId(this.imageUri);
                // Media document ids hold a type and a row id separated by a colon, as in
                // image:42; the second part, 42, is matched against _ID.
                String id = TextUtils.split(wholeID, ":")[1];
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media._ID + "=?",
                        new String[]{id},
                        null);
                filePath = readDataColumn(cursor);

            } else if (isDownloadsDocument()) {
                String wholeID = DocumentsContract.getDocumentId(this.imageUri);
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(wholeID)),
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);
                filePath = readDataColumn(cursor);

            } else {
                // Other document providers yield the Uri's string form rather than a filesystem
                // path.
                filePath = this.imageUri.toString();
            }

        } else if (TextUtils.equals(ContentResolver.SCHEME_FILE, this.imageUri.getScheme())) {
            // file Uris give their path directly; any other scheme leaves the result null.
            filePath = this.imageUri.getPath();
        }

        return filePath;
    }

    /**
     * Reads the DATA column of the cursor's first row and closes the cursor. With no cursor, no
     * DATA column or no row the path is null, which the caller reports as a failure.
     */
    private static String readDataColumn(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String filePath = null;
        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (dataColumn >= 0 && cursor.moveToFirst()) {
            filePath = cursor.getString(dataColumn);
        }
        cursor.close();
        return filePath;
    }

    private boolean isDownloadsDocument() {
        return TextUtils.equals("com.android.providers.downloads.documents", this.imageUri.getAuthority());
    }

    private boolean isMediaDocument() {
        return TextUtils.equals("com.android.providers.media.documents", this.imageUri.getAuthority());
    }

    /**
     * ファイルサイズ情報を取得します.
     *
     * @return ファイルサイズ情報
     */
    private BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decode: no pixel memory is allocated and only outWidth and outHeight are
        // filled. A Uri that cannot be opened yields null instead of options.
        opts.inJustDecodeBounds = true;

        try {
            InputStream stream = context.getContentResolver().openInputStream(this.imageUri);
            BitmapFactory.decodeStream(stream, null, opts);
            stream.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            opts = null;
        }

        return opts;
    }

    /**
     * 指定したファイルよりbitmapを生成します.
     */
    private Bitmap decodeBitmap(int width, int height, Matrix matrix, boolean isRotate) {
        if (width < 0) {
            return null;
        }

        // 指定サイズより縮小率の算出
        float sample;
        if (width >= height) {
            sample = BASE_IMAGE_WIDTH;
        } else {
            sample = BASE_IMAGE_HEIGHT;
        }
        // inSampleSize is the smallest power of two not below floor(width/512). For a 4000x3000
        // image divideConst is 7 and the loop stops at 8, decoding about 500x375; widths under
        // 1024 keep 1.
        int divideConst = (int) Math.floor(width / sample);
        int inSampleSize = 1;
        while (inSampleSize < divideConst) {
            inSampleSize *= 2;
        }

        // 圧縮画像の生成
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSampleSize;
        try {
            InputStream stream = context.getContentResolver().openInputStream(this.imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opts);
            stream.close();
            if (bitmap == null) {
                return null;
            }

            // A fresh matrix is needed because the scale is always appended, even when there is no
            // orientation change.
            if (matrix == null) {
                matrix = new Matrix();
            }
            // 縮小率の算出
            float scaleRate;
            // The scale makes the upright width exactly 512. Unrotated, 512/500 = 1.024 turns
            // 500x375 into 512x384. For a quarter-turned image the decoded height becomes the
            // width, so the rate uses it, e.g. 512/375. Images narrower than 512 are enlarged.
            if (isRotate) {
                scaleRate = sample / bitmap.getHeight();
            } else {
                scaleRate = sample / bitmap.getWidth();
            }
            matrix.postScale(scaleRate, scaleRate);
            return Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * 画像の一辺が最小となる正方形を生成します.
     *
     * @param srcBitmap
     * @param callback
     */
    public void createSquareImage(final Bitmap srcBitmap, final Callback callback) {
        // An already-square bitmap is returned at once, on the caller's thread, and is not
        // recycled. Otherwise the crop runs on a worker thread and the result is posted to the
        // main thread.
        if (srcBitmap.getWidth() == srcBitmap.getHeight()) {
            if (callback != null) {
                callback.onSuccess(srcBitmap);
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 画像中央で指定サイズ分切り取り、正方形の画像を生成
                int minSize = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight());
                // Center crop: a 1200x800 source gives minSize 800, x 200 and y 0, keeping columns
                // 200 through 999.
                int x = (srcBitmap.getWidth() - minSize) / 2;
                int y = (srcBitmap.getHeight() - minSize) / 2;

                // Callers must not use srcBitmap after a non-square call, because it is recycled
                // right after this crop.
                final Bitmap result = Bitmap.createBitmap(srcBitmap, x, y, minSize, minSize);
                // srcBitmapは後の処理では不要なのでメモリを開放する
                srcBitmap.recycle();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

}
