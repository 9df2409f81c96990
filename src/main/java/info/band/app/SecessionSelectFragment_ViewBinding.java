/*
 * Wires SecessionSelectFragment to its inflated layout. The constructor looks up the radio group
 * and two buttons, and routes debounced clicks to clickBtnSecession and clickBtnBack. unbind
 * clears the fragment's field and both listeners. Because unbind nulls target first, a second call
 * throws IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecessionSelectFragment_ViewBinding implements Unbinder {
    private SecessionSelectFragment target;
    private View btnSecessionView;
    private View btnBackView;

    public SecessionSelectFragment_ViewBinding(final SecessionSelectFragment target, View source) {
        this.target = target;

        // A required lookup fails at once if the id is missing from the layout or the view has the
        // wrong type.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btnSecession, "method 'clickBtnSecession'");
        btnSecessionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickBtnSecession();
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
        SecessionSelectFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.radioGroup = null;

        btnSecessionView.setOnClickListener(null);
        btnSecessionView = null;
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
