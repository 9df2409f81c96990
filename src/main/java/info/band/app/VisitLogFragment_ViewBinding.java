/*
 * Connects VisitLogFragment's view tree to its annotated members: the constructor finds the list
 * and the two buttons, stores the list in target.listView, and routes item clicks to clickList and
 * button clicks to clickTabFavoriteList and clickBtnBack. unbind clears the field and all three
 * listeners and may run only once.
 */
package info.band.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VisitLogFragment_ViewBinding implements Unbinder {
  private VisitLogFragment target;

  private View listViewRef;
  private View tabFavoriteListRef;
  private View btnBackRef;

  public VisitLogFragment_ViewBinding(final VisitLogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewRef = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // p2 is the clicked position, which clickList uses as the index into items.
        target.clickList(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabFavoriteList, "method 'clickTabFavoriteList'");
    tabFavoriteListRef = view;
    // DebouncingOnClickListener ignores a further click that arrives before its posted re-enable
    // runs, so a quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTabFavoriteList();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
    btnBackRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnBack();
      }
    });
  }

  @Override
  public void unbind() {
    VisitLogFragment target = this.target;
    // A second unbind throws, because target is nulled here on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) listViewRef).setOnItemClickListener(null);
    listViewRef = null;
    tabFavoriteListRef.setOnClickListener(null);
    tabFavoriteListRef = null;
    btnBackRef.setOnClickListener(null);
    btnBackRef = null;
  }
}
