/*
 * Drives the app's usage-history, bill, monthly-chart and payment-history screens from login and
 * checks both the requests they send and what they display. Each test reaches its screen through
 * the shared helpers: openMeter and openTile go home, meter list and detail tile, and
 * paymentsOfDecember2026 goes through the Me page and steps the period back. The tests share and
 * change the server tables that the inherited server field exposes, for example by shifting
 * monthly usage to the current year, deleting a meter or removing history rights. They then read
 * list rows through their adapters and chart data sets directly.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.BillMonthActivity;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.HistActivity;
import com.evdavan.william.evdavan.HistoryActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.MyChartActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Usage history, bills, the monthly usage chart and the payment history. */
public class HistoryTest extends AppTest {
    private static final long METER = 16000000001L;       // 101室电表, usage by day, month and hour, bills of 2026-11
    private static final long CT_METER = 38100000001L;    // 104室电表, three-phase voltages, a time-of-use bill
    private static final long WATER_METER = 50300000001L; // 101室水表, a flat-price bill

    /** Logs in, opens the meter list of the meter's kind from home and the meter's row in its group; waits for its status. */
    private DeviceDetailActivity openMeter(String account, String psw, long id) {
        HomePageActivity home = login(account, psw);
        // Ids that start with "5", such as WATER_METER 50300000001, open the water list. Every
        // other id, such as 16000000001, opens the electricity list.
        click(home, String.valueOf(id).startsWith("5") ? R.id.ll_towat : R.id.ll_tomet);
        DevicePageActivity page = next(home, DevicePageActivity.class);
        return openMeterRow(page, id);
    }

