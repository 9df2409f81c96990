/*
 * Starts StartupActivity for a device the stub server already knows, with REGIST_CD 0, so the
 * registration form is shown. It checks registering, the form's validation, the address and the
 * article screens. The address comes either from a map opened after a location reading, or from
 * prefecture and city dialogs once location is refused. A map address is named by the Geocode
 * endpoint, or by the device Geocoder when NamingGeocoder shadows it. Every test calls openForm()
 * first, directly or through pickOnMap(), since the helpers read the activity it sets.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import info.band.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registration form, the address by location or by prefecture and city, the articles. */
public class RegistTest extends StartTestBase {

    private StubServer.Member member;
    private StartupActivity a;

    @After
    public void resetGeocoder() {
        // found is static and outlives a test, so it is reset to the empty list after each one.
        NamingGeocoder.found = Collections.emptyList();
    }

    /** A device activated before: the start opens the registration form. */
    private void openForm() {
        // The device id is tied to the member both on the member and in the server's devices
        // table. REGIST_CD 0 in the preferences sends the start to the form.
        member = server.addMember();
        member.identificationId = DEVICE;
        server.devices.put(DEVICE, member.uid);
        prefs().edit().putString("UID", member.uid).putInt("REGIST_CD", 0).commit();
        a = launch(new Intent());
        idleUntil(() -> shown(a) instanceof RegistFragment);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idleUntil(() -> true);
    }

    /**
     * Waits until the latest alert dialog exists and is showing, so callers never act on one
     * already dismissed.
     */
    private AlertDialog dialog() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an entry of the single-choice dialog showing and presses OK. */
    private void choose(int item) {
        AlertDialog d = dialog();
        shadowOf(d).clickOnItem(item);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !d.isShowing());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Location permission is denied first, so the address falls back to the prefecture dialog,
     * then to the city dialog of that prefecture.
     */
    private void chooseCity(int prefecture, int city) {
        click(R.id.addressLayout);
        deny(a);
        choose(prefecture);
        choose(city);
    }

