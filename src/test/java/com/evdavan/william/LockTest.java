/*
 * Robolectric tests that drive a room's lock screens the way a user would and check what they show
 * and send. lockTab and lock log in and walk from the home screen through the room tab, room 101
 * and its device list to the lock tab or the first lock. Each test then taps views and dialogs and
 * asserts on texts, toasts and dialog messages. It also checks the requests recorded by the
 * inherited server object and the rows in that server's tables. Tests edit those tables directly
 * to act as changes made on another phone, and returnTo hands a finished screen's result back to
 * the screen below it.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.LockDetailActivity;
import com.evdavan.william.evdavan.LockEditActivity;
import com.evdavan.william.evdavan.LockEditNameActivity;
import com.evdavan.william.evdavan.LockFingerAddActivity;
import com.evdavan.william.evdavan.LockFingerEditActivity;
import com.evdavan.william.evdavan.LockFingerListActivity;
import com.evdavan.william.evdavan.LockHistoryActivity;
import com.evdavan.william.evdavan.LockIcAddActivity;
import com.evdavan.william.evdavan.LockIcEditActivity;
import com.evdavan.william.evdavan.LockIcListActivity;
import com.evdavan.william.evdavan.LockNumPswAddActivity;
import com.evdavan.william.evdavan.LockNumPswEditActivity;
import com.evdavan.william.evdavan.LockNumPswListActivity;
import com.evdavan.william.evdavan.LocksAddActivity;
import com.evdavan.william.evdavan.LocksToAddActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RoomDetailActivity;
import com.evdavan.william.evdavan.RoomDevicesListActivity;
import com.evdavan.william.evdavan.RoomPageActivity;
import com.evdavan.william.utils.AESUtil;
import com.evdavan.william.utils.DateUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.Date;

import okhttp3.Dispatcher;

/** A room's smart locks, from the room tab's room 101 on. */
public class LockTest extends AppTest {

    /** Logs in and goes home → room tab → room 101 → manage → lock tab; returns that list. */
    private RoomDevicesListActivity lockTab(String name, String psw) {
        // The rest of the walk depends on the account's seeded data: room 101 must be the first
        // child of the first group on the room page.
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_room);
        // Selecting the room item starts the room page from home, and next picks up the screen of
        // the given class that home started.
        RoomPageActivity rooms = next(home, RoomPageActivity.class);
        settle();
        ExpandableListView list = rooms.findViewById(R.id.exlist_lol);
        list.expandGroup(0);
        // clickItem takes a flat list position, so the packed (group 0, child 0) position is
        // converted first; the expandGroup call above is needed because a collapsed group's
        // children have no flat position.
        clickItem(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
        RoomDetailActivity room = next(rooms, RoomDetailActivity.class);
        settle();
        click(room, R.id.ll_manage);
        RoomDevicesListActivity devices = next(room, RoomDevicesListActivity.class);
        // The lock tab switches within the same device list screen, so that activity itself is
        // returned rather than a new one.
        click(devices, R.id.rl_lock);
        settle();
        return devices;
    }

    /** The lock tab's first lock, opened. */
    private LockDetailActivity lock(String name, String psw) {
        RoomDevicesListActivity devices = lockTab(name, psw);
        // Position 0 is the first lock of the room; for the owner account that is lock 3001, as
        // the detail tests assert.
        clickItem(devices.findViewById(R.id.lv_list), 0);
        LockDetailActivity detail = next(devices, LockDetailActivity.class);
        settle();
        return detail;
    }

