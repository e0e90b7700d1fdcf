/*
 * Collects a berth number, lock device number, parking lot name and address, and submits them as a
 * GET request to the berth-management URL. Any intent extra that is present prefills its field and
 * disables it. Tapping add runs addlock, which trims all four fields into the str_ fields and
 * stops at the first empty one with an error shown on that field. Otherwise addlock calls
 * requestAddlock. The response reaches handler, which toasts the message on failure and on success
 * sets RESULT_OK and finishes.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.os.Bundle;
import android.net.Uri;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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

public class AddLockActivity extends BaseActivity {
    private ImageView back;
    private View backview;
    private TextView title;
    private EditText betrhcode;
    private EditText lockcode;
    private EditText parkname;
    private EditText address;
    private Button add;
    /**
     * The str_ fields first hold the intent extras, then addlock overwrites them with the trimmed
     * field text before each request.
     */
    private String str_berthcode;
    private String str_lockcode;
    private String str_parkname;
    private String str_address;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlock);
        context = this;
        setFinishStyle(FinishStyle.FINISH_POP);
        str_parkname = getIntent().getStringExtra("parkingname");
        str_lockcode = getIntent().getStringExtra("deviceno");
        str_berthcode = getIntent().getStringExtra("berthcode");
        str_address = getIntent().getStringExtra("address");
        initViews();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = (TextView) findViewById(R.id.common_tiltle);

        betrhcode = (EditText) findViewById(R.id.addlock_berthcode);
        lockcode = (EditText) findViewById(R.id.addlock_lockcode);
        parkname = (EditText) findViewById(R.id.addlock_parkname);
        address = (EditText) findViewById(R.id.addlock_address);
        add = (Button) findViewById(R.id.addlock_btnadd);
        ButtonUtility.setButtonFocusChanged(add);
        title.setText("添加车位");
        // A null extra leaves its field empty and editable. A non-null extra, even an empty one,
        // is shown and locked.
        if(str_parkname!=null){
            parkname.setText(str_parkname);
            parkname.setEnabled(false);
        }
        if(str_lockcode!=null){
            lockcode.setText(str_lockcode);
            lockcode.setEnabled(false);
        }
        if(str_berthcode!=null){
            betrhcode.setText(str_berthcode);
            betrhcode.setEnabled(false);
        }
        if(str_address!=null){
            address.setText(str_address);
            address.setEnabled(false);
        }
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
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addlock();
            }
        });
    }

    private void addlock() {
        str_berthcode = betrhcode.getText().toString().trim();
        str_lockcode = lockcode.getText().toString().trim();
        str_parkname = parkname.getText().toString().trim();
        str_address = address.getText().toString().trim();

        // Only one error shows per tap. The checks run in field order, so with both the berth and
        // lock fields empty only the berth field gets the error.
        if(TextUtils.isEmpty(str_berthcode)){
            // Html.fromHtml wraps the message in a black font tag, so the error popup text is
            // drawn in black.
            Spanned html = Html.fromHtml("<font color='black'>车位编号不能为空</font>");
            betrhcode.setError(html);
        }else if(TextUtils.isEmpty(str_lockcode)){
            Spanned html = Html.fromHtml("<font color='black'>地锁编号不能为空</font>");
            lockcode.setError(html);
        }else if(TextUtils.isEmpty(str_parkname)){
            Spanned html = Html.fromHtml("<font color='black'>停车场名称不能为空</font>");
            parkname.setError(html);
        }else if(TextUtils.isEmpty(str_address)){
            Spanned html = Html.fromHtml("<font color='black'>地址不能为空</font>");
            address.setError(html);
        }else{
            requestAddlock();
        }
    }

    private void requestAddlock() {
        // Only the parking name and address go through Uri.encode, so a space in either becomes
        // %20. The mobile number, device number and berth number are appended as typed, and type=1
        // is a fixed value.
        String urls = HttpUrl.BerthManage_Url+"&mobileno="+ UserInfo.sharedUserInfo().mobilenumber+"&deviceno="
                +str_lockcode+"&berthno="+str_berthcode+"&parkingname="+Uri.encode(str_parkname)+"&address="+Uri.encode(str_address)+"&type=1";
        // HttpResponseHandler receives the handler, the code 1 and a new ResBase to parse into. It
        // delivers the outcome to handler as a Message.
        RequstClient.get(this, urls, new HttpResponseHandler(context,handler, 1,
                new ResBase<>(),null));
    }
    ResultHandler handler = new ResultHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // RESPONSE_FAIL toasts the msg of the returned ResBase and keeps the screen open. Only
            // RESPONSE_SUCCESS sets a result and closes.
            switch (msg.what) {
                case ResultHandler.RESPONSE_FAIL:
                    ResBase res = (ResBase) msg.obj;
                    toast(res.msg);
                    break;
                case ResultHandler.RESPONSE_SUCCESS:

                    toast("添加车位成功");
                    // RESULT_OK tells a caller that started this screen for a result that a berth
                    // was added.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
