/*
 * Part of the service host's stand-in (see StubServer): the paths the app's start calls - app version,
 * update notice, service status, device activation, one-time key - and the maps host's reverse geocoding.
 */
package info.band.stub;

import static info.band.stub.StubServer.failed;
import static info.band.stub.StubServer.ok;

import java.util.Locale;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(StubServer s) {
        // SUCCESS,0 when the version sent is at least the server's minimum, else SUCCESS,1.
        s.route("homes/android", p -> ok(below(p.get("version", ""), s.minVersion) ? 1 : 0));

        // Plain SUCCESS unless an update notice is set.
        s.route("users/checkVersion", p -> s.updateMessage == null ? "SUCCESS" : ok(s.updateMessage, s.updateUrl));

        s.route("homes/checkFunction", p -> s.downMessage == null ? "SUCCESS" : failed(s.downMessage));

        // A new device gets a new member: SUCCESS,uid. A known one: SUCCESS,PREVIOUS_ID,uid,1 when
        // registered, else 0.
        s.route("users/activate", p -> {
            String device = p.get("identification_id", "");
            if (device.isEmpty()) return failed("No device id.");
            StubServer.Member m = s.members.get(s.devices.get(device));
            if (m != null) return ok("PREVIOUS_ID", m.uid, m.registCd == 2 ? 1 : 0);
            m = s.addMember();
            m.identificationId = device;
            m.latitude = p.getDouble("latitude", 0);
            m.longitude = p.getDouble("longitude", 0);
            s.devices.put(device, m.uid);
            return ok(m.uid);
        });

        // onetime_password is the uid encoded 4 times; a known member gets a new key: SUCCESS,key,registCd,
        // and the notice it holds as a fourth field, once.
        s.route("users/init", p -> {
            String uid = StubServer.decode(p.get("onetime_password", ""), 4);
            StubServer.Member m = uid == null ? null : s.members.get(uid);
            if (m == null) return failed("Unknown member.");
            s.keys.values().removeIf(uid::equals);
            String notice = m.notice;
            m.notice = "";
            return notice.isEmpty() ? ok(s.newKey(uid), m.registCd) : ok(s.newKey(uid), m.registCd, notice);
        });

        s.route("maps/api/geocode/json", p -> geocode(p.get("latlng", "")));
    }

    /** True when dotted version a is below b. */
    private static boolean below(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? num(x[i]) : 0, v = i < y.length ? num(y[i]) : 0;
            if (u != v) return u < v;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The Geocoding API's reply for the nearest prefecture capital, or ZERO_RESULTS far from Japan. */
    private static String geocode(String latlng) {
        String[] ll = latlng.split(",");
        int i;
        try {
            i = Prefectures.nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        }
        if (i < 0) return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        String pref = Prefectures.NAMES[i], city = Prefectures.CAPITALS[i];
        return String.format(Locale.ROOT, "{\"status\":\"OK\",\"results\":[{\"address_components\":["
                + "{\"long_name\":\"%2$s\",\"short_name\":\"%2$s\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"%1$s\",\"short_name\":\"%1$s\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                + "{\"long_name\":\"日本\",\"short_name\":\"JP\",\"types\":[\"country\",\"political\"]}],"
                + "\"formatted_address\":\"日本、%1$s%2$s\",\"geometry\":{\"location\":{\"lat\":%3$s,\"lng\":%4$s}},"
                + "\"types\":[\"locality\",\"political\"]}]}", pref, city, Prefectures.COORDS[i][0], Prefectures.COORDS[i][1]);
    }
}
