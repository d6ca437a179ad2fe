/*
 * Drives the gas meter, meter SIM and SMS screens end to end against the in-memory server
 * inherited from AppTest, whose tables the tests read and edit directly. Each test logs in, walks
 * the real navigation to a screen, then acts through clicks, dialogs and typed text. It checks
 * both what the screen shows and what reached the server, through the request log and the changed
 * table rows. Navigation helpers such as gasTab, gasDetail, meterDetail, simOf, mePage and smsPage
 * build on one another, so each later helper assumes the earlier screen has finished loading.
 * Tests that edit seed rows do so before the screen that reads them loads, or before a refresh.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.adapter.GasAdapter;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.evdavan.DeviceCCidActivity;
import com.evdavan.william.evdavan.DeviceCCidLogActivity;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.GasDetailActivity;
import com.evdavan.william.evdavan.GasToAddActivity;
import com.evdavan.william.evdavan.HistoryActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.OperateRecordActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.QrCodeActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RechargeCenterActivity;
import com.evdavan.william.evdavan.RoomDetailActivity;
import com.evdavan.william.evdavan.RoomDevicesListActivity;
import com.evdavan.william.evdavan.RoomPageActivity;
import com.evdavan.william.evdavan.SimcardActivity;
import com.evdavan.william.evdavan.SimcardLogActivity;
import com.evdavan.william.evdavan.SmsActivity;
import com.evdavan.william.evdavan.SmsLogActivity;
import com.evdavan.william.evdavan.SmsOrderActivity;
import com.evdavan.william.evdavan.SmsSetActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * Gas meters in a room (rooms tab, room, its devices, gas tab), a
 * meter's IoT SIM (meter list, detail, SIM tile) and the bulk renewal of SIMs, the SMS account
 * (the "Me" page).
 */
public class GasSimSmsTest extends AppTest {

    /**
     * Scans the table in order and returns the first row whose field, read as a string, equals
     * String.valueOf(value), or null when nothing matches. Comparing strings lets a long such as
     * 11000000001L match a field stored either as a number or as text.
     */
    private static JSONObject row(String table, String key, Object value) {
        for (Object o : server.table(table)) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Reads the current text of a TextView found by id; a missing id or a view of another type
     * throws here.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets an EditText's content directly, with no key events, so only listeners that react to
     * text changes see the edit.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the message of the dialog shownDialog returns, through Robolectric's shadow; the cast
     * throws if that dialog is not an AlertDialog, and String.valueOf turns an absent message into
     * the text "null".
     */
    private static String dialogMessage() {
        return String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage());
    }

    /**
     * Checks the dialog type before reading its message, so the wait can poll safely while another
     * kind of dialog is on top. The message must match exactly, so callers pass trailing "! " or
     * spaces just as the app builds them.
     */
    private static void waitForDialog(String text) {
        waitUntil("dialog " + text, () -> shownDialog() instanceof AlertDialog && dialogMessage().equals(text));
    }

    /** Confirms the question a button asks, waits for the answer's dialog and closes it. */
    private static void confirm(Activity activity, int button, String answer) {
        // The first positive click accepts the question, and the second dismisses the result
        // dialog once its text matches. Without the wait in between, the second click could land
        // on the question or on nothing.
        click(activity, button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(answer);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Ticks a list row's box as a finger does (the adapters only count pressed boxes). */
    private static void tick(View row, int box) {
        // Pressed is set only around performClick and then cleared, so the box does not stay
        // pressed for later clicks. idle lets the adapter's listener update counts such as tv_cnt
        // before the caller reads them.
        CheckBox check = row.findViewById(box);
        check.setPressed(true);
        check.performClick();
        check.setPressed(false);
        idle();
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so the result does not depend on
     * which rows the ListView has laid out. It reflects the adapter's data at the moment of the
     * call.
     */
    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The seed's records are of December and November 2026: they are moved to this and last month. */
    private static void datedNow(String table, String key) {
        // LocalDate.toString is ISO yyyy-MM-dd, so the first seven characters are the yyyy-MM
        // month prefix that the seed's month strings are replaced with.
        String now = LocalDate.now().toString().substring(0, 7);
        String before = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        // Only the prefixes of the two seed months are replaced, so the day and time in each value
        // stay as seeded.
        for (Object o : server.table(table)) {
            JSONObject r = (JSONObject) o;
            r.put(key, r.getString(key).replace("2026-12", now).replace("2026-11", before));
        }
    }

    /** Logs in, opens the rooms tab, the room, its devices (ll_manage) and their gas tab. */
    private RoomDevicesListActivity gasTab(String name, String psw, String room) {
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_room);
        RoomPageActivity rooms = waitForNext(home, RoomPageActivity.class);
        ExpandableListView groups = rooms.findViewById(R.id.exlist_lol);
        // The adapter is set only when the room list arrives, so the wait checks for it before
        // counting groups.
        waitUntil("rooms", () -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Searches every group for a child whose name matches the room. The loop does not stop
        // after a match, so a second room of the same name would also be clicked.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((RoomResponse) adapter.getChild(g, c)).getNam().equals(room)) {
                    // A child only has a flat list position while its group is expanded; for a
                    // collapsed group, getFlatListPosition yields no usable row to click.
                    groups.expandGroup(g);
                    pass(1100);
                    groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                }
            }
        }
        // next(...) is expected to return the RoomDetailActivity that the item click started from
        // the rooms screen.
        RoomDetailActivity detail = next(rooms, RoomDetailActivity.class);
        waitUntil("room detail", () -> room.equals(text(detail, R.id.tv_name_detail)));
        click(detail, R.id.ll_manage);
        RoomDevicesListActivity devices = next(detail, RoomDevicesListActivity.class);
        ListView list = devices.findViewById(R.id.lv_list);
        // settle lets the device list finish its first load, so the later click on rl_gas is not
        // overtaken by that load.
        settle();
        click(devices, R.id.rl_gas);
        // The gas tab counts as ready only when the list is visible and carries a GasAdapter,
        // which tells it apart from the list of another device type.
        waitUntil("gas tab", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() instanceof GasAdapter);
        return devices;
    }

    private GasDetailActivity gasDetail(RoomDevicesListActivity devices, int position) {
        // Positions follow the seed order in the gas table: 0 is the meter 11000000001 and 1 is
        // the meter 11000000002 in the tests that follow.
        clickItem(devices.findViewById(R.id.lv_list), position);
        GasDetailActivity detail = next(devices, GasDetailActivity.class);
        // The action grid gv_doMore gets its buttons only after the meter's data has loaded, so a
        // non-empty grid marks the detail as ready.
        waitUntil("gas meter loaded", () -> ((ViewGroup) detail.findViewById(R.id.gv_doMore)).getChildCount() > 0);
        return detail;
    }

