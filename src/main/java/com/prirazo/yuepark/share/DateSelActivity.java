/*
 * Screen for choosing which entries repeat: it fills a list of maps from Constants.Date, with
 * every entry starting selected, and shows them through an inner adapter. Each row's icon toggles
 * that map's "issel" flag. On confirm, the chosen labels and their indices are returned as the
 * activity result. The adapter and the confirm handler share the date list, so taps on row icons
 * change exactly what the confirm handler reads. onCreate binds views before initViews uses them,
 * and initdate fills the list after the adapter is attached.
 */
package com.prirazo.yuepark.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.Constants;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择重复类
 */
public class DateSelActivity extends BaseActivity {
    private Context context;
    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.datasel_sure)
    Button sure;
    @Bind(R.id.common_backview)
    View backview;
    @Bind(R.id.datasel_list)
    ListView datelist;

    private DateListAdapter adapter;
    private View bottom;
    /**
     * Each map holds "date" (the label) and "issel" (Integer 1 for selected, 0 for not); its
     * position in the list is the index reported back.
     */
    private List<Map<String,Object>> date=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datasel);
        context=this;
        // Binding must happen before initViews, which dereferences the bound fields.
        ButterKnife.bind(this);
        setFinishStyle(FinishStyle.FINISH_POP);
        initViews();
        initdate();
    }

    private void initViews(){
        title.setText("选择重复");
        ButtonUtility.setButtonFocusChanged(sure);
        bottom = LayoutInflater.from(context).inflate(R.layout.bottom_line, null);
        adapter=new DateListAdapter();
        // The footer is added before setAdapter; getCount excludes it, so only date entries count
        // as adapter rows.
        datelist.addFooterView(bottom);
        datelist.setAdapter(adapter);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> seldate=new ArrayList<>();
                // Collects the selected indices as a comma-separated string; for example,
                // selections at 0, 2 and 3 build "0,2,3," before the trailing comma is cut.
                String repeat="";
                for(int i=0;i<date.size();i++){
                    if(((int)date.get(i).get("issel"))==1) {
                        seldate.add((String)date.get(i).get("date"));
                        repeat+=i+",";
                    }
                }
                // An empty string means nothing was selected, so a toast is shown and the screen
                // stays open.
                if(repeat.equals("")){
                    toast("请选择重复！");
                }else {
                    // repeat is known to be non-empty here, so there is always a final comma to
                    // remove.
                    repeat=repeat.substring(0,repeat.length()-1);
                    Intent i=new Intent();
                    i.putExtra("repeat",repeat);
                    // The caller receives the comma-joined indices under "repeat" and the matching
                    // labels under "seldate", both in list order.
                    i.putStringArrayListExtra("seldate",seldate);
                    setResult(RESULT_OK,i);
                    finish();
                }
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
                // Dims or restores the back icon as the touch action changes; returning false lets
                // the click listener still fire.
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
    }

    private void initdate(){
        // Every entry starts selected, so confirming without changes returns all indices.
        for (int i=0;i< Constants.Date.length;i++){
            Map <String,Object> value =new HashMap<String,Object>();
            value.put("date", Constants.Date[i]);
            value.put("issel",1);
            date.add(value);
        }
    }

    protected class DateListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return date.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself rather than the map; getView reads from date
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // value is captured by the icon listener below, which ties each click to this row's
            // map.
            final Map<String, Object> value = date.get(position);

            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag instead of calling findViewById
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_berthsel, null);
                holder = new ViewHolder();
                holder.berthcode = (TextView) convertView.findViewById(R.id.item_berthsel_berthcode);
                holder.status = (ImageView) convertView.findViewById(R.id.item_berthsel_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.berthcode.setText((CharSequence) value.get("date"));
            // The icon is reset on every call because a recycled row may still show another
            // entry's state.
            if ((int)value.get("issel")==1) {
                holder.status.setImageResource(R.drawable.icon_berth_sel);
            } else {
                holder.status.setImageResource(R.drawable.icon_berth_unsel);
            }

            // The listener is replaced on each bind so that a recycled icon toggles the current
            // row's map, not the map it was first created for.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips issel between 1 and 0 and updates the icon at once, without notifying
                    // the adapter.
                    if ((int)value.get("issel")==1) {
                        holder.status.setImageResource(R.drawable.icon_berth_unsel);
                        value.put("issel",0);
                    } else {
                        holder.status.setImageResource(R.drawable.icon_berth_sel);
                        value.put("issel",1);
                    }
                }
            });

            return convertView;
        }
        /**
         * Caches the label and status views of one row.
         */
        class ViewHolder{
            TextView berthcode;
            ImageView status;
        }
    }
}
