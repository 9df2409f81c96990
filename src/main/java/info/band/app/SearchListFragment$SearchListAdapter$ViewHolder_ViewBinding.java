package info.band.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

/**
 * Unbinder for a search result row. It assigns the five views from the row layout to the holder
 * and releases them in a().
 */
public class SearchListFragment$SearchListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchListFragment.SearchListAdapter.ViewHolder target;

  public SearchListFragment$SearchListAdapter$ViewHolder_ViewBinding(SearchListFragment.SearchListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = b_2.a(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickname = b_2.a(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.age = b_2.a(source, R.id.age, "field 'age'", TextView.class);
    target.distance = b_2.a(source, R.id.distance, "field 'distance'", TextView.class);
    target.selfIntroduction = b_2.a(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void a() {
    SearchListFragment.SearchListAdapter.ViewHolder target = this.target;
    // Unbinding twice throws IllegalStateException because target is set to null before the fields
    // are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickname = null;
    target.age = null;
    target.distance = null;
    target.selfIntroduction = null;
  }
}
