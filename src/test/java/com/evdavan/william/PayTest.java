/*
 * Exercises the top-up, rent, payment-account and fee-rate screens against the test server,
 * reading its seeded tables both to build the extras the screens expect and to check what a
 * payment changed. Helpers build a MeterResponse or RoomResponse from table rows, open the screen
 * with it, then drive the weak-signal confirmation and the pay-way sheet the same way each time.
 * Each test then checks three things: the request the server logged, the rows it added or changed,
 * and the toast or alert the screen showed. Host's static ad and pay-status fields and ZjrcuPay's
 * test result outlive a test, so a test that sets them restores them in a finally block.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.MyPayaliActivity;
import com.evdavan.william.evdavan.MyPaybankActivity;
import com.evdavan.william.evdavan.MyPayrateActivity;
import com.evdavan.william.evdavan.MyPaywxActivity;
import com.evdavan.william.evdavan.PayBankErrorActivity;
import com.evdavan.william.evdavan.PayDetailActivity;
import com.evdavan.william.evdavan.PayErrorActivity;
import com.evdavan.william.evdavan.PersonInfActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RoomOrderActivity;
import com.evdavan.william.evdavan.ReceiveDetailActivity;
import com.evdavan.william.evdavan.RechargeCenterActivity;
import com.evdavan.william.evdavan.RechargeRmbActivity;
import com.evdavan.william.evdavan.RechargeSuccessActivity;
import com.evdavan.william.evdavan.RoomRechargeActivity;
import com.evdavan.william.evdavan.bill2Activity;
import com.evdavan.william.evdavan.billActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yitong.zjrcu.pay_sdk.ZjrcuPay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Rent and meter top-ups (the owner's direct sale completes,
 * every online payment ends unpaid), the bank's pay page, result and receipt screens, the owner's
 * collection accounts, failed and unsettled payments, the service fee rate and the sample lists.
 * RechargeCenter and RoomRecharge are opened with the extras DeviceDetail (ll_recharge) and
 * RoomDetail (ll_rent) pass them: the meter row of the status read with its price joined, and the
 * room row.
 */
public class PayTest extends AppTest {

    /** The last row of a table whose key holds the value (a new sale comes after the seed's). */
    private static JSONObject row(String table, String key, Object value) {
        // Values are compared as strings, so a number such as 101 matches a field stored as 101 or
        // "101"; reduce keeps the last match and the result is null when no row matches.
        return (JSONObject) server.table(table).stream()
                .filter(o -> String.valueOf(value).equals(((JSONObject) o).getString(key))).reduce((a, b) -> b).orElse(null);
    }

    /** The meter as DeviceDetail holds it: its status row with the price's fields joined. */
    private static MeterResponse meter(String name) {
        // The join is done on a clone so the price fields are added to a copy and not to the
        // meters table row; round-tripping through JSON text gives the same bean the screen would
        // receive.
        JSONObject value = (JSONObject) row("meters", "Name", name).clone();
        JSONObject price = row("prices", "PriceID", value.get("PriceID"));
        // These six price fields are the ones copied from the prices row with the meter's PriceID
        // onto the meter copy; with price 0.6 a 50 top-up later buys 83.3 kWh.
        for (String key : new String[]{"PriceName", "Price", "PriceOth", "PriceOth2", "PriceOthN", "PriceOthN2"}) {
            value.put(key, price.get(key));
        }
        return JSON.parseObject(value.toJSONString(), MeterResponse.class);
    }

    private RechargeCenterActivity rechargeCenter(String meterName) {
        // The meter bean travels under the meterInfo extra, the same key DeviceDetail uses, so the
        // screen loads as it would in the app.
        RechargeCenterActivity center = open(new Intent(RuntimeEnvironment.getApplication(), RechargeCenterActivity.class)
                .putExtra("meterInfo", meter(meterName)));
        // The recharge button is shown only after the pay ways have loaded from the server, so
        // waiting for it avoids clicking before the screen is ready.
        waitUntil("pay ways", () -> center.findViewById(R.id.btn_recharge).isShown());
        return center;
    }

    private RoomRechargeActivity roomRecharge(String roomName) {
        RoomResponse room = JSON.parseObject(row("rooms", "nam", roomName).toJSONString(), RoomResponse.class);
        RoomRechargeActivity rent = open(new Intent(RuntimeEnvironment.getApplication(), RoomRechargeActivity.class)
                .putExtra("roomInfo", room));
        // As with the meter, the room screen hides its recharge button until its pay ways arrive.
        waitUntil("pay ways", () -> rent.findViewById(R.id.btn_recharge).isShown());
        return rent;
    }

