/*
 * A PopupWindow holding a ListView whose rows come from a NormalSpinerAdapter. refreshData passes
 * the strings and the selected index on to that adapter. A row click closes the window, then gives
 * the position to the listener set with setItemListener, and a touch outside also closes it.
 */
package com.prirazo.yuepark.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list of strings. Clicking a row reports its position to the listener and closes
 * the popup; touching outside closes it too.
 */
public class SpinerPopwindow extends PopupWindow {
    private ListView mListView;
    private NormalSpinerAdapter mAdapter;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopwindow(Context context) {
        super(context);
        mListView = new ListView(context);
        mAdapter = new NormalSpinerAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The window closes first, then the listener hears the position; with no listener
                // set, a click only closes the popup.
                dismiss();
                if (mItemSelectListener != null) {
                    mItemSelectListener.onItemClick(pos);
                }
            }
        });
        setContentView(mListView);
        // Both sizes follow the list's content rather than a fixed size.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with the focusable and outside-touchable settings below, this background lets a
        // tap outside the list close the window.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Null is allowed; clicks then only close the popup.
     */
    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void refreshData(List<String> list, int selIndex) {
        // The new list replaces the adapter's one, and the given index is the row drawn in blue.
        mAdapter.refreshData(list, selIndex);
    }
}
