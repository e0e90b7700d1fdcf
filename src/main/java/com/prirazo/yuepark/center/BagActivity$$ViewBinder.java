/*
 * Binds BagActivity's seven annotated fields for ButterKnife. bind looks up each id in the source
 * through the finder, which requires the view to exist, and casts the view to the field's type.
 * The description strings name each field in the finder's error when a view is missing or has the
 * wrong type. backview is assigned without a cast because the field is a plain View. unbind sets
 * the same seven fields back to null.
 */
package com.prirazo.yuepark.center;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class BagActivity$$ViewBinder<T extends BagActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    view = finder.findRequiredView(source, R.id.common_text, "field 'detail'");
    target.detail = finder.castView(view, R.id.common_text, "field 'detail'");
    view = finder.findRequiredView(source, R.id.bag_balance, "field 'balance'");
    target.balance = finder.castView(view, R.id.bag_balance, "field 'balance'");
    view = finder.findRequiredView(source, R.id.bag_recharge, "field 'recharge'");
    target.recharge = finder.castView(view, R.id.bag_recharge, "field 'recharge'");
    view = finder.findRequiredView(source, R.id.bag_tixian, "field 'tixian'");
    target.tixian = finder.castView(view, R.id.bag_tixian, "field 'tixian'");
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.detail = null;
    target.balance = null;
    target.recharge = null;
    target.tixian = null;
  }
}
