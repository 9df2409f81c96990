/*
 * Builds and caches the two Retrofit clients for ApiService, and starts Adjust attribution when
 * the application is created. getAppService talks to the app server, whose base URL and logging
 * level come from ServerConfig; it adds a User-Agent header to every request and reads replies as
 * plain strings. getMapsService talks to a maps host and converts JSON replies with Gson. Each
 * service is built on its first call and the same instance is returned afterwards, so fragments
 * reach it through the Application object instead of building their own. Adjust is told about each
 * activity pause and resume through registered lifecycle callbacks.
 */
package info.band.app;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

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
    String advertisingId;
    boolean started = false;
    boolean ready = false;
    boolean tokenRegistered = false;

    String sessionKey = "";

    /**
     * Builds the app server service on the first call and then returns the cached instance, so
     * ServerConfig is read only once.
     */
    public ApiService getAppService() {
        if (appService == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Full request and response bodies are logged only in test mode; otherwise logging is
            // off.
            logging.setLevel(ServerConfig.isTestMode() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The header is added to a rebuilt copy because OkHttp requests are
                            // immutable. This interceptor is added before the logging one, so
                            // logged requests already carry the User-Agent.
                            return chain.proceed(chain.request().newBuilder()
                                    .addHeader("User-Agent", AppUtils.getUserAgent(getApplicationContext()))
                                    .build());
                        }
                    })
                    .addInterceptor(logging)
                    .build();

            // The only converter added is the scalar one, which handles just
            // String, primitive and boxed types.
            appService = new retrofit2.Retrofit.Builder()
                    .baseUrl(ServerConfig.buildBaseUrl())
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }

        return appService;
    }

    /**
     * Caches the same way as getAppService, but sends no User-Agent header and uses Gson, so its
     * calls can return parsed JSON objects.
     */
    public ApiService getMapsService() {
        if (mapsService == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(ServerConfig.isTestMode() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();

            // The band.maps.url system property overrides the default maps host, and it is read
            // only when the service is first built.
            mapsService = new retrofit2.Retrofit.Builder()
                    .baseUrl(System.getProperty("band.maps.url", "https://maps.googleapis.com/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }

        return mapsService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // use Adjust
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        // Events are reported to the Adjust production environment.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        // The SDK is configured before the lifecycle callbacks are registered, so every forwarded
        // pause and resume comes after initialization.
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Only pause and resume of each activity reach Adjust; the other lifecycle events are ignored.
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
