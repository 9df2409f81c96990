/*
 * Looks up the two TextViews of a menu row in the given source view and assigns them to the
 * holder's fields; unbind nulls those fields again and drops its own target reference.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private HomeFragment.ListAdapter.ViewHolder target;

    public HomeFragment$ListAdapter$ViewHolder_ViewBinding(HomeFragment.ListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
        target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
    }

    @Override
    public void unbind() {
        HomeFragment.ListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes a second unbind fail at the null check above
        // with IllegalStateException.
        this.target = null;

        target.menuListHeadline = null;
        target.menuListValue = null;
    }
}
