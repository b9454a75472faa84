// Stand-in for the app's API server (API_ROOT_URL_STRING http://localhost:8089/api/), written from
// the app's callers (api/*.java, utils/UtilVolley.java and the pages and image URLs the screens
// build). JDK only: a small working HTTP server that answers every endpoint from its own store,
// loaded from seed.txt at each start and kept in memory.
//
//   java [-Dseed=path] [-Dversion=a.b.c] [-DminVersion=a.b.c] stubs/server/ApiServer.java [port] [seed]
//
// Port 8089 by default, 0 picks a free one. Seed: second argument, else -Dseed, else
// stubs/server/seed.txt relative to the working directory. Prints "ApiServer listening on port N",
// and for each user/validate "SMS code for <mobile> type <type>: <code>" in place of the SMS.
// API calls: POST form to /api/1.0/<path>, JSON replies with status (200, 403 bad input, 600 log in
// again) and messages. Pages: /api/service.jsp, help.jsp, agreement.jsp, /api/1.0/campaign/list and
// detail?id=N. Images: any path under /images/ gives a placeholder PNG in a colour taken from the
// path (never grey, so it can't be taken for the app's own placeholder). The update URL of
// version/upVersion (/api/download/*.apk) gives a small APK (zip) file.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.*;

public class ApiServer {

    static final String SALT = "YOUR_ACCESS_TOKEN_SALT";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static class Member {
        int id, agree, bindType;
        String card, mobile, password, shopId, cardDate, token, pushChannelId, pushUserId;
    }

    static class Shop {
        String id, cd, name, address, tel, groupTel, upd;
        double lat, lng;
        List<String> hours;
    }

    static class Category {
        int id, parent, publishFlg, order, delFlg;
        String name, desc, image, upd;
    }

    static class Coupon {
        int id, cat, type, couponType, hot, special, order, max, shopUseFlg;
        double orig, disc;
        String name, typeName, unit, spec, dispFrom, dispTo, useFrom, useTo, upd, imgList, imgDetail, explain;
        List<String> barcodes, shops;
    }

    static class News {
        int id;
        String title, body, image, publish, url, upd;
    }

    static class Campaign {
        int id;
        String title, body, upd;
    }

    /** One recorded use: usedAt is when the member used it, stamp when the server learnt of it. */
    static class Use {
        int userId, couponId, number;
        String usedAt, stamp;
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final LocalDateTime start = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    final Map<Integer, Campaign> campaigns = new LinkedHashMap<>();
    final Map<String, String[]> pages = new HashMap<>();
    final List<Use> uses = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, Integer> couponViews = new HashMap<>();
    int appAccessCount;
    String version, minVersion, updateInfo, versionUpd;
    int pushDistance, pushEnable;
    String pushContent, shareMsg, shareUrl;
    final SecureRandom random = new SecureRandom();
    int port;