    /** Types an amount and presses top-up; a meter with a weak signal first says so. */
    private static void topUp(RechargeCenterActivity center, String amount) {
        ((EditText) center.findViewById(R.id.et_rm)).setText(amount);
        // The seeded meter has a weak signal, so every top-up press first raises this alert;
        // confirming with the positive button is what lets the sale or the pay sheet go on.
        click(center, R.id.btn_recharge);
        assertEquals(center.getString(R.string.dangqianshebeixinhao) + "，" + center.getString(R.string.xiafakenenghuiyouyan) + "，"
                + center.getString(R.string.qingnaixindengdai) + "。", message());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** In the pay-way sheet a tenant gets: picks a way (0 keeps Alipay) and pays. */
    private static Dialog payBy(int way) {
        // The sheet is the dialog most recently shown, which after topUp is the pay-way sheet;
        // clicking btn_recharge inside it starts the chosen payment.
        Dialog sheet = shownDialog();
        if (way != 0) {
            sheet.findViewById(way).performClick();
        }
        sheet.findViewById(R.id.btn_recharge).performClick();
        return sheet;
    }

    /** A tenant who has let the app read the phone state and write storage, as the pay screens ask. */
    private void loginTenant() {
        // Permissions are granted on the application before logging in, so the pay screens find
        // them already held and start no permission request of their own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("tenant", "tenant123");
    }

    private PersonInfActivity personInf(String name, String psw) {
        // The edit-profile row of the person tab opens PersonInfActivity, where the
        // collection-account and fee-rate rows live.
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_person);
        PersonPageActivity person = next(home, PersonPageActivity.class);
        click(person, R.id.ll_editMy);
        return next(person, PersonInfActivity.class);
    }

