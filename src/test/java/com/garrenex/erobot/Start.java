/*
 * Runs the app's real start-up path once as a smoke run. It starts the server, possibly on the
 * port named by the erobot.port property, and launches the manifest's launcher activity. It waits
 * for that splash screen to finish, then launches whatever it started. It prints the landing
 * activity and its texts, and draws its decor view into a PNG. Each step depends on the one
 * before: next() finds only the intent the splash itself started.
 */
package com.garrenex.erobot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn -Pstart test): the replacement server on this machine, then the app as Android
 * launches it — AppDroid, then the launcher activity of the manifest — run until the splash has
 * routed. Prints the screen it lands on with its texts and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads a System property, not an environment variable, and falls back
        // to 0 when it is absent or not a number.
        AppRunner.startServer(Integer.getInteger("erobot.port", 0));
        System.out.println("replacement server: " + AppRunner.baseUrl());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = AppRunner.launch(launcher);
        // the splash fades in for three seconds, then routes
        AppRunner.waitFor(screen::isFinishing);
        screen = AppRunner.next();
        // Half a second of looper time lets the landed screen run its posted work before it is
        // read and drawn.
        AppRunner.idle(500);
        View root = screen.getWindow().getDecorView();
        System.out.println("landed on: " + screen.getClass().getName());
        System.out.println("texts: " + AppRunner.texts(root));
        // With the w360dp-h640dp-xhdpi qualifiers (2x density), the decor view measures 720 by
        // 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target/ does not exist,
        // FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
