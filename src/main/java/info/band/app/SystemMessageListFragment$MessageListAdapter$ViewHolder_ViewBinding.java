/*
 * Wires a list row's four views into its holder's fields and clears them again. The constructor
 * looks up each view by id in the given row. unbind() nulls the fields and its own target
 * reference, so a second unbind() throws IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SystemMessageListFragment$MessageListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SystemMessageListFragment.MessageListAdapter.ViewHolder target;

  public SystemMessageListFragment$MessageListAdapter$ViewHolder_ViewBinding(SystemMessageListFragment.MessageListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name in its message when the row lacks
    // this id or the view has a different type.
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.messageTime = Utils.findRequiredViewAsType(source, R.id.messageTime, "field 'messageTime'", TextView.class);
    target.unreadIcon = Utils.findRequiredViewAsType(source, R.id.unreadIcon, "field 'unreadIcon'", ImageView.class);
    target.unreadText = Utils.findRequiredViewAsType(source, R.id.unreadText, "field 'unreadText'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemMessageListFragment.MessageListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
    target.messageTime = null;
    target.unreadIcon = null;
    target.unreadText = null;
  }
}
