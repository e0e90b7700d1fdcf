/*
 * Shows a screen where the user picks an hour range, weekdays and berths to share, then sends a
 * share or cancel-share request for those berths. onCreate reads the intent extras and wires the
 * views. Picking days and berths runs through onActivityResult, which updates the repeat string,
 * the selected berth list and their labels. Both requests go through requestShareberth. The shared
 * sharetype field tells the response handler whether to show share or cancel wording, and the
 * result dialog then returns the user to MainActivity.
 */
package com.prirazo.yuepark.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.BerthInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResFriend;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.ProRemindDialog;
import com.prirazo.yuepark.widget.RemindDialog;
import com.prirazo.yuepark.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class BerthShareActivity extends BaseActivity {
    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_backview)
    View backview;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.common_text)
    TextView cancel;

    @Bind(R.id.berthshare_startwheel)
    WheelView startwheel;
    @Bind(R.id.berthshare_endwheel)
    WheelView endwheel;
    @Bind(R.id.berthshare_seltime)
    View seltime;
    @Bind(R.id.berthshare_selberthview)
    View selberthview;
    @Bind(R.id.berthshare_selberth)
    TextView selberth;
    @Bind(R.id.berthshare_seltime_txt)
    TextView seldatetxt;
    @Bind(R.id.berthshare_share)
    Button share;

    /**
     * Created lazily and set back to null on dismiss, so a null value means no result dialog is
     * showing.
     */
    private ProRemindDialog proremindDialog=null;
    private RemindDialog remindDialog = null;

    /**
     * Hour labels for the two wheels: the start wheel offers 0 to 23 and the end wheel offers 1 to
     * 24, so an end item's index is its hour minus one.
     */
    private List<String> starthour_list=new ArrayList<String>();
    private List<String> endhour_list=new ArrayList<String>();

    private String starttime;
    private String endtime;
    /**
     * Preset hours taken from an existing shared berth, used as the initial wheel positions.
     */
    private int startoffset;
    private int endoffset;

    private List<BerthInfo> selberths=new ArrayList<BerthInfo>();
    private List<BerthInfo> shareberths=new ArrayList<BerthInfo>();
    private List<BerthInfo> tmpberths;
    private String str_berth="";
    private String str_seldate;

    /**
     * Comma-separated weekday indexes sent as the repeat parameter; it starts as all seven days,
     * and an empty value blocks the share button.
     */
    private String repeat="0,1,2,3,4,5,6";

    /**
     * Set just before each request (0 to share, 2 to cancel) and read by handler when the response
     * arrives, so it must be assigned before requestShareberth is called.
     */
    private int sharetype=0;

    public static final int SELTIME=1;
    public static final int SELBERTH=2;

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berthshare);
        context=this;
        // Binding must happen before initViews, because initViews uses the bound fields straight
        // away.
        ButterKnife.bind(this);
        setFinishStyle(FinishStyle.FINISH_POP);
        // The extras are read before initViews, which chooses between the share and cancel buttons
        // based on whether str_berth is empty.
        str_berth=getIntent().getStringExtra("selberth");
        str_seldate=getIntent().getStringExtra("seldate");
        initViews();
        setviews();
    }

    private void initViews(){
        title.setText("分享我的车位");
        cancel.setText("取消分享");
        // A non-empty selberth extra means the berth is already shared, so only the cancel action
        // is offered.
        if(!str_berth.equals("")){
            cancel.setVisibility(View.VISIBLE);
            share.setVisibility(View.GONE);
        }else{
            cancel.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
        }

        ButtonUtility.setButtonFocusChanged(share);
        for( int i=0;i<=23;i++){
            starthour_list.add(""+i);
        }
        for(int i=1;i<=24;i++){
            endhour_list.add(""+i);
        }
        // Takes the first two characters of the first existing shared berth's times as the hours;
        // for example, startTime "08:00:00" gives 8 and endTime "18:00:00" gives 18.
        if(ShareActivity.payshareberths!=null&&ShareActivity.payshareberths.size()>0){
            BerthInfo berthInfo=ShareActivity.payshareberths.get(0);
            startoffset=Integer.parseInt(berthInfo.startTime.substring(0,2));
            endoffset=Integer.parseInt(berthInfo.endTime.substring(0,2));
        }
        startwheel.setSeletion(startoffset);
        startwheel.setItems(starthour_list);
        // The end list starts at 1, so hour 18 sits at index 17.
        endwheel.setSeletion(endoffset-1);
        endwheel.setItems(endhour_list);
        seltime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context,DateSelActivity.class);
                startActivityForResult(i, SELTIME);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selberths.size()==0){
                    toast("请选择车位");
                }else if(repeat.equals("")){
                    toast("请选择重复");
                }else{
                    // The compare uses parsed hour numbers rather than strings, so "9" against
                    // "10" is judged as 9 < 10.
                    if(Integer.parseInt(startwheel.getSeletedItem())>=Integer.parseInt(endwheel.getSeletedItem())){
                        toast("结束时间须晚于开始时间");
                        return;
                    }
                    // Hours are not zero-padded, so start 8 becomes "8:00:00".
                    starttime=startwheel.getSeletedItem()+":00:00";
                    // Hour 24 is not a clock time, so it is sent as the last second of the day.
                    if(Integer.parseInt(endwheel.getSeletedItem())==24){
                        endtime="23:59:59";
                    }else{
                        endtime=endwheel.getSeletedItem()+":00:00";
                    }

                    // Joins device numbers with a trailing comma and then drops the last
                    // character; for example, devices A and B give "A,B," and then "A,B". The
                    // emptiness check above guarantees there is a comma to drop.
                    String ids="";
                    for(BerthInfo berthInfo:selberths){
                        ids=ids+berthInfo.deviceno+",";
                    }
                    sharetype=0;
                    ids=ids.substring(0,ids.length()-1);
                    requestShareberth(ids,sharetype);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemindDialog("是否确定取消分享？");
            }
        });
        selberthview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context,BerthSelActivity.class);
                i.putExtra("type","paysel");
                startActivityForResult(i,SELBERTH);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener still fires while the
        // back icon's alpha follows the press state.
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImageUtility.setImageAlpha(back,motionEvent.getAction());
                return false;
            }
        });
    }

    private void setviews(){
        if(str_berth.equals("")){
            selberth.setText("暂无");
        }else{
            // Seeds the selection from the already shared berths, so a cancel request has device
            // numbers to send.
            for(BerthInfo berthInfo:ShareActivity.payshareberths){
                selberths.add(berthInfo);
            }
            selberth.setText(str_berth+"车位");
        }
        if(!str_seldate.equals("")){
            seldatetxt.setText(str_seldate);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> seldate;
        if(resultCode== Activity.RESULT_OK){
            if(requestCode== SELTIME){
                // Each day pick starts from an empty repeat and then sets it according to how many
                // days came back.
                repeat="";
                seldate=new ArrayList<String>();
                String str_seldate="";
                seldate=data.getStringArrayListExtra("seldate");
                // Seven days is shown as every day, with the full index list.
                if(seldate.size()==7){
                    seldatetxt.setText("每天");
                    repeat="0,1,2,3,4,5,6";
                }else if(seldate.size()>0){
                    // For a partial pick, the index list comes from the repeat extra, while the
                    // label joins the day names with "、" and drops the trailing separator.
                    repeat=data.getStringExtra("repeat");
                    for(int i=0;i<seldate.size();i++){
                        str_seldate=str_seldate+seldate.get(i)+"、";
                    }
                    str_seldate=str_seldate.substring(0,str_seldate.length()-1);
                    seldatetxt.setText(str_seldate);
                }else{
                    seldatetxt.setText("空");
                    repeat="";
                }
            }else if(requestCode==SELBERTH){
                // The selection is rebuilt from the berths flagged ispaysel in ShareActivity's
                // friend data, not from the returned intent.
                selberths.clear();
                str_berth="";
                ResFriend resFriend=ShareActivity.resFriend.data;
                for(BerthInfo berthInfo:resFriend.BerthList.items){
                    if(berthInfo.ispaysel){
                        selberths.add(berthInfo);
                    }
                }

                // At most three berth codes are shown; for example, five berths A to E give
                // "A号、B号、C号等5个车位".
                if(selberths.size()>3){
                    for(int i=0;i<3;i++){
                        str_berth=str_berth+selberths.get(i).berthcode+"号、";
                    }
                    str_berth=str_berth.substring(0,str_berth.length()-1);
                    selberth.setText(str_berth+"等"+selberths.size()+"个车位");
                }else if(selberths.size()>0&& selberths.size()<=3){
                    for(int i=0;i<selberths.size();i++){
                        str_berth=str_berth+selberths.get(i).berthcode+"号、";
                    }
                    str_berth=str_berth.substring(0,str_berth.length()-1);
                    selberth.setText(str_berth+"车位");
                }else{
                    selberth.setText("暂无");
                }
            }
        }

    }

    private void requestShareberth(String deviceno,int type){
        // Parameter values are appended to the base URL exactly as they are, so the times and the
        // comma lists appear in the query unchanged.
        String requestUrl = HttpUrl.SharePersonalBerth_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber +
                "&deviceno=" + deviceno + "&startTime=" + starttime + "&endTime=" + endtime + "&repeat=" + repeat + "&type=" + type;

        // The response is parsed against a ResBase and delivered to handler as a success or
        // failure message.
        RequstClient.get(this,requestUrl, new HttpResponseHandler(context, handler, 1, new ResBase(), null));
    }

    private ResultHandler handler = new ResultHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The RESPONSE_SUCCESS branch shows the success text for the current sharetype; the
            // RESPONSE_FAIL branch shows the failure text with the server's msg.
            if (msg.what == ResultHandler.RESPONSE_SUCCESS) {
                if(sharetype==0){
                    showremindDialog("已提交审核！");
                }else if(sharetype==2){
                    showremindDialog("取消分享成功！");
                }

            }else if(msg.what == ResultHandler.RESPONSE_FAIL){
                // On failure, the server's message is shown after the share or cancel prefix.
                ResBase resBase=(ResBase)msg.obj;
                if(sharetype==0){
                    showremindDialog("分享失败," + resBase.msg);
                }else if(sharetype==2){
                    showremindDialog("取消分享失败," + resBase.msg);
                }

            }
        }
    };

    private void showremindDialog(String msg) {
        // A dialog is only built when none exists, so a call made while one is showing leaves the
        // current dialog and its text unchanged.
        if (proremindDialog == null) {
            proremindDialog = new ProRemindDialog(context);
            proremindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Any key press closes the dialog and clears the field; returning false lets
                    // the key event continue to normal handling.
                    proremindDialog.dismiss();
                    proremindDialog = null;

                    return false;
                }
            });
            proremindDialog.setCanceledOnTouchOutside(false);

            Window window = proremindDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The dialog is placed near the top, centred, and pushed down by a quarter of the
            // application's screen height.
            lp.y = YueparkApplication.getHEIGHT() / 4;
            window.setAttributes(lp);

            proremindDialog.show();
            // The content and button views are looked up after show, when the dialog's layout is
            // in place.
            TextView content = (TextView) proremindDialog.findViewById(R.id.dialog_remind_content);
            final TextView sure = (TextView) proremindDialog.findViewById(R.id.dialog_remind_sure);
            content.setText(msg);

            sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (proremindDialog != null) {
                        proremindDialog.dismiss();
                        proremindDialog = null;
                    }
                    // Turns off the pop finish style before leaving, then goes to MainActivity and
                    // finishes this screen after either a success or a failure.
                    setFinishStyle(FinishStyle.FINISH_NONE);
                    Intent i=new Intent(context, MainActivity.class);
                    dismissToActivity(i);
                    finish();
                }
            });
        }
    }

    /**
     * Asks for confirmation before cancelling the share; like the result dialog, it is only built
     * when none is already showing.
     */
    private void showRemindDialog(String content) {
        if (remindDialog == null) {

            remindDialog = new RemindDialog(context);
            remindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    remindDialog.dismiss();
                    remindDialog = null;

                    return false;
                }
            });
            remindDialog.setCanceledOnTouchOutside(false);

            Window window = remindDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.y = YueparkApplication.getHEIGHT() / 4;
            window.setAttributes(lp);
            remindDialog.show();
            remindDialog.setButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {

                        case R.id.dialog_both_parkapp_sure:
                            String ids="";
                            for(BerthInfo berthInfo: selberths){
                                ids=ids+berthInfo.deviceno+",";
                            }
                            // sharetype is set to 2 before the request so the response gets the
                            // cancel wording, and the dialog closes whether or not a request was
                            // sent.
                            sharetype=2;
                            if(selberths.size()==0){
                                toast("请选择车位");
                            }else{
                                ids=ids.substring(0,ids.length()-1);
                                requestShareberth(ids,sharetype);
                            }
                            if (remindDialog != null) {
                                remindDialog.dismiss();
                                remindDialog = null;
                            }
                            break;
                        case R.id.dialog_both_parkapp_return:
                            if (remindDialog != null) {
                                remindDialog.dismiss();
                                remindDialog = null;
                            }
                            break;

                        default:
                            break;
                    }
                }
            });

            // The prompt text is set after show, once the dialog's views are in place.
            remindDialog.setProgressMsg(content);

        }

    }
}