    /**
     * Always logs in as the owner, so the account screens reached this way show the owner's data.
     */
    private <T extends Activity> T payScreen(int row, Class<T> screen) {
        PersonInfActivity inf = personInf("owner", "owner123");
        click(inf, row);
        return next(inf, screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the alert dialog showing last. */
    private static String message() {
        // String.valueOf turns a null message into the text null instead of throwing, which keeps
        // the waits below polling quietly.
        return String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage());
    }

    private static void waitForMessage(String text) {
        // Checking the dialog type first matters because pay sheets and confirmations are plain
        // dialogs while the waited-for message is always on an AlertDialog.
        waitUntil(text, () -> shownDialog() instanceof AlertDialog && message().equals(text));
    }

    /**
     * Waits for what the app shows for the served Alipay SDK's answer, which here is never "paid":
     * "Alipay not installed" (4000) or "payment failed" with the SDK's memo.
     */
    private static void alipayAnswer(Activity activity) {
        // Either toast ends the wait, so these tests pass whether or not the Alipay app is present
        // on the emulated device.
        String notInstalled = activity.getString(R.string.weianzhuangzhifubao);
        String failed = activity.getString(R.string.zhifushibai);
        waitUntil("Alipay's answer", () -> toast().startsWith(notInstalled) || toast().startsWith(failed));
    }

    private static String smsCode(String tel) {
        // The code is read from the server's smsCodes table, the last one sent to that number,
        // instead of from any SMS.
        return row("smsCodes", "tel", tel).getString("code");
    }

    private static View listRow(ListView list, int position) {
        // Building the row through the adapter gives the row view without laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void ownerCollectsRentForARoomAndSeesItsReceipt() {
        // The owner sells directly without a pay sheet, so the sale completes at once and the
        // room's rentDue moves forward.
        login("owner", "owner123");
        JSONObject room = row("rooms", "nam", "101室");
        // The due date is read before the sale because the sale overwrites rentDue on the same row
        // object; the sale spans from the old value to the new one.
        String due = room.getString("rentDue");
        RoomRechargeActivity rent = roomRecharge("101室");
        assertEquals("101室", text(rent, R.id.tv_nam));
        type(rent, R.id.et_cnt, "2");
        // Two rent periods make 3000.0, and the same amount and count travel unchanged in the
        // rentSell request.
        assertEquals("3000.0", text(rent, R.id.tv_money));
        click(rent, R.id.btn_recharge);

        RechargeSuccessActivity ok = waitForNext(rent, RechargeSuccessActivity.class);
        assertEquals(ok.getString(R.string.czcg), toast());
        assertEquals(ok.getString(R.string.gongxifangzujiaofeic) + "!", text(ok, R.id.tv_rcok));
        JSONObject sent = lastRequest("rentSell");
        assertEquals(101, sent.getIntValue("rI"));
        assertEquals("2", sent.getString("cnt"));
        assertEquals("3000.0", sent.getString("money"));
        JSONObject sale = row("roomSells", "roomId", 101);
        assertEquals(due + " 00:00:00", sale.getString("rent_fm"));
        assertEquals(room.getString("rentDue") + " 00:00:00", sale.getString("rent_to"));
        assertFalse(due.equals(room.getString("rentDue")));

        click(ok, R.id.btn_rc_tobill);
        billActivity bill = next(ok, billActivity.class);
        assertEquals("A栋", text(bill, R.id.tv_name));
        assertEquals("101室", text(bill, R.id.tv_id));
        assertEquals("3000.0" + bill.getString(R.string.yuan), text(bill, R.id.tv_money));
        // On a rent receipt tv_kwh holds the old due date, that is, the period's start, not an
        // energy figure.
        assertEquals(due, text(bill, R.id.tv_kwh));
        assertEquals("3000.0", text(bill, R.id.tv_7));

        // Opened without extras the order list shows the current month, which holds only this
        // sale.
        RoomOrderActivity orders = open(RoomOrderActivity.class); // as the Me page's row starts it, at this month
        ListView list = orders.findViewById(R.id.lv_hist);
        waitUntil("this month's order", () -> list.getCount() == 1);
        assertEquals("A栋", ((TextView) listRow(list, 0).findViewById(R.id.tv_city)).getText().toString());
        assertTrue(((TextView) listRow(list, 0).findViewById(R.id.tv_status)).getText().toString().startsWith(orders.getString(R.string.完成)));
    }

    @Test
    public void ownerTopsUpAMeterDirectly() {
        login("owner", "owner123");
        RechargeCenterActivity center = rechargeCenter("101室电表");
        // The meter id shown is the MeterID from the status row, matching what the sellKwh request
        // sends.
        assertEquals(row("meters", "Name", "101室电表").getString("MeterID"), text(center, R.id.tv_id));
        assertEquals("1523.40", text(center, R.id.tv_left));
        assertEquals("0.6", text(center, R.id.tv_price));
        // 50 at the price 0.6 buys 50 / 0.6 = 83.33, sent as 83.3, so the remaining 1523.4 becomes
        // 1606.7 kWh.
        topUp(center, "50");

        RechargeSuccessActivity ok = waitForNext(center, RechargeSuccessActivity.class);
        assertEquals(ok.getString(R.string.chongzhichenggong) + "! ", toast());
        assertEquals(ok.getString(R.string.gongxichongzhichengg) + "!", text(ok, R.id.tv_rcok));
        JSONObject sent = lastRequest("sellKwh");
        assertEquals(row("meters", "Name", "101室电表").getString("MeterID"), sent.getString("metid"));
        assertEquals("83.3", sent.getString("sellKwh"));
        assertEquals("50.00", sent.getString("sellMoney"));
        assertEquals(1606.7, row("meters", "Name", "101室电表").getDoubleValue("s_enablekwh"), 0.001);
    }

    @Test
    public void tenantPaysATopUpByAlipayAndTheOrderStaysUnpaid() {
        loginTenant();
        RechargeCenterActivity center = rechargeCenter("101室电表");
        topUp(center, "50");
        // The tenant gets the pay sheet instead of a direct sale; it shows the amount and the
        // 0.60% fee rate.
        Dialog sheet = shownDialog();
        assertEquals("50.00", text(sheet.findViewById(android.R.id.content), R.id.tv_mon));
        assertEquals(center.getString(R.string.feilv) + "0.60%", text(sheet.findViewById(android.R.id.content), R.id.tv_fl0));
        payBy(0);

        alipayAnswer(center);
        // Pay way 2 is the Alipay order; its money is 50 less the 0.60% fee of 0.30, i.e. 49.7,
        // and it stays unpaid.
        JSONObject order = row("payOrders", "by", 2);
        assertEquals(2, order.getIntValue("by"));
        assertEquals(49.7, order.getDoubleValue("money"), 0.001);
        assertEquals(0, order.getIntValue("paid"));
        assertEquals(order.getString("idx"), lastRequest("/alipay/alipayMainapi.ashx?api=tradepay2").getString("taskindex"));
        // Because the order is not paid the meter keeps its 1523.4 kWh and no result screen is
        // started.
        assertEquals(1523.4, row("meters", "Name", "101室电表").getDoubleValue("s_enablekwh"), 0.001);
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void bankPayPageOpensInTheAppAndItsCancelEndsThePayment() {
        loginTenant();
        RechargeCenterActivity center = rechargeCenter("101室电表");
        topUp(center, "50");
        // ll_ccbsb opens the bank's pay page inside the app; its order is recorded with pay way 5.
        payBy(R.id.ll_ccbsb);

        RechargeRmbActivity page = waitForNext(center, RechargeRmbActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/third_ccb/pay.aspx?orderid=" + row("payOrders", "by", 5).getString("idx"), url);
        assertEquals(0, row("payOrders", "by", 5).getIntValue("paid"));
        // The pay page's own URL stays in the WebView, so the client returns false and lets it
        // load.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&step=2"));

        // Leaving for the listmet page is intercepted and reported as the R.string.zfsb failure;
        // idle lets the posted alert appear.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/wap/listmet.aspx"));
        idle();
        assertEquals(page.getString(R.string.zfsb), message());
        // The bank's return URL with t=c is the cancel answer, which shows R.string.zfyjqx;
        // confirming it closes only the pay page, leaving the top-up screen open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/third_ccb/return_url.aspx?t=c"));
        idle();
        assertEquals(page.getString(R.string.zfyjqx), message());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        assertFalse(center.isFinishing());
    }

    @Test
    public void resultScreenClosesBackToTheDetailAndTellsARefund() {
        login("owner", "owner123");
        RechargeCenterActivity center = rechargeCenter("101室电表");
        topUp(center, "50");
        RechargeSuccessActivity ok = waitForNext(center, RechargeSuccessActivity.class);
        // The intent the result screen was started with is kept so the result can be fed back to
        // the top-up screen as its answer.
        Intent started = ok.getIntent();
        click(ok, R.id.btn_rc_finish);
        assertTrue(ok.isFinishing());
        // Finishing with result code 1 is what makes the top-up screen close too, so the user goes
        // back to the device detail.
        assertEquals(1, shadowOf(ok).getResultCode());
        shadowOf(center).receiveResult(started, shadowOf(ok).getResultCode(), null);
        assertTrue(center.isFinishing());

        // DeviceDetail's clearing hands its refund bill (billType 21) to the same screen.
        JSONObject refund = new JSONObject();
        refund.put("billType", 21);
        // Only billType is set; with isPmul and isPInMet false the screen shows the refund
        // message.
        RechargeSuccessActivity refunded = open(new Intent(RuntimeEnvironment.getApplication(), RechargeSuccessActivity.class)
                .putExtra("billData", refund.toJSONString()).putExtra("isPmul", false).putExtra("isPInMet", false));
        assertEquals(refunded.getString(R.string.gongxituikuanchenggo) + "!", text(refunded, R.id.tv_rcok));
    }

    @Test
    public void receiptsShowTheSaleAndGoOnWhenTheAdNetworkHasNoAd() {
        // guanggao_show is a static Host field, so the finally block puts it back to 0 and the
        // supplier back to 1, or later tests would see ads.
        Host.guanggao_show = 1;
        try {
            login("owner", "owner123");
            RechargeCenterActivity center = rechargeCenter("101室电表");
            topUp(center, "50");
            RechargeSuccessActivity ok = waitForNext(center, RechargeSuccessActivity.class);
            click(ok, R.id.btn_rc_tobill);
            billActivity bill = next(ok, billActivity.class);
            assertEquals("101室电表", text(bill, R.id.tv_name));
            assertEquals(bill.getString(R.string.emetername), text(bill, R.id.tv_lbl_name));
            assertEquals("50.0" + bill.getString(R.string.yuan), text(bill, R.id.tv_money));
            // The meter receipt repeats the earlier numbers: 83.3 kWh bought and 1606.7 kWh left
            // after the 50 sale.
            assertEquals("83.3kWh", text(bill, R.id.tv_kwh));
            assertEquals("1606.7kWh", text(bill, R.id.tv_left));
            // Four seconds is long enough for the ad request to come back empty, and the receipt
            // must still show with no view added to fl_ad.
            pass(4000);
            assertEquals(0, ((ViewGroup) bill.findViewById(R.id.fl_ad)).getChildCount());

            // A payment the bank's SDK reports paid (the stand-in's test answer) ends on the new
            // receipt; the other ad network has no ad either and is asked again every 3 s.
            Host.guanggao_supplier = 2;
            // An empty Bundle as the ZjrcuPay test result is taken by the app as a paid answer,
            // which is why this payment ends on the success screen.
            ZjrcuPay.setTestResult(new Bundle());
            loginTenant();
            RechargeCenterActivity paid = rechargeCenter("101室电表");
            topUp(paid, "20");
            payBy(R.id.ll_zrub);
            RechargeSuccessActivity done = waitForNext(paid, RechargeSuccessActivity.class);
            assertEquals(done.getString(R.string.gongxichongzhichengg) + "!", text(done, R.id.tv_rcok));
            click(done, R.id.btn_rc_tobill);
            bill2Activity bill2 = next(done, bill2Activity.class);
            assertEquals("101室电表", text(bill2, R.id.tv_met_nam));
            assertEquals("20.0", text(bill2, R.id.tv_met_fee));
            assertTrue(bill2.findViewById(R.id.ll_met_val).isShown());
            assertFalse(bill2.findViewById(R.id.ll_wat_id).isShown());
            // Seven seconds spans more than two of the three-second retries, and fl_ad stays empty
            // throughout.
            pass(7000);
            assertEquals(0, ((ViewGroup) bill2.findViewById(R.id.fl_ad)).getChildCount());
            // The success screen comes from the SDK's answer alone; the server order with pay way
            // 8 still shows paid 0.
            assertEquals(0, row("payOrders", "by", 8).getIntValue("paid"));
        } finally {
            Host.guanggao_show = 0;
            Host.guanggao_supplier = 1;
            ZjrcuPay.setTestResult(null);
        }
    }

    @Test
    public void ownerBindsAlipayWithAnSmsCodeAndTheAuthorisationPaymentEndsUnpaid() {
        MyPayaliActivity ali = payScreen(R.id.ll_ali, MyPayaliActivity.class);
        assertEquals(ali.getString(R.string.weibangding), text(ali, R.id.tv_alipay_status));
        assertFalse(ali.findViewById(R.id.btn_alipay_close).isShown());
        type(ali, R.id.et_edt_alipay_account, "wang@example.com");
        type(ali, R.id.et_edt_alipay_realname, "王房东");
        type(ali, R.id.et_edt_alipay_password, "owner123");
        click(ali, R.id.btn_gettel0);
        // Asking for a code first raises a confirmation; after it the server records the code and
        // the app names the owner's phone in an alert.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForMessage(ali.getString(R.string.注意验证码已下发至) + "13800000011，" + ali.getString(R.string.请查收));
        type(ali, R.id.et_tel_yzm, smsCode("13800000011"));
        click(ali, R.id.btn_edt_alipay_edit);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        alipayAnswer(ali);
        // The bind returns Host's Alipay status to 0 because the authorisation payment was never
        // completed.
        assertEquals(0, Host.getAlipayStatus());
        JSONObject sent = lastRequest("bindPay");
        assertEquals("wang@example.com", sent.getString("pI"));
        assertEquals("王房东", sent.getString("pN"));
        JSONObject order = row("payOrders", "bindpay", "wang@example.com");
        // The bind creates an order keyed by the account and hands its idx to the bindpay call as
        // payidx.
        assertEquals(order.getString("idx"), lastRequest("/alipay/alipayMainapi.ashx?api=bindpay").getString("payidx"));
        assertEquals(0, order.getIntValue("paid"));
        JSONObject owner = row("accounts", "LoginID", "owner");
        assertEquals("wang@example.com", owner.getString("AlipayAccount"));
        assertEquals(0, owner.getIntValue("AlipayStatus"));
    }

    @Test
    public void ownerClosesTheCheckedAlipayAccountWithThePassword() {
        // The owner row is edited directly so the screen loads an already checked account with
        // status 1.
        JSONObject owner = row("accounts", "LoginID", "owner");
        owner.put("AlipayAccount", "wang@example.com");
        owner.put("AlipayRealName", "王房东");
        owner.put("AlipayStatus", 1);
        MyPayaliActivity ali = payScreen(R.id.ll_ali, MyPayaliActivity.class);
        assertEquals("wang@example.com", text(ali, R.id.et_edt_alipay_account));
        assertEquals(ali.getString(R.string.tongguoshenhe), text(ali, R.id.tv_alipay_status));
        click(ali, R.id.btn_alipay_close);
        // Pressing close with no password is refused locally with a toast and nothing is sent.
        assertEquals(ali.getString(R.string.qingxianshuruzhixian) + "! ", toast());

        type(ali, R.id.et_edt_alipay_password, "wrong");
        click(ali, R.id.btn_alipay_close);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // A wrong password reaches the server and comes back as its error, leaving the status at
        // 1.
        waitForMessage(ali.getString(R.string.qingqiushibai) + "! 密码错误");
        assertEquals(1, owner.getIntValue("AlipayStatus"));

        type(ali, R.id.et_edt_alipay_password, "owner123");
        click(ali, R.id.btn_alipay_close);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("closed", () -> toast().equals(ali.getString(R.string.guanbichenggong)));
        assertEquals(ali.getString(R.string.yiguanbi), text(ali, R.id.tv_alipay_status));
        assertFalse(ali.findViewById(R.id.btn_alipay_close).isShown());
        // A successful close sets the status to -1 and empties the account, and the close button
        // hides.
        assertEquals(-1, owner.getIntValue("AlipayStatus"));
        assertEquals("", owner.getString("AlipayAccount"));
    }

    @Test
    public void ownerListsWeChatAccountsAndClosesOne() {
        MyPaywxActivity wx = payScreen(R.id.ll_wx, MyPaywxActivity.class);
        ListView list = wx.findViewById(R.id.lv_b);
        waitUntil("accounts", () -> list.getAdapter().getCount() == 2);
        assertEquals(wx.getString(R.string.weixinshoukuanzhangh), text(wx, R.id.tv_has));
        assertEquals("王房东", text(listRow(list, 0), R.id.tv_nam));
        assertEquals(wx.getString(R.string.zhengchang), text(listRow(list, 0), R.id.tv_st));
        // The two seeded accounts show different states: the first normal, the second
        // R.string.weidijiao.
        assertEquals(wx.getString(R.string.weidijiao), text(listRow(list, 1), R.id.tv_st));

        listRow(list, 0).findViewById(R.id.img_delete).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("closed", () -> list.getAdapter().getCount() == 1);
        assertEquals(wx.getString(R.string.guanbishoukuanchengg), toast());
        // Deleting the first row sends its idx, 1, and the row leaves the ownerWx table.
        assertEquals(1, lastRequest("removePayWx").getIntValue("idx"));
        assertNull(row("ownerWx", "idx", 1));

        // an account already gone is refused, and the page left before the refusal comes back shows it nowhere
        server.table("ownerWx").clear();
        listRow(list, 0).findViewById(R.id.img_delete).performClick();
        AlertDialog confirm = (AlertDialog) shownDialog();
        // ShadowDialog.reset clears the record of the confirm dialog, so any dialog raised after
        // leaving the screen would show up in shownDialog.
        ShadowDialog.reset();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen is left before the refusal arrives; settle lets the answer be handled, and no
        // alert may appear for a page already gone.
        leave(wx);
        waitUntil("refused", () -> lastRequest("removePayWx").getIntValue("idx") == 2);
        settle();
        assertNull(shownDialog());
    }

    @Test
    public void failedTransfersListPerChannelWithTheirTotal() {
        MyPayaliActivity ali = payScreen(R.id.ll_ali, MyPayaliActivity.class);
        waitUntil("failed transfers", () -> !text(ali, R.id.tv_payerr).isEmpty());
        // The two Alipay failures add up to 69.58, the first being 49.7, so the second is 19.88;
        // WeChat has one failure of 99.4.
        assertTrue(text(ali, R.id.tv_payerr).startsWith(ali.getString(R.string.zhifubaobufenzijinzh) + "：69.58"));
        assertTrue(text(ali, R.id.tv_payerrwx).startsWith(ali.getString(R.string.weixinbufenzijinzhua) + "：99.4"));

        click(ali, R.id.tv_payerr);
        PayErrorActivity aliErrors = next(ali, PayErrorActivity.class);
        ListView list = aliErrors.findViewById(R.id.lv_payerr);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("49.7", text(listRow(list, 0), R.id.tv_fee));
        assertEquals("张租客", text(listRow(list, 0), R.id.tv_unam));
        assertEquals("收款账户与实名不符", text(listRow(list, 0), R.id.tv_err));
        assertTrue(text(aliErrors, R.id.tv_cnt).startsWith(ali.getString(R.string.zhuaizhangyichangzon) + ":69.58"));

        // The same PayErrorActivity serves both channels, chosen by which total was clicked.
        click(ali, R.id.tv_payerrwx);
        PayErrorActivity wxErrors = next(ali, PayErrorActivity.class);
        assertEquals(1, ((ListView) wxErrors.findViewById(R.id.lv_payerr)).getAdapter().getCount());
        assertEquals(ali.getString(R.string.zhuaizhangyichangzon) + ":99.4", text(wxErrors, R.id.tv_cnt));
    }

    @Test
    public void ownerBindsABankCardAndChoosesSettlementAtOnce() {
        // With the payees table emptied the owner has no card, so the unbound form shows.
        server.table("payees").clear();
        MyPaybankActivity bank = payScreen(R.id.ll_bank, MyPaybankActivity.class);
        waitUntil("no card yet", () -> bank.findViewById(R.id.ll_unbind).isShown());
        type(bank, R.id.et_certid, "330100198001011111");
        type(bank, R.id.et_cardname, "王房东");
        type(bank, R.id.et_cardid, "6222020000000000099");
        type(bank, R.id.et_tel, "13800000011");
        click(bank, R.id.btn_gettel0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("code sent", () -> row("smsCodes", "tel", "13800000011") != null);
        type(bank, R.id.et_tel_yzm, smsCode("13800000011"));
        click(bank, R.id.btn_add);

        waitUntil("card bound", () -> bank.findViewById(R.id.ll_bind).isShown());
        assertEquals("6222020000000000099", text(bank, R.id.tv_account));
        assertEquals("王房东", text(bank, R.id.tv_realname));
        assertFalse(bank.findViewById(R.id.ll_unbind).isShown());
        // A newly bound card starts with T+1 settlement checked, and the bind call carries owner
        // id 11.
        assertTrue(((CheckBox) bank.findViewById(R.id.ck_t1)).isChecked());
        assertEquals(11, lastRequest("/wxpay/Mainapi.ashx?api=bindbank").getIntValue("ownerid"));

        click(bank, R.id.ck_atonce);
        waitUntil("saved", () -> toast().equals(bank.getString(R.string.caozuochenggong)));
        assertEquals(1, lastRequest("setAdapay_atonce").getIntValue("atonce"));
        // Settling at once is saved for the owner's sub-merchant id ada11.
        assertEquals("ada11", lastRequest("setAdapay_atonce").getString("subMerId"));
        assertEquals(1, row("payees", "wxAcc", "ada11").getIntValue("atonce"));
        // The third loadOwnerPayee in the log is the reload after the setting is saved; idle lets
        // its answer update the check box and hide the T+1 row.
        waitUntil("reloaded", () -> server.log.stream().filter(l -> l.startsWith("loadOwnerPayee")).count() == 3);
        idle();
        assertTrue(((CheckBox) bank.findViewById(R.id.ck_atonce)).isChecked());
        assertFalse(bank.findViewById(R.id.ll_t1).isShown());
    }

    @Test
    public void unsettledBankAmountsListWithTheirTotal() {
        MyPaybankActivity bank = payScreen(R.id.ll_bank, MyPaybankActivity.class);
        waitUntil("settlement", () -> bank.findViewById(R.id.btn_js).isShown());
        click(bank, R.id.btn_js);
        PayBankErrorActivity unsettled = next(bank, PayBankErrorActivity.class);
        ListView list = unsettled.findViewById(R.id.lv_error);
        waitUntil("rows", () -> list.getAdapter().getCount() == 2);
        // The title gives the total still owed, 1540.70, over two rows, one paid by Alipay and one
        // by WeChat.
        assertEquals(unsettled.getString(R.string.bufenzijinweidaozhang) + ":1540.70", text(unsettled, R.id.tv_til));
        assertEquals("ADA20261215102000001", text(listRow(list, 0), R.id.tv_orderno));
        assertEquals(unsettled.getString(R.string.alipay), text(listRow(list, 0), R.id.tv_payby));
        assertEquals(unsettled.getString(R.string.wechat), text(listRow(list, 1), R.id.tv_payby));
    }

    @Test
    public void ownerReadsAndSetsTheServiceFeeRate() {
        MyPayrateActivity rate = payScreen(R.id.ll_rate, MyPayrateActivity.class);
        // The rate is shown in percent with three decimals.
        waitUntil("rate", () -> text(rate, R.id.et_rate).equals("0.380"));
        type(rate, R.id.et_rate, "0.5");
        click(rate, R.id.btn_edit);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("saved", rate::isFinishing);
        assertEquals(rate.getString(R.string.shezhichenggong) + "! ", toast());
        // 0.5 entered as a percent is sent as 0.5 / 100 = 0.00500 and stored as 0.005.
        assertEquals("0.00500", lastRequest("setUserFeeRate").getString("feerate"));
        assertEquals(0.005, row("payWays", "ownerID", 11).getDoubleValue("feeRate"), 1e-9);
    }

    @Test
    public void payAndReceiveDetailScreensListTheirSampleRows() {
        // These two screens need no server; each fills its list with ten fixed rows.
        PayDetailActivity pay = open(PayDetailActivity.class);
        ListView payList = pay.findViewById(R.id.lv_pay_detail);
        assertEquals(10, payList.getAdapter().getCount());
        assertEquals(pay.getString(R.string.ceshishebei), text(listRow(payList, 0), R.id.tv_rd_devicename));
        assertEquals("230.988", text(listRow(payList, 9), R.id.tv_rd_receive));

        ReceiveDetailActivity receive = open(ReceiveDetailActivity.class);
        ListView receiveList = receive.findViewById(R.id.lv_receive_detail);
        assertEquals(10, receiveList.getAdapter().getCount());
        assertEquals("111122222222111", text(listRow(receiveList, 0), R.id.tv_rd_deviceno));
    }

    @Test
    public void topUpRefusesAnEmptyTinyOrTooSmallAmountAndAWayTheOwnerHasNot() {
        login("owner", "owner123");
        RechargeCenterActivity center = rechargeCenter("101室电表");
        // An empty amount is refused with a toast before anything else is checked.
        click(center, R.id.btn_recharge);
        assertEquals(center.getString(R.string.qingshurujine) + "! ", toast());
        type(center, R.id.et_rm, "0.2");
        click(center, R.id.btn_recharge);
        // 0.2 is under the fixed minimum of 0.3 and is refused with an alert instead of a toast.
        assertEquals(center.getString(R.string.zuixiaoqichongjinewe) + "：0.3" + center.getString(R.string.yuan), message());

        // The meter's SellMin is raised to 100 and WeChat is removed from the owner's pay ways,
        // before the tenant's screen loads them.
        row("meters", "Name", "101室电表").put("SellMin", "100");
        row("payWays", "ownerID", 11).getJSONObject("ways").remove("wxpay");
        loginTenant();
        RechargeCenterActivity tenant = rechargeCenter("101室电表");
        assertTrue(text(tenant, R.id.tv_sellmin).endsWith(tenant.getString(R.string.fangdongshezhilezuid) + "100" + tenant.getString(R.string.yuan)));
        // The 50 preset button hides because it is below the owner's minimum of 100.
        assertFalse(tenant.findViewById(R.id.btn_r50).isShown());
        type(tenant, R.id.et_rm, "50");
        click(tenant, R.id.btn_recharge);
        assertEquals(tenant.getString(R.string.fangdongshezhilezuix) + "：100" + tenant.getString(R.string.yuan), message());
        assertNull(lastRequest("sellKwhByUser"));

        // 100 passes the minimum, but WeChat is refused locally since the owner has no WeChat
        // collection, so no sellKwhByUser request is sent.
        topUp(tenant, "100");
        payBy(R.id.ll_wx);
        idle();
        assertEquals(tenant.getString(R.string.房东未开通微信收款), message());
        assertNull(lastRequest("sellKwhByUser"));
    }

    @Test
    public void tenantsOtherWaysToPayEndUnpaidToo() {
        loginTenant();
        RechargeCenterActivity center = rechargeCenter("101室电表");
        topUp(center, "50");
        payBy(R.id.ll_wx);
        // WeChat's answer is a failure toast, and its order is the one with pay way 1.
        waitUntil("WeChat's answer", () -> toast().equals(center.getString(R.string.zhifushibai) + " "));
        assertEquals(row("payOrders", "by", 1).getString("idx"), lastRequest("/wxpay/Mainapi.ashx?api=tradepay2").getString("taskindex"));

        click(center, R.id.btn_recharge);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // ll_abc needs the bank's own app; without it the screen only shows a message asking to
        // download it.
        payBy(R.id.ll_abc);
        idle();
        assertEquals(center.getString(R.string.qingxianxiazainongha) + "APP，" + center.getString(R.string.cainengshiyongnongha), message());

        click(center, R.id.btn_recharge);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        payBy(R.id.ll_zrub);
        // ll_zrub checks the installed Zjrcu app; the message comes back while its order, pay way
        // 8, stays unpaid.
        waitForMessage("丰收互联版本过低 或未安装丰收互联app");
        assertEquals(0, row("payOrders", "by", 8).getIntValue("paid"));

        // Toasts are cleared so alipayAnswer waits for the rent payment's toast and not the
        // failure toast left from the earlier top-ups.
        ShadowToast.reset();
        RoomRechargeActivity rent = roomRecharge("101室");
        type(rent, R.id.et_cnt, "1");
        click(rent, R.id.btn_recharge);
        payBy(0);
        alipayAnswer(rent);
        JSONObject order = row("payOrders", "roomId", 101);
        // A rent order passes its idx as taskroom instead of taskindex.
        assertEquals(order.getString("idx"), lastRequest("/alipay/alipayMainapi.ashx?api=tradepay2").getString("taskroom"));
        assertEquals(0, order.getIntValue("paid"));
    }

    @Test
    public void onlyOwnersAndSubAdminsWithPayRightsSeeThePaymentRows() {
        PersonInfActivity tenant = personInf("tenant", "tenant123");
        for (int id : new int[]{R.id.ll_ali, R.id.ll_wx, R.id.ll_bank, R.id.ll_rate}) {
            assertEquals(View.GONE, tenant.findViewById(id).getVisibility());
        }
        PersonInfActivity saler = personInf("saler", "saler123");
        // The saler sub-admin sees the rate row, which the tenant cannot see.
        assertTrue(saler.findViewById(R.id.ll_rate).isShown());
    }

    @Test
    public void alipayBindingChecksItsFieldsAndTheSmsCode() {
        MyPayaliActivity ali = payScreen(R.id.ll_ali, MyPayaliActivity.class);
        // Empty fields are checked in order: account, real name, then password, each with its own
        // toast.
        click(ali, R.id.btn_edt_alipay_edit);
        assertEquals(ali.getString(R.string.zhifubaozhanghubunen) + "! ", toast());
        type(ali, R.id.et_edt_alipay_account, "wang@example.com");
        click(ali, R.id.btn_edt_alipay_edit);
        assertEquals(ali.getString(R.string.zhifubaoshimingbunen) + "! ", toast());
        type(ali, R.id.et_edt_alipay_realname, "王房东");
        click(ali, R.id.btn_edt_alipay_edit);
        assertEquals(ali.getString(R.string.mimabunengweikong) + "! ", toast());
        type(ali, R.id.et_edt_alipay_password, "owner123");
        click(ali, R.id.btn_edt_alipay_edit);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // With all fields filled but no SMS code, the confirmation leads to a message and the
        // bindPay request is never sent.
        assertEquals(ali.getString(R.string.qingshuruyanzhengma), message());
        assertNull(lastRequest("bindPay"));

        // The code 000000 is refused by the server, and the owner's AlipayAccount stays unset.
        type(ali, R.id.et_tel_yzm, "000000");
        click(ali, R.id.btn_edt_alipay_edit);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForMessage(ali.getString(R.string.xiugaizhifubaozhangh) + "! 验证码错误");
        assertNull(row("accounts", "LoginID", "owner").getString("AlipayAccount"));
    }

    @Test
    public void bankBindingChecksItsFieldsAndNamesTheFieldTheServerRefuses() {
        server.table("payees").clear();
        MyPaybankActivity bank = payScreen(R.id.ll_bank, MyPaybankActivity.class);
        waitUntil("no card yet", () -> bank.findViewById(R.id.ll_unbind).isShown());
        type(bank, R.id.et_certid, "330100198001011111");
        // With only the ID number filled the form is refused locally with the
        // R.string.shujubunengweikong message.
        click(bank, R.id.btn_add);
        assertEquals(bank.getString(R.string.shujubunengweikong), message());

        type(bank, R.id.et_cardname, "王房东");
        type(bank, R.id.et_cardid, "6222");
        type(bank, R.id.et_tel, "13800000011");
        type(bank, R.id.et_tel_yzm, "000000");
        click(bank, R.id.btn_add);
        // A wrong code is checked by the server first, before the card number.
        waitForMessage(bank.getString(R.string.qingqiushibai) + "! 验证码错误");

        click(bank, R.id.btn_gettel0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("code sent", () -> row("smsCodes", "tel", "13800000011") != null);
        type(bank, R.id.et_tel_yzm, smsCode("13800000011"));
        click(bank, R.id.btn_add);
        // With a valid code the short card number 6222 is refused, the error naming the card
        // field, and no payee row is created.
        waitForMessage(bank.getString(R.string.qingqiushibai) + "! " + bank.getString(R.string.shoukuanyinhangkah) + " 格式不正确");
        assertTrue(server.table("payees").isEmpty());
    }

    @Test
    public void feeRateMustBeANumberFromZeroToPointSix() {
        MyPayrateActivity rate = payScreen(R.id.ll_rate, MyPayrateActivity.class);
        waitUntil("rate", () -> text(rate, R.id.et_rate).equals("0.380"));
        type(rate, R.id.et_rate, "");
        click(rate, R.id.btn_edit);
        // Empty, above 0.6, or not a number (0.3.1) each fail with their own toast, and no
        // setUserFeeRate request is sent.
        assertEquals(rate.getString(R.string.qingshuruyonghushoux) + "! ", toast());
        type(rate, R.id.et_rate, "0.7");
        click(rate, R.id.btn_edit);
        assertEquals(rate.getString(R.string.shouxufeifanwei) + "（0~0.6）! ", toast());
        type(rate, R.id.et_rate, "0.3.1");
        click(rate, R.id.btn_edit);
        assertEquals(rate.getString(R.string.shujushurucuowu) + "! ", toast());
        assertNull(lastRequest("setUserFeeRate"));
    }

    @Test
    public void payScreensShowTheServersErrorText() {
        login("owner", "owner123");
        // Resetting the server invalidates the login, so the first load of the top-up screen gets
        // the apikey error.
        server.reset();
        RechargeCenterActivity center = open(new Intent(RuntimeEnvironment.getApplication(), RechargeCenterActivity.class)
                .putExtra("meterInfo", meter("101室电表")));
        waitForMessage(center.getString(R.string.qingqiushibai) + "! apikey invalid, please log in again");
        // After a failed load the recharge button stays hidden, so no top-up can start.
        assertFalse(center.findViewById(R.id.btn_recharge).isShown());
    }
}
