/*
 * Drives MainActivity under Robolectric against the stub server, after MemberTestBase.signIn has
 * put a member and its keys into the prefs. The tests cover tab, header and drawer navigation, the
 * registration dialog for a provisional member, push-token registration across a pause and resume,
 * storing a location update, the permission and location-settings requests, unread badges
 * refreshed on resume, and FCM pushes turned into notifications whose extras MainActivity routes
 * to a chat screen. Each helper does one UI or system action and then runs the main looper, so
 * fragment transactions and posted replies have landed before the assertions read the screen.
 */
package info.band.app;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, badges, push token, location and push messages. */
public class MainActivityTest extends MemberTestBase {

    /**
     * Clicks the view, runs the main looper so the click's fragment transaction commits, then
     * returns either the screen pushed on top (onTop) or the fragment that now fills
     * R.id.container, because tabs replace the container while the other buttons push a screen
     * over it.
     */
    private static Fragment click(MainActivity a, int id, boolean onTop) {
        a.findViewById(id).performClick();
        idle();
        return onTop ? top(a) : inContainer(a);
    }

    @Test
    public void tabsHeaderAndDrawerOpenTheirScreens() {
        signIn(2);
        MainActivity a = launch();
        // After launch the container starts on the thumbnail search screen.
        assertTrue(inContainer(a) instanceof SearchThumbnailFragment);

        // Pressing tabSearch twice flips list to thumbnail and back, so the second press must give
        // the thumbnail screen again.
        assertTrue(click(a, R.id.tabSearch, false) instanceof SearchListFragment);
        assertTrue(click(a, R.id.tabSearch, false) instanceof SearchThumbnailFragment);
        assertTrue(click(a, R.id.tabSearchMap, false) instanceof SearchMapFragment);
        assertTrue(click(a, R.id.tabMessage, false) instanceof MessageListFragment);
        // History, points, system messages and the header logo push their screens on top, so these
        // calls read top(a), not the container.
        assertTrue(click(a, R.id.tabHistory, true) instanceof VisitLogFragment);
        assertTrue(click(a, R.id.tabPoint, true) instanceof BillingFragment);
        assertTrue(click(a, R.id.btnSystemMessage, true) instanceof SystemMessageListFragment);
        assertTrue(click(a, R.id.headerLogo, true) instanceof HomeFragment);

        // Drawer positions 0 to 6 in order. The three TermsFragment rows open the same class and
        // differ only in their articleCd argument.
        Class<?>[] rows = {MailAddressFragment.class, SucceedFragment.class, TermsFragment.class, TermsFragment.class,
                TermsFragment.class, InquiryFragment.class, SecessionSelectFragment.class};
        // Runs parallel to rows, but only the TermsFragment positions are checked: positions 2, 3
        // and 4 expect articleCd 0, 2 and 1. The other entries are never read.
        int[] articleCds = {0, 0, 0, 2, 1, 0, 0};
        for (int i = 0; i < rows.length; i++) {
            // The shadow ListView fires the drawer's item-click listener for position i, as a tap
            // on that row would.
            shadowOf(a.drawerListView).performItemClick(i);
            idle();
            assertEquals(rows[i], top(a).getClass());
            if (rows[i] == TermsFragment.class) assertEquals(articleCds[i], top(a).getArguments().getInt("articleCd"));
        }
    }

    @Test
    public void provisionalMemberGetsTheRegistrationDialog() {
        // registCd 1 makes a provisional member, so signIn gives it no nickname or profile fields.
        signIn(1);
        MainActivity a = launch();
        // signIn stored REGIST_CD 1, and it must still be 1 after the main screen has loaded.
        assertEquals(1, prefs().getInt("REGIST_CD", 0));

        // The map tab is refused for this member: the container stays on the thumbnail screen and
        // dialogMessage21 is shown instead.
        assertTrue(click(a, R.id.tabSearchMap, false) instanceof SearchThumbnailFragment);
        assertEquals(a.getString(R.string.dialogMessage21), shadowOf(dialog()).getMessage());
        // The dialog's positive button takes the member to the profile editor so registration can
        // be completed.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(top(a) instanceof MyProfileEditFragment);
    }

    @Test
    public void pushTokenIsSentOnce() {
        signIn(2);
        // Built directly rather than through launch(), so the wait below is on the token and not
        // on the home screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The token the Firebase instance returns under test. The server must store it as the
        // member's notificationId, and AppController must mark tokenRegistered.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        idleUntil(() -> token.equals(me.notificationId) && ((AppController) c.get().getApplication()).tokenRegistered);
        // A pause and resume gives the activity a second chance to send the token. The count below
        // shows it is not sent again.
        c.pause().resume();
        // The resumed screens ask for their badges again; once those two calls are in, the resume has sent all it sends.
        idleUntil(() -> calls("messages/getSeparateUnreadCount") == 4);
        // Lets any reply still in flight arrive before counting.
        drain();
        // Exactly one registration call across both start and resume.
        assertEquals(1, calls("users/registNotification"));
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a GPS Location stamped with the current time, hands it to the shadow
     * LocationManager's listeners, and runs the looper so the activity's listener has handled it
     * before the prefs are read.
     */
    private static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(l);
        idle();
    }

