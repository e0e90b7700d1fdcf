/*
 * Shows the signed-in user's balance history as a list loaded in pages: onCreate binds the views
 * and fetches page 1, and each pull-up raises pageindex and fetches the next page. Replies come
 * back through the ResultHandler. Page 1 replaces the rows in bagDetailInfos and later pages are
 * appended to them. pageindex is stepped back when a page brings no items or fails, so the next
 * pull asks for that page again. BagListAdapter reads bagDetailInfos directly, so calling
 * notifyDataSetChanged after a change is what redraws the rows, and the empty view takes the
 * list's place when no rows are held.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.BagDetailInfo;
import com.prirazo.yuepark.data.ResBagDetail;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ImageUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BagDetailActivity extends BaseActivity {
    private Context context;
    @Bind(R.id.ic_common_back) ImageView back;
    @Bind(R.id.common_tiltle) TextView title;
    @Bind(R.id.common_backview) View backview;
    @Bind(R.id.bagdetail_empty) View empty;
    @Bind(R.id.bagdetail_list) PullToRefreshListView bagdetail_list;

    private BagListAdapter adapter;
    /**
     * One-based page number that requestBagdetail reads; e.g. a failed load of page 3 puts it back
     * to 2, so the next pull-up asks for 3 again.
     */
    private int pageindex=1;
    /**
     * Rows from every page loaded so far, in the order they arrived.
     */
    private List<BagDetailInfo> bagDetailInfos = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bagdetail);
        context = this;
        setFinishStyle(FinishStyle.FINISH_POP);
        // Has to run after setContentView so the bound ids exist, and before initViews, which uses
        // the bound fields.
        ButterKnife.bind(this);
        initViews();
        requestBagdetail(context);
    }

    private void initViews(){
        title.setText("明细查询");
        bagdetail_list.setShowIndicator(false);
        adapter = new BagListAdapter(context);
        bagdetail_list.setAdapter(adapter);
        bagdetail_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            // Pull-down does nothing; only pull-up loads more rows.
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新...");
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                // Raised before the request because requestBagdetail reads pageindex when it
                // builds the URL.
                pageindex++;
                requestBagdetail(null);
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
                // Returning false leaves the event unconsumed, so the click listener above still
                // closes the screen; the touch only changes the back icon's alpha.
                return false;
            }
        });
    }

    private void requestBagdetail(Context context){
        String url = HttpUrl.BalanceDetail_Url+"&mobileno="+ UserInfo.sharedUserInfo().mobilenumber+"&pageindex="+pageindex;
        // The reply is parsed into a new ResBagDetail and delivered to handler; this screen makes
        // only one kind of request, so the handler does not check the 0 tag.
        RequstClient.get(this, url, new HttpResponseHandler( context, handler, 0, new ResBagDetail(), null));
    }

    private ResultHandler handler = new ResultHandler(){
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends the pull-up spinner for every outcome, before the switch decides which case
            // applies.
            bagdetail_list.onRefreshComplete();
            switch (msg.what) {
                // request succeeded
                case ResultHandler.RESPONSE_SUCCESS: {
                    // Only page 1 clears the held rows, so later pages append to them.
                    if(pageindex==1) bagDetailInfos.clear();
                    ResBagDetail bagDetail = (ResBagDetail) msg.obj;
                    if(bagDetail.data.items !=null){
                        for(BagDetailInfo bagDetailInfo : bagDetail.data.items){
                            bagDetailInfos.add(bagDetailInfo);
                        }
                    }else{
                        // No items means nothing was added, so the page counter goes back; e.g. a
                        // pageindex of 4 with null items returns to 3.
                        pageindex--;
                    }
                    if(bagDetailInfos!=null){
                        // The empty view is shown only when no rows are held at all, so a later
                        // page with no items keeps the rows already loaded.
                        if(bagDetailInfos.size()==0){
                            empty.setVisibility(View.VISIBLE);
                            bagdetail_list.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        empty.setVisibility(View.VISIBLE);
                        bagdetail_list.setVisibility(View.GONE);
                    }
                }
                break;
                // request failed
                case ResultHandler.RESPONSE_FAIL:{
                    // Only pages after the first are rolled back, so this step never takes
                    // pageindex below 1.
                    if(pageindex>1) pageindex--;
                }
                break;
                // network error
                case ResultHandler.RESPONSE_TIME_OUT:{
                    toast("您的网络好像不给力！");
                    // A failed pull-up is rolled back too, and the rows already shown stay.
                    if(pageindex>1) pageindex--;
                    // If nothing was loaded before the time-out, the empty view is shown instead
                    // of a blank list.
                    if(bagDetailInfos.size()==0){
                        empty.setVisibility(View.VISIBLE);
                        bagdetail_list.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps no list of its own: every count and row comes from the activity's bagDetailInfos, so
     * any change to that list must be followed by notifyDataSetChanged.
     */
    protected class BagListAdapter extends BaseAdapter{
        Context context;
        public BagListAdapter(Context context){
            this.context = context;
        }
        @Override public int getCount() {
            return bagDetailInfos.size();
        }
        @Override public Object getItem(int i) {
            // Returns the position, not the BagDetailInfo; getView reads the list itself.
            return i;
        }
        @Override public long getItemId(int i) {
            return i;
        }
        @Override public View getView(int postion, View convertView, ViewGroup viewGroup) {
            final BagDetailInfo bagDetailInfo = bagDetailInfos.get(postion);
            ViewHolder viewHolder = null;
            // Child views are looked up only when a row is first inflated; a recycled row reuses
            // the TextViews kept in its tag.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bagdetail_list, null);
                viewHolder = new ViewHolder();
                viewHolder.type = (TextView) convertView.findViewById(R.id.item_bag_type);
                viewHolder.time = (TextView) convertView.findViewById(R.id.item_bag_time);
                viewHolder.price = (TextView) convertView.findViewById(R.id.item_bag_price);
                viewHolder.auditStatus = (TextView) convertView.findViewById(R.id.item_bag_auditStatus);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.time.setText(bagDetailInfo.createDate);
            // Type 1 is shown as a credit with a plus sign and no audit label; type 9 is shown as
            // a debit with a minus sign and an audit label for status 0, 1 or 2; other types set
            // only the time.
            if(bagDetailInfo.type==1){
                viewHolder.type.setText("充值");
                viewHolder.price.setText("+"+bagDetailInfo.amount);
                viewHolder.price.setTextColor(getResources().getColor(R.color.title_bg));
                viewHolder.auditStatus.setVisibility(View.GONE);
            }else if(bagDetailInfo.type==9){
                viewHolder.type.setText("提现");
                viewHolder.price.setText("-"+bagDetailInfo.amount);
                viewHolder.price.setTextColor(getResources().getColor(R.color.label_text));
                viewHolder.auditStatus.setVisibility(View.VISIBLE);
                if(bagDetailInfo.auditStatus==0) viewHolder.auditStatus.setText("申请中");
                else if(bagDetailInfo.auditStatus==1) viewHolder.auditStatus.setText("审核通过");
                else if(bagDetailInfo.auditStatus==2) viewHolder.auditStatus.setText("审核未通过");
            }
            return convertView;
        }

        public class ViewHolder{
            TextView type;
            TextView time;
            TextView price;
            TextView auditStatus;

        }
    }
}
