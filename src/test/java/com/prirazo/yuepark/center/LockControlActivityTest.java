/*
 * Drives the lock control screen against FakeLock 30300006. The screen scans for the lock named in
 * its "lockinfo" extra and shows its controls once connected. Each button then sends one command,
 * which FakeLock records. FakeLock can also fail commands, drop the link or never advertise.
 * Idling the main looper to set uptimes drives the timed path, a 15-second scan limit.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.FakeLock;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.LockInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The owner of berth 6 raises and lowers its lock (30300006) over Bluetooth. */
public class LockControlActivityTest extends ServerTestBase {
    private FakeLock lock;
    private LockControlActivity activity;

    @Before
    public void lockInReach() {
        // A new lock for each test, so its commands and its failing flag are those of that test
        // alone.
        lock = new FakeLock("30300006");
    }

    /** Opens the screen as the "my berth" page does, with berth 6's row from the user's locks. */
    private void open() {
        LockInfo info = new LockInfo();
        info.deviceno = "30300006";
        info.berthcode = "000010030001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockControlActivity.class);
        // The screen takes its lock from the "lockinfo" extra, here berth 6's row.
        activity = Robolectric.buildActivity(LockControlActivity.class, intent.putExtra("lockinfo", info)).setup().get();
        // Runs the work the screen queued while starting, so the scan is under way before the lock
        // advertises.
        idle();
    }

    private void openConnected() throws Exception {
        open();
        // advertise returns true only when the screen was scanning to hear it.
        assertTrue("the screen scans", lock.advertise());
        waitFor(() -> activity.findViewById(R.id.lockcontrol_controlview).getVisibility() == View.VISIBLE);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idleUntil(long uptime) {
        // Idles up to an absolute uptime rather than for a fixed span, so both checkpoints of the
        // timeout test count from when the screen opened, whatever open() itself took.
        shadowOf(Looper.getMainLooper()).idleFor(uptime - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's "my berth" page, once the signed-in user's locks have come in. */
    static View myBerthPage(MainActivity home) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            // The "我的车位" page appears only once the user's locks have arrived, so the search
            // repeats until it finds the text.
            home.findViewById(R.id.main_carpages).findViewsWithText(found, "我的车位", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The page is the text view's parent, which takes the click.
        return (View) found.get(0).getParent();
    }

    @Test
    public void homeMyBerthPageOpensTheOnlyLock() throws Exception {
        signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The user has one lock, so the page opens control of that lock directly.
        myBerthPage(home.get()).performClick();
        activity = next(home.get(), LockControlActivity.class);
        home.pause().stop().destroy(); // stops its order polling
        assertTrue(lock.advertise());
        waitFor(() -> activity.findViewById(R.id.lockcontrol_controlview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void lowerThenRaiseTheFoundLock() throws Exception {
        openConnected();
        assertEquals(R.drawable.icon_connect_true, icon(R.id.lockcontrol_connect_state));

        activity.findViewById(R.id.lockcontrol_lockdown).performClick();
        waitFor(() -> icon(R.id.lockcontrol_imglock) == R.drawable.icon_lock_down);
        activity.findViewById(R.id.lockcontrol_lockup).performClick();
        waitFor(() -> icon(R.id.lockcontrol_imglock) == R.drawable.icon_lock_up);
        // The lock recorded one command per tap, 'F' for the lower and then 'G' for the raise.
        assertEquals(Arrays.asList('F', 'G'), lock.commands);
    }

    @Test
    public void failedLowerShowsToastAndKeepsTheIcon() throws Exception {
        // Every command is answered as failed, so the icon has to stay raised.
        lock.failing = true;
        openConnected();
        activity.findViewById(R.id.lockcontrol_lockdown).performClick();
        idle();
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_lock_up, icon(R.id.lockcontrol_imglock));
    }

    @Test
    public void lostLinkShowsDisconnectedAndTheButtonReconnects() throws Exception {
        openConnected();
        // After the link drops, the screen shows disconnected, hides the controls and enables the
        // connect button.
        lock.disconnect();
        idle();
        assertEquals(R.drawable.icon_connect_false, icon(R.id.lockcontrol_connect_state));
        assertEquals(View.GONE, activity.findViewById(R.id.lockcontrol_controlview).getVisibility());
        View conn = activity.findViewById(R.id.lockcontrol_btncon);
        assertTrue(conn.isShown() && conn.isEnabled());

        // The lock does not advertise again; the button reconnects to the lock found before, and
        // commands work once more.
        conn.performClick();
        idle();
        assertEquals(R.drawable.icon_connect_true, icon(R.id.lockcontrol_connect_state));
        activity.findViewById(R.id.lockcontrol_lockdown).performClick();
        waitFor(() -> icon(R.id.lockcontrol_imglock) == R.drawable.icon_lock_down);
    }

    @Test
    public void noLockAnsweringTimesOutAfter15Seconds() {
        long opened = SystemClock.uptimeMillis();
        open(); // the lock never advertises: it is out of reach
        View conn = activity.findViewById(R.id.lockcontrol_btncon);
        // Half a second before the 15-second limit there is no dialog yet, and the connect button
        // stays disabled while the scan runs.
        idleUntil(opened + 14500);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(conn.isEnabled());

        // Half a second past the limit the prompt is shown and the button is enabled again for a
        // retry.
        idleUntil(opened + 15500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请确认蓝牙已打开或靠近车位锁",
                ((TextView) dialog.findViewById(R.id.dialog_promat_content)).getText().toString());
        assertTrue(conn.isEnabled());
    }

    @Test
    public void leavingBeforeTheServiceBoundStillUnbinds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockControlActivity.class);
        // Destroyed right after create, before the bind could complete, and exactly one connection
        // is still unbound.
        Robolectric.buildActivity(LockControlActivity.class, intent.putExtra("lockinfo", new LockInfo())).create().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void serviceEntryDialsAfterTelDialog() {
        open();
        TextView report = activity.findViewById(R.id.common_text);
        assertEquals("客服", report.getText().toString());
        report.performClick();
        // The phone entry in the tel dialog starts the call directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tel_phone).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000000", call.getDataString());
    }
}
