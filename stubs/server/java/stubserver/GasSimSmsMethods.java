/*
 * Methods of the stand-in server for gas meters, the meters' IoT SIM modules and the SMS account.
 * Gas meters (table gas) are kept in the keys of the detail screen; the room's list answers them
 * with the list's keys i and mn as well. setRelay, clearKwh and deleteMeter (DeviceDetailMethods)
 * hand a gas meter's id to relay, clear and the table gas here. A meter's SIM is the ccid and
 * ccid_duetime of its row in meters; paid renewals are in simcardLogs, and a new renewal order
 * (simcardOrders) stays unpaid. The SMS settings (sms, one row a log-in) come with the meters and
 * rooms the account sees; a credit order (smsPays) stays unpaid, a withdrawal empties the credit
 * into the paid orders (smsOrders), and smsLogs holds the messages sent.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Answer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class GasSimSmsMethods {

    private static final String[] TIERS = {"s1", "s2", "s3", "s4", "p1", "p2", "p3", "p4"};

    static void register(StubServer s) {
        s.method("gas_list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : rows(owned(s, "gas", r), "rid", r.body.get("rid"))) {
                JSONObject row = (JSONObject) g.clone();
                row.put("i", g.get("mid"));
                row.put("mn", g.get("nam"));
                list.add(row);
            }
            return list;
        });
        s.method("gas_getmsgbyid", r -> gas(s, r, r.body.get("metid")));
        // A new meter has never reported; its first top-up (fee) is its balance.
        s.method("gas_add", r -> {
            String mid = r.body.getString("metid");
            if (!mid.matches("\\d{1,18}")) {
                throw new ApiError(StubServer.ERR_TEXT, "表号错误");
            }
            if (Methods.find(s, "gas", "mid", mid) != null) {
                throw new ApiError(StubServer.ERR_TEXT, "该燃气表已存在");
            }
            JSONObject g = new JSONObject(true);
            g.put("ownerid", r.account.get("OwnerID"));
            g.put("rid", r.body.getInteger("roomid"));
            g.put("mid", Long.parseLong(mid));
            g.put("tN", "NB-IoT燃气表");
            for (String zero : new String[]{"mm", "a", "x", "rs", "enk", "tok", "tom"}) {
                g.put(zero, 0);
            }
            g.put("s", 5);
            g.put("wk", 20.0);
            g.put("enm", r.body.getFloatValue("fee"));
            g.put("tkwh2", "0");
            g.put("dt", "");
            g.put("fee", r.body.getIntValue("fee"));
            setGas(g, r.body);
            s.table("gas").add(g);
            return null;
        });
        s.method("gas_edit", r -> {
            setGas(gas(s, r, r.body.get("metid")), r.body);
            return null;
        });
        // Tamper flags are bits 0 (magnetic field) and 1 (cover opened) of a.
        s.method("clearSteal", r -> {
            JSONObject g = gas(s, r, r.body.get("MetID"));
            g.put("a", g.getIntValue("a") & ~3);
            return null;
        });
        // The volume counted towards the tiers starts again.
        s.method("gas_clearJt", r -> {
            gas(s, r, r.body.get("MetID")).put("tkwh2", "0");
            return null;
        });

        s.method("getmetccid", r -> {
            JSONObject m = meter(s, r, r.body.get("metid"));
            if (m.getString("ccid") == null || m.getString("ccid").isEmpty()) {
                throw new ApiError(StubServer.ERR_TEXT, "该表没有物联网卡");
            }
            return sim(m);
        });
        s.method("getmetccidlog", r -> rows(owned(s, "simcardLogs", r), "metid", meter(s, r, r.body.get("metid")).get("MeterID")));
        s.method("load_simcards", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : owned(s, "meters", r)) {
                if (m.getString("ccid") != null && !m.getString("ccid").isEmpty()) {
                    list.add(sim(m));
                }
            }
            return list;
        });
        s.method("load_simcards_selllog", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject log : owned(s, "simcardLogs", r)) {
                if (log.getString("ordertime").startsWith(r.body.getString("sT"))) {
                    list.add(log);
                }
            }
            return list;
        });
        s.openMethod("/alipay/alipayMainapi.ashx?api=simcardpay", r -> simcardOrder(s, r, "alipay"));
        s.openMethod("/wxpay/Mainapi.ashx?api=simcardpay", r -> simcardOrder(s, r, "wxpay"));

        s.method("smsLoad", r -> {
            JSONObject value = (JSONObject) sms(s, r).clone();
            value.put("mets", smsMeters(s, r));
            value.put("roms", smsRooms(s, r));
            // The alerts name their meter or room as the server joins them.
            value.put("metslow", named(value.getJSONArray("metslow"), value.getJSONArray("mets"), "mn"));
            value.put("metsste", named(value.getJSONArray("metsste"), value.getJSONArray("mets"), "mn"));
            value.put("romdue", named(value.getJSONArray("romdue"), value.getJSONArray("roms"), "rtw", "rn"));
            return value;
        });
        s.method("smsEdit", r -> {
            JSONObject sms = sms(s, r);
            String[][] keys = {{"off", "off"}, {"low", "low"}, {"metslow", "lowmet"}, {"steal", "steal"},
                    {"metsste", "stealmet"}, {"trans", "trans"}, {"metstrans", "transmet"}, {"rmdue", "rmdue"},
                    {"romdue", "romdue"}, {"login", "login"}};
            for (String[] k : keys) {
                sms.put(k[0], r.body.get(k[1]));
            }
            return null;
        });
        // A credit order (by 1 Alipay, 2 WeChat) that the pay URLs then hand to the payment app.
        s.method("smsSell", r -> {
            JSONObject pay = new JSONObject(true);
            pay.put("payidx", s.nextId("smsPays", "payidx"));
            pay.put("loginid", r.account.getString("LoginID"));
            pay.put("by", r.body.getIntValue("by"));
            pay.put("mon", r.body.getIntValue("mon"));
            pay.put("paid", 0);
            s.table("smsPays").add(pay);
            return new JSONObject().fluentPut("payidx", pay.get("payidx"));
        });
        // Alipay's app pay reads the order string; WeChat's reads the PayReq keys at the top.
        s.openMethod("/alipay/alipayMainapi.ashx?api=smspay", r -> {
            JSONObject pay = smsPay(s, r);
            return "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=SMS" + pay.get("payidx") + "&total_amount=" + pay.get("mon");
        });
        s.openMethod("/wxpay/Mainapi.ashx?api=smspay", r -> {
            JSONObject pay = smsPay(s, r);
            return new Answer(null).with("appid", "wxstandin").with("partnerid", "1000000001")
                    .with("prepayid", "wx-sms-" + pay.get("payidx")).with("noncestr", "standin")
                    .with("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .with("package", "Sign=WXPay").with("sign", "standin");
        });
        // The whole credit is withdrawn and shows among the orders as type -1.
        s.method("smsClear", r -> {
            JSONObject sms = sms(s, r);
            if (sms.getFloatValue("mon") <= 0) {
                throw new ApiError(StubServer.ERR_TEXT, "短信余额为0，无需提现");
            }
            JSONObject order = new JSONObject(true);
            order.put("loginid", sms.getString("loginid"));
            order.put("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            order.put("fee", sms.getFloatValue("mon"));
            order.put("sub", "短信余额提现");
            order.put("tp", -1);
            s.table("smsOrders").add(order);
            sms.put("mon", 0.0);
            return null;
        });
        s.method("smsOrder", r -> new JSONObject().fluentPut("d", inMonth(s, "smsOrders", r)));
        s.method("smsLog", r -> new JSONObject().fluentPut("d", inMonth(s, "smsLogs", r)));
    }

    /** The logged-in account's owner's gas meter with this id. */
    static JSONObject gas(StubServer s, Request r, Object mid) throws ApiError {
        JSONObject g = gasOrNull(s, r, mid);
        if (g == null) {
            throw new ApiError(StubServer.ERR_TEXT, "仪表不存在");
        }
        return g;
    }

    /** The gas meter with this id, or null: the meter commands (DeviceDetailMethods) hand these here. */
    static JSONObject gasOrNull(StubServer s, Request r, Object mid) {
        List<JSONObject> found = rows(owned(s, "gas", r), "mid", mid);
        return found.isEmpty() ? null : found.get(0);
    }

    /** setRelay: Val 2 opens the valve (status 3), 1 closes it (status 4). */
    static void relay(JSONObject g, JSONObject body) {
        boolean open = "2".equals(body.getString("Val"));
        g.put("s", open ? 3 : 4);
        g.put("rs", open ? 0 : 1);
    }

    /** clearKwh: the balance goes back to zero; the answer names what was cleared. */
    static JSONObject clear(JSONObject g) {
        JSONObject value = new JSONObject(true);
        value.put("id", g.get("mid"));
        value.put("money", g.get("enm"));
        value.put("left", 0);
        g.put("enm", 0.0);
        g.put("enk", 0.0);
        return value;
    }

    private static void setGas(JSONObject g, JSONObject body) {
        g.put("nam", body.getString("nam"));
        g.put("sellmin", body.getIntValue("sellmin"));
        g.remove("p0");
        for (String key : TIERS) {
            g.remove(key);
        }
        if (body.getIntValue("pt") == 33) {
            g.put("p0", body.getString("p0"));
        } else {
            for (String key : TIERS) {
                g.put(key, body.getString(key));
            }
        }
    }

    private static JSONObject meter(StubServer s, Request r, Object id) throws ApiError {
        List<JSONObject> found = rows(owned(s, "meters", r), "MeterID", id);
        if (found.isEmpty()) {
            throw new ApiError(StubServer.ERR_TEXT, "仪表不存在");
        }
        return found.get(0);
    }

    /** A meter's SIM as the SIM screens read it: the expiry is a day (yyyy-MM-dd). */
    private static JSONObject sim(JSONObject m) {
        JSONObject sim = new JSONObject(true);
        sim.put("metid", m.get("MeterID"));
        sim.put("metnam", m.getString("Name"));
        sim.put("Name", m.getString("Name"));
        sim.put("ccid", m.getString("ccid"));
        sim.put("dt_expire", m.getString("ccid_duetime").substring(0, 10));
        return sim;
    }

    /** Files an unpaid order and answers what the mini program's pay page is opened with ("oth" 2). */
    private static Answer simcardOrder(StubServer s, Request r, String payBy) {
        JSONObject order = (JSONObject) r.body.clone();
        int idx = s.nextId("simcardOrders", "idx");
        order.put("idx", idx);
        order.put("prepay_id", payBy + "-sim-" + idx);
        order.put("payBy", payBy);
        order.put("paid", 0);
        s.table("simcardOrders").add(order);
        JSONObject value = new JSONObject(true);
        value.put("typ", r.query.get("typ"));
        value.put("api", r.query.get("api"));
        value.put("prepay_id", order.getString("prepay_id"));
        return new Answer(value).with("oth", "2");
    }

    /** The log-in's SMS settings, all off with no credit the first time. */
    private static JSONObject sms(StubServer s, Request r) {
        JSONObject sms = Methods.find(s, "sms", "loginid", r.account.getString("LoginID"));
        if (sms == null) {
            sms = new JSONObject(true);
            sms.put("loginid", r.account.getString("LoginID"));
            sms.put("sidx", r.account.getInteger("ID"));
            sms.put("mon", 0.0);
            for (String level : new String[]{"off", "low", "steal", "trans", "login", "rmdue"}) {
                sms.put(level, 0);
            }
            for (String list : new String[]{"metslow", "metsste", "metstrans", "romdue"}) {
                sms.put(list, new JSONArray());
            }
            s.table("sms").add(sms);
        }
        return sms;
    }

    private static JSONObject smsPay(StubServer s, Request r) throws ApiError {
        JSONObject pay = Methods.find(s, "smsPays", "payidx", r.body.get("payidx"));
        if (pay == null) {
            throw new ApiError(StubServer.ERR_TEXT, "订单不存在");
        }
        return pay;
    }

    /** The meters the account sees (a tenant only its own), with the bound user's name and phone. */
    private static JSONArray smsMeters(StubServer s, Request r) {
        JSONArray mets = new JSONArray();
        for (JSONObject m : owned(s, "meters", r)) {
            if (r.account.getIntValue("AccType") != 6 || m.getIntValue("UserID") == r.account.getIntValue("ID")) {
                JSONObject user = Methods.find(s, "users", "Station_index", m.getIntValue("UserID"));
                mets.add(entry(m.get("MeterID"), m.getIntValue("UserID"), user == null ? null : user.getString("Name"),
                        user == null ? null : user.getString("Tel")).fluentPut("mn", m.getString("Name")));
            }
        }
        return mets;
    }

    private static JSONArray smsRooms(StubServer s, Request r) {
        JSONArray roms = new JSONArray();
        for (JSONObject room : owned(s, "rooms", r)) {
            int user = room.getIntValue("userid");
            if (r.account.getIntValue("AccType") != 6 || user == r.account.getIntValue("ID")) {
                roms.add(entry(room.get("idx"), user, user == 0 ? null : room.getString("userN"),
                        user == 0 ? null : room.getString("userTel"))
                        .fluentPut("rtw", room.getString("town")).fluentPut("rn", room.getString("nam")));
            }
        }
        return roms;
    }

    /** Copies of the alert entries with the keys of the meter or room of the same mi. */
    private static JSONArray named(JSONArray alerts, JSONArray of, String... keys) {
        JSONArray named = new JSONArray();
        for (Object a : alerts) {
            JSONObject alert = (JSONObject) ((JSONObject) a).clone();
            for (JSONObject target : rows(of, "mi", alert.get("mi"))) {
                for (String key : keys) {
                    alert.put(key, target.get(key));
                }
            }
            named.add(alert);
        }
        return named;
    }

    private static JSONObject entry(Object mi, int ui, String un, String ut) {
        return new JSONObject(true).fluentPut("mi", mi).fluentPut("ui", ui).fluentPut("un", un).fluentPut("ut", ut);
    }

    /** The log-in's rows of a table whose day (dt) lies from st to et (yyyy-MM-dd). */
    private static JSONArray inMonth(StubServer s, String table, Request r) {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows(s.table(table), "loginid", r.account.getString("LoginID"))) {
            String day = row.getString("dt").substring(0, 10);
            if (day.compareTo(r.body.getString("st")) >= 0 && day.compareTo(r.body.getString("et")) <= 0) {
                list.add(row);
            }
        }
        return list;
    }

    /** The rows of a table that belong to the logged-in account's owner. */
    private static List<JSONObject> owned(StubServer s, String table, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            JSONObject row = (JSONObject) o;
            Object owner = row.containsKey("ownerid") ? row.get("ownerid") : row.get("ownerID");
            if (r.account.get("OwnerID").equals(owner)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JSONObject> rows(List<?> rows, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : rows) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                found.add((JSONObject) o);
            }
        }
        return found;
    }
}
