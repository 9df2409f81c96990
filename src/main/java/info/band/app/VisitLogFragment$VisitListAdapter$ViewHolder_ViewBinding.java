/*
 * Fills the five view fields of a visit log row's ViewHolder from the row view and clears them
 * again on unbind; ButterKnife.bind in the holder's constructor reaches this class by its name.
 * Each lookup throws an exception naming the field if its id is missing from the row layout.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VisitLogFragment$VisitListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VisitLogFragment.VisitListAdapter.ViewHolder target;

  public VisitLogFragment$VisitListAdapter$ViewHolder_ViewBinding(VisitLogFragment.VisitListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.datetimeIcon = Utils.findRequiredViewAsType(source, R.id.datetimeIcon, "field 'datetimeIcon'", ImageView.class);
    target.datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitLogFragment.VisitListAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed: the first sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickname = null;
    target.datetimeIcon = null;
    target.datetime = null;
    target.selfIntroduction = null;
  }
}
