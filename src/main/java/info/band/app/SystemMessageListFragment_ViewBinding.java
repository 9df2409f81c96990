/*
 * Connects the fragment's message list and close button to its handlers and undoes that on unbind.
 * The constructor sets messageList and routes item clicks, long clicks and debounced close clicks
 * to the fragment. It keeps both views so unbind() can detach their listeners and null the field
 * and target. A second unbind() throws IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemMessageListFragment_ViewBinding implements Unbinder {
  private SystemMessageListFragment target;

  private View messageListView;
  private View closeButton;

  public SystemMessageListFragment_ViewBinding(SystemMessageListFragment target, View source) {
    this.target = target;

    View view;
    // The description names every binding that needs this id, for use in the error raised when the
    // view is missing.
    view = Utils.findRequiredView(source, R.id.messageList, "field 'messageList', method 'clickMessageList', and method 'longClickMessageList'");
    target.messageList = Utils.castView(view, R.id.messageList, "field 'messageList'", ListView.class);
    messageListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.clickMessageList(position);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        // The fragment's return value is passed through, so its true consumes the long click.
        return target.longClickMessageList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    closeButton = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not pop the back
    // stack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    SystemMessageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageList = null;

    ((AdapterView<?>) messageListView).setOnItemClickListener(null);
    ((AdapterView<?>) messageListView).setOnItemLongClickListener(null);
    messageListView = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
