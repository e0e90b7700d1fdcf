/*
 * Registration screen: the user enters an 11-character phone number, requests an SMS code, types
 * the code and a 6 to 16 character password, ticks the agreement box and submits. Both requests
 * pass a tag to HttpResponseHandler (1 for the code, 0 for registration), and the shared handler
 * branches on msg.arg1 with the same values. A successful code request stores the returned code in
 * safecode and starts a Timer that posts a countdown message each second. signUp checks the typed
 * code against that stored value before sending the phone number with the MD5 of the password, and
 * on success the number and password are returned to the caller.
 */
package com.prirazo.yuepark.center;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResRegister;
import com.prirazo.yuepark.data.ResSafeCode;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {
	//返回布局手机验证码 注册 返回箭头 标题
	private View backview;
	private EditText phone_num, vaild_code, code;
	private Button register, btn_vaild_code;
	private ImageView back;
	private TextView title;
	private CheckBox checkBox;
	private Context context;
	//请求验证码的时间 60
	private int time = 60;
	/**
	 * Null until the first successful code request; cancelled on TIMEOVER and again in onDestroy.
	 */
	private Timer timer = null;
	/**
	 * Message codes posted by the countdown task; they share the handler's switch with
	 * RESPONSE_SUCCESS and RESPONSE_FAIL, so their values must differ from those.
	 */
	public final int TIMETASK = 0;
	public final int TIMEOVER = 1;
	private String str_num, str_code, str_vaild_code;
	/**
	 * Mirrors the agreement checkbox; signUp goes no further while it is false.
	 */
	private Boolean checked = false;
	private String pwMD5 = "";
	/**
	 * Stays empty until a code request succeeds, so before then every non-empty typed code fails
	 * the match in signUp.
	 */
	private String safecode = "";

	/**
	 * The countdown task posts TIMETASK and TIMEOVER here instead of touching the button from the
	 * Timer thread.
	 */
	private ResultHandler handler = new ResultHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 表示验证码正在发送
			case TIMETASK:
				// Shows the remaining seconds in the inactive style; the button stays disabled
				// from get_vaild_code until TIMEOVER.
				btn_vaild_code.setText("重新发送(" + Integer.toString(time) + ")");
				btn_vaild_code.setBackgroundResource(R.drawable.unclick_btn_shape);

				break;
			// 重置验证码获取状态
			case TIMEOVER:
				btn_vaild_code.setEnabled(true);
				btn_vaild_code.setText("重新获取");
				btn_vaild_code.setBackgroundResource(R.drawable.login_btn_shape);
				// timer is left non-null here, so onDestroy cancels it a second time, which has no
				// further effect on a Timer.
				if (timer != null) {
					timer.cancel();
				}
				break;
			
			case ResultHandler.RESPONSE_SUCCESS:
				if (msg.arg1 == 0) {
					// 注册成功
					ResRegister res_register = (ResRegister) msg.obj;
					Intent intent = new Intent();
					// The caller gets the typed phone number and the plain password, not the MD5
					// sent to the server.
					intent.putExtra("mobileno", str_num);
					intent.putExtra("pwd", str_code);
					setResult(RESULT_OK, intent);
					finish();
				} else if (msg.arg1 == 1) {
					toast(getResources().getString(R.string.vaildcode_send_remind));
					// 获取验证码成功
					ResSafeCode res_safecode = (ResSafeCode) msg.obj;
					// Saved for the comparison in signUp.
					safecode = res_safecode.data.safecode;

					timer = new Timer();
					// The count restarts at 60 for every successful request; the task then runs at
					// once and every 1000 ms.
					time = 60;
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Example: runs 1 to 60 each post TIMETASK and lower time from 60 to
							// 0; run 61 finds 0 and posts TIMEOVER, about 60 seconds after the
							// response, and keeps posting it until the handler cancels the timer.
							if (time > 0) {
								handler.sendEmptyMessage(TIMETASK);
								time--;
							} else if (time == 0) {
								handler.sendEmptyMessage(TIMEOVER);
							}

						}
					}, 0, 1000);

				}
				break;
			case ResultHandler.RESPONSE_FAIL:
				if (msg.arg1 == 0) {
					// 注册失败
					ResRegister res_register = (ResRegister) msg.obj;
					// Registration failure only shows the server message; the form is left as
					// typed.
					toast(res_register.msg);

				} else if (msg.arg1 == 1) {
					// 获取验证码失败
					btn_vaild_code.setEnabled(true);
					// The button, disabled in get_vaild_code, is re-enabled just above because no
					// countdown starts after a failed code request.
					ResSafeCode res_safecode = (ResSafeCode) msg.obj;
					toast(res_safecode.msg);

				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its task no longer posts to the handler once the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		phone_num = (EditText) findViewById(R.id.register_phone_num);
		vaild_code = (EditText) findViewById(R.id.ed_register_verification);
		code = (EditText) findViewById(R.id.ed_register_code);
		btn_vaild_code = (Button) findViewById(R.id.register_get_verification);
		register = (Button) findViewById(R.id.btn_register);
		checkBox = (CheckBox) findViewById(R.id.register_check);
		title.setText("注册");
		ButtonUtility.setButtonFocusChanged(register);
		ButtonUtility.setButtonFocusChanged(btn_vaild_code);
		// 注册按钮一开始置灰
		register.setEnabled(false);
		register.setBackgroundResource(R.drawable.unclick_btn_shape);

		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the password field gates the button; every other check waits for signUp.
				if (code.getText().toString().length() > 0) {
					// 说明有密码
					// 如果密码有一位的话 注册按钮可以点击了
					register.setEnabled(true);
					register.setBackgroundResource(R.drawable.login_btn_shape);
				} else {
					register.setEnabled(false);
					register.setBackgroundResource(R.drawable.unclick_btn_shape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 返回箭头监听

		backview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 返回箭头touch监听
		backview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back, event.getAction());
				// Returns false so the click listener on backview still receives the touch.
				return false;
			}
		});
		// 获取短信验证码
		btn_vaild_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				get_vaild_code();
			}
		});
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUp();
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked = true;
				} else {
					checked = false;
				}
			}
		});
	}

	private void get_vaild_code() {
		str_num = phone_num.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass, digits or not.
		if (str_num.length() != 11) {
			String msg = "<font color='black'>请输入正确的手机号!</font>";
			// The text is wrapped in a black font tag and parsed into a Spanned so the error popup
			// draws it in black.
			Spanned result = Html.fromHtml(msg);
			phone_num.setError(result);

		} else {
			requestSafeCode(str_num);
			// Disabled as soon as the request is sent; the handler enables it again on failure or
			// when the countdown ends.
			btn_vaild_code.setEnabled(false);
		}
	}

	private void signUp() {
		str_num = phone_num.getText().toString().trim();
		str_code = code.getText().toString().trim();
		str_vaild_code = vaild_code.getText().toString().trim();
		// Checks run in a fixed order and stop at the first miss: agreement, phone length, code
		// present, password length, code match. Example: a 5-character password stops at the
		// length check even when the code is right.
		if (!checked) {
			toast(getResources().getString(R.string.agree_protect_remind));

		} else if (str_num.length() != 11) {
			String msg = "<font color='black'>请输入正确的手机号!</font>";
			Spanned result = Html.fromHtml(msg);
			phone_num.setError(result);

		} else if (TextUtils.isEmpty(str_vaild_code)) {
			String msg = "<font color='black'>请输入验证码!</font>";
			Spanned result = Html.fromHtml(msg);
			vaild_code.setError(result);
		} else 

		if (str_code.length() < 6 || str_code.length() > 16) {
			String msg = "<font color='black'>请输入6-16位的密码</font>";
			Spanned result = Html.fromHtml(msg);
			code.setError(result);

		} else {
			// The code is compared on the device against the value the server returned, with no
			// further request.
			if (!str_vaild_code.equals(safecode)) {
				toast(getResources().getString(R.string.vaildcode_err_remind));
			} else {
				requestRegister(str_num, str_code);
			}

		}

	}

	private void requestRegister(String mobileno, String pw) {
		// Only the MD5 of the password goes into the URL.
		pwMD5 = MathsUtil.GetMD5Code(pw);
		String url = HttpUrl.Register_Url + "&mobileno=" + mobileno + "&loginpwd=" + pwMD5;
		RequstClient.get(this, url, new HttpResponseHandler(this, handler, 0, new ResRegister(),
				"正在注册..."));
	}

	private void requestSafeCode(String mobileno) {
		String url = HttpUrl.Getsafecode_Url + "&mobileno=" + mobileno;
		// Same call as requestRegister but tagged 1, which the handler reads as the code request,
		// and with an empty string in place of the registration text.
		RequstClient.get(this, url, new HttpResponseHandler(this, handler, 1, new ResSafeCode(), ""));
	}
}
