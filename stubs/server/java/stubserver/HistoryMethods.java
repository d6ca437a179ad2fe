/*
 * The Methods of the usage and payment history screens: a meter's usage series, its bills, the
 * owner's usage by month and the payment history. Each answers stored figures as they are (tables
 * usageRecords, bills, monthUsage, sells); nothing is computed from readings or tariffs.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class HistoryMethods {

    static void register(StubServer s) {
        // One stored series per meter, quantity (mType) and period kind (mYMD 3 year, 2 month,
        // 1 day), answered for whichever date is asked; with none stored, an empty series.
        s.method("getRecord", r -> {
            String id = DeviceDetailMethods.meter(s, r, r.body.get("metID")).getString("MeterID");
            for (Object o : DeviceDetailMethods.rowsOf(s, "usageRecords", "MeterID", id)) {
                JSONObject row = (JSONObject) o;
                if (row.getString("mType").equals(r.body.getString("mType")) && row.getString("mYMD").equals(r.body.getString("mYMD"))) {
                    return row;
                }
            }
            return new JSONObject().fluentPut("xAxis_name", "-").fluentPut("xAxis_data", new JSONArray())
                    .fluentPut("series_name", new JSONArray().fluentAdd("-")).fluentPut("series_data", "[[]]");
        });
        // The meter's bills stored for the period asked (st as the app formats it for mYMD).
        s.method("getMonthBill", r -> {
            String id = DeviceDetailMethods.meter(s, r, r.body.get("metID")).getString("MeterID");
            JSONArray bills = new JSONArray();
            for (Object o : DeviceDetailMethods.rowsOf(s, "bills", "mid", id)) {
                JSONObject bill = (JSONObject) o;
                if (bill.getString("mYMD").equals(r.body.getString("mYMD")) && bill.getString("st").equals(r.body.getString("st"))) {
                    bills.add(bill);
                }
            }
            return bills;
        });
        // The owner's usage of each stored month (mtp 1 electricity, 2 water) from st up to et, as
        // months dtkey yyyyMM.
        s.method("getMonthBillAllMets", r -> {
            String st = r.body.getString("st");
            String et = r.body.getString("et");
            JSONArray cur = new JSONArray();
            for (JSONObject row : MeterMethods.owned(s, "monthUsage", "ownerID", r)) {
                String month = String.format("%d-%02d-01", row.getIntValue("year"), row.getIntValue("month"));
                if (row.getString("mtp").equals(r.body.getString("mtp")) && month.compareTo(st) >= 0 && month.compareTo(et) <= 0) {
                    int dtkey = row.getIntValue("year") * 100 + row.getIntValue("month");
                    cur.add(new JSONObject(true).fluentPut("dtkey", dtkey).fluentPut("uk", row.get("uk")));
                }
            }
            return new JSONObject().fluentPut("cur", cur);
        });
        // Payments and collections on the account's meters from st to et, of the groups asked.
        s.method("getHist", r -> {
            JSONArray groups = r.body.getJSONArray("groups");
            JSONArray rows = new JSONArray();
            for (JSONObject m : MeterMethods.meters(s, r)) {
                if (groups != null && !groups.contains(m.getInteger("group"))) {
                    continue;
                }
                for (Object o : DeviceDetailMethods.rowsOf(s, "sells", "T_MNo", m.get("MeterID"))) {
                    String dt = ((JSONObject) o).getString("dt");
                    if (dt.compareTo(r.body.getString("st")) >= 0 && dt.compareTo(r.body.getString("et")) <= 0) {
                        rows.add(o);
                    }
                }
            }
            return rows;
        });
    }
}