    private static void refresh(GasDetailActivity detail) {
        // Refresh re-sends gas_getmsgbyid. Waiting for that request and then idling lets the
        // screen apply the answer before a caller's waitUntil checks the fields.
        clickMenuItem(detail.findViewById(R.id.toolbar), R.id.action_refresh);
        waitForRequest("gas_getmsgbyid");
        idle();
    }

    private PersonPageActivity mePage(String name, String psw) {
        HomePageActivity home = login(name, psw);
        // The "Me" page is reached through the bottom navigation's person item, not through a
        // bottom-navigation selection as the rooms tab is.
        click(home, R.id.navigation_person);
        return next(home, PersonPageActivity.class);
    }

    @Test
    public void addGasMeterWithOnePriceToTheRoom() {
        RoomDevicesListActivity devices = gasTab("owner", "owner123", "101室");
        // Room 101 starts with two gas meters in the seed, which is why the new meter later
        // appears at position 2 and the count becomes 3.
        assertEquals("2", text(devices, R.id.tv_gas_cnt));
        clickMenuItem(devices.findViewById(R.id.toolbar), R.id.action_add_device);
        GasToAddActivity add = next(devices, GasToAddActivity.class);
        assertEquals(add.getString(R.string.xinzengranqibiao), text(add, R.id.tv_t));
        // The first-top-up field is shown when adding and the tier fields are hidden, so the form
        // starts in single-price mode.
        assertTrue(add.findViewById(R.id.et_fee).isShown());
        assertFalse(add.findViewById(R.id.et_s1).isShown());
        type(add, R.id.et_name, "101室阳台燃气表");
        type(add, R.id.et_mid, "11000000009");
        type(add, R.id.et_fee, "50");
        type(add, R.id.et_sellmin, "10");
        // The price is typed with three decimals; the request below must carry it rounded to two,
        // so "3.456" goes out as "3.46".
        type(add, R.id.et_p0, "3.456");
        click(add, R.id.btn_submit);
        waitUntil("added", add::isFinishing);
        assertEquals(add.getString(R.string.caozuochenggong), toast());
        JSONObject sent = lastRequest("gas_add");
        assertEquals(101, sent.getIntValue("roomid"));
        assertEquals(33, sent.getIntValue("pt"));
        assertEquals("3.46", sent.getString("p0"));
        // In single-price mode only p0 is sent, and no tier prices.
        assertFalse(sent.containsKey("p1"));

        // Clicking the gas tab again reloads the list, so the new meter's row and count come from
        // the server.
        click(devices, R.id.rl_gas);
        waitUntil("3 gas meters", () -> text(devices, R.id.tv_gas_cnt).equals("3"));
        View added = rowView(devices.findViewById(R.id.lv_list), 2);
        assertEquals("101室阳台燃气表", ((TextView) added.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("50.00 " + add.getString(R.string.yuan), ((TextView) added.findViewById(R.id.tv_usedvalue)).getText().toString());
        assertEquals(add.getString(R.string.neverconnected), ((TextView) added.findViewById(R.id.tv_met_status)).getText().toString());
    }

    @Test
    public void editGasMeterToTierPrices() {
        GasDetailActivity detail = gasDetail(gasTab("owner", "owner123", "101室"), 0);
        click(detail, R.id.ll_edit);
        GasToAddActivity edit = next(detail, GasToAddActivity.class);
        assertEquals(edit.getString(R.string.xiugairanqibiao), text(edit, R.id.tv_t));
        assertEquals("101室燃气表", text(edit, R.id.et_name));
        // On edit the meter id is locked and the first-top-up field is hidden, and the fee goes
        // out as "0" in the request below.
        assertFalse(edit.findViewById(R.id.et_mid).isEnabled());
        assertFalse(edit.findViewById(R.id.et_fee).isShown());
        assertEquals("3.00", text(edit, R.id.et_p0));
        type(edit, R.id.et_name, "101室主燃气表");
        // bt_jt switches the form to tier prices. The loop resolves each field's id by name
        // through Resources.getIdentifier, because the names are kept as strings in the table.
        click(edit, R.id.bt_jt);
        String[][] tiers = {{"et_s1", "150"}, {"et_s2", "300"}, {"et_s3", "600"}, {"et_s4", "1000000"},
                {"et_p1", "3"}, {"et_p2", "3.5"}, {"et_p3", "4"}, {"et_p4", "5"}};
        for (String[] t : tiers) {
            type(edit, edit.getResources().getIdentifier(t[0], "id", edit.getPackageName()), t[1]);
        }
        click(edit, R.id.btn_submit);
        waitUntil("saved", edit::isFinishing);
        JSONObject sent = lastRequest("gas_edit");
        assertEquals("11000000001", sent.getString("metid"));
        assertEquals(18, sent.getIntValue("pt"));
        // The fourth tier bound is typed as 1000000 but must be sent as 999999, so the form caps
        // that value.
        assertEquals("999999", sent.getString("s4"));
        assertEquals("3.50", sent.getString("p2"));
        assertEquals("0", sent.getString("fee"));

        refresh(detail);
        waitUntil("new name", () -> text(detail, R.id.tv_nam).equals("101室主燃气表"));
        JSONObject gas = row("gas", "mid", 11000000001L);
        // After switching to tiers, the stored gas row no longer holds a single price p0, and the
        // tier bounds are saved as typed.
        assertFalse(gas.containsKey("p0"));
        assertEquals("600", gas.getString("s3"));
    }

    @Test
    public void gasMeterDetailShowsItsReadingsAndState() {
        RoomDevicesListActivity devices = gasTab("owner", "owner123", "101室");
        ListView list = devices.findViewById(R.id.lv_list);
        // Row 1 is the second seed meter; its list row already shows the alarm summary and the
        // closed valve before any detail opens.
        View closed = rowView(list, 1);
        assertEquals(devices.getString(R.string.duogebaojing), ((TextView) closed.findViewById(R.id.tv_met_status)).getText().toString());
        assertEquals("(" + devices.getString(R.string.gasoff) + ")", ((TextView) closed.findViewById(R.id.tv_met_rs)).getText().toString());

        GasDetailActivity detail = gasDetail(devices, 0);
        assertEquals(devices.getString(R.string.jiazaiwanc), toast());
        assertEquals("101室燃气表", text(detail, R.id.tv_nam));
        assertEquals("11000000001", text(detail, R.id.tv_meterid));
        assertEquals("NB-IoT燃气表", text(detail, R.id.tv_metertp));
        assertEquals("156.5", text(detail, R.id.tv_enm));
        assertEquals("35.2", text(detail, R.id.tv_tkwh2));
        // The reading time tv_dt stays hidden until the ll_more_btn toggle expands the extra
        // fields; the toggle's label then changes to the shouqi string.
        assertFalse(detail.findViewById(R.id.tv_dt).isShown());
        click(detail, R.id.ll_more_btn);
        assertEquals(detail.getString(R.string.shouqi), text(detail, R.id.tv_more));
        assertEquals("2026-12-16 08:00:00", text(detail, R.id.tv_dt));
        assertTrue(detail.findViewById(R.id.tv_dt).isShown());
        assertEquals(detail.getString(R.string.online), text(detail, R.id.tv_status));
        assertEquals("(" + detail.getString(R.string.gason) + ")", text(detail, R.id.tv_rs));
        JSONObject sent = lastRequest("gas_getmsgbyid");
        assertEquals("11000000001", sent.getString("metid"));
        assertEquals(101, sent.getIntValue("roomid"));

        // Putting a = 32 on the stored row and refreshing shows that the status line is rebuilt
        // from the server's flags. The expected text is the ranqilouqi string followed by one
        // space, the same trailing space the multi-flag status in clearTheTamperFlags has.
        row("gas", "mid", 11000000001L).put("a", 32);
        refresh(detail);
        waitUntil("leak shown", () -> text(detail, R.id.tv_status).equals(detail.getString(R.string.ranqilouqi) + " "));
    }

    @Test
    public void openAndCloseTheValve() {
        // Meter 1 starts with its valve closed, so the open command is tried first.
        GasDetailActivity detail = gasDetail(gasTab("owner", "owner123", "101室"), 1);
        assertEquals("(" + detail.getString(R.string.gasoff) + ")", text(detail, R.id.tv_rs));
        click(detail, R.id.ll_switchon);
        // The valve commands ask through the dialog title, not its message, so the title is read
        // here.
        assertEquals(detail.getString(R.string.gason) + "?", String.valueOf(shadowOf((AlertDialog) shownDialog()).getTitle()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(detail.getString(R.string.caozuochenggong) + "! ");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Opening sends Val "2" and closing, below, sends Val "1", each addressed by MetID. After
        // the close, the stored row's s field is expected to read 4.
        assertEquals("2", lastRequest("setRelay").getString("Val"));
        assertEquals("11000000002", lastRequest("setRelay").getString("MetID"));
        refresh(detail);
        waitUntil("open", () -> text(detail, R.id.tv_rs).equals("(" + detail.getString(R.string.gason) + ")"));

        confirm(detail, R.id.ll_switchoff, detail.getString(R.string.caozuochenggong) + "! ");
        assertEquals("1", lastRequest("setRelay").getString("Val"));
        assertEquals(4, row("gas", "mid", 11000000002L).getIntValue("s"));
    }

    @Test
    public void clearTheBalance() {
        GasDetailActivity detail = gasDetail(gasTab("owner", "owner123", "101室"), 0);
        // confirm answers the clear question and waits for the qinglingchenggong success text
        // before the balance is checked after a refresh.
        confirm(detail, R.id.ll_clear, detail.getString(R.string.qinglingchenggong) + "! ");
        assertEquals("11000000001", lastRequest("clearKwh").getString("MetID"));
        refresh(detail);
        waitUntil("no balance", () -> text(detail, R.id.tv_enm).equals("0.0"));
    }

    @Test
    public void resetTheTier() {
        GasDetailActivity detail = gasDetail(gasTab("owner", "owner123", "101室"), 1);
        // The second meter holds 180.0 in the tier volume field; after the reset, refresh is
        // expected to show it as "0".
        assertEquals("180.0", text(detail, R.id.tv_tkwh2));
        confirm(detail, R.id.ll_jt, detail.getString(R.string.caozuochenggong) + "! ");
        assertEquals("11000000002", lastRequest("gas_clearJt").getString("MetID"));
        refresh(detail);
        waitUntil("tier volume reset", () -> text(detail, R.id.tv_tkwh2).equals("0"));
    }

    @Test
    public void clearTheTamperFlags() {
        GasDetailActivity detail = gasDetail(gasTab("owner", "owner123", "101室"), 1);
        // Each alarm flag adds its string plus one space, so two flags end in a trailing space.
        // Once the flags are cleared, the status falls back to the online string with no trailing
        // space.
        assertEquals(detail.getString(R.string.cichang) + " " + detail.getString(R.string.kaigai) + " ", text(detail, R.id.tv_status));
        confirm(detail, R.id.ll_clearqd, detail.getString(R.string.caozuochenggong) + "! ");
        assertEquals("11000000002", lastRequest("clearSteal").getString("MetID"));
        refresh(detail);
        waitUntil("no alarm", () -> text(detail, R.id.tv_status).equals(detail.getString(R.string.online)));
    }

    @Test
    public void deleteTheGasMeter() {
        RoomDevicesListActivity devices = gasTab("owner", "owner123", "101室");
        GasDetailActivity detail = gasDetail(devices, 1);
        click(detail, R.id.ll_delete);
        // Delete asks in the message and not the title, unlike the valve commands.
        assertEquals(detail.getString(R.string.shifousc) + "?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted", detail::isFinishing);
        assertEquals(detail.getString(R.string.shanchucg) + "! ", toast());
        // Deletion sends the id as a one-element JSON array of strings, removes the stored row,
        // and leaves room 101 with one gas meter.
        assertEquals("[\"11000000002\"]", lastRequest("deleteMeter").getJSONArray("MeterID").toJSONString());
        assertNull(row("gas", "mid", 11000000002L));
        click(devices, R.id.rl_gas);
        waitUntil("1 gas meter", () -> text(devices, R.id.tv_gas_cnt).equals("1"));
    }

    @Test
    public void detailOpensTopUpChartQrCodeAndCommandLog() {
        GasDetailActivity detail = gasDetail(gasTab("owner", "owner123", "101室"), 0);
        // Each pair maps a detail button to the screen it must start. Every started intent must
        // carry the same meter as a serialized MeterResponse under "meterInfo".
        Object[][] buttons = {{R.id.ll_recharge, RechargeCenterActivity.class}, {R.id.ll_chart, HistoryActivity.class},
                {R.id.ll_qrcode, QrCodeActivity.class}, {R.id.ll_operRcd, OperateRecordActivity.class}};
        for (Object[] b : buttons) {
            click(detail, (Integer) b[0]);
            // getNextStartedActivity consumes the recorded intent, so each loop pass checks only
            // the intent its own click started.
            Intent intent = shadowOf(detail).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), intent.getComponent().getClassName());
            MeterResponse meter = (MeterResponse) intent.getSerializableExtra("meterInfo");
            assertEquals(11000000001L, meter.getMeterID().longValue());
            assertEquals("101室燃气表", meter.getName());
        }
    }

    /** Logs in as the owner and opens the meter's detail from the electricity list, loaded. */
    private DeviceDetailActivity meterDetail(long meterId) {
        HomePageActivity home = login("owner", "owner123");
        click(home, R.id.ll_tomet);
        DevicePageActivity page = next(home, DevicePageActivity.class);
        // openMeterRow comes from AppTest; it is given the electricity device page and the meter
        // id and returns that meter's loaded detail.
        return openMeterRow(page, meterId);
    }

    /** The meter's SIM screen, from its detail's SIM tile, with the phone-state and storage rights it asks for given. */
    private DeviceCCidActivity simOf(long meterId) {
        // The permissions are granted on the application before the SIM screen opens, so any
        // runtime permission request it makes is already satisfied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceDetailActivity detail = meterDetail(meterId);
        click(detail, R.id.ll_ccidshowpay);
        return next(detail, DeviceCCidActivity.class);
    }

    @Test
    public void meterSimShowsItsExpiryAndRenewsUnpaid() {
        DeviceCCidActivity sim = simOf(16000000001L);
        waitUntil("sim", () -> text(sim, R.id.tv_ccid).equals("89860000000000000001"));
        assertEquals("2027-06-30", text(sim, R.id.tv_outtime));
        assertEquals("101室电表", text(sim, R.id.tv_metnam));
        assertEquals("16000000001", text(sim, R.id.tv_metid));
        // The SIM screen loads through getmetccid with the meter id sent as a number.
        assertEquals(16000000001L, lastRequest("getmetccid").getLongValue("metid"));

        click(sim, R.id.btn_sellsubmit);
        Dialog pay = shownDialog();
        // The renewal dialog opens with 12.00 and shows 15 once ll_y5 is chosen. These texts are
        // compared as shown.
        assertEquals("12.00", ((TextView) pay.findViewById(R.id.tv_mon)).getText().toString());
        pay.findViewById(R.id.ll_y5).performClick();
        assertEquals("15", ((TextView) pay.findViewById(R.id.tv_mon)).getText().toString());
        pay.findViewById(R.id.btn_recharge).performClick();
        // The Alipay route leaves through a started activity. peek waits without consuming it, so
        // the following get still returns that same intent.
        waitUntil("Alipay mini program", () -> shadowOf(sim).peekNextStartedActivity() != null);
        Intent intent = shadowOf(sim).getNextStartedActivity();
        assertEquals("typ=app&api=simcardpay&prepay_id=alipay-sim-1", intent.getData().getQueryParameter("query"));
        // The order is recorded in simcardOrders before payment, with five years and this one
        // meter. Its paid flag stays 0 because no payment completes in the test.
        JSONObject order = server.table("simcardOrders").getJSONObject(0);
        assertEquals(5, order.getIntValue("year"));
        assertEquals("[16000000001]", order.getJSONArray("meters").toJSONString());
        assertEquals(0, order.getIntValue("paid"));
    }

    @Test
    public void meterSimLogListsItsRenewals() {
        DeviceCCidActivity sim = simOf(16000000001L);
        click(sim, R.id.btn_js);
        DeviceCCidLogActivity log = next(sim, DeviceCCidLogActivity.class);
        // The title joins the 表名称 string with a full-width colon, then the meter name and id in
        // brackets.
        assertEquals(log.getString(R.string.表名称) + "：101室电表(16000000001)", text(log, R.id.tv_til));
        ListView list = log.findViewById(R.id.lv_log);
        waitUntil("two renewals", () -> list.getAdapter().getCount() == 2);
        View first = rowView(list, 0);
        // The renewals list first the seed renewal that moved the expiry forward by three years.
        assertEquals("SIM202612021015000001", ((TextView) first.findViewById(R.id.tv_orderno)).getText().toString());
        assertEquals("2024-06-30", ((TextView) first.findViewById(R.id.tv_fm)).getText().toString());
        assertEquals("2027-06-30", ((TextView) first.findViewById(R.id.tv_to)).getText().toString());
        assertEquals("3", ((TextView) first.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void renewSimCardsInBulkFilteredByExpiry() {
        // Due times are set relative to today, so the filters give the same counts on any run: one
        // meter is eight months out, one is 20 days out, one is 5 days past, and one is two years
        // out.
        row("meters", "MeterID", 16000000001L).put("ccid_duetime", LocalDate.now().plusMonths(8) + " 00:00:00");
        row("meters", "MeterID", 16000000002L).put("ccid_duetime", LocalDate.now().plusDays(20) + " 00:00:00");
        row("meters", "MeterID", 16000000003L).put("ccid_duetime", LocalDate.now().minusDays(5) + " 00:00:00");
        row("meters", "MeterID", 50300000001L).put("ccid_duetime", LocalDate.now().plusYears(2) + " 00:00:00");
        PersonPageActivity me = mePage("owner", "owner123");
        click(me, R.id.ll_simset);
        SimcardActivity cards = next(me, SimcardActivity.class);
        ListView list = cards.findViewById(R.id.lv_ccidmet);
        waitUntil("four cards", () -> list.getAdapter().getCount() == 4);

        // rb_2 leaves three of the four cards and rb_4 leaves two. The two left are 16000000002
        // and 16000000003, the ones due within 20 days or already overdue, as the pay request
        // below confirms.
        click(cards, R.id.rb_2);
        assertEquals(3, list.getAdapter().getCount());
        click(cards, R.id.rb_4);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("102室电表", ((TextView) rowView(list, 0).findViewById(R.id.tv_metnam)).getText().toString());
        // rowView is called again for each tick, so each box belongs to a freshly built row for
        // that position.
        tick(rowView(list, 0), R.id.ck_m);
        tick(rowView(list, 1), R.id.ck_m);
        assertEquals("2", text(cards, R.id.tv_cnt));

        click(cards, R.id.btn_sellsubmit);
        Dialog pay = shownDialog();
        assertEquals(cards.getString(R.string.共) + "2" + cards.getString(R.string.台), ((TextView) pay.findViewById(R.id.tv_til)).getText().toString());
        // The default total for two cards, 24.00, is twice the 12.00 that one card shows by
        // default on a meter's SIM screen; choosing ll_y1 changes it to 10.00.
        assertEquals("24.00", ((TextView) pay.findViewById(R.id.tv_mon)).getText().toString());
        pay.findViewById(R.id.ll_y1).performClick();
        assertEquals("10.00", ((TextView) pay.findViewById(R.id.tv_mon)).getText().toString());
        // ll_wx selects WeChat, so the order goes out to the wxpay endpoint with the ticked
        // meters' ids as strings.
        pay.findViewById(R.id.ll_wx).performClick();
        pay.findViewById(R.id.btn_recharge).performClick();
        waitForRequest("/wxpay/Mainapi.ashx?api=simcardpay");
        JSONObject sent = lastRequest("/wxpay/Mainapi.ashx?api=simcardpay");
        assertEquals(1, sent.getIntValue("year"));
        assertEquals("[\"16000000002\",\"16000000003\"]", sent.getJSONArray("meters").toJSONString());
        // On the WeChat route the screen closes after handing off, and the order stays unpaid.
        waitUntil("hand-off to WeChat closes the screen", cards::isFinishing);
        assertEquals(0, server.table("simcardOrders").getJSONObject(0).getIntValue("paid"));
    }

    @Test
    public void simPurchaseLogByMonth() {
        // datedNow moves the seed logs into this and last month, so the month filter finds them on
        // any run date.
        datedNow("simcardLogs", "ordertime");
        PersonPageActivity me = mePage("owner", "owner123");
        click(me, R.id.ll_simlog);
        SimcardLogActivity log = next(me, SimcardLogActivity.class);
        ListView list = log.findViewById(R.id.lv_log);
        waitUntil("this month", () -> list.getAdapter().getCount() == 2);
        // The log asks for a month as a yyyy-MM value in sT, starting with the current month.
        assertEquals(LocalDate.now().toString().substring(0, 7), lastRequest("load_simcards_selllog").getString("sT"));
        assertEquals("移动模组续费3年", ((TextView) rowView(list, 0).findViewById(R.id.tv_body)).getText().toString());
        // btn_record_back steps one month back. The list reloads to last month's single row, and
        // the button then shows that month.
        click(log, R.id.btn_record_back);
        waitUntil("last month", () -> list.getAdapter().getCount() == 1);
        assertEquals("5.00", ((TextView) rowView(list, 0).findViewById(R.id.tv_fee)).getText().toString());
        assertEquals(LocalDate.now().minusMonths(1).toString().substring(0, 7), text(log, R.id.btn_record_date));
    }

    private SmsActivity smsPage(String name, String psw) {
        PersonPageActivity me = mePage(name, psw);
        click(me, R.id.ll_smsset);
        SmsActivity sms = next(me, SmsActivity.class);
        // tv_mon is filled only when the settings arrive, so a non-empty credit text marks the
        // page as loaded.
        waitUntil("sms settings", () -> text(sms, R.id.tv_mon).length() > 0);
        return sms;
    }

    @Test
    public void smsSettingsShowTheCreditAndToggleTheLoginMessage() {
        SmsActivity sms = smsPage("owner", "owner123");
        // The seed credit is 23.50, the same amount withdrawTheSmsCredit later expects as the
        // withdrawal fee.
        assertEquals("23.50 " + sms.getString(R.string.yuan), text(sms, R.id.tv_mon));
        assertEquals("13800000011", text(sms, R.id.tv_tel));
        CheckBox login = sms.findViewById(R.id.ck_login);
        assertTrue(login.isChecked());
        // Unticking the login box saves straight away. The request carries all three settings,
        // with login now 0, and the stored row keeps one meter in metslow.
        click(sms, R.id.ck_login);
        waitUntil("saved", () -> toast().equals(sms.getString(R.string.xiugaichenggong) + "！"));
        JSONObject sent = lastRequest("smsEdit");
        assertEquals(0, sent.getIntValue("login"));
        assertEquals(1, sent.getIntValue("low"));
        assertEquals(2, sent.getIntValue("trans"));
        assertEquals(0, row("sms", "loginid", "owner").getIntValue("login"));
        assertEquals(1, row("sms", "loginid", "owner").getJSONArray("metslow").size());
    }

    /**
     * Searches depth first and returns the first EditText in the view tree, or null when there is
     * none. The dialog's amount field is found this way, without an id.
     */
    private static EditText editTextOf(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buySmsCreditThroughAlipayStaysUnpaid() {
        SmsActivity sms = smsPage("owner", "owner123");
        click(sms, R.id.bt_sell);
        AlertDialog sell = (AlertDialog) shownDialog();
        // The amount goes in through the dialog's only EditText, and the positive button picks the
        // Alipay route, sent as by = 1.
        editTextOf(sell.getWindow().getDecorView()).setText("20");
        sell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the click's queued work before the wait for the pay request starts.
        idle();
        waitForRequest("/alipay/alipayMainapi.ashx?api=smspay");
        JSONObject sent = lastRequest("smsSell");
        assertEquals(1, sent.getIntValue("by"));
        assertEquals("20", sent.getString("mon"));
        assertEquals(1, lastRequest("/alipay/alipayMainapi.ashx?api=smspay").getIntValue("payidx"));
        // The SMS payment is recorded in smsPays before Alipay answers, so it stays unpaid.
        JSONObject pay = server.table("smsPays").getJSONObject(0);
        assertEquals(20, pay.getIntValue("mon"));
        assertEquals(0, pay.getIntValue("paid"));
        // Alipay's PayTask answers 4000 where no Alipay app is installed.
        waitForDialog(sms.getString(R.string.weianzhuangzhifubao) + "APP!");
    }

    @Test
    public void withdrawTheSmsCredit() {
        // Moving the order dates keeps the seed's three orders in the months the screens ask for;
        // the withdrawal is appended after them at index 3.
        datedNow("smsOrders", "dt");
        SmsActivity sms = smsPage("owner", "owner123");
        click(sms, R.id.bt_clear);
        assertEquals(sms.getString(R.string.quedingxuyaodixianma) + "？", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(sms.getString(R.string.dixianchenggong));
        // After a successful withdrawal the page reloads the credit, which drops to 0.00.
        waitUntil("credit reloaded", () -> text(sms, R.id.tv_mon).equals("0.00 " + sms.getString(R.string.yuan)));
        JSONObject withdrawal = server.table("smsOrders").getJSONObject(3);
        assertEquals(-1, withdrawal.getIntValue("tp"));
        // A withdrawal is stored as an order of tp -1 whose fee is the whole former credit, 23.5.
        assertEquals(23.5, withdrawal.getDoubleValue("fee"), 0);
    }

    @Test
    public void lowBalanceAlertsPerMeter() {
        SmsActivity sms = smsPage("owner", "owner123");
        click(sms, R.id.ll_low);
        SmsSetActivity set = next(sms, SmsSetActivity.class);
        // The count reads one meter before any change; r_1 is the chosen option and the transfer
        // box is hidden on this page.
        assertEquals(set.getString(R.string.yishua) + "1" + set.getString(R.string.tai), text(set, R.id.tv_cnt));
        assertTrue(((RadioButton) set.findViewById(R.id.r_1)).isChecked());
        assertFalse(set.findViewById(R.id.ck_trans_os).isShown());
        ListView list = set.findViewById(R.id.lv_list);
        // The low-balance list holds ten meters. Row 0 has an owner SMS box set and a bound user;
        // row 1 has no bound user.
        assertEquals(10, list.getAdapter().getCount());
        View first = rowView(list, 0);
        assertEquals("101室电表", ((TextView) first.findViewById(R.id.tv_met)).getText().toString());
        assertEquals("13800000013", ((TextView) first.findViewById(R.id.tv_user)).getText().toString());
        assertTrue(((CheckBox) first.findViewById(R.id.ck_os)).isChecked());
        View second = rowView(list, 1);
        assertEquals(set.getString(R.string.weibangdingyonghu), ((TextView) second.findViewById(R.id.tv_user)).getText().toString());

        // Ticking the voice box of row 1 raises the count from one to two. The save then sends
        // only those two meters in lowmet, each with all four flags.
        tick(second, R.id.ck_ov);
        assertEquals(set.getString(R.string.yishua) + "2" + set.getString(R.string.tai), text(set, R.id.tv_cnt));
        click(set, R.id.r_3);
        click(set, R.id.btn_edit);
        waitUntil("saved", set::isFinishing);
        JSONObject sent = lastRequest("smsEdit");
        assertEquals(3, sent.getIntValue("low"));
        assertEquals(JSON.parseArray("[{\"mi\":16000000001,\"os\":1,\"ov\":0,\"us\":1,\"uv\":0},{\"mi\":16000000002,\"os\":0,\"ov\":1,\"us\":0,\"uv\":0}]"),
                sent.getJSONArray("lowmet"));
        // Saving this page also sends the room-due settings unchanged, with the seed room 101 in
        // romdue.
        assertEquals(1, sent.getIntValue("rmdue"));
        assertEquals(101, sent.getJSONArray("romdue").getJSONObject(0).getIntValue("mi"));
        assertEquals(3, row("sms", "loginid", "owner").getIntValue("low"));
    }

    @Test
    public void smsOrdersByMonth() {
        datedNow("smsOrders", "dt");
        PersonPageActivity me = mePage("owner", "owner123");
        click(me, R.id.ll_smsorder);
        SmsOrderActivity orders = next(me, SmsOrderActivity.class);
        ListView list = orders.findViewById(R.id.lv_sms);
        waitUntil("this month", () -> list.getAdapter().getCount() == 2);
        String month = LocalDate.now().toString().substring(0, 7);
        // The order list asks for a month by its first day, as yyyy-MM-01 in st.
        assertEquals(month + "-01", lastRequest("smsOrder").getString("st"));
        View first = rowView(list, 0);
        assertEquals(orders.getString(R.string.smsali), ((TextView) first.findViewById(R.id.tv_t_typer)).getText().toString());
        assertEquals("20.00", ((TextView) first.findViewById(R.id.tv_fee)).getText().toString());
        click(orders, R.id.btn_operate_hist_back);
        waitUntil("last month", () -> list.getAdapter().getCount() == 1);
        assertEquals("30.00", ((TextView) rowView(list, 0).findViewById(R.id.tv_fee)).getText().toString());

        // a month whose list fails to load shows no rows of the month before
        server.endSessions(row("accounts", "LoginID", "owner"));
        click(orders, R.id.btn_operate_hist_back);
        waitUntil("refusal", () -> toast().startsWith(orders.getString(R.string.jiluliebiaoqingqiush)));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void smsLogByMonth() {
        // The log rows are moved to this month so both seed entries appear in the first load.
        datedNow("smsLogs", "dt");
        PersonPageActivity me = mePage("owner", "owner123");
        click(me, R.id.ll_smslog);
        SmsLogActivity log = next(me, SmsLogActivity.class);
        ListView list = log.findViewById(R.id.lv_sms);
        waitUntil("this month", () -> list.getAdapter().getCount() == 2);
        View own = rowView(list, 0);
        assertEquals(log.getString(R.string.smslow) + " (" + log.getString(R.string.sms) + ")",
                ((TextView) own.findViewById(R.id.tv_t_typer)).getText().toString());
        // The owner's own message row shows only the phone number; a tenant's row adds the yh
        // string in brackets.
        assertEquals("13800000011", ((TextView) own.findViewById(R.id.tv_t_tel)).getText().toString());
        View tenant = rowView(list, 1);
        assertEquals(log.getString(R.string.roomdue) + " (" + log.getString(R.string.voice) + ")",
                ((TextView) tenant.findViewById(R.id.tv_t_typer)).getText().toString());
        assertEquals("13800000013 (" + log.getString(R.string.yh) + ")", ((TextView) tenant.findViewById(R.id.tv_t_tel)).getText().toString());
    }

    @Test
    public void gasFormChecksEachFieldAndShowsTheServersRefusal() {
        RoomDevicesListActivity devices = gasTab("owner", "owner123", "101室");
        clickMenuItem(devices.findViewById(R.id.toolbar), R.id.action_add_device);
        GasToAddActivity add = next(devices, GasToAddActivity.class);
        // A step with an empty first cell submits and expects the message named by the second cell
        // to end the dialog; any other step types into the field it names. Each submit reports
        // only the first failing check in field order. The 12.5 minimum passes its own check, but
        // once a price is set it gives the dataerror message, which typing 10 then clears.
        String[][] steps = {{"", "plsmname"}, {"et_name", "燃气表"}, {"", "plsmid"}, {"et_mid", "11000000002"},
                {"", "qingshurushoucichongzhijienr"}, {"et_fee", "0"}, {"", "danbizuidichongzhijiner"},
                {"et_sellmin", "12.5"}, {"", "qingshurujiage"}, {"et_p0", "3"}, {"", "dataerror"}, {"et_sellmin", "10"}};
        for (String[] step : steps) {
            if (step[0].isEmpty()) {
                click(add, R.id.btn_submit);
                // The expected text is looked up by resource name at run time; endsWith allows for
                // any prefix the form adds.
                String expected = add.getString(add.getResources().getIdentifier(step[1], "string", add.getPackageName()));
                assertTrue(dialogMessage(), dialogMessage().endsWith(expected));
            } else {
                type(add, add.getResources().getIdentifier(step[0], "id", add.getPackageName()), step[1]);
            }
        }
        // Switching to tiers with no tier prices gives the price message again. Once all four
        // prices are set, the form asks for the tier quantities.
        click(add, R.id.bt_jt);
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.qingshurujiage), dialogMessage());
        for (String price : new String[]{"et_p1", "et_p2", "et_p3", "et_p4"}) {
            type(add, add.getResources().getIdentifier(price, "id", add.getPackageName()), "3");
        }
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.qingshuru) + add.getString(R.string.keyongqiliang), dialogMessage());
        // None of the checks above let the form send gas_add.
        assertNull(lastRequest("gas_add"));

        // Back in single-price mode the form is complete, but 11000000002 already exists in the
        // seed. The server refuses it and the form stays open.
        click(add, R.id.bt_p0);
        click(add, R.id.btn_submit);
        waitForDialog(add.getString(R.string.requestfailed) + "该燃气表已存在");
        assertFalse(add.isFinishing());

        // Sent again, and the form left before the refusal comes back: it shows on no closed screen.
        ShadowDialog.reset();
        synchronized (server) {
            server.log.clear();
        }
        // The same 1100 pause comes before other repeated clicks in this class; here it stands
        // between the refused submit and the resend.
        pass(1100);
        add.findViewById(R.id.btn_submit).performClick();
        leave(add);
        waitUntil("sent again", () -> lastRequest("gas_add") != null);
        // After the resend, half a second is allowed for the refusal to come back. No dialog may
        // appear, since the form was already left.
        long sent = System.currentTimeMillis();
        waitUntil("the refusal", () -> System.currentTimeMillis() - sent > 500);
        assertNull(shownDialog());
    }

    @Test
    public void theLoginMessageBoxSavesNothingWhenTheSettingsFailedToLoad() {
        PersonPageActivity me = mePage("owner", "owner123");
        // With the sessions ended before the page opens, the settings load fails and the page
        // shows the requestfailed message.
        server.endSessions(row("accounts", "LoginID", "owner"));
        click(me, R.id.ll_smsset);
        SmsActivity sms = next(me, SmsActivity.class);
        waitUntil("refusal", () -> shownDialog() instanceof AlertDialog && dialogMessage().startsWith(sms.getString(R.string.requestfailed)));
        CheckBox login = sms.findViewById(R.id.ck_login);
        boolean before = login.isChecked();
        // After a failed load the login box must keep its state and send no smsEdit.
        click(sms, R.id.ck_login);
        assertEquals(before, login.isChecked());
        assertNull(lastRequest("smsEdit"));
        click(sms, R.id.ll_low);
        // Drains every recorded start, so an SmsSetActivity launched by the low-balance row would
        // be caught wherever it falls in the queue.
        for (Intent started; (started = shadowOf(sms).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(SmsSetActivity.class.getName()));
        }

        // left before the failed load comes back: the refusal shows on no closed screen
        ShadowDialog.reset();
        click(me, R.id.ll_smsset);
        synchronized (server) { // the server answers nothing until the screen is gone
            leave(next(me, SmsActivity.class));
        }
        settle();
        assertNull(shownDialog());
    }

    @Test
    public void gasButtonsFollowTheAccountTypeAndItsRights() {
        // The owner sees all eleven actions in this order. The other accounts get the listed
        // subsets, in the order given, checked by position and id.
        int[] all = {R.id.ll_recharge, R.id.ll_switchon, R.id.ll_switchoff, R.id.ll_clear, R.id.ll_edit, R.id.ll_chart,
                R.id.ll_operRcd, R.id.ll_jt, R.id.ll_clearqd, R.id.ll_delete, R.id.ll_qrcode};
        Object[][] accounts = {{"owner", "owner123", all},
                {"saler", "saler123", new int[]{R.id.ll_clear, R.id.ll_chart, R.id.ll_operRcd, R.id.ll_jt, R.id.ll_clearqd,
                        R.id.ll_delete, R.id.ll_qrcode}},
                {"tenant", "tenant123", new int[]{R.id.ll_recharge, R.id.ll_chart, R.id.ll_operRcd, R.id.ll_delete}}};
        row("rooms", "idx", 101).put("isRead", 1); // the tenant has accepted the agreement
        for (Object[] account : accounts) {
            RoomDevicesListActivity devices = gasTab((String) account[0], (String) account[1], "101室");
            // Only the tenant's device list has no toolbar menu, so it has no add action.
            assertEquals(account[0].equals("tenant") ? 0 : 1, ((Toolbar) devices.findViewById(R.id.toolbar)).getMenu().size());
            ViewGroup grid = gasDetail(devices, 0).findViewById(R.id.gv_doMore);
            int[] expected = (int[]) account[2];
            // The account name is the failure message, so a mismatch shows which log-in failed.
            assertEquals(account[0].toString(), expected.length, grid.getChildCount());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], grid.getChildAt(i).getId());
            }
        }
    }

    @Test
    public void gasCommandsToAMeterTheServerNoLongerHasShowItsError() {
        GasDetailActivity detail = gasDetail(gasTab("owner", "owner123", "101室"), 0);
        // The meter is removed from the table after its detail has loaded, so the screen still
        // offers commands for it.
        server.table("gas").remove(row("gas", "mid", 11000000001L));
        // Each command shows its own failure prefix followed by the server's text. A refresh fails
        // too, with the requestfailed prefix and a space.
        confirm(detail, R.id.ll_switchoff, detail.getString(R.string.gasoff) + detail.getString(R.string.qingqiushibai) + "! 仪表不存在");
        confirm(detail, R.id.ll_clear, detail.getString(R.string.dianliangqinglingqin) + "! 仪表不存在");
        refresh(detail);
        waitForDialog(detail.getString(R.string.requestfailed) + " 仪表不存在");
    }

    @Test
    public void simRenewalNeedsACardTickedASimOnTheMeterAndTheRight() {
        // an account whose log-in does not show the renewal sees no SIM rows
        assertEquals(View.GONE, mePage("saler", "saler123").findViewById(R.id.ll_sim).getVisibility());

        // the log-in notice of expiring modules leads to the bulk renewal
        HomePageActivity home = login("owner", "owner123");
        // The owner's log-in raises a notice containing the 移动模组续费 string; accepting it opens the
        // bulk renewal directly.
        waitUntil("renewal notice", () -> shownDialog() instanceof AlertDialog && dialogMessage().contains(home.getString(R.string.移动模组续费)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        SimcardActivity cards = next(home, SimcardActivity.class);
        waitUntil("cards", () -> ((ListView) cards.findViewById(R.id.lv_ccidmet)).getAdapter().getCount() == 4);
        // Submitting with nothing ticked stops at the request to tick modules first.
        click(cards, R.id.btn_sellsubmit);
        assertEquals(cards.getString(R.string.请先勾选需要续费的模组), dialogMessage());

    }

    @Test
    public void simTheServerNoLongerKnowsShowsItsErrorAndNoRenewal() {
        DeviceDetailActivity detail = meterDetail(16000000002L);
        // The meter's ccid is changed after its detail loaded but before the SIM screen asks for
        // it. The SIM load then fails and the renewal button stays hidden.
        row("meters", "MeterID", 16000000002L).put("ccid", "");
        click(detail, R.id.ll_ccidshowpay);
        DeviceCCidActivity sim = next(detail, DeviceCCidActivity.class);
        waitForDialog(sim.getString(R.string.qingqiushibai) + "! 该表没有物联网卡");
        assertEquals(View.GONE, sim.findViewById(R.id.btn_sellsubmit).getVisibility());
    }

    @Test
    public void smsCreditChecksTheAmountAndPaysThroughWeChatUnpaid() {
        SmsActivity sms = smsPage("owner", "owner123");
        click(sms, R.id.bt_sell);
        AlertDialog sell = (AlertDialog) shownDialog();
        EditText amount = editTextOf(sell.getWindow().getDecorView());
        // The negative button is the WeChat route, sent as by = 2. An empty amount and then 0 are
        // each refused with a message, the dialog stays open, and smsSell is not sent.
        sell.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(sms.getString(R.string.chongzhijineweishuzi) + "! ", dialogMessage());
        assertTrue(sell.isShowing());
        amount.setText("0");
        sell.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(sms.getString(R.string.chongzhijinedayu) + "1! ", dialogMessage());
        assertNull(lastRequest("smsSell"));

        amount.setText("5");
        sell.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForRequest("/wxpay/Mainapi.ashx?api=smspay");
        assertEquals(2, lastRequest("smsSell").getIntValue("by"));
        // no WeChat app here: the pay request is not taken
        waitUntil("WeChat refused", () -> toast().equals(sms.getString(R.string.zhifushibai) + " "));
        // The pay record is still stored unpaid even though the payment hand-off is refused.
        assertEquals(0, server.table("smsPays").getJSONObject(0).getIntValue("paid"));
    }

    @Test
    public void withdrawingNoCreditShowsTheServersRefusalAndTenantsSeeNoTransferAlert() {
        // With the credit set to zero, the server refuses the withdrawal and no order is added, so
        // smsOrders keeps its three seed rows.
        row("sms", "loginid", "owner").put("mon", 0.0);
        SmsActivity sms = smsPage("owner", "owner123");
        assertTrue(sms.findViewById(R.id.ll_trans).isShown());
        click(sms, R.id.bt_clear);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(sms.getString(R.string.requestfailed) + "短信余额为0，无需提现");
        assertEquals(3, server.table("smsOrders").size());

        // The tenant sees no transfer row, a zero credit, two meters in the low-balance list, and
        // no user-SMS column box.
        SmsActivity tenant = smsPage("tenant", "tenant123");
        assertFalse(tenant.findViewById(R.id.ll_trans).isShown());
        assertEquals("0.00 " + tenant.getString(R.string.yuan), text(tenant, R.id.tv_mon));
        click(tenant, R.id.ll_low);
        SmsSetActivity set = next(tenant, SmsSetActivity.class);
        assertEquals(2, ((ListView) set.findViewById(R.id.lv_list)).getAdapter().getCount());
        assertFalse(set.findViewById(R.id.ck_us).isShown());
    }

    @Test
    public void transferRoomDueAndSearchedAlerts() {
        SmsActivity sms = smsPage("owner", "owner123");
        click(sms, R.id.ll_trans);
        SmsSetActivity trans = next(sms, SmsSetActivity.class);
        // The transfer page hides the meter list; os starts ticked and r_2 chosen. Ticking ov
        // makes the save send a single entry with mi 0 and both owner flags set.
        assertFalse(trans.findViewById(R.id.ll_list).isShown());
        assertTrue(((CheckBox) trans.findViewById(R.id.ck_trans_os)).isChecked());
        assertTrue(((RadioButton) trans.findViewById(R.id.r_2)).isChecked());
        click(trans, R.id.ck_trans_ov);
        click(trans, R.id.btn_edit);
        waitUntil("saved", trans::isFinishing);
        assertEquals(JSON.parseArray("[{\"mi\":0,\"os\":1,\"ov\":1,\"us\":0,\"uv\":0}]"), lastRequest("smsEdit").getJSONArray("transmet"));

        click(sms, R.id.ll_roomdue);
        SmsSetActivity rooms = next(sms, SmsSetActivity.class);
        // The room-due list counts rooms with the jian string and names each room with its
        // building prefix.
        assertEquals(rooms.getString(R.string.yishua) + "1" + rooms.getString(R.string.jian), text(rooms, R.id.tv_cnt));
        assertEquals("A栋-101室", ((TextView) rowView(rooms.findViewById(R.id.lv_list), 0).findViewById(R.id.tv_met)).getText().toString());

        // the boxes above the list set every meter the search shows
        click(sms, R.id.ll_steal);
        SmsSetActivity steal = next(sms, SmsSetActivity.class);
        assertTrue(((RadioButton) steal.findViewById(R.id.r_1)).isChecked());
        type(steal, R.id.et_search, "102");
        pass(1100);
        ((EditText) steal.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, ((ListView) steal.findViewById(R.id.lv_list)).getAdapter().getCount());
        // The header box sets os for both meters the search shows. The count becomes two, and the
        // first meter sent in stealmet is 16000000002.
        click(steal, R.id.ck_os);
        assertEquals(steal.getString(R.string.yishua) + "2" + steal.getString(R.string.tai), text(steal, R.id.tv_cnt));
        click(steal, R.id.btn_edit);
        waitUntil("saved", steal::isFinishing);
        JSONObject sent = lastRequest("smsEdit");
        assertEquals(1, sent.getIntValue("steal"));
        assertEquals(2, sent.getJSONArray("stealmet").size());
        assertEquals(16000000002L, sent.getJSONArray("stealmet").getJSONObject(0).getLongValue("mi"));
    }
}
