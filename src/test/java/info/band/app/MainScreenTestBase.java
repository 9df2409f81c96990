package info.band.app;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import info.band.stub.StubServer;

import org.junit.After;

import static org.robolectric.Shadows.shadowOf;

/** The signed-in member's main screen, with the helpers the message, points and account tests share. */
public abstract class MainScreenTestBase extends MemberTestBase {
    protected MainActivity activity;

    /** Lets the clicks' debouncing re-enable itself (a posted task), so the next test's clicks count. */
    @After
    public void runPostedTasks() {
        idle();
    }

    /** Another registered member. */
    protected StubServer.Member member(String nickname) {
        synchronized (server) {
            StubServer.Member m = server.addMember();
            m.nickname = nickname;
            m.registCd = 2;
            m.latitude = 35.68;
            m.longitude = 139.76;
            return m;
        }
    }

    /** Signs a registered member with these points in and opens the main screen. */
    protected void signInWith(int points) {
        signIn(2);
        me.points = points;
        prefs().edit().putString("UID", me.uid).commit();
        activity = launch();
    }

    protected Fragment top() {
        return top(activity);
    }

    protected static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    protected static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** A row of a list as its adapter draws it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The message of the alert shown last, while it shows. */
    protected static String alert() {
        return dialog() == null || !dialog().isShowing() ? null : String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Presses Yes/OK on the alert shown last; the dialog answers on the main looper. */
    protected static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a view of the fragment; a tap re-enables the next one on the main looper. */
    protected static void click(Fragment f, int id) {
        view(f, id).performClick();
        idle();
    }

    /** Presses and releases the back key while the fragment's root view has the focus. */
    protected static void backKey(Fragment f) {
        f.getView().requestFocus();
        f.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        f.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }
}