    /** Opens a meter's detail screen and from it the screen one of its tiles starts. */
    private <T extends Activity> T openTile(long id, int tile, Class<T> screen) {
        // Every tile screen in these tests is reached as the owner account.
        DeviceDetailActivity detail = openMeter("owner", "owner123", id);
        click(detail, tile);
        return next(detail, screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a list row's view. */
    private static String rowText(ListView list, int position, int id) {
        // Passing a null convertView makes the adapter build and bind a fresh row, so the text
        // comes from the adapter's data whether or not the row is laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sets the columns of the date picker showing (year, month, day, hour as it shows them) and confirms. */
    private static void pick(int... values) {
        // Columns are taken in the depth-first order that collect finds them and set by index.
        // Passing fewer values than there are columns leaves the rest alone: pick(2026, 11) sets
        // only the first two.
        List<NumberPicker> columns = new ArrayList<>();
        collect(shownDialog().getWindow().getDecorView(), NumberPicker.class, columns);
        for (int i = 0; i < values.length; i++) {
            columns.get(i).setValue(values[i]);
        }
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        // A matching view is not searched further, so a NumberPicker's own child views are never
        // added.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    /** Waits for an alert with this message and closes it. */
    private static void expectMessage(String expected) {
        // The message is a CharSequence, so it is compared through String.valueOf. Polling covers
        // dialogs that appear only after a request returns.
        waitUntil("message " + expected, () -> shownDialog() instanceof AlertDialog
                && expected.equals(String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage())));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private PersonPageActivity personPage(String name, String psw) {
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_person);
        return next(home, PersonPageActivity.class);
    }

    /** Opens the payment history from the Me page and goes back month by month to December 2026. */
    private HistActivity paymentsOfDecember2026(String account, String psw) {
        PersonPageActivity person = personPage(account, psw);
        click(person, R.id.ll_search);
        click(person, R.id.ll_sellHis);
        HistActivity hist = next(person, HistActivity.class);
        waitForRequest("getHist");
        settle();
        // The screen first asks for the current day from midnight, so this check uses the same
        // default-locale date formatting as the app.
        assertEquals(today("yyyy-MM-dd") + " 00:00:00", lastRequest("getHist").getString("st")); // opens on today
        // btn_yue switches the range to whole months before stepping.
        click(hist, R.id.btn_yue);
        settle();
        // Fixed-width "yyyy-MM" strings sort like dates. For example, "2027-03" is greater than
        // "2026-12", so the loop presses back three times. The loop only steps backward.
        while (text(hist, R.id.btn_operate_hist_date).compareTo("2026-12") > 0) {
            click(hist, R.id.btn_operate_hist_back);
            settle();
        }
        return hist;
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void usageHistoryByMonthYearAndDay() {
        HistoryActivity history = openTile(METER, R.id.ll_chart, HistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_hist_detail);
        LineChart chart = history.findViewById(R.id.lc_chart);
        // The seeded month has 10 usage rows for this meter. Waiting on the row count waits for
        // the response, not just the request.
        waitUntil("month view", () -> list.getAdapter().getCount() == 10);
        JSONObject sent = lastRequest("getRecord");
        assertEquals("16000000001", sent.getString("metID"));
        assertEquals("0", sent.getString("mType"));
        // mYMD selects the span: "2" is a month view, "3" a year view (checked later) and "1" a
        // day of hours.
        assertEquals("2", sent.getString("mYMD"));
        assertTrue(sent.getString("datatime").startsWith(today("yyyy-MM-dd")));
        assertEquals(today("yyyy-MM"), text(history, R.id.btn_record_show_date));
        assertEquals("1日", rowText(list, 0, R.id.tv_hist_begin));
        assertEquals("3.20 kWh", rowText(list, 0, R.id.tv_hist_value));
        // A day with no reading shows "-" in the list, while the chart plots the same entry as 0,
        // as checked below.
        assertEquals("-", rowText(list, 3, R.id.tv_hist_value));
        LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);
        assertEquals(history.getString(R.string.title_used_power), set.getLabel());
        assertEquals(10, set.getEntryCount());
        // The x value is the day of the month, so the first row, "1日", is at x = 1.
        assertEquals(1f, set.getEntryForIndex(0).getX(), 0);
        assertEquals(3.2f, set.getEntryForIndex(0).getY(), 0.001);
        assertEquals(0f, set.getEntryForIndex(3).getY(), 0);

        click(history, R.id.btn_year);
        waitUntil("year view", () -> list.getAdapter().getCount() == 12);
        assertEquals("3", lastRequest("getRecord").getString("mYMD"));
        assertEquals("12月", rowText(list, 11, R.id.tv_hist_begin));
        assertEquals("60.30 kWh", rowText(list, 11, R.id.tv_hist_value));
        // The year view opens on the current year, so one press of back should ask for the year
        // before.
        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        click(history, R.id.btn_record_back);
        // The wait is on the outgoing datatime because the label is asserted only after the
        // request for that year has gone out.
        waitUntil("year before", () -> lastRequest("getRecord").getString("datatime").startsWith(lastYear));
        assertEquals(lastYear, text(history, R.id.btn_record_show_date));

        // The day view keeps the chosen year and today's month and day, so its label starts with
        // last year followed by "-MM-".
        click(history, R.id.btn_2);
        waitUntil("day view", () -> list.getAdapter().getCount() == 5);
        assertEquals("1", lastRequest("getRecord").getString("mYMD"));
        assertTrue(text(history, R.id.btn_record_show_date).startsWith(lastYear + today("-MM-")));
        assertEquals("8时", rowText(list, 0, R.id.tv_hist_begin));
        assertEquals("0.40 kWh", rowText(list, 0, R.id.tv_hist_value));
    }

    @Test
    public void meterBillByMonthAndHourWithTiers() {
        BillMonthActivity bill = openTile(METER, R.id.ll_billmonth, BillMonthActivity.class);
        // On opening, the screen asks for the current month's bill. An alert appears when nothing
        // is stored, and it must be closed before the date can be picked.
        expectMessage(bill.getString(R.string.moshuju)); // no bill stored for this month
        assertEquals(today("yyyy-MM"), lastRequest("getMonthBill").getString("st"));
        click(bill, R.id.ll_date);
        pick(2026, 11);
        waitUntil("November's bill", () -> text(bill, R.id.tv_MName).equals("101室电表(16000000001)"));
        JSONObject sent = lastRequest("getMonthBill");
        assertEquals(3, sent.getIntValue("mYMD"));
        assertEquals("16000000001", sent.getString("metID"));
        assertEquals("2026-11", sent.getString("st"));
        assertEquals("2026年11月", text(bill, R.id.tv_date0) + text(bill, R.id.tv_date1));
        // A month bill hides the day and hour part of the date header.
        assertEquals(View.GONE, bill.findViewById(R.id.ll_date2).getVisibility());
        assertEquals("2026-11-01至2026-11-30", text(bill, R.id.tv_dt));
        assertEquals("84.85", text(bill, R.id.tv_tfee));
        assertEquals("135.50", text(bill, R.id.tv_tkwh));
        assertEquals("去年同期电量 120.00", text(bill, R.id.tv_lastkwh_til) + " " + text(bill, R.id.tv_lastkwh));
        // Year-on-year change is (135.50 − 120.00) / 120.00 = 0.12917, shown rounded as 12.92%.
        assertEquals("同比增加 12.92%", text(bill, R.id.tv_lastper_til) + " " + text(bill, R.id.tv_lastper));
        assertEquals("价格类型:阶梯电价", text(bill, R.id.tv_ptype));
        assertEquals("0-100.0|100.0-200.0|200.0以上", text(bill, R.id.tv_jt0) + "|" + text(bill, R.id.tv_jt1) + "|" + text(bill, R.id.tv_jt2));
        assertEquals("135.50", text(bill, R.id.tv_dcnt));
        // 135.50 kWh falls in the 100–200 tier, leaving 200 − 135.50 = 64.50 kWh before the third
        // tier.
        assertEquals("本级只剩余可用64.50", text(bill, R.id.tv_leftKwh));
        ListView tiers = bill.findViewById(R.id.lv_bill_jt);
        assertEquals(3, tiers.getAdapter().getCount());
        // The second tier row holds the 35.50 kWh above 100, billed at 0.700 × 35.50 = 24.85.
        assertEquals("0.700 35.50 24.85", rowText(tiers, 1, R.id.tv_price) + " " + rowText(tiers, 1, R.id.tv_kwh) + " " + rowText(tiers, 1, R.id.tv_money));

        ((Spinner) bill.findViewById(R.id.spinner_dtype)).setSelection(0); // 时账单
        settle();
        expectMessage(bill.getString(R.string.moshuju));
        click(bill, R.id.ll_date);
        // The hourly picker has four columns: year, month, day and hour.
        pick(2026, 11, 12, 10);
        // An hourly bill covers exactly one hour, from 10:00:00 to 11:00:00.
        waitUntil("the hour's bill", () -> text(bill, R.id.tv_dt).equals("2026-11-12 10:00:00至2026-11-12 11:00:00"));
        assertEquals(1, lastRequest("getMonthBill").getIntValue("mYMD"));
        assertEquals("2026-11-12 10:00:00", lastRequest("getMonthBill").getString("st"));
        assertEquals("2026年11月12日10时", text(bill, R.id.tv_date0) + text(bill, R.id.tv_date1) + text(bill, R.id.tv_date2) + text(bill, R.id.tv_date3));
        // Hourly bills compare with the same hour the day before, not the same month a year
        // earlier.
        assertEquals("昨日同期电量 1.50", text(bill, R.id.tv_lastkwh_til) + " " + text(bill, R.id.tv_lastkwh));
        assertEquals("0以上", text(bill, R.id.tv_jt0));
        // The month's tier remainder text is cleared for an hourly bill, and only one open-ended
        // tier, "0以上", is listed.
        assertEquals("", text(bill, R.id.tv_leftKwh)); // not the month's remainder
        assertEquals(View.GONE, bill.findViewById(R.id.ll_jt1).getVisibility());
        assertEquals(1, tiers.getAdapter().getCount());
    }

    /** The seed's monthly usage is of 2025 and 2026: 2026 is moved to this year. */
    private static void usageOfThisYear() {
        // Example: in 2028 the shift is 2, so the 2026 rows become 2028 (this year) and the 2025
        // rows become 2027 (last year).
        int shift = Calendar.getInstance().get(Calendar.YEAR) - 2026;
        // Rows are changed in place, so the screen opened afterwards reads the shifted years.
        server.table("monthUsage").forEach(o -> ((JSONObject) o).put("year", ((JSONObject) o).getIntValue("year") + shift));
    }

    @Test
    public void monthlyUsageOfThisYearAndLast() {
        usageOfThisYear();
        HomePageActivity home = login("owner", "owner123");
        click(home, R.id.ll_tometbill);
        MyChartActivity chart = next(home, MyChartActivity.class);
        ListView list = chart.findViewById(R.id.lv_list);
        BarChart bars = chart.findViewById(R.id.lc_chart);
        // Calendar.MONTH is zero-based, so one is added to get the number of months so far this
        // year.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // The list has one row per month so far plus a final total row, hence month + 1.
        waitUntil("this year", () -> list.getAdapter().getCount() == month + 1);
        JSONObject sent = lastRequest("getMonthBillAllMets");
        assertEquals(1, sent.getIntValue("mtp"));
        assertEquals(today("yyyy-01-01"), sent.getString("st"));
        assertEquals(today("yyyy-MM-dd"), sent.getString("et"));
        assertEquals("用电量(度)", text(chart, R.id.tv_unit));
        assertEquals("1月 620.5", rowText(list, 0, R.id.tv_hist_value) + " " + rowText(list, 0, R.id.tv_hist_begin));
        // The last row holds the total under the geji label, while the bar chart has only the
        // monthly entries.
        assertEquals(chart.getString(R.string.geji), rowText(list, month, R.id.tv_hist_value));
        BarDataSet set = (BarDataSet) bars.getData().getDataSetByIndex(0);
        assertEquals(month, set.getEntryCount());
        assertEquals(620.5f, set.getEntryForIndex(0).getY(), 0.001);

        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        click(chart, R.id.ll_last);
        // The wait is on the request's start date. The following settle lets the response fill the
        // list before it is read.
        waitUntil("last year", () -> lastRequest("getMonthBillAllMets").getString("st").equals(lastYear + "-01-01"));
        settle();
        assertEquals(lastYear + "-12-31", lastRequest("getMonthBillAllMets").getString("et"));
        // A full past year gives 12 month rows plus the total row (7590.5).
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("12月 640.8", rowText(list, 11, R.id.tv_hist_value) + " " + rowText(list, 11, R.id.tv_hist_begin));
        assertEquals("7590.5", rowText(list, 12, R.id.tv_hist_begin));
        set = (BarDataSet) bars.getData().getDataSetByIndex(0);
        // Each bar's x value is its month number, so December is at x = 12.
        assertEquals(12f, set.getEntryForIndex(11).getX(), 0);
        // Showing last year makes its label visible and hides the current-year label.
        assertEquals(View.VISIBLE, chart.findViewById(R.id.tv_last_l).getVisibility());
        assertEquals(View.INVISIBLE, chart.findViewById(R.id.tv_now_l).getVisibility());
    }

    @Test
    public void paymentHistoryByMonthDayChannelAndGroup() {
        HistActivity hist = paymentsOfDecember2026("owner", "owner123");
        ListView list = hist.findViewById(R.id.lv_hist);
        JSONObject sent = lastRequest("getHist");
        assertEquals("2026-12-01 00:00:00", sent.getString("st"));
        assertEquals("2026-12-31 23:59:59", sent.getString("et"));
        // With no group chosen, the request carries no groups key at all.
        assertFalse(sent.containsKey("groups"));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("60.00 元", text(hist, R.id.tv_xuni));
        // Each paid channel is split into a fee and the amount credited. For Alipay, 90.00 − 0.54
        // = 89.46, and the fee is 0.6% of the payment.
        assertEquals("90.00 (=手续费:0.54 +入账:89.46 )元", text(hist, R.id.tv_ali));
        assertEquals("70.00 (=手续费:0.42 +入账:69.58 )元", text(hist, R.id.tv_wx));
        assertEquals("120.00 (=手续费:0.72 +入账:119.28 )元", text(hist, R.id.tv_bank));
        assertEquals("-12.00 元", text(hist, R.id.tv_clr));
        // The total is 60 + 90 + 70 + 120 − 12 = 328.00. Its fees are 0.54 + 0.42 + 0.72 = 1.68,
        // leaving 326.32 credited.
        assertEquals("328.00 (=手续费:1.68 +入账:326.32 )元", text(hist, R.id.tv_tol));

        click(hist, R.id.til_ali); // Alipay left out
        assertEquals(4, list.getAdapter().getCount());
        // Without Alipay, 328 − 90 = 238.00, the fees drop to 1.14, and 236.86 is credited.
        assertEquals("238.00 (=手续费:1.14 +入账:236.86 )元", text(hist, R.id.tv_tol));

        click(hist, R.id.tv_s_group);
        ListView options = shownDialog().findViewById(R.id.lv_dt);
        // Each option row is bound fresh, and only its checkbox is clicked to select the building
        // labelled B栋.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (((TextView) row.findViewById(R.id.tv_nam)).getText().toString().equals("B栋")) {
                row.findViewById(R.id.cb_ck).performClick();
            }
        }
        shownDialog().findViewById(R.id.tv_ok).performClick();
        settle();
        // The chosen group goes to the server as an array of ids.
        assertEquals("[2]", lastRequest("getHist").getJSONArray("groups").toString());
        assertEquals("B栋；", text(hist, R.id.tv_s_group));
        assertEquals(2, list.getAdapter().getCount());
        // Group B leaves two rows: 120.00 paid, with a 0.72 fee, and the −12.00 row. Together
        // these make 108.00, with 107.28 credited.
        assertEquals("108.00 (=手续费:0.72 +入账:107.28 )元", text(hist, R.id.tv_tol));

        // btn_ri switches to single days.
        click(hist, R.id.btn_ri);
        settle();
        while (!text(hist, R.id.btn_operate_hist_date).equals("2026-12-03")) {
            // Dates are stepped toward 2026-12-03 from either side, using the same fixed-width
            // string comparison as for months.
            click(hist, text(hist, R.id.btn_operate_hist_date).compareTo("2026-12-03") > 0 ? R.id.btn_operate_hist_back : R.id.btn_operate_hist_next);
            settle();
        }
        // A day's range ends one second before midnight.
        assertEquals("2026-12-03 23:59:59", lastRequest("getHist").getString("et"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("16000000003", rowText(list, 0, R.id.tv_t_meterno));
        assertEquals("120.00 (=手续费:0.72 +入账:119.28 )元", text(hist, R.id.tv_tol));
    }

    /** Removes a meter from the stand-in, as another session deleting it would. */
    private static void deleteMeter(long id) {
        // The meter row is removed by its MeterID, so later requests for it are refused.
        server.table("meters").removeIf(m -> ((JSONObject) m).getLongValue("MeterID") == id);
    }

    @Test
    public void historyOfThreePhaseAndWaterMetersAndRefusal() {
        HistoryActivity history = openTile(CT_METER, R.id.ll_chart, HistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_hist_detail);
        LineChart chart = history.findViewById(R.id.lc_chart);
        // The three-phase meter has no usage rows, so the first response is detected through the
        // chart's data, not the list.
        waitUntil("month view", () -> chart.getData() != null);
        assertEquals(0, list.getAdapter().getCount()); // no usage stored
        // Switching the toolbar to voltage sends mType "4". The list then shows one row per day,
        // with all three phases.
        clickMenuItem(history.findViewById(R.id.toolbar_history), R.id.navigation_un);
        waitUntil("voltages", () -> list.getAdapter().getCount() == 3);
        assertEquals("4", lastRequest("getRecord").getString("mType"));
        assertEquals(3, chart.getData().getDataSetCount());
        String phaseC = history.getString(R.string.title_un) + "C" + history.getString(R.string.xiang);
        // Data set 2 is phase C, and its label is built from the title_un and xiang strings around
        // "C".
        assertEquals(phaseC, ((LineDataSet) chart.getData().getDataSetByIndex(2)).getLabel());
        assertEquals(222.4f, ((LineDataSet) chart.getData().getDataSetByIndex(2)).getEntryForIndex(1).getY(), 0.001);
        // A voltage row lists the three phase values, separated by commas, with a V unit.
        assertEquals("1日 220.10,219.50,221.00 V", rowText(list, 0, R.id.tv_hist_begin) + " " + rowText(list, 0, R.id.tv_hist_value));

        HistoryActivity water = openTile(WATER_METER, R.id.ll_chart, HistoryActivity.class);
        ListView waterList = water.findViewById(R.id.lv_hist_detail);
        waitUntil("water use", () -> waterList.getAdapter().getCount() == 4);
        assertEquals("0.42 m³", rowText(waterList, 1, R.id.tv_hist_value));
        assertEquals(water.getString(R.string.title_used_water), ((LineDataSet) ((LineChart) water.findViewById(R.id.lc_chart)).getData().getDataSetByIndex(0)).getLabel());
        // A water meter's toolbar offers the water-usage item instead of the electricity ones.
        assertTrue(((Toolbar) water.findViewById(R.id.toolbar_history)).getMenu().findItem(R.id.navigation_used_water) != null);

        deleteMeter(WATER_METER);
        click(water, R.id.btn_record_back);
        // After deletion, the next history request is refused. The toast joins the screen's
        // failure string, "! " and the server's message, and the list is emptied.
        waitUntil("refusal", () -> toast().equals(water.getString(R.string.lishijiluqingqiushib) + "! 仪表不存在"));
        assertEquals(0, waterList.getAdapter().getCount());
    }

    @Test
    public void billsWithTimeOfUseAndFlatPriceAndRefusal() {
        BillMonthActivity bill = openTile(CT_METER, R.id.ll_billmonth, BillMonthActivity.class);
        expectMessage(bill.getString(R.string.moshuju));
        click(bill, R.id.ll_date);
        pick(2026, 11);
        waitUntil("time-of-use bill", () -> text(bill, R.id.tv_MName).equals("104室电表(38100000001)"));
        assertEquals("价格类型:峰谷电价", text(bill, R.id.tv_ptype));
        // With no figure for the same month last year, the change shows "-".
        assertEquals("-", text(bill, R.id.tv_lastper)); // no figure of last year
        // A time-of-use bill hides the tier block and shows the period list instead.
        assertEquals(View.GONE, bill.findViewById(R.id.ll_jt).getVisibility());
        ListView periods = bill.findViewById(R.id.lv_bill_jf);
        assertEquals(View.VISIBLE, periods.getVisibility());
        assertEquals(1, periods.getAdapter().getCount());
        assertEquals("140.00 93.00", rowText(periods, 0, R.id.tv_k) + " " + rowText(periods, 0, R.id.tv_m));
        assertEquals("尖峰平谷", rowText(periods, 0, R.id.tv_n0) + rowText(periods, 0, R.id.tv_n1) + rowText(periods, 0, R.id.tv_n2) + rowText(periods, 0, R.id.tv_n3));
        // The first period bills 40.00 kWh at 0.900, giving 36.00.
        assertEquals("0.900 40.00 36.00", rowText(periods, 0, R.id.tv_p1) + " " + rowText(periods, 0, R.id.tv_k1) + " " + rowText(periods, 0, R.id.tv_m1));
        assertEquals(View.GONE, periods.getAdapter().getView(0, null, periods).findViewById(R.id.ll_punm6).getVisibility()); // four periods

        deleteMeter(CT_METER);
        click(bill, R.id.ll_date);
        // The bill for October is requested after the meter was deleted, so the refusal toast is
        // expected instead of a bill.
        pick(2026, 10);
        waitUntil("refusal", () -> toast().equals(bill.getString(R.string.qingqiushibai) + "仪表不存在"));

        BillMonthActivity water = openTile(WATER_METER, R.id.ll_billmonth, BillMonthActivity.class);
        expectMessage(water.getString(R.string.moshuju));
        click(water, R.id.ll_date);
        pick(2026, 11);
        waitUntil("flat-price bill", () -> text(water, R.id.tv_MName).equals("101室水表(50300000001)"));
        // The flat water price is the base price plus the sewage charge: 3 + 0.5 = 3.5.
        assertEquals("价格:3.5(=基础价:3 + 污水处理费:0.5 )", text(water, R.id.tv_ptype));
        // 42.00 / 3.5 is 12 units of water for the month.
        assertEquals("总水费 42.00", text(water, R.id.tv_tfee_til) + " " + text(water, R.id.tv_tfee));
        assertEquals("同比减少 0.00%", text(water, R.id.tv_lastper_til) + " " + text(water, R.id.tv_lastper));
        // A flat-price bill shows neither the tier list nor the period list.
        assertEquals(View.GONE, water.findViewById(R.id.lv_bill_jt).getVisibility());
        assertEquals(View.GONE, water.findViewById(R.id.lv_bill_jf).getVisibility());
    }

    @Test
    public void waterUsageChartFromHomeAndElectricFromMePage() {
        usageOfThisYear();
        // Every January water row gets a negative reading, −5.
        server.table("monthUsage").stream().map(o -> (JSONObject) o) // water, each January: a meter was replaced
                .filter(m -> m.getIntValue("mtp") == 2 && m.getIntValue("month") == 1).forEach(m -> m.put("uk", -5));
        HomePageActivity home = login("owner", "owner123");
        click(home, R.id.ll_towatbill);
        MyChartActivity chart = next(home, MyChartActivity.class);
        ListView list = chart.findViewById(R.id.lv_list);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        waitUntil("water use", () -> list.getAdapter().getCount() == month + 1);
        assertEquals(2, lastRequest("getMonthBillAllMets").getIntValue("mtp"));
        assertEquals("用水量(吨)", text(chart, R.id.tv_unit));
        // The negative January reading is shown as 0.0 and charted as 0.
        assertEquals("1月 0.0", rowText(list, 0, R.id.tv_hist_value) + " " + rowText(list, 0, R.id.tv_hist_begin));
        assertEquals(0f, ((BarDataSet) ((BarChart) chart.findViewById(R.id.lc_chart)).getData().getDataSetByIndex(0)).getEntryForIndex(0).getY(), 0);
        click(chart, R.id.ll_last);
        waitUntil("last year", () -> lastRequest("getMonthBillAllMets").getString("et").endsWith("-12-31"));
        settle();
        // The yearly total leaves out the negative January value.
        assertEquals("366.7", rowText(list, 12, R.id.tv_hist_begin)); // January left out of the total

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_person);
        PersonPageActivity person = next(home, PersonPageActivity.class);
        click(person, R.id.ll_kwh);
        MyChartActivity electric = next(person, MyChartActivity.class);
        waitUntil("electricity", () -> lastRequest("getMonthBillAllMets").getIntValue("mtp") == 1);
        assertEquals("用电量(度)", text(electric, R.id.tv_unit));
    }

    @Test
    public void tenantSeesOwnPaymentsByChannelWithoutFees() {
        HistActivity hist = paymentsOfDecember2026("tenant", "tenant123");
        ListView list = hist.findViewById(R.id.lv_hist);
        // The tenant sees only the three payments of the meters in room 101.
        assertEquals(3, list.getAdapter().getCount()); // 101室 meters only
        assertEquals(hist.getString(R.string.dangyuezhifubaozhifu), text(hist, R.id.til_ali));
        assertEquals(hist.getString(R.string.dangyuegejizhifu), text(hist, R.id.tv_til_all));
        assertEquals("90.00 元", text(hist, R.id.tv_ali));
        assertEquals("70.00 元", text(hist, R.id.tv_wx));
        // 90 + 70 = 160, so 60.00 of the 220.00 comes from the other channels. For a tenant, none
        // of the amounts is split into fee and credited parts.
        assertEquals("220.00 元", text(hist, R.id.tv_tol));
    }

    @Test
    public void subAdminWithoutHistoryRightsSeesNoEntries() {
        // The account at index 1 of the table is the one logged in below as "saler". Its limits
        // are changed before login so that the login response carries them.
        JSONObject limits = ((JSONObject) server.table("accounts").get(1)).getJSONObject("personLimit");
        limits.put("ele_orderhis", 0);
        limits.put("home_selhis", 0);
        DeviceDetailActivity detail = openMeter("saler", "saler123", METER);
        GridLayout tiles = detail.findViewById(R.id.gv_doMore);
        // A tile without the right is removed from the grid, not just hidden, so indexOfChild
        // returns −1. The bill tile stays.
        assertEquals(-1, tiles.indexOfChild(detail.findViewById(R.id.ll_chart)));
        assertTrue(tiles.indexOfChild(detail.findViewById(R.id.ll_billmonth)) >= 0);

        PersonPageActivity person = personPage("saler", "saler123");
        // Both payment-history entries on the Me page are hidden without home_selhis.
        assertEquals(View.GONE, person.findViewById(R.id.ll_sellHis).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.ll_sellHis2).getVisibility());
    }
}
