/*
 * The Methods of the meter detail screen and the screens it opens: status, relay, clearing,
 * thresholds, ratio, gateway, deletion, binding a user, instant readings, timers, auto-reclose,
 * sub-meters and the command log. A command is answered as the server answers once the meter took
 * it, and the meter's row changes so that the next status read shows it. The two list Methods and
 * getUsers at the end belong to other areas; they are here only as far as these screens need them.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class DeviceDetailMethods {

    static void register(StubServer s) {
        s.method("getMetStatusByMetId", r -> {
            JSONObject value = (JSONObject) meter(s, r, r.body.get("metid")).clone();
            JSONObject price = Methods.find(s, "prices", "PriceID", value.get("PriceID"));
            if (price != null) {
                for (String key : new String[]{"PriceName", "Price", "PriceOth", "PriceOth2", "PriceOthN", "PriceOthN2"}) {
                    value.put(key, price.get(key));
                }
            }
            return value;
        });
        // Relay: Val 2 switches on (s_rs 0, status 3), Val 1 off (s_rs 1, status 4). setRelay,
        // clearKwh and deleteMeter hand a gas meter to GasSimSmsMethods.
        s.method("setRelay", r -> {
            JSONObject gas = GasSimSmsMethods.gasOrNull(s, r, r.body.get("MetID"));
            if (gas != null) {
                GasSimSmsMethods.relay(gas, r.body);
                return null;
            }
            boolean on = "2".equals(r.body.getString("Val"));
            JSONObject m = meter(s, r, r.body.get("MetID"));
            m.put("s_rs", on ? 0 : 1);
            m.put("s", on ? 3 : 4);
            return null;
        });
        command(s, "setPowerGate", "MetID", (m, b) -> m.put("powerGate", b.getInteger("Val")));
        command(s, "setRatio", "MetID", (m, b) -> m.put("ratio", b.getInteger("ratio")));
        command(s, "setCtRelay", "metid", (m, b) -> m.put("ctrly", b.getInteger("ctrly")));
        command(s, "setVolHL", "mid", (m, b) -> {
            m.put("volH", b.getFloat("vh"));
            m.put("volL", b.getFloat("vl"));
        });
        // Gateway 1 is a meter whose Bluetooth gateway is off, 2 one whose gateway is on.
        command(s, "setBlueGateway", "mid", (m, b) -> m.put("gateway", b.getIntValue("val") == 1 ? 2 : 1));
        command(s, "reclose2Set", "metid", (m, b) -> m.put("otherComVal2", b.getString("val")));
        command(s, "setSigmetConcen", "concenid", (m, b) -> m.put("subs", b.getJSONArray("ary")));
        command(s, "link2User", "MeterID", (m, b) -> {
            JSONObject user = Methods.find(s, "users", "Station_index", b.getLong("UserID"));
            m.put("UserID", b.getLong("UserID"));
            m.put("userName", user == null ? "" : user.getString("Name"));
        });

        // The balance goes back to zero; the answer is the refund bill (billType 21 kWh, 20 m³).
        s.method("clearKwh", r -> {
            JSONObject gas = GasSimSmsMethods.gasOrNull(s, r, r.body.get("MetID"));
            if (gas != null) {
                return GasSimSmsMethods.clear(gas);
            }
            JSONObject m = meter(s, r, r.body.get("MetID"));
            JSONObject price = Methods.find(s, "prices", "PriceID", m.get("PriceID"));
            float left = m.getFloatValue("s_enablekwh");
            float unit = price == null ? 0 : price.getFloatValue("Price");
            JSONObject bill = new JSONObject(true);
            bill.put("billType", m.getIntValue("MeterType") == 0 ? 20 : 21);
            bill.put("metName", m.getString("Name"));
            bill.put("id", m.getString("MeterID"));
            bill.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            bill.put("price", unit);
            bill.put("data", left);
            bill.put("money", Math.round(left * unit * 100) / 100.0);
            bill.put("left", 0);
            m.put("s_enablekwh", 0.0);
            m.put("enm", 0.0);
            return bill;
        });
        // A meter bound to a user is in use (5014); the others are deleted.
        s.method("deleteMeter", r -> {
            JSONObject value = new JSONObject(true);
            for (Object id : r.body.getJSONArray("MeterID")) {
                JSONObject gas = GasSimSmsMethods.gasOrNull(s, r, id);
                if (gas != null) {
                    s.table("gas").remove(gas);
                    value.put(id.toString(), "200");
                    continue;
                }
                JSONObject m = meter(s, r, id);
                boolean inUse = m.getLongValue("UserID") != 0;
                value.put(id.toString(), inUse ? "5014" : "200");
                if (!inUse) {
                    s.table("meters").remove(m);
                }
            }
            return value;
        });
        // The reading the meter reports, with its current registers and relay.
        s.method("readInstant", r -> {
            JSONObject m = meter(s, r, r.body.get("metid"));
            JSONObject reading = Methods.find(s, "instants", "meter_id", m.getString("MeterID"));
            if (reading == null) {
                throw new ApiError(StubServer.ERR_TEXT, "仪表无应答");
            }
            JSONObject value = (JSONObject) reading.clone();
            value.put("tkwh", m.get("s_totalkwh"));
            value.put("ekwh", m.get("s_enablekwh"));
            value.put("relay", m.get("s_rs"));
            return value;
        });
        s.method("getTimeSwitch", r -> rowsOf(s, "timers", "metid", meter(s, r, r.body.get("mid")).get("MeterID")));
        s.method("setTimeSwitch", r -> {
            JSONObject m = meter(s, r, r.body.get("mid"));
            s.table("timers").removeAll(rowsOf(s, "timers", "metid", m.get("MeterID")));
            for (Object o : r.body.getJSONArray("zol")) {
                JSONObject timer = (JSONObject) o;
                timer.put("ownerid", m.get("ownerID"));
                timer.put("metid", m.get("MeterID"));
                s.table("timers").add(timer);
            }
            return null;
        });
        s.method("reclose2Read", r -> oth("otherComVal2", meter(s, r, r.body.get("metid")).getString("otherComVal2")));
        s.method("reclose2Event", r -> oth("otherComVal1", meter(s, r, r.body.get("metid")).getString("otherComVal1")));
        // Candidates for sub-meters: the owner's other meters of the same kind.
        s.method("getSigmetSub", r -> {
            JSONObject concen = meter(s, r, r.body.get("concenid"));
            JSONArray value = new JSONArray();
            for (Object o : s.table("meters")) {
                JSONObject m = (JSONObject) o;
                if (m != concen && m.get("ownerID").equals(concen.get("ownerID")) && m.get("MeterType").equals(concen.get("MeterType"))) {
                    JSONObject sub = new JSONObject(true);
                    sub.put("metid", m.get("MeterID"));
                    sub.put("name", m.get("Name"));
                    value.add(sub);
                }
            }
            return value;
        });
        s.method("getSigmetConcen", r -> {
            JSONArray value = new JSONArray();
            for (Object id : subs(meter(s, r, r.body.get("concenid")))) {
                value.add(new JSONObject().fluentPut("metid", id));
            }
            return value;
        });
        // What the meter holds: its sub-meters, 11 digits each.
        s.method("readSigmetConcen", r -> {
            StringBuilder ids = new StringBuilder();
            for (Object id : subs(meter(s, r, r.body.get("metid")))) {
                ids.append(String.format("%011d", Long.parseLong(id.toString())));
            }
            return oth("readsigmetconcen", ids.toString());
        });
        // The command log of a meter between two days.
        s.method("getHists", r -> {
            String mid = String.valueOf(meter(s, r, r.body.get("mid")).get("MeterID"));
            String st = r.body.getString("st");
            String et = r.body.getString("et") + " 23:59:59";
            JSONArray value = new JSONArray();
            for (Object o : rowsOf(s, "hists", "T_MNo", mid)) {
                String end = ((JSONObject) o).getString("T_End");
                if (end.compareTo(st) >= 0 && end.compareTo(et) <= 0) {
                    value.add(o);
                }
            }
            return value;
        });
        // A resent command waits again to be taken by the meter.
        s.method("resendTask", r -> {
            meter(s, r, r.body.get("metid"));
            for (Object o : rowsOf(s, "hists", "T_MNo", r.body.get("metid"))) {
                JSONObject task = (JSONObject) o;
                if (task.getString("T_index").equals(r.body.getString("tidx"))) {
                    task.put("T_Status", 0);
                    task.remove("result");
                    return null;
                }
            }
            throw new ApiError(StubServer.ERR_TEXT, "记录不存在");
        });
    }

    /** A command to one meter: the change is made and the answer carries no value. */
    private static void command(StubServer s, String name, String idKey, BiConsumer<JSONObject, JSONObject> change) {
        s.method(name, r -> {
            change.accept(meter(s, r, r.body.get(idKey)), r.body);
            return null;
        });
    }

    /** The logged-in account's owner's meter with this id. */
    static JSONObject meter(StubServer s, Request r, Object id) throws ApiError {
        for (Object o : rowsOf(s, "meters", "ownerID", r.account.get("OwnerID"))) {
            if (((JSONObject) o).getString("MeterID").equals(String.valueOf(id))) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(StubServer.ERR_TEXT, "仪表不存在");
    }

    /** The rows of a table whose key equals the value. */
    static JSONArray rowsOf(StubServer s, String table, String key, Object value) {
        JSONArray rows = new JSONArray();
        for (Object o : s.table(table)) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                rows.add(o);
            }
        }
        return rows;
    }

    private static JSONObject oth(String key, String val) {
        return new JSONObject().fluentPut("oth", new JSONObject().fluentPut(key, val));
    }

    private static JSONArray subs(JSONObject meter) {
        JSONArray subs = meter.getJSONArray("subs");
        return subs == null ? new JSONArray() : subs;
    }
}
