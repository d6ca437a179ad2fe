/*
 * Robolectric tests that drive the app's room screens the way a user would: they log in, pick a
 * bottom tab, tap list rows, buttons and dialog buttons, then check both the widgets shown and
 * what the shared server object recorded. The helpers at the top do the navigation (tab, rooms,
 * detail, tapRoom, edit) and read state back (listed, text, dialogMessage, room, keys,
 * meterRelays). Each step waits on a visible condition before the next one, so no test reads a
 * screen before its reply has been rendered. Tests also change the server's tables directly to set
 * up a case, for example by removing a room so that the server refuses an edit. A screen's result
 * reaches the screen that started it only through deliverResult.
 */
package com.evdavan.william;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.entity.bean.RoomResponse;
import com.evdavan.william.entity.bean.ttlocksResponse;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.LockDetailActivity;
import com.evdavan.william.evdavan.LockEditActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RoomAddActivity;
import com.evdavan.william.evdavan.RoomDetailActivity;
import com.evdavan.william.evdavan.RoomRechargeActivity;
import com.evdavan.william.evdavan.RoomDeviceSetActivity;
import com.evdavan.william.evdavan.RoomDevicesListActivity;
import com.evdavan.william.evdavan.RoomOrderActivity;
import com.evdavan.william.evdavan.RoomPageActivity;
import com.evdavan.william.evdavan.RoomRecordActivity;
import com.evdavan.william.evdavan.RoomRecordMsgActivity;
import com.evdavan.william.evdavan.RoomSellHisActivity;
import com.evdavan.william.evdavan.editRoomActivity;
import com.evdavan.william.evdavan.roomAgreeMentActivity;
import com.evdavan.william.evdavan.roomBillActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** Rooms, renting out, checking out, agreements, devices, records. */
public class RoomTest extends AppTest {

    // ---- helpers: getting there as a user does, and reading what shows ----

    /** Logs in, picks a bottom tab on the home screen and returns the screen it opens. */
    private <T extends Activity> T tab(String name, String psw, int item, Class<T> screen) {
        // Selecting the item through the view fires the navigation's selection listener, so the
        // app itself starts the tab's screen, just as a tap would.
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // The started screen is returned typed as the requested class, so callers can reach its
        // views directly.
        return waitForNext(home, screen);
    }

    /** Logs in and opens the rooms tab; waits for the rented list. */
    private RoomPageActivity rooms(String name, String psw) {
        // The rented tab is the one shown first, as the first test checks (t is 1 on the first
        // getRoomsList request).
        RoomPageActivity page = tab(name, psw, R.id.navigation_room, RoomPageActivity.class);
        // Waits until the adapter yields at least one room, so no caller reads or taps the list
        // before the first reply. An account with no rented rooms would make this wait time out.
        waitUntil("room list", () -> listed(page).length() > 0);
        return page;
    }

