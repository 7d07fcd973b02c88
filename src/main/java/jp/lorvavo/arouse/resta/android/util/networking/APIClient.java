/*
 * Wraps the Ion HTTP library for JSON and image requests to the app's server, as a singleton built
 * through APIClient_. afterInject sets the size of Ion's bitmap cache and routes TLS certificate
 * checks to the platform's default trust manager. Each JSON call goes from GET or POST to
 * startNetworking. That method checks connectivity, adds the stored user's uid, and sends either a
 * form body or, when a Bitmap is among the parameters, a multipart upload. It then turns the
 * server's status and data envelope into a DataCallback success or an Error. The IMAGE overloads
 * load bitmaps into views or callbacks.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.spdy.SpdyMiddleware;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.FileUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class APIClient {
    /**
     * HTTP method names passed straight to Ion's load(method, url).
     */
    private static final String GET  = "GET";
    private static final String POST = "POST";

    @RootContext
    protected Context context;

    @Bean
    protected FileUtils fileUtils;

    /**
     * Fraction of the heap that Ion may use for its in-memory bitmap cache.
     */
    private static final double BITMAP_HEAP_RATIO = 0.2f;

    /**
     * Runs once, after context and fileUtils are assigned. Ion's default instance is shared, so
     * these settings apply to every Ion.with(context) request.
     */
    @AfterInject
    protected void afterInject() {
        Ion.getDefault(context).getBitmapCache()
            .setHeapRatio(BITMAP_HEAP_RATIO);

        // サーバ証明書は端末の信頼済み証明書で検証する
        SpdyMiddleware spdyMiddleware = Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware();
        // If the platform trust manager can't be obtained, the method returns early and Ion keeps
        // its own SSL settings.
        final X509TrustManager systemTrustManager;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Takes the first trust manager the factory returns and casts it to X509TrustManager.
            systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            Log.e(APIClient.class.getSimpleName(), "afterInject: " + e);
            return;
        }
        // A wrapper that forwards each client check, server check and issuer query to the platform
        // trust manager without change.
        final TrustManager trustManager[] = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        systemTrustManager.checkClientTrusted(chain, authType);
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        systemTrustManager.checkServerTrusted(chain, authType);
                    }
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return systemTrustManager.getAcceptedIssuers();
                    }
                }
        };

        // The trust managers are set on the middleware here and, below, inside its SSLContext. A
        // failure while building the context is only logged and leaves the trust managers in
        // place.
        spdyMiddleware.setTrustManagers(trustManager);

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManager, new SecureRandom());
            spdyMiddleware.setSSLContext(sslContext);

        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e(APIClient.class.getSimpleName(), "afterInject: " + e);
        }
    }

    /**
     * The overloads without params pass null. startNetworking may still add uid, so even these
     * calls can carry body fields.
     */
    public Future<JsonObject> GET(String path, DataCallback callback) {
        return GET(path, null, callback);
    }

    public Future<JsonObject> GET(String path, Map<String, String> params, DataCallback callback) {
        return startNetworking(GET, path, params, callback);
    }

    public Future<JsonObject> POST(String path, DataCallback callback) {
        return POST(path, null, callback);
    }

    /**
     * Takes a raw Map so callers can mix String values with one Bitmap to trigger a multipart
     * upload.
     */
    public Future<JsonObject> POST(String path, Map params, DataCallback callback) {
        return startNetworking(POST, path, params, callback);
    }

    /**
     * Writes the bitmap as a PNG, named after the current time in milliseconds, into the upload
     * directory and returns that file. Returns null if any IOException occurs.
     */
    private File saveImageToDisk(Bitmap bitmap) {
        File directory = fileUtils.getUploadImageDirectory();
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(directory.getAbsolutePath(), fileName);

        try {
            file.createNewFile();

            OutputStream os = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            } finally {
                os.close();
            }

            // Also adds the image to the system image gallery, using the file name as both title
            // and description.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

        } catch (IOException e) {
            Log.e(APIClient.class.getSimpleName(), "saveImageToDisk: " + e);
            file = null;
        }

        return file;
    }

    /**
     * Returns null without sending anything when the device is offline or when a Bitmap parameter
     * can't be saved. In both cases callback.onFailure receives the default no-connection Error.
     * Otherwise returns Ion's future, whose callback runs once the response arrives.
     */
    private Future<JsonObject> startNetworking(String httpMethod, String path,
                                               Map params, DataCallback callback) {
        if (!isReachable()) {
            if (callback != null) {
                callback.onFailure(new Error());
            }
            return null;
        }

        Builders.Any.B load = Ion.with(context)
            .load(httpMethod, APIDefine.BASE_URL.concat(path))
            .userAgent(getUserAgent());

        // When a User row exists locally, the first one's identifier is sent as uid on every call.
        // A map passed in is changed in place, and a null one is replaced by a new map.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<User> users = realm.allObjects(User.class);

        if (users.size() > 0) {
            if (params == null) {
                params = new HashMap();
            }

            params.put("uid", users.first().getUser_identifier());
        }
        // The Realm is closed before the request is built, and only the identifier value read
        // above is used after this.
        realm.close();

        ResponseFuture<JsonObject> networking;

        // With no params and no stored user, the request is sent with no body.
        if (params == null || params.isEmpty()) {
            networking = load.asJsonObject();

        } else {
            Bitmap imageBitmap = null;
            String imageParameterKey = null;

            // Only the first Bitmap value found, in the map's iteration order, is uploaded.
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry parameter = (Map.Entry)iterator.next();

                if (parameter.getValue() instanceof Bitmap) {
                    imageParameterKey = (String)parameter.getKey();
                    imageBitmap = (Bitmap)parameter.getValue();
                    break;
                }
            }

            if (imageBitmap != null && imageParameterKey != null) {

                File imageFile = saveImageToDisk(imageBitmap);
                // The image could not be written, so the request is not sent.
                if (imageFile == null) {
                    if (callback != null) {
                        callback.onFailure(new Error());
                    }
                    return null;
                }
                Builders.Any.M multipart = load.setMultipartFile(imageParameterKey, imageFile);

                // A second pass adds only String values as multipart fields, including uid. The
                // Bitmap entry and any other non-String values are skipped.
                iterator = params.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry parameter = (Map.Entry) iterator.next();

                    if (parameter.getValue() instanceof String) {
                        multipart.setMultipartParameter((String) parameter.getKey(), (String) parameter.getValue());
                    }
                }

                networking = multipart.asJsonObject();

            } else {
                // With no Bitmap, every entry becomes a form body field and each value is cast as
                // a String. params is non-empty here, so body is set at least once. Example:
                // {name=a} with a stored user gives the fields name and uid.
                Builders.Any.U body = null;
                Iterator<Map.Entry> bodyIterator = params.entrySet().iterator();

                while (bodyIterator.hasNext()) {
                    Map.Entry<String, String> parameter = bodyIterator.next();

                    if (body == null) {
                        body = load.setBodyParameter(parameter.getKey(), parameter.getValue());

                    } else {
                        body = body.setBodyParameter(parameter.getKey(), parameter.getValue());
                    }
                }

                networking = body.asJsonObject();
            }
        }

        // A transport exception is reported as the default no-connection Error. A null result with
        // no exception is reported as a success with null data.
        networking.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    if (callback != null) {
                        callback.onFailure(new Error());
                    }
                } else if (result != null) {

                    Gson gson = new Gson();
                    // The response must be an envelope whose status is a JSON string of digits,
                    // next to a data object. Example: status "0" maps to SUCCESS, so
                    // onSuccess(data) is called. Status "-4" maps to MAINTENANCE, so onFailure
                    // receives an Error built from data's title, message, type and link. Any
                    // unlisted code maps to NOT_CONNECTED_TO_INTERNET.
                    Map data = gson.fromJson(result, Map.class);

                    Map dataMap = (Map)data.get("data");
                    StatusCode statusCode = StatusCode.codeOf(Integer.valueOf((String) data.get("status")));

                    if (statusCode == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onSuccess(dataMap);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(new Error(dataMap, statusCode));
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }
        });

        return networking;
    }

    /**
     * The three shorter overloads default the placeholder to 0 and the callback to null.
     */
    public Future<ImageView> IMAGE(String imageURL, ImageView imageView) {
        return IMAGE(imageURL, 0, imageView, null);
    }

    public Future<ImageView> IMAGE(String imageURL, int placeHolder, ImageView imageView) {
        return IMAGE(imageURL, placeHolder, imageView, null);
    }

    public Future<ImageView> IMAGE(String imageURL, ImageView imageView, ImageCallback callback) {
        return IMAGE(imageURL, 0, imageView, callback);
    }

    /**
     * When offline, the view shows the placeholder resource, null is returned and the callback is
     * not called. When online, Ion shows the placeholder while loading and uses resource 0 on
     * error. On success the callback gets the bitmap Ion now holds for the view.
     */
    public Future<ImageView> IMAGE(String imageURL, int placeHolder,
                                         ImageView imageView, ImageCallback callback) {
        if (!isReachable()) {
            imageView.setImageResource(placeHolder);
            return null;
        }

        return Ion.with(context)
            .load(imageURL)
            .userAgent(getUserAgent())
            .withBitmap().placeholder(placeHolder)
            .error(0)
            .intoImageView(imageView)
            .setCallback(new FutureCallback<ImageView>()    {
                @Override
                public void onCompleted(Exception e, ImageView result) {
                    if (e != null) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(new Error());
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(Ion.with(imageView).getBitmap());
                        }
                    }
                }
            });
    }

    /**
     * Fetches a bitmap without a view and sets no User-Agent. When offline it fails at once with
     * the default Error and returns null.
     */
    public Future<Bitmap> IMAGE(String imageURL, ImageCallback callback) {
        if (!isReachable()) {
            if (callback != null) {
                callback.onFailure(new Error());
            }
            return null;
        }

        return Ion.with(context)
            .load(imageURL).withBitmap()
            .asBitmap()
            .setCallback(new FutureCallback<Bitmap>()   {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (e != null) {
                        if (callback != null) {
                            callback.onFailure(new Error());
                        }
                    } else {
                        if(callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }
            });
    }

    /**
     * Counts as reachable when there is an active network that reports itself connected. No server
     * is contacted.
     */
    private boolean isReachable() {
        final ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Produces ReSta/<versionName>(Android Mobile; <BRAND><MODEL> OS <release>), with brand and
     * model joined with no separator.
     */
    public String getUserAgent() {
        return String.format("ReSta/%s(Android %s; %s OS %s)", getAppVersion(),
                getAndroidName(), getDeviceName(), getOSVersion());
    }

    /**
     * Falls back to "Unknown" if the package lookup throws NameNotFoundException.
     */
    public String getAppVersion() {
        PackageManager packageManager = context.getPackageManager();
        String version = "Unknown";

        try {
            PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    private String getAndroidName() {
        return "Mobile";
    }

    private String getDeviceName() {
        return TextUtils.concat(Build.BRAND, Build.MODEL).toString();
    }

    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
