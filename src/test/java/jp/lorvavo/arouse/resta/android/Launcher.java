package jp.lorvavo.arouse.resta.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's host for a try by hand (README), not a test: starts the manifest's launcher activity
 * against the server at -Dresta.baseUrl (or one in-process), carries out the steps given in
 * -Dsteps, then saves the screen to target/screen.png and prints the texts shown. Steps, separated
 * by ";": click:ID, type:ID=TEXT, press:TAG=positive|negative, wait:MILLIS, back, link:resta://….
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws IOException {
        String steps = System.getProperty("steps", "");
        AppDriver app = steps.startsWith("link:") ? null : AppDriver.launch();
        for (String step : steps.split(";")) {
            String[] s = step.trim().split(":", 2);
            String arg = s.length > 1 ? s[1] : "";
            switch (s[0]) {
                case "click": app.click(arg); break;
                case "type": app.type(arg.split("=", 2)[0], arg.split("=", 2)[1]); break;
                case "press": app.press(arg.split("=")[0], arg.endsWith("=negative") ? -2 : -1); break;
                case "wait": app.settle(Long.parseLong(arg)); break;
                case "back": app.back(); break;
                case "link": app = AppDriver.launch(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(arg))); break;
                default: break;
            }
        }
        app.settle(1000);
        View root = app.activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + app.activity().getClass().getSimpleName() + " " + app.screen().getClass().getSimpleName());
        System.out.println("texts: " + app.texts());
        if (app.alertText() != null) System.out.println("alert: " + app.alertText());
        System.out.println("saved target/screen.png");
    }
}
