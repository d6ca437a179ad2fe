/*
 * The smart-lock Methods of the stand-in server (tt_*): a room's locks, binding a new lock, its
 * status and settings, the signed remote unlock, its history, and its passcodes, fingerprints and
 * IC cards. Tables: locks (one row a lock, ttlocksResponse and ttlockStatusResponse fields, with
 * ownerid and rid), lockPasscodes, lockFingerprints, lockCards and lockRecords (keyed by lockId).
 * Times the app sends as "yyyy-MM-dd HH:mm:ss" are read in the account's UTC offset, in which the
 * app's "1970-01-01 08:00:00" is 0, i.e. no date (permanent). A name the app adds is stored with
 * the adder's tag "u<account id>t<account type>_" before it, as the app's lists read it.
 * Also the two room Methods the way to a room's locks needs (getRoomsList, getRoomMsgById).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.utils.AESUtil;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Random;
import java.util.TimeZone;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class LockMethods {
    /** Keys of the relay signature and of its answer: the app's own (LockDetailActivity). */
    private static final String SIGN_KEY = "<RELAY_SIGN_KEY>";
    private static final String ANSWER_KEY = "<RELAY_RESPONSE_KEY>";
    /** Record types of CommonUtils.getLockHistType: 1 unlock, 11 lock. */
    private static final int RECORD_UNLOCK = 1;
    private static final int RECORD_LOCK = 11;

    static void register(StubServer s) {
        s.method("tt_getLock_list", r -> {
            JSONArray out = new JSONArray();
            for (Object o : s.table("locks")) {
                JSONObject lock = (JSONObject) o;
                if (lock.getIntValue("ownerid") == owner(r) && lock.getIntValue("rid") == r.body.getIntValue("rid")) {
                    out.add(lock);
                }
            }
            return out;
        });
        // Binds a lock the app has just initialised: lockData is the lock's own data (URL-encoded).
        s.method("tt_getLock_init", r -> {
            JSONObject data = JSON.parseObject(decode(r.body.getString("lockData")));
            if (Methods.find(s, "locks", "lockMac", data.getString("lockMac")) != null) {
                throw new ApiError(StubServer.ERR_TEXT, "该门锁已被绑定，请先解绑");
            }
            JSONObject lock = new JSONObject(true);
            lock.put("ownerid", owner(r));
            lock.put("rid", r.body.getIntValue("rid"));
            lock.put("lockId", s.nextId("locks", "lockId"));
            lock.put("lockName", data.getString("lockName"));
            lock.put("lockAlias", decode(r.body.getString("lockAlias")));
            lock.put("lockMac", data.getString("lockMac"));
            lock.put("lockData", decode(r.body.getString("lockData")));
            lock.put("electricQuantity", 100);
            lock.put("noKeyPwd", "");
            lock.put("autoLockTime", -1);
            lock.put("lockSound", 1);
            lock.put("soundVolume", 3);
            lock.put("date", System.currentTimeMillis());
            s.table("locks").add(lock);
            JSONObject value = new JSONObject();
            value.put("lockId", lock.get("lockId"));
            return value;
        });
        s.method("tt_getLock_status", r -> lock(s, r));
        s.method("tt_editLock_name", r -> set(s, r, "lockAlias", r.body.getString("lockAlias")));
        s.method("tt_editLock_adminPsw", r -> set(s, r, "noKeyPwd", r.body.getString("password")));
        s.method("tt_editLock_autoLocktime", r -> set(s, r, "autoLockTime", r.body.getInteger("seconds")));
        // type 6: sound on (1) or off (2); type 8: the volume level.
        s.method("tt_editLock_updateSetting", r -> set(s, r, r.body.getIntValue("type") == 6 ? "lockSound" : "soundVolume",
                r.body.getInteger("value")));
        s.method("tt_updateLock_data", r -> {
            JSONObject lock = lock(s, r);
            lock.put("lockData", decode(r.body.getString("lockData")));
            s.table("lockPasscodes").removeIf(o -> ((JSONObject) o).getIntValue("lockId") == lock.getIntValue("lockId"));
            return lock.get("lockId");
        });
        s.method("tt_deleteLock", r -> {
            int lockId = lock(s, r).getIntValue("lockId");
            for (String table : new String[]{"locks", "lockPasscodes", "lockFingerprints", "lockCards", "lockRecords"}) {
                s.table(table).removeIf(o -> ((JSONObject) o).getIntValue("lockId") == lockId);
            }
            return lockId;
        });

        // Remote unlock (val 2) or lock (val 1): the signature is time_index_lockId_val under
        // SIGN_KEY; the answer is time_index_lockId under ANSWER_KEY, which the app checks.
        s.method("tt_setLock_relay", r -> {
            JSONObject lock = lock(s, r);
            String[] sign;
            try {
                sign = AESUtil.aesDecrypt(r.body.getString("sign"), SIGN_KEY).split("_");
            } catch (Exception e) {
                throw new ApiError(StubServer.ERR_TEXT, "签名错误");
            }
            if (sign.length != 4 || !sign[2].equals(lock.getString("lockId")) || !sign[3].equals(r.body.getString("val"))) {
                throw new ApiError(StubServer.ERR_TEXT, "签名错误");
            }
            JSONObject record = new JSONObject(true);
            record.put("lockId", lock.getIntValue("lockId"));
            record.put("lockDate", System.currentTimeMillis());
            record.put("recordType", "2".equals(sign[3]) ? RECORD_UNLOCK : RECORD_LOCK);
            record.put("success", 1);
            record.put("username", r.account.getString("Name"));
            s.table("lockRecords").add(record);
            try {
                return AESUtil.aesEncrypt(Long.toHexString(System.currentTimeMillis()) + "_" + sign[1] + "_" + sign[2], ANSWER_KEY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The lock's own operation log (a JSON array text) and the battery level the app read.
        s.method("tt_updateLock_record", r -> {
            JSONObject lock = lock(s, r);
            lock.put("electricQuantity", r.body.getIntValue("battery"));
            for (Object o : JSON.parseArray(r.body.getString("records"))) {
                JSONObject record = (JSONObject) o;
                record.put("lockId", lock.getIntValue("lockId"));
                s.table("lockRecords").add(record);
            }
            return lock.get("lockId");
        });
        // The records of one month ("yyyy-MM"), newest first.
        s.method("tt_getLock_record_list", r -> {
            int lockId = lock(s, r).getIntValue("lockId");
            SimpleDateFormat month = format("yyyy-MM", r);
            JSONArray out = new JSONArray();
            for (Object o : s.table("lockRecords")) {
                JSONObject record = (JSONObject) o;
                if (record.getIntValue("lockId") == lockId
                        && month.format(record.getLongValue("lockDate")).equals(r.body.getString("startDate"))) {
                    out.add(0, record);
                }
            }
            return out;
        });

        credentials(s, "lockPasscodes", "keyboardPwdId", "tt_getLock_keyboardPwd_list", "tt_deleteLock_keyboardPwd", null);
        credentials(s, "lockFingerprints", "fingerprintId", "tt_getLock_finger_list", "tt_deleteLock_finger", "tt_clearLock_finger");
        credentials(s, "lockCards", "cardId", "tt_getLock_ic_list", "tt_deleteLock_ic", "tt_clearLock_ic");
        // A passcode the server makes for the lock (types 1-5 and 8-14): its digits come from here.
        s.method("tt_editLock_keyboardPwd_auto", r -> {
            JSONObject row = add(s, r, "lockPasscodes", "keyboardPwdId", "keyboardPwdName");
            row.put("keyboardPwd", String.valueOf(10000000 + new Random().nextInt(90000000)));
            return row;
        });
        // A passcode the user chose and the app has already set in the lock: a period passcode.
        s.method("tt_editLock_keyboardPwd_def", r -> {
            JSONObject row = add(s, r, "lockPasscodes", "keyboardPwdId", "keyboardPwdName");
            row.put("keyboardPwdType", 3);
            return row;
        });
        s.method("tt_addLock_finger", r -> add(s, r, "lockFingerprints", "fingerprintId", "fingerprintName"));
        s.method("tt_addLock_ic", r -> add(s, r, "lockCards", "cardId", "cardName"));
    }

    /** List, delete (by idKey) and clear-all Methods of one credential table. */
    private static void credentials(StubServer s, String table, String idKey, String list, String delete, String clear) {
        s.method(list, r -> {
            int lockId = lock(s, r).getIntValue("lockId");
            JSONArray out = new JSONArray();
            for (Object o : s.table(table)) {
                if (((JSONObject) o).getIntValue("lockId") == lockId) {
                    out.add(o);
                }
            }
            return out;
        });
        s.method(delete, r -> {
            int lockId = lock(s, r).getIntValue("lockId");
            if (!s.table(table).removeIf(o -> ((JSONObject) o).getIntValue("lockId") == lockId
                    && ((JSONObject) o).getIntValue(idKey) == r.body.getIntValue(idKey))) {
                throw new ApiError(StubServer.ERR_TEXT, "记录不存在");
            }
            return r.body.getIntValue(idKey);
        });
        if (clear != null) {
            s.method(clear, r -> {
                int lockId = lock(s, r).getIntValue("lockId");
                s.table(table).removeIf(o -> ((JSONObject) o).getIntValue("lockId") == lockId);
                return lockId;
            });
        }
    }

    /** Adds the posted credential: its fields as sent, the name tagged, the times as epoch ms. */
    private static JSONObject add(StubServer s, Request r, String table, String idKey, String nameKey) throws ApiError {
        int lockId = lock(s, r).getIntValue("lockId");
        JSONObject row = new JSONObject(true);
        row.putAll(r.body);
        row.remove("loginid");
        row.put("lockId", lockId);
        row.put(idKey, s.nextId(table, idKey));
        row.put(nameKey, "u" + r.account.getString("ID") + "t" + r.account.getString("AccType") + "_" + r.body.getString(nameKey));
        for (String key : new String[]{"startDate", "endDate"}) {
            try {
                row.put(key, r.body.containsKey(key) ? format("yyyy-MM-dd HH:mm:ss", r).parse(r.body.getString(key)).getTime() : 0);
            } catch (ParseException e) {
                throw new ApiError(StubServer.ERR_TEXT, "时间格式错误");
            }
        }
        s.table(table).add(row);
        return row;
    }

    /** The lock the request names (lockId), if it is one of the account owner's. */
    private static JSONObject lock(StubServer s, Request r) throws ApiError {
        JSONObject lock = Methods.find(s, "locks", "lockId", r.body.getString("lockId"));
        if (lock == null || lock.getIntValue("ownerid") != owner(r)) {
            throw new ApiError(StubServer.ERR_TEXT, "门锁不存在");
        }
        return lock;
    }

    private static Object set(StubServer s, Request r, String key, Object value) throws ApiError {
        JSONObject lock = lock(s, r);
        lock.put(key, value);
        return lock.get("lockId");
    }

    private static int owner(Request r) {
        return r.account.getIntValue("OwnerID");
    }

    private static SimpleDateFormat format(String pattern, Request r) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone(ZoneOffset.ofHours(r.account.getIntValue("UTC"))));
        return f;
    }

    private static String decode(String text) throws ApiError {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            throw new ApiError(StubServer.ERR_TEXT, "数据错误");
        }
    }
}
