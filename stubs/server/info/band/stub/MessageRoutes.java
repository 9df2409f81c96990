/*
 * Part of the service host's stand-in (see StubServer): message threads between members and system
 * messages (messages/*), the chat partner's data (users/getChatUserData) and warnings
 * (users/sendWarning). Warnings, favorites and blocks are kept on the member (Member.extra
 * "warnings", "favorites", "blocks": uids, comma separated); a thread with a member one blocked
 * leaves the list, and neither side can write in it.
 */
package info.band.stub;

import static info.band.stub.StubServer.failed;
import static info.band.stub.StubServer.ok;
import static info.band.stub.StubServer.row;
import static info.band.stub.StubServer.rows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds one server's message threads in memory and answers the message routes from them. register
 * builds the instance, records it for of(), and binds each route to a lambda that first resolves
 * the caller through withMember and, for thread routes, the thread through withThread. One
 * counter, nextId, numbers threads, messages and stored file names alike, so no two of them share
 * a number within a server. A send spends points through PointRoutes unless it is a free reply,
 * and any new message reopens a thread that either side had deleted.
 */
public final class MessageRoutes {

    /** Thread types: 1 free (a reply costs nothing), 2 paid, 3 system message. */
    public static final int FREE = 1, PAID = 2, SYSTEM = 3;
    /**
     * getMessage's offset counts pages, not messages: with 120 messages, page 0 gives indexes 119
     * down to 70, page 1 gives 69 to 20, and page 2 gives the last 20 rows.
     */
    public static final int PAGE = 50;
    /** What a locked message shows instead of its text. */
    public static final String LOCKED = "Buy points to read this message.";

    public static class Message {
        public int id;
        public String from;        // uid; null for a system message
        public String to;
        public String text = "";
        public String datetime;    // yyyy/MM/dd HH:mm:ss
        public String image = "";
        public String movie = "";
        /**
         * Set only when the recipient fetches the message through getMessage while it is not
         * locked.
         */
        public boolean read;
    }

    public static class Thread {
        public int id;
        public int type;
        public String a, b;        // the two members' uids; a system message has only a
        public final List<Message> messages = new ArrayList<>();
        /**
         * Uids that hid this thread; add clears the set, so any new message shows the thread to
         * both sides again.
         */
        public final Set<String> deletedBy = new HashSet<>();

        /**
         * Any uid other than a gets a; for a system thread, a gets the null b.
         */
        public String partner(String uid) {
            return uid.equals(a) ? b : a;
        }

        /**
         * Throws on an empty thread; allMessages only reaches here for threads it kept because
         * they have messages.
         */
        Message last() {
            return messages.get(messages.size() - 1);
        }
    }

    /**
     * One instance per server; the weak keys let a dropped server's state be collected.
     */
    private static final Map<StubServer, MessageRoutes> ALL = new WeakHashMap<>();

    public final Map<Integer, Thread> threads = new LinkedHashMap<>();
    private final StubServer s;
    /**
     * Numbers threads, messages and stored files, and starts at 1, so a missing message_id of 0
     * matches no thread.
     */
    private int nextId = 1;

    private MessageRoutes(StubServer s) {
        this.s = s;
    }

    /** The message state of a server. */
    public static synchronized MessageRoutes of(StubServer s) {
        return ALL.get(s);
    }

    /** True when the member keeps uid in the named list of Member.extra. */
    public static boolean listed(StubServer.Member m, String list, String uid) {
        // A member that does not exist lists nothing.
        return m != null && m.list(list).contains(uid);
    }

    /** True when either member blocked the other. */
    public static boolean blocked(StubServer s, String uid, String other) {
        // Checks both directions, so a block by either side counts.
        return listed(s.members.get(uid), "blocks", other) || listed(s.members.get(other), "blocks", uid);
    }

