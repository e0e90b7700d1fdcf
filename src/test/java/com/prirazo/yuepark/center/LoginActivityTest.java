/*
 * Drives the login, registration and forgotten-password screens end to end against the ParkServer
 * that ServerTestBase provides, by typing into fields, tapping views and checking field errors,
 * toasts and finished screens. Before each test, permissions are granted and the device token is
 * cleared, so the phoneA and phoneB tokens from the new-device test do not carry into other tests.
 * SMS codes are read by reflection from the server's private store, so a test can type the exact
 * code the server will accept. Registration and password reset start from LoginActivity, and the
 * login screen is then checked to see that the new account or password works.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import server.ParkServer;

/** Register, log in (with the new-device check) and reset a forgotten password. */
public class LoginActivityTest extends ServerTestBase {
    /**
     * Runs before every test: grants the runtime permissions the screens may ask for, so no
     * permission prompt stops a flow.
     */
    @Before
    public void grantAndForgetDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Clears the token on the UserInfo that buildLoginInfo(null) hands back, so a test that
        // sets no token logs in with none.
        UserInfo.buildLoginInfo(null).device_token = null;
    }

    /** The code the server sent to the phone by SMS. */
    @SuppressWarnings("unchecked")
    private String sms(String mobile) throws Exception {
        // ParkServer keeps its state in a private field st, and that object holds a safecodes map
        // keyed by mobile number; get returns null if no code was requested for that number.
        Field st = ParkServer.class.getDeclaredField("st");
        st.setAccessible(true);
        Object store = st.get(server);
        Field codes = store.getClass().getDeclaredField("safecodes");
        codes.setAccessible(true);
        return ((Map<String, String>) codes.get(store)).get(mobile);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        // getError() is null when the screen set no error, so this throws NullPointerException and
        // fails the test instead of returning a message.
        return ((EditText) a.findViewById(id)).getError().toString();
    }

    private static void toastIs(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text)); // a later toast of a screen left open by another test may follow it
    }

    private static LoginActivity open() {
        // setup() takes the activity through create, start, resume and visible, opening the login
        // screen directly rather than through MainActivity.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Only fills and taps; the server's answer comes back asynchronously, so callers wait on a
     * toast or on isFinishing afterwards.
     */
    private static void logIn(LoginActivity login, String pwd) {
        type(login, R.id.login_phone_num, USER);
        type(login, R.id.ed_login_code, pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Requests a code with the given button and waits for its countdown to show. */
    private static void sendCode(Activity a, int button) throws Exception {
        TextView b = a.findViewById(button);
        b.performClick();
        // The toast means the server accepted the request, so sms() can find the code after this
        // returns.
        toastIs("验证码已发送，请注意查收");
        waitFor(() -> b.getText().toString().startsWith("重新发送("));
        // The button stays disabled for the countdown, so a second request cannot be sent while it
        // runs.
        assertFalse(b.isEnabled());
    }

    @Test
    public void homeEntryLogsInAndTheLoginSurvivesRestart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_user).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // Login stays disabled until both fields hold text.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        // A seven-digit number fails the phone check on the screen itself, so no request is sent
        // and the field gets the error.
        type(login, R.id.login_phone_num, "1380000");
        type(login, R.id.ed_login_code, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号!", error(login, R.id.login_phone_num));

        logIn(login, "654321");
        // A wrong password is rejected by the server, and the screen stays open.
        toastIs("密码错误");
        logIn(login, "123456");
        // "123456" is the password the server holds for USER; on success the screen shows the
        // toast, sets RESULT_OK and finishes.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Resets the user in memory and reruns the application's onCreate, so the assertion shows
        // that the login was saved and read back at startup, not just kept in memory.
        UserInfo.buildLoginInfo(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(USER, UserInfo.sharedUserInfo().mobilenumber);
    }

    @Test
    public void newDeviceIsLetInAfterTheSmsCode() throws Exception {
        UserInfo.sharedUserInfo().device_token = "phoneA"; // as MainActivity sets it from each phone's push agent
        // A first login from phoneA, so that the next login from phoneB is the one that counts as
        // coming from another device.
        LoginActivity first = open();
        logIn(first, "123456");
        waitFor(first::isFinishing);

        UserInfo.sharedUserInfo().device_token = "phoneB";
        LoginActivity login = open();
        View row = login.findViewById(R.id.login_verification_view);
        // The verification row stays hidden until the server asks for it after the password step.
        assertEquals(View.GONE, row.getVisibility());
        logIn(login, "123456");
        waitFor(() -> row.getVisibility() == View.VISIBLE);
        assertEquals("当前设备不是您的常用设备，请验证手机号后登录", ShadowToast.getTextOfLatestToast());

        // With the row shown and the code empty, the screen stops at its own check and sends
        // nothing.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码!", error(login, R.id.ed_login_verification));
        sendCode(login, R.id.login_get_verification);
        // A code of "x" reaches the server and is refused, and the row stays visible for another
        // try.
        type(login, R.id.ed_login_verification, "x");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The real code comes from the server's store, the one sendCode just asked for.
        type(login, R.id.ed_login_verification, sms(USER));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredAccountIsLoggedIn() throws Exception {
        String phone = "13900000001";
        LoginActivity login = open();
        login.findViewById(R.id.common_text).performClick();
        // The intent is kept so the registration result can be handed back to login by hand at the
        // end; Robolectric does not return results between activities on its own.
        Intent asked = shadowOf(login).peekNextStartedActivity();
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.register_phone_num, phone);
        sendCode(reg, R.id.register_get_verification);
        type(reg, R.id.ed_register_verification, sms(phone));
        // "abc" is too short, but the agreement check runs first, so the first tap only gives the
        // agreement toast.
        type(reg, R.id.ed_register_code, "abc");
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.register_check).performClick();
        reg.findViewById(R.id.btn_register).performClick();
        // With the box ticked, the three-character password now fails the 6-to-16 length rule.
        assertEquals("请输入6-16位的密码", error(reg, R.id.ed_register_code));
        type(reg, R.id.ed_register_code, "abcdef");
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);

        // Passes the register screen's result code and intent into the login screen's result
        // handler, which closes login with the new phone number signed in.
        shadowOf(login).receiveResult(asked, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals(phone, UserInfo.sharedUserInfo().mobilenumber);
    }

    @Test
    public void resetPasswordLogsIn() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.login_retrieve_code).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.password_phone_num, USER);
        sendCode(forget, R.id.password_get_verification);
        type(forget, R.id.ed_password_verification, sms(USER));
        // Five characters is one short of the six-character minimum.
        type(forget, R.id.ed_password_code, "12345");
        forget.findViewById(R.id.btn_password_sure).performClick();
        assertEquals("请输入6-16位的密码", error(forget, R.id.ed_password_code));
        type(forget, R.id.ed_password_code, "newpass1");
        forget.findViewById(R.id.btn_password_sure).performClick();
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());

        // The login screen from before the reset is reused; the old password is now refused and
        // only the new one signs in.
        logIn(login, "123456");
        toastIs("密码错误");
        logIn(login, "newpass1");
        waitFor(login::isFinishing);
        assertTrue(UserInfo.isSignIned());
    }
}
