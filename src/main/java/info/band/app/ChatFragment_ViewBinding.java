/*
 * Binds ChatFragment's views and handlers: the constructor looks up each required view, stores
 * seven of them in the fragment's fields and attaches eight listeners that forward touch, focus
 * and click events to the fragment's methods. Views that carry a handler are also kept in private
 * fields so unbind can detach their listeners later. unbind may run once; it clears the target,
 * nulls the fragment's fields and removes every listener it set.
 */
package info.band.app;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  /**
   * Each view field keeps a view that received a listener, because unbind needs the views
   * themselves after the fragment's fields are cleared.
   */
  private View viewChatList;

  private View viewMessage;

  private View viewBtnAttachment;

  private View viewTabProfile;

  private View viewBtnSendMessage;

  private View viewTabFavorite;

  private View viewBtnWarning;

  private View viewBtnBack;

  /**
   * The suppression covers the touch listener set on chatList, which does not go through a click
   * handler.
   */
  @SuppressLint("ClickableViewAccessibility")
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    target.nicknameText = Utils.findRequiredViewAsType(source, R.id.nicknameText, "field 'nicknameText'", TextView.class);
    target.nicknameSuffix = Utils.findRequiredViewAsType(source, R.id.nicknameSuffix, "field 'nicknameSuffix'", TextView.class);
    target.tabFavoriteText = Utils.findRequiredViewAsType(source, R.id.tabFavoriteText, "field 'tabFavoriteText'", TextView.class);
    // chatList needs both a field and a handler, so the view is found once, cast into the field,
    // and given the listener.
    view = Utils.findRequiredView(source, R.id.chatList, "field 'chatList' and method 'touchChatList'");
    target.chatList = Utils.castView(view, R.id.chatList, "field 'chatList'", ListView.class);
    viewChatList = view;
    // The touch result comes from touchChatList, so that method decides whether the event is
    // consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.touchChatList(p1);
      }
    });
    target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    viewMessage = view;
    // Focus changes pass the view and its new focus state straight to focusChange.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.focusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAttachment, "field 'btnAttachment' and method 'clickBtnAttachment'");
    target.btnAttachment = Utils.castView(view, R.id.btnAttachment, "field 'btnAttachment'", ImageView.class);
    viewBtnAttachment = view;
    // Clicks go through DebouncingOnClickListener, which drops rapid repeated clicks, rather than
    // a plain OnClickListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnAttachment();
      }
    });
    // tabProfile has a handler but no field, so only the listener is attached.
    view = Utils.findRequiredView(source, R.id.tabProfile, "method 'openProfile'");
    viewTabProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
    viewBtnSendMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, unlike in the other click handlers.
        target.clickBtnSendMessage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabFavorite, "method 'clickTabFavorite'");
    viewTabFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTabFavorite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnWarning, "method 'clickBtnWarning'");
    viewBtnWarning = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnWarning();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnBack();
      }
    });
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // target is cleared before anything else, so a second call throws instead of touching nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nicknameText = null;
    target.nicknameSuffix = null;
    target.tabFavoriteText = null;
    target.chatList = null;
    target.inputForm = null;
    target.message = null;
    target.btnAttachment = null;

    // Listeners are removed so the views no longer hold references to the fragment through the
    // anonymous classes.
    viewChatList.setOnTouchListener(null);
    viewChatList = null;
    viewMessage.setOnFocusChangeListener(null);
    viewMessage = null;
    viewBtnAttachment.setOnClickListener(null);
    viewBtnAttachment = null;
    viewTabProfile.setOnClickListener(null);
    viewTabProfile = null;
    viewBtnSendMessage.setOnClickListener(null);
    viewBtnSendMessage = null;
    viewTabFavorite.setOnClickListener(null);
    viewTabFavorite = null;
    viewBtnWarning.setOnClickListener(null);
    viewBtnWarning = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
