package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.DeviceReclose2EventActivity;
import com.evdavan.william.evdavan.DeviceReclose2SetActivity;
import com.evdavan.william.evdavan.DeviceSetSigConcenActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.InstantDataActivity;
import com.evdavan.william.evdavan.Link2UserActivity;
import com.evdavan.william.evdavan.OperateRecordActivity;
import com.evdavan.william.evdavan.QrCodeActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RechargeSuccessActivity;
import com.evdavan.william.evdavan.TimeSwitchActivity;
import com.evdavan.william.evdavan.billActivity;
import com.evdavan.william.utils.AESUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.util.Objects;

/** The meter detail screen and the screens it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w480dp-h800dp")
public class DeviceDetailTest extends AppTest {
    /**
     * Seed meter ids shared by the tests. Each must match the MeterID of a row in the server's
     * meters table, which openMeterRow also finds by id in the list.
     */
    private static final long METER = 16000000001L;      // 101室电表, tenant 张租客, gateway and timers
    private static final long FREE_METER = 16000000002L; // 102室电表, no tenant
    private static final long CT_METER = 38100000001L;   // 104室电表, CT ratio 150:5, three-phase
    private static final long RECLOSER = 20110000001L;   // 总闸重合闸

    /**
     * Set by every openMeter call; the deletion test passes the detail's result to this list
     * screen by hand.
     */
    private DevicePageActivity page;

    /** Logs in, opens the electricity list from home and the meter's row; waits until its status is read. */
    private DeviceDetailActivity openMeter(String account, String psw, long id) {
        HomePageActivity home = login(account, psw);
        click(home, R.id.ll_tomet);
        page = next(home, DevicePageActivity.class);
        return openMeterRow(page, id);
    }

    private DeviceDetailActivity openMeter(long id) {
        return openMeter("owner", "owner123", id);
    }

    /**
     * Reads the server's live meters table, so a test can both change a meter before a refresh and
     * check what a request stored; returns null once the row has been removed.
     */
    private static JSONObject meterRow(long id) {
        return (JSONObject) server.table("meters").stream()
                .filter(m -> ((JSONObject) m).getLongValue("MeterID") == id).findFirst().orElse(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // Returns null when no dialog is showing, so a wait can compare before any alert appears.
        // A showing dialog that is not an AlertDialog makes the cast throw.
        return dialog == null ? null : String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** Waits for an alert with this message and closes it with its button. */
    private static void expectMessage(String expected) {
        // expected.equals returns false for a null message, so the wait keeps polling until an
        // alert with exactly this text is the last one showing.
        waitUntil("message " + expected, () -> expected.equals(message(shownDialog())));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Refreshes the detail screen from the toolbar and waits for the new status. */
    private static void refresh(DeviceDetailActivity detail) {
        // The toast is reset first, or the jiazaiwanc toast left from opening the screen would end
        // the wait at once.
        ShadowToast.reset();
        clickMenuItem(detail.findViewById(R.id.toolbar), R.id.action_refresh);
        waitUntil("status read", () -> detail.getString(R.string.jiazaiwanc).equals(toast()));
    }

    private static boolean tileShown(DeviceDetailActivity detail, int id) {
        GridLayout grid = detail.findViewById(R.id.gv_doMore);
        // A tile counts as shown only when it is a child of the gv_doMore grid. indexOfChild gives
        // -1 otherwise, including when findViewById returns null.
        return grid.indexOfChild(detail.findViewById(id)) >= 0;
    }

    /** The first view of a type in a dialog's window. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Searches in the same order as ConcenTest.find: the view itself, then its children by
        // index, and the first match wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the one field of the showing dialog and presses its positive button. */
    private static void answer(String value) {
        // The first EditText in the dialog's window is the field the value goes to.
        find(shownDialog().getWindow().getDecorView(), EditText.class).setText(value);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsAndRefreshReadsTheMeterAgain() {
        DeviceDetailActivity detail = openMeter(METER);
        // Opening the detail reads the meter's status with getMetStatusByMetId, carrying the id as
        // metid.
        assertEquals(String.valueOf(METER), lastRequest("getMetStatusByMetId").getString("metid"));
        assertEquals("101室电表", text(detail, R.id.tv_metername_detail));
        // The seed enablekwh value is shown with two decimals and kWh, the price with three
        // decimals, and the status and signal value are each built from strings around a plain
        // value.
        assertEquals("1523.40 kWh", text(detail, R.id.tv_enablekwh_detail));
        assertEquals(detail.getString(R.string.zaixian) + "(" + detail.getString(R.string.eleon) + ")", text(detail, R.id.tv_status_detail));
        assertEquals("0.550 元/kWh", text(detail, R.id.tv_price));
        assertEquals("25(" + detail.getString(R.string.ruo) + ")", text(detail, R.id.tv_xinhao));

        // Changing s_enablekwh in the server's row and then refreshing shows 1480.5 as 1480.50
        // kWh, so a refresh reads the meter again rather than reusing the first answer.
        meterRow(METER).put("s_enablekwh", 1480.5);
        refresh(detail);
        assertEquals("1480.50 kWh", text(detail, R.id.tv_enablekwh_detail));
    }

    @Test
    public void switchPowerOffThenOn() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_switchoff);
        // Switching off first asks with a title made of the eleoff string and "?". On confirmation
        // setRelay goes out with Val 1, and the refreshed status shows eleoff.
        assertEquals(detail.getString(R.string.eleoff) + "?", String.valueOf(shadowOf((AlertDialog) shownDialog()).getTitle()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        expectMessage(detail.getString(R.string.eleoff) + detail.getString(R.string.chenggong) + "! ");
        assertEquals("1", waitForRequest("setRelay").getString("Val"));
        refresh(detail);
        assertEquals(detail.getString(R.string.zaixian) + "(" + detail.getString(R.string.eleoff) + ")", text(detail, R.id.tv_status_detail));

        click(detail, R.id.ll_switchon);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        expectMessage(detail.getString(R.string.tongdian) + detail.getString(R.string.chenggong) + "! ");
        // Switching on sends Val 2, and the server's s_rs for the meter is 0 afterwards.
        assertEquals("2", lastRequest("setRelay").getString("Val"));
        assertEquals(0, meterRow(METER).getIntValue("s_rs"));
    }

    @Test
    public void clearingTheBalanceShowsTheRefundBill() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_clear_kwh);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the clear leads straight to RechargeSuccessActivity, and clearKwh carries the
        // meter id as MetID.
        RechargeSuccessActivity success = waitForNext(detail, RechargeSuccessActivity.class);
        assertEquals(String.valueOf(METER), lastRequest("clearKwh").getString("MetID"));
        assertEquals(success.getString(R.string.gongxituikuanchenggo) + "!", text(success, R.id.tv_rcok));
        click(success, R.id.btn_rc_tobill);
        billActivity bill = next(success, billActivity.class);
        // The bill shows the cleared 1523.4 kWh and the money value 914.04, and the server's
        // s_enablekwh becomes 0.
        assertEquals("1523.4kWh", text(bill, R.id.tv_kwh));
        assertEquals("914.04" + bill.getString(R.string.yuan), text(bill, R.id.tv_money));
        assertEquals(0f, meterRow(METER).getFloatValue("s_enablekwh"), 0f);
    }

    @Test
    public void powerThresholdIsSet() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_power_gate);
        // The power dialog is prefilled with the meter's stored powerGate, 8000. The value typed
        // over it goes out as Val and is stored as an int.
        assertEquals("8000", find(shownDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        answer("6000");
        expectMessage(detail.getString(R.string.shezhigonglvmenxianc) + "! ");
        assertEquals("6000", lastRequest("setPowerGate").getString("Val"));
        assertEquals(6000, meterRow(METER).getIntValue("powerGate"));
    }

    @Test
    public void ctRatioIsSetAndShown() {
        DeviceDetailActivity detail = openMeter(CT_METER);
        // The CT meter shows its ratio as 150:5. Setting 200 sends ratio 200, and after refresh
        // the label reads 200:5, so only the first part is entered.
        assertEquals("150:5", text(detail, R.id.tv_bianbi));
        click(detail, R.id.ll_ratio);
        answer("200");
        expectMessage(detail.getString(R.string.shezhibianbichenggon) + "! ");
        assertEquals("200", lastRequest("setRatio").getString("ratio"));
        refresh(detail);
        assertEquals("200:5", text(detail, R.id.tv_bianbi));
    }

    @Test
    public void outputRelayModeIsSet() {
        DeviceDetailActivity detail = openMeter(CT_METER);
        click(detail, R.id.ll_ctrly);
        // In the relay mode dialog the negative button leads to ctrly 1, both in setCtRelay and in
        // the server's row.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        expectMessage(detail.getString(R.string.shezhichenggong) + "! ");
        assertEquals("1", lastRequest("setCtRelay").getString("ctrly"));
        assertEquals(1, meterRow(CT_METER).getIntValue("ctrly"));
    }

    @Test
    public void voltageThresholdsAreSet() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_volhl);
        Dialog dialog = shownDialog();
        EditText high = dialog.findViewById(R.id.edit_h);
        // The high limit is prefilled with two decimals. Both limits go out as the typed strings
        // vh and vl, and the server stores the high one as 250.
        assertEquals("264.00", high.getText().toString());
        high.setText("250");
        ((EditText) dialog.findViewById(R.id.edit_l)).setText("180");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        expectMessage(detail.getString(R.string.shezhigaodidianyayuz) + "! ");
        JSONObject request = lastRequest("setVolHL");
        assertEquals("250", request.getString("vh"));
        assertEquals("180", request.getString("vl"));
        assertEquals(250f, meterRow(METER).getFloatValue("volH"), 0f);
    }

    @Test
    public void bluetoothGatewayIsSwitchedOnAndOff() {
        DeviceDetailActivity detail = openMeter(METER);
        // Of the two gateway tiles only on is in the grid at first. After switching on and
        // refreshing, the on tile is gone, and the off tile can be clicked.
        assertTrue(tileShown(detail, R.id.ll_gatewayon));
        assertFalse(tileShown(detail, R.id.ll_gatewayoff));
        click(detail, R.id.ll_gatewayon);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        expectMessage(detail.getString(R.string.mlyjxfqddwc));
        // Each gateway command ends with the same mlyjxfqddwc alert; val is 1 for on and 0 for
        // off.
        assertEquals(1, lastRequest("setBlueGateway").getIntValue("val"));

        refresh(detail);
        assertFalse(tileShown(detail, R.id.ll_gatewayon));
        click(detail, R.id.ll_gatewayoff);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        expectMessage(detail.getString(R.string.mlyjxfqddwc));
        assertEquals(0, lastRequest("setBlueGateway").getIntValue("val"));
        assertEquals(1, meterRow(METER).getIntValue("gateway"));
    }

    @Test
    public void deletedMeterLeavesTheList() {
        DeviceDetailActivity detail = openMeter(FREE_METER);
        // FREE_METER has no tenant in the seed data, and its deletion goes through: the detail
        // finishes and the server's row is gone.
        click(detail, R.id.ll_delete_meter);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("detail closed", detail::isFinishing);
        assertEquals(String.valueOf(FREE_METER), lastRequest("deleteMeter").getJSONArray("MeterID").getString(0));
        assertNull(meterRow(FREE_METER));
        assertEquals(1, shadowOf(detail).getResultCode());
        // The detail's result code 1 and intent are passed by hand to the list's onActivityResult,
        // which makes the list send getMetList_Simple again.
        page.onActivityResult(0, 1, shadowOf(detail).getResultIntent());
        waitUntil("list reloaded", () -> lastRequest("getMetList_Simple") != null);
        settle();
        ExpandableListAdapter list = ((ExpandableListView) page.findViewById(R.id.exlist_lol)).getExpandableListAdapter();
        // Every child of every group in the reloaded expandable list is checked, so the deleted id
        // appears in none of them.
        for (int g = 0; g < list.getGroupCount(); g++) {
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                assertFalse(((MeterResponseSimple) list.getChild(g, c)).getI() == FREE_METER);
            }
        }
    }

    @Test
    public void meterIsBoundToATenant() {
        DeviceDetailActivity detail = openMeter(FREE_METER);
        click(detail, R.id.ll_bindUser);
        Link2UserActivity bind = next(detail, Link2UserActivity.class);
        // The tenant picker has loaded when tv_s_userid shows the mo string; getUsers was asked
        // with typ 6.
        waitUntil("tenants", () -> bind.getString(R.string.mo).equals(text(bind, R.id.tv_s_userid)));
        assertEquals("6", lastRequest("getUsers").getString("typ"));
        click(bind, R.id.tv_s_userid);
        ListView tenants = shownDialog().findViewById(R.id.lv_dt);
        assertEquals("赵租客: tenant2", tenants.getAdapter().getItem(2));
        // Row 2 of the dialog's list is picked with clickItem. link2User then sends that tenant's
        // user id, 14, the screen finishes with a toast, and the server stores 14 on the meter.
        clickItem(tenants, 2);
        click(bind, R.id.btn_link_user);
        waitUntil("bound", bind::isFinishing);
        assertEquals(bind.getString(R.string.bangdingyonghuchengg) + "! ", toast());
        assertEquals("14", lastRequest("link2User").getString("UserID"));
        assertEquals(14, meterRow(FREE_METER).getIntValue("UserID"));
    }

    @Test
    public void instantReadingsOfOneAndThreePhaseMeters() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_thunderdata);
        InstantDataActivity instant = next(detail, InstantDataActivity.class);
        ListView rows = instant.findViewById(R.id.lv_instant);
        // Each read adds one row, so the count rising to 2 after the toolbar refresh shows a
        // second readInstant was answered.
        waitUntil("reading", () -> rows.getAdapter().getCount() == 1);
        assertEquals(String.valueOf(METER), lastRequest("readInstant").getString("metid"));
        // A one-phase meter shows a single voltage with two decimals and a power in W with three
        // decimals.
        assertEquals("221.50(V)", rowText(rows, 0, R.id.tv_un));
        assertEquals("883.785(W)", rowText(rows, 0, R.id.tv_value));
        clickMenuItem(instant.findViewById(R.id.toolbar_instant_data), R.id.action_refresh);
        waitUntil("second reading", () -> rows.getAdapter().getCount() == 2);

        detail = openMeter(CT_METER);
        click(detail, R.id.ll_thunderdata);
        InstantDataActivity threePhase = next(detail, InstantDataActivity.class);
        ListView rows3 = threePhase.findViewById(R.id.lv_instant);
        waitUntil("reading", () -> rows3.getAdapter().getCount() == 1);
        // A three-phase meter shows its three voltages and four power values in kW in a single
        // row, under the volABC label.
        assertEquals(threePhase.getString(R.string.volABC), rowText(rows3, 0, R.id.tv_nam_v));
        assertEquals("220.00, 221.00, 219.00(V)", rowText(rows3, 0, R.id.tv_un));
        assertEquals("1.980, 1.590, 0.990, 4.560(kW)", rowText(rows3, 0, R.id.tv_value));
    }

    @Test
    public void paymentQrCodeCarriesTheEncryptedIdAndIsSaved() throws Exception {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_qrcode);
        QrCodeActivity qr = next(detail, QrCodeActivity.class);
        assertEquals("(" + METER + ")", text(qr, R.id.tv_mid));
        // The bitmap in img_qr is copied into ARGB pixels and decoded with ZXing's QR reader, as a
        // scanner would read it from the screen.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        String prefix = "http://www.wap.meterpay.example/nat/nat.aspx?id=";
        assertTrue(url, url.startsWith(prefix));
        // The text must begin with the payment prefix. Its remainder is URL-decoded, and
        // AESUtil.aesDecrypt with the key string passed here must give back the meter id.
        assertEquals(String.valueOf(METER), AESUtil.aesDecrypt(URLDecoder.decode(url.substring(prefix.length()), "UTF-8"), "YOUR_AES_KEY"));

        click(qr, R.id.btn_load);
        // Saving shows the baocunchenggong toast and leaves exactly one file in the external
        // Pictures directory.
        assertEquals(qr.getString(R.string.baocunchenggong), toast());
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        assertEquals(1, Objects.requireNonNull(pictures.list()).length);
    }

    @Test
    public void relayTimerIsAdded() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_tswitch);
        TimeSwitchActivity timers = next(detail, TimeSwitchActivity.class);
        ListView list = timers.findViewById(R.id.lv_list);
        // The seed meter has one timer, shown as 23:00.
        waitUntil("timers", () -> list.getAdapter().getCount() == 1);
        assertEquals("23:00", rowText(list, 0, R.id.tv_time));

        submitNewTimer(timers, list, 7, 30);
        expectMessage(timers.getString(R.string.shezhichenggong));
        // The new timer is the second entry of the zol array that setTimeSwitch sends. Its time is
        // packed as hhmm without the colon, so 07:30 becomes 0730, and isopen is 1 because its box
        // was ticked.
        JSONObject sent = lastRequest("setTimeSwitch").getJSONArray("zol").getJSONObject(1);
        assertEquals("0730", sent.getString("tim"));
        assertEquals(1, sent.getIntValue("isopen"));
        waitUntil("timers again", () -> list.getAdapter().getCount() == 2);
        assertEquals("07:30", rowText(list, 1, R.id.tv_time));
        assertEquals(2, server.table("timers").size());
    }

    @Test
    public void aRefusedTimerSubmitKeepsTheRowsBeingEdited() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_tswitch);
        TimeSwitchActivity timers = next(detail, TimeSwitchActivity.class);
        ListView list = timers.findViewById(R.id.lv_list);
        waitUntil("timers", () -> list.getAdapter().getCount() == 1);
        // Ending the owner's sessions on the server makes the submit's request fail. The screen
        // shows an alert starting with jiluqingqiushibai and keeps both rows, while the server
        // still holds one timer.
        server.endSessions(server.table("accounts").stream().map(o -> (JSONObject) o)
                .filter(a -> "owner".equals(a.getString("LoginID"))).findFirst().get());

        submitNewTimer(timers, list, 7, 30);
        waitUntil("refusal", () -> message(shownDialog()) != null && message(shownDialog()).startsWith(timers.getString(R.string.jiluqingqiushibai)));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, server.table("timers").size());
    }

    /** Adds a timer row (edit, then add), enables it at the given time and submits the list. */
    private static void submitNewTimer(TimeSwitchActivity timers, ListView list, int hour, int minute) {
        // The second press of tv_add appends a row below the seed timer, which is why row 1 is
        // taken next.
        click(timers, R.id.tv_add);
        click(timers, R.id.tv_add);
        View added = row(list, 1);
        // The box is ticked and the time picker opened on a freshly built view of row 1.
        added.findViewById(R.id.ck_ok).performClick();
        added.findViewById(R.id.tv_time_e).performClick();
        TimePickerDialog picker = (TimePickerDialog) shownDialog();
        // updateTime sets the picker's fields, and its positive button hands the chosen time to
        // the row before the list is submitted.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(timers, R.id.btn_submit);
    }

    @Test
    public void timersRefuseTwoEnabledAtTheSameTime() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_tswitch);
        TimeSwitchActivity timers = next(detail, TimeSwitchActivity.class);
        ListView list = timers.findViewById(R.id.lv_list);
        waitUntil("timers", () -> list.getAdapter().getCount() == 1);
        // A second enabled timer at 23:00 has the same time as the seed timer. The app refuses it
        // locally with the xiangtongdeshijianbu string followed by the time, and sends nothing.
        submitNewTimer(timers, list, 23, 0);
        assertEquals(timers.getString(R.string.xiangtongdeshijianbu) + "：23:00", message(shownDialog()));
        assertNull(lastRequest("setTimeSwitch"));
    }

    @Test
    public void autoRecloseSettingsAreReadAndWritten() {
        DeviceDetailActivity detail = openMeter(RECLOSER);
        click(detail, R.id.ll_setReclose2);
        DeviceReclose2SetActivity settings = next(detail, DeviceReclose2SetActivity.class);
        // The settings screen has loaded once et_dysx shows 264, with ck_cdysn checked and
        // et_chzcs showing 3.
        waitUntil("settings", () -> "264".equals(text(settings, R.id.et_dysx)));
        assertTrue(((CheckBox) settings.findViewById(R.id.ck_cdysn)).isChecked());
        assertEquals("3", text(settings, R.id.et_chzcs));
        ((EditText) settings.findViewById(R.id.et_dysx)).setText("270");
        click(settings, R.id.btn_submit);
        waitUntil("saved", settings::isFinishing);
        assertEquals(settings.getString(R.string.shezhichenggong), toast());
        // After et_dysx changes to 270, submitting packs every field into the one hex string val.
        // The server stores it unchanged as otherComVal2.
        assertEquals("31010E3100B030003F31005031001E0A0330FF", lastRequest("reclose2Set").getString("val"));
        assertEquals("31010E3100B030003F31005031001E0A0330FF", meterRow(RECLOSER).getString("otherComVal2"));
    }

    @Test
    public void recloseSettingsNeedEveryField() {
        DeviceDetailActivity detail = openMeter(RECLOSER);
        click(detail, R.id.ll_setReclose2);
        DeviceReclose2SetActivity settings = next(detail, DeviceReclose2SetActivity.class);
        waitUntil("settings", () -> "264".equals(text(settings, R.id.et_dysx)));
        ((EditText) settings.findViewById(R.id.et_zddl)).setText("");
        click(settings, R.id.btn_submit);
        // An empty et_zddl is refused with qingshuruzuidadianliu before any range check.
        assertEquals(settings.getString(R.string.qingshuruzuidadianliu), message(shownDialog()));
        // each value must fit its place in the settings string, or a later field would shift
        String range = settings.getString(R.string.shujushurucuowu) + "，" + settings.getString(R.string.fanwei) + " 0~";
        ((EditText) settings.findViewById(R.id.et_zddl)).setText("70000");
        click(settings, R.id.btn_submit);
        // A value too large for its place is refused with its range: 0~65535 for et_zddl. A "-" in
        // et_chzcs gets the 0~255 message.
        assertEquals(range + 65535, message(shownDialog()));
        ((EditText) settings.findViewById(R.id.et_zddl)).setText("63");
        ((EditText) settings.findViewById(R.id.et_chzcs)).setText("-");
        click(settings, R.id.btn_submit);
        assertEquals(range + 255, message(shownDialog()));
        assertNull(lastRequest("reclose2Set"));

        // sent, and the screen left before the refusal comes back: it shows on no closed screen
        ((EditText) settings.findViewById(R.id.et_chzcs)).setText("3");
        // The meter row is removed so the request will be refused, and ShadowDialog.reset clears
        // the record of shown dialogs. Submit is clicked directly after passing time, so the
        // anti-shake check lets it through without the idle that click would add. leave then takes
        // the screen to destroyed before the main looper runs.
        server.table("meters").remove(meterRow(RECLOSER));
        ShadowDialog.reset();
        pass(1100);
        settings.findViewById(R.id.btn_submit).performClick();
        leave(settings);
        waitForRequest("reclose2Set");
        settle();
        // The refusal is handled only after the screen is gone, and no alert was shown for it.
        assertNull(shownDialog());
    }

    @Test
    public void recloseSettingsNeverSavedShowAFailedReadInsteadOfCrashing() {
        // With otherComVal2 removed, reading the settings ends in an alert starting with the qqsb
        // string and "! ".
        meterRow(RECLOSER).remove("otherComVal2");
        DeviceDetailActivity detail = openMeter(RECLOSER);
        click(detail, R.id.ll_setReclose2);
        DeviceReclose2SetActivity settings = next(detail, DeviceReclose2SetActivity.class);
        waitUntil("read failed", () -> String.valueOf(message(shownDialog())).startsWith(settings.getString(R.string.qqsb) + "! "));
    }

    @Test
    public void autoRecloseEventsAreListed() {
        DeviceDetailActivity detail = openMeter(RECLOSER);
        click(detail, R.id.ll_eventReclose2);
        DeviceReclose2EventActivity events = next(detail, DeviceReclose2EventActivity.class);
        ListView list = events.findViewById(R.id.listView);
        // The recloser has three events. The first shows the 过流 name, its value as 63(A) after the
        // shuzhi_ string, and its recorded time; the second shows a voltage value with one
        // decimal.
        waitUntil("events", () -> list.getAdapter().getCount() == 3);
        assertEquals(String.valueOf(RECLOSER), lastRequest("reclose2Event").getString("metid"));
        assertEquals(events.getString(R.string.过流), rowText(list, 0, R.id.tv_nam));
        assertEquals(events.getString(R.string.shuzhi_) + "63(A)", rowText(list, 0, R.id.tv_val));
        assertEquals("2026-12-10 08:30:00", rowText(list, 0, R.id.tv_date));
        assertEquals(events.getString(R.string.shuzhi_) + "265.0(V)", rowText(list, 1, R.id.tv_val));
    }

    @Test
    public void subMetersAreAssignedToTheMultiChannelMeter() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_setsigconcen);
        DeviceSetSigConcenActivity subs = next(detail, DeviceSetSigConcenActivity.class);
        ListView list = subs.findViewById(R.id.lv);
        // The wait also needs readSigmetConcen to have been sent and no call still running, so the
        // current assignments have been applied before the first box is ticked.
        waitUntil("sub-meters read", () -> list.getAdapter().getCount() == 7 && lastRequest("readSigmetConcen") != null
                && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        CheckBox first = row(list, 0).findViewById(R.id.cb_nam);
        assertEquals(FREE_METER + "(102室电表)", first.getText().toString());
        first.performClick();
        click(subs, R.id.btn_submit);
        waitUntil("saved", subs::isFinishing);
        // Only FREE_METER goes out in ary. Reopening the screen shows its box checked and the next
        // row's box unchecked.
        assertEquals("[" + FREE_METER + "]", lastRequest("setSigmetConcen").getJSONArray("ary").toJSONString());

        click(detail, R.id.ll_setsigconcen);
        DeviceSetSigConcenActivity again = next(detail, DeviceSetSigConcenActivity.class);
        ListView list2 = again.findViewById(R.id.lv);
        waitUntil("sub-meters", () -> list2.getAdapter().getCount() == 7
                && ((CheckBox) row(list2, 0).findViewById(R.id.cb_nam)).isChecked());
        assertFalse(((CheckBox) row(list2, 1).findViewById(R.id.cb_nam)).isChecked());
    }

    @Test
    public void commandLogByMonthAndResendingAFailedCommand() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_operRcd);
        OperateRecordActivity log = next(detail, OperateRecordActivity.class);
        ListView list = log.findViewById(R.id.lv_operate_record);
        waitUntil("log", () -> lastRequest("getHists") != null);
        // Steps back one month at a time until the label, a year-month string, sorts no later than
        // the month of the seed log entries. String order works here because the label runs from
        // year to month with fixed widths.
        while (text(log, R.id.btn_operate_record_date).compareTo("2026-12") > 0) {
            click(log, R.id.btn_operate_record_back);
        }
        waitUntil("December", () -> list.getAdapter().getCount() == 2);
        // getHists asks for the shown month from its first to its last day; stepping back and
        // forward reloads the month with one entry and then the one with two.
        assertEquals("2026-12-01", lastRequest("getHists").getString("st"));
        assertEquals("2026-12-31", lastRequest("getHists").getString("et"));
        click(log, R.id.btn_operate_record_back);
        waitUntil("November", () -> list.getAdapter().getCount() == 1);
        click(log, R.id.btn_operate_record_next);
        waitUntil("December", () -> list.getAdapter().getCount() == 2);

        View failed = row(list, 0);
        assertEquals(log.getString(R.string.czerror), ((TextView) failed.findViewById(R.id.tv_t_status)).getText().toString());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_resend).getVisibility());
        // Time is moved past one second before the direct click, as the other click helpers do, so
        // it is not dropped.
        pass(1100);
        failed.findViewById(R.id.tv_resend).performClick();
        waitUntil("resent", () -> log.getString(R.string.shifoudakailanyatongxun)
                .equals(String.valueOf(shadowOf((AlertDialog) shownDialog()).getTitle())));
        // Resending the failed command sends resendTask with its task index, 501. The app then
        // asks with the shifoudakailanyatongxun title, which the test declines.
        assertEquals(501, lastRequest("resendTask").getIntValue("tidx"));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        clickMenuItem(log.findViewById(R.id.toolbar_operate_record), R.id.action_refresh);
        // After the toolbar refresh the first row's status becomes the waitborn string.
        waitUntil("waiting again", () -> log.getString(R.string.waitborn).equals(rowText(list, 0, R.id.tv_t_status)));
    }

    @Test
    public void queuedOfflineCommandsAreCleared() {
        // AppTest clears preferences before each test, so this entry is the only queue: two
        // commands separated by a space, stored under to_blue plus the meter id before log-in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("to_blue" + METER, "68AA16 68BB16").commit();
        DeviceDetailActivity detail = openMeter(METER);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_waitdown).getVisibility());
        // The detail shows ll_waitdown with a count of 2 taken from that entry.
        assertTrue(text(detail, R.id.tv_waitdown).startsWith(detail.getString(R.string.xiafashu) + "：2" + detail.getString(R.string.tiao)));
        click(detail, R.id.tv_waitdown2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Clearing through tv_waitdown2 and confirming hides the panel and removes the preference
        // key.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_waitdown).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("to_blue" + METER));
    }

    @Test
    public void tenantSeesTheMeterButNoControls() {
        DeviceDetailActivity detail = openMeter("tenant", "tenant123", METER);
        assertTrue(tileShown(detail, R.id.ll_recharge));
        assertTrue(tileShown(detail, R.id.ll_thunderdata));
        // The tenant sees the recharge and instant-data tiles. Each control tile in the list is
        // absent from the grid, and a failure names the tile by its resource entry.
        for (int tile : new int[]{R.id.ll_switchon, R.id.ll_switchoff, R.id.ll_delete_meter, R.id.ll_clear_kwh,
                R.id.ll_power_gate, R.id.ll_bindUser, R.id.ll_qrcode, R.id.ll_tswitch, R.id.ll_volhl, R.id.ll_gatewayon}) {
            assertFalse(detail.getResources().getResourceEntryName(tile), tileShown(detail, tile));
        }
    }

    @Test
    public void settingDialogsRefuseOutOfRangeValues() {
        DeviceDetailActivity detail = openMeter(CT_METER);
        // The power gate accepts 10 to 9999999. Both 5 and an empty field get this same alert.
        String gate = detail.getString(R.string.gonglvmenxianyingzai) + "10~9999999" + detail.getString(R.string.zhijian) + "! ";
        click(detail, R.id.ll_power_gate);
        answer("5");
        expectMessage(gate);
        click(detail, R.id.ll_power_gate);
        answer("");
        expectMessage(gate);

        click(detail, R.id.ll_ratio);
        // Ratio values 152 and 6005 are both refused with the bianbishuzhichaofanw alert.
        answer("152");
        expectMessage(detail.getString(R.string.bianbishuzhichaofanw) + "! ");
        click(detail, R.id.ll_ratio);
        answer("6005");
        expectMessage(detail.getString(R.string.bianbishuzhichaofanw) + "! ");

        click(detail, R.id.ll_volhl);
        Dialog volts = shownDialog();
        ((EditText) volts.findViewById(R.id.edit_h)).setText("500");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(shownDialog()).startsWith(detail.getString(R.string.gaodianyayuzhi)));
        assertTrue("the dialog stays for a correction", volts.getWindow().getDecorView().isAttachedToWindow());
        // None of the three refused settings reached the server.
        assertNull(lastRequest("setPowerGate"));
        assertNull(lastRequest("setRatio"));
        assertNull(lastRequest("setVolHL"));
    }

    @Test
    public void serverRefusalsShowTheirReason() {
        DeviceDetailActivity detail = openMeter(METER);
        click(detail, R.id.ll_delete_meter);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The server refuses deleting METER with the zhengzaishiyongzhong reason, and its row
        // stays.
        expectMessage(detail.getString(R.string.zhengzaishiyongzhong) + "! ");
        assertNotNull(meterRow(METER));

        // server.reset between the two actions makes the session the app still holds invalid. The
        // next command is then refused, and the server's apikey text follows the eleoff and
        // qingqiushibai strings.
        server.reset();
        click(detail, R.id.ll_switchoff);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        expectMessage(detail.getString(R.string.eleoff) + detail.getString(R.string.qingqiushibai) + "! apikey invalid, please log in again");
    }
}