    /**
     * Shared by every button that opens a plain screen: tap the view, take the screen of that
     * class started from the caller, then let its start-up requests answer.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        T opened = next(from, screen);
        settle();
        return opened;
    }

    /** Presses the showing dialog's positive button, past AntiShake's second, and waits for the answers. */
    private static void confirm() {
        pass(1100);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** Types into the showing dialog's input field and confirms. */
    private static void answer(String text) {
        ((EditText) find(shownDialog().getWindow().getDecorView(), EditText.class)).setText(text);
        confirm();
    }

    /**
     * Depth-first search in child order that returns the first view of the type, the root
     * included, or null when none matches; views that are not groups skip the loop because the
     * instanceof test is part of its condition.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the message through the Robolectric shadow and assumes the showing dialog is an
     * AlertDialog.
     */
    private static String message() {
        return shadowOf((AlertDialog) shownDialog()).getMessage().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row afresh from the adapter with no recycled view, so it reflects the adapter's
     * data even if the list was never laid out; position counts adapter rows.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the toolbar's back arrow. */
    private static void back(Activity a) {
        // The first ImageButton inside the first Toolbar in the window is taken to be the
        // navigation arrow; idle then runs what the tap posted to the main looper.
        find(find(a.getWindow().getDecorView(), Toolbar.class), ImageButton.class).performClick();
        idle();
    }

    /** The lock tab's add menu → wake the lock → next: the scan screen, with the stand-in lock found. */
    private LocksAddActivity scan(RoomDevicesListActivity devices) {
        // The add item sits in the lock tab's toolbar menu; the tenant test shows that this menu
        // is empty for a tenant.
        clickMenuItem(devices.findViewById(R.id.toolbar), R.id.action_add_device);
        LocksToAddActivity wake = next(devices, LocksToAddActivity.class);
        // Grants location and Bluetooth scan permissions before the next-step tap, so the scan
        // screen's permission check passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        LocksAddActivity scan = open(wake, R.id.btn_next_step, LocksAddActivity.class);
        // Advances the clock 1100 ms so that the list the caller reads already holds the found
        // lock.
        pass(1100);
        return scan;
    }

    /** Hands a finished screen's result to the one that started it, as going back to it does. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must already be finishing; receiveResult then delivers its launch intent,
        // result code and result data to the parent's onActivityResult, and settle lets any reload
        // the parent starts finish.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** The server's row of a table whose key has the value, or null. */
    private static JSONObject row(String table, String key, Object value) {
        // Compares string forms, so an int such as 3001 matches a column stored as a number or as
        // text; only the first match is returned, and null when none matches.
        return (JSONObject) server.table(table).stream().filter(o -> value.toString().equals(((JSONObject) o).getString(key)))
                .findFirst().orElse(null);
    }

    /**
     * The owner's room starts with one lock; this test scans a new one, binds it to room 101,
     * renames it and checks that the lock tab then counts two.
     */
    @Test
    public void addLockToRoomScansBindsAndNamesIt() throws Exception {
        RoomDevicesListActivity devices = lockTab("owner", "owner123");
        assertEquals("1", text(devices, R.id.tv_lock_cnt));
        LocksAddActivity scan = scan(devices);
        ListView near = scan.findViewById(R.id.lv_locks);
        // The scan list shows the found lock's name followed by the ketianjia string.
        assertEquals("S202_0A1B2C----" + scan.getString(R.string.ketianjia), row(near, 0, R.id.tv_nam));

        clickItem(near, 0);
        // Waits for the naming screen rather than expecting it at once, because it opens only
        // after the tt_getLock_init request returns.
        LockEditNameActivity naming = waitForNext(scan, LockEditNameActivity.class);
        JSONObject init = lastRequest("tt_getLock_init");
        assertEquals(101, init.getIntValue("rid"));
        // The alias travels URL-encoded, so it is decoded as UTF-8 before the comparison.
        assertEquals("S202_0A1B2C", URLDecoder.decode(init.getString("lockAlias"), "UTF-8"));
        type(naming, R.id.et_name, "101 后门");
        click(naming, R.id.btn_save);
        settle();
        // Result code 100 is what the naming screen reports for a bound lock, both after saving
        // here and after going back in the later naming test.
        assertEquals(100, shadowOf(naming).getResultCode());
        // The server row is looked up by the new lock's MAC address, since its lockId is assigned
        // by the server.
        JSONObject lock = row("locks", "lockMac", "D4:3A:0C:0A:1B:2C");
        assertEquals("101 后门", lock.getString("lockAlias"));
        assertEquals(lock.getIntValue("lockId"), lastRequest("tt_editLock_name").getIntValue("lockId"));

        // Handing the naming result to the scan screen makes the scan screen finish too.
        returnTo(scan, naming);
        assertTrue(scan.isFinishing());
        // The device list is never really brought back to the front here, so onResume is driven
        // directly to make it reload the count and the list.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(devices);
        settle();
        assertEquals("2", text(devices, R.id.tv_lock_cnt));
        // The new lock is listed after the room's existing lock, at position 1.
        assertEquals("101 后门", row(devices.findViewById(R.id.lv_list), 1, R.id.tv_name));
    }

    @Test
    public void lockDetailShowsNameBatteryAndEveryActionAndRefreshes() {
        LockDetailActivity detail = lock("owner", "owner123");
        assertEquals("101大门", text(detail, R.id.tv_name));
        assertEquals("86%", text(detail, R.id.tv_vol));
        // The owner sees seven action cells, while a tenant sees five with no history or settings.
        assertEquals(7, ((GridLayout) detail.findViewById(R.id.gv_doMore)).getChildCount());
        assertEquals(3001, lastRequest("tt_getLock_status").getIntValue("lockId"));

        // Changing the server row directly shows that refresh asks the server again instead of
        // reusing the name loaded on open.
        row("locks", "lockId", 3001).put("lockAlias", "101 正门");  // renamed on another phone
        clickMenuItem(detail.findViewById(R.id.toolbar), R.id.action_refresh);
        settle();
        assertEquals("101 正门", text(detail, R.id.tv_name));
    }

    @Test
    public void unlockAndLockGoThroughTheServersSignatureThenTheLock() throws Exception {
        LockDetailActivity detail = lock("owner", "owner123");
        click(detail, R.id.ll_switchon);
        // The confirmation message is built from two string resources followed by a question mark.
        assertEquals(detail.getString(R.string.shifou) + detail.getString(R.string.lanyakaisuo) + "?", message());
        confirm();
        assertEquals(detail.getString(R.string.lanyakaisuo) + detail.getString(R.string.chenggong), toast());
        JSONObject relay = lastRequest("tt_setLock_relay");
        // val 2 here is the unlock request, and val 1 further down is the lock request.
        assertEquals("2", relay.getString("val"));
        // The sign is AES-decrypted with the test key and must end with the lockId and the val
        // joined by underscores: _3001 and then _2 for this unlock.
        assertTrue(AESUtil.aesDecrypt(relay.getString("sign"), "<RELAY_SIGN_KEY>").endsWith("_3001_2"));
        // The record update sends the battery reading of 100, and the server stores it in the lock
        // row's electricQuantity.
        assertEquals(100, lastRequest("tt_updateLock_record").getIntValue("battery"));
        assertEquals(100, row("locks", "lockId", 3001).getIntValue("electricQuantity"));

        click(detail, R.id.ll_switchoff);
        confirm();
        assertEquals(detail.getString(R.string.lanyaguansuo) + detail.getString(R.string.chenggong), toast());
        assertEquals("1", lastRequest("tt_setLock_relay").getString("val"));
        // The lock action must have appended a record: the table's last row has record type 11 and
        // the owner's display name.
        JSONObject last = (JSONObject) server.table("lockRecords").get(server.table("lockRecords").size() - 1);
        assertEquals(11, last.getIntValue("recordType"));
        assertEquals("王房东", last.getString("username"));
    }

    /** Opens the settings, taps a row and answers its dialog; returns the settings screen. */
    private LockEditActivity setting(LockDetailActivity detail, int rowId, String input) {
        LockEditActivity edit = open(detail, R.id.ll_set, LockEditActivity.class);
        click(edit, rowId);
        if (input == null) {
            ((CheckBox) find(shownDialog().getWindow().getDecorView(), CheckBox.class)).setChecked(false);
            confirm();
        } else {
            answer(input);
        }
        return edit;
    }

    @Test
    public void lockSettingsRenameSetPasscodeAutoLockSoundAndDelete() {
        LockDetailActivity detail = lock("owner", "owner123");
        LockEditActivity edit = open(detail, R.id.ll_set, LockEditActivity.class);
        assertEquals("S202_5F6E7D", text(edit, R.id.tv_id));
        assertEquals("1234567", text(edit, R.id.tv_adminpsw));
        assertEquals(edit.getString(R.string.yiguanbi), text(edit, R.id.tv_autolock));
        assertEquals(edit.getString(R.string.yikaiqi), text(edit, R.id.tv_lockvoiceonoff));

        edit = setting(detail, R.id.ll_name, "101 正门");
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.xiugaichenggong), toast());
        setting(detail, R.id.ll_adminpsw, "7654321");
        setting(detail, R.id.ll_autolock, "15");
        setting(detail, R.id.ll_lockvoiceonoff, null);
        setting(detail, R.id.ll_lockvoicenum, "5");
        JSONObject lock = row("locks", "lockId", 3001);
        assertEquals("101 正门", lock.getString("lockAlias"));
        assertEquals("7654321", lock.getString("noKeyPwd"));
        assertEquals(15, lock.getIntValue("autoLockTime"));
        // Unchecking the sound switch is stored as lockSound 2.
        assertEquals(2, lock.getIntValue("lockSound"));
        assertEquals(5, lock.getIntValue("soundVolume"));

        edit = open(detail, R.id.ll_set, LockEditActivity.class);
        click(edit, R.id.ll_dele);
        confirm();
        assertEquals(edit.getString(R.string.shanchuchenggong), toast());
        assertNull(row("locks", "lockId", 3001));
        // Handing the delete result to the detail screen makes it finish, since its lock is gone.
        returnTo(detail, edit);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void historySyncsTheLockLogAndListsAMonth() {
        LockDetailActivity detail = lock("owner", "owner123");
        click(detail, R.id.ll_switchon);
        confirm();
        LockHistoryActivity history = open(detail, R.id.ll_history, LockHistoryActivity.class);
        // Opening the history first syncs the lock's log; the empty array shows nothing new came
        // from the lock.
        assertEquals("[]", lastRequest("tt_updateLock_record").getString("records"));
        String month = DateUtils.Date2StrMonth(new Date());
        assertEquals(month, lastRequest("tt_getLock_record_list").getString("startDate"));
        ListView list = history.findViewById(R.id.lv_hist);
        assertEquals(history.getString(R.string.lanyakaisuo), row(list, 0, R.id.tv_typer));
        assertEquals("王房东", row(list, 0, R.id.tv_oper));
        assertEquals(history.getString(R.string.wancheng), row(list, 0, R.id.tv_status));

        // btn_back steps one month earlier: both the shown date and the next request's startDate
        // become dateFormatReduceMonth of the current month.
        click(history, R.id.btn_back);
        settle();
        assertEquals(DateUtils.dateFormatReduceMonth(month), text(history, R.id.btn_date));
        assertEquals(DateUtils.dateFormatReduceMonth(month), lastRequest("tt_getLock_record_list").getString("startDate"));
    }

    @Test
    public void passcodeListSearchAndResetAll() throws Exception {
        LockNumPswListActivity list = open(lock("owner", "owner123"), R.id.ll_numpsw, LockNumPswListActivity.class);
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getCount());
        assertEquals("房东常用", row(rows, 0, R.id.tv_nam));
        assertEquals(list.getString(R.string.yongjiuyouxiao), row(rows, 0, R.id.tv_dt));
        assertEquals("张租客 (" + list.getString(R.string.yonghutianjia) + ")", row(rows, 1, R.id.tv_nam));
        type(list, R.id.et_search, "租客");
        click(list, R.id.tv_search);
        assertEquals(1, rows.getCount());

        clickMenuItem(list.findViewById(R.id.toolbar), R.id.action_rst);
        confirm();
        assertEquals(list.getString(R.string.qingchuchenggong), toast());
        // The reset sends the lock's lockData URL-encoded, and it must equal the server row's
        // value after decoding.
        assertEquals(row("locks", "lockId", 3001).getString("lockData"),
                URLDecoder.decode(lastRequest("tt_updateLock_data").getString("lockData"), "UTF-8"));
        assertEquals(0, rows.getCount());
        assertEquals(0, server.table("lockPasscodes").stream().filter(o -> ((JSONObject) o).getIntValue("lockId") == 3001).count());
    }