    /** The rooms the list shows, as "building:room" joined by spaces. */
    private static String listed(RoomPageActivity page) {
        // Reads the adapter instead of the visible rows, so rooms in collapsed groups still count.
        // Before any data arrives the adapter is null, and the loop guard then returns an empty
        // string.
        ExpandableListAdapter adapter = ((ExpandableListView) page.findViewById(R.id.exlist_lol)).getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        // Groups are buildings and children are RoomResponse rows. A group that prints as X with
        // one child named Y adds "X:Y " to the text.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                text.append(adapter.getGroup(g)).append(':').append(((RoomResponse) adapter.getChild(g, c)).getNam()).append(' ');
            }
        }
        // Trimming drops the last space, so assertions can compare the exact joined text. An empty
        // list gives "".
        return text.toString().trim();
    }

    /** Taps a room of the list; returns the detail screen it starts (not yet loaded). */
    private RoomDetailActivity tapRoom(RoomPageActivity page, String nam) {
        ExpandableListView list = page.findViewById(R.id.exlist_lol);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // The group must be expanded, because a child has a valid flat list position only
            // while its group is expanded.
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((RoomResponse) adapter.getChild(g, c)).getNam().equals(nam)) {
                    // Converts the group and child indexes into the flat position that the list's
                    // click handling expects.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    pass(1100);
                    // Builds a fresh view for the child and clicks it at its flat position, which
                    // the list hands on as a child click for that group and child.
                    list.performItemClick(adapter.getChildView(g, c, false, null, list), flat, c);
                    // The detail screen is returned as soon as it starts; callers wait on its
                    // fields before reading them.
                    return next(page, RoomDetailActivity.class);
                }
            }
        }
        // The message lists the rooms actually shown, to make a missing row easy to diagnose.
        throw new AssertionError("no room " + nam + " in " + listed(page));
    }

    /** Logs in, opens the rooms tab (the vacant one for a vacant room) and a room's detail, loaded. */
    private RoomDetailActivity detail(String name, String psw, String nam) {
        // The rented tab is loaded first, whichever room is wanted.
        RoomPageActivity page = rooms(name, psw);
        // The room's state is read from the server's table, not from the screen. A vacant room
        // (haveRent 0) is only listed after switching to the vacant tab.
        if (room(nam).getIntValue("haveRent") == 0) {
            click(page, R.id.ll_back);
            waitUntil("vacant rooms", () -> listed(page).contains(nam));
        }
        RoomDetailActivity detail = tapRoom(page, nam);
        // The name field matches only after the getRoomMsgById reply has been rendered, so a
        // returned detail is always loaded.
        waitUntil("room detail", () -> nam.equals(text(detail, R.id.tv_name_detail)));
        return detail;
    }

    /** Opens the edit screen from a detail button and waits for its tenant picker. */
    private editRoomActivity edit(RoomDetailActivity detail, int button) {
        // The same edit screen serves two uses: the check-in button on a vacant room opens it for
        // renting out, and ll_edit opens it for changing terms.
        click(detail, button);
        editRoomActivity edit = next(detail, editRoomActivity.class);
        // The tenant picker's text becomes non-empty once the tenant list has arrived. pickTenant
        // needs that list before it can open the dialog.
        waitUntil("tenants", () -> text(edit, R.id.tv_s_userid).length() > 0);
        return edit;
    }

    /** Picks a tenant in the edit screen's searchable picker. */
    private static void pickTenant(editRoomActivity edit, String name) {
        // Clicking the picker field opens a dialog that holds the searchable tenant list.
        click(edit, R.id.tv_s_userid);
        ListView list = shownDialog().findViewById(R.id.lv_dt);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by prefix, because an entry's text starts with the tenant's name and may go
            // on with more.
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(name)) {
                clickItem(list, i);
                return;
            }
        }
        throw new AssertionError("no tenant " + name);
    }

    /** Sets a field's text as typing does. */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // setText fires the field's text watchers just as typing does. Idling then lets their
        // queued effects show, such as et_fee0 being copied into et_room_fee.
        idle();
    }

    private static String text(Activity activity, int id) {
        // The view must exist: a missing id gives null, and reading its text throws a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // String.valueOf turns a missing message into "null" instead of throwing. Callers that
        // poll before a dialog exists check shownDialog() first, because the cast and shadowOf
        // need a dialog.
        return String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage());
    }

    private static void waitForToast(String text) {
        // Matches on containment, so extra text before or after the expected message still passes.
        waitUntil("toast " + text, () -> toast().contains(text));
    }

    /** Whether the action of the detail's grid is offered. */
    private static boolean offered(RoomDetailActivity detail, int id) {
        // Checks whether the item is in the view hierarchy, not whether it is visible, so an item
        // that is present but hidden counts as offered.
        return detail.findViewById(id) != null;
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    private static void deliverResult(Activity child, Activity parent) {
        // The child must already have finished, so the result code and data it set are final
        // before they are handed back.
        assertTrue(child.isFinishing());
        // Robolectric does not route a finished screen's result by itself. receiveResult calls the
        // parent's onActivityResult with the child's starting intent, result code and result data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Steps a month screen back or on until its date button shows the month. */
    private static void goToMonth(Activity activity, int back, int next, int date, String month) {
        // Month labels compare as strings in date order, so a label greater than the target means
        // the screen shows a later month and the back button is pressed. The loop is capped at 36
        // steps so that a label that never matches ends in the assertion below rather than looping
        // forever.
        for (int i = 0; i < 36 && !text(activity, date).equals(month); i++) {
            click(activity, text(activity, date).compareTo(month) > 0 ? back : next);
        }
        assertEquals(month, text(activity, date));
    }

    /**
     * The match works either on idx as text (101 matches "101") or on the room name. It returns
     * the live row, so put and remove change the server's data, and it returns null once the room
     * is deleted.
     */
    private static JSONObject room(Object idxOrName) {
        for (Object o : server.table("rooms")) {
            JSONObject r = (JSONObject) o;
            if (idxOrName.toString().equals(r.getString("idx")) || idxOrName.equals(r.getString("nam"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * Collects one key column from the lock rows of this test's locks, joined by spaces, so an
     * empty string means all of those keys are gone.
     */
    private static String keys(String table, String key) {
        StringBuilder ids = new StringBuilder();
        // only the rows of this test's locks (9001, 9002): the lock tests keep theirs in the same tables
        server.table(table).stream().filter(o -> ((JSONObject) o).getIntValue("lockId") >= 9001)
                .forEach(o -> ids.append(((JSONObject) o).getString(key)).append(' '));
        return ids.toString().trim();
    }

    // ---- jobs ----

    @Test
    public void roomsListedRentedAndVacantAndSearched() {
        // The rented list shows two rooms in two buildings.
        RoomPageActivity page = rooms("owner", "owner123");
        assertEquals("A栋:101室 B栋:103室", listed(page));
        assertEquals(1, waitForRequest("getRoomsList").getIntValue("t"));
        // The rented count is shown with the unit string from the app's resources.
        assertEquals("2" + page.getString(R.string.jian2), text(page, R.id.tv_out_cnt));

        // Switching to the vacant tab sends the list request again, this time with t 0.
        click(page, R.id.ll_back);
        waitUntil("vacant rooms", () -> listed(page).equals("A栋:102室"));
        assertEquals(0, lastRequest("getRoomsList").getIntValue("t"));

        click(page, R.id.ll_pre);
        waitUntil("rented rooms", () -> listed(page).equals("A栋:101室 B栋:103室"));
        // The search term goes out as ckv in the same list request, and the reply narrows the list
        // to one room.
        type(page, R.id.et_search, "赵");
        page.findViewById(R.id.et_search).requestFocus();
        click(page, R.id.ib_search);
        waitUntil("search", () -> listed(page).equals("B栋:103室"));
        assertEquals("赵", lastRequest("getRoomsList").getString("ckv"));
    }

    /** A tenant sees only his own rented room, with no vacant tab and no add button. */
    @Test
    public void tenantSeesOnlyHisRoom() {
        // A tenant's list holds just the room he rents.
        RoomPageActivity page = rooms("tenant", "tenant123");
        assertEquals("A栋:101室", listed(page));
        // Both the vacant tab and the add button are GONE, so they take no space and cannot be
        // tapped.
        assertEquals(View.GONE, page.findViewById(R.id.ll_back).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ib_add).getVisibility());
    }

    /**
     * Adding a room: an empty name is refused first, then a building is picked from the list and
     * the room is saved as vacant.
     */
    @Test
    public void roomAddedToAPickedBuilding() {
        RoomPageActivity page = rooms("owner", "owner123");
        click(page, R.id.ib_add);
        RoomAddActivity add = next(page, RoomAddActivity.class);
        click(add, R.id.btn_add);
        // The refusal toast joins the app's error string with the text that follows it.
        waitForToast(add.getString(R.string.xinzengfangjianqingq) + "! 房间名称不能为空");

        type(add, R.id.et_name, "105室");
        ListView towns = add.findViewById(R.id.lv_room_towns);
        assertEquals(2, towns.getCount());
        // Clicks whichever of the two rows holds building A, so the test does not depend on the
        // order of the list.
        clickItem(towns, "A栋".equals(towns.getItemAtPosition(0)) ? 0 : 1);
        assertEquals("A栋", text(add, R.id.et_town));
        click(add, R.id.btn_add);
        // Success shows as a dialog whose message starts with the success string. The wait checks
        // for a dialog first, because dialogMessage needs one to exist.
        waitUntil("added", () -> shownDialog() != null && dialogMessage().startsWith(add.getString(R.string.xinzengchenggong)));
        assertEquals("A栋", lastRequest("addRoom").getString("town"));
        assertEquals(0, room("105室").getIntValue("haveRent"));

        // The negative button closes the dialog. The add screen's result is then handed back so
        // that the rooms page reloads.
        clickDialogButton(BUTTON_NEGATIVE);
        deliverResult(add, page);
        click(page, R.id.ll_back);
        // The new room is now listed next to the room that was already vacant.
        waitUntil("the new room among the vacant ones", () -> listed(page).equals("A栋:102室 A栋:105室"));
    }

    @Test
    public void roomDetailShowsTheRoomAndRefreshes() {
        // The detail shows building, tenant, fee per month, check-out date, and the check-out
        // action for a rented room.
        RoomDetailActivity detail = detail("owner", "owner123", "101室");
        assertEquals(101, lastRequest("getRoomMsgById").getIntValue("rI"));
        assertEquals("A栋", text(detail, R.id.tv_town_detail));
        assertEquals("张租客", text(detail, R.id.tv_user_detail));
        assertEquals("1500" + detail.getString(R.string.yuan) + "/" + detail.getString(R.string.yue), text(detail, R.id.tv_fee_detail));
        assertEquals("2027-11-05", text(detail, R.id.tv_ckout_detail));
        assertEquals(detail.getString(R.string.checkout), text(detail, R.id.tv_2));

        // Changing the server row and then refreshing proves the screen reads the room again
        // instead of keeping what it showed before.
        room(101).put("userN", "张三");
        clickMenuItem(detail.findViewById(R.id.toolbar), R.id.action_refresh);
        waitUntil("refreshed", () -> text(detail, R.id.tv_user_detail).equals("张三"));

        // row 62 starts here: the rent button opens the rent payment for this room (PayTest goes on from there)
        click(detail, R.id.ll_rent);
        // The rent screen is loaded once it shows this room's name.
        RoomRechargeActivity rent = next(detail, RoomRechargeActivity.class);
        waitUntil("rent payment", () -> "101室".equals(text(rent, R.id.tv_nam)));
    }

    /** The actions offered follow the room's state (vacant, rented, with an agreement). */
    @Test
    public void detailActionsFollowTheRoomsState() {
        // A vacant room offers check-in, delete and edit, but no rent, sales history or agreement.
        RoomDetailActivity vacant = detail("owner", "owner123", "102室");
        assertEquals(vacant.getString(R.string.checkin), text(vacant, R.id.tv_2));
        assertFalse(offered(vacant, R.id.ll_rent) || offered(vacant, R.id.ll_sellHis) || offered(vacant, R.id.ll_agreement));
        assertTrue(offered(vacant, R.id.ll_delete) && offered(vacant, R.id.ll_edit));

        // A rented room without an agreement offers rent, sales history and check-out, but no
        // delete.
        RoomDetailActivity rented = detail("owner", "owner123", "103室");
        assertFalse("a rented room is checked out before it is deleted", offered(rented, R.id.ll_delete));
        assertFalse("no agreement was made for 103", offered(rented, R.id.ll_agreement));
        assertTrue(offered(rented, R.id.ll_rent) && offered(rented, R.id.ll_sellHis) && offered(rented, R.id.ll_inout));
    }

    @Test
    public void vacantRoomRentedOutToATenant() {
        // Renting out starts from the check-in button, which opens the edit screen in renting mode
        // with its own title and confirm label.
        RoomDetailActivity detail = detail("owner", "owner123", "102室");
        editRoomActivity edit = edit(detail, R.id.ll_inout);
        assertEquals(edit.getString(R.string.chuzuxinxi), text(edit, R.id.tv_t));
        assertEquals(edit.getString(R.string.querenchuzu), text(edit, R.id.btn_edit_room));
        pickTenant(edit, "张租客");
        // Picking the tenant fills in the room fee.
        assertEquals("1200", text(edit, R.id.et_room_fee));

        click(edit, R.id.btn_edit_room);
        // Renting out asks for confirmation before the editRoom request goes out.
        clickDialogButton(BUTTON_POSITIVE);
        waitForToast(edit.getString(R.string.caozuochenggong));
        JSONObject sent = lastRequest("editRoom");
        // The request carries needRent 1 and the picked tenant's id, and the edit screen closes
        // once the server succeeds.
        assertEquals(1, sent.getIntValue("needRent"));
        assertEquals(13, sent.getIntValue("userid"));
        assertTrue(edit.isFinishing());
        assertEquals(1, room(102).getIntValue("haveRent"));

        // After a refresh the detail shows the new tenant and offers check-out.
        clickMenuItem(detail.findViewById(R.id.toolbar), R.id.action_refresh);
        waitUntil("rented", () -> text(detail, R.id.tv_user_detail).equals("张租客"));
        assertEquals(detail.getString(R.string.checkout), text(detail, R.id.tv_2));
    }

    @Test
    public void roomTermsEdited() {
        // Editing terms without changing the tenant is saved without a confirmation dialog.
        RoomDetailActivity detail = detail("owner", "owner123", "103室");
        editRoomActivity edit = edit(detail, R.id.ll_edit);
        assertEquals(edit.getString(R.string.dijiaoxiugai), text(edit, R.id.btn_edit_room));
        // Typing the base fee is mirrored into the room fee field by the screen's watcher.
        type(edit, R.id.et_fee0, "1400");
        assertEquals("1400", text(edit, R.id.et_room_fee));
        type(edit, R.id.et_room_period, "6");

        click(edit, R.id.btn_edit_room);
        waitForToast(edit.getString(R.string.caozuochenggong));
        // The fee and period are saved as typed, and the tenant (14) stays the same.
        assertEquals(1400, room(103).getIntValue("fee"));
        assertEquals(6, room(103).getIntValue("period"));
        assertEquals(14, room(103).getIntValue("userid"));
        // No lock-key lookup is made, because the tenant did not change.
        assertNull("the tenant stayed, so his lock keys stay", lastRequest("tt_getLock_list"));
    }

    /** The form's checks and the server's refusal show as a message; nothing is saved. */
    @Test
    public void editRoomChecksTheFormAndShowsServerErrors() {
        // Each check below is triggered in turn, with the form made valid again before the next
        // one.
        RoomDetailActivity detail = detail("owner", "owner123", "103室");
        editRoomActivity edit = edit(detail, R.id.ll_edit);
        type(edit, R.id.et_room_name, "");
        click(edit, R.id.btn_edit_room);
        // An empty room name stops the submit with a message dialog.
        assertEquals(edit.getString(R.string.fangjianmingchenbune), dialogMessage());
        clickDialogButton(BUTTON_POSITIVE);

        type(edit, R.id.et_room_name, "103室");
        // A base fee of 0 triggers a confirm dialog. The negative button cancels it, and no
        // editRoom request is sent.
        type(edit, R.id.et_fee0, "0");
        click(edit, R.id.btn_edit_room);
        assertEquals(edit.getString(R.string.shifoujixudijiaoxiug), String.valueOf(shadowOf((AlertDialog) shownDialog()).getTitle()));
        clickDialogButton(BUTTON_NEGATIVE);
        assertNull(lastRequest("editRoom"));

        type(edit, R.id.et_fee0, "1300");
        // Ticking the agreement box and submitting shows a message dialog instead of saving.
        assertEquals(edit.getString(R.string.querengetong), text(edit, R.id.cb_agreement));
        ((CheckBox) edit.findViewById(R.id.cb_agreement)).setChecked(true);
        click(edit, R.id.btn_edit_room);
        assertEquals(edit.getString(R.string.qiandinggetongzhongd), dialogMessage());
        clickDialogButton(BUTTON_POSITIVE);

        ((CheckBox) edit.findViewById(R.id.cb_agreement)).setChecked(false);
        // Removing the room from the server's table makes the server refuse the edit. The refusal
        // text follows the app's error string, and the screen stays open.
        server.table("rooms").remove(room(103));
        click(edit, R.id.btn_edit_room);
        waitUntil("refusal", () -> dialogMessage().equals(edit.getString(R.string.xiugaifangjianxinxiq) + "! 房间不存在"));
        assertFalse(edit.isFinishing());
    }

    /** A new tenant for 103 first removes the old tenant's keys from the room's lock. */
    @Test
    public void oldTenantsLockKeysRemovedWhenTheTenantChanges() {
        // Picking another tenant for 103 makes the save look up the lock keys of room 103 first.
        RoomDetailActivity detail = detail("owner", "owner123", "103室");
        editRoomActivity edit = edit(detail, R.id.ll_edit);
        pickTenant(edit, "张租客");
        click(edit, R.id.btn_edit_room);
        waitUntil("keys found", () -> shownDialog() != null && dialogMessage().startsWith(edit.getString(R.string.xiugaiyonghuzhanghao)));
        assertEquals(103, lastRequest("tt_getLock_list").getIntValue("rid"));
        // Cancelling the key dialog stops everything: no key deletion and no editRoom request.
        clickDialogButton(BUTTON_NEGATIVE);
        assertNull("cancelled: nothing deleted or saved", lastRequest("tt_deleteLock_finger"));
        assertNull(lastRequest("editRoom"));

        // The second attempt looks the keys up again before the confirming press.
        click(edit, R.id.btn_edit_room);
        waitUntil("keys found again", () -> shownDialog() != null && dialogMessage().startsWith(edit.getString(R.string.xiugaiyonghuzhanghao)));
        clickDialogButton(BUTTON_POSITIVE);
        waitForToast(edit.getString(R.string.caozuochenggong));
        // Only the old tenant's keys are removed: passcodes and cards are gone, while fingerprint
        // 12 stays.
        assertEquals("the owner's own fingerprint stays", "12", keys("lockFingerprints", "fingerprintId"));
        assertEquals("", keys("lockPasscodes", "keyboardPwdId"));
        assertEquals("", keys("lockCards", "cardId"));
        // The card deletion is sent with deleteType 1.
        assertEquals(1, lastRequest("tt_deleteLock_ic").getIntValue("deleteType"));
        // editRoom carries the old tenant (14) as userIdOld, and the room then belongs to tenant
        // 13.
        assertEquals(14, lastRequest("editRoom").getIntValue("userIdOld"));
        assertEquals(13, room(103).getIntValue("userid"));
    }

    @Test
    public void tenantCheckedOutAfterHisLockKeysAreRemoved() {
        // Check-out needs two confirmations: one for the check-out itself, and one to remove the
        // keys after the lookup.
        RoomDetailActivity detail = detail("owner", "owner123", "103室");
        click(detail, R.id.ll_inout);
        assertEquals(detail.getString(R.string.quedingtuifang) + "?", String.valueOf(shadowOf((AlertDialog) shownDialog()).getTitle()));
        clickDialogButton(BUTTON_POSITIVE);
        waitUntil("keys found", () -> dialogMessage().startsWith(detail.getString(R.string.tuifangzhiqian)));
        clickDialogButton(BUTTON_POSITIVE);

        // The bill screen opens once the check-out is done. setCheckInOut is sent with rent 0 and
        // vs_lock 1.
        roomBillActivity bill = waitForNext(detail, roomBillActivity.class);
        assertEquals("103室", text(bill, R.id.tv_roomname));
        JSONObject sent = lastRequest("setCheckInOut");
        assertEquals(0, sent.getIntValue("rent"));
        assertEquals(1, sent.getIntValue("vs_lock"));
        // Fingerprint 12 survives, and the room is left vacant with no tenant.
        assertEquals("12", keys("lockFingerprints", "fingerprintId"));
        assertEquals(0, room(103).getIntValue("haveRent"));
        assertEquals(0, room(103).getIntValue("userid"));

        // the check-out record prices the room's meter: 0.6 a kWh for the 905.2 kWh left
        PersonPageActivity person = tab("owner", "owner123", R.id.navigation_person, PersonPageActivity.class);
        click(person, R.id.ll_roomRecord);
        RoomRecordActivity records = next(person, RoomRecordActivity.class);
        ListView list = records.findViewById(R.id.lv_room_record);
        // Only the check-out just made falls in the month shown first.
        waitUntil("this month's record", () -> list.getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_rm_check).performClick();
        RoomRecordMsgActivity msg = next(records, RoomRecordMsgActivity.class);
        // The expected text is String.valueOf of the float product 0.6f times 905.2f, so the
        // screen must print the same float value rather than a rounded decimal.
        waitUntil("record detail", () -> text(msg, R.id.tv_roomrd_devicetol).equals(String.valueOf(0.6f * 905.2f)));
    }

    /** 101 has no lock, so the check-out goes straight to the bill. */
    @Test
    public void checkoutBillShowsWhatIsLeft() {
        // With no lock row for room 101, no key dialog appears, so a single confirmation leads
        // straight to the bill.
        server.table("locks").removeIf(o -> ((JSONObject) o).getIntValue("rid") == 101); // a room without a lock
        RoomDetailActivity detail = detail("owner", "owner123", "101室");
        click(detail, R.id.ll_inout);
        clickDialogButton(BUTTON_POSITIVE);
        roomBillActivity bill = waitForNext(detail, roomBillActivity.class);
        assertEquals("101室", text(bill, R.id.tv_roomname));
        // The bill shows the check-in date, the energy and water left, the deposit and the total
        // rent.
        assertEquals("2026-11-05", text(bill, R.id.tv_inTime));
        assertEquals("1523.4", text(bill, R.id.tv_leftKwh));
        assertEquals("60.2", text(bill, R.id.tv_leftM3));
        assertEquals("1500", text(bill, R.id.tv_pledge));
        assertEquals("1500.0", text(bill, R.id.tv_rentall));
    }

    /** The room's lock is reset and removed, then the room. */
    @Test
    public void vacantRoomDeletedWithItsLock() {
        // Deleting a vacant room first lists its locks in a dialog. Confirming it resets lock 9002
        // and then deletes room 102.
        RoomDetailActivity detail = detail("owner", "owner123", "102室");
        click(detail, R.id.ll_delete);
        waitUntil("locks found", () -> shownDialog() != null && dialogMessage().startsWith(detail.getString(R.string.shanchuzhiqian)));
        clickDialogButton(BUTTON_POSITIVE);
        waitForToast(detail.getString(R.string.shanchucg));
        assertEquals(9002, lastRequest("tt_deleteLock").getIntValue("lockId"));
        assertEquals(102, lastRequest("deleteRoom").getIntValue("id"));
        // The room row is gone and lock 9001 is the only one of this test's locks left.
        assertNull(room(102));
        assertEquals("9001", keys("locks", "lockId"));
        assertTrue(detail.isFinishing());
        // The detail closes with result code 1 for the screen that opened it.
        assertEquals(1, shadowOf(detail).getResultCode());
    }

    @Test
    public void roomPowerCutAndRestored() {
        // Power-off asks for confirmation and then sends setRoomRelay with val 1, which sets s_rs
        // to 1 on both meters.
        RoomDetailActivity detail = detail("owner", "owner123", "101室");
        click(detail, R.id.ll_dueoff);
        assertTrue(dialogMessage().contains(detail.getString(R.string.duan)));
        clickDialogButton(BUTTON_POSITIVE);
        waitForToast(detail.getString(R.string.caozuochenggong));
        assertEquals(1, lastRequest("setRoomRelay").getIntValue("val"));
        assertEquals("1 1", meterRelays("16000000001", "50300000001"));

        // Earlier toasts are cleared, so that the second wait matches only the toast of the
        // power-on step.
        org.robolectric.shadows.ShadowToast.reset();
        click(detail, R.id.ll_dueon);
        clickDialogButton(BUTTON_POSITIVE);
        waitForToast(detail.getString(R.string.caozuochenggong));
        // Power-on sends val 2, and both meters go back to s_rs 0.
        assertEquals(2, lastRequest("setRoomRelay").getIntValue("val"));
        assertEquals("0 0", meterRelays("16000000001", "50300000001"));
    }

    /**
     * Values come out in the order of the ids given. An id with no meter row adds nothing, and an
     * id with several rows adds one value for each.
     */
    private static String meterRelays(String... ids) {
        StringBuilder relays = new StringBuilder();
        for (String id : ids) {
            server.table("meters").stream().map(o -> (JSONObject) o).filter(m -> m.getString("MeterID").equals(id))
                    .forEach(m -> relays.append(m.getIntValue("s_rs")).append(' '));
        }
        return relays.toString().trim();
    }

    /** Not ready yet, it says so and sends nothing. */
    @Test
    public void noticeSaysItIsNotReady() {
        RoomDetailActivity detail = detail("owner", "owner123", "101室");
        // An unchanged log size after the click shows that the click sent no request.
        int sent = server.log.size();
        click(detail, R.id.ll_sendNotice);
        // The toast text is compared exactly.
        assertEquals("建设中，敬请期待!", toast());
        assertEquals(sent, server.log.size());
    }

    /** The tenant is sent to the unread agreement, accepts it, and then sees his room. */
    @Test
    public void tenantReadsAndAcceptsTheAgreement() {
        // The tenant's room has an agreement he has not read, so tapping the room leads on to the
        // agreement screen.
        RoomDetailActivity detail = tapRoom(rooms("tenant", "tenant123"), "101室");
        roomAgreeMentActivity agreement = waitForNext(detail, roomAgreeMentActivity.class);
        assertTrue(text(agreement, R.id.tv_sname).contains("王房东"));
        assertTrue(text(agreement, R.id.tv_lb1_1).contains("30"));
        // The owner's submit button is hidden, and the tenant's stays disabled, with a different
        // label, until the box is ticked.
        assertEquals(View.GONE, agreement.findViewById(R.id.bt_ownerSub).getVisibility());
        assertFalse("not before the box is ticked", agreement.findViewById(R.id.bt_userSub).isEnabled());
        assertEquals(agreement.getString(R.string.qingyuedoubinggoushu), text(agreement, R.id.bt_userSub));
        ((CheckBox) agreement.findViewById(R.id.cb_userAgree)).setChecked(true);
        assertEquals(agreement.getString(R.string.tongyigetongneirong), text(agreement, R.id.bt_userSub));
        // Accepting sends userAgreeMent for room 101, marks the room read on the server and closes
        // the agreement.
        click(agreement, R.id.bt_userSub);
        waitForToast(agreement.getString(R.string.caozuochenggong));
        assertEquals(101, lastRequest("userAgreeMent").getIntValue("rid"));
        assertEquals(1, room(101).getIntValue("isRead"));
        assertTrue(agreement.isFinishing());

        // After a refresh, paying rent is the only owner-style action offered. The loop names each
        // unexpected item by its resource entry name.
        clickMenuItem(detail.findViewById(R.id.toolbar), R.id.action_refresh);
        waitUntil("room shown", () -> "101室".equals(text(detail, R.id.tv_name_detail)));
        assertTrue("rent can be paid", offered(detail, R.id.ll_rent));
        for (int id : new int[]{R.id.ll_edit, R.id.ll_inout, R.id.ll_delete, R.id.ll_sendNotice, R.id.ll_dueon, R.id.ll_dueoff}) {
            assertFalse(detail.getResources().getResourceEntryName(id), offered(detail, id));
        }
    }

    /** The owner's changed terms go through the agreement preview and are confirmed there. */
    @Test
    public void ownerConfirmsChangedTermsInTheAgreement() {
        // Room 101 has an agreement, so the submit button offers a preview of the agreement
        // instead of saving.
        RoomDetailActivity detail = detail("owner", "owner123", "101室");
        editRoomActivity edit = edit(detail, R.id.ll_edit);
        assertEquals(edit.getString(R.string.yulangetong), text(edit, R.id.btn_edit_room));
        assertEquals("1400", text(edit, R.id.et_fee0));
        type(edit, R.id.et_fee0, "1500");
        click(edit, R.id.btn_edit_room);

        // The preview lists one changed term and offers the owner's confirm button.
        roomAgreeMentActivity agreement = next(edit, roomAgreeMentActivity.class);
        assertEquals(edit.getString(R.string.querengetong), text(agreement, R.id.bt_ownerSub));
        assertEquals(1, ((android.widget.LinearLayout) agreement.findViewById(R.id.ll_agreementnew)).getChildCount());
        click(agreement, R.id.bt_ownerSub);
        waitForToast(agreement.getString(R.string.caozuochenggong));
        // The edit is sent with isread 0, which puts the tenant back in the state that sends him
        // to the agreement. The first change is of type fee.
        JSONObject sent = lastRequest("editRoom");
        assertEquals(0, sent.getIntValue("isread"));
        assertEquals("fee", JSONArray.parseArray(sent.getString("agreeMentNew")).getJSONArray(0).getJSONObject(0).getString("ty"));
        assertEquals(1600, room(101).getIntValue("fee"));
        assertEquals(0, room(101).getIntValue("isRead"));

        // Handing the agreement's result back makes the edit screen close as well.
        deliverResult(agreement, edit);
        assertTrue("the edit screen closes with the agreement", edit.isFinishing());
    }

    @Test
    public void rentHistoryOfARoom() {
        // The sales history of room 101 has two payments.
        RoomDetailActivity detail = detail("owner", "owner123", "101室");
        click(detail, R.id.ll_sellHis);
        RoomSellHisActivity his = next(detail, RoomSellHisActivity.class);
        ListView list = his.findViewById(R.id.lv_room_sellHis);
        waitUntil("history", () -> list.getCount() == 2);
        assertEquals(101, lastRequest("getRoomSellHis").getIntValue("roomId"));
        // The first row shows the amount with the currency string and the start of the rented
        // period.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1500.0" + his.getString(R.string.yuan), ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("2026-11-05", ((TextView) row.findViewById(R.id.tv_rent_fm)).getText().toString());
    }

    @Test
    public void roomDevicesListedByTabAndOpened() {
        // The device list opens on meters, and the wait also requires the list to be visible, so
        // the tab's reply has been applied.
        RoomDetailActivity detail = detail("owner", "owner123", "103室");
        click(detail, R.id.ll_manage);
        RoomDevicesListActivity devices = next(detail, RoomDevicesListActivity.class);
        ListView list = devices.findViewById(R.id.lv_list);
        waitUntil("meters", () -> "1".equals(text(devices, R.id.tv_meter_cnt)) && list.getVisibility() == View.VISIBLE);
        clickItem(list, 0);
        // getNextStartedActivity consumes the intent it returns, so the later call sees only the
        // lock screen's intent.
        Intent opened = shadowOf(devices).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(16000000003L, ((MeterResponseSimple) opened.getSerializableExtra("meterInfoSimple")).getI().longValue());

        // Switching to the lock tab reloads the same ListView.
        click(devices, R.id.rl_lock);
        waitUntil("locks", () -> "1".equals(text(devices, R.id.tv_lock_cnt)) && list.getVisibility() == View.VISIBLE);
        clickItem(list, 0);
        opened = shadowOf(devices).getNextStartedActivity();
        assertEquals(LockDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(9001, ((ttlocksResponse) opened.getSerializableExtra("lockInfo")).getLockId());
        // The lock screen is opened from the captured intent, so its settings button shows that
        // lock's id.
        LockDetailActivity lock = open(opened);
        settle();
        click(lock, R.id.ll_set);
        assertEquals("S202_1C2D3E", text(next(lock, LockEditActivity.class), R.id.tv_id));

        // The gas tab has no devices, and its request names room 103.
        click(devices, R.id.rl_gas);
        waitUntil("gas", () -> "0".equals(text(devices, R.id.tv_gas_cnt)) && list.getVisibility() == View.VISIBLE);
        assertEquals(103, lastRequest("gas_list").getIntValue("rid"));
    }

    @Test
    public void meterLinkedToARoom() {
        // Room 102 starts with no meters.
        RoomDetailActivity detail = detail("owner", "owner123", "102室");
        click(detail, R.id.ll_manage);
        RoomDevicesListActivity devices = next(detail, RoomDevicesListActivity.class);
        waitUntil("no meters yet", () -> "0".equals(text(devices, R.id.tv_meter_cnt)));
        clickMenuItem(devices.findViewById(R.id.toolbar), R.id.action_add_device);
        RoomDeviceSetActivity set = next(devices, RoomDeviceSetActivity.class);
        ListView list = set.findViewById(R.id.lv_set);
        // The linking screen lists the seven meters that are not in any room.
        waitUntil("meters in no room", () -> list.getCount() == 7);
        assertEquals(102, lastRequest("getRoomDevicesSet").getIntValue("rid"));

        CheckBox box = list.getAdapter().getView(0, null, list).findViewById(R.id.cb_roomset);
        // The box is set pressed and then clicked, as a real tap would do it.
        box.setPressed(true);
        box.performClick();
        idle();
        // The running total shows that one meter is picked.
        assertTrue(text(set, R.id.tv_cnt).startsWith(set.getString(R.string.zongji) + "：1 ，"));
        click(set, R.id.btn_set_set);
        waitForToast(set.getString(R.string.fangjianbangdingsheb));
        // The request sends the picked meter in s and every other listed meter in us.
        JSONObject sent = lastRequest("setRoomDevicesSet");
        assertEquals("[16000000002]", sent.getJSONArray("s").toJSONString());
        assertEquals("[50300000002,38100000001,20110000001,16000000004,16000000005,15000000001]", sent.getJSONArray("us").toJSONString());
        assertTrue(set.isFinishing());

        // Calling onResume again makes the device list reload, and it then shows the linked meter.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(devices);
        waitUntil("linked meter listed", () -> "1".equals(text(devices, R.id.tv_meter_cnt)));
    }

    /** A month's records; a check-out opens its detail, a check-in its rent payments. */
    @Test
    public void roomRecordsByMonthAndTheirDetail() {
        // The records screen is stepped to the target month. Its request runs from the first day
        // of that month to its last.
        PersonPageActivity person = tab("owner", "owner123", R.id.navigation_person, PersonPageActivity.class);
        click(person, R.id.ll_roomRecord);
        RoomRecordActivity records = next(person, RoomRecordActivity.class);
        goToMonth(records, R.id.btn_room_record_back, R.id.btn_room_record_next, R.id.btn_room_record_date, "2026-11");
        ListView list = records.findViewById(R.id.lv_room_record);
        waitUntil("records", () -> list.getCount() == 2);
        assertEquals("2026-11-01", lastRequest("getRoomRecord").getString("st"));
        assertEquals("2026-11-30", lastRequest("getRoomRecord").getString("et"));

        // Row 1 is a check-out; its button opens the record detail for outRid 2.
        View checkout = list.getAdapter().getView(1, null, list);
        assertEquals(records.getString(R.string.tuifangxiangqing), ((TextView) checkout.findViewById(R.id.tv_rm_check)).getText().toString());
        checkout.findViewById(R.id.tv_rm_check).performClick();
        RoomRecordMsgActivity msg = next(records, RoomRecordMsgActivity.class);
        waitUntil("record detail", () -> text(msg, R.id.tv_roomrd_leftfee).equals("35.5"));
        assertEquals(2, lastRequest("getRoomRecordMsg").getIntValue("outRid"));
        // The detail shows the fee left, the device total and the overall total.
        assertEquals("12.0", text(msg, R.id.tv_roomrd_devicetol));
        assertEquals("1247.5", text(msg, R.id.tv_roomrd_alltol));

        // Row 0 is a check-in; its button opens the rent payments of that tenancy by rcdId.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_rm_check).performClick();
        RoomSellHisActivity his = next(records, RoomSellHisActivity.class);
        waitUntil("payments of the tenancy", () -> ((ListView) his.findViewById(R.id.lv_room_sellHis)).getCount() == 2);
        assertEquals(1, lastRequest("getRoomSellHis").getIntValue("rcdId"));
    }

    @Test
    public void roomOrdersByMonth() {
        // The orders screen is stepped to the target month, and the end of its range runs to the
        // last second of that month.
        PersonPageActivity person = tab("owner", "owner123", R.id.navigation_person, PersonPageActivity.class);
        click(person, R.id.ll_sellroomorder);
        RoomOrderActivity orders = next(person, RoomOrderActivity.class);
        assertEquals(orders.getString(R.string.dangyuezhifubaoshoukuan), text(orders, R.id.tv_til_ali));
        goToMonth(orders, R.id.btn_operate_hist_back, R.id.btn_operate_hist_next, R.id.btn_operate_hist_date, "2026-11");
        ListView list = orders.findViewById(R.id.lv_hist);
        waitUntil("orders", () -> list.getCount() == 2);
        assertEquals("2026-11-30 23:59:59", lastRequest("getRoomOrder").getString("et"));
        // The first order row names room 101.
        assertEquals("101室", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
    }
}
