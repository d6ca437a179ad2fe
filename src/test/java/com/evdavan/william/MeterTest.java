/*
 * Robolectric tests drive the meter list, add and edit screens against an in-memory server whose
 * tables (meters, users, groups, priceMuls) the tests read and change directly. Each test checks
 * what the screens show and the JSON requests the screens sent. The helpers below open the device
 * page from a home-screen tab. They detect a reload by waiting for the expandable list to get a
 * new adapter object, render each group as a string, and pick rows in dialog pickers. devicePage
 * stores its controller in pageController, so it must run before any test restarts that page's
 * lifecycle.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.evdavan.DeviceAddActivity;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DeviceEditActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.PriceMulListActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.AESUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** List and search meters, add a meter, edit a meter. */
public class MeterTest extends AppTest {

    @Test
    public void listsElectricAndWaterMetersByGroupAndTabWithSearchAndPullToRefresh() {
        DevicePageActivity page = devicePage("owner", "owner123", R.id.navigation_device);
        // groups() renders each group as "name:meter meter". A栋 holds three meters and B栋 holds
        // two, which gives the count of 5 checked next; the first three groups are empty for this
        // account.
        assertEquals("[余量不足:, 近一个月未充值:, 默认分组:, A栋:101室电表 102室电表 105室蓝牙电表, B栋:104室电表 总闸重合闸]", groups(page).toString());
        assertEquals("5" + page.getString(R.string.tai), text(page, R.id.tv_pre_cnt));
        assertEquals("the charging piles fill the third tab", View.VISIBLE, page.findViewById(R.id.ll_device_freeze).getVisibility());
        // The first tab asks with mt 1 and model 0. The water tab below sends mt 0, and the back
        // tab sends model 1, so these fields tell which list was requested.
        JSONObject list = lastRequest("getMetList_Simple");
        assertEquals(1, list.getIntValue("mt"));
        assertEquals(0, list.getIntValue("model"));

        ((EditText) page.findViewById(R.id.et_search)).setText("102");
        click(page, R.id.ib_search);
        // reload takes the adapter before the action and waits for a different one, so the
        // assertions that follow read the searched list and never the previous one.
        reload(page, () -> click(page, R.id.ib_search));
        assertEquals("102", lastRequest("getMetList_Simple").getString("ckv"));
        assertEquals("searching hides empty groups", "[A栋:102室电表]", groups(page).toString());

        reload(page, () -> click(page, R.id.ib_searchcancel));
        // Each step gets its own reload, so the wait for the back tab cannot be met by the adapter
        // that cancelling the search produced.
        reload(page, () -> click(page, R.id.ll_device_back));
        assertEquals(1, lastRequest("getMetList_Simple").getIntValue("model"));
        // Only B栋 has a meter in this tab, and the count shown matches that single meter.
        assertEquals("[余量不足:, 近一个月未充值:, 默认分组:, A栋:, B栋:103室电表]", groups(page).toString());
        assertEquals("1" + page.getString(R.string.tai), text(page, R.id.tv_back_cnt));

        // meterRow returns the live row inside the server table, so renaming it changes what the
        // next list request returns without any action on screen.
        meterRow("16000000003").put("Name", "103室新表");
        reload(page, () -> pullDown(page.findViewById(R.id.swiperefreshlayout_eplist)));
        // Index 4 is the fifth group, B栋, whose only meter now carries the new name.
        assertEquals("B栋:103室新表", groups(page).get(4));

        BottomNavigationView nav = page.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.navigation_water);
        // Changing the bottom tab starts a new DevicePageActivity; loaded then waits until that
        // page has its own list.
        DevicePageActivity water = loaded(next(page, DevicePageActivity.class));
        assertEquals(page.getString(R.string.title_water), text(water, R.id.tv_title));
        assertEquals(page.getString(R.string.公用水), text(water, R.id.tv_device_freeze));
        assertEquals(0, lastRequest("getMetList_Simple").getIntValue("mt"));
        assertEquals("A栋:101室水表 102室水表", groups(water).get(3));
        ExpandableListView list2 = water.findViewById(R.id.exlist_lol);
        // getChildView builds the first row of group 3 (A栋) straight from the adapter, so its
        // usage text can be read without expanding the group on screen.
        View row = list2.getExpandableListAdapter().getChildView(3, 0, false, null, list2);
        assertEquals("60.20 m³", ((TextView) row.findViewById(R.id.tv_usedvalue)).getText().toString());
    }

    @Test
    public void addsAMeterFromItsScannedLabelWithMultiRatePriceUserAndGroup() throws Exception {
        DevicePageActivity page = devicePage("owner", "owner123", R.id.navigation_device);
        DeviceAddActivity add = openAdd(page);
        assertEquals(add.getString(R.string.addemeter), text(add, R.id.tv_t));

        // Permissions are granted before the QR button is pressed, because the next line expects
        // the scanner to be the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(add, R.id.btn_qr);
        CaptureActivity scanner = next(add, CaptureActivity.class);
        // the meter's label: its id AES-encrypted with the key the add screen reads it with
        String label = "http://www.wap.meterpay.example/nat/nat.aspx?id="
                + URLEncoder.encode(AESUtil.aesEncrypt("16000000009", "YOUR_AES_KEY_16B"), "UTF-8");
        // The scanner screen is searched by view type, not by id: the first EditText receives the
        // label and the first Button submits it.
        find(scanner.getWindow().getDecorView(), EditText.class).setText(label);
        find(scanner.getWindow().getDecorView(), Button.class).performClick();
        // Robolectric does not return the scanner's result to the add screen by itself, so it is
        // handed over with receiveResult, and the add screen then shows the decrypted id.
        shadowOf(add).receiveResult(new Intent(add, CaptureActivity.class), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("16000000009", text(add, R.id.et_add_deviceno));

        type(add, R.id.et_add_devicename, "104室电表");
        type(add, R.id.et_add_phone, "13800000104");
        type(add, R.id.et_add_warmkwh, "5");
        add.findViewById(R.id.rb_pricemul).performClick();
        // Choosing the multi-rate option must reveal its picker, or the pick below could not open
        // it.
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_s_pricemul).getVisibility());
        pick(add, R.id.tv_s_pricemul, "峰谷电价(" + add.getString(R.string.fenggu) + ")");
        pick(add, R.id.tv_s_userid, "张租客: tenant");
        pick(add, R.id.tv_s_group, "2. B栋");
        click(add, R.id.btn_add_meter);
        // Adding is asynchronous, so the test waits until the screen finishes before reading the
        // toast and the request.
        waitUntil("added", add::isFinishing);
        assertEquals(add.getString(R.string.添加成功) + "! ", toast());

        // The add request carries its meters in the "mts" array; only the first element exists
        // here. PriceID 0 together with PriceMul 2 shows that the multi-rate choice sends no
        // single price.
        JSONObject sent = lastRequest("addMeter").getJSONArray("mts").getJSONObject(0);
        assertEquals("16000000009", sent.getString("MeterID"));
        assertEquals(0, sent.getIntValue("PriceID"));
        assertEquals(2, sent.getIntValue("PriceMul"));
        // "13" and "2" are the ids behind the picked tenant row and the "2. B栋" row.
        assertEquals("13", sent.getString("UserID"));
        assertEquals("2", sent.getString("group"));
        assertEquals("5", sent.getString("warmkwh"));
        JSONObject meter = meterRow("16000000009");
        assertEquals(1, meter.getIntValue("MeterType"));
        assertEquals("张租客", meter.getString("userName"));

        // back on the list, its start reloads it
        reload(page, () -> pageController.pause().stop().restart().resume());
        // The new meter comes after the two meters B栋 already had.
        assertEquals("B栋:104室电表 总闸重合闸 104室电表", groups(page).get(4));
        // and the home page counts it
        ((BottomNavigationView) page.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_home);
        HomePageActivity home = next(page, HomePageActivity.class);
        // The test waits for the home count instead of asserting it, because the home page fills
        // that number after it opens.
        waitUntil("meter count", () -> "9".equals(text(home, R.id.tv_metcnt)));
    }

    @Test
    public void editsAMeterFromItsDetailScreen() {
        DevicePageActivity page = devicePage("owner", "owner123", R.id.navigation_device);
        ExpandableListView list = page.findViewById(R.id.exlist_lol);
        pass(1100);
        // Time is advanced before each tap and the main looper is drained after opening the group,
        // so the next tap finds the children laid out.
        list.performItemClick(null, 3, 3); // tap the group A栋 open
        idle();
        pass(1100);
        // performItemClick takes flat positions, so child 1 of group 3 is converted. With A栋 open,
        // that child is the meter 16000000002 that the edit screen shows below.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1)), 0);
        DeviceDetailActivity detail = next(page, DeviceDetailActivity.class);
        // The detail screen reports the end of loading with a toast, and the edit button is
        // pressed only after that.
        waitUntil("detail", () -> detail.getString(R.string.jiazaiwanc).equals(toast()));
        click(detail, R.id.ll_edit_meter);
        DeviceEditActivity edit = next(detail, DeviceEditActivity.class);
        // The group picker shows the meter's own group once the edit screen has loaded its lists;
        // the fields are checked only after that.
        waitUntil("lists", () -> "1. A栋".equals(text(edit, R.id.tv_s_group)));
        assertEquals("16000000002", text(edit, R.id.et_edit_deviceno));
        assertEquals("民用电价 0.6 元/kWh", text(edit, R.id.tv_s_price));

        type(edit, R.id.et_edit_devicename, "102室新表");
        type(edit, R.id.et_edit_phone, "13900000102");
        type(edit, R.id.et_edit_warmKwh, "8");
        pick(edit, R.id.tv_s_userid, "赵租客: tenant2");
        pick(edit, R.id.tv_s_group, "2. B栋");
        click(edit, R.id.btn_edit_meter);
        waitUntil("saved", edit::isFinishing);
        // A successful save finishes the edit screen with result code 1.
        assertEquals(1, shadowOf(edit).getResultCode());

        JSONObject sent = lastRequest("editMeter");
        assertEquals("102室新表", sent.getString("MeterName"));
        assertEquals("14", sent.getString("UserID"));
        // PriceID stays 1, the meter's existing single price, even though no price was picked
        // again.
        assertEquals(1, sent.getIntValue("PriceID"));
        JSONObject meter = meterRow("16000000002");
        assertEquals("13900000102", meter.getString("Tel"));
        assertEquals(8f, meter.getFloatValue("warmKwh"), 0);
        assertEquals(2, meter.getIntValue("group"));
        assertEquals("赵租客", meter.getString("userName"));
    }

    @Test
    public void aValveWaterMeterWithoutAPriceSavesThePickedPriceAsItsPrice() {
        login("owner", "owner123");
        // The stored row is cloned, so the changes below make a second meter with no price instead
        // of altering the row it was copied from.
        JSONObject row = (JSONObject) meterRow("50300000001").clone();
        row.put("MeterID", 50100000001L);
        row.put("PriceID", 0);
        row.put("metsub", 0L);
        server.table("meters").add(row);
        // The edit screen is opened directly with the row parsed into a MeterResponse as its
        // "meterInfo" extra, skipping the list and detail screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceEditActivity.class)
                .putExtra("meterInfo", JSON.parseObject(row.toJSONString(), MeterResponse.class));
        DeviceEditActivity edit = open(intent);
        waitUntil("lists", () -> "1. A栋".equals(text(edit, R.id.tv_s_group)));
        type(edit, R.id.et_edit_phone, "13900000101");
        pick(edit, R.id.tv_s_price, "民用水价 3.5 元/m³");
        click(edit, R.id.btn_edit_meter);
        waitUntil("saved", edit::isFinishing);
        // The picked water price, id 2, is sent as the meter's PriceID and stored with PriceMul 0.
        assertEquals(2, lastRequest("editMeter").getIntValue("PriceID"));
        assertEquals(2, meterRow("50100000001").getIntValue("PriceID"));
        assertEquals(0, meterRow("50100000001").getIntValue("PriceMul"));
    }

    @Test
    public void addRefusesMissingOrWrongFieldsAndShowsTheServersRefusals() {
        // With no multi-rate prices on the server, the option cannot be chosen. The add screen
        // keeps the single price and shows a dialog whose positive button starts
        // PriceMulListActivity.
        server.table("priceMuls").clear();
        DeviceAddActivity add = openAdd(devicePage("owner", "owner123", R.id.navigation_device));
        add.findViewById(R.id.rb_pricemul).performClick();
        assertTrue("no multi-rate price: the single price stays", ((RadioButton) add.findViewById(R.id.rb_price)).isChecked());
        assertEquals(add.getString(R.string.mojiage), shadowOf(shownDialog()).getTitle().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PriceMulListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // The checks fire in order, one per press: first an empty id, then a 10-digit id, then an
        // id like the water meters' ids on the electric screen, then each empty field in turn.
        submitAdd(add, "", R.string.meternotnull);
        submitAdd(add, "1600000000", R.string.meterid11);
        submitAdd(add, "50300000009", R.string.shuibiaoqingcongshui);
        submitAdd(add, "16000000009", R.string.dbmcbnwk);
        type(add, R.id.et_add_devicename, "104室电表");
        submitAdd(add, "16000000009", R.string.sjhmbnwk);
        type(add, R.id.et_add_phone, "13800000104");
        submitAdd(add, "16000000009", R.string.gjlbnwk);
        type(add, R.id.et_add_warmkwh, "5");
        // The limit mode needs its own amount, which is left empty here, so saving is refused
        // until the free mode is chosen.
        add.findViewById(R.id.rb_limit).performClick();
        submitAdd(add, "16000000009", R.string.czxebnwk);
        add.findViewById(R.id.rb_freedom).performClick();
        add.findViewById(R.id.cb_isAdd).performClick();
        // With the new-user box ticked, an account name as short as "abc" is refused before any
        // request is sent.
        type(add, R.id.et_add_userid, "abc");
        click(add, R.id.btn_add_meter);
        assertEquals(add.getString(R.string.userleng), toast());

        // "tenant" already exists, so the server refuses it: the dialog names the failure, and the
        // account field gets the focus back.
        type(add, R.id.et_add_userid, "tenant");
        click(add, R.id.btn_add_meter);
        waitUntil("taken account", () -> message().startsWith(add.getString(R.string.添加失败)));
        assertTrue(message().contains(add.getString(R.string.xinzengyonghu)));
        assertTrue(add.findViewById(R.id.et_add_userid).hasFocus());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The box is unticked and an id already on the server is typed, so the server refuses that
        // meter id.
        add.findViewById(R.id.cb_isAdd).performClick();
        type(add, R.id.et_add_deviceno, "16000000001");
        click(add, R.id.btn_add_meter);
        waitUntil("taken meter id", () -> (add.getString(R.string.qingqiushibai) + "! 表号已存在").equals(message()));
        // The table counts show that no refused add left a meter or user row behind.
        assertEquals(10, server.table("meters").size());
        assertEquals(3, server.table("users").size());
    }

    @Test
    public void sharedWaterMeterIsAddedWithoutUserAndOpensTheThirdTab() {
        DevicePageActivity page = devicePage("owner", "owner123", R.id.navigation_water);
        DeviceAddActivity add = openAdd(page);
        assertEquals(add.getString(R.string.addwmeter), text(add, R.id.tv_t));
        assertEquals("water meters have no multi-rate choice", View.GONE, add.findViewById(R.id.ll_pricetype).getVisibility());
        assertEquals("民用水价 3.5 元/m³", text(add, R.id.tv_s_price));
        assertEquals(add.getString(R.string.公用水), text(add, R.id.rb_freezeb));
        // Choosing the shared water meter first asks for confirmation; only after the positive
        // button does the user field hide.
        add.findViewById(R.id.rb_freezeb).performClick();
        assertEquals(add.getString(R.string.isfreezetil), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, add.findViewById(R.id.ll_userid).getVisibility());

        type(add, R.id.et_add_deviceno, "50300000009");
        type(add, R.id.et_add_devicename, "公用水表");
        type(add, R.id.et_add_phone, "13800000100");
        type(add, R.id.et_add_warmkwh, "2");
        click(add, R.id.btn_add_meter);
        waitUntil("added", add::isFinishing);
        JSONObject sent = lastRequest("addMeter").getJSONArray("mts").getJSONObject(0);
        // A shared water meter is sent as meterModel 3, with isAdd 0 and UserID 0, and it keeps
        // the default water price id 2 shown earlier.
        assertEquals(3, sent.getIntValue("meterModel"));
        assertEquals(0, sent.getIntValue("isAdd"));
        assertEquals(0, sent.getIntValue("UserID"));
        assertEquals(2, sent.getIntValue("PriceID"));
        assertEquals(0, meterRow("50300000009").getIntValue("MeterType"));

        // Once the shared meter exists, the restarted page shows the third tab, and that tab lists
        // the meter in the default group at index 2.
        reload(page, () -> pageController.pause().stop().restart().resume());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_device_freeze).getVisibility());
        reload(page, () -> click(page, R.id.ll_device_freeze));
        assertEquals("默认分组:公用水表", groups(page).get(2));
    }

    @Test
    public void onlyOwnersAndPermittedSubAdminsMayAddAndTheListIsFlatWithoutGroups() {
        DevicePageActivity tenant = devicePage("tenant", "tenant123", R.id.navigation_device);
        assertEquals(View.GONE, tenant.findViewById(R.id.ib_add).getVisibility());
        // The tenant page hides the add button, and its A栋 group holds only that tenant's meter.
        assertEquals("a tenant sees its own meters", "A栋:101室电表", groups(tenant).get(3));
        assertEquals(View.VISIBLE, devicePage("saler", "saler123", R.id.navigation_device).findViewById(R.id.ib_add).getVisibility());

        server.table("groups").clear();
        // devicePage is not used here, because loaded waits for the expandable list's adapter;
        // with no groups the page fills the flat ListView instead, so the wait is on its five
        // rows.
        HomePageActivity home = login("owner", "owner123");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_device);
        DevicePageActivity page = next(home, DevicePageActivity.class);
        ListView flat = page.findViewById(R.id.lv_meter);
        waitUntil("flat list", () -> flat.getAdapter() != null && flat.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, page.findViewById(R.id.swiperefreshlayout_list).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.swiperefreshlayout_eplist).getVisibility());
        assertEquals("102室电表", ((MeterResponseSimple) flat.getAdapter().getItem(1)).getN());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ib_add).getVisibility());
    }

    @Test
    public void editRefusesMissingOrWrongFieldsAndShowsTheServersRefusal() {
        login("owner", "owner123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceEditActivity.class)
                .putExtra("meterInfo", JSON.parseObject(meterRow("16000000002").toJSONString(), MeterResponse.class));
        DeviceEditActivity edit = open(intent);
        waitUntil("lists", () -> "1. A栋".equals(text(edit, R.id.tv_s_group)));

        // Fields are fixed one at a time. A null message only types the value, and each later
        // press then meets the next check in order.
        submitEdit(edit, R.id.et_edit_deviceno, "1600000000", edit.getString(R.string.biaohaoxuwei) + "11" + edit.getString(R.string.wei));
        submitEdit(edit, R.id.et_edit_deviceno, "16000000002", edit.getString(R.string.shoujihaomabunengwei));
        submitEdit(edit, R.id.et_edit_phone, "13900000102", null);
        submitEdit(edit, R.id.et_edit_devicename, "", edit.getString(R.string.dianbiaomingchenbune));
        submitEdit(edit, R.id.et_edit_devicename, "102室电表", null);
        submitEdit(edit, R.id.et_edit_warmKwh, "abc", edit.getString(R.string.gaojingdianliangfeis));
        submitEdit(edit, R.id.et_edit_warmKwh, "8", null);
        submitEdit(edit, R.id.et_edit_sellmin, "-1", edit.getString(R.string.xianechongzhibunengx));
        submitEdit(edit, R.id.et_edit_sellmin, "0", null);

        // With its row gone, the server refuses the save, and the edit screen must stay open.
        server.table("meters").remove(meterRow("16000000002"));
        click(edit, R.id.btn_edit_meter);
        waitUntil("refusal", () -> (edit.getString(R.string.xiugaidianqingqiushi) + "! 表号不存在").equals(message()));
        assertFalse(edit.isFinishing());
    }

    /** The meter list the home screen's tab opened, kept with its controller to run its lifecycle. */
    private ActivityController<DevicePageActivity> pageController;

    /**
     * Logs in, taps the tab, and builds the page from the intent that the home screen recorded.
     * Robolectric records started activities without launching them, so the page is built here.
     * The controller is kept in pageController for later lifecycle restarts.
     */
    private DevicePageActivity devicePage(String name, String psw, int tab) {
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        // Draining the looper first makes sure the tab's start request has been recorded before it
        // is read.
        idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DevicePageActivity.class.getName(), intent.getComponent().getClassName());
        pageController = Robolectric.buildActivity(DevicePageActivity.class, intent).setup();
        return loaded(pageController.get());
    }

    /**
     * Waits until the page has set its expandable list's adapter, then returns the same page so
     * calls can be chained.
     */
    private static DevicePageActivity loaded(DevicePageActivity page) {
        waitUntil("meter list", () -> adapter(page) != null);
        return page;
    }

    /**
     * Opens the add screen and waits until its group picker shows a row starting with "0.", the
     * sign that its lists have loaded.
     */
    private DeviceAddActivity openAdd(DevicePageActivity page) {
        click(page, R.id.ib_add);
        DeviceAddActivity add = next(page, DeviceAddActivity.class);
        waitUntil("group list", () -> text(add, R.id.tv_s_group).startsWith("0."));
        return add;
    }

    /** Types the meter id and presses add, expecting the check's message. */
    private static void submitAdd(DeviceAddActivity add, String id, int message) {
        type(add, R.id.et_add_deviceno, id);
        click(add, R.id.btn_add_meter);
        // The toast must match the check's message exactly, so only one check may fire for each
        // press.
        assertEquals(add.getString(message), toast());
    }

    /** Types into a field; with a message, presses save and expects that check's message. */
    private static void submitEdit(DeviceEditActivity edit, int field, String text, String message) {
        type(edit, field, text);
        if (message != null) {
            click(edit, R.id.btn_edit_meter);
            // Edit messages end with "!", which is appended before comparing.
            assertEquals(message + "!", toast());
        }
    }

    /** The message of the alert dialog opened last. */
    private static String message() {
        // Returns "" when no dialog or a non-alert dialog is showing, so the predicates passed to
        // waitUntil can call startsWith or equals without failing.
        return shownDialog() instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage()) : "";
    }

    private static ExpandableListAdapter adapter(DevicePageActivity page) {
        // This is null until the page sets an adapter, which is what loaded waits for.
        return ((ExpandableListView) page.findViewById(R.id.exlist_lol)).getExpandableListAdapter();
    }

    /** Runs an action and waits until the list it reloads is shown anew. */
    private static void reload(DevicePageActivity page, Runnable action) {
        ExpandableListAdapter before = adapter(page);
        action.run();
        // The adapters are compared by reference, so the page must install a new adapter;
        // refreshing the old one in place would never end this wait.
        waitUntil("list reloaded", () -> adapter(page) != before);
    }

    /** Each group of the list as "name:meter meter". */
    private static List<String> groups(DevicePageActivity page) {
        // Uses the group object's text and each child's getN. An empty group gives "name:", and a
        // group with two meters gives "A栋:101室水表 102室水表".
        ExpandableListAdapter adapter = adapter(page);
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder sb = new StringBuilder(adapter.getGroup(g) + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                sb.append(c == 0 ? "" : " ").append(((MeterResponseSimple) adapter.getChild(g, c)).getN());
            }
            groups.add(sb.toString());
        }
        return groups;
    }

    /** A finger dragged down the view from its top. */
    private static void pullDown(View view) {
        // Time is advanced before the drag. The drag goes down at y 10, then moves in steps of 30
        // px to 900 (30 moves), then up at 900, all with one timestamp.
        pass(1100);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
        // Time is advanced after the release, so the page can react to the pull.
        pass(1000);
    }

    /** Opens a picker (SearchSpinner) and taps the row showing the label. */
    private static void pick(Activity activity, int id, String label) {
        // Opens the picker dialog and looks through its lv_dt rows for an item equal to the label.
        // It taps that row and checks that the field now shows the label; if no row matches, it
        // fails the test.
        click(activity, id);
        ListView rows = shownDialog().findViewById(R.id.lv_dt);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (label.equals(rows.getAdapter().getItem(i))) {
                clickItem(rows, i);
                assertEquals(label, text(activity, id));
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The first view of a type in a screen built without ids. */
    private static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search that checks each view before its children. It returns null when no
        // view of the type exists.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // This throws if the id names a view that is not a TextView, and EditText and RadioButton
        // both qualify.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject meterRow(String id) {
        // Returns the live row, not a copy, so callers that change it change the server's data.
        for (Object row : server.table("meters")) {
            // getString turns numbers into text, so a MeterID stored as a Long (as in the valve
            // test) still matches its string form.
            if (((JSONObject) row).getString("MeterID").equals(id)) {
                return (JSONObject) row;
            }
        }
        throw new AssertionError("no meter " + id);
    }
}
