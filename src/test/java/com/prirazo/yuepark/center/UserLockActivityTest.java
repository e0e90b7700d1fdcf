/*
 * Tests the user's berth list: confirming before a delete, loading ten berths per page with
 * pull-up, starting again from the first page with pull-down, keeping the rows after a failed
 * load, and opening a lock from a row. manage adds or removes berths on the server through the
 * same endpoint the screens use, and locks reads back what the adapter holds. pull sends real
 * touch events, so the pull-to-refresh thresholds are exercised, and then waits for the refresh to
 * end. The static helpers are also used from outside this file, so their behaviour must stay the
 * same.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirazo.yuepark.FakeLock;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.LockInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The user's berths, paged, refreshed, deleted after a confirmation. */
public class UserLockActivityTest extends ServerTestBase {
    private UserLockActivity list;

    @Before
    public void signedIn() {
        signIn();
    }

    /** Adds (type 1) or deletes (type 0) a berth of the user's on the server, as the screens do. */
    static void manage(String lock, int type) throws Exception {
        // The server answers status "1" when the change is accepted; any other answer fails the
        // calling test at once.
        assertEquals("1", JsonUtil.fromJson(call(HttpUrl.BerthManage_Url + "&mobileno=" + USER + "&deviceno=" + lock
                + "&berthno=" + lock + "&parkingname=P&address=A&type=" + type), ResBase.class).status);
    }

    static ListView rows(UserLockActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.userlock_list)).getRefreshableView();
    }

    /** The lock numbers the list holds, in order. */
    static List<String> locks(UserLockActivity list) {
        ListView view = rows(list);
        List<String> locks = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Header and footer positions return items that are not LockInfo, so only berths are
            // collected.
            if (view.getAdapter().getItem(i) instanceof LockInfo) {
                locks.add(((LockInfo) view.getAdapter().getItem(i)).deviceno);
            }
        }
        return locks;
    }

    /** The shown row of the berth with this code. */
    private View row(String berth) {
        ListView view = rows(list);
        // Only rows laid out on screen are searched, so a berth scrolled out of view raises the
        // error.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = view.getChildAt(i).findViewById(R.id.item_parklockview_berthname);
            if (name != null && name.getText().toString().equals(berth + "号车位")) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + berth);
    }

    /** Drags the list down (dy > 0) or up from its first or last row, lets go, and waits for the reply. */
    private void pull(int dy) throws Exception {
        PullToRefreshListView view = list.findViewById(R.id.userlock_list);
        // A pull down starts at the top; a pull up selects count - 2, which takes the footer off
        // the count, so the list rests at its end before the drag.
        view.getRefreshableView().setSelection(dy > 0 ? 0 : view.getRefreshableView().getCount() - 2);
        // Lets the selection lay out before the touches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 20; i++) {
            // Sends 21 events: DOWN at i = 0, MOVE for i = 1 to 19, and UP at i = 20; y moves from
            // 200 to 200 + dy in 19 steps, so for dy = -400, i = 19 and i = 20 both give y = -200.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, 200 + dy * Math.min(i, 19) / 19f, 0));
        }
        // The drag went past the trigger distance, so releasing it must have started a refresh.
        assertTrue(view.isRefreshing());
        waitFor(() -> !view.isRefreshing());
    }

    @Test
    public void deleteABerthAfterConfirming() throws Exception {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.usercenter_lockview).performClick();
        list = next(center, UserLockActivity.class);
        // The signed-in user starts with berth 30300006 only.
        waitFor(() -> locks(list).equals(Arrays.asList("30300006")));

        View del = row("000010030001").findViewById(R.id.item_parklockview_del);
        del.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你确定要删除000010030001的车位吗",
                ((TextView) dialog.findViewById(R.id.dialog_both_parkapp_content)).getText().toString());
        // Return closes the dialog and nothing is deleted.
        dialog.findViewById(R.id.dialog_both_parkapp_return).performClick();
        assertEquals(Arrays.asList("30300006"), locks(list));

        del.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_both_parkapp_sure).performClick();
        // After the only berth is deleted, the empty note replaces the list.
        waitFor(() -> list.findViewById(R.id.userlock_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.userlock_list).getVisibility());
    }

    @Test
    public void pullUpPagesOnAndPullDownStartsAgain() throws Exception {
        // i runs from 10 to 28, adding 19 berths; with berth 6 that makes 20, exactly two pages of
        // ten.
        for (int i = 10; i < 29; i++) {
            manage("404000" + i, 1); // with berth 6, two full pages
        }
        list = Robolectric.buildActivity(UserLockActivity.class).setup().get();
        waitFor(() -> locks(list).size() == 10);
        pull(-400);
        assertEquals(20, locks(list).size());
        pull(-400); // past the end: the page steps back
        // The 21st berth now appears when the step-back page is fetched again.
        manage("40400029", 1);
        pull(-400);
        assertEquals(21, locks(list).size());

        // With berth 6 gone, a pull down reloads page one, and 40400010 is first.
        manage("30300006", 0);
        pull(400);
        assertEquals(10, locks(list).size());
        assertEquals("40400010", locks(list).get(0));
    }

    @Test
    public void aFailedPullUpKeepsTheBerthsAndIsAskedAgain() throws Throwable {
        // Ten berths added plus berth 6 make 11: one full page and one row over.
        for (int i = 10; i < 20; i++) {
            manage("404000" + i, 1); // with berth 6, a page and one
        }
        list = Robolectric.buildActivity(UserLockActivity.class).setup().get();
        waitFor(() -> locks(list).size() == 10);
        // The offline pull must end its refresh without losing the ten rows already shown.
        offline(() -> pull(-400));
        assertEquals(View.VISIBLE, list.findViewById(R.id.userlock_list).getVisibility());
        pull(-400);
        assertEquals(11, locks(list).size());
    }

    @Test
    public void rowsDimTheTouchedIconAndOpenTheirLock() throws Exception {
        manage("30300007", 1);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        LockControlActivityTest.myBerthPage(home.get()).performClick();
        list = next(home.get(), UserLockActivity.class);
        home.pause().stop().destroy(); // stops its order polling
        // The list holds berth 30300006 and the 30300007 added above.
        waitFor(() -> locks(list).size() == 2);
        FakeLock lock = new FakeLock("30300007");
        View first = row("000010030001").findViewById(R.id.item_parklockview_del);
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The touched delete icon dims to alpha 125 out of 255 while the other row's icon stays at
        // 255.
        assertEquals(125, ((ImageView) first).getImageAlpha());
        assertEquals(255, ((ImageView) row("000010030002").findViewById(R.id.item_parklockview_del)).getImageAlpha());

        View second = row("000010030002");
        // Clicks the second row as the list itself would, using its adapter position.
        rows(list).performItemClick(second, rows(list).getPositionForView(second), 0);
        LockControlActivity control = next(list, LockControlActivity.class);
        // The lock for 30300007 must answer advertise() true before the control view appears.
        assertTrue(lock.advertise());
        waitFor(() -> control.findViewById(R.id.lockcontrol_controlview).getVisibility() == View.VISIBLE);
    }
}
