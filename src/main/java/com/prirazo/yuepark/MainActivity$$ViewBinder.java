/*
 * Binds MainActivity's annotated view fields and click handler through ButterKnife's Finder. bind
 * looks up each required view by resource id in the source and stores it on the target, casting
 * with castView where the field type is narrower than View. For ids in the activity's @OnClick
 * list it attaches a DebouncingOnClickListener that forwards to target.onClick. unbind nulls the
 * same thirteen fields. bind must run after the content view is set, since every lookup is
 * required.
 */
package com.prirazo.yuepark;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prirazo.yuepark.widget.MyViewPager;

public class MainActivity$$ViewBinder<T extends com.prirazo.yuepark.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one local view is reused for each id. The quoted text names the binding and is used in
    // the error raised when that id is missing. castView narrows the view to the field's declared
    // pager type.
    view = finder.findRequiredView(source, R.id.main_carpages, "field 'CarPager'");
    target.CarPager = finder.castView(view, R.id.main_carpages, "field 'CarPager'");
    view = finder.findRequiredView(source, R.id.main_msgimg, "field 'msg_img'");
    target.msg_img = finder.castView(view, R.id.main_msgimg, "field 'msg_img'");
    // usr_view is declared as plain View, so it needs no cast. DebouncingOnClickListener drops
    // clicks that come before its reset runs, so a quick double tap reaches onClick only once.
    view = finder.findRequiredView(source, R.id.main_user, "field 'usr_view' and method 'onClick'");
    target.usr_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_message, "field 'message' and method 'onClick'");
    target.message = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_info, "field 'info'");
    target.info = view;
    view = finder.findRequiredView(source, R.id.view_carpages, "field 'view_carpages'");
    target.view_carpages = view;
    view = finder.findRequiredView(source, R.id.main_curorder, "field 'view_curorder' and method 'onClick'");
    target.view_curorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_parkapp, "field 'parkapp' and method 'onClick'");
    target.parkapp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_parknav, "field 'parknav' and method 'onClick'");
    target.parknav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_parking, "field 'parking' and method 'onClick'");
    target.parking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_launch, "field 'launch'");
    target.launch = view;
    view = finder.findRequiredView(source, R.id.main_address, "field 'address' and method 'onClick'");
    // address is both cast to TextView for its field and given a click listener, so one lookup
    // serves both bindings.
    target.address = finder.castView(view, R.id.main_address, "field 'address'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_finishremind, "field 'finish_remind'");
    target.finish_remind = finder.castView(view, R.id.main_finishremind, "field 'finish_remind'");
    // view_myberth and main_sweeporder have no fields, only a click binding, which is why unbind
    // leaves them out.
    view = finder.findRequiredView(source, R.id.view_myberth, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_sweeporder, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared. The listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.CarPager = null;
    target.msg_img = null;
    target.usr_view = null;
    target.message = null;
    target.info = null;
    target.view_carpages = null;
    target.view_curorder = null;
    target.parkapp = null;
    target.parknav = null;
    target.parking = null;
    target.launch = null;
    target.address = null;
    target.finish_remind = null;
  }
}
