/*
 * Binds BerthSelActivity's six annotated view fields to views found in the source by id, casting
 * each to its field type, and unbind clears them again. bind must run after the layout is set so
 * the ids resolve.
 */
package com.prirazo.yuepark.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class BerthSelActivity$$ViewBinder<T extends com.prirazo.yuepark.share.BerthSelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the id is absent, so every one of
    // these ids must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_text, "field 'sure'");
    target.sure = finder.castView(view, R.id.common_text, "field 'sure'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    // backview and empty are plain View fields, so no cast is needed.
    target.backview = view;
    view = finder.findRequiredView(source, R.id.berthsel_empty, "field 'empty'");
    target.empty = view;
    view = finder.findRequiredView(source, R.id.berthsel_berthlist, "field 'berthlist'");
    target.berthlist = finder.castView(view, R.id.berthsel_berthlist, "field 'berthlist'");
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.sure = null;
    target.backview = null;
    target.empty = null;
    target.berthlist = null;
  }
}