    static void register(StubServer s) {
        MessageRoutes m = new MessageRoutes(s);
        synchronized (MessageRoutes.class) {
            ALL.put(s, m);
        }
        s.route("messages/getAllMessages", p -> m.withMember(p, m::allMessages));
        s.route("messages/getSeparateUnreadCount", p -> m.withMember(p, m::unreadCounts));
        // withThread has already refused a thread this member deleted, so this is the thread's
        // full message count.
        s.route("messages/getThreadCounts", p -> m.withThread(p, (me, t) -> ok(m.visible(t, me.uid).size())));
        s.route("messages/getMessageUserId", p -> m.withThread(p, (me, t) -> t.type == SYSTEM
                ? failed("This message has no sender.") : ok(t.partner(me.uid))));
        // offset is a page number; see PAGE.
        s.route("messages/getMessage", p -> m.withThread(p, (me, t) -> m.messages(me, t, p.getInt("offset", 0))));
        s.route("messages/deleteMessages", p -> m.withThread(p, (me, t) -> {
            // A system thread has a single member, so it is dropped outright; a shared thread is
            // only hidden from this member.
            if (t.type == SYSTEM) m.threads.remove(t.id);
            else t.deletedBy.add(me.uid);
            return "SUCCESS";
        }));
        s.route("messages/sendMessage", p -> m.withMember(p, me -> m.send(me, p)));
        s.route("users/getChatUserData", p -> m.withMember(p, me -> m.chatUser(me, p.get("target_user_id", ""))));
        s.route("users/sendWarning", p -> m.withMember(p, me -> {
            String target = p.get("target_user_id", "");
            if (!s.members.containsKey(target) || target.equals(me.uid)) return failed("This member is not available.");
            // A repeated warning is kept once.
            if (!listed(me, "warnings", target)) me.add("warnings", target);
            return "SUCCESS";
        }));
    }

    interface MemberHandler {
        String handle(StubServer.Member me) throws Exception;
    }

    interface ThreadHandler {
        String handle(StubServer.Member me, Thread t) throws Exception;
    }

    private String withMember(StubServer.Params p, MemberHandler h) throws Exception {
        StubServer.Member me = s.member(p.get("id"));
        return me == null ? failed("Please start the app again.") : h.handle(me);
    }

    private String withThread(StubServer.Params p, ThreadHandler h) throws Exception {
        return withMember(p, me -> {
            // message_id carries the thread id, not a message id.
            Thread t = threads.get(p.getInt("message_id", 0));
            if (t == null || !(me.uid.equals(t.a) || me.uid.equals(t.b)) || t.deletedBy.contains(me.uid)) {
                return failed("This message was not found.");
            }
            return h.handle(me, t);
        });
    }

    /** A new system message to a member; returns its id. */
    public int system(String uid, String text) {
        // Holds the server's monitor while threads and nextId change.
        synchronized (s) {
            Thread t = newThread(SYSTEM, uid, null);
            add(t, null, uid, text);
            return t.id;
        }
    }

    /** A message from one member to another, stored as sendMessage stores it, without its cost; returns the thread id. */
    public int message(String from, String to, String text) {
        synchronized (s) {
            // Reuses any free or paid thread between the two, else opens a paid one; blocks and
            // points are not checked here.
            Thread t = between(from, to);
            if (t == null) t = newThread(PAID, from, to);
            add(t, from, to, text);
            return t.id;
        }
    }

    /** The thread of type FREE or PAID between two members, or null. */
    public Thread between(String uid, String other) {
        // System threads are skipped, and the first match in insertion order wins.
        for (Thread t : threads.values()) {
            if (t.type != SYSTEM && (uid.equals(t.a) && other.equals(t.b) || uid.equals(t.b) && other.equals(t.a))) return t;
        }
        return null;
    }

    private Thread newThread(int type, String a, String b) {
        Thread t = new Thread();
        t.id = nextId++;
        t.type = type;
        t.a = a;
        t.b = b;
        threads.put(t.id, t);
        return t;
    }

    private List<Message> visible(Thread t, String uid) {
        // Gives the thread's own list, not a copy.
        return t.deletedBy.contains(uid) ? new ArrayList<>() : t.messages;
    }

