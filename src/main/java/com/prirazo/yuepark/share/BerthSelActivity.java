/*
 * Screen that lists the berths held in ShareActivity.resFriend and lets the user toggle a
 * selection flag on each one. onCreate sets the layout and binds the views, then initViews either
 * shows the empty view or attaches a footer and a BerthListAdapter. The adapter reads and writes
 * the shared BerthInfo items in place, picking the issel or ispaysel flag by the Intent's "type"
 * extra, so the changes stay on those objects after the confirm text finishes with RESULT_OK.
 */
package com.prirazo.yuepark.share;

import android.content.Context;
import android.os.Bundle;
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
import com.prirazo.yuepark.data.BerthInfo;
import com.prirazo.yuepark.util.ImageUtility;

public class BerthSelActivity extends BaseActivity{

    private View bottom;
    private Context context;
    private BerthListAdapter adapter;

    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.common_text)
    TextView sure;
    @Bind(R.id.common_backview)
    View backview;
    @Bind(R.id.berthsel_empty)
    View empty;
    @Bind(R.id.berthsel_berthlist)
    ListView berthlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berthsel);
        context = this;
        // Binding must follow setContentView, since the bound views come from that layout.
        ButterKnife.bind(this);
        setFinishStyle(FinishStyle.FINISH_POP);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        title.setText("选择车位");
        sure.setVisibility(View.VISIBLE);
        sure.setText("确定");
        // The null check short-circuits before data is read; with no berths the adapter is never
        // created and confirm is hidden, so the list stays empty.
        if (ShareActivity.resFriend == null ||
                ShareActivity.resFriend.data.BerthList.count == 0){
            empty.setVisibility(View.VISIBLE);
            sure.setVisibility(View.GONE);
        }else {
            bottom = LayoutInflater.from(context).inflate(R.layout.bottom_line,null);
            adapter = new BerthListAdapter();
            // The footer is added before setAdapter, which older ListView versions require.
            berthlist.addFooterView(bottom);
            berthlist.setAdapter(adapter);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data Intent is returned; the selection lives on the shared BerthInfo items.
                setResult(RESULT_OK);
                finish();
            }
        });
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default RESULT_CANCELED, though toggles
                // already made stay on the items.
                finish();
            }
        });
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back,event.getAction());
                // Returning false lets the click listener still receive the tap after the alpha
                // change.
                return false;
            }
        });
    }

    /**
     * 车位列表适配器
     */
    protected class BerthListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Uses the count field rather than the items size, so count must not exceed
            // items.size() or getView fails on the index.
            return ShareActivity.resFriend.data.BerthList.count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            final BerthInfo berthInfo = ShareActivity.resFriend.data.BerthList.items.get(i);
            // A recycled row reuses its ViewHolder, so findViewById runs only when a row is
            // inflated.
            if (view==null){
                view = LayoutInflater.from(context).inflate(R.layout.item_berthsel,null);
                holder = new ViewHolder();
                holder.berthcode = (TextView) view.findViewById(R.id.item_berthsel_berthcode);
                holder.status = (ImageView) view.findViewById(R.id.item_berthsel_status);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // A berthcode of 12, for example, shows as 12号车位.
            holder.berthcode.setText(berthInfo.berthcode+"号车位");
            // The launching Intent must carry a "type" extra: "freesel" shows and toggles issel,
            // and any other value uses ispaysel.
            if (getIntent().getStringExtra("type").equals("freesel")){
                if (berthInfo.issel){
                    holder.status.setImageResource(R.drawable.icon_berth_sel);
                }else {
                    holder.status.setImageResource(R.drawable.icon_berth_unsel);
                }
            }else {
                if (berthInfo.ispaysel) {
                    holder.status.setImageResource(R.drawable.icon_berth_sel);
                }else {
                    holder.status.setImageResource(R.drawable.icon_berth_unsel);
                }
            }
            // The listener is replaced on every bind so a recycled row toggles the berth it now
            // shows; it flips the flag and the icon directly, without notifyDataSetChanged.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getIntent().getStringExtra("type").equals("freesel")){
                        if (berthInfo.issel) {
                            holder.status.setImageResource(R.drawable.icon_berth_unsel);
                            berthInfo.issel = false;
                        }else {
                            holder.status.setImageResource(R.drawable.icon_berth_sel);
                            berthInfo.issel = true;
                        }
                    }else {
                        if (berthInfo.ispaysel) {
                            holder.status.setImageResource(R.drawable.icon_berth_unsel);
                            berthInfo.ispaysel = false;
                        }else {
                            holder.status.setImageResource(R.drawable.icon_berth_sel);
                            berthInfo.ispaysel = true;
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Caches the two child views of an item_berthsel row.
         */
        public class ViewHolder{
            TextView berthcode;
            ImageView status;
        }
    }
}
