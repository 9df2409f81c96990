/*
 * Runs the registration form: it gathers nickname, birthday, sex, one profile choice, agreement
 * and an address, then sends the account data to the server. The address comes from a device
 * location fix that opens RegistMapFragment and is turned into text by on-device or web geocoding.
 * When location, settings or geocoding fail, it comes from prefecture and city dialogs instead,
 * and the latitude, longitude, countryCode and address fields carry either result to the
 * registration call. clickBtnRegist sends provisionalRegist, and each reported SUCCESS moves on
 * through requestOneTimeKey, registerAccount, saveProfilePrefs and finishRegistration. A progress
 * dialog on StartupActivity is shown before location or network work and hidden when that work
 * ends or falls back to manual entry.
 */
package info.band.app;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.g;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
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

import info.band.app.model.GeocodeResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in fields so that it survives between dialogs and asynchronous callbacks. UI
 * clicks, dialog listeners and Retrofit callbacks, which on Android arrive on the main thread, all
 * read and write these fields.
 */
public class RegistFragment extends g {

    public static final String TAG = "RegistFragment";

    @BindView(R.id.addressText)
    TextView addressText;
    @BindView(R.id.birthdayText)
    TextView birthdayText;
    @BindView(R.id.agreementCheckbox)
    CheckBox agreementCheckbox;
    @BindView(R.id.nicknameText)
    TextView nicknameText;
    /**
     * Its positions are the prefectureIndex values; the server city lookup takes the position plus
     * one.
     */
    @BindArray(R.array.prefectures)
    String[] prefectures;
    @BindView(R.id.prof2Text)
    TextView prof2Text;
    /**
     * The chosen position is kept in profileIndex and sent as the second profile value in
     * finishRegistration.
     */
    @BindArray(R.array.profileParams2)
    String[] profileParams2;
    /**
     * Checked gives sex 1 in provisionalRegist and SEARCH_SEX 1 in saveProfilePrefs; unchecked
     * gives 0 and 2.
     */
    @BindView(R.id.radioSexFemale)
    RadioButton radioSexFemale;

    /**
     * Stays null until startLocationUpdates runs with permission, and is cleared again in onDestroyView().
     */
    private FusedLocationProviderClient fusedLocationClient = null;
    /**
     * These four are built in startLocationUpdates, so checkLocationSettings can run only after
     * that method has set settingsClient and locationSettingsRequest, including when it is called
     * again from onActivityResult.
     */
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private SettingsClient settingsClient;

    /**
     * Application context taken in onCreateView, used for every preference read and write, so it
     * outlives the hosting activity.
     */
    private Context context;
    /**
     * Read from preferences on create; sent as is to provisionalRegist and encoded for the init
     * call.
     */
    private String uid;
    private AppController appController;
    private ApiService apiService;
    private Unbinder unbinder;
    /**
     * Holds the item ticked while the profile dialog is open; it is copied into profileIndex only
     * on OK, so Cancel keeps the earlier choice.
     */
    private int profileChoice;

    /**
     * Last confirmed nickname, used to prefill the nickname dialog; registerAccount sends the text
     * of nicknameText, which is set from this value.
     */
    private String nickname = "";
    /**
     * Decimal strings from the map result, or "0.0" once manual prefecture entry starts; they are
     * sent to regist and saved as profile coordinates.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Two-letter country code from geocoding, or "JP" after manual entry; "JP" is what makes
     * verifyAddress ask the server to check the city.
     */
    private String countryCode = "";
    /**
     * Comma-separated address text; an empty value blocks registration in clickBtnRegist.
     */
    private String address = "";
    /**
     * Preselected prefecture position; it keeps the last tapped item across openings of the
     * prefecture dialog.
     */
    private int prefectureIndex = 12;
    /**
     * Index into cityNames, reset to 0 each time a new city list arrives.
     */
    private int cityIndex = 0;
    /**
     * Set when registration starts so repeated taps send no second provisionalRegist; cleared on a
     * validation error and in both provisionalRegist callbacks.
     */
    private boolean registering = false;

    /**
     * Birth date with a 1-based month; DatePickerDialog works with 0-based months, so
     * clickBirthdayLayout converts both ways.
     */
    private int birthYear = 1980;
    private int birthMonth = 1;
    private int birthDay = 1;
    /**
     * Confirmed position in profileParams2; 0 until the user picks one.
     */
    private int profileIndex = 0;
    /**
     * City names from the last getCities response, in server order, indexed by cityIndex.
     */
    private String[] cityNames;

