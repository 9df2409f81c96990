/*
 * Shows a list of search results and a row of favorite thumbnails, both backed by the
 * searchResults and items lists kept on MainActivity, so the data outlives this fragment's view.
 * onCreateView wires both adapters and requests a search only when no results are cached yet.
 * requestSearch turns stored preference values into filter parameters, calls the search API and
 * replaces the cached results with the parsed rows. Tapping a result or a favorite opens a profile
 * screen, and the settings button opens a search settings screen. Each screen reports back through
 * onActivityResult, where the request code selects either a new search or a reload of the
 * favorites.
 */
package info.band.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import info.band.app.model.FavoriteItem;
import info.band.app.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchListFragment extends android.support.v4.app.g {
    public static final String TAG = SearchListFragment.class.getSimpleName();

    private Context appContext;
    private Unbinder unbinder;
    private ApiService apiClient;

    /**
     * Taken from the SEARCH_POINT extra when the settings screen returns, sent with the next
     * search, then reset to 0 after a successful search, so each value is spent only once.
     */
    private int searchPoint = 0;
    /**
     * Built in onCreateView and shared by both adapters' Picasso loads; it stays null if
     * onCreateView returned early.
     */
    private Transformation imageOptions;

    @BindView(R.id.captionFavorite) TextView captionFavorite;
    @BindView(R.id.favoriteListLayout) LinearLayout favoriteListLayout;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.searchList) ListView searchList;
    private SearchListAdapter searchAdapter;
    private FavoriteListAdapter favoriteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        // Each view creation binds anew and gets its own Unbinder, which onDestroyView releases.
        unbinder = ButterKnife.bind(this, view);

        // With no o() the bare view is returned: the adapters, apiClient and appContext stay unset
        // and no search is made.
        if (o() == null) {
            return view;
        }

        apiClient = ((AppController) o().getApplication()).getAppService();
        appContext = o().getApplicationContext();
        ((MainActivity) o()).updateTabs(1);

        // Zero border and a large corner radius, applied to every thumbnail loaded in either
        // adapter.
        imageOptions = new RoundedTransformationBuilder()
                .borderWidth(0.0F)
                .cornerRadiusDp(300.0F)
                .oval(false)
                .build();

        // The adapter is given the same searchResults list it counts in getCount, so clearing or
        // adding to that list followed by notifyDataSetChanged is all a refresh needs.
        searchAdapter = new SearchListAdapter(o(), R.layout.search_list_item, ((MainActivity) o()).searchResults);
        searchList.setAdapter(searchAdapter);

        favoriteAdapter = new FavoriteListAdapter(o());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(favoriteAdapter);

        // お気に入り一覧表示
        if (((MainActivity) o()).items.size() > 0) {
            // The caption is hidden and the favorites strip shown only when at least one favorite
            // is cached; otherwise both keep the visibility the layout gives them.
            captionFavorite.setVisibility(View.GONE);
            favoriteListLayout.setVisibility(View.VISIBLE);
            favoriteAdapter.notifyDataSetChanged();
        }

        // 検索取得
        if (((MainActivity) o()).searchResults.size() == 0) {
            // Skipping the request when results are cached means a recreated view shows the
            // earlier list without a new search.
            requestSearch();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithTag(TAG, "onActivityResult");
        // The result is ignored when t() is true or when o() or q() is null, since each branch
        // below needs the activity and the fragment manager.
        if (t()) {
            return;
        }
        if (o() == null || q() == null) {
            return;
        }
        // The codes match setTargetFragment: 0 comes from the search settings screen, 1 from a
        // profile opened from either list.
        switch (requestCode) {
            case 0: // 検索設定から戻る
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra gives 0, and requestSearch then sends a point of 0.
                    searchPoint = data.getIntExtra("SEARCH_POINT", 0);
                    requestSearch();
                }
                break;

            case 1: // プロフィールから戻る
                if (resultCode == Activity.RESULT_OK) {
                    // Favorites are reloaded only when the profile reports a change, so plain back
                    // navigation costs no request.
                    boolean changeFavorite = data.getBooleanExtra("CHANGE_FAVORITE", false);
                    if (changeFavorite) {
                        loadFavorites();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so any callback that completes later must
        // check them before use, as loadFavorites does with captionFavorite.
        unbinder.unbind();
    }

    @OnClick(R.id.btnFavorite)
    public void clickBtnFavorite() {
        if (q() == null) return;

        // add rather than replace keeps this fragment underneath, and the back stack entry lets
        // back return to it.
        q().beginTransaction()
                .add(R.id.rootLayout, new FavoriteFragment())
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.btnSearchSetting)
    public void clickBtnSearchSetting() {
        if (o() == null || q() == null) return;

        Fragment searchSettingFragment = new SearchSettingFragment();
        // Request code 0 routes the settings result to case 0 of onActivityResult.
        searchSettingFragment.setTargetFragment(this, 0);
        q().beginTransaction()
                .add(R.id.rootLayout, searchSettingFragment)
                .addToBackStack(null)
                .commit();
    }

    @OnItemClick(R.id.searchList)
    public void clickSearchList(int position) {
        if (o() == null || q() == null) return;

        FragmentTransaction transaction = q().beginTransaction();
        Fragment profileFragment = new ProfileFragment();
        profileFragment.setTargetFragment(this, 1);
        Bundle args = new Bundle();
        // The position indexes searchResults directly, the same list the adapter displays.
        args.putInt("userId", ((MainActivity) o()).searchResults.get(position).userId);
        profileFragment.setArguments(args);
        transaction.add(R.id.rootLayout, profileFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /*
     * 関数
     */
    private void addSearchResults(ArrayList<ArrayList<String>> response) {
        // Rows are appended, so a caller that wants a fresh list clears searchResults first, as
        // onResponse does.
        if (o() == null) return;

        // Rows are positional: 0 userId, 1 nickname, 2 sex, 3 age, 4 self introduction,
        // 5 thumbnail URL, 6 latitude, 7 longitude, 8 distance, 9 flag. A row needs all ten columns, and
        // columns 0, 2 and 6 to 8 must parse as numbers or valueOf throws NumberFormatException.
        for (ArrayList<String> item : response) {
            SearchItem searchItem = new SearchItem();
            searchItem.userId = Integer.valueOf(item.get(0));
            searchItem.nickname = item.get(1).trim();
            searchItem.sex = Integer.valueOf(item.get(2));
            searchItem.thumbnailUrl = item.get(5);
            searchItem.selfIntroduction = item.get(4).trim();
            searchItem.age = item.get(3);
            searchItem.latitude = Double.valueOf(item.get(6));
            searchItem.longitude = Double.valueOf(item.get(7));
            searchItem.distance = Double.valueOf(item.get(8));
            // Only "1" sets showOnMap. Any other value leaves the default.
            if (item.get(9).equals("1"))
                searchItem.showOnMap = true;
            ((MainActivity) o()).searchResults.add(searchItem);
        }
        // One refresh after the whole batch rather than one per row.
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 検索
     */
    private void requestSearch() {
        ((MainActivity) o()).showLoading();
        // Negative points are sent as 0, for example -3 becomes 0, while 5 is sent unchanged.
        int point = searchPoint > 0 ? searchPoint : 0;
        // 検索条件
        int search_sex = AppUtils.loadInt(appContext, "PREFS", "SEARCH_SEX");
        int search_age1_int = AppUtils.loadInt(appContext, "PREFS", "SEARCH_AGE1_INT");
        int search_age2_int = AppUtils.loadInt(appContext, "PREFS", "SEARCH_AGE2_INT");
        int search_area = AppUtils.loadInt(appContext, "PREFS", "SEARCH_AREA");
        int search_height1_int = AppUtils.loadInt(appContext, "PREFS", "SEARCH_HEIGHT1_INT");
        int search_height2_int = AppUtils.loadInt(appContext, "PREFS", "SEARCH_HEIGHT2_INT");
        int search_param1 = AppUtils.loadInt(appContext, "PREFS", "SEARCH_PARAM1");
        int search_param2 = AppUtils.loadInt(appContext, "PREFS", "SEARCH_PARAM2");
        int search_param3 = AppUtils.loadInt(appContext, "PREFS", "SEARCH_PARAM3");
        int search_param4 = AppUtils.loadInt(appContext, "PREFS", "SEARCH_PARAM4");
        int search_param5 = AppUtils.loadInt(appContext, "PREFS", "SEARCH_PARAM5");
        int search_attachment = AppUtils.loadInt(appContext, "PREFS", "SEARCH_ATTACHMENT");
        String search_word = AppUtils.loadString(appContext, "PREFS", "SEARCH_WORD");
        // 条件成形
        String str_sex = null;
        String str_age1 = null;
        String str_age2 = null;
        String str_area = null;
        String str_height1 = null;
        String str_height2 = null;
        String str_param1 = null;
        String str_param2 = null;
        String str_param3 = null;
        String str_param4 = null;
        String str_param5 = null;
        String str_attachment = null;
        String str_word = null;
        String str_order = null;

        // A nonzero selection becomes a string and 0 leaves null. Sex, area, the five params and
        // attachment are lowered by one before sending, while the age and height bounds go as
        // stored: a SEARCH_SEX of 2 is sent as "1", and a SEARCH_AGE1_INT of 20 as "20".
        str_sex = search_sex > 0 ? String.valueOf(search_sex - 1) : str_sex;
        str_age1 = search_age1_int > 0 ? String.valueOf(search_age1_int) : str_age1;
        str_age2 = search_age2_int > 0 ? String.valueOf(search_age2_int) : str_age2;
        str_area = search_area > 0 ? String.valueOf(search_area - 1) : str_area;
        str_height1 = search_height1_int > 0 ? String.valueOf(search_height1_int) : str_height1;
        str_height2 = search_height2_int > 0 ? String.valueOf(search_height2_int) : str_height2;
        str_param1 = search_param1 > 0 ? String.valueOf(search_param1 - 1) : str_param1;
        str_param2 = search_param2 > 0 ? String.valueOf(search_param2 - 1) : str_param2;
        str_param3 = search_param3 > 0 ? String.valueOf(search_param3 - 1) : str_param3;
        str_param4 = search_param4 > 0 ? String.valueOf(search_param4 - 1) : str_param4;
        str_param5 = search_param5 > 0 ? String.valueOf(search_param5 - 1) : str_param5;
        str_attachment = search_attachment > 0 ? String.valueOf(search_attachment - 1) : str_attachment;
        // An empty search word stays null, as an unset filter does.
        str_word = search_word.length() > 0 ? search_word : str_word;

        // 並び替え
        str_order = String.valueOf(AppUtils.loadInt(appContext, "PREFS", "SEARCH_ORDER"));

        // The session key and the stored latitude and longitude are read from the same preferences
        // file as the filters; the last two parameters are always null.
        Call<String> call = apiClient.search(
                AppUtils.loadString(appContext, "PREFS", "ONETIME_KEY"),
                point,
                Integer.valueOf(str_order),
                str_sex,
                str_age1,
                str_age2,
                str_area,
                str_height1,
                str_height2,
                str_param1,
                str_param2,
                str_param3,
                str_param4,
                str_param5,
                str_attachment,
                str_word,
                AppUtils.loadString(appContext, "PREFS", "LATITUDE"),
                AppUtils.loadString(appContext, "PREFS", "LONGITUDE"),
                null,
                null
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A response that arrives when t() is true or o() is null is dropped, and the
                // loading indicator is left to whatever screen is now shown.
                if (t() || o() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> result = AppUtils.parseRows(response.body());
                    // A first row whose column 0 is "FAILED" is an error row: with "GERROR" in
                    // column 2 it opens the point error dialog, otherwise column 1 is shown as the
                    // message. An empty result takes the else branch and clears the list.
                    if (result.size() > 0 && result.get(0).get(0).equals("FAILED") && result.get(0).get(2).equals("GERROR")) {
                        ((MainActivity) o()).hideLoading();
                        ((MainActivity) o()).showPointErrorDialog(false);
                    } else if (result.size() > 0 && result.get(0).get(0).equals("FAILED")) {
                        ((MainActivity) o()).hideLoading();
                        AppUtils.showDialog(o(), R.string.dialogError, result.get(0).get(1), R.string.dialogOk);
                    } else {
                        // The point is cleared only on success, so a failed search keeps it for a
                        // retry.
                        searchPoint = 0;
                        ((MainActivity) o()).searchResults.clear();
                        // Clearing before adding makes each successful search replace the cached
                        // results rather than extend them.
                        addSearchResults(result);
                        ((MainActivity) o()).hideLoading();
                    }
                } else { // error
                    ((MainActivity) o()).hideLoading();
                    // Non-success HTTP responses show the generic error dialog and leave the
                    // cached results in place.
                    AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || o() == null) {
                    return;
                }
                ((MainActivity) o()).hideLoading();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * お気に入り取得
     */
    private void loadFavorites() {
        // Needs apiClient and appContext from onCreateView; this method is reached only from
        // onActivityResult, which has already checked o().
        if (o() == null) return;

        apiClient.getFavorites(AppUtils.loadString(appContext, "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (o() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Logging the row count helps tell an empty favorites response from a failed
                    // request.
                    ArrayList<ArrayList<String>> result = AppUtils.parseRows(response.body());
                    Logger.debugWithTag("response size", String.valueOf(result.size()));
                    // The cached favorites are replaced unless the response is FAILED; an empty
                    // one empties them. A failed response, or a network error, leaves the old
                    // list in place.
                    if (result.size() == 0 || !result.get(0).get(0).equals("FAILED")) {
                        ((MainActivity) o()).items.clear();
                        // Each row needs at least seven columns: 0 userId, 1 nickname, 3 location,
                        // 4 self introduction, 5 thumbnail URL, 6 sex. Column 2 is not read, and
                        // columns 0 and 6 must parse as integers.
                        for (ArrayList<String> row : result) {
                            FavoriteItem favoriteItem = new FavoriteItem();
                            favoriteItem.userId = Integer.valueOf(row.get(0));
                            favoriteItem.nickname = row.get(1).trim();
                            favoriteItem.location = row.get(3);
                            favoriteItem.selfIntroduction = row.get(4).trim();
                            favoriteItem.thumbnailUrl = row.get(5);
                            favoriteItem.sex = Integer.valueOf(row.get(6));
                            ((MainActivity) o()).items.add(favoriteItem);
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
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
            }
        });
    }


    //////////////////////////////
    // 一覧表
    //////////////////////////////
    public class SearchListAdapter extends ArrayAdapter<SearchItem> {

        /**
         * The layout id passed to super is not used for inflation, because getView inflates
         * search_list_item itself.
         */
        SearchListAdapter(Context context, int textViewResourceId, List<SearchItem> results) {
            super(context, textViewResourceId, results);
        }

        @Override
        public int getCount() {
            // The count comes from the shared list on MainActivity each time, and is 0 when o() is
            // null.
            if (o() == null) return 0;
            return ((MainActivity) o()).searchResults.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable across a new search.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchListAdapter.ViewHolder holder;

            // A recycled row keeps its ViewHolder in its tag, so views are looked up only when a
            // row is first inflated.
            if (convertView != null) {
                holder = (SearchListAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = v().inflate(R.layout.search_list_item, parent, false);
                holder = new SearchListAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            }

            SearchItem item = getItem(position);
            if (item != null && o() != null) {
                // サムネイル
                if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                    Picasso.with(o())
                            .load(item.thumbnailUrl)
                            .transform(imageOptions)
                            .fit()
                            .into(holder.thumbnail);
                } else {
                    if (item.sex == 1) { // 性別
                        holder.thumbnail.setImageResource(R.drawable.no_image_female);
                    } else {
                        holder.thumbnail.setImageResource(R.drawable.no_image_male);
                    }
                }

                // ニックネーム
                holder.nickname.setText(item.nickname);

                // 年齢
                String age = "";
                // An empty age shows a blank field; otherwise it must parse as an integer for the
                // formatted string.
                if (item.age.length() > 0) {
                    age = getString(R.string.textAgeValue, Integer.valueOf(item.age));
                }
                holder.age.setText(age);

                // 距離
                String distance = "";
                // Distances are in kilometres and truncated, not rounded: 0.35 shows 350 with the
                // metre suffix, and 2.7 shows 2 with the kilometre suffix.
                if (item.distance < 1) {
                    distance = String.valueOf((int) (item.distance * 1000));
                    distance += a(R.string.textM);
                } else {
                    distance = String.valueOf((int) (item.distance));
                    distance += a(R.string.textKM);
                }
                holder.distance.setText(distance);

                // 自己紹介文
                holder.selfIntroduction.setText(item.selfIntroduction);
            }
            return convertView;
        }

        public class ViewHolder {
            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.nickname) TextView nickname;
            @BindView(R.id.age) TextView age;
            @BindView(R.id.distance) TextView distance;
            @BindView(R.id.selfIntroduction) TextView selfIntroduction;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }


    //////////////////////////////
    // お気に入り一覧
    //////////////////////////////
    class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.ViewHolder> {
        private LayoutInflater inflater;

        FavoriteListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            if (o() == null) return 0;
            return ((MainActivity) o()).items.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The position is read from the holder and captured by the click listener below, so
            // the tap opens the favorite this holder was bound to.
            final int index = holder.getAdapterPosition();
            if (o() == null) return;
            FavoriteItem item = ((MainActivity) o()).items.get(index);
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                Picasso.with(o())
                        .load(item.thumbnailUrl)
                        .fit()
                        .transform(imageOptions)
                        .into(holder.thumbnail);
            } else {
                if (item.sex == 1) {
                    holder.thumbnail.setImageResource(R.drawable.no_image_female);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.no_image_male);
                }
            }
            // Each bind replaces the previous listener on a recycled holder, so a tap always uses
            // the latest index.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFavoriteProfile(index);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater comes from the context given to the constructor, not from the parent.
            return new ViewHolder(inflater.inflate(R.layout.favorite_list_item, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.thumbnail) ImageView thumbnail;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * The position indexes MainActivity's items list, and request code 1 makes the returning
     * profile trigger a favorites reload when it reports a change.
     */
    void openFavoriteProfile(int position) {
        if (o() == null || q() == null) return;

        FragmentTransaction transaction = q().beginTransaction();
        Fragment profileFragment = new ProfileFragment();
        profileFragment.setTargetFragment(this, 1);
        Bundle args = new Bundle();
        args.putInt("userId", ((MainActivity) o()).items.get(position).userId);
        profileFragment.setArguments(args);
        transaction.add(R.id.rootLayout, profileFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
