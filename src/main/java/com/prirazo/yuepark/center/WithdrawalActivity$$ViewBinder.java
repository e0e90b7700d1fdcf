/*
 * Connects each bound field of a WithdrawalActivity to its view in the inflated layout, then
 * clears those fields again. bind finds every id through the finder, which requires the view to be
 * present, and casts it to the field's declared type. unbind nulls the same seven fields, so the
 * activity no longer holds its views once they are released.
 */
package com.prirazo.yuepark.center;

import android.view.View;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class WithdrawalActivity$$ViewBinder<T extends WithdrawalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    // backview is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    view = finder.findRequiredView(source, R.id.withdrawal_price, "field 'price'");
    target.price = finder.castView(view, R.id.withdrawal_price, "field 'price'");
    view = finder.findRequiredView(source, R.id.withdrawal_balance, "field 'balance'");
    target.balance = finder.castView(view, R.id.withdrawal_balance, "field 'balance'");
    view = finder.findRequiredView(source, R.id.withdrawal_all, "field 'all'");
    target.all = finder.castView(view, R.id.withdrawal_all, "field 'all'");
    view = finder.findRequiredView(source, R.id.withdrawal_sure, "field 'sure'");
    target.sure = finder.castView(view, R.id.withdrawal_sure, "field 'sure'");
  }

  /**
   * Must clear every field that bind sets; a field bound above but not cleared here would keep its
   * view referenced.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.price = null;
    target.balance = null;
    target.all = null;
    target.sure = null;
  }
}
