/*
 * Attaches MapActivity's eleven view fields to their layout views through ButterKnife's Finder,
 * and clears them again. bind runs once the content view exists, and unbind reverses it field by
 * field.
 */
package com.prirazo.yuepark.park;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class MapActivity$$ViewBinder<T extends com.prirazo.yuepark.park.MapActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which fails at bind time if the id is absent and
   * names the field in its message. castView then converts the found view to the field's declared
   * type, so a layout whose view kind does not match the field also fails here instead of later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_seach_txt, "field 'seach'");
    target.seach = finder.castView(view, R.id.map_seach_txt, "field 'seach'");
    view = finder.findRequiredView(source, R.id.map_parkinfo_view, "field 'parkinfo_view'");
    // No cast is needed here because parkinfo_view is declared as a plain View.
    target.parkinfo_view = view;
    view = finder.findRequiredView(source, R.id.map_park_nav, "field 'nav'");
    target.nav = finder.castView(view, R.id.map_park_nav, "field 'nav'");
    view = finder.findRequiredView(source, R.id.map_park_parkname, "field 'parkname'");
    target.parkname = finder.castView(view, R.id.map_park_parkname, "field 'parkname'");
    view = finder.findRequiredView(source, R.id.map_park_distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.map_park_distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.map_park_remain, "field 'remain'");
    target.remain = finder.castView(view, R.id.map_park_remain, "field 'remain'");
    view = finder.findRequiredView(source, R.id.map_park_price, "field 'price'");
    target.price = finder.castView(view, R.id.map_park_price, "field 'price'");
    view = finder.findRequiredView(source, R.id.map_park_address, "field 'address'");
    target.address = finder.castView(view, R.id.map_park_address, "field 'address'");
    view = finder.findRequiredView(source, R.id.map_park_immediately, "field 'immediately'");
    target.immediately = finder.castView(view, R.id.map_park_immediately, "field 'immediately'");
    view = finder.findRequiredView(source, R.id.map_park_forward, "field 'forward'");
    target.forward = finder.castView(view, R.id.map_park_forward, "field 'forward'");
    view = finder.findRequiredView(source, R.id.map_park_rent, "field 'rent'");
    target.rent = finder.castView(view, R.id.map_park_rent, "field 'rent'");
  }

  /**
   * Nulls every field that bind set, in the same order, so the activity stops holding its views.
   * Any code that reads these fields after unbind would see null.
   */
  @Override public void unbind(T target) {
    target.seach = null;
    target.parkinfo_view = null;
    target.nav = null;
    target.parkname = null;
    target.distance = null;
    target.remain = null;
    target.price = null;
    target.address = null;
    target.immediately = null;
    target.forward = null;
    target.rent = null;
  }
}
