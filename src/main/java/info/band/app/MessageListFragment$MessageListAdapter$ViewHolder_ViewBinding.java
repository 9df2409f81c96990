/*
 * Binds the eight views of one message-list row to the fields of a row holder, and clears them
 * again later. The constructor looks up each view by id under the given row view. unbind drops the
 * holder and every view reference, so it can run only once for each binding.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MessageListFragment$MessageListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind is called. Null after that marks the binding as cleared.
   */
  private MessageListFragment.MessageListAdapter.ViewHolder target;

  public MessageListFragment$MessageListAdapter$ViewHolder_ViewBinding(
      MessageListFragment.MessageListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the row layout lacks that id or holds a view
    // of another class, so a missing or mistyped view shows up when the row is bound.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.messageTimeText = Utils.findRequiredViewAsType(source, R.id.messageTimeText, "field 'messageTimeText'", TextView.class);
    target.messageTime = Utils.findRequiredViewAsType(source, R.id.messageTime, "field 'messageTime'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.unreadIcon = Utils.findRequiredViewAsType(source, R.id.unreadIcon, "field 'unreadIcon'", ImageView.class);
    target.unreadText = Utils.findRequiredViewAsType(source, R.id.unreadText, "field 'unreadText'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageListFragment.MessageListAdapter.ViewHolder target = this.target;
    // A second unbind call ends here with an exception instead of clearing an already cleared
    // holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickname = null;
    target.message = null;
    target.messageTimeText = null;
    target.messageTime = null;
    target.distance = null;
    target.unreadIcon = null;
    target.unreadText = null;
  }
}
