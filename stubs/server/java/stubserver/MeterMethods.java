/*
 * Methods of the stand-in server for the meter lists and for adding and editing a meter, with the
 * group, price, multi-rate price and user lists those screens read, and one meter's full row. Each
 * answers from the seed tables in memory (meters, groups, prices, priceMuls, users, concens).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class MeterMethods {
    /** The fields of a meter row that an added meter starts with, as it has not reported yet. */
    static final String NEW_METER = "{\"typeName\":\"\",\"priceN\":\"\",\"s_rs\":0,\"T_Status\":0,\"met_status\":\"\","
            + "\"met_timespan\":\"60\",\"st\":0,\"isLovest\":0,\"ratio\":1,\"temper\":0.0,\"priceInMet\":0,\"tom\":0.0,"
            + "\"enm\":0.0,\"steal\":0,\"tswitch\":0,\"ccid\":\"\",\"xinhao\":0,\"canBlue\":1,\"volH\":264.0,\"volL\":176.0,"
            + "\"gateway\":0,\"powerGate\":8000,\"iswifimeter\":0,\"hisinmet\":0,\"ccid_ispay\":0}";

    static void register(StubServer s) {
        // Groups as the list reads them (group_ary) and as the pickers read them (group): -1 holds
        // the meters low on balance, 0 the ones in no group, then the owner's groups in the order
        // chosen (listSort's tens, default by name); cnt counts the meters of each tab.
        s.method("getMetsGroup_Cnt", r -> {
            JSONObject group = new JSONObject(true);
            group.put("-1", "余量不足");
            group.put("0", "默认分组");
            List<JSONObject> groups = owned(s, "groups", "ownerID", r);
            int order = r.account.getIntValue("listSort") / 10 % 10;
            sort(groups, order == 0 ? 3 : order, "idx", "name");
            for (JSONObject g : groups) {
                group.put(g.getString("idx"), g.getString("name"));
            }
            JSONArray ary = new JSONArray();
            group.forEach((i, n) -> ary.add(new JSONObject(true).fluentPut("i", i).fluentPut("n", n)));
            JSONObject cnt = new JSONObject(true);
            for (JSONObject m : meters(s, r)) {
                String key = "cnt" + (m.getIntValue("MeterType") == 0 ? "w" : "m") + new String[]{"", "p", "", "f"}[tab(m)];
                cnt.put(key, cnt.getIntValue(key) + 1);
            }
            return new JSONObject(true).fluentPut("group_ary", ary).fluentPut("group", group).fluentPut("cnt", cnt);
        });
        // The meters of one type (mt) and tab (model) whose id or name holds the search text, in
        // the short form of MeterResponseSimple, in the order chosen (listSort's units, default as
        // added); "s" (meters not recharged for a month) stays empty, as the stand-in keeps no recharges.
        s.method("getMetList_Simple", r -> {
            String ckv = r.body.getString("ckv") == null ? "" : r.body.getString("ckv");
            JSONArray d = new JSONArray();
            List<JSONObject> meters = meters(s, r);
            sort(meters, r.account.getIntValue("listSort") % 10, "MeterID", "Name");
            for (JSONObject m : meters) {
                if (m.getIntValue("MeterType") == r.body.getIntValue("mt") && tab(m) == r.body.getIntValue("model")
                        && (m.getString("MeterID").contains(ckv) || m.getString("Name").contains(ckv))) {
                    d.add(simple(m));
                }
            }
            return new JSONObject(true).fluentPut("d", d).fluentPut("s", new JSONArray());
        });
        s.method("getMetForWat", r -> {
            JSONArray mets = new JSONArray();
            for (JSONObject m : owned(s, "meters", "ownerID", r)) {
                if (m.getIntValue("MeterType") == 1) {
                    mets.add(new JSONObject(true).fluentPut("id", m.getLong("MeterID")).fluentPut("na", m.getString("Name")));
                }
            }
            return mets;
        });
        s.method("getConcensIds", r -> owned(s, "concens", "ownerID", r));
        // Success answers no value; a new user whose account id is taken answers [{"val":4132}].
        s.method("addMeter", r -> {
            JSONArray errors = new JSONArray();
            for (Object o : r.body.getJSONArray("mts")) {
                JSONObject item = (JSONObject) o;
                String id = item.getString("MeterID");
                if (!id.matches("\\d{11}")) {
                    throw new ApiError(StubServer.ERR_TEXT, "表号错误");
                }
                if (meter(s, r, id) != null) {
                    throw new ApiError(StubServer.ERR_TEXT, "表号已存在");
                }
                String userId = item.getString("UserID");
                if (item.getIntValue("isAdd") == 1) {
                    if (Methods.find(s, "users", "adminID", userId) != null || Methods.find(s, "accounts", "LoginID", userId) != null) {
                        errors.add(new JSONObject().fluentPut("val", 4132));
                        continue;
                    }
                    JSONObject user = new JSONObject(true);
                    user.put("Station_index", s.nextId("users", "Station_index"));
                    user.put("adminID", userId);
                    user.put("UserType", "6");
                    user.put("Name", item.getString("Name"));
                    user.put("Tel", item.getString("Tel"));
                    user.put("OwnerID", r.account.getInteger("OwnerID"));
                    user.put("isDelete", 0);
                    s.table("users").add(user);
                    userId = user.getString("Station_index");
                }
                JSONObject m = JSON.parseObject(NEW_METER, Feature.OrderedField);
                m.put("ownerID", r.account.getInteger("OwnerID"));
                m.put("MeterID", Long.parseLong(id));
                // the app's rule for a water meter id (MeterTypeUtils.isOnlineWater)
                m.put("MeterType", id.matches("[45].*|1060.*|2075.*") ? 0 : 1);
                m.put("meterModel", item.getIntValue("meterModel"));
                m.put("type", 1);
                m.put("Name", item.getString("Name"));
                m.put("Tel", item.getString("Tel"));
                m.put("Note", item.getString("Note"));
                m.put("group", item.getIntValue("group"));
                m.put("PriceID", item.getIntValue("PriceID"));
                m.put("PriceMul", item.getIntValue("PriceMul"));
                m.put("warmKwh", item.getFloatValue("warmkwh"));
                m.put("SellMin", item.getString("sellmin"));
                m.put("gtOn", item.getIntValue("gtOn"));
                m.put("gtOff", item.getIntValue("gtOff"));
                m.put("s_enablekwh", 0.0);
                m.put("s_totalkwh", 0.0);
                m.put("s", 5); // never reported yet
                s.table("meters").add(m);
                setUser(s, m, userId);
            }
            return errors.isEmpty() ? null : errors;
        });
        s.method("editMeter", r -> {
            JSONObject b = r.body;
            JSONObject m = meter(s, r, b.getString("MeterID"));
            if (m == null) {
                throw new ApiError(StubServer.ERR_TEXT, "表号不存在");
            }
            m.put("Name", b.getString("MeterName"));
            m.put("PriceID", b.getIntValue("PriceID"));
            m.put("PriceMul", b.getIntValue("PriceMul"));
            m.put("Tel", b.getString("Tel"));
            m.put("warmKwh", b.getFloatValue("warmKwh"));
            m.put("Note", b.getString("Remarks"));
            m.put("SellMin", b.getString("sellMin"));
            m.put("gtOn", b.getIntValue("gtOn"));
            m.put("gtOff", b.getIntValue("gtOff"));
            if (b.containsKey("UserID")) {
                setUser(s, m, b.getString("UserID"));
            }
            if (b.containsKey("group")) {
                m.put("group", b.getIntValue("group"));
            }
            if (b.containsKey("conn")) {
                m.put("metcon", b.getLong("conn"));
            }
            if (b.containsKey("wat2met")) {
                m.put("metsub", b.getLong("wat2met"));
            }
            return null;
        });
    }

    /** The rows of a table that belong to the logged-in account's owner. */
    static List<JSONObject> owned(StubServer s, String table, String ownerKey, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            if (r.account.getString("OwnerID").equals(((JSONObject) o).getString(ownerKey))) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    /** The meters the account sees: a tenant (accType 6) only its own. */
    static List<JSONObject> meters(StubServer s, Request r) {
        List<JSONObject> rows = owned(s, "meters", "ownerID", r);
        rows.removeIf(m -> r.account.getIntValue("AccType") == 6 && m.getIntValue("UserID") != r.account.getIntValue("ID"));
        return rows;
    }

    static JSONObject meter(StubServer s, Request r, String id) {
        for (JSONObject m : owned(s, "meters", "ownerID", r)) {
            if (m.getString("MeterID").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Orders rows as SortActivity and SortGroupActivity name the orders: 1 and 2 by id up and down, 3 and 4 by name up and down, 0 as they are. */
    static void sort(List<JSONObject> rows, int order, String idKey, String nameKey) {
        Comparator<JSONObject> byId = Comparator.comparingLong(o -> o.getLongValue(idKey));
        Comparator<JSONObject> byName = Comparator.comparing(o -> o.getString(nameKey));
        if (order > 0) {
            rows.sort(order == 1 ? byId : order == 2 ? byId.reversed() : order == 3 ? byName : byName.reversed());
        }
    }

    /** The list tab a meter shows in: 0 prepaid, 1 postpaid, 3 shared (models 3 and 4). */
    static int tab(JSONObject m) {
        return Math.min(m.getIntValue("meterModel"), 3);
    }

    /** Binds a meter to a user by its index (0: none). */
    static void setUser(StubServer s, JSONObject m, String userId) {
        JSONObject user = Methods.find(s, "users", "Station_index", userId);
        m.put("UserID", Long.parseLong(userId));
        m.put("userName", user == null ? "" : user.getString("Name"));
    }

    /** A meter row in MeterResponseSimple's one-letter keys. */
    static JSONObject simple(JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.put("i", m.getLong("MeterID"));
        o.put("n", m.getString("Name"));
        o.put("w", m.getFloatValue("warmKwh"));
        o.put("m", m.getIntValue("meterModel"));
        o.put("g", m.getIntValue("group"));
        o.put("e", m.getFloatValue("s_enablekwh"));
        o.put("t", m.getFloatValue("s_totalkwh"));
        o.put("p", m.getFloatValue("temper"));
        o.put("x", m.getIntValue("xinhao"));
        o.put("s", m.getIntValue("s"));
        o.put("l", m.getIntValue("isLovest"));
        o.put("c", m.getIntValue("PriceID"));
        o.put("r", m.getIntValue("s_rs"));
        o.put("a", m.getIntValue("steal"));
        o.put("tm", m.getFloatValue("tom"));
        o.put("em", m.getFloatValue("enm"));
        o.put("pim", m.getIntValue("priceInMet"));
        return o;
    }
}
