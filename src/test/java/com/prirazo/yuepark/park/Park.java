package com.prirazo.yuepark.park;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers of the parking tests. */
public final class Park {
    private Park() {
    }

    /** The home screen of the signed-in USER, the install's permissions granted. */
    public static MainActivity home() throws Exception {
        UserInfo.buildLoginInfo("13800000000");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity.arrears_state = false;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first card: scan, or the current order. */
    public static View card(MainActivity main) {
        return (View) main.findViewById(R.id.page_sweep_sweepview).getParent();
    }

    /** Taps the card until the current order has come and a tap opens a screen. */
    public static void tapCard(MainActivity main) throws Exception {
        ServerTestBase.waitFor(() -> card(main).performClick() && shadowOf(main).peekNextStartedActivity() != null);
    }

    public static CurrentOrderActivity currentOrder() throws Exception {
        MainActivity main = home();
        tapCard(main);
        CurrentOrderActivity order = ServerTestBase.next(main, CurrentOrderActivity.class);
        ServerTestBase.waitFor(() -> order.findViewById(R.id.currentorder_infoview).isShown());
        return order;
    }

    /** waitFor, the main looper's clock running 50 ms a step for the screens' delays. */
    public static void settle(Callable<Boolean> condition) throws Exception {
        ServerTestBase.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    public static String started(Activity a) throws Exception {
        settle(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String dialog(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Calls the server for USER as the app does. */
    public static String callAsUser(String url, String... params) throws Exception {
        url += "&mobileno=13800000000&" + String.join("&", params);
        return ServerTestBase.call(url);
    }

    /** USER parks on berth A-001 (lock password 20170001) of park 1, as a scan does. */
    public static void parked() throws Exception {
        callAsUser(HttpUrl.BerthCodeApply_Url, "code=000010010001");
        callAsUser(HttpUrl.Setberthstatus_Url, "parkPwd=20170001", "machineStatus=1");
    }
}
