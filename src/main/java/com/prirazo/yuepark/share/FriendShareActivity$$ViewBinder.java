/*
 * Binds the seven views that FriendShareActivity marks with @Bind onto its fields. bind looks up
 * each one by resource id in the given source and casts it to the field's type. unbind sets the
 * same seven fields back to null, so the activity stops holding those views.
 */
package com.prirazo.yuepark.share;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirazo.yuepark.R;

public class FriendShareActivity$$ViewBinder<T extends FriendShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the id is absent from the layout; the quoted field
    // name is only used in that error message.
    view = finder.findRequiredView(source, R.id.ic_common_back, "field 'back'");
    target.back = finder.castView(view, R.id.ic_common_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.common_tiltle, "field 'title'");
    target.title = finder.castView(view, R.id.common_tiltle, "field 'title'");
    // backview and infoview are declared as plain View fields, so no cast is needed and the found
    // view is assigned directly.
    view = finder.findRequiredView(source, R.id.common_backview, "field 'backview'");
    target.backview = view;
    view = finder.findRequiredView(source, R.id.common_text, "field 'cancel'");
    target.cancel = finder.castView(view, R.id.common_text, "field 'cancel'");
    view = finder.findRequiredView(source, R.id.friendshare_sure, "field 'sure'");
    target.sure = finder.castView(view, R.id.friendshare_sure, "field 'sure'");
    view = finder.findRequiredView(source, R.id.friendshare_infoview, "field 'infoview'");
    target.infoview = view;
    view = finder.findRequiredView(source, R.id.friendshare_friendlist, "field 'friendlist'");
    target.friendlist = finder.castView(view, R.id.friendshare_friendlist, "field 'friendlist'");
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.backview = null;
    target.cancel = null;
    target.sure = null;
    target.infoview = null;
    target.friendlist = null;
  }
}
