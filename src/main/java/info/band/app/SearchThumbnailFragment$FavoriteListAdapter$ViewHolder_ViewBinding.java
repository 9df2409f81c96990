/*
 * Ties a favorites-strip row holder to its inflated view: the constructor stores the holder and
 * fills its image field, and unbind() drops both references, so neither the binding nor the holder
 * keeps the view.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the favorites holder's thumbnail from R.id.thumbnail. unbind() clears it, and calling
 * unbind() a second time throws.
 */
public class SearchThumbnailFragment$FavoriteListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchThumbnailFragment.FavoriteListAdapter.ViewHolder target;

  public SearchThumbnailFragment$FavoriteListAdapter$ViewHolder_ViewBinding(SearchThumbnailFragment.FavoriteListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the source has no R.id.thumbnail view or that view is not
    // an ImageView; the quoted text names the field in that error.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchThumbnailFragment.FavoriteListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
  }
}
