/*
 * Shows one legal text, chosen by the articleCd argument and fetched from the server as HTML.
 * onCreateView sets the title, shows a blocking progress dialog and sends an async request. The
 * callbacks dismiss the dialog and either render the text with tappable links or show an error
 * dialog. A null o() or missing arguments pop the back stack at once; the close button also pops
 * it.
 */
package info.band.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.g;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsFragment extends g {

    public static final String TAG = "TermsFragment";
    private Unbinder unbinder;
    private CustomProgressDialog loadingDialog = null;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.content)
    TextView content;

    /**
     * Nulling the field after dismiss lets showLoadingDialog() build a new dialog next time.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showLoadingDialog() {
        // While a dialog is held nothing happens, so at most one exists; it can be closed only
        // from code, not by back or outside taps.
        if (loadingDialog == null) {

            loadingDialog = new CustomProgressDialog(o());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.terms_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (o() == null || i() == null) {
            if (q() != null) q().popBackStack();
            return view;
        }

        ApiService apiService = ((AppController) o().getApplication()).getAppService();

        // A missing articleCd reads as 0, the terms. Any code other than 0, 1 or 2 keeps the
        // layout's title but still requests that article.
        int articleCd = i().getInt("articleCd", 0);
        switch (articleCd) {
            case 0:
                title.setText(R.string.titleTerms);
                break;
            case 1:
                title.setText(R.string.titlePrivacyPolicy);
                break;
            case 2:
                title.setText(R.string.titleLaw);
                break;
        }

        // Lets links in the rendered HTML respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        showLoadingDialog();

        // The article is requested with the language fixed to "ja".
        Call<String> call = apiService.getUnauthArticle("ja", articleCd);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                dismissLoadingDialog();
                // The screen may have closed before the reply; its views are unbound then.
                if (content == null) return;

                if (response.isSuccessful()) {
                    ArrayList<String> responseArray = AppUtils.parseFields(response.body());
                    if (responseArray.size() != 0) {
                        // A reply counts only with exactly two fields, SUCCESS and then the text;
                        // any other shape ends in the error dialog.
                        if (responseArray.get(0).equals("SUCCESS") && responseArray.size() == 2) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Newlines become <br> because HTML rendering treats raw newlines
                                // as spaces; API 24 and later take the explicit legacy mode flag.
                                content.setText(Html.fromHtml(responseArray.get(1).replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                content.setText(Html.fromHtml(responseArray.get(1).replace("\n", "<br>")));
                            }
                            return;
                        }
                    }
                }

                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                dismissLoadingDialog();
                if (content == null) return;
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });

        return view;
    }

    @OnClick
    public void clickBtnClose() {
        if (q() != null) q().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls title and content, which the request callbacks test to see that the view is gone.
        unbinder.unbind();
    }
}
