/*
 * Methods of the stand-in server for the news list and the ad-free membership: the account's news,
 * the membership's end date, and the membership's pay orders, which stay unpaid.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Answer;

class OtherMethods {

    static void register(StubServer s) {
        s.method("getNews2", r -> {
            JSONArray news = new JSONArray();
            for (Object row : s.table("news")) {
                if (r.account.getString("LoginID").equals(((JSONObject) row).getString("loginid"))) {
                    news.add(row);
                }
            }
            return news;
        });
        // The end date (yyyy-MM-dd) of the owner's membership, "" when there is none.
        s.method("load_ggvip", r -> {
            JSONObject vip = Methods.find(s, "ggvip", "ownerID", r.account.getInteger("OwnerID"));
            return vip == null ? "" : vip.getString("outTime");
        });
        s.openMethod("/alipay/alipayMainapi.ashx?api=ggvippay", r -> ggvipOrder(s, r, "alipay"));
        s.openMethod("/wxpay/Mainapi.ashx?api=ggvippay", r -> ggvipOrder(s, r, "wxpay"));
    }

    /** Files an unpaid order and answers what the mini program's pay page is opened with ("oth" 2). */
    static Answer ggvipOrder(StubServer s, StubServer.Request r, String payBy) {
        JSONObject order = new JSONObject(true);
        order.put("prepay_id", payBy + s.nextId("ggvipOrders", "idx"));
        order.put("idx", s.nextId("ggvipOrders", "idx"));
        order.put("ownerid", r.body.getInteger("ownerid"));
        order.put("loginid", r.body.getString("loginid"));
        order.put("year", r.body.getDouble("year"));
        order.put("payBy", payBy);
        order.put("paid", 0);
        s.table("ggvipOrders").add(order);
        JSONObject value = new JSONObject(true);
        value.put("typ", r.query.get("typ"));
        value.put("api", r.query.get("api"));
        value.put("prepay_id", order.getString("prepay_id"));
        return new Answer(value).with("oth", "2");
    }
}
