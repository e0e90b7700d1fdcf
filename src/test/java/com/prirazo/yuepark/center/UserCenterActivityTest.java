/*
 * Tests the user center: the account and balance it shows, the screen each row opens, the two-step
 * logout, the password change, and the FAQ page. Before each test, the device token and the
 * balance are reset, so the 200 shown can only have come from a server fetch. The home screen's
 * private timer field is read by reflection to check that logging out from the center, once its
 * result reaches MainActivity, stops the home screen's polling. The password-change test then logs
 * in with the new password on a fresh login screen.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.park.UserOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The user center, its password change, logout and FAQ. */
public class UserCenterActivityTest extends ServerTestBase {
    private UserCenterActivity center;

    @Before
    public void signedInCenter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        UserInfo.sharedUserInfo().device_token = null;
        // Starting from 0 means the "200.00" the tests wait for must have been fetched from the
        // server.
        UserInfo.sharedUserInfo().balance = 0;
        signIn();
    }

    private void open() {
        center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    /**
     * Reads MainActivity's private timer field; the logout test expects it set while signed in and
     * null after the logout result.
     */
    private static Object timer(MainActivity main) throws Exception {
        Field f = MainActivity.class.getDeclaredField("timer");
        f.setAccessible(true);
        return f.get(main);
    }

    @Test
    public void homeUserEntryShowsAccountAndLogoutStopsPolling() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_user).performClick();
        // Kept so the center's result can be delivered to main by hand.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        center = next(main, UserCenterActivity.class);
        assertEquals(USER, text(R.id.usercenter_usrnum));
        waitFor(() -> text(R.id.usercenter_account).equals("账户余额: 200.00元"));
        assertNotNull(timer(main));

        center.findViewById(R.id.usercenter_quitview).performClick();
        // Cancel closes the logout sheet and leaves the user signed in.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_logout_cancel).performClick();
        assertTrue(UserInfo.isSignIned());
        center.findViewById(R.id.usercenter_quitview).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.dialog_logout_out).performClick();
        assertFalse(sheet.isShowing());
        waitFor(center::isFinishing);
        assertEquals("您已安全退出", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.isSignIned());

        // Delivering the result to main is what clears its timer.
        shadowOf(main).receiveResult(asked, shadowOf(center).getResultCode(), null);
        assertNull(timer(main));
    }

    @Test
    public void fetchesTheBalanceAndEachRowOpensItsScreen() throws Exception {
        open();
        waitFor(() -> text(R.id.usercenter_account).equals("账户余额: 200.00元"));
        // Entries in rows and screens pair up by index; the account row and the bag row both open
        // BagActivity.
        int[] rows = {R.id.view_account, R.id.usercenter_bagview, R.id.usercenter_orderview, R.id.usercenter_lockview,
                R.id.usercenter_carmanageview, R.id.usercenter_codeview, R.id.usercenter_faqview, R.id.usercenter_aboutview};
        Class<?>[] screens = {BagActivity.class, BagActivity.class, UserOrderActivity.class, UserLockActivity.class,
                CarManagerActivity.class, LoginPasswordActivity.class, FAQActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            center.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // screen its own tap started.
            assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        open();
        center.findViewById(R.id.usercenter_codeview).performClick();
        LoginPasswordActivity change = next(center, LoginPasswordActivity.class);
        EditText old = change.findViewById(R.id.change_login_oldcode), neu = change.findViewById(R.id.change_login_newcode),
                sure = change.findViewById(R.id.change_sure_code);
        old.setText("111111");
        neu.setText("abcdef");
        sure.setText("abcdeg");
        change.findViewById(R.id.btn_change_sure).performClick();
        // Mismatched new passwords give an error on the confirm field and empty the new-password
        // field, so it has to be typed again.
        assertEquals("两次输入密码不匹配", sure.getError().toString());
        assertEquals("", neu.getText().toString());
        neu.setText("abcdef");
        sure.setText("abcdef");
        change.findViewById(R.id.btn_change_sure).performClick();
        // "111111" is not the current password; the server refuses it and the screen stays open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // "123456" is USER's current password, and the new fields are left as typed, so this tap
        // succeeds.
        old.setText("123456");
        change.findViewById(R.id.btn_change_sure).performClick();
        waitFor(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Clears the signed-in user so the login screen starts empty and must accept "abcdef".
        UserInfo.clearAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_num)).setText(USER);
        ((EditText) login.findViewById(R.id.ed_login_code)).setText("abcdef");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(USER, UserInfo.sharedUserInfo().mobilenumber);
    }

    @Test
    public void faqRowShowsTheQuestions() {
        open();
        center.findViewById(R.id.usercenter_faqview).performClick();
        Activity faq = next(center, FAQActivity.class);
        assertEquals("常见问题", ((TextView) faq.findViewById(R.id.common_tiltle)).getText().toString());
        faq.findViewById(R.id.common_backview).performClick();
        assertTrue(faq.isFinishing());
    }
}
