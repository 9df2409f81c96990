/*
 * Shows one chat thread as a list and lets the user send text with an optional image or movie,
 * mark the other user as a favorite, report them or block them. Opening the screen runs a chain of
 * requests: the thread count, then the other user's id if none was passed, then that user's
 * profile fields, then the newest page of messages. One loading indicator spans the whole chain,
 * and its error branches hide it. addMessages prepends each page of rows to the messages list,
 * assuming pages of 50; ListAdapter renders that list directly, with a load-more row on top while
 * totalCount exceeds the rows fetched. page, favorite, reported, sending and the attachment fields
 * are written by network callbacks and read by click handlers, and most callbacks return early
 * when t() is true or o() is null.
 */
package info.band.app;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.g;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends g {
    /**
     * Prefix for the Logger tags used in this class.
     */
    public static final String TAG = ChatFragment.class.getSimpleName();

    @BindView(R.id.tabFavoriteText) TextView tabFavoriteText;
    @BindView(R.id.nicknameText) TextView nicknameText;
    @BindView(R.id.nicknameSuffix) TextView nicknameSuffix;
    @BindView(R.id.message) EditText message;
    @BindView(R.id.inputForm) LinearLayout inputForm;
    @BindView(R.id.btnAttachment) ImageView btnAttachment;
    @BindView(R.id.chatList) ListView chatList;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Assigned in onCreateView from o(), and used only to read the ONETIME_KEY and REGIST_CD
     * preferences.
     */
    private Context context;
    private ApiService api;
    /**
     * The list backing the adapter: the newest message is last, and index 0 holds the load-more
     * row whenever one is present.
     */
    private List<ChatMessage> messages;
    private ListAdapter adapter;
    /**
     * Built in onCreateView and applied by Picasso to each received-message thumbnail in getView.
     */
    private Transformation thumbnailOptions;
    private String profileImageUrl;
    /**
     * Read from the arguments; 0 stops setup with an error alert before any request is made.
     */
    private int messageId;
    /**
     * Chooses whether sending goes straight out or first asks getActionPoint, and sets the last
     * getChatUserData argument and ProfileFragment's messageSendCd.
     */
    private int messageType;
    /**
     * The last value returned by getActionPoint, sent as text with every message; it stays 0 until
     * such a reply arrives.
     */
    private int messageCost;
    /**
     * Index chosen in the attachment dialog: 0 means image, and any other index means movie. It
     * persists between picks as the preselected choice.
     */
    private int attachmentType;
    /**
     * An empty string means no attachment. onActivityResult sets it; pickAttachment and a
     * successful send clear it.
     */
    private String attachmentPath;
    /**
     * True from the moment a send starts until its reply or failure is handled, so taps in between
     * are ignored.
     */
    private boolean sending;
    /**
     * The other user in the thread. 0 means unknown and makes fetchMessageInfo call fetchUserId
     * first.
     */
    private int userId;
    /**
     * 1 selects the female placeholder thumbnail; any other value selects the male one.
     */
    private int gender;
    /**
     * Message count from getThreadCounts, compared in addMessages with (page + 1) * 50 to decide
     * whether a load-more row is needed.
     */
    private int totalCount;
    /**
     * Zero-based index of the oldest page loaded so far, where 0 is the newest page.
     */
    private int page;
    /**
     * Current favorite state, changed only after the server confirms an add or remove.
     */
    private boolean favorite;
    /**
     * The favorite state as fetchUserInfo loaded it; clickBtnBack compares it with favorite.
     */
    private boolean favoriteInitial;
    /**
     * Set from profile field 6 or after a successful report, and switches clickBtnWarning to offer
     * deletion only.
     */
    private boolean reported;
    /**
     * Item chosen in the report list, reset to 0 each time that dialog opens.
     */
    private int reportIndex;

    /**
     * Starting values only. onCreateView replaces this messages list with a fresh one and builds
     * the adapter on that one.
     */
    public ChatFragment() {
        messages = new ArrayList<>();
        profileImageUrl = "";
        messageCost = 0;
        attachmentType = 0;
        attachmentPath = "";
        sending = false;
        userId = 0;
        totalCount = 0;
        page = 0;
        favorite = false;
        favoriteInitial = false;
        reported = false;
        reportIndex = 0;
    }

    /**
     * One list row, built by addMessages. received selects the receiver layout. On a received row,
     * locked makes a tap on the text open BillingFragment. loadMore marks the synthetic top row,
     * whose other fields stay null.
     */
    class ChatMessage {
        String text;
        String datetime;
        String imageUrl;
        String movieUrl;
        boolean received;
        boolean locked;
        boolean loadMore;

        public ChatMessage() {
            received = false;
            locked = false;
            loadMore = false;
        }
    }

    /**
     * Renders messages in three row shapes: a load-more button, a received message with a
     * thumbnail, or a sent message. Either message shape may offer image and movie buttons.
     */
    public class ListAdapter extends ArrayAdapter<ChatMessage> {
        public ListAdapter(Context context, int resource, List<ChatMessage> objects) {
            super(context, resource, objects);
        }

        /**
         * Every row reports itself as disabled, so the ListView gives no item click or selection
         * highlight. Taps work only through the child listeners set in getView.
         */
        @Override
        public boolean isEnabled(int position) { return false; }

        /**
         * Counts the fragment's messages field, which is the same list the adapter was built on in
         * onCreateView.
         */
        @Override
        public int getCount(){ return messages.size(); }

        /**
         * Ids are positions, so they shift whenever an older page is prepended.
         */
        @Override
        public long getItemId(int position){
            return position;
        }

        /**
         * Reuses convertView when one is given, so each row kind must reset what a recycled view
         * may carry. Both layouts and btnNext get their visibility on every path, as do the image
         * and movie buttons of whichever layout is shown. Click handlers look up
         * messages.get(position) at click time, not the chatMessage fetched here.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else {
                // New rows get a ViewHolder stored as the view's tag, which the reuse branch above
                // reads back.
                convertView = v().inflate(R.layout.chat_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ChatMessage chatMessage = getItem(position);
            // A null item skips all binding, and the view is returned as it stands.
            if (chatMessage != null) {
                if (chatMessage.loadMore) {
                    viewHolder.senderLayout.setVisibility(View.GONE);
                    viewHolder.receiverLayout.setVisibility(View.GONE);
                    viewHolder.btnNext.setVisibility(View.VISIBLE);
                    viewHolder.btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No fetch is made without o(). The showLoading below is matched by
                            // the hideLoading that fetchMessages calls on success and on each
                            // error branch.
                            if (o() == null) return;

                            ((MainActivity) o()).showLoading();
                            // page is advanced before the fetch, and stepped back if it fails.
                            // addMessages then drops the old load-more row and prepends the
                            // older page.
                            ++page;
                            fetchMessages();
                        }
                    });
                }
                else {
                    if (chatMessage.received) {
                        viewHolder.senderLayout.setVisibility(View.GONE);
                        viewHolder.receiverLayout.setVisibility(View.VISIBLE);
                        // A non-empty profileImageUrl from fetchUserInfo is loaded through
                        // Picasso, scaled by fit() to the thumbnail view and rounded by
                        // thumbnailOptions. An empty one falls back to a placeholder.
                        if (profileImageUrl.length() > 0) {
                            Picasso.with(o()).load(profileImageUrl).transform(thumbnailOptions).fit().into(viewHolder.receiverThumbnail);
                        }
                        else {
                            // gender 1 picks the female placeholder. Any other value picks the
                            // male one, including 0 before fetchUserInfo has set it.
                            if (gender == 1) {
                                viewHolder.receiverThumbnail.setImageResource(R.drawable.no_image_female);
                            }
                            else {
                                viewHolder.receiverThumbnail.setImageResource(R.drawable.no_image_male);
                            }
                        }
                        // Tapping the thumbnail goes through openProfile, so the registration
                        // check there applies as well.
                        viewHolder.receiverThumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openProfile();
                            }
                        });

                        viewHolder.receiverDatetime.setText(chatMessage.datetime);
                        // The text is trimmed only for display; the stored message keeps its
                        // whitespace.
                        viewHolder.receiverMessage.setText(chatMessage.text.trim());
                        // Tapping a locked received message adds BillingFragment over rootLayout
                        // on the back stack, so Back returns to this chat. The q() check keeps the
                        // tap from doing anything when q() is null.
                        if (chatMessage.locked) {
                            viewHolder.receiverMessage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (q() == null) return;

                                    q().beginTransaction()
                                            .add(R.id.rootLayout, new BillingFragment())
                                            .addToBackStack(null)
                                            .commit();
                                }
                            });
                        }
                        // TextUtils.isEmpty treats null and "" alike, so a row without an image
                        // hides the button even on a recycled view that showed one.
                        if (!TextUtils.isEmpty(chatMessage.imageUrl)) {
                            viewHolder.btnReceiverImage.setVisibility(View.VISIBLE);
                            viewHolder.btnReceiverImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (q() == null) return;

                                    FragmentTransaction transaction = q().beginTransaction();
                                    Fragment fragment = new ImageViewFragment();
                                    Bundle bundle = new Bundle();
                                    // ImageViewFragment receives the URL under the "imageUrl"
                                    // argument key.
                                    bundle.putString("imageUrl", messages.get(position).imageUrl);
                                    fragment.setArguments(bundle);
                                    transaction.add(R.id.rootLayout, fragment);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            });
                        }
                        else {
                            viewHolder.btnReceiverImage.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(chatMessage.movieUrl)) {
                            viewHolder.btnReceiverMovie.setVisibility(View.VISIBLE);
                            viewHolder.btnReceiverMovie.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
                                    a(intent);
                                }
                            });
                        }
                        else {
                            viewHolder.btnReceiverMovie.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // Sent messages use the sender layout, which has no thumbnail and no
                        // locked handling.
                        viewHolder.senderLayout.setVisibility(View.VISIBLE);
                        viewHolder.receiverLayout.setVisibility(View.GONE);

                        viewHolder.senderDatetime.setText(chatMessage.datetime);
                        viewHolder.senderMessage.setText(chatMessage.text.trim());
                        if (!TextUtils.isEmpty(chatMessage.imageUrl)) {
                            viewHolder.btnSenderImage.setVisibility(View.VISIBLE);
                            viewHolder.btnSenderImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (q() == null) return;

                                    FragmentTransaction transaction = q().beginTransaction();
                                    Fragment fragment = new ImageViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("imageUrl", messages.get(position).imageUrl);
                                    fragment.setArguments(bundle);
                                    transaction.add(R.id.rootLayout, fragment);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            });
                        }
                        else {
                            viewHolder.btnSenderImage.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(chatMessage.movieUrl)) {
                            viewHolder.btnSenderMovie.setVisibility(View.VISIBLE);
                            viewHolder.btnSenderMovie.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
                                    a(intent);
                                }
                            });
                        }
                        else {
                            viewHolder.btnSenderMovie.setVisibility(View.GONE);
                        }
                    }
                    // Hidden for every real message row, because a recycled view may last have
                    // shown the load-more row.
                    viewHolder.btnNext.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Holds one row's child views. ButterKnife fills them through the generated binding class,
         * and the holder lives in the row view's tag.
         */
        public class ViewHolder {
            @BindView(R.id.senderLayout) LinearLayout senderLayout;
            @BindView(R.id.btnSenderImage) TextView btnSenderImage;
            @BindView(R.id.btnSenderMovie) TextView btnSenderMovie;
            @BindView(R.id.senderMessage) TextView senderMessage;
            @BindView(R.id.senderDatetime) TextView senderDatetime;
            @BindView(R.id.receiverLayout) LinearLayout receiverLayout;
            @BindView(R.id.receiverThumbnail) ImageView receiverThumbnail;
            @BindView(R.id.btnReceiverImage) TextView btnReceiverImage;
            @BindView(R.id.btnReceiverMovie) TextView btnReceiverMovie;
            @BindView(R.id.receiverMessage) TextView receiverMessage;
            @BindView(R.id.receiverDatetime) TextView receiverDatetime;
            @BindView(R.id.btnNext) TextView btnNext;

            /**
             * The Unbinder returned by bind is not kept, so these fields stay set for the holder's
             * whole life.
             */
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Inflates the layout, reads messageId, messageTypeCd and userId from i(), attaches the
     * adapter and starts fetchMessageInfo. If o() or i() is null, or messageId is 0, the view is
     * returned without an adapter or any fetch; the 0 case also shows an error alert.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        // Binding comes before the early returns, so unbinder is set whenever the view exists. The
        // onDestroyView() override below unbinds it without a check.
        unbinder = ButterKnife.bind(this, view);

        if (o() == null || i() == null) return view;

        // api and context are set only past this point, and the fetch, send, favorite and report
        // methods use both.
        api = ((AppController)o().getApplication()).getAppService();
        context = o().getApplicationContext();

        messageId = i().getInt("messageId", 0);
        if (messageId == 0) {
            AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return view;
        }
        // Missing keys read as 0. A userId of 0 makes fetchMessageInfo look the user up through
        // fetchUserId.
        messageType = i().getInt("messageTypeCd", 0);
        userId = i().getInt("userId", 0);
        Logger.debugWithTag(TAG + ".messageId", String.valueOf(messageId));

        // A rounded transform with a 300dp corner radius and no border, used for each received
        // thumbnail in getView.
        thumbnailOptions = new RoundedTransformationBuilder().borderWidth(0.0f).cornerRadiusDp(300.0f).oval(false).build();

        // The root view must be focusable and focused to receive key events. Every key event it
        // gets is then consumed, and its release routed to clickBtnBack.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) clickBtnBack();
                return true;
            }
        });

        // The adapter is built on this new list. addMessages and sendMessage later change the list
        // in place, and the adapter sees those changes because getCount and getItem read the same
        // object.
        messages = new ArrayList<ChatMessage>();
        adapter = new ListAdapter(o(), R.layout.chat_list_item, messages);
        chatList.setAdapter(adapter);

        // Page 0 is the newest page, so a re-created view always starts from the latest messages.
        page = 0;
        messages.clear();

        // Starts the load chain. The loading indicator shown there stays up until fetchMessages
        // finishes or an error alert appears.
        fetchMessageInfo();

        return view;
    }

    /**
     * Acts only on a RESULT_OK result with request code 0, which is the document picker from
     * pickAttachment. Cancelled results and other codes, such as the 1 given to ProfileFragment,
     * change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG + ".onActivityResult");

        if (resultCode == android.app.Activity.RESULT_OK && o() != null) {
            if (requestCode == 0) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Logger.debugWithTag("uri", uri.toString());

                        // FilePathResolver turns the content Uri into a file path that sendMessage
                        // reads. An empty result leaves attachmentPath as pickAttachment left it,
                        // empty, so the attachment icon switches on only when a path was found.
                        String path = FilePathResolver.getPath(o(), uri);
                        if (!TextUtils.isEmpty(path)) {
                            attachmentPath = path;
                            btnAttachment.setImageResource(R.drawable.attachment_on);
                        }

                        Logger.debugWithTag("mAttachmentPath", attachmentPath);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this fragment, the request code and the grant results on to
        // StoragePermissionHelper.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    void showPermissionDenied() {
        Logger.debug("OnPermissionDenied");
        // This alert passes 0 in the title argument, where the other alerts pass
        // R.string.dialogError.
        AppUtils.showAlert(o(), 0, R.string.dialogStoragePermissionErrorMessage, R.string.dialogOk);
    }

    /**
     * Explains that storage access is needed and offers a button to this app's details screen in
     * system settings. Cancel just closes the dialog. The method returns at once when o() is null.
     */
    void showNeverAskAgain() {
        Logger.debug("OnNeverAskAgain");

        if (o() == null) return;

        new AlertDialog.Builder(o())
                .setMessage(R.string.dialogStoragePermissionMessage)
                .setPositiveButton(a(R.string.dialogSetting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: Uri built from o().getPackageName() points the settings
                        // screen at this app.
                        intent.setData(Uri.fromParts("package", o().getPackageName(), null));
                        a(intent);
                    }
                })
                .setNegativeButton(a(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Clears any earlier attachment, then lets the user choose image (index 0) or movie from
     * R.array.selectAttachment. On OK it opens the system document picker with request code 0,
     * which onActivityResult handles.
     */
    void pickAttachment() {
        Logger.debug("getStorage");

        attachmentPath = "";

        new AlertDialog.Builder(o())
                .setSingleChoiceItems(R.array.selectAttachment, attachmentType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tap stores the choice at once, so a choice made before Cancel still
                        // sticks and is preselected next time.
                        attachmentType = which;
                    }
                })
                .setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setType((attachmentType == 0) ? "image/*" : "video/*");
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // startActivityForResult called on the fragment delivers the result to
                        // this fragment's onActivityResult.
                        startActivityForResult(intent, 0);

                    }
                })
                .setNegativeButton(a(R.string.dialogCancel), null)
                .show();
    }

    /**
     * First step of the load chain. getThreadCounts returns the thread's total message count,
     * which decides whether load-more rows appear. A count of 0 ends the chain with an error
     * alert; otherwise userId selects fetchUserId or fetchUserInfo as the next step. A FAILED
     * reply shows its item 1 as the alert text. Any other reply, or an HTTP error, gets the
     * generic error alert.
     */
    private void fetchMessageInfo() {
        if (o() == null) return;

        ((MainActivity) o()).showLoading();

        // Every api call here passes the ONETIME_KEY string from the PREFS preferences as its
        // first argument.
        api.getThreadCounts(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), messageId, messageType)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        // When t() is true or o() is null, the reply is dropped without hiding the
                        // indicator or touching any view.
                        if (t() || o() == null) return;

                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.parseResult(response.body());

                            if (items.size() != 0) {
                                if (items.get(0).equals("SUCCESS") && items.size() > 1) {
                                    // For example, a reply of "120" sets totalCount to 120. Pages
                                    // 0 and 1 then end with a load-more row (120 > 50, 120 > 100),
                                    // and page 2 does not (120 > 150 is false).
                                    totalCount = Integer.valueOf(items.get(1));
                                    if (totalCount == 0) {
                                        ((MainActivity) o()).hideLoading();
                                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                                        return;
                                    }
                                    if (userId == 0) {
                                        fetchUserId();
                                    } else {
                                        fetchUserInfo();
                                    }
                                    // This return keeps the loading indicator up for the next
                                    // request in the chain.
                                    return;
                                } else if (items.get(0).equals("FAILED") && items.size() > 1) {
                                    ((MainActivity) o()).hideLoading();
                                    AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                        }

                        ((MainActivity) o()).hideLoading();
                        // Reached for a non-success HTTP response, an empty parse, or a first item
                        // that is neither SUCCESS nor FAILED followed by a second item.
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure",  " Throwable " + throwable.toString());
                        if (t() || o() == null) return;

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    /**
     * Looks up the other user's id for this thread when no userId argument was given, stores it
     * and continues with fetchUserInfo. The loading indicator stays shown on that path.
     */
    private void fetchUserId() {
        api.getMessageUserId(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), messageId, messageType)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (t() || o() == null) return;

                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.parseResult(response.body());

                            if (items.size() != 0) {
                                if (items.get(0).equals("SUCCESS") && items.size() > 1) {
                                    userId = Integer.valueOf(items.get(1));
                                    fetchUserInfo();
                                    return;
                                } else if (items.get(0).equals("FAILED") && items.size() > 1) {
                                    ((MainActivity) o()).hideLoading();
                                    AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                        }

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure",  " Throwable " + throwable.toString());
                        if (t() || o() == null) return;

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    /**
     * Loads the other user's profile fields by userId and fills the header. Item 1 is the
     * nickname, 2 the gender, 3 the profile image URL, and items 4 and 6 are the favorite and
     * reported flags, where "1" means set. The last argument is 0 for messageType 1 and 1 for
     * every other type.
     */
    private void fetchUserInfo() {
        api.getChatUserData(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), userId, (messageType == 1) ? 0 : 1)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (t() || o() == null) return;

                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.parseResult(response.body());

                            if (items.size() != 0) {
                                if (items.get(0).equals("SUCCESS") && items.size() > 1) {
                                    gender = Integer.valueOf(items.get(2));
                                    // A blank nickname hides both the name and its suffix, so the
                                    // suffix is never shown alone.
                                    if (!TextUtils.isEmpty(items.get(1).trim())) {
                                        nicknameText.setText(items.get(1).trim());
                                    } else {
                                        nicknameText.setVisibility(View.GONE);
                                        nicknameSuffix.setVisibility(View.GONE);
                                    }
                                    profileImageUrl = items.get(3);
                                    // favorite and favoriteInitial start out equal. Only the
                                    // favorite requests change favorite afterwards, and
                                    // clickBtnBack compares the two.
                                    if (items.get(4).equals("1")) {
                                        favorite = true;
                                        favoriteInitial = true;
                                        tabFavoriteText.setText(R.string.textFavoriteOn);
                                    }
                                    else {
                                        favorite = false;
                                        favoriteInitial = false;
                                        tabFavoriteText.setText(R.string.textFavorite);
                                    }
                                    // For a reported user, clickBtnWarning offers only deletion.
                                    reported = items.get(6).equals("1");

                                    // Loads page 0, since onCreateView reset page. The indicator
                                    // is hidden when that request ends.
                                    fetchMessages();
                                    return;
                                } else if (items.get(0).equals("FAILED") && items.size() > 1) {
                                    ((MainActivity) o()).hideLoading();
                                    AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                        }

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure",  " Throwable " + throwable.toString());
                        if (t() || o() == null) return;

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    /**
     * Requests the page numbered by page and hands the parsed rows to addMessages. On any error,
     * page is stepped back only while it is above 0, so it stays at the last page that did load.
     * The next load-more tap then asks again for the page that failed.
     */
    private void fetchMessages() {
        api.getMessage(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), messageId, messageType, page)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (t() || o() == null) return;

                        if (response.isSuccessful()) {
                            // parseResultRows gives one list per row. A first row that starts with
                            // FAILED and has a message is an error; any other non-empty result is
                            // treated as message rows.
                            ArrayList<ArrayList<String>> rows = AppUtils.parseResultRows(response.body());

                            if (rows.size() != 0) {
                                if (rows.get(0).get(0).equals("FAILED") && rows.get(0).size() > 1) {
                                    if (page > 0) --page;
                                    ((MainActivity) o()).hideLoading();
                                    AppUtils.showAlertText(o(), R.string.dialogError, rows.get(0).get(1), R.string.dialogOk);
                                    return;
                                }

                                addMessages(rows);
                                ((MainActivity) o()).hideLoading();
                                return;
                            }
                        }

                        // An empty row list also lands here, so a page with no rows shows the
                        // generic error.
                        if (page > 0) --page;
                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure",  " Throwable " + throwable.toString());
                        if (t() || o() == null) return;

                        if (page > 0) --page;
                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    /**
     * Turns parsed rows into ChatMessage objects and prepends them, then adds a new load-more row
     * if more messages remain, scrolls, and notifies the adapter. In each row, item 2 "1" means
     * received, 3 is the text, 4 the timestamp, 5 the image URL, 6 the movie URL, 7 "1" hides the
     * input form, and 8 "1" locks the message.
     */
    private void addMessages(ArrayList<ArrayList<String>> rows) {
        ChatMessage chatMessage;
        int size = rows.size();
        ArrayList<String> items;
        String[] stamp;

        Logger.debugWithTag("size", String.valueOf(size));

        // drop the load-more row of the previous page
        if (page > 0) {
            // Only the load-more button raises page above 0, and that button exists only on the
            // row at index 0, so that index is the row to remove.
            messages.remove(0);
        }
        // rows are prepended, so the server's order is reversed in the list
        for (int i = 0; i < size; ++i) {
            items = rows.get(i);

            // Empty rows are skipped and add nothing to the list.
            if (items.size() > 0) {
                chatMessage = new ChatMessage();

                if (items.get(2).equals("1")) {
                    chatMessage.received = true;
                }
                chatMessage.text = items.get(3);
                // The stamp is split at a space into date and time. When the date has three
                // /-separated parts and the time has three :-separated parts, textMessageDate
                // receives month, day and hour as integers, so "09" becomes 9, and the minutes as
                // text, keeping any leading zero.
                stamp = items.get(4).split(" ");
                String[] dateParts = stamp[0].split("/");
                String[] timeParts = stamp[1].split(":");
                // Otherwise characters 5 to 15 of the raw stamp are shown. For a yyyy-MM-dd
                // HH:mm:ss stamp, whose date has no slashes, that is the MM-dd HH:mm part.
                chatMessage.datetime = (dateParts.length == 3 && timeParts.length == 3) ?
                        a(R.string.textMessageDate, Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2]), Integer.valueOf(timeParts[0]), timeParts[1]) :
                        items.get(4).substring(5, 16);
                chatMessage.imageUrl = items.get(5);
                chatMessage.movieUrl = items.get(6);
                // Any row flagged in item 7 hides the whole input form; nothing in this class
                // shows it again.
                if (items.get(7).equals("1")) {
                    inputForm.setVisibility(View.GONE);
                }
                if (items.get(8).equals("1")) {
                    chatMessage.locked = true;
                }

                messages.add(0, chatMessage);
            }
        }

        // Adds a load-more row when totalCount exceeds the rows covered by pages 0 through page at
        // 50 each. For example, totalCount 75 gets one on page 0 (75 > 50) but not on page 1 (75 >
        // 100 is false).
        if (totalCount > (page + 1) * 50) {
            chatMessage = new ChatMessage();
            chatMessage.loadMore = true;
            messages.add(0, chatMessage);
        }

        // Page 0 scrolls to the newest message at the bottom. On later pages, a full page of 50
        // rows plus a new load-more row occupies indices 0 to 50, so index 51 is the message that
        // was on top before this page loaded.
        chatList.setSelection((page > 0) ? 50 + 1 : messages.size() - 1);

        // A single notify after all changes, so the list redraws once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers userId as a favorite. Only SUCCESS sets favorite and the tab label, so a failure
     * leaves both unchanged. Unlike the load chain, hideLoading runs before the reply is examined,
     * on every reply that passes the guard.
     */
    private void addFavorite() {
        if (o() == null) return;

        ((MainActivity) o()).showLoading();

        api.registFavorite(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), userId)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        // tabFavoriteText is checked as well, because this callback writes to it.
                        if (t() || o() == null || tabFavoriteText == null) return;

                        ((MainActivity) o()).hideLoading();

                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.parseResult(response.body());

                            if (items.size() != 0) {
                                if (items.get(0).equals("SUCCESS")) {
                                    favorite = true;
                                    tabFavoriteText.setText(R.string.textFavoriteOn);
                                    return;
                                } else if (items.get(0).equals("FAILED")) {
                                    AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                        }

                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure",  " Throwable " + throwable.toString());
                        if (t() || o() == null) return;

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    /**
     * Mirrors addFavorite: SUCCESS clears favorite and restores the plain tab label, and any other
     * outcome leaves both as they were.
     */
    private void removeFavorite() {
        if (o() == null) return;

        ((MainActivity) o()).showLoading();

        api.removeFavorite(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            public void onResponse(Call<String> call, Response<String> response) {
                if (t() || o() == null || tabFavoriteText == null) return;

                ((MainActivity) o()).hideLoading();

                if (response.isSuccessful()) {
                    ArrayList<String> items = AppUtils.parseResult(response.body());

                    if (items.size() != 0) {
                        if (items.get(0).equals("SUCCESS")) {
                            favorite = false;
                            tabFavoriteText.setText(R.string.textFavorite);
                            return;
                        } else if (items.get(0).equals("FAILED")) {
                            AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure",  " Throwable " + throwable.toString());
                if (t() || o() == null) return;

                ((MainActivity) o()).hideLoading();
                AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Sends a warning about userId. SUCCESS sets reported, so clickBtnWarning afterwards offers
     * only deletion, and confirms with dialogMessage8. These callbacks check only o(), not t().
     */
    private void reportUser() {
        if (o() == null) return;

        ((MainActivity) o()).showLoading();

        api.sendWarning(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), userId)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (o() == null) return;

                        ((MainActivity) o()).hideLoading();

                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.parseResult(response.body());

                            if (items.size() != 0) {
                                if (items.get(0).equals("SUCCESS")) {
                                    reported = true;
                                    AppUtils.showAlert(o(), 0, R.string.dialogMessage8, R.string.dialogOk);
                                    return;
                                } else if (items.get(0).equals("FAILED")) {
                                    AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                        }

                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                        if (o() == null) return;

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    /**
     * Calls blockUser. On success the activity's items, searchResults and thumbnails lists are
     * emptied, and a dialog that can only be closed with OK leads back through clickBtnBack.
     */
    private void deleteChat() {
        if (o() == null) return;

        ((MainActivity) o()).showLoading();

        api.blockUser(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), userId)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (o() == null) return;

                        ((MainActivity) o()).hideLoading();

                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.parseResult(response.body());

                            if (items.size() != 0) {
                                // The three MainActivity lists are emptied as soon as SUCCESS
                                // arrives, before the confirmation dialog appears.
                                if (items.get(0).equals("SUCCESS")) {
                                    ((MainActivity) o()).items.clear();
                                    ((MainActivity) o()).searchResults.clear();
                                    ((MainActivity) o()).thumbnails.clear();

                                    new AlertDialog.Builder(o())
                                            .setMessage(R.string.dialogMessage40)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    clickBtnBack();
                                                }
                                            })
                                            .show();
                                    return;
                                } else if (items.get(0).equals("FAILED")) {
                                    AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                        }

                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                        if (o() == null) return;

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    @OnClick(R.id.btnAttachment)
    public void clickBtnAttachment() {
        StoragePermissionHelper.requestStoragePermission(this);
    }

    /**
     * Leaves the chat. If the favorite state differs from what fetchUserInfo loaded,
     * MainActivity.loadItems runs first. The back stack is then popped and, when k() is not null,
     * k().onActivityResult receives request code l(), RESULT_OK and an empty Intent. The key
     * listener and deleteChat's dialog also reach this method.
     */
    @OnClick(R.id.btnBack)
    public void clickBtnBack() {
        if (o() == null || q() == null) return;

        // For example, a favorite on load that is removed and then added again leaves both values
        // true, and loadItems is skipped.
        if (favoriteInitial != favorite) {
            ((MainActivity)o()).loadItems();
        }
        q().popBackStack();

        if (k() != null) {
            k().onActivityResult(l(), android.app.Activity.RESULT_OK, new Intent());
        }
    }

    /**
     * Hides the keyboard even while a send is running, then refuses empty text with
     * dialogMessage10 before any request is made.
     */
    @OnClick(R.id.btnSendMessage)
    public void clickBtnSendMessage(View view) {
        if (o() == null) return;

        AppUtils.hideKeyboard(o(), view);

        // Ignoring taps while sending is true keeps one message from going out twice.
        if (sending) return;

        if (message.getText().length() == 0) {
            AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
            return;
        }

        sending = true;
        ((MainActivity) o()).showLoading();

        // messageType 1 sends straight away with action state 0. Other types first ask
        // getActionPoint for messageCost and then send with action state 1.
        if (messageType == 1) {
            sendMessage(0);
        } else {
            api.getActionPoint(AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"), 9, userId)
                    .enqueue(new Callback<String>() {
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (t() || o() == null) return;

                            if (response.isSuccessful()) {
                                ArrayList<String> items = AppUtils.parseResult(response.body());

                                if (items.size() != 0) {
                                    if (items.get(0).equals("SUCCESS") && items.size() > 1) {
                                        // messageCost keeps this value for the send. For example,
                                        // a reply of SUCCESS and "10" sends messageCost 10 with
                                        // action state 1.
                                        messageCost = Integer.valueOf(items.get(1));
                                        sendMessage(1);
                                        return;
                                    } else if (items.get(0).equals("FAILED") && items.size() > 1) {
                                        // Every error branch clears sending, so the user can tap
                                        // send again.
                                        sending = false;
                                        ((MainActivity) o()).hideLoading();
                                        AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                        return;
                                    }
                                }
                            }

                            sending = false;
                            ((MainActivity) o()).hideLoading();
                            AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                            if (t() || o() == null) return;

                            sending = false;
                            ((MainActivity) o()).hideLoading();
                            AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        }
                    });
        }
    }

    /**
     * Sends the message as text parts plus at most one file. actionState and messageCost go as
     * decimal text, and messageCost is whatever the last getActionPoint returned (0 at first).
     */
    private void sendMessage(int actionState) {
        RequestBody authTokenBody = RequestBody.create(MediaType.parse("text/plain"), AppUtils.getPreferenceString(context, "PREFS", "ONETIME_KEY"));
        RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId));
        RequestBody actionStateBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(actionState));
        RequestBody messageCostBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(messageCost));
        // The text is Uri-encoded before upload, so spaces and non-ASCII characters reach the
        // server percent-encoded.
        RequestBody commentBody = RequestBody.create(MediaType.parse("text/plain"), Uri.encode(message.getText().toString()));
        MultipartBody.Part pictureBody = null;
        MultipartBody.Part movieBody = null;

        // The file part's name follows attachmentType: picture for 0 and movie otherwise. It
        // carries the file's own name and the same wildcard MIME type as the picker filter.
        if (attachmentPath.length() > 0) {
            File file = new File(attachmentPath);
            if (attachmentType == 0) {
                pictureBody = MultipartBody.Part.createFormData("picture", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
            else {
                movieBody = MultipartBody.Part.createFormData("movie", file.getName(), RequestBody.create(MediaType.parse("video/*"), file));
            }
        }

        // board_id is null, so that part is left out
        api.sendMessage(authTokenBody,
                userIdBody,
                actionStateBody,
                messageCostBody,
                null,
                commentBody,
                pictureBody,
                movieBody)
                .enqueue(new Callback<String>() {
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (t() || o() == null) return;

                        // Cleared before the reply is examined, so every reply that passes the
                        // guard ends the send state, whether or not it succeeded.
                        sending = false;

                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.parseResult(response.body());

                            if (items.size() != 0) {
                                if (items.get(0).equals("SUCCESS")) {
                                    // The attachment and the typed text are reset only on SUCCESS,
                                    // so a failed send keeps both for another try.
                                    if (attachmentPath.length() > 0) {
                                        attachmentPath = "";
                                        btnAttachment.setImageResource(R.drawable.attachment);
                                    }
                                    message.getEditableText().clear();

                                    // The list is emptied and refetched from the newest page, so
                                    // it shows empty until that fetchMessages reply arrives.
                                    messages.clear();
                                    adapter.notifyDataSetChanged();
                                    page = 0;
                                    fetchMessages();

                                    ((MainActivity) o()).hideLoading();
                                    // The success alert appears while fetchMessages is still
                                    // running, and that request's callback calls hideLoading again
                                    // when it ends.
                                    AppUtils.showAlert(o(), 0, R.string.dialogMessage11, R.string.dialogOk);
                                    return;
                                } else if (items.get(0).equals("FAILED") && items.size() > 2 && items.get(2).equals("GERROR")) {
                                    ((MainActivity) o()).hideLoading();
                                    ((MainActivity) o()).showPointErrorDialog(false);
                                    // This branch comes before the plain FAILED one, which would
                                    // otherwise also take GERROR replies and show item 1 as text.
                                    return;
                                } else if (items.get(0).equals("FAILED")) {
                                    ((MainActivity) o()).hideLoading();
                                    AppUtils.showAlertText(o(), R.string.dialogError, items.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                        }

                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                        if (t() || o() == null) return;

                        sending = false;
                        ((MainActivity) o()).hideLoading();
                        AppUtils.showAlert(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                });
    }

    /**
     * For a reported user, asks straight away whether to delete the chat, with Yes and No.
     * Otherwise it shows the reportItems list: on OK, item 0 leads to a report confirmation, item
     * 1 to a delete confirmation, and any other index does nothing. All of these dialogs are
     * non-cancelable, so only their buttons close them.
     */
    @OnClick(R.id.btnWarning)
    public void clickBtnWarning() {
        AlertDialog.Builder builder;
        int negativeText;
        if (reported) {
            builder = new AlertDialog.Builder(o())
                    .setMessage(a(R.string.dialogMessage39))
                    .setCancelable(false)
                    .setPositiveButton(a(R.string.dialogYes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteChat();
                        }
                    });
            negativeText = R.string.dialogNo;
        }
        else {
            reportIndex = 0;
            builder = new AlertDialog.Builder(o())
                    .setCancelable(false)
                    .setSingleChoiceItems(R.array.reportItems, reportIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            reportIndex = which;
                        }
                    }).setPositiveButton(a(R.string.dialogOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (reportIndex) {
                                case 0:
                                    new AlertDialog.Builder(o())
                                            .setMessage(a(R.string.dialogMessage7))
                                            .setCancelable(false)
                                            .setPositiveButton(a(R.string.dialogYes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    reportUser();
                                                }
                                            })
                                            .setNegativeButton(a(R.string.dialogNo), null)
                                            .show();
                                    break;
                                case 1:
                                    new AlertDialog.Builder(o())
                                            .setMessage(a(R.string.dialogMessage39))
                                            .setCancelable(false)
                                            .setPositiveButton(a(R.string.dialogYes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    deleteChat();
                                                }
                                            })
                                            .setNegativeButton(a(R.string.dialogNo), null)
                                            .show();
                                    break;
                            }
                        }
                    });
            negativeText = R.string.dialogCancel;
        }

        // The negative button is added last for both branches: No after the delete question,
        // Cancel after the report list.
        builder.setNegativeButton(a(negativeText), null).show();
    }

    @OnClick(R.id.tabFavorite)
    public void clickTabFavorite() {
        // Calls the opposite of the current state. favorite flips only once the server confirms.
        if (favorite) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    /**
     * Opens ProfileFragment over rootLayout for userId and puts it on the back stack. When the
     * REGIST_CD preference is 1, MainActivity.showRegistrationDialog runs instead. Both the
     * profile tab and a tap on a received thumbnail reach this method.
     */
    @OnClick(R.id.tabProfile)
    public void openProfile() {
        if (o() == null || q() == null) return;

        if (AppUtils.getPreferenceInt(context, "PREFS", "REGIST_CD") == 1) {
            ((MainActivity)o()).showRegistrationDialog();
            return;
        }

        FragmentTransaction transaction = q().beginTransaction();
        Fragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putBoolean("hideInputForm", true);
        // messageSendCd is 0 for messageType 1 and 1 otherwise, the same mapping fetchUserInfo
        // uses for its last argument.
        if (messageType == 1) {
            bundle.putInt("messageSendCd", 0);
        }
        else {
            bundle.putInt("messageSendCd", 1);
        }
        fragment.setArguments(bundle);
        // Request code 1 does nothing in this fragment's onActivityResult, which acts only on code
        // 0.
        fragment.setTargetFragment(this, 1);
        transaction.add(R.id.rootLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @OnFocusChange(R.id.message)
    public void focusChange(View view, boolean hasFocus)
    {
        // Losing focus hides the keyboard. touchChatList triggers this by clearing the field's
        // focus on touch-down.
        if (!hasFocus && o() != null) {
            AppUtils.hideKeyboard(o(), view);
        }
    }

    @OnTouch(R.id.chatList)
    public boolean touchChatList(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            message.clearFocus();
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