    public static void main(String[] args) throws Exception {
        String seed = args.length > 1 ? args[1] : System.getProperty("seed", "stubs/server/seed.txt");
        ApiServer server = new ApiServer();
        server.load(Files.readAllLines(Paths.get(seed), StandardCharsets.UTF_8));
        server.version = System.getProperty("version", server.version);
        server.minVersion = System.getProperty("minVersion", server.minVersion);
        HttpServer http = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8089), 0);
        server.port = http.getAddress().getPort();
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("ApiServer listening on port " + server.port);
        System.out.flush();
    }

    // ------------------------------------------------------------------ seed

    String mark(String days) {
        return TS.format(start.plusDays(Long.parseLong(days.trim())));
    }

    String dayFrom(String days) {
        return TS.format(LocalDate.from(start).plusDays(Long.parseLong(days.trim())).atStartOfDay());
    }

    String dayTo(String days) {
        return TS.format(LocalDate.from(start).plusDays(Long.parseLong(days.trim())).atTime(23, 59, 59));
    }

    static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    void load(List<String> lines) {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "version":
                    version = f[1]; minVersion = f[2]; updateInfo = f[3]; versionUpd = mark(f[4]);
                    break;
                case "push":
                    pushDistance = Integer.parseInt(f[1]); pushContent = f[2];
                    pushEnable = Integer.parseInt(f[3]); shareMsg = f[4]; shareUrl = f[5];
                    break;
                case "member": {
                    Member m = new Member();
                    m.id = Integer.parseInt(f[1]); m.card = f[2]; m.mobile = f[3]; m.password = f[4];
                    m.shopId = f[5]; m.cardDate = f[6]; m.agree = Integer.parseInt(f[7]);
                    m.token = f[8].isEmpty() ? null : f[8];
                    members.put(m.id, m);
                    break;
                }
                case "shop": {
                    Shop s = new Shop();
                    s.id = f[1]; s.cd = f[2]; s.name = f[3]; s.address = f[4];
                    s.lat = Double.parseDouble(f[5]); s.lng = Double.parseDouble(f[6]);
                    s.hours = list(f[7]); s.tel = f[8]; s.groupTel = f[9]; s.upd = mark(f[10]);
                    shops.put(s.id, s);
                    break;
                }
                case "category": {
                    Category c = new Category();
                    c.id = Integer.parseInt(f[1]); c.parent = Integer.parseInt(f[2]); c.name = f[3];
                    c.desc = f[4]; c.image = f[5]; c.publishFlg = Integer.parseInt(f[6]);
                    c.order = Integer.parseInt(f[7]); c.upd = mark(f[8]); c.delFlg = Integer.parseInt(f[9]);
                    categories.put(c.id, c);
                    break;
                }
                case "coupon": {
                    Coupon c = new Coupon();
                    c.id = Integer.parseInt(f[1]); c.cat = Integer.parseInt(f[2]); c.name = f[3];
                    c.type = Integer.parseInt(f[4]); c.couponType = Integer.parseInt(f[5]); c.typeName = f[6];
                    c.hot = Integer.parseInt(f[7]); c.special = Integer.parseInt(f[8]); c.order = Integer.parseInt(f[9]);
                    c.orig = Double.parseDouble(f[10]); c.disc = Double.parseDouble(f[11]); c.max = Integer.parseInt(f[12]);
                    c.unit = f[13]; c.spec = f[14]; c.dispFrom = dayFrom(f[15]); c.dispTo = dayTo(f[16]);
                    c.useFrom = dayFrom(f[17]); c.useTo = dayTo(f[18]); c.upd = mark(f[19]);
                    c.barcodes = list(f[20]); c.shops = list(f[21]); c.imgList = f[22]; c.imgDetail = f[23];
                    c.shopUseFlg = Integer.parseInt(f[24]); c.explain = f[25];
                    coupons.put(c.id, c);
                    break;
                }
                case "news": {
                    News n = new News();
                    n.id = Integer.parseInt(f[1]); n.title = f[2]; n.body = f[3].replace("\\n", "\n"); n.image = f[4];
                    n.publish = f[5]; n.url = f[6]; n.upd = mark(f[7]);
                    news.add(n);
                    break;
                }
                case "campaign": {
                    Campaign c = new Campaign();
                    c.id = Integer.parseInt(f[1]); c.title = f[2]; c.body = f[3]; c.upd = mark(f[4]);
                    campaigns.put(c.id, c);
                    break;
                }
                case "page":
                    pages.put(f[1], new String[] {f[2], f[3]});
                    break;
                default:
                    throw new IllegalArgumentException("seed: unknown line " + line);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String root = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "localhost:" + port) + "/";
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/images/")) {
                int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.85f);
                send(ex, 200, "image/png", png(48, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
            } else if (path.startsWith("/api/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.equals("/api/1.0/campaign/list")) {
                synchronized (this) {
                    page(ex, 200, "活动", campaignList(root));
                }
            } else if (path.equals("/api/1.0/campaign/detail")) {
                Campaign c;
                synchronized (this) {
                    c = campaigns.get(toInt(p.get("id"), -1));
                }
                if (c == null) page(ex, 404, "活动", "<p>活动不存在</p>");
                else page(ex, 200, c.title, "<h3>" + esc(c.title) + "</h3>" + c.body);
            } else if (path.startsWith("/api/1.0/")) {
                Map<String, Object> reply = new LinkedHashMap<>();
                List<String> messages = new ArrayList<>();
                reply.put("status", 200);
                reply.put("messages", messages);
                try {
                    synchronized (this) {
                        api(path.substring("/api/1.0/".length()), p, reply, messages, root);
                    }
                } catch (Fail f) {
                    reply.clear();
                    reply.put("status", f.status);
                    reply.put("messages", List.of(f.getMessage()));
                }
                send(ex, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/") && pages.containsKey(path.substring(5))) {
                String[] pg = pages.get(path.substring(5));
                page(ex, 200, pg[0], "<h3>" + esc(pg[0]) + "</h3>" + pg[1]);
            } else {
                page(ex, 404, "404", "<p>Not Found</p>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", 500);
            reply.put("messages", List.of("系统错误, 请稍后重试"));
            send(ex, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void page(HttpExchange ex, int code, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        send(ex, code, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    String campaignList(String root) {
        StringBuilder sb = new StringBuilder("<ul>");
        List<Campaign> list = new ArrayList<>(campaigns.values());
        list.sort(Comparator.comparing((Campaign c) -> c.upd).reversed());
        for (Campaign c : list) {
            sb.append("<li><a href=\"").append(root).append("api/1.0/campaign/detail?id=").append(c.id)
                    .append("\">").append(esc(c.title)).append("</a></li>");
        }
        return sb.append("</ul>").toString();
    }

    // ------------------------------------------------------------------ API

    void api(String path, Map<String, String> p, Map<String, Object> r, List<String> messages, String root) {
        switch (path) {
            case "version/upVersion": {
                access(p, "upVersion", "");
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("appAndroidVersion", version);
                v.put("appAndroidMinVersion", minVersion);
                v.put("appAndroidUpdateurl", root + "api/download/tlab-" + version + ".apk");
                v.put("appAndroidUpdateInfo", updateInfo);
                v.put("updateDateStr", versionUpd);
                r.put("versionBean", v);
                break;
            }
            case "user/login": {
                access(p, "login", p.get("mobile") + p.get("password"));
                String mobile = required(p, "mobile", "请输入手机号");
                String password = required(p, "password", "请输入密码");
                Member m = byMobile(mobile);
                if (m == null) throw new Fail(403, "该手机号尚未注册");
                if (!m.password.equals(password)) throw new Fail(403, "密码错误");
                m.token = newToken();
                r.put("userInfo", userInfo(m));
                break;
            }
            case "user/autoLogin":
                access(p, "autoLogin", p.get("userId") + p.get("token"));
                r.put("userInfo", userInfo(user(p)));
                break;
            case "user/register": {
                String card = p.get("userInfo.userCardId"), mobile = p.get("userInfo.mobile"),
                        password = p.get("userInfo.password");
                access(p, "register", card + mobile + password);
                required(p, "userInfo.userCardId", "请输入会员卡号");
                String cardDate = required(p, "userInfo.cardValueDate", "请选择卡上的日期");
                required(p, "userInfo.mobile", "请输入手机号");
                String code = required(p, "valiNum", "请输入验证码");
                required(p, "userInfo.password", "请输入密码");
                String shopId = required(p, "userInfo.shopId", "请选择门店");
                if (!"1".equals(p.get("userInfo.protocolAgreeFlg"))) throw new Fail(403, "请同意会员服务条款");
                try {
                    LocalDate.parse(cardDate, DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    throw new Fail(403, "卡上的日期不正确");
                }
                if (!shops.containsKey(shopId)) throw new Fail(403, "门店不存在");
                for (Member o : members.values()) {
                    if (o.card.equals(card)) throw new Fail(403, "该会员卡已注册");
                }
                if (byMobile(mobile) != null) throw new Fail(403, "该手机号已注册");
                checkCode(mobile, 1, code);
                Member m = new Member();
                m.id = members.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
                m.card = card; m.mobile = mobile; m.password = password; m.shopId = shopId;
                m.cardDate = cardDate; m.agree = 1; m.token = newToken();
                members.put(m.id, m);
                r.put("userInfo", userInfo(m));
                break;
            }
            case "user/validate": {
                access(p, "validate", p.get("mobile") + p.get("type"));
                String mobile = required(p, "mobile", "请输入手机号");
                int type = toInt(p.get("type"), 0);
                if (type < 1 || type > 3) throw new Fail(403, "验证码类型不正确");
                if (type == 2 && byMobile(mobile) == null) throw new Fail(403, "该手机号尚未注册");
                if (type != 2 && byMobile(mobile) != null) throw new Fail(403, "该手机号已注册");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile + "#" + type, code);
                System.out.println("SMS code for " + mobile + " type " + type + ": " + code);
                System.out.flush();
                break;
            }
            case "user/updatePwd": {
                access(p, "updatePwd", p.get("mobile") + p.get("password") + p.get("valiNum"));
                String mobile = required(p, "mobile", "请输入手机号");
                String code = required(p, "valiNum", "请输入验证码");
                String password = required(p, "password", "请输入新密码");
                Member m = byMobile(mobile);
                if (m == null) throw new Fail(403, "该手机号尚未注册");
                checkCode(mobile, 2, code);
                m.password = password;
                break;
            }
            case "user/modify": {
                access(p, "modify", p.get("userId") + p.get("token"));
                Member m = user(p);
                String mobile = blankToNull(p.get("mobile")), password = blankToNull(p.get("password")),
                        shopId = blankToNull(p.get("shopId"));
                if (mobile != null) {
                    Member o = byMobile(mobile);
                    if (o != null && o != m) throw new Fail(403, "该手机号已注册");
                    checkCode(mobile, 3, required(p, "valiNum", "请输入验证码"));
                }
                if (shopId != null && !shops.containsKey(shopId)) throw new Fail(403, "门店不存在");
                if (mobile != null) m.mobile = mobile;
                if (password != null) m.password = password;
                if (shopId != null) m.shopId = shopId;
                break;
            }
            case "user/pushInfoUpdate": {
                access(p, "pushInfoUpdate", p.get("userId") + p.get("token"));
                Member m = user(p);
                m.pushChannelId = p.get("pushChannelId");
                m.pushUserId = p.get("pushUserId");
                m.bindType = toInt(p.get("bindType"), 0);
                break;
            }
            case "user/buyInfo": {
                access(p, "buyInfo", "");
                Member m = user(p);
                String now = TS.format(LocalDateTime.now());
                int remain = 0, used = 0;
                double saved = 0;
                for (Coupon c : coupons.values()) {
                    if (c.dispFrom.compareTo(now) <= 0 && c.dispTo.compareTo(now) >= 0) remain += remaining(c, m);
                }
                for (Use u : uses) {
                    if (u.userId != m.id) continue;
                    Coupon c = coupons.get(u.couponId);
                    used += u.number;
                    saved += (c.orig - c.disc) * u.number;
                }
                r.put("remainCoupons", String.valueOf(remain));
                r.put("saveMoney", String.format("%.2f", saved));
                r.put("usedCoupon", String.valueOf(used));
                break;
            }
            case "shop/list": {
                access(p, "shopList", "");
                double lat, lng;
                try {
                    lat = Double.parseDouble(p.get("latitude"));
                    lng = Double.parseDouble(p.get("longitude"));
                } catch (RuntimeException e) {
                    throw new Fail(403, "位置信息不正确");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                String max = "";
                for (Shop s : shops.values()) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("shopId", s.id);
                    o.put("shopCd", s.cd);
                    o.put("shopName", s.name);
                    o.put("address", s.address);
                    o.put("latitude", String.valueOf(s.lat));
                    o.put("longitude", String.valueOf(s.lng));
                    o.put("distance", Math.round(distance(lat, lng, s.lat, s.lng)));
                    o.put("businessTime", s.hours);
                    o.put("tel", s.tel);
                    o.put("groupBuyingTel", s.groupTel);
                    o.put("updateDateStr", s.upd);
                    list.add(o);
                    if (s.upd.compareTo(max) > 0) max = s.upd;
                }
                list.sort(Comparator.comparingLong(o -> (Long) o.get("distance")));
                // the app stores and shows it as text (distance_str): metres, or km from 1000 m on
                for (Map<String, Object> o : list) {
                    long m = (Long) o.get("distance");
                    o.put("distance", m < 1000 ? m + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000.0));
                }
                r.put("maxShopUpdate", max);
                r.put("shopInfos", list);
                break;
            }
            case "push/location":
                access(p, "pushLocation", p.get("userId") + p.get("token"));
                user(p);
                r.put("distance", pushDistance);
                r.put("pushContent", pushContent);
                r.put("enableFlg", pushEnable);
                r.put("shareMsg", shareMsg);
                r.put("shareUrl", shareUrl);
                break;
            case "coupon/list": {
                String upDa = p.get("upDa");
                access(p, "couponList", upDa == null ? "" : upDa);
                Member m = user(p);
                String marker = upDa == null ? "" : upDa;
                boolean hot = "1".equals(p.get("hotFlgTpye"));
                String type = blankToNull(p.get("type"));
                List<Map<String, Object>> list = new ArrayList<>();
                String max = "";
                for (Coupon c : sorted()) {
                    if (hot && c.hot != 1) continue;
                    if (type != null && !"99".equals(type) && toInt(type, -99) != c.type) continue;
                    String upd = updated(c, m);
                    if (upd.compareTo(marker) <= 0) continue;
                    list.add(couponJson(c, m));
                    if (upd.compareTo(max) > 0) max = upd;
                }
                r.put("maxUpdate", list.isEmpty() ? marker : max);
                r.put("coupons", list);
                break;
            }
            case "coupon/using": {
                access(p, "couponUsing", "");
                Member m = user(p);
                int type = toInt(p.get("type"), 0);
                if (type != 1 && type != -1) throw new Fail(403, "参数不正确");
                Object data;
                try {
                    data = new Json(p.get("couponData")).value();
                } catch (RuntimeException e) {
                    throw new Fail(403, "优惠券数据不正确");
                }
                if (!(data instanceof List)) throw new Fail(403, "优惠券数据不正确");
                String now = TS.format(LocalDateTime.now());
                List<Integer> finished = new ArrayList<>();
                List<Use> accepted = new ArrayList<>();
                Map<Integer, Integer> pending = new HashMap<>();
                for (Object item : (List<?>) data) {
                    Map<?, ?> o = item instanceof Map ? (Map<?, ?>) item : Map.of();
                    int id = o.get("couponId") instanceof Number ? ((Number) o.get("couponId")).intValue() : -1;
                    int n = o.get("useNumber") instanceof Number ? ((Number) o.get("useNumber")).intValue() : 0;
                    String at = type == -1 && o.get("offlineUseTime") instanceof String
                            ? (String) o.get("offlineUseTime") : now;
                    Coupon c = coupons.get(id);
                    String why = null;
                    if (c == null) why = "优惠券不存在";
                    else if (n < 1) why = "使用张数不正确";
                    else if (at.compareTo(c.useFrom) < 0 || at.compareTo(c.useTo) > 0) why = "不在优惠券的使用期间内";
                    else if (remaining(c, m) - pending.getOrDefault(id, 0) < n) why = "优惠券的剩余次数不足";
                    if (why != null) {
                        // Online the whole request fails; a queued offline use that cannot be
                        // applied is dropped (reported as finished so the app stops resending it).
                        if (type == 1) throw new Fail(403, c == null ? why : c.name + ": " + why);
                        messages.add((c == null ? String.valueOf(id) : c.name) + ": " + why);
                        finished.add(id);
                        continue;
                    }
                    Use u = new Use();
                    u.userId = m.id; u.couponId = id; u.number = n; u.usedAt = at; u.stamp = now;
                    accepted.add(u);
                    pending.merge(id, n, Integer::sum);
                    finished.add(id);
                }
                uses.addAll(accepted);
                r.put("finishedId", finished);
                break;
            }
            case "coupon/useLogList": {
                access(p, "couponUseLog", String.valueOf(p.get("token")));
                Member m = user(p);
                List<Map<String, Object>> logs = new ArrayList<>();
                Map<Integer, Map<String, Object>> used = new LinkedHashMap<>();
                for (int i = uses.size() - 1; i >= 0; i--) {
                    Use u = uses.get(i);
                    if (u.userId != m.id) continue;
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("useNumber", u.number);
                    o.put("couponIdStr", String.valueOf(u.couponId));
                    o.put("usingDateStr", u.usedAt);
                    logs.add(o);
                    used.computeIfAbsent(u.couponId, id -> couponJson(coupons.get(id), m));
                }
                r.put("coupons", new ArrayList<>(used.values()));
                r.put("couponUseLogs", logs);
                break;
            }
            case "coupon/category": {
                String upDa = p.get("upDa");
                access(p, "couponCategory", upDa == null ? "" : upDa);
                user(p);
                String marker = upDa == null ? "" : upDa, max = "";
                List<Map<String, Object>> list = new ArrayList<>();
                for (Category c : categories.values()) {
                    if (c.upd.compareTo(marker) <= 0) continue;
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("id", c.id);
                    o.put("categoryName", c.name);
                    o.put("parentCategoryId", c.parent);
                    o.put("imagePath", c.image);
                    o.put("publishFlg", c.publishFlg);
                    o.put("updateDateStr", c.upd);
                    o.put("description", c.desc);
                    o.put("displayOrder", c.order);
                    o.put("delFlg", c.delFlg);
                    list.add(o);
                    if (c.upd.compareTo(max) > 0) max = c.upd;
                }
                r.put("maxUpdate", list.isEmpty() ? marker : max);
                r.put("category", list);
                break;
            }
            case "news/list": {
                String upDa = p.get("upDa");
                access(p, "news", upDa == null ? "" : upDa);
                user(p);
                String marker = upDa == null ? "" : upDa, max = "";
                List<News> sorted = new ArrayList<>(news);
                sorted.sort(Comparator.comparing((News n) -> n.upd).reversed());
                List<Map<String, Object>> list = new ArrayList<>();
                for (News n : sorted) {
                    if (n.upd.compareTo(marker) <= 0) continue;
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("newsId", n.id);
                    o.put("title", n.title);
                    o.put("body", n.body);
                    o.put("imagePath", n.image);
                    o.put("publishFlg", n.publish);
                    o.put("url", n.url);
                    o.put("updateDateStr", n.upd);
                    list.add(o);
                    if (n.upd.compareTo(max) > 0) max = n.upd;
                }
                r.put("maxUpdate", list.isEmpty() ? marker : max);
                r.put("news", list);
                break;
            }
            case "notify/count": {
                access(p, "notifyCount", p.get("userId") + p.get("token") + p.get("userCardId"));
                Member m = user(p);
                Integer top = blankToNull(p.get("categoryId")) == null ? null : toInt(p.get("categoryId"), -1);
                Integer sub = blankToNull(p.get("couponCategoryId")) == null ? null : toInt(p.get("couponCategoryId"), -1);
                String couponMark = nvl(p.get("couponUpDa")), newsMark = nvl(p.get("newsUpDa")),
                        campaignMark = nvl(p.get("campaignUpDa")), categoryMark = nvl(p.get("categoryUpda"));
                int couponCount = 0, newsCount = 0, campaignCount = 0, categoryCount = 0;
                String couponMax = "", newsMax = "", campaignMax = "";
                for (Coupon c : coupons.values()) {
                    String upd = updated(c, m);
                    if (upd.compareTo(couponMax) > 0) couponMax = upd;
                    Category cat = categories.get(c.cat);
                    if (sub != null && c.cat != sub) continue;
                    if (top != null && (cat == null || cat.parent != top)) continue;
                    if (upd.compareTo(couponMark) > 0) couponCount++;
                }
                for (News n : news) {
                    if (n.upd.compareTo(newsMax) > 0) newsMax = n.upd;
                    if (n.upd.compareTo(newsMark) > 0) newsCount++;
                }
                for (Campaign c : campaigns.values()) {
                    if (c.upd.compareTo(campaignMax) > 0) campaignMax = c.upd;
                    if (c.upd.compareTo(campaignMark) > 0) campaignCount++;
                }
                for (Category c : categories.values()) {
                    if (top != null && c.parent != top) continue;
                    if (c.upd.compareTo(categoryMark) > 0) categoryCount++;
                }
                r.put("couponCount", couponCount);
                r.put("campaignCount", campaignCount);
                r.put("newsCount", newsCount);
                r.put("categoryCount", categoryCount);
                r.put("couponMaxUpdate", couponMax);
                r.put("campaignMaxUpdate", campaignMax);
                r.put("newsMaxUpdate", newsMax);
                break;
            }
            case "accessLog": {
                access(p, "accessLog", p.get("userId") + p.get("token"));
                user(p);
                Object data;
                try {
                    data = new Json(required(p, "accessLogInfo", "访问记录不正确")).value();
                } catch (RuntimeException e) {
                    throw e instanceof Fail ? e : new Fail(403, "访问记录不正确");
                }
                if (!(data instanceof List)) throw new Fail(403, "访问记录不正确");
                for (Object item : (List<?>) data) {
                    if (!(item instanceof Map)) continue;
                    Map<?, ?> o = (Map<?, ?>) item;
                    Object count = o.get("count");
                    if (Integer.valueOf(1).equals(num(o.get("objType"))) && count instanceof Number) {
                        appAccessCount += ((Number) count).intValue();
                    } else if (Integer.valueOf(2).equals(num(o.get("objType"))) && count instanceof List) {
                        for (Object c : (List<?>) count) {
                            if (!(c instanceof Map)) continue;
                            Integer id = num(((Map<?, ?>) c).get("objId")), n = num(((Map<?, ?>) c).get("count"));
                            if (id != null && n != null) couponViews.merge(id, n, Integer::sum);
                        }
                    }
                }
                break;
            }
            default:
                throw new Fail(403, "接口不存在: " + path);
        }
    }

    // ------------------------------------------------------------------ helpers

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app sends MD5(jsonID + salt + extra) as accessToken; extra differs per call. */
    static void access(Map<String, String> p, String jsonId, String extra) {
        if (!md5(jsonId + SALT + extra).equals(p.get("accessToken"))) throw new Fail(403, "访问令牌不正确");
    }

    static String required(Map<String, String> p, String key, String message) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(403, message);
        return v;
    }

    static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s) ? null : s;
    }

    static String nvl(String s) {
        return s == null ? "" : s;
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static Integer num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : null;
    }

    /** The member holding this token, who must also be the userId sent; 600 otherwise. */
    Member user(Map<String, String> p) {
        String token = p.get("token");
        for (Member m : members.values()) {
            if (token != null && token.equals(m.token) && String.valueOf(m.id).equals(p.get("userId"))) return m;
        }
        throw new Fail(600, "您的登录已失效，请重新登录");
    }

    Member byMobile(String mobile) {
        for (Member m : members.values()) {
            if (m.mobile.equals(mobile)) return m;
        }
        return null;
    }

    void checkCode(String mobile, int type, String code) {
        if (!code.equals(smsCodes.get(mobile + "#" + type))) throw new Fail(403, "验证码不正确");
        smsCodes.remove(mobile + "#" + type);
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, Object> userInfo(Member m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("protocolAgreeFlg", m.agree);
        o.put("userId", m.id);
        o.put("userCardId", m.card);
        o.put("mobile", m.mobile);
        o.put("shopId", m.shopId);
        o.put("token", m.token);
        return o;
    }

    List<Coupon> sorted() {
        List<Coupon> list = new ArrayList<>(coupons.values());
        list.sort(Comparator.comparingInt((Coupon c) -> c.order).thenComparingInt(c -> c.id));
        return list;
    }

    int usedBy(Coupon c, Member m) {
        int n = 0;
        for (Use u : uses) {
            if (u.userId == m.id && u.couponId == c.id) n += u.number;
        }
        return n;
    }

    int remaining(Coupon c, Member m) {
        return Math.max(0, c.max - usedBy(c, m));
    }

    /** The member's last use of the coupon: [used at, recorded at], or blanks. */
    String[] lastUse(Coupon c, Member m) {
        String[] last = {"", ""};
        for (Use u : uses) {
            if (u.userId == m.id && u.couponId == c.id && u.stamp.compareTo(last[1]) >= 0) last = new String[] {u.usedAt, u.stamp};
        }
        return last;
    }

    /** A coupon counts as changed for a member when it was edited or when that member used it. */
    String updated(Coupon c, Member m) {
        String stamp = lastUse(c, m)[1];
        return stamp.compareTo(c.upd) > 0 ? stamp : c.upd;
    }

    Map<String, Object> couponJson(Coupon c, Member m) {
        String[] last = lastUse(c, m);
        String upd = updated(c, m);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("couponId", c.id);
        o.put("couponName", c.name);
        o.put("type", c.type);
        o.put("couponType", c.couponType);
        o.put("couponTypeName", c.typeName);
        o.put("useCondition", last[0].isEmpty() ? 0 : 2);
        o.put("remainNumber", remaining(c, m));
        o.put("maxUseNumber", c.max);
        o.put("hotFlg", c.hot);
        o.put("categoryId", c.cat);
        o.put("specialFlg", c.special);
        o.put("displayOrder", c.order);
        o.put("shopUseFlg", c.shopUseFlg);
        o.put("unit", c.unit);
        o.put("spec", c.spec);
        o.put("updateTime", upd);
        o.put("useUpdateDateTimeStr", last[1]);
        o.put("displayDateFromStr", c.dispFrom);
        o.put("displayDateToStr", c.dispTo);
        o.put("useDateFromStr", c.useFrom);
        o.put("useDateToStr", c.useTo);
        o.put("originalPrice", c.orig);
        o.put("discountPrice", c.disc);
        o.put("originalPriceDisplay", String.format("￥%.2f", c.orig));
        o.put("discountPriceDisplay", String.format("￥%.2f", c.disc));
        o.put("couponExplain", c.explain);
        o.put("imagePathList", c.imgList);
        o.put("imagePathDetail", c.imgDetail);
        o.put("updateDateStr", upd);
        o.put("useDateStr", last[0]);
        o.put("barcodes", c.barcodes);
        o.put("shopNames", c.shops);
        return o;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ------------------------------------------------------------------ files made in code

    /** A solid-colour size x size RGB PNG. */
    static byte[] png(int size, int red, int green, int blue) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(red);
                    raw.write(green);
                    raw.write(blue);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(intBytes(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(intBytes((int) crc.getValue()));
    }

    static byte[] intBytes(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /** A small zip laid out like an APK (placeholder contents). */
    byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"cn.com.valneren.tlab\" android:versionName=\"" + version + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\nCreated-By: ApiServer stand-in\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ JSON

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null || v instanceof Boolean || v instanceof Integer || v instanceof Long) {
            sb.append(v);
        } else if (v instanceof Double) {
            double d = (Double) v;
            sb.append(d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
        } else if (v instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (v instanceof List) {
            String sep = "[";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }

    /** Reads the JSON the app sends (couponData, accessLogInfo): objects, arrays, strings, numbers. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            Object v = read();
            if (next() != 0) throw new IllegalArgumentException("json: trailing text");
            return v;
        }

        /** The next non-blank character (0 at the end), not consumed. */
        char next() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("json: expected " + c + " at " + i);
            i++;
        }

        Object read() {
            char c = next();
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                char end = c == '{' ? '}' : ']';
                while (next() != end) {
                    if (!map.isEmpty() || !list.isEmpty()) expect(',');
                    if (c == '[') {
                        list.add(read());
                        continue;
                    }
                    if (next() != '"') throw new IllegalArgumentException("json: expected a key at " + i);
                    String key = (String) read();
                    expect(':');
                    map.put(key, read());
                }
                i++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') {
                        sb.append(ch);
                        continue;
                    }
                    ch = s.charAt(++i);
                    if (ch == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        int k = "bfnrt".indexOf(ch);
                        sb.append(k < 0 ? ch : "\b\f\n\r\t".charAt(k));
                    }
                }
                i++;
                return sb.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int from = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(from, i);
            if (n.isEmpty()) throw new IllegalArgumentException("json: unexpected text at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }
    }
}
