/*
 * Shows a list of messages fetched from the server, keeping only rows of type 3, and lets the user
 * open or delete one. Each onResume() and each RESULT_OK reply to request code 0 call
 * fetchMessages(). That method sends an async request and hands the parsed rows to loadMessages(),
 * which rebuilds the shared messages list in place for the adapter to read. Item clicks open
 * SystemChatFragment with this fragment as target. Long clicks confirm and then call
 * deleteMessage(). Any key release or the close button pops the back stack and refreshes the
 * unread badges.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemMessageListFragment extends g {

    public static final String TAG = "SystemMessageListFragment";
    private ApiService apiService;
    private Context context;
    private Unbinder unbinder;
    private MessageListAdapter adapter;
    /**
     * The adapter uses this same instance as its backing list, so it is only cleared and refilled,
     * never replaced.
     */
    private List<MessageItem> messages = new ArrayList<>();

    @BindView(R.id.messageList)
    ListView messageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debugWithTag(TAG, "onCreateView");

        View view = inflater.inflate(info.band.app.R.layout.system_message_list_fragment, container, false);
        // Binds the annotated field and click handlers; onDestroyView() releases them through
        // unbinder.
        unbinder = ButterKnife.bind(this, view);

        // When o() is null, the view is returned with no adapter, service, context or key listener
        // set up.
        if (o() == null) return view;

        apiService = ((AppController) o().getApplication()).getAppService();
        context = o().getApplicationContext();

        // Taking focus lets the key listener below receive key events at all.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Every key event reaching this view is consumed; its release closes the screen.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The press half of a key stroke is consumed with no action, so one stroke closes
                // the screen once, on release.
                if (event.getAction() == KeyEvent.ACTION_UP) clickBtnClose();
                return true;
            }
        });

        // The adapter is built over the fragment's own messages list, which loadMessages() and
        // deleteMessage() change.
        adapter = new MessageListAdapter(o(), info.band.app.R.layout.system_message_list_item, messages);
        messageList.setAdapter(adapter);

        return view;
    }

    /**
     * The trailing numbers give the row column loadMessages() reads into each field; userId comes
     * from column 2, and sex stays -1 unless the row has a column 12.
     */
    class MessageItem {
        int messageId; // 0
        int messageType; // 1
        int userId = 0;
        String nickname; // 3
        String distance; // 4
        String extraText; // 5
        String timeText; // 6
        String text; // 7
        String thumbnailUrl; // 8
        int sex = -1; // 12
        boolean isOnline = false; // 9
        boolean isUnread = false; // 10
        boolean isReceived = false; // 11
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debugWithTag(TAG, "onActivityResult");

        // Nothing is reloaded when t() returns true or o() or q() is null.
        if (t() || o() == null || q() == null) return;

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Code 0 is the request code clickMessageList() gives SystemChatFragment, so a
                    // RESULT_OK from that chat reloads the list.
                    case 0:
                        fetchMessages();
                        break;
                }
                break;
        }
    }

    /**
     * Also called on any key release. The badges are refreshed after the pop, and the cast needs
     * o() to be a MainActivity.
     */
    @OnClick
    public void clickBtnClose() {

        if (o() == null || q() == null) return;

        q().popBackStack();

        ((MainActivity)o()).refreshUnreadBadges();
    }

    @OnItemClick
    public void clickMessageList(int position) {

        if (q() == null) return;

        FragmentTransaction transaction = q().beginTransaction();
        Fragment fragment = new SystemChatFragment();
        Bundle bundle = new Bundle();
        // position indexes messages directly; this works because the adapter and getCount() both
        // read that list.
        bundle.putInt("messageId", messages.get(position).messageId);
        fragment.setArguments(bundle);
        // Request code 0 is what onActivityResult() checks before reloading.
        fragment.setTargetFragment(this, 0);
        // add() keeps this fragment under the chat screen, and addToBackStack(null) lets
        // popBackStack() return to it.
        transaction.add(info.band.app.R.id.rootLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @OnItemLongClick
    public boolean longClickMessageList(final int position) {

        // setCancelable(false) blocks closing by back or outside taps, so only Yes, which deletes,
        // or No, which does nothing, closes the dialog.
        new AlertDialog.Builder(o())
                .setCancelable(false)
                .setTitle(info.band.app.R.string.dialogMessage12)
                .setPositiveButton(a(info.band.app.R.string.dialogYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteMessage(position);
                    }
                })
                .setNegativeButton(a(info.band.app.R.string.dialogNo), null)
                .show();

        // Returning true marks the long click as handled, so the item click does not also fire.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound field and listeners; a second unbind() throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (o() == null) return;

        // Reloads the list on every onResume() call, after the super call.
        fetchMessages();
    }

    /**
     * The loading indicator shown here is hidden in each callback path that passes its guard.
     */
    private void fetchMessages() {

        if (o() == null) return;

        ((MainActivity) o()).showLoading();

        // The one-time key is read from the PREFS preferences on every call and sent with 0 as the
        // second argument.
        Call<String> call = apiService.getAllMessages(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), 0);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A reply arriving while t() is true or o() is null is dropped without touching
                // the indicator.
                if (t() || o() == null) return;

                if (response.isSuccessful()) {
                    // The rows are loaded before the indicator is hidden.
                    loadMessages(AppUtils.parseRows(response.body()));
                    ((MainActivity) o()).hideLoading();
                } else {
                    ((MainActivity) o()).hideLoading();
                    // A non-success HTTP status shows the generic error dialog.
                    AppUtils.showDialog(o(), info.band.app.R.string.dialogError, info.band.app.R.string.dialogErrorMessage, info.band.app.R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || o() == null) return;
                ((MainActivity) o()).hideLoading();
                AppUtils.showDialog(o(), info.band.app.R.string.dialogError, info.band.app.R.string.dialogErrorMessage, info.band.app.R.string.dialogOk);
            }
        });
    }

    /**
     * Sends the id and type of the message at position. A SUCCESS first field removes the item. A
     * FAILED first field shows the server's second field. Any other reply, an empty body or an
     * error status falls through to the generic error dialog.
     */
    private void deleteMessage(final int position) {

        if (o() == null) return;

        ((MainActivity) o()).showLoading();

        Call<String> call = apiService.deleteMessages(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), messages.get(position).messageId, messages.get(position).messageType);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (t() || o() == null) return;

                ((MainActivity) o()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseFields(response.body());
                    if (result.size() != 0) {
                        if (result.get(0).equals("SUCCESS")) {
                            // ArrayAdapter.remove() removes from the shared messages list too, so
                            // the list and getCount() stay in step; the item is looked up by
                            // position again at this point.
                            adapter.remove(messages.get(position));
                            adapter.notifyDataSetChanged();
                            return;
                        } else if (result.get(0).equals("FAILED")) {
                            // A FAILED reply must carry the text to show in its second field; with
                            // one field, get(1) throws IndexOutOfBoundsException.
                            AppUtils.showDialogMessage(o(), info.band.app.R.string.dialogError, result.get(1), info.band.app.R.string.dialogOk);
                            return;
                        }
                    }
                }

                // Reached on an error status, an empty field list, or a first field other than
                // SUCCESS or FAILED.
                AppUtils.showDialog(o(), info.band.app.R.string.dialogError, info.band.app.R.string.dialogErrorMessage, info.band.app.R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (t() || o() == null) return;
                ((MainActivity) o()).hideLoading();
                AppUtils.showDialog(o(), info.band.app.R.string.dialogError, info.band.app.R.string.dialogErrorMessage, info.band.app.R.string.dialogOk);
            }
        });
    }

    /**
     * Being an inner class, it reads the fragment's messages list and o() directly.
     */
    public class MessageListAdapter extends ArrayAdapter<MessageItem> {

        MessageListAdapter(Context context, int resource, List<MessageItem> messages) {
            super(context, resource, messages);
        }

        public int getCount() {
            // Counts the same list passed to super, so the count matches getItem().
            return messages.size();
        }

        @Override
        public long getItemId(int position) {
            // The row id is the list position, not the message id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;

            // A recycled row carries the ViewHolder set in its tag when it was first inflated, so
            // each row's views are looked up only once.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                // Inflated with parent for layout parameters but not attached, as AdapterView rows
                // must be.
                view = v().inflate(info.band.app.R.layout.system_message_list_item, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }

            MessageItem item = getItem(position);

            // With no item or a null o(), a recycled row is returned still showing its previous
            // content.
            if (item == null || o() == null) return view;

            viewHolder.messageTime.setText(item.timeText);
            viewHolder.message.setText(item.text);
            // Both branches set the icon, colour and label, so a recycled row never keeps the
            // other state.
            if (item.isUnread) {
                viewHolder.unreadIcon.setImageResource(info.band.app.R.drawable.unread);
                viewHolder.unreadText.setTextColor(ContextCompat.getColor(o(), info.band.app.R.color.Red1));
                viewHolder.unreadText.setText(info.band.app.R.string.textUnread);
            } else {
                viewHolder.unreadIcon.setImageResource(info.band.app.R.drawable.readed);
                viewHolder.unreadText.setTextColor(ContextCompat.getColor(o(), info.band.app.R.color.White));
                viewHolder.unreadText.setText(info.band.app.R.string.textReaded);
            }

            return view;
        }

        /**
         * ButterKnife.bind() fills the four fields through the matching ViewHolder_ViewBinding;
         * the Unbinder it returns is discarded.
         */
        public class ViewHolder {
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            @BindView(R.id.messageTime)
            TextView messageTime;

            @BindView(R.id.message)
            TextView message;

            @BindView(R.id.unreadIcon)
            ImageView unreadIcon;

            @BindView(R.id.unreadText)
            TextView unreadText;
        }
    }

    /**
     * Rebuilds messages from parsed rows, keeping only type 3. Kept rows need at least 12 columns.
     * Integer.valueOf throws NumberFormatException on a non-numeric id, type, user id or sex
     * column.
     */
    private void loadMessages(ArrayList<ArrayList<String>> response) {

        if (o() == null) return;

        // Cleared in place because the adapter holds this very list.
        messages.clear();

        for (int i = 0; i < response.size(); i++) {

            ArrayList<String> r = response.get(i);

            // Only column 1 decides: rows with "3" are kept and all others skipped, so every kept
            // item has messageType 3.
            if (r.get(1).equals("3")) {
                MessageItem m = new MessageItem();

                m.messageId = Integer.valueOf(r.get(0));
                m.messageType = Integer.valueOf(r.get(1));
                // An empty user id column leaves userId at its default of 0.
                if (r.get(2).length() > 0) m.userId = Integer.valueOf(r.get(2));
                m.nickname = r.get(3).trim();
                m.distance = r.get(4);
                m.extraText = r.get(5);
                m.timeText = AppUtils.formatDateTime(r.get(6), o());
                m.text = r.get(7).trim();
                m.thumbnailUrl = r.get(8);
                if (r.get(9).equals("1")) m.isOnline = true;
                // Column 10 is inverted: "0" marks the message unread, and any other value, such
                // as "1", leaves it read.
                if (r.get(10).equals("0")) m.isUnread = true;
                if (r.get(11).equals("1")) m.isReceived = true;
                // Column 12 is optional: a 12-column row keeps sex at -1, while a 13-column row
                // with "1" sets it to 1.
                if (r.size() > 12) m.sex = Integer.valueOf(r.get(12));

                messages.add(m);
            }
        }

        // One notification after the whole rebuild; if no row had type 3, the list shows empty.
        adapter.notifyDataSetChanged();
    }
}
