/*
 * Shows one message fetched by id. onCreateView reads messageId from i() and requests the message
 * with the stored ONETIME_KEY. When the reply arrives, the callback fills in the message text and
 * a formatted send time. The first http or https link found in the text is kept in url, and
 * tapping the message opens it with ACTION_VIEW. Closing, through the close button or any key
 * release, pops the back stack and calls onActivityResult on k() when it is non-null.
 */
package info.band.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemChatFragment extends g {

    public static final String TAG = "SystemChatFragment";

    private Unbinder unbinder;

    /**
     * パターンに一致するurlを検索
     */
    final Pattern urlPattern = Pattern.compile(
        "(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",
        Pattern.CASE_INSENSITIVE);

    /**
     * Set only when the message text contains a match. It stays null otherwise, and clickMessage
     * then does nothing.
     */
    private String url;

    /**
     * システムメッセージ
     */
    @BindView(R.id.systemMessage) TextView systemMessage;
    @BindView(R.id.receiverDatetime) TextView receiverDatetime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.system_chat_fragment, container, false);

        unbinder = ButterKnife.bind(this, v);

        if (o() == null) {
            return v;
        }
        // Without arguments from i() there is no message id, so the view is returned with neither
        // a request nor an error dialog.
        if (i() == null) {
           return v;
        }
        ApiService apiService = ((AppController) o().getApplication()).getAppService();

        // 0 is both the default for a missing key and the rejected value, so an absent id shows
        // the generic error.
        int messageId = i().getInt("messageId", 0);
        if (messageId == 0) {
            AppUtils.showMessageResDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return v;
        }
        Logger.debugWithTag(TAG + ".messageId", String.valueOf(messageId));

        // The root must be focusable and focused for the key listener below to receive events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // The release of any key closes the screen. Returning true consumes all keys.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) clickBtnClose();
                return true;
            }
        });

        // 進捗中状態にする
        ((MainActivity) o()).showLoading();

        // メッセージ情報取得
        Callback<String> messageCallback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (t()) return;
                if (o() == null) return;

                // 進捗中状態解除
                ((MainActivity) o()).hideLoading();

                boolean failure = true;

                if (response.isSuccessful()) {
                    // エラーコード、レスポンス
                    ArrayList<ArrayList<String>> result = AppUtils.parseRows(response.body());
                    if (result.size() != 0) {
                        // FAILED with a message shows that message. Any other first row is read as
                        // the message itself, with field 3 as the text and field 4 as the send
                        // time.
                        if (result.get(0).get(0).equals("FAILED") && result.get(0).size() > 1) {
                            failure = false;
                            // msg[1]にエラーメッセージが返ってくる
                            AppUtils.showMessageDialog(o(), R.string.dialogError, result.get(0).get(1), R.string.dialogOk);
                        } else {
                            failure = false;
                            // A value of the form year/month/day hour:minute:second splits into
                            // three date parts and three time parts. Month, day and hour go
                            // through Integer.valueOf, so a month part of "07" becomes 7, while
                            // the minute string keeps its leading zero.
                            String sendDatetime[] = result.get(0).get(4).split(" ");
                            String date[] = sendDatetime[0].split("/");
                            String time[] = sendDatetime[1].split(":");
                            if (date.length == 3 && time.length == 3) {
                                receiverDatetime.setText(
                                    getString(R.string.textMessageDate, Integer.valueOf(date[1]), Integer.valueOf(date[2]), Integer.valueOf(time[0]), time[1]));
                            } else {
                                // When either split does not give three parts, characters 5 to 15
                                // of the raw value, 11 in all, are shown unformatted.
                                receiverDatetime.setText(result.get(0).get(4).substring(5, 16));
                            }
                            systemMessage.setText(result.get(0).get(3));
                            // Only the first match is kept, so later links in the text cannot be
                            // opened from the tap handler.
                            Matcher urlMatcher = urlPattern.matcher(result.get(0).get(3));
                            if (urlMatcher.find()) {
                                url = urlMatcher.group();
                            }
                        }
                    }
                }
                if (failure) {
                    AppUtils.showMessageResDialog(o(), R.string.dialogError, R.string.dialogErrorMessage,  R.string.dialogOk);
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
        apiService
            .getMessage(
                AppUtils.getPrefString(o().getApplication(), "PREFS", "ONETIME_KEY"),
                messageId,
                3,
                0)
            .enqueue(messageCallback);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.btnClose)
    public void clickBtnClose() {

        // Returns without closing when o() or q() is null.
        if (o() == null) {
            return;
        }

        if (q() == null) {
            return;
        }

        q().popBackStack();

        // フラグメントからアクティビティにデータを渡す場合
        if (k() != null) {
            // A blank Intent with RESULT_OK and request code l() is delivered by calling
            // onActivityResult on k() directly.
            k().onActivityResult(l(), Activity.RESULT_OK, new Intent());
        }
    }

    @OnClick(R.id.systemMessage)
    public void clickMessage() {
        // url stays null until a loaded message contains a link, so a tap before then does
        // nothing.
        if (url != null && url.length() > 0) {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // URI.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
