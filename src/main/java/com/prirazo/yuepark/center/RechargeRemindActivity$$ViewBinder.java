/*
 * Looks up each of the seven views the activity binds, by id in the given source, and stores it in
 * the matching package-visible field of the target, casting it where the field is a typed widget.
 * The quoted field name passed with each lookup is the description ButterKnife puts into its error
 * when a required view or cast is missing. unbind clears the same seven fields.
 */
package com.prirazo.yuepark.center;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class RechargeRemindActivity$$ViewBinder<T extends RechargeRemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    // backview and info are declared as plain View, so the found view is stored without a cast.
    target.backview = view;
    view = finder.findRequiredView(source, R.id.rechargeremind_rechagemoney, "field 'rechargemoney'");
    target.rechargemoney = finder.castView(view, R.id.rechargeremind_rechagemoney, "field 'rechargemoney'");
    view = finder.findRequiredView(source, R.id.rechargeremind_balance, "field 'balance'");
    target.balance = finder.castView(view, R.id.rechargeremind_balance, "field 'balance'");
    view = finder.findRequiredView(source, R.id.rechargeremind_rechage, "field 'recharge'");
    target.recharge = finder.castView(view, R.id.rechargeremind_rechage, "field 'recharge'");
    view = finder.findRequiredView(source, R.id.rechargeremind_info, "field 'info'");
    target.info = view;
  }

  /**
   * Nulls every field that bind set, so the target keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.rechargemoney = null;
    target.balance = null;
    target.recharge = null;
    target.info = null;
  }
}
