/*
 * Seeds a stub-server member with a full profile and opens it on my page. It checks that the
 * profile form shows each stored value, then changes text fields, choice dialogs, the birthday,
 * the address and the image, and saves. The member is made provisional only after my page is open,
 * both on the server and in REGIST_CD, and the save must raise both to 2. The helpers read the top
 * fragment of main, so they work only after myPage() has set it.
 */
package info.band.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.band.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile form of my page, filled from the server and saved. */
public class RegistProfileTest extends StartTestBase {

    private MainActivity main;

    private View view(int id) {
        return top(main).getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idleUntil(() -> true);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Picks an item of the latest alert dialog and presses OK, then waits until it has closed so
     * the next click cannot land on it.
     */
    private void choose(int item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(item);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !d.isShowing());
    }

    @Test
    public void boundFieldsAreShownAndSaved() {
        StubServer.Member me = server.addMember();
        me.nickname = "Taro";
        me.address = "日本, 東京都, 新宿区";
        me.birthday = "1985-03-04";
        me.height = 172;
        me.prof1 = 1;
        me.prof2 = 2;
        me.selfIntroduction = "Hello";
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = myPage(me);
        // A provisional member: the whole profile saved registers it.
        synchronized (server) {
            me.registCd = 1;
        }
        prefs().edit().putInt("REGIST_CD", 1).commit();
        top(main).getView().findViewById(R.id.btnProfile).performClick();
        idleUntil(() -> top(main) instanceof RegistProfileFragment);

        idleUntil(() -> text(R.id.nicknameText).equals("Taro"));
        assertEquals("1985-03-04", text(R.id.birthdayText));
        assertEquals("日本, 東京都, 新宿区", text(R.id.addressText));
        assertEquals("172", text(R.id.heightText));
        // The seeded prof2 = 2 is shown as entry 2 of profileParams2.
        assertEquals(main.getResources().getStringArray(R.array.profileParams2)[2], text(R.id.prof2Text));

        ((EditText) view(R.id.nicknameText)).setText("Jiro");
        ((EditText) view(R.id.heightText)).setText("180");
        ((EditText) view(R.id.selfIntroductionText)).setText("Hi there");
        click(R.id.prof1Text);
        choose(3);
        click(R.id.birthdayText);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 6 counts from 0, so the date is sent as 1986-07-08.
        picker.updateDate(1986, 6, 8);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(R.id.addressText);
        ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both requested permissions, so the address falls back to the
        // prefecture list, where entry 26 is saved as 日本, 大阪府.
        main.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {-1, -1});
        choose(26);

        Uri image = Uri.parse("content://media/external/images/1");
        byte[] bytes = {1, 2, 3, 4};
        // The four bytes are served for the content URI, so the upload can be compared byte for
        // byte with the file the server stored.
        shadowOf(main.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));
        click(R.id.profileImageText);
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        // receiveResult answers the very intent the image row started.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        click(R.id.btnRegist);

        assertEquals(main.getString(R.string.textSaved), dialogMessage());
        assertEquals(2, prefs().getInt("REGIST_CD", -1));
        assertEquals(2, me.registCd);
        assertEquals("Jiro", me.nickname);
        assertEquals(180, me.height);
        assertEquals("Hi there", me.selfIntroduction);
        assertEquals(3, me.prof1);
        // prof2 was left untouched, so it keeps its seeded 2.
        assertEquals(2, me.prof2);
        assertEquals("1986-07-08", me.birthday);
        assertEquals("日本, 大阪府", me.address);
        assertArrayEquals(bytes, server.files.get(me.image));
    }
}
