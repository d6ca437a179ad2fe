/*
 * Runs the meter-detail screen's Bluetooth and TCP relay paths, its Wi-Fi setup screens and its
 * operation log against a simulated Bluetooth LE meter. phone() enables Bluetooth LE and location
 * and points the evdavan.tcp property at the relay, or a test re-points it at OFFLINE. The
 * StandInMeter records every frame it receives and the balance it holds. openMeter logs in and
 * opens the meter's detail, and connect or linked grants the permissions and waits for the link
 * and the first reading. The tests then check pending credit, queued tokens in shared preferences
 * and the server's hists rows. leave() resets the static link state in bluetooth and tcpclient so
 * that each test starts unlinked.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.esptouch.EspTouchActivity;
import com.evdavan.william.evdavan.DeviceConnActivity;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.InstantDataActivity;
import com.evdavan.william.evdavan.LoginActivityEx;
import com.evdavan.william.evdavan.OperateRecordActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.ReadHistoryinmetActivity;
import com.evdavan.william.evdavan.SetWiFiActivity;
import com.evdavan.william.evdavan.bluetooth;
import com.evdavan.william.evdavan.tcpclient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.LinkMethods;
import stubserver.StandInMeter;

/** The phone's Bluetooth link to a meter, the TCP relay, Wi-Fi setup. */
@Config(qualifiers = "+w480dp-h800dp")
public class LinkTest extends AppTest {
    private static final String METER = "15000000001"; // 105室蓝牙电表, Bluetooth only, Wi-Fi and history in the meter
    /** A relay address where nothing listens: the phone is offline. */
    private static final String OFFLINE = offline();

    /**
     * Binds an ephemeral loopback port and closes it when the try block ends, so the returned
     * address has nothing listening on it.
     */
    private static String offline() {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "127.0.0.1:" + closed.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The shadowed adapter is kept so that tests can turn Bluetooth off and on.
     */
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
        // linked() compares this property with OFFLINE to decide whether to wait for the relay.
        System.setProperty("evdavan.tcp", LinkMethods.relayAddress());
        // The meter starts with a balance of 75.5, which is why the reading after connecting shows
        // "75.50 kWh".
        meter = new StandInMeter(adapter, METER, 75.5f, 1320.25f);
    }

    /** Leaving the meter's screen for the list closes both links (DevicePageActivity.onResume). */
    @After
    public void leave() {
        // The bluetooth and tcpclient fields are static and outlive the activity, so without this
        // reset a link from one test would carry into the next.
        bluetooth.bluetoothName = "";
        bluetooth.offBLEConnectionStateChange();
        bluetooth.closeBLEConnection();
        tcpclient.isstart = false;
        tcpclient.sharedCenter().disconnect();
    }

    private DeviceDetailActivity openMeter() {
        return openMeter("owner", "owner123", METER);
    }

