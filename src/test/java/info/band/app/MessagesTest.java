/*
 * Tests message threads, chat, attachments, warnings, blocks and system messages on the main
 * screen, with the stub server's MessageRoutes and PointRoutes standing in for the backend.
 * thread() creates the partner Ben, signs in with a number of points and seeds Ben's texts.
 * openChat() then starts a new MainActivity with push-style extras (type 2) and waits for the chat
 * rows. Each test clicks views, waits with idleUntil for replies, and checks the server-side state
 * (threads, read flags, points, stored files, blocks) alongside what the screen shows.
 */
package info.band.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import info.band.stub.MessageRoutes;
import info.band.stub.PointRoutes;
import info.band.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message threads, chat, sending, attachments, warnings and blocks, system messages. */
public class MessagesTest extends MainScreenTestBase {
    /**
     * Set by thread() and used by the assertions of the same test.
     */
    private StubServer.Member ben;
    private MessageRoutes messages;

    /** Signs in with these points; Ben has sent these texts. Returns the thread. */
    private int thread(int points, String... fromBen) {
        // Ben is added before signing in. The texts are sent afterwards because they need me.uid.
        ben = member("Ben");
        messages = MessageRoutes.of(server);
        signInWith(points);
        int id = 0;
        // The returned id comes from the last text sent, and is 0 when no texts are given.
        for (String text : fromBen) id = messages.message(ben.uid, me.uid, text);
        return id;
    }

    /** Opens the thread as a push notice does (MainActivity.onNewIntent), and waits for its rows. */
    private ListView openChat(int thread, int rows) {
        // type 2 with messageId asks MainActivity to open that member chat, as a tapped push does.
        Intent push = new Intent(activity, MainActivity.class).putExtra("messageId", thread).putExtra("type", 2);
        activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // Waits until the chat is on top and its adapter holds exactly the expected number of
        // rows.
        idleUntil(() -> top() instanceof ChatFragment && ((ListView) view(top(), R.id.chatList)).getAdapter().getCount() == rows);
        return (ListView) view(top(), R.id.chatList);
    }

    /**
     * Sixty texts, "m1" to "m60". The tests see 51 rows when the chat first opens and 60 once the
     * older page is loaded.
     */
    private static String[] sixty() {
        String[] texts = new String[60];
        for (int i = 0; i < 60; i++) texts[i] = "m" + (i + 1);
        return texts;
    }

