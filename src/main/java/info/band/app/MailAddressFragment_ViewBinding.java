/*
 * Binds MailAddressFragment's layout: the address and password label TextViews go into its fields,
 * and clicks on the address row, the password row and the save and back buttons go to the matching
 * fragment methods. Each clickable view is kept in a field so unbind can remove its listener.
 * unbind also clears the fragment's two fields and can run only once.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MailAddressFragment_ViewBinding implements Unbinder {
  private MailAddressFragment target;

  private View viewMailAddressLayout;

  private View viewPasswordLayout;

  private View viewBtnSave;

  private View viewBtnBack;

  public MailAddressFragment_ViewBinding(final MailAddressFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, and the
    // field name is used in the message.
    target.mailAddressText = Utils.findRequiredViewAsType(source, R.id.mailAddressText, "field 'mailAddressText'", TextView.class);
    target.passwordText = Utils.findRequiredViewAsType(source, R.id.passwordText, "field 'passwordText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mailAddressLayout, "method 'clickMailAddressLayout'");
    viewMailAddressLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked row is passed on, and clickMailAddressLayout looks up the dialog's parent
        // view inside it.
        target.clickMailAddressLayout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.passwordLayout, "method 'clickPasswordLayout'");
    viewPasswordLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPasswordLayout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'clickBtnSave'");
    viewBtnSave = view;
    // Debounced like the other buttons, so a quick double tap on save starts one registration
    // request, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBack();
      }
    });
  }

  @Override
  public void unbind() {
    MailAddressFragment target = this.target;
    // target is cleared straight after this check, so any later call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailAddressText = null;
    target.passwordText = null;

    // Each listener is removed before its reference is dropped, so the views no longer call into
    // the fragment.
    viewMailAddressLayout.setOnClickListener(null);
    viewMailAddressLayout = null;
    viewPasswordLayout.setOnClickListener(null);
    viewPasswordLayout = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
