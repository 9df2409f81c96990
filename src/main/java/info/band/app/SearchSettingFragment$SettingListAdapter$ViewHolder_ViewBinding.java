/*
 * Binds the headline and value text views of one settings list row to its holder by looking them
 * up in the row view, and nulls them again on unbind. An instance can be unbound only once,
 * because a second call finds target already null and throws IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchSettingFragment$SettingListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchSettingFragment.SettingListAdapter.ViewHolder target;

  public SearchSettingFragment$SettingListAdapter$ViewHolder_ViewBinding(SearchSettingFragment.SettingListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both lookups are required bindings, so a row layout without either id, or with a view of
    // another type there, fails here instead of leaving the field null.
    target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchSettingFragment.SettingListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuListHeadline = null;
    target.menuListValue = null;
  }
}
