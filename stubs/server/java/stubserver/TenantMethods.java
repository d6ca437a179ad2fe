/*
 * The stand-in's Methods for the owner's users (tenants and sub-admins), a sub-admin's permissions
 * and groups, meter groups, and prices (flat and multi-rate). A user is a "users" row whose
 * Station_index is the ID of its "accounts" row (its log-in), and the two are kept in step. Which
 * sub-admin serves which group is the "salerGroups" table (sid, gid). Each Method answers only the
 * rows of the logged-in account's owner.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class TenantMethods {
    /** The password a reset gives. */
    static final String RESET_PSW = "123456";
    /** A sub-admin's permission flags (the app's PersonLimit) and payby; a new sub-admin has all 0. */
    static final String LIMIT_KEYS = "home home_selhis home_chart home_editpsw home_editpay home_edituser user user_add"
            + " user_edit user_bind user_del user_rst group group_add group_edit group_del group_bind ele ele_add ele_edit"
            + " ele_del ele_sell ele_clear ele_ratio ele_sellhis ele_orderhis ele_instant ele_pwgt ele_setpub ele_setuser"
            + " ele_pubhis ele_on ele_off wat wat_add wat_edit wat_del wat_sell wat_clear wat_sellhis wat_orderhis"
            + " wat_setpub wat_setuser wat_pubhis wat_on wat_off room room_add room_edit room_del room_dev room_devset"
            + " room_checkin room_checkout room_sellhis room_sell room_unout room_out room_bill room_recod price"
            + " price_add price_edit price_del payby";

    static void register(StubServer s) {
        // users: typ 6 tenants, 3 sub-admins; ckv searches name, account and phone
        s.method("getUsers", r -> {
            String typ = r.body.getString("typ"), ckv = r.body.getString("ckv") == null ? "" : r.body.getString("ckv");
            JSONArray value = new JSONArray();
            for (JSONObject u : owned(s, "users", r)) {
                if ((typ == null || typ.equals("-1") || typ.equals(u.getString("UserType")))
                        && (u.getString("Name") + u.getString("adminID") + u.getString("Tel")).contains(ckv)) {
                    value.add(u);
                }
            }
            return value;
        });
        s.method("addUser", r -> {
            String login = r.body.getString("uI");
            if (Methods.find(s, "accounts", "LoginID", login) != null) {
                throw new ApiError(StubServer.ERR_TEXT, "账号已存在");
            }
            int id = Math.max(s.nextId("users", "Station_index"), s.nextId("accounts", "ID"));
            JSONObject user = new JSONObject(true);
            user.put("Station_index", id);
            user.put("UserType", r.body.getString("uT"));
            user.put("CreateTime", now());
            user.put("LastTime", now());
            user.put("OwnerID", owner(r));
            user.put("isDelete", 0);
            JSONObject account = (JSONObject) r.account.clone();
            account.put("ID", id);
            account.put("AccType", r.body.getInteger("uT"));
            account.put("NoticeText", "");
            account.remove("personLimit");
            if ("3".equals(r.body.getString("uT"))) {
                account.put("personLimit", limits(new JSONObject()));
            }
            s.table("users").add(user);
            s.table("accounts").add(account);
            editUser(s, user, r.body);
            return id;
        });
        s.method("editUser", r -> {
            editUser(s, one(s, "users", r, "Station_index", r.body.get("id")), r.body);
            return null;
        });
        // the reset password is not sent back: a null value means done
        s.method("rstPsw", r -> {
            account(s, one(s, "users", r, "Station_index", r.body.get("uI"))).put("psw", RESET_PSW);
            return null;
        });
        s.method("deleteUser", r -> {
            JSONArray value = deleteRows(s, "users", r, "Station_index");
            for (Object id : r.body.getJSONArray("id")) {
                JSONObject account = Methods.find(s, "accounts", "ID", id);
                s.table("accounts").remove(account);
                s.endSessions(account);
                s.table("salerGroups").removeIf(o -> id.toString().equals(((JSONObject) o).getString("sid")));
            }
            return value;
        });
        // meters linked to a user ("s") and meters linked to no one ("us")
        s.method("link2MetersList", r -> {
            JSONArray linked = new JSONArray(), free = new JSONArray();
            String user = r.body.getString("userid");
            for (JSONObject m : owned(s, "meters", r)) {
                JSONObject row = new JSONObject(true);
                row.put("mI", m.getString("MeterID"));
                row.put("mN", m.getString("Name"));
                if (user.equals(m.getString("UserID"))) {
                    linked.add(row);
                } else if (m.getIntValue("UserID") == 0) {
                    free.add(row);
                }
            }
            JSONObject value = new JSONObject(true);
            value.put("s", linked);
            value.put("us", free);
            return value;
        });
        s.method("link2Meter", r -> {
            JSONObject user = one(s, "users", r, "Station_index", r.body.get("uI"));
            for (Object id : r.body.getJSONArray("s")) {
                JSONObject m = one(s, "meters", r, "MeterID", id);
                m.put("UserID", user.getInteger("Station_index"));
                m.put("userName", user.getString("Name"));
            }
            for (Object id : r.body.getJSONArray("us")) {
                JSONObject m = one(s, "meters", r, "MeterID", id);
                if (user.getString("Station_index").equals(m.getString("UserID"))) {
                    m.put("UserID", 0);
                    m.put("userName", "");
                }
            }
            return null;
        });
        s.method("getPersonLimit", r -> {
            JSONObject account = account(s, one(s, "users", r, "Station_index", r.body.get("station")));
            return limits(account.getJSONObject("personLimit"));
        });
        s.method("setPersonLimit", r -> {
            JSONObject account = account(s, one(s, "users", r, "Station_index", r.body.get("station")));
            JSONObject limit = new JSONObject(true);
            for (String key : LIMIT_KEYS.split(" ")) {
                limit.put(key, r.body.getIntValue(key));
            }
            account.put("personLimit", limit);
            return null;
        });

        // groups: "-1" holds the meters in alarm, "0" those in no group; cnt counts meters by kind
        // (m electric, w water) and model (prepaid, p postpaid, f freeze)
        s.method("addGroup", r -> {
            JSONObject g = new JSONObject(true);
            g.put("ownerID", owner(r));
            g.put("idx", s.nextId("groups", "idx"));
            g.put("name", groupName(r));
            s.table("groups").add(g);
            return g.getInteger("idx");
        });
        s.method("editGroup", r -> {
            one(s, "groups", r, "idx", r.body.get("id")).put("name", groupName(r));
            return null;
        });
        // meters of a deleted group go to no group
        s.method("deleteGroup", r -> {
            s.table("groups").remove(one(s, "groups", r, "idx", r.body.get("id")));
            s.table("salerGroups").removeIf(o -> r.body.getString("id").equals(((JSONObject) o).getString("gid")));
            for (JSONObject m : owned(s, "meters", r)) {
                if (r.body.getString("id").equals(m.getString("group"))) {
                    m.put("group", 0);
                }
            }
            return null;
        });
        s.method("getAllSaler", r -> {
            JSONArray value = new JSONArray();
            for (JSONObject u : owned(s, "users", r)) {
                if ("3".equals(u.getString("UserType"))) {
                    value.add(new JSONObject(true).fluentPut("sid", u.get("Station_index"))
                            .fluentPut("nam", u.get("Name")).fluentPut("lid", u.get("adminID")));
                }
            }
            return value;
        });
        s.method("getSalerForGroup", r -> links(s, r, "gid", "sid"));
        s.method("setSalerForGroup", r -> setLinks(s, r, "gid", "sid"));
        s.method("getGroupForSaler", r -> links(s, r, "sid", "gid"));
        s.method("setGroupForSaler", r -> setLinks(s, r, "sid", "gid"));

        // flat prices: ptype 1 electricity, 2 water, 3 time-based; -1 all
        s.method("getPrices", r -> {
            int ptype = r.body.containsKey("ptype") ? r.body.getIntValue("ptype") : -1;
            JSONArray value = new JSONArray();
            for (JSONObject p : owned(s, "prices", r)) {
                if (ptype <= 0 || p.getIntValue("priceType") == ptype) {
                    value.add(p);
                }
            }
            return value;
        });
        s.method("addPrice", r -> {
            JSONObject p = new JSONObject(true);
            p.put("ownerID", owner(r));
            p.put("PriceID", s.nextId("prices", "PriceID"));
            p.put("priceType", r.body.getInteger("Ptype"));
            p.put("CreateTime", now());
            p.put("PriceInfo", "");
            s.table("prices").add(editPrice(p, r.body));
            return p.getInteger("PriceID");
        });
        s.method("editPrice", r -> {
            editPrice(one(s, "prices", r, "PriceID", r.body.get("PriceID")), r.body);
            return null;
        });
        // a price that meters use stays: its entry answers "code#text"
        s.method("deletePrice", r -> {
            JSONArray value = new JSONArray();
            for (Object id : r.body.getJSONArray("id")) {
                JSONObject p = one(s, "prices", r, "PriceID", id);
                boolean used = owned(s, "meters", r).stream().anyMatch(m -> id.toString().equals(m.getString("PriceID")));
                if (!used) {
                    s.table("prices").remove(p);
                }
                value.add(new JSONObject(true).fluentPut("id", id)
                        .fluentPut("value", used ? StubServer.ERR_TEXT + "#单价正被电表使用" : (Object) 200));
            }
            return value;
        });

        // multi-rate prices: ptype 0 tiers, 1 time-of-use, 2 both
        s.method("getPriceMul", r -> owned(s, "priceMuls", r));
        // the price with the meters that use it
        s.method("getPriceMulMsg", r -> {
            JSONObject p = (JSONObject) one(s, "priceMuls", r, "idx", r.body.get("pid")).clone();
            JSONArray mts = new JSONArray();
            for (JSONObject m : owned(s, "meters", r)) {
                if (p.getString("idx").equals(m.getString("PriceMul"))) {
                    mts.add(new JSONObject(true).fluentPut("MeterID", m.get("MeterID")).fluentPut("Name", m.get("Name")));
                }
            }
            p.put("mts", mts);
            return p;
        });
        s.method("addPriceMul", r -> {
            JSONObject p = new JSONObject(true);
            p.put("ownerID", owner(r));
            p.put("idx", s.nextId("priceMuls", "idx"));
            s.table("priceMuls").add(editPriceMul(p, r.body));
            return p.getInteger("idx");
        });
        s.method("editPriceMul", r -> {
            editPriceMul(one(s, "priceMuls", r, "idx", r.body.get("pidx")), r.body);
            return null;
        });
        s.method("deletePriceMul", r -> deleteRows(s, "priceMuls", r, "idx"));
    }

    static int owner(Request r) {
        return r.account.getInteger("OwnerID");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The rows of a table that belong to the account's owner (key ownerID, OwnerID or ownerid). */
    static List<JSONObject> owned(StubServer s, String table, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            JSONObject row = (JSONObject) o;
            Integer owner = row.containsKey("ownerID") ? row.getInteger("ownerID")
                    : row.containsKey("OwnerID") ? row.getInteger("OwnerID") : row.getInteger("ownerid");
            if (owner != null && owner == owner(r)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The owner's row whose key equals the value; an error if there is none. */
    static JSONObject one(StubServer s, String table, Request r, String key, Object value) throws ApiError {
        for (JSONObject row : owned(s, table, r)) {
            if (value != null && value.toString().equals(row.getString(key))) {
                return row;
            }
        }
        throw new ApiError(StubServer.ERR_TEXT, "记录不存在");
    }

    /** Deletes the owner's rows whose key is in the body's "id" array; answers each id with 200. */
    static JSONArray deleteRows(StubServer s, String table, Request r, String key) throws ApiError {
        JSONArray value = new JSONArray();
        for (Object id : r.body.getJSONArray("id")) {
            s.table(table).remove(one(s, table, r, key, id));
            value.add(new JSONObject(true).fluentPut("id", id).fluentPut("value", 200));
        }
        return value;
    }

    /** A user's log-in account. */
    static JSONObject account(StubServer s, JSONObject user) throws ApiError {
        JSONObject account = Methods.find(s, "accounts", "ID", user.get("Station_index"));
        if (account == null) {
            throw new ApiError(StubServer.ERR_TEXT, "账户不存在");
        }
        return account;
    }

    /** Every permission flag, 0 where the given flags have none. */
    static JSONObject limits(JSONObject given) {
        JSONObject limit = new JSONObject(true);
        for (String key : LIMIT_KEYS.split(" ")) {
            limit.put(key, given == null ? 0 : given.getIntValue(key));
        }
        return limit;
    }

    /** Sets nick (uN), account (uI), phone and, when given, the password of a user and its account. */
    static void editUser(StubServer s, JSONObject user, JSONObject body) throws ApiError {
        JSONObject account = account(s, user), other = Methods.find(s, "accounts", "LoginID", body.getString("uI"));
        if (other != null && other != account) {
            throw new ApiError(StubServer.ERR_TEXT, "账号已存在");
        }
        user.put("Name", body.getString("uN"));
        user.put("adminID", body.getString("uI"));
        user.put("Tel", body.getString("tel"));
        account.put("Name", body.getString("uN"));
        account.put("LoginID", body.getString("uI"));
        account.put("Tel", body.getString("tel"));
        if (body.getString("psw") != null) {
            account.put("psw", body.getString("psw"));
        }
    }

    static String groupName(Request r) throws ApiError {
        String name = r.body.getString("name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(StubServer.ERR_TEXT, "分组名称不能为空");
        }
        return name;
    }

    /** [{to: id}] for each salerGroups row whose "from" is the body's. */
    static JSONArray links(StubServer s, Request r, String from, String to) {
        JSONArray value = new JSONArray();
        for (JSONObject l : owned(s, "salerGroups", r)) {
            if (r.body.getString(from).equals(l.getString(from))) {
                value.add(new JSONObject(true).fluentPut(to, l.get(to)));
            }
        }
        return value;
    }

    /** Replaces the salerGroups rows of the body's "from" with one for each id in "ary". */
    static Object setLinks(StubServer s, Request r, String from, String to) {
        s.table("salerGroups").removeIf(o -> owned(s, "salerGroups", r).contains(o)
                && r.body.getString(from).equals(((JSONObject) o).getString(from)));
        for (Object id : r.body.getJSONArray("ary")) {
            s.table("salerGroups").add(new JSONObject(true).fluentPut("ownerID", owner(r))
                    .fluentPut(from, r.body.getInteger(from)).fluentPut(to, id));
        }
        return null;
    }

    static JSONObject editPrice(JSONObject p, JSONObject body) {
        for (String key : "PriceName Price Pnote PriceOth PriceOth2 PriceOthN PriceOthN2".split(" ")) {
            p.put(key, body.get(key));
        }
        p.put("ChangeTime", now());
        return p;
    }

    /** Stores name (pn), type (pt) and the rates as the editor loads them: tiers numbered, holidays as numbers. */
    static JSONObject editPriceMul(JSONObject p, JSONObject body) {
        for (String key : "ps zday zend zhol hols p1 p2 p3 p4".split(" ")) {
            p.remove(key);
        }
        p.put("pnam", body.getString("pn"));
        p.put("ptype", body.getInteger("pt"));
        p.put("ChangeTime", now());
        for (String key : "ps zday zend zhol p1 p2 p3 p4".split(" ")) {
            if (body.containsKey(key)) {
                p.put(key, body.get(key));
            }
        }
        if (p.containsKey("ps")) {
            for (int i = 0; i < p.getJSONArray("ps").size(); i++) {
                p.getJSONArray("ps").getJSONObject(i).put("leve", i + 1);
            }
        }
        if (body.containsKey("hols")) {
            JSONArray hols = new JSONArray();
            body.getJSONArray("hols").forEach(h -> hols.add(Integer.valueOf(h.toString())));
            p.put("hols", hols);
        }
        return p;
    }
}
