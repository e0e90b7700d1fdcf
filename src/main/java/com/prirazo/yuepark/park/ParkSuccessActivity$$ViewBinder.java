/*
 * Binds ParkSuccessActivity's six annotated views by id. findRequiredView makes a missing view
 * fail the bind with the field name in its message, and castView converts each view to its field
 * type. unbind nulls the same six fields so the activity stops holding the views.
 */
package com.prirazo.yuepark.park;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class ParkSuccessActivity$$ViewBinder<T extends ParkSuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    // backview is declared as a plain View, so it is stored without castView.
    target.backview = view;
    view = finder.findRequiredView(source, R.id.parksuccess_berthcode, "field 'berthcode'");
    target.berthcode = finder.castView(view, R.id.parksuccess_berthcode, "field 'berthcode'");
    view = finder.findRequiredView(source, R.id.parksuccess_berthno, "field 'berthno'");
    target.berthno = finder.castView(view, R.id.parksuccess_berthno, "field 'berthno'");
    view = finder.findRequiredView(source, R.id.parksuccess_order, "field 'order'");
    target.order = finder.castView(view, R.id.parksuccess_order, "field 'order'");
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.berthcode = null;
    target.berthno = null;
    target.order = null;
  }
}
