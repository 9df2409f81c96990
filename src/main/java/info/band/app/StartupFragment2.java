/*
 * Runs the app's startup handshake as a chain of asynchronous Retrofit calls, each started from
 * the previous call's success callback, so the steps run in a fixed order. Every Retrofit callback
 * first returns when t() is true or o() is null. Every error path hides the progress dialog and
 * shows the same generic alert. State shared between steps lives in fields: uid chooses between
 * the stored-user branch and the new-device branch, and latitude and longitude come from
 * preferences and are overwritten by a location fix before registerDevice reads them. Location
 * work uses request code 8 for permissions and 1 for the settings resolution, and their results
 * return through onRequestPermissionsResult and onActivityResult.
 */
package info.band.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.ButterKnife;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import android.support.v4.content.ContextCompat;
import butterknife.Unbinder;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Startup chain: the advertising ID lookup runs first, then the version check, the update check
 * and the status check. With a stored UID the chain ends in RegistFragment or StartupFragment.
 * Without one it goes through location permission and settings, then registerDevice, before the
 * next screen.
 */
public class StartupFragment2 extends android.support.v4.app.g {
    /**
     * Log tag used directly by AdvertisingIdTask, a static nested class.
     */
    public static final String TAG = "StartupFragment2";

    private Unbinder unbinder;
    private AppController appController;
    private ApiService apiClient;
    /**
     * Application context set in onCreateView. Every preference read and write in this class goes
     * through it.
     */
    private Context context;

    /**
     * Stays null until requestLocationUpdates finds a location permission granted.
     * checkLocationSettings only touches it after passing the same permission test.
     */
    private FusedLocationProviderClient fusedLocationClient = null;
    /**
     * Created together with fusedLocationClient. It passes itself to removeLocationUpdates, so
     * updates stop after the first fix or the first report of unavailability.
     */
    private LocationCallback locationCallback;
    /**
     * Both coordinates are replaced in onCreateView by the stored preferences and later by a
     * location fix. registerDevice sends whatever the pair holds at the moment it is called.
     */
    private String latitude = "0.0";                // 緯度
    private String longitude = "0.0";               // 経度
    /**
     * URL-encoded WebView user agent. registerDevice sends the USER_AGENT preference, not this
     * field, so the stored value is what reaches the server.
     */
    private String userAgent = "";
    /**
     * Read from the UID preference in onCreateView. An empty value sends loadRegistrationFragment
     * down the new-device branch, and registerDevice overwrites it with the id the server returns.
     */
    private String uid;

    /**
     * These three are built in requestLocationUpdates just before its call to
     * checkLocationSettings, which reads them again when onActivityResult retries after RESULT_OK.
     */
    private LocationRequest locationRequest;
    private SettingsClient settingsClient;
    private LocationSettingsRequest locationSettingsRequest;

