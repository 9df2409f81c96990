/*
 * Connects one billing list row to its holder: the constructor looks up the required btnBuy image
 * view in the row and stores it in the holder, and unbind clears it again, throwing if called a
 * second time.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BillingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BillingFragment.ListAdapter.ViewHolder target;

  public BillingFragment$ListAdapter$ViewHolder_ViewBinding(BillingFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.btnBuy = Utils.findRequiredViewAsType(source, R.id.btnBuy, "field 'btnBuy'", ImageView.class);
  }

  @Override
  public void unbind() {
    BillingFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBuy = null;
  }
}
