/*
 * Attaches a RegistMapFragment to its layout. The map container is stored in the fragment's map
 * field, and the OK and close buttons forward debounced clicks to clickBtnOk and clickBtnClose.
 * unbind clears the field and both listeners, and it throws if called a second time.
 */
package info.band.app;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * 住所選択画面
 */
public class RegistMapFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; the null check there relies on this.
     */
    private RegistMapFragment target;

    private View btnOkView;
    private View btnCloseView;

    public RegistMapFragment_ViewBinding(final RegistMapFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException if R.id.map is missing or is not a FrameLayout.
        target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", FrameLayout.class);
        btnOkView = Utils.findRequiredView(source, R.id.btnOk, "method 'clickBtnOk'");
        btnOkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnOk();
            }
        });
        btnCloseView = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
        btnCloseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnClose();
            }
        });
    }

    @Override
    public void unbind() {
        RegistMapFragment target = this.target;
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.map = null;

        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
    }
}
