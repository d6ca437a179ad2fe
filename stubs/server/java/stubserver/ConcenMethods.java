/*
 * The concentrator Methods of the stand-in server. Tables: concens (the owner's concentrators, in the
 * short keys of ConcensListResponse), concenMeters (which meter a concentrator reads: cI, mI, and the
 * meter's status s and account state a as the concentrator last reported them) and concenDifmetlog
 * (meters added under or removed from a collecting concentrator, "107" ids).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import stubserver.StubServer.ApiError;

class ConcenMethods {

    static void register(StubServer s) {
        s.method("getConcensList", r -> {
            JSONObject value = new JSONObject();
            value.put("d", own(s, "concens", r, r.body.getString("ckv"), "i", "n"));
            return value;
        });
        s.method("concenAdd", r -> {
            String id = r.body.getString("cI");
            if (Methods.find(s, "concens", "i", id) != null) {
                throw new ApiError(StubServer.ERR_TEXT, "集中器" + id + "已被添加");
            }
            String type = id.substring(0, 3);
            JSONObject row = new JSONObject(true);
            row.put("ownerID", r.account.getInteger("OwnerID"));
            row.put("i", Long.parseLong(id));
            row.put("n", r.body.getString("cN"));
            row.put("c", "");
            row.put("contp", type.equals("101") ? 2 : type.equals("107") ? 3 : type.equals("100") || type.equals("102") ? 1 : 0);
            row.put("p", 0);
            row.put("s", 3);
            row.put("t", r.body.getString("note"));
            row.put("x", 0);
            s.table("concens").add(row);
            return id;
        });
        s.method("concenEdit", r -> {
            JSONObject row = concen(s, r, r.body.getString("cI"));
            row.put("n", r.body.getString("cN"));
            row.put("t", r.body.getString("note"));
            return row.getString("i");
        });
        s.method("concenDelete", r -> {
            for (Object id : r.body.getJSONArray("id")) {
                JSONObject row = concen(s, r, id.toString());
                s.table("concens").remove(row);
                s.table("concenMeters").removeIf(o -> id.toString().equals(((JSONObject) o).getString("cI")));
            }
            return r.body.getJSONArray("id").size();
        });
        // s: the meters this concentrator reads; us: the owner's meters no concentrator reads (a
        // collecting concentrator's meters are added one by one on their own screen, so none).
        s.method("getMetForConcens", r -> {
            String cid = concen(s, r, r.body.getString("cid")).getString("i");
            JSONArray bound = new JSONArray();
            JSONArray free = new JSONArray();
            for (Object o : own(s, "meters", r, "")) {
                JSONObject meter = (JSONObject) o;
                JSONObject link = Methods.find(s, "concenMeters", "mI", meter.getLong("MeterID"));
                JSONObject row = new JSONObject(true);
                row.put("mI", meter.getLong("MeterID"));
                row.put("mN", meter.getString("Name"));
                if (link != null && cid.equals(link.getString("cI"))) {
                    row.put("s", link.getInteger("s"));
                    row.put("a", link.getInteger("a"));
                    bound.add(row);
                } else if (link == null && !cid.startsWith("107")) {
                    free.add(row);
                }
            }
            JSONObject value = new JSONObject(true);
            value.put("s", bound);
            value.put("us", free);
            return value;
        });
        // The concentrator took the list: the meters of s answer through it (online, valve on).
        s.method("setMetToConcens", r -> {
            String cid = concen(s, r, r.body.getString("cI")).getString("i");
            s.table("concenMeters").removeIf(o -> cid.equals(((JSONObject) o).getString("cI"))
                    && r.body.getJSONArray("us").toJavaList(String.class).contains(((JSONObject) o).getString("mI")));
            for (Object id : r.body.getJSONArray("s")) {
                JSONObject meter = Methods.find(s, "meters", "MeterID", id);
                if (meter == null || !meter.getString("ownerID").equals(r.account.getString("OwnerID"))) {
                    throw new ApiError(StubServer.ERR_TEXT, "表" + id + "不存在");
                }
                if (Methods.find(s, "concenMeters", "mI", id) == null) {
                    link(s, cid, meter.getLong("MeterID"));
                }
            }
            return r.body.getJSONArray("s").size();
        });
        // A meter under a collecting concentrator: the server gives it a new id (2075...).
        s.method("concenAdddifmet", r -> {
            JSONObject body = r.body;
            String cid = concen(s, r, body.getString("conid")).getString("i");
            long mid = 20750000000L;
            for (Object o : s.table("concenDifmetlog")) {
                JSONObject log = (JSONObject) o;
                if (cid.equals(log.getString("concenid")) && body.getString("serid").equals(log.getString("serid"))
                        && Methods.find(s, "meters", "MeterID", log.getString("metid")) != null) {
                    throw new ApiError(StubServer.ERR_TEXT, "表" + log.getString("serid") + "已在该集中器下");
                }
                mid = Math.max(mid, log.getLongValue("metid"));
            }
            mid++;
            JSONObject meter = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) s.table("meters").get(0)).entrySet()) {
                meter.put(e.getKey(), e.getValue() instanceof Number ? 0 : e.getValue() instanceof String ? "" : e.getValue());
            }
            meter.put("ownerID", r.account.getInteger("OwnerID"));
            meter.put("MeterID", mid);
            meter.put("Name", body.getString("metnam"));
            meter.put("Tel", body.getString("tel"));
            meter.put("Note", body.getString("note"));
            meter.put("MeterType", body.getIntValue("mettp") == 5 ? 0 : 1);
            meter.put("meterModel", body.getIntValue("metmodel"));
            meter.put("PriceID", body.getIntValue("priceid"));
            meter.put("warmKwh", body.getDoubleValue("warmKwh"));
            s.table("meters").add(meter);
            link(s, cid, mid);
            JSONObject log = new JSONObject(true);
            log.put("ownerID", r.account.getInteger("OwnerID"));
            log.put("tp", 1);
            log.put("metid", String.valueOf(mid));
            log.put("nam", body.getString("metnam"));
            log.put("note", body.getString("note"));
            log.put("concenid", cid);
            log.put("serid", body.getString("serid"));
            log.put("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.table("concenDifmetlog").add(log);
            JSONObject value = new JSONObject();
            value.put("mid", String.valueOf(mid));
            return value;
        });
        s.method("metConcenDifmetlog", r -> own(s, "concenDifmetlog", r, r.body.getString("ckv"), "metid", "nam", "concenid", "serid"));
    }

    /** The rows of the account's owner whose given keys contain the search text (all for none). */
    static JSONArray own(StubServer s, String table, StubServer.Request r, String ckv, String... keys) {
        JSONArray rows = new JSONArray();
        for (Object o : s.table(table)) {
            JSONObject row = (JSONObject) o;
            if (row.getString("ownerID").equals(r.account.getString("OwnerID"))
                    && (ckv == null || ckv.isEmpty() || Arrays.stream(keys).anyMatch(k -> String.valueOf(row.get(k)).contains(ckv)))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The owner's concentrator of the id, or the server's error. */
    static JSONObject concen(StubServer s, StubServer.Request r, String id) throws ApiError {
        for (Object o : own(s, "concens", r, "")) {
            if (((JSONObject) o).getString("i").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(StubServer.ERR_TEXT, "集中器" + id + "不存在");
    }

    static void link(StubServer s, String cid, long mid) {
        JSONObject link = new JSONObject(true);
        link.put("cI", Long.parseLong(cid));
        link.put("mI", mid);
        link.put("s", 3);
        link.put("a", 0);
        s.table("concenMeters").add(link);
    }
}
