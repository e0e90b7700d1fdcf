/*
 * Copies views from the activity layout into the fields of a CurrentOrderActivity and clears them
 * again, using ButterKnife's Finder. bind looks up each of the 26 views by resource id. TextView,
 * ImageView and Button fields get the found view cast to their type, and plain View fields store
 * it as found. unbind sets the same 26 fields back to null. Both methods walk the same field list,
 * so a newly bound field has to be added to both.
 */
package com.prirazo.yuepark.park;

import android.view.View;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

/**
 * The target type is limited to CurrentOrderActivity and its subclasses. The fields written here
 * have package access in that class, which is why this binder lives in the same package.
 */
public class CurrentOrderActivity$$ViewBinder<T extends com.prirazo.yuepark.park.CurrentOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what the finder searches, such as the activity itself. Each quoted description, for
   * example "field 'back'", names the field in the error ButterKnife raises when a required view
   * is missing or has the wrong type, so binding stops at the first absent id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // back is an ImageView, so the found view goes through castView, which takes its target type
    // from the assignment.
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    // backview, sweeporder, apporder, empty and infoview are plain View fields, so the lookup
    // result is stored without a cast.
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    view = finder.findRequiredView(source, R.id.currentorder_sweeporder, "field 'sweeporder'");
    target.sweeporder = view;
    view = finder.findRequiredView(source, R.id.currentorder_apporder, "field 'apporder'");
    target.apporder = view;
    view = finder.findRequiredView(source, R.id.currentorder_empty, "field 'empty'");
    target.empty = view;
    view = finder.findRequiredView(source, R.id.currentorder_infoview, "field 'infoview'");
    target.infoview = view;
    // The sweep-order card's fields (prefix swp_) are bound from here, followed by the appointment
    // card's (prefix app_). The descriptions repeat the field names exactly as declared,
    // app_prakname included.
    view = finder.findRequiredView(source, R.id.sweeporder_parkname, "field 'swp_parkname'");
    target.swp_parkname = finder.castView(view, R.id.sweeporder_parkname, "field 'swp_parkname'");
    view = finder.findRequiredView(source, R.id.sweeporder_berthcode, "field 'swp_berthcode'");
    target.swp_berthcode = finder.castView(view, R.id.sweeporder_berthcode, "field 'swp_berthcode'");
    view = finder.findRequiredView(source, R.id.sweeporder_berthnoview, "field 'swp_berthnoview'");
    target.swp_berthnoview = view;
    view = finder.findRequiredView(source, R.id.sweeporder_berthno, "field 'swp_berthno'");
    target.swp_berthno = finder.castView(view, R.id.sweeporder_berthno, "field 'swp_berthno'");
    view = finder.findRequiredView(source, R.id.sweeporder_entertime, "field 'swp_entertime'");
    target.swp_entertime = finder.castView(view, R.id.sweeporder_entertime, "field 'swp_entertime'");
    view = finder.findRequiredView(source, R.id.sweeporder_parktimelong, "field 'swp_parktimelong'");
    target.swp_parktimelong = finder.castView(view, R.id.sweeporder_parktimelong, "field 'swp_parktimelong'");
    view = finder.findRequiredView(source, R.id.sweeporder_price, "field 'swp_price'");
    target.swp_price = finder.castView(view, R.id.sweeporder_price, "field 'swp_price'");
    view = finder.findRequiredView(source, R.id.apporder_parkname, "field 'app_prakname'");
    target.app_prakname = finder.castView(view, R.id.apporder_parkname, "field 'app_prakname'");
    view = finder.findRequiredView(source, R.id.apporder_berthcode, "field 'app_berthcode'");
    target.app_berthcode = finder.castView(view, R.id.apporder_berthcode, "field 'app_berthcode'");
    view = finder.findRequiredView(source, R.id.apporder_berthno, "field 'app_berthno'");
    target.app_berthno = finder.castView(view, R.id.apporder_berthno, "field 'app_berthno'");
    view = finder.findRequiredView(source, R.id.apporder_berthnoview, "field 'app_berthnoview'");
    target.app_berthnoview = view;
    view = finder.findRequiredView(source, R.id.apporder_ordertime, "field 'app_ordertime'");
    target.app_ordertime = finder.castView(view, R.id.apporder_ordertime, "field 'app_ordertime'");
    view = finder.findRequiredView(source, R.id.apporder_apptime, "field 'app_apptime'");
    target.app_apptime = finder.castView(view, R.id.apporder_apptime, "field 'app_apptime'");
    view = finder.findRequiredView(source, R.id.apporder_price, "field 'app_price'");
    target.app_price = finder.castView(view, R.id.apporder_price, "field 'app_price'");
    // All four action buttons are cast to Button. swp_finish is looked up by sweeporder_finish,
    // yet the activity also toggles it while showing appointment orders.
    view = finder.findRequiredView(source, R.id.sweeporder_finish, "field 'swp_finish'");
    target.swp_finish = finder.castView(view, R.id.sweeporder_finish, "field 'swp_finish'");
    view = finder.findRequiredView(source, R.id.apporder_cancel, "field 'app_cancel'");
    target.app_cancel = finder.castView(view, R.id.apporder_cancel, "field 'app_cancel'");
    view = finder.findRequiredView(source, R.id.apporder_nav, "field 'app_nav'");
    target.app_nav = finder.castView(view, R.id.apporder_nav, "field 'app_nav'");
    view = finder.findRequiredView(source, R.id.apporder_park, "field 'app_park'");
    target.app_park = finder.castView(view, R.id.apporder_park, "field 'app_park'");
    view = finder.findRequiredView(source, R.id.apporder_funcview, "field 'app_funcview'");
    target.app_funcview = view;
  }

  /**
   * Nulls every field that bind set, in the same order, so no view references are kept after
   * unbinding. A field set in bind but missing here would keep pointing at its old view.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.sweeporder = null;
    target.apporder = null;
    target.empty = null;
    target.infoview = null;
    target.swp_parkname = null;
    target.swp_berthcode = null;
    target.swp_berthnoview = null;
    target.swp_berthno = null;
    target.swp_entertime = null;
    target.swp_parktimelong = null;
    target.swp_price = null;
    target.app_prakname = null;
    target.app_berthcode = null;
    target.app_berthno = null;
    target.app_berthnoview = null;
    target.app_ordertime = null;
    target.app_apptime = null;
    target.app_price = null;
    target.swp_finish = null;
    target.app_cancel = null;
    target.app_nav = null;
    target.app_park = null;
    target.app_funcview = null;
  }
}
