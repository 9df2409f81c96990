/*
 * Walks a member signed in with code 1 through the profile editor offered from the history tab,
 * filling each field through its dialog. It then checks what reaches the stub server and shared
 * preferences, and that the member ends with REGIST_CD 2. openEditor() must run first in every
 * test, because it sets activity and root, which type() and text() read. Each step clicks a row,
 * edits the dialog that appears and presses OK, then idles before the next row.
 */
package info.band.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A provisional member makes a profile and becomes registered. */
public class MyProfileEditTest extends MemberTestBase {
    private MainActivity activity;
    private View root;

    /**
     * For this member the history tab shows a dialog whose positive button leads to the editor;
     * the assertion stops the test early if any other screen opens.
     */
    private void openEditor() {
        signIn(1);
        activity = launch();
        activity.findViewById(R.id.tabHistory).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(top(activity) instanceof MyProfileEditFragment);
        root = top(activity).getView();
    }

    /**
     * Assumes the dialog opened by the row holds just an EditText as its view; the value is set
     * there and confirmed with the positive button.
     */
    private void type(int layout, String value) {
        root.findViewById(layout).performClick();
        idle();
        ((EditText) shadowOf(dialog()).getView()).setText(value);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsSavedAndTheMemberRegistered() throws Exception {
        openEditor();
        type(R.id.nicknameLayout, "Mio");
        root.findViewById(R.id.birthdayLayout).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1998, 4, 5) is 5 May 1998, shown and sent as
        // 1998-05-05.
        date.updateDate(1998, 4, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        root.findViewById(R.id.addressLayout).performClick();
        idle();
        shadowOf(dialog()).clickOnItem(13);    // 東京都
        idle();
        type(R.id.heightLayout, "158");
        root.findViewById(R.id.prof2Layout).performClick();
        idle();
        choose(2);
        type(R.id.selfIntroductionText, "Nice to meet you");

        // With storage permissions granted, the thumbnail tap is expected to start an
        // ACTION_OPEN_DOCUMENT picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.thumbnail).performClick();
        idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        File picture = File.createTempFile("mine", ".png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // The picker's result is handed straight to the editor fragment with a temporary
        // three-byte file, whose name the attachment row then shows.
        top(activity).onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getName(), text(R.id.attachmentSelectText));
        assertEquals("1998-05-05", text(R.id.birthdayText));

        root.findViewById(R.id.btnSave).performClick();
        // Registered once the server has answered: the editor closes and the grid reloads with the full search.
        idleUntil(() -> prefs().getInt("REGIST_CD", 0) == 2);
        // The server record must hold each entered value: height 158 arrives as a number and prof2
        // as the entry index 2.
        assertEquals("Mio", me.nickname);
        assertEquals("1998-05-05", me.birthday);
        assertEquals("東京都", me.address);
        assertEquals(158, me.height);
        assertEquals(2, me.prof2);
        assertEquals("Nice to meet you", me.selfIntroduction);
        assertTrue(me.image.length() > 0);

        assertEquals("Mio", prefs().getString("PROFILE_NICK_NAME", ""));
        // The full search request is waited for before checking that the thumbnail grid, not the
        // editor, is in place.
        idleUntil(() -> called("users/thumbnailSearch"));
        assertTrue(inContainer(activity) instanceof SearchThumbnailFragment);
        assertTrue(!(top(activity) instanceof MyProfileEditFragment));
    }

    @Test
    public void addressFromTheCurrentLocation() {
        openEditor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        root.findViewById(R.id.addressLayout).performClick();
        idle();
        // Entry 0 of the address dialog uses the current location; the simulated reading at 34.69,
        // 135.52 must resolve to 大阪府.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(34.69);
        l.setLongitude(135.52);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        idleUntil(() -> "大阪府".equals(text(R.id.addressText)));
    }

    @Test
    public void emptyNicknameShowsTheServersMessage() {
        openEditor();
        // Saving with no nickname still goes to the server; its refusal text is shown and
        // REGIST_CD stays at 1.
        root.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "Enter a nickname.".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        assertEquals(1, prefs().getInt("REGIST_CD", 0));
    }
}
