/*
 * Drives the my-page screen of MainActivity under Robolectric for a signed-in member, checking the
 * header, where each menu row leads, the open-location choice, the notification check boxes and
 * the profile-visibility form. Each test signs in and launches the activity. It then taps a row of
 * the top fragment's ListView through row() and waits with idle() or idleUntil() for the stub
 * server's reply. Only then does it assert on views, shared preferences and the server-side member
 * record me. Rows are addressed by list position, so every position number here follows the menu
 * order of that list.
 */
package info.band.app;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page, other settings and profile visibility. */
public class MyPageTest extends MemberTestBase {

    /**
     * Casts the found view to TextView, so an id naming another kind of view throws
     * ClassCastException rather than returning text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a menu row by its list position through the Robolectric shadow, then runs pending
     * work so the new screen or dialog is in place before the caller asserts.
     */
    private static void row(MainActivity a, int position) {
        shadowOf((ListView) top(a).getView().findViewById(R.id.listView)).performItemClick(position);
        idle();
    }

    @Test
    public void headerShowsTheMemberAndRowsOpenTheirScreens() {
        signIn(2);
        MainActivity a = launch();
        View header = top(a).getView();
        assertEquals("Aki", text(header, R.id.nicknameText));
        assertEquals("100 pt", text(header, R.id.pointText));
        assertTrue(text(header, R.id.userDataText).startsWith("Female\u3000"));
        assertEquals("東京都", text(header, R.id.addressText));
        assertEquals("160 cm", text(header, R.id.heightText));
        // The profile items are shown as entries of the female arrays: prof1 as entry 2 and prof2
        // as entry 3, the latter matching PROFILE_PARAM2 = 3 checked below.
        assertEquals(a.getResources().getStringArray(R.array.profileParamsFemale1)[2], text(header, R.id.prof1Text));
        assertEquals(a.getResources().getStringArray(R.array.profileParamsFemale2)[3], text(header, R.id.prof2Text));
        assertEquals("Aki", prefs().getString("PROFILE_NICK_NAME", ""));
        assertEquals(1995, prefs().getInt("PROFILE_BIRTH_YEAR", 0));
        assertEquals(3, prefs().getInt("PROFILE_PARAM2", 0));

        header.findViewById(R.id.btnProfile).performClick();
        idle();
        assertTrue(top(a) instanceof RegistProfileFragment);
        a.getSupportFragmentManager().popBackStack();
        idle();

        // Expected screen for each list position. Position 0 is skipped because the loop starts at
        // 1. Position 5 is null because it opens a choice dialog, which
        // openLocationIsSentAndStored covers.
        Class<?>[] rows = {null, ProfileOpenSettingFragment.class, InquiryFragment.class, MailAddressFragment.class,
                SucceedFragment.class, null, OtherSettingFragment.class, ArticleFragment.class, TermsFragment.class,
                TermsFragment.class, TermsFragment.class};
        for (int i = 1; i < rows.length; i++) {
            if (rows[i] == null) continue;
            row(a, i);
            assertEquals(rows[i], top(a).getClass());
            // Positions 8, 9 and 10 all open TermsFragment and differ only by articleCd, which is
            // the position minus 8: 0, 1 and 2. The wait for article text lets that request finish
            // before the screen is popped.
            if (i >= 8) {
                assertEquals(i - 8, top(a).getArguments().getInt("articleCd"));
                TextView content = top(a).getView().findViewById(R.id.content);
                idleUntil(() -> content.getText().length() > 0);
            }
            drain();    // the screen's own request answered before it closes
            a.getSupportFragmentManager().popBackStack();
            idle();
            assertTrue(top(a) instanceof HomeFragment);
        }
    }

    @Test
    public void openLocationIsSentAndStored() {
        signIn(2);
        MainActivity a = launch();
        // Position 5 opens the open-location choice; entry 1 must reach both the server record and
        // the OPEN_LOCATION preference.
        row(a, 5);
        choose(1);
        idleUntil(() -> me.openLocation == 1);
        idleUntil(() -> prefs().getInt("OPEN_LOCATION", 0) == 1);
        ListView list = top(a).getView().findViewById(R.id.listView);
        // Builds the row view afresh from the adapter so its value column reflects the stored
        // choice, entry 1 of openLocations.
        View locationRow = list.getAdapter().getView(5, null, list);
        assertEquals(a.getResources().getStringArray(R.array.openLocations)[1], text(locationRow, R.id.menuListValue));
    }