    @Test
    public void addPermanentPasscodeOnTheServerAndACustomOneInTheLock() {
        LockNumPswListActivity list = open(lock("owner", "owner123"), R.id.ll_numpsw, LockNumPswListActivity.class);
        LockNumPswAddActivity add = open(list, R.id.btn_add, LockNumPswAddActivity.class);
        type(add, R.id.et_name, "保洁");
        click(add, R.id.btn_add);
        settle();
        assertEquals(add.getString(R.string.xinzengchenggong) + "! ", message());
        JSONObject auto = lastRequest("tt_editLock_keyboardPwd_auto");
        assertEquals(2, auto.getIntValue("keyboardPwdType"));
        assertEquals("保洁", auto.getString("keyboardPwdName"));

        click(add, R.id.tv_zd);
        ((CheckBox) add.findViewById(R.id.ck_yj)).setChecked(true);
        type(add, R.id.et_name, "快递");
        type(add, R.id.et_psw, "8642");
        click(add, R.id.btn_add);
        settle();
        assertEquals("8642", lastRequest("tt_editLock_keyboardPwd_def").getString("keyboardPwd"));
        // The server stores the name with the u11t1_ prefix, while the request carries the plain
        // name.
        assertEquals("u11t1_快递", row("lockPasscodes", "keyboardPwd", 8642).getString("keyboardPwdName"));

        back(add);
        returnTo(list, add);
        // Four rows after returning: the two seeded passcodes plus the two added here.
        assertEquals(4, ((ListView) list.findViewById(R.id.lv_list)).getCount());
    }

