/*
 * Part of the service host's stand-in (see StubServer): in-app purchases credited to the member
 * (settlements/androidInAppBilling), inquiries, help articles and account deletion (secessions/*).
 */
package info.band.stub;

import static info.band.stub.StubServer.failed;
import static info.band.stub.StubServer.ok;
import static info.band.stub.StubServer.row;
import static info.band.stub.StubServer.rows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class AccountRoutes {

    /** Points each plan (product id) credits. */
    public final Map<String, Integer> plans = new LinkedHashMap<>();
    /** Order ids already credited, with the uid they went to. */
    public final Map<String, String> orders = new LinkedHashMap<>();
    /** Inquiries received: {uid, text}. */
    public final List<String[]> inquiries = new ArrayList<>();
    /** Help articles: {title, content}. */
    public final List<String[]> articles = new ArrayList<>();
    /** Reasons for leaving: id -> label. */
    public final Map<Integer, String> reasons = new LinkedHashMap<>();
    /** Accounts deleted: {uid, reason id}. */
    public final List<String[]> secessions = new ArrayList<>();

    private static final Map<StubServer, AccountRoutes> ALL = new WeakHashMap<>();

    private AccountRoutes() {
        plans.put("band1500", 150);
        plans.put("band3500", 370);
        plans.put("band7500", 820);
        plans.put("band10000", 1150);
        plans.put("band25000", 3000);
        articles.add(new String[] {"What are points?", "Sending a message costs points. Buy them on the points tab."});
        articles.add(new String[] {"Blocking a member", "Open the chat, tap Report and choose to delete the chat and block."});
        reasons.put(1, "I found a partner");
        reasons.put(2, "Too few members nearby");
        reasons.put(3, "Other");
    }

    /** The account state of a server. */
    public static synchronized AccountRoutes of(StubServer s) {
        return ALL.get(s);
    }

    static void register(StubServer s) {
        AccountRoutes a = new AccountRoutes();
        synchronized (AccountRoutes.class) {
            ALL.put(s, a);
        }

        // SUCCESS,points added,new balance. An unknown plan or an order credited before is refused.
        s.route("settlements/androidInAppBilling", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.");
            Integer points = a.plans.get(p.get("plan", ""));
            String order = p.get("order_id", "");
            if (points == null) return failed("This plan is not sold.");
            if (order.isEmpty() || p.get("purchase_token", "").isEmpty()) return failed("The purchase could not be confirmed.");
            if (a.orders.containsKey(order)) return failed("This purchase has already been credited.");
            a.orders.put(order, me.uid);
            me.points += points;
            return ok(points, me.points);
        });

        s.route("inquiries/sendInquiry", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.");
            String text = p.get("content", "");
            if (text.trim().isEmpty()) return failed("Please enter your inquiry.");
            a.inquiries.add(new String[] {me.uid, text});
            return "SUCCESS";
        });

        // One row a help article: SUCCESS,title,content.
        s.route("articles/getHelpContents", p -> {
            if (s.member(p.get("id")) == null) return failed("Please start the app again.");
            List<String> out = new ArrayList<>();
            for (String[] article : a.articles) out.add(ok(article[0], article[1]));
            return rows(out);
        });

        // One row a reason: id,label.
        s.route("secessions/getOptions", p -> {
            if (s.member(p.get("id")) == null) return failed("Please start the app again.");
            List<String> out = new ArrayList<>();
            for (Map.Entry<Integer, String> reason : a.reasons.entrySet()) out.add(row(reason.getKey(), reason.getValue()));
            return rows(out);
        });

        // Keeps the reason, empties the profile and drops the keys. The uid and its device stay, as a
        // provisional member: the app keeps the uid and starts with users/init for it.
        s.route("secessions/execute", p -> {
            StubServer.Member me = s.member(p.get("id"));
            if (me == null) return failed("Please start the app again.");
            int reason = p.getInt("reason", 0);
            if (!a.reasons.containsKey(reason)) return failed("Please choose a reason.");
            a.secessions.add(new String[] {me.uid, String.valueOf(reason)});
            me.registCd = 1;
            me.nickname = me.birthday = me.address = me.selfIntroduction = me.image = me.thumbnail = "";
            me.height = me.prof1 = me.prof2 = me.prof3 = me.prof4 = me.prof5 = 0;
            me.extra.remove("favorites");
            me.extra.remove("visits");
            s.keys.values().removeIf(me.uid::equals);
            return "SUCCESS";
        });
    }
}
