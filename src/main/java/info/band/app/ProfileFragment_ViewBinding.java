/*
 * Wires a ProfileFragment to the views of its inflated layout. The constructor looks up each
 * required view by id, stores typed references in the fragment's fields, and attaches click, focus
 * and touch listeners that forward to fragment methods. It also loads four string arrays from
 * resources. Views that only carry listeners are kept in this object's private fields, so unbind
 * can reach them later. unbind clears the fragment's view fields and detaches every listener, and
 * a second call throws.
 */
package info.band.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the bound fragment plus one reference per view that received a listener, and uses target
 * being non-null as the sign that bindings are still live.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  /**
   * Each of these view fields exists only so unbind can remove the listener set on that view.
   */
  private View viewMessage;

  private View viewTabPoint;

  private View viewThumbnail;

  private View viewBtnAttachment;

  private View viewTabLimit;

  private View viewTabFavorite;

  private View viewBtnSendMessage;

  private View viewBtnBack;

  private View viewLayout;

  @SuppressLint("ClickableViewAccessibility")
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.tabPointText = Utils.findRequiredViewAsType(source, R.id.tabPointText, "field 'tabPointText'", TextView.class);
    target.tabFavoriteText = Utils.findRequiredViewAsType(source, R.id.tabFavoriteText, "field 'tabFavoriteText'", TextView.class);
    // The thumbnail is both a field and a click source, so it is found once as a plain View, then
    // cast for the field and also registered. The debouncing listener filters rapid repeat clicks
    // before clickThumbnail runs.
    view = Utils.findRequiredView(source, R.id.thumbnail, "field 'thumbnail' and method 'clickThumbnail'");
    target.thumbnail = Utils.castView(view, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    viewThumbnail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickThumbnail();
      }
    });
    target.imageFilter = Utils.findRequiredViewAsType(source, R.id.imageFilter, "field 'imageFilter'", TextView.class);
    target.imageBadge = Utils.findRequiredViewAsType(source, R.id.imageBadge, "field 'imageBadge'", TextView.class);
    target.nicknameText = Utils.findRequiredViewAsType(source, R.id.nicknameText, "field 'nicknameText'", TextView.class);
    target.sexIcon = Utils.findRequiredViewAsType(source, R.id.sexIcon, "field 'sexIcon'", ImageView.class);
    target.ageText = Utils.findRequiredViewAsType(source, R.id.ageText, "field 'ageText'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.addressText, "field 'addressText'", TextView.class);
    target.heightText = Utils.findRequiredViewAsType(source, R.id.heightText, "field 'heightText'", TextView.class);
    target.prof1Text = Utils.findRequiredViewAsType(source, R.id.prof1Text, "field 'prof1Text'", TextView.class);
    target.prof2Text = Utils.findRequiredViewAsType(source, R.id.prof2Text, "field 'prof2Text'", TextView.class);
    target.prof3Text = Utils.findRequiredViewAsType(source, R.id.prof3Text, "field 'prof3Text'", TextView.class);
    target.prof4Text = Utils.findRequiredViewAsType(source, R.id.prof4Text, "field 'prof4Text'", TextView.class);
    target.selfIntroductionText = Utils.findRequiredViewAsType(source, R.id.selfIntroductionText, "field 'selfIntroductionText'", TextView.class);
    target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
    // The message box reports both focus gains and losses, passing the view and the new state
    // unchanged to focusChange.
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    viewMessage = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAttachment, "field 'btnAttachment' and method 'clickBtnAttachment'");
    target.btnAttachment = Utils.castView(view, R.id.btnAttachment, "field 'btnAttachment'", ImageView.class);
    viewBtnAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnAttachment();
      }
    });
    // This view and the next three (tabFavorite, btnSendMessage, tabPoint) have no fragment field,
    // since only their click handlers matter.
    view = Utils.findRequiredView(source, R.id.tabLimit, "method 'clickTabLimit'");
    viewTabLimit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTabLimit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabFavorite, "method 'clickTabFavorite'");
    viewTabFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTabFavorite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
    viewBtnSendMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSendMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabPoint, "method 'clickTabPoint'");
    viewTabPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTabPoint();
      }
    });
    // Touch runs before click here. If touchBackground returns true for the gesture's events,
    // Android treats them as consumed and never performs the click. In that case clickBtnBack
    // fires only when touchBackground returns false.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack' and method 'touchBackground'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBack();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
    // The layout view shares the same touchBackground handler as btnBack, so background touches
    // from both go through one method.
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
    viewLayout = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
    // The string arrays are read through the source view's context, once per binding.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.profileParams1 = res.getStringArray(R.array.profileParams1);
    target.profileParams2 = res.getStringArray(R.array.profileParams2);
    target.profileParams3 = res.getStringArray(R.array.profileParams3);
    target.profileParams4 = res.getStringArray(R.array.profileParams4);
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first makes a repeat call fail fast with
    // IllegalStateException instead of clearing everything twice.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields leaves the fragment with no references to this layout's views. The
    // profileParams arrays are left as they are.
    target.tabPointText = null;
    target.tabFavoriteText = null;
    target.thumbnail = null;
    target.imageFilter = null;
    target.imageBadge = null;
    target.nicknameText = null;
    target.sexIcon = null;
    target.ageText = null;
    target.addressText = null;
    target.heightText = null;
    target.prof1Text = null;
    target.prof2Text = null;
    target.prof3Text = null;
    target.prof4Text = null;
    target.selfIntroductionText = null;
    target.inputForm = null;
    target.message = null;
    target.btnAttachment = null;

    // Each listener is removed before its reference is dropped, since every listener holds the
    // fragment. Otherwise a view that outlives the binding would keep the fragment reachable and
    // could still call into it.
    viewThumbnail.setOnClickListener(null);
    viewThumbnail = null;
    viewMessage.setOnFocusChangeListener(null);
    viewMessage = null;
    viewBtnAttachment.setOnClickListener(null);
    viewBtnAttachment = null;
    viewTabLimit.setOnClickListener(null);
    viewTabLimit = null;
    viewTabFavorite.setOnClickListener(null);
    viewTabFavorite = null;
    viewBtnSendMessage.setOnClickListener(null);
    viewBtnSendMessage = null;
    viewTabPoint.setOnClickListener(null);
    viewTabPoint = null;
    // viewBtnBack holds both a click and a touch listener, so both are removed.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack.setOnTouchListener(null);
    viewBtnBack = null;
    // The layout view carries only the touch listener, so that is the one removed.
    viewLayout.setOnTouchListener(null);
    viewLayout = null;
  }
}
