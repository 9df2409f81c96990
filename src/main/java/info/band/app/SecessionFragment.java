/*
 * Lets the user confirm leaving the service for the reason id passed in the arguments.
 * onCreateView reads reasonId and shows an error dialog when it is 0. clickBtnSecession sends the
 * one-time key and reason through ApiService. A "SUCCESS" reply stores REGIST_CD 1 and shows a
 * dialog that calls finish() on o(), while failures show either the server's message or a generic
 * error. clickBtnBack pops the back stack.
 */
package info.band.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecessionFragment extends g {
    public final static String TAG = "SecessionFragment";
    private ApiService apiService;
    private Context context;
    /**
     * Read from the "reasonId" argument; 0 means no reason was passed.
     */
    private int reasonId;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secession_fragment, container, false);
        // Bound before the null checks so onDestroyView always finds an unbinder.
        unbinder = ButterKnife.bind(this, view);
        if (o() == null || i() == null) {
            return view;
        }
        apiService = ((AppController) o().getApplication()).getAppService();
        context = o().getApplicationContext();
        reasonId = i().getInt("reasonId", 0);
        // The error dialog is only a notice: the view is still returned, and clickBtnSecession can
        // still send a reason of 0.
        if (reasonId == 0) {
            AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        }
        return view;
    }

    @OnClick
    public void clickBtnBack() {
        if (q() == null) {
            return;
        }
        q().popBackStack();
    }

    @OnClick
    public void clickBtnSecession() {
        if (o() == null) {
            return;
        }
        ((MainActivity) o()).showLoading();
        // Sends the stored one-time key with the chosen reason.
        apiService.executeSecession(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                reasonId
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Replies arriving when t() is true or o() is null are dropped, and the loader
                // stays visible.
                if (t() || o() == null) {
                    return;
                }
                ((MainActivity) o()).hideLoading();
                if (response.isSuccessful()) {
                    // The body is split into fields, and field 0 carries the status.
                    ArrayList<String> responses = AppUtils.parseFields(response.body());
                    if (responses.size() == 0) {
                        AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }
                    // A "FAILED" reply needs a second field to show as the message; a bare
                    // "FAILED" fails both tests and ends in the generic error below.
                    if (responses.get(0).equals("FAILED") && responses.size() > 1) {
                        AppUtils.showMessageDialog(o(), R.string.dialogError, responses.get(1), R.string.dialogOk);
                    } else if (responses.get(0).equals("SUCCESS")) {
                        // REGIST_CD is set to 1 before the dialog, so it is stored even if the
                        // user never taps OK.
                        AppUtils.setPrefInt(context, "PREFS", "REGIST_CD", 1);
                        new AlertDialog.Builder(o())
                                .setMessage(R.string.dialogMessage32)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        o().finish();
                                    }
                                })
                                .show();
                    } else {
                        AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                } else {
                    AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                if (t() || o() == null) {
                    return;
                }
                ((MainActivity) o()).hideLoading();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
