/*
 * Methods of the stand-in server for recharges and payments: the owner's pay ways and fee rate,
 * direct sales (a meter top-up, a rent collection) that complete at once, and the orders a tenant
 * places and pays online, which stay unpaid: each pay URL answers what the app opens its payment
 * with (Alipay order string, WeChat PayReq, a bank's token, page or SDK data) and nothing ever
 * marks an order paid. Also the owner's collection accounts (Alipay, WeChat, bank card with its
 * settlement mode), failed transfers and unsettled bank amounts. getEdit_Yzm (the SMS code to the
 * account's own phone, kept in smsCodes) belongs to the account area; it is here only as far as
 * binding an account needs it.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Answer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class PayMethods {

    static void register(StubServer s) {
        s.method("getpayWay", r -> payWays(s, r).getJSONObject("ways"));
        s.method("getUserFeeRate", r -> payWays(s, r).getFloat("feeRate"));
        s.method("setUserFeeRate", r -> {
            payWays(s, r).put("feeRate", r.body.getFloat("feerate"));
            return null;
        });

        // A direct sale: the meter's balance grows at once (kWh or m³, or money for a multi-rate or
        // in-meter-price meter) and the answer carries the sale's receipt.
        s.method("sellKwh", r -> {
            JSONObject m = owned(s, "meters", "MeterID", r.body.get("metid"), r);
            boolean byMoney = m.getIntValue("PriceID") == 0 || m.getIntValue("priceInMet") == 1;
            String left = byMoney ? "enm" : "s_enablekwh";
            double add = r.body.getDoubleValue(byMoney ? "sellMoney" : "sellKwh");
            m.put(left, Math.round((m.getDoubleValue(left) + add) * 100) / 100.0);
            JSONObject sale = add(s, "meterSells", r);
            sale.put("metid", m.get("MeterID"));
            sale.put("kwh", r.body.getDouble("sellKwh"));
            sale.put("money", r.body.getDouble("sellMoney"));
            JSONObject price = Methods.find(s, "prices", "PriceID", m.get("PriceID"));
            JSONObject bill = new JSONObject(true);
            bill.put("billType", m.getIntValue("MeterType") == 0 ? 10 : m.getIntValue("MeterType") == 2 ? 13 : 11);
            bill.put("metName", m.getString("Name"));
            bill.put("id", m.getString("MeterID"));
            bill.put("date", sale.getString("date"));
            bill.put("price", price == null ? 0 : price.get("Price"));
            bill.put("data", sale.get("kwh"));
            bill.put("money", sale.get("money"));
            bill.put("left", m.get(left));
            JSONObject value = new JSONObject(true);
            value.put("idx", sale.get("idx"));
            value.put("bill", bill);
            return value;
        });
        // The owner collects rent (cnt periods) and the missing pledge: a rent sale is recorded and
        // the room's pledge and rent due date move on. The answer is the sale's id.
        s.method("rentSell", r -> {
            JSONObject room = owned(s, "rooms", "idx", r.body.get("rI"), r);
            String due = room.getString("rentDue");
            LocalDate from = due == null || due.isEmpty() ? LocalDate.now() : LocalDate.parse(due);
            int n = r.body.getIntValue("cnt") * room.getIntValue("period");
            int unit = room.getIntValue("rent_unit");
            LocalDate to = unit == 0 ? from.plusDays(n) : unit == 3 ? from.plusYears(n) : from.plusMonths(unit == 2 ? 3L * n : n);
            JSONObject sale = add(s, "roomSells", r);
            for (String key : new String[]{"city", "town", "nam", "rent_unit", "period"}) {
                sale.put(key, room.get(key));
            }
            sale.put("roomId", room.get("idx"));
            // the tenancy it belongs to: the room's last check-in record
            for (JSONObject record : ownedRows(s, "roomRecords", r)) {
                if (record.getIntValue("roomIdx") == room.getIntValue("idx") && record.getIntValue("outIn") == 1) {
                    sale.put("rcdId", record.get("idx"));
                }
            }
            sale.put("userId", room.get("userid"));
            sale.put("rent_fm", from + " 00:00:00");
            sale.put("rent_to", to + " 00:00:00");
            sale.put("rent_num", r.body.getIntValue("cnt"));
            sale.put("rent", r.body.getDoubleValue("money"));
            sale.put("pledge", r.body.getDoubleValue("pledge"));
            sale.put("money", r.body.getDoubleValue("money"));
            sale.put("deck", r.body.get("operDeck"));
            sale.put("payby", "现金");
            sale.put("status", 2); // collected in cash: done
            sale.put("createTime", sale.remove("date"));
            room.put("pledge", room.getIntValue("pledge") + (int) r.body.getDoubleValue("pledge"));
            room.put("rentDue", to.toString());
            return sale.get("idx");
        });
        s.method("getBillData", r -> owned(s, "roomSells", "idx", r.body.get("taskid"), r));

        // A tenant's order for a meter top-up or for rent: filed unpaid, answered with its id.
        s.method("sellKwhByUser", r -> {
            JSONObject m = owned(s, "meters", "MeterID", r.body.get("metid"), r);
            JSONObject order = add(s, "payOrders", r);
            order.put("metid", m.get("MeterID"));
            order.put("kwh", r.body.getDouble("sellKwh"));
            order.put("money", r.body.getDouble("sellMoney"));
            order.put("by", r.body.getInteger("by"));
            order.put("paid", 0);
            return order.get("idx");
        });
        s.method("rentSellByUser", r -> {
            JSONObject room = owned(s, "rooms", "idx", r.body.get("rI"), r);
            JSONObject order = add(s, "payOrders", r);
            order.put("roomId", room.get("idx"));
            order.put("cnt", r.body.getIntValue("cnt"));
            order.put("money", r.body.getDoubleValue("money"));
            order.put("pledge", r.body.getDoubleValue("pledge"));
            order.put("by", r.body.getInteger("by"));
            order.put("paid", 0);
            return order.get("idx");
        });
        // What each pay URL hands the app to pay the order with; the order stays unpaid.
        s.openMethod("/alipay/alipayMainapi.ashx?api=tradepay2", r -> {
            JSONObject order = order(s, r, "taskindex", "taskroom");
            return payValue(s, order, "param", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no="
                    + r.body.getString("tradeno") + "&total_amount=" + order.get("money") + "&sign=standin");
        });
        s.openMethod("/wxpay/Mainapi.ashx?api=tradepay2", r -> {
            JSONObject order = order(s, r, "taskindex", "taskroom");
            JSONObject req = new JSONObject(true);
            req.put("appid", "wx0000000000000000");
            req.put("partnerid", "1000000001");
            req.put("prepayid", "wx" + order.get("idx"));
            req.put("noncestr", r.body.getString("tradeno"));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("package", "Sign=WXPay");
            req.put("sign", "standin");
            return payValue(s, order, "param", req);
        });
        s.openMethod("/wxpay/Mainapi.ashx?api=abcpay", r ->
                new Answer(payValue(s, order(s, r, "taskindex", "taskroom"), "param", "ABC" + r.body.getString("tradeno"))).with("oth", "1"));
        s.openMethod("/wxpay/Mainapi.ashx?api=ccbsbpay", r -> {
            JSONObject order = order(s, r, "taskindex", "taskroom");
            String page = s.baseUrl() + "/third_ccb/pay.aspx?orderid=" + order.get("idx");
            return new Answer(payValue(s, order, "param", page)).with("oth", "3");
        });
        for (String api : new String[]{"zrubpay", "zrub2pay"}) {
            s.openMethod("/alipay/alipayMainapi.ashx?api=" + api, r ->
                    new Answer(payValue(s, order(s, r, "taskindex", "taskroom"), "android_va", "ZRCU" + r.body.getString("tradeno"))).with("oth", "1"));
        }

        // Binding an Alipay collection account: the account is kept as given, still unchecked
        // (status 0), and the answer is the order of the small authorisation payment, which stays
        // unpaid, so the status never becomes 1 here.
        s.method("bindPay", r -> {
            checkPassword(r);
            if (r.account.getIntValue("AccType") == 1 && !"12345678900".equals(r.account.getString("Tel"))) {
                checkCode(s, r.account.getString("Tel"), r.body.getString("telyzm"));
            }
            r.account.put("AlipayAccount", r.body.getString("pI"));
            r.account.put("AlipayRealName", r.body.getString("pN"));
            r.account.put("AlipayStatus", 0);
            JSONObject order = add(s, "payOrders", r);
            order.put("bindpay", r.body.getString("pI"));
            order.put("money", 0.01);
            order.put("paid", 0);
            return order.get("idx");
        });
        s.openMethod("/alipay/alipayMainapi.ashx?api=bindpay", r -> {
            JSONObject order = order(s, r, "payidx");
            return "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=bind" + order.get("idx")
                    + "&total_amount=0.01&sign=standin";
        });
        s.method("removePayAli", r -> {
            checkPassword(r);
            r.account.put("AlipayAccount", "");
            r.account.put("AlipayRealName", "");
            r.account.put("AlipayStatus", -1);
            return null;
        });
        s.method("getPayError", r -> {
            JSONObject value = new JSONObject(true);
            value.put("ali", new JSONArray());
            value.put("wx", new JSONArray());
            for (JSONObject e : ownedRows(s, "payErrors", r)) {
                value.getJSONArray(e.getString("payby")).add(e);
            }
            return value;
        });
        s.method("getOwnerwxList", r -> ownedRows(s, "ownerWx", r));
        s.method("removePayWx", r -> {
            s.table("ownerWx").remove(owned(s, "ownerWx", "idx", r.body.get("idx"), r));
            return null;
        });

        // The bank card (AdaPay, payee tp 6) and its settlement: atonce 1 at once, 0 next working
        // day per payment, 2 next working day merged.
        s.method("loadOwnerPayee", r -> {
            List<String> tps = Arrays.asList(r.body.getString("tp").split(","));
            List<JSONObject> rows = ownedRows(s, "payees", r);
            rows.removeIf(p -> !tps.contains(p.getString("tp")));
            return rows;
        });
        s.method("setAdapay_atonce", r -> {
            owned(s, "payees", "wxAcc", r.body.get("subMerId"), r).put("atonce", r.body.getInteger("atonce"));
            return null;
        });
        s.method("loadAdapay_noOut", r -> ownedRows(s, "adapayNoOut", r));
        s.openMethod("/wxpay/Mainapi.ashx?api=bindbank", r -> {
            JSONObject owner = Methods.find(s, "accounts", "ID", r.body.get("ownerid"));
            if (!r.body.getString("telyzm").isEmpty()) {
                checkCode(s, owner.getString("Tel"), r.body.getString("telyzm"));
            }
            if (!r.body.getString("card_id").matches("\\d{16,19}")) {
                throw new ApiError(StubServer.ERR_TEXT, "card_id 格式不正确");
            }
            s.table("payees").removeIf(p -> owner.get("ID").equals(((JSONObject) p).get("ownerID")) && ((JSONObject) p).getIntValue("tp") == 6);
            JSONObject payee = new JSONObject(true);
            payee.put("ownerID", owner.get("ID"));
            payee.put("tp", 6);
            payee.put("isok", 1);
            payee.put("wxAcc", "ada" + owner.get("ID"));
            payee.put("atonce", 0);
            JSONObject oth = new JSONObject(true);
            oth.put("acc", r.body.getString("card_id"));
            oth.put("accNam", r.body.getString("card_name"));
            payee.put("oth", oth);
            s.table("payees").add(payee);
            return null;
        });
    }

    /** The logged-in account's owner's pay ways and fee rate. */
    static JSONObject payWays(StubServer s, Request r) throws ApiError {
        return owned(s, "payWays", "ownerID", r.account.get("OwnerID"), r);
    }

    /** The row of a table whose key equals the value and that belongs to the account's owner. */
    static JSONObject owned(StubServer s, String table, String key, Object value, Request r) throws ApiError {
        for (JSONObject row : ownedRows(s, table, r)) {
            if (String.valueOf(value).equals(row.getString(key))) {
                return row;
            }
        }
        throw new ApiError(StubServer.ERR_TEXT, "数据不存在");
    }

    static List<JSONObject> ownedRows(StubServer s, String table, Request r) {
        Object owner = r.account.get("OwnerID");
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            JSONObject row = (JSONObject) o;
            if (owner.equals(row.containsKey("ownerID") ? row.get("ownerID") : row.get("ownerid"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A new row of the account's owner with the next id, the account and the time. */
    static JSONObject add(StubServer s, String table, Request r) {
        JSONObject row = new JSONObject(true);
        row.put("ownerid", r.account.get("OwnerID"));
        row.put("idx", s.nextId(table, "idx"));
        row.put("loginid", r.account.getString("LoginID"));
        row.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        s.table(table).add(row);
        return row;
    }

    /** The unpaid order a pay URL's request names (by the first of the keys it carries). */
    static JSONObject order(StubServer s, Request r, String... keys) throws ApiError {
        for (String key : keys) {
            JSONObject order = Methods.find(s, "payOrders", "idx", r.body.get(key));
            if (order != null) {
                return order;
            }
        }
        throw new ApiError(StubServer.ERR_TEXT, "订单不存在");
    }

    /** A pay URL's value: what the app pays with, and the receipt it shows once paid. */
    static JSONObject payValue(StubServer s, JSONObject order, String key, Object pay) {
        JSONObject bill = new JSONObject(true);
        if (order.containsKey("roomId")) {
            JSONObject room = Methods.find(s, "rooms", "idx", order.get("roomId"));
            bill.put("rm_nam", room.getString("nam"));
            bill.put("rm_town", room.getString("town"));
            bill.put("rm_fee", order.get("money"));
            bill.put("rm_pledge", order.get("pledge"));
            bill.put("rm_allfee", order.getDoubleValue("money") + order.getDoubleValue("pledge"));
        } else {
            JSONObject m = Methods.find(s, "meters", "MeterID", order.get("metid"));
            String p = m.getIntValue("MeterType") == 0 ? "wat_" : "met_";
            bill.put(p + "id", m.getString("MeterID"));
            bill.put(p + "nam", m.getString("Name"));
            bill.put(p + "fee", order.get("money"));
            bill.put(p + "val", order.get("kwh"));
        }
        bill.put(order.containsKey("roomId") ? "rm_dt" : bill.containsKey("met_id") ? "met_dt" : "wat_dt", order.getString("date"));
        JSONObject value = new JSONObject(true);
        value.put(key, pay);
        value.put("bill", bill);
        return value;
    }

    static void checkPassword(Request r) throws ApiError {
        if (!r.account.getString("psw").equals(r.body.getString("ps"))) {
            throw new ApiError(StubServer.ERR_TEXT, "密码错误");
        }
    }

    static void checkCode(StubServer s, String tel, String code) throws ApiError {
        JSONObject row = Methods.find(s, "smsCodes", "tel", tel);
        if (row == null || !row.getString("code").equals(code)) {
            throw new ApiError(StubServer.ERR_TEXT, "验证码错误");
        }
    }
}
