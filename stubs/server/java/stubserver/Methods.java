/*
 * The Methods of the stand-in server (see StubServer): log-in and session, the home summary and the
 * push URL (push registration and the update check). Each answers from the seed data in memory, in
 * the shape the app's classes read.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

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
        s.method("getSumm", r -> {
            JSONObject summary = find(s, "summary", "ownerID", r.account.getInteger("OwnerID"));
            return summary == null ? new JSONObject() : summary;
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
