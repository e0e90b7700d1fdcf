/*
 * Builds a vertical LinearLayout holding one text row per item, plus OFFSET blank rows at each
 * end, and keeps the view exactly 2*OFFSET+1 rows tall. Item i sits at child i+OFFSET, so the
 * scroll offset that centres it is i*itemHeight, and every conversion between index and offset
 * rests on that. A selection made in code sets scrollPending and asks for a layout, and onLayout
 * then jumps to the offset. Until that jump, onScrollChanged ignores scroll positions so they
 * can't overwrite the selection. Scroll changes and touch releases each repost the snap runnable,
 * which runs only after SNAP_DELAY quiet milliseconds.
 */
package com.prirazo.yuepark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker three rows high; the item in the middle row is the selected one, shown in
 * blue. A blank row above and below lets the first and last items reach the middle.
 * A selection is clamped into the item range, so -1 selects the first item. One made before
 * setItems is kept and applied when the items arrive. Scrolling selects the item nearest the
 * middle, and when the scroll settles the wheel snaps onto it. A listener hears each selection,
 * made by scrolling or in code.
 */
public class WheelView extends ScrollView {
    /**
     * Blank rows at each end: with 1, the view is three rows tall and its middle row begins one
     * itemHeight below the top.
     */
    private static final int OFFSET = 1;
    /**
     * Milliseconds without a new scroll change or touch release before the snap runs, since each
     * such event cancels and reposts it.
     */
    private static final int SNAP_DELAY = 50;

    private final LinearLayout views;
    private List<String> items = new ArrayList<String>();
    private int selectedIndex = 0;
    private int itemHeight = 0;
    private int textSize = 20;
    // A selection made in code that the next layout still has to scroll to.
    private boolean scrollPending = false;
    private boolean touching = false;
    private OnWheelViewListener listener;

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Does nothing while a finger is down or when the wheel already rests on the selected row. The
     * smooth scroll it starts fires onScrollChanged, which reposts the snap, and the exact-offset
     * check ends that cycle.
     */
    private final Runnable snap = new Runnable() {
        @Override
        public void run() {
            if (!touching && itemHeight > 0 && getScrollY() != selectedIndex * itemHeight) {
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        views.removeAllViews();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        // Runs from -OFFSET to size+OFFSET-1, giving size+2 rows; three items make five rows, the
        // first and last blank.
        for (int i = -OFFSET; i < items.size() + OFFSET; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setPadding(0, pad, 0, pad);
            tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            views.addView(tv);
        }
        // Reapplies the stored index to the new items: setSeletion(5) made before three items
        // arrive becomes 2, and the listener hears item 2.
        setSeletion(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener l) {
        listener = l;
    }

    public void setSeletion(int index) {
        // With no items the index is stored unclamped, so -1 stays -1 until setItems clamps it to
        // 0.
        selectedIndex = items.isEmpty() ? index : Math.max(0, Math.min(index, items.size() - 1));
        refreshColors();
        if (listener != null && !items.isEmpty()) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
        scrollPending = true;
        requestLayout();
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setTextsize(int size) {
        textSize = size;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        scrollPending = true;
        requestLayout();
    }

    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(
                    i - OFFSET == selectedIndex ? 0xFF0288CE : 0xFF999999);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (views.getChildCount() > 0) {
            // The first row is blank, but it is single-line with the same text size and padding as
            // the others, so its height serves for every row; a 60px row makes the view 180px.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            views.getChildAt(0).measure(unspecified, unspecified);
            itemHeight = views.getChildAt(0).getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending && itemHeight > 0) {
            scrollPending = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollPending || itemHeight <= 0 || items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row: with itemHeight 60, offset 89 gives (89+30)/60 = 1 and offset
        // 90 gives 2; the clamp holds offsets past either end in range.
        int index = Math.max(0, Math.min((t + itemHeight / 2) / itemHeight, items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
            if (listener != null) {
                listener.onSelected(index, items.get(index));
            }
        }
        removeCallbacks(snap);
        postDelayed(snap, SNAP_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only DOWN and MOVE count as touching; UP, CANCEL and any other action clear it and
        // schedule a snap even if no scroll follows.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (!touching) {
            removeCallbacks(snap);
            postDelayed(snap, SNAP_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
