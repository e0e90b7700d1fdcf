/*
 * Signs a user in by phone number and password, and handles an extra verification step the server
 * can demand. Clicks validate the fields and send GET requests through RequstClient, and every
 * response comes back to the one ResultHandler field, which dispatches on msg.what (success,
 * failure or countdown tick) and on msg.arg1 (0 safe code, 1 login, 2 mobile change). A login
 * failure carrying the login_unuse_remind text sets vaild_state, so the next login first checks an
 * SMS code and requests the mobile change, whose success sends the login again. A Timer drives the
 * resend countdown by posting messages to the same handler.
 */
package com.prirazo.yuepark.center;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResLogin;
import com.prirazo.yuepark.data.ResSafeCode;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements TextWatcher {

    /**
     * 验证码，手机号码，登录，注册,主账号，忘记密码，返回，密码框，验证码布局
     **/
    private EditText vaild_code, phone_num, code;
    private Button btn_vaild_code, login;
    private TextView regist, forget, title;
    private ImageView back;
    private View backview, vaildcode_view;
    private Context context;
    /**
     * Trimmed field values from the last login or code request; the mobile-change success branch
     * reuses str_num and str_code to log in again, and onActivityResult overwrites them with the
     * registration result.
     */
    private String str_num, str_code, str_vaild_code;
    private ResLogin resLogin;
    /**
     * Used both as the request code for the register screen and as the request id of the safe-code
     * request; the two never mix because one arrives in onActivityResult and the other in
     * msg.arg1.
     */
    public final int TYPE_RESULT = 0;
    /**
     * safecode holds the last code the server returned, for comparison with the typed one, and
     * stays null until a code request succeeds; pwMD5 keeps the hash of the password last sent to
     * login.
     */
    private String safecode, pwMD5 = "";
    /**
     * Seconds left in the resend countdown, reset to 60 for each code sent; the timer thread
     * decrements it and the handler reads it for the label.
     */
    private int time = 60;
    private Timer timer = null;
    /**
     * Becomes true only when a login fails with the login_unuse_remind message; from then on
     * login() demands a verification code instead of logging in directly.
     */
    private Boolean vaild_state = false;
    /**
     * msg.what values the countdown timer posts to handler: TIMETASK on each tick, TIMEOVER once
     * time has reached 0.
     */
    public final int TIMETASK = 0;
    public final int TIMEOVER = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setFinishStyle(FinishStyle.FINISH_DISMISS);
        context = this;
        // Permission is requested before the views are built; denying READ_PHONE_STATE finishes
        // the activity (see getPermission).
        getPermission();
        initViews();
    }

    private void initViews() {
        back = findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = findViewById(R.id.common_tiltle);
        regist = findViewById(R.id.common_text);
        forget = findViewById(R.id.login_retrieve_code);
        phone_num = findViewById(R.id.login_phone_num);
        code = findViewById(R.id.ed_login_code);
        login = findViewById(R.id.btn_login);
        vaildcode_view = findViewById(R.id.login_verification_view);
        btn_vaild_code = findViewById(R.id.login_get_verification);
        vaild_code = findViewById(R.id.ed_login_verification);
        ButtonUtility.setButtonFocusChanged(login);
        ButtonUtility.setButtonFocusChanged(btn_vaild_code);
        regist.setVisibility(View.VISIBLE);
        regist.setText("注册");
        title.setText("约泊停车");
        // The login button starts disabled and only onTextChanged enables it, once both phone and
        // password have text.
        login.setEnabled(false);
        login.setBackgroundResource(R.drawable.unclick_btn_shape);
        // Both fields share this activity as TextWatcher, so any edit in either one re-evaluates
        // the login button.
        code.addTextChangedListener(this);
        phone_num.addTextChangedListener(this);
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
        regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, RegisterActivity.class);
                // Started for a result so that onActivityResult can log in straight away with the
                // number and password the register screen returns.
                startActivityForResult(i, TYPE_RESULT);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        regist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setTextAlpha(regist, event.getAction(), context);
                return false;
            }
        });

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ForgetPasswordActivity.class);
                pushActivity(i);
            }
        });

        forget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tints the label while pressed and restores it on release; returning false leaves
                // the click to the OnClickListener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    forget.setTextColor(context.getResources().getColor(R.color.text_sel));
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    forget.setTextColor(context.getResources().getColor(R.color.light_gray));
                }

                return false;
            }
        });

        btn_vaild_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              get_vaild_code();

            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }


    /**
     * Fetches a verification code for the typed number; only the trimmed length is checked, so any
     * 11 characters are sent, while a 10-digit number just shows an error on the field.
     */
    private void get_vaild_code() {
        str_num = phone_num.getText().toString().trim();
        if (str_num.length() != 11) {
            Spanned html = Html.fromHtml("<font color='black'>请输入正确的手机号!</font>");
            phone_num.setError(html);
        } else {
            requestSafeCode(str_num);
        }
    }

    //登录事件
    private void login() {
        // Re-validates although the button is only enabled with text in both fields, because these
        // checks use trimmed text: a password of only spaces enables the button but trims to ""
        // and shows the password error.
        str_num = phone_num.getText().toString().trim();
        str_code = code.getText().toString().trim();
        str_vaild_code = vaild_code.getText().toString().trim();
        if (str_num.length() != 11) {
            Spanned html = Html.fromHtml("<font color='black'>请输入正确的手机号!</font>");
            phone_num.setError(html);
        } else if (str_code.equals("")) {
            Spanned html = Html.fromHtml("<font color='black'>请输入密码</font>");
            code.setError(html);
        } else {
            // In verification mode the typed code is compared with safecode on the device, and
            // only a match sends the mobile-change request. If no code was fetched, safecode is
            // null, equals returns false and the error toast is shown.
            if (vaild_state) {
                if (TextUtils.isEmpty(str_vaild_code)) {
                    Spanned html = Html.fromHtml("<font color='black'>请输入验证码!</font>");
                    vaild_code.setError(html);
                } else {
                    if (!str_vaild_code.equals(safecode)) {
                        toast(getResources().getString(R.string.vaildcode_err_remind));
                    } else {
                        requestMobilecode(str_num);
                    }
                }

            } else {
                // Normal path: the login request is sent directly.
                ReuqestLogin(str_num, str_code, context);
            }
        }
    }


    //获取手机使用权限
    private void getPermission() {
        // Acp asks for READ_PHONE_STATE; granting needs no action, but a denial closes the login
        // screen.
        Acp.getInstance(context).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE).build(),
                new AcpListener() {

                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        finish();
                    }

                });
    }

    /**
     * 请求更改主账号
     *
     * @param mobileno
     */
    private void requestMobilecode(String mobileno) {
        // Request id 2; on success the handler repeats the login with str_num and str_code, so
        // those fields must still hold the values login() read.
        String url = HttpUrl.ChangeMobilecode_Url + "&mobileno=" + mobileno;
        RequstClient.get(this, url, new HttpResponseHandler(this, handler, 2, new ResBase(), null));
    }

    /**
     * 请求验证码
     *
     * @param mobileno
     */
    private void requestSafeCode(String mobileno) {
        String url = HttpUrl.Getsafecode_Url + "&mobileno=" + mobileno;
        // Request id 0 (TYPE_RESULT); success stores safecode and starts the countdown.
        RequstClient.get(this, url, new HttpResponseHandler(this, handler, TYPE_RESULT, new ResSafeCode(), ""));
    }

    /**
     * 请求登录
     *
     * @param mobileno
     * @param pw
     * @param context
     */
    private void ReuqestLogin(String mobileno, String pw, Context context) {
        // The password is sent as an MD5 hash, kept in pwMD5, together with the device token from
        // UserInfo; request id 1 routes the response to the login branches.
        pwMD5 = MathsUtil.GetMD5Code(pw);
        String url = HttpUrl.Login_Url + "&mobileno=" + mobileno + "&pwd=" + pwMD5 + "&device_tokens=" + UserInfo.sharedUserInfo().device_token;
        RequstClient.get(this, url, new HttpResponseHandler(context, handler, 1, new ResLogin(), "正在登录..."));
    }

    /**
     * One handler serves all three requests and the countdown; each HttpResponseHandler gets its
     * request id as third argument, and the branches below read it back from msg.arg1.
     */
    private ResultHandler handler = new ResultHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMETASK:
                    // The label shows time as read when this message is handled, so it can already
                    // be one lower than when it was posted, since the timer thread decrements
                    // right after sending.
                    btn_vaild_code.setText("重新发送(" + Integer.toString(time) + ")");
                    btn_vaild_code.setBackgroundColor(getResources().getColor(R.color.message));
                    break;
                // The timer keeps posting TIMEOVER every second while time is 0, so cancelling it
                // here ends the loop, and nulling the field marks that no countdown is running.
                case TIMEOVER:
                    btn_vaild_code.setEnabled(true);
                    btn_vaild_code.setBackgroundResource(R.drawable.common_btn_shape);
                    btn_vaild_code.setText("重新获取");
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = null;
                    break;
                case ResultHandler.RESPONSE_FAIL:
                    if (msg.arg1 == 1) {  //登录
                        ResLogin res = (ResLogin) msg.obj;
                        // Only this exact server message switches to verification mode; other
                        // login failures get no handling here.
                        if (res.msg.equals(getResources().getString(R.string.login_unuse_remind))) {
                            vaild_state = true;
                            vaildcode_view.setVisibility(View.VISIBLE);
                        }
                    } else if (msg.arg1 == 0) {
                        ResSafeCode res = (ResSafeCode) msg.obj;
                        toast(res.msg);
                    } else if (msg.arg1 == 2) {
                        ResBase res = (ResBase) msg.obj;
                        toast(res.msg);
                    }
                    break;
                case ResultHandler.RESPONSE_SUCCESS:
                    if (msg.arg1 == 0) {
                        toast(getResources().getString(R.string.vaildcode_send_remind));
                        ResSafeCode res = (ResSafeCode) msg.obj;
                        safecode = res.data.safecode;
                        // The button stays disabled until TIMEOVER. Worked count: time starts at
                        // 60, ticks run at 0 ms and then every 1000 ms, each posting TIMETASK and
                        // decrementing, so after the tick at 59 s time is 0 and the tick at 60 s
                        // posts TIMEOVER.
                        btn_vaild_code.setEnabled(false);
                        timer = new Timer();
                        time = 60;
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (time > 0) {
                                    handler.sendEmptyMessage(TIMETASK);
                                    time--;
                                } else if (time == 0) {
                                    handler.sendEmptyMessage(TIMEOVER);
                                }
                            }
                        }, 0, 1000);
                    } else if (msg.arg1 == 1) {
                        resLogin = (ResLogin) msg.obj;
                        // Stores the account under the returned login name and saves it before
                        // reporting RESULT_OK to the caller and closing.
                        UserInfo.buildLoginInfo(resLogin.data.loginname);
                        UserInfo.sharedUserInfo().saveAccountInfo();
                        toast(getResources().getString(R.string.login_success_remind));
                        setResult(RESULT_OK);
                        LoginActivity.this.finish();

                    } else if (msg.arg1 == 2) {
                       // The mobile change succeeded, so the original login is sent again with the
                       // saved number and password.
                       ReuqestLogin(str_num,str_code,context);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //注册
        if (resultCode == RESULT_OK && requestCode == TYPE_RESULT) {
            // Auto-login after registration using the mobileno and pwd extras; the password is
            // hashed inside ReuqestLogin like a typed one, and the request gets a null context
            // instead of this activity.
            str_num = data.getStringExtra("mobileno");
            str_code = data.getStringExtra("pwd");
            ReuqestLogin(str_num, str_code, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled only while both fields have at least one character; the text is not trimmed
        // here, so spaces count.
        if (phone_num.getText().toString().length() > 0 && code.getText().length() > 0) {
            login.setEnabled(true);
            login.setBackgroundResource(R.drawable.login_btn_shape);

        } else {
            login.setEnabled(false);
            login.setBackgroundResource(R.drawable.unclick_btn_shape);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
