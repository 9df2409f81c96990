/*
 * Lists messages that are fetched as CSV from the API service each time the fragment resumes. The
 * list is fetched again when a result with RESULT_OK and request code 0 arrives. Rows are parsed
 * into MessageItem objects kept in messageItems, which the adapter renders. Tapping a row pushes a
 * chat fragment onto the back stack with this fragment as its target. Long-pressing a row asks for
 * confirmation, then deletes that message on the server and removes it from the list. Network
 * callbacks check t() and o() before touching the UI, and a loading indicator on MainActivity
 * surrounds each request.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.g;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListFragment extends g {
    /**
     * Tag used in this fragment's debug logs.
     */
    public static final String TAG = MessageListFragment.class.getSimpleName();

    private Context context;
    private MessageListAdapter adapter;
    private Unbinder unbinder;
    private ApiService apiService;
    private Transformation imageOptions;
    /**
     * Shared by the adapter, the click handlers and the network callbacks. The positions passed to
     * the handlers index straight into this list, so it must match what the ListView shows.
     * updateMessages rebuilds it in place.
     */
    private List<MessageItem> messageItems = new ArrayList<>();

    /**
     * Set by MessageListFragment_ViewBinding in onCreateView and cleared by unbind in
     * onDestroyView.
     */
    @BindView(R.id.messageList) ListView messageList;

    /**
     * Picks the next fragment from the tapped item's messageTypeCd. Type 3 opens
     * SystemChatFragment with only the messageId. Any other type opens ChatFragment with userId,
     * messageTypeCd and messageId. This fragment is set as the target with request code 0, which
     * is the case onActivityResult reacts to.
     */
    @OnItemClick(R.id.messageList)
    public void clickMessageList(int position) {
        // Without the q() result there is nothing to start a transaction on, so the tap is
        // ignored.
        if (q() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = q().beginTransaction();
        Bundle args = new Bundle();
        Fragment nextFragment = null;
        if (messageItems.get(position).messageTypeCd == 3) {
            nextFragment = new SystemChatFragment();
        } else {
            nextFragment = new ChatFragment();
            args.putInt("userId", messageItems.get(position).userId);
            args.putInt("messageTypeCd", messageItems.get(position).messageTypeCd);
        }
        args.putInt("messageId", messageItems.get(position).messageId);
        nextFragment.setArguments(args);
        nextFragment.setTargetFragment(MessageListFragment.this, 0);
        // add, not replace, leaves this fragment in place beneath the chat, and addToBackStack
        // lets the back action return to it.
        fragmentTransaction.add(R.id.rootLayout, nextFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returning true consumes the long press, so the ordinary item click does not also fire.
     * Deletion runs only after the user picks Yes, and the dialog is not cancelable, so one of the
     * two buttons must be chosen.
     */
    @OnItemLongClick(R.id.messageList)
    public boolean longClickMessageList(final int position) {
        AlertDialog.Builder ad = new AlertDialog.Builder(o());
        ad.setCancelable(false);
        ad.setTitle(R.string.dialogMessage12);
        ad.setPositiveButton(a(R.string.dialogYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // position is captured when the dialog opens, and deleteMessage reads the item at
                // that index when Yes is pressed.
                deleteMessage(position);
            }
        });
        ad.setNegativeButton(a(R.string.dialogNo), null);
        ad.show();
        return true;
    }

    /**
     * Binds the views first. Only when o() is non-null does it get the API service and the
     * application context, mark tab 3 on MainActivity, and attach an adapter over the shared
     * messageItems list. No data is loaded here; onResume triggers the first fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.message_list_fragment, container,false);
        // The Unbinder is kept for onDestroyView. Binding comes before the o() check, so
        // messageList is set even when the method returns early.
        unbinder = ButterKnife.bind(this, view);
        if (o() == null) {
            return view;
        }

        apiService = ((AppController) o().getApplication()).getAppService();
        context = o().getApplicationContext();

        ((MainActivity)o()).updateTabs(3);

        // Built once here and shared by every row's Picasso load in getView.
        imageOptions = new RoundedTransformationBuilder().borderWidth(0.0F).cornerRadiusDp(300.0F).oval(false).build();

        adapter = new MessageListAdapter(o(), R.layout.message_list_item, messageItems);
        messageList.setAdapter(adapter);

        return view;
    }

    /**
     * Only RESULT_OK with request code 0 refreshes the badges and reloads the list; other results
     * and request codes do nothing. The same request code is passed to setTargetFragment in
     * clickMessageList. Calls that arrive while t() is true, or when o() or q() is null, are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithTag(TAG, "onActivityResult");
        if (t() || o() == null || q() == null) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        ((MainActivity) o()).refreshUnreadBadges();
                        fetchMessages();
                        break;
                }
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * Reloads on each resume, so returning to this screen shows fresh data and updated unread
     * badges.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (o() == null) {
            return;
        }
        ((MainActivity)o()).refreshUnreadBadges();
        fetchMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view bindings so messageList and its listeners are not used after the view is
        // gone. The adapter and messageItems are kept.
        unbinder.unbind();
    }

    /**
     * Built over messageItems. getCount reads the same list, so the adapter's size always follows
     * it.
     */
    public class MessageListAdapter extends ArrayAdapter<MessageItem> {
        MessageListAdapter(Context context, int textViewResourceId, List<MessageItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public int getCount() {
            // Counts the fragment's list directly rather than asking the superclass.
            return messageItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change whenever the list is reloaded.
            return position;
        }

        /**
         * If a recycled row is passed in, its ViewHolder is taken from the tag. Otherwise a new
         * row is inflated and a fresh holder is stored on it. Rows are recycled, so each choice
         * below overwrites what the previous item left in the row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder)convertView.getTag();
            } else {
                convertView = v().inflate(R.layout.message_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            final MessageItem item = getItem(position);
            // Without an item or an o() result, the row is returned without filling it.
            if (item == null || o() == null) {
                return convertView;
            }
            // With no URL, sex 1 picks the female placeholder. Any other value picks the male one,
            // including the default -1 used when a row has no column at index 12.
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                Picasso.with(o()).load(item.thumbnailUrl).transform(imageOptions).fit().into(holder.thumbnail);
            } else {
                if (item.sex == 1) {
                    holder.thumbnail.setImageResource(R.drawable.no_image_female);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.no_image_male);
                }
            }
            holder.nickname.setText(item.nickname);
            if (item.isReceived) {
                holder.messageTimeText.setText(R.string.textReceiveTime);
            } else {
                holder.messageTimeText.setText(R.string.textSendTime);
            }
            holder.messageTime.setText(item.messageTime);
            holder.distance.setText(item.distance);
            holder.message.setText(item.message);
            // There are three states. An unread item shows the unread icon with red text. A
            // received item that has been read shows the read icon with white text. A sent item
            // that is not unread clears both, for example a row whose column 10 is "1" and column
            // 11 is "0".
            if (item.isUnread) {
                holder.unreadIcon.setImageResource(R.drawable.unread);
                holder.unreadText.setTextColor(ContextCompat.getColor(o(), R.color.Red1));
                holder.unreadText.setText(R.string.textUnread);
            } else if (item.isReceived) {
                holder.unreadIcon.setImageResource(R.drawable.readed);
                holder.unreadText.setTextColor(ContextCompat.getColor(o(), R.color.White));
                holder.unreadText.setText(R.string.textReaded);
            } else {
                holder.unreadIcon.setImageResource(0);
                holder.unreadText.setText(null);
            }
            return convertView;
        }

        public class ViewHolder {
            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.nickname) TextView nickname;
            @BindView(R.id.message) TextView message;
            @BindView(R.id.messageTimeText) TextView messageTimeText;
            @BindView(R.id.messageTime) TextView messageTime;
            @BindView(R.id.distance) TextView distance;
            @BindView(R.id.unreadIcon) ImageView unreadIcon;
            @BindView(R.id.unreadText) TextView unreadText;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * One parsed row of the server CSV. userId stays 0 when column 2 is empty, and sex stays -1
     * when the row has only 12 columns.
     */
    class MessageItem {
        int messageId;
        int messageTypeCd;
        int userId = 0;
        String nickname;
        String distance;
        String extraText;
        String messageTime;
        String message;
        String thumbnailUrl;
        int sex = -1;
        boolean isOnline = false;
        boolean isUnread = false;
        boolean isReceived = false;
    }

    /**
     * Replaces the contents of messageItems with the parsed rows, skipping type 3, and then
     * notifies the adapter. Each row needs at least 12 columns, and the number columns go through
     * Integer.valueOf, so a non-numeric value throws. For example, a 12-column row with column 10
     * "0" and column 11 "1" gives an unread, received item with sex -1.
     */
    private void updateMessages(ArrayList<ArrayList<String>> csv) {
        if (o() == null) {
            return;
        }
        messageItems.clear();
        for (ArrayList<String> row : csv) {
                if (row.get(1).equals("3")) {
                    continue; // System messages are not shown in the list.
                }
                MessageItem item = new MessageItem();
                item.messageId = Integer.valueOf(row.get(0));
                item.messageTypeCd = Integer.valueOf(row.get(1));
                if (row.get(2).length()>0) {
                    item.userId = Integer.valueOf(row.get(2));
                }
                item.nickname = row.get(3).trim();
                item.distance = row.get(4);
                item.extraText = row.get(5);
                // Formatted once here, so getView shows the stored string as it is.
                item.messageTime = AppUtils.formatDateTime(row.get(6), o());
                item.message = row.get(7).trim();
                item.thumbnailUrl = row.get(8);
                if (row.get(9).equals("1")) { item.isOnline = true; }
                // Column 10 is a read flag: "0" marks the item unread, and any other value leaves
                // it read.
                if (row.get(10).equals("0")) { item.isUnread = true; }
                if (row.get(11).equals("1")) { item.isReceived = true; }
                if (row.size() > 12) {item.sex = Integer.valueOf(row.get(12));}
                messageItems.add(item);
        }
        // Needed because the list was changed directly rather than through the adapter's methods.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the one-time key from the "PREFS" preferences, with 0 as the second argument, and
     * enqueues the call. The callbacks run later, so each one first checks t() and o() and returns
     * when either check fails.
     */
    private void fetchMessages() {
        if (o() == null) {
            return;
        }
        ((MainActivity)o()).showLoading();
        Call<String> call = apiService.getAllMessages(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"), 0);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // This return happens before hideLoading, so the indicator is left as it is when
                // the fragment check fails.
                if(t() || o() == null) {
                    return;
                }
                // A successful body becomes the new list. Any other HTTP status gets the generic
                // error dialog.
                if (response.isSuccessful()) {
                    updateMessages(AppUtils.parseCsv(response.body()));
                    ((MainActivity)o()).hideLoading();
                } else {
                    ((MainActivity)o()).hideLoading();
                    AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure"," Throwable "+throwable.toString());
                if(t() || o() == null) {
                    return;
                }
                ((MainActivity)o()).hideLoading();
                AppUtils.showDialog(o(),R.string.dialogError,R.string.dialogErrorMessage,R.string.dialogOk);
            }
        });
    }

    /**
     * position must still be valid in messageItems when this runs. A "SUCCESS" first value removes
     * that same item object through the adapter. "FAILED" shows the server's message. Any other
     * outcome shows the generic error.
     */
    private void deleteMessage(final int position) {
        if (o() == null) {
            return;
        }
        ((MainActivity)o()).showLoading();
        // Both ids are read when the request is sent. The callback later removes that same item.
        final MessageItem item = messageItems.get(position);
        Call<String> call = apiService.deleteMessages(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"), item.messageId, item.messageTypeCd);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (t() || o() == null) {
                    return;
                }
                ((MainActivity) o()).hideLoading();
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseResult(response.body());
                    // An empty parsed result is treated as an error.
                    if (result.size() == 0) {
                        AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }
                    if (result.get(0).equals("SUCCESS")) {
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();
                        return;
                    } else if (result.get(0).equals("FAILED")) {
                        // On FAILED, the second value is used as the dialog text, so the result
                        // must then hold at least two entries.
                        AppUtils.showDialog(o(), R.string.dialogError, result.get(1), R.string.dialogOk);
                        return;
                    }
                }
                // Reached for non-success HTTP statuses and for first values other than SUCCESS or
                // FAILED.
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure"," Throwable "+throwable.toString());
                if (t() || o() == null) {
                    return;
                }
                ((MainActivity)o()).hideLoading();
                AppUtils.showDialog(o(),R.string.dialogError,R.string.dialogErrorMessage,R.string.dialogOk);
            }
        });
    }
}
