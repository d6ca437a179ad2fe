/*
 * The account Methods of the stand-in server: the logged-in account's own row (nickname, phone,
 * password, list sort orders) and the SMS codes that guard a phone or password change. Nothing is
 * sent to a phone: the last code "sent" to each number is kept in the table smsCodes (tel, code).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class AccountMethods {

    static void register(StubServer s) {
        s.method("getLoginerMsg", r -> {
            JSONObject value = (JSONObject) r.account.clone();
            value.remove("psw");
            return value;
        });
        // listSort holds the meter-list order (tp 1) in its units digit and the group order (tp 2)
        // in its tens digit.
        s.method("editSort", r -> {
            int sort = r.account.getIntValue("listSort");
            int digit = r.body.getIntValue("tp") == 2 ? 10 : 1;
            r.account.put("listSort", sort - sort / digit % 10 * digit + r.body.getIntValue("sort") * digit);
            return null;
        });
        // smstp 1: a code to the account's own number.
        s.method("getEdit_Yzm", r -> sendCode(s, r, r.account.getString("Tel")));
        s.method("getNewTel_Yzm", r -> {
            if (realTel(r.account.getString("Tel"))) {
                checkCode(s, r.account.getString("Tel"), r.body.getString("oldYzm"));
            }
            return sendCode(s, r, r.body.getString("newTel"));
        });
        // Only an owner (AccType 1) confirms a new number with codes; the app sends none for others.
        s.method("editLogin", r -> {
            if (r.body.getString("na") == null || r.body.getString("na").trim().isEmpty()) {
                throw new ApiError(StubServer.ERR_TEXT, "昵称不能为空");
            }
            String ntel = r.body.getString("ntel");
            if (ntel != null && r.account.getIntValue("AccType") == 1) {
                checkCode(s, ntel, r.body.getString("nyzm"));
                if (realTel(r.account.getString("Tel"))) {
                    checkCode(s, r.account.getString("Tel"), r.body.getString("oyzm"));
                }
            }
            if (ntel != null) {
                r.account.put("Tel", ntel);
            }
            r.account.put("Name", r.body.getString("na"));
            if (!r.body.getString("ps").isEmpty()) {
                r.account.put("psw", r.body.getString("ps"));
            }
            return null;
        });
        s.method("editPsw", r -> {
            if (!r.account.getString("psw").equals(r.body.getString("opsw"))) {
                throw new ApiError(StubServer.ERR_TEXT, "原密码错误");
            }
            if (r.account.getIntValue("AccType") == 1 && realTel(r.account.getString("Tel"))) {
                checkCode(s, r.account.getString("Tel"), r.body.getString("telyzm"));
            }
            r.account.put("psw", r.body.getString("npsw"));
            s.endSessions(r.account);
            return null;
        });
    }

    /** A number codes can be sent to: 11 digits and not the app's placeholder. */
    static boolean realTel(String tel) {
        return tel != null && tel.length() == 11 && !tel.equals("12345678900");
    }

    /** A new code for the number, paid from the owner's SMS credit: with none left, "nocredit". */
    static JSONObject sendCode(StubServer s, Request r, String tel) throws ApiError {
        JSONObject credit = Methods.find(s, "sms", "loginid", r.account.getString("OwnerLoginID"));
        if (credit == null || credit.getDoubleValue("mon") <= 0) {
            throw new ApiError(StubServer.ERR_TEXT, "nocredit");
        }
        JSONObject row = Methods.find(s, "smsCodes", "tel", tel);
        if (row == null) {
            row = new JSONObject(true);
            row.put("tel", tel);
            s.table("smsCodes").add(row);
        }
        row.put("code", String.format("%06d", new Random().nextInt(1000000)));
        JSONObject value = new JSONObject();
        value.put("t", tel);
        return value;
    }

    static void checkCode(StubServer s, String tel, String code) throws ApiError {
        JSONObject row = Methods.find(s, "smsCodes", "tel", tel);
        if (row == null || !row.getString("code").equals(code)) {
            throw new ApiError(StubServer.ERR_TEXT, "验证码错误");
        }
    }
}
