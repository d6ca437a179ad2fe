/*
 * Methods of the stand-in server for rooms and rental: the room list, add, detail, edit and rent
 * out, check out with its bill, delete, the room's power and water, the tenant's agreement, a
 * room's meters, locks and gas, rent history, room records and orders. Rooms (table rooms) carry
 * the ids of their meters in "mets"; rent payments (roomSells) answer both a room's history and the
 * orders by month; renting out and checking out add a room record (roomRecords). The room's gas
 * meters (gas_list) are GasSimSmsMethods'; the lock Methods a room's check-out, tenant change and
 * delete call are LockMethods'.
 * It computes nothing beyond what is stored: a bill and a record copy the room's and its meters'
 * stored values.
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

class RoomMethods {

    static void register(StubServer s) {
        // t 1 rented, 0 vacant; ckv searches name, building and tenant. A tenant sees only his rooms.
        s.method("getRoomsList", r -> {
            String ckv = r.body.getString("ckv") == null ? "" : r.body.getString("ckv");
            JSONArray value = new JSONArray();
            for (JSONObject room : owned(s, "rooms", r)) {
                boolean mine = r.account.getIntValue("AccType") != 6 || room.getIntValue("userid") == r.account.getIntValue("ID");
                if (mine && room.getIntValue("haveRent") == r.body.getIntValue("t")
                        && (room.getString("nam") + room.getString("town") + room.getString("userN")).contains(ckv)) {
                    value.add(room);
                }
            }
            return value;
        });
        s.method("addRoom", r -> {
            if (r.body.getString("nam").isEmpty()) {
                throw new ApiError(StubServer.ERR_TEXT, "房间名称不能为空");
            }
            String today = now().substring(0, 10);
            JSONObject room = new JSONObject(true);
            room.put("ownerid", r.account.getInteger("OwnerID"));
            room.put("idx", s.nextId("rooms", "idx"));
            room.put("nam", r.body.getString("nam"));
            room.put("town", r.body.getString("town"));
            room.put("city", "");
            room.put("haveRent", 0);
            room.put("userid", 0);
            for (String key : new String[]{"userN", "userNam", "userTel", "userCard", "userAddr", "user_n", "user_t", "feeOth", "agreeMent", "agreeMentNew"}) {
                room.put(key, "");
            }
            for (String key : new String[]{"fee", "period", "pledge", "pledge_need", "canpay", "warmDayCnt", "dueOn", "dueOff", "buyfee", "leftfee"}) {
                room.put(key, 0);
            }
            for (String key : new String[]{"rentDue", "inDate", "haverentDate", "ckout"}) {
                room.put(key, today);
            }
            room.put("creatTime", now());
            room.put("rent_unit", 1);
            room.put("isRead", -1);
            room.put("mets", new JSONArray());
            s.table("rooms").add(room);
            return null;
        });
        s.method("getRoomMsgById", r -> room(s, r, r.body.get("rI")));
        // Terms and tenant; needRent 1 rents the room out from inDate (rent due from that day on).
        s.method("editRoom", r -> {
            JSONObject b = r.body;
            JSONObject room = room(s, r, b.get("rI"));
            JSONObject user = Methods.find(s, "users", "Station_index", b.getInteger("userid"));
            room.put("town", b.getString("town"));
            room.put("nam", b.getString("rN"));
            room.put("fee", b.getInteger("fee"));
            room.put("feeOth", b.getJSONArray("feeoth") == null || b.getJSONArray("feeoth").isEmpty() ? "" : b.getJSONArray("feeoth").toJSONString());
            room.put("period", b.getInteger("period"));
            room.put("pledge_need", b.getInteger("pledge"));
            room.put("rent_unit", b.getInteger("rent_unit"));
            room.put("userid", b.getIntValue("userid"));
            room.put("userN", user == null ? "" : user.getString("Name"));
            room.put("canpay", b.getInteger("canpay"));
            room.put("dueOn", b.getInteger("dueon"));
            room.put("dueOff", b.getInteger("dueoff"));
            room.put("warmDayCnt", b.getInteger("warmdaycnt"));
            for (String key : new String[]{"userNam", "userTel", "userCard", "userAddr", "agreeMent", "agreeMentNew"}) {
                room.put(key, b.getString(key));
            }
            room.put("isRead", b.getInteger("isread"));
            room.put("ckout", b.getString("outTime"));
            if (b.getIntValue("needRent") == 1) {
                room.put("haveRent", 1);
                room.put("pledge", 0);
                room.put("inDate", b.getString("inDate"));
                room.put("haverentDate", b.getString("inDate"));
                room.put("rentDue", b.getString("inDate"));
                addRecord(s, room, 1);
            }
            return null;
        });
        // The app sends it to check a tenant out (rent 0): the room is vacant again; the answer is the bill.
        s.method("setCheckInOut", r -> {
            JSONObject room = room(s, r, r.body.get("rI"));
            room.put("haveRent", 0);
            JSONObject bill = new JSONObject(true);
            bill.put("inTime", room.getString("inDate"));
            bill.put("leftfee", room.getFloatValue("leftfee"));
            bill.put("pledge", room.getIntValue("pledge"));
            // Over the room's meters, in pairs (electric, water): kWh or m3 left, used, money left.
            float[] sums = new float[6];
            int warms = 0;
            for (JSONObject met : roomMeters(s, room)) {
                int w = met.getIntValue("MeterType") == 0 ? 1 : 0;
                sums[w] += met.getFloatValue("s_enablekwh");
                sums[2 + w] += met.getFloatValue("s_totalkwh");
                sums[4 + w] += met.getFloatValue("enm");
                warms += met.getFloatValue("s_enablekwh") < met.getFloatValue("warmKwh") ? 1 : 0;
            }
            bill.put("leftKwh", sums[0]);
            bill.put("leftM3", sums[1]);
            bill.put("useKwh", sums[2]);
            bill.put("useM3", sums[3]);
            bill.put("leftKwhMoney", sums[4]);
            bill.put("leftM3Money", sums[5]);
            bill.put("warms", warms);
            JSONObject record = addRecord(s, room, 0);
            record.put("inTime", room.getString("inDate"));
            record.put("outTime", record.getString("createTime"));
            JSONArray mets = new JSONArray();
            for (JSONObject met : roomMeters(s, room)) {
                JSONObject m = new JSONObject(true);
                m.put("metid", met.get("MeterID"));
                m.put("Name", met.get("Name"));
                m.put("MeterModel", met.get("meterModel"));
                // the readings at check-in are not kept: the totals start from now
                m.put("dt0", room.getString("inDate"));
                m.put("tok0", met.get("s_totalkwh"));
                m.put("dt", met.get("s_datetime"));
                m.put("tok", met.get("s_totalkwh"));
                m.put("enk", met.get("s_enablekwh"));
                m.put("oldUsed", 0);
                JSONObject price = Methods.find(s, "prices", "PriceID", met.get("PriceID"));
                m.put("price", price == null ? 0 : price.get("Price"));
                mets.add(m);
            }
            record.put("mets", mets);
            for (String key : new String[]{"userN", "userNam", "userTel", "userCard", "userAddr", "agreeMent", "agreeMentNew"}) {
                room.put(key, "");
            }
            room.put("userid", 0);
            room.put("pledge", 0);
            room.put("isRead", -1);
            return bill;
        });
        s.method("deleteRoom", r -> {
            s.table("rooms").remove(room(s, r, r.body.get("id")));
            return null;
        });
        // val 1 cuts the room's meters off (s_rs 1), 2 switches them on again (s_rs 0).
        s.method("setRoomRelay", r -> {
            for (JSONObject met : roomMeters(s, room(s, r, r.body.get("rid")))) {
                met.put("s_rs", r.body.getIntValue("val") == 1 ? 1 : 0);
            }
            return null;
        });
        s.method("userAgreeMent", r -> {
            room(s, r, r.body.get("rid")).put("isRead", 1);
            return null;
        });
        // The rent payments of a room (roomId) or of one tenancy (rcdId, the check-in record).
        s.method("getRoomSellHis", r -> {
            JSONArray value = new JSONArray();
            for (JSONObject sell : owned(s, "roomSells", r)) {
                if (r.body.getIntValue("roomId") == 0 ? sell.getIntValue("rcdId") == r.body.getIntValue("rcdId")
                        : sell.getIntValue("roomId") == r.body.getIntValue("roomId")) {
                    value.add(sell);
                }
            }
            return value;
        });
        s.method("getRoomOrder", r -> {
            JSONArray value = new JSONArray();
            for (JSONObject sell : owned(s, "roomSells", r)) {
                if (inRange(sell.getString("createTime"), r.body) && (r.account.getIntValue("AccType") != 6
                        || sell.getIntValue("userId") == r.account.getIntValue("ID"))) {
                    value.add(sell);
                }
            }
            return value;
        });
        s.method("getRoomRecord", r -> {
            JSONArray value = new JSONArray();
            for (JSONObject record : owned(s, "roomRecords", r)) {
                if (inRange(record.getString("createTime"), r.body)) {
                    value.add(record);
                }
            }
            return value;
        });
        s.method("getRoomRecordMsg", r -> {
            for (JSONObject record : owned(s, "roomRecords", r)) {
                if (record.getIntValue("idx") == r.body.getIntValue("outRid")) {
                    return record;
                }
            }
            throw new ApiError(StubServer.ERR_TEXT, "记录不存在");
        });
        s.method("getRoomDevices", r -> new JSONArray(new ArrayList<>(roomMeters(s, room(s, r, r.body.get("rid"))))));
        // Meters of this room (s) and meters in no room (us), as {mI, mN}.
        s.method("getRoomDevicesSet", r -> {
            JSONObject room = room(s, r, r.body.get("rid"));
            JSONObject value = new JSONObject(true);
            value.put("s", new JSONArray());
            value.put("us", new JSONArray());
            for (JSONObject met : owned(s, "meters", r)) {
                JSONObject room0 = roomOf(s, met.getLong("MeterID"));
                if (room0 == null || room0 == room) {
                    JSONObject d = new JSONObject(true);
                    d.put("mI", met.get("MeterID"));
                    d.put("mN", met.get("Name"));
                    value.getJSONArray(room0 == null ? "us" : "s").add(d);
                }
            }
            return value;
        });
        s.method("setRoomDevicesSet", r -> {
            JSONArray mets = room(s, r, r.body.get("rI")).getJSONArray("mets");
            for (Object id : r.body.getJSONArray("s")) {
                if (!mets.contains(id) && roomOf(s, ((Number) id).longValue()) == null) {
                    mets.add(id);
                }
            }
            mets.removeAll(r.body.getJSONArray("us"));
            return null;
        });
    }

    /** The rows of a table kept by the logged-in account's owner (key ownerid, ownerID or OwnerID). */
    static List<JSONObject> owned(StubServer s, String table, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            JSONObject row = (JSONObject) o;
            Integer owner = row.containsKey("ownerid") ? row.getInteger("ownerid")
                    : row.containsKey("ownerID") ? row.getInteger("ownerID") : row.getInteger("OwnerID");
            if (r.account.getInteger("OwnerID").equals(owner)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static JSONArray rows(List<?> rows, String key, Object value) {
        JSONArray found = new JSONArray();
        for (Object o : rows) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                found.add(o);
            }
        }
        return found;
    }

    static JSONObject room(StubServer s, Request r, Object idx) throws ApiError {
        JSONArray found = rows(owned(s, "rooms", r), "idx", idx);
        if (found.isEmpty()) {
            throw new ApiError(StubServer.ERR_TEXT, "房间不存在");
        }
        return found.getJSONObject(0);
    }

    /** The room a meter is linked to, or null. */
    static JSONObject roomOf(StubServer s, long meterId) {
        for (Object o : s.table("rooms")) {
            for (Object id : ((JSONObject) o).getJSONArray("mets")) {
                if (((Number) id).longValue() == meterId) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    static List<JSONObject> roomMeters(StubServer s, JSONObject room) {
        List<JSONObject> mets = new ArrayList<>();
        for (Object o : s.table("meters")) {
            if (roomOf(s, ((JSONObject) o).getLongValue("MeterID")) == room) {
                mets.add((JSONObject) o);
            }
        }
        return mets;
    }

    /** A room record of a check-in (outIn 1) or check-out (0), copied from the room. */
    static JSONObject addRecord(StubServer s, JSONObject room, int outIn) {
        JSONObject record = new JSONObject(true);
        record.put("ownerid", room.get("ownerid"));
        record.put("idx", s.nextId("roomRecords", "idx"));
        record.put("roomIdx", room.get("idx"));
        for (String key : new String[]{"city", "town", "nam", "ckout", "fee", "leftfee", "period", "pledge", "pledge_need"}) {
            record.put(key, room.get(key));
        }
        record.put("createTime", now());
        record.put("outIn", outIn);
        s.table("roomRecords").add(record);
        return record;
    }

    /** Whether a time lies in the body's st..et (compared as text, et to its own length). */
    static boolean inRange(String time, JSONObject body) {
        String et = body.getString("et");
        return time.compareTo(body.getString("st")) >= 0
                && time.substring(0, Math.min(time.length(), et.length())).compareTo(et) <= 0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
