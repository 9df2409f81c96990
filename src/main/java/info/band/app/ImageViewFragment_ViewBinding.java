/*
 * Binds ImageViewFragment's ImageView and forwards every touch on the R.id.layout view to
 * touchLayout, using its result as the listener's consumed flag. unbind removes the touch
 * listener, clears the references, and throws IllegalStateException if the bindings were already
 * cleared.
 */
package info.band.app;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ImageViewFragment_ViewBinding implements Unbinder {
    private ImageViewFragment target;

    private View layout;

    @SuppressLint("ClickableViewAccessibility")
    public ImageViewFragment_ViewBinding(final ImageViewFragment target, View source) {
        this.target = target;

        View view;
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.layout, "method 'touchLayout'");
        layout = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                return target.touchLayout();
            }
        });
    }

    @Override
    public void unbind() {
        ImageViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;

        // The layout view is kept in a field so that its touch listener can be removed here.
        layout.setOnTouchListener(null);
        layout = null;
    }
}
