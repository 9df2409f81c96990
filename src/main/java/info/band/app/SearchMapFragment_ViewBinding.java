package info.band.app;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

/**
 * Binds mapLayout and routes btnSearchSetting clicks to clickBtnSearchSetting(). unbind() may run
 * only once.
 */
public class SearchMapFragment_ViewBinding implements Unbinder {
    private SearchMapFragment target;

    private View viewBtnSearchSetting;

    public SearchMapFragment_ViewBinding(final SearchMapFragment target, View source) {
        this.target = target;

        target.mapLayout = butterknife.a.b_2.a(source, R.id.mapLayout, "field 'mapLayout'", FrameLayout.class);
        View btnSearchSetting = butterknife.a.b_2.a(source, R.id.btnSearchSetting, "method 'clickBtnSearchSetting'");
        viewBtnSearchSetting = btnSearchSetting;
        btnSearchSetting.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View view) {
                target.clickBtnSearchSetting();
            }
        });
    }

    @Override
    public void unbind() {
        SearchMapFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mapLayout = null;
            // Removing the listener drops the button's reference to the fragment.
            viewBtnSearchSetting.setOnClickListener(null);
            viewBtnSearchSetting = null;
        }
    }
}
