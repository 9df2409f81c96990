/*
 * Binds the twelve child views of one chat list row to the fields of a
 * ChatFragment.ListAdapter.ViewHolder, and later clears them. ButterKnife.bind, called from the
 * holder's constructor, creates this binding, which looks up every view at once. unbind may then
 * run a single time.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class ChatFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null so that a second unbind can be detected.
   */
  private ChatFragment.ListAdapter.ViewHolder target;

  /**
   * Every lookup is required. findRequiredViewAsType fails with an exception naming the quoted
   * field if the id is absent from source or the view is not of the given class, so a row layout
   * missing any of these ids cannot be bound.
   */
  public ChatFragment$ListAdapter$ViewHolder_ViewBinding(ChatFragment.ListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.senderLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.senderLayout, "field 'senderLayout'", LinearLayout.class);
    target.btnSenderImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnSenderImage, "field 'btnSenderImage'", TextView.class);
    target.btnSenderMovie = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnSenderMovie, "field 'btnSenderMovie'", TextView.class);
    target.senderMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.senderMessage, "field 'senderMessage'", TextView.class);
    target.senderDatetime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.senderDatetime, "field 'senderDatetime'", TextView.class);
    target.receiverLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.receiverLayout, "field 'receiverLayout'", LinearLayout.class);
    target.receiverThumbnail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.receiverThumbnail, "field 'receiverThumbnail'", ImageView.class);
    target.btnReceiverImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnReceiverImage, "field 'btnReceiverImage'", TextView.class);
    target.btnReceiverMovie = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnReceiverMovie, "field 'btnReceiverMovie'", TextView.class);
    target.receiverMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.receiverMessage, "field 'receiverMessage'", TextView.class);
    target.receiverDatetime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
    target.btnNext = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatFragment.ListAdapter.ViewHolder target = this.target;
    // A null target means unbind has already run, and repeating it is an error rather than a
    // no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.senderLayout = null;
    target.btnSenderImage = null;
    target.btnSenderMovie = null;
    target.senderMessage = null;
    target.senderDatetime = null;
    target.receiverLayout = null;
    target.receiverThumbnail = null;
    target.btnReceiverImage = null;
    target.btnReceiverMovie = null;
    target.receiverMessage = null;
    target.receiverDatetime = null;
    target.btnNext = null;

    // Dropping the holder reference makes any later unbind call hit the check above.
    this.target = null;
  }
}