    @Test
    public void firstFixIsStored() {
        signIn(2);
        // The permission is granted before launch, so the activity can listen for location without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        fix(35.5, 139.5);
        // The double is stored as its string: 35.5 becomes "35.5", replacing the "35.68" that
        // signIn wrote.
        assertEquals("35.5", prefs().getString("LATITUDE", ""));
        assertEquals("139.5", prefs().getString("LONGITUDE", ""));
        // A second update at a different place leaves LATITUDE at "35.5", so only the first update
        // after launch is kept.
        fix(34.0, 135.0);
        assertEquals("35.5", prefs().getString("LATITUDE", ""));
    }

    /** The 1-in-3 draw that decides whether to ask, fixed to "ask". */
    private static MainActivity asking() throws Exception {
        // randomValue is written on the built but not yet created instance, so the lifecycle calls
        // that setup() runs already see 1.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        Field f = MainActivity.class.getDeclaredField("randomValue");
        f.setAccessible(true);
        f.setInt(c.get(), 1);
        return c.setup().get();
    }

    @Test
    public void permissionAndSettingsAreAskedFor() throws Exception {
        signIn(2);
        // With both GPS and network providers off, location is switched off, which is what makes
        // the settings request appear later.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity a = asking();
        // The shadow records the last permission request the activity made. Its first entry must
        // be fine location.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Delivers request code 1 with a grant for each of the two entries, as the system dialog
        // would after the member allows.
        a.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        // Location is off: the settings screen is offered; back with it on, the fix is taken.
        assertEquals(1, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // GPS is switched on before the result comes back, so the activity finds location enabled
        // when it checks again.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Request code 1 with RESULT_OK stands for the member returning from the settings screen.
        a.onActivityResult(1, Activity.RESULT_OK, null);
        idle();
        fix(43.0, 141.3);
        // 43.0 is stored as "43.0", which shows the update was taken after the settings round
        // trip.
        assertEquals("43.0", prefs().getString("LATITUDE", ""));
    }

    @Test
    public void unreadBadgesFollowTheServerOnResume() {
        signIn(2);
        // The controller is kept so the same activity can be paused and resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Waits for the first badge request and drains its reply. With nothing unread on the
        // server, both badges stay invisible.
        idleUntil(() -> called("messages/getSeparateUnreadCount"));
        drain();
        assertEquals(View.INVISIBLE, a.systemUnread.getVisibility());
        assertEquals(View.INVISIBLE, a.messageUnread.getVisibility());

        // A system message for the member, so the next resume should show the system badge only.
        info.band.stub.MessageRoutes.of(server).system(me.uid, "Welcome");
        c.pause().resume();
        idleUntil(() -> a.systemUnread.getVisibility() == View.VISIBLE);
        drain();
        assertEquals(View.INVISIBLE, a.messageUnread.getVisibility());

        // A message from another member now makes the message badge visible as well.
        info.band.stub.StubServer.Member other = server.addMember();
        info.band.stub.MessageRoutes.of(server).message(other.uid, me.uid, "Hello");
        c.pause().resume();
        idleUntil(() -> a.messageUnread.getVisibility() == View.VISIBLE);
    }

    /**
     * Starts the FCM service through Robolectric, feeds it a RemoteMessage built from the data
     * map, and returns the notification posted under id 1, or null when none was posted.
     */
    private static Notification push(Map<String, String> data) {
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void pushMessageOpensTheChat() {
        signIn(2);
        Map<String, String> data = new HashMap<>();
        // message_id and type arrive as strings. The tap intent must carry them as ints: "7"
        // becomes 7 and "3" becomes 3.
        data.put("message_id", "7");
        data.put("type", "3");
        data.put("message", "You have a message");
        Notification n = push(data);
        // The notification is posted on the channel "channel1".
        assertEquals("channel1", n.getChannelId());
        // The content PendingIntent's saved intent shows where a tap leads: StartupActivity, with
        // the parsed extras.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartupActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(7, tap.getIntExtra("messageId", 0));
        assertEquals(3, tap.getIntExtra("type", 0));

        // Copies the tap's extras onto a MainActivity intent, so MainActivity's routing of
        // messageId and type is checked directly.
        Intent forwarded = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(tap.getExtras());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        idle();
        // type 3 opens the system chat, passing messageId 7 on as its argument.
        assertTrue(top(a) instanceof SystemChatFragment);
        assertEquals(7, top(a).getArguments().getInt("messageId"));

        // With type changed to 1, the same message opens the member chat, with the type passed on
        // as messageTypeCd.
        forwarded.putExtra("type", 1);
        a = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        idle();
        assertTrue(top(a) instanceof ChatFragment);
        assertEquals(1, top(a).getArguments().getInt("messageTypeCd"));
    }

    @Test
    public void pushAboutAMemberOnlyShowsNothing() {
        signIn(2);
        // A push that carries only user_id posts no notification under id 1.
        assertNull(push(Collections.singletonMap("user_id", "5")));
    }
}
