/*
 * Helpers that let the startup tests drive StartupActivity and MainActivity under Robolectric and
 * then read back what they did. They set up location permission and providers, feed fixes, answer
 * permission requests, seed StubServer members and prefs, and read the shown fragment, the latest
 * dialog or the next started activity. Helpers that wait do so through idleUntil on a condition,
 * so call order matters: gpsOn goes before launch, and fix only works once the app has registered
 * a listener.
 */
package info.band.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import info.band.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

/** What the start and registration tests share: the device's location, the prefs, the screens shown. */
public abstract class StartTestBase extends ServerTestBase {

    /**
     * Identification id that knownDevice and myPage put both on a member and into server.devices,
     * which binds this device to that member's uid.
     */
    protected static final String DEVICE = "device-under-test";

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Location allowed, the GPS on: the activation waits for a fix. */
    protected static ShadowLocationManager gpsOn() {
        // With both permissions granted before launch, no permission request needs answering;
        // tests that skip gpsOn answer one with deny instead.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** Waits until the app listens for a fix, then gives it one. */
    protected static void fix(ShadowLocationManager lm, double lat, double lng) {
        // A fix simulated before the app registers a listener would reach no one, so this waits
        // for a registered listener first.
        idleUntil(() -> !lm.getLocationUpdateListeners().isEmpty());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        lm.simulateLocation(l);
    }

    /** Answers the pending permission request with a denial. */
    protected static void deny(StartupActivity a) {
        idleUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Sends two denials, which assumes the pending request asked for exactly two permissions.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    protected static StartupActivity launch(Intent intent) {
        return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
    }

    protected static Fragment shown(StartupActivity a) {
        // Whatever fragment sits in R.id.container, or null before one has been added.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The message of the dialog shown last, once one is showing. */
    protected static String dialogMessage() {
        // The dialog may come only after server replies, so this waits until one exists and is
        // showing, not just created.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    protected static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    /** MainActivity for this device's registered member, on my page once it has loaded. */
    protected MainActivity myPage(StubServer.Member me) {
        // Sets registCd to 2, matching REGIST_CD 2 in prefs, so the app treats the member as fully
        // registered; nickname and birthday are filled only when empty, so a test's own values
        // stay.
        me.registCd = 2;
        if (me.nickname.isEmpty()) me.nickname = "Hanako";
        if (me.birthday.isEmpty()) me.birthday = "1990-05-15";
        me.identificationId = DEVICE;
        server.devices.put(DEVICE, me.uid);
        // commit() writes synchronously, so UID, REGIST_CD and a server-issued one-time key are
        // stored before MainActivity is built.
        prefs().edit().putString("UID", me.uid).putInt("REGIST_CD", 2).putString("ONETIME_KEY", server.newKey(me.uid)).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once HomeFragment is on top and its pointText shows something, meaning the
        // home data has arrived.
        idleUntil(() -> top(main) instanceof HomeFragment && top(main).getView() != null
                && ((TextView) top(main).getView().findViewById(R.id.pointText)).length() > 0);
        return main;
    }

    /** The activity the app started last, once it has started one. */
    protected static Intent started(Activity a) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            // Each poll takes the next recorded start; permission-request intents are dropped, so
            // the first other intent is the one returned.
            if (i != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }
}
