/*
 * Lists help articles fetched from the app server, followed by one extra row that opens
 * SecessionSelectFragment. onCreateView binds the ListView, takes the cached ApiService from
 * AppController and calls fetchArticles only while items is empty. The asynchronous reply is split
 * into rows by AppUtils.parseRows and appended to items by populateItems. ListAdapter wraps that
 * same items list, so notifyDataSetChanged shows the new entries. clickListItem maps a row index
 * back to either an article or the extra secession row.
 */
package info.band.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleFragment extends g {
  static final String TAG = "ArticleFragment";

  private ApiService appService;
  private Context context;

  private ListAdapter adapter;
  private Unbinder unbinder;
  @BindView(R.id.listView)
  ListView listView;
  /**
   * This list lives on the fragment rather than its view, so it is kept across onDestroyView and a
   * later onCreateView of the same instance.
   */
  private List<ArticleItem> items = new ArrayList<>();

  private class ArticleItem {
    String title;
    String content;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.article_fragment, container, false);

    unbinder = ButterKnife.bind(this, view);

    if(o() == null) {
      return view;
    }

    appService = ((AppController)o().getApplication()).getAppService();
    context = o().getApplicationContext();
    adapter = new ListAdapter(o(), R.layout.menu_list_item, items);
    listView.setAdapter(adapter);

    // When the view is recreated, for example on return from a detail screen, the articles already
    // loaded are reused instead of fetched again.
    if(items.size() == 0) {
      fetchArticles();
    }

    return view;
  }

  @OnItemClick(R.id.listView)
  public void clickListItem(int index) {
    if (q() == null) {
      return;
    }
    // An index equal to items.size() is the extra last row. With 3 articles, rows 0 to 2 open
    // details and row 3 opens SecessionSelectFragment; higher indexes do nothing.
    if(items.size() <= index) {
      if(index-items.size() == 0) {
        FragmentTransaction transaction = q().beginTransaction();
        transaction.replace(R.id.rootLayout, new SecessionSelectFragment());
        transaction.addToBackStack(null);
        transaction.commit();
      }
    } else {
      FragmentTransaction transaction = q().beginTransaction();
      // Title and content are passed under fixed keys so that ArticleDetailFragment can read them
      // back when its view is created.
      g detail = new ArticleDetailFragment();
      Bundle bundle = new Bundle();
      bundle.putString("title", items.get(index).title);
      bundle.putString("content", items.get(index).content);
      detail.g(bundle);
      transaction.replace(R.id.rootLayout, detail);
      transaction.addToBackStack(null);
      transaction.commit();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  public class ListAdapter extends ArrayAdapter<ArticleItem> {
    public ListAdapter(Context context, int resource, List<ArticleItem> objects) {
      super(context, resource, objects);

    }

    /**
     * One more than the article count, to make room for the trailing secession row; with no
     * articles, the secession row is the only row.
     */
    public int getCount() {
      return items.size() + 1;
    }

    @Override
    public long getItemId(int index) {
      return index;
    }

    public View getView(int index, View row, ViewGroup parent) {
      ViewHolder holder;
      // A recycled row carries its ViewHolder as its tag, so the TextView is looked up only once
      // for each inflated row.
      if (row != null) {
        holder = (ViewHolder) row.getTag();
      } else {
        row = v().inflate(R.layout.menu_list_item, parent, false);
        holder = new ViewHolder(row);

        row.setTag(holder);
      }

      // Uses the same index rule as clickListItem: index items.size() shows the secession title.
      if(items.size() <= index) {
        if(index-items.size() == 0) {
          holder.menuListHeadline.setText(R.string.titleSecession);
        }
      } else {
        ArticleItem item = getItem(index);
        if (item != null) {
          holder.menuListHeadline.setText(item.title);
        }
      }

      return row;
    }

    public class ViewHolder {
      @BindView(R.id.menuListHeadline) TextView menuListHeadline;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }
  }

  /**
   * Needs appService and context from onCreateView(), and o() must be a MainActivity or the cast throws
   * ClassCastException.
   */
  private void fetchArticles() {
    if(o() == null) {
      return;
    }

    ((MainActivity)o()).showLoading();

    // The request sends the ONETIME_KEY value stored in the PREFS preferences.
    Call<String> call = appService.getHelpContents(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"));

    call.enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        // The reply arrives later on a callback, so nothing on screen is touched if t() returns
        // true or o() is null.
        if(t() || o() == null) {
          return;
        }
        // On success the body is parsed and loading is hidden after the items are added; an
        // unsuccessful HTTP status shows the generic error dialog instead.
        if(response.isSuccessful()) {
          populateItems(AppUtils.parseRows(response.body()));
          ((MainActivity) o()).hideLoading();
        } else {
          ((MainActivity) o()).hideLoading();
          AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        // Network and conversion failures are logged first, then go through the same screen checks
        // as onResponse.
        Logger.debugWithTag("onFailure", " Throwable " + t.toString());
        if(t() || o() == null) {
          return;
        }
        ((MainActivity)o()).hideLoading();
        AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
      }
    });
  }

  /**
   * In each row, index 0 is checked for "FAILED", index 1 holds the title and index 2 the content.
   * Rows are appended to items in order.
   */
  private void populateItems(ArrayList<ArrayList<String>> helpContentList) {
    if(o() == null) {
      return;
    }
    for (ArrayList<String> helpContentItem : helpContentList) {
      // A "FAILED" row stops processing and shows its index 1 text; rows added before it stay shown.
      if(helpContentItem.get(0).equals("FAILED")) {
        adapter.notifyDataSetChanged();
        ((MainActivity)o()).hideLoading();
        AppUtils.showDialogWithMessage(o(), R.string.dialogError, helpContentItem.get(1), R.string.dialogOk);
        return;
      }
      ArticleItem item = new ArticleItem();
      item.title = helpContentItem.get(1);
      item.content = helpContentItem.get(2);
      items.add(item);
    }

    // Notifying once after the loop redraws the list a single time for the whole batch.
    adapter.notifyDataSetChanged();
  }
}
