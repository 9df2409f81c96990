package info.band.app;

import info.band.app.model.GeocodeResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The app's own clients, pointed at the stub server by the setting, for the calls of the start. */
public class ServiceClientTest extends ServerTestBase {

    @Test
    public void versionActivateAndInitComeBackAsTheServerComputedThem() throws Exception {
        ApiService api = ((AppController) RuntimeEnvironment.getApplication()).getAppService();
        List<String> version = AppUtils.splitResponse(api.checkAppVersion("1.0", "info.band.app").execute().body());
        assertEquals("[SUCCESS, 0]", version.toString());

        List<String> activated = AppUtils.splitResponse(api.activate("ja", "JP", 1, "device-1", "ua", null, "35.68", "139.69").execute().body());
        assertEquals("SUCCESS", activated.get(0));
        String uid = activated.get(1);
        assertEquals(uid, String.valueOf(server.devices.get("device-1")));

        List<String> init = AppUtils.splitResponse(api.init(AppUtils.encodeValue(uid, 4), "35.68", "139.69", "ja", "device-1", "1.0", "ua", null).execute().body());
        assertEquals("SUCCESS", init.get(0));
        assertEquals(uid, String.valueOf(server.member(init.get(1)).uid));

        List<String> wrong = AppUtils.splitResponse(api.init(AppUtils.encodeValue(uid, 3), "35.68", "139.69", "ja", "device-1", "1.0", "ua", null).execute().body());
        assertEquals("FAILED", wrong.get(0));
    }

    @Test
    public void geocodeComesBackAsAGeocodeResponseForThePointSent() throws Exception {
        ApiService maps = ((AppController) RuntimeEnvironment.getApplication()).getMapsService();
        GeocodeResponse response = maps.geocode("key", "34.69,135.50", "ja").execute().body();
        assertEquals("OK", response.status);
        assertEquals("大阪府", response.results.get(0).addressComponents.get(1).longName);
    }
}
