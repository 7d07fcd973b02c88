package jp.lorvavo.arouse.resta.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a try by hand (README), not a test: starts the manifest's launcher activity
 * against the server at -Dresta.baseUrl (or one in-process), carries out the steps given in
 * -Dsteps (separated by ";", listed in the README), then saves the screen to target/screen.png and
 * prints what is shown. It plays the phone's part as well: a back camera with a torch, a surface
 * for each shown SurfaceView, a position, a media store and scanner for the camera's photo, the
 * permission prompt, GCM's delivery and the notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceMedia.Scanner.class)
public class Launcher {

    private final Application context = RuntimeEnvironment.getApplication();
    /** The shown SurfaceViews that have a surface, with the callbacks told of it. */
    private final Map<SurfaceView, Set<SurfaceHolder.Callback>> surfaces = new HashMap<>();
    private AppDriver app;

    @Test
    public void run() throws IOException {
        AppDriver.backCameraWithTorch();
        Robolectric.setupContentProvider(DeviceMedia.Store.class, MediaStore.AUTHORITY);

        String steps = System.getProperty("steps", "");
        if (!steps.startsWith("link:")) device(AppDriver.launch());
        for (String step : steps.split(";")) {
            String[] s = step.trim().split(":", 2);
            String arg = s.length > 1 ? s[1] : "";
            String[] pair = arg.split("=", 2);
            switch (s[0]) {
                case "click": app.click(arg); break;
                case "type": app.enter(pair[0], pair[1]); break;
                case "press": app.press(pair[0], arg.endsWith("=negative") ? -2 : -1); break;
                case "wait": app.settle(Long.parseLong(arg)); break;
                case "back": app.back(); break;
                case "link": device(AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)))); break;
                case "allow": allow(); break;
                case "tap": app.tap(arg); break;
                case "input": input(arg); break;
                case "scroll": app.scrollToEnd(arg); break;
                case "photo": DeviceMedia.answer(app.activity(), app.external.remove(app.external.size() - 1)); app.settle(1000); break;
                case "scan": scan(arg); break;
                case "location": location(arg.split(",")); break;
                case "push": push(arg.split("\\|", 3)); break;
                case "resume": resume(); break;
                case "shot": shot(arg); break;
                case "": break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
        }
        app.settle(1000);
        shot("screen");
    }

    /** Each frame, the device gives each shown SurfaceView its surface, and takes it when it goes. */
    private void device(AppDriver driver) {
        app = driver;
        app.eachFrame = () -> {
            List<SurfaceView> shown = new ArrayList<>();
            if (app.activity() != null) collect(app.activity().getWindow().getDecorView(), SurfaceView.class, shown);
            for (SurfaceView view : new ArrayList<>(surfaces.keySet())) {
                if (shown.contains(view)) continue;
                for (SurfaceHolder.Callback callback : surfaces.remove(view)) callback.surfaceDestroyed(view.getHolder());
            }
            // A callback added to a surface that is already there hears of it too, as the app's own
            // check of a valid surface would find it on a device.
            for (SurfaceView view : shown) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                Set<SurfaceHolder.Callback> told = surfaces.computeIfAbsent(view, v -> new HashSet<>());
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    if (!told.add(callback)) continue;
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                }
            }
        };
        app.settle(100);
    }

    private static <T> void collect(View root, Class<T> type, List<T> out) {
        if (!root.isShown()) return;
        if (type.isInstance(root)) out.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            collect(((ViewGroup) root).getChildAt(i), type, out);
        }
    }

    /** The system's prompt for the app's pending permission request, answered "allow" as the device's does. */
    private void allow() {
        Intent prompt = null;
        for (Intent intent : app.external) if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) prompt = intent;
        if (prompt == null) throw new IllegalStateException("no permission asked");
        app.external.remove(prompt);
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(context).grantPermissions(names);
        shadowOf(app.activity()).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        app.settle(1000);
    }

    /** Types into the text field of the dialog on top. */
    private void input(String text) {
        List<EditText> fields = new ArrayList<>();
        List<android.support.v4.app.DialogFragment> dialogs = app.dialogs();
        collect(dialogs.get(dialogs.size() - 1).getDialog().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(text);
    }

    /** Shows the screen's camera a code: "TEXT" as QR, or "FORMAT=TEXT" in another format. */
    private void scan(String arg) {
        BarcodeFormat format = BarcodeFormat.QR_CODE;
        String code = arg;
        try {
            format = BarcodeFormat.valueOf(arg.substring(0, arg.indexOf('=')));
            code = arg.substring(arg.indexOf('=') + 1);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // a QR code's text
        }
        Camera camera = AppDriver.camera(app.screen());
        Camera.Size size = camera.getParameters().getPreviewSize();
        boolean square = format == BarcodeFormat.QR_CODE;
        AppDriver.showCode(camera, code, format, square ? 240 : size.width - 40, square ? 240 : size.height / 2);
        app.settle(1000);
    }

    private void location(String[] latLng) {
        AppDriver.position(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        app.settle(400);
    }

    /** GCM delivers a message to the app's listener, then the user taps the notification it shows. */
    private void push(String[] urlIdMessage) {
        try {
            app.push(urlIdMessage[0], urlIdMessage[1], urlIdMessage[2]).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        app.settle(1500);
    }

    /** The user comes back to the app from another app. */
    private void resume() {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : app.activities) {
            if (c.get() == app.activity()) c.pause().stop().restart().resume().postResume();
        }
        app.settle(1000);
    }

    /** Saves the screen to target/NAME.png and prints what it shows and where the app sent the user. */
    private void shot(String name) throws IOException {
        View root = app.activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + app.activity().getClass().getSimpleName() + " " + app.screen().getClass().getSimpleName());
        System.out.println("texts: " + app.texts());
        if (app.alertText() != null) System.out.println("alert: " + app.alertText());
        List<WebView> pages = new ArrayList<>();
        collect(root, WebView.class, pages);
        for (WebView page : pages) System.out.println("web page: " + shadowOf(page).getLastLoadedUrl());
        for (Intent sent : app.external) System.out.println("sent to another app: " + sent.toUri(0));
        System.out.println("saved target/" + name + ".png");
    }
}
