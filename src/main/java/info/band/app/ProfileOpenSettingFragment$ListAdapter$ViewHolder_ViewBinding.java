/*
 * Connects one list-row holder to its row view. The constructor finds the headline and value text
 * views by id and stores them in the holder. unbind clears them once; a second unbind throws
 * IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProfileOpenSettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileOpenSettingFragment.ListAdapter.ViewHolder target;

  public ProfileOpenSettingFragment$ListAdapter$ViewHolder_ViewBinding(ProfileOpenSettingFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileOpenSettingFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind call hits the null check above.
    this.target = null;

    target.menuListHeadline = null;
    target.menuListValue = null;
  }
}
