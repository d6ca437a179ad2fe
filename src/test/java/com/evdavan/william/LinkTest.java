package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.bluetooth;
import com.evdavan.william.evdavan.tcpclient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stubserver.LinkMethods;

/** Rows 39-44 and 93 of the jobs: the phone's Bluetooth link to a meter, the TCP relay, Wi-Fi setup. */
@Config(qualifiers = "w480dp-h800dp")
public class LinkTest extends AppTest {
    private static final String METER = "15000000001"; // 105室蓝牙电表, Bluetooth only, Wi-Fi and history in the meter

    private BluetoothAdapter adapter;
    private StandInMeter meter;

    /** A phone with Bluetooth LE and location on, the relay reachable, and the meter in range. */
    @Before
    public void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        System.setProperty("evdavan.tcp", LinkMethods.relayAddress());
        meter = new StandInMeter(adapter, METER, 75.5f, 1320.25f);
    }

    /** Leaving the meter's screen for the list closes both links (DevicePageActivity.onResume). */
    @After
    public void leave() {
        bluetooth.bluetoothName = "";
        bluetooth.offBLEConnectionStateChange();
        bluetooth.closeBLEConnection();
        tcpclient.isstart = false;
        tcpclient.sharedCenter().disconnect();
    }

    /** Logs in as the owner and opens the meter's row in the electricity list. */
    private DeviceDetailActivity openMeter() {
        HomePageActivity home = login("owner", "owner123");
        click(home, R.id.ll_tomet);
        DevicePageActivity page = next(home, DevicePageActivity.class);
        ExpandableListView groups = page.findViewById(R.id.exlist_lol);
        waitUntil("meter list", () -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter list = groups.getExpandableListAdapter();
        for (int g = 0; g < list.getGroupCount(); g++) {
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                if (METER.equals(String.valueOf(((MeterResponseSimple) list.getChild(g, c)).getI()))) {
                    groups.expandGroup(g);
                    pass(1100);
                    groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        DeviceDetailActivity detail = next(page, DeviceDetailActivity.class);
        waitUntil("meter status", () -> detail.getString(R.string.jiazaiwanc).equals(toast()));
        return detail;
    }

    /** The user grants what the screen asked for, and the system answers the screen. */
    private static void grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();
    }

    /** Like waitUntil, while the radio's time passes too (frames are joined after a pause). */
    private static void waitLink(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            pass(150);
            return condition.getAsBoolean();
        });
    }

    /** Presses the connect tile, grants the permissions once the relay took the phone, and waits for the link. */
    private void connect(DeviceDetailActivity detail) {
        click(detail, R.id.ll_blueon);
        waitUntil("relay link", tcpclient::isconnect);
        grantRequested(detail);
        waitLink("Bluetooth link", () -> detail.getString(R.string.lanyashebeiyilianjie).equals(toast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean tileShown(DeviceDetailActivity detail, int id) {
        GridLayout grid = detail.findViewById(R.id.gv_doMore);
        return grid.indexOfChild(detail.findViewById(id)) >= 0;
    }

    private static JSONObject hist(int index) {
        return (JSONObject) server.table("hists").stream()
                .filter(h -> ((JSONObject) h).getIntValue("T_index") == index).findFirst().orElse(null);
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) shownDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void connectingReadsTheMeterAndTheRelayPushesTheBoughtCredit() {
        DeviceDetailActivity detail = openMeter();
        assertEquals("200.00 kWh", text(detail, R.id.tv_enablekwh_detail));
        assertTrue(tileShown(detail, R.id.ll_blueon));
        connect(detail);
        assertTrue(tileShown(detail, R.id.ll_blueoff));
        assertFalse(tileShown(detail, R.id.ll_blueon));
        assertTrue(meter.linked());
        waitLink("reading from the meter", () -> "75.50 kWh".equals(text(detail, R.id.tv_enablekwh_detail)));
        waitLink("waiting credit counted", () -> text(detail, R.id.tv_waitdown).startsWith(detail.getString(R.string.xiafashu) + "：1"));

        assertEquals(METER, waitForRequest("downTokenAtOnce").getString("metid"));
        waitLink("credit taken", () -> "175.50 kWh".equals(text(detail, R.id.tv_enablekwh_detail)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_waitdown).getVisibility());
        assertEquals(2, hist(510).getIntValue("T_Status"));
        assertEquals(175.5f, meter.balance, 0.001f);
    }
}
