/*
 * Shows another user's profile, loaded by the userId fragment argument, and lets the viewer send a
 * message with an optional image, toggle a favorite, spend points to lift a limit or to open the
 * full image, and open billing. onCreateView reads the arguments and starts loadPoints and
 * getUserData in parallel. A successful getUserData reply goes to bindProfile, which fills the
 * views and calls loadThumbnail to fetch the image's point cost. Each reply is parsed by
 * AppUtils.parseResponse into a list whose first element is "SUCCESS" or "FAILED"; a "GERROR"
 * third element leads to the activity's point error dialog. Shared state ties the handlers
 * together: favorite against initialFavorite is reported back on exit, sending blocks double
 * sends, and attachmentPath is set by onActivityResult and cleared after a send.
 */
package info.band.app;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {

    public static final String TAG = "ProfileFragment";

    /**
     * Lookup tables for reply fields 7 to 10, which bindProfile parses as array indexes; for
     * example, a field 7 value of "2" shows profileParams1[2].
     */
    @BindArray(R.array.profileParams1)
    String[] profileParams1;
    @BindArray(R.array.profileParams2)
    String[] profileParams2;
    @BindArray(R.array.profileParams3)
    String[] profileParams3;
    @BindArray(R.array.profileParams4)
    String[] profileParams4;

    /**
     * View fields are bound in onCreateView and set to null by unbind in onDestroyView, which is
     * why several callbacks check a view for null before using it.
     */
    @BindView(R.id.sexIcon)
    ImageView sexIcon;
    @BindView(R.id.thumbnail)
    ImageView thumbnail;
    @BindView(R.id.btnAttachment)
    ImageView btnAttachment;

    @BindView(R.id.nicknameText)
    TextView nicknameText;
    @BindView(R.id.ageText)
    TextView ageText;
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
     * imageFilter and the imageBadge below are made visible only by loadThumbnail, and only when
     * the image costs more than zero points.
     */
    @BindView(R.id.imageFilter)
    TextView imageFilter;
    @BindView(R.id.imageBadge)
    TextView imageBadge;

    @BindView(R.id.message)
    EditText message;

    @BindView(R.id.tabPointText)
    TextView tabPointText;
    @BindView(R.id.tabFavoriteText)
    TextView tabFavoriteText;

    /**
     * Hidden when the hideInputForm argument is true, or after a successful send in send mode 0.
     */
    @BindView(R.id.inputForm)
    LinearLayout inputForm;

    /**
     * apiService and context are taken from the activity in onCreateView and used by every request
     * method for the one-time key lookup and the call itself.
     */
    private ApiService apiService;
    private Context context;

    /**
     * Read from the arguments with a default of 0; 0 stops setup with an error dialog before any
     * request is made.
     */
    private int userId;
    /**
     * Passed as-is to getUserData and to sendMessage's sendModeCd part; defaults to 1 when the
     * argument is absent.
     */
    private int sendMode;
    /**
     * Once true, through bindProfile or a successful unlockLimit, clickTabLimit returns
     * immediately.
     */
    private boolean limitLifted = false;
    /**
     * The price read from the action 14 reply in clickTabLimit and sent by unlockLimit.
     */
    private int limitCost = 0;
    /**
     * The favorite state as loaded by bindProfile; clickBtnBack compares it with favorite to
     * decide whether to report a change.
     */
    private boolean initialFavorite = false;
    private boolean favorite = false;
    /**
     * thumbnailUrl comes from reply field 13 and imageUrl from field 12; both stay empty when
     * field 13 is empty, so clickThumbnail then does nothing.
     */
    private String thumbnailUrl = "";
    private String imageUrl = "";
    /**
     * Points needed to open the full image, from the action 6 reply; above 0, clickThumbnail
     * charges them through usePoint first.
     */
    private int pointCount = 0;
    /**
     * Set from the action 9 reply before each send; in send mode 0 no lookup runs, so the value
     * sent is whatever it already holds, 0 unless changed.
     */
    private int messageCost = 0;
    /**
     * True from the moment a send starts until its last callback finishes, so extra taps on the
     * send button are ignored.
     */
    private boolean sending = false;
    /**
     * Empty means no picture part is attached; otherwise it is a local file path from
     * FilePathResolver.
     */
    private String attachmentPath = "";

    /**
     * Released in onDestroyView.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debugWithTag(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.profile_fragment, container, false);

        // Binding happens before any early return, so the view fields exist even when the
        // arguments are missing.
        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity or arguments, the plain layout is returned and no request is made.
        if (getActivity() == null || getArguments() == null)
            return rootView;

        apiService = ((AppController) getActivity().getApplication()).getAppService();
        context = getActivity().getApplicationContext();
        // An absent "userId" argument yields 0, handled just below.
        userId = getArguments().getInt("userId", 0);

        Logger.debugWithTag(TAG + ".userId", String.valueOf(userId));

        if (userId == 0) {
            AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return rootView;
        }

        // sendMode 0 marks the limit as already lifted, skips the cost lookup before sending, and
        // hides the input form after one successful send.
        sendMode = getArguments().getInt("messageSendCd", 1);

        // Hiding the form affects only the layout; send mode and the other tabs are unchanged.
        if (getArguments().getBoolean("hideInputForm", false))
            inputForm.setVisibility(View.GONE);

        // The root view must be focusable and focused to receive key events. The listener consumes
        // every key event and treats the release of any key as back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event is consumed, so keys reach nothing else; only ACTION_UP calls
                // clickBtnBack, so one press goes back once and not twice.
                if (event.getAction() == KeyEvent.ACTION_UP) clickBtnBack();
                return true;
            }
        });

        // The balance request is not awaited; its reply and the profile reply can arrive in either
        // order because each updates different views.
        loadPoints();

        ((MainActivity) getActivity()).showLoading();

        // The one-time key is read from the "PREFS" preferences under "ONETIME_KEY", the same
        // lookup every request in this class uses.
        apiService.getUserData(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), userId, sendMode, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply that arrives while the fragment is being removed or after it is detached
                // is dropped without hiding the loading indicator.
                if (isRemoving() || getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    ArrayList<String> resp = AppUtils.parseResponse(response.body());
                    if (resp.size() != 0) {
                        // A SUCCESS reply needs a second element before it is bound; FAILED with
                        // "GERROR" third shows the point error dialog with true, and any other
                        // FAILED shows the server's own message from the second element.
                        if (resp.get(0).equals("SUCCESS") && resp.size() > 1) {
                            bindProfile(resp);
                            ((MainActivity) getActivity()).hideLoading();
                            return;
                        } else if (resp.get(0).equals("FAILED") && resp.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).hideLoading();
                            ((MainActivity) getActivity()).showPointErrorDialog(true);
                            return;
                        } else if (resp.get(0).equals("FAILED")) {
                            ((MainActivity) getActivity()).hideLoading();
                            AppUtils.showDialog(getActivity(), R.string.dialogError, resp.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                ((MainActivity) getActivity()).hideLoading();
                // Reached on a non-2xx status, an empty parsed list, or a first element that is
                // neither SUCCESS nor FAILED.
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null)
                    return;
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });

        return rootView;
    }

    /**
     * Reads the reply by position: 1 nickname, 2 sex code, 3 address, 4 the value passed to
     * AppUtils.getAge, 5 self-introduction, 6 height, 7 to 10 array indexes, 12 and 13 image URLs,
     * 15 favorite flag, 16 limit flag.
     */
    private void bindProfile(ArrayList<String> list) {
        if (getActivity() == null)
            return;

        // A non-empty field 13 means a remote image; otherwise a placeholder is chosen by the sex
        // code, "1" picking the female drawable.
        if (!TextUtils.isEmpty(list.get(13))) {
            thumbnailUrl = list.get(13);
            imageUrl = list.get(12);
            // The image itself is loaded only after the action 6 reply succeeds, together with its
            // point cost.
            loadThumbnail();
        } else if (list.get(2).equals(String.valueOf(1))) {
            thumbnail.setImageResource(R.drawable.no_image_female);
        } else {
            thumbnail.setImageResource(R.drawable.no_image_male);
        }
        // The nickname is trimmed and set only when something is left, so a blank value keeps the
        // layout's text.
        if (!TextUtils.isEmpty(list.get(1).trim()))
            nicknameText.setText(list.get(1).trim());
        if (list.get(2).equals(String.valueOf(1)))
            sexIcon.setImageResource(R.drawable.women);
        else
            sexIcon.setImageResource(R.drawable.men);
        if (!TextUtils.isEmpty(list.get(4))) {
            String age = "";
            // A ParseException is printed and leaves age empty, so the age text keeps its layout
            // value; a result such as "25" is formatted through textAgeValue as the number 25.
            try {
                age = AppUtils.getAge(list.get(4));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(age)) {
                ageText.setText(getString(R.string.textAgeValue, Integer.valueOf(age)));
            }
        }
        if (!TextUtils.isEmpty(list.get(3)))
            addressText.setText(list.get(3));
        if (!TextUtils.isEmpty(list.get(6)))
            heightText.setText(getString(R.string.textHeightValue, Integer.valueOf(list.get(6))));
        if (!TextUtils.isEmpty(list.get(7)))
            prof1Text.setText(profileParams1[Integer.valueOf(list.get(7))]);
        if (!TextUtils.isEmpty(list.get(8)))
            prof2Text.setText(profileParams2[Integer.valueOf(list.get(8))]);
        if (!TextUtils.isEmpty(list.get(9)))
            prof3Text.setText(profileParams3[Integer.valueOf(list.get(9))]);
        if (!TextUtils.isEmpty(list.get(10)))
            prof4Text.setText(profileParams4[Integer.valueOf(list.get(10))]);
        // Set even when the field is empty, replacing any layout text.
        selfIntroductionText.setText(list.get(5).trim());
        // Field 16 equal to "1" or send mode 0 marks the limit as already lifted, so the limit
        // tab stops responding.
        if (list.get(16).equals("1") || sendMode == 0)
            limitLifted = true;
        // Both flags get the same value, so clickBtnBack reports nothing until the user toggles
        // the favorite.
        if (list.get(15).equals("1")) {
            favorite = true;
            initialFavorite = true;
            tabFavoriteText.setText(R.string.textFavoriteOn);
        } else {
            favorite = false;
            initialFavorite = false;
            tabFavoriteText.setText(R.string.textFavorite);
        }
    }

    /**
     * Asks for action 6 for this user; the reply's second element is the point cost of opening the
     * full image, and imageUrl is only used later by clickThumbnail.
     */
    private void loadThumbnail() {
        apiService.getActionPoint(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), 6, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                // The view is null once onDestroyView has unbound it.
                if (thumbnail == null)
                    return;

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseResponse(response.body());
                    if (list.size() > 1 && list.get(0).equals("SUCCESS")) {
                        // The rounded thumbnail is loaded only on a SUCCESS reply with a second
                        // element; otherwise nothing is loaded into thumbnail.
                        Picasso.with(getActivity()).load(thumbnailUrl).transform(new RoundedTransformationBuilder().borderWidth(0.0F).cornerRadiusDp(10.0F).oval(false).build())
                                .fit().into(thumbnail);
                        pointCount = Integer.valueOf(list.get(1));
                        // For example, a cost of 3 shows the filter and a badge formatted with 3,
                        // and a later tap on the thumbnail spends those 3 points.
                        if (pointCount > 0) {
                            imageFilter.setVisibility(View.VISIBLE);
                            imageBadge.setText(getString(R.string.textPointBadgeValue, pointCount));
                            imageBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only logged; the thumbnail, badge and pointCount stay as they were.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
            }
        });
    }

    /**
     * Shows the viewer's own point balance, read from index 17 of the getLoginUserData reply.
     */
    private void loadPoints() {
        if (getActivity() == null)
            return;

        apiService.getLoginUserData(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), 1).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                // Skips the update once views are unbound.
                if (tabPointText == null)
                    return;

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseResponse(response.body());
                    if (list.size() > 0 && list.get(0).equals("SUCCESS")) {
                        tabPointText.setText(getString(R.string.textPointValue, Integer.valueOf(list.get(17))));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only logged; the tab keeps its current text.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
            }
        });
    }

    /**
     * Spends limitCost, which clickTabLimit set from the action 14 reply just before the
     * confirmation dialog. On success limitLifted turns true, so the tab will not ask again.
     */
    private void unlockLimit() {
        if (getActivity() == null)
            return;

        ((MainActivity) getActivity()).showLoading();

        // Sends the quoted cost and the user; the server decides whether the viewer's points cover
        // it.
        apiService.sendFreeUser(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), limitCost, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                ((MainActivity) getActivity()).hideLoading();

                // SUCCESS lifts the limit and shows dialogMessage4; FAILED with "GERROR" shows the
                // point error dialog with false; any other FAILED shows the server's message.
                if (response.isSuccessful()) {
                    ArrayList<String> resp = AppUtils.parseResponse(response.body());
                    if (resp.size() != 0) {
                        if (resp.get(0).equals("SUCCESS")) {
                            limitLifted = true;
                            AppUtils.showDialog(getActivity(), 0, R.string.dialogMessage4, R.string.dialogOk);
                            return;
                        } else if (resp.get(0).equals("FAILED") && resp.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                            return;
                        } else if (resp.get(0).equals("FAILED")) {
                            AppUtils.showDialog(getActivity(), R.string.dialogError, resp.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null)
                    return;
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Registers this user as a favorite; on success only favorite changes, leaving initialFavorite
     * as loaded so clickBtnBack can tell that the state moved.
     */
    private void addFavorite() {
        if (getActivity() == null)
            return;

        ((MainActivity) getActivity()).showLoading();

        apiService.registFavorite(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                // Returns before touching the label once views are unbound.
                if (tabFavoriteText == null)
                    return;

                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> resp = AppUtils.parseResponse(response.body());
                    if (resp.size() != 0) {
                        // On SUCCESS the label switches to textFavoriteOn; FAILED shows the
                        // server's message from the second element.
                        if (resp.get(0).equals("SUCCESS")) {
                            favorite = true;
                            tabFavoriteText.setText(R.string.textFavoriteOn);
                            return;
                        } else if (resp.get(0).equals("FAILED")) {
                            AppUtils.showDialog(getActivity(), R.string.dialogError, resp.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null)
                    return;
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Mirrors addFavorite: on success favorite becomes false. Adding and then removing restores
     * favorite to initialFavorite, so going back reports no change.
     */
    private void removeFavorite() {
        if (getActivity() == null)
            return;

        ((MainActivity) getActivity()).showLoading();

        apiService.removeFavorite(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                if (tabFavoriteText == null)
                    return;

                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> resp = AppUtils.parseResponse(response.body());
                    if (resp.size() != 0) {
                        if (resp.get(0).equals("SUCCESS")) {
                            // The label returns to textFavorite.
                            favorite = false;
                            tabFavoriteText.setText(R.string.textFavorite);
                            return;
                        } else if (resp.get(0).equals("FAILED")) {
                            AppUtils.showDialog(getActivity(), R.string.dialogError, resp.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null)
                    return;
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Every field is a text/plain part; the message text is percent-encoded with Uri.encode first,
     * so "hi there" is sent as "hi%20there".
     */
    private void sendMessage() {
        RequestBody key = RequestBody.create(MediaType.parse("text/plain"), AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"));
        RequestBody user = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId));
        RequestBody sendModeCd = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sendMode));
        RequestBody pointValue = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(messageCost));
        RequestBody subject = RequestBody.create(MediaType.parse("text/plain"), Uri.encode(message.getText().toString()));
        MultipartBody.Part picture = null;

        if (attachmentPath.length() > 0) {
            File file = new File(attachmentPath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            picture = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
        }

        apiService.sendMessage(key, user, sendModeCd, pointValue, null, subject, picture, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                if (message == null)
                    return;

                // Cleared before any reply check, so a failed send can be retried.
                sending = false;

                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> resp = AppUtils.parseResponse(response.body());
                    if (resp.size() != 0) {
                        if (resp.get(0).equals("SUCCESS")) {
                            // A successful send empties the text, drops the attachment and resets
                            // its icon, so the next message starts with no picture.
                            message.getEditableText().clear();
                            attachmentPath = "";
                            btnAttachment.setImageResource(R.drawable.attachment);
                            // In send mode 0 the form closes after one message.
                            if (sendMode == 0)
                                inputForm.setVisibility(View.GONE);
                            AppUtils.showDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
                            return;
                        } else if (resp.get(0).equals("FAILED") && resp.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                            return;
                        } else if (resp.get(0).equals("FAILED")) {
                            AppUtils.showDialog(getActivity(), R.string.dialogError, resp.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null)
                    return;
                // Cleared so the user can retry after a network failure.
                sending = false;
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        Logger.debug(TAG + ".onActivityResult");

        // Only a RESULT_OK answer with request code 0, the code openFilePicker uses, is handled.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {

            Uri uri;
            if (requestCode == 0) {
                if (resultData == null)
                    return;
                uri = resultData.getData();
                if (uri != null) {
                    Logger.debugWithTag("uri", uri.toString());
                    // The content URI is turned into a file path; an empty result leaves
                    // attachmentPath as openFilePicker cleared it, so no picture is sent.
                    String path = FilePathResolver.getPath(getActivity(), uri);
                    if (!TextUtils.isEmpty(path)) {
                        attachmentPath = path;
                        btnAttachment.setImageResource(R.drawable.attachment_on);
                    }
                    Logger.debugWithTag("mAttachmentPath", attachmentPath);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results and this fragment to ProfilePermissionHelper.
        ProfilePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    void onPermissionDenied() {
        Logger.debug("OnPermissionDenied");
        // Shows a single-button dialog with the storage permission error text.
        AppUtils.showDialog(getActivity(), 0, R.string.dialogStoragePermissionErrorMessage, R.string.dialogOk);
    }

    void onNeverAskAgain() {
        Logger.debug("OnNeverAskAgain");
        if (getActivity() == null)
            return;
        // Offers a settings button that opens this app's details screen, built from a "package"
        // URI with the app's package name; cancel just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialogStoragePermissionMessage)
                .setPositiveButton(getString(R.string.dialogSetting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    void openFilePicker() {
        Logger.debug("getStorage");
        // Cleared before the picker opens, so a cancelled pick leaves no picture attached.
        attachmentPath = "";
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 0 ties the result to the branch in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @OnTouch
    public boolean touchBackground(MotionEvent event) {
        // Clears focus from the message field on each new touch; returning false leaves the event
        // unconsumed for other handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            message.clearFocus();
        return false;
    }

    @OnFocusChange
    public void focusChange(View v, boolean hasFocus) {
        // Hides the keyboard only when focus is lost, and only while attached to an activity.
        if (!hasFocus && getActivity() != null)
            AppUtils.hideKeyboard(getActivity(), v);
    }

    @OnClick
    public void clickBtnAttachment() {
        // Permission checking and the file picker flow go through ProfilePermissionHelper with
        // this fragment.
        ProfilePermissionHelper.requestStoragePermissions(this);
    }

    @OnClick
    public void clickBtnBack() {
        // Without a target fragment nothing happens, and that includes a hardware back press
        // routed here by the key listener.
        if (getFragmentManager() == null || getTargetFragment() == null)
            return;

        // For example, loaded as not favorite and then added gives favorite true, so the target
        // gets RESULT_OK with CHANGE_FAVORITE true under its own request code.
        if (initialFavorite != favorite) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("CHANGE_FAVORITE", true);
            getFragmentManager().popBackStack();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtras(bundle));
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Checks run in order: attached, not already sending, text not empty. Then loading starts and
     * sending is set before any request.
     */
    @OnClick
    public void clickBtnSendMessage() {
        if (getActivity() == null)
            return;

        if (sending)
            return;

        // An attachment alone is not enough; the text must not be empty.
        if (message.getText().length() == 0) {
            AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
            return;
        }

        sending = true;

        ((MainActivity) getActivity()).showLoading();

        // Send mode 0 skips the cost lookup and sends at once.
        if (sendMode == 0) {
            sendMessage();
            return;
        }

        // Action 9 returns the message cost, which is stored before sendMessage builds its parts.
        apiService.getActionPoint(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), 9, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    ArrayList<String> resp = AppUtils.parseResponse(response.body());
                    if (resp.size() != 0) {
                        if (resp.get(0).equals("SUCCESS") && resp.size() > 1) {
                            // Returning here skips the reset below, so loading and sending stay on
                            // until sendMessage's own callback ends them.
                            messageCost = Integer.valueOf(resp.get(1));
                            sendMessage();
                            return;
                        } else if (resp.get(0).equals("FAILED") && resp.size() > 1) {
                            AppUtils.showDialog(getActivity(), R.string.dialogError, resp.get(1), R.string.dialogOk);
                        } else {
                            AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        }
                    } else {
                        AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                } else {
                    AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }

                ((MainActivity) getActivity()).hideLoading();
                // Reached only when no send was started, so the button works again.
                sending = false;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null)
                    return;
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                sending = false;
            }
        });
    }

    /**
     * Picks the request from the local favorite flag, which only changes after the server
     * confirms.
     */
    @OnClick
    public void clickTabFavorite() {
        if (favorite) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    @OnClick
    public void clickTabLimit() {
        if (getActivity() == null)
            return;

        // Once lifted, taps do nothing and no request is sent.
        if (limitLifted)
            return;

        ((MainActivity) getActivity()).showLoading();

        // Action 14 returns the cost of lifting the limit; a non-cancelable dialog shows it, and
        // only Yes calls unlockLimit.
        apiService.getActionPoint(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), 14, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isRemoving() || getActivity() == null)
                    return;

                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> resp = AppUtils.parseResponse(response.body());
                    if (resp.size() != 0) {
                        if (resp.get(0).equals("SUCCESS") && resp.size() > 1) {
                            // Stored in the field so unlockLimit sends the same amount the dialog
                            // showed.
                            limitCost = Integer.valueOf(resp.get(1));
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getString(R.string.dialogMessage3, limitCost))
                                    .setPositiveButton(getString(R.string.dialogYes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            unlockLimit();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.dialogNo), null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        } else if (resp.get(0).equals("FAILED") && resp.size() > 1) {
                            AppUtils.showDialog(getActivity(), R.string.dialogError, resp.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (isRemoving() || getActivity() == null)
                    return;
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    @OnClick
    public void clickTabPoint() {
        if (getFragmentManager() == null)
            return;

        // Replaces the rootLayout content with the billing screen and adds the change to the back
        // stack, so back returns here.
        getFragmentManager().beginTransaction()
                .replace(R.id.rootLayout, new BillingFragment())
                .addToBackStack(null)
                .commit();
    }

    @OnClick
    public void clickThumbnail() {
        if (getActivity() == null || getFragmentManager() == null)
            return;

        // With no image URL, no image was returned, so the tap is ignored.
        if (imageUrl.length() == 0)
            return;

        // A positive cost is charged through usePoint with action 6 before the image opens; a cost
        // of 0 opens it directly.
        if (pointCount > 0) {
            ((MainActivity) getActivity()).showLoading();
            apiService.usePoint(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), 6, pointCount, userId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (isRemoving() || getActivity() == null)
                        return;
                    ((MainActivity) getActivity()).hideLoading();
                    if (response.isSuccessful()) {
                        ArrayList<String> list = AppUtils.parseResponse(response.body());
                        if (list.size() != 0) {
                            // The image screen is added on top of rootLayout, not replacing it,
                            // and it is on the back stack.
                            if (list.get(0).equals("SUCCESS")) {
                                FragmentTransaction t = getFragmentManager().beginTransaction();
                                Fragment f = new ImageViewFragment();
                                Bundle args = new Bundle();
                                args.putString("imageUrl", imageUrl);
                                f.setArguments(args);
                                t.add(R.id.rootLayout, f);
                                t.addToBackStack(null);
                                t.commit();
                                return;
                            } else if (list.get(0).equals("FAILED") && list.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            }
                            // Any other non-empty reply shows the second element as the error
                            // message.
                            AppUtils.showDialog(getActivity(), R.string.dialogError, list.get(1), R.string.dialogOk);
                            return;
                        }
                    }

                    AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                    if (isRemoving() || getActivity() == null)
                        return;
                    ((MainActivity) getActivity()).hideLoading();
                    AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            });
        } else {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            Fragment f = new ImageViewFragment();
            Bundle args = new Bundle();
            args.putString("imageUrl", imageUrl);
            f.setArguments(args);
            t.add(R.id.rootLayout, f);
            t.addToBackStack(null);
            t.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null; later callbacks rely on this through their null checks.
        unbinder.unbind();
    }
}
