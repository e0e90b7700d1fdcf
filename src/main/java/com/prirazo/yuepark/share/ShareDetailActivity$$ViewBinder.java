/*
 * Binds ShareDetailActivity's five annotated fields to views by id and sets them to null in
 * unbind. Typed fields go through castView after findRequiredView; backview and empty are plain
 * View and are assigned directly. Each quoted description names its field in a failure.
 */
package com.prirazo.yuepark.share;

import android.view.View;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class ShareDetailActivity$$ViewBinder<T extends ShareDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    // castView yields the PullToRefreshListView that the field declares.
    view = finder.findRequiredView(source, R.id.sharedetail_list, "field 'sharelist'");
    target.sharelist = finder.castView(view, R.id.sharedetail_list, "field 'sharelist'");
    view = finder.findRequiredView(source, R.id.sharedetail_empty, "field 'empty'");
    target.empty = view;
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.sharelist = null;
    target.empty = null;
  }
}