    private ListView openMessageList() {
        // The message tab replaces the container, so the list is looked up there rather than on
        // top.
        activity.findViewById(R.id.tabMessage).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageListFragment);
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.messageList);
    }

    @Test
    public void messageListShowsThreadsOpensOneAndDeletesIt() {
        int thread = thread(100, "Hello Aki");
        ListView list = openMessageList();
        // Waits for Ben's single thread to appear.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Ben", text(row(list, 0), R.id.nickname));
        assertEquals("Hello Aki", text(row(list, 0), R.id.message));
        assertEquals(string(R.string.textUnread), text(row(list, 0), R.id.unreadText));

        // Item click opens the thread. Going back must then show the row as read.
        list.performItemClick(null, 0, 0);
        idleUntil(() -> top() instanceof ChatFragment && ((ListView) view(top(), R.id.chatList)).getAdapter().getCount() == 1);
        click(top(), R.id.btnBack);
        idleUntil(() -> string(R.string.textReaded).equals(text(row(list, 0), R.id.unreadText)));

        // The long-click listener is called directly, and yes() confirms the delete. The server
        // then lists the member in deletedBy rather than dropping the thread.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        yes();
        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertTrue(messages.threads.get(thread).deletedBy.contains(me.uid));
    }

    @Test
    public void chatShowsHistoryLoadsOlderPagesAndALockedMessageOpensPoints() {
        int thread = thread(0, sixty());
        ListView list = openChat(thread, 51);
        assertEquals("Ben", text(top(), R.id.nicknameText));
        // Aki has no points: what Ben sent shows a notice instead of its text and stays unread.
        assertEquals(MessageRoutes.LOCKED, text(row(list, 50), R.id.receiverMessage));
        // The server lock is held while its state is read and the member's points are raised, so
        // no reply is built halfway through the change.
        synchronized (server) {
            assertFalse(messages.threads.get(thread).messages.get(59).read);
            me.points = 100;
        }

        // With points, the older page reads as sent.
        row(list, 0).findViewById(R.id.btnNext).performClick();
        // The older page is fetched after points were granted, so its row 0 shows "m1" as sent.
        idleUntil(() -> list.getAdapter().getCount() == 60);
        assertEquals("m1", text(row(list, 0), R.id.receiverMessage));

        // The locked row offers points.
        row(list, 59).findViewById(R.id.receiverMessage).performClick();
        idleUntil(() -> top() instanceof BillingFragment);
    }

    @Test
    public void sendingATextCostsPointsAndReachesThePartnerUnread() {
        int thread = thread(100, sixty());
        ListView list = openChat(thread, 51);
        // Loading the older page first fills the list to 60 rows, so the drop to 0 and the reload
        // to 51 rows can be seen.
        row(list, 0).findViewById(R.id.btnNext).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 60);
        // The real handler is wrapped so the reload blocks on a latch, for up to 20 s, answering
        // "" on timeout. This holds the screen in the state between the send reply and the reload.
        StubServer.Handler getMessage = server.handler("messages/getMessage");
        CountDownLatch reload = new CountDownLatch(1);
        server.route("messages/getMessage", p -> reload.await(20, TimeUnit.SECONDS) ? getMessage.handle(p) : "");
        ((EditText) view(top(), R.id.message)).setText("Nice to meet you");
        click(top(), R.id.btnSendMessage);
        // The list is told it was emptied before the reload answers.
        idleUntil(() -> string(R.string.dialogMessage11).equals(alert()));
        // While the reload is held, the list is already empty.
        assertEquals(0, list.getCount());
        // Releases the held reload so the real handler answers.
        reload.countDown();
        // The thread reloads from its newest page.
        idleUntil(() -> list.getAdapter().getCount() == 51 && "Nice to meet you".equals(text(row(list, 50), R.id.senderMessage)));

        assertEquals(string(R.string.dialogMessage11), alert());
        // One message costs PointRoutes.COSTS for MESSAGE, so 100 points drop by exactly that
        // price.
        assertEquals(100 - PointRoutes.COSTS.get(PointRoutes.MESSAGE), me.points);
        // Index 60 is the 61st message, the one just sent after m1 to m60.
        MessageRoutes.Message sent = messages.threads.get(thread).messages.get(60);
        assertEquals(ben.uid, sent.to);
        // It is addressed to Ben and stays unread until he opens it.
        assertFalse(sent.read);
    }

    @Test
    public void sendingWithoutTextOrPointsIsRefused() {
        // One point less than a message costs.
        int thread = thread(PointRoutes.COSTS.get(PointRoutes.MESSAGE) - 1, "Hi");
        openChat(thread, 1);
        // An empty text is refused on the device with dialogMessage10.
        click(top(), R.id.btnSendMessage);
        assertEquals(string(R.string.dialogMessage10), alert());

        ((EditText) view(top(), R.id.message)).setText("Hello");
        click(top(), R.id.btnSendMessage);
        // With text but too few points the refusal is dialogPointErrorMessage, and the thread
        // still holds only Ben's one message.
        idleUntil(() -> string(R.string.dialogPointErrorMessage).equals(alert()));
        assertEquals(1, messages.threads.get(thread).messages.size());
        // Confirming the points dialog opens billing.
        yes();
        idleUntil(() -> top() instanceof BillingFragment);
    }

    /** The media provider behind a picked document: one image whose file is {@link #path}. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns a single DATA column. A row is added only when the first selection argument is
         * "7", so args must be non-null, and any other id gives an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            if ("7".equals(args[0])) c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void attachingAnImageUploadsItWithTheMessage() throws Exception {
        // The file holds only the four bytes of "JPEG", which are later compared byte for byte
        // with what the server stored.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
        Media.path = photo.getPath();
        // Registered under the authority "media".
        Robolectric.setupContentProvider(Media.class, "media");
        // Makes the media documents authority answer a package-manager lookup for
        // DocumentsContract.PROVIDER_INTERFACE, so the picked uri is treated as a document uri
        // from that provider.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.providers.media.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        // Granted in advance, so pressing attach goes straight to its confirmation and then the
        // picker, without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int thread = thread(100, "Send me a photo");
        ListView list = openChat(thread, 1);

        click(top(), R.id.btnAttachment);
        yes();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        while (!Intent.ACTION_OPEN_DOCUMENT.equals(picker.intent.getAction())) picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        // The document id "image:7" carries 7 after the colon, which is the only id Media.query
        // answers with the temp file's path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7")));

        ((EditText) view(top(), R.id.message)).setText("Here");
        click(top(), R.id.btnSendMessage);
        // Two rows: Ben's text and the message just sent with the image.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        MessageRoutes.Message sent = messages.threads.get(thread).messages.get(1);
        // The image is stored under the server's files/ path. The substring skips the url and
        // "files/" (6 characters) to get the key in server.files, e.g. url + "files/abc" gives
        // "abc".
        assertTrue(sent.image.startsWith(server.url() + "files/"));
        assertArrayEquals("JPEG".getBytes(StandardCharsets.UTF_8), server.files.get(sent.image.substring(server.url().length() + 6)));
    }

    @Test
    public void refusedStoragePermissionIsExplained() {
        // No storage permission is granted here, so the attach button asks for it.
        openChat(thread(100, "Hi"), 1);
        click(top(), R.id.btnAttachment);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Fragment chat = top();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // When the rationale may still be shown, the denial is explained with OK only, and the
        // text does not mention settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        // Calls the fragment's result directly, with request code 0 and both permissions denied.
        chat.onRequestPermissionsResult(0, asked, denied);
        // It may be asked again: the text asks for it, with OK only.
        assertEquals(string(R.string.dialogStoragePermissionErrorMessage), alert());
        assertFalse(alert().contains("settings"));

        // With no rationale, the permission can no longer be requested, so the text points to
        // settings and OK opens the app's detail settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        chat.onRequestPermissionsResult(0, asked, denied);
        // Never again: the text leads to the settings, which its button opens.
        assertEquals(string(R.string.dialogStoragePermissionMessage), alert());
        assertTrue(alert().contains("settings"));
        yes();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void warningAndBlockingAMemberRemovesTheChat() {
        openChat(thread(100, "Hi"), 1);
        // Warning takes two confirmations before the server answers with dialogMessage8 and
        // records Ben in the member's warnings.
        click(top(), R.id.btnWarning);
        yes();
        yes();
        idleUntil(() -> string(R.string.dialogMessage8).equals(alert()));
        assertTrue(MessageRoutes.listed(me, "warnings", ben.uid));

        // Pressing warning again on a warned member offers a block instead (dialogMessage39).
        // Confirming it blocks Ben on the server.
        click(top(), R.id.btnWarning);
        assertEquals(string(R.string.dialogMessage39), alert());
        yes();
        idleUntil(() -> string(R.string.dialogMessage40).equals(alert()));
        assertTrue(MessageRoutes.blocked(server, me.uid, ben.uid));
        // Dismissing the block result closes the chat.
        yes();
        idleUntil(() -> !(top() instanceof ChatFragment));

        ListView list = openMessageList();
        // The list's fetch shows the loading indicator; its reply fills the list, then hides it.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is captured right after the list opens, and its hiding marks the
        // reply as applied.
        idleUntil(() -> loading instanceof CustomProgressDialog && !loading.isShowing());
        // The blocked member's thread is no longer listed.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void favoriteProfileAndFullImageFromTheChat() {
        int thread = thread(100, "Look");
        MessageRoutes.Message look = messages.threads.get(thread).messages.get(0);
        // Ben's message gets an image url on the stub server, so its row shows an image button.
        look.image = server.url() + "files/look.png";
        ListView list = openChat(thread, 1);

        // Each press toggles favorite, changing the label to textFavoriteOn and then back to
        // textFavorite.
        click(top(), R.id.tabFavorite);
        idleUntil(() -> string(R.string.textFavoriteOn).equals(text(top(), R.id.tabFavoriteText)));
        click(top(), R.id.tabFavorite);
        idleUntil(() -> string(R.string.textFavorite).equals(text(top(), R.id.tabFavoriteText)));

        click(top(), R.id.tabProfile);
        idleUntil(() -> top() instanceof ProfileFragment);
        // The profile is opened with Ben's uid parsed to an int as userId.
        assertEquals(Integer.parseInt(ben.uid), top().getArguments().getInt("userId"));
        // backKey runs the looper itself, so the chat is checked right away.
        backKey(top());
        assertTrue(top() instanceof ChatFragment);

        // The receiver's image button opens the full image with the same url.
        row(list, 0).findViewById(R.id.btnReceiverImage).performClick();
        idleUntil(() -> top() instanceof ImageViewFragment);
        assertEquals(look.image, top().getArguments().getString("imageUrl"));
    }

    @Test
    public void theBackKeyClosesOneScreenAtATime() {
        int thread = thread(100, "Hi");
        int notice = messages.system(me.uid, "Welcome");
        // The screens stack as system chat from the launch intent, member chat from a new intent,
        // then the system list from the header button. Each back key must pop only the top one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(activity, MainActivity.class).putExtra("messageId", notice).putExtra("type", 3)).setup();
        activity = controller.get();
        idleUntil(() -> top() instanceof SystemChatFragment);
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("messageId", thread).putExtra("type", 2));
        idleUntil(() -> top() instanceof ChatFragment && ((ListView) view(top(), R.id.chatList)).getAdapter().getCount() == 1);
        activity.findViewById(R.id.btnSystemMessage).performClick();
        idleUntil(() -> top() instanceof SystemMessageListFragment);

        backKey(top());
        assertTrue(top() instanceof ChatFragment);
        backKey(top());
        assertTrue(top() instanceof SystemChatFragment);
    }

    @Test
    public void systemMessagesAreListedOpenedAndDeleted() {
        // No texts: this only signs in with 0 points and sets ben and messages. The returned 0 is
        // ignored.
        thread(0);
        int first = messages.system(me.uid, "Welcome");
        messages.system(me.uid, "Points campaign");
        activity.findViewById(R.id.btnSystemMessage).performClick();
        idleUntil(() -> top() instanceof SystemMessageListFragment
                && ((ListView) view(top(), R.id.messageList)).getAdapter().getCount() == 2);
        Fragment systemList = top();
        ListView list = (ListView) view(systemList, R.id.messageList);
        // The newer notice is listed first, so "Welcome" is row 1 and still unread.
        assertEquals("Points campaign", text(row(list, 0), R.id.message));
        assertEquals(string(R.string.textUnread), text(row(list, 1), R.id.unreadText));

        list.performItemClick(null, 1, 1);
        idleUntil(() -> top() instanceof SystemChatFragment && "Welcome".equals(text(top(), R.id.systemMessage)));
        click(top(), R.id.btnClose);
        // Closing returns to the same list fragment instance, with row 1 now shown as read.
        idleUntil(() -> top() == systemList && string(R.string.textReaded).equals(text(row(list, 1), R.id.unreadText)));

        // Unlike a member thread, deleting a system message removes its thread from the server
        // entirely.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        yes();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(messages.threads.containsKey(first));
    }

    @Test
    public void systemChatShowsTheMessageAndOpensItsLink() {
        thread(0);
        int notice = messages.system(me.uid, "New terms: https://example.org/terms");
        // 2026/03/05 09:07 gives the format arguments month 3, day 5, hour 9 unpadded, and minute
        // "07" padded to two digits.
        messages.threads.get(notice).messages.get(0).datetime = "2026/03/05 09:07:00";
        Intent push = new Intent(activity, MainActivity.class).putExtra("messageId", notice).putExtra("type", 3);
        activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        idleUntil(() -> top() instanceof SystemChatFragment && text(top(), R.id.systemMessage).startsWith("New terms"));
        assertEquals(string(R.string.textMessageDate, 3, 5, 9, "07"), text(top(), R.id.receiverDatetime));
        // Opening the notice marks it read on the server.
        assertTrue(messages.threads.get(notice).messages.get(0).read);

        // Tapping the text starts an activity whose data is the link found in the message.
        click(top(), R.id.systemMessage);
        assertEquals(Uri.parse("https://example.org/terms"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aDeletedThreadShowsTheServersMessage() {
        int thread = thread(100, "Hi");
        // Marking the thread deleted for the member makes the server refuse it, and the screen
        // shows the server's text as an alert.
        messages.threads.get(thread).deletedBy.add(me.uid);
        Intent push = new Intent(activity, MainActivity.class).putExtra("messageId", thread).putExtra("type", 2);
        activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        idleUntil(() -> "This message was not found.".equals(alert()));
    }
}
