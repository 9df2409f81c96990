/*
 * Shows a list of options fetched from the server as radio buttons and passes the chosen option's
 * id to SecessionFragment under the key reasonId. onCreateView binds the views, installs the
 * selection listener and starts an asynchronous request keyed by the stored ONETIME_KEY
 * preference. Its callback builds one button per row through populateReasons. Each button's view
 * id is its position in reasonIds, which keeps selectedIndex and the list aligned, and
 * clickBtnSecession reads the id at that index.
 */
package info.band.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class SecessionSelectFragment extends g {

    public static final String TAG = "SecessionSelectFragment";

    @BindView(R.id.radioGroup) RadioGroup radioGroup;
    /**
     * Index into reasonIds of the checked button. It starts at 0, which matches the first button
     * that populateReasons checks.
     */
    private int selectedIndex = 0;
    /**
     * Server-supplied ids in row order: position i holds the id of the button whose view id is i.
     */
    private List<Integer> reasonIds = new ArrayList<>();

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.secession_select_fragment, container, false);

        unbinder = ButterKnife.bind(this, v);

        // When o() is null the bare view is returned, with no listener and no request, so the list
        // stays empty.
        if (o() == null) {
            return v;
        }
        final Context context = o().getApplicationContext();

        AppController appController = (AppController) o().getApplication();
        ApiService apiService = appController.getAppService();

        //  回答事項日入力値の変化に呼応する
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                // selectedId is the view id that populateReasons set to the reason's index in
                // reasonIds.
                selectedIndex = selectedId;
            }
        });

        // 進捗中状態にする
        ((MainActivity) o()).showLoading();

        // The request runs asynchronously, so the callbacks below may run after the view has gone;
        // that is why they return early.
        apiService.getSecessionOptions(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY")
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // When t() is true or o() is null the reply is dropped before the loading
                // indicator is hidden.
                if (t()) return;
                if (o() == null) return;

                // 進捗中状態解除
                ((MainActivity) o()).hideLoading();

                // failure stays true for an unsuccessful HTTP status or an empty parse result, and
                // both end in the generic error dialog.
                boolean failure = true;

                if (response.isSuccessful()) {
                    // エラーコード、成功フラグ
                    ArrayList<ArrayList<String>> result = AppUtils.parseRows(response.body());
                    if (result.size() != 0) {
                        // A first row whose first field is FAILED carries the server's message in
                        // its second field. Any other first value means the whole result is the
                        // option list.
                        if (result.get(0).get(0).equals("FAILED")) {
                            AppUtils.showMessageDialog(o(), R.string.dialogError, result.get(0).get(1), R.string.dialogOk);
                        } else {
                            populateReasons(result);
                        }
                        failure = false;
                    }
                }
                if (failure) {
                    AppUtils.showMessageResDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t()) return;
                if (o() == null) return;

                // 進捗中状態解除
                ((MainActivity) o()).hideLoading();

                AppUtils.showMessageResDialog(o(), R.string.dialogError, R.string.dialogErrorMessage,  R.string.dialogOk);
            }

        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Appends one button per non-empty row, with field 0 parsed as the integer id and field 1 as
     * the label. For rows [["3","A"],["7","B"]], reasonIds becomes [3,7] and the buttons get view
     * ids 0 and 1.
     */
    private void populateReasons(ArrayList<ArrayList<String>> result) {
        if (o() == null) {
            return;
        }
        for (int i = 0, l = result.size(); i < l; i++) {
            ArrayList<String> option = result.get(i);
            if (option.size() > 0) {
                reasonIds.add(Integer.valueOf(option.get(0)));
                RadioButton radioButton = new RadioButton(o());
                // Using the list position as the view id lets onCheckedChanged store a value that
                // can index reasonIds directly.
                radioButton.setId(reasonIds.size() - 1);
                radioButton.setText(option.get(1));
                radioButton.setTextColor(android.support.v4.content.ContextCompat.getColor(o(), R.color.Black1));
                radioGroup.addView(radioButton);
            }
        }
        // Checks the button with id 0, the first appended row, which also sets selectedIndex
        // through the listener.
        radioGroup.check(0);
    }

    /**
     * 戻るボタン
     */
    @OnClick(R.id.btnBack)
    public void clickBtnBack() {
        if (q() == null) return;
        q().popBackStack();
    }

    /**
     * 退会ボタン
     */
    @OnClick(R.id.btnSecession)
    public void clickBtnSecession() {
        // Does nothing until at least one option has loaded, so reasonIds.get below has an element
        // to read.
        if (q() == null || reasonIds.isEmpty()) return;
        // The pop is queued ahead of the replace transaction below, so the top back stack entry is
        // removed before SecessionFragment is added with its own entry.
        q().popBackStack();

        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = q().beginTransaction();
        fragment = new SecessionFragment();
        Bundle bundle = new Bundle();
        // With reasons loaded, selectedIndex is the checked button's index in reasonIds.
        bundle.putInt("reasonId", reasonIds.get(selectedIndex));
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.rootLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
