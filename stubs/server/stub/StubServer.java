// Stand-in for the app's own backend server, which can't be had here. It implements the app's
// HTTP/JSON contract with in-memory state only (lost on exit), for local runs and tests.
// Run: java stubs/server/stub/StubServer.java [port]   (plans from -Dstub.plans or stubs/server/plans.tsv)

package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String KEY = "REPLACE_WITH_KEY";
    static final int APP_ID = 16;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    record Plan(int id, String title, String price, String fakePrice, int days) {}
    record Feedback(Long userId, String content, LocalDateTime at) {}

    static final class User {
        final long id; boolean tourist; String nickname, avatar = "", mobile, password;
        User(long id) { this.id = id; }
    }

    static final class Order {
        final String orderNo; final long userId; final Plan plan; final LocalDateTime createdAt = LocalDateTime.now();
        LocalDateTime paidAt;
        Order(String orderNo, long userId, Plan plan) { this.orderNo = orderNo; this.userId = userId; this.plan = plan; }
    }

    record Diary(long id, String title, String content, LocalDateTime createdAt) {}

    record Req(Map<String, String> form, String auth) {
        String get(String key) { return form.getOrDefault(key, "").trim(); }
    }

    private final HttpServer server;
    private final List<Plan> plans;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> touristsByDevice = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Long, List<Diary>> diaries = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private long nextUserId = 1, nextDiaryId = 1, nextOrderSeq = 1;

    private StubServer(int port, List<Plan> plans) throws IOException {
        this.plans = plans;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try { return new StubServer(port, loadPlans(Path.of(System.getProperty("stub.plans", "stubs/server/plans.tsv")))); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    public synchronized void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("unknown order " + orderNo);
        if (o.paidAt == null) o.paidAt = LocalDateTime.now();
    }

    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    static List<Plan> loadPlans(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, UTF_8);
        List<String> head = lines.isEmpty() ? List.of() : List.of(lines.get(0).replace("\uFEFF", "").trim().split("\t"));
        if (!head.containsAll(List.of("id", "title", "price", "fake_price", "days")))
            throw new IOException(file + ": header must be id, title, price, fake_price, days (tab-separated)");
        List<Plan> result = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] c = line.split("\t", -1);
            result.add(new Plan(Integer.parseInt(c[head.indexOf("id")].trim()), c[head.indexOf("title")].trim(),
                    c[head.indexOf("price")].trim(), c[head.indexOf("fake_price")].trim(),
                    Integer.parseInt(c[head.indexOf("days")].trim())));
        }
        return result;
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Authorization"), "").trim();
            Req req = new Req(parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8)), auth);
            Map<String, Object> resp;
            try {
                resp = obj("code", 200, "msg", "success", "data", dispatch(ex.getRequestURI().getPath(), req));
            } catch (ApiError e) {
                resp = obj("code", e.code, "msg", e.getMessage(), "data", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                resp = obj("code", 500, "msg", "服务器内部错误", "data", null);
            }
            byte[] out = encrypt(json(resp)).getBytes(US_ASCII);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return form;
    }

    static String encrypt(String json) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(US_ASCII), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof String s) quote(sb, s);
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object item : c) { sb.append(sep); writeJson(sb, item); sep = ","; }
            sb.append(']');
        } else throw new IllegalArgumentException("not JSON-writable: " + v.getClass());
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char ch : s.toCharArray()) {
            int esc = "\"\\\n\r\t\b\f".indexOf(ch);
            if (esc >= 0) sb.append('\\').append("\"\\nrtbf".charAt(esc));
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        sb.append('"');
    }

    // ---- the API ----

    private Object dispatch(String path, Req r) {
        switch (path) {
            case "/loginRegisterTourist": {
                if (r.get("deviceId").isEmpty()) throw err("缺少设备标识");
                return loginInfo(touristFor(r.get("deviceId")));
            }
            case "/sendVerifyCode": sendCode(r.get("mobile")); return null;
            case "/mobileCodeLogin":
                if (r.get("mobile").isEmpty() && !r.get("AccessToken").isEmpty())
                    throw err("一键登录不可用，请使用短信登录");
                // fall through: otherwise same as registerByMobile
            case "/registerByMobile": {
                String mobile = checkCode(r, true);
                User u = byMobile(mobile);
                if (u == null) {
                    u = newUser(false, "用户" + mobile.substring(mobile.length() - 4));
                    u.mobile = mobile;
                }
                return loginInfo(u);
            }
            case "/registerByWechat": throw err("微信登录暂不可用");
            case "/unregister": {
                User u = caller(r, true);
                if (u.tourist) throw new ApiError(401, "请先登录");
                users.remove(u.id);
                usersByToken.values().removeIf(x -> x == u);
                touristsByDevice.values().removeIf(x -> x == u);
                diaries.remove(u.id);
                orders.values().removeIf(o -> o.userId == u.id);
                return null;
            }
            case "/centerInfo": {
                User u = caller(r, false);
                if (u != null) return centerInfo(u);
                return obj("nickname", "游客", "avatar", "", "mobile", null, "isVip", false,
                        "isForeverVip", false, "vipStartTime", null, "vipExpireTime", null);
            }
            case "/sendMobileCode": {
                User u = caller(r, true);
                sendCode(r.get("mobile"));
                return centerInfo(u);
            }
            case "/bindingMobile": {
                User u = caller(r, true);
                String mobile = checkCode(r, false);
                User owner = byMobile(mobile);
                if (owner != null && owner != u) throw err("该手机号已绑定其他账号");
                pendingCodes.remove(mobile);
                u.mobile = mobile;
                if (u.tourist) { // a tourist with a phone is a regular account from now on
                    u.tourist = false;
                    touristsByDevice.values().removeIf(x -> x == u);
                }
                return null;
            }
            case "/checkMobileStatus": return obj("isBind", byMobile(r.get("mobile")) != null);
            case "/checkMobileVerifyCode": checkCode(r, false); return null;
            case "/updatePassword": {
                User u = caller(r, true);
                String p = r.form().getOrDefault("password", "");
                if (p.length() < 6 || p.length() > 20) throw err("密码长度应为6-20位");
                u.password = p;
                return null;
            }
            case "/vipList": {
                List<Object> list = new ArrayList<>();
                for (Plan p : plans) list.add(obj("id", p.id(), "title", p.title(), "price", p.price(), "fake_price", p.fakePrice()));
                return obj("list", list);
            }
            case "/buyVipWechat": return wechatPay(newOrder(caller(r, true), r.get("id")));
            case "/buyVipAli": {
                Order o = newOrder(caller(r, true), r.get("id"));
                String info = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.orderNo
                        + "&total_amount=" + o.plan.price() + "&subject=" + URLEncoder.encode(o.plan.title(), UTF_8);
                return obj("orderInfo", info, "orderNo", o.orderNo);
            }
            case "/diaryList": {
                List<Object> list = new ArrayList<>();
                List<Diary> mine = diaries.getOrDefault(caller(r, true).id, List.of());
                for (int i = mine.size() - 1; i >= 0; i--) {
                    Diary d = mine.get(i);
                    String at = TIME.format(d.createdAt());
                    list.add(obj("app_id", APP_ID, "content", d.content(), "created_at", at, "id", d.id(), "title", d.title(), "updated_at", at));
                }
                return obj("Log_list", list);
            }
            case "/addDiary": {
                User u = caller(r, true);
                if (r.get("title").isEmpty()) throw err("请输入标题");
                if (r.get("content").isEmpty()) throw err("请输入内容");
                diaries.computeIfAbsent(u.id, k -> new ArrayList<>()).add(new Diary(nextDiaryId++, r.get("title"), r.get("content"), LocalDateTime.now()));
                return null;
            }
            case "/deleteDiary": {
                User u = caller(r, true);
                String id = r.get("logId");
                if (!diaries.getOrDefault(u.id, new ArrayList<>()).removeIf(d -> String.valueOf(d.id()).equals(id)))
                    throw err("日记不存在");
                return null;
            }
            case "/feedback": {
                User u = caller(r, false);
                if (r.get("content").isEmpty()) throw err("请输入反馈内容");
                feedback.add(new Feedback(u == null ? null : u.id, r.get("content"), LocalDateTime.now()));
                return null;
            }
            default: throw new ApiError(404, "接口不存在");
        }
    }

    static ApiError err(String msg) { return new ApiError(400, msg); }

    private User caller(Req r, boolean required) {
        User u = null;
        if (!r.auth().isEmpty()) {
            u = usersByToken.get(r.auth());
            if (u == null) throw new ApiError(401, "登录已失效，请重新登录");
        } else if (!r.get("deviceId").isEmpty()) {
            u = touristFor(r.get("deviceId"));
        }
        if (u == null && required) throw new ApiError(401, "请先登录");
        return u;
    }

    private User newUser(boolean tourist, String nickname) {
        User u = new User(nextUserId++);
        u.tourist = tourist;
        u.nickname = nickname;
        users.put(u.id, u);
        return u;
    }

    private User touristFor(String deviceId) {
        return touristsByDevice.computeIfAbsent(deviceId, d -> newUser(true, "游客" + (1000 + random.nextInt(9000))));
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private Map<String, Object> loginInfo(User u) {
        String token = randomHex();
        usersByToken.put(token, u);
        return obj("token", token, "nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile, "tourist", u.tourist);
    }

    private void sendCode(String mobile) {
        if (!MOBILE.matcher(mobile).matches()) throw err("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " code " + code);
    }

    private String checkCode(Req r, boolean useUp) {
        String mobile = r.get("mobile"), code = r.get("code");
        if (!MOBILE.matcher(mobile).matches()) throw err("请输入正确的手机号");
        if (code.isEmpty()) throw err("请输入验证码");
        if (!code.equals(pendingCodes.get(mobile))) throw err("验证码错误");
        if (useUp) pendingCodes.remove(mobile);
        return mobile;
    }

    private Map<String, Object> centerInfo(User u) {
        List<Order> paid = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId == u.id && o.paidAt != null) paid.add(o);
        paid.sort(Comparator.comparing((Order o) -> o.paidAt));
        LocalDateTime start = null, expire = null;
        boolean forever = false;
        for (Order o : paid) { // consecutive term purchases extend the running membership
            int days = o.plan.days();
            if (days == 0) { forever = true; start = o.paidAt; expire = null; break; }
            if (expire == null || o.paidAt.isAfter(expire)) { start = o.paidAt; expire = o.paidAt.plusDays(days); }
            else expire = expire.plusDays(days);
        }
        boolean vip = forever || (expire != null && expire.isAfter(LocalDateTime.now()));
        return obj("nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile, "isVip", vip, "isForeverVip", forever,
                "vipStartTime", start == null ? null : TIME.format(start), "vipExpireTime", expire == null ? null : TIME.format(expire));
    }

    private Order newOrder(User u, String planId) {
        Plan plan = plans.stream().filter(p -> String.valueOf(p.id()).equals(planId)).findFirst()
                .orElseThrow(() -> err("套餐不存在"));
        Order o = new Order(String.format("VIP%s%04d", ORDER_TIME.format(LocalDateTime.now()), nextOrderSeq++), u.id, plan);
        orders.put(o.orderNo, o);
        return o;
    }

    /**
     * Builds the field set the WeChat Pay app SDK takes to start a payment, keys in the
     * alphabetical order its MD5 sign expects. The appid, partner id and the prepay id made from
     * the order number are fixed or local values, not ones issued by WeChat, and the sign uses the
     * fixed key "stub" in place of a merchant API key, so WeChat would refuse this request. No
     * WeChat payment result ever reaches this class; an order becomes paid only through markPaid.
     */
    private Map<String, Object> wechatPay(Order o) {
        Map<String, Object> bean = obj("appid", "wxstub0000000000", "noncestr", randomHex(),
                "package", "Sign=WXPay", "partnerid", "1900000000", "prepayid", "wx" + o.orderNo,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringJoiner toSign = new StringJoiner("&");
        bean.forEach((k, v) -> toSign.add(k + "=" + v));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((toSign + "&key=stub").getBytes(UTF_8));
            bean.put("sign", HexFormat.of().withUpperCase().formatHex(md5));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        bean.put("orderNo", o.orderNo);
        return bean;
    }
}
