/*
 * Part of the service host's stand-in (see StubServer): member search (filtered list and map, the paged
 * thumbnail grid, the default grid of a provisional member), the favorites and visit-log lists, and
 * blocking a member. Replies come from the members in StubServer's shared state; favorites and visits
 * are the ones ProfileRoutes keeps, blocks are kept on the member (Member.extra "blocks": uids).
 */
package info.band.stub;

import static info.band.stub.StubServer.failed;
import static info.band.stub.StubServer.row;
import static info.band.stub.StubServer.rows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SearchRoutes {

    /** Rows per page of the thumbnail grid and the provisional grid. */
    public static final int PAGE_SIZE = 12;
    /** Rows of a list or map search. */
    static final int LIST_SIZE = 50;
    /** The km limits a round index selects (round 0 = 1 km ...). */
    static final double[] ROUND_KM = {1, 5, 10, 50, 100};

    private SearchRoutes() {
    }

    static void register(StubServer s) {
        // Rows: userId, nickname, sex, age, self introduction, thumbnail URL, latitude, longitude,
        // distance (km), 1 when the member shows the position on the map.
        s.route("users/search", p -> search(s, p, 0, LIST_SIZE, (me, m, km) -> row(m.uid, m.nickname, m.sex,
                age(m), m.selfIntroduction, thumbnailUrl(s, m), m.latitude, m.longitude, km, m.openLocation == 0 ? 1 : 0)));

        // Rows: userId, sex, thumbnail URL, unread; offset is the page.
        s.route("users/thumbnailSearch", p -> search(s, p, p.getInt("offset", 0), PAGE_SIZE, (me, m, km) -> row(m.uid, m.sex,
                thumbnailUrl(s, m), unread(s, me, m))));

        // Registered members nearest first, unfiltered. Rows: thumbnail URL, unread, userId.
        s.route("users/provisionalSearch", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.", "DUMMY");
            double lat = p.getDouble("latitude", me.latitude), lng = p.getDouble("longitude", me.longitude);
            List<StubServer.Member> found = new ArrayList<>();
            for (StubServer.Member m : s.members.values()) if (visible(me, m)) found.add(m);
            found.sort(Comparator.comparingDouble(m -> StubServer.km(lat, lng, m.latitude, m.longitude)));
            List<String> out = new ArrayList<>();
            for (StubServer.Member m : page(found, p.getInt("offset", 0), PAGE_SIZE)) out.add(row(thumbnailUrl(s, m), unread(s, me, m), m.uid));
            return rows(out);
        });

        // Rows: userId, nickname, age, location, self introduction, thumbnail URL, sex; newest first.
        s.route("favorites/getFavorites", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.", "DUMMY");
            List<String> out = new ArrayList<>();
            List<String> favorites = ProfileRoutes.favorites(me);
            for (int i = favorites.size() - 1; i >= 0; i--) {
                StubServer.Member m = s.members.get(favorites.get(i));
                if (m != null && visible(me, m)) {
                    out.add(row(m.uid, m.nickname, age(m), m.address, m.selfIntroduction, thumbnailUrl(s, m), m.sex));
                }
            }
            return rows(out);
        });

        // Rows: userId, nickname, age, location, self introduction, visit time, thumbnail URL, sex;
        // latest visit first, one row per visitor.
        s.route("visitLogs/getVisitLogs", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.", "DUMMY");
            List<String> out = new ArrayList<>(), seen = new ArrayList<>();
            List<String> visits = ProfileRoutes.visits(me);
            for (int i = visits.size() - 1; i >= 0; i--) {
                String[] v = visits.get(i).split("=", 2);
                StubServer.Member m = s.members.get(v[0]);
                if (m != null && visible(me, m) && !seen.contains(m.uid)) {
                    seen.add(m.uid);
                    out.add(row(m.uid, m.nickname, age(m), m.address, m.selfIntroduction, v[1], thumbnailUrl(s, m), m.sex));
                }
            }
            return rows(out);
        });

        // The member is left out of this member's searches and lists from now on.
        s.route("users/userBlock", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.", "DUMMY");
            String target = p.get("target_user_id", "");
            if (!s.members.containsKey(target) || target.equals(me.uid)) return failed("This member does not exist.", "DUMMY");
            if (!me.list("blocks").contains(target)) me.add("blocks", target);
            return "SUCCESS";
        });
    }

    private interface RowMaker {
        String make(StubServer.Member me, StubServer.Member m, double km);
    }

    /** Registered members matching the sent conditions, ordered and paged; a search sent with gold costs what PointRoutes asks. */
    private static String search(StubServer s, StubServer.Params p, int pageIndex, int size, RowMaker maker) {
        StubServer.Member me = s.member(p.get("id"));
        if (me == null) return failed("Please start the app again.", "DUMMY");
        if (p.getInt("gold", 0) > 0) {
            String err = PointRoutes.spend(me, PointRoutes.cost(me, PointRoutes.SEARCH, ""));
            if (err != null) return err;
        }

        double lat = p.getDouble("latitude", me.latitude), lng = p.getDouble("longitude", me.longitude);
        String word = p.get("word", "").toLowerCase(Locale.ROOT);
        List<StubServer.Member> found = new ArrayList<>();
        for (StubServer.Member m : s.members.values()) {
            if (!visible(me, m)) continue;
            if (p.get("sex") != null && m.sex != p.getInt("sex", -1)) continue;
            int age = age(m).isEmpty() ? -1 : Integer.parseInt(age(m));
            if (p.get("min_age") != null && (age < 0 || age < p.getInt("min_age", 0))) continue;
            if (p.get("max_age") != null && (age < 0 || age > p.getInt("max_age", 0))) continue;
            int round = p.getInt("round", -1);
            if (round >= 0 && round < ROUND_KM.length && StubServer.km(lat, lng, m.latitude, m.longitude) > ROUND_KM[round]) continue;
            if (p.get("min_height") != null && (m.height <= 0 || m.height < p.getInt("min_height", 0))) continue;
            if (p.get("max_height") != null && (m.height <= 0 || m.height > p.getInt("max_height", 0))) continue;
            int[] profs = {m.prof1, m.prof2, m.prof3, m.prof4, m.prof5};
            boolean ok = true;
            for (int i = 0; i < profs.length; i++) {
                // prof<n> is the choice's index in the member's profile list, less the "not set" first entry.
                if (p.get("prof" + (i + 1)) != null && profs[i] != p.getInt("prof" + (i + 1), -9) + 1) ok = false;
            }
            if (!ok) continue;
            boolean photo = !m.thumbnail.isEmpty() || !m.image.isEmpty();
            if (p.get("attachment") != null && photo != (p.getInt("attachment", 0) == 0)) continue;
            if (!word.isEmpty() && !(m.nickname + " " + m.selfIntroduction).toLowerCase(Locale.ROOT).contains(word)) continue;
            found.add(m);
        }
        // order 1: newest members first; any other: nearest first.
        if (p.getInt("order", 0) == 1) {
            found.sort(Comparator.comparingInt((StubServer.Member m) -> Integer.parseInt(m.uid)).reversed());
        } else {
            found.sort(Comparator.comparingDouble(m -> StubServer.km(lat, lng, m.latitude, m.longitude)));
        }
        List<String> out = new ArrayList<>();
        for (StubServer.Member m : page(found, pageIndex, size)) {
            out.add(maker.make(me, m, Math.round(StubServer.km(lat, lng, m.latitude, m.longitude) * 1000) / 1000.0));
        }
        return rows(out);
    }

    private static List<StubServer.Member> page(List<StubServer.Member> all, int index, int size) {
        int from = Math.max(index, 0) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + size, all.size()));
    }

    /** Another registered member; neither has blocked the other. */
    private static boolean visible(StubServer.Member me, StubServer.Member m) {
        return m != me && m.registCd == 2 && !MessageRoutes.listed(me, "blocks", m.uid) && !MessageRoutes.listed(m, "blocks", me.uid);
    }

    /** 1 when m has sent me a message not read yet. */
    private static int unread(StubServer s, StubServer.Member me, StubServer.Member m) {
        MessageRoutes messages = MessageRoutes.of(s);
        if (messages == null) return 0;
        for (MessageRoutes.Thread t : messages.threads.values()) {
            for (MessageRoutes.Message msg : t.messages) if (m.uid.equals(msg.from) && me.uid.equals(msg.to) && !msg.read) return 1;
        }
        return 0;
    }

    /** Age in whole years from the birthday (yyyy-MM-dd or yyyy/MM/dd); empty when unknown. */
    static String age(StubServer.Member m) {
        try {
            String[] d = m.birthday.trim().split("[-/]");
            LocalDate born = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1].trim()), Integer.parseInt(d[2].trim()));
            return String.valueOf(java.time.Period.between(born, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The thumbnail (or else the image) as a URL. */
    static String thumbnailUrl(StubServer s, StubServer.Member m) {
        return ProfileRoutes.url(s, m.thumbnail.isEmpty() ? m.image : m.thumbnail);
    }
}
