/*
 * Fills an editable profile form from the member's server record and sends every field back in one
 * multipart request. Values picked through dialogs (birthday, place, the two profile indices, the
 * image) live in fields and are updated together with their labels, while nickname, height and
 * self introduction are read from the text views at save time. The place comes from one location
 * fix named by the device Geocoder, or from a prefecture list when that fails or location access
 * is refused. Permission outcomes go through RegistProfilePermissionHelper, and the
 * package-private click and outcome methods have no caller inside this class. After a successful
 * save the country code and coordinates are written to preferences, and onCreateView prefers them
 * over the defaults the next time the form opens.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile form opened from my page. It is filled from getLoginUserData and saved with
 * registAllProfile: nickname, birthday, address, height, profile items 1 and 2, a profile image
 * and the self introduction. A provisional member (REGIST_CD 1) becomes registered on success.
 */
public class RegistProfileFragment extends Fragment {

    @BindView(R.id.nicknameText)
    EditText nicknameText;
    @BindView(R.id.birthdayText)
    TextView birthdayText;
    @BindView(R.id.addressText)
    TextView addressText;
    @BindView(R.id.heightText)
    EditText heightText;
    @BindView(R.id.prof1Text)
    TextView prof1Text;
    @BindView(R.id.prof2Text)
    TextView prof2Text;
    @BindView(R.id.profileImageText)
    TextView profileImageText;
    @BindView(R.id.selfIntroductionText)
    EditText selfIntroductionText;
    @BindArray(R.array.prefectures)
    String[] prefectures;

    /**
     * The application context, set in onCreateView and used for preferences and the content
     * resolver, so it outlives the hosting activity.
     */
    private Context context;
    private ApiService apiService;
    private Unbinder unbinder;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept in a field so onDestroyView can stop a lookup whose fix never arrived.
     */
    private LocationCallback locationCallback;

