package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.DeviceAddActivity;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DeviceEditActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.HomePageActivity;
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

/** Rows 13-15 of the jobs: list and search meters, add a meter, edit a meter. */
public class MeterTest extends AppTest {

    @Test
    public void listsElectricAndWaterMetersByGroupAndTabWithSearchAndPullToRefresh() {
        DevicePageActivity page = devicePage("owner", "owner123", R.id.navigation_device);
        assertEquals("[余量不足:, 近一个月未充值:, 默认分组:, A栋:101室电表 102室电表, B栋:]", groups(page).toString());
        assertEquals("2" + page.getString(R.string.tai), text(page, R.id.tv_pre_cnt));
        assertEquals("no shared meters: no third tab", View.GONE, page.findViewById(R.id.ll_device_freeze).getVisibility());
        JSONObject list = lastRequest("getMetList_Simple");
        assertEquals(1, list.getIntValue("mt"));
        assertEquals(0, list.getIntValue("model"));

        ((EditText) page.findViewById(R.id.et_search)).setText("102");
        click(page, R.id.ib_search);
        reload(page, () -> click(page, R.id.ib_search));
        assertEquals("102", lastRequest("getMetList_Simple").getString("ckv"));
        assertEquals("searching hides empty groups", "[A栋:102室电表]", groups(page).toString());

        reload(page, () -> click(page, R.id.ib_searchcancel));
        reload(page, () -> click(page, R.id.ll_device_back));
        assertEquals(1, lastRequest("getMetList_Simple").getIntValue("model"));
        assertEquals("[余量不足:, 近一个月未充值:, 默认分组:, A栋:, B栋:103室电表]", groups(page).toString());
        assertEquals("1" + page.getString(R.string.tai), text(page, R.id.tv_back_cnt));

        meterRow("16000000003").put("Name", "103室新表");
        reload(page, () -> pullDown(page.findViewById(R.id.swiperefreshlayout_eplist)));
        assertEquals("B栋:103室新表", groups(page).get(4));

        BottomNavigationView nav = page.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.navigation_water);
        DevicePageActivity water = loaded(next(page, DevicePageActivity.class));
        assertEquals(page.getString(R.string.title_water), text(water, R.id.tv_title));
        assertEquals(page.getString(R.string.公用水), text(water, R.id.tv_device_freeze));
        assertEquals(0, lastRequest("getMetList_Simple").getIntValue("mt"));
        assertEquals("A栋:101室水表 102室水表", groups(water).get(3));
        ExpandableListView list2 = water.findViewById(R.id.exlist_lol);
        View row = list2.getExpandableListAdapter().getChildView(3, 0, false, null, list2);
        assertEquals("60.20 m³", ((TextView) row.findViewById(R.id.tv_usedvalue)).getText().toString());
    }

    @Test
    public void addsAMeterFromItsScannedLabelWithMultiRatePriceUserAndGroup() throws Exception {
        DevicePageActivity page = devicePage("owner", "owner123", R.id.navigation_device);
        DeviceAddActivity add = openAdd(page);
        assertEquals(add.getString(R.string.addemeter), text(add, R.id.tv_t));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(add, R.id.btn_qr);
        CaptureActivity scanner = next(add, CaptureActivity.class);
        // the meter's label: its id AES-encrypted with the key the add screen reads it with
        String label = "http://www.wap.meterpay.example/nat/nat.aspx?id="
                + URLEncoder.encode(AESUtil.aesEncrypt("16000000009", "YOUR_AES_KEY_16B"), "UTF-8");
        find(scanner.getWindow().getDecorView(), EditText.class).setText(label);
        find(scanner.getWindow().getDecorView(), android.widget.Button.class).performClick();
        shadowOf(add).receiveResult(new Intent(add, CaptureActivity.class), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("16000000009", text(add, R.id.et_add_deviceno));

        type(add, R.id.et_add_devicename, "104室电表");
        type(add, R.id.et_add_phone, "13800000104");
        type(add, R.id.et_add_warmkwh, "5");
        add.findViewById(R.id.rb_pricemul).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_s_pricemul).getVisibility());
        pick(add, R.id.tv_s_pricemul, "峰谷电价(" + add.getString(R.string.fenggu) + ")");
        pick(add, R.id.tv_s_userid, "张租客: tenant");
        pick(add, R.id.tv_s_group, "2. B栋");
        click(add, R.id.btn_add_meter);
        waitUntil("added", add::isFinishing);
        assertEquals(add.getString(R.string.添加成功) + "! ", toast());

        JSONObject sent = lastRequest("addMeter").getJSONArray("mts").getJSONObject(0);
        assertEquals("16000000009", sent.getString("MeterID"));
        assertEquals(0, sent.getIntValue("PriceID"));
        assertEquals(2, sent.getIntValue("PriceMul"));
        assertEquals("13", sent.getString("UserID"));
        assertEquals("2", sent.getString("group"));
        assertEquals("5", sent.getString("warmkwh"));
        JSONObject meter = meterRow("16000000009");
        assertEquals(1, meter.getIntValue("MeterType"));
        assertEquals("张租客", meter.getString("userName"));

        // back on the list, its start reloads it
        reload(page, () -> pageController.pause().stop().restart().resume());
        assertEquals("B栋:104室电表", groups(page).get(4));
    }

    @Test
    public void editsAMeterFromItsDetailScreen() {
        DevicePageActivity page = devicePage("owner", "owner123", R.id.navigation_device);
        ExpandableListView list = page.findViewById(R.id.exlist_lol);
        pass(1100);
        list.performItemClick(null, 3, 3); // tap the group A栋 open
        idle();
        pass(1100);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1)), 0);
        DeviceDetailActivity detail = next(page, DeviceDetailActivity.class);
        waitUntil("detail", () -> detail.getString(R.string.jiazaiwanc).equals(toast()));
        click(detail, R.id.ll_edit_meter);
        DeviceEditActivity edit = next(detail, DeviceEditActivity.class);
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
        assertEquals(1, shadowOf(edit).getResultCode());

        JSONObject sent = lastRequest("editMeter");
        assertEquals("102室新表", sent.getString("MeterName"));
        assertEquals("14", sent.getString("UserID"));
        assertEquals(1, sent.getIntValue("PriceID"));
        JSONObject meter = meterRow("16000000002");
        assertEquals("13900000102", meter.getString("Tel"));
        assertEquals(8f, meter.getFloatValue("warmKwh"), 0);
        assertEquals(2, meter.getIntValue("group"));
        assertEquals("赵租客", meter.getString("userName"));
    }

    /** The meter list the home screen's tab opened, kept with its controller to run its lifecycle. */
    private ActivityController<DevicePageActivity> pageController;

    private DevicePageActivity devicePage(String name, String psw, int tab) {
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DevicePageActivity.class.getName(), intent.getComponent().getClassName());
        pageController = Robolectric.buildActivity(DevicePageActivity.class, intent).setup();
        return loaded(pageController.get());
    }

    private static DevicePageActivity loaded(DevicePageActivity page) {
        waitUntil("meter list", () -> adapter(page) != null);
        return page;
    }

    private DeviceAddActivity openAdd(DevicePageActivity page) {
        click(page, R.id.ib_add);
        DeviceAddActivity add = next(page, DeviceAddActivity.class);
        waitUntil("group list", () -> text(add, R.id.tv_s_group).startsWith("0."));
        return add;
    }

    private static ExpandableListAdapter adapter(DevicePageActivity page) {
        return ((ExpandableListView) page.findViewById(R.id.exlist_lol)).getExpandableListAdapter();
    }

    /** Runs an action and waits until the list it reloads is shown anew. */
    private static void reload(DevicePageActivity page, Runnable action) {
        ExpandableListAdapter before = adapter(page);
        action.run();
        waitUntil("list reloaded", () -> adapter(page) != before);
    }

    /** Each group of the list as "name:meter meter". */
    private static List<String> groups(DevicePageActivity page) {
        ExpandableListAdapter adapter = adapter(page);
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder sb = new StringBuilder(adapter.getGroup(g) + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                sb.append(c == 0 ? "" : " ").append(((com.evdavan.william.entity.bean.MeterResponseSimple) adapter.getChild(g, c)).getN());
            }
            groups.add(sb.toString());
        }
        return groups;
    }

    /** A finger dragged down the view from its top. */
    private static void pullDown(View view) {
        pass(1100);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
        pass(1000);
    }

    /** Opens a picker (SearchSpinner) and taps the row showing the label. */
    private static void pick(Activity activity, int id, String label) {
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
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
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
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject meterRow(String id) {
        for (Object row : server.table("meters")) {
            if (((JSONObject) row).getString("MeterID").equals(id)) {
                return (JSONObject) row;
            }
        }
        throw new AssertionError("no meter " + id);
    }
}
