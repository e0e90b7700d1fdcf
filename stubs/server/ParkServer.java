/*
 * Stand-in for the parking back-end, which is not in the repository (this is not the real server).
 * It answers every HttpUrl endpoint at /api/<Name> with the {"status","msg","data"} envelope, keeps
 * its state in memory (Store, seeded from /server/seed.json) and serves the indoor map image at
 * /static/<file>. Run it with: java -cp <classes:gson> server.ParkServer [port]   (default 8080).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import server.Store.Berth;
import server.Store.Friend;
import server.Store.Income;
import server.Store.Msg;
import server.Store.Order;
import server.Store.Park;
import server.Store.Payment;
import server.Store.Plate;
import server.Store.Row;
import server.Store.User;

public class ParkServer {
    /** Login's msg for a new device; the app's string login_unuse_remind holds the same text. */
    static final String UNUSE_REMIND = "当前设备不是您的常用设备，请验证手机号后登录";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final int PAGE = 10;
    private static final double MIN_BALANCE = 99;
    private static final long HOLD_MS = 5 * 60 * 1000;

    private final HttpServer http;
    private final Store st = Store.load();
    private final Random rnd = new Random();
    /** The request being handled (requests are handled one at a time). */
    private Map<String, String> q;
    private String base;

    /** A refusal: the reply carries this status and msg. */
    static class Fail extends RuntimeException {
        final String status;
        final Object data;
        Fail(String status, String msg, Object data) { super(msg); this.status = status; this.data = data; }
    }

    private ParkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static ParkServer start(int port) throws IOException {
        ParkServer s = new ParkServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        ParkServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ParkServer listening on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- HTTP, parameters and signature

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/static/")) {
                String file = path.substring(8);
                InputStream in = file.matches("[A-Za-z0-9_.-]+\\.png") ? ParkServer.class.getResourceAsStream("/server/" + file) : null;
                if (in == null) { send(ex, 404, "text/plain", new byte[0]); return; }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                in.close();
                send(ex, 200, "image/png", buf.toByteArray());
                return;
            }
            int api = path.indexOf("/api/");
            if (api < 0) { send(ex, 404, "text/plain", new byte[0]); return; }
            String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            Object reply;
            synchronized (st) {
                String host = ex.getRequestHeaders().getFirst("Host");
                base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                reply = answer(name, ex.getRequestURI().getRawQuery());
            }
            if (reply instanceof String) send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope("0", "服务器错误", null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private Object answer(String name, String raw) {
        q = new HashMap<>();
        StringBuilder signed = new StringBuilder();
        String sign = null;
        for (String piece : (raw == null ? "" : raw).split("&")) {
            if (piece.isEmpty()) continue;
            int i = piece.indexOf('=');
            String k = decode(i < 0 ? piece : piece.substring(0, i)), v = i < 0 ? "" : decode(piece.substring(i + 1));
            if (k.equals("sign")) { sign = v; continue; }
            signed.append(v);
            q.putIfAbsent(k, v);
        }
        boolean notify = name.equals("alinotify") || name.equals("wxnotify");
        if (!notify && (sign == null || !sign.equalsIgnoreCase(md5(signed.toString())))) return envelope("0", "签名错误", null);
        try {
            return route(name);
        } catch (Fail f) {
            return envelope(f.status, f.getMessage(), f.data);
        }
    }

    /** Form-urlencoded UTF-8: %XX and '+' are decoded; raw UTF-8 bytes and stray '%' pass through. */
    static String decode(String s) {
        boolean latin = true;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) > 0xFF) latin = false;
        byte[] in = s.getBytes(latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int h, l;
            if (in[i] == '+') out.write(' ');
            else if (in[i] == '%' && i + 2 < in.length && (h = Character.digit(in[i + 1], 16)) >= 0 && (l = Character.digit(in[i + 2], 16)) >= 0) {
                out.write(h * 16 + l);
                i += 2;
            } else out.write(in[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A parameter; absent and the literal "null" read as "". */
    private String p(String k) {
        String v = q.get(k);
        return v == null || v.equals("null") ? "" : v;
    }

    private int pi(String k, int def) {
        String v = p(k).trim();
        if (v.isEmpty()) return def;
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw fail("0", "参数有误"); }
    }

    private double pd(String k) {
        try { return Double.parseDouble(p(k).trim()); } catch (NumberFormatException e) { throw fail("0", "参数有误"); }
    }

    private User me() {
        String m = p("mobileno");
        User u = st.user(m.isEmpty() ? p("mobilenumber") : m);
        if (u == null) throw fail("0", "用户不存在");
        return u;
    }

    // ---------------------------------------------------------------- replies

    static Fail fail(String status, String msg) { return new Fail(status, msg, null); }

    static Map<String, Object> envelope(String status, String msg, Object data) {
        return map("status", status, "msg", msg, "data", data);
    }

    static Map<String, Object> ok(String msg, Object data) { return envelope("1", msg, data); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One page of rows: count always; items on page 1 and on pages that have rows, else absent. */
    private Map<String, Object> page(List<?> all) {
        int index = Math.max(1, pi("pageindex", 1)), from = (index - 1) * PAGE;
        Map<String, Object> m = map("count", all.size());
        if (index == 1 || from < all.size()) m.put("items", all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
        return m;
    }

    static String time(long t) {
        return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(t));
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static long now() { return System.currentTimeMillis(); }

    private void msg(User u, String title, String text) {
        Msg m = new Msg();
        m.id = st.next();
        m.title = title;
        m.text = text;
        m.time = now();
        u.msgs.add(m);
    }

    // ---------------------------------------------------------------- routing

    private Object route(String name) {
        switch (name) {
            case "getsafecode": return getsafecode();
            case "register": return register();
            case "login": return login();
            case "changemobilecode": me().rebind = true; return ok("请重新登录", map());
            case "resetpwd": return resetpwd();
            case "changepwd": return changepwd();
            case "logout": return ok("您已安全退出", map());
            case "querybalance": return ok("", map("balance", r2(me().balance)));
            case "balancerecharge": return recharge();
            case "balancedetail": return balancedetail();
            case "applycashout": return cashout();
            case "accountpay": return accountpay();
            case "weixinpay": return ok("", wx(orderPayment()));
            case "alipay": return ok("", map("orderstr", ali(orderPayment(), "停车费")));
            case "alipayresult": return alipayresult();
            case "alinotify": return alinotify();
            case "wxnotify": return wxnotify();
            case "getplate": return getplate();
            case "plateno": return plateno();
            case "getgisparkinfo": return gisparks();
            case "getparkinfo": return parksByName();
            case "parkmapinfo": return parkmap();
            case "parkapply": return apply(1);
            case "preapply": return apply(2);
            case "rentapply": return apply(3);
            case "currentorder": return currentorder();
            case "getorderlist": return orderlist();
            case "cancelorder": return cancelorder();
            case "berthcodeapply": return berthcodeapply();
            case "setstatus": return setstatus();
            case "setberthstatus": return setberthstatus();
            case "getlockinfo": return lockinfo();
            case "seachlockinfo": return seachlock();
            case "berthmanage": return berthmanage();
            case "getshareinfo":
            case "getfriendslist": return shareinfo();
            case "setfriends": return setfriends();
            case "friendshare": return friendshare();
            case "sharepersonalberth": return sharepersonal();
            case "sharedetaillist": return sharedetail();
            case "getpushlist": return pushlist();
            default: throw fail("0", "未知接口");
        }
    }

    // ---------------------------------------------------------------- account

    private Object getsafecode() {
        String m = p("mobileno");
        if (!m.matches("1\\d{10}")) throw fail("0", "手机号格式有误");
        String code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
        st.safecodes.put(m, code);
        System.out.println("[ParkServer] safecode for " + m + ": " + code);
        return ok("验证码已发送", map("safecode", code));
    }

    private Object register() {
        String m = p("mobileno"), pwd = p("loginpwd");
        if (!m.matches("1\\d{10}")) throw fail("0", "手机号格式有误");
        if (pwd.isEmpty()) throw fail("0", "密码不能为空");
        if (st.user(m) != null) throw fail("0", "该手机号已注册");
        User u = new User();
        u.mobile = m;
        u.pwd = pwd;
        u.created = now();
        st.users.add(u);
        return ok("注册成功", map("parkuserid", String.valueOf(st.users.size()), "mobilenumber", m, "userstatus", "1",
                "addtime", time(u.created), "imeinumber", "", "loginpwd", pwd));
    }

    private Object login() {
        User u = st.user(p("mobileno"));
        if (u == null) throw fail("0", "该手机号未注册");
        if (!u.pwd.equalsIgnoreCase(p("pwd"))) throw fail("0", "密码错误");
        String token = p("device_tokens");
        if (!token.isEmpty()) {
            if (u.token.isEmpty() || u.rebind) {
                u.token = token;
                u.rebind = false;
            } else if (!u.token.equals(token)) throw fail("0", UNUSE_REMIND);
        }
        return ok("登录成功", map("loginname", u.mobile, "usertype", 0, "systemtime", time(now())));
    }

    private Object resetpwd() {
        User u = st.user(p("mobileno"));
        if (u == null) throw fail("0", "该手机号未注册");
        if (p("loginpwd").isEmpty()) throw fail("0", "密码不能为空");
        u.pwd = p("loginpwd");
        return ok("密码已重置", map());
    }

    private Object changepwd() {
        User u = me();
        if (!u.pwd.equalsIgnoreCase(p("oldpwd"))) throw fail("0", "原密码错误");
        if (p("newpwd").isEmpty()) throw fail("0", "密码不能为空");
        u.pwd = p("newpwd");
        return ok("密码修改成功", map());
    }

    // ---------------------------------------------------------------- wallet and payments

    private Object recharge() {
        User u = me();
        double amount = r2(pd("amount"));
        int type = pi("paytype", 0);
        if (amount <= 0 || amount > 1000) throw fail("0", "充值金额有误");
        if (type != 1 && type != 2) throw fail("0", "不支持的支付方式");
        Payment pay = payment(u, amount, null);
        return type == 1 ? ok("", map("WxResponse", wx(pay))) : ok("", map("AliResponse", map("Content", ali(pay, "账户充值"))));
    }

    private Payment payment(User u, double amount, String order) {
        Payment pay = new Payment();
        pay.code = "R" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%04d", st.next());
        pay.prepayid = "wx" + pay.code.substring(1);
        pay.mobile = u.mobile;
        pay.amount = amount;
        pay.order = order;
        st.payments.add(pay);
        return pay;
    }

    /** PayModeActivity's payment of an order's arrears. */
    private Payment orderPayment() {
        User u = me();
        Order o = own(u);
        if (o.arrears <= 0) throw fail("0", "该订单无需支付");
        return payment(u, o.arrears, o.code);
    }

    /** WeChat's prepay fields, in both spellings that PayReq copies from. */
    private Map<String, Object> wx(Payment pay) {
        String app = "wx93c1a9150b339f34", partner = "1900000109", nonce = md5(pay.code).substring(0, 16).toUpperCase(Locale.ROOT);
        String ts = String.valueOf(now() / 1000), sign = md5(app + partner + pay.prepayid + nonce + ts).toUpperCase(Locale.ROOT);
        return map("appId", app, "appid", app, "partnerId", partner, "partnerid", partner, "prepayid", pay.prepayid,
                "package", "Sign=WXPay", "Package", "Sign=WXPay", "nonceStr", nonce, "noncestr", nonce, "timestamp", ts, "sign", sign);
    }

    /** Alipay's order info as the app decodes it: Base64 of GB2312 text whose quotes are '*'. */
    private String ali(Payment pay, String subject) {
        String info = "partner=\"2088000000000000\"&seller_id=\"2088000000000000\"&out_trade_no=\"" + pay.code
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money(pay.amount)
                + "\"&notify_url=\"" + base + "/api/AliNotify?\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return Base64.getEncoder().encodeToString(info.replace('"', '*').getBytes(java.nio.charset.Charset.forName("GB2312")));
    }

    private Object alinotify() {
        Payment pay = st.payment(p("out_trade_no"), "");
        boolean done = p("trade_status").equals("TRADE_SUCCESS") || p("trade_status").equals("TRADE_FINISHED");
        if (pay == null || !done || Math.abs(pd("total_fee") - pay.amount) > 0.005) return "fail";
        settle(pay);
        return "success";
    }

    private Object wxnotify() {
        Payment pay = st.payment("", p("prepayid"));
        boolean ok = pay != null && p("result_code").equals("SUCCESS");
        if (ok) settle(pay);
        return "<xml><return_code><![CDATA[" + (ok ? "SUCCESS" : "FAIL") + "]]></return_code></xml>";
    }

    /** A provider reported the payment: credit it once, to the order's arrears or to the balance. */
    private void settle(Payment pay) {
        if (pay.paid) return;
        pay.paid = true;
        User u = st.user(pay.mobile);
        Order o = pay.order == null ? null : st.order(pay.order);
        if (o != null && o.arrears > 0) {
            u.balance = r2(u.balance + pay.amount - o.arrears);
            clearArrears(u, o);
            return;
        }
        u.balance = r2(u.balance + pay.amount);
        Row r = new Row();
        r.type = 1;
        r.audit = 1;
        r.amount = pay.amount;
        r.date = now();
        u.rows.add(r);
        msg(u, "充值成功", "账户充值" + money(pay.amount) + "元，当前余额" + money(u.balance) + "元");
    }

    private Object alipayresult() {
        String code = p("ordercode");
        boolean found = false, paid = false;
        for (Payment pay : st.payments) {
            if (pay.code.equals(code) || code.equals(pay.order)) {
                found = true;
                paid |= pay.paid;
            }
        }
        if (!found) throw fail("0", "订单不存在");
        return ok("", map("trade_status", paid ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY"));
    }

    private Object balancedetail() {
        User u = me();
        List<Object> rows = new ArrayList<>();
        for (int i = u.rows.size() - 1; i >= 0; i--) {
            Row r = u.rows.get(i);
            rows.add(map("amount", r.amount, "auditStatus", r.audit, "createDate", time(r.date), "type", r.type));
        }
        return ok("", page(rows));
    }

    private Object cashout() {
        User u = me();
        double amount = r2(pd("amount"));
        if (amount <= 0) throw fail("0", "提现金额有误");
        if (amount > u.balance) throw fail("0", "余额不足");
        u.balance = r2(u.balance - amount);
        Row r = new Row();
        r.type = 9;
        r.amount = amount;
        r.date = now();
        u.rows.add(r);
        msg(u, "提现申请", "提现" + money(amount) + "元已提交，等待审核");
        return ok("提现申请已提交，请等待审核", map());
    }

    private Order own(User u) {
        Order o = st.order(p("ordercode"));
        if (o == null || !o.mobile.equals(u.mobile)) throw fail("0", "订单不存在");
        return o;
    }

    private Object accountpay() {
        User u = me();
        Order o = own(u);
        if (o.arrears <= 0) throw fail("0", "该订单无需支付");
        if (u.balance < o.arrears) throw fail("0", "余额不足");
        u.balance = r2(u.balance - o.arrears);
        clearArrears(u, o);
        return ok("订单支付成功", map());
    }

    private void clearArrears(User u, Order o) {
        msg(u, "欠费已支付", "订单" + o.code + "补缴" + money(o.arrears) + "元");
        o.deducted = r2(o.deducted + o.arrears);
        o.arrears = 0;
        o.paystatus = "1";
        o.status = 4;
    }

    // ---------------------------------------------------------------- plates

    private Object getplate() {
        List<Object> items = new ArrayList<>();
        for (Plate pl : me().plates) items.add(map("plateNO", pl.no, "default", pl.def ? "1" : "0", "cartype", pl.cartype, "greencarflag", pl.green));
        return ok("", map("count", items.size(), "items", items));
    }

    private Object plateno() {
        User u = me();
        String no = p("plateNO").trim();
        if (no.isEmpty()) throw fail("0", "请输入车牌号");
        Plate pl = null;
        for (Plate x : u.plates) if (x.no.equalsIgnoreCase(no)) pl = x;
        int type = pi("type", -1);
        if (type == 1) {
            if (pl != null) throw fail("0", "该车牌已存在");
            pl = new Plate();
            pl.no = no;
            pl.cartype = pi("cartype", 1);
            pl.green = pi("greencarflag", 0);
            pl.def = u.plates.isEmpty();
            u.plates.add(pl);
            return ok("添加成功", map());
        }
        if (type != 0 && type != 2) throw fail("0", "参数有误");
        if (pl == null) throw fail("0", "该车牌不存在");
        if (type == 0) {
            u.plates.remove(pl);
            if (pl.def && !u.plates.isEmpty()) u.plates.get(0).def = true;
            return ok("删除成功", map());
        }
        for (Plate x : u.plates) x.def = x == pl;
        return ok("修改绑定车牌成功", map());
    }

    private static String defaultPlate(User u) {
        for (Plate pl : u.plates) if (pl.def) return pl.no;
        return "";
    }

    // ---------------------------------------------------------------- parks and maps

    private Map<String, Object> parkInfo(Park k) {
        return map("parkingID", k.id, "Prakingname", k.name, "addr", k.addr, "feescale", k.feescale, "Latitude", k.lat,
                "Longitude", k.lng, "parkstatus", "1", "berthstatus", String.valueOf(st.freeCount(k)));
    }

    private Object gisparks() {
        String[] c = p("centerpoint").trim().split(",");
        if (c.length == 4) c = new String[]{c[0] + "." + c[1], c[2] + "." + c[3]};
        if (c.length != 2) throw fail("0", "参数有误");
        double lng, lat, radius = pd("radius");
        try {
            lng = Double.parseDouble(c[0].trim());
            lat = Double.parseDouble(c[1].trim());
        } catch (NumberFormatException e) {
            throw fail("0", "参数有误");
        }
        List<Object> items = new ArrayList<>();
        for (Park k : st.parks) if (distance(lat, lng, Double.parseDouble(k.lat), Double.parseDouble(k.lng)) <= radius) items.add(parkInfo(k));
        return ok("", map("count", items.size(), "items", items));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private Object parksByName() {
        String key = p("parkingname").trim().toLowerCase(Locale.ROOT);
        List<Object> items = new ArrayList<>();
        if (!key.isEmpty()) {
            for (Park k : st.parks) {
                if (k.name.toLowerCase(Locale.ROOT).contains(key) || k.addr.toLowerCase(Locale.ROOT).contains(key)) items.add(parkInfo(k));
            }
        }
        return ok("", map("count", items.size(), "items", items));
    }

    private Object parkmap() {
        String code = p("parkcode").trim();
        Park park = null;
        for (Park k : st.parks) if (k.name.equals(code) || String.valueOf(k.id).equals(code)) park = k;
        if (park == null || park.map == null) throw fail("0", "该停车场暂无室内地图");
        Store.IndoorMap m = park.map;
        Object item = map("floor", m.floor, "PathUrl", base + "/static/" + m.image, "scale", m.scale, "distanceParam", m.distanceParam, "point", m.point);
        return ok("", map("count", 1, "items", Collections.singletonList(item)));
    }

    // ---------------------------------------------------------------- orders

    private Order newOrder(User u, Park park, int applytype) {
        Order o = new Order();
        o.id = st.next();
        o.code = "YB" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%04d", o.id);
        o.mobile = u.mobile;
        o.plate = defaultPlate(u);
        o.park = park;
        o.applytype = applytype;
        o.add = now();
        st.orders.add(o);
        return o;
    }

    /** Strict date parsing of the whole text; 0 when it is no real date. */
    private static long parse(String text, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(text.trim(), pos);
        return d == null || pos.getIndex() != text.trim().length() ? 0 : d.getTime();
    }

    private Object apply(int type) {
        User u = me();
        Park park = st.park(pi("parkcode", -1));
        if (park == null) throw fail("0", "停车场不存在");
        if (st.arrears(u.mobile) != null) throw fail("11", "您有欠费订单未支付");
        Berth berth = null;
        String applyStart = "", applyEnd = "";
        if (type == 1) {
            if (st.current(u.mobile) != null) throw fail("12", "您已有进行中的订单");
            for (Berth b : st.berths) if (berth == null && b.park == park.id && !b.personal && st.isFree(b, u.mobile)) berth = b;
            if (berth == null) throw fail("12", "该停车场暂无空闲车位");
        } else if (type == 2) {
            long start = parse(p("StartApplyTime"), "yyyy-MM-dd HH:mm:ss");
            if (start < now()) throw fail("13", "预约时间选择有误");
            applyStart = time(start);
        } else {
            long start = parse(p("StartApplyTime"), "yyyy-MM-dd"), end = parse(p("EndApplyTime"), "yyyy-MM-dd");
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (start < today.getTimeInMillis()) throw fail("13", "租用开始日期有误");
            if (end < start) throw fail("14", "租用结束日期须不早于开始日期");
            applyStart = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(start));
            applyEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(end));
        }
        Order o = newOrder(u, park, type);
        o.berth = berth;
        o.applyStart = applyStart;
        o.applyEnd = applyEnd;
        if (type == 1) {
            o.enter = 1;
            o.start = o.add;
            berth.holdBy = null;
            msg(u, "预约成功", "您已预约" + park.name + berth.label + "泊位，订单号" + o.code);
        } else {
            msg(u, "订单已受理", (type == 2 ? "提前预约" : "租用车位") + park.name + "，订单号" + o.code);
        }
        return ok(type == 1 ? "预约成功" : "您的订单已受理,后台处理中！", map("bargainorderid", o.id, "bargainordercode", o.code,
                "parkingname", park.name, "berthcode", berth == null ? "" : berth.code, "addtime", time(o.add), "applytype", type,
                "orderstatus", o.status, "paystatus", o.paystatus, "citycode", "0755", "parkingid", String.valueOf(park.id),
                "mobilenumber", u.mobile, "paymenttime", "", "platenumber", o.plate, "longitude", park.lng, "latitude", park.lat,
                "seationaddress", park.addr, "endparkingtime", "", "qrcodemsg", berth == null ? "" : berth.label, "canceltime", "",
                "actualprice", "0.00", "startparkingtime", time(o.start)));
    }

    /** Brings a parking order's duration and fee up to now. */
    private static void live(Order o) {
        if (o.status != 2 || o.enter != 2) return;
        o.duration = minutes(o.start, now());
        o.amount = o.isfree == 1 ? 0 : Store.fee(o.park, o.duration);
    }

    /** Started minutes, at least one once parked. */
    static int minutes(long from, long to) {
        return (int) Math.max(1, (to - from + 59999) / 60000);
    }

    private Object currentorder() {
        User u = me();
        Order o = st.current(u.mobile);
        if (o == null) o = st.arrears(u.mobile);
        if (o == null) return ok("", map());
        live(o);
        Berth b = o.berth;
        return ok("", map("parkorder", map("applytype", o.applytype, "enterstatus", o.enter, "worktype", b == null ? 0 : b.mode,
                "parkingid", String.valueOf(o.park.id), "parkingname", o.park.name, "berthcode", b == null ? "" : b.code,
                "qrcodemsg", b == null ? "" : b.label, "latitude", o.park.lat, "longitude", o.park.lng, "seationaddress", o.park.addr,
                "addtime", time(o.add), "applytime", time(o.add), "startparkingtime", time(o.start), "endparkingtime", time(o.end),
                "parktime", time(o.start), "amount", r2(o.amount), "parkduration", o.duration, "deductedprice", r2(o.deducted),
                "arrearsprice", r2(o.arrears), "parkpwd", b == null ? "" : b.pwd, "bargainordercode", o.code)));
    }

    private Object orderlist() {
        User u = me();
        int status = pi("orderstatus", 0);
        List<Object> items = new ArrayList<>();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            Order o = st.orders.get(i);
            if (!o.mobile.equals(u.mobile) || status != 0 && o.status != status) continue;
            live(o);
            items.add(map("bargainordercode", o.code, "parkingname", o.park.name, "berthcode", o.berth == null ? "" : o.berth.code,
                    "applytime", o.applyStart.isEmpty() ? time(o.add) : o.applyStart, "addtime", time(o.add),
                    "startparkingtime", time(o.start), "endparkingtime", o.end != 0 ? time(o.end) : o.applyEnd,
                    "canceltime", time(o.cancel), "amount", r2(o.amount), "deductedprice", r2(o.deducted), "arrearsprice", r2(o.arrears),
                    "parkduration", o.duration, "applytype", o.applytype, "orderstatus", o.status, "paystatus", o.paystatus,
                    "enterStatus", o.enter, "qrcodemsg", o.berth == null ? "" : o.berth.label, "platenumber", o.plate,
                    "actualprice", money(o.amount)));
        }
        return ok("", page(items));
    }

    private Object cancelorder() {
        User u = me();
        Order o = own(u);
        if (o.berth != null) o.berth.fuse = pi("fusestatus", o.berth.fuse);
        if (o.status == 2 && o.enter == 2) finish(o);
        else if (o.status == 2) {
            o.status = 5;
            o.cancel = now();
            o.paystatus = "1";
            msg(u, "订单已取消", "订单" + o.code + "已取消");
        }
        return ok(o.status == 5 ? "订单已取消" : "订单已结束", map("cost", money(o.amount), "parkduration", o.duration, "paystatus", o.paystatus,
                "paymsg", o.arrears > 0 ? "余额不足，已产生欠费" + money(o.arrears) + "元" : ""));
    }

    /** Ends a parking: fee from the balance, the rest as arrears, the owner's share income. */
    private void finish(Order o) {
        User u = st.user(o.mobile);
        o.end = now();
        o.duration = minutes(o.start, o.end);
        o.amount = o.isfree == 1 ? 0 : Store.fee(o.park, o.duration);
        o.deducted = r2(Math.min(Math.max(u.balance, 0), o.amount));
        o.arrears = r2(o.amount - o.deducted);
        u.balance = r2(u.balance - o.deducted);
        o.status = o.arrears > 0 ? 6 : 4;
        o.paystatus = o.arrears > 0 ? "0" : "1";
        User owner = o.shareOwner == null ? null : st.user(o.shareOwner);
        if (owner != null && o.amount > 0) {
            Income in = new Income();
            in.berthCode = o.berth.code;
            in.deviceno = o.berth.lock;
            in.mobile = o.mobile;
            in.orderCode = o.code;
            in.amount = o.amount;
            in.start = o.start;
            in.end = o.end;
            owner.incomes.add(in);
            msg(owner, "共享收入", "您的车位" + o.berth.label + "共享收入" + money(o.amount) + "元");
        }
        msg(u, "订单完成", "本次停车时长" + o.duration + "分钟，扣费" + money(o.deducted) + "元"
                + (o.arrears > 0 ? "，欠费" + money(o.arrears) + "元，请尽快支付" : ""));
    }

    // ---------------------------------------------------------------- scan-to-park and lock reports

    private Object berthcodeapply() {
        User u = me();
        Berth b = st.berthByCode(p("code").trim());
        if (b == null) throw fail("0", "无效的车位码");
        if (st.arrears(u.mobile) != null) throw fail("0", "您有欠费订单未支付");
        if (st.current(u.mobile) != null) throw fail("0", "您已有进行中的订单");
        if (!st.isFree(b, u.mobile)) throw fail("0", "该车位已被占用");
        int free;
        String share = "";
        if (!b.personal) free = 0;
        else if (u.mobile.equals(b.owner) || b.ischeck != 0 && isFriend(b.owner, u.mobile)) free = 1;
        else if (b.owner != null && inWindow(b)) {
            free = 0;
            share = "该车位共享时段为" + b.start + "-" + b.end + "，请在" + b.end + "前驶离，";
        } else throw fail("0", "该车位暂不可用");
        if (free == 0 && u.balance < MIN_BALANCE) throw fail("15", "余额不足" + (int) MIN_BALANCE + "元，请先充值");
        Map<String, Object> data = map("parkPwd", b.pwd, "berthCode", b.code, "qrcodemsg", b.label, "sharetime", share, "isfree", free);
        b.holdBy = u.mobile;
        b.holdUntil = now() + HOLD_MS;
        b.holdFree = free;
        b.holdShare = share.isEmpty() ? null : b.owner;
        if (b.sync) throw new Fail("12", "车位锁状态未同步", data);
        return ok("已为您分配泊位", data);
    }

    private boolean isFriend(String owner, String mobile) {
        User o = owner == null ? null : st.user(owner);
        if (o != null) for (Friend f : o.friends) if (f.mobile.equals(mobile)) return true;
        return false;
    }

    /** Inside the paid share: today among the repeat days (0 = Monday) and now within the hours. */
    private static boolean inWindow(Berth b) {
        if (b.start.isEmpty()) return false;
        Calendar c = Calendar.getInstance();
        String day = String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        String t = String.format(Locale.ROOT, "%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        return ("," + b.repeat + ",").contains("," + day + ",") && t.compareTo(b.start) >= 0 && t.compareTo(b.end) <= 0;
    }

    private Object setstatus() {
        String dev = p("deviceno"), m = p("mobileno");
        Berth b = st.berthByLock(dev);
        if (b == null) b = st.berthByPwd(dev);
        for (Berth x : st.berths) if (b == null && m.equals(x.holdBy)) b = x;
        for (int i = st.orders.size() - 1; i >= 0 && b == null; i--) if (st.orders.get(i).mobile.equals(m)) b = st.orders.get(i).berth;
        if (b != null) {
            b.sync = false;
            b.mode = pi("mode", b.mode);
            b.fuse = pi("fusestatus", b.fuse);
            b.telemetry = new LinkedHashMap<>(q);
        }
        return ok("", map());
    }

    private Object setberthstatus() {
        User u = me();
        Berth b = st.berthByPwd(p("parkPwd").trim());
        if (b == null) throw fail("0", "车位信息有误");
        b.fuse = pi("fusestatus", b.fuse);
        Order o = st.active(b);
        int machine = pi("machineStatus", -1);
        if (machine == 1) {
            if (o != null && !o.mobile.equals(u.mobile)) throw fail("0", "该车位已被占用");
            if (o == null) {
                boolean held = u.mobile.equals(b.holdBy);
                o = newOrder(u, st.parkOf(b), 4);
                o.berth = b;
                o.isfree = held ? b.holdFree : u.mobile.equals(b.owner) ? 1 : 0;
                o.shareOwner = held ? b.holdShare : b.personal && !u.mobile.equals(b.owner) ? b.owner : null;
            }
            if (o.enter != 2) {
                o.enter = 2;
                o.start = now();
                msg(u, "停车开始", "您已在" + o.park.name + b.label + "泊位停车，订单号" + o.code);
            }
            b.holdBy = null;
            return ok("", map());
        }
        if (machine != 0) throw fail("0", "参数有误");
        if (o != null && o.enter == 2) finish(o);
        return ok("", map());
    }

    // ---------------------------------------------------------------- own berths (locks)

    private static Map<String, Object> lockInfo(Berth b, Park k) {
        return map("deviceno", b.lock, "berthcode", b.code, "parkingname", k.name, "address", k.addr, "review", 1);
    }

    private Object lockinfo() {
        User u = me();
        List<Object> items = new ArrayList<>();
        for (Berth b : st.berths) if (u.mobile.equals(b.owner)) items.add(lockInfo(b, st.parkOf(b)));
        return ok("", page(items));
    }

    private Object seachlock() {
        Berth b = st.berthByLock(p("deviceno").trim());
        if (b == null) return ok("", map("count", 0));
        if (!b.personal || b.owner != null) throw fail("0", "该地锁已被绑定");
        return ok("", map("count", 1, "items", Collections.singletonList(lockInfo(b, st.parkOf(b)))));
    }

    private Object berthmanage() {
        User u = me();
        String dev = p("deviceno").trim();
        Berth b = st.berthByLock(dev);
        int type = pi("type", -1);
        if (type == 1) {
            if (dev.isEmpty()) throw fail("0", "请输入地锁编号");
            if (b != null && (!b.personal || b.owner != null)) throw fail("0", u.mobile.equals(b.owner) ? "该车位已添加" : "该地锁已被绑定");
            if (b == null) {
                String code = p("berthno").trim();
                if (code.isEmpty()) throw fail("0", "请输入车位编号");
                while (code.length() < 12) code = "0" + code;
                if (st.berthByCode(code) != null) throw fail("0", "该车位编号已存在");
                if (st.berthByPwd(dev) != null) throw fail("0", "该地锁已被绑定");
                b = new Berth();
                b.id = 1000 + st.next();
                b.code = code;
                b.lock = b.pwd = dev;
                b.name = p("parkingname");
                b.addr = p("address");
                b.personal = true;
                st.berths.add(b);
            }
            b.owner = u.mobile;
            msg(u, "添加车位", "车位" + b.code + "已添加");
            return ok("添加车位成功", map());
        }
        if (type != 0) throw fail("0", "参数有误");
        if (b == null || !u.mobile.equals(b.owner)) throw fail("0", "未找到该车位");
        if (st.active(b) != null) throw fail("0", "该车位正在使用中");
        b.owner = null;
        b.ischeck = 0;
        b.start = b.end = b.repeat = "";
        return ok("删除成功", map());
    }

    // ---------------------------------------------------------------- sharing and friends

    private Object shareinfo() {
        User u = me();
        List<Object> friends = new ArrayList<>(), berths = new ArrayList<>();
        for (Friend f : u.friends) friends.add(map("nickname", f.nickname, "friendmobilenumber", f.mobile));
        for (Berth b : st.berths) {
            if (!u.mobile.equals(b.owner)) continue;
            Park k = st.parkOf(b);
            berths.add(map("berthid", b.id, "berthcode", b.code, "plockcode", b.lock, "parkingname", k.name, "address", k.addr,
                    "ownership", 1, "useway", 0, "ischeck", b.ischeck, "starttime", b.start, "endtime", b.end, "repeat", b.repeat));
        }
        double income = 0;
        for (Income in : u.incomes) income += in.amount;
        return ok("", map("income", money(income), "FriendsList", map("count", friends.size(), "items", friends),
                "BerthList", map("count", berths.size(), "items", berths)));
    }

    private Object setfriends() {
        User u = me();
        String m = p("friendmobileno").trim();
        int type = pi("type", -1);
        if (type == 3) {
            u.friends.clear();
            return ok("删除成功", map());
        }
        Friend found = null;
        for (Friend f : u.friends) if (f.mobile.equals(m)) found = f;
        if (type == 2) {
            if (found == null) throw fail("0", "该好友不存在");
            u.friends.remove(found);
            return ok("删除成功", map());
        }
        if (type != 0) throw fail("0", "参数有误");
        if (!m.matches("1\\d{10}")) throw fail("0", "手机号格式有误");
        if (m.equals(u.mobile)) throw fail("0", "不能添加自己为好友");
        if (found != null) throw fail("0", "该好友已存在");
        Friend f = new Friend();
        f.mobile = m;
        f.nickname = p("nickname").trim().isEmpty() ? m : p("nickname").trim();
        u.friends.add(f);
        return ok("添加成功", map());
    }

    private Object friendshare() {
        User u = me();
        int type = pi("type", -1);
        if (type != 0 && type != 2) throw fail("0", "参数有误");
        List<String> ids = new ArrayList<>();
        for (String s : p("berthidlist").split(",")) ids.add(s.trim());
        int shared = 0;
        for (Berth b : st.berths) {
            if (!u.mobile.equals(b.owner)) continue;
            b.ischeck = type == 0 && ids.contains(String.valueOf(b.id)) ? 1 : 0;
            shared += b.ischeck;
        }
        if (type == 0 && shared == 0) throw fail("0", "请选择要分享的车位");
        msg(u, "好友分享", type == 0 ? "已向好友分享" + shared + "个车位" : "已取消好友分享");
        return ok(type == 0 ? "分享成功" : "取消分享成功", map());
    }

    /** "H:mm:ss" as zero-padded "HH:mm:ss", or null. */
    private static String clock(String s) {
        String[] t = s.trim().split(":");
        try {
            int h = Integer.parseInt(t[0]), m = Integer.parseInt(t[1]), sec = Integer.parseInt(t[2]);
            return t.length == 3 && h < 24 && m < 60 && sec < 60 && h >= 0 && m >= 0 && sec >= 0
                    ? String.format(Locale.ROOT, "%02d:%02d:%02d", h, m, sec) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object sharepersonal() {
        User u = me();
        int type = pi("type", -1);
        if (type != 0 && type != 2) throw fail("0", "参数有误");
        String start = "", end = "", repeat = "";
        if (type == 0) {
            start = clock(p("startTime"));
            end = clock(p("endTime"));
            if (start == null || end == null) throw fail("0", "共享时间有误");
            if (end.compareTo(start) <= 0) throw fail("0", "结束时间须晚于开始时间");
            TreeSet<String> days = new TreeSet<>();
            for (String d : p("repeat").split(",")) if (d.trim().matches("[0-6]")) days.add(d.trim());
            if (days.isEmpty()) throw fail("0", "请选择重复日期");
            repeat = String.join(",", days);
        }
        List<String> locks = new ArrayList<>();
        for (String s : p("deviceno").split(",")) locks.add(s.trim());
        int n = 0;
        for (Berth b : st.berths) {
            if (!u.mobile.equals(b.owner) || !locks.contains(b.lock)) continue;
            b.start = start;
            b.end = end;
            b.repeat = repeat;
            n++;
        }
        if (n == 0) throw fail("0", "未找到该车位");
        msg(u, "车位共享", type == 0 ? n + "个车位已共享，时段" + start + "-" + end : "已取消" + n + "个车位的共享");
        return ok(type == 0 ? "已提交审核" : "取消分享成功", map());
    }

    private Object sharedetail() {
        User u = me();
        List<Object> items = new ArrayList<>();
        for (int i = u.incomes.size() - 1; i >= 0; i--) {
            Income in = u.incomes.get(i);
            items.add(map("berthCode", in.berthCode, "deviceno", in.deviceno, "amount", in.amount, "mobileno", in.mobile,
                    "startTime", time(in.start), "endTime", time(in.end), "bargainordercode", in.orderCode));
        }
        return ok("", page(items));
    }

    // ---------------------------------------------------------------- messages

    private Object pushlist() {
        User u = me();
        List<Object> items = new ArrayList<>();
        for (int i = u.msgs.size() - 1; i >= 0; i--) {
            Msg m = u.msgs.get(i);
            items.add(map("messageid", m.id, "msg_id", String.valueOf(m.id), "title", m.title, "ticker", m.title, "text", m.text,
                    "inserttime", time(m.time), "display_type", 0, "send_type", 0));
        }
        return ok("", page(items));
    }
}