    /**
     * Values sent on save; the defaults hold until a saved place, the server's profile or a
     * chooser replaces them, and "0.0" coordinates mean the place carries no position.
     */
    private String address = "";
    private String countryCode = "JP";
    private String latitude = "0.0";
    private String longitude = "0.0";
    private String birthday = "";
    private int prof1Index = 0;
    private int prof2Index = 0;
    /**
     * Row preselected in the prefecture dialog; it starts at 12 and afterwards keeps the last row
     * tapped, even when that dialog was cancelled.
     */
    private int prefectureIndex = 12;
    /**
     * Working selection shared by both profile-item dialogs; each opening resets it from that
     * item's current index.
     */
    private int choice;
    /**
     * Null until an image is picked, and then no image part is sent.
     */
    private Uri imageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regist_profile_fragment, container, false);
        // Binding happens before the activity check so the views are set even on the early return
        // and onDestroyView always has an unbinder.
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() == null) {
            return view;
        }

        apiService = ((AppController) getActivity().getApplication()).getAppService();
        context = getActivity().getApplicationContext();
        // The place saved at registration, when this device registered the member.
        if (AppUtils.getPrefString(context, "PREFS", "PROFILE_COUNTRY_CD").length() > 0) {
            // Only the country code is checked; latitude and longitude are read as stored
            // alongside it.
            countryCode = AppUtils.getPrefString(context, "PREFS", "PROFILE_COUNTRY_CD");
            latitude = AppUtils.getPrefString(context, "PREFS", "PROFILE_LATITUDE");
            longitude = AppUtils.getPrefString(context, "PREFS", "PROFILE_LONGITUDE");
        }

        // The reply arrives asynchronously, so the form shows its defaults until it is filled.
        loadProfile();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Stops a lookup still waiting for its first fix so its callback does not run after the
        // views are released.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Fields of the own user: 1 nickname, 3 address, 6 birth date, 9 self introduction, 10 height,
     * 11 and 12 the indices of profile items 1 and 2.
     */
    private void loadProfile() {
        ((MainActivity) getActivity()).showLoading();
        apiService.getLoginUserData(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), 1).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The fragment may already be leaving or detached when the reply comes; then
                // nothing on screen is touched.
                if (isRemoving() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseResponse(response.body());
                    // More than 12 elements are needed because index 12 is read; a shorter reply
                    // or one not starting with SUCCESS falls through to the error dialog below.
                    if (result.size() > 12 && result.get(0).equals("SUCCESS")) {
                        nicknameText.setText(result.get(1).trim());
                        address = result.get(3);
                        addressText.setText(address);
                        birthday = result.get(6);
                        birthdayText.setText(birthday);
                        selfIntroductionText.setText(result.get(9));
                        heightText.setText(result.get(10));
                        // The indices must be numeric and inside the two arrays; they choose the
                        // labels shown and are sent back unchanged unless the user picks again.
                        prof1Index = Integer.parseInt(result.get(11));
                        prof2Index = Integer.parseInt(result.get(12));
                        prof1Text.setText(getResources().getStringArray(R.array.profileParams1)[prof1Index]);
                        prof2Text.setText(getResources().getStringArray(R.array.profileParams2)[prof2Index]);
                        // Returning here skips the error dialog, which otherwise covers both an
                        // unsuccessful HTTP status and an unexpected body.
                        return;
                    }
                }
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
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
     * Only losing focus hides the keyboard; gaining focus does nothing.
     */
    void focusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    /**
     * A touch outside the text fields closes the keyboard. The touch itself goes on.
     */
    boolean touchLayout(MotionEvent event) {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
            getActivity().getCurrentFocus().clearFocus();
        }
        return false;
    }

    void clickBirthdayText() {
        if (getActivity() == null) {
            return;
        }
        // A stored birthday such as "1990-04-15" opens the picker at 1990, 4, 15; anything that
        // does not split into three parts, like the empty default, opens at 1980-01-01.
        String[] parts = birthday.split("-");
        int year = parts.length == 3 ? Integer.parseInt(parts[0]) : 1980;
        int month = parts.length == 3 ? Integer.parseInt(parts[1]) : 1;
        int day = parts.length == 3 ? Integer.parseInt(parts[2]) : 1;
        // The picker counts months from 0, so month 4 is passed as 3 and onDateSet adds the 1
        // back.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // Written back in the same zero-padded form that is parsed above, e.g. 2001, 0, 5
                // gives "2001-01-05"; Locale.US keeps the digits ASCII.
                birthday = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
                birthdayText.setText(birthday);
            }
        }, year, month - 1, day).show();
    }

    void clickAddressText() {
        // The permission outcome returns through onRequestPermissionsResult; the address is not
        // changed here.
        RegistProfilePermissionHelper.requestLocationPermissions(this);
    }

    void clickProf1Text() {
        showChoiceDialog(1);
    }

    void clickProf2Text() {
        showChoiceDialog(2);
    }

    private void showChoiceDialog(final int item) {
        // Item 1 uses profileParams1 and any other value uses profileParams2.
        final String[] values = getResources().getStringArray(item == 1 ? R.array.profileParams1 : R.array.profileParams2);
        // Starting from the current index means OK without a tap keeps the existing value.
        choice = item == 1 ? prof1Index : prof2Index;
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(values, choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only records the row; nothing is applied until OK, so Cancel
                        // leaves both the index and its label unchanged.
                        choice = which;
                    }
                })
                .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (item == 1) {
                            prof1Index = choice;
                            // values was read when the dialog opened, so the label and the stored
                            // index always come from the same array.
                            prof1Text.setText(values[choice]);
                        } else {
                            prof2Index = choice;
                            prof2Text.setText(values[choice]);
                        }
                    }
                })
                .setNegativeButton(R.string.dialogCancel, null)
                .show();
    }

    void clickProfileImageText() {
        RegistProfilePermissionHelper.requestStoragePermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reading the request code and the grant results is left to the helper.
        RegistProfilePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * The first fix is named with the device Geocoder. A place it can't name in Japan leads to
     * the prefecture choice.
     */
    void startLocationUpdates() {
        if (getActivity() == null) {
            return;
        }
        // A new client and callback are created on every call and stored in the fields.
        fusedLocationClient = new FusedLocationProviderClient(getActivity());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Updates stop on the first result, so each lookup uses a single fix.
                fusedLocationClient.removeLocationUpdates(locationCallback);
                if (getActivity() == null) {
                    return;
                }
                Location location = locationResult.getLastLocation();
                try {
                    // Locale.JAPAN asks for place names in Japanese, and at most one address is
                    // requested.
                    List<Address> list = new Geocoder(getActivity(), Locale.JAPAN).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // A place is accepted only when the first result is in Japan and names an
                    // admin area; an empty list, another country, no admin area or an IOException
                    // all end in the prefecture dialog.
                    if (list.size() > 0 && "JP".equals(list.get(0).getCountryCode()) && list.get(0).getAdminArea() != null) {
                        Address found = list.get(0);
                        // Coordinates are kept only for an accepted place; the list path sets them
                        // back to "0.0".
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                        countryCode = "JP";
                        // Country C, area A and no locality give "C, A"; with locality L the
                        // result is "C, A, L".
                        address = found.getCountryName() + ", " + found.getAdminArea()
                                + (TextUtils.isEmpty(found.getLocality()) ? "" : ", " + found.getLocality());
                        addressText.setText(address);
                        return;
                    }
                } catch (IOException e) {
                    Logger.debugWithTag("Geocoder Exception", e.toString());
                }
                showPrefectureDialog();
            }
        };
        // Results are delivered on the current thread's looper, so this must run on a thread that
        // has one, such as the main thread.
        fusedLocationClient.requestLocationUpdates(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY), locationCallback, Looper.myLooper());
    }

    /**
     * Without location access the address can still be set by choosing a prefecture.
     */
    void onLocationNeverAskAgain() {
        showPrefectureDialog();
    }

    void onLocationPermissionDenied() {
        showPrefectureDialog();
    }

    private void showPrefectureDialog() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.textPrefecture)
                .setSingleChoiceItems(prefectures, prefectureIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tap is kept even if the dialog is then cancelled, so the next
                        // opening preselects it.
                        prefectureIndex = which;
                    }
                })
                .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countryCode = "JP";
                        // A place chosen from the list has no position, so any earlier fix is
                        // cleared.
                        latitude = "0.0";
                        longitude = "0.0";
                        // Row 47 is stored as its own text; any other row N becomes the fixed
                        // country prefix, a comma and prefectures[N].
                        address = prefectureIndex == 47 ? prefectures[47] : "日本, " + prefectures[prefectureIndex];
                        addressText.setText(address);
                    }
                })
                .setNegativeButton(R.string.dialogCancel, null)
                .show();
    }

    void onStoragePermissionGranted() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    /**
     * Never-ask-again and a plain denial show different messages, and neither opens the picker.
     */
    void onStorageNeverAskAgain() {
        AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogStoragePermissionMessage, R.string.dialogOk);
    }

    void onStoragePermissionDenied() {
        AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogStoragePermissionErrorMessage, R.string.dialogOk);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled picker or no data, keeps the image chosen
        // earlier.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            // The last path segment serves only as the label; the URI itself is read when saving.
            profileImageText.setText(imageUri.getLastPathSegment());
        }
    }

    /**
     * Each form value is sent as its own text/plain part.
     */
    private RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Reads the whole picked image into memory when saving; null from here, for no pick or a read
     * error, means the request is sent without an image.
     */
    private MultipartBody.Part imagePart() {
        if (imageUri == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(imageUri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals the end; a null stream leaves the body
            // empty.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            // The part name and file name are fixed, and the type is declared image/jpeg whatever
            // format the picked file has.
            return MultipartBody.Part.createFormData("profile1", "profile1.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
        } catch (IOException e) {
            Logger.debugWithTag("imagePart", e.toString());
            return null;
        }
    }

    void clickBtnRegist() {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).showLoading();
        // The arguments are evaluated before the call is queued, so imagePart reads the image on
        // the calling thread; nickname, height and self introduction come from the views as they
        // are at the click, and the null arguments are parts this form leaves out.
        apiService.registAllProfile(text(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY")),
                text(nicknameText.getText().toString()), text(address), text(countryCode), text(birthday),
                text(latitude), text(longitude), text(selfIntroductionText.getText().toString()),
                text(heightText.getText().toString()), text(String.valueOf(prof1Index)), text(String.valueOf(prof2Index)),
                null, null, null, null, imagePart(), null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseResponse(response.body());
                    // A first element of SUCCESS is enough; no further fields of the reply are
                    // read.
                    if (result.size() != 0 && result.get(0).equals("SUCCESS")) {
                        // The place just saved is stored so that the next opening of this form
                        // starts from it.
                        AppUtils.putPrefString(context, "PREFS", "PROFILE_COUNTRY_CD", countryCode);
                        AppUtils.putPrefString(context, "PREFS", "PROFILE_LATITUDE", latitude);
                        AppUtils.putPrefString(context, "PREFS", "PROFILE_LONGITUDE", longitude);
                        // Only a value of 1 moves to 2; any other REGIST_CD is left as it is.
                        if (AppUtils.getIntPref(context, "PREFS", "REGIST_CD") == 1) {
                            AppUtils.setPref(context, "PREFS", "REGIST_CD", 2);
                        }
                        AppUtils.showDialog(getActivity(), 0, R.string.textSaved, R.string.dialogOk);
                        return;
                    } else if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);
                        return;
                    }
                }
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }
}
