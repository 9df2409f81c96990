package info.band.app;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Unbinder for a favorite row's ViewHolder. It sets thumbnail from the row view and clears it in
 * unbind().
 */
public class SearchListFragment$FavoriteListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchListFragment.FavoriteListAdapter.ViewHolder target;

  public SearchListFragment$FavoriteListAdapter$ViewHolder_ViewBinding(SearchListFragment.FavoriteListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchListFragment.FavoriteListAdapter.ViewHolder target = this.target;
    // unbind() may run only once. target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
  }
}
