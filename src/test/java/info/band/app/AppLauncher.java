/*
 * Gives the app run a plain main method that runs a single JUnit test and exits with status 0 on
 * success or 1 on failure, printing the trace of each failure. The test polls with idleUntil,
 * reporting the same position with a fresh timestamp on every poll, until startup either starts
 * another activity or no longer shows StartupFragment2. Any started activity is then built from
 * that very intent, and what is printed comes from it rather than from StartupActivity.
 */
package info.band.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: starts the stub server, lets Robolectric launch StartupActivity
 * pointed at it, with location allowed and a fix on this machine's location provider, and prints
 * the screen the app reaches.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore.run reports failures only in the Result, so they are printed by hand below.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Run extends ServerTestBase {
        @Test
        public void launch() throws Exception {
            System.out.println("stub server at " + server.url());

            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.6895);
            fix.setLongitude(139.6917);

            FragmentActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
            final FragmentActivity startup = activity;
            // The device reports its position while the app waits for the first fix.
            idleUntil(() -> {
                // Restamping on each poll keeps the fix recent, so it is delivered whenever the
                // app starts listening.
                fix.setTime(System.currentTimeMillis());
                shadowOf(locationManager).simulateLocation(fix);
                // Polling ends when an activity is started or the container holds anything other
                // than StartupFragment2, including nothing.
                return shadowOf(startup).peekNextStartedActivity() != null
                        || !(startup.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartupFragment2);
            });
            Intent next = shadowOf(startup).peekNextStartedActivity();
            if (next != null) {
                // The activity is built from the started intent so its extras reach it; the named
                // class must be an Activity subclass.
                activity = (FragmentActivity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
                        .setup().get();
                idleUntil(() -> true);
            }
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            System.out.println("screen: " + activity.getClass().getSimpleName()
                    + (screen == null ? "" : " / " + screen.getClass().getSimpleName()));
            print(activity.getWindow().getDecorView(), "  ");
            System.out.println("server calls: " + server.calls);
        }

        private static void print(View view, String indent) {
            // An invisible or gone view skips its whole subtree.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children get the same indent, so the output is a flat list of texts in tree
                    // order.
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
