/*
 * Wires the recharge screen's views into a RechargeMoneyActivity. bind looks up each id in source,
 * casts it where the target field has a specific widget type, and stores it in the target's field.
 * Every clickable view gets a DebouncingOnClickListener that forwards to target.onClick. unbind
 * clears the same ten fields so the activity no longer refers to the views.
 */
package com.prirazo.yuepark.center;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prirazo.yuepark.R;

/**
 * T is bounded by RechargeMoneyActivity so bind can write that activity's package-visible fields
 * directly; the binder itself keeps no state between calls.
 */
public class RechargeMoneyActivity$$ViewBinder<T extends RechargeMoneyActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder decides how ids are resolved inside source; each required lookup fails if the id is
   * missing, and the quoted text names the field and method it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    // backview, alipay and weixinpay are declared as plain View, so they are stored without a
    // castView step.
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview' and method 'onClick'");
    target.backview = view;
    // All seven click wirings forward to the single target.onClick, which tells the views apart by
    // id; the debouncing listener filters rapid repeat clicks before forwarding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // money is the only bound field that gets no click listener; its input is handled by the
    // activity's text watcher.
    view = finder.findRequiredView(source, R.id.recharge_money_much, "field 'money'");
    target.money = finder.castView(view, R.id.recharge_money_much, "field 'money'");
    view = finder.findRequiredView(source, R.id.money_fifty, "field 'fifty' and method 'onClick'");
    target.fifty = finder.castView(view, R.id.money_fifty, "field 'fifty'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.money_100, "field 'one_hundred' and method 'onClick'");
    target.one_hundred = finder.castView(view, R.id.money_100, "field 'one_hundred'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.money_200, "field 'two_hundred' and method 'onClick'");
    target.two_hundred = finder.castView(view, R.id.money_200, "field 'two_hundred'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.money_500, "field 'five_hundred' and method 'onClick'");
    target.five_hundred = finder.castView(view, R.id.money_500, "field 'five_hundred'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.paymode_ali, "field 'alipay' and method 'onClick'");
    target.alipay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recharge_weixinpay, "field 'weixinpay' and method 'onClick'");
    target.weixinpay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls exactly the ten fields set in bind; the listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.money = null;
    target.fifty = null;
    target.one_hundred = null;
    target.two_hundred = null;
    target.five_hundred = null;
    target.alipay = null;
    target.weixinpay = null;
  }
}
