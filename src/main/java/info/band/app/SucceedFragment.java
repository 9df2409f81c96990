/*
 * Collects an email address and a password through two input dialogs and sends them, with the
 * stored ONETIME_KEY, to the succeed endpoint. The entered values live in the mailAddress and
 * password fields and are echoed into their TextViews only when a dialog's OK is pressed. On a
 * SUCCESS reply, handleSuccess stores the returned UID, a new ONETIME_KEY and a REGIST_CD value,
 * then starts StartupActivity in a new task. A FAILED reply with a message shows that message, and
 * any other reply or a network failure shows a generic error dialog.
 */
package info.band.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * その他->継承の処理を担当するクラス
 */
public class SucceedFragment extends g {

    public static final String TAG = "SucceedFragment";
    private Unbinder unbinder;

    /**
     * Fragmentのコンテキスト
     */
    private Context context;

    /**
     * ApiService
     */
    private ApiService apiService;

    /**
     * 引き継ぎ設定ダイアログ
     */
    @BindView(R.id.mailAddressText) TextView mailAddressText;
    @BindView(R.id.passwordText) TextView passwordText;
    /**
     * Both start empty, so clickBtnSubmit rejects a submit until each value has been entered
     * through its dialog.
     */
    private String mailAddress = "";
    private String password = "";

    /**
     * fragmentのcreateView時に呼ばれるメソッド
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.succeed_fragment, container, false);

        unbinder = ButterKnife.bind(this, v);

        if (o() == null) {
            return v;
        }
        // apiService and context are set only past the check above. clickBtnSubmit and
        // handleSuccess read both for the request and for preference access.
        apiService = ((AppController)o().getApplication()).getAppService();
        context = o().getApplicationContext();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * 戻るボタン押下時の処理
     */
    @OnClick(R.id.btnBack)
    public void clickBtnBack() {
        if (q() == null) {
            return;
        }
        q().popBackStack();
    }

    /**
     * 送信ボタン押下時の処理
     */
    @OnClick(R.id.btnSubmit)
    public void clickBtnSubmit() {
        if (o() == null) {
            return;
        }

        // 入力チェック
        if (mailAddress.length() == 0 || password.length() == 0) {
            // An empty string in either field stops here with a dialog, before the loading
            // indicator is shown or any request is made.
            AppUtils.showMessageResDialog(o(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);
            return;
        }

        // 進捗中状態にする
        ((MainActivity) o()).showLoading();

        // apiのレスポンスを受ける処理
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // When t() is true or o() is null the reply is dropped, and the loading indicator
                // is left as it is.
                if (t()) return;
                if (o() == null) return;

                // 進捗中状態解除
                ((MainActivity) o()).hideLoading();

                // Cleared only for SUCCESS, or for FAILED with a message. A non-2xx status, an
                // empty parse or any other first field ends in the generic error dialog.
                boolean failure = true;

                if (response.isSuccessful()) {
                    // エラーコード
                    ArrayList<String> result = AppUtils.parseFields(response.body());
                    if (result.size() != 0) {
                        if (result.get(0).equals("SUCCESS")) {
                            failure = false;
                            // handleSuccess reads fields 1 to 3, so it expects a SUCCESS reply
                            // with at least four fields.
                            handleSuccess(result);
                        } else if (result.get(0).equals("FAILED") && result.size() > 1) {
                            failure = false;
                            AppUtils.showMessageDialog(o(), R.string.dialogError, result.get(1), R.string.dialogOk);
                        }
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
        };
        // apiのレスポンスを受ける
        apiService.succeed(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                mailAddress,
                password
        ).enqueue(callback);
    }

    /**
     * メールアドレス設定クリック時の処理
     */
    @OnClick(R.id.mailAddressLayout)
    public void clickMailAddressLayout(View view) {
        // ダイアログのレイアウト設定
        final View dialogView = v()
            .inflate(R.layout.dialog_mail_address, (ViewGroup) view.findViewById(R.id.dialogText));

        // メールアドレスダイアログ表示・入力内容表示
        ((EditText) dialogView.findViewById(R.id.text)).setText(mailAddress);
        ((EditText) dialogView.findViewById(R.id.text)).setSelection(mailAddress.length());

        // ダイアログ表示
        Window window = new AlertDialog.Builder(o())
            .setCancelable(false)
            .setTitle(R.string.textMailAddress)
            .setView(dialogView)
            .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // メールアドレス設定ダイアログでのOkボタン押下
                    mailAddress = ((EditText) dialogView.findViewById(R.id.text)).getText().toString();
                    // The stored value and its label change only on OK; Cancel leaves both as they
                    // were.
                    mailAddressText.setText(mailAddress);
                }
            })
            .setNegativeButton(a(R.string.dialogCancel), null)
            .show().getWindow();
        // getWindow can return null, so the keyboard mode is set only when a window exists.
        // ALWAYS_VISIBLE opens the keyboard as the dialog appears.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * パスワード設定クリック時の処理
     */
    @OnClick(R.id.passwordLayout)
    public void clickPasswordLayout(View view) {
        // ダイアログのレイアウト設定
        final View dialogView = v()
            .inflate(R.layout.dialog_mail_address, (ViewGroup) view.findViewById(R.id.dialogText));

        // パスワードダイアログ表示・入力内容表示
        ((EditText) dialogView.findViewById(R.id.text)).setText(password);
        ((EditText) dialogView.findViewById(R.id.text)).setSelection(password.length());

        // ダイアログ表示
        Window window = new AlertDialog.Builder(o())
            .setCancelable(false)
            .setTitle(R.string.textPassword)
            .setView(dialogView)
            .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // パスワード設定ダイアログでのOkボタン押下
                    password = ((EditText) dialogView.findViewById(R.id.text)).getText().toString();
                    // This dialog reuses the dialog_mail_address layout, and passwordText shows
                    // the password exactly as typed.
                    passwordText.setText(password);
                }
            })
            .setNegativeButton(a(R.string.dialogCancel), null)
            .show().getWindow();
        // Same keyboard handling as the address dialog.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Writes the reply to preferences before any UI work, so the new UID and ONETIME_KEY are saved
     * even when o() is null and no dialog appears. Field 1 is the UID and field 2 the ONETIME_KEY.
     * Field 3 selects REGIST_CD: "1" stores 2, and any other value stores 1.
     */
    private void handleSuccess(ArrayList<String> result) {

        AppUtils.putPrefString(context, "PREFS", "UID", result.get(1));
        AppUtils.putPrefString(context, "PREFS", "ONETIME_KEY", result.get(2));

        if (result.get(3).equals("1")) {
            AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 2);
        } else {
            AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 1);
        }

        if (o() == null) {
            return;
        }
        new AlertDialog.Builder(o())
            .setMessage(R.string.dialogMessage33)
            .setCancelable(false)
            .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // CLEAR_TOP with NEW_TASK starts StartupActivity at the root of a task, and
                    // o().finish() is then called so this screen is not returned to.
                    startActivity(new Intent(
                        o(),
                        StartupActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                    o().finish();
                }
            }).show();

    }

}
