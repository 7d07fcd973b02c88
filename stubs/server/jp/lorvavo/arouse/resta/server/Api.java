/*
 * Stand-in for the app's own server (test-scope code, not part of the app): the API endpoints of
 * the replacement server and the state they change, kept in memory and seeded from seed.json.
 * Every reply is built from that state. Keys and JSON types follow the app's readers
 * (shared/gaps/server.md): strings where they cast (String), numbers where they cast (Double).
 * Where no reader of the first commit fixes a shape, it is kept minimal and its comment says so.
 */
package jp.lorvavo.arouse.resta.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Api {

    /** A request as the endpoints see it: the URL's query and the form or multipart text values
     * in one map, the uploaded files, the id that ends a path such as /card/detail/1, and the
     * http://host the app used (from the Host header), on which every URL handed out is built. */
    static final class Req {
        String path;
        String id;
        String base;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
    }

    /** An error reply {"status": status, "data": {"title", "message", "type"}}; type "1" is an OK
     * button, "3" retry and cancel (util/networking/Error.ButtonType). */
    static final class Fail extends RuntimeException {
        final String status;
        final String title;
        final String type;

        Fail(String status, String title, String message, String type) {
            super(message);
            this.status = status;
            this.title = title;
            this.type = type;
        }
    }

    private static Fail invalid(String title, String message) {
        return new Fail("-1", title, message, "1");
    }

    private interface Handler {
        Map<String, Object> run(Req r, User u);
    }

    // ---- seed data (seed.json) ----

    static final class Seed {
        List<Integer> login_bonus;
        Map<String, Object> reward;
        List<Exchange> exchanges;
        List<Map<String, String>> shops;
        List<Card> cards;
        /** members-card id (a shop's member_card) → {name, term} */
        Map<String, Map<String, String>> member_cards;
        List<Plan> coupon_plans;
        List<Qr> qr_codes;
        List<Reward> rewards;
        List<Map<String, String>> reward_campaigns;
        List<Map<String, String>> home_campaigns;
        List<Map<String, String>> news;
        Map<String, Map<String, String>> pages;
    }

    static final class Exchange {
        String type, name, help, url;
        List<Map<String, String>> rates;
    }

    static final class Card {
        String id, name, term;
        int max_num;
        List<String> shops;
    }

    /** A coupon plan: a stamp card's reward at box `index`, or (index 0) a coupon given by QR. */
    static final class Plan {
        String id, card_id, name, description;
        int index, valid_days;
    }

    /** What a scanned QR code gives: `stamps` stamps on card `target`, or the coupon of plan
     * `target`; with `gps` the scan must come from near `shop`. */
    static final class Qr {
        String code, type, target, shop;
        int stamps;
        boolean gps;
    }

    static final class Reward {
        String id, title, desc, condition, reflection_time, category_id, is_new, is_smartpass, created, campaign;
        int point, price;
        List<String> tags;
    }

    // ---- state ----

    static final class User {
        final int no;
        final String uid = UUID.randomUUID().toString().replace("-", "");
        String email, password, nickname, birthday, gender, facebookId = "", token = "";
        byte[] image;
        int imageVersion;
        boolean auth;
        boolean push = true;
        int point, salePoint, streak;
        LocalDate bonusDate;
        /** card id → stamps collected on it in all, over every sheet */
        final Map<String, Integer> stamps = new LinkedHashMap<>();
        final List<Map<String, Object>> stampHistory = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final Set<String> noticeOff = new HashSet<>();
        /** members-card id → code */
        final Map<String, String> memberCodes = new LinkedHashMap<>();
        final Set<String> rewarded = new HashSet<>();
        final List<Map<String, Object>> pointHistory = new ArrayList<>();
        /** the push ids the app's launches named as pid: pushes the user opened the app from */
        final List<String> openedPushes = new ArrayList<>();

        User(int no) {
            this.no = no;
        }
    }

    static final class Coupon {
        String id;
        Plan plan;
        LocalDate expires;
        String used = "";
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    /** mails the server "sent": to, subject, body; printed on stdout too when run alone */
    final List<String[]> mails = new ArrayList<>();
    /** path → the params of the last request to it (for tests) */
    final Map<String, Map<String, String>> received = new HashMap<>();
    boolean printMails;
    /** confirmation token → {uid, "confirm"|"change", e-mail to confirm} */
    private final Map<String, String[]> mailTokens = new HashMap<>();
    private int sequence;

    private final Map<String, Handler> routes = new HashMap<>();

    Api(Path seedFile) throws java.io.IOException {
        seed = new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);

        routes.put("/user/login", this::login);
        routes.put("/user/regist", this::regist);
        routes.put("/appli/launch", this::launch);
        routes.put("/appli/resume", this::launch);
        routes.put("/user/mypage", this::mypage);
        routes.put("/user/update", this::update);
        routes.put("/user/setting", this::setting);
        routes.put("/card/notice/", this::notice);
        routes.put("/user/email/send", this::sendMail);
        routes.put("/user/email/auth", this::authMail);
        routes.put("/user/password", this::password);
        routes.put("/reward/ads", this::rewardAds);
        routes.put("/reward/campaign", this::rewardCampaign);
        routes.put("/reward/redirect/", this::rewardRedirect);
        routes.put("/point/exchange", this::exchange);
        routes.put("/point/history", this::pointHistory);
        routes.put("/stamp/get", this::stampGet);
        routes.put("/stamp/history/", this::stampHistory);
        routes.put("/coupon/get", this::couponGet);
        routes.put("/coupon/owned", this::couponOwned);
        routes.put("/coupon/uses/", this::couponUse);
        routes.put("/coupon/history/", this::couponHistory);
        routes.put("/card/lists", this::cardList);
        routes.put("/card/detail/", this::cardDetail);
        routes.put("/card/term/", this::cardTerm);
        routes.put("/shop/lists", this::shopList);
        routes.put("/shop/detail/", this::shopDetail);
        routes.put("/member/add", this::memberAdd);
        routes.put("/member/update", this::memberUpdate);
        routes.put("/member/detail/", this::memberDetail);
        routes.put("/member/term/", this::memberTerm);
        routes.put("/info/lists", this::infoList);
        routes.put("/info/detail/app/", this::infoDetail);
        routes.put("/info/detail/shop/", this::infoDetail);
    }

    /** Runs the endpoint of r.path: a fixed path, or a route ending in "/" followed by one id. */
    synchronized Map<String, Object> handle(Req r) {
        received.put(r.path, r.params);
        Handler handler = routes.get(r.path);
        int slash = r.path.lastIndexOf('/');
        if (handler == null && slash < r.path.length() - 1) {
            handler = routes.get(r.path.substring(0, slash + 1));
            r.id = r.path.substring(slash + 1);
        }
        if (handler == null) {
            throw new Fail("-3", "エラー", "ページが見つかりません", "1");
        }
        User user = users.get(r.params.get("uid"));
        boolean open = r.path.equals("/user/login") || r.path.equals("/user/regist");
        if (user == null && !open) {
            throw new Fail("-2", "認証エラー", "ユーザー情報が見つかりません。ログインし直してください", "1");
        }
        return handler.run(r, user);
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String str(Object value) {
        return String.valueOf(value);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private static String param(Req r, String key) {
        String value = r.params.get(key);
        return value == null ? "" : value;
    }

    private static String image(Req r, String kind, String name) {
        return r.base + "/image/" + kind + "/" + name + ".png";
    }

    private String next() {
        return str(++sequence);
    }

    private Map<String, String> shop(String id) {
        for (Map<String, String> shop : seed.shops) {
            if (shop.get("id").equals(id)) return shop;
        }
        throw invalid("エラー", "店舗が見つかりません");
    }

    private Card card(String id) {
        for (Card card : seed.cards) {
            if (card.id.equals(id)) return card;
        }
        throw invalid("エラー", "カードが見つかりません");
    }

    private Plan plan(String id) {
        for (Plan plan : seed.coupon_plans) {
            if (plan.id.equals(id)) return plan;
        }
        return null;
    }

    private Reward reward(String id) {
        for (Reward reward : seed.rewards) {
            if (reward.id.equals(id)) return reward;
        }
        throw invalid("エラー", "広告が見つかりません");
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private User userByFacebook(String facebookId) {
        for (User user : users.values()) {
            if (!facebookId.isEmpty() && user.facebookId.equals(facebookId)) return user;
        }
        return null;
    }

    /** Stamps shown on the current sheet of a card holding `total` stamps: a full sheet stays
     * full until the next stamp starts a new one (widget/StampCardView wraps at max_num). */
    private static int sheetNum(int total, Card card) {
        return total == 0 ? 0 : (total - 1) % card.max_num + 1;
    }

    /** Shops of the cards the user holds (notice settings, shop news). */
    private Set<String> userShops(User u) {
        Set<String> ids = new HashSet<>();
        for (String cardId : u.stamps.keySet()) ids.addAll(card(cardId).shops);
        return ids;
    }

    private Map<String, Object> addPoint(User u, String type, String title, int amount, String money) {
        u.point += amount;
        Map<String, Object> entry = map("id", next(), "type", type, "title", title, "amount", str(amount),
                "money", money, "date", LocalDateTime.now().format(TIME));
        u.pointHistory.add(0, entry);
        return entry;
    }

    private void mail(User u, String to, String type) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mailTokens.put(token, new String[] {u.uid, type, to});
        String link = "resta://user/email/auth?token=" + token;
        mails.add(new String[] {to, "メールアドレスの確認", "次のURLを開いて認証を完了してください\n" + link});
        if (printMails) System.out.println("[mail] to " + to + ": " + link);
    }

    private static boolean validPassword(String password) {
        return password.matches("^[A-Za-z0-9]{4,12}$");
    }

    // ---- user ----

    /** E4: e-mail and password, or facebook_id → {uid}. */
    private Map<String, Object> login(Req r, User ignored) {
        String facebookId = param(r, "facebook_id");
        User u;
        if (!facebookId.isEmpty()) {
            u = userByFacebook(facebookId);
            if (u == null) throw invalid("ログインエラー", "このFacebookアカウントは登録されていません");
        } else {
            u = userByEmail(param(r, "email"));
            if (u == null || !u.password.equals(param(r, "password"))) {
                throw invalid("ログインエラー", "メールアドレスまたはパスワードが正しくありません");
            }
        }
        u.token = param(r, "token");
        return map("uid", u.uid);
    }

    /** E5: multipart with profile_image → {uid}; a confirmation mail goes to the address. */
    private Map<String, Object> regist(Req r, User ignored) {
        String email = param(r, "email");
        if (!email.contains("@")) throw invalid("登録エラー", "メールアドレスが正しくありません");
        if (userByEmail(email) != null) throw invalid("登録エラー", "このメールアドレスは既に登録されています");
        if (!validPassword(param(r, "password"))) throw invalid("登録エラー", "パスワードは4〜12文字の半角英数字で入力してください");
        if (userByFacebook(param(r, "facebook_id")) != null) throw invalid("登録エラー", "このFacebookアカウントは既に登録されています");
        User u = new User(users.size() + 1);
        u.email = email;
        u.password = param(r, "password");
        u.nickname = param(r, "nickname");
        u.birthday = param(r, "birthday");
        u.gender = param(r, "gender");
        u.facebookId = param(r, "facebook_id");
        u.token = param(r, "token");
        u.image = r.files.get("profile_image");
        users.put(u.uid, u);
        mail(u, email, "confirm");
        return map("uid", u.uid);
    }

    /** E1/E2: the data of DataManager.setupApplicationData. now_point is the balance before this
     * reply's bonuses: the login bonus once a day (more on consecutive days) and the points of
     * the reward ads the user went to since the last launch (sale_point). A pid (the push the app
     * was opened from) is recorded. */
    private Map<String, Object> launch(Req r, User u) {
        if (!param(r, "pid").isEmpty()) u.openedPushes.add(param(r, "pid"));
        List<String> app = new ArrayList<>();
        List<String> shop = new ArrayList<>();
        Set<String> shops = userShops(u);
        for (Map<String, String> news : seed.news) {
            if (news.get("type").equals("app")) app.add(news.get("id"));
            else if (shops.contains(news.get("shop"))) shop.add(news.get("id"));
        }
        List<Object> exchanges = new ArrayList<>();
        for (Exchange e : seed.exchanges) {
            exchanges.add(map("type", e.type, "name", e.name, "image", image(r, "exchange", e.type),
                    "help", e.help, "url", e.url, "exchanges", e.rates));
        }
        Map<String, Object> reward = new LinkedHashMap<>(seed.reward);
        reward.put("exchanges", exchanges);
        Map<String, Object> data = map("info_ids", map("app", app, "shop", shop), "reward", reward,
                "now_point", str(u.point));

        LocalDate today = LocalDate.now();
        if (!today.equals(u.bonusDate)) {
            u.streak = today.minusDays(1).equals(u.bonusDate) ? u.streak + 1 : 1;
            u.bonusDate = today;
            List<Integer> bonus = seed.login_bonus;
            int get = bonus.get(Math.min(u.streak, bonus.size()) - 1);
            data.put("login_bonus", map("get", get, "next", bonus.get(Math.min(u.streak + 1, bonus.size()) - 1)));
            addPoint(u, "login_bonus", "ログインボーナス", get, "0");
        }
        int sale = u.salePoint;
        u.salePoint = 0;
        if (sale > 0) addPoint(u, "reward", "広告ポイント", sale, "0");
        data.put("sale_point", sale);
        return data;
    }

    private Map<String, Object> userMap(Req r, User u) {
        int coupons = 0;
        for (Coupon c : u.coupons) if (c.used.isEmpty()) coupons++;
        return map("email", u.email, "is_auth", flag(u.auth), "now_point", str(u.point), "coupon", str(coupons),
                "image", image(r, "user", u.no + "-" + u.imageVersion), "nickname", u.nickname, "facebook_id", u.facebookId);
    }

    private List<Object> campaigns(Req r, List<Map<String, String>> campaigns) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> c : campaigns) {
            list.add(map("id", c.get("id"), "name", c.get("name"), "image", image(r, "campaign", c.get("id")), "link", c.get("link")));
        }
        return list;
    }

    /** E6: {user, campaigns}; every user value is a string (HomeFragment reads a Map<String,String>). */
    private Map<String, Object> mypage(Req r, User u) {
        return map("user", userMap(r, u), "campaigns", campaigns(r, seed.home_campaigns));
    }

    /** E7: profile_image (multipart; a new image URL each time, Ion caches by URL), nickname or
     * facebook_id. The app reads nothing back; the reply carries the user as E6 gives it. */
    private Map<String, Object> update(Req r, User u) {
        byte[] image = r.files.get("profile_image");
        if (image != null) {
            u.image = image;
            u.imageVersion++;
        }
        if (r.params.containsKey("nickname")) {
            String nickname = param(r, "nickname");
            if (nickname.isEmpty() || nickname.length() > 20) throw invalid("変更エラー", "ニックネームは20文字以内で入力してください");
            u.nickname = nickname;
        }
        if (r.params.containsKey("facebook_id")) {
            User other = userByFacebook(param(r, "facebook_id"));
            if (other != null && other != u) throw invalid("連携エラー", "このFacebookアカウントは他のユーザーと連携されています");
            u.facebookId = param(r, "facebook_id");
        }
        return map("user", userMap(r, u));
    }

    /** E8/E8': with is_push it is written; both answer {is_push, shops[{id, name, is_notice}]}
     * for the shops of the user's cards. */
    private Map<String, Object> setting(Req r, User u) {
        if (r.params.containsKey("is_push")) u.push = "1".equals(r.params.get("is_push"));
        List<Object> shops = new ArrayList<>();
        Set<String> ids = userShops(u);
        for (Map<String, String> shop : seed.shops) {
            if (ids.contains(shop.get("id"))) {
                shops.add(map("id", shop.get("id"), "name", shop.get("name"), "is_notice", flag(!u.noticeOff.contains(shop.get("id")))));
            }
        }
        return map("is_push", flag(u.push), "shops", shops);
    }

    /** E9: /card/notice/<shop id> with is_notice; nothing is read back. */
    private Map<String, Object> notice(Req r, User u) {
        shop(r.id);
        if ("1".equals(r.params.get("is_notice"))) u.noticeOff.remove(r.id);
        else u.noticeOff.add(r.id);
        return map();
    }

    /** E10: type=confirm mails a link confirming the current address; type=change (with the
     * current password) one confirming the new address, which replaces the old once opened. */
    private Map<String, Object> sendMail(Req r, User u) {
        if ("confirm".equals(r.params.get("type"))) {
            if (u.auth) throw invalid("認証エラー", "メールアドレスは認証済みです");
            mail(u, u.email, "confirm");
        } else if ("change".equals(r.params.get("type"))) {
            String email = param(r, "email");
            if (!u.password.equals(param(r, "password"))) throw invalid("変更エラー", "パスワードが正しくありません");
            if (!email.contains("@")) throw invalid("変更エラー", "メールアドレスが正しくありません");
            if (userByEmail(email) != null) throw invalid("変更エラー", "このメールアドレスは既に登録されています");
            mail(u, email, "change");
        } else {
            throw invalid("エラー", "パラメータが正しくありません");
        }
        return map("message", "確認メールを送信しました。メールに記載されたURLを開いて認証を完了してください");
    }

    /** E3: the path of the mailed resta:// link → {email, is_auth, message}. */
    private Map<String, Object> authMail(Req r, User u) {
        String[] token = mailTokens.get(param(r, "token"));
        // A confirmation of an address the user has since changed is void.
        if (token == null || !token[0].equals(u.uid) || token[1].equals("confirm") && !token[2].equals(u.email)) {
            throw invalid("認証エラー", "このURLは無効です");
        }
        User other = userByEmail(token[2]);
        if (other != null && other != u) throw invalid("認証エラー", "このメールアドレスは既に登録されています");
        mailTokens.remove(param(r, "token"));
        u.email = token[2];
        u.auth = true;
        return map("email", u.email, "is_auth", "1", "message", "メールアドレスの認証が完了しました");
    }

    /** E11: now (current) and new password → {message}. */
    private Map<String, Object> password(Req r, User u) {
        if (!u.password.equals(param(r, "now"))) throw invalid("変更エラー", "現在のパスワードが正しくありません");
        if (!validPassword(param(r, "new"))) throw invalid("変更エラー", "パスワードは4〜12文字の半角英数字で入力してください");
        u.password = param(r, "new");
        return map("message", "パスワードを変更しました");
    }

    // ---- reward ads and points ----

    /** A reward ad as RewardManager reads it (the model fields of model/reward/Reward; point and
     * price as strings of digits, like every other count). link is the path that E14 posts. */
    private Map<String, Object> rewardMap(Req r, Reward w) {
        List<String> tags = w.tags;
        return map("id", w.id, "title", w.title, "desc", w.desc, "icon", image(r, "reward", w.id),
                "link", "/reward/redirect/" + w.id, "point", str(w.point), "price", str(w.price),
                "condition", w.condition, "created", w.created, "reflection_time", w.reflection_time,
                "tag_id1", tags.size() > 0 ? tags.get(0) : "", "tag_id2", tags.size() > 1 ? tags.get(1) : "",
                "tag_id3", tags.size() > 2 ? tags.get(2) : "", "category_id", w.category_id,
                "is_new", w.is_new, "is_smartpass", w.is_smartpass);
    }

    private List<Object> rewards(Req r, String campaign) {
        List<Object> list = new ArrayList<>();
        for (Reward w : seed.rewards) {
            if (campaign == null || campaign.equals(w.campaign)) list.add(rewardMap(r, w));
        }
        return list;
    }

    /** E12: {campaigns, ads}. */
    private Map<String, Object> rewardAds(Req r, User u) {
        return map("campaigns", campaigns(r, seed.reward_campaigns), "ads", rewards(r, null));
    }

    /** E13 and the campaign list: the path of a campaign link, its query posted as the body.
     * type=ad&id=… → {ad}; type=list&campaign=… → {ads} (shape not fixed by a committed reader:
     * the same key as E12). */
    private Map<String, Object> rewardCampaign(Req r, User u) {
        if ("ad".equals(r.params.get("type"))) return map("ad", rewardMap(r, reward(param(r, "id"))));
        if ("list".equals(r.params.get("type"))) return map("ads", rewards(r, param(r, "campaign")));
        throw invalid("エラー", "キャンペーンが見つかりません");
    }

    /** E14: /reward/redirect/<id> → {link} of the offer; its points are credited once per ad and
     * granted at the next launch or resume as sale_point. */
    private Map<String, Object> rewardRedirect(Req r, User u) {
        Reward w = reward(r.id);
        if (u.rewarded.add(w.id)) u.salePoint += w.point;
        return map("link", r.base + "/page/offer/" + w.id);
    }

    /** E15: type and exchange (rate id) → the new balance as a number (UsePointFragment casts
     * Double) plus the history entry of the exchange: {point, id, type, title, amount, money, date}. */
    private Map<String, Object> exchange(Req r, User u) {
        for (Exchange e : seed.exchanges) {
            if (!e.type.equals(r.params.get("type"))) continue;
            for (Map<String, String> rate : e.rates) {
                if (!rate.get("id").equals(r.params.get("exchange"))) continue;
                int cost = Integer.parseInt(rate.get("point"));
                if (u.point < cost) throw invalid("ポイント交換", "ポイントが不足しています。");
                Map<String, Object> data = new LinkedHashMap<>(addPoint(u, "exchange", e.name, -cost, rate.get("money")));
                data.put("point", u.point);
                return data;
            }
        }
        throw invalid("ポイント交換", "交換先が見つかりません");
    }

    /** Point history, newest first (no committed reader): {histories[{id, type, title, amount
     * (signed), money, date}]}. */
    private Map<String, Object> pointHistory(Req r, User u) {
        return map("histories", u.pointHistory);
    }

    // ---- stamps and coupons ----

    private Qr qr(Req r, String type) {
        for (Qr q : seed.qr_codes) {
            if (q.code.equals(r.params.get("code")) && q.type.equals(type)) {
                if (q.gps) near(r, shop(q.shop));
                return q;
            }
        }
        throw invalid("QRコードエラー", "このQRコードは利用できません");
    }

    /** A code marked gps is taken only within 500 m of its shop (lat and lng sent by the app). */
    private static void near(Req r, Map<String, String> shop) {
        double lat, lng;
        try {
            lat = Math.toRadians(Double.parseDouble(param(r, "lat")));
            lng = Math.toRadians(Double.parseDouble(param(r, "lng")));
        } catch (NumberFormatException e) {
            throw invalid("位置情報エラー", "位置情報を取得できませんでした");
        }
        double shopLat = Math.toRadians(Double.parseDouble(shop.get("lat")));
        double shopLng = Math.toRadians(Double.parseDouble(shop.get("lng")));
        double a = Math.pow(Math.sin((shopLat - lat) / 2), 2)
                + Math.cos(lat) * Math.cos(shopLat) * Math.pow(Math.sin((shopLng - lng) / 2), 2);
        if (2 * 6371000 * Math.asin(Math.sqrt(a)) > 500) {
            // Retry and cancel: the app resends with its newest location.
            throw new Fail("-1", "位置情報エラー", "店舗の近くでQRコードを読み取ってください", "3");
        }
    }

    private Coupon award(User u, Plan plan) {
        Coupon c = new Coupon();
        c.id = "c" + next();
        c.plan = plan;
        c.expires = LocalDate.now().plusDays(plan.valid_days);
        u.coupons.add(c);
        return c;
    }

    private Map<String, Object> couponMap(Req r, Coupon c) {
        return map("id", c.id, "plan_id", c.plan.id, "card_id", c.plan.card_id, "name", c.plan.name,
                "description", c.plan.description, "image", image(r, "coupon", c.plan.id),
                "expiration", "有効期限 " + c.expires.format(DAY), "is_used", flag(!c.used.isEmpty()), "use_date", c.used);
    }

    /** E16: code (from the QR) → {get, now, is_first, is_next, card_name, card_id, coupons}; a
     * stamp landing on a plan's box gives its coupon; passing max_num starts a new sheet. */
    private Map<String, Object> stampGet(Req r, User u) {
        Qr q = qr(r, "stamp");
        Card card = card(q.target);
        int before = u.stamps.getOrDefault(card.id, 0);
        int now = sheetNum(before, card);
        List<Object> coupons = new ArrayList<>();
        for (int k = before + 1; k <= before + q.stamps; k++) {
            for (Plan plan : seed.coupon_plans) {
                if (plan.card_id.equals(card.id) && plan.index == sheetNum(k, card)) coupons.add(couponMap(r, award(u, plan)));
            }
        }
        u.stamps.put(card.id, before + q.stamps);
        u.stampHistory.add(0, map("card_id", card.id, "date", LocalDateTime.now().format(TIME),
                "num", str(q.stamps), "name", shop(q.shop).get("name")));
        return map("get", str(q.stamps), "now", str(now), "is_first", flag(before == 0),
                "is_next", flag(now + q.stamps > card.max_num), "card_name", card.name, "card_id", card.id, "coupons", coupons);
    }

    /** E17: code (from the QR) → {coupon}. */
    private Map<String, Object> couponGet(Req r, User u) {
        Plan plan = plan(qr(r, "coupon").target);
        return map("coupon", couponMap(r, award(u, plan)));
    }

    /** The user's unused coupons (the count of E6's `coupon`): {coupons}. */
    private Map<String, Object> couponOwned(Req r, User u) {
        List<Object> list = new ArrayList<>();
        for (Coupon c : u.coupons) if (c.used.isEmpty()) list.add(couponMap(r, c));
        return map("coupons", list);
    }

    /** /coupon/uses/<id>: an owned coupon's id, or a plan's id (its oldest unused coupon; with
     * none, refused while the plan still needs stamps) → {coupon, use_date} (no committed reader;
     * use_date for UseCouponEvent). */
    private Map<String, Object> couponUse(Req r, User u) {
        Coupon coupon = null;
        for (Coupon c : u.coupons) if (c.id.equals(r.id)) coupon = c;
        Plan plan = plan(r.id);
        if (coupon == null && plan != null) {
            for (Coupon c : u.coupons) if (coupon == null && c.plan == plan && c.used.isEmpty()) coupon = c;
            int remain = plan.index - sheetNum(u.stamps.getOrDefault(plan.card_id, 0), card(plan.card_id));
            if (coupon == null && remain > 0) throw invalid("クーポン", String.format("利用するには、あと%sスタンプ必要です", remain));
        }
        if (coupon == null) throw invalid("クーポン", "利用できるクーポンがありません");
        if (!coupon.used.isEmpty()) throw invalid("クーポン", "このクーポンは利用済みです");
        if (coupon.expires.isBefore(LocalDate.now())) throw invalid("クーポン", "このクーポンは有効期限が切れています");
        coupon.used = LocalDateTime.now().format(TIME);
        return map("coupon", couponMap(r, coupon), "use_date", coupon.used);
    }

    /** /coupon/history/<card id>: used coupons of the card, newest first (no committed reader):
     * {histories[{id, name, date}]}. */
    private Map<String, Object> couponHistory(Req r, User u) {
        card(r.id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Coupon c : u.coupons) {
            if (!c.used.isEmpty() && r.id.equals(c.plan.card_id)) list.add(map("id", c.id, "name", c.plan.name, "date", c.used));
        }
        list.sort((a, b) -> ((String) b.get("date")).compareTo((String) a.get("date")));
        return map("histories", list);
    }

    /** /stamp/history/<card id>, newest first: {histories[{card_id, date, num, name (the shop)}]}. */
    private Map<String, Object> stampHistory(Req r, User u) {
        card(r.id);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> h : u.stampHistory) if (h.get("card_id").equals(r.id)) list.add(h);
        return map("histories", list);
    }

    // ---- cards, shops, members cards ----

    /** A card as StampCardView reads it: num and max_num strings, coupon_index numbers. */
    private Map<String, Object> cardMap(Req r, User u, Card card) {
        List<Integer> couponIndex = new ArrayList<>();
        for (Plan plan : seed.coupon_plans) if (plan.card_id.equals(card.id) && plan.index > 0) couponIndex.add(plan.index);
        return map("id", card.id, "name", card.name, "num", str(sheetNum(u.stamps.getOrDefault(card.id, 0), card)),
                "max_num", str(card.max_num), "stamp", image(r, "stamp", card.id), "image", image(r, "card", card.id),
                "icon", image(r, "icon", card.shops.get(0)),
                "coupon_index", couponIndex);
    }

    /** The user's cards (CardFragment's rows show name and icon): {cards[card]}. */
    private Map<String, Object> cardList(Req r, User u) {
        List<Object> list = new ArrayList<>();
        for (String id : u.stamps.keySet()) list.add(cardMap(r, u, card(id)));
        return map("cards", list);
    }

    /** /card/detail/<id> (server.md §2.2): {card, coupons{plans (with remain), owned}, shops}.
     * shops carry no lat, so the store screen fetches /shop/detail. */
    private Map<String, Object> cardDetail(Req r, User u) {
        Card card = card(r.id);
        int num = sheetNum(u.stamps.getOrDefault(card.id, 0), card);
        List<Object> plans = new ArrayList<>();
        for (Plan p : seed.coupon_plans) {
            if (p.card_id.equals(card.id) && p.index > 0) {
                plans.add(map("id", p.id, "card_id", p.card_id, "name", p.name, "description", p.description,
                        "image", image(r, "coupon", p.id), "expiration", "取得から" + p.valid_days + "日間有効",
                        "remain", Math.max(0, p.index - num)));
            }
        }
        List<Object> owned = new ArrayList<>();
        for (Coupon c : u.coupons) if (c.used.isEmpty() && card.id.equals(c.plan.card_id)) owned.add(couponMap(r, c));
        List<Object> shops = new ArrayList<>();
        for (String id : card.shops) {
            shops.add(map("id", id, "name", shop(id).get("name"), "icon", image(r, "icon", id)));
        }
        return map("card", cardMap(r, u, card), "coupons", map("plans", plans, "owned", owned), "shops", shops);
    }

    /** /card/term/<id> (no committed reader): {term}. */
    private Map<String, Object> cardTerm(Req r, User u) {
        return map("term", card(r.id).term);
    }

    /** E18 keys; member_card is the id of the shop's members card (seed member_cards). */
    private Map<String, Object> shopMap(Req r, User u, Map<String, String> shop) {
        Map<String, Object> m = new LinkedHashMap<>(shop);
        String memberCard = shop.get("member_card");
        m.put("image", image(r, "shop", shop.get("id")));
        m.put("icon", image(r, "icon", shop.get("id")));
        m.put("is_member_card", flag(!memberCard.isEmpty()));
        m.put("member_card_id", u.memberCodes.containsKey(memberCard) ? memberCard : "");
        return m;
    }

    /** /shop/detail/<id>: {shop}. */
    private Map<String, Object> shopDetail(Req r, User u) {
        return map("shop", shopMap(r, u, shop(r.id)));
    }

    /** All shops (no committed reader; a store list for points used in store): {shops[shop]}. */
    private Map<String, Object> shopList(Req r, User u) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> shop : seed.shops) list.add(shopMap(r, u, shop));
        return map("shops", list);
    }

    private Map<String, String> memberCard(String id) {
        Map<String, String> card = seed.member_cards.get(id);
        if (card == null) throw invalid("会員証", "会員証が見つかりません");
        return card;
    }

    /** A members card as widget/MembersCardView reads it; its type is that of its shops. */
    private Map<String, Object> memberMap(Req r, User u, String id) {
        String type = "";
        for (Map<String, String> shop : seed.shops) if (shop.get("member_card").equals(id)) type = shop.get("member_card_type");
        return map("id", id, "name", memberCard(id).get("name"), "code", u.memberCodes.getOrDefault(id, ""), "type", type,
                "background", image(r, "member", id), "icon", image(r, "icon", "m" + id));
    }

    private Map<String, Object> memberSet(Req r, User u) {
        String id = param(r, "id");
        memberMap(r, u, id);
        if (param(r, "code").isEmpty()) throw invalid("会員証", "会員番号を入力してください");
        u.memberCodes.put(id, param(r, "code"));
        return map("member_card", memberMap(r, u, id));
    }

    /** /member/add: id (the shop's member_card) and code (parameter names not fixed by a
     * committed caller) → {member_card}. */
    private Map<String, Object> memberAdd(Req r, User u) {
        if (u.memberCodes.containsKey(param(r, "id"))) throw invalid("会員証", "この会員証は登録済みです");
        return memberSet(r, u);
    }

    /** /member/update: id and code of a registered card → {member_card}. */
    private Map<String, Object> memberUpdate(Req r, User u) {
        if (!u.memberCodes.containsKey(param(r, "id"))) throw invalid("会員証", "会員証が登録されていません");
        return memberSet(r, u);
    }

    /** /member/detail/<id>: {member_card{id, name, code, type, background, icon}}. */
    private Map<String, Object> memberDetail(Req r, User u) {
        if (!u.memberCodes.containsKey(r.id)) throw invalid("会員証", "会員証が登録されていません");
        return map("member_card", memberMap(r, u, r.id));
    }

    /** /member/term/<id> (no committed reader): {term}. */
    private Map<String, Object> memberTerm(Req r, User u) {
        return map("term", memberCard(r.id).get("term"));
    }

    // ---- news ----

    /** App news and the news of the shops of the user's cards, as their ids in E1 (no committed
     * reader): {app[news], shop[news]}, each {id, type, shop (its name, "" for app news), title,
     * date, body}. */
    private Map<String, Object> infoList(Req r, User u) {
        List<Object> app = new ArrayList<>();
        List<Object> shop = new ArrayList<>();
        Set<String> shops = userShops(u);
        for (Map<String, String> news : seed.news) {
            if (news.get("type").equals("app")) app.add(newsMap(news));
            else if (shops.contains(news.get("shop"))) shop.add(newsMap(news));
        }
        return map("app", app, "shop", shop);
    }

    private Map<String, Object> newsMap(Map<String, String> news) {
        Map<String, Object> m = new LinkedHashMap<>(news);
        m.put("shop", news.get("shop").isEmpty() ? "" : shop(news.get("shop")).get("name"));
        return m;
    }

    /** /info/detail/app/<id> and /info/detail/shop/<id>: {info}. */
    private Map<String, Object> infoDetail(Req r, User u) {
        String type = r.path.startsWith("/info/detail/app/") ? "app" : "shop";
        for (Map<String, String> news : seed.news) {
            if (news.get("id").equals(r.id) && news.get("type").equals(type)) return map("info", newsMap(news));
        }
        throw invalid("お知らせ", "お知らせが見つかりません");
    }

    // ---- web pages (GET; not JSON) ----

    /** The title and text of /page/<name>: the seed's pages, campaign pages and the offers that
     * E14's links open; null when there is none. */
    synchronized String[] page(String name) {
        Map<String, String> page = seed.pages.get(name);
        if (page != null) return new String[] {page.get("title"), page.get("body")};
        List<Map<String, String>> campaigns = new ArrayList<>(seed.home_campaigns);
        campaigns.addAll(seed.reward_campaigns);
        for (Map<String, String> c : campaigns) {
            if (name.equals("campaign/" + c.get("id"))) return new String[] {c.get("name"), c.get("text")};
        }
        for (Reward w : seed.rewards) {
            if (name.equals("offer/" + w.id)) return new String[] {w.title, w.desc};
        }
        return null;
    }

    /** The uploaded profile image of /image/user/<no>-<version>.png, or null. */
    synchronized byte[] userImage(String name) {
        for (User u : users.values()) {
            if (name.equals(u.no + "-" + u.imageVersion)) return u.image;
        }
        return null;
    }
}
