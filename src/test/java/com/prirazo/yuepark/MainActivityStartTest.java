/*
 * Builds MainActivity, checks that the splash view is visible at once, and checks that after three
 * seconds of looper time it has become invisible while the info area and card pager show.
 */
package com.prirazo.yuepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app starts: the launcher comes up through YueparkApplication, leaves its splash and shows home. */
public class MainActivityStartTest extends ServerTestBase {
    @Test
    public void launcherLeavesSplashForHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YueparkApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_launch).getVisibility());

        // Three seconds of main-looper time run whatever the launcher posted, including the switch
        // away from the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_launch).getVisibility());
        assertTrue(main.findViewById(R.id.main_info).isShown());
        assertTrue(main.findViewById(R.id.main_carpages).isShown());
    }
}