    private String allMessages(StubServer.Member me) {
        List<Thread> mine = new ArrayList<>();
        for (Thread t : threads.values()) {
            // Only this member's own blocks hide a thread here; a thread with a member who blocked
            // them stays listed.
            if ((me.uid.equals(t.a) || me.uid.equals(t.b)) && !t.deletedBy.contains(me.uid) && !t.messages.isEmpty()
                    && !(t.type != SYSTEM && listed(me, "blocks", t.partner(me.uid)))) mine.add(t);
        }
        // Newest last message first: the fixed-width datetime compares as text in time order, and
        // a tie within one second goes to the higher message id.
        mine.sort((x, y) -> y.last().datetime.compareTo(x.last().datetime) != 0
                ? y.last().datetime.compareTo(x.last().datetime) : y.last().id - x.last().id);
        List<String> out = new ArrayList<>();
        for (Thread t : mine) {
            Message last = t.last();
            // Inverted flag: "0" when any message is unread, "1" when all have been read.
            String unread = unread(t, me.uid) > 0 ? "0" : "1";
            if (t.type == SYSTEM) {
                out.add(row(t.id, SYSTEM, "", "", "", "", last.datetime, last.text, "", "0", unread, "0"));
                continue;
            }
            StubServer.Member other = s.members.get(t.partner(me.uid));
            // The flag after the thumbnail is "1" when the partner holds a key in s.keys, and the
            // next-but-one is "1" when the last message was sent to this member; a partner who no
            // longer exists leaves name, distance and sex blank.
            out.add(row(t.id, t.type, t.partner(me.uid), other == null ? "" : other.nickname, distance(me, other), "",
                    last.datetime, locked(me, t, last) ? LOCKED : last.text, thumbnailUrl(other),
                    other != null && s.keys.containsValue(other.uid) ? "1" : "0", unread,
                    me.uid.equals(last.to) ? "1" : "0", other == null ? "" : other.sex));
        }
        return rows(out);
    }

    private int unread(Thread t, String uid) {
        int n = 0;
        for (Message msg : t.messages) if (uid.equals(msg.to) && !msg.read) n++;
        return n;
    }

    private String unreadCounts(StubServer.Member me) {
        // Indexed by thread type 1 to 3; index 0 stays unused.
        int[] n = new int[4];
        for (Thread t : threads.values()) {
            if (!t.deletedBy.contains(me.uid)) n[t.type] += unread(t, me.uid);
        }
        return ok(n[FREE], n[PAID], n[SYSTEM]);
    }

    private String messages(StubServer.Member me, Thread t, int page) {
        List<Message> all = visible(t, me.uid);
        StubServer.Member other = t.type == SYSTEM ? null : s.members.get(t.partner(me.uid));
        // Closed when the partner is gone or either side blocked the other; each row carries it as
        // "1".
        boolean closed = t.type != SYSTEM && (other == null || blocked(s, me.uid, other.uid));
        List<String> out = new ArrayList<>();
        // i starts page * PAGE messages back from the newest and walks toward the oldest for at
        // most PAGE rows; a page past the start yields no rows and the failure reply.
        for (int i = all.size() - 1 - page * PAGE, n = 0; i >= 0 && n < PAGE; i--, n++) {
            Message msg = all.get(i);
            boolean received = me.uid.equals(msg.to);
            // A member without points cannot read what others send until buying some: a locked row
            // carries a notice instead of the message, which stays unread.
            boolean locked = locked(me, t, msg);
            // Fetching a page marks received messages read, which changes later unread counts.
            if (received && !locked) msg.read = true;
            out.add(locked ? row(msg.id, t.id, "1", LOCKED, msg.datetime, "", "", closed ? "1" : "0", "1")
                    : row(msg.id, t.id, received ? "1" : "0", msg.text, msg.datetime, msg.image, msg.movie,
                    closed ? "1" : "0", "0"));
        }
        return out.isEmpty() ? failed("There are no messages.") : rows(out);
    }

