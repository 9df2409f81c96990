/*
 * Connects SystemChatFragment to its layout. systemMessage is both a bound field and the click
 * source for clickMessage, receiverDatetime is a plain field, and btnClose routes to
 * clickBtnClose. unbind clears both fields and both listeners, and throws IllegalStateException if
 * called again.
 */
package info.band.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemChatFragment_ViewBinding implements Unbinder {
    private SystemChatFragment target;
    private View systemMessageView;
    private View btnCloseView;

    public SystemChatFragment_ViewBinding(final SystemChatFragment target, View source) {
        this.target = target;

        // A single lookup serves both the field and the click listener; the description names both
        // uses, so a missing view reports each.
        View view = Utils.findRequiredView(source, R.id.systemMessage, "field 'systemMessage' and method 'clickMessage'");
        // castView checks that the view found is a TextView and fails with the given description
        // otherwise.
        target.systemMessage = Utils.castView(view, R.id.systemMessage, "field 'systemMessage'", TextView.class);
        systemMessageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickMessage();
            }
        });
        target.receiverDatetime = Utils.findRequiredViewAsType(source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickBtnClose();
            }
        });
    }

    @Override
    public void unbind() {
        SystemChatFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.systemMessage = null;
        target.receiverDatetime = null;

        // Clearing the listeners stops a late click from reaching a fragment whose fields are
        // already null.
        systemMessageView.setOnClickListener(null);
        systemMessageView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
    }
}