    /** Logs in and opens a meter's row in the electricity list (grouped, or flat for a sub-admin). */
    private DeviceDetailActivity openMeter(String account, String psw, String id) {
        HomePageActivity home = login(account, psw);
        click(home, R.id.ll_tomet);
        DevicePageActivity page = next(home, DevicePageActivity.class);
        ListView flat = page.findViewById(R.id.lv_meter);
        ExpandableListView groups = page.findViewById(R.id.exlist_lol);
        // A sub-admin gets a flat list and other accounts get groups, so whichever adapter is set
        // first decides the search.
        waitUntil("meter list", () -> flat.getAdapter() != null || groups.getExpandableListAdapter() != null);
        if (flat.getAdapter() != null) {
            for (int i = 0; i < flat.getAdapter().getCount(); i++) {
                // getI is compared as a string, so the String id here matches the meter's numeric
                // id.
                if (id.equals(String.valueOf(((MeterResponseSimple) flat.getAdapter().getItem(i)).getI()))) {
                    clickItem(flat, i);
                }
            }
        } else {
            ExpandableListAdapter list = groups.getExpandableListAdapter();
            for (int g = 0; g < list.getGroupCount(); g++) {
                for (int c = 0; c < list.getChildrenCount(g); c++) {
                    if (id.equals(String.valueOf(((MeterResponseSimple) list.getChild(g, c)).getI()))) {
                        groups.expandGroup(g);
                        // Time is let pass after expanding, before the child row is clicked by its
                        // flat position.
                        pass(1100);
                        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    }
                }
            }
        }
        ShadowToast.reset(); // a detail opened before left the same toast
        DeviceDetailActivity detail = next(page, DeviceDetailActivity.class);
        // The loaded toast is the sign that the meter's status came back. Resetting toasts first
        // stops an earlier one from matching.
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
            // Each poll advances the clock by 150 ms, so delayed link work can run between checks.
            pass(150);
            return condition.getAsBoolean();
        });
    }

    /** Presses the connect tile, then answers the permission request and waits for the link and the meter's reading. */
    private void connect(DeviceDetailActivity detail) {
        click(detail, R.id.ll_blueon);
        linked(detail);
    }

    /** The user grants the permissions (once the relay took the phone, if it can) and the link comes up. */
    private void linked(DeviceDetailActivity detail) {
        if (!System.getProperty("evdavan.tcp").equals(OFFLINE)) {
            // With a reachable relay, the phone connects to it before the permission answer. When
            // offline, this wait is skipped.
            waitUntil("relay link", tcpclient::isconnect);
        }
        grantRequested(detail);
        waitLink("Bluetooth link", () -> detail.getString(R.string.lanyashebeiyilianjie).equals(toast()));
        // The reading is shown with two decimals, so a balance of 75.5 must appear as "75.50 kWh".
        waitLink("reading from the meter", () -> String.format("%.2f kWh", meter.balance).equals(text(detail, R.id.tv_enablekwh_detail)));
    }

    /** The phone has Wi-Fi on, joined to this network. */
    private static void wifi(String ssid, int mhz) {
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // 2437 MHz is a 2.4 GHz channel and 5180 MHz is a 5 GHz one. The setup screens treat the
        // two bands differently.
        manager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setFrequency(mhz);
        shadowOf(info).setNetworkId(1);
        shadowOf(manager).setConnectionInfo(info);
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** A token frame for the meter, as the relay sends it, in hex. */
    private static String token(int hundredths) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('/');
        frame.write('#');
        frame.write(LinkMethods.address(METER), 0, 6);
        // The value is written as eight zero-padded ASCII digits: 1000 becomes "00001000".
        frame.write(String.format("%08d", hundredths).getBytes(), 0, 8);
        // The frame is hex-encoded so that it compares directly with the strings in meter.frames
        // and in the queue preference.
        return StandInMeter.hex(LinkMethods.withCrc(frame, true));
    }

    private static int requests(String method) {
        // The log is read under the server's lock, and the trailing space makes the method name
        // match only whole names.
        synchronized (server) {
            return (int) server.log.stream().filter(l -> l.startsWith(method + " ")).count();
        }
    }

    private static String queue() {
        // The queue is stored as space-separated hex tokens under the meter's own key. After they
        // are sent, it is an empty string.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("to_blue" + METER, null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean tileShown(DeviceDetailActivity detail, int id) {
        GridLayout grid = detail.findViewById(R.id.gv_doMore);
        // Tiles the screen does not offer are removed from the grid, so this checks membership,
        // not visibility.
        return grid.indexOfChild(detail.findViewById(id)) >= 0;
    }

    private static JSONObject hist(int index) {
        // Returns the first hists row with that T_index, or null.
        return (JSONObject) server.table("hists").stream()
                .filter(h -> ((JSONObject) h).getIntValue("T_index") == index).findFirst().orElse(null);
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) shownDialog();
        // Returns null when no dialog is shown, which lets the waits call it before an alert
        // appears.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void connectingReadsTheMeterAndTheRelayPushesTheBoughtCredit() {
        // A copy of pending row 510 is added as 511 with 50.0, so two credits wait for the meter.
        JSONObject second = (JSONObject) hist(510).clone();
        second.put("T_index", 511);
        second.put("T_Data", 50.0);
        server.table("hists").add(second);
        DeviceDetailActivity detail = openMeter();
        // Before linking, the detail shows the server's figure, 200.00 kWh.
        assertEquals("200.00 kWh", text(detail, R.id.tv_enablekwh_detail));
        assertTrue(tileShown(detail, R.id.ll_blueon));
        connect(detail);
        assertTrue(tileShown(detail, R.id.ll_blueoff));
        assertFalse(tileShown(detail, R.id.ll_blueon));
        assertTrue(meter.linked());
        assertEquals("75.50 kWh", text(detail, R.id.tv_enablekwh_detail));
        // The first frame the meter receives is the reading request, so only its fixed prefix is
        // compared.
        assertTrue(meter.frames.get(0).startsWith("2F3F150000000001080B31303030"));
        waitLink("waiting credit counted", () -> text(detail, R.id.tv_waitdown).startsWith(detail.getString(R.string.xiafashu) + "：2"));

        assertEquals(METER, waitForRequest("downTokenAtOnce").getString("metid"));
        // The credit arrives through the relay's downTokenAtOnce. The meter goes from 75.50 to
        // 225.50, and 50 of those 150 kWh come from the copied row.
        waitLink("credit taken", () -> "225.50 kWh".equals(text(detail, R.id.tv_enablekwh_detail)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_waitdown).getVisibility());
        waitUntil("both recharges done", () -> hist(510).getIntValue("T_Status") == 2 && hist(511).getIntValue("T_Status") == 2);
        assertEquals(225.5f, meter.balance, 0.001f);
    }

    @Test
    public void disconnectingClosesTheBluetoothAndRelayLinks() {
        DeviceDetailActivity detail = openMeter();
        connect(detail);
        click(detail, R.id.ll_blueoff);
        assertFalse(meter.linked());
        // The relay's count of open links must fall to zero, not just the Bluetooth link.
        waitUntil("relay link closed", () -> LinkMethods.relayLinks() == 0);
        click(detail, R.id.ll_thunderdata);
        // Once unlinked, asking for instant data gives an alert instead of a reading.
        assertEquals(detail.getString(R.string.lanyashebeiweilianji) + "，" + detail.getString(R.string.shoujiqingkaojinlany), message());
    }

    @Test
    public void offlineInstantReadingComesFromTheMeterOverBluetooth() {
        System.setProperty("evdavan.tcp", OFFLINE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("to_blue" + METER, token(1000) + " " + token(2000)).commit();
        DeviceDetailActivity detail = openMeter();
        connect(detail);
        meter.balance = 70.25f;
        click(detail, R.id.ll_thunderdata);
        waitLink("second reading", () -> "70.25 kWh".equals(text(detail, R.id.tv_enablekwh_detail)));
        // Offline, the meter gets only the two reading requests. The queued tokens stay unsent.
        assertEquals(2, meter.frames.size());
        assertTrue(meter.frames.get(1).startsWith("2F3F150000000001080B31303030"));
        // Drains every started activity to check that InstantDataActivity was never among them.
        for (Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null; ) {
            assertNotEquals(InstantDataActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        assertTrue("queued commands wait for the relay", text(detail, R.id.tv_waitdown).startsWith(detail.getString(R.string.xiafashu) + "：2"));
        assertEquals(token(1000) + " " + token(2000), queue());
    }

    @Test
    public void queuedCommandsGoToTheMeterOneByOneWhileTheRelayIsUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("to_blue" + METER, token(1000) + " " + token(2000)).commit();
        DeviceDetailActivity detail = openMeter();
        assertTrue(text(detail, R.id.tv_waitdown).startsWith(detail.getString(R.string.xiafashu) + "：2"));
        click(detail, R.id.ll_blueon);
        waitUntil("relay link", tcpclient::isconnect);
        grantRequested(detail);
        // With the relay up, the queue empties and the meter sees the reading request followed by
        // both tokens and a second reading.
        waitLink("queue sent", () -> "".equals(queue()) && meter.frames.size() >= 4);
        assertEquals(token(1000), meter.frames.get(1));
        assertEquals(token(2000), meter.frames.get(2));
        assertTrue(meter.frames.get(3).startsWith("2F3F150000000001080B31303030"));
        waitLink("reading after the queue", () -> detail.findViewById(R.id.ll_waitdown).getVisibility() == View.GONE
                && text(detail, R.id.tv_enablekwh_detail).equals(String.format("%.2f kWh", meter.balance)));
        // 75.5 + 10.00 + 20.00 = 105.5. The relay may also push the pending credit, so the balance
        // is only checked from below.
        assertTrue(meter.balance >= 105.5f);
    }

    @Test
    public void wifiNameAndPasswordReachTheMeter() {
        wifi("Home-2G", 2437);
        DeviceDetailActivity detail = openMeter();
        click(detail, R.id.ll_setwifi);
        // Wi-Fi setup first asks to open Bluetooth. Accepting starts the same link as the connect
        // tile.
        assertEquals(detail.getString(R.string.shifoudakailanyatongxun), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        linked(detail);
        click(detail, R.id.ll_setwifi);
        SetWiFiActivity set = next(detail, SetWiFiActivity.class);
        assertEquals(METER, text(set, R.id.et_metid));
        // On a 2.4 GHz network the name field is filled with the current SSID.
        assertEquals("Home-2G", text(set, R.id.edtwifinam));
        type(set, R.id.edtwifipsw, "secret88");
        click(set, R.id.btn_link_user);
        assertEquals(set.getString(R.string.请等待结果返回), toast());
        // The setup screen finishes once the meter answers.
        waitLink("meter's answer", set::isFinishing);
        assertEquals(set.getString(R.string.设置成功), toast());
        // The meter receives the name and password in one "ssid:…,password:…," string.
        assertEquals("ssid:Home-2G,password:secret88,", meter.wifi);
    }

    @Test
    public void wifiSettingsAreCheckedBeforeTheyGoOut() {
        wifi("Office-5G", 5180);
        DeviceDetailActivity detail = openMeter();
        connect(detail);
        click(detail, R.id.ll_setwifi);
        SetWiFiActivity set = next(detail, SetWiFiActivity.class);
        // On a 5 GHz network, an alert is shown and the name is left blank for the user to type.
        assertEquals(set.getString(R.string.esptouch1_wifi_5g_shoudong), message());
        assertEquals("", text(set, R.id.edtwifinam));
        // The password in the last case is 31 characters long, one more than the 30 allowed.
        String[][] cases = {
                {"", "secret88", set.getString(R.string.请输入WiFi账号)},
                {"Café", "secret88", set.getString(R.string.WiFi账号不能包含特殊字符)},
                {"Office", "", set.getString(R.string.请输入WiFi密码)},
                {"Office", "密码12345", set.getString(R.string.WiFi密码不能包含特殊字符)},
                {"Office", "0123456789012345678901234567890", set.getString(R.string.数据长度最多输入30位)}};
        for (String[] c : cases) {
            type(set, R.id.edtwifinam, c[0]);
            type(set, R.id.edtwifipsw, c[1]);
            click(set, R.id.btn_link_user);
            assertEquals(c[2], message());
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        meter.goAway();
        // The meter leaves range, and the link-lost toast confirms the drop before a send is
        // tried.
        waitLink("link lost", () -> detail.getString(R.string.lanyayiduankai).equals(toast()));
        type(set, R.id.edtwifipsw, "secret88");
        click(set, R.id.btn_link_user);
        assertEquals(set.getString(R.string.请先连接设备蓝牙), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Without a link, confirming the alert closes the setup screen and nothing reaches the
        // meter.
        assertTrue(set.isFinishing());
        assertNull(meter.wifi);
    }

    @Test
    public void meterHistoryScreenIsOpenedOnceTheLinkIsUp() {
        DeviceDetailActivity detail = openMeter();
        click(detail, R.id.ll_historyinmet);
        assertEquals(detail.getString(R.string.shifoudakailanyatongxun), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        linked(detail);
        click(detail, R.id.ll_historyinmet);
        // After linking, the history tile starts ReadHistoryinmetActivity directly, passing the
        // meter as a serializable extra.
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReadHistoryinmetActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(METER, ((MeterResponse) history.getSerializableExtra("meterInfo")).getMeterID().toString());
    }

    @Test
    public void subAdminWithoutTheUserResetRightSeesNoMeterHistory() {
        DeviceDetailActivity detail = openMeter("saler", "saler123", METER);
        assertTrue(tileShown(detail, R.id.ll_setwifi));
        // Without the user-reset right, the sub-admin keeps the Wi-Fi tile but loses the
        // meter-history tile.
        assertFalse(tileShown(detail, R.id.ll_historyinmet));
    }

    @Test
    public void wifiProvisioningFromTheSetupScreens() {
        wifi("Home-2G", 2437);
        // Location permission is granted before opening, since the provisioning screen reads the
        // Wi-Fi details.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceConnActivity conn = open(DeviceConnActivity.class);
        click(conn, R.id.btn_next_step);
        EspTouchActivity esp = next(conn, EspTouchActivity.class);
        assertEquals(esp.getString(R.string.esptouch_ssid, "Home-2G"), text(esp, R.id.tv_esptouch_ssid));
        assertEquals(esp.getString(R.string.esptouch_bssid, "aa:bb:cc:dd:ee:ff"), text(esp, R.id.tv_esptouch_bssid));
        type(esp, R.id.edt_esptouch_psw, "secret88");
        click(esp, R.id.btn_esptouch_confirm);
        assertEquals(esp.getString(R.string.esptouch_started), text(esp, R.id.tv_result));
        assertFalse(esp.findViewById(R.id.btn_esptouch_confirm).isEnabled());
        // Ninety seconds pass without any device answering, so provisioning stops with an error
        // and the confirm button is enabled again.
        pass(90000);
        assertEquals(esp.getString(R.string.esptouch_error, "No device answered") + "\n" + esp.getString(R.string.esptouch_stopped),
                text(esp, R.id.tv_result));
        assertTrue(esp.findViewById(R.id.btn_esptouch_confirm).isEnabled());
    }

    @Test
    public void provisioningNeedsA24GHzWifiAndSetupLeadsBackToLogIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi("Office-5G", 5180);
        EspTouchActivity esp = open(EspTouchActivity.class);
        // On a 5 GHz network, or with Wi-Fi off, the confirm button stays disabled and the result
        // text explains why.
        assertEquals(esp.getString(R.string.esptouch_wifi_5g), text(esp, R.id.tv_result));
        assertFalse(esp.findViewById(R.id.btn_esptouch_confirm).isEnabled());
        ((WifiManager) esp.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        esp = open(EspTouchActivity.class);
        assertEquals(esp.getString(R.string.esptouch_no_wifi), text(esp, R.id.tv_result));
        assertFalse(esp.findViewById(R.id.btn_esptouch_confirm).isEnabled());

        DeviceConnActivity conn = open(DeviceConnActivity.class);
        pass(1100);
        Toolbar toolbar = conn.findViewById(R.id.toolbar_device_conn);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child, and pressing it returns to
            // the login screen.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        next(conn, LoginActivityEx.class);
        assertTrue(conn.isFinishing());
    }

    @Test
    public void resentCreditIsPushedToTheMeterAtOnce() {
        DeviceDetailActivity detail = openMeter();
        connect(detail);
        // The pending row 510 is cleared on connect, which leaves row 508 as the failed entry in
        // the log.
        waitLink("waiting credit taken", () -> hist(510).getIntValue("T_Status") == 2);
        click(detail, R.id.ll_operRcd);
        OperateRecordActivity log = next(detail, OperateRecordActivity.class);
        ListView list = log.findViewById(R.id.lv_operate_record);
        waitUntil("log", () -> list.getAdapter().getCount() == 2);
        View failed = list.getAdapter().getView(1, null, list);
        assertEquals(log.getString(R.string.czerror), ((TextView) failed.findViewById(R.id.tv_t_status)).getText().toString());
        // Time is let pass before the resend tap.
        pass(1100);
        failed.findViewById(R.id.tv_resend).performClick();
        waitUntil("resend notice", () -> message() != null && message().startsWith(log.getString(R.string.jijiangchongfa)));
        // The count reaches 2 because the connect already sent one downTokenAtOnce and the resend
        // sends the second.
        waitUntil("pushed at once", () -> requests("downTokenAtOnce") == 2);
        waitLink("credit taken", () -> hist(508).getIntValue("T_Status") == 2);
        // Both credits bring the meter from 75.5 to 225.5.
        assertEquals(225.5f, meter.balance, 0.001f);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Refreshing reloads the log, so row 1 then shows the finished status.
        clickMenuItem(log.findViewById(R.id.toolbar_operate_record), R.id.action_refresh);
        waitUntil("finished", () -> log.getString(R.string.finished).equals(
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_t_status)).getText().toString()));
    }

    @Test
    public void resendingWithoutALinkOffersToConnectFirst() {
        DeviceDetailActivity detail = openMeter();
        click(detail, R.id.ll_operRcd);
        OperateRecordActivity log = next(detail, OperateRecordActivity.class);
        ListView list = log.findViewById(R.id.lv_operate_record);
        waitUntil("log", () -> list.getAdapter().getCount() == 2);
        pass(1100);
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_resend).performClick();
        waitUntil("offer", () -> log.getString(R.string.dakailanyazhiqianqingxiankaojing).equals(message()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Without a link, accepting the offer closes the log with a result. Passing that result to
        // the detail starts the link, which then takes both credits.
        assertTrue(log.isFinishing());
        shadowOf(detail).receiveResult(log.getIntent(), shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
        linked(detail);
        waitLink("both credits taken", () -> hist(510).getIntValue("T_Status") == 2 && hist(508).getIntValue("T_Status") == 2);
        assertEquals(225.5f, meter.balance, 0.001f);
    }

    @Test
    public void bluetoothChecksShowTheirMessages() {
        DeviceDetailActivity detail = openMeter();
        click(detail, R.id.ll_blueon);
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The same request is answered with every permission denied.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();
        assertEquals(detail.getString(R.string.weikaiqilanyaquanxia), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        shadowOf(adapter).setEnabled(false);
        click(detail, R.id.ll_blueon);
        grantRequested(detail);
        assertEquals(detail.getString(R.string.lanyagongnengweikaiq), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With the adapter off, the connect tile is still offered.
        assertTrue(tileShown(detail, R.id.ll_blueon));

        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(detail, R.id.ll_blueon);
        grantRequested(detail);
        assertEquals(detail.getString(R.string.shoujidingweigongnen), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With location off, closing the alert also closes the detail screen.
        assertTrue(detail.isFinishing());
        assertFalse(meter.linked());
    }

    @Test
    public void aDroppedLinkIsReportedAndTheMeterFoundAgain() {
        DeviceDetailActivity detail = openMeter();
        connect(detail);
        meter.dropLink();
        // showedToast searches all earlier toasts, while toast() returns the latest one. Together
        // they check that the drop was reported and that the link came back.
        waitLink("found again", () -> ShadowToast.showedToast(detail.getString(R.string.lanyayiduankai))
                && detail.getString(R.string.lanyashebeiyilianjie).equals(toast()) && meter.linked());
        assertTrue(tileShown(detail, R.id.ll_blueoff));
    }

    @Test
    public void aMeterOutOfRangeIsNotFound() {
        DeviceDetailActivity detail = openMeter("owner", "owner123", "16000000001");
        click(detail, R.id.ll_blueon);
        grantRequested(detail);
        // The room 101 meter is not in Bluetooth range. After 20 s the search gives up, shows the
        // failure toast and leaves the connect tile in place.
        pass(20000);
        assertEquals(detail.getString(R.string.lanyalianjieshibai) + "，" + detail.getString(R.string.qingchongxindenglu), toast());
        assertTrue(tileShown(detail, R.id.ll_blueon));
        assertFalse(meter.linked());
    }
}
