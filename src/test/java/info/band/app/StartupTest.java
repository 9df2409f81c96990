/*
 * Robolectric tests of the app's launch path against the StubServer: the status and update checks,
 * device activation, and the hand-off to registration or to MainActivity. Before launch, each test
 * sets server fields, prefs and location providers. It then drives the flow with the base class's
 * helpers and checks the stored prefs, the server's state and the endpoints called. Activation
 * gets its coordinates from a GPS fix, or without one when location turns off, after the settings
 * screen, or from stored prefs when the permission is denied.
 */
package info.band.app;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import info.band.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch checks, device activation, the returning member. */
public class StartupTest extends StartTestBase {

    /**
     * A member already bound to DEVICE with the given registCd, so startup finds this member
     * instead of creating a new one.
     */
    private StubServer.Member knownDevice(int registCd) {
        StubServer.Member m = server.addMember();
        m.registCd = registCd;
        m.identificationId = DEVICE;
        server.devices.put(DEVICE, m.uid);
        return m;
    }

    @Test
    public void newDeviceIsActivatedAtItsFixAndOpensRegistration() {
        ShadowLocationManager lm = gpsOn();
        StartupActivity a = launch(new Intent());
        fix(lm, 35.0, 135.7);
        idleUntil(() -> shown(a) instanceof RegistFragment);

        String uid = prefs().getString("UID", "");
        // The UID the app stored must be the member the server bound to this device.
        assertEquals(server.devices.get(DEVICE), uid);
        assertEquals(0, prefs().getInt("REGIST_CD", -1));
        assertEquals(35.0, server.members.get(uid).latitude, 1e-9);
        // The latitude is also kept in prefs, as a string: 35.0 is stored as "35.0".
        assertEquals("35.0", prefs().getString("LATITUDE", ""));
    }

    @Test
    public void locationLostBeforeTheFixActivatesOnce() {
        ShadowLocationManager lm = gpsOn();
        StartupActivity a = launch(new Intent());
        // Providers are switched off only after the app listens, so the loss reaches an active
        // request, not the settings check.
        idleUntil(() -> !lm.getLocationUpdateListeners().isEmpty());
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, activation goes ahead without a fix.
        idleUntil(() -> called("users/activate"));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idleUntil(() -> shown(a) instanceof RegistFragment);
        // Turning the GPS back on afterwards must neither restart location updates nor activate a
        // second time.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        assertEquals(1, calls("users/activate"));
    }

    @Test
    public void locationTurnedOnInTheSettingsThenActivatesAtTheFix() {
        ShadowLocationManager lm = gpsOn();
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        StartupActivity a = launch(new Intent());
        // With both providers off at launch, the settings check fails and the app starts its
        // resolution; no activation happens while it waits.
        idleUntil(() -> shadowOf(a).getLastIntentSenderRequest() != null);
        assertFalse(called("users/activate"));

        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Acts as the user coming back from the settings with RESULT_OK, under the request code
        // the app used.
        a.onActivityResult(shadowOf(a).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        fix(lm, 34.07, 134.55);
        idleUntil(() -> shown(a) instanceof RegistFragment);
        assertEquals(34.07, server.members.get(prefs().getString("UID", "")).latitude, 1e-9);
    }

    @Test
    public void deniedPermissionActivatesWithStoredCoordinates() {
        // No gpsOn here, so the app asks for permission; after the denial it activates with these
        // stored coordinates, 43.06 in the check below.
        prefs().edit().putString("LATITUDE", "43.06").putString("LONGITUDE", "141.35").commit();
        StartupActivity a = launch(new Intent());
        deny(a);
        idleUntil(() -> shown(a) instanceof RegistFragment);
        assertEquals(43.06, server.members.get(prefs().getString("UID", "")).latitude, 1e-9);
    }

    @Test
    public void knownRegisteredDeviceGetsKeyAndOpensMainActivityWithTheNotification() {
        StubServer.Member m = knownDevice(2);
        // Notification extras (messageId 7, type 2) must reach MainActivity unchanged.
        StartupActivity a = launch(new Intent().putExtra("messageId", 7).putExtra("type", 2));
        deny(a);

        Intent main = started(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(7, main.getIntExtra("messageId", 0));
        assertEquals(2, main.getIntExtra("type", 0));
        assertEquals(m.uid, prefs().getString("UID", ""));
        assertEquals(2, prefs().getInt("REGIST_CD", -1));
        // The stored one-time key must be one the server issued for this member's uid.
        assertEquals(m.uid, server.keys.get(prefs().getString("ONETIME_KEY", "")));
    }

    @Test
    public void knownProvisionalDeviceOpensRegistration() {
        knownDevice(1);
        StartupActivity a = launch(new Intent());
        deny(a);
        idleUntil(() -> shown(a) instanceof RegistFragment);
        assertEquals(1, prefs().getInt("REGIST_CD", -1));
    }

    @Test
    public void returningMemberOpensMainActivityHandingOnTheUser() {
        StubServer.Member m = knownDevice(2);
        m.notice = "Your points expire at the end of the month.";
        // UID and REGIST_CD are already in prefs, so the member is returning and users/activate
        // must not be called.
        prefs().edit().putString("UID", m.uid).putInt("REGIST_CD", 2).commit();
        StartupActivity a = launch(new Intent().putExtra("userId", 1234));

        // The member's notice comes first; MainActivity opens once it is confirmed.
        assertEquals("Your points expire at the end of the month.", dialogMessage());
        clickYes();
        Intent main = started(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1234, main.getIntExtra("userId", 0));
        // Reads the server's shared state while holding its monitor.
        synchronized (server) {
            assertEquals(m.uid, server.keys.get(prefs().getString("ONETIME_KEY", "")));
            // The notice is cleared on the server once it has been shown.
            assertEquals("", m.notice);
        }
        assertFalse(called("users/activate"));
    }

    @Test
    public void updateNoticeYesOpensTheUrlAndStopsTheChain() {
        // An update message makes the app show a dialog; answering yes opens updateUrl, and
        // homes/checkFunction is never reached.
        server.updateMessage = "A new version is out.";
        server.updateUrl = "https://example.com/app";
        StartupActivity a = launch(new Intent());
        assertEquals("A new version is out.", dialogMessage());
        clickYes();

        Intent view = started(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/app"), view.getData());
        assertFalse(called("homes/checkFunction"));
    }

    @Test
    public void updateNoticeWithoutUrlOpensTheStorePage() {
        server.updateMessage = "A new version is out.";
        StartupActivity a = launch(new Intent());
        dialogMessage();
        clickYes();
        // With no updateUrl, yes opens the market details page for the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), started(a).getData());
    }

    @Test
    public void failedStatusCheckShowsTheErrorDialog() {
        // A down message yields the app's generic error text rather than the server's message, and
        // no activation follows.
        server.downMessage = "Under maintenance.";
        StartupActivity a = launch(new Intent());
        assertEquals(a.getString(R.string.dialogErrorMessage), dialogMessage());
        assertFalse(called("users/activate"));
    }

    @Test
    public void startupWithoutStoredUidShowsTheErrorDialog() {
        // Built with a saved-state bundle and then given a StartupFragment directly; with no UID
        // in prefs, the fragment shows the error dialog before any request reaches the server.
        StartupActivity a = Robolectric.buildActivity(StartupActivity.class).setup(new Bundle()).get();
        a.getSupportFragmentManager().beginTransaction().replace(R.id.container, new StartupFragment()).commitNow();
        assertEquals(a.getString(R.string.dialogErrorMessage), dialogMessage());
        synchronized (server) {
            assertTrue(server.calls.isEmpty());
        }
    }
}
