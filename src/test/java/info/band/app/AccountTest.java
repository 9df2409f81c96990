/*
 * Robolectric tests for two my-page rows against StubServer: row 3 sets a mail address and
 * password for this device's member, and row 4 takes over an older account by those credentials.
 * Each test adds a fresh member, opens the row, fills the input dialogs its rows open, presses the
 * screen's button, then checks the alert text, the member record on the server and the app's
 * preferences. The success paths also check that the plain password never appears in the server's
 * query log.
 */
package info.band.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import info.band.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mail address, and moving an account to this device with it. */
public class AccountTest extends StartTestBase {

    /**
     * Both are set by open, so each test calls open before anything else.
     */
    private MainActivity main;
    private StubServer.Member me;

    /** This device's registered member taps row 3 (mail address) or 4 (account transfer) of my page. */
    private void open(int row) {
        me = server.addMember();
        main = myPage(me);
        shadowOf((ListView) top(main).getView().findViewById(R.id.listView)).performItemClick(row);
        // Either screen counts as arrived, since rows 3 and 4 open different fragments.
        idleUntil(() -> top(main) instanceof MailAddressFragment || top(main) instanceof SucceedFragment);
    }

    private View view(int id) {
        return top(main).getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idleUntil(() -> true);
    }

    /** Types into the input dialog a row opens. */
    private void type(int row, String text) {
        click(row);
        // The most recent alert is the input dialog the click just opened.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.text)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting until it closes keeps the next step from acting on this dialog.
        idleUntil(() -> !d.isShowing());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void mailAddressAndPasswordAreRegisteredForTheMember() {
        open(3);
        type(R.id.mailAddressLayout, "hanako@example.com");
        type(R.id.passwordLayout, "secret1");
        assertEquals("hanako@example.com", text(R.id.mailAddressText));
        click(R.id.btnSave);

        assertEquals(main.getString(R.string.dialogMessage27), dialogMessage());
        assertEquals("hanako@example.com", me.mailAddress);
        assertEquals("secret1", me.password);
        synchronized (server) {
            // The plain password must not appear in any query the server logged.
            assertFalse(server.queries.toString().contains("secret1"));
        }
        // The saved address is also kept in the app's preferences.
        assertEquals("hanako@example.com", prefs().getString("MAIL_ADDRESS", ""));
    }

    @Test
    public void emptyMailAddressOrPasswordIsNotSent() {
        open(3);
        type(R.id.mailAddressLayout, "hanako@example.com");
        click(R.id.btnSave);
        assertEquals(main.getString(R.string.dialogMessage26), dialogMessage());
        // With only the address filled in, the screen refuses before any request is made.
        assertFalse(called("users/registMailAddress"));
    }

    @Test
    public void mailAddressOfAnotherMemberGivesTheServersMessage() {
        StubServer.Member other = server.addMember();
        other.mailAddress = "taken@example.com";
        open(3);
        type(R.id.mailAddressLayout, "taken@example.com");
        type(R.id.passwordLayout, "secret1");
        click(R.id.btnSave);
        assertEquals("This mail address is already used.", dialogMessage());
        // A refused address is not stored on this member.
        assertEquals("", me.mailAddress);
    }

    /**
     * A registered member (registCd 2) bound to another device id, with its credentials set
     * straight on the server.
     */
    private StubServer.Member oldAccount() {
        StubServer.Member old = server.addMember();
        old.registCd = 2;
        old.identificationId = "old-device";
        server.devices.put("old-device", old.uid);
        old.mailAddress = "old@example.com";
        old.password = "secret1";
        return old;
    }

    @Test
    public void accountWithThatMailAddressMovesHereAndTheAppRestarts() {
        StubServer.Member old = oldAccount();
        open(4);
        type(R.id.mailAddressLayout, "old@example.com");
        type(R.id.passwordLayout, "secret1");
        click(R.id.btnSubmit);

        assertEquals(main.getString(R.string.dialogMessage33), dialogMessage());
        // After the move this device holds the old uid, a one-time key the server maps to it and
        // the registered state, and the server binds this device to the old uid.
        assertEquals(old.uid, prefs().getString("UID", ""));
        assertEquals(old.uid, server.keys.get(prefs().getString("ONETIME_KEY", "")));
        assertEquals(2, prefs().getInt("REGIST_CD", -1));
        assertEquals(old.uid, server.devices.get(DEVICE));
        synchronized (server) {
            assertFalse(server.queries.toString().contains("secret1"));
        }
        clickYes();
        // Confirming the dialog starts StartupActivity again and finishes the main screen.
        assertEquals(StartupActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        oldAccount();
        open(4);
        type(R.id.mailAddressLayout, "old@example.com");
        type(R.id.passwordLayout, "wrong");
        click(R.id.btnSubmit);
        assertEquals("The mail address or the password is wrong.", dialogMessage());
        // A refused move leaves this device on its current uid.
        assertEquals(me.uid, prefs().getString("UID", ""));
    }

    @Test
    public void emptyFieldsAreNotSent() {
        open(4);
        click(R.id.btnSubmit);
        assertEquals(main.getString(R.string.dialogMessage26), dialogMessage());
        assertFalse(called("users/succeed"));
    }
}
