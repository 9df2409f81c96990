package info.band.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import info.band.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in member on the stub server and the main screen it reaches. */
public abstract class G2TestBase extends ServerTestBase {
    protected StubServer.Member me;

    /** A member with a one-time key in the app's prefs; registCd 2 registered, 1 provisional. */
    protected void signIn(int registCd) {
        synchronized (server) {
            me = server.addMember();
            me.registCd = registCd;
            me.sex = 1;
            me.points = 100;
            if (registCd == 2) {
                me.nickname = "Aki";
                me.birthday = "1995-04-01";
                me.address = "東京都";
                me.height = 160;
                me.prof1 = 2;
                me.prof2 = 3;
            }
        }
        prefs().edit().putString("ONETIME_KEY", server.newKey(me.uid)).putInt("REGIST_CD", registCd)
                .putInt("NOTIFICATION", 1).putInt("NOTIFICATION_SOUND", 1)
                .putString("LATITUDE", "35.68").putString("LONGITUDE", "139.76").commit();
    }

    protected static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    protected MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> server.calls.contains("users/getLoginUserData") && top(activity) instanceof HomeFragment
                && ((HomeFragment) top(activity)).listView.getCount() > 1);
        return activity;
    }

    protected static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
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

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
