/*
 * Copies views from the inflated layout into the five fields of a BagDetailActivity when bind
 * runs, and sets the same five fields back to null when unbind runs. Each lookup is required, so a
 * layout missing one of these ids fails inside bind instead of leaving a null field. castView
 * converts the found view to the field's declared type; back, title and bagdetail_list are
 * converted this way, while backview and empty are kept as plain Views.
 */
package com.prirazo.yuepark.center;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BagDetailActivity$$ViewBinder<T extends BagDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    view = finder.findRequiredView(source, R.id.bagdetail_empty, "field 'empty'");
    target.empty = view;
    view = finder.findRequiredView(source, R.id.bagdetail_list, "field 'bagdetail_list'");
    target.bagdetail_list = finder.castView(view, R.id.bagdetail_list, "field 'bagdetail_list'");
  }

  /**
   * Undoes exactly what bind set, so it must come after bind; afterwards the activity no longer
   * holds any of these views.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.empty = null;
    target.bagdetail_list = null;
  }
}