    /**
     * Started only from AdvertisingIdTask.onPostExecute, so appController.advertisingId already
     * holds the advertising ID (when one was found) by the time registerDevice sends it.
     */
    private void checkAppVersion() {
        if (o() == null) return;
        // Sends the running app version and the package name. AppUtils.splitResponse breaks the
        // reply into fields.
        apiClient.checkAppVersion(AppUtils.getAppVersion(context), o().getPackageName()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null) return;

                if (response.isSuccessful()) {
                    // Split the received response.
                    ArrayList<String> params = AppUtils.splitResponse(response.body());

                    // Only an exact two-field reply that starts with SUCCESS continues. For
                    // example, [SUCCESS, 0] sets appController.started and moves on, [SUCCESS, 1]
                    // moves on without setting it, and any other shape falls through to the error
                    // alert.
                    if (params.size() == 2 && params.get(0).equals("SUCCESS")) {
                        if (params.get(1).equals("0")) appController.started = true;
                        // Continues the chain. A dialog appears only if checkVersion returns a
                        // message.
                        showUpdateDialog();
                        return;
                    }
                }

                // handle failure cases
                // client error, out of access range, and so on..
                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());

                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null) return;

                // handle failure cases
                // client error, out of access range, and so on..
                // なんらかの原因で通信に失敗した際アラートを表示
                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Second step of the chain. A successful reply with SUCCESS and at least a message stops
     * startup behind a dialog. Any other successful reply goes on to loadRegistrationFragment, and
     * an unsuccessful one shows the error alert.
     */
    private void showUpdateDialog() {
        apiClient.checkVersion().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null) return;

                if (response.isSuccessful()) {
                    // Split the received response.
                    ArrayList<String> params = AppUtils.splitResponse(response.body());

                    // [SUCCESS, msg] opens a dialog that leads to the store page, and [SUCCESS,
                    // msg, url] leads to url instead. [SUCCESS] alone, or a first field other than
                    // SUCCESS, skips the dialog.
                    if (params.size() > 1 && params.get(0).equals("SUCCESS")) {
                        ((StartupActivity)o()).hideProgressDialog();

                        if (params.size() > 2 && !TextUtils.isEmpty(params.get(2))) {
                            final String url = params.get(2);
                            // Non-cancelable with a single button, so back and outside taps do not
                            // close it. The button only launches the intent, and nothing in this
                            // branch calls loadRegistrationFragment.
                            new AlertDialog.Builder(o())
                                .setMessage(params.get(1))
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogYes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        StartupFragment2.this.a(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    }
                                })
                                .show();
                        } else {
                            new AlertDialog.Builder(o())
                                .setMessage(params.get(1))
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogYes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        StartupFragment2.this.a(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + o().getPackageName())));
                                    }
                                })
                                .show();
                        }

                        return;
                    }

                    // Reached for a bare [SUCCESS] or a reply not starting with SUCCESS. The
                    // progress dialog stays up for loadRegistrationFragment to hide.
                    loadRegistrationFragment();
                    return;
                }

                // handle failure cases
                // client error, out of access range, and so on..
                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());

                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null) return;

                // handle failure cases
                // client error, out of access range, and so on..
                // なんらかの原因で通信に失敗した際アラートを表示
                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Third step of the chain: checkFunction must answer SUCCESS. uid then picks the path: an
     * empty uid goes through location and registration, and a stored one goes straight to the
     * screen chosen by REGIST_CD.
     */
    private void loadRegistrationFragment() {
        apiClient.checkFunction().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null || q() == null) return;

                ((StartupActivity)o()).hideProgressDialog();

                if (response.isSuccessful()) {
                    // Split the received response.
                    ArrayList<String> params = AppUtils.splitResponse(response.body());

                    if (params.size() > 0 && params.get(0).equals("SUCCESS")) {
                        if (uid.length() == 0) {
                            // 通知のデフォルト値を更新
                            AppUtils.putIntPref(context, "PREFS", "NOTIFICATION", 1);
                            AppUtils.putIntPref(context, "PREFS", "NOTIFICATION_SOUND", 1);

                            // location
                            LocationPermissions.checkLocationPermission(StartupFragment2.this);
                            // The progress dialog was hidden above. checkLocationSettings and
                            // registerDevice show it again.
                            return;
                        } else {
                            // REGIST_CD 0 shows RegistFragment. Any other value, including the 1
                            // and 2 written by registerDevice, shows StartupFragment.
                            int registCd = AppUtils.getIntPref(context, "PREFS", "REGIST_CD");
                            android.support.v4.app.g fragment;
                            if (registCd == 0) {
                                fragment = new RegistFragment();
                            } else {
                                fragment = new StartupFragment();
                            }

                            // replace swaps this fragment out of R.id.container, which ends the
                            // startup chain.
                            FragmentTransaction transaction = q().beginTransaction();
                            transaction.replace(R.id.container, fragment);
                            transaction.commit();

                            return;
                        }
                    }
                }

                // handle failure cases
                // client error, out of access range, and so on..
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());

                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null) return;

                // handle failure cases
                // client error, out of access range, and so on..
                // なんらかの原因で通信に失敗した際アラートを表示
                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Sends the language and identification id, the fixed values "JP" and 1, the stored user
     * agent, the advertising ID and the current coordinates ("0.0" when unknown). Several paths
     * call this, and each call sends a separate request.
     */
    private void registerDevice() {
        if (o() == null) return;
        ((StartupActivity)o()).showProgressDialog();
        apiClient.activate(AppUtils.getLanguage(), "JP", 1, AppUtils.getIdentificationId(o()), AppUtils.getStringPref(context, "PREFS", "USER_AGENT"), appController.advertisingId, latitude, longitude).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null || q() == null) return;

                ((StartupActivity)o()).hideProgressDialog();

                // Replies that match neither shape below fall through to the error alert, for
                // example [SUCCESS, x, y] whose second field is not PREVIOUS_ID.
                if (response.isSuccessful()) {
                    // Split the received response.
                    ArrayList<String> params = AppUtils.splitResponse(response.body());

                    // success code and user id
                    if (params.size() != 0) {
                        // New device: the reply is exactly [SUCCESS, uid]. Storing REGIST_CD 0
                        // means a later launch that reaches loadRegistrationFragment with this uid
                        // also opens RegistFragment.
                        if (params.get(0).equals("SUCCESS") && params.size() == 2) {
                            AppUtils.putStringPref(context, "PREFS", "UID", params.get(1));
                            uid = params.get(1);
                            AppUtils.putIntPref(context, "PREFS", "REGIST_CD", 0);
                            RegistFragment fragment = new RegistFragment();

                            FragmentTransaction transaction = q().beginTransaction();
                            transaction.replace(R.id.container, fragment);
                            transaction.commit();
                            return;
                        }

                        // Returning device: [SUCCESS, PREVIOUS_ID, uid, flag]. A flag of "1"
                        // stores REGIST_CD 2 and opens StartupFragment. Any other flag stores 1 and
                        // opens RegistFragment.
                        if (params.get(0).equals("SUCCESS") && params.get(1).equals("PREVIOUS_ID")) {
                            AppUtils.putStringPref(context, "PREFS", "UID", params.get(2));
                            uid = params.get(2);
                            android.support.v4.app.g fragment;
                            if (params.get(3).equals("1")) {
                                AppUtils.putIntPref(context, "PREFS", "REGIST_CD", 2);
                                fragment = new StartupFragment();
                            } else {
                                AppUtils.putIntPref(context, "PREFS", "REGIST_CD", 1);
                                fragment = new RegistFragment();
                            }

                            FragmentTransaction transaction = q().beginTransaction();
                            transaction.replace(R.id.container, fragment);
                            transaction.commit();
                            return;
                        }
                    }
                }

                // handle failure cases
                // client error, out of access range, and so on..
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());

                // フラグメントがDetachされていたら処理を行わない
                if (t() || o() == null) return;

                // handle failure cases
                // なんらかの原因で通信に失敗した際アラートを表示
                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showAlertDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Asks Play services whether the device settings satisfy locationRequest. On success, location
     * updates start and locationCallback continues the chain. RESOLUTION_REQUIRED starts the
     * system dialog, whose answer comes back through onActivityResult, and it registers at once
     * only if that dialog cannot start. SETTINGS_CHANGE_UNAVAILABLE registers at once. Any other
     * status code returns without calling registerDevice.
     */
    private void checkLocationSettings() {
        if (o() == null) return;
        ((StartupActivity)o()).showProgressDialog();
        settingsClient.checkLocationSettings(locationSettingsRequest)
            .addOnSuccessListener(o(), new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    Logger.debugWithTag("checkLocationSettings", "onSuccess");
                    // Either fine or coarse permission is enough, the same test under which
                    // requestLocationUpdates created fusedLocationClient.
                    if (ContextCompat.checkSelfPermission(o(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            ||
                    ContextCompat.checkSelfPermission(o(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug("Permission Check OK");
                        // Task success listeners run on the main thread, so Looper.myLooper() here
                        // is the main looper and locationCallback is called there.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                }
            })
            .addOnFailureListener(o(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Casts the failure to ApiException, which carries the
                    // LocationSettingsStatusCodes value.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Logger.debugWithTag("checkLocationSettings", "RESOLUTION_REQUIRED");
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // Request code 1 must match the check in onActivityResult.
                                rae.startResolutionForResult(o(), 1);
                                return;
                            } catch (IntentSender.SendIntentException sie) {
                                Logger.debugWithTag("checkLocationSettings", "unable startResolutionForResult");
                            }
                            // The break falls through to registerDevice, so registration still
                            // runs without a fix when the resolution dialog cannot start.
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Logger.debugWithTag("checkLocationSettings", "SETTINGS_CHANGE_UNAVAILABLE");
                            // The settings cannot be changed, so registration goes ahead with the
                            // stored or "0.0" coordinates.
                            break;
                        default:
                            return;
                    }

                    registerDevice();
                }
            });
    }

    /**
     * Sets up the shared fields and then starts the chain. The coordinates and user agent are
     * prepared first, and the advertising ID task, started last, calls checkAppVersion when it
     * finishes. When o() is null, the view is still returned but no request starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.startup_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (o() == null) return view;
        appController = (AppController) o().getApplication();
        apiClient = appController.getAppService();
        context = o().getApplicationContext();

        ((StartupActivity)o()).showProgressDialog();

        // 位置を取得
        latitude = AppUtils.getStringPref(context, "PREFS", "LATITUDE");
        longitude = AppUtils.getStringPref(context, "PREFS", "LONGITUDE");
        // If either value is missing, both are reset, so a stored latitude with no longitude still
        // sends 0.0 and 0.0.
        if (latitude.length() == 0 || longitude.length() == 0) {
            // 位置情報が取得できない場合は0
            AppUtils.putStringPref(context, "PREFS", "LATITUDE", "0.0");
            AppUtils.putStringPref(context, "PREFS", "LONGITUDE", "0.0");
            latitude = "0.0";
            longitude = "0.0";
        }

        try {
            // Reads the default user agent from a new WebView and URL-encodes it as UTF-8, so
            // spaces become + and slashes become %2F.
            userAgent = URLEncoder.encode(new WebView(o()).getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding throws, userAgent stays "" and the USER_AGENT preference keeps its earlier
        // value.
        if (!TextUtils.isEmpty(userAgent)) {
            AppUtils.putStringPref(context, "PREFS", "USER_AGENT", userAgent);
        }

        uid = AppUtils.getStringPref(context, "PREFS", "UID");

        // Must come after the setup above, because onPostExecute calls checkAppVersion, which
        // needs apiClient, context and uid already set.
        new AdvertisingIdTask((StartupActivity) o()).execute();

        return view;
    }

    /**
     * Looks up the advertising ID off the main thread, because
     * AdvertisingIdClient.getAdvertisingIdInfo must not run on it, then resumes the chain in
     * onPostExecute on the main thread. It holds the activity only weakly and keeps no reference
     * to the fragment. It finds the fragment again through R.id.container.
     */
    private static class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<StartupActivity> activityRef;

        AdvertisingIdTask(StartupActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... params) {
            Logger.debug("doInBackground");
            StartupActivity activity = activityRef.get();
            // Stays empty if the activity is gone, ad tracking is limited, or the lookup throws.
            // In those cases appController.advertisingId is left unchanged.
            String advertisingId = "";
            if (activity == null) return advertisingId;

            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                if (adInfo != null) {
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        advertisingId = adInfo.getId();
                    }
                }
            } catch (GooglePlayServicesNotAvailableException e) {
                Logger.debugWithTag(TAG, "GooglePlayServices not available.");
            } catch (GooglePlayServicesRepairableException e) {
                Logger.debugWithTag(TAG, "GooglePlayServicesRepairableException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            Logger.debugWithTag("onPostExecute", "advertisingId: " + advertisingId);
            StartupActivity activity = activityRef.get();
            if (activity == null) return;
            if (!TextUtils.isEmpty(advertisingId)) {
                AppController mApp = (AppController) activity.getApplication();
                mApp.advertisingId = advertisingId;
            }

            // If the container now holds another fragment or none, the chain does not continue.
            android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof StartupFragment2) {
                StartupFragment2 startupFragment2 = (StartupFragment2) fragment;
                startupFragment2.checkAppVersion();
            }
        }
    }

    /**
     * Acts only on request code 1 from the settings resolution. Other result codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the location settings resolution
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The user turned location on, so the settings are checked again with the
                    // request built in requestLocationUpdates, which shows the progress dialog
                    // again.
                    checkLocationSettings();
                    break;
                case Activity.RESULT_CANCELED:
                    // The user declined, so registration goes ahead with the stored or "0.0"
                    // coordinates.
                    registerDevice();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                  String permissions[],
                  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LocationPermissions ignores any request code other than 8.
        LocationPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Even after a denial, the device registers, using the stored or "0.0" coordinates.
     */
    void onPermissionDenied() {
        Logger.debug("OnPermissionDenied");
        registerDevice();
    }

    /**
     * Same result as onPermissionDenied; only the log line differs. LocationPermissions tells the
     * two apart by whether a rationale could still be shown.
     */
    void onNeverAskAgain() {
        Logger.debug("OnNeverAskAgain");
        registerDevice();
    }

    /**
     * Called only after permission was granted, yet it checks again. Without a permission, no
     * client or callback is made, but the settings request is still built and checked.
     */
    void requestLocationUpdates() {
        Logger.debug("getLocation");
        if (o() == null) return;
        if (ContextCompat.checkSelfPermission(o(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
            ContextCompat.checkSelfPermission(o(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            fusedLocationClient = new FusedLocationProviderClient(o());

            // Both callbacks end in registerDevice: one after a fix has been stored, the other
            // when location becomes unavailable. Either removes the updates first.
            locationCallback = new LocationCallback() {
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // String.valueOf keeps Java's double formatting, so 35.0 is stored as "35.0",
                    // the same form as the "0.0" default.
                    Location location = locationResult.getLastLocation();
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                    Logger.debugWithTag("location", latitude + " : " + longitude);

                    // Stored so a later onCreateView starts from this fix instead of 0.0.
                    AppUtils.putStringPref(context, "PREFS", "LATITUDE", latitude);
                    AppUtils.putStringPref(context, "PREFS", "LONGITUDE", longitude);

                    // Stops further updates before registering, so the request acts as a one-shot
                    // fix.
                    fusedLocationClient.removeLocationUpdates(locationCallback);

                    registerDevice();
                }

                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                    // A report that location is available is ignored, and the chain waits for
                    // onLocationResult.
                    if (!locationAvailability.isLocationAvailable()) {
                        fusedLocationClient.removeLocationUpdates(locationCallback);
                        registerDevice();
                    }
                }
            };
        }

        // Balanced power accuracy with no interval set here. checkLocationSettings uses the same
        // request both for the settings check and for requestLocationUpdates.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Marks location as required, which changes the wording of the resolution dialog.
        builder.setAlwaysShow(true);
        locationSettingsRequest = builder.build();
        settingsClient = LocationServices.getSettingsClient(o());

        checkLocationSettings();
    }

    /**
     * Releases the ButterKnife bindings made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
