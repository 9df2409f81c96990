/*
 * Shows the user's favorites as a list and navigates from it to a profile or to the visit log. The
 * rows live in MainActivity's items list, and the adapter is built on that same list, so
 * populateList only has to refill it and call notifyDataSetChanged. loadFavorites sends the stored
 * one-time key to getFavorites, and its callback either shows an error dialog or refills the list.
 * In this class a reload starts only from onActivityResult, when the profile screen opened by
 * clickList returns RESULT_OK with CHANGE_FAVORITE set.
 */
package info.band.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.squareup.picasso.Transformation;

import info.band.app.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteFragment extends android.support.v4.app.g {

    /**
     * Set in onCreateView from the application object; it stays null if o() returned null there.
     */
    private ApiService apiService;
    private Context appContext;

    private FavoriteListAdapter adapter;
    private Transformation imageOptions;
    public static final String TAG = FavoriteFragment.class.getSimpleName();

    @BindView(R.id.listView) ListView listView;
    private Unbinder unbinder;

    public FavoriteFragment() {
        // Required empty public constructor
    }

    // Replaces the activity's shared list with the parsed records.
    private void populateList(ArrayList<ArrayList<String>> response) {

        // Without a host the shared list can't be reached, so the response is dropped.
        if(o() == null) {
            return;
        }

        ((MainActivity) o()).items.clear();

        // Each record is read by column position: 0 is the user id, 1 the nickname, 3 the
        // location, 4 the self-introduction, 5 the thumbnail URL and 6 the sex. A record with
        // fewer than seven columns throws IndexOutOfBoundsException, and a non-numeric id or sex
        // throws NumberFormatException, which leaves the list partly filled.
        for (ArrayList<String> record : response) {

            FavoriteItem item = new FavoriteItem();

            item.userId = Integer.valueOf(record.get(0));
            item.nickname = record.get(1).trim();
            item.location = record.get(3);
            item.selfIntroduction = record.get(4).trim();
            item.thumbnailUrl = record.get(5);
            item.sex = Integer.valueOf(record.get(6));
            ((MainActivity) o()).items.add(item);
        }
        // Needed because the adapter holds the same list object; an empty response leaves the list
        // cleared and shows no rows.
        adapter.notifyDataSetChanged();
    }

    private void loadFavorites() {

        if(o() == null) {
            return;
        }

        ((MainActivity) o()).showLoading();

        // showLoading has already run, so every path in both callbacks that gets past the guard
        // calls hideLoading.
        Call<String> callApi = apiService.getFavorites(AppUtils.getPreference(appContext, "PREFS", "ONETIME_KEY"));

        callApi.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The reply arrives later, so the callback stops early when t() is true or o() is
                // null, and the loading indicator is then left as it is.
                if(t() || o() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> users= AppUtils.parseRows( response.body());

                    Logger.debugWithTag("response size", String.valueOf(users.size()));

                    // A first row whose first cell is FAILED carries a server-side error, with the
                    // message in its second cell. For example, [[FAILED, message]] shows that
                    // message in a dialog. The size check stops an empty result from being indexed
                    // and sends it to populateList instead.
                    if( users.size() > 0 && users.get(0).get(0).equals("FAILED")) {
                        ((MainActivity) o()).hideLoading();
                        AppUtils.showDialog(o(), R.string.dialogError, users.get(0).get(1), R.string.dialogOk);
                    } else {
                        populateList(users);
                        ((MainActivity) o()).hideLoading();
                    }
                } else {
                    ((MainActivity) o()).hideLoading();
                    AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Logger.debugWithTag("onFailure", " Throwable " + t.toString());

                if(t() || o()== null) {
                    return;
                }

                ((MainActivity) o()).hideLoading();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    // Inflates the layout and attaches the list adapter.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.favorite_fragment, container, false);

        // Bound before the host check so that listView is set and onDestroyView can unbind even on
        // the early return.
        unbinder = ButterKnife.bind(this, view);

        if(o() == null) {
            // On this early return apiService, imageOptions and adapter stay null.
            return view;
        }

        apiService = ((AppController) o().getApplication()).getAppService();
        appContext = o().getApplicationContext();

        imageOptions = new RoundedTransformationBuilder().borderWidth(0.0F).cornerRadiusDp(300.0F).oval(false).build();
        adapter = new FavoriteListAdapter(o() , R.layout.history_list_item, ((MainActivity) o()).items);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return view;
    }

    // Reloads the list when the profile screen reports a changed favorite.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debugWithTag(TAG, "onActivityResult");

        if (t() || o() == null || q() == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {

            // Request code 1 is the one clickList passes to setTargetFragment, so only results
            // from that profile screen can trigger the reload.
            if (requestCode == 1) {
                // The flag defaults to false, so a result without CHANGE_FAVORITE leaves the list
                // as it is.
                boolean changeFavorite = data.getBooleanExtra("CHANGE_FAVORITE", false);
                if (changeFavorite) {
                    loadFavorites();
                }
            }
        }
    }

    @OnClick(R.id.btnBack)
    public void clickBtnBack() {

        if(q() == null) {
            return;
        }

        q().popBackStack();
    }

    @OnItemClick(R.id.listView)
    public void clickList(int position) {

        if(o() == null || q() == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = q().beginTransaction();
        // The profile is added on top of rootLayout rather than replacing it, so this fragment
        // stays beneath it and gets its result through the target link set on the next line.
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setTargetFragment(FavoriteFragment.this, 1);

        Bundle bundle = new Bundle();
        // position indexes the activity's items list, the same list the adapter shows, so the
        // clicked row maps to its user id.
        bundle.putInt("userId", ((MainActivity) o()).items.get(position).userId);
        profileFragment.setArguments(bundle);

        fragmentTransaction.add(R.id.rootLayout, profileFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    @OnClick(R.id.tabVisitLog)
    public void clickTabVisitLog() {

        if(q() == null) {
            return;
        }

        // The current entry is popped first; the replacement with VisitLogFragment is then pushed
        // as its own back-stack entry.
        q().popBackStack();

        FragmentTransaction fragmentTransaction = q().beginTransaction();

        fragmentTransaction.replace(R.id.rootLayout, new VisitLogFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public class FavoriteListAdapter extends ArrayAdapter<FavoriteItem> {

        FavoriteListAdapter(Context context, int resource, List<FavoriteItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {

            // Without a host the count is 0, so the list draws no rows.
            if(o() == null) {
                return 0;
            }

            return ((MainActivity)o()).items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;

            // A recycled row already carries its ViewHolder in the tag, so the view lookups run
            // only when a row is first inflated.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = v().inflate(R.layout.history_list_item, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            FavoriteItem item = getItem(position);
            if (item != null && o() != null) {
                if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                    Picasso
                            .with(o())
                            .load(item.thumbnailUrl)
                            .transform(imageOptions)
                            .fit()
                            .into(viewHolder.thumbnail);
                } else {

                    // With no thumbnail URL a placeholder is chosen by sex: 1 gives the female
                    // image and any other value the male one. Placeholders are not rounded.
                    Picasso
                    .with(o())
                    .load(item.sex == 1 ? R.drawable.no_image_female : R.drawable.no_image_male)
                    .fit()
                    .into(viewHolder.thumbnail);
                }

                viewHolder.nickname.setText(item.nickname);
                viewHolder.selfIntroduction.setText(item.selfIntroduction);
            }
            return view;
        }

        public class ViewHolder {

            @BindView(R.id.thumbnail)         ImageView thumbnail;
            @BindView(R.id.nickname)          TextView nickname;
            @BindView(R.id.selfIntroduction)  TextView selfIntroduction;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    // Releases the view bindings.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder comes from onCreateView; unbinding clears listView and the click listeners, and
        // a second call throws IllegalStateException.
        unbinder.unbind();
    }
}
