/*
 * Runs the startup request shown at launch. Once the view is created it reads the stored user id
 * and, if there is one, shows the activity's progress dialog and sends the init call. The callback
 * hides that dialog, requires a SUCCESS status and stores the one-time key from the reply. It then
 * starts MainActivity in a fresh task and passes on the notification or user extras from the
 * launching intent. Every failure ends in the same error dialog and stays on this screen.
 */
package info.band.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.g;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupFragment extends g {

    public static final String TAG = "StartupFragment";
    private Context context;
    private String uid;
    private Unbinder unbinder;
    private AppController appController;
    private ApiService apiService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.startup_fragment, container, false);
        unbinder = ButterKnife.bind(this, root);

        // With no host activity there is no application, preference store or dialog to use, so
        // only the bare view is returned.
        if (getActivity() == null)
            return root;

        appController = (AppController) getActivity().getApplication();
        apiService = appController.getAppService();
        context = getActivity().getApplicationContext();
        uid = AppUtils.getPreference(context, "PREFS", "UID");

        // With an empty or missing UID no request is built; only the error dialog appears and no
        // progress dialog is opened.
        if (TextUtils.isEmpty(uid)) {
            AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        } else {
            ((StartupActivity) getActivity()).showProgressDialog();
            sendStartupRequest();
        }

        return root;
    }

    // Releases the views bound in onCreateView.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    private void sendStartupRequest() {

        // The callback runs later, so the activity is checked again here before the
        // identification id is read.
        if (getActivity() == null) return;

        String identificationId = AppUtils.getIdentificationId(getActivity());

        // Only the uid is passed through encodeValue with 4. Location, user agent and advertising
        // id are sent as stored in preferences and the application object.
        Call<String> call = apiService.init(
                AppUtils.encodeValue(uid, 4),
                AppUtils.getPreference(context, "PREFS", "LATITUDE"),
                AppUtils.getPreference(context, "PREFS", "LONGITUDE"),
                AppUtils.getLanguage(), identificationId, AppUtils.getAppVersion(context),
                AppUtils.getPreference(context, "PREFS", "USER_AGENT"),
                appController.advertisingId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // If either guard returns, nothing below runs, including hiding the progress
                // dialog.
                if (t() || getActivity() == null) return;

                // ProgressDialog을 끝낸다.
                ((StartupActivity) getActivity()).hideProgressDialog();

                if (response.isSuccessful()) {
                    // 응답 메시지를 받는다.
                    final ArrayList<String> responseArray = AppUtils.splitResponse(response.body());

                    // The first element is the status; an empty list or any other first value
                    // counts as a server error.
                    if (responseArray.size() == 0 || !responseArray.get(0).equals("SUCCESS")) {
                        // 서버가 오류를 반환했다.
                        AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }

                    // The loop acts only at index 1. For a reply split as SUCCESS, k1, x, Notice,
                    // k1 is stored, x is skipped and Notice becomes the dialog message below. A
                    // bare SUCCESS has no key and ends in the error dialog.
                    if (responseArray.size() > 1) {
                        // Startup 정보를 설정한다.
                        final int size = responseArray.size();
                        for (int i = 1; i < size; i++) {
                            if (i == 1) {    // ONETIME_KEY
                                AppUtils.setPreference(context, "PREFS", "ONETIME_KEY", responseArray.get(i));
                            }
                        }
                    } else {
                        AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }

                    final Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    // Clearing the task leaves MainActivity as the only screen, so Back cannot
                    // return here.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    Intent passedIntent = getActivity().getIntent();

                    // The message pair is passed on only when messageId and type are both
                    // positive. A positive userId is used only when that pair is absent, so the
                    // two are never passed together.
                    if (passedIntent.getIntExtra("messageId", 0) > 0 &&
                            passedIntent.getIntExtra("type", 0) > 0) {
                        mainIntent.putExtra("messageId",
                                passedIntent.getIntExtra("messageId", 0));
                        mainIntent.putExtra("type",
                                passedIntent.getIntExtra("type", 0));
                    } else if (passedIntent.getIntExtra("userId", 0) > 0) {
                        mainIntent.putExtra("userId",
                                passedIntent.getIntExtra("userId", 0));
                    }

                    // A fourth element is shown as a notice that cannot be cancelled, and
                    // MainActivity opens only after it is confirmed.
                    if (responseArray.size() > 3) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(responseArray.get(3)).setCancelable(false)
                                .setPositiveButton(R.string.dialogYes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(mainIntent);
                                            }
                                        }).show();
                    } else {
                        startActivity(mainIntent);
                    }
                } else {
                    // An HTTP status outside the 2xx range gets the same error dialog as a failed
                    // server status.
                    AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // The throwable is logged before the guards, so the failure is recorded even when
                // the fragment is gone.
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());

                if (t() || getActivity() == null) return;

                // ProgressDialog을 끝낸다.
                ((StartupActivity) getActivity()).hideProgressDialog();

                AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });

    }
}
