/*
 * Binds ArticleFragment's views: it finds the required ListView, assigns it to listView and
 * installs an item click listener that passes the clicked position to clickListItem. The view is
 * also kept in listViewRoot so that unbind can remove that listener after clearing the field.
 */
package info.band.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

public class ArticleFragment_ViewBinding implements Unbinder {
  private ArticleFragment target;

  private View listViewRoot;

  public ArticleFragment_ViewBinding(final ArticleFragment target, View source) {
    this.target = target;

    // A single lookup serves both the field and the click method, which is why the error
    // description names both.
    View listViewView = butterknife.internal.Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = butterknife.internal.Utils.castView(listViewView, R.id.listView, "field 'listView'", ListView.class);
    listViewRoot = listViewView;
    ((AdapterView<?>) listViewView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.clickListItem(position);
      }
    });
  }

  @Override
  public void unbind() {
    ArticleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) listViewRoot).setOnItemClickListener(null);
    listViewRoot = null;
  }
}
