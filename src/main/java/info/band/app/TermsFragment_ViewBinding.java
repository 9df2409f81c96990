/*
 * Fills the fragment's title and content fields from the view and sends debounced close-button
 * clicks to clickBtnClose(). unbind() nulls both fields, which TermsFragment's callbacks check,
 * and detaches the click listener; a second call throws IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TermsFragment_ViewBinding implements Unbinder {
  private TermsFragment target;

  private View closeButton;

  public TermsFragment_ViewBinding(TermsFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    // btnClose gets no field, only a listener; closeButton keeps the view so unbind() can detach
    // that listener.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    TermsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.content = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
