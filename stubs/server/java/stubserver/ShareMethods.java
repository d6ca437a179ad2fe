/*
 * The Methods of shared costs and of charging piles. Shared costs: the meters linked to a
 * shared (meterModel 1) meter with their weights, in the simple and the advanced form, and the
 * stored history of its splits (tables publics, publicHis). Charging piles: the pile users with
 * their wallets, the piles bound to them, their IC cards and payment QR codes, the wallet top-ups
 * and sales (freezeUsers, freezeRfs, freezeQrs, presells, walletSells), and a freeze meter's
 * (meterModel 3 or 4) sessions: a top-up starts one, ending it refunds what is left (freezeHis).
 * getpayWay at the end belongs to the top-up screen's area; it is here only as far as a freeze
 * meter's top-up by its owner needs it.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class ShareMethods {

    static void register(StubServer s) {
        // Prepaid meters of one type that may share the cost, as "name(id)".
        s.method("getMets2Public", r -> {
            String ckv = text(r.body, "ckv");
            JSONArray value = new JSONArray();
            for (JSONObject m : MeterMethods.owned(s, "meters", "ownerID", r)) {
                if (m.getIntValue("meterModel") == 0 && m.getString("MeterType").equals(r.body.getString("mettype"))
                        && info(m).contains(ckv)) {
                    value.add(meterItem(m));
                }
            }
            return value;
        });
        s.method("getPublicLink", r -> {
            JSONArray value = new JSONArray();
            for (Object o : shared(s, r).getJSONArray("link")) {
                JSONObject link = (JSONObject) o;
                if (link.getLongValue("metId") != 0) {
                    value.add(new JSONObject(true).fluentPut("metId", link.get("metId")).fluentPut("precent", link.get("precent"))
                            .fluentPut("MeterInfo", meterInfo(s, r, link.get("metId")))
                            .fluentPut("inuse", link.get("inuse")).fluentPut("isout", link.get("isout")));
                }
            }
            return value;
        });
        s.method("getPublicGT", r -> {
            JSONObject shared = shared(s, r);
            JSONArray out = new JSONArray();
            for (Object id : shared.getJSONArray("out")) {
                out.add(new JSONObject(true).fluentPut("outmetid", id).fluentPut("MeterInfo", meterInfo(s, r, id)));
            }
            return new JSONObject(true).fluentPut("link", shared.getJSONArray("link")).fluentPut("out", out);
        });
        // Simple form: each row is a meter with its weight; isout 1 takes its usage off first.
        s.method("setPublicLink", r -> {
            JSONObject shared = shared(s, r);
            JSONArray link = new JSONArray();
            JSONArray out = new JSONArray();
            for (Object o : r.body.getJSONArray("mts")) {
                JSONObject mt = (JSONObject) o;
                Object id = DeviceDetailMethods.meter(s, r, mt.get("meterID")).get("MeterID");
                link.add(link(id, 0, mt.get("precent"), mt.get("inuse"), mt.getIntValue("isout"), 0, 0, 0));
                if (mt.getIntValue("isout") == 1) {
                    out.add(id);
                }
            }
            shared.put("link", link);
            shared.put("out", out);
            return null;
        });
        // What the advanced form picks from: meters to take off first, wallets and meters to
        // charge, meters whose usage sets the weights.
        s.method("getPublicGTMeterList", r -> {
            JSONArray mets = new JSONArray();
            for (JSONObject m : MeterMethods.owned(s, "meters", "ownerID", r)) {
                if (m.getIntValue("meterModel") == 0 && m.getIntValue("MeterType") == r.body.getIntValue("mettp")) {
                    mets.add(meterItem(m));
                }
            }
            JSONArray users = new JSONArray();
            for (JSONObject u : rows(s, r, "freezeUsers")) {
                users.add(new JSONObject(true).fluentPut("idx", u.get("idx")).fluentPut("nam", u.get("Nam")));
            }
            return new JSONObject(true).fluentPut("out", mets).fluentPut("cut_user", users).fluentPut("cut_met", mets)
                    .fluentPut("precent", mets);
        });
        // Advanced form: a row charges a meter (meterID) or a wallet (cut_userid), by a fixed
        // weight or by a weight meter's usage (precent_type 1).
        s.method("setPublicGT", r -> {
            JSONObject shared = shared(s, r);
            JSONArray out = new JSONArray();
            for (Object id : r.body.getJSONArray("out")) {
                out.add(DeviceDetailMethods.meter(s, r, id).get("MeterID"));
            }
            JSONArray link = new JSONArray();
            for (Object o : r.body.getJSONArray("link")) {
                JSONObject l = (JSONObject) o;
                long metId = l.getLongValue("meterID");
                if (metId != 0) {
                    DeviceDetailMethods.meter(s, r, metId);
                } else {
                    row(s, r, "freezeUsers", l.get("cut_userid"));
                }
                link.add(link(metId, l.getLongValue("cut_userid"), l.get("precent"), l.get("inuse"), out.contains(metId) ? 1 : 0,
                        r.body.getIntValue("precent_type"), l.getLongValue("precent_mid"), l.getFloatValue("precent_midout")));
            }
            shared.put("link", link);
            shared.put("out", out);
            return null;
        });
        // The splits of a shared meter between two days, by the day each ended.
        s.method("getPublicHisList", r -> {
            String id = String.valueOf(DeviceDetailMethods.meter(s, r, r.body.get("meterID")).get("MeterID"));
            JSONArray value = new JSONArray();
            for (JSONObject h : rows(s, r, "publicHis")) {
                if (h.getString("metId").equals(id) && within(h.getString("dateNew"), r.body.getString("stime"), r.body.getString("etime"))) {
                    JSONObject copy = (JSONObject) h.clone();
                    copy.remove("mes");
                    copy.remove("outs");
                    value.add(copy);
                }
            }
            return value;
        });
        s.method("getPublicHisMes", r -> row(s, r, "publicHis", r.body.get("hisidx")).getJSONArray("mes"));
        s.method("getPublicHisOut", r -> row(s, r, "publicHis", r.body.get("out")).getJSONArray("outs"));

        // Pile users: a wallet (leftmoney) and the piles (mets) they may use.
        s.method("freezeNew_user_list", r -> {
            JSONArray users = new JSONArray();
            for (JSONObject u : rows(s, r, "freezeUsers")) {
                if (matches(u, text(r.body, "ckv"), "Nam", "Tel", "note")) {
                    users.add(u);
                }
            }
            return new JSONObject().fluentPut("user", users);
        });
        s.method("freezenew_user_add", r -> {
            JSONObject u = new JSONObject(true);
            u.put("ownerID", r.account.getInteger("OwnerID"));
            u.put("idx", s.nextId("freezeUsers", "idx"));
            u.put("leftmoney", 0);
            u.put("mets", new JSONArray());
            setUser(s, r, u);
            s.table("freezeUsers").add(u);
            return null;
        });
        s.method("freezenew_user_edit", r -> {
            setUser(s, r, row(s, r, "freezeUsers", r.body.get("idx")));
            return null;
        });
        // A deleted user's cards and QR codes stay, bound to no one.
        s.method("freezenew_user_delete", r -> {
            JSONObject u = row(s, r, "freezeUsers", r.body.get("uid"));
            s.table("freezeUsers").remove(u);
            for (String table : new String[]{"freezeRfs", "freezeQrs"}) {
                for (JSONObject o : rows(s, r, table)) {
                    if (o.getIntValue("f_userid") == u.getIntValue("idx")) {
                        o.put("f_userid", 0);
                    }
                }
            }
            return null;
        });
        // The owner tops up a wallet; it shows among the top-ups as a virtual one (payby 0).
        s.method("freezeNew_user_ownersell", r -> {
            JSONObject u = row(s, r, "freezeUsers", r.body.get("uid"));
            u.put("leftmoney", u.getBigDecimal("leftmoney").add(r.body.getBigDecimal("val")));
            s.table("presells").add(new JSONObject(true).fluentPut("ownerID", u.get("ownerID")).fluentPut("unam", u.get("Nam"))
                    .fluentPut("total_fee", r.body.get("val")).fluentPut("body", "余额充值").fluentPut("payby", 0)
                    .fluentPut("ordertime", now()));
            return null;
        });
        // The piles: the owner's freeze meters; "s" the ones this user may use.
        s.method("freezenew_user_bindmetlist", r -> {
            JSONObject u = row(s, r, "freezeUsers", r.body.get("uid"));
            JSONArray bound = new JSONArray();
            for (Object id : u.getJSONArray("mets")) {
                bound.add(new JSONObject().fluentPut("metid", id));
            }
            JSONArray all = new JSONArray();
            for (JSONObject m : MeterMethods.owned(s, "meters", "ownerID", r)) {
                if (m.getIntValue("meterModel") >= 3) {
                    all.add(new JSONObject(true).fluentPut("MeterID", m.get("MeterID")).fluentPut("Name", m.get("Name")));
                }
            }
            return new JSONObject(true).fluentPut("s", bound).fluentPut("all", all);
        });
        s.method("freezenew_user_bindmet", r -> {
            JSONObject u = row(s, r, "freezeUsers", r.body.get("uid"));
            JSONArray mets = new JSONArray();
            for (Object id : r.body.getJSONArray("mets")) {
                mets.add(DeviceDetailMethods.meter(s, r, id).get("MeterID"));
            }
            u.put("mets", mets);
            return null;
        });

        // IC cards and QR codes: each may be bound to a user (f_userid, 0 none), whose name they
        // show (unam), and pays at most maxsell a session.
        s.method("freezeNew_rf_list", r -> bound(s, r, "freezeRfs", "rfnam", "rfid"));
        s.method("freezenew_rf_add", r -> {
            if (!text(r.body, "rfid").matches("\\d{1,10}")) {
                throw new ApiError(StubServer.ERR_TEXT, "卡号错误");
            }
            if (Methods.find(s, "freezeRfs", "rfid", r.body.getString("rfid")) != null) {
                throw new ApiError(StubServer.ERR_TEXT, "卡号已存在");
            }
            JSONObject card = newRow(s, r, "freezeRfs");
            card.put("rfid", r.body.getLong("rfid"));
            setCard(s, r, card, "rfnam");
            return null;
        });
        s.method("freezenew_rf_edit", r -> {
            setCard(s, r, row(s, r, "freezeRfs", r.body.get("idx")), "rfnam");
            return null;
        });
        s.method("freezenew_rf_delete", r -> {
            s.table("freezeRfs").remove(row(s, r, "freezeRfs", r.body.get("idx")));
            return null;
        });
        s.method("freezeNew_openid_list", r -> bound(s, r, "freezeQrs", "nam"));
        // A new QR code (a WeChat one, tp 1); the answer is the text the code carries.
        s.method("freezenew_openid_getqr", r -> {
            JSONObject qr = newRow(s, r, "freezeQrs");
            qr.put("tp", 1);
            setCard(s, r, qr, "nam");
            return s.baseUrl() + "/openid?qr=" + qr.get("idx");
        });
        s.method("freezenew_openid_edit", r -> {
            setCard(s, r, row(s, r, "freezeQrs", r.body.get("idx")), "nam");
            return null;
        });
        s.method("freezenew_openid_delete", r -> {
            s.table("freezeQrs").remove(row(s, r, "freezeQrs", r.body.get("idx")));
            return null;
        });
        s.method("freezeNew_presell", r -> {
            JSONArray value = new JSONArray();
            for (JSONObject o : rows(s, r, "presells")) {
                if (matches(o, text(r.body, "ckv"), "unam", "body")) {
                    value.add(o);
                }
            }
            return value;
        });
        // Wallet sales whose start (dttp 1) or end (dttp 2) falls between st and et.
        s.method("getWalletSellHis", r -> {
            String key = r.body.getIntValue("dttp") == 2 ? "t" : "d";
            JSONArray d = new JSONArray();
            for (JSONObject o : rows(s, r, "walletSells")) {
                if (within(o.getString(key), r.body.getString("st"), r.body.getString("et")) && matches(o, text(r.body, "ckv"), "n", "m")) {
                    d.add(o);
                }
            }
            return new JSONObject().fluentPut("d", d);
        });

        // A freeze meter's top-up starts a session (st 1) with what was bought.
        s.method("freezeSell", r -> {
            JSONObject m = freezeMeter(s, r, r.body.get("metid"));
            if (m.getIntValue("st") != 0) {
                throw new ApiError(StubServer.ERR_TEXT, "设备正在使用中");
            }
            BigDecimal kwh = r.body.getBigDecimal("sellKwh");
            m.put("st", 1);
            m.put("s_enablekwh", m.getBigDecimal("s_enablekwh").add(kwh));
            m.put("freezeStart", now());
            m.put("freezeMoney", r.body.getBigDecimal("sellMoney"));
            m.put("freezeBy", 0);
            JSONObject bill = bill(s, m, 10, kwh, r.body.getBigDecimal("sellMoney"), m.get("s_enablekwh"));
            return new JSONObject(true).fluentPut("idx", 1).fluentPut("bill", bill);
        });
        // Ending the session refunds what is left at the meter's price and records the session.
        s.method("freezeClear", r -> {
            JSONObject m = freezeMeter(s, r, r.body.get("MetID"));
            if (m.getIntValue("st") == 0) {
                throw new ApiError(StubServer.ERR_TEXT, "设备未在使用中");
            }
            JSONObject price = Methods.find(s, "prices", "PriceID", m.get("PriceID"));
            BigDecimal unit = price == null ? BigDecimal.ZERO : price.getBigDecimal("Price");
            BigDecimal left = m.getBigDecimal("s_enablekwh");
            BigDecimal refund = left.multiply(unit).setScale(2, RoundingMode.HALF_UP);
            JSONObject session = new JSONObject(true);
            session.put("ownerID", m.get("ownerID"));
            session.put("m", m.get("MeterID"));
            session.put("b", m.getIntValue("freezeBy"));
            session.put("d", m.get("freezeStart"));
            session.put("t", now());
            session.put("p", unit);
            session.put("e", m.getBigDecimal("freezeMoney").subtract(refund));
            s.table("freezeHis").add(session);
            m.put("st", 0);
            m.put("s_enablekwh", 0.0);
            return bill(s, m, 20, left, refund, 0);
        });
        s.method("freezeHis", r -> {
            String id = String.valueOf(freezeMeter(s, r, r.body.get("meterID")).get("MeterID"));
            JSONArray d = new JSONArray();
            for (JSONObject o : rows(s, r, "freezeHis")) {
                if (o.getString("m").equals(id) && within(o.getString("d"), r.body.getString("st"), r.body.getString("et"))) {
                    d.add(o);
                }
            }
            return new JSONObject().fluentPut("d", d);
        });
    }

    /** The shared-cost settings of the account's meter in "public", empty when none are set. */
    private static JSONObject shared(StubServer s, Request r) throws ApiError {
        Object id = DeviceDetailMethods.meter(s, r, r.body.get("public")).get("MeterID");
        JSONObject shared = Methods.find(s, "publics", "public", id);
        if (shared == null) {
            shared = new JSONObject(true).fluentPut("ownerID", r.account.getInteger("OwnerID")).fluentPut("public", id)
                    .fluentPut("link", new JSONArray()).fluentPut("out", new JSONArray());
            s.table("publics").add(shared);
        }
        return shared;
    }

    private static JSONObject link(Object metId, long cutUser, Object precent, Object inuse, int isout, int type, long weightMet, float weightOut) {
        JSONObject link = new JSONObject(true);
        link.put("metId", metId);
        link.put("cut_userid", cutUser);
        link.put("precent", precent);
        link.put("inuse", inuse);
        link.put("isout", isout);
        link.put("precent_type", type);
        link.put("precent_metid", weightMet);
        link.put("precent_metidout", weightOut);
        return link;
    }

    private static String info(JSONObject m) {
        return m.getString("Name") + "(" + m.getString("MeterID") + ")";
    }

    private static JSONObject meterItem(JSONObject m) {
        return new JSONObject(true).fluentPut("MeterID", m.getLong("MeterID")).fluentPut("MeterInfo", info(m));
    }

    private static String meterInfo(StubServer s, Request r, Object id) {
        JSONObject m = MeterMethods.meter(s, r, String.valueOf(id));
        return m == null ? String.valueOf(id) : info(m);
    }

    /** The account's owner's freeze meter (meterModel 3 or 4) with this id. */
    private static JSONObject freezeMeter(StubServer s, Request r, Object id) throws ApiError {
        JSONObject m = DeviceDetailMethods.meter(s, r, id);
        if (m.getIntValue("meterModel") < 3) {
            throw new ApiError(StubServer.ERR_TEXT, "非冻结表");
        }
        return m;
    }

    /** A bill as the success screen reads it; billType is 10/20 for water and 11/21 for electricity. */
    private static JSONObject bill(StubServer s, JSONObject m, int type, Object data, Object money, Object left) {
        JSONObject price = Methods.find(s, "prices", "PriceID", m.get("PriceID"));
        JSONObject bill = new JSONObject(true);
        bill.put("billType", type + m.getIntValue("MeterType"));
        bill.put("metName", m.getString("Name"));
        bill.put("id", m.getString("MeterID"));
        bill.put("date", now());
        bill.put("price", price == null ? 0 : price.get("Price"));
        bill.put("data", data);
        bill.put("money", money);
        bill.put("left", left);
        return bill;
    }

    private static void setUser(StubServer s, Request r, JSONObject u) throws ApiError {
        for (JSONObject other : rows(s, r, "freezeUsers")) {
            if (other != u && other.getString("Tel").equals(r.body.getString("tel"))) {
                throw new ApiError(StubServer.ERR_TEXT, "手机号已存在");
            }
        }
        u.put("Nam", r.body.getString("nam"));
        u.put("Tel", r.body.getString("tel"));
        u.put("note", r.body.getString("note"));
    }

    private static void setCard(StubServer s, Request r, JSONObject card, String nameKey) throws ApiError {
        int user = r.body.getIntValue("userid");
        if (user != 0) {
            row(s, r, "freezeUsers", user);
        }
        card.put(nameKey, r.body.getString("nam"));
        card.put("maxsell", r.body.getBigDecimal("maxsell"));
        card.put("f_userid", user);
        card.put("note", r.body.getString("note"));
    }

    /** The rows of a card table, of one user if "uid" is given, with the user's name. */
    private static JSONArray bound(StubServer s, Request r, String table, String... keys) {
        JSONArray value = new JSONArray();
        for (JSONObject o : rows(s, r, table)) {
            if ((!r.body.containsKey("uid") || o.getIntValue("f_userid") == r.body.getIntValue("uid")) && matches(o, text(r.body, "ckv"), keys)) {
                JSONObject user = Methods.find(s, "freezeUsers", "idx", o.get("f_userid"));
                value.add(((JSONObject) o.clone()).fluentPut("unam", user == null ? null : user.get("Nam")));
            }
        }
        return value;
    }

    private static JSONObject newRow(StubServer s, Request r, String table) {
        JSONObject row = new JSONObject(true).fluentPut("ownerID", r.account.getInteger("OwnerID")).fluentPut("idx", s.nextId(table, "idx"));
        s.table(table).add(row);
        return row;
    }

    private static List<JSONObject> rows(StubServer s, Request r, String table) {
        return MeterMethods.owned(s, table, "ownerID", r);
    }

    /** The account's owner's row of a table with this idx. */
    private static JSONObject row(StubServer s, Request r, String table, Object idx) throws ApiError {
        for (JSONObject o : rows(s, r, table)) {
            if (o.getString("idx").equals(String.valueOf(idx))) {
                return o;
            }
        }
        throw new ApiError(StubServer.ERR_TEXT, "记录不存在");
    }

    private static boolean matches(JSONObject row, String ckv, String... keys) {
        for (String key : keys) {
            if (String.valueOf(row.get(key)).contains(ckv)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time falls on the days from st to et. */
    private static boolean within(String time, String st, String et) {
        return time.compareTo(st) >= 0 && time.compareTo(et + " 23:59:59") <= 0;
    }

    private static String text(JSONObject body, String key) {
        return body.getString(key) == null ? "" : body.getString(key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
