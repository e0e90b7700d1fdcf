/*
 * Tests free berth sharing with friends against the test server. Setup signs in, opens the friend
 * screen from the summary and keeps its friend list. add types a friend and waits for the server's
 * success toast, friends reads the nicknames off the laid-out rows, and confirm answers the yes/no
 * dialog. The tests go through adding, deleting, input checks and sharing, then reread the
 * summary.
 */
package com.prirazo.yuepark.share;

import static com.prirazo.yuepark.share.ShareActivityTest.dialog;
import static com.prirazo.yuepark.share.ShareActivityTest.open;
import static com.prirazo.yuepark.share.ShareActivityTest.resultDialog;
import static com.prirazo.yuepark.share.ShareActivityTest.summary;
import static com.prirazo.yuepark.share.ShareActivityTest.tapBerth6;
import static com.prirazo.yuepark.share.ShareActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends are added and deleted, and the owner's berths are shared with them free. */
public class FriendShareActivityTest extends ServerTestBase {
    private FriendShareActivity screen;
    private ListView list;

    @Before
    public void openFromSummary() throws Exception {
        signIn();
        screen = open(summary(), R.id.share_freeshare, FriendShareActivity.class);
        list = screen.findViewById(R.id.friendshare_friendlist);
    }

    /**
     * Fills both fields and taps add without waiting, so checks that the screen answers at once
     * can be read straight after the call.
     */
    private static void type(FriendShareActivity screen, String nickname, String number) {
        ((EditText) screen.findViewById(R.id.friendshare_nickname)).setText(nickname);
        ((EditText) screen.findViewById(R.id.friendshare_phonenum)).setText(number);
        screen.findViewById(R.id.friendshare_add).performClick();
    }

    static void add(FriendShareActivity screen, String nickname, String number) throws Exception {
        // Clearing the last toast stops an earlier "添加成功" from ending the wait before this
        // friend's reply arrives.
        ShadowToast.reset();
        type(screen, nickname, number);
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The nicknames in the list, below its header and above its footer. */
    private String friends() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder names = new StringBuilder();
        // Skips the first child and the last one, the header and the footer. With no friends, the
        // result is "".
        for (int i = 1; i < list.getChildCount() - 1; i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.item_friend_nickname)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private void confirm(String question) {
        assertEquals(question, dialog(R.id.dialog_both_parkapp_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_both_parkapp_sure).performClick();
    }

    @Test
    public void addDeleteFriendsThenShareTheBerthFreeAndCancel() throws Exception {
        add(screen, "老王", "13900000002");
        add(screen, "小李", "13900000003");
        assertEquals("老王 小李", friends());
        // Child 1 is the first friend under the header, 老王.
        list.getChildAt(1).findViewById(R.id.item_friend_del).performClick();
        confirm("你确定要删除朋友老王吗");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小李", friends());
        screen.findViewById(R.id.friendshare_delall).performClick();
        confirm("您确定要删除全部朋友吗？");
        // A count of 2 means only the header and the footer remain.
        waitFor(() -> list.getCount() == 2);
        // Once no friends are left, the delete-all control is hidden.
        assertFalse(screen.findViewById(R.id.friendshare_delall).isShown());
        add(screen, "老张", "13900000004");

        // Nothing is shared yet, so every berth comes chosen; the picker takes it off and on again.
        assertEquals("000010030001号车位", text(screen, R.id.friendshare_selberth));
        tapBerth6(screen, R.id.friendshare_berthsel);
        // The tap took off the only berth, so the screen shows "暂无" and refuses to share.
        assertEquals("暂无", text(screen, R.id.friendshare_selberth));
        screen.findViewById(R.id.friendshare_sure).performClick();
        assertEquals("请选择车位", ShadowToast.getTextOfLatestToast());
        tapBerth6(screen, R.id.friendshare_berthsel);
        screen.findViewById(R.id.friendshare_sure).performClick();
        assertEquals("分享成功！", resultDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remind_sure).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShareActivity summary = summary();
        assertEquals("老张", text(summary, R.id.share_sharefriend));
        assertEquals("000010030001号车位", text(summary, R.id.share_shareberth));

        FriendShareActivity again = open(summary, R.id.share_freeshare, FriendShareActivity.class);
        // Once a share exists, the reopened screen shows the cancel control.
        assertTrue(again.findViewById(R.id.common_text).isShown());
        again.findViewById(R.id.common_text).performClick();
        confirm("是否确定取消分享？");
        assertEquals("取消分享成功！", resultDialog());
        assertEquals("暂无", text(summary(), R.id.share_shareberth));
    }

    @Test
    public void emptyOrMalformedFieldsAndRefusalsShowTheirToasts() throws Exception {
        screen.findViewById(R.id.friendshare_sure).performClick();
        assertEquals("请先添加朋友", ShadowToast.getTextOfLatestToast());
        type(screen, "", "13900000002");
        assertEquals("请输入朋友昵称", ShadowToast.getTextOfLatestToast());
        type(screen, "老王", "");
        assertEquals("请输入朋友手机号", ShadowToast.getTextOfLatestToast());
        // A ten-digit number is refused as malformed before any request is sent.
        type(screen, "老王", "1390000000");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        add(screen, "老王", "13900000002");
        type(screen, "王哥", "13900000002");
        waitFor(() -> "该好友已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The duplicate number is refused, and the list keeps the first nickname.
        assertEquals("老王", friends());
    }

    @Test
    public void nicknameWithAnAmpersandIsSavedWhole() throws Exception {
        add(screen, "老王&小李", "13900000002");
        // Reopening loads the list afresh from the server, so the check covers what was stored and
        // not just what was typed.
        screen = open(summary(), R.id.share_freeshare, FriendShareActivity.class);
        list = screen.findViewById(R.id.friendshare_friendlist);
        assertEquals("老王&小李", friends());
    }
}
