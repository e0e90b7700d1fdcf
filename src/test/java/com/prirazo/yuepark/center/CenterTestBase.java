package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.ResBalance;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.JsonUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/** The plates and wallet tests: the seeded user signed in, with what they read off screens and server. */
public abstract class CenterTestBase extends ServerTestBase {
    @Before
    public void signedIn() {
        signIn();
        UserInfo.sharedUserInfo().balance = 0;
    }

    /** Sends one request for the user to the server as the app does and returns the parsed reply. */
    static <T extends ResBase> T call(String url, T parser) {
        return (T) JsonUtil.fromJson(call(url + "&mobileno=" + USER), parser.getClass());
    }

    static double balance() throws Exception {
        return call(HttpUrl.QueryBalance_Url, new ResBalance()).data.balance;
    }

    static String text(View view) {
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The view of the dialog shown last, or null. */
    static View inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(id);
    }

    static String dialog(int id) {
        return text(inDialog(id));
    }

    /** The user center, once it shows this balance from the server, opens the wallet, which shows it too. */
    static BagActivity openWallet(String balance) throws Exception {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitFor(() -> text(center.findViewById(R.id.usercenter_account)).equals("账户余额: " + balance + "元"));
        center.findViewById(R.id.usercenter_bagview).performClick();
        BagActivity bag = next(center, BagActivity.class);
        assertEquals(balance, text(bag.findViewById(R.id.bag_balance)));
        return bag;
    }
}
