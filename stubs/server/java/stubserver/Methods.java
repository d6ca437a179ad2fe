/*
 * The Methods of the stand-in server (see StubServer): log-in and session, the home summary and the
 * push URL (push registration and the update check). Each answers from the seed data in memory, in
 * the shape the app's classes read; the summary is counted from the meters, rooms and news.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Answer;
import stubserver.StubServer.ApiError;

class Methods {

    static void register(StubServer s) {
        s.openMethod("login", r -> {
            JSONObject account = find(s, "accounts", "LoginID", r.body.getString("nam"));
            if (account == null || !account.getString("psw").equals(r.body.getString("psw"))) {
                throw new ApiError(StubServer.ERR_TEXT, "账号或密码错误");
            }
            JSONObject value = (JSONObject) account.clone();
            value.remove("psw");
            value.put("apiKey", s.newSession(account));
            return value;
        });
        // The home figures from the meters, rooms and news the account sees: a sub-admin the meters
        // of its groups, a tenant its own meters and rooms. Index 0 electricity, 1 water.
        s.method("getSumm", r -> {
            int accType = r.account.getIntValue("AccType");
            List<String> groups = new ArrayList<>();
            for (JSONObject link : MeterMethods.owned(s, "salerGroups", "ownerID", r)) {
                if (link.getIntValue("sid") == r.account.getIntValue("ID")) {
                    groups.add(link.getString("gid"));
                }
            }
            int[] meters = new int[2];
            float[] used = new float[2];
            for (JSONObject m : MeterMethods.meters(s, r)) {
                if (accType != 3 || groups.contains(m.getString("group"))) {
                    int w = m.getIntValue("MeterType") == 0 ? 1 : 0;
                    meters[w]++;
                    used[w] += m.getFloatValue("s_totalkwh");
                }
            }
            int[] rooms = new int[2];
            for (JSONObject room : MeterMethods.owned(s, "rooms", "ownerid", r)) {
                if (accType != 6 || room.getIntValue("userid") == r.account.getIntValue("ID")) {
                    rooms[room.getIntValue("haveRent") == 1 ? 0 : 1]++;
                }
            }
            int unread = 0;
            for (Object o : s.table("news")) {
                JSONObject news = (JSONObject) o;
                unread += r.account.getString("LoginID").equals(news.getString("loginid")) && news.getIntValue("readed") == 0 ? 1 : 0;
            }
            JSONObject summary = new JSONObject(true);
            summary.put("MetCnt", String.valueOf(meters[0]));
            summary.put("WatCnt", String.valueOf(meters[1]));
            summary.put("useKwh", String.format("%.2f", used[0]));
            summary.put("usem3", String.format("%.2f", used[1]));
            summary.put("getuiCnt", unread);
            summary.put("roomOutCnt", String.valueOf(rooms[0]));
            summary.put("roomUnoutCnt", String.valueOf(rooms[1]));
            return summary;
        });
        // Push client ids: status 1 registers the client for the account, 0 removes it. DeviceType
        // "2" is the update check instead: the app's versions ride in "val" beside the value.
        s.openMethod("/getui/getuiApi.ashx", r -> {
            JSONObject value = new JSONObject();
            value.put("idx", r.body.getInteger("idx"));
            if ("2".equals(r.body.getString("deviceType"))) {
                return new Answer(value).with("val", s.table("appVersions"));
            }
            JSONObject client = new JSONObject(true);
            client.put("id", r.body.getInteger("id"));
            client.put("clientid", r.body.getString("clientid"));
            client.put("deviceType", r.body.getString("deviceType"));
            s.table("pushClients").removeIf(o -> ((JSONObject) o).getString("clientid").equals(client.getString("clientid")));
            if ("1".equals(r.body.getString("status"))) {
                s.table("pushClients").add(client);
            }
            return value;
        });
        OtherMethods.register(s);
        AccountMethods.register(s);
        ConcenMethods.register(s);
        MeterMethods.register(s);
        DeviceDetailMethods.register(s);
        RoomMethods.register(s);
        LockMethods.register(s);
        TenantMethods.register(s);
        PayMethods.register(s);
        ShareMethods.register(s);
        HistoryMethods.register(s);
        LinkMethods.register(s);
        GasSimSmsMethods.register(s);
    }

    /** The first row of a table whose key equals the value, or null. */
    static JSONObject find(StubServer s, String table, String key, Object value) {
        for (Object row : s.table(table)) {
            JSONObject o = (JSONObject) row;
            if (value != null && value.toString().equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }
}
