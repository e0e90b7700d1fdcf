/*
 * A list adapter base for the drop-down popup. refreshData swaps in a list and a selected index
 * and redraws; getView builds or recycles plain TextViews showing each item's toString and colours
 * the selected row. The popup's item listener interface is declared here too.
 */
package com.prirazo.yuepark.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are plain TextViews showing item.toString(); the selected row's text is blue.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public static interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private Context mContext;
    private List<T> mObjects = new ArrayList<T>();
    /**
     * Index of the highlighted row; an index outside the list highlights no row.
     */
    private int mSelectItem = 0;

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<T> objects, int selIndex) {
        // The list is kept by reference, not copied, so later changes to it show on the next
        // redraw; a null list makes getCount throw.
        mObjects = objects;
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Rows handed back for reuse are the TextViews made below, so the cast holds.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            // 10 dp of padding in pixels, e.g. 20 at density 2.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(16);
        }
        row.setText(mObjects.get(pos).toString());
        row.setTextColor(pos == mSelectItem ? 0xFF1E88E5 : Color.BLACK);
        return row;
    }
}
