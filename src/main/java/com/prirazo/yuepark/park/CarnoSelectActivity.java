/*
 * Screen that lists the user's plate numbers, read from the list MainActivity already holds, and
 * returns the one tapped. Tapping a row puts that plate into the result intent under the key
 * "carno", sets RESULT_OK and closes the screen. The back area closes the screen without setting a
 * result, and it changes the back icon's alpha on each touch.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.CarnoInfo;
import com.prirazo.yuepark.util.ImageUtility;

import java.util.ArrayList;
import java.util.List;

public class CarnoSelectActivity extends BaseActivity {

    private TextView title;
    private ListView car_list;
    private View backview;
    private ImageView back;

    private CarListAdapter adapter;
    private List<CarnoInfo> carnoInfos = new ArrayList<>();
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selcarno);
        context = this;

        // The screen shares MainActivity's loaded list rather than fetching its own. So resCarno,
        // its data and its items must all be non-null before this activity starts.
        carnoInfos = MainActivity.resCarno.data.items;
        initViews();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = (TextView) findViewById(R.id.common_tiltle);
        car_list = (ListView) findViewById(R.id.selcar_list);
        title.setText("选择车牌");
        adapter = new CarListAdapter();
        car_list.setAdapter(adapter);
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still fires.
        // ImageUtility receives each touch action to change the back icon's appearance.
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
        car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The list position indexes carnoInfos directly. This works because the adapter
                // renders that same list in the same order.
                i.putExtra("carno",carnoInfos.get(position).plateNO);
                // The result is set before finish so that it is delivered to the calling activity.
                CarnoSelectActivity.this.setResult(RESULT_OK,i);
                CarnoSelectActivity.this.finish();
            }
        });
    }

    protected class CarListAdapter extends BaseAdapter {
        /**
         * Holds the holder of whichever row is being bound at the moment, and every getView call
         * reassigns it.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return carnoInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, rather than the CarnoInfo. Callers
            // therefore index carnoInfos themselves, as the click listener does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row layout is inflated only when no recycled view is offered. Recycled rows reuse
            // the holder stored in their tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_selcarno_list, null);
                viewHolder = new ViewHolder();

                viewHolder.carno = (TextView) convertView.findViewById(R.id.item_selcarno_carno);

                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.carno.setText(carnoInfos.get(position).plateNO);

            return convertView;
        }

        /**
         * Caches the plate TextView of one row and is stored as that row's tag.
         */
        public class ViewHolder {

            TextView carno;

        }

    }
}
