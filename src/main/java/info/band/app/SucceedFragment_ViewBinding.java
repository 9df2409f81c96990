/*
 * Connects SucceedFragment to its layout. The constructor assigns the two TextView fields and
 * routes debounced clicks from the address row, password row, submit button and back button to
 * their handlers. The two row handlers receive the clicked view. unbind nulls the fragment's
 * fields and removes all four listeners. Because target is cleared first, a second call throws
 * IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SucceedFragment_ViewBinding implements Unbinder {
    private SucceedFragment target;
    private View mailAddressLayoutView;
    private View passwordLayoutView;
    private View btnSubmitView;
    private View btnBackView;

    public SucceedFragment_ViewBinding(final SucceedFragment target, View source) {
        this.target = target;

        target.mailAddressText = Utils.findRequiredViewAsType(source, R.id.mailAddressText, "field 'mailAddressText'", TextView.class);
        target.passwordText = Utils.findRequiredViewAsType(source, R.id.passwordText, "field 'passwordText'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.mailAddressLayout, "method 'clickMailAddressLayout'");
        mailAddressLayoutView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens one dialog
        // rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked row is passed on, and the handler looks up R.id.dialogText inside it
                // to use as the inflation root.
                target.clickMailAddressLayout(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.passwordLayout, "method 'clickPasswordLayout'");
        passwordLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickPasswordLayout(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'clickBtnSubmit'");
        btnSubmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // No view is passed here; clickBtnSubmit does its own input validation.
                target.clickBtnSubmit();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickBtnBack();
            }
        });
    }

    @Override
    public void unbind() {
        SucceedFragment target = this.target;
        // target is nulled before the fields are cleared, so the check above detects a repeat
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mailAddressText = null;
        target.passwordText = null;

        // Removing the listeners stops the views from calling back into the fragment after its
        // fields are null.
        mailAddressLayoutView.setOnClickListener(null);
        mailAddressLayoutView = null;
        passwordLayoutView.setOnClickListener(null);
        passwordLayoutView = null;
        btnSubmitView.setOnClickListener(null);
        btnSubmitView = null;
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
