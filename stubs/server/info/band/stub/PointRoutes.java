/*
 * Part of the service host's stand-in (see StubServer): what each action costs in points
 * (points/getActionPoint) and spending them (points/usePoint, GERROR when the balance is short).
 * An image once paid for, or a limit once lifted, costs nothing again.
 */
package info.band.stub;

import static info.band.stub.StubServer.failed;
import static info.band.stub.StubServer.ok;

import java.util.HashMap;
import java.util.Map;

public final class PointRoutes {

    /** Action types: 1 search, 6 viewing a member's full image, 9 sending a message, 14 lifting the limit. */
    public static final int SEARCH = 1, IMAGE = 6, MESSAGE = 9, LIMIT = 14;

    /** Points each action costs, by type; types not listed cost nothing. */
    public static final Map<Integer, Integer> COSTS = new HashMap<>();

    static {
        COSTS.put(SEARCH, 0);
        COSTS.put(IMAGE, 5);
        COSTS.put(MESSAGE, 10);
        COSTS.put(LIMIT, 30);
    }

    private PointRoutes() {
    }

    static void register(StubServer s) {
        // SUCCESS,cost of the action for this member (0 when already paid for this target).
        s.route("points/getActionPoint", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.", "DUMMY");
            return ok(cost(me, p.getInt("type", 0), p.get("target_user_id", "")));
        });

        // Spends the action's cost: SUCCESS,balance; FAILED,message,GERROR when the balance is short.
        s.route("points/usePoint", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.", "DUMMY");
            int type = p.getInt("type", 0);
            String target = p.get("target_user_id", "");
            if (!target.isEmpty() && !s.members.containsKey(target)) return failed("This member does not exist.", "DUMMY");
            String err = spend(me, cost(me, type, target));
            if (err != null) return err;
            if (type == IMAGE || type == LIMIT) paid(me, type, target);
            return ok(me.points);
        });
    }

    /** What the action costs this member now. */
    public static int cost(StubServer.Member me, int type, String target) {
        if ((type == IMAGE || type == LIMIT) && isPaid(me, type, target)) return 0;
        return COSTS.getOrDefault(type, 0);
    }

    /** Takes cost points from the member: null, or the GERROR reply when the balance is short. */
    public static String spend(StubServer.Member me, int cost) {
        if (me.points < cost) return failed("Not enough points.", "GERROR");
        me.points -= cost;
        return null;
    }

    /** True when the member already paid the action for that target. */
    public static boolean isPaid(StubServer.Member me, int type, String target) {
        return me.list("paid" + type).contains(target);
    }

    /** Records that the member paid the action for that target. */
    public static void paid(StubServer.Member me, int type, String target) {
        if (!isPaid(me, type, target)) me.add("paid" + type, target);
    }
}
