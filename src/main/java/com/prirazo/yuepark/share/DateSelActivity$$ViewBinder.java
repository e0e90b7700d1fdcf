/*
 * Generated ButterKnife binder that looks up the five views of DateSelActivity by resource id and
 * stores them in the activity's package-visible fields. bind must run after the activity's layout
 * has been set, and unbind clears the same fields.
 */
package com.prirazo.yuepark.share;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class DateSelActivity$$ViewBinder<T extends com.prirazo.yuepark.share.DateSelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // source, so each of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.datasel_sure, "field 'sure'");
    target.sure = finder.castView(view, R.id.datasel_sure, "field 'sure'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    // backview is a plain View field, so it is stored without a cast.
    target.backview = view;
    view = finder.findRequiredView(source, R.id.datasel_list, "field 'datelist'");
    target.datelist = finder.castView(view, R.id.datasel_list, "field 'datelist'");
  }

  /**
   * Nulls every bound field so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.sure = null;
    target.backview = null;
    target.datelist = null;
  }
}
