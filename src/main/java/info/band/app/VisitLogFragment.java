/*
 * Shows the visit log as a list: onCreateView binds the layout, builds the adapter over the items
 * list and, while that list is still empty, calls fetchVisitLogs. The request goes asynchronously
 * to visitLogs/getVisitLogs with the ONETIME_KEY preference; its callback either shows the
 * server's FAILED message or hands the parsed rows to addItems, which turns them into VisitItem
 * objects and notifies the adapter. getView fills each row through a ViewHolder, loading the
 * thumbnail with Picasso or a placeholder chosen by gender. Tapping a row opens ProfileFragment
 * above this screen, the favorite tab swaps in FavoriteFragment, and the back button pops the
 * stack.
 */
package info.band.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitLogFragment extends android.support.v4.app.g {

    public static final String TAG = VisitLogFragment.class.getSimpleName();
    /**
     * Application context taken in onCreateView and used for the preference read in
     * fetchVisitLogs.
     */
    private Context context;
    private Unbinder unbinder;
    /**
     * Rounding applied to remote thumbnails only; the placeholder drawables in getView are loaded
     * without it.
     */
    private Transformation imageOptions;

    @BindView(R.id.listView)
    ListView listView;
    private VisitListAdapter adapter;

    /**
     * The same list object is handed to the adapter, so addItems only appends here. It lives as
     * long as this instance, so a recreated view reuses it instead of fetching again.
     */
    private List<VisitItem> items = new ArrayList<>();

    private ApiService apiService;

    /**
     * アイテムの追加
     */
    private void addItems(ArrayList<ArrayList<String>> arrayList) {

        // Cell 2 is never read; a row with fewer than eight cells throws
        // IndexOutOfBoundsException, and a non-numeric cell 0 or 7 throws NumberFormatException.
        // Example: a row with cell 0 "12", cell 1 " Ken ", cell 6 empty and cell 7 "1" gives
        // userId 12, nickname "Ken" and gender 1, so getView shows the female placeholder.
        for (ArrayList<String> row : arrayList) {

            VisitItem item = new VisitItem();
            item.userId = Integer.valueOf(row.get(0));// ユーザID
            item.nickname = row.get(1).trim();// ユーザニックネーム
            item.location = row.get(3);// ユーザ場所
            item.selfIntroduction = row.get(4).trim();// 自己紹介
            item.datetime = AppUtils.formatDatetime(row.get(5), getActivity());// 日時
            item.thumbnailUrl = row.get(6);// IMG
            item.gender = Integer.valueOf(row.get(7));

            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }


    private void fetchVisitLogs() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showLoading();

        String oneTimeKey = AppUtils.getPreference(
                context, "PREFS", "ONETIME_KEY");

        Call<String> call = apiService.getVisitLogs(oneTimeKey);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply can arrive after the screen has lost its activity; returning here
                // keeps the MainActivity casts below from failing on null, and this callback then
                // leaves the loading indicator as it is.
                if (t() || getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // A first row whose first cell is FAILED marks an error, with the message text
                    // in its second cell; any other result, an empty one included, goes to
                    // addItems.
                    ArrayList<ArrayList<String>> arrayList = AppUtils.parseRows(response.body());
                    // エラー
                    if (arrayList.size() > 0 && arrayList.get(0).get(0).equals("FAILED")) {
                        ((MainActivity) getActivity()).hideLoading();
                        // エラー message
                        AppUtils.showAlert(getActivity(), R.string.dialogError,
                                arrayList.get(0).get(1), R.string.dialogOk);
                    } else {
                        addItems(arrayList);
                        ((MainActivity) getActivity()).hideLoading();
                    }
                } else {
                    ((MainActivity) getActivity()).hideLoading();

                    AppUtils.showAlert(getActivity(), R.string.dialogError,
                            R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logged before the activity check, so the failure is recorded in test mode even
                // when the screen is gone.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).hideLoading();

                AppUtils.showAlert(getActivity(), R.string.dialogError,
                        R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.visit_log_fragment, container, false);
        // Binding comes first so listView is set before the adapter is attached; the Unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        if (getActivity() == null) {
            return v;
        }
        apiService = ((AppController) getActivity().getApplication()).getAppService();

        context = getActivity().getApplicationContext();

        imageOptions = new RoundedTransformationBuilder()
                .borderWidth(0.0f)
                .cornerRadiusDp(300.0f)
                .oval(false)
                .build();

        // (デフォルト)表示
        adapter = new VisitListAdapter(getActivity(), R.layout.history_list_item, items);
        listView.setAdapter(adapter);

        // Fetching only on an empty list means returning to this screen through the back stack
        // does not append the same visits again.
        if (items.size() == 0) {
            fetchVisitLogs();
        }

        return v;
    }

    @OnClick(R.id.btnBack)
    public void clickBtnBack() {
        if (getFragmentManager() == null) {
            return;
        }

        getFragmentManager().popBackStack();
    }

    @OnItemClick(R.id.listView)
    public void clickList(int index) {
        if (getFragmentManager() == null) {
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment profileFragment = new ProfileFragment();
        // Request code 1 links ProfileFragment back to this screen; add rather than replace keeps
        // this list beneath it, and the back stack entry lets back return here.
        profileFragment.setTargetFragment(this, 1);

        Bundle args = new Bundle();
        args.putInt("userId", items.get(index).userId);
        profileFragment.setArguments(args);

        ft.add(R.id.rootLayout, profileFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @OnClick(R.id.tabFavoriteList)
    public void clickTabFavoriteList() {
        if (getFragmentManager() == null) {
            return;
        }
        // popBackStack only queues the pop; the replace committed next is queued after it, so the
        // visit log entry is removed before FavoriteFragment takes rootLayout.
        getFragmentManager().popBackStack();

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment favoriteFragment = new FavoriteFragment();
        ft.replace(R.id.rootLayout, favoriteFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings so this instance no longer holds the destroyed view's
        // ListView and listeners.
        unbinder.unbind();
    }

    /**
     * HISTORY LIST
     */

    public class VisitListAdapter extends ArrayAdapter<VisitItem> {

        VisitListAdapter(Context context, int resource, List<VisitItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            // Counts the outer items list, the same object passed to super, so getCount and
            // getItem stay in step.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;

            // Reused rows carry their ViewHolder as tag, so views are looked up only when a row is
            // first inflated.
            if (convertView != null) {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            } else {
                LayoutInflater inflater = v();
                v = inflater.inflate(R.layout.history_list_item, parent, false);

                holder = new ViewHolder(v);
                v.setTag(holder);
            }

            final VisitItem item = getItem(position);

            if (item != null) {
                if (getActivity() == null) {
                    return v;
                }
                RequestCreator requestCreator;
                // A non-empty URL is loaded and rounded; otherwise gender 1 picks the female
                // placeholder and any other value the male one. fit() scales the result to the
                // thumbnail view's size.
                if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                    requestCreator = Picasso.with(getActivity()).load(item.thumbnailUrl).transform(imageOptions);
                } else if (item.gender == 1) {
                    requestCreator = Picasso.with(getActivity()).load(R.drawable.no_image_female);
                } else {
                    requestCreator = Picasso.with(getActivity()).load(R.drawable.no_image_male);
                }

                requestCreator.fit().into(holder.thumbnail);

                holder.nickname.setText(item.nickname);

                holder.datetimeIcon.setVisibility(View.VISIBLE);
                holder.datetime.setText(item.datetime);

                holder.selfIntroduction.setText(item.selfIntroduction);
            }

            return v;
        }

        public class ViewHolder {

            @BindView(R.id.thumbnail)
            ImageView thumbnail;

            @BindView(R.id.nickname)
            TextView nickname;

            @BindView(R.id.datetimeIcon)
            ImageView datetimeIcon;

            @BindView(R.id.datetime)
            TextView datetime;

            @BindView(R.id.selfIntroduction)
            TextView selfIntroduction;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    class VisitItem {
        int userId;
        String thumbnailUrl;
        String nickname;
        int gender;
        String location;
        String selfIntroduction;
        String datetime;
    }
}
