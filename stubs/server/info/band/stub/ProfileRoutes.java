/*
 * Part of the service host's stand-in (see StubServer): a member's own data and settings
 * (users/getLoginUserData, users/registSettings, users/registProfileOpenCds,
 * users/registNotification), another member's profile with the visit it records
 * (users/getUserData), lifting the limit on a member (users/sendFreeUser) and favorites
 * (favorites/regist, favorites/remove). Favorites and visits are kept on the member
 * (Member.extra "favorites": uids oldest first; "visits": "uid=yyyy/MM/dd HH:mm:ss" oldest first),
 * read through favorites() and visits() here and by the search routes' lists.
 */
package info.band.stub;

import static info.band.stub.StubServer.failed;
import static info.band.stub.StubServer.ok;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ProfileRoutes {

    /** The fields whose visibility registProfileOpenCds sets; 1 hides a field when profile_open_cd is 2. */
    static final String[] OPEN_FIELDS = {"nick_name", "area", "age", "height", "prof1", "prof2", "prof3", "prof4", "prof5", "picture", "movie"};

    private ProfileRoutes() {
    }

    interface MemberHandler {
        String handle(StubServer.Member me) throws Exception;
    }

    private static String withMember(StubServer s, StubServer.Params p, MemberHandler h) throws Exception {
        StubServer.Member me = s.member(p.get("id"));
        return me == null ? failed("Please start the app again.", "DUMMY") : h.handle(me);
    }

    static void register(StubServer s) {
        // SUCCESS, nickname, sex, address, country, uid, birthday (0000-00-00 when not given), mail,
        // password, self introduction, height, prof1..prof4, image URL, thumbnail URL, points,
        // profile open code, open location.
        s.route("users/getLoginUserData", p -> withMember(s, p, me -> ok(me.nickname, me.sex, me.address, me.countryCd, me.uid,
                me.birthday.isEmpty() ? "0000-00-00" : me.birthday, me.mailAddress, me.password, me.selfIntroduction, me.height,
                me.prof1, me.prof2, me.prof3, me.prof4, url(s, me.image), url(s, me.thumbnail), me.points,
                me.extra.getOrDefault("profile_open_cd", "0"), me.openLocation)));

        // SUCCESS, nickname, sex, address, birthday, self introduction, height, prof1..prof5, image
        // URL, thumbnail URL, open location, favorite (1), limit lifted (1); fields the member hides
        // are empty. The visit is recorded on the member seen.
        s.route("users/getUserData", p -> withMember(s, p, me -> {
            StubServer.Member m = s.members.get(p.get("target_user_id", ""));
            if (m == null || m.registCd == 0) return failed("This member does not exist.", "DUMMY");
            if (m != me) m.add("visits", me.uid + "=" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
            return ok(open(m, "nick_name", m.nickname), m.sex, open(m, "area", m.address), open(m, "age", m.birthday),
                    m.selfIntroduction, open(m, "height", m.height > 0 ? String.valueOf(m.height) : ""),
                    open(m, "prof1", String.valueOf(m.prof1)), open(m, "prof2", String.valueOf(m.prof2)),
                    open(m, "prof3", String.valueOf(m.prof3)), open(m, "prof4", String.valueOf(m.prof4)),
                    open(m, "prof5", String.valueOf(m.prof5)), open(m, "picture", url(s, m.image)),
                    open(m, "picture", url(s, m.thumbnail.isEmpty() ? m.image : m.thumbnail)), m.openLocation,
                    favorites(me).contains(m.uid) ? 1 : 0, PointRoutes.isPaid(me, PointRoutes.LIMIT, m.uid) ? 1 : 0);
        }));

        // location: the open-location choice; coord, random, navi, alert: the other settings.
        s.route("users/registSettings", p -> withMember(s, p, me -> {
            if (p.get("location") != null) {
                if (p.getInt("location", -1) < 0) return failed("Unknown setting.", "");
                me.openLocation = p.getInt("location", 0);
            }
            for (String name : new String[] {"coord", "random", "navi", "alert"}) {
                if (p.get(name) != null) me.extra.put(name, p.get(name));
            }
            return "SUCCESS";
        }));

        // profile_open_cd 2 takes each field's choice (0 show, 1 hide); 0 shows everything.
        s.route("users/registProfileOpenCds", p -> withMember(s, p, me -> {
            int cd = p.getInt("profile_open_cd", -1);
            if (cd != 0 && cd != 2) return failed("Unknown setting.", "");
            me.extra.put("profile_open_cd", String.valueOf(cd));
            for (String name : OPEN_FIELDS) {
                if (p.get(name) != null) me.extra.put("open_" + name, p.get(name));
            }
            return "SUCCESS";
        }));

        s.route("users/registNotification", p -> withMember(s, p, me -> {
            if (p.get("notification_id", "").isEmpty()) return failed("No notification id.", "");
            me.notificationId = p.get("notification_id");
            return "SUCCESS";
        }));

        // Lifts the limit on the target for the action's cost (nothing when already lifted).
        s.route("users/sendFreeUser", p -> withMember(s, p, me -> {
            String target = p.get("target_user_id", "");
            if (!s.members.containsKey(target) || target.equals(me.uid)) return failed("This member does not exist.", "DUMMY");
            String err = PointRoutes.spend(me, PointRoutes.cost(me, PointRoutes.LIMIT, target));
            if (err != null) return err;
            PointRoutes.paid(me, PointRoutes.LIMIT, target);
            return "SUCCESS";
        }));

        s.route("favorites/regist", p -> withMember(s, p, me -> {
            String target = p.get("target_user_id", "");
            if (!s.members.containsKey(target) || target.equals(me.uid)) return failed("This member does not exist.", "DUMMY");
            if (!favorites(me).contains(target)) me.add("favorites", target);
            return "SUCCESS";
        }));

        s.route("favorites/remove", p -> withMember(s, p, me -> {
            List<String> list = favorites(me);
            if (!list.remove(p.get("target_user_id", ""))) return failed("This member is not a favorite.", "");
            me.extra.put("favorites", String.join(",", list));
            return "SUCCESS";
        }));
    }

    /** The uids a member keeps as favorites, oldest first. */
    public static List<String> favorites(StubServer.Member m) {
        return m.list("favorites");
    }

    /** The visits to a member's profile, oldest first: "visitor uid=yyyy/MM/dd HH:mm:ss". */
    public static List<String> visits(StubServer.Member m) {
        return m.list("visits");
    }


    /** The value, or empty when the member hides that field. */
    private static String open(StubServer.Member m, String field, String value) {
        boolean custom = "2".equals(m.extra.get("profile_open_cd"));
        return custom && "1".equals(m.extra.get("open_" + field)) ? "" : value;
    }

    /** A stored file name as the URL the server serves it under; a URL stays as it is. */
    static String url(StubServer s, String v) {
        return v.isEmpty() || v.startsWith("http") ? v : s.url() + "files/" + v;
    }
}
