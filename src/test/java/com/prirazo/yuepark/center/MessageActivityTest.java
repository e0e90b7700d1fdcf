/*
 * Tests the messages screen, which loads ten messages per page and loads the next page when the
 * user pulls up. Messages are made on the server by calling its friend-share endpoint twelve
 * times, giving one full page and two extra rows. The pull-up is triggered by calling the
 * library's private listener through reflection rather than by touch events. Other tests cover a
 * failed pull while offline, after which a retry still works, and an empty list, which shows the
 * empty note instead.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The user's messages, paged by pulling up. */
public class MessageActivityTest extends ServerTestBase {
    /**
     * Set by each test after the screen opens; rows() and pullUp() read it.
     */
    private PullToRefreshListView list;

    @Before
    public void signedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        signIn();
    }

    /** Rows shown, without the list's loading header and footer. */
    private int rows() {
        ListView lv = list.getRefreshableView();
        // The ListView's adapter count includes its header and footer views, so they are taken off
        // to count only messages.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** What releasing a pull from the list's end does. */
    @SuppressWarnings("unchecked")
    private void pullUp() throws Exception {
        // PullToRefreshBase keeps the listener in the private field mOnRefreshListener2; calling
        // onPullUpToRefresh on it directly gives the screen's load-more logic without a drag
        // gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
    }

    /** Twelve messages: each (un)share of berth 6 leaves the user one. */
    private static void twelveMessages() {
        for (int i = 0; i < 12; i++) {
            // i % 2 * 2 gives type 0 for even i and type 2 for odd i, so i = 0 gives 0, i = 1
            // gives 2, and the twelve calls are six of each.
            String url = HttpUrl.FriendShare_Url + "&mobileno=" + USER + "&berthidlist=6&type=" + (i % 2 * 2);
            call(url);
        }
    }

    @Test
    public void homeEntryShowsMessagesPagedByPullingUp() throws Exception {
        twelveMessages();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_message).performClick();
        MessageActivity messages = next(main, MessageActivity.class);
        list = messages.findViewById(R.id.message_list);
        // The first page holds ten of the twelve messages.
        waitFor(() -> rows() == 10);
        // Adapter position 1 is the first message row, just after the header that rows()
        // subtracts.
        View first = list.getRefreshableView().getAdapter().getView(1, null, list);
        assertEquals("已取消好友分享", ((TextView) first.findViewById(R.id.item_message_content)).getText().toString());

        pullUp();
        waitFor(() -> rows() == 12);
        // A third pull finds nothing more: the refresh ends and the count stays at 12.
        pullUp();
        waitFor(() -> !list.isRefreshing());
        assertEquals(12, rows());
    }

    @Test
    public void aFailedPullUpKeepsTheMessagesAndIsAskedAgain() throws Throwable {
        twelveMessages();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = messages.findViewById(R.id.message_list);
        waitFor(() -> rows() == 10);
        offline(() -> {
            pullUp();
            // While offline the pull fails with the network toast instead of loading a page.
            waitFor(() -> "您的网络好像不给力！".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The list is not swapped for the empty note after the failure, and the retry below loads
        // the same second page.
        assertEquals(View.VISIBLE, list.getVisibility());
        pullUp();
        waitFor(() -> rows() == 12);
    }

    @Test
    public void noMessagesShowsTheEmptyNote() throws Exception {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = messages.findViewById(R.id.message_list);
        // With no messages the screen shows the empty note and hides the list.
        waitFor(() -> messages.findViewById(R.id.message_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
