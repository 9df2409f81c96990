/*
 * Part of the service host's stand-in (see StubServer): member registration (provisional, account,
 * profile, whole profile), the city lists and the city check, the articles shown before login, the mail
 * address and the account transfer to another device.
 */
package info.band.stub;

import static info.band.stub.StubServer.failed;
import static info.band.stub.StubServer.ok;
import static info.band.stub.StubServer.row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class RegistRoutes {

    /** More cities of each prefecture, in JIS order; the capital in Prefectures.CAPITALS comes first. */
    static final String[][] MORE_CITIES = {
        {"函館市", "旭川市", "釧路市"}, {"弘前市", "八戸市"}, {"一関市", "花巻市"}, {"石巻市", "名取市"},
        {"横手市", "大館市"}, {"米沢市", "鶴岡市", "酒田市"}, {"郡山市", "いわき市", "会津若松市"}, {"日立市", "つくば市", "土浦市"},
        {"小山市", "足利市", "日光市"}, {"高崎市", "太田市", "伊勢崎市"}, {"川越市", "川口市", "所沢市"}, {"船橋市", "柏市", "松戸市"},
        {"渋谷区", "千代田区", "世田谷区", "八王子市"}, {"川崎市", "相模原市", "鎌倉市"}, {"長岡市", "上越市"}, {"高岡市", "射水市"},
        {"小松市", "白山市"}, {"敦賀市", "鯖江市"}, {"富士吉田市", "甲斐市"}, {"松本市", "上田市", "飯田市"},
        {"大垣市", "高山市"}, {"浜松市", "沼津市", "富士市"}, {"豊田市", "岡崎市", "一宮市"}, {"四日市市", "鈴鹿市", "伊勢市"},
        {"草津市", "彦根市"}, {"宇治市", "舞鶴市"}, {"堺市", "東大阪市", "豊中市"}, {"姫路市", "西宮市", "尼崎市"},
        {"橿原市", "生駒市"}, {"田辺市", "橋本市"}, {"米子市", "倉吉市"}, {"出雲市", "浜田市"},
        {"倉敷市", "津山市"}, {"福山市", "呉市", "尾道市"}, {"下関市", "宇部市", "周南市"}, {"鳴門市", "阿南市"},
        {"丸亀市", "坂出市"}, {"今治市", "新居浜市"}, {"南国市", "四万十市"}, {"北九州市", "久留米市", "飯塚市"},
        {"唐津市", "鳥栖市"}, {"佐世保市", "諫早市"}, {"八代市", "天草市"}, {"別府市", "中津市"},
        {"都城市", "延岡市"}, {"霧島市", "鹿屋市"}, {"沖縄市", "浦添市", "宜野湾市"}};

    /** The articles shown before login, by type: 0 terms of use, 1 privacy policy, 2 legal notice. */
    static final String[] ARTICLES = {
        "<b>Terms of Use</b>\nBy using this app you agree to these terms.\nMembers must be 18 or older.",
        "<b>Privacy Policy</b>\nWe keep your nickname, birthday, address and location to show you to other members.",
        "<b>Legal Notice</b>\nSeller, address and prices of points are shown on the purchase screen."};

    private RegistRoutes() {
    }

    /** The cities of prefecture index i (0-based), capital first. */
    static List<String> cities(int i) {
        List<String> list = new ArrayList<>();
        list.add(Prefectures.CAPITALS[i]);
        list.addAll(Arrays.asList(MORE_CITIES[i]));
        return list;
    }

    static void register(StubServer s) {
        // id is the raw uid; a member already registered can't register again.
        s.route("users/provisionalRegist", p -> {
            StubServer.Member m = s.members.get(p.get("id", ""));
            if (m == null) return failed("Unknown member.");
            if (m.registCd == 2) return failed("This member is already registered.");
            m.sex = p.getInt("sex", 0);
            m.registCd = 1;
            return ok();
        });

        s.route("users/regist", p -> {
            StubServer.Member m = s.member(p.get("id"));
            if (m == null) return failed("Unknown member.");
            if (p.get("nick_name", "").trim().isEmpty()) return failed("Enter a nickname.");
            m.nickname = p.get("nick_name");
            m.address = p.get("address", "");
            m.countryCd = p.get("country", "");
            m.birthday = p.get("birth_day", "");
            m.latitude = p.getDouble("latitude", 0);
            m.longitude = p.getDouble("longitude", 0);
            m.registCd = 2;
            return ok();
        });

        s.route("users/registProfile", p -> profile(s, p) ? ok() : failed("Unknown member."));

        s.route("users/registAllProfile", p -> {
            StubServer.Member m = s.member(p.get("id"));
            if (m == null) return failed("Unknown member.");
            if (p.get("nick_name") != null && p.get("nick_name").trim().isEmpty()) return failed("Enter a nickname.");
            if (p.get("nick_name") != null) m.nickname = p.get("nick_name");
            if (p.get("address") != null) m.address = p.get("address");
            if (p.get("country") != null) m.countryCd = p.get("country");
            if (p.get("birth_day") != null) m.birthday = p.get("birth_day");
            m.latitude = p.getDouble("latitude", m.latitude);
            m.longitude = p.getDouble("longitude", m.longitude);
            m.prof5 = p.getInt("prof5", m.prof5);
            // A provisional member who saves a whole profile with a nickname is registered.
            if (m.registCd == 1 && m.nickname != null && !m.nickname.isEmpty()) m.registCd = 2;
            profile(s, p);
            return ok();
        });

        // "日本, <prefecture>, <city>" with a city of that prefecture.
        s.route("users/checkCity", p -> {
            String[] parts = p.get("address", "").split(", ");
            int i = parts.length == 3 && parts[0].equals("日本") ? Arrays.asList(Prefectures.NAMES).indexOf(parts[1]) : -1;
            return i >= 0 && cities(i).contains(parts[2]) ? ok() : failed("This address is not in the service area.");
        });

        // One row per city: name.
        s.route("cities/getCities", p -> {
            int cd = p.getInt("prefecture_cd", 0);
            if (cd < 1 || cd > Prefectures.NAMES.length) return failed("Unknown prefecture.");
            List<String> rows = new ArrayList<>();
            for (String city : cities(cd - 1)) rows.add(row(city));
            return StubServer.rows(rows);
        });

        s.route("articles/unAuthGetArticle", p -> {
            int type = p.getInt("type", -1);
            return type >= 0 && type < ARTICLES.length ? ok(ARTICLES[type]) : failed("No such article.");
        });

        s.route("users/registMailAddress", p -> {
            StubServer.Member m = s.member(p.get("id"));
            if (m == null) return failed("Unknown member.");
            String mail = p.get("mail_address", "").trim(), password = p.get("password", "");
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return failed("Enter a valid mail address.");
            if (password.length() < 4) return failed("The password needs at least 4 characters.");
            for (StubServer.Member other : s.members.values()) {
                if (other != m && other.mailAddress.equalsIgnoreCase(mail)) return failed("This mail address is already used.");
            }
            m.mailAddress = mail;
            m.password = password;
            return ok();
        });

        // Moves the account with this mail address and password to the asking device:
        // SUCCESS,uid,key,1 when that account is registered, else 0.
        s.route("users/succeed", p -> {
            StubServer.Member here = s.member(p.get("id"));
            if (here == null) return failed("Unknown member.");
            String mail = p.get("mail_address", "").trim(), password = p.get("password", "");
            for (StubServer.Member m : s.members.values()) {
                if (m != here && !m.mailAddress.isEmpty() && m.mailAddress.equalsIgnoreCase(mail) && m.password.equals(password)) {
                    s.devices.values().removeIf(m.uid::equals);
                    s.devices.put(here.identificationId, m.uid);
                    m.identificationId = here.identificationId;
                    s.keys.values().removeIf(m.uid::equals);
                    return ok(m.uid, s.newKey(m.uid), m.registCd == 2 ? 1 : 0);
                }
            }
            return failed("The mail address or the password is wrong.");
        });
    }

    /** Stores the profile fields sent (self introduction, height, items 1-4, images). */
    private static boolean profile(StubServer s, StubServer.Params p) {
        StubServer.Member m = s.member(p.get("id"));
        if (m == null) return false;
        if (p.get("self_introduction") != null) m.selfIntroduction = p.get("self_introduction");
        m.height = p.getInt("height", m.height);
        m.prof1 = p.getInt("prof1", m.prof1);
        m.prof2 = p.getInt("prof2", m.prof2);
        m.prof3 = p.getInt("prof3", m.prof3);
        m.prof4 = p.getInt("prof4", m.prof4);
        for (String part : new String[] {"image1v", "profile1"}) {
            if (p.files.containsKey(part)) {
                String name = m.uid + "_" + part + ".jpg";
                s.files.put(name, p.files.get(part));
                m.image = name;
            }
        }
        return true;
    }
}
