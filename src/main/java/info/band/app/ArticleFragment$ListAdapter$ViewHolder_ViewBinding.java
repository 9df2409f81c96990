/*
 * Fills the menuListHeadline field of an ArticleFragment list row holder from the row view, and
 * the lookup fails if that TextView is not found. unbind clears the target first, so calling it a
 * second time throws IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class ArticleFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArticleFragment.ListAdapter.ViewHolder target;

  public ArticleFragment$ListAdapter$ViewHolder_ViewBinding(ArticleFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.menuListHeadline = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
  }

  @Override
  public void unbind() {
    ArticleFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuListHeadline = null;
  }
}