    @Test
    public void deletePasscodeFromTheLockThenTheServer() {
        LockNumPswListActivity list = open(lock("owner", "owner123"), R.id.ll_numpsw, LockNumPswListActivity.class);
        clickItem(list.findViewById(R.id.lv_list), 0);
        LockNumPswEditActivity edit = next(list, LockNumPswEditActivity.class);
        assertEquals("135790", text(edit, R.id.tv_psw));
        assertEquals(edit.getString(R.string.yongjiuyouxiao), text(edit, R.id.tv_dt));
        click(edit, R.id.ll_dele);
        confirm();
        assertEquals(edit.getString(R.string.shanchuchenggong), toast());
        assertEquals(1, lastRequest("tt_deleteLock_keyboardPwd").getIntValue("keyboardPwdId"));
        returnTo(list, edit);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_list)).getCount());
    }

    @Test
    public void fingerprintListSearchAndClearAll() {
        LockFingerListActivity list = open(lock("owner", "owner123"), R.id.ll_finger, LockFingerListActivity.class);
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getCount());
        assertEquals("房东右手", row(rows, 0, R.id.tv_nam));
        assertEquals(list.getString(R.string.yongjiuyouxiao), row(rows, 0, R.id.tv_dt));
        type(list, R.id.et_search, "左手");
        click(list, R.id.tv_search);
        assertEquals(1, rows.getCount());

        clickMenuItem(list.findViewById(R.id.toolbar), R.id.action_rst);
        confirm();
        assertEquals(list.getString(R.string.qingchuchenggong), toast());
        assertEquals(3001, lastRequest("tt_clearLock_finger").getIntValue("lockId"));
        assertEquals(0, server.table("lockFingerprints").stream().filter(o -> ((JSONObject) o).getIntValue("lockId") == 3001).count());
        assertEquals(0, rows.getCount());
    }

    @Test
    public void enrolAPermanentFingerprint() {
        LockFingerListActivity list = open(lock("owner", "owner123"), R.id.ll_finger, LockFingerListActivity.class);
        LockFingerAddActivity add = open(list, R.id.btn_add, LockFingerAddActivity.class);
        type(add, R.id.et_name, "房东左手");
        click(add, R.id.btn_add);
        settle();
        assertEquals(add.getString(R.string.xinzengchenggong) + "! ", message());
        // tv_addcnt reads 4 once the enrolment has finished.
        assertEquals("4", text(add, R.id.tv_addcnt));
        JSONObject sent = lastRequest("tt_addLock_finger");
        assertEquals("1970-01-01 08:00:00", sent.getString("startDate"));
        JSONObject stored = row("lockFingerprints", "fingerprintNumber", sent.getString("fingerprintNumber"));
        assertEquals("u11t1_房东左手", stored.getString("fingerprintName"));
        assertEquals(0, stored.getLongValue("startDate"));

        back(add);
        returnTo(list, add);
        ListView rows = list.findViewById(R.id.lv_list);
        // The new fingerprint comes after the two seeded ones, at position 2, and is shown as
        // permanent.
        assertEquals("房东左手", row(rows, 2, R.id.tv_nam));
        assertEquals(list.getString(R.string.yongjiuyouxiao), row(rows, 2, R.id.tv_dt));
    }

    @Test
    public void deleteFingerprintFromTheLockThenTheServer() {
        LockFingerListActivity list = open(lock("owner", "owner123"), R.id.ll_finger, LockFingerListActivity.class);
        // Position 1 is the second seeded fingerprint, id 2; deleting it removes its server row
        // and leaves one row in the list.
        clickItem(list.findViewById(R.id.lv_list), 1);
        LockFingerEditActivity edit = next(list, LockFingerEditActivity.class);
        assertEquals("2000002", text(edit, R.id.tv_ic));
        assertEquals("张租客左手", text(edit, R.id.tv_nam));
        click(edit, R.id.ll_dele);
        confirm();
        assertEquals(edit.getString(R.string.shanchuchenggong), toast());
        assertEquals(2, lastRequest("tt_deleteLock_finger").getIntValue("fingerprintId"));
        assertNull(row("lockFingerprints", "fingerprintId", 2));
        returnTo(list, edit);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_list)).getCount());
    }

    @Test
    public void icCardListSearchAndClearAll() {
        LockIcListActivity list = open(lock("owner", "owner123"), R.id.ll_iccard, LockIcListActivity.class);
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getCount());
        assertEquals("管理卡", row(rows, 0, R.id.tv_nam));
        type(list, R.id.et_search, "门卡");
        click(list, R.id.tv_search);
        assertEquals(1, rows.getCount());

        clickMenuItem(list.findViewById(R.id.toolbar), R.id.action_rst);
        confirm();
        assertEquals(list.getString(R.string.qingchuchenggong), toast());
        assertEquals(3001, lastRequest("tt_clearLock_ic").getIntValue("lockId"));
        assertEquals(0, server.table("lockCards").stream().filter(o -> ((JSONObject) o).getIntValue("lockId") == 3001).count());
        assertEquals(0, rows.getCount());
    }

    @Test
    public void addATimedIcCard() {
        LockIcListActivity list = open(lock("owner", "owner123"), R.id.ll_iccard, LockIcListActivity.class);
        LockIcAddActivity add = open(list, R.id.btn_add, LockIcAddActivity.class);
        click(add, R.id.tv_xs);
        String start = text(add, R.id.tv_start);
        click(add, R.id.tv_end);
        // The first NumberPicker in the dialog is taken to be the year.
        NumberPicker year = (NumberPicker) find(shownDialog().getWindow().getDecorView(), NumberPicker.class);
        year.setValue(year.getValue() + 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The expected end is the start text with its first four characters, the year, raised by
        // one.
        String end = (Integer.parseInt(start.substring(0, 4)) + 1) + start.substring(4);
        assertEquals(end, text(add, R.id.tv_end));
        type(add, R.id.et_name, "保洁门卡");
        click(add, R.id.btn_add);
        settle();
        assertEquals(add.getString(R.string.xinzengchenggong) + "! ", message());
        JSONObject sent = lastRequest("tt_addLock_ic");
        // The screen shows times to the minute, and the request adds :00 seconds.
        assertEquals(start + ":00", sent.getString("startDate"));
        assertEquals(end + ":00", sent.getString("endDate"));
        JSONObject stored = row("lockCards", "cardNumber", sent.getString("cardNumber"));
        assertEquals("u11t1_保洁门卡", stored.getString("cardName"));
        // The stored times are numbers, so the end must be greater than the start.
        assertTrue(stored.getLongValue("endDate") > stored.getLongValue("startDate"));

        back(add);
        returnTo(list, add);
        assertEquals("保洁门卡", row(list.findViewById(R.id.lv_list), 2, R.id.tv_nam));
    }

    @Test
    public void deleteIcCardFromTheLockThenTheServer() {
        LockIcListActivity list = open(lock("owner", "owner123"), R.id.ll_iccard, LockIcListActivity.class);
        clickItem(list.findViewById(R.id.lv_list), 0);
        LockIcEditActivity edit = next(list, LockIcEditActivity.class);
        assertEquals("3000000001", text(edit, R.id.tv_ic));
        click(edit, R.id.ll_dele);
        confirm();
        assertEquals(edit.getString(R.string.shanchuchenggong), toast());
        assertEquals(1, lastRequest("tt_deleteLock_ic").getIntValue("cardId"));
        returnTo(list, edit);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_list)).getCount());
    }

    @Test
    public void aTenantOpensAndUnlocksButNeitherAddsNorManagesLocks() {
        RoomDevicesListActivity devices = lockTab("tenant", "tenant123");
        assertEquals("a tenant adds no lock", 0, ((Toolbar) devices.findViewById(R.id.toolbar)).getMenu().size());
        clickItem(devices.findViewById(R.id.lv_list), 0);
        LockDetailActivity detail = next(devices, LockDetailActivity.class);
        settle();
        assertEquals("no history or settings", 5, ((GridLayout) detail.findViewById(R.id.gv_doMore)).getChildCount());
        assertNull(detail.findViewById(R.id.ll_set));
        click(detail, R.id.ll_switchon);
        confirm();
        assertEquals(detail.getString(R.string.lanyakaisuo) + detail.getString(R.string.chenggong), toast());
        // The unlock is recorded with record type 1 under the tenant's display name.
        assertEquals("张租客", row("lockRecords", "recordType", 1).getString("username"));
        LockNumPswListActivity passcodes = open(detail, R.id.ll_numpsw, LockNumPswListActivity.class);
        assertEquals("no reset", 0, ((Toolbar) passcodes.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void namingNeedsANameAndABoundLockIsRefused() {
        RoomDevicesListActivity devices = lockTab("owner", "owner123");
        LocksAddActivity scan = scan(devices);
        clickItem(scan.findViewById(R.id.lv_locks), 0);
        LockEditNameActivity naming = waitForNext(scan, LockEditNameActivity.class);
        click(naming, R.id.btn_save);
        assertEquals(naming.getString(R.string.suomingchenbunengwei), message());
        assertNull(lastRequest("tt_editLock_name"));
        back(naming);
        assertEquals("the lock is bound under its own name", 100, shadowOf(naming).getResultCode());

        // a rename refused after the page was closed shows on no closed screen
        JSONObject lock = row("locks", "lockId", naming.getIntent().getIntExtra("lockId", 0));
        assertNotNull(lock);
        // Removing the row makes the server refuse the rename that follows.
        server.table("locks").remove(lock);
        ((EditText) naming.findViewById(R.id.et_name)).setText("101 后门");
        // Clears the dialogs recorded so far, so the check below sees only a dialog raised by the
        // refused rename.
        ShadowDialog.reset();
        naming.findViewById(R.id.btn_save).performClick();
        // The naming screen is taken away before the reply arrives, so the refusal has no open
        // screen to show on.
        leave(naming);
        waitForRequest("tt_editLock_name");
        settle();
        assertNull(shownDialog());
        // Restoring the row binds the lock again for the second scan.
        server.table("locks").add(lock);

        scan = scan(devices);
        clickItem(scan.findViewById(R.id.lv_locks), 0);
        settle();
        // Picking a lock that is already bound shows the server's refusal text, and the room still
        // has two locks.
        assertEquals("该门锁已被绑定，请先解绑", message());
        assertEquals(2, server.table("locks").stream().filter(o -> ((JSONObject) o).getIntValue("rid") == 101).count());
    }

    @Test
    public void lockSettingsRefuseEmptyOrOutOfRangeValues() {
        LockEditActivity edit = open(lock("owner", "owner123"), R.id.ll_set, LockEditActivity.class);
        String enter = edit.getString(R.string.qingshuru);
        Object[][] cases = {{R.id.ll_name, "", edit.getString(R.string.qingshurumensuomingc)},
                {R.id.ll_adminpsw, "12345", enter + "6-9" + edit.getString(R.string.weishuzi)},
                {R.id.ll_autolock, "901", enter + "5-900，0" + edit.getString(R.string.guanbi)},
                {R.id.ll_lockvoicenum, "6", enter + "1-5"}};
        for (Object[] c : cases) {
            click(edit, (Integer) c[0]);
            answer((String) c[1]);
            assertEquals(c[2], message());
        }
        assertFalse(edit.isFinishing());
        // No refused value may reach the server: the log holds no tt_editLock request of any kind.
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("tt_editLock")));
    }

    @Test
    public void credentialFormsCheckNameTimesAndPasscodeLength() {
        LockDetailActivity detail = lock("owner", "owner123");
        LockNumPswListActivity passcodes = open(detail, R.id.ll_numpsw, LockNumPswListActivity.class);
        LockNumPswAddActivity add = open(passcodes, R.id.btn_add, LockNumPswAddActivity.class);
        click(add, R.id.btn_add);
        assertEquals(add.getString(R.string.qingshurumingchen), message());
        type(add, R.id.et_name, "访客");
        click(add, R.id.tv_xs);
        click(add, R.id.btn_add);
        assertEquals(add.getString(R.string.shijiancuowu) + "，" + add.getString(R.string.shixiaoshijianbixuda), message());
        click(add, R.id.tv_zd);
        type(add, R.id.et_psw, "123");
        click(add, R.id.btn_add);
        assertEquals(add.getString(R.string.qingshuru) + "4-9" + add.getString(R.string.weishuzi), message());
        assertNull(lastRequest("tt_editLock_keyboardPwd_auto"));

        LockFingerListActivity fingers = open(detail, R.id.ll_finger, LockFingerListActivity.class);
        LockFingerAddActivity finger = open(fingers, R.id.btn_add, LockFingerAddActivity.class);
        // On the fingerprint form the tv_xh tab gets a request-data error and sends no request.
        click(finger, R.id.tv_xh);
        type(finger, R.id.et_name, "循环指纹");
        click(finger, R.id.btn_add);
        settle();
        assertEquals("the cyclic tab is not offered", finger.getString(R.string.qingqiushujucuowu), message());
        assertNull(lastRequest("tt_addLock_finger"));
    }

    @Test
    public void serverRefusalsShowTheServersText() {
        LockDetailActivity detail = lock("owner", "owner123");
        LockNumPswListActivity list = open(detail, R.id.ll_numpsw, LockNumPswListActivity.class);
        clickItem(list.findViewById(R.id.lv_list), 0);
        LockNumPswEditActivity edit = next(list, LockNumPswEditActivity.class);
        server.table("lockPasscodes").clear();  // deleted on another phone meanwhile
        click(edit, R.id.ll_dele);
        confirm();
        assertEquals(edit.getString(R.string.requestfailed) + "记录不存在", message());

        server.table("locks").clear();  // the lock unbound on another phone
        click(detail, R.id.ll_switchon);
        confirm();
        assertEquals(detail.getString(R.string.lanyakaisuo) + detail.getString(R.string.qingqiushibai) + "! 门锁不存在", message());
    }
}