    private void fillForm() {
        click(R.id.nicknameLayout);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.text)).setText("Hanako");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        click(R.id.birthdayLayout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 counts from 0: the form shows 1990/ 5/15 and sends 1990-05-15.
        picker.updateDate(1990, 4, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

        ((RadioButton) a.findViewById(R.id.radioSexFemale)).setChecked(true);
        click(R.id.prof2Layout);
        choose(2);
        // Prefecture 26, city 1 is registered as 日本, 大阪府, 堺市.
        chooseCity(26, 1);
        ((CheckBox) a.findViewById(R.id.agreementCheckbox)).setChecked(true);
    }

    @Test
    public void completedFormRegistersTheMemberAndOpensMainActivity() {
        openForm();
        fillForm();
        assertEquals("Hanako", text(R.id.nicknameText));
        assertEquals("1990/ 5/15", text(R.id.birthdayText));
        click(R.id.btnRegist);

        // Success starts MainActivity, the female button is sent as sex 1, and the stored one-time
        // key is one the server issued for this member.
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(2, member.registCd);
        assertEquals("Hanako", member.nickname);
        assertEquals("1990-05-15", member.birthday);
        assertEquals("日本, 大阪府, 堺市", member.address);
        assertEquals(1, member.sex);
        assertEquals(2, member.prof2);
        assertEquals(2, prefs().getInt("REGIST_CD", -1));
        assertEquals(member.uid, server.keys.get(prefs().getString("ONETIME_KEY", "")));
    }

    @Test
    public void missingItemsAreListedInOneDialog() {
        openForm();
        click(R.id.btnRegist);
        // Every empty item is listed in one dialog, one per line in form order, and no provisional
        // registration is requested.
        String expected = String.join("\n", a.getString(R.string.errorEmptyNickname), a.getString(R.string.errorEmptyBirthday),
                a.getString(R.string.errorEmptyAddress), a.getString(R.string.errorEmptyProf2), a.getString(R.string.errorAgreementCheckbox));
        assertEquals(expected, dialogMessage());
        assertFalse(called("users/provisionalRegist"));
    }

    @Test
    public void failedRegistrationShowsTheServersMessage() {
        openForm();
        fillForm();
        // Marking the member registered before submitting makes the server refuse the first step,
        // so its message is shown and users/regist is never called.
        synchronized (server) {
            member.registCd = 2;
        }
        click(R.id.btnRegist);
        assertEquals("This member is already registered.", dialogMessage());
        assertFalse(called("users/regist"));
    }

    /** Allows location, opens the map at the fix and presses OK on it. */
    private void pickOnMap(double lat, double lng) {
        // gpsOn() runs before openForm() so location is set up when the form opens; the map
        // appears only after the reading arrives.
        ShadowLocationManager lm = gpsOn();
        openForm();
        click(R.id.addressLayout);
        fix(lm, lat, lng);
        idleUntil(() -> shown(a) instanceof RegistMapFragment);
        click(R.id.btnOk);
    }

    @Test
    public void addressPickedOnTheMapIsNamedByTheGeocodeEndpointAndChecked() {
        pickOnMap(34.69, 135.50);
        idleUntil(() -> text(R.id.addressText).length() > 0);
        assertEquals("日本, 大阪府, 大阪市", text(R.id.addressText));
        assertTrue(called("maps/api/geocode/json"));
        assertTrue(called("users/checkCity"));
    }

    /** The device's Geocoder, naming every point as the test sets. */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        /**
         * Shared by every instance and set per test through deviceGeocoderNames(); empty by
         * default.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    private void deviceGeocoderNames(String pref, String city) {
        // Builds one Japanese address from country, prefecture and city, which the form must join
        // as 日本, prefecture, city.
        Address a = new Address(Locale.JAPAN);
        a.setCountryName("日本");
        a.setCountryCode("JP");
        a.setAdminArea(pref);
        a.setLocality(city);
        NamingGeocoder.found = Collections.singletonList(a);
    }

    @Test
    @Config(shadows = NamingGeocoder.class)
    public void addressPickedOnTheMapIsNamedByTheDeviceGeocoder() {
        deviceGeocoderNames("北海道", "函館市");
        pickOnMap(41.77, 140.73);
        idleUntil(() -> text(R.id.addressText).length() > 0);
        assertEquals("日本, 北海道, 函館市", text(R.id.addressText));
        // An address named by the device needs no call to the Geocode endpoint.
        assertFalse(called("maps/api/geocode/json"));
    }

    @Test
    @Config(shadows = NamingGeocoder.class)
    public void rejectedAddressLeadsToThePrefectureDialog() {
        // どこか市 must not pass the city check, so the form offers the prefecture dialog and leaves
        // the address empty.
        deviceGeocoderNames("東京都", "どこか市");
        pickOnMap(35.69, 139.69);
        assertEquals(a.getString(R.string.dialogMessage37), dialogMessage());
        clickYes();
        assertEquals(a.getString(R.string.textPrefecture), shadowOf(dialog()).getTitle().toString());
        assertEquals("", text(R.id.addressText));
        // Cancelled: the rejected address is not registered.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(R.id.btnRegist);
        assertTrue(dialogMessage().contains(a.getString(R.string.errorEmptyAddress)));
    }

    /** Location allowed but the GPS off and the settings prompt declined: the manual choice, with no spinner left over the form. */
    @Test
    public void lastPrefectureEntryIsUsedAsItIs() {
        ShadowLocationManager lm = gpsOn();
        // With both providers off, tapping the address asks to turn location on through an intent
        // sender; answering RESULT_CANCELED stands for declining.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openForm();
        click(R.id.addressLayout);
        idleUntil(() -> shadowOf(a).getLastIntentSenderRequest() != null);
        a.onActivityResult(shadowOf(a).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        // Entry 47 is taken as it is, with no city list requested and no progress dialog left
        // showing.
        choose(47);
        assertEquals(a.getResources().getStringArray(R.array.prefectures)[47], text(R.id.addressText));
        assertFalse(called("cities/getCities"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
    }

    @Test
    public void termsPrivacyAndLawShowTheirArticlesAndClose() {
        openForm();
        // The three arrays are parallel: each link, its expected title and the opening words of
        // its article.
        int[] views = {R.id.terms, R.id.privacy, R.id.law};
        int[] titles = {R.string.titleTerms, R.string.titlePrivacyPolicy, R.string.titleLaw};
        String[] starts = {"Terms of Use", "Privacy Policy", "Legal Notice"};
        for (int i = 0; i < 3; i++) {
            click(views[i]);
            idleUntil(() -> shown(a) instanceof TermsFragment && text(R.id.content).length() > 0);
            assertEquals(a.getString(titles[i]), text(R.id.title));
            assertTrue(text(R.id.content).startsWith(starts[i]));
            click(R.id.btnClose);
            idleUntil(() -> shown(a) instanceof RegistFragment);
        }
    }
}
