package info.band.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import info.band.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server for each test and points the app at it through its settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("band.server.url", server.url());
        System.setProperty("band.maps.url", server.url());
        // The device's own id, which a real device has and Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-under-test");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("band.server.url");
        System.clearProperty("band.maps.url");
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    /** The screen on top of MainActivity's pages. */
    protected static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
    }

    /** True once the path has been asked; read under the server's lock, since handlers may be running. */
    protected boolean called(String path) {
        synchronized (server) {
            return server.calls.contains(path);
        }
    }

    /** How often the path has been asked, read under the server's lock. */
    protected int calls(String path) {
        synchronized (server) {
            return Collections.frequency(server.calls, path);
        }
    }

    /** Runs the main looper until the condition holds; replies arrive on OkHttp's threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
