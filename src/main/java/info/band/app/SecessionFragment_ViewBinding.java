/*
 * Connects SecessionFragment to its layout through click handlers alone. btnSecession goes to
 * clickBtnSecession, and both btnBack and btnCancel go to clickBtnBack. unbind() detaches all
 * three listeners and may be called only once.
 */
package info.band.app;

import android.view.View;

import butterknife.Unbinder;

public class SecessionFragment_ViewBinding implements Unbinder {
    private SecessionFragment target;

    private View viewBtnSecession;
    private View viewBtnBack;
    private View viewBtnCancel;

    public SecessionFragment_ViewBinding(final SecessionFragment target, View source) {
        this.target = target;

        View btnSecession = butterknife.internal.Utils.findRequiredView(source, R.id.btnSecession, "method 'clickBtnSecession'");
        viewBtnSecession = btnSecession;
        btnSecession.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBtnSecession();
            }
        });
        View btnBack = butterknife.internal.Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
        viewBtnBack = btnBack;
        btnBack.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBtnBack();
            }
        });
        // Cancel shares the back handler, so both buttons pop the back stack.
        View btnCancel = butterknife.internal.Utils.findRequiredView(source, R.id.btnCancel, "method 'clickBtnBack'");
        viewBtnCancel = btnCancel;
        btnCancel.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBtnBack();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means the bindings were already cleared, so a second call throws; no
        // fragment fields need clearing, since none were bound.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
            viewBtnSecession.setOnClickListener(null);
            viewBtnSecession = null;
            viewBtnBack.setOnClickListener(null);
            viewBtnBack = null;
            viewBtnCancel.setOnClickListener(null);
            viewBtnCancel = null;
        }
    }
}
