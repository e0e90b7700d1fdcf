/*
 * Lets a signed-in user change the login password. The confirm button is enabled only while all
 * three fields hold text; a click then validates old, new and confirmation in that order, shows
 * the first failure as a field error, and sends the change request only when every check passes.
 * Both passwords go to the server as MD5 hashes with the stored mobile number, and the single
 * handler either reports success and closes the screen or toasts the server's message.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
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
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;

public class LoginPasswordActivity extends BaseActivity implements TextWatcher {

    private ImageView back;
    private View backview;
    private EditText old_code, new_code, sure_code;
    private Button sure;
    private TextView title;
    private String old_pwd, new_pwd, sure_pwd;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginpassword);
        context = this;
        initViews();
    }

    private void initViews() {
        back = findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = findViewById(R.id.common_tiltle);
        old_code = findViewById(R.id.change_login_oldcode);
        new_code = findViewById(R.id.change_login_newcode);
        sure_code = findViewById(R.id.change_sure_code);
        sure = findViewById(R.id.btn_change_sure);

        title.setText("修改密码");
        ButtonUtility.setButtonFocusChanged(sure);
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
        // Starts disabled; onTextChanged enables it once all three fields, each watched by this
        // activity, are non-empty.
        sure.setBackgroundResource(R.drawable.unclick_btn_shape);
        sure.setEnabled(false);
        sure_code.addTextChangedListener(this);
        new_code.addTextChangedListener(this);
        old_code.addTextChangedListener(this);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run on trimmed text and stop at the first failure. Old and new passwords
                // must be 6 to 16 characters, so a 5-character old password such as "12345" fails
                // here before the new one is looked at; the confirmation is only checked for being
                // non-empty and equal to the new one.
                old_pwd = old_code.getText().toString().trim();
                new_pwd = new_code.getText().toString().trim();
                sure_pwd = sure_code.getText().toString().trim();
                if (old_pwd.equals("")) {
                    Spanned html = Html.fromHtml("<font color='black'>请输入原登录密码</font>");
                    old_code.setError(html);
                } else if (old_pwd.length() < 6 || old_pwd.length() > 16) {
                    Spanned html = Html.fromHtml("<font color='black'>请输入6-16位登录密码</font>");
                    old_code.setError(html);
                } else {
                    if (new_pwd.equals("")) {
                        Spanned html = Html.fromHtml("<font color='black'>请输入密码</font>");
                        new_code.setError(html);
                    } else if (new_pwd.length() < 6 || new_pwd.length() > 16) {
                        Spanned html = Html.fromHtml("<font color='black'>请输入6-16位登录密码</font>");
                        new_code.setError(html);
                    } else {
                        if (sure_pwd.equals("")) {
                            Spanned html = Html.fromHtml("<font color='black'>请输入密码</font>");
                            sure_code.setError(html);
                        } else {
                            if (!new_pwd.equals(sure_pwd)) {
                                Spanned html = Html.fromHtml("<font color='black'>两次输入密码不匹配</font>");
                                // On a mismatch both new and confirmation fields are cleared so
                                // they must be typed again; clearing fires onTextChanged, which
                                // disables the button until both are refilled.
                                sure_code.setText("");
                                new_code.setText("");
                                sure_code.setError(html);
                            } else {
                                // sure_pwd equals new_pwd at this point, so passing either one
                                // sends the same new password.
                                RequestChangePwd(old_pwd,sure_pwd);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * 修改登录密码接口
     * @param oldpwd
     * @param newpwd
     */
    private void RequestChangePwd(String oldpwd,String newpwd){
        // The mobile number comes from the shared UserInfo, so this screen relies on an earlier
        // login having filled it; old and new passwords are each hashed with MD5 before being
        // appended.
        String url = HttpUrl.ChangePwd_Url+"&mobilenumber="+UserInfo.sharedUserInfo().mobilenumber+"&oldpwd="+MathsUtil.GetMD5Code(oldpwd)+
                "&newpwd="+MathsUtil.GetMD5Code(newpwd);
        RequstClient.get(LoginPasswordActivity.this, url, new HttpResponseHandler(this,handler,0,new ResBase(),null));
    }


    /**
     * Only one kind of request is made here, so the handler dispatches on msg.what alone and
     * ignores the request id in arg1.
     */
    private ResultHandler handler = new ResultHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ResultHandler.RESPONSE_SUCCESS) {
                toast(getResources().getString(R.string.changecode_success_remind));
                LoginPasswordActivity.this.finish();
            }else if (msg.what == ResultHandler.RESPONSE_FAIL) {
                ResBase res = (ResBase) msg.obj;
                toast(res.msg);
            }

        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses untrimmed lengths, so spaces enable the button; the click handler's trimmed checks
        // then catch them.
        if (old_code.getText().toString().length() > 0 && new_code.getText().toString().length() > 0
                && sure_code.getText().toString().length() > 0) {
            sure.setEnabled(true);
            sure.setBackgroundResource(R.drawable.login_btn_shape);

        } else {
            sure.setBackgroundResource(R.drawable.unclick_btn_shape);
            sure.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
