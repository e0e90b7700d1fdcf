/*
 * Starts a ParkServer on a free port and points the app at it through the yuepark.server property
 * before any screen opens. It then launches MainActivity with every requested permission granted
 * and a GPS fix in place, and lets three seconds of main-looper time pass. Finally it dumps the
 * visible texts and a PNG of the whole window.
 */
package com.prirazo.yuepark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ParkServer;

/**
 * The start (not a test; see the README): starts the stand-in server, opens the launcher screen on
 * Robolectric as a person would on a fresh install, prints the texts on screen and writes
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ParkServer server = ParkServer.start(0);
        // Set before the activity is built, so the app's first request already goes to this port.
        System.setProperty("yuepark.server", "http://localhost:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        // Permissions as granted at install, and the position the phone reports.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5405);
        here.setLongitude(113.9345);
        // The fix carries the current time rather than zero.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock three seconds, running what the screen posted in that
        // time, such as leaving the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = main.getWindow().getDecorView();
        printTexts(root);
        // The decor view is laid out by setup(), so its width and height are the window's.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        server.stop();
    }

    /**
     * Walks the tree depth first and stops at any view not shown, so hidden subtrees print
     * nothing; empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