    @Test
    public void openLocationRefusedShowsTheServersMessage() {
        signIn(2);
        MainActivity a = launch();
        // The one-time key is overwritten after launch, so the next request carries a key the stub
        // server refuses. The reply's message is then shown, and the stored location stays at the
        // default 0.
        prefs().edit().putString("ONETIME_KEY", "expired").commit();
        row(a, 5);
        choose(1);
        idleUntil(() -> "Please start the app again.".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        assertEquals(0, prefs().getInt("OPEN_LOCATION", 0));
    }

    @Test
    public void unknownMemberGetsTheErrorDialog() {
        signIn(2);
        prefs().edit().putString("ONETIME_KEY", "expired").commit();
        // Builds the activity directly rather than through launch(), so the changed key is already
        // in place for the requests made while it starts.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        String error = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.dialogErrorMessage);
        // Any shown AlertDialog carrying the generic error string ends the wait, whatever other
        // dialogs are also open.
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof android.app.AlertDialog && error.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))));
    }

    @Test
    public void otherSettingsChangeTheNotificationPrefs() {
        signIn(2);
        MainActivity a = launch();
        row(a, 6);
        CheckBox sound = top(a).getView().findViewById(R.id.notificationSoundCheck);
        CheckBox notification = top(a).getView().findViewById(R.id.notificationCheck);
        assertTrue(sound.isChecked());
        sound.performClick();
        notification.performClick();
        // The defaults passed are the opposite of the expected values, so a preference that was
        // never written fails the assertion.
        assertEquals(0, prefs().getInt("NOTIFICATION_SOUND", 1));
        assertEquals(0, prefs().getInt("NOTIFICATION", 1));
        // A second click turns the sound back on, so the box is shown to toggle both ways.
        sound.performClick();
        assertEquals(1, prefs().getInt("NOTIFICATION_SOUND", 0));
    }

    @Test
    public void repliesAfterTheirScreenClosedAreHarmless() {
        signIn(2);
        MainActivity a = launch();
        synchronized (server) {    // the replies wait until their screens have closed
            // Position 1 is the visibility form, whose register button sends
            // users/registProfileOpenCds; position 8 requests an article. Both screens close while
            // their replies are held.
            row(a, 1);
            top(a).getView().findViewById(R.id.btnRegist).performClick();
            a.getSupportFragmentManager().popBackStack();
            idle();
            row(a, 8);
            a.getSupportFragmentManager().popBackStack();
            idle();
        }
        // Once the lock is released both requests must arrive and be answered, and home must still
        // be on top, so late replies neither switch screens nor crash.
        idleUntil(() -> called("users/registProfileOpenCds") && called("articles/unAuthGetArticle"));
        drain();
        assertTrue(top(a) instanceof HomeFragment);
    }

    @Test
    public void profileVisibilityIsSentAndStored() {
        signIn(2);
        MainActivity a = launch();
        row(a, 1);
        View root = top(a).getView();
        // Entry 1 of the open-code choice is sent as profile_open_cd "2" but stored locally as
        // PROFILE_OPEN = 1, and it makes the field list visible.
        root.findViewById(R.id.openCdText).performClick();
        idle();
        choose(1);
        ListView fields = root.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, fields.getVisibility());
        // Field positions 2 and 6 are age and param3; choosing entry 1 for each is sent as "1",
        // while the untouched nickname field stays "0".
        shadowOf(fields).performItemClick(2);    // age
        idle();
        choose(1);
        shadowOf(fields).performItemClick(6);    // param3
        idle();
        choose(1);
        root.findViewById(R.id.btnRegist).performClick();
        // Waiting on OPEN_AGE makes sure the reply has been handled before the server record and
        // the other preferences are checked.
        idleUntil(() -> prefs().getInt("OPEN_AGE", 0) == 1);
        assertEquals("2", me.extra.get("profile_open_cd"));
        assertEquals("1", me.extra.get("open_age"));
        assertEquals("1", me.extra.get("open_prof3"));
        assertEquals("0", me.extra.get("open_nick_name"));
        assertEquals(1, prefs().getInt("PROFILE_OPEN", 0));
        assertEquals(1, prefs().getInt("OPEN_PARAM3", 0));
        assertEquals(a.getString(R.string.dialogMessage25), shadowOf(dialog()).getMessage());
    }
}
