/*
 * Binds a search result row: the constructor looks up the thumbnail, nickname, age, distance and
 * self introduction views in the row and stores them on the holder, and unbind() nulls all five so
 * the holder no longer keeps the row's views.
 */
package info.band.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Unbinder for a search result row. It assigns the five views from the row layout to the holder
 * and releases them in unbind().
 */
public class SearchListFragment$SearchListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchListFragment.SearchListAdapter.ViewHolder target;

  public SearchListFragment$SearchListAdapter$ViewHolder_ViewBinding(SearchListFragment.SearchListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the row layout or the view is not
    // of the given class, so a layout change that drops or retypes one of these views fails here
    // at binding time.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchListFragment.SearchListAdapter.ViewHolder target = this.target;
    // A second unbind() call finds target already null and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickname = null;
    target.age = null;
    target.distance = null;
    target.selfIntroduction = null;
  }
}
