/*
 * Connects SearchListFragment to its layout: the constructor assigns the four view fields, sends
 * list item clicks to clickSearchList and the two buttons' clicks to their handlers, and keeps the
 * clicked views so unbind() can later detach every listener and null every field. A second
 * unbind() throws. Construction fails if any required view is missing from the layout or has the
 * wrong type.
 */
package info.band.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the fragment's view fields and click handlers, and unbind() undoes both.
 */
public class SearchListFragment_ViewBinding implements Unbinder {
  private SearchListFragment target;

  private View searchListView;

  private View btnSearchSettingView;

  private View btnFavoriteView;

  public SearchListFragment_ViewBinding(final SearchListFragment target, View source) {
    this.target = target;

    target.captionFavorite = Utils.findRequiredViewAsType(source, R.id.captionFavorite, "field 'captionFavorite'", TextView.class);
    target.favoriteListLayout = Utils.findRequiredViewAsType(source, R.id.favoriteListLayout, "field 'favoriteListLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    View view;
    // The same view backs both the searchList field and the item click handler, so it is looked up
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.searchList, "field 'searchList' and method 'clickSearchList'");
    target.searchList = Utils.castView(view, R.id.searchList, "field 'searchList'", ListView.class);
    searchListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on; the clicked view and the row id are dropped.
        target.clickSearchList(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickBtnSearchSetting'");
    btnSearchSettingView = view;
    // Both buttons use ButterKnife's debounced listener, while list item clicks are not debounced.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnSearchSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFavorite, "method 'clickBtnFavorite'");
    btnFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnFavorite();
      }
    });
  }

  @Override
  public void unbind() {
    SearchListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.captionFavorite = null;
    target.favoriteListLayout = null;
    target.recyclerView = null;
    target.searchList = null;

    ((AdapterView<?>) searchListView).setOnItemClickListener(null);
    searchListView = null;
    btnSearchSettingView.setOnClickListener(null);
    btnSearchSettingView = null;
    btnFavoriteView.setOnClickListener(null);
    btnFavoriteView = null;
  }
}