    /**
     * Binds the views first so the bound fields exist even when the guard below returns early; in
     * that case appController, apiService, context and uid stay unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.regist_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        Activity activity;

        if ((activity = o()) == null) {
            return view;
        }

        appController = (AppController) activity.getApplication();
        apiService = appController.getAppService();

        context = activity.getApplicationContext();
        // A missing UID only shows an error dialog; the form stays open and later sends the empty
        // value.
        uid = AppUtils.getPrefString(context, "PREFS", "UID");

        if (TextUtils.isEmpty(uid)) {
            AppUtils.showDialog(activity, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        }

        return view;
    }

    /**
     * Handles two request codes: 1 from the location settings resolution and 2 from the map
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1: location settings resolution, 2: position picked on the map screen
        switch(requestCode) {
            case 1:
                switch (resultCode) {
                    // The user enabled location in the settings dialog, so the settings are
                    // checked again and this time should reach requestLocationUpdates.
                    case Activity.RESULT_OK:
                        checkLocationSettings();
                        return;

                    // The user declined to change the settings, so the address is entered by hand.
                    case Activity.RESULT_CANCELED:
                        showPrefectureDialog();
                        return;

                    default:
                        return;
                }

            // Only a RESULT_OK result carrying both coordinates starts geocoding; any other result
            // code returns without doing anything.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The coordinates are kept as strings because they are sent and stored as text
                    // later.
                    if (data.getStringExtra("latitude") != null && data.getStringExtra("longitude") != null) {
                        latitude = data.getStringExtra("latitude");
                        longitude = data.getStringExtra("longitude");
                        Logger.d("mProfileLatitude", latitude);
                        Logger.d("mProfileLongitude", longitude);
                        geocodeLocation();
                        return;
                    }

                    // RESULT_OK without both extras leaves the switch and falls through to manual
                    // entry.
                    break;
                }

                return;

            default:
                return;
        }

        // Reached only from the break in case 2.
        showPrefectureDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RegistPermissionHelper receives the request code and grant results and decides what
        // follows.
        RegistPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * A denied location permission sends the user to manual prefecture and city entry.
     */
    void onLocationPermissionDenied() {
        Logger.log("OnPermissionDenied");
        showPrefectureDialog();
    }

    void onLocationNeverAskAgain() {
        Logger.log("OnNeverAskAgain");
        showPrefectureDialog();
    }

    /**
     * The location client and callback are created only when fine or coarse permission is granted;
     * the settings request is built in both cases, and the permission check in onSuccess keeps
     * updates from being requested without permission.
     */
    void startLocationUpdates() {

        Logger.log("getLocation");
        Activity activity;

        if ((activity = o()) == null) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // A new client is created on each call, replacing any earlier one.
            fusedLocationClient = new FusedLocationProviderClient(activity);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);

                    // When the provider reports no location available, the progress dialog is
                    // hidden and manual entry takes over.
                    if (!locationAvailability.isLocationAvailable()) {
                        ((StartupActivity)o()).hideProgressDialog();
                        Logger.log("!isLocationAvailable");
                        showPrefectureDialog();
                    }
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Only the most recent fix in the result is used; the local latitude and
                    // longitude shadow the fields, which are set only when the map returns its
                    // result.
                    Location location = locationResult.getLastLocation();
                    String latitude = String.valueOf(location.getLatitude());
                    String longitude = String.valueOf(location.getLongitude());
                    Logger.d("location", latitude + " : " + longitude);
                    // These preference values are what requestOneTimeKey later sends to the init
                    // call.
                    AppUtils.putPrefString(context, "PREFS", "LATITUDE", latitude);
                    AppUtils.putPrefString(context, "PREFS", "LONGITUDE", longitude);
                    // One fix is enough, so updates stop right away; onDestroyView removes them
                    // too if no fix ever arrived.
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    ((StartupActivity)o()).hideProgressDialog();

                    // The map opens on the fix so the user can adjust it; registering this
                    // fragment as target with code 2 matches the map case handled in
                    // onActivityResult.
                    if (q() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("latitude", latitude);
                        bundle.putString("longitude", longitude);

                        Fragment fragment = new RegistMapFragment();
                        fragment.setTargetFragment(RegistFragment.this, 2);
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = q().beginTransaction();
                        fragmentTransaction.add(R.id.container, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            };
        }

