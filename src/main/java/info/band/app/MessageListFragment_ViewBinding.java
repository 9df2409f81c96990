/*
 * Binds MessageListFragment's messageList ListView and routes its item taps and long presses to
 * clickMessageList and longClickMessageList. The constructor wires both listeners and keeps the
 * view so unbind can remove them. unbind clears the field and may run only once.
 */
package info.band.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  /**
   * Kept separately because unbind nulls the fragment's field first but still has to detach the
   * listeners.
   */
  private View messageListView;

  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.messageList, "field 'messageList', method 'clickMessageList', and method 'longClickMessageList'");
    target.messageList = Utils.castView(view, R.id.messageList, "field 'messageList'", ListView.class);
    messageListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickMessageList(position);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The handler's return value decides whether the long press is consumed.
        return target.longClickMessageList(position);
      }
    });
  }

  @Override
  public void unbind() {
    MessageListFragment target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageList = null;

    ((AdapterView<?>) messageListView).setOnItemClickListener(null);
    ((AdapterView<?>) messageListView).setOnItemLongClickListener(null);
    messageListView = null;
  }
}
