/*
 * Lets the user type a lock's device number, looks it up on the server and opens AddLockActivity
 * with what was found. The Next button is enabled only while the field has text; clicking it
 * stores the trimmed text in str_deviceno and sends the query. On success the handler copies the
 * first returned lock's parking name, device number, berth code and address into the intent, or
 * only the typed device number when the list is null or empty, then starts the next screen and
 * finishes. On failure it shows the server message and stays open.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.LockInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResUserLock;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;

public class SeachLockActivity extends BaseActivity {

    //返回布局 搜索车锁 下一步 返回箭头 标题
    private View backview;
    private EditText ed_lock;
    private Button next;
    private ImageView back;
    private Context context;
    private TextView title;

    //车锁车位信息。
    private LockInfo lockInfo;
    /**
     * Kept in a field so the handler can fall back to the typed number when the search returns no
     * items.
     */
    private String str_deviceno;

    private ResultHandler handler = new ResultHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ResultHandler.RESPONSE_SUCCESS) {

                //搜寻车锁成功后，跳转到添加车锁界面
                ResUserLock res_lock = (ResUserLock) msg.obj;
                Intent intent = new Intent(context, AddLockActivity.class);
                // Example: items [A, B] sends A's four fields and ignores B; a null or empty list
                // sends only deviceno, so AddLockActivity receives no parking name, berth code or
                // address.
                if (res_lock.data.items != null && !res_lock.data.items.isEmpty()) {
                    lockInfo = res_lock.data.items.get(0);
                    intent.putExtra("parkingname", lockInfo.parkingname);
                    intent.putExtra("deviceno", lockInfo.deviceno);
                    intent.putExtra("berthcode", lockInfo.berthcode);
                    intent.putExtra("address", lockInfo.address);
                } else {
                    intent.putExtra("deviceno", str_deviceno);
                }

                // Because this screen finishes right after, FORWARD_RESULT hands the result target
                // of whoever started it on to AddLockActivity, so that screen's result goes
                // straight back to that caller.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                pushActivity(intent);


                finish();
            }else if(msg.what == ResultHandler.RESPONSE_FAIL){
                // A failed response is read as ResBase only for its message.
                ResBase res=(ResBase) msg.obj;

                toast(res.msg);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seachlock);
        // Kept so the handler and listeners, where this is the anonymous class, can build intents.
        context = this;
        setFinishStyle(FinishStyle.FINISH_POP);
        initViews();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = (TextView) findViewById(R.id.common_tiltle);
        ed_lock = (EditText) findViewById(R.id.seachlock_ed);
        next = (Button) findViewById(R.id.seachlock_next);
        ButtonUtility.setButtonFocusChanged(next);
        title.setText("添加车位");

        //下一步按钮一开始置灰
        next.setEnabled(false);
        next.setBackgroundResource(R.drawable.unclick_btn_shape);

        ed_lock.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The untrimmed text is checked, so a field of only spaces enables Next even
                // though the trimmed device number sent is then empty.
                if (ed_lock.getText().toString().length() > 0) {
                    //输入框有内容时 下一步按钮可以点击了
                    next.setEnabled(true);
                    next.setBackgroundResource(R.drawable.login_btn_shape);
                } else {
                    next.setEnabled(false);
                    next.setBackgroundResource(R.drawable.unclick_btn_shape);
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

        //返回箭头监听
        backview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        //返回箭头touch监听
        backview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back, event.getAction());
                // Returns false so the click listener on backview still fires.
                return false;
            }
        });

        //下一步
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored before the request so the handler's empty-result branch can reuse it.
                str_deviceno = ed_lock.getText().toString().trim();
                requestLockinfo(str_deviceno);
            }
        });
    }


    private void requestLockinfo(String deviceno) {
        // The device number is appended to the query string as typed, after trimming.
        String url = HttpUrl.SeachLockinfo_Url + "&deviceno=" + deviceno;
        RequstClient.get(this, url, new HttpResponseHandler(context, handler, 0, new ResUserLock(), null));
    }

}
