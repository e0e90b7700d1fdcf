/*
 * Lets the user enter an eight-character berth code and then opens the parking screen with it. The
 * next button starts disabled and is enabled only while the grouped input reports a value of
 * exactly eight characters, which is kept in str_qrcode. Clicking next prefixes that value with
 * four zeros, sends it as the "qrcode" extra to SweepParkActivity and finishes this screen. The
 * back area closes the screen and dims the back icon while it is touched.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.GroupEditTextView;

public class InputCodeActivity extends BaseActivity {

    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.common_backview)
    View backview;
    @Bind(R.id.inputcode_ed)
    GroupEditTextView berthcode;
    @Bind(R.id.inputcode_next)
    Button next;
    private Context context;
    private String str_qrcode;
    private StringBuilder qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputberthcode);
        context = this;
        setFinishStyle(FinishStyle.FINISH_POP);
        // Binding must come before initViews, because the listeners set up there use the bound
        // fields.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        //标题
        title.setText("输入泊位编码");
        ButtonUtility.setButtonFocusChanged(next);
        //初始化按钮状态
        next.setEnabled(false);
        next.setBackgroundResource(R.drawable.unclick_btn_shape);
        berthcode.setOnInputFinishListener(new GroupEditTextView.OnInputFinishListener() {
            @Override
            public void onInputFinish(String value) {
                // Any other length disables the button again, so a stale str_qrcode cannot be
                // submitted.
                if (value.length() == 8) {
                    str_qrcode = value;
                    next.setEnabled(true);
                    next.setBackgroundResource(R.drawable.login_btn_shape);
                } else {
                    next.setEnabled(false);
                    next.setBackgroundResource(R.drawable.unclick_btn_shape);
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrcode = new StringBuilder();
                // For example, an input of "12345678" becomes "000012345678", twelve characters.
                qrcode.append("0000").append(str_qrcode);
                // The finish style is switched away from FINISH_POP, set in onCreate, so that
                // leaving by moving forward is handled differently from going back.
                setFinishStyle(FinishStyle.FINISH_NONE);
                Intent intent = new Intent(context, SweepParkActivity.class);
                intent.putExtra("qrcode", qrcode.toString());
                pushActivity(intent);
                finish();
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
                // Returning false leaves the event unconsumed, so the click listener on backview
                // still fires.
                return false;
            }
        });
    }
}
