/*
 * Checks the wallet's detail list against rows made on the server: a recharge marked paid through
 * the server's WxNotify endpoint, and cash-out applications. Each row shows a type, a signed
 * amount and an audit state. A page holds ten rows, and pulling up at the end asks for the next
 * page. pullUp plays that gesture as touch events, and rows() turns every adapter row into one
 * string so a whole page compares at once.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResRechargeWx;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.time.Duration;

/** Recharge and withdrawal rows with their audit state, paged by pulling up. */
public class BagDetailActivityTest extends CenterTestBase {
    private BagDetailActivity activity;

    /** The rows as shown: type, amount and, where shown, the audit state. */
    static String rows(BagDetailActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.bagdetail_list)).getRefreshableView();
        // The pull-to-refresh list sets a wrapping adapter; the wrapped one holds the data rows.
        Adapter adapter = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        String s = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh by getView with no recycled view, so rows scrolled off
            // screen are read too.
            View row = adapter.getView(i, null, list), audit = row.findViewById(R.id.item_bag_auditStatus);
            s += " " + text(row.findViewById(R.id.item_bag_type)) + text(row.findViewById(R.id.item_bag_price))
                    + (audit.getVisibility() == View.VISIBLE ? text(audit) : "");
        }
        return s.trim();
    }

    /** Scrolls to the end of the list and drags it on up, as a finger does, until the reply came. */
    private void pullUp() throws Exception {
        PullToRefreshListView list = activity.findViewById(R.id.bagdetail_list);
        // Scrolls near the end first, so the drag below starts from the bottom of the list.
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The finger starts 10 px above the list's bottom edge.
        int x = 100, y = list.getHeight() - 10;
        // Twelve events: down at step 0, up at step 11, moves in between. Each is 10 ms later and
        // 40 px higher, so the finger rises 440 px over 110 ms.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x, y - i * 40, 0));
        }
        // Lets the release and the load it starts run before polling for the refresh to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !list.isRefreshing());
    }

    @Test
    public void rowsWithAuditStatePagedByPullingUp() throws Exception {
        // A recharge of 50 is ordered. The notify with SUCCESS for its prepay id then marks it
        // paid, so it shows as "充值+50.0".
        String prepay = call(HttpUrl.BalanceRecharge_Url + "&amount=50&paytype=1", new ResRechargeWx()).data.WxResponse.prepayid;
        new URL(System.getProperty("yuepark.server") + "/api/WxNotify?result_code=SUCCESS&prepayid=" + prepay).openStream().close();
        // Ten withdrawals of 1 fill the first page exactly, so the earlier recharge lands on page
        // two.
        for (int i = 0; i < 10; i++) {
            call(HttpUrl.ApplyCashOut_Url + "&amount=1", new ResBase());
        }
        activity = Robolectric.buildActivity(BagDetailActivity.class).setup().get();
        String page1 = " 提现-1.0申请中".repeat(10).trim();
        waitFor(() -> rows(activity).equals(page1));
        pullUp();
        assertEquals(page1 + " 充值+50.0", rows(activity));
        pullUp(); // past the end: nothing more
        assertEquals(page1 + " 充值+50.0", rows(activity));
    }

    @Test
    public void aFailedPullUpKeepsTheRowsAndIsAskedAgain() throws Throwable {
        for (int i = 0; i < 11; i++) {
            call(HttpUrl.ApplyCashOut_Url + "&amount=1", new ResBase());
        }
        activity = Robolectric.buildActivity(BagDetailActivity.class).setup().get();
        // Rows hold no spaces, so splitting the trimmed string on spaces gives one part per row,
        // here ten.
        waitFor(() -> rows(activity).split(" ").length == 10);
        // The pull made while offline fails. The list must stay shown with its rows, and the same
        // page is asked for again on the next pull.
        offline(this::pullUp);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bagdetail_list).getVisibility());
        pullUp();
        // Back online, the retried pull brings the eleventh withdrawal.
        assertEquals(11, rows(activity).split(" ").length);
    }

    @Test
    public void noRowsShowsTheEmptyNote() throws Exception {
        activity = Robolectric.buildActivity(BagDetailActivity.class).setup().get();
        // No recharge or withdrawal was made, so the empty note replaces the list.
        waitFor(() -> activity.findViewById(R.id.bagdetail_empty).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.bagdetail_list).getVisibility());
    }
}
