/*
 * Lets the user see, delete and add licence plates and choose the default plate. The plate list
 * lives in the static MainActivity.resCarno, so a list fetched once is reused the next time this
 * screen opens and is fetched only when nothing is held. Every server reply goes through one
 * ResultHandler, where msg.arg1 carries the tag given to HttpResponseHandler. The tag tells the
 * success branch which local change to make. Deleting goes through a confirm dialog that stores
 * the plate in delcar before the request, and choosing a default stores the plate in defcar.
 * setviews or notifyDataSetChanged then redraws the list from the shared items.
 */
package com.prirazo.yuepark.center;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.CarnoInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResCarno;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.PayDialog;
import com.prirazo.yuepark.widget.PromatDialog;

import java.util.ArrayList;
import java.util.List;

public class CarManagerActivity extends BaseActivity {
    private Context context;
    private ImageView back;
    private TextView title;
    private View backview;
    private View empty;
    private View addcar;
    private ListView carlist;
    private CarnoListAdapter adapter;
    /**
     * Once setviews has run, this is the same list object as MainActivity.resCarno.data.items, so
     * changes to the shared items show up in the adapter without copying.
     */
    private List<CarnoInfo> carnoInfos= new ArrayList<>();
    /**
     * Non-null only while the delete confirmation is open; showpayDialog builds nothing while it
     * is set.
     */
    private PayDialog payDialog = null;
    /**
     * Plate waiting to be deleted; set when the user confirms and removed from the shared list
     * when the delete succeeds.
     */
    private CarnoInfo delcar;
    /**
     * Plate last asked to become the default; the success handler marks it "1" and every other
     * plate "0".
     */
    private String defcar="";
    /**
     * Non-null only while the prompt dialog is open, just as payDialog is for the confirmation.
     */
    private PromatDialog promatDialog=null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carmanage);
        context = this;
        initViews();
        // The handler calls setviews once the fetched list arrives, so a list is on screen only
        // after the reply.
        if(MainActivity.resCarno==null){
            requestPlate();
        }else{
            setviews();
        }
    }

    private void initViews(){
        back = (ImageView) findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = (TextView) findViewById(R.id.common_tiltle);
        empty = findViewById(R.id.carmanage_empty);
        addcar = findViewById(R.id.carmanage_addcar);
        carlist = (ListView) findViewById(R.id.carmanage_list);

        title.setText("车牌管理");
        adapter = new CarnoListAdapter();
        carlist.setAdapter(adapter);

        addcar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(context,CreatePlateActivity.class);
                // The request code is 0, but onActivityResult checks only the result code.
                startActivityForResult(i, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        backview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back,event.getAction());
                return false;
            }
        });
    }

    private void setviews(){
        // Needs resCarno and its items to be non-null; with zero items the empty view takes the
        // list's place.
        if(MainActivity.resCarno.data.items.size()==0){
            empty.setVisibility(View.VISIBLE);
            carlist.setVisibility(View.GONE);
        }else{
            carnoInfos = MainActivity.resCarno.data.items;
            adapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
            carlist.setVisibility(View.VISIBLE);
        }
    }

    protected class CarnoListAdapter extends BaseAdapter{
        /**
         * One holder field is shared by all rows; each getView call resets it from the tag or from
         * a new holder before using it.
         */
        private ViewHolder viewHolder;

        public class ViewHolder{
            View del;
            TextView carno;
            ImageView bindstate;
            ImageView bind;
        }

        @Override public int getCount() {
            // Treats a null list as zero rows.
            return carnoInfos==null?0:carnoInfos.size();
        }
        @Override public Object getItem(int position) {
            return position;
        }
        @Override public long getItemId(int position) {
            return position;
        }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            final CarnoInfo carnoInfo = carnoInfos.get(position);
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_carlist,null);
                viewHolder = new ViewHolder();
                viewHolder.del = convertView.findViewById(R.id.item_carlist_del);
                viewHolder.carno = (TextView)convertView.findViewById(R.id.item_carlist_carno);
                viewHolder.bindstate = (ImageView)convertView.findViewById(R.id.item_carlist_bindstate);
                viewHolder.bind = (ImageView)convertView.findViewById(R.id.item_carlist_bind);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.carno.setText(carnoInfo.plateNO);
            // defaultnum "1" marks the default plate and any other value shows the unbound icon;
            // defaultnum must not be null for this equals call.
            if(carnoInfo.defaultnum.equals("1")) viewHolder.bindstate.setImageResource(R.drawable.icon_carbind);
            else viewHolder.bindstate.setImageResource(R.drawable.icon_carunbind);

            // Listeners are set again on every getView call, so a recycled row acts on the plate
            // it now shows, not the one it first showed.
            viewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showpayDialog("确认删除车牌"+carnoInfo.plateNO+"?",carnoInfo);
                }
            });
            viewHolder.bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // defcar is read by the success handler to decide which plate becomes the
                    // default.
                    requestDefPlateNo(carnoInfo.plateNO);
                    defcar = carnoInfo.plateNO;
                }
            });

            return convertView;
        }
    }

    private void requestPlate(){
        String url = HttpUrl.GetPlate_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber;
        // Tag 1 sends the reply to the list-fetch branch of the handler.
        RequstClient.get(this, url, new HttpResponseHandler(context, handler, 1, new ResCarno(), null));
    }
    private void requestPlateNo(String plateNO){
        // type=0 on the plate URL asks for deletion; tag 0 sends the reply to the delete branch.
        String url = HttpUrl.PlateNo_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&plateNO="+plateNO+"&type=0";
        RequstClient.get(this, url, new HttpResponseHandler(this, handler, 0, new ResBase(), "删除车牌中..."));
    }
    private void requestDefPlateNo(String plateNO){
        // type=2 on the same URL sets the default plate; tag 2 sends the reply to that branch.
        String url = HttpUrl.PlateNo_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&plateNO="+plateNO+"&type=2";
        RequstClient.get(this, url, new HttpResponseHandler(this, handler, 2, new ResBase(), null));
    }

    private ResultHandler handler = new ResultHandler(this){
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request succeeded; arg1 tells which request: 1 list, 0 delete, 2 set default
                case ResultHandler.RESPONSE_SUCCESS:{
                    if(msg.arg1==1){
                        // A fresh fetch replaces the cached list for every later opening of this
                        // screen.
                        MainActivity.resCarno = (ResCarno) msg.obj;
                        setviews();
                    }else if(msg.arg1==0){
                        // remove compares with equals, and delcar is the very object taken from
                        // this list for the row, so it is found either way.
                        MainActivity.resCarno.data.items.remove(delcar);
                        setviews();
                    }else if(msg.arg1==2){
                        showpromatDialog("修改绑定车牌成功！");
                        // Exactly one plate ends up with "1"; e.g. plates A and B with defcar B
                        // become A "0" and B "1".
                        for(CarnoInfo carnoInfo:MainActivity.resCarno.data.items){
                            if(carnoInfo.plateNO.equals(defcar)){
                                carnoInfo.defaultnum="1";
                            }else{
                                carnoInfo.defaultnum="0";
                            }
                        }
                        // Points the adapter at the shared items again in case carnoInfos still
                        // held the empty list it started with.
                        carnoInfos = MainActivity.resCarno.data.items;
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
                // request failed
                case ResultHandler.RESPONSE_FAIL:{
                    // Whichever request failed, the reply is read as a ResBase for its message
                    // text.
                    ResBase resBase = (ResBase) msg.obj;
                    toast(resBase.msg);
                }
                break;
                // Other outcomes, such as RESPONSE_TIME_OUT, get no handling in this switch.
                default:
                    break;
            }
        }
    };

    private void showpayDialog(String msg,final CarnoInfo carnoInfo) {
        // Shows nothing once the activity is finishing, so no window is attached to a screen that
        // is closing.
        if (this.isFinishing()) return;
        // A second call while the dialog is open does nothing, even for a different plate.
        if (payDialog == null) {
            payDialog = new PayDialog(context);
            payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Any key, not only back, closes the dialog and clears the field so the next call
                // can build a new one; returning false lets the key event go on.
                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    payDialog.dismiss();
                    payDialog=null;
                    return false;
                }
            });
            payDialog.setCanceledOnTouchOutside(false);
            Window window = payDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Places the dialog a quarter of YueparkApplication.getHEIGHT() below the top edge;
            // e.g. 1920 gives an offset of 480.
            lp.y = YueparkApplication.getHEIGHT()/4;
            window.setAttributes(lp);
            payDialog.show();
            final TextView content = (TextView) payDialog.findViewById(R.id.dialog_pay_content);
            final TextView sure_txt = (TextView) payDialog.findViewById(R.id.dialog_pay_sure_txt);
            final TextView cancel = (TextView) payDialog.findViewById(R.id.dialog_pay_cancel_txt);
            final View sure = payDialog.findViewById(R.id.dialog_pay_sure);
            final View order = payDialog.findViewById(R.id.dialog_pay_order);
            final View del = payDialog.findViewById(R.id.dialog_pay_del);
            content.setText(msg);
            sure_txt.setText("确   认");
            cancel.setText("取   消");
            sure.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (payDialog != null) {
                        payDialog.dismiss();
                        payDialog = null;
                    }
                    // delcar is set before the request so that the success handler knows which
                    // entry to remove.
                    delcar = carnoInfo;
                    requestPlateNo(carnoInfo.plateNO);
                }
            });
            // order and del only close the dialog; only sure starts the deletion.
            order.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (payDialog != null) {
                        payDialog.dismiss();
                        payDialog = null;
                    }
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (payDialog != null) {
                        payDialog.dismiss();
                        payDialog = null;
                    }
                }
            });
        }
    }

    private void showpromatDialog(String msg) {
        if (this.isFinishing()) return;
        // Same one-at-a-time rule as the delete dialog: a message that arrives while one is open
        // is dropped.
        if (promatDialog == null) {
            promatDialog = new PromatDialog(context);
            promatDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    promatDialog.dismiss();
                    promatDialog =null;
                    return false;
                }
            });
            promatDialog.setCanceledOnTouchOutside(false);
            Window window = promatDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.y = YueparkApplication.getHEIGHT()/4;
            window.setAttributes(lp);
            promatDialog.show();
            final TextView content = (TextView) promatDialog.findViewById(R.id.dialog_promat_content);
            final View sure = promatDialog.findViewById(R.id.dialog_promat_sure);
            final View del = promatDialog.findViewById(R.id.dialog_promat_del);
            content.setText(msg);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (promatDialog != null) {
                        promatDialog.dismiss();
                        promatDialog = null;
                    }
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (promatDialog != null) {
                        promatDialog.dismiss();
                        promatDialog = null;
                    }
                }
            });
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new plate is only added when the add screen returns OK, and it comes back in the
        // "carno" extra. It is appended locally as non-default, and count is kept equal to the
        // list size, with no refetch, unless no list has come yet: then the list is fetched.
        if (Activity.RESULT_OK == resultCode) {
            if (MainActivity.resCarno == null) {
                requestPlate();
                return;
            }
            // The add screen must return an Intent on RESULT_OK, since data is read here without a
            // null check.
            String carno = data.getStringExtra("carno");
            CarnoInfo carnoInfo = new CarnoInfo();
            carnoInfo.plateNO = carno;
            carnoInfo.defaultnum = "0";
            MainActivity.resCarno.data.items.add(carnoInfo);
            // e.g. three plates plus the new one leaves count at 4.
            MainActivity.resCarno.data.count = MainActivity.resCarno.data.items.size();
            setviews();
        }
    }
}
