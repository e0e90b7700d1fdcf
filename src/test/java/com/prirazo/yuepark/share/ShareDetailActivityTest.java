/*
 * Drives the owner's share-income screens against the test server. Each test signs in, opens the
 * detail list from the summary screen and waits for pages that load asynchronously. The paging
 * test seeds eleven income rows, so the first page holds ten and one pull-up brings the last; a
 * second pull-up must add nothing. The empty case seeds no income and expects the empty view in
 * place of the list. pullUp fakes a finger drag, so the pull-to-refresh list loads its next page
 * through the same gesture a user makes.
 */
package com.prirazo.yuepark.share;

import static com.prirazo.yuepark.share.ShareActivityTest.open;
import static com.prirazo.yuepark.share.ShareActivityTest.othersPark;
import static com.prirazo.yuepark.share.ShareActivityTest.summary;
import static com.prirazo.yuepark.share.ShareActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** The owner's share income, ten rows a page, the next page on pulling up at the end. */
public class ShareDetailActivityTest extends ServerTestBase {
    @Before
    public void signedIn() {
        // Runs before each test, so every screen opens with a signed-in owner.
        signIn();
    }

    /** Scrolls to the end of the list and drags it up. */
    private static void pullUp(PullToRefreshListView view) throws Exception {
        ListView list = view.getRefreshableView();
        // The last data row is at count less one less the footers. Selecting it scrolls the list
        // to its end, and the 100 ms idle lets that layout run before the drag starts.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.9f;
        // The finger goes down at 90% of the height. It then makes ten moves of 40 px, one every
        // 10 ms, and lifts 400 px above the start at 120 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        // The one-second idle lets the release run on the main looper. Then the test waits until
        // the refresh, and with it the page load, has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !view.isRefreshing());
    }

    /** The rows, less the header and footer that the pull adds. */
    private static int rows(ListView list) {
        // For example, ten data rows plus one header and one footer give a count of 12, and this
        // returns 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String row(ListView list, int id) {
        // Child 0 is the list's header.
        return ((TextView) list.getChildAt(1).findViewById(id)).getText().toString();
    }

    @Test
    public void incomeRowsComeTenAPageAndPullingUpAddsTheNext() throws Exception {
        // The summary total comes from eleven rows of +3.0 each: 11 × 3.0 = 33.00.
        othersPark(11);
        ShareActivity summary = summary();
        assertEquals("我的收入：33.00元", text(summary, R.id.share_income));
        ShareDetailActivity detail = open(summary, R.id.share_incomedetail, ShareDetailActivity.class);
        PullToRefreshListView view = detail.findViewById(R.id.sharedetail_list);
        ListView list = view.getRefreshableView();
        // The first page arrives asynchronously and holds ten of the eleven rows.
        waitFor(() -> rows(list) == 10);
        assertEquals("*****001号车位", row(list, R.id.item_sharedetail_berthno));
        assertEquals("+3.0元", row(list, R.id.item_sharedetail_price));
        assertEquals("用户：1390******", row(list, R.id.item_sharedetail_user));
        assertTrue(row(list, R.id.item_sharedetail_duration).matches("时段：\\d{4}-.+~\\d{4}-.+"));

        // The second page holds the one remaining row.
        pullUp(view);
        waitFor(() -> rows(list) == 11);
        pullUp(view); // past the end
        assertEquals(11, rows(list));
        // With rows present, the empty view stays hidden.
        assertFalse(detail.findViewById(R.id.sharedetail_empty).isShown());
    }

    @Test
    public void noIncomeShowsTheEmptyView() throws Exception {
        ShareDetailActivity detail = open(summary(), R.id.share_incomedetail, ShareDetailActivity.class);
        // Nothing was seeded, so the load ends with the empty view shown and the list gone.
        waitFor(() -> detail.findViewById(R.id.sharedetail_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.sharedetail_list).getVisibility());
    }
}
