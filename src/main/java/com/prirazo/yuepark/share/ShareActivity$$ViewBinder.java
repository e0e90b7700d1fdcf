/*
 * Connects ShareActivity's annotated fields to views found in a source by id, and clears them
 * again. In bind, each field is first looked up with findRequiredView. Typed fields then pass
 * through castView to reach their declared type, and fields declared as plain View take the found
 * view as is. The quoted text names the field, so a failed lookup or cast can say which one broke.
 * unbind sets back to null each of the twelve fields that bind fills, so the activity no longer
 * holds its views.
 */
package com.prirazo.yuepark.share;

import android.view.View;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so this must run after the layout is set; ShareActivity calls it
   * through ButterKnife.bind right after setContentView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    // backview, payshare, incomedetail and freeshare are declared as View, so no cast step follows
    // their lookup.
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    view = finder.findRequiredView(source, R.id.share_payshare, "field 'payshare'");
    target.payshare = view;
    view = finder.findRequiredView(source, R.id.share_incomedetail, "field 'incomedetail'");
    target.incomedetail = view;
    view = finder.findRequiredView(source, R.id.share_freeshare, "field 'freeshare'");
    target.freeshare = view;
    view = finder.findRequiredView(source, R.id.share_sharefriend, "field 'sharefriend'");
    target.sharefriend = finder.castView(view, R.id.share_sharefriend, "field 'sharefriend'");
    view = finder.findRequiredView(source, R.id.share_shareberth, "field 'shareberth'");
    target.shareberth = finder.castView(view, R.id.share_shareberth, "field 'shareberth'");
    view = finder.findRequiredView(source, R.id.share_sharetime, "field 'sharetime'");
    target.sharetime = finder.castView(view, R.id.share_sharetime, "field 'sharetime'");
    view = finder.findRequiredView(source, R.id.share_repeat, "field 'repeat'");
    target.repeat = finder.castView(view, R.id.share_repeat, "field 'repeat'");
    view = finder.findRequiredView(source, R.id.share_income, "field 'income'");
    target.income = finder.castView(view, R.id.share_income, "field 'income'");
    view = finder.findRequiredView(source, R.id.share_payshare_berth, "field 'payshareberth'");
    target.payshareberth = finder.castView(view, R.id.share_payshare_berth, "field 'payshareberth'");
  }

  /**
   * Only drops the references; listeners set on these views are left untouched here.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.payshare = null;
    target.incomedetail = null;
    target.freeshare = null;
    target.sharefriend = null;
    target.shareberth = null;
    target.sharetime = null;
    target.repeat = null;
    target.income = null;
    target.payshareberth = null;
  }
}
