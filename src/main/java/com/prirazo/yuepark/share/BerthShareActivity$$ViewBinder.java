/*
 * Connects a BerthShareActivity to its layout views and later releases them. bind looks up each
 * required view by resource id in the source and stores it in the matching field of the target,
 * casting it to that field's type. unbind clears the same eleven fields so the activity no longer
 * holds on to them.
 */
package com.prirazo.yuepark.share;

import android.view.View;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class BerthShareActivity$$ViewBinder<T extends com.prirazo.yuepark.share.BerthShareActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each lookup names the target field, so a failed lookup or
   * cast can report which field it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_text, "field 'cancel'");
    target.cancel = finder.castView(view, R.id.common_text, "field 'cancel'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    // backview, seltime and selberthview are declared as plain View, so they are stored directly
    // without a cast.
    target.backview = view;
    view = finder.findRequiredView(source, R.id.berthshare_startwheel, "field 'startwheel'");
    target.startwheel = finder.castView(view, R.id.berthshare_startwheel, "field 'startwheel'");
    view = finder.findRequiredView(source, R.id.berthshare_endwheel, "field 'endwheel'");
    target.endwheel = finder.castView(view, R.id.berthshare_endwheel, "field 'endwheel'");
    view = finder.findRequiredView(source, R.id.berthshare_seltime, "field 'seltime'");
    target.seltime = view;
    view = finder.findRequiredView(source, R.id.berthshare_selberthview, "field 'selberthview'");
    target.selberthview = view;
    view = finder.findRequiredView(source, R.id.berthshare_selberth, "field 'selberth'");
    target.selberth = finder.castView(view, R.id.berthshare_selberth, "field 'selberth'");
    view = finder.findRequiredView(source, R.id.berthshare_seltime_txt, "field 'seldatetxt'");
    target.seldatetxt = finder.castView(view, R.id.berthshare_seltime_txt, "field 'seldatetxt'");
    view = finder.findRequiredView(source, R.id.berthshare_share, "field 'share'");
    target.share = finder.castView(view, R.id.berthshare_share, "field 'share'");
  }

  /**
   * Sets each field back to null in the same set that bind filled, so no bound view is left
   * behind.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.cancel = null;
    target.backview = null;
    target.startwheel = null;
    target.endwheel = null;
    target.seltime = null;
    target.selberthview = null;
    target.selberth = null;
    target.seldatetxt = null;
    target.share = null;
  }
}
