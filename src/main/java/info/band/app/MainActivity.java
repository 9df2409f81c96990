/*
 * Hosts the main screen, where a tab bar swaps fragments in the container frame while the drawer,
 * header buttons, dialogs and notification intents add fragments on rootLayout with back-stack
 * entries. onCreate binds views, takes the API service from the Application object and routes the
 * launch intent through onNewIntent. On a fresh start without a chat intent, it installs the
 * thumbnail and home fragments and starts the location flow. That flow runs as permission check,
 * then settings check, then a one-shot update whose coordinates land in the PREFS store. Network
 * calls are enqueued on the API service and, in their callbacks, parse the string reply with
 * AppUtils and update fields, prefs or badges; onResume retries device token registration until
 * the shared controller flag records success.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import info.band.app.model.FavoriteItem;
import info.band.app.model.NotificationItem;
import info.band.app.model.SearchItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends FragmentActivity so the support FragmentManager used by every navigation method is
 * available.
 */
public class MainActivity extends FragmentActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.drawerListView)
    ListView drawerListView;

    @BindView(R.id.tabSearchText)
    TextView tabSearchText;
    @BindView(R.id.tabSearchLine)
    View tabSearchLine;
    @BindView(R.id.tabSearchMapText)
    TextView tabSearchMapText;
    @BindView(R.id.tabSearchMapLine)
    View tabSearchMapLine;
    @BindView(R.id.tabMessageText)
    TextView tabMessageText;
    @BindView(R.id.tabMessageLine)
    View tabMessageLine;
    @BindView(R.id.tabSearchImage)
    ImageView tabSearchImage;
    @BindView(R.id.messageUnread)
    ImageView messageUnread;
    @BindView(R.id.systemUnread)
    ImageView systemUnread;
    @BindView(R.id.container)
    FrameLayout container;

    /**
     * Set to this in onCreate, after the launch intent is handled; updateTabs and the
     * settings-success callback read it, so both must run after onCreate has assigned it.
     */
    private Context context;

    /**
     * Null whenever no loading dialog is held; showLoading creates one only when this is null, so
     * repeated calls do not stack dialogs.
     */
    private CustomProgressDialog loadingDialog = null;

    private ApiService api;
    private AppController appController;

    /**
     * Favorites, replaced wholesale by loadItems on each accepted reply.
     */
    List<FavoriteItem> items = new ArrayList<>();

    List<NotificationItem> thumbnails = new ArrayList<>();

    List<SearchItem> searchResults = new ArrayList<SearchItem>();

    /**
     * Built by startLocationUpdates and read by checkLocationSettings and onDestroy; they stay
     * null until that method has run.
     */
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedClient = null;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private SettingsClient settingsClient;

    private View popupView;

    /**
     * True while the news overlay is attached; showNewsPopup returns early while it is set, and
     * only the overlay's close button clears it.
     */
    private boolean popupShown = false;

    /**
     * Set by onNewIntent when notification extras opened a chat; onCreate reads and resets it to
     * skip the default fragments and the location check.
     */
    private boolean resumedFromIntent = false;

        /**
         * Zero means not drawn yet; shouldPromptPermission draws 1 to 3 once and keeps that value
         * for this activity instance.
         */
        private int randomValue = 0;

        /**
         * Stores a server profile record, a list of strings addressed by fixed positions, into the
         * PREFS store. Each numeric position goes through Integer.valueOf, so a non-numeric or
         * missing entry throws before the remaining keys are written.
         */
        void saveProfile(ArrayList<String> recv) {
            // An empty entry at position 1 sets REGIST_CD to 1, the value that clickTab and
            // loadItems treat as needing a profile; a non-empty entry leaves REGIST_CD as it was.
            if (TextUtils.isEmpty(recv.get(1))) {
                AppUtils.setPref(getApplicationContext(), "PREFS", "REGIST_CD", 1);
            }

            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_NICK_NAME", recv.get(1));
            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_SEX_CD", Integer.valueOf(recv.get(2)).intValue());
            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_ADDRESS", recv.get(3));

            // Position 6 is split on hyphens into three numeric parts, stored as year, month and
            // day; Integer.valueOf drops leading zeros, so a part "07" is stored as 7.
            String[] ss = recv.get(6).split("-");
            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_BIRTH_YEAR", Integer.valueOf(ss[0]).intValue());
            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_BIRTH_MONTH", Integer.valueOf(ss[1]).intValue());
            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_BIRTH_DAY", Integer.valueOf(ss[2]).intValue());

            AppUtils.setPref(getApplicationContext(), "PREFS", "MAIL_ADDRESS", recv.get(7));
            AppUtils.setPref(getApplicationContext(), "PREFS", "PASSWORD", recv.get(8));
            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_INTRODUCTION", recv.get(9));
            AppUtils.setPref(getApplicationContext(), "PREFS", "PROFILE_HEIGHT_INT", Integer.valueOf(recv.get(10)).intValue());

            String key = "";
            // Each index in ServerConfig.PROFILE_PARAM_INDEXES is paired by its position i with a
            // key from PROFILE_PARAM1 to PROFILE_PARAM5, and the record value at that index is
            // stored as an int; for example, i = 2 writes PROFILE_PARAM3.
            for (int i = 0; i < ServerConfig.PROFILE_PARAM_INDEXES.length; i++) {
                switch (i) {
                    case 0:
                        key = "PROFILE_PARAM1";
                        break;
                    case 1:
                        key = "PROFILE_PARAM2";
                        break;
                    case 2:
                        key = "PROFILE_PARAM3";
                        break;
                    case 3:
                        key = "PROFILE_PARAM4";
                        break;
                    case 4:
                        key = "PROFILE_PARAM5";
                        break;
                }
                AppUtils.setPref(getApplicationContext(), "PREFS", key, Integer.valueOf(recv.get(ServerConfig.PROFILE_PARAM_INDEXES[i])).intValue());
            }

            AppUtils.setPref(getApplicationContext(), "PREFS", "OPEN_LOCATION", Integer.valueOf(recv.get(19)).intValue());
        }

    /**
     * Registers Device
     * Tries to register fcmToken
     * If registered, sets the flag on the app controller so it is not sent again
     *
     */

    private void registerDeviceToken() {
        // Get token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                final String deviceToken = instanceIdResult.getToken();
                Logger.debugWithTag("deviceToken", deviceToken);

                if (!TextUtils.isEmpty(deviceToken)) {
                    /*
                     *  If device token is present, then send it to server
                     */
                    Call<String> registerNotiRequest = api.registNotification(
                            AppUtils.getPref(getApplicationContext(), "PREFS", "ONETIME_KEY"),
                            deviceToken);
                    // The token is sent with the ONETIME_KEY pref. Only a reply whose first parsed
                    // entry is SUCCESS sets tokenRegistered, so any other reply or a network
                    // failure leaves onResume to try again.
                    registerNotiRequest.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                ArrayList<String> statusRecv = AppUtils.parseList(response.body());

                                if (statusRecv.size() > 0) {
                                    String status = statusRecv.get(0);
                                    if (status.equals("SUCCESS")) {
                                        appController.tokenRegistered = true;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Either fine or coarse location permission is enough to start the update flow. Without both,
     * the request is shown only when shouldPromptPermission allows it, and the answer returns
     * through onRequestPermissionsResult to MainPermissionHelper.
     */
    private void checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            /*
             *  パーミッションチェックは済んでいるので、何もせずそのまま進む。
             */
            startLocationUpdates();
        } else if (shouldPromptPermission()) {
            MainPermissionHelper.requestLocationPermissions(this);
        }
    }

    /**
     * Checks device location settings against settingsRequest, so startLocationUpdates must
     * already have built the settings client, both requests, fusedClient and locationCallback. On
     * success it checks permission again, because the callback runs later, then requests updates
     * delivered on the current thread's looper.
     */
    private void checkLocationSettings() {
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse settingsResponse) {
                        Logger.debugWithTag("checkLocationSettings", "onSuccess");
                        if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                            /*
                             * Request location updates
                             */
                            Logger.debug("Permission Check OK");
                            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The status code picks the path: RESOLUTION_REQUIRED may open the system
                        // settings dialog, SETTINGS_CHANGE_UNAVAILABLE only logs, and any other
                        // code does nothing.
                        int statusCode = ((ApiException) e).getStatusCode();

                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Reuses the value kept in randomValue, so within one activity
                                // instance the settings dialog and the permission prompt are
                                // either both allowed or both skipped.
                                if (!shouldPromptPermission()) {
                                    return;
                                }

                                Logger.debugWithTag("checkLocationSettings", "RESOLUTION_REQUIRED");
                                String errorMessage = "unable startResolutionForResult";
                                try {
                                    ResolvableApiException resolvableApiE = (ResolvableApiException) e;
                                    // Request code 1 is matched in onActivityResult, which runs
                                    // checkLocationSettings again when the user accepts.
                                    resolvableApiE.startResolutionForResult(MainActivity.this, 1);
                                } catch (IntentSender.SendIntentException sendIntentException) {
                                    Logger.debugWithTag("checkLocationSettings", errorMessage);
                                }
                                break;

                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Logger.debugWithTag("checkLocationSettings", "SETTINGS_CHANGE_UNAVAILABLE");
                                break;
                        }
                    }
                });
    }

    /**
     * Draws nextInt(3) + 1, a value from 1 to 3, on the first call only and returns true only when
     * it is 1. Roughly one activity instance in three prompts, and later calls in the same
     * instance give the same answer.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean shouldPromptPermission() {
        if (randomValue == 0) {
            int min = 1;
            int max = 3;
            Random r = new Random();
            randomValue = r.nextInt((max - min) + 1) + min;
        }

        return (randomValue == 1);
    }

    /**
     * Highlights one tab by coloring its label Gray2 and showing its underline, while the other
     * labels turn White and their lines hide. Indexes 0 and 1 both highlight the search tab and
     * differ only in its icon and label; 2 highlights the map tab, 3 the message tab, and any
     * other index leaves the tabs unchanged.
     */
    void updateTabs(int index) {
        switch (index) {
            case 0:
                tabSearchImage.setImageResource(R.drawable.tab_search_list);
                tabSearchText.setText(R.string.tabSearchList);
                tabSearchText.setTextColor(ContextCompat.getColor(context, R.color.Gray2));
                tabSearchMapText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabMessageText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabSearchLine.setVisibility(View.VISIBLE);
                tabSearchMapLine.setVisibility(View.INVISIBLE);
                tabMessageLine.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tabSearchImage.setImageResource(R.drawable.tab_search);
                tabSearchText.setText(R.string.tabSearchThumabnail);
                tabSearchText.setTextColor(ContextCompat.getColor(context, R.color.Gray2));
                tabSearchMapText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabMessageText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabSearchLine.setVisibility(View.VISIBLE);
                tabSearchMapLine.setVisibility(View.INVISIBLE);
                tabMessageLine.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tabSearchImage.setImageResource(R.drawable.tab_search_list);
                tabSearchText.setText(R.string.tabSearchList);
                tabSearchText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabSearchMapText.setTextColor(ContextCompat.getColor(context, R.color.Gray2));
                tabMessageText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabSearchLine.setVisibility(View.INVISIBLE);
                tabSearchMapLine.setVisibility(View.VISIBLE);
                tabMessageLine.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tabSearchImage.setImageResource(R.drawable.tab_search_list);
                tabSearchText.setText(R.string.tabSearchList);
                tabSearchText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabSearchMapText.setTextColor(ContextCompat.getColor(context, R.color.White));
                tabMessageText.setTextColor(ContextCompat.getColor(context, R.color.Gray2));
                tabSearchLine.setVisibility(View.INVISIBLE);
                tabSearchMapLine.setVisibility(View.INVISIBLE);
                tabMessageLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Search, map and message replace the fragment in the container frame, while history and point
     * add overlays on rootLayout. Search, map and history first check REGIST_CD and show the
     * registration dialog instead when it is 1. Every transaction goes on the back stack, so Back
     * undoes it.
     */
    @OnClick({R.id.tabSearch, R.id.tabSearchMap, R.id.tabMessage, R.id.tabHistory, R.id.tabPoint})
    public void clickTab(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft;

        switch (v.getId()) {
            case R.id.tabSearch:
                if (AppUtils.getIntPref(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
                    showRegistrationDialog();
                } else {
                    ft = fm.beginTransaction();
                    // The search tab toggles: if the list is showing it switches to thumbnails,
                    // and otherwise to the list, including when another tab's fragment fills the
                    // container.
                    if (fm.findFragmentById(R.id.container) instanceof SearchListFragment) {
                        ft.replace(R.id.container, new SearchThumbnailFragment());
                    } else {
                        ft.replace(R.id.container, new SearchListFragment());
                    }
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
            case R.id.tabSearchMap:
                if (AppUtils.getIntPref(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
                    showRegistrationDialog();
                } else {
                    ft = fm.beginTransaction();
                    ft.replace(R.id.container, new SearchMapFragment());
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
            case R.id.tabMessage:
                ft = fm.beginTransaction();
                MessageListFragment messageListFragment = new MessageListFragment();
                ft.replace(R.id.container, messageListFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;

            case R.id.tabHistory:
                if (AppUtils.getIntPref(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
                    showRegistrationDialog();
                } else {
                    ft = fm.beginTransaction();
                    ft.add(R.id.rootLayout, new VisitLogFragment());
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
            case R.id.tabPoint:
                ft = fm.beginTransaction();
                ft.add(R.id.rootLayout, new BillingFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
            default: // do nothing
        }
    }

    /**
     * Supplies seven fixed drawer rows; positions 0 to 6 must stay in step with the cases in
     * onDrawerItemClick, which opens the screen for each row.
     */
    public class DrawerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data beyond their position, which also serves as the id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag, so inflation and binding
            // happen only the first time a row is created.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            switch (position) {
                case 0:
                    viewHolder.title.setText(R.string.titleRegistMailAddress);
                    break;
                case 1:
                    viewHolder.title.setText(R.string.titleSucceed);
                    break;
                case 2:
                    viewHolder.title.setText(R.string.titleTerms);
                    break;
                case 3:
                    viewHolder.title.setText(R.string.titleLaw);
                    break;
                case 4:
                    viewHolder.title.setText(R.string.titlePrivacyPolicy);
                    break;
                case 5:
                    viewHolder.title.setText(R.string.titleInquiry);
                    break;
                case 6:
                    viewHolder.title.setText(R.string.titleSecession);
                    break;
            }
            return convertView;
        }

        /**
         * Holds the row's title view, filled in by the ViewHolder binding class.
         */
        public class ViewHolder {
            @BindView(R.id.title)
            TextView title;

            public ViewHolder(View viewHolder) {
                ButterKnife.bind(this, viewHolder);
            }
        }
    }


    /*
     *  load Favorite items
     *
     */

        @SuppressWarnings("ConstantConditions")
        void loadItems() {
            // Skipped entirely while REGIST_CD is 1, leaving items as they were.
            if (AppUtils.getIntPref(getApplicationContext(), "PREFS", "REGIST_CD") == 1) return;

            Call<String> getFavoritesRequest = api.getFavorites(AppUtils.getPref(getApplicationContext(), "PREFS", "ONETIME_KEY"));
            getFavoritesRequest.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<ArrayList<String>> apiResponse = AppUtils.parseNestedList(response.body());
                        Logger.debugWithTag("response size", String.valueOf(apiResponse.size()));
                        // An empty reply clears items; otherwise the list is replaced unless the
                        // first row begins with FAILED. Each row gives the user id at 0, nickname
                        // at 1, location at 3, introduction at 4, thumbnail URL at 5 and sex at 6;
                        // position 2 is not read.
                        if (apiResponse.size() == 0 || !apiResponse.get(0).get(0).equals("FAILED")) {
                            items.clear();
                            for (ArrayList<String> recv : apiResponse) {
                                FavoriteItem favoriteItem = new FavoriteItem();
                                favoriteItem.userId = Integer.valueOf(recv.get(0));
                                favoriteItem.nickname = recv.get(1).trim();
                                favoriteItem.location = recv.get(3);
                                favoriteItem.selfIntroduction = recv.get(4).trim();
                                favoriteItem.thumbnailUrl = recv.get(5);
                                favoriteItem.sex = Integer.valueOf(recv.get(6));
                                items.add(favoriteItem);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                }
            });
        }


    /**
     * Shows the message badge when entries 1 and 2 add up to more than zero and the system badge
     * when entry 3 is above zero. Replies with fewer than four entries leave both badges
     * unchanged; for example, "0", "2", "0" at positions 1 to 3 show the message badge and hide
     * the system one.
     */
    public void refreshUnreadBadges() {
        Call<String> getTotalUnreadCountRequest = api.getSeparateUnreadCount(AppUtils.getPref(getApplicationContext(), "PREFS", "ONETIME_KEY"));
        getTotalUnreadCountRequest.enqueue(new Callback<String>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> apiResponse = AppUtils.parseList(response.body());

                    if (apiResponse.size() > 3) {
                        int sum = Integer.valueOf(apiResponse.get(1)) + Integer.valueOf(apiResponse.get(2));
                        if (sum > 0) {
                            messageUnread.setVisibility(View.VISIBLE);
                        } else {
                            messageUnread.setVisibility(View.INVISIBLE);
                        }

                        if (Integer.valueOf(apiResponse.get(3)) > 0) {
                            systemUnread.setVisibility(View.VISIBLE);
                        } else {
                            systemUnread.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
            }
        });
    }


    /**
     * Only logs; nothing else changes when location permission is refused.
     */
    void onPermissionDenied() {
        Logger.debug("OnPermissionDenied");
    }

    void onNeverAskAgain() {
        Logger.debug("OnNeverAskAgain");
    }


    @OnClick
    public void clickBtnMenu() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Adds the system message list over rootLayout with a back-stack entry, so Back removes it and
     * shows what was beneath.
     */
    @OnClick
    public void clickBtnSystemMessage() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.rootLayout, new SystemMessageListFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Adds a new HomeFragment on rootLayout on each click, stacking it above any earlier ones
     * rather than replacing them.
     */
    @OnClick
    public void clickHeaderLogo() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.rootLayout, new HomeFragment());
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Closes the drawer, then adds the screen for the tapped row on rootLayout with a back-stack
     * entry. A position outside 0 to 6 returns after closing the drawer, and the transaction it
     * began is never committed.
     */
    @OnItemClick
    public void onDrawerItemClick(int position) {
        drawerLayout.closeDrawer(Gravity.START);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle args;

        Fragment fragment = null;

        switch (position) {
            case 0: // MailAddressFragment
                fragment = new MailAddressFragment();
                break;
            case 1: // SucceedFragment
                fragment = new SucceedFragment();
                break;
            case 2: // TermsFragment
                // Rows 2, 3 and 4 share TermsFragment and differ only in the articleCd argument:
                // 0, 2 and 1 respectively.
                args = new Bundle();
                args.putInt("articleCd", 0);
                fragment = new TermsFragment();
                fragment.setArguments(args);
                break;
            case 3: // TermsFragment
                args = new Bundle();
                args.putInt("articleCd", 2);
                fragment = new TermsFragment();
                fragment.setArguments(args);
                break;
            case 4: // TermsFragment
                args = new Bundle();
                args.putInt("articleCd", 1);
                fragment = new TermsFragment();
                fragment.setArguments(args);
                break;
            case 5: // InquiryFragment
                fragment = new InquiryFragment();
                break;
            case 6: // SecessionSelectFragment
                fragment = new SecessionSelectFragment();
                break;
            default:
                return;
        }

        ft.add(R.id.rootLayout, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * When popBackStack is true, both buttons first pop one back-stack entry so the screen that
     * hit the error closes; Yes then adds BillingFragment on rootLayout with its own entry.
     */
    public void showPointErrorDialog(final boolean popBackStack) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogPointErrorMessage))
                .setPositiveButton(getString(R.string.dialogYes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (popBackStack) {
                            getSupportFragmentManager().popBackStack();
                        }
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.rootLayout, new BillingFragment());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                })
                .setNegativeButton(getString(R.string.dialogNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (popBackStack) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                })
                .show();
    }

    /**
     *  Registration Popup
     */
    public void showRegistrationDialog() {
        // Back and outside taps cannot cancel it, so the user leaves either by opening the profile
        // editor or by pressing Cancel, whose null listener only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialogMessage21)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        ft.add(R.id.rootLayout, new MyProfileEditFragment());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Same flow as showRegistrationDialog with a different message; both open
     * MyProfileEditFragment on rootLayout.
     */
    public void showProfileRequiredDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogMessage35))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        ft.add(R.id.rootLayout, new MyProfileEditFragment());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }


    /**
     *  Information Popup
     */
        void showNewsPopup() {
            // A second overlay is blocked while one is attached; the flag is set only after a
            // positive check and cleared only by the close button.
            if (popupShown) return;

            /*
             *  最新情報チェックを実行する。
             */
            Call<String> checkInformationsRequest = api.checkInformations(AppUtils.getPref(getApplicationContext(), "PREFS", "ONETIME_KEY"));
            checkInformationsRequest.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<String> statusRecv = AppUtils.parseList(response.body());

                        // Needs at least two entries, the first SUCCESS and the second "1".
                        // Anything else shows nothing and leaves popupShown false, so a later call
                        // checks again.
                        if (statusRecv.size() > 1) {
                            String status = statusRecv.get(0);
                            String informationAvailable = statusRecv.get(1);
                            if (status.equals("SUCCESS") && informationAvailable.equals("1")) {
                                Logger.debug("checkInformations Available");
                                popupShown = true;
                                // Inflated against container only for its layout parameters; it is
                                // attached later through addContentView and covers the whole
                                // window.
                                popupView = getLayoutInflater().inflate(R.layout.news_popup, container, false);

                                WebView webView = (WebView) popupView.findViewById(R.id.webContent);
                                // The software layer and transparent background let the page show
                                // over the activity's content.
                                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                webView.setBackgroundColor(Color.TRANSPARENT);

                                // Builds the page URL from ServerConfig's scheme and host, passing
                                // the ONETIME_KEY pref as the id query parameter.
                                Uri.Builder builder = new Uri.Builder();
                                builder.scheme(ServerConfig.getScheme());
                                builder.authority(ServerConfig.getHost(""));
                                builder.path("/articles/getAndroidInformations/");
                                builder.appendQueryParameter("id", AppUtils.getPref(getApplicationContext(), "PREFS", "ONETIME_KEY"));

                                webView.loadUrl(builder.build().toString());

                                /*
                                 *    No touch event passed to main view
                                 */
                                popupView.setOnClickListener(null);

                                /*
                                 *    Close button
                                 */
                                View close = popupView.findViewById(R.id.btnClose);
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupShown = false;
                                        ((ViewGroup) popupView.getParent()).removeView(popupView);
                                    }
                                });

                                MainActivity.this.addContentView(popupView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                }
            });
        }


    /*
     *  新しいデバイス位置を取得
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    void startLocationUpdates() {
        // Rebuilds the client, callback, request and settings objects on every call, then hands
        // over to checkLocationSettings, which is what starts the updates.
        Logger.debug("getLocation Start");

        /*
         *  まずは現在位置
         */
        fusedClient = new FusedLocationProviderClient(this);
        // One-shot callback: on the first result it stores the latest latitude and longitude as
        // strings in PREFS and removes itself, so updates stop until startLocationUpdates runs
        // again.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                if (!locationAvailability.isLocationAvailable()) {
                    Logger.debug("!isLocationAvailable");
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location currentLocation = locationResult.getLastLocation();

                String latitude = String.valueOf(currentLocation.getLatitude());
                String longitude = String.valueOf(currentLocation.getLongitude());

                Logger.debugWithTag("location", latitude + " : " + longitude);
                AppUtils.setPref(getApplicationContext(), "PREFS", "LATITUDE", latitude);
                AppUtils.setPref(getApplicationContext(), "PREFS", "LONGITUDE", longitude);

                fusedClient.removeLocationUpdates(locationCallback);
            }
        };

        // Balanced power accuracy is the only requirement in the settings request;
        // setAlwaysShow(true) marks location as required when Play services shows the resolution
        // dialog.
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        settingsRequest = builder.build();

        settingsClient = LocationServices.getSettingsClient(this);
        checkLocationSettings();
    }

    /**
     *  loading Dialog
     *
     */

    void hideLoading() {
        // The field is reset only after a showing dialog is dismissed, which lets the next
        // showLoading build a fresh one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Does nothing while a dialog is held. The new dialog ignores Back and outside taps, so
     * hideLoading must be called to remove it.
     */
    void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithTag(TAG, "onActivityResult - " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a BillingFragment at the top of rootLayout receives this forwarded result; other
        // fragments do not.
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        if (topFragment != null) {
            if (topFragment instanceof BillingFragment) {
                topFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Request code 1 is the location settings resolution; when the user accepts, the settings
        // check runs again and can then start updates.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                checkLocationSettings();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debugWithTag(TAG, "onCreate");

        // ButterKnife binds fields from this layout, so it must follow setContentView.
        setContentView(R.layout.main);
        ButterKnife.bind(this);

        appController = (AppController) getApplication();
        api = appController.getAppService();

        // A notification launch takes the same path as a later intent; if it opens a chat, it sets
        // resumedFromIntent, which the check below uses.
        onNewIntent(getIntent());

        context = this;

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        drawerListView.setAdapter(new DrawerListAdapter());


        // A fresh launch without a chat intent gets the thumbnail list in container, HomeFragment
        // stacked on rootLayout and the location flow. After a chat intent or a recreation with
        // saved state, the restored or intent-added fragments are kept and location is not
        // requested here.
        if (resumedFromIntent) {
            resumedFromIntent = false;
        } else if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft;

            ft = fm.beginTransaction();
            ft.add(R.id.container, new SearchThumbnailFragment());
            ft.commit();

            ft = fm.beginTransaction();
            ft.add(R.id.rootLayout, new HomeFragment());
            ft.addToBackStack(null);
            ft.commit();

            /*
             *  デバイス位置を取得
             */
            checkLocationPermission();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debugWithTag(TAG, "onDestroy");
        // fusedClient stays null until startLocationUpdates runs, so the guard skips removing
        // updates that were never requested.
        if (fusedClient != null) fusedClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debugWithTag(TAG, "onNewIntent");
        super.onNewIntent(intent);

        // Both extras default to 0, so an intent without them, such as a normal launch, skips all
        // of this.
        final int messageId = intent.getIntExtra("messageId", 0);
        final int type = intent.getIntExtra("type", 0);

        if (messageId > 0 && type > 0) {
            // Ensures the container holds a base fragment beneath the chat, since onCreate skips
            // its defaults when this path runs.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new SearchThumbnailFragment()).commit();
            }

            Logger.debugWithTag(TAG, "messageId: " + String.valueOf(messageId));

            // Type 3 opens the system chat with only the message id; every other positive type
            // opens ChatFragment and passes the type as messageTypeCd.
            if (type == 3) {
                Fragment fragment = new SystemChatFragment();
                Bundle args = new Bundle();
                args.putInt("messageId", messageId);
                fragment.setArguments(args);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.rootLayout, fragment);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                Fragment fragment = new ChatFragment();
                Bundle args = new Bundle();
                args.putInt("messageId", messageId);
                args.putInt("messageTypeCd", type);
                fragment.setArguments(args);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.rootLayout, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
            // Only onCreate resets this, so after an intent delivered to a running activity it
            // stays true until the activity is recreated.
            resumedFromIntent = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to MainPermissionHelper, the counterpart of requestLocationPermissions in
        // checkLocationPermission.
        MainPermissionHelper.onLocationPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG + ".onResume");

        // Registration is retried on every resume until a SUCCESS reply sets the flag on the
        // shared AppController, which lives as long as the application process.
        if (!appController.tokenRegistered) {
            registerDeviceToken();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
