/*
 * Sets up a signed-in member on the stub server for the activity tests. signIn adds the member
 * under the server lock and writes a one-time key, the registration state, notification switches
 * and a starting location into the app prefs. launch() then starts MainActivity and waits until
 * the home screen shows the member's points. So signIn must come before launch, and after every
 * test drain keeps the main looper running for a short while so late replies are handled.
 */
package info.band.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import info.band.stub.StubServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in member on the stub server and the main screen it reaches. */
public abstract class MemberTestBase extends ServerTestBase {
    /**
     * The member the current test is signed in as. It is set by signIn and read by subclasses and
     * their assertions.
     */
    protected StubServer.Member me;

    /** A member with a one-time key in the app's prefs; registCd 2 registered, 1 provisional. */
    protected void signIn(int registCd) {
        // The member is filled in while the server lock is held, so code that takes the same lock
        // sees it complete.
        synchronized (server) {
            me = server.addMember();
            me.registCd = registCd;
            me.sex = 1;
            me.points = 100;
            // Only a registered member (2) gets a nickname and profile fields. A provisional one
            // (1) keeps only sex and points.
            if (registCd == 2) {
                me.nickname = "Aki";
                me.birthday = "1995-04-01";
                me.address = "東京都";
                me.height = 160;
                me.prof1 = 2;
                me.prof2 = 3;
            }
        }
        // commit() writes the prefs before it returns, so they are in place before launch()
        // creates the activity that reads them.
        prefs().edit().putString("ONETIME_KEY", server.newKey(me.uid)).putInt("REGIST_CD", registCd)
                .putInt("NOTIFICATION", 1).putInt("NOTIFICATION_SOUND", 1)
                .putString("LATITUDE", "35.68").putString("LONGITUDE", "139.76").commit();
    }

    protected MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready means three things: HomeFragment is on top, its view exists, and pointText is
        // non-empty, which shows the points reply has already been applied.
        idleUntil(() -> top(activity) instanceof HomeFragment && top(activity).getView() != null
                && ((android.widget.TextView) top(activity).getView().findViewById(R.id.pointText)).length() > 0);
        return activity;
    }

    protected static Fragment inContainer(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks item in the latest single-choice dialog and presses OK. */
    protected static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lets replies still on their way reach the screens before the server stops. */
    @After
    public void drain() {
        // Fifteen rounds of running the looper and sleeping 20 ms, about 300 ms in total, give
        // replies on other threads time to post to the main looper and be run.
        for (int i = 0; i < 15; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of cutting the wait short without notice.
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper now. Work posted later from other threads still
        // needs another call.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
