/*
 * Binds BillingFragment's point text, item list and back button: the constructor looks up the
 * required views and routes back-button clicks through a debouncing listener to clickBtnBack,
 * while unbind clears the fields and that listener.
 */
package info.band.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  private View viewBtnBack;

  public BillingFragment_ViewBinding(final BillingFragment target, View source) {
    this.target = target;

    View view;
    target.pointText = Utils.findRequiredViewAsType(source, R.id.pointText, "field 'pointText'", TextView.class);
    target.itemList = Utils.findRequiredViewAsType(source, R.id.itemList, "field 'itemList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnBack();
      }
    });
  }

  @Override
  public void unbind() {
    BillingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running on nulled views.
    this.target = null;

    target.pointText = null;
    target.itemList = null;

    // Removing the listener drops the view's reference to the fragment.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
