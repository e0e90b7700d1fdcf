/*
 * Stand-in for the parking back-end (not the real server): the in-memory state behind ParkServer.
 * Each started server loads a fresh copy of the seed, /server/seed.json, into one of these.
 */
package server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    static class User {
        String mobile, pwd, token = "";
        boolean rebind;
        double balance;
        long created;
        List<Plate> plates = new ArrayList<>();
        List<Friend> friends = new ArrayList<>();
        List<Row> rows = new ArrayList<>();
        List<Income> incomes = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>();
    }
    static class Plate { String no; int cartype = 1, green; boolean def; }
    static class Friend { String nickname, mobile; }
    /** A balance row: type 1 recharge, 9 withdrawal. */
    static class Row { int type, audit; double amount; long date; }
    static class Income { String berthCode, deviceno, mobile, orderCode; double amount; long start, end; }
    static class Msg { int id; String title, text; long time; }
    static class Point { String pointName, pointX, pointY; }
    static class IndoorMap { String floor, image, scale, distanceParam; List<Point> point; }
    static class Park { int id; String name, addr, lat, lng, feescale; double first, next; IndoorMap map; }
    static class Berth {
        int id, park, ischeck, mode, fuse;
        String code, label = "", pwd, lock, owner, name, addr;
        boolean personal, sync;
        String start = "", end = "", repeat = "";
        Map<String, String> telemetry;
        /** BerthCodeApply's hold: who, until when, free or not, the owner who earns from it. */
        String holdBy, holdShare;
        long holdUntil;
        int holdFree;
    }
    static class Order {
        int id, applytype, status = 2, enter, duration, isfree;
        String code, mobile, plate = "", paystatus = "0", applyStart = "", applyEnd = "", shareOwner;
        Park park;
        Berth berth;
        long add, start, end, cancel;
        double amount, deducted, arrears;
    }
    /** A payment at WeChat or Alipay: a recharge (order == null) or the arrears of an order. */
    static class Payment { String code, prepayid, mobile, order; double amount; boolean paid; }

    List<User> users = new ArrayList<>();
    List<Park> parks = new ArrayList<>();
    List<Berth> berths = new ArrayList<>();
    transient List<Order> orders = new ArrayList<>();
    transient List<Payment> payments = new ArrayList<>();
    transient Map<String, String> safecodes = new HashMap<>();
    transient int seq;

    static Store load() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            for (Berth b : s.berths) {
                Park p = s.park(b.park);
                if (b.name == null) b.name = p == null ? "" : p.name;
                if (b.addr == null) b.addr = p == null ? "" : p.addr;
            }
            for (User u : s.users) u.created = System.currentTimeMillis();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("seed /server/seed.json", e);
        }
    }

    int next() { return ++seq; }

    User user(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    Park park(int id) {
        for (Park p : parks) if (p.id == id) return p;
        return null;
    }

    /** The berth's park, or one made from the berth itself for a lock added outside any park. */
    Park parkOf(Berth b) {
        Park p = park(b.park);
        if (p != null) return p;
        p = new Park();
        p.name = b.name;
        p.addr = b.addr;
        p.lat = p.lng = "0.000000";
        p.feescale = "每小时2元";
        p.first = p.next = 2;
        return p;
    }

    Berth berthByPwd(String pwd) {
        for (Berth b : berths) if (b.pwd.equals(pwd)) return b;
        return null;
    }

    Berth berthByLock(String lock) {
        for (Berth b : berths) if (b.lock.equals(lock)) return b;
        return null;
    }

    /** A scanned code matches a berth code exactly, or on its last 8 characters. */
    Berth berthByCode(String code) {
        for (Berth b : berths) if (b.code.equals(code)) return b;
        if (code.length() < 8) return null;
        String tail = code.substring(code.length() - 8);
        for (Berth b : berths) if (b.code.endsWith(tail)) return b;
        return null;
    }

    /** The order that holds the berth now: a live booking (1) or scan (4). */
    Order active(Berth b) {
        for (Order o : orders) if (o.berth == b && o.status == 2 && (o.applytype == 1 || o.applytype == 4)) return o;
        return null;
    }

    boolean isFree(Berth b, String mobile) {
        return active(b) == null && (b.holdBy == null || b.holdBy.equals(mobile) || b.holdUntil < System.currentTimeMillis());
    }

    int freeCount(Park p) {
        int n = 0;
        for (Berth b : berths) if (b.park == p.id && !b.personal && isFree(b, null)) n++;
        return n;
    }

    /** The user's newest live booking or scan order. */
    Order current(String mobile) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.mobile.equals(mobile) && o.status == 2 && (o.applytype == 1 || o.applytype == 4)) return o;
        }
        return null;
    }

    Order arrears(String mobile) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.mobile.equals(mobile) && o.arrears > 0) return o;
        }
        return null;
    }

    Order order(String code) {
        for (Order o : orders) if (o.code.equals(code)) return o;
        return null;
    }

    Payment payment(String code, String prepayid) {
        for (Payment p : payments) if (p.code.equals(code) || p.prepayid.equals(prepayid)) return p;
        return null;
    }

    static double fee(Park p, int minutes) {
        if (minutes <= 0) return 0;
        int hours = (minutes + 59) / 60;
        return Math.round((p.first + (hours - 1) * p.next) * 100) / 100.0;
    }
}
