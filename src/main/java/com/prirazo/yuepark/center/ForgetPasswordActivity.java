/*
 * Resets a forgotten password in two server calls that share one handler. The first call sends the
 * phone number, stores the returned code in safecode and starts a 60-second countdown on the
 * resend button. The second call runs only after local checks, including that the typed code
 * equals the stored one, and sends an MD5 hash of the new password. handleResult tells the replies
 * apart by msg.arg1 (0 for the code request, 1 for the reset) and also receives the timer's
 * TIMETASK and TIMEOVER ticks. The timer field is shared by the countdown, handleResult and
 * onDestroy.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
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

/**
 * 重置密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	private ImageView back;
	private View backview;
	private TextView title;
	private EditText phone_num;
	private EditText vaild_code;
	private EditText code;
	private Button btn_vaild_code;
	private Button sure;
	private Context context;
	private String str_num, str_code, str_vaild_code;
	/**
	 * Message codes posted by the countdown timer to the same handler that receives the network
	 * replies.
	 */
	public final int TIMETASK = 0;
	public final int TIMEOVER = 1;
	/**
	 * Stays empty until a code request succeeds; because an empty typed code is rejected first, a
	 * reset cannot pass the comparison before a code arrives.
	 */
	private String safecode = "";// 验证码
	private String pwMD5 = "";
	/**
	 * Not null only while a countdown runs; time holds the seconds still to display.
	 */
	private Timer timer = null;
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		context = this;
		setFinishStyle(FinishStyle.FINISH_POP);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more ticks are posted once the activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		phone_num = (EditText) findViewById(R.id.password_phone_num);
		vaild_code = (EditText) findViewById(R.id.ed_password_verification);
		code = (EditText) findViewById(R.id.ed_password_code);
		btn_vaild_code = (Button) findViewById(R.id.password_get_verification);
		sure = (Button) findViewById(R.id.btn_password_sure);
		title.setText("约泊停车");
		ButtonUtility.setButtonFocusChanged(sure);
		ButtonUtility.setButtonFocusChanged(btn_vaild_code);
		// The confirm button starts disabled, and the watcher below enables it whenever the
		// password field holds at least one character.
		sure.setEnabled(false);
		sure.setBackgroundResource(R.drawable.unclick_btn_shape);
		code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (code.getText().toString().length() > 0) {
					sure.setEnabled(true);
					sure.setBackgroundResource(R.drawable.login_btn_shape);
				} else {
					sure.setEnabled(false);
					sure.setBackgroundResource(R.drawable.unclick_btn_shape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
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
		btn_vaild_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				get_vaild_code();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset_passward();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void get_vaild_code() {
		str_num = phone_num.getText().toString().trim();
		// The number must be exactly 11 characters. The button is disabled at once so it cannot be
		// tapped again while the request is pending, and it is re-enabled on failure or at
		// TIMEOVER.
		if (str_num.length() != 11) {
			Spanned html = Html
					.fromHtml("<font color='black'>请输入正确的手机号!</font>");
			phone_num.setError(html);
		} else {
			requestSafeCode(str_num);
			btn_vaild_code.setEnabled(false);
		}
	}

	/**
	 * 重置密码
	 */
	private void reset_passward() {
		str_num = phone_num.getText().toString().trim();
		str_code = code.getText().toString().trim();
		str_vaild_code = vaild_code.getText().toString().trim();
		// Checks run in order: phone length, non-empty code, then a password of 6 to 16 characters
		// inclusive (a 5-character password is rejected, a 16-character one accepted), then the
		// local code comparison.
		if (str_num.length() != 11) {
			Spanned html = Html
					.fromHtml("<font color='black'>请输入正确的手机号!</font>");
			phone_num.setError(html);
		} else if (TextUtils.isEmpty(str_vaild_code)) {
			Spanned html = Html.fromHtml("<font color='black'>请输入验证码!</font>");
			vaild_code.setError(html);
		} else if (str_code.length() < 6 || str_code.length() > 16) {
			Spanned html = Html
					.fromHtml("<font color='black'>请输入6-16位的密码</font>");
			code.setError(html);
		} else {
			if (!str_vaild_code.equals(safecode)) {
				toast(getResources().getString(R.string.vaildcode_err_remind));
			} else {
				requestResetPwd(str_num, str_code);
			}
		}
	}

	private void handleResult(Message msg) {
		if (msg.what == TIMETASK) {
			// One update per tick: the first shows "重新发送(60)", the last "重新发送(1)".
			btn_vaild_code.setText("重新发送(" + Integer.toString(time) + ")");
			btn_vaild_code.setBackgroundResource(R.drawable.unclick_btn_shape);
		} else if (msg.what == TIMEOVER) {
			btn_vaild_code.setEnabled(true);
			btn_vaild_code.setBackgroundResource(R.drawable.login_btn_shape);
			btn_vaild_code.setText("重新获取");
			// Cancelling here ends the TIMEOVER ticks; the null reset lets the next successful
			// code request create a fresh timer.
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
		} else if (msg.what == ResultHandler.RESPONSE_SUCCESS) {
			// arg1 0 is the code reply, carrying the code in a ResSafeCode; arg1 1 is the reset
			// reply, after which the screen closes.
			if (msg.arg1 == 0) {
				toast(getResources().getString(R.string.vaildcode_send_remind));
				ResSafeCode res = (ResSafeCode) msg.obj;
				safecode = res.data.safecode;
				timer = new Timer();
				time = 60;
				// The first tick runs at once and the rest every 1000 ms on the timer's thread.
				// Each run posts TIMETASK and then decrements, so the button shows 60 down to 1.
				// Once time reaches 0, the tick posts TIMEOVER instead.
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
				toast(getResources().getString(R.string.findcode_success_remind));
				finish();
			}
		} else if (msg.what == ResultHandler.RESPONSE_FAIL) {
			if (msg.arg1 == 0) {
				// Re-enables the code button so the user can retry after a failed code request,
				// then shows the server's message.
				btn_vaild_code.setEnabled(true);
				ResSafeCode res = (ResSafeCode) msg.obj;
				toast(res.msg);
			} else if (msg.arg1 == 1) {
				ResBase res = (ResBase) msg.obj;
				toast(res.msg);
			}
		}
	}

	private ResultHandler handler = new ResultHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleResult(msg);
		}
	};

	/**
	 * 获取验证码
	 */
	private void requestSafeCode(String mobileno) {
		// Request tag 0 is what handleResult matches as the code-request reply.
		String url = HttpUrl.Getsafecode_Url + "&mobileno=" + mobileno;
		RequstClient.get(this, url, new HttpResponseHandler(this, handler,
				0,
				new ResSafeCode(), ""));
	}

	/**
	 * 重置密码请求
	 */
	private void requestResetPwd(String mobileno, String loginpwd) {
		// Only the MD5 hash of the password goes into the URL; the request carries tag 1, which
		// handleResult treats as the reset reply.
		pwMD5 = MathsUtil.GetMD5Code(loginpwd);
		String url = HttpUrl.ResetPwd_Url + "&mobileno=" + mobileno
				+ "&loginpwd=" + pwMD5;
		RequstClient.get(this, url, new HttpResponseHandler(this, handler,
				1,
				new ResBase<String>(), null));
	}
}
