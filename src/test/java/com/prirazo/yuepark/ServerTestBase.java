package com.prirazo.yuepark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prirazo.yuepark.common.ActivityManager;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpsClient;
import com.prirazo.yuepark.util.MathsUtil;
import com.prirazo.yuepark.util.StringsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import server.ParkServer;

/**
 * Runs each test against a freshly seeded stand-in server. HttpUrl reads the server's address
 * once, so every test of the JVM uses the port the first one got.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** The seeded user (password 123456), who owns berth 6 and has a balance of 200. */
    protected static final String USER = "13800000000";
    private static int port;
    protected ParkServer server;

    @Before
    public void startServer() throws Exception {
        server = ParkServer.start(port);
        if (port == 0) {
            port = server.port();
            System.setProperty("yuepark.server", "http://localhost:" + port);
        }
    }

    @After
    public void stopServer() {
        // Screens a test leaves open would keep their timers asking the next test's server (the
        // home screen's order poll), and its refusals would toast in that test.
        for (Activity a : ReflectionHelpers.<List<Activity>>getField(ActivityManager.sharedManager(), "_activities")) {
            for (Field f : a.getClass().getDeclaredFields()) {
                if (f.getType() == Timer.class) {
                    Timer timer = ReflectionHelpers.getField(a, f.getName());
                    if (timer != null) timer.cancel();
                }
            }
        }
        server.stop();
    }

    /** An entry of one of the server's in-memory lists ("orders", "users" ...), for a state no request sets. */
    protected Object store(String list, int index) {
        return ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "st"), list)).get(index);
    }

    /** Runs the steps while the server can't be reached, as on a network failure, then brings it back as it was. */
    protected void offline(ThrowingRunnable steps) throws Throwable {
        Object st = ReflectionHelpers.getField(server, "st");
        server.stop();
        steps.run();
        server = ParkServer.start(port);
        ReflectionHelpers.setField(server, "st", st);
    }

    /** Signs the seeded user in, as a saved login does at start. */
    protected static void signIn() {
        UserInfo.buildLoginInfo(USER);
    }

    /**
     * Sends a request straight to the server, encoded and signed as the app sends it, for what a
     * screen outside the test would have asked; returns the reply's body.
     */
    public static String call(String url) {
        return HttpsClient.getMethod(MathsUtil.getEncryptionValuePair(StringsUtil.urlParse(url)));
    }

    /** Opens the screen that the given one started last, as the system would, and returns it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to open, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
