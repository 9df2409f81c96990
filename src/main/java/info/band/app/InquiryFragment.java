/*
 * Collects a free-text inquiry and posts it with apiService.sendInquiry, using the ONETIME_KEY
 * preference, while MainActivity shows a loading indicator. onCreateView binds the views and
 * fetches the api service and application context that clickBtnSend needs later. The reply is
 * parsed into a list: a first entry of SUCCESS shows a confirmation, FAILED with a second entry
 * shows that text, and a transport error, HTTP error or empty parse shows a generic error dialog.
 * Touch and focus handlers clear focus and hide the keyboard.
 */
package info.band.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InquiryFragment extends g {
    public static final String TAG = "InquiryFragment";

    @BindView(R.id.message)
    EditText message;

    private Context context;
    private ApiService apiService;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inquiry_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        if (getActivity() == null) {
            return rootView;
        }

        AppController appController = (AppController) getActivity().getApplication();
        apiService = appController.getAppService();
        context = getActivity().getApplicationContext();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnFocusChange
    public void focusChange(View view, boolean hasFocus) {
        // Acts only when focus is lost; gaining focus leaves the keyboard as it is.
        if (hasFocus || getActivity() == null) {
            return;
        }

        AppUtils.hideKeyboard(getActivity(), view);
    }

    @OnTouch
    public boolean touchBackground(MotionEvent event) {
        // Only ACTION_DOWN clears the message focus; returning false lets the touch go on to other
        // handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            message.clearFocus();
        }
        return false;
    }

    @OnClick
    public void clickBtnBack() {
        if (q() == null) {
            return;
        }

        q().popBackStack();
    }

    @OnClick
    public void clickBtnSend() {
        if (getActivity() == null) {
            return;
        }

        // An empty message is rejected here and no request is sent.
        if (message.getText().length() == 0) {
            // Input Error Dialog
            AppUtils.showDialog(getActivity(), R.string.dialogError, R.string.dialogMessage30, R.string.dialogOk);
            return;
        }

        ((MainActivity) getActivity()).showLoading();

        apiService.sendInquiry(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), message.getText().toString())
                .enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The callback can run after the fragment has lost its activity; in that case it
                // returns before touching the UI and leaves the loading indicator as it is.
                if (t() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseResponse(response.body());

                    if (result.size() != 0) {
                        if (result.get(0).equals("SUCCESS")) {
                            // The confirmation dialog gets a title id of 0; the message text stays
                            // in the field after a successful send.
                            AppUtils.showDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
                            return;
                        }
                        if (result.get(0).equals("FAILED") && result.size() > 1) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);
                        }
                        // Any other non-empty reply, including FAILED without a message, ends here
                        // with no dialog; the loading indicator was already hidden above.
                        return;
                    }

                }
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
