/*
 * Edits the member's profile through fields held by the screen: onCreateView loads them from
 * prefs, each click handler opens a dialog that changes one field and calls showProfile to redraw,
 * and clickBtnSave sends all the fields in one multipart request. startLocationUpdates takes a
 * single location fix and hands it to requestAddress, which fills the address and country code.
 * onStoragePermissionGranted opens a document picker, and its result sets imagePath and the
 * preview. After a successful save, saveProfilePrefs writes the fields back, so the next opening
 * shows them.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.g;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import info.band.app.model.GeocodeResponse;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's own profile editor: nickname, birthday, address (current location or a
 * prefecture), height, the four profile choices, self introduction and an image, saved with
 * users/registAllProfile. Prefilled from the PROFILE_* prefs that MainActivity.saveProfile writes.
 * A provisional member (REGIST_CD 1) becomes registered on success and the grid is reloaded.
 */
public class MyProfileEditFragment extends g {
    /**
     * Used as the log tag when location updates cannot be requested.
     */
    public static final String TAG = "MyProfileEditFragment";

    @BindView(R.id.thumbnail)
    ImageView thumbnail;
    @BindView(R.id.attachmentSelectText)
    TextView attachmentSelectText;
    @BindView(R.id.nicknameText)
    TextView nicknameText;
    @BindView(R.id.sexIcon)
    ImageView sexIcon;
    @BindView(R.id.birthdayText)
    TextView birthdayText;
    @BindView(R.id.addressText)
    TextView addressText;
    @BindView(R.id.heightText)
    TextView heightText;
    @BindView(R.id.prof1Text)
    TextView prof1Text;
    @BindView(R.id.prof2Text)
    TextView prof2Text;
    @BindView(R.id.prof3Text)
    TextView prof3Text;
    @BindView(R.id.prof4Text)
    TextView prof4Text;
    @BindView(R.id.selfIntroductionText)
    TextView selfIntroductionText;

    /**
     * The order of these arrays matters: profs stores indexes into profileParams1 to 4, and the
     * address dialog shows the prefectures after one extra leading item.
     */
    @BindArray(R.array.prefectures)
    String[] prefectures;
    @BindArray(R.array.profileParams1)
    String[] profileParams1;
    @BindArray(R.array.profileParams2)
    String[] profileParams2;
    @BindArray(R.array.profileParams3)
    String[] profileParams3;
    @BindArray(R.array.profileParams4)
    String[] profileParams4;

    private ApiService apiService;
    private AppController appController;
    private Context context;
    private Unbinder unbinder;

    /**
     * Working copy of the profile; the dialogs change these fields, and clickBtnSave is the only
     * place that sends them.
     */
    private String nickname = "";
    /**
     * birthMonth runs from 1 to 12, unlike the 0-based month of the date picker; birthYear 0 means
     * no birthday, which is shown and sent as an empty string.
     */
    private int birthYear, birthMonth, birthDay;
    private String address = "";
    private String countryCd = "";
    /**
     * Empty unless the current location was used. Choosing a prefecture clears them, and they are
     * not stored in prefs, so each opening starts with them empty.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * 0 means no height; it is shown as empty but still sent as 0.
     */
    private int height;
    /**
     * Indexes into profileParams1 to 4 in that order; a missing pref gives 0, the first choice.
     */
    private int[] profs = new int[4];
    private String selfIntroduction = "";
    /**
     * Path of a newly picked image. Empty means no image part is built, and it is cleared after a
     * successful save.
     */
    private String imagePath = "";
    /**
     * Holds the single-choice selection while a choice dialog is open; it is copied into profs
     * only on OK, so Cancel keeps the old value.
     */
    private int pendingIndex;

