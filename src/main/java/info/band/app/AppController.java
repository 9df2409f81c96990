package info.band.app;

import a.ac;
import a.u;
import a.x;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AppController extends Application {

    public static final String TAG = "AppController";

    private ApiService appService = null;
    private ApiService mapsService = null;
    String label;
    boolean started = false;
    boolean ready = false;
    boolean debuggable = false;

    String sessionKey = "";

    /**
     * Built on the first call and reused by every later call.
     */
    public ApiService getAppService() {
        if (appService == null) {

            a.b.a_2 logging = new a.b.a_2();
            // Full body logging only in test mode; otherwise nothing is logged, keeping request
            // and response content out of logs.
            logging.a(ServerConfig.isTestMode() ? a.b.a_2.a_3.BODY : a.b.a_2.a_3.NONE);

            x client = new x.a_2()
                    .b(60, TimeUnit.SECONDS)
                    .c(60, TimeUnit.SECONDS)
                    .a(60, TimeUnit.SECONDS)
                    .a(new u() {
                        @Override
                        public ac a(u.a_2 chain) throws IOException {
                            // Each request passing through here carries the User-Agent header from
                            // AppUtils.getUserAgent before it continues.
                            return chain.a(chain.a().e()
                                    .b("User-Agent", AppUtils.getUserAgent(getApplicationContext()))
                                    .a());
                        }
                    })
                    .a(logging)
                    .a();

            // The only converter added is the scalar one from d.a.b.c_2, which handles just
            // String, primitive and boxed types.
            appService = new d.m.a_2()
                    .a(ServerConfig.buildBaseUrl())
                    .a(client)
                    .a(d.a.b.c_2.create())
                    .a()
                    .a(ApiService.class);
        }

        return appService;
    }

    /**
     * Separate client for the Google Maps host: no User-Agent header and a different converter
     * than getAppService.
     */
    public ApiService getMapsService() {
        if (mapsService == null) {

            a.b.a_2 logging = new a.b.a_2();
            logging.a(ServerConfig.isTestMode() ? a.b.a_2.a_3.BODY : a.b.a_2.a_3.NONE);

            x client = new x.a_2()
                    .b(60, TimeUnit.SECONDS)
                    .c(60, TimeUnit.SECONDS)
                    .a(60, TimeUnit.SECONDS)
                    .a(logging)
                    .a();

            mapsService = new d.m.a_2()
                    .a("https://maps.googleapis.com/")
                    .a(client)
                    .a(d.a.a.a_2.a())
                    .a()
                    .a(ApiService.class);
        }

        return mapsService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // use Adjust
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
        // Registered once for the whole application so Adjust pause and resume follow every
        // activity.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Only pause and resume are forwarded; all other lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        public void onActivityDestroyed(Activity activity) { }

        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        public void onActivityStarted(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
    }
}
