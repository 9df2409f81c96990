/*
 * Wires a list row's views into its ViewHolder by looking up the thumbnail image and the two text
 * views by id and storing them in the holder. The holder is kept so that unbind can clear those
 * fields again.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FavoriteFragment$FavoriteListAdapter$ViewHolder_ViewBinding implements Unbinder{
  private FavoriteFragment.FavoriteListAdapter.ViewHolder target;

  public FavoriteFragment$FavoriteListAdapter$ViewHolder_ViewBinding(FavoriteFragment.FavoriteListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    FavoriteFragment.FavoriteListAdapter.ViewHolder target = this.target;
    // target is nulled on the first call, so this check makes a repeated unbind fail instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickname = null;
    target.selfIntroduction = null;
  }
}
