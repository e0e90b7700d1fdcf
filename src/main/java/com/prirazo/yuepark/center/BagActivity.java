/*
 * Shows the wallet screen. It sets the title, turns the header text into a details link, displays
 * the user's balance, and routes taps to the recharge, withdrawal and details screens.
 * ButterKnife.bind fills the annotated fields after the layout is set, and initViews depends on
 * those fields. The balance comes from the shared UserInfo and is formatted by setUserMoneyText.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;

public class BagActivity extends BaseActivity {
    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.common_backview)
    View backview;
    @Bind(R.id.common_text)
    TextView detail;
    @Bind(R.id.bag_balance)
    TextView balance;
    @Bind(R.id.bag_recharge)
    Button recharge;
    @Bind(R.id.bag_tixian)
    TextView tixian;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag);
        context = this;
        setFinishStyle(FinishStyle.FINISH_POP);
        // bind must come after setContentView so the ids are found in the inflated layout. It must
        // also come before initViews, which uses the bound fields.
        ButterKnife.bind(this);
        initViews();
    }
    private void initViews() {
        title.setText("我的钱包");
        detail.setVisibility(View.VISIBLE);
        detail.setText("明细查询");
        // The balance is turned into a string by concatenation before setUserMoneyText formats it.
        setUserMoneyText(UserInfo.sharedUserInfo().balance+"");
        // setFlags replaces all paint flags with UNDERLINE_TEXT_FLAG, which clears anti-aliasing,
        // so the next line turns it back on.
        tixian.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tixian.getPaint().setAntiAlias(true);//抗锯齿
        ButtonUtility.setButtonFocusChanged(recharge);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, RechargeMoneyActivity.class);
                pushActivity(i);
            }
        });
        tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, WithdrawalActivity.class);
                pushActivity(i);
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, BagDetailActivity.class);
                pushActivity(i);
            }
        });
        // onTouch returns false so detail's click listener still opens the details screen. The
        // touch only changes the text alpha.
        detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImageUtility.setTextAlpha(detail, motionEvent.getAction(), context);
                return false;
            }
        });
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImageUtility.setImageAlpha(back, motionEvent.getAction());
                return false;
            }
        });
    }

    /**
     * 设置用户余额显示
     *
     * @param userBalance 余额
     */
    private void setUserMoneyText(String userBalance) {
        // A null or empty balance shows "0.00" without calling the formatter. Any other value is
        // passed to MathsUtil.formatMoneyData.
        String tmpMoney = "0.00";
        if (userBalance != null && !userBalance.equals("")) {
            tmpMoney = MathsUtil.formatMoneyData(userBalance);
        }
        balance.setText(tmpMoney);
    }
}
