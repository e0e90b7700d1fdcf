package com.prirazo.yuepark;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.ParkServer;

/**
 * Runs each test against a freshly seeded stand-in server. HttpUrl reads the server's address
 * once, so every test of the JVM uses the port the first one got.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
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
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
