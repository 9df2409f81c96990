/*
 * Binds the drawer row holder's title TextView for ButterKnife: the constructor looks it up by
 * R.id.title in the row view and fails if it is missing, and unbind clears it.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity$DrawerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity.DrawerListAdapter.ViewHolder target;

  public MainActivity$DrawerListAdapter$ViewHolder_ViewBinding(MainActivity.DrawerListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity.DrawerListAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