    /**
     * Created by startLocationUpdates and null until then, which onDestroyView checks.
     */
    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_profile_edit_fragment, container, false);
        // Binding comes first, so the views exist before showProfile fills them.
        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity nothing is loaded, and the views keep their layout contents.
        if (getActivity() == null) {
            return rootView;
        }

        appController = (AppController) getActivity().getApplication();
        apiService = appController.getAppService();
        // The application context outlives this screen and serves every pref read and write,
        // including those made from network callbacks.
        context = getActivity().getApplicationContext();

        nickname = AppUtils.getPref(context, "PREFS", "PROFILE_NICK_NAME");
        birthYear = AppUtils.getIntPref(context, "PREFS", "PROFILE_BIRTH_YEAR");
        birthMonth = AppUtils.getIntPref(context, "PREFS", "PROFILE_BIRTH_MONTH");
        birthDay = AppUtils.getIntPref(context, "PREFS", "PROFILE_BIRTH_DAY");
        address = AppUtils.getPref(context, "PREFS", "PROFILE_ADDRESS");
        countryCd = AppUtils.getPref(context, "PREFS", "PROFILE_COUNTRY_CD");
        height = AppUtils.getIntPref(context, "PREFS", "PROFILE_HEIGHT_INT");
        selfIntroduction = AppUtils.getPref(context, "PREFS", "PROFILE_INTRODUCTION");
        for (int i = 0; i < profs.length; i++) {
            // Keys PROFILE_PARAM1 to PROFILE_PARAM4 map to profs[0] to profs[3].
            profs[i] = AppUtils.getIntPref(context, "PREFS", "PROFILE_PARAM" + (i + 1));
        }

        // Sex is only shown here, never edited or sent: 1 shows the women icon, and anything else,
        // including a missing value, shows the men icon.
        sexIcon.setImageResource(AppUtils.getIntPref(context, "PREFS", "PROFILE_SEX_CD") == 1 ? R.drawable.women : R.drawable.men);
        showProfile();

        return rootView;
    }

    /**
     * Redraws every view from the fields and is called after each change instead of updating a
     * single view. Each profs value must be a valid index into its array, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private void showProfile() {
        nicknameText.setText(nickname);
        // Zero-padded: year 1990, month 4, day 7 gives 1990-04-07, the same form that clickBtnSave
        // sends.
        birthdayText.setText(birthYear > 0 ? String.format(Locale.US, "%04d-%02d-%02d", birthYear, birthMonth, birthDay) : "");
        addressText.setText(address);
        // A height of 0 leaves the text empty rather than showing a zero height.
        heightText.setText(height > 0 ? getString(R.string.textHeightValue, height) : "");
        prof1Text.setText(profileParams1[profs[0]]);
        prof2Text.setText(profileParams2[profs[1]]);
        prof3Text.setText(profileParams3[profs[2]]);
        prof4Text.setText(profileParams4[profs[3]]);
        selfIntroductionText.setText(selfIntroduction);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a location request that is still waiting for its first fix, so its callback does
        // not run after the views are released.
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
        // unbind sets the bound views to null, which is why requestAddress checks addressText for
        // null.
        unbinder.unbind();
    }

    /**
     * A one-line (or multi-line) text dialog; OK hands the text to done.
     */
    private void showInputDialog(int title, String value, int inputType, final TextDone done) {
        final EditText editText = new EditText(getActivity());
        editText.setInputType(inputType);
        editText.setText(value);
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed before done receives it, so input made only of
                        // spaces becomes empty; showProfile then redraws with the new value.
                        done.onText(editText.getText().toString().trim());
                        showProfile();
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Receives the trimmed text when OK is pressed; Cancel never calls it.
     */
    private interface TextDone {
        void onText(String text);
    }

    private void showChoiceDialog(int title, String[] items, final int prof) {
        // Starts from the current value, so the dialog opens with that item checked.
        pendingIndex = profs[prof];
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, pendingIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only records the choice; nothing is changed until OK.
                        pendingIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        profs[prof] = pendingIndex;
                        showProfile();
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    public void clickThumbnail() {
        // Asks MyProfilePermissionHelper for storage permission rather than opening the picker
        // directly.
        MyProfilePermissionHelper.requestStoragePermissions(this);
    }

    public void clickNicknameLayout(View v) {
        showInputDialog(R.string.titleNickname, nickname, InputType.TYPE_CLASS_TEXT, new TextDone() {
            @Override
            public void onText(String text) {
                // An empty nickname is accepted and sent as it is.
                nickname = text;
            }
        });
    }

    public void clickBirthdayLayout() {
        // With no birth year the picker opens at year 1990, month 0, day 1; otherwise it opens at
        // the stored date, with the month turned back to 0-based.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker reports a 0-based month, so month + 1 is stored: a picked month of 3
                // is kept as 4.
                birthYear = year;
                birthMonth = month + 1;
                birthDay = dayOfMonth;
                showProfile();
            }
        }, birthYear > 0 ? birthYear : 1990, birthYear > 0 ? birthMonth - 1 : 0, birthYear > 0 ? birthDay : 1).show();
    }

    /**
     * Item 0 takes the address from the current location, the others are the prefectures.
     */
    public void clickAddressLayout() {
        // Item 0 is the location choice, so the list is one item longer and the prefectures start
        // at index 1.
        String[] items = new String[prefectures.length + 1];
        items[0] = getString(R.string.textCurrentLocation);
        System.arraycopy(prefectures, 0, items, 1, prefectures.length);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.titleAddress)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // No address is set here; this choice only asks for location
                            // permission.
                            MyProfilePermissionHelper.requestLocationPermissions(MyProfileEditFragment.this);
                            return;
                        }
                        // which - 1 maps back into the prefecture array, so item 1 is
                        // prefectures[0]; countryCd stays as it was.
                        address = prefectures[which - 1];
                        // A prefecture has no coordinates, so any earlier location is cleared and
                        // empty strings are sent.
                        latitude = "";
                        longitude = "";
                        showProfile();
                    }
                })
                .show();
    }

    public void clickHeightLayout(View v) {
        // The current height fills the box, or nothing when it is 0.
        showInputDialog(R.string.textHeight, height > 0 ? String.valueOf(height) : "", InputType.TYPE_CLASS_NUMBER, new TextDone() {
            @Override
            public void onText(String text) {
                // An empty box stores 0, which shows as no height; digits beyond the int range
                // make Integer.valueOf throw NumberFormatException.
                height = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
            }
        });
    }

    public void clickProf1Layout() {
        // The third argument picks which profs slot the dialog edits, 0 to 3 for the four rows.
        showChoiceDialog(R.string.textParam1, profileParams1, 0);
    }

    public void clickProf2Layout() {
        showChoiceDialog(R.string.textParam2, profileParams2, 1);
    }

    public void clickProf3Layout() {
        showChoiceDialog(R.string.textParam3, profileParams3, 2);
    }

    public void clickProf4Layout() {
        showChoiceDialog(R.string.textParam4, profileParams4, 3);
    }

    public void clickSelfIntroductionText(View v) {
        // The multi-line flag allows line breaks; trimming still removes leading and trailing
        // ones.
        showInputDialog(R.string.titleSelfIntroduction, selfIntroduction, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, new TextDone() {
            @Override
            public void onText(String text) {
                selfIntroduction = text;
            }
        });
    }

    public void clickBtnBack() {
        // getFragmentManager returns null when the screen is not attached, and then nothing
        // happens.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private static RequestBody text(String value) {
        // Each form value is sent as its own text/plain part; an empty string gives an empty part,
        // not a missing one.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public void clickBtnSave() {
        if (getActivity() == null) {
            return;
        }

        MultipartBody.Part image = null;
        // Only a newly picked image is uploaded, under the part name profile1; with none, null is
        // passed for that argument.
        if (imagePath.length() > 0) {
            File file = new File(imagePath);
            image = MultipartBody.Part.createFormData("profile1", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        // Built the same way showProfile shows it, or empty when no birth year is set.
        final String birthday = birthYear > 0 ? String.format(Locale.US, "%04d-%02d-%02d", birthYear, birthMonth, birthDay) : "";

        ((MainActivity) getActivity()).showLoading();

        // The arguments are positional and must follow the order of the registAllProfile
        // parameters; the one-time key from prefs comes first, and the null arguments are parts
        // this screen does not send.
        apiService.registAllProfile(text(AppUtils.getPref(context, "PREFS", "ONETIME_KEY")), text(nickname), text(address),
                text(countryCd), text(birthday), text(latitude), text(longitude), text(selfIntroduction),
                text(String.valueOf(height)), text(String.valueOf(profs[0])), text(String.valueOf(profs[1])),
                text(String.valueOf(profs[2])), text(String.valueOf(profs[3])), null, null, image, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply can arrive after the screen was left, and then nothing on screen is
                // touched.
                if (isRemoving() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    // The body is read as one comma-separated line that starts with FAILED
                    // followed by a message, or with SUCCESS.
                    ArrayList<String> result = AppUtils.parseResponse(response.body());
                    // FAILED needs a second field, which is shown as the server's message; FAILED
                    // on its own falls through to the generic error.
                    if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);
                        return;
                    }
                    // Only SUCCESS stores the profile; the success message is shown without a
                    // title.
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        saveProfilePrefs();
                        AppUtils.showDialog(getActivity(), 0, R.string.dialogMessage36, R.string.dialogOk);
                        return;
                    }
                }
                // Reached for an HTTP error, an empty body, or any first field other than the two
                // above.
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures and errors while building the request or reading the reply are
                // logged, then shown as the generic error.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Stores what was saved. A provisional member is registered now: REGIST_RELOAD makes the new
     * grid fetch the full search when it resumes.
     */
    private void saveProfilePrefs() {
        // Uses the same keys that onCreateView reads, so reopening the editor shows what was just
        // saved; latitude, longitude and the image are not stored.
        AppUtils.setPref(context, "PREFS", "PROFILE_NICK_NAME", nickname);
        AppUtils.setPref(context, "PREFS", "PROFILE_ADDRESS", address);
        AppUtils.setPref(context, "PREFS", "PROFILE_COUNTRY_CD", countryCd);
        AppUtils.setPref(context, "PREFS", "PROFILE_BIRTH_YEAR", birthYear);
        AppUtils.setPref(context, "PREFS", "PROFILE_BIRTH_MONTH", birthMonth);
        AppUtils.setPref(context, "PREFS", "PROFILE_BIRTH_DAY", birthDay);
        AppUtils.setPref(context, "PREFS", "PROFILE_HEIGHT_INT", height);
        AppUtils.setPref(context, "PREFS", "PROFILE_INTRODUCTION", selfIntroduction);
        for (int i = 0; i < profs.length; i++) {
            AppUtils.setPref(context, "PREFS", "PROFILE_PARAM" + (i + 1), profs[i]);
        }
        // Cleared so that a later save without a new pick does not upload the same file again.
        imagePath = "";

        // Only a provisional member (1) is moved to 2 and sent to the grid; for a registered
        // member the editor stays open.
        if (AppUtils.getIntPref(context, "PREFS", "REGIST_CD") == 1) {
            AppUtils.setPref(context, "PREFS", "REGIST_CD", 2);
            AppUtils.setPref(context, "PREFS", "REGIST_RELOAD", 1);
            // The editor is popped first, then the container gets a new SearchThumbnailFragment.
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().replace(R.id.container, new SearchThumbnailFragment()).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one onStoragePermissionGranted uses; a cancelled picker or a
        // missing Uri leaves the image unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null && getActivity() != null) {
            String path = FilePathResolver.getPath(getActivity(), data.getData());
            // A Uri that FilePathResolver cannot turn into a path is ignored, so no image is
            // attached.
            if (!TextUtils.isEmpty(path)) {
                imagePath = path;
                attachmentSelectText.setText(new File(path).getName());
                // fit and centerCrop scale the preview to the thumbnail's size, while imagePath
                // keeps the full path for the upload.
                Picasso.with(getActivity()).load(new File(path)).fit().centerCrop().into(thumbnail);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyProfilePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    void onStoragePermissionGranted() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lists only images that can be opened as
        // streams; request code 0 ties the result to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 0);
    }

    void onStoragePermissionDenied() {
        AppUtils.showDialog(getActivity(), 0, R.string.dialogStoragePermissionErrorMessage, R.string.dialogOk);
    }

    void onStorageNeverAskAgain() {
        showSettingsDialog(R.string.dialogStoragePermissionMessage);
    }

    void onLocationPermissionDenied() {
        // A plain denial is only logged, so the address stays as it was.
        Logger.debug("onLocationPermissionDenied");
    }

    void onLocationNeverAskAgain() {
        showSettingsDialog(R.string.dialogLocationPermissionMessage);
    }

    /**
     * Sends the user to this app's page in the system settings, where a permission refused for
     * good can still be granted; Cancel just closes the dialog.
     */
    private void showSettingsDialog(int message) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialogSetting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // getActivity is read when the button is pressed, not when the dialog was
                        // built.
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * The first fix gives latitude and longitude; the maps host turns them into the prefecture
     * (administrative_area_level_1) and the country code.
     */
    void startLocationUpdates() {
        // Each call creates a new client and a new callback, replacing the fields that
        // onDestroyView uses to stop updates.
        if (getActivity() == null) {
            return;
        }
        fusedClient = new FusedLocationProviderClient(getActivity());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Updates are removed on the first result, so each request uses a single fix.
                fusedClient.removeLocationUpdates(locationCallback);
                Location location = locationResult.getLastLocation();
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                requestAddress();
            }
        };
        try {
            // Balanced power accuracy is enough to find a prefecture. Callbacks run on the main
            // looper, so the fields and views are changed on the main thread. Without location
            // permission the SecurityException is caught and only logged, and the address stays
            // unchanged.
            fusedClient.requestLocationUpdates(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY), locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.debugWithTag(TAG, e.toString());
        }
    }

    private void requestAddress() {
        // Sends the coordinates as one latitude,longitude value and asks for Japanese names, so
        // prefecture names come back in that language.
        appController.getMapsService().geocode("YOUR_GOOGLE_MAPS_API_KEY", latitude + "," + longitude, "ja").enqueue(new Callback<GeocodeResponse>() {
            @Override
            public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response) {
                // addressText is null once the views are unbound, so a late reply after
                // onDestroyView is dropped.
                if (isRemoving() || getActivity() == null || addressText == null) {
                    return;
                }
                // Only status OK changes anything; other statuses and failures keep the previous
                // address.
                if (response.isSuccessful() && response.body() != null && "OK".equals(response.body().status)) {
                    for (GeocodeResponse.GeocodeResult result : response.body().results) {
                        for (GeocodeResponse.AddressComponent component : result.addressComponents) {
                            // Only the first type of each component is checked; when several
                            // results carry a prefecture or a country, the last one seen wins.
                            if (component.types[0].equals("administrative_area_level_1")) {
                                address = component.longName;
                            } else if (component.types[0].equals("country")) {
                                // The short name of a country component is its two-letter code,
                                // for example JP.
                                countryCd = component.shortName;
                            }
                        }
                    }
                    // Redraws once after all results; a reply without these components leaves
                    // address and countryCd as they were.
                    showProfile();
                }
            }

            @Override
            public void onFailure(Call<GeocodeResponse> call, Throwable t) {
                // A failed lookup is only logged; latitude and longitude stay set and are still
                // sent on save.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
            }
        });
    }
}
