/*
 * Binds InquiryFragment's layout: the message EditText goes into the fragment's field, and its
 * focus changes, two debounced button clicks and touches on the background layout are forwarded to
 * the fragment's methods. Each view that gets a listener is also kept in a field of its own, so
 * unbind can detach that listener and drop the reference.
 */
package info.band.app;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InquiryFragment_ViewBinding implements Unbinder {
  private InquiryFragment target;

  private View viewMessage;

  private View viewBtnSend;

  private View viewLayout;

  private View viewBtnBack;

  @SuppressLint("ClickableViewAccessibility")
  public InquiryFragment_ViewBinding(final InquiryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description string is used in the
    // error. The one view is both cast into target.message and given the focus listener.
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    viewMessage = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'clickBtnSend'");
    viewBtnSend = view;
    // DebouncingOnClickListener drops a click that comes in while an earlier one is still being
    // handled, so a quick double tap calls clickBtnSend once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSend();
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
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
    viewLayout = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The boolean from touchBackground decides whether this touch event counts as consumed.
        return target.touchBackground(event);
      }
    });
  }

  @Override
  public void unbind() {
    InquiryFragment target = this.target;
    // target is set to null just below, so a second call to unbind fails here instead of touching
    // the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;

    viewMessage.setOnFocusChangeListener(null);
    viewMessage = null;
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewLayout.setOnTouchListener(null);
    viewLayout = null;
  }
}
