/*
 * Copies the nine view references that SweepParkActivity declares into its fields by looking up
 * each layout id in the source, and clears them again. bind must run before the activity touches
 * any of those fields, and unbind undoes every assignment it made.
 */
package com.prirazo.yuepark.park;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class SweepParkActivity$$ViewBinder<T extends SweepParkActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds the view by id in source, then casts it to the field's declared type.
   * ButterKnife's findRequiredView throws when an id is absent, so a layout lacking any of these
   * ids fails here rather than at first use. The quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    // backview is declared as a plain View, so the found view is stored without a cast.
    target.backview = view;
    view = finder.findRequiredView(source, R.id.sweeppark_circle, "field 'circle'");
    target.circle = finder.castView(view, R.id.sweeppark_circle, "field 'circle'");
    view = finder.findRequiredView(source, R.id.sweeppark_imglock, "field 'imglock'");
    target.imglock = finder.castView(view, R.id.sweeppark_imglock, "field 'imglock'");
    view = finder.findRequiredView(source, R.id.sweeppark_lockstate, "field 'lockstate'");
    target.lockstate = finder.castView(view, R.id.sweeppark_lockstate, "field 'lockstate'");
    view = finder.findRequiredView(source, R.id.sweeppark_remind, "field 'remind'");
    target.remind = finder.castView(view, R.id.sweeppark_remind, "field 'remind'");
    view = finder.findRequiredView(source, R.id.sweeppark_finishremind, "field 'finishremind'");
    target.finishremind = finder.castView(view, R.id.sweeppark_finishremind, "field 'finishremind'");
    view = finder.findRequiredView(source, R.id.sweeppark_retry, "field 'retry'");
    target.retry = finder.castView(view, R.id.sweeppark_retry, "field 'retry'");
  }

  /**
   * Sets exactly the fields bind assigned to null, so the target stops holding the layout's views.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.circle = null;
    target.imglock = null;
    target.lockstate = null;
    target.remind = null;
    target.finishremind = null;
    target.retry = null;
  }
}
