/*
 * Checks that the logout screen, opened directly with a signed-in account, signs out and also
 * clears the saved account, so reading storage back gives no mobile number.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The local logout screen, started on its own. */
public class LogoutActivityTest extends ServerTestBase {
    @Test
    public void exitSignsOutLocally() {
        signIn();
        // Saves the account first, so the reload at the end shows that logout cleared the stored
        // copy and not only the one in memory.
        UserInfo.sharedUserInfo().saveAccountInfo();
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        logout.findViewById(R.id.btn_exit).performClick();
        assertEquals("您已安全退出", ShadowToast.getTextOfLatestToast());
        assertTrue(logout.isFinishing());
        assertFalse(UserInfo.isSignIned());
        // Reloads from storage; a null number means nothing of the account is left there.
        UserInfo.sharedUserInfo().getAccountInfo();
        assertNull(UserInfo.sharedUserInfo().mobilenumber);
    }
}
