/*
 * Builds the home screen: a ListView whose header shows the logged-in user's profile and whose ten
 * rows are fixed menu entries that open other screens or an open-location chooser. onCreateView
 * binds the views, reads the stored OPEN_LOCATION index, attaches the adapter and header, then
 * calls loadProfile, whose asynchronous reply fills the header through fillProfile. clickListItem
 * turns a row tap into a transaction on q() or, for the location row, a single-choice dialog whose
 * OK button runs saveOpenLocation. selectedLocation is shared by the adapter, the dialog and
 * saveOpenLocation, which changes it only after the server confirms and then redraws the list.
 */
package info.band.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.g;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends g {
    public static final String TAG = "HomeFragment";

    @BindView(R.id.listView)
    ListView listView;
    /**
     * Loaded from resources by the binding class; selectedLocation and pendingLocation are indexes
     * into this array.
     */
    @BindArray(R.array.openLocations)
    String[] openLocations;

    private AppController appController;
    private ApiService apiService;
    private Context context;

    private View headerView;
    private ListAdapter adapter;
    private Unbinder unbinder;

    /**
     * Both start at 0; selectedLocation is the confirmed index shown in row 4, and pendingLocation
     * is the dialog choice still waiting for the server.
     */
    private int selectedLocation, pendingLocation = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // Binding happens before the activity check, so onDestroyView always has an unbinder to release.
        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity the adapter, header and profile request are all skipped, leaving an
        // empty list.
        if (getActivity() == null) {
            return rootView;
        }

        appController = (AppController) getActivity().getApplication();
        apiService = appController.getAppService();
        context = getActivity().getApplicationContext();

        // This value is later used as an index into openLocations, so the stored number must lie
        // inside that array.
        selectedLocation = AppUtils.getPrefInt(context, "PREFS", "OPEN_LOCATION");

        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        // Inflated against listView so its layout params suit the list; once added, the header
        // becomes adapter-view position 0 and shifts every menu row by one in clickListItem.
        headerView = inflater.inflate(R.layout.home_list_header, listView, false);
        headerView.findViewById(R.id.btnProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (q() == null) {
                    return;
                }
                // The profile-registration screen replaces the rootLayout content and is put on
                // the back stack, so back returns to this screen.
                FragmentTransaction transaction = q().beginTransaction();
                transaction.replace(R.id.rootLayout, new RegistProfileFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        listView.addHeaderView(headerView);

        // The header fields keep their layout defaults until this asynchronous request returns
        // SUCCESS.
        loadProfile();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references bound in onCreateView; they are bound again the next time
        // the view is created.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes MainActivity's unread badges each time the screen resumes; the cast needs the
        // activity to be a MainActivity.
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).refreshUnreadBadges();
    }

    /**
     * Serves ten fixed menu rows; items and ids are just the row positions, and all text comes
     * from resources or preferences.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The header is not counted here, so the ListView holds eleven rows in all.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled row carries its ViewHolder as its tag, so the view lookups run only when
            // a row is first inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            // Sets the headline for each position; every case that breaks goes on to clear the
            // value text, because a recycled view that last showed row 4 would otherwise keep its
            // location name.
            switch (position) {
                case 0:
                    viewHolder.menuListHeadline.setText(R.string.titleOpenProfile);
                    break;
                case 1:
                    viewHolder.menuListHeadline.setText(R.string.titleInquiry);
                    break;
                case 2:
                    viewHolder.menuListHeadline.setText(R.string.titleRegistMailAddress);
                    break;
                case 3:
                    viewHolder.menuListHeadline.setText(R.string.titleSucceed);
                    break;
                case 4:
                    viewHolder.menuListHeadline.setText(R.string.titleOpenLocation);
                    // Only when REGIST_CD is 2 does this row show the current location, e.g.
                    // selectedLocation 1 shows openLocations[1]; the early return keeps that text
                    // from being cleared below.
                    if (AppUtils.getPrefInt(context, "PREFS", "REGIST_CD") == 2) {
                        viewHolder.menuListValue.setText(openLocations[selectedLocation]);
                        return convertView;
                    }
                    break;
                case 5:
                    viewHolder.menuListHeadline.setText(R.string.titleOtherSetting);
                    break;
                case 6:
                    viewHolder.menuListHeadline.setText(R.string.titleHelp);
                    break;
                case 7:
                    viewHolder.menuListHeadline.setText(R.string.titleTerms);
                    break;
                case 8:
                    viewHolder.menuListHeadline.setText(R.string.titlePrivacyPolicy);
                    break;
                case 9:
                    viewHolder.menuListHeadline.setText(R.string.titleLaw);
                    break;
                default:
                    return convertView;
            }

            // clear value text
            viewHolder.menuListValue.setText(null);

            return convertView;
        }

        /**
         * Holds one row's two TextViews, bound once for each inflated row view.
         */
        public class ViewHolder {
            @BindView(R.id.menuListHeadline)
            TextView menuListHeadline;
            @BindView(R.id.menuListValue)
            TextView menuListValue;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Requests the logged-in user's data with the ONETIME_KEY preference and a fixed argument of
     * 1, showing MainActivity's loading indicator until the reply arrives.
     */
    private void loadProfile() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showLoading();

        apiService.getLoginUserData(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
            1).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply may come after the fragment has lost its activity; in that case
                // nothing is touched and the loading indicator is left as it is.
                if (t() || getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseResponse(response.body());

                    if (result.size() != 0) {
                        // Together with the next check, only a first entry of SUCCESS reaches
                        // fillProfile; FAILED, with or without a server message, and any other
                        // reply fall through to the generic error dialog below.
                        if (!result.get(0).equals("FAILED") || result.size() <= 1) {
                            if (result.get(0).equals("SUCCESS")) {
                                fillProfile(result);
                                ((MainActivity) getActivity()).saveProfile(result);
                                ((MainActivity) getActivity()).hideLoading();
                                return;
                            }
                        }
                    }

                }
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();
                // Show Error View
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Writes the parsed profile into the header views by fixed list index: 1 nickname, 2 gender
     * code where 1 means female, 3 address, 6 the value passed to AppUtils.calcAge, 10 height, 15
     * image URL and 17 points. Index 17 is always read, so the list must hold at least 18 entries,
     * and indexes 2, 10 and 17 must parse as integers or Integer.valueOf throws
     * NumberFormatException.
     */
    private void fillProfile(ArrayList<String> result) {
        if (getActivity() == null) {
            return;
        }

        ImageView thumbnailImage = (ImageView) headerView.findViewById(R.id.thumbnailImage);
        // A non-empty URL is loaded with Picasso, center-cropped to fit the view and given a
        // rounded transformation; otherwise a placeholder picked by the gender code is shown.
        if (!TextUtils.isEmpty(result.get(15))) {
            Picasso.with(getActivity())
                    .load(result.get(15))
                    .transform(new RoundedTransformationBuilder().borderWidth(0.0F).cornerRadiusDp(300.0F).oval(false).build())
                    .centerCrop()
                    .fit()
                    .into(thumbnailImage);
        } else {
            thumbnailImage.setImageResource(Integer.valueOf(result.get(2)) == 1 ?
                    R.drawable.no_image_female : R.drawable.no_image_male);
        }

        ((TextView) headerView.findViewById(R.id.pointText)).setText(getString(R.string.textPointValue, Integer.valueOf(result.get(17))));
        ((TextView) headerView.findViewById(R.id.nicknameText)).setText(result.get(1).trim());

        View bgLayout = headerView.findViewById(R.id.background);
        TextView userDataText = (TextView) headerView.findViewById(R.id.userDataText);
        String genderText;
        int backgroundId;
        // Gender code "1" selects the female label and pink background; any other value selects
        // the male label and blue background.
        if (result.get(2).equals(String.valueOf(1))) {
            genderText = getString(R.string.textFemale);
            backgroundId = R.drawable.photo_background_pink;
        } else {
            genderText = getString(R.string.textMale);
            backgroundId = R.drawable.photo_background_blue;
        }
        bgLayout.setBackgroundResource(backgroundId);

        // Age is added only when both the nickname and index 6 are non-empty; a ParseException
        // from calcAge leaves age empty, so the label shows gender alone.
        if (!TextUtils.isEmpty(result.get(1)) &&
                !TextUtils.isEmpty(result.get(6))) {
            String age = "";
            try {
                age = AppUtils.calcAge(result.get(6));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(age)) {
                // calcAge's result must parse as an integer for the textAgeValue format; e.g. "30"
                // is appended after the gender label and a separator character.
                genderText = genderText + "\u3000" + getString(R.string.textAgeValue, Integer.valueOf(age));
            }
        }
        userDataText.setText(genderText);

        // Address, height, the two profile choices and the registedLayout block are filled only
        // when a nickname is present; otherwise registedLayout keeps the visibility set in its
        // layout.
        if (!TextUtils.isEmpty(result.get(1))) {
            if (!TextUtils.isEmpty(result.get(3))) {
                ((TextView) headerView.findViewById(R.id.addressText)).setText(result.get(3));
            }
            ((TextView) headerView.findViewById(R.id.heightText)).setText(getString(R.string.textHeightValue, Integer.valueOf(result.get(10))));
            TextView prof1Text = (TextView) headerView.findViewById(R.id.prof1Text);
            TextView prof2Text = (TextView) headerView.findViewById(R.id.prof2Text);

            int[] choiceIdArray;
            // Gender code 1 selects the female choice resources; each entry of the chosen array is
            // a string-array resource id read by index below.
            if (Integer.valueOf(result.get(2)) == 1) {
                choiceIdArray = ServerConfig.FEMALE_PROFILE_PARAM_RES;
            } else {
                choiceIdArray = ServerConfig.MALE_PROFILE_PARAM_RES;
            }
            // The value at each PROFILE_PARAM_INDEXES position of the result is itself an index
            // into the matching string array. choiceIdArray is indexed by the same i, so it must be
            // at least as long as PROFILE_PARAM_INDEXES. Only the first two choices are displayed.
            for (int i = 0; i < ServerConfig.PROFILE_PARAM_INDEXES.length; i++) {
                String[] infoResArray = getResources().getStringArray(choiceIdArray[i]);
                if (i == 0) {
                    // E.g. if PROFILE_PARAM_INDEXES[0] were 11 and result[11] were "2", prof1Text
                    // would show entry 2 of the first choice array; the value must lie inside that
                    // array.
                    prof1Text.setText(infoResArray[Integer.valueOf(result.get(ServerConfig.PROFILE_PARAM_INDEXES[i]))]);
                } else if (i == 1) {
                    prof2Text.setText(infoResArray[Integer.valueOf(result.get(ServerConfig.PROFILE_PARAM_INDEXES[i]))]);
                }
            }
            headerView.findViewById(R.id.registedLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles taps on listView; position counts the header, so the header is 0 and adapter row n
     * is position n+1, e.g. position 5 is row 4, the open-location row. A tap on the header hits
     * the default case and does nothing.
     */
    @OnItemClick
    public void clickListItem(int position) {
        if (getActivity() == null || q() == null) {
            return;
        }

        Fragment targetFragment;
        FragmentTransaction transaction;
        switch (position) {
            case 1:
                transaction = q().beginTransaction();
                targetFragment = new ProfileOpenSettingFragment();
                break;
            case 2:
                transaction = q().beginTransaction();
                targetFragment = new InquiryFragment();
                break;
            case 3:
                transaction = q().beginTransaction();
                targetFragment = new MailAddressFragment();
                break;
            case 4:
                transaction = q().beginTransaction();
                targetFragment = new SucceedFragment();
                break;
            // The dialog preselects the confirmed index and each tap only updates pendingLocation;
            // since it is not cancelable, it closes only through OK or Cancel, and Cancel leaves
            // selectedLocation unchanged.
            case 5:
                // pending open location setting
                pendingLocation = selectedLocation;

                // confirm dialog
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(R.string.titleOpenLocation)
                        .setSingleChoiceItems(openLocations, selectedLocation, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingLocation = which;
                            }
                        })
                        .setPositiveButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK sends pendingLocation to the server; selectedLocation changes
                                // only after a SUCCESS reply.
                                saveOpenLocation();
                            }
                        })
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                return;
            case 6:
                transaction = q().beginTransaction();
                targetFragment = new OtherSettingFragment();
                break;
            case 7:
                transaction = q().beginTransaction();
                targetFragment = new ArticleFragment();
                break;
            case 8:
                // Positions 8, 9 and 10 open TermsFragment with articleCd 0, 1 and 2; these add it
                // on top of rootLayout instead of replacing it, so this fragment's view stays
                // underneath.
                Bundle bundle = new Bundle();
                bundle.putInt("articleCd", 0);

                transaction = q().beginTransaction();
                targetFragment = new TermsFragment();
                targetFragment.setArguments(bundle);
                transaction.add(R.id.rootLayout, targetFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            case 9:
                bundle = new Bundle();
                bundle.putInt("articleCd", 1);

                transaction = q().beginTransaction();
                targetFragment = new TermsFragment();
                targetFragment.setArguments(bundle);
                transaction.add(R.id.rootLayout, targetFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            case 10:
                bundle = new Bundle();
                bundle.putInt("articleCd", 2);

                transaction = q().beginTransaction();
                targetFragment = new TermsFragment();
                targetFragment.setArguments(bundle);
                transaction.add(R.id.rootLayout, targetFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            default:
                return;
        }
        // The cases that break out replace the rootLayout content and add the change to the back
        // stack.
        transaction.replace(R.id.rootLayout, targetFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sends pendingLocation with the ONETIME_KEY preference while MainActivity shows its loading
     * indicator; the reply decides whether the choice becomes selectedLocation.
     */
    private void saveOpenLocation() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showLoading();

        apiService.registLocationSettings(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), pendingLocation).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (t() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseResponse(response.body());

                    if (result.size() != 0) {
                        // FAILED with a second entry shows that server text and keeps the old
                        // location; FAILED alone falls through to the generic error.
                        if (result.get(0).equals("FAILED") && result.size() > 1) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);
                            return;
                        }
                        if (result.get(0).equals("SUCCESS")) {
                            // On SUCCESS the choice is committed in memory and to OPEN_LOCATION,
                            // and notifyDataSetChanged redraws row 4 with the new name.
                            selectedLocation = pendingLocation;
                            AppUtils.setPrefInt(getActivity().getApplicationContext(), "PREFS", "OPEN_LOCATION", selectedLocation);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }

                }
                // Reached for an HTTP error, an empty parse, or any reply other than SUCCESS or
                // FAILED with a message.
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();
                // Show Error View
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }
}
