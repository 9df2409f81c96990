/*
 * Connects SearchMapFragment to its layout: the constructor looks up mapLayout and wires
 * btnSearchSetting to clickBtnSearchSetting. unbind() undoes both and may be called only once.
 */
package info.band.app;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchMapFragment_ViewBinding implements Unbinder {
    private SearchMapFragment target;

    private View viewBtnSearchSetting;

    public SearchMapFragment_ViewBinding(final SearchMapFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // text names the field in that error.
        target.mapLayout = Utils.findRequiredViewAsType(source, R.id.mapLayout, "field 'mapLayout'", FrameLayout.class);
        View btnSearchSetting = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickBtnSearchSetting'");
        viewBtnSearchSetting = btnSearchSetting;
        // DebouncingOnClickListener filters rapid repeated clicks before doClick forwards to the
        // fragment.
        btnSearchSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBtnSearchSetting();
            }
        });
    }

    @Override
    public void unbind() {
        SearchMapFragment target = this.target;
        // A null target means the bindings were already cleared, so a second unbind() throws
        // instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mapLayout = null;
            viewBtnSearchSetting.setOnClickListener(null);
            viewBtnSearchSetting = null;
        }
    }
}
