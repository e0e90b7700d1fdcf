/*
 * Screen for withdrawing part of the user's balance. It shows the stored balance and lets the user
 * type an amount, which a text watcher trims to two decimals and strips of a leading zero. The
 * confirm button is enabled only for a non-zero amount. Confirming compares the amount with the
 * balance and either shows a toast or sends a cash-out request built from the mobile number and
 * the amount. The reply, success or failure, reaches handler and is shown in a reminder dialog
 * whose button returns to MainActivity. str_money is shared: the watcher and the confirm click
 * both write it, and requestCashOut reads the value the click left there.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.ProRemindDialog;

public class WithdrawalActivity extends BaseActivity {
    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.common_backview)
    View backview;
    @Bind(R.id.withdrawal_price)
    EditText price;
    @Bind(R.id.withdrawal_balance)
    TextView balance;
    @Bind(R.id.withdrawal_all)
    TextView all;
    @Bind(R.id.withdrawal_sure)
    Button sure;

    /**
     * Null while no reminder is open; it is reset to null by both the key listener and the dialog
     * button.
     */
    private ProRemindDialog remindDialog = null;
    private Context context;
    private String str_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        context = this;
        // Must run after setContentView and before initViwes, because initViwes uses the bound
        // fields.
        ButterKnife.bind(this);
        initViwes();
    }

    private void initViwes(){

        title.setText("余额提现");

        balance.setText(UserInfo.sharedUserInfo().balance+"");

        ButtonUtility.setButtonFocusChanged(sure);

        // Alpha 125 of 255 marks the button as disabled; only the text watcher below can enable
        // it.
        sure.setEnabled(false);
        sure.getBackground().setAlpha(125);
        // Set before the watcher is attached, so this text does not run the watcher and the button
        // stays disabled.
        price.setText("0");

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher then applies its rules to this text: a balance that prints as "12.5"
                // enables the button, and "0.0" leaves it disabled.
                price.setText(UserInfo.sharedUserInfo().balance+"");
            }
        });

        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                    str_money = s.toString().trim();

                if(str_money !=null){
                    if(str_money.length() == 0){
                        sure.setEnabled(false);
                        sure.getBackground().setAlpha(125);
                    }else{

                        //限制输入小数点两位
                        if(s.toString().contains(".")){
                            // Digits after the dot beyond two are cut off, e.g. "12.345": 6 - 1 -
                            // 2 = 3 > 2, so it keeps indexes 0 to 4 and becomes "12.34". setText
                            // runs the watcher again with the new text, and the cursor moves to
                            // the end.
                            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                s = s.toString().subSequence(0,
                                        s.toString().indexOf(".") + 3);
                                price.setText(s);
                                price.setSelection(s.length());
                            }
                        }
                        //如果只输入了小数点，在小数点前补0
                        if(str_money.substring(0).equals(".")){
                            s = "0"+s;
                            price.setText(s);
                            price.setSelection(2);
                        }

                        //第一个数字不能为0
                        if (s.toString().startsWith("0")&& s.toString().trim().length()>1
                                && !s.toString().substring(1,2).equals(".")) {
                            price.setText(s.subSequence(0, 1));
                            price.setSelection(1);
                        }else {
                            // Zero amounts and a trailing dot keep the button disabled, e.g. "3."
                            // stays disabled and "3.5" enables it. After any rewrite above, the
                            // nested call made with the new text is the one that settles the
                            // button.
                            if(str_money.equals("0")||str_money.equals("0.0")||str_money.equals("0.00")||str_money.endsWith(".")){
                                sure.setEnabled(false);
                                sure.getBackground().setAlpha(125);
                            }else {
                                sure.setEnabled(true);
                                sure.getBackground().setAlpha(255);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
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
            public boolean onTouch(View v, MotionEvent event) {
                // Only dims the back icon for each touch action; returning false lets the click
                // listener above still receive the tap.
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The comparison uses the field's current text, e.g. a balance of 10 and text
                // "10.5" shows the toast and sends no request.
                str_money = price.getText().toString();
                 if(UserInfo.sharedUserInfo().balance < Double.parseDouble(str_money)){
                                       toast("可转出余额不足");
                                    }else {
                                          requestCashOut();
                                     }
            }
        });


    }

    /**
     * Receives the reply to requestCashOut. Success and failure both show the server's msg in the
     * same dialog, and other message codes are ignored.
     */
    private ResultHandler handler = new ResultHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == ResultHandler.RESPONSE_SUCCESS) {
                ResBase<ResBase> data = (ResBase<ResBase>) msg.obj;

                showremindDialog(data.msg);

            }else if (msg.what == ResultHandler.RESPONSE_FAIL){

                ResBase<ResBase> data = (ResBase<ResBase>) msg.obj;

                showremindDialog(data.msg);
            }

        }
    };

    private void showremindDialog(String msg){

        // A dialog that already exists is left as it is, so a later msg is not shown while one is
        // open.
        if(remindDialog == null){

            remindDialog = new ProRemindDialog(context);
            remindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any key event closes and drops the dialog; returning false lets the key,
                    // such as back, go on to its normal handling.
                    remindDialog.dismiss();
                    remindDialog = null;
                    return false;
                }
            });
            remindDialog.setCanceledOnTouchOutside(false);

            Window window = remindDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
            // Places the dialog at the top centre, pushed down by a quarter of the app's height.
            lp.y = YueparkApplication.getHEIGHT()/4;
            window.setAttributes(lp);
            remindDialog.show();

            final TextView content =(TextView)remindDialog.findViewById(R.id.dialog_remind_content);
            // This local shadows the activity's sure button; it is the dialog's own confirm view.
            final TextView sure =(TextView)remindDialog.findViewById(R.id.dialog_remind_sure);

            content.setText(msg);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (remindDialog != null) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }

                // With FINISH_NONE, finish() calls the plain super.finish(), so only
                // dismissToActivity's slide-out animation is applied. CLEAR_TOP returns to an
                // existing MainActivity and closes the screens above it.
                setFinishStyle(FinishStyle.FINISH_NONE);
                Intent i = new Intent(context, MainActivity.class);
                dismissToActivity(i);
                finish();

                }
            });
        }

    }
    //请求转出
    private void requestCashOut() {
        // Reuses the str_money set by the confirm click. Parsing makes the amount print as a
        // double, so "5" is sent as "5.0".
        String url = HttpUrl.ApplyCashOut_Url +"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&amount="+Double.parseDouble(str_money);
        RequstClient.get(this, url, new HttpResponseHandler(this, handler, 1, new ResBase<ResBase>(), null));
    }
}
