/*
 * Drives the search screen through asynchronous list requests whose callbacks append parsed rows
 * to the activity's lists and then redraw the grid or the favorites strip. onCreateView binds the
 * views and both adapters, and it fetches only when the grid list is empty. onActivityResult
 * restarts the search after search settings (request 0) or reloads favorites after a profile
 * (request 1), and onResume reloads when the REGIST_RELOAD flag is set. The fields page, loading,
 * noMoreResults and searchPoint are shared by the button handlers, the scroll listener and the
 * callbacks. onDestroyView must unbind the views, and the favorites callback checks for that.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import info.band.app.model.FavoriteItem;
import info.band.app.model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search screen: a grid of result thumbnails backed by MainActivity.thumbnails and a strip of
 * favorites backed by MainActivity.items. Both lists live on the activity, so results outlive this
 * fragment's view and are fetched again only when empty or when a reload is asked for. A REGIST_CD
 * preference of 1 switches modes: the default list instead of a filtered search, no favorites, and
 * an action dialog instead of the profile screen.
 */
public class SearchThumbnailFragment extends g {
    public static final String TAG = SearchThumbnailFragment.class.getSimpleName();

    /**
     * ButterKnife.bind in onCreateView fills these fields and unbinder.unbind in onDestroyView
     * clears them, so a callback that arrives later must not touch them.
     */
    @BindView(R.id.btnNextSearch)
    TextView btnNextSearch;
    @BindView(R.id.captionFavorite)
    TextView captionFavorite;
    @BindView(R.id.favoriteListLayout)
    LinearLayout favoriteListLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.thumbnailGrid)
    GridView thumbnailGrid;

    /**
     * Zero-based page index sent with every request. clickBtnNextSearch raises it, an empty page
     * or a default-list reply sets it to 0, and a failed search lowers it, but never below 0.
     */
    private int page = 0;
    /**
     * Set when a page comes back empty, so the next-search button stays hidden until new search
     * settings start the grid again.
     */
    private boolean noMoreResults = false;
    /**
     * Taken from the search settings result. It is sent as point only while positive and is reset
     * to 0 after a search succeeds, so only the first request after new settings carries it.
     */
    private int searchPoint = 0;
    /**
     * True while a list request is running. Its reply or failure sets it back to false, as does
     * addThumbnails.
     */
    private boolean loading = false;

    private ThumbnailAdapter thumbnailAdapter;
    private FavoriteListAdapter favoriteAdapter;

    /* 内部データ */
    private int selectedChoice = 0;
    /**
     * Kept from the last thumbnail click so blockUser, which runs two dialogs later, knows which
     * user to block.
     */
    private int selectedUserId;

    /* other variable */
    private Unbinder unbinder;
    private Context appContext;
    private ApiService apiService;
    /**
     * Both transforms are built in onCreateView: a 10 dp corner radius for grid cells and a 300 dp
     * radius for favorites.
     */
    private Transformation thumbnailOptions;
    private Transformation favoriteOptions;

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The button shows only when the last grid item is on screen, no request is running
            // and no empty page has arrived; any other scroll position hides it. Example: 20
            // items, first visible 14 and 6 visible gives 14 + 6 = 20, so the button appears.
            if (!loading && totalItemCount == firstVisibleItem + visibleItemCount && !noMoreResults) {
                btnNextSearch.setVisibility(View.VISIBLE);
            }
            else {
                btnNextSearch.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.search_thumbnail_fragment, container, false);
        // This must run before any bound view is used; the returned unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // With o() null the inflated view is returned as it is, with no adapters, transforms or
        // apiService set.
        if (o() == null) {
            return view;
        }

        // appContext is kept for the preference reads made by the handlers and the callbacks.
        appContext = o().getApplicationContext();
        apiService = ((AppController) o().getApplication()).getAppService();

        ((info.band.app.MainActivity) o()).updateTabs(0);

        thumbnailOptions = new RoundedTransformationBuilder().borderWidth(0.0F).cornerRadiusDp(10.0F).oval(false).build();
        favoriteOptions = new RoundedTransformationBuilder().borderWidth(0.0F).cornerRadiusDp(300.0F).oval(false).build();

        // The adapter gets the activity's list, and getCount reads that same list, so the grid
        // shows whatever the activity already holds from an earlier view.
        thumbnailAdapter = new ThumbnailAdapter(o(), R.layout.search_thumbnail_item, ((MainActivity) o()).thumbnails);
        thumbnailGrid.setAdapter(thumbnailAdapter);
        thumbnailGrid.setOnScrollListener(scrollListener);

        favoriteAdapter = new FavoriteListAdapter(o());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(favoriteAdapter);

        // Favorites loaded by an earlier view are shown at once without a request. An empty list
        // keeps the layout's own visibility.
        if (((MainActivity) o()).items.size() > 0) {
            captionFavorite.setVisibility(View.GONE);
            favoriteListLayout.setVisibility(View.VISIBLE);
            favoriteAdapter.notifyDataSetChanged();
        }

        // A request is made only when no results are cached. A REGIST_CD of 1 loads the default
        // list; any other value loads favorites and runs the filtered search.
        if (((MainActivity) o()).thumbnails.size() == 0) {
            if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
                requestDefaultList();
            }
            else {
                loadFavorites();
                requestSearch();
            }
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithTag(TAG, "onActivityResult");
        // Results are ignored once t() is true or o() or q() is null.
        if (t() || o() == null || q() == null) return;

        // Only RESULT_OK is handled; any other result code leaves the screen as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
                            return;
                        }

                        // Request 0 reads from the result intent, and SEARCH_POINT falls back to 0
                        // when the extra is absent.
                        searchPoint = data.getIntExtra("SEARCH_POINT", 0);

                        // New settings restart paging at page 0 and allow the next-search button
                        // to appear again.
                        page = 0;
                        noMoreResults = false;
                        requestSearch();
                        break;

                    case 1:
                        // Request 1 reloads favorites only when the profile reports a change.
                        boolean isChanged = data.getBooleanExtra("CHANGE_FAVORITE", false);
                        if (isChanged) {
                            loadFavorites();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debugWithTag(TAG, "onResume");

        if (o() == null) {
            return;
        }

        ((MainActivity) o()).refreshUnreadBadges();

        // REGIST_RELOAD is a one-shot flag: it is cleared first, then the cached grid is emptied
        // and page 0 is requested again.
        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_RELOAD") == 1) {
            Logger.debugWithTag(TAG, "onResume Reload");
            AppUtils.putPrefInt(appContext, "PREFS", "REGIST_RELOAD", 0);

            ((MainActivity) o()).thumbnails.clear();

            page = 0;
            requestSearch();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so late callbacks must check before touching
        // them.
        unbinder.unbind();
    }

    /** button action **/

    @OnClick(R.id.btnFavorite) public void clickBtnFavorite() {
        if (q() == null) return;

        // FavoriteFragment is added over this fragment in rootLayout and goes on the back stack,
        // so Back returns to the search screen.
        q().beginTransaction()
                .add(R.id.rootLayout, new FavoriteFragment())
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.btnSearchSetting) public void clickBtnSearchSetting() {
        if (o() == null || q() == null) {
            return;
        }

        // In the REGIST_CD 1 mode the registration dialog replaces the search settings screen.
        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
            ((MainActivity) o()).showRegistrationDialog();
            return;
        }

        g dstFragment = new SearchSettingFragment();
        // Target request code 0 sends the settings result to the case 0 branch of
        // onActivityResult.
        dstFragment.setTargetFragment(this, 0);

        q().beginTransaction()
                .add(R.id.rootLayout, dstFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * position indexes MainActivity.thumbnails directly, the same list the grid draws.
     */
    @OnItemClick(R.id.thumbnailGrid) public void clickThumbnail(int position) {
        if (o() == null || q() == null) {
            return;
        }

        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
            /** 仮登録のみの場合 */
            selectedUserId = ((MainActivity) o()).thumbnails.get(position).userId;
            showActionDialog();
        }
        else {
            /** 仮登録ではない場合 */
            FragmentTransaction transaction = q().beginTransaction();

            android.support.v4.app.Fragment dstFragment = new ProfileFragment();
            // Request code 1 means a favorite change made in the profile reloads the favorites
            // strip through onActivityResult.
            dstFragment.setTargetFragment(this, 1);

            Bundle bundle = new Bundle();
            bundle.putInt("userId", ((MainActivity) o()).thumbnails.get(position).userId);
            dstFragment.setArguments(bundle);

            transaction.add(R.id.rootLayout, dstFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @OnClick(R.id.btnNextSearch) public void clickBtnNextSearch() {
        // The button is hidden at once, and the scroll listener shows it again only after loading
        // is back to false.
        btnNextSearch.setVisibility(View.GONE);

        // The page is advanced before the request, and a failed search steps it back. In the
        // REGIST_CD 1 mode, requestDefaultList replaces the grid on success and sets page back to 0.
        page++;
        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
            requestDefaultList();
        }
        else {
            requestSearch();
        }
    }

    /** thumbnail adapter class **/

    class ThumbnailAdapter extends ArrayAdapter<NotificationItem> {
        ThumbnailAdapter(Context context, int resourceId, List<NotificationItem> objects) {
            super(context, resourceId, objects);
        }

        @Override
        public int getCount() {
            // The count comes straight from the activity's list rather than from the adapter's own
            // copy, and it is 0 while o() is null.
            if (o() == null) {
                return 0;
            }

            return ((MainActivity) o()).thumbnails.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id follows the slot rather than the user when
            // the list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertedView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder kept in its tag; a new row gets one made and
            // stored there.
            if (convertedView != null) {
                holder = (ViewHolder) convertedView.getTag();
            }
            else {
                convertedView = v().inflate(R.layout.search_thumbnail_item, parent, false);
                holder = new ViewHolder(convertedView);
                convertedView.setTag(holder);
            }

            NotificationItem item = getItem(position);
            if (item == null) {
                return convertedView;
            }

            RequestCreator request;

            // A URL loads through the 10 dp rounded transform. Without one, a sex of 1 picks the
            // female placeholder and any other value, the default 0 included, picks the male one,
            // neither transformed.
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                request = Picasso.with(o()).load(item.thumbnailUrl).transform(thumbnailOptions);
            }
            else {
                if (item.sex == 1) {
                    request = Picasso.with(o()).load(R.drawable.no_image_female);
                }
                else {
                    request = Picasso.with(o()).load(R.drawable.no_image_male);
                }
            }

            // fit() scales the image to the view's measured size, so Picasso waits until the cell
            // has been laid out.
            request
                .fit()
                .into(holder.thumbnail);

            return convertedView;
        }

        /**
         * Bound through the generated ViewHolder_ViewBinding, whose Unbinder is dropped here, so
         * the holder keeps its view for the life of the row.
         */
        public class ViewHolder {
            @BindView(R.id.thumbnail)
            ImageView thumbnail;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Turns parsed response rows into grid items and appends them to MainActivity.thumbnails.
     * An empty list means nothing more to fetch: page goes back to 0 and the next-search button is
     * off for good. A non-numeric id or sex throws NumberFormatException, and a short row throws
     * IndexOutOfBoundsException.
     */
    private void addThumbnails(ArrayList<ArrayList<String>> list) {
        if (o() == null) {
            return;
        }

        // An empty reply does not clear the grid: the existing items stay and only paging stops.
        if (list.size() == 0) {
            page = 0;
            noMoreResults = true;
        }

        boolean isProvisional = false;
        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
            isProvisional = true;
        }

        // The column order depends on the mode. REGIST_CD 1 rows are URL, unread flag, user id;
        // other rows are user id, sex, URL, unread flag. Example: a normal row [42, 1, url, 1]
        // becomes userId 42, sex 1 and unread true.
        for (ArrayList<String> ary : list) {
            NotificationItem item = new NotificationItem();
            if (isProvisional) {
                /** 仮登録のみの場合 */
                item.thumbnailUrl = ary.get(0);

                // Only the exact text "1" marks a row unread; any other value leaves the default.
                if (ary.get(1).equals("1")) {
                    item.unread = true;
                }

                item.userId = Integer.valueOf(ary.get(2));
            }
            else {
                /** 仮登録ではない場合 */
                item.userId = Integer.valueOf(ary.get(0));
                item.sex = Integer.valueOf(ary.get(1));
                item.thumbnailUrl = ary.get(2);

                if (ary.get(3).equals("1")) {
                    item.unread = true;
                }
            }

            ((MainActivity) o()).thumbnails.add(item);
        }

        // loading is cleared here too, after the rows have been added.
        thumbnailAdapter.notifyDataSetChanged();
        loading = false;
    }

    /** restful api **/

    private void loadFavorites() {
        if (o() == null) {
            return;
        }

        // In the REGIST_CD 1 mode no request is made, so items keeps what it held while the strip
        // shows its caption.
        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
            captionFavorite.setVisibility(View.VISIBLE);
            favoriteListLayout.setVisibility(View.GONE);
            return;
        }

        // The stored ONETIME_KEY is sent, and the reply is handled later in the callback, possibly
        // after this view is gone.
        apiService.getFavorites(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Unlike the search callbacks, this one does not check t(), so it can run after
                // onDestroyView; the null check on captionFavorite below covers the views.
                if (o() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> list = AppUtils.parseRows(response.body());
                    Logger.debugWithTag("response size", String.valueOf(list.size()));

                    // FAILED in the first cell keeps the current favorites; an empty reply
                    // empties them.
                    if (list.size() > 0 && list.get(0).get(0).equals("FAILED")) {
                        return;
                    }

                    ((MainActivity) o()).items.clear();

                    // The activity list is cleared only for a reply that is not FAILED, then
                    // refilled in reply order.
                    for (ArrayList<String> ary : list) {
                        FavoriteItem item = new FavoriteItem();
                        // Row columns: 0 user id, 1 nickname, 3 location, 4 self introduction, 5 thumbnail URL, 6
                        // sex. Column 2 is not read. A non-numeric id or sex throws
                        // NumberFormatException.
                        item.userId = Integer.valueOf(ary.get(0));
                        item.nickname = ary.get(1).trim();
                        item.location = ary.get(3);
                        item.selfIntroduction = ary.get(4).trim();
                        item.thumbnailUrl = ary.get(5);
                        item.sex = Integer.valueOf(ary.get(6));

                        ((MainActivity) o()).items.add(item);
                    }

                    // The views are unbound once the screen has left; the list above is kept.
                    if (captionFavorite == null) return;
                    if (((MainActivity) o()).items.size() > 0) {
                        captionFavorite.setVisibility(View.GONE);
                        favoriteListLayout.setVisibility(View.VISIBLE);
                        favoriteAdapter.notifyDataSetChanged();
                    } else {
                        captionFavorite.setVisibility(View.VISIBLE);
                        favoriteListLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request only logs, so the current favorites stay as they were.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
            }
        });
    }

    private void requestSearch() {
        // loading is set first so the scroll listener hides the next-search button until a reply
        // or failure clears it.
        loading = true;
        ((info.band.app.MainActivity) o()).showLoading();

        // A negative searchPoint is sent as 0.
        final int point = (searchPoint > 0) ? searchPoint : 0;

        int sex        = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_SEX");
        int age1       = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AGE1_INT");
        int age2       = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AGE2_INT");
        int area       = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AREA");
        int height1    = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_HEIGHT1_INT");
        int height2    = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_HEIGHT2_INT");
        int param1     = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM1");
        int param2     = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM2");
        int param3     = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM3");
        int param4     = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM4");
        int param5     = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM5");
        int attachment = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_ATTACHMENT");
        String word    = AppUtils.getPrefString(appContext, "PREFS", "SEARCH_WORD");

        // A filter whose preference is 0 is sent as null. Sex, area, the five params and
        // attachment are shifted down by one, while ages and heights go as stored. Example:
        // SEARCH_SEX 2 sends "1", SEARCH_SEX 0 sends null and SEARCH_AGE1_INT 25 sends "25". An
        // empty word is sent as null.
        apiService.thumbnailSearch(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                point,
                AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_ORDER"),
                sex > 0       ? String.valueOf(sex - 1) : null,
                age1 > 0      ? String.valueOf(age1) : null,
                age2 > 0      ? String.valueOf(age2) : null,
                area > 0      ? String.valueOf(area - 1) : null,
                height1 > 0    ? String.valueOf(height1) : null,
                height2 > 0    ? String.valueOf(height2) : null,
                param1 > 0     ? String.valueOf(param1 - 1) : null,
                param2 > 0     ? String.valueOf(param2 - 1) : null,
                param3 > 0     ? String.valueOf(param3 - 1) : null,
                param4 > 0     ? String.valueOf(param4 - 1) : null,
                param5 > 0     ? String.valueOf(param5 - 1) : null,
                attachment > 0 ? String.valueOf(attachment - 1) : null,
                word.length() > 0 ? word : null,
                AppUtils.getPrefString(appContext, "PREFS", "LATITUDE"),
                AppUtils.getPrefString(appContext, "PREFS", "LONGITUDE"),
                page
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply that comes after t() turns true or after o() goes null is dropped before
                // loading is touched.
                if (t() || o() == null) {
                    return;
                }
                loading = false;

                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> list = AppUtils.parseRows(response.body());
                    // This is checked before the plain FAILED case so that GERROR in the third
                    // cell gets the point error dialog; that test reads the third cell of any
                    // FAILED row.
                    if (list.size() > 0 && list.get(0).get(0).equals("FAILED") &&
                            list.get(0).get(2).equals("GERROR")) {
                        // This undoes the increment from clickBtnNextSearch so the same page can
                        // be asked for again; page 0 stays 0.
                        if (page > 0) page--;
                        ((info.band.app.MainActivity) o()).hideLoading();
                        ((info.band.app.MainActivity) o()).showPointErrorDialog(false);
                    }
                    else if (list.size() > 0 && list.get(0).get(0).equals("FAILED")) {
                        if (page > 0) page--;
                        ((info.band.app.MainActivity) o()).hideLoading();
                        // The second cell of a FAILED row is shown as the error text.
                        AppUtils.showMessageDialog(o(),
                                R.string.dialogError,
                                list.get(0).get(1),
                                R.string.dialogOk);
                    }
                    else {
                        // searchPoint is used up only on success, so a failed request sent again
                        // still carries it.
                        searchPoint = 0;
                        addThumbnails(list);
                        ((info.band.app.MainActivity) o()).hideLoading();
                    }
                }
                else {
                    // Same rollback as above; a non-successful HTTP response gets the generic
                    // error.
                    if (page > 0) page--;
                    ((info.band.app.MainActivity) o()).hideLoading();
                    // When response.isSuccessful() is false the generic error dialog is shown.
                    AppUtils.showResMessageDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || o() == null) {
                    return;
                }
                loading = false;
                if (page > 0) page--;

                ((info.band.app.MainActivity) o()).hideLoading();
                AppUtils.showResMessageDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    private void requestDefaultList() {
        if (o() == null) {
            return;
        }

        loading = true;
        ((info.band.app.MainActivity) o()).showLoading();

        // Unlike requestSearch, neither failure path here changes page.
        apiService.provisionalSearch(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                1,
                AppUtils.getPrefString(appContext, "PREFS", "LATITUDE"),
                AppUtils.getPrefString(appContext, "PREFS", "LONGITUDE"),
                page
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (t() || o() == null) {
                    return;
                }
                loading = false;

                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> list = AppUtils.parseRows(response.body());
                    // A FAILED first cell shows the row's second cell and leaves the grid as it
                    // was.
                    if (list.size() > 0 && list.get(0).get(0).equals("FAILED")) {
                        ((info.band.app.MainActivity) o()).hideLoading();
                        AppUtils.showMessageDialog(o(),
                                R.string.dialogError,
                                list.get(0).get(1),
                                R.string.dialogOk);
                    }
                    else {
                        ((MainActivity) o()).thumbnails.clear();

                        // Each successful reply replaces the grid and resets page. Example:
                        // next-search raises page from 0 to 1, the request sends 1, and on success
                        // page is 0 again, so every press asks for page 1.
                        page = 0;
                        addThumbnails(list);

                        ((info.band.app.MainActivity) o()).hideLoading();
                    }
                }
                else {
                    ((info.band.app.MainActivity) o()).hideLoading();
                    AppUtils.showResMessageDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || o() == null) {
                    return;
                }
                loading = false;

                ((info.band.app.MainActivity) o()).hideLoading();
                AppUtils.showResMessageDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });

    }

    /**
     * Action dialog for a thumbnail in the REGIST_CD 1 mode. The choice is reset to 0 to match the
     * preselected item, and only the buttons close the dialog. Choice 0 opens
     * MyProfileEditFragment; choice 1 asks for confirmation, then calls blockUser.
     */
    private void showActionDialog() {
        if (q() == null) {
            return;
        }

        selectedChoice = 0;

        new AlertDialog.Builder(o())
                .setCancelable(false)
                .setTitle(R.string.dialogMessage41)
                .setSingleChoiceItems(R.array.provisionalReportItems, selectedChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedChoice = which;
                    }
                })
                .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (selectedChoice) {
                            case 0:
                                /** 会員登録する */
                                FragmentTransaction transaction = q().beginTransaction();
                                g dstFragment = new MyProfileEditFragment();

                                transaction.add(R.id.rootLayout, dstFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                                break;
                            case 1:
                                /** 対象のユーザを非表示にする */
                                new AlertDialog.Builder(o())
                                        .setMessage(a(R.string.dialogMessage42))
                                        .setCancelable(false)
                                        .setPositiveButton(a(R.string.dialogYes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                blockUser();
                                            }
                                        })
                                        .setNegativeButton(R.string.dialogNo, null)
                                        .show();

                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(a(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Blocks selectedUserId. The reply is one row. SUCCESS shows a confirmation and then reloads
     * the default list; FAILED shows its second cell. An empty row, any other first cell, or a
     * false response.isSuccessful() gets the generic error.
     */
    private void blockUser() {
        if (o() == null) {
            return;
        }

        ((MainActivity) o()).showLoading();

        // selectedUserId holds the user from the last thumbnail click in the REGIST_CD 1 mode.
        apiService.blockUser(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                selectedUserId
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (t() || o() == null) {
                    return;
                }

                ((MainActivity) o()).hideLoading();

                if (response.isSuccessful()) {
                    // The reply is read as a single row, and its first cell decides the outcome.
                    ArrayList<String> ary = AppUtils.parseRow(response.body());
                    if (ary.size() != 0) {
                        if (ary.get(0).equals("SUCCESS")) {
                            new AlertDialog.Builder(o())
                                .setMessage(R.string.dialogMessage43)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) o()).thumbnails.clear();

                                        page = 0;
                                        requestDefaultList();
                                    }
                                })
                                .show();

                            return;
                        }
                        else if (ary.get(0).equals("FAILED")) {
                            AppUtils.showMessageDialog(
                                o(),
                                R.string.dialogError,
                                ary.get(1),
                                R.string.dialogOk);

                            return;
                        }
                    }
                }

                AppUtils.showResMessageDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || o() == null) {
                    return;
                }

                ((MainActivity) o()).hideLoading();
                AppUtils.showResMessageDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /** favorite adapter class **/

    class FavoriteListAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        FavoriteListAdapter(Context context) {
            // The inflater is built once from the given context and reused for every row.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only source of holders and always makes
            // this ViewHolder type.
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The count is read straight from the activity's favorites list and is 0 while o() is
            // null.
            if (SearchThumbnailFragment.this.o() == null) {
                return 0;
            }

            return ((MainActivity) SearchThumbnailFragment.this.o()).items.size();
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.favorite_list_item, parent, false));
        }

        public void bindHolder(ViewHolder holder, int boundPosition) {
            // The index comes from holder.getAdapterPosition(); boundPosition is not used.
            final int position = holder.getAdapterPosition();
            if (SearchThumbnailFragment.this.o() == null) {
                return;
            }

            FavoriteItem item = ((MainActivity) SearchThumbnailFragment.this.o()).items.get(position);
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                // Favorites with a URL use the 300 dp transform through Picasso; placeholders are
                // set directly on the view with no transform.
                Picasso.with(SearchThumbnailFragment.this.o()).load(item.thumbnailUrl).fit().transform(favoriteOptions).into(holder.thumbnail);
            }
            else {
                if (item.sex == 1) {
                    holder.thumbnail.setImageResource(R.drawable.no_image_female);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.no_image_male);
                }
            }

            // The click listener keeps the position read when the row was bound, so it opens the
            // profile for that list index.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFavoriteProfile(position);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.thumbnail)
            ImageView thumbnail;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * This matches the normal thumbnail click, but the user id comes from the favorites list.
     * Target code 1 lets a favorite change in the profile reload this strip.
     */
    void openFavoriteProfile(int position) {
        if (o() == null || q() == null) {
            return;
        }

        FragmentTransaction transaction = q().beginTransaction();

        android.support.v4.app.Fragment dstFragment = new ProfileFragment();
        dstFragment.setTargetFragment(this, 1);

        Bundle bundle = new Bundle();
        bundle.putInt("userId", ((MainActivity) o()).items.get(position).userId);
        dstFragment.setArguments(bundle);

        transaction.add(R.id.rootLayout, dstFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