        // Balanced power accuracy is enough for a city-level address.
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder locationSettingsBuilder = new LocationSettingsRequest.Builder();
        locationSettingsBuilder.addLocationRequest(locationRequest);
        // Asks Play services to show the enable-location dialog when settings need changing, which
        // leads to the RESOLUTION_REQUIRED path below.
        locationSettingsBuilder.setAlwaysShow(true);
        locationSettingsRequest = locationSettingsBuilder.build();
        settingsClient = LocationServices.getSettingsClient(activity);
        checkLocationSettings();
    }

    /**
     * Verifies that device settings allow the request before asking for updates; the listeners are
     * tied to the activity, so they are dropped when it stops.
     */
    private void checkLocationSettings() {

        Activity activity;

        if ((activity = o()) == null) {
            return;
        }

        ((StartupActivity)activity).showProgressDialog();

        // The progress dialog shown above stays up until a fix arrives, location turns out
        // unavailable, or a failure path hides it through showPrefectureDialog.
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Logger.d("checkLocationSettings", "onSuccess");

                        if (ActivityCompat.checkSelfPermission(o(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(o(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Logger.log("Permission Check OK");
                            // Looper.myLooper() is the looper of the thread running this listener,
                            // on which the LocationCallback then runs.
                            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.log("onFailure");

                        // The failure is cast to ApiException to read its status code.
                        switch(((ApiException) e).getStatusCode()) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Logger.d("checkLocationSettings", "RESOLUTION_REQUIRED");

                                try {
                                    ((ResolvableApiException) e).startResolutionForResult(o(), 1);
                                    return;
                                } catch (IntentSender.SendIntentException sie) {
                                    Logger.d("checkLocationSettings", "unable startResolutionForResult");
                                }

                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Logger.d("checkLocationSettings", "SETTINGS_CHANGE_UNAVAILABLE");
                                break;
                        }

                        // Reached when resolution could not start, when settings cannot be
                        // changed, or for any other status code.
                        showPrefectureDialog();
                    }
                });
    }

    /**
     * Turns the chosen coordinates into text with the on-device geocoder first; a Japanese result
     * beginning with the Japanese country name goes straight to verifyAddress, and every other
     * outcome, including an IOException, falls back to requestAddressFromCoordinates.
     */
    private void geocodeLocation() {
        Activity activity;

        if ((activity = o()) == null) {
            return;
        }

        ((StartupActivity)activity).showProgressDialog();
        // Cleared so the web fallback can fill it; if the device geocoder set a non-JP code, the
        // fallback keeps that code because it fills countryCode only while it is empty.
        countryCode = "";
        // Locale.JAPAN makes the returned names Japanese, which the prefix check below and the
        // server city check rely on.
        Geocoder geocoder = new Geocoder(activity, Locale.JAPAN);
        StringBuilder sb = new StringBuilder();
        List<Address> list;

        try {
            // The coordinate strings must parse as doubles; at most one result is asked for.
            list = geocoder.getFromLocation(Double.valueOf(latitude), Double.valueOf(longitude), 1);

            if (list.size() > 0) {
                Address address = list.get(0);
                sb.append(address.getCountryName());

                // Empty parts are left out, so a result with country C, admin area P and no
                // locality gives "C, P".
                if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                    sb.append(", ").append(address.getAdminArea());
                }

                if (address.getLocality() != null && address.getLocality().length() > 0) {
                    sb.append(", ").append(address.getLocality());
                }

                // this.address is the field; the local variable of the same name holds the
                // geocoder result.
                this.address = sb.toString();
                countryCode = address.getCountryCode();
                Logger.d("geocoder mAddress/mCountryCd", this.address + "/" + countryCode);

                // Only a Japanese code and a Japanese-named result count; for example a JP result
                // whose country name is not in Japanese goes to the web geocoder instead.
                if (countryCode.equals("JP") && this.address.startsWith("日本")) {
                    verifyAddress();
                    return;
                }
            }

            requestAddressFromCoordinates();

        } catch (IOException e) {
            // A geocoder I/O error is logged and handled like an empty result.
            e.printStackTrace();
            Logger.d("Geocoder Exception", e.getMessage());
            requestAddressFromCoordinates();
        }
    }

    /**
     * Calls the geocoding web service with "latitude,longitude" and language "ja", then builds the
     * address from the first country, first-level administrative area and non-ward locality
     * components found across the results.
     */
    private void requestAddressFromCoordinates() {

        // The progress dialog from geocodeLocation is still showing; verifyAddress or the failure
        // branches hide it.
        Call<GeocodeResponse> call = this.appController.getMapsService()
                .geocode("YOUR_GOOGLE_MAPS_API_KEY", latitude + "," + longitude, "ja");
        call.enqueue(new Callback<GeocodeResponse>() {
            @Override
            public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response) {

                if (t() || o() == null)
                    return;

                // A failed HTTP call, an empty body or a status other than "OK" hides the progress
                // dialog and ends in showAddressErrorDialog.
                if (response.isSuccessful() && response.body() != null) {
                    GeocodeResponse responseGeocode = response.body();

                    if (responseGeocode.status.equals("OK")) {
                        String country = "";
                        String prefecture = "";
                        String locality = "";

                        // Results are scanned in order, and each kind of component keeps the first
                        // value found, so earlier results take priority.
                        for(GeocodeResponse.GeocodeResult result :responseGeocode.results) {

                            for (GeocodeResponse.AddressComponent component : result.addressComponents) {
                                // A component is classified by its first type only.
                                if (component.types[0].equals("country")) {
                                    if (country.length() == 0) {
                                        country = component.longName;
                                        Logger.d("country", country);
                                    }

                                    // countryCode may already hold the device geocoder value, in
                                    // which case it is not replaced.
                                    if (countryCode.length() == 0) {
                                        countryCode = component.shortName;
                                        Logger.d("countryCd", countryCode);
                                    }
                                } else if (component.types[0].equals("administrative_area_level_1")) {
                                    if (prefecture.length() == 0) {
                                        prefecture = component.longName;
                                        Logger.d("prefecture", prefecture);
                                    }
                                } else if (component.types[0].equals("locality")) {
                                    // Localities that are also wards are skipped
                                    boolean containsWard = false;

                                    // A locality that also lists "ward" among its types is not
                                    // used as the locality.
                                    for (String s : component.types) {
                                        if (s.equals("ward"))
                                            containsWard = true;
                                    }

                                    if (!containsWard) {
                                        if (locality.length() == 0) {
                                            locality = component.longName;
                                            Logger.d("locality", locality);
                                        }
                                    }
                                }
                            }

                            // Scanning stops after the first result that leaves all four values
                            // filled.
                            if (country.length() > 0 && countryCode.length() > 0 && prefecture.length() > 0 && locality.length() > 0) {
                                break;
                            }
                        }

                        // Any address needs a country name and code; a Japanese one also needs
                        // prefecture and locality, while for other countries these may be empty.
                        if (countryCode.length() == 0 || country.length() == 0 ||
                                (countryCode.equals("JP") && prefecture.length() == 0) ||
                                (countryCode.equals("JP") && locality.length() == 0)) {
                            // The progress dialog is not hidden here; showPrefectureDialog hides
                            // it once the user taps the error dialog button.
                            showAddressErrorDialog();
                            return;
                        }

                        // Only present parts get their comma prefix, so country C with prefecture
                        // P and no locality becomes "C, P", and country C alone stays "C".
                        if (prefecture.length() > 0) {
                            prefecture = ", " + prefecture;
                        }

                        if (locality.length() > 0) {
                            locality = ", " + locality;
                        }

                        // The address field is overwritten before verification;
                        // showAddressErrorDialog clears it again if verification fails.
                        address = country + prefecture + locality;
                        Logger.d("mAddress", address);
                        verifyAddress();
                        return;
                    } else {
                        ((StartupActivity) o()).hideProgressDialog();
                    }
                } else {
                    ((StartupActivity) o()).hideProgressDialog();
                }

                // Reached from both non-success branches after they hide the progress dialog.
                showAddressErrorDialog();
            }

            @Override
            public void onFailure(Call<GeocodeResponse> call, Throwable t) {
                Logger.d("onFailure",  " Throwable " + t.toString());

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();
                showAddressErrorDialog();
            }
        });
    }

    /**
     * Addresses outside Japan are shown without any server check; Japanese ones are shown only
     * after the server answers SUCCESS to checkCity, and any other answer or failure clears them
     * through showAddressErrorDialog.
     */
    private void verifyAddress() {
        Activity activity;

        if ((activity = o()) == null) {
            return;
        }

        // Manual entry sets "JP", so manually built addresses also go through the server check
        // when passed here.
        if (!countryCode.equals("JP")) {
            addressText.setText(address);
            ((StartupActivity) activity).hideProgressDialog();
            return;
        }

        // The full comma-separated address is sent as the city to check.
        Call<String> call  = apiService.checkCity(address);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> responseArray = AppUtils.parseResponse(response.body());

                    // The answer must be a non-empty list whose first entry is "SUCCESS"; anything
                    // else is treated as an unknown address.
                    if (responseArray.size() != 0 && responseArray.get(0).equals("SUCCESS")) {
                        if (responseArray.get(0).equals("SUCCESS")) {
                            addressText.setText(address);
                        }

                        return;
                    }
                }

                // Also reached for unsuccessful HTTP responses.
                showAddressErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.d("onFailure",  " Throwable " + t.toString());

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();
                showAddressErrorDialog();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and its only button leads to the manual prefecture choice.
     * The address that failed is dropped first.
     */
    private void showAddressErrorDialog() {
        // With address empty, clickBtnRegist reports the missing address until a new one is
        // chosen.
        address = "";
        addressText.setText(address);

        new AlertDialog.Builder(o())
                .setMessage(R.string.dialogMessage37)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPrefectureDialog();
                    }
                })
                .show();
    }

    /**
     * Manual entry resets the country code to "JP" and both coordinates to "0.0". These replace
     * any geocoded values and are what regist and saveProfilePrefs send. Cancel leaves address and
     * the address text unchanged.
     * A progress dialog still up is hidden first.
     */
    private void showPrefectureDialog() {

        ((StartupActivity)o()).hideProgressDialog();
        countryCode = "JP";
        latitude = "0.0";
        longitude = "0.0";

        new AlertDialog.Builder(o())
                .setCancelable(false)
                .setTitle(a(R.string.textPrefecture))
                .setSingleChoiceItems(prefectures, prefectureIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is stored as soon as an item is tapped, so even a cancelled
                        // choice becomes the preselected item next time.
                        prefectureIndex = which;
                    }
                })
                .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK moves on to loading the cities of the chosen prefecture.
                        showCityDialog();
                    }
                })
                .setNegativeButton(a(R.string.dialogCancel), null)
                .show();
    }

    private void showCityDialog() {
        Activity activity;
        if ((activity = o()) == null) {
            return;
        }

        // Entry 47 is used as the address as it is, without a city list
        if (prefectureIndex == 47) {
            address = prefectures[prefectureIndex];
            addressText.setText(prefectures[prefectureIndex]);
            return;
        }

        ((StartupActivity)activity).showProgressDialog();

        // The server numbers prefectures from 1, so position 0 is sent as 1.
        Call<String> call  = apiService.getCities(prefectureIndex + 1);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();

                boolean blnSuccess = false;

                if (response.isSuccessful()) {
                    // Each row is one city; its first column is the name shown in the list.
                    ArrayList<ArrayList<String>> responseArray = AppUtils.parseResponseRows(response.body());

                    if (responseArray.size() != 0) {
                        // The array is rebuilt for each request, so cityIndex always refers to the
                        // list currently shown.
                        cityNames = new String[responseArray.size()];

                        for (int i=0; i<responseArray.size(); i++) {
                            cityNames[i] = responseArray.get(i).get(0);
                        }

                        blnSuccess = true;
                        // Item 0 is preselected in the dialog, so cityIndex starts at 0 to match
                        // when the user confirms without tapping.
                        cityIndex = 0;

                        new AlertDialog.Builder(o())
                                .setCancelable(false)
                                .setTitle(a(R.string.textCity))
                                .setSingleChoiceItems(cityNames, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Recorded on tap and applied only when OK is pressed.
                                        cityIndex = which;
                                    }
                                })
                                .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Builds the address as the Japanese country name,
                                        // prefecture and city, the same prefix form
                                        // geocodeLocation accepts, for example "日本, P, C".
                                        address = "日本, " + prefectures[prefectureIndex] + ", " + cityNames[cityIndex];
                                        addressText.setText(address);
                                    }
                                })
                                .setNegativeButton(a(R.string.dialogCancel), null)
                                .show();
                    }
                }

                // An unsuccessful response or an empty city list shows the generic error and
                // leaves address unchanged.
                if (!blnSuccess) {
                    AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.d("onFailure",  " Throwable " + t.toString());

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Second step of registration: asks the server for a one-time key, stores it under ONETIME_KEY
     * and passes it to registerAccount; the progress dialog from clickBtnRegist stays up while the
     * chain continues.
     */
    private void requestOneTimeKey() {

        Activity activity;

        if ((activity = o()) == null) {
            return;
        }

        // The coordinates sent here are the ones saved from the last location fix, not the
        // latitude and longitude fields.
        Call<String> call  = apiService.init(
                AppUtils.encodeString(uid, 4),
                AppUtils.getPrefString(context, "PREFS", "LATITUDE"),
                AppUtils.getPrefString(context, "PREFS", "LONGITUDE"),
                AppUtils.getLanguage(),
                AppUtils.getIdentificationId(activity),
                AppUtils.getAppVersion(context),
                AppUtils.getPrefString(context, "PREFS", "USER_AGENT"),
                appController.advertisingId
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (t() || o() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> responseArray = AppUtils.parseResponse(response.body());

                    // A key is accepted only from a SUCCESS answer that has a second entry.
                    if (responseArray.size() != 0 && responseArray.get(0).equals("SUCCESS") && responseArray.size() > 1) {
                        // Stored because finishRegistration reads the key back from preferences
                        // instead of taking it as a parameter.
                        AppUtils.putPrefString(context, "PREFS", "ONETIME_KEY", responseArray.get(1));
                        registerAccount(responseArray.get(1));
                        return;
                    }
                }

                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.d("onFailure",  " Throwable " + t.toString());

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Sends the account data with the one-time key; a SUCCESS answer leads to saveProfilePrefs,
     * and the progress dialog stays up for that step.
     */
    private void registerAccount(String oneTimeKey) {

        Activity activity;

        if ((activity = o()) == null) {
            return;
        }

        // Locale.US keeps the digits ASCII whatever the device language.
        String birthdayDate = String.format(Locale.US, "%04d-%02d-%02d", birthYear, birthMonth, birthDay);

        // The birthday is formatted like this: year 1980, month 3, day 5 gives "1980-03-05";
        // address, countryCode and both coordinates are the values chosen for the address.
        Call<String> call  = apiService.regist(
                oneTimeKey,
                nicknameText.getText().toString(),
                address,
                countryCode,
                birthdayDate,
                latitude,
                longitude
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (t() || o() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> responseArray = AppUtils.parseResponse(response.body());

                    if (responseArray.size() != 0) {
                        // A FAILED answer with a message hides the progress dialog and starts
                        // MainActivity as a new task, clearing the existing task, without showing
                        // the message.
                        if (responseArray.get(0).equals("FAILED") && responseArray.size() > 1) {
                            ((StartupActivity)o()).hideProgressDialog();
                            Intent intent = new Intent(o(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        } else if (responseArray.get(0).equals("SUCCESS")) {
                            saveProfilePrefs();
                            return;
                        }
                    }
                }

                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.d("onFailure",  " Throwable " + t.toString());

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Records completed registration and default search settings in preferences, then continues
     * with the profile upload.
     */
    private void saveProfilePrefs() {
        // REGIST_CD moves from 1, set after provisional registration, to 2.
        AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 2);
        AppUtils.putPrefInt(context, "PREFS", "CROSSING_FLAG", 1);
        AppUtils.putPrefInt(context, "PREFS", "CROSSING_NOTICE", 1);
        AppUtils.putPrefString(context, "PREFS", "PROFILE_COUNTRY_CD", countryCode);
        AppUtils.putPrefString(context, "PREFS", "PROFILE_LATITUDE", latitude);
        AppUtils.putPrefString(context, "PREFS", "PROFILE_LONGITUDE", longitude);

        // The search sex is the opposite of the user's own: a female user gets 1, any other
        // selection 2.
        if (radioSexFemale.isChecked()) {
            AppUtils.putPrefInt(context, "PREFS", "SEARCH_SEX", 1);
        } else {
            AppUtils.putPrefInt(context, "PREFS", "SEARCH_SEX", 2);
        }

        AppUtils.putPrefInt(context, "PREFS", "SEARCH_ATTACHMENT", 1);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_ORDER", 1);
        // Reports the registration to Adjust before the final profile call.
        Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
        finishRegistration();
    }

    /**
     * Uploads the initial profile as text/plain parts using the stored one-time key; whatever the
     * outcome, it hides the progress dialog and starts MainActivity as a new task.
     */
    private void finishRegistration() {

        // Reads the key saved by requestOneTimeKey; the call must follow that step.
        RequestBody paramOneTimeKey = RequestBody.create(MediaType.parse("text/plain"), AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"));
        RequestBody paramSelfIntroduction = RequestBody.create(MediaType.parse("text/plain"), Uri.encode(""));
        // Only the second profile value comes from the form; height, the other profile values and
        // the empty self introduction are fixed defaults.
        RequestBody paramHeight = RequestBody.create(MediaType.parse("text/plain"), "170");
        RequestBody paramProf1 = RequestBody.create(MediaType.parse("text/plain"), "0");
        RequestBody paramProf2 = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(profileIndex));
        RequestBody paramProf3 = RequestBody.create(MediaType.parse("text/plain"), "0");
        RequestBody paramProf4 = RequestBody.create(MediaType.parse("text/plain"), "0");

        // The last two arguments are passed as null.
        Call<String> call  = apiService.registProfile(paramOneTimeKey, paramSelfIntroduction, paramHeight,
                paramProf1, paramProf2, paramProf3, paramProf4, null, null);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (o() == null) {
                    return;
                }

                ((StartupActivity) o()).hideProgressDialog();
                // The response body is not inspected; reaching the server at all is enough to
                // continue.
                Intent intent = new Intent(o(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.d("onFailure",  " Throwable " + t.toString());

                if (o() == null) {
                    return;
                }

                ((StartupActivity) o()).hideProgressDialog();
                Intent intent = new Intent(o(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts the location path for the address through RegistPermissionHelper.
     */
    @OnClick
    public void clickAddressLayout() {
        RegistPermissionHelper.requestLocationPermissions(this);
    }

    /**
     * Opens a TermsFragment for the tapped link: terms give articleCd 0, privacy 1 and law 2;
     * other ids do nothing.
     */
    @OnClick
    public void clickArticle(View view) {

        if (q() == null) {
            return;
        }

        int articleCd;

        switch (view.getId()) {
            case R.id.law:
                articleCd = 2;
                break;

            case R.id.privacy:
                articleCd = 1;
                break;

            case R.id.terms:
                articleCd = 0;
                break;

            default:
                return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("articleCd", articleCd);

        // The article is added on top of the container and put on the back stack, so Back returns
        // to this form.
        FragmentTransaction fragmentTransaction = q().beginTransaction();
        Fragment fragment = new TermsFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens a date picker seeded with the current birth date fields.
     */
    @OnClick
    public void clickBirthdayLayout() {

        Activity activity;
        if ((activity = o()) == null) {
            return;
        }

        // The picker takes a 0-based month, hence birthMonth - 1.
        new DatePickerDialog(o(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                birthYear = year;
                // Picking March gives month 2, stored as 3.
                birthMonth = month + 1;
                birthDay = day;
                // Shown space-padded, for example "1980/ 3/ 5", while registerAccount sends the
                // zero-padded "1980-03-05".
                birthdayText.setText(String.format(Locale.getDefault(), "%04d/%2d/%2d", birthYear, birthMonth, birthDay));
            }
        }, birthYear, birthMonth - 1, birthDay).show();
    }

    /**
     * Validates the form, then sends provisionalRegist; on SUCCESS it sets registration and
     * notification preferences and moves on to requestOneTimeKey.
     */
    @OnClick
    public void clickBtnRegist() {
        Activity activity;
        if ((activity = o()) == null) {
            return;
        }

        // Ignores taps while a provisional registration is still pending.
        if (registering) {
            return;
        }

        registering = true;
        // All failed checks are collected so the user sees every problem in one dialog, one
        // message per line.
        List<String> errorMessages = new ArrayList<>();

        if (TextUtils.isEmpty(nicknameText.getText().toString())) {
            errorMessages.add(a(R.string.errorEmptyNickname));
        }

        // The birthday counts as given only after the date picker has set the text; the default
        // 1980-01-01 alone does not pass.
        if (TextUtils.isEmpty(birthdayText.getText().toString())) {
            errorMessages.add(a(R.string.errorEmptyBirthday));
        }

        if (TextUtils.isEmpty(address)) {
            errorMessages.add(a(R.string.errorEmptyAddress));
        }

        if (TextUtils.isEmpty(prof2Text.getText().toString())) {
            errorMessages.add(a(R.string.errorEmptyProf2));
        }

        if (!agreementCheckbox.isChecked()) {
            errorMessages.add(a(R.string.errorAgreementCheckbox));
        }

        // On any error the guard is released so the user can fix the form and try again.
        if (errorMessages.size() > 0) {
            AppUtils.showMessageDialog(o(), R.string.dialogError, TextUtils.join("\n", errorMessages), R.string.dialogOk);
            registering = false;
            return;
        }

        ((StartupActivity)activity).showProgressDialog();

        // Female maps to 1; any other selection maps to 0.
        int sex;

        if (radioSexFemale.isChecked()) {
            sex = 1;
        } else {
            sex = 0;
        }

        // The last argument is passed as null.
        Call<String> call = apiService.provisionalRegist(uid, sex, AppUtils.getIdentificationId(activity), null);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Released before the guard below so a late answer still re-enables the button
                // even if the screen is gone.
                registering = false;

                if (t() || o() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> responseArray = AppUtils.parseResponse(response.body());

                    if (responseArray.size() != 0) {
                        // A FAILED answer with a second entry shows that entry as the error
                        // message.
                        if (responseArray.get(0).equals("FAILED") && responseArray.size() > 1) {
                            ((StartupActivity)o()).hideProgressDialog();
                            AppUtils.showMessageDialog(o(), R.string.dialogError, responseArray.get(1), R.string.dialogOk);
                            return;
                        } else if (responseArray.get(0).equals("SUCCESS")) {
                            // REGIST_CD 1 marks provisional registration; saveProfilePrefs raises
                            // it to 2 after the full registration.
                            AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 1);
                            AppUtils.putPrefInt(context, "PREFS", "NOTIFICATION", 1);
                            AppUtils.putPrefInt(context, "PREFS", "NOTIFICATION_SOUND", 1);
                            requestOneTimeKey();
                            return;
                        }
                    }
                }

                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.d("onFailure",  " Throwable " + t.toString());
                registering = false;

                if (t() || o() == null) {
                    return;
                }

                ((StartupActivity)o()).hideProgressDialog();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Edits the nickname in a dialog prefilled with the last confirmed value, with the cursor
     * placed at its end.
     */
    @OnClick
    public void clickNicknameLayout(View view) {

        final View dialogView = v().inflate(R.layout.dialog_text, (ViewGroup) view.findViewById(R.id.dialogText));
        ((EditText)dialogView.findViewById(R.id.text)).setText(nickname);
        ((EditText)dialogView.findViewById(R.id.text)).setSelection(nickname.length());

        // The window of the shown dialog is fetched so the soft keyboard can be forced open.
        Window window = new AlertDialog.Builder(o())
                .setCancelable(false)
                .setTitle(R.string.titleNickname)
                .setView(dialogView)
                .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nickname = ((EditText)dialogView.findViewById(R.id.text)).getText().toString();
                        nicknameText.setText(nickname);
                    }
                })
                .setNegativeButton(a(R.string.dialogCancel), null)
                .show()
                .getWindow();

        // getWindow can return null, so the keyboard mode is set only when a window exists.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Lets the user pick one of profileParams2 and shows the confirmed text in prof2Text.
     */
    @OnClick
    public void clickProf2Layout() {

        // Starts the pending choice from the confirmed one so the dialog opens on the current
        // selection.
        profileChoice = profileIndex;
        new AlertDialog.Builder(o())
                .setCancelable(false)
                .setTitle(R.string.titleProf2)
                .setSingleChoiceItems(profileParams2, profileChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        profileChoice = which;
                    }
                })
                .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK commits the pending choice, so Cancel leaves profileIndex and
                        // the shown text unchanged.
                        profileIndex = profileChoice;
                        prof2Text.setText(profileParams2[profileIndex]);
                    }
                })
                .setNegativeButton(a(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Releases the bound views and any pending location updates when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After unbinding, the bound view fields must not be used; the network callbacks check t()
        // and o() before touching them.
        unbinder.unbind();

        // Removing the callback keeps a late location fix from opening the map for a view that no
        // longer exists.
        if (fusedLocationClient != null) {
            if (locationCallback != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }

            fusedLocationClient = null;
        }
    }
}
