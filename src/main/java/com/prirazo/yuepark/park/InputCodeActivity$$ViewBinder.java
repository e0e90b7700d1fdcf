/*
 * Binds each of the activity's five view fields to its layout view by id in bind, and sets all
 * five back to null in unbind. The quoted field name passed with each lookup labels that field if
 * the required view cannot be found.
 */
package com.prirazo.yuepark.park;

import android.view.View;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class InputCodeActivity$$ViewBinder<T extends com.prirazo.yuepark.park.InputCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    // The backview field is declared as a plain View, so the found view is assigned directly with
    // no cast.
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    view = finder.findRequiredView(source, R.id.inputcode_ed, "field 'berthcode'");
    target.berthcode = finder.castView(view, R.id.inputcode_ed, "field 'berthcode'");
    view = finder.findRequiredView(source, R.id.inputcode_next, "field 'next'");
    target.next = finder.castView(view, R.id.inputcode_next, "field 'next'");
  }

  /**
   * Clearing the fields stops the activity from holding its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.berthcode = null;
    target.next = null;
  }
}
