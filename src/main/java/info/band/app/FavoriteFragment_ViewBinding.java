/*
 * Connects the favorites screen to its layout. The constructor finds the list, the visit-log tab
 * and the back button by id, stores the list in the fragment, and routes item clicks and the two
 * button clicks to the fragment's handler methods. Each view it finds is kept in a field so that
 * unbind can detach its listener and drop the reference.
 */
package info.band.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FavoriteFragment_ViewBinding implements Unbinder{
  private FavoriteFragment target;

  /**
   * Kept so that unbind can remove the item listener; the fragment's own listView field is nulled
   * separately.
   */
  private View listViewView;

  private View tabVisitLogView;

  private View btnBackView;

  public FavoriteFragment_ViewBinding(final FavoriteFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabVisitLog, "method 'clickTabVisitLog'");
    tabVisitLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTabVisitLog();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnBack();
      }
    });
  }

  @Override
  public void unbind() {
    FavoriteFragment target = this.target;
    // A second unbind fails here because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;
    tabVisitLogView.setOnClickListener(null);
    tabVisitLogView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