    private static boolean locked(StubServer.Member me, Thread t, Message msg) {
        // Locks only received non-system messages, and only while the balance is zero or below;
        // once points are bought, the same messages read normally.
        return me.uid.equals(msg.to) && t.type != SYSTEM && me.points <= 0;
    }

    private String send(StubServer.Member me, StubServer.Params p) {
        StubServer.Member to = s.members.get(p.get("user_id", ""));
        String text = decodeUri(p.get("message", ""));
        // Failures here carry an extra empty field.
        if (to == null || to == me) return failed("This member is not available.", "");
        if (blocked(s, me.uid, to.uid)) return failed("You cannot send messages to this member.", "");
        if (text.trim().isEmpty() && !p.files.containsKey("picture") && !p.files.containsKey("movie")) {
            return failed("Please enter a message.", "");
        }
        Thread t = between(me.uid, to.uid);
        // Free only when the app sends type 0 and a FREE thread already exists; the default type 1
        // always pays. Example: with 25 points and a MESSAGE cost of 10, the balance drops to 15.
        boolean free = p.getInt("type", 1) == 0 && t != null && t.type == FREE;
        String refused = free ? null : PointRoutes.spend(me, PointRoutes.cost(me, PointRoutes.MESSAGE, to.uid));
        // A refused payment returns before any thread is created, so a failed first message leaves
        // nothing behind.
        if (refused != null) return refused;
        // New threads are always PAID; nothing in this class creates a FREE one.
        if (t == null) t = newThread(PAID, me.uid, to.uid);
        Message msg = add(t, me.uid, to.uid, text);
        msg.image = store(p, "picture");
        msg.movie = store(p, "movie");
        return ok(msg.id);
    }

    private Message add(Thread t, String from, String to, String text) {
        Message msg = new Message();
        msg.id = nextId++;
        msg.from = from;
        msg.to = to;
        msg.text = text;
        msg.datetime = now();
        t.messages.add(msg);
        t.deletedBy.clear();
        return msg;
    }

    /** Keeps an uploaded part under files/ and gives its URL, or "" when the part is missing. */
    private String store(StubServer.Params p, String part) {
        if (!p.files.containsKey(part)) return "";
        // Takes an id from nextId and strips other characters: "my photo(1).jpg" with nextId 12
        // becomes "m12_myphoto1.jpg".
        String name = "m" + nextId++ + "_" + p.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "");
        s.files.put(name, p.files.get(part));
        return s.url() + "files/" + name;
    }

    private String chatUser(StubServer.Member me, String target) {
        StubServer.Member other = s.members.get(target);
        if (other == null) return failed("This member is not available.");
        // Fields: nickname, sex, thumbnail URL, favorite flag, an always empty field, warning
        // flag.
        return ok(other.nickname, other.sex, thumbnailUrl(other), listed(me, "favorites", other.uid) ? "1" : "0", "",
                listed(me, "warnings", other.uid) ? "1" : "0");
    }

    /** The thumbnail as a URL: kept files are served under files/. */
    private String thumbnailUrl(StubServer.Member m) {
        // A missing member or empty thumbnail gives "", and an http address passes unchanged;
        // anything else is taken as a kept file name.
        if (m == null || m.thumbnail.isEmpty() || m.thumbnail.startsWith("http")) return m == null ? "" : m.thumbnail;
        return s.url() + "files/" + m.thumbnail;
    }

    private static String distance(StubServer.Member me, StubServer.Member other) {
        if (other == null) return "";
        // Locale.ROOT keeps the decimal point a dot: 3.456 km gives "3.5km".
        return String.format(Locale.ROOT, "%.1fkm", StubServer.km(me.latitude, me.longitude, other.latitude, other.longitude));
    }

    /** Undoes the app's Uri.encode of the message text. */
    private static String decodeUri(String text) {
        try {
            // Turning "+" into %2B keeps a literal plus, which URLDecoder would otherwise read as
            // a space; a malformed escape such as "%zz" throws and the raw text is kept.
            return java.net.URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String now() {
        // Fixed width, so text order matches time order; precision is one second, in the default
        // time zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
