/*
 * Lets the user type a mail address and a password into two input dialogs and register them with
 * the server through ApiService.registMailAddress. Both are stored in "PREFS" only when the server
 * replies SUCCESS. onCreateView binds the views and fills in the saved address. The dialog OK
 * handlers update the mailAddress and password fields and their labels. clickBtnSave sends those
 * fields and shows MainActivity's loading indicator, and the async callback hides it and picks a
 * dialog to show. The binding made in onCreateView is released in onDestroyView.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MailAddressFragment extends g
{
    public static final String TAG = "MailAddressFragment";

    private Context appContext;
    private ApiService apiService;
    private Unbinder unbinder;

    /**
     * Holds the address loaded in onCreateView, replaced by the text from each confirmed address
     * dialog; clickBtnSave sends the current value.
     */
    private String mailAddress;
    /**
     * Starts empty and is never loaded from preferences, so saving stays blocked until a password
     * has been entered through the dialog.
     */
    private String password = "";

    @BindView(R.id.mailAddressText)
    TextView mailAddressText;
    @BindView(R.id.passwordText)
    TextView passwordText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mail_address_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // When o() is null the view is returned before apiService, appContext and mailAddress are
        // set, so those fields keep their defaults.
        if (o() == null)
            return view;

        apiService = ((AppController) o().getApplication()).getAppService();
        appContext = o().getApplicationContext();

        mailAddress = AppUtils.loadPreference(appContext, "PREFS", "MAIL_ADDRESS");

        // Only a non-empty saved address replaces the label text; an empty one leaves the label as
        // the layout defines it.
        if (mailAddress.length() > 0)
            mailAddressText.setText(mailAddress);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with ButterKnife.bind in onCreateView. The binder throws if it is unbound a second
        // time.
        unbinder.unbind();
    }

    @OnClick(R.id.btnBack)
    public void clickBtnBack()
    {
        if (q() == null)
            return;

        q().popBackStack();
    }

    @OnClick(R.id.btnSave)
    public void clickBtnSave()
    {
        if (o() == null)
            return;

        // Both values must be non-empty. For example, address "a@b" with an empty password shows
        // dialogMessage26 and sends no request.
        if (mailAddress.length() == 0 || password.length() == 0)
        {
            AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);
            return;
        }

        ((MainActivity) o()).showLoading();

        // The request sends the ONETIME_KEY from preferences with the address and password as they
        // are when the button is clicked.
        Call<String> call = apiService.registMailAddress(AppUtils.loadPreference(appContext, "PREFS", "ONETIME_KEY"), mailAddress, password);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply can arrive after the user has left this screen. Returning here on t()
                // or a null o() skips both hiding the loading indicator and showing any dialog.
                if (t() || o() == null)
                    return;

                ((MainActivity) o()).hideLoading();

                if (response.isSuccessful()) {
                    // The first element of the split body is the status. With FAILED, the second
                    // element is a message that is shown as it is.
                    ArrayList<String> data = AppUtils.splitResponse(response.body());

                    if (data.size() != 0) {
                        if (data.get(0).equals("SUCCESS")) {
                            // Preferences are updated only on SUCCESS, so a failed attempt keeps
                            // the address and password stored earlier.
                            AppUtils.savePreference(appContext, "PREFS", "MAIL_ADDRESS", mailAddress);
                            AppUtils.savePreference(appContext, "PREFS", "PASSWORD", password);

                            AppUtils.showDialog(o(), 0, R.string.dialogMessage27, R.string.dialogOk);
                            return;
                        } else if (data.get(0).equals("FAILED") && data.size() > 1) {
                            AppUtils.showDialog(o(), R.string.dialogError, data.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }
                // Reached on a non-2xx response, an empty split result, an unknown status, or
                // FAILED with no message.
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable error)
            {
                // The failure is logged before the lifecycle check, so it is recorded even when no
                // dialog can be shown.
                Logger.d("onFailure", " Throwable " + error.toString());

                if (t() || o() == null)
                    return;

                ((MainActivity) o()).hideLoading();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    @OnClick(R.id.mailAddressLayout)
    public void clickMailAddressLayout(View view)
    {
        // Inflates dialog_mail_address with the clicked row's dialogText view as parent. The
        // password dialog reuses the same layout.
        final View dialogView = v().inflate(R.layout.dialog_mail_address, (ViewGroup) view.findViewById(R.id.dialogText));

        ((EditText) dialogView.findViewById(R.id.text)).setText(mailAddress);
        ((EditText) dialogView.findViewById(R.id.text)).setSelection(mailAddress.length());

        // The dialog is not cancelable, so only OK or Cancel closes it. Cancel leaves mailAddress
        // unchanged. OK copies the text into the field and the label with no check, so an empty
        // entry is caught only later by clickBtnSave.
        AlertDialog dialog = new AlertDialog.Builder(o()).setCancelable(false).setTitle(R.string.textMailAddress).setView(dialogView).setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton)
            {
                mailAddress = ((EditText) dialogView.findViewById(R.id.text)).getText().toString();
                mailAddressText.setText(mailAddress);
            }

        }).setNegativeButton(a(R.string.dialogCancel), null).show();

        Window window = dialog.getWindow();

        // Asks for the soft keyboard to be shown while the dialog is open. getWindow can return
        // null, so it is checked first.
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @OnClick(R.id.passwordLayout)
    public void clickPasswordLayout(View view)
    {
        // Same flow as the address dialog, but it edits password. The confirmed text is written to
        // passwordText exactly as typed.
        final View dialogView = v().inflate(R.layout.dialog_mail_address, (ViewGroup) view.findViewById(R.id.dialogText));

        ((EditText) dialogView.findViewById(R.id.text)).setText(password);
        ((EditText) dialogView.findViewById(R.id.text)).setSelection(password.length());

        AlertDialog dialog = new AlertDialog.Builder(o()).setCancelable(false).setTitle(R.string.textPassword).setView(dialogView).setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton)
            {
                password = ((EditText) dialogView.findViewById(R.id.text)).getText().toString();
                passwordText.setText(password);
            }

        }).setNegativeButton(a(R.string.dialogCancel), null).show();

        Window window = dialog.getWindow();

        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
