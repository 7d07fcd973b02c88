package jp.lorvavo.arouse.resta.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.realm.Realm;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.DataManager_;
import jp.lorvavo.arouse.resta.android.util.gcm.ReStaGcmListenerService;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.server.ReStaServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: runs the app as a user would under Robolectric, against the replacement server
 * started in-process. It starts activities the app starts (its own ones; other intents, such as
 * the browser's, are kept in {@link #external}), lets time pass on the main looper while Ion's
 * replies arrive, and finds views by id name and dialogs by tag.
 */
public final class AppDriver {

    public final ReStaServer server = TestServer.get();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();
    /** Run after each frame (Launcher: the device's part). */
    public Runnable eachFrame;
    /** Activities covered by a later one: paused and stopped, restarted when it ends. */
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();

    private AppDriver() {
        // A fresh app for each test: the app's singletons and the event bus start anew, and the
        // Realm store of DataManager then lies in this test's own files folder.
        for (String name : new String[]{"util.DataManager_", "util.networking.APIClient_", "util.facebook.FacebookManager_",
                "util.ImageUtils_", "util.FileUtils_", "util.RewardManager_"}) {
            setStatic("jp.lorvavo.arouse.resta.android." + name, "instance_", null);
        }
        setStatic(EventBus.class.getName(), "defaultInstance", null);
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity as the home screen does (or with the given intent's data/extras). */
    public static AppDriver launch(Intent intent) {
        AppDriver driver = new AppDriver();
        intent.setClass(RuntimeEnvironment.getApplication(), SubActivity_.class);
        driver.start(intent);
        driver.settle(1500);
        return driver;
    }

    public static AppDriver launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches with a user already stored, as after a registration: uid of a server user. */
    public static AppDriver launchAs(String uid) {
        return launchAs(uid, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches with a user already stored and the given intent's data/extras (e.g. a resta:// link). */
    public static AppDriver launchAs(String uid, Intent intent) {
        AppDriver driver = new AppDriver();
        DataManager_.getInstance_(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(User.class).setUser_identifier(uid);
        realm.commitTransaction();
        driver.start(intent.setClass(RuntimeEnvironment.getApplication(), SubActivity_.class));
        driver.settle(1500);
        return driver;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = null;
            for (ActivityController<? extends Activity> c : activities) if (c.get() == activity()) below = c;
            if (below != null) below.pause();
            activities.add(Robolectric.buildActivity(cls, intent).setup());
            if (below != null) {
                below.stop();
                stopped.add(below);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top that is not finishing. */
    public Activity activity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Lets about {@code millis} of time pass: the main looper's clock and real time for Ion. */
    public AppDriver settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Lets time pass until the condition holds (at most ten seconds). */
    public AppDriver until(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
        return this;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Activity top = activity();
        if (top != null) clearEndedDisappearing(top.getWindow().getDecorView());
        if (top != null) drawFrame(top.getWindow().getDecorView());
        if (eachFrame != null) eachFrame.run();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) clearTask();
                start(next);
            } else {
                external.add(next);
            }
        }
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) (stopped.remove(c) ? c : c.pause().stop()).destroy();
        }
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity() && stopped.remove(c)) c.restart().resume().postResume();
        }
        startServices();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric runs a view animation by itself and clears it at its end, but a view removed
     * while animating stays among its parent's disappearing children, which a device drops when
     * it draws the animation's end: dropped here once no animation is left.
     */
    private static void clearEndedDisappearing(View view) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        try {
            Field f = ViewGroup.class.getDeclaredField("mDisappearingChildren");
            f.setAccessible(true);
            List<?> disappearing = (List<?>) f.get(group);
            boolean ended = disappearing != null && !disappearing.isEmpty();
            if (ended) for (Object child : disappearing) ended &= ((View) child).getAnimation() == null;
            if (ended) group.clearDisappearingChildren();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < group.getChildCount(); i++) clearEndedDisappearing(group.getChildAt(i));
    }

    public int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        assertTrue("no id " + name, id != 0);
        return id;
    }

    /** The shown view with this id, looked up in the top activity and its dialogs. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String idName) {
        int id = id(idName);
        for (DialogFragment dialog : dialogs()) {
            if (dialog.getDialog() != null && dialog.getDialog().findViewById(id) != null) {
                return (V) dialog.getDialog().findViewById(id);
            }
        }
        View found = find(activity().getWindow().getDecorView(), id);
        assertNotNull("no shown view " + idName, found);
        return (V) found;
    }

    private static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = find(group.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    public AppDriver click(String idName) {
        View v = view(idName);
        assertTrue(idName + " is disabled", v.isEnabled());
        v.performClick();
        return settle(400);
    }

    public AppDriver type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return this;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** The dialogs now shown, in every fragment manager of the top activity. */
    public List<DialogFragment> dialogs() {
        List<DialogFragment> list = new ArrayList<>();
        Activity a = activity();
        if (a instanceof FragmentActivity) collect(((FragmentActivity) a).getSupportFragmentManager(), list);
        return list;
    }

    private static void collect(FragmentManager fm, List<DialogFragment> list) {
        if (fm.getFragments() == null) return;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                list.add((DialogFragment) f);
            }
            if (f.isAdded()) collect(f.getChildFragmentManager(), list);
        }
    }

    public DialogFragment dialog(String tag) {
        for (DialogFragment d : dialogs()) if (tag.equals(d.getTag())) return d;
        return null;
    }

    /** The title and message of the top alert dialog (null when none is shown). */
    public String alertText() {
        List<DialogFragment> list = dialogs();
        for (int i = list.size() - 1; i >= 0; i--) {
            Dialog d = list.get(i).getDialog();
            if (d instanceof AlertDialog) {
                TextView title = d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                TextView message = d.findViewById(android.R.id.message);
                return (title == null || !title.isShown() ? "" : title.getText() + "\n") + (message == null ? "" : message.getText());
            }
        }
        return null;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE / NEGATIVE) of the alert with this tag. */
    public AppDriver press(String tag, int which) {
        DialogFragment d = dialog(tag);
        assertNotNull("no dialog " + tag, d);
        Dialog dialog = d.getDialog();
        // the platform's own alerts (such as the date picker) as well as the support library's
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        return settle(400);
    }

    /** The texts of all shown text views of the top activity, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        texts(activity().getWindow().getDecorView(), texts);
        for (DialogFragment d : dialogs()) texts(d.getDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The fragment in the top activity's main container. */
    @SuppressWarnings("unchecked")
    public <F extends Fragment> F screen() {
        return (F) ((FragmentActivity) activity()).getSupportFragmentManager().findFragmentById(id("main_container"));
    }

    public AppDriver back() {
        activity().onBackPressed();
        return settle(400);
    }

    /** Ends the test's activities, so none of them hears a later test's events. */
    public void close() {
        for (ActivityController<? extends Activity> c : activities) {
            if (!c.get().isDestroyed()) (stopped.remove(c) ? c : c.pause().stop()).destroy();
        }
    }

    /** Types into a field, then presses the keyboard's done key (the field's editor action). */
    public AppDriver enter(String idName, String text) {
        type(idName, text);
        ((TextView) view(idName)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        return settle(100);
    }

    /** Presses the positive button (OK) of the top alert dialog, whatever its tag. */
    public AppDriver ok() {
        List<DialogFragment> list = dialogs();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getDialog() instanceof AlertDialog) {
                ((AlertDialog) list.get(i).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return settle(400);
            }
        }
        throw new AssertionError("no alert shown");
    }

    /** Draws the screen as a device does each frame: Ion starts loading an image into a view when it is drawn. */
    private void drawFrame(View decor) {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    /** The bitmap each frame is drawn into, made again only when the window's size changes. */
    private Bitmap frame;

    /** An intent with FLAG_ACTIVITY_CLEAR_TASK first ends the activities there are, as Android does. */
    private void clearTask() {
        for (ActivityController<? extends Activity> c : activities) c.get().finish();
    }

    /** Runs the services the app started (its own ones) as the system would: created, then handed the intent. */
    @SuppressWarnings("unchecked")
    private void startServices() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) continue;
            try {
                Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(next.getComponent().getClassName()), next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers a user on the server as the app does (no photo) and gives its uid. */
    public static String registerUser(String email, String password, String facebookId) {
        return registerUser(email, password, facebookId, "test");
    }

    /** Registers a user with this nickname. */
    public static String registerUser(String email, String password, String facebookId, String nickname) {
        return (String) post("/user/regist", "email=" + email + "&password=" + password
                + "&nickname=" + nickname + "&birthday=1990-01-01&gender=1&token=&facebook_id=" + facebookId).get("uid");
    }

    /** Posts a form (URL-encoded) to the server as another device would; gives the reply's data. */
    public static Map<?, ?> post(String path, String form) {
        return (Map<?, ?>) new Gson().fromJson(reply(path, form), Map.class).get("data");
    }

    /** The same post's whole reply (JSON text). */
    public static String reply(String path, String form) {
        TestServer.get();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(APIDefine.BASE_URL + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new user on the server who got the stamps of these QR codes; gives the uid. */
    public static String userWith(String... stampCodes) {
        String uid = registerUser(UUID.randomUUID() + "@example.jp", "pass1234", "");
        for (String code : stampCodes) post("/stamp/get", "uid=" + uid + "&type=stamp&code=" + code);
        return uid;
    }

    /** The shown text view under root with exactly this text, or null. */
    public static View find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A private field of the object (of its class, its _ class's base or further up). */
    public static Object field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Robolectric never creates surfaces: the view's callbacks are called here as a device would (320×240). */
    public static void surface(SurfaceView view, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.OPAQUE, 320, 240);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** Taps the shown text as a touch does: its nearest clickable view, or its list's item; dialogs first. */
    public AppDriver tap(String text) {
        List<View> windows = new ArrayList<>();
        for (DialogFragment d : dialogs()) windows.add(0, d.getDialog().getWindow().getDecorView());
        windows.add(activity().getWindow().getDecorView());
        for (View window : windows) {
            for (View v = find(window, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    v.performClick();
                    return settle(400);
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return settle(400);
                }
            }
        }
        throw new AssertionError("no shown text " + text);
    }

    /** Scrolls the shown list (or scroll view) with this id to its end. */
    public AppDriver scrollToEnd(String idName) {
        View view = view(idName);
        if (view instanceof RecyclerView) ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        if (view instanceof AbsListView) ((AbsListView) view).setSelection(((AbsListView) view).getCount() - 1);
        if (view instanceof ScrollView) ((ScrollView) view).fullScroll(View.FOCUS_DOWN);
        return settle(400);
    }

    /** The phone is now at this position: a GPS fix for the app's location listeners. */
    public static void position(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** GCM delivers a message: it starts the app's listener service with the message's data; gives the notification shown. */
    public Notification push(String url, String id, String message) {
        Application context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, ReStaGcmListenerService.class).putExtra("from", "sender")
                .putExtra("url", url).putExtra("id", id).putExtra("title", "ReSta").putExtra("message", message));
        settle(100);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Gives the phone a back camera with a torch; its parameters stay with camera id 0 for every later open. */
    public static void backCameraWithTorch() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("flash-mode-values", "off,on,torch");
        camera.setParameters(parameters);
        camera.release();
    }

    /** The device camera that the screen's CameraSource holds open. */
    public static Camera camera(Object screen) {
        return (Camera) field(field(screen, "cameraSource"), "camera");
    }

    /** Shows the camera this code, width×height in the middle of one NV21 preview frame, as its preview would. */
    public static void showCode(Camera camera, String code, BarcodeFormat format, int width, int height) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(code, format, width, height);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int mx = x - (size.width - matrix.getWidth()) / 2, my = y - (size.height - matrix.getHeight()) / 2;
                boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                nv21[y * size.width + x] = (byte) (black ? 0 : 0xFF);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
