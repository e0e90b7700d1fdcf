/*
 * Tests the share summary and holds the static helpers the other share tests use. text and dialog
 * read TextViews, and open clicks an entry and returns the screen it started. back hands a
 * picker's result to its caller, tapBerth6 toggles the first berth row, and summary opens a new
 * summary. Waiting relies on the static ShareActivity.resFriend: it is cleared before a summary
 * opens, and the summary counts as loaded once it is set again.
 */
package com.prirazo.yuepark.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.JsonUtil;
import com.prirazo.yuepark.util.MathsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** The share summary, and the helpers the other share tests use. */
public class ShareActivityTest extends ServerTestBase {
    @Before
    public void signedIn() {
        // Clears the value left by an earlier test, so no wait can end on a stale reply.
        ShareActivity.resFriend = null;
        signIn();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a view in the dialog shown last. */
    static String dialog(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Waits for a result dialog (after the request's progress dialog) and returns its text. */
    static String resultDialog() throws Exception {
        // The request's progress dialog comes first, so the wait lasts until the latest dialog
        // holds the result text view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remind_content) != null);
        return dialog(R.id.dialog_remind_content);
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return next(from, screen);
    }

    /** Hands the picker's result back to the screen that opened it. */
    static void back(Activity to, Activity picker) {
        // Replies with the intent the screen started the picker with, plus the picker's own result
        // code and data.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the berth picker from the entry, taps berth 6's mark and confirms. */
    static void tapBerth6(Activity screen, int entry) {
        BerthSelActivity picker = open(screen, entry, BerthSelActivity.class);
        ListView rows = picker.findViewById(R.id.berthsel_berthlist);
        // Berth 6 is taken to be the first row. Each tap toggles its mark, which the friend and
        // cancel tests rely on to take it off and put it back.
        rows.getChildAt(0).findViewById(R.id.item_berthsel_status).performClick();
        // The title bar's text view is the picker's confirm.
        picker.findViewById(R.id.common_text).performClick();
        back(screen, picker);
    }

    /** A freshly opened summary, once its reply has arrived. */
    static ShareActivity summary() throws Exception {
        ShareActivity.resFriend = null;
        ShareActivity summary = Robolectric.buildActivity(ShareActivity.class).setup().get();
        waitFor(() -> ShareActivity.resFriend != null);
        return summary;
    }

    private static void succeed(String url) {
        // Any status other than "1" fails the test at the call that caused it.
        assertEquals("1", JsonUtil.fromJson(call(url), ResBase.class).status);
    }

    /** Another user parks n times on the seeded user's berth 6 (3元 each at park 3), as its lock reports. */
    static void othersPark(int n) throws Exception {
        String other = "13900000009";
        succeed(HttpUrl.Register_Url + "&mobileno=" + other + "&loginpwd=" + MathsUtil.GetMD5Code("123456"));
        for (int i = 0; i < n; i++) {
            // Each parking reports the lock's status 1 and then 0. With n = 2 that is four reports
            // and two 3元 parkings, which gives the 6.00 of income checked below.
            for (int status = 1; status >= 0; status--) {
                succeed(HttpUrl.Setberthstatus_Url + "&mobileno=" + other + "&parkStatus=0&parkPwd=20170006&machineStatus="
                        + status + "&fusestatus=0&tstamp=2017-05-16 17:33:33");
            }
        }
    }

    @Test
    public void homeShareEntryShowsIncomeAndNothingSharedYet() throws Exception {
        othersPark(2);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ShareActivity summary = open(home.get(), R.id.main_parknav, ShareActivity.class);
        home.pause().stop().destroy(); // stops its order polling; the summary stays open
        // The summary's reply may come after the home screen closes, so the test waits for it.
        waitFor(() -> ShareActivity.resFriend != null);

        assertEquals("我的收入：6.00元", text(summary, R.id.share_income));
        for (int id : new int[] {R.id.share_sharefriend, R.id.share_shareberth, R.id.share_payshare_berth,
                R.id.share_sharetime, R.id.share_repeat}) {
            assertEquals("暂无", text(summary, id));
        }
    }

    @Test
    public void moreThanThreeFriendsShowTheFirstThreeAndTheCount() throws Exception {
        FriendShareActivity friends = open(summary(), R.id.share_freeshare, FriendShareActivity.class);
        String[] names = {"甲", "乙", "丙", "丁", "戊"};
        for (int i = 0; i < names.length; i++) {
            // The numbers are the ten-digit prefix plus the index, from 13900000000 to
            // 13900000004.
            FriendShareActivityTest.add(friends, names[i], "1390000000" + i);
        }
        // The berths come chosen when nothing is shared yet, so sharing works without opening the
        // picker.
        friends.findViewById(R.id.friendshare_sure).performClick();
        assertEquals("分享成功！", resultDialog());

        ShareActivity summary = summary();
        // Only the first three names are listed, followed by the total of five.
        assertEquals("甲、乙、丙等5位朋友", text(summary, R.id.share_sharefriend));
        assertEquals("000010030001号车位", text(summary, R.id.share_shareberth));
    }

    @Test
    public void paidShareWithoutRepeatDaysShowsItsHours() throws Exception {
        // Sets the hours directly on the server's berth record and leaves out any repeat days, so
        // the summary shows the hours and "暂无" for the repeat.
        ReflectionHelpers.setField(store("berths", 5), "start", "08:00:00");
        ReflectionHelpers.setField(store("berths", 5), "end", "18:00:00");
        ShareActivity summary = summary();
        assertEquals("08:00:00-18:00:00", text(summary, R.id.share_sharetime));
        assertEquals("暂无", text(summary, R.id.share_repeat));
    }
}
