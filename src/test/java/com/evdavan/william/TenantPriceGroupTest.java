/*
 * Drives the management screens reached from the "me" tab: tenant and sub-admin lists with add,
 * edit, reset and delete, sub-admin permissions and groups, flat and multi-rate prices, and
 * groups. Each test logs in, walks the UI through clicks and typed text, then checks what the
 * screen shows, the last request body the app sent and the rows in the server's tables. The
 * helpers near the top do the waiting: rows waits for the OkHttp dispatcher to go idle and for a
 * row count, and dialogSays polls the latest AlertDialog, so later asserts read settled state.
 * Table lookups return null for a missing row, which delete tests use, except meter, which fails
 * instead.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.GroupListActivity;
import com.evdavan.william.evdavan.GroupSalerActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.PriceAddActivity;
import com.evdavan.william.evdavan.PriceListActivity;
import com.evdavan.william.evdavan.PriceMulAddActivity;
import com.evdavan.william.evdavan.PriceMulListActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.TenantAddActivity;
import com.evdavan.william.evdavan.TenantEditActivity;
import com.evdavan.william.evdavan.TenantGroupActivity;
import com.evdavan.william.evdavan.TenantLimitActivity;
import com.evdavan.william.evdavan.TenantListActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Users, sub-admin permissions and groups, prices, multi-rate prices, groups. */
public class TenantPriceGroupTest extends AppTest {

    /** Logs in and opens the "me" tab. */
    private PersonPageActivity me(String account, String psw) {
        // login returns the home activity; selecting the navigation_person tab starts
        // PersonPageActivity, which next() picks up as the started activity.
        Activity home = login(account, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_person);
        return next(home, PersonPageActivity.class);
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Waits until every request sent so far is answered and the list shows the given number of rows. */
    private static ListView rows(Activity a, int id, int count) {
        // Both running and queued calls must be zero, so a request still waiting in the queue is
        // not mistaken for finished work and a stale list does not match the count.
        Dispatcher calls = OkHttpUtils.getOkHttpClient().dispatcher();
        waitUntil("answers", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        ListView lv = list(a, id);
        // The count is read again on each poll, so the ListView sees an adapter filled or
        // refreshed after the answers arrive.
        waitUntil(count + " rows", () -> lv.getCount() == count);
        return lv;
    }

    /** A view of a list row, as the list shows it. */
    private static View row(ListView lv, int position, int id) {
        // The row is inflated fresh through the adapter with a null convertView rather than taken
        // from the shown children, so any position works; clicks on it reach whatever listeners
        // getView set.
        return lv.getAdapter().getView(position, null, lv).findViewById(id);
    }

    private static String rowText(ListView lv, int position, int id) {
        return ((TextView) row(lv, position, id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until the dialog shown last says the text; returns its message. */
    private static String dialogSays(String text) {
        // Polled because the dialog follows an answer; isShowing() excludes an earlier dismissed
        // dialog, and String.valueOf turns a null message into "null" instead of failing.
        waitUntil("dialog " + text, () -> {
            android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
        });
        // Reads the latest dialog again after the wait; callers use the returned message for extra
        // checks such as the account name it shows.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Looks users up by Station_index; returns null when absent so deletions can be asserted.
     */
    private static JSONObject user(int id) {
        return server.table("users").stream().map(o -> (JSONObject) o)
                .filter(u -> u.getIntValue("Station_index") == id).findFirst().orElse(null);
    }

    /** The groups the server has for a sub-admin. */
    private static List<Integer> groupsOf(int sid) {
        // One server row per sub-admin and group pair, kept in table order; for example saler 12
        // starts with group 1 and gains group 2 in assignSubAdminsToAGroup, giving [1, 2].
        return server.table("salerGroups").stream().map(o -> (JSONObject) o)
                .filter(l -> l.getIntValue("sid") == sid).map(l -> l.getInteger("gid")).collect(Collectors.toList());
    }

    /**
     * Accounts are found by LoginID; their rows hold the AccType, ID, psw and personLimit values
     * the tests check.
     */
    private static JSONObject account(String login) {
        return server.table("accounts").stream().map(o -> (JSONObject) o)
                .filter(u -> login.equals(u.getString("LoginID"))).findFirst().orElse(null);
    }

    @Test
    public void listAndSearchTenantsAndSubAdmins() {
        PersonPageActivity me = me("owner", "owner123");
        click(me, R.id.ll_tenantuser);
        TenantListActivity tenants = next(me, TenantListActivity.class);
        // Two tenants to start; the search below sends its text as ckv with typ 6, the same type
        // users() uses for tenants.
        ListView lv = rows(tenants, R.id.lv_tenant_detail, 2);
        assertEquals("张租客", rowText(lv, 0, R.id.tv_tenant_nick_s));
        assertEquals("2", text(tenants, R.id.tv_usercnt));
        // After searching, only tenant2 matches, and row 0 of the same ListView now shows it.
        type(tenants, R.id.et_search, "赵");
        click(tenants, R.id.tv_search);
        rows(tenants, R.id.lv_tenant_detail, 1);
        assertEquals("tenant2", rowText(lv, 0, R.id.tv_tenant_account));
        assertEquals("赵", lastRequest("getUsers").getString("ckv"));
        assertEquals(6, lastRequest("getUsers").getIntValue("typ"));

        // The "me" screen stays behind the tenant list, so its sub-admin row can be clicked next
        // without logging in again.
        click(me, R.id.ll_tenantsaler);
        TenantListActivity salers = next(me, TenantListActivity.class);
        lv = rows(salers, R.id.lv_tenant_detail, 1);
        assertEquals(salers.getString(R.string.sdylist), text(salers, R.id.tv_title));
        assertEquals("saler", rowText(lv, 0, R.id.tv_tenant_account));
        // Sub-admin rows show the permission icon and hide the password reset icon, which tenant
        // rows do show.
        assertEquals(View.VISIBLE, row(lv, 0, R.id.civ_tenant_limit).getVisibility());
        assertEquals(View.GONE, row(lv, 0, R.id.civ_tenant_reset).getVisibility());
    }

    @Test
    public void addSubAdminThenPermissionsThenGroups() {
        PersonPageActivity me = me("owner", "owner123");
        click(me, R.id.ll_tenantsaler);
        TenantListActivity salers = next(me, TenantListActivity.class);
        // The toolbar's add item opens TenantAddActivity in sub-admin mode, as its title shows.
        clickMenuItem(salers.findViewById(R.id.toolbar_token), R.id.action_add_device);
        TenantAddActivity add = next(salers, TenantAddActivity.class);
        assertEquals(add.getString(R.string.newadmin), text(add, R.id.tv_t));
        type(add, R.id.et_nick, "周管理");
        type(add, R.id.et_account, "saler2");
        type(add, R.id.et_tel, "13800000020");
        type(add, R.id.et_psw1, "pass99");
        type(add, R.id.et_psw2, "pass99");
        click(add, R.id.btn_add_tenant);
        // A successful add shows a dialog offering to go on to settings; by then the request
        // carried uT "3" and the server row has AccType 3.
        dialogSays(add.getString(R.string.jijiangqianwangshezh));
        JSONObject sent = lastRequest("addUser");
        assertEquals("3", sent.getString("uT"));
        assertEquals("saler2", sent.getString("uI"));
        assertEquals(3, account("saler2").getIntValue("AccType"));
        // Confirming leads to TenantLimitActivity for the new account and, after that, to its
        // groups, so one add runs through three screens.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        TenantLimitActivity limit = next(add, TenantLimitActivity.class);
        // Waits until getPersonLimit has been sent and its success toast shown before any right is
        // changed.
        waitUntil("permissions", () -> lastRequest("getPersonLimit") != null && toast().contains(limit.getString(R.string.huoqushujuchenggong)));
        assertTrue(text(limit, R.id.tv_saler).contains("saler2 (周管理)"));
        // bt_ele_add and cb_paybyowner are turned on here and saved as ele_add 1 and payby 1 in
        // the account's personLimit.
        click(limit, R.id.bt_ele_add);
        click(limit, R.id.cb_paybyowner);
        click(limit, R.id.btn_edit_limit);
        dialogSays(limit.getString(R.string.quanxianxiugaichengg));
        assertEquals(1, account("saler2").getJSONObject("personLimit").getIntValue("ele_add"));
        assertEquals(1, account("saler2").getJSONObject("personLimit").getIntValue("payby"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        TenantGroupActivity groups = next(limit, TenantGroupActivity.class);
        // Three rows are listed; row 1 is A栋, and checking it and submitting stores only group 1
        // for the new sub-admin.
        ListView lv = rows(groups, R.id.lv, 3);
        assertEquals(groups.getString(R.string.fenzumingchen) + ":A栋", rowText(lv, 1, R.id.cb_nam));
        row(lv, 1, R.id.cb_nam).performClick();
        click(groups, R.id.btn_submit);
        // Submitting returns to a TenantListActivity, which now lists two sub-admins.
        TenantListActivity back = waitForNext(groups, TenantListActivity.class);
        assertTrue(ShadowToast.showedToast(groups.getString(R.string.shezhichenggong)));
        assertEquals(List.of(1), groupsOf(account("saler2").getIntValue("ID")));
        rows(back, R.id.lv_tenant_detail, 2);
    }

    /** The owner's list of tenants (6) or sub-admins (3), loaded. */
    private TenantListActivity users(int type, int count) {
        PersonPageActivity me = me("owner", "owner123");
        // Type 6 opens the tenant row, any other value the sub-admin row.
        click(me, type == 6 ? R.id.ll_tenantuser : R.id.ll_tenantsaler);
        TenantListActivity list = next(me, TenantListActivity.class);
        rows(list, R.id.lv_tenant_detail, count);
        return list;
    }

    private static JSONObject meter(long id) {
        // Unlike the other lookups, get() fails the test when no meter has the id.
        return server.table("meters").stream().map(o -> (JSONObject) o)
                .filter(m -> m.getLongValue("MeterID") == id).findFirst().get();
    }

    @Test
    public void editTenantAndLinkAMeter() {
        TenantListActivity list = users(6, 2);
        row(list(list, R.id.lv_tenant_detail), 0, R.id.civ_tenant_edit).performClick();
        TenantEditActivity edit = next(list, TenantEditActivity.class);
        // The linked-meter summary joins names with ";" including a trailing one; it is filled
        // once the link data arrives, so it is polled.
        waitUntil("linked meters", () -> text(edit, R.id.tv_linkmet).equals("101室电表;101室水表;"));
        assertEquals("13800000013", text(edit, R.id.et_tel));
        // Nine meters are offered for linking; row 2 is 102室电表, and checking it makes the save
        // link meter 16000000002 to user 13.
        ListView meters = rows(edit, R.id.lv_linkmet, 9);
        type(edit, R.id.et_tel, "13900000013");
        click(edit, R.id.cb_linkmet);
        assertEquals("102室电表", rowText(meters, 2, R.id.tv_u2m));
        ((CheckBox) row(meters, 2, R.id.cb_u2m)).setChecked(true);
        click(edit, R.id.btn_edit_tenant);
        waitUntil("saved", () -> edit.isFinishing());
        // The success toast is the resource text followed by "! ", compared exactly.
        assertEquals(edit.getString(R.string.xiugaiyonghuchenggon) + "! ", toast());
        assertEquals("13900000013", user(13).getString("Tel"));
        assertEquals("13", lastRequest("link2Meter").getString("uI"));
        assertEquals(13, meter(16000000002L).getIntValue("UserID"));
    }

    @Test
    public void resetTenantPassword() {
        TenantListActivity list = users(6, 2);
        row(list(list, R.id.lv_tenant_detail), 0, R.id.civ_tenant_reset).performClick();
        // The confirmation names the tenant and account; after confirming, the server stores
        // 123456 as that account's password.
        assertTrue(dialogSays("张租客").contains("tenant"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        dialogSays(list.getString(R.string.chongzhiyonghumimach));
        assertEquals("13", lastRequest("rstPsw").getString("uI"));
        assertEquals("123456", account("tenant").getString("psw"));
    }

    @Test
    public void deleteTenant() {
        TenantListActivity list = users(6, 2);
        ListView lv = list(list, R.id.lv_tenant_detail);
        // Row 1 is 赵租客, user 14; the delete sends the ids as the string "[14]" and the list is
        // left with one row.
        row(lv, 1, R.id.civ_tenant_delete).performClick();
        dialogSays("赵租客");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        dialogSays(list.getString(R.string.shanchuyonghuchenggo));
        assertEquals("[14]", lastRequest("deleteUser").getString("id"));
        assertNull(user(14));
        assertEquals(1, lv.getCount());
        assertEquals("张租客", rowText(lv, 0, R.id.tv_tenant_nick_s));
    }

    @Test
    public void aDeleteClickedOnAnotherRowBeforeTheAnswerLeavesThatRow() {
        TenantListActivity list = users(6, 2);
        ListView lv = list(list, R.id.lv_tenant_detail);
        // Row 0 (张租客, user 13) is confirmed for deletion; row 1's dialog is then cancelled while
        // that answer is still pending, and the answer must still remove row 0, leaving 赵租客.
        row(lv, 0, R.id.civ_tenant_delete).performClick();
        dialogSays("张租客");
        ((android.app.AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener sends the delete; its answer waits
        row(lv, 1, R.id.civ_tenant_delete).performClick();
        // Cancelling the second dialog must not change which row the pending answer removes.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        dialogSays(list.getString(R.string.shanchuyonghuchenggo));
        assertNull(user(13));
        assertEquals(1, lv.getCount());
        assertEquals("赵租客", rowText(lv, 0, R.id.tv_tenant_nick_s));
    }

    @Test
    public void setSubAdminPermissions() {
        TenantListActivity list = users(3, 1);
        row(list(list, R.id.lv_tenant_detail), 0, R.id.civ_tenant_limit).performClick();
        TenantLimitActivity limit = next(list, TenantLimitActivity.class);
        // Waits for the loaded rights, in which the saler's cb_paybyuser starts checked.
        waitUntil("permissions", () -> ((CheckBox) limit.findViewById(R.id.cb_paybyuser)).isChecked());
        Button roomDel = limit.findViewById(R.id.bt_room_del);
        // Colour 0xFF2574FF is shown before the click and 0xFF4F4F4F after it; the save then
        // stores room_del 0 while room_add stays 1.
        assertEquals(0xFF2574FF, roomDel.getCurrentTextColor());
        click(limit, R.id.bt_room_del);
        assertEquals(0xFF4F4F4F, roomDel.getCurrentTextColor());
        click(limit, R.id.btn_edit_limit);
        dialogSays(limit.getString(R.string.quanxianxiugaichengg));
        // station 12 is the saler's id, the same 12 that sid carries in the group tests.
        assertEquals(12, lastRequest("setPersonLimit").getIntValue("station"));
        assertEquals(0, account("saler").getJSONObject("personLimit").getIntValue("room_del"));
        assertEquals(1, account("saler").getJSONObject("personLimit").getIntValue("room_add"));
    }

    @Test
    public void setSubAdminGroups() {
        TenantListActivity list = users(3, 1);
        row(list(list, R.id.lv_tenant_detail), 0, R.id.civ_tenant_group).performClick();
        TenantGroupActivity groups = next(list, TenantGroupActivity.class);
        ListView lv = rows(groups, R.id.lv, 3);
        CheckBox first = (CheckBox) row(lv, 0, R.id.cb_nam);
        // The saler starts in A栋; unchecking it and checking row 2 sends ary "[2]", and the server
        // keeps only group 2.
        assertTrue(first.isChecked());
        assertEquals(groups.getString(R.string.fenzumingchen) + ":A栋", first.getText().toString());
        first.performClick();
        row(lv, 2, R.id.cb_nam).performClick();
        click(groups, R.id.btn_submit);
        waitUntil("saved", () -> groups.isFinishing());
        assertEquals(groups.getString(R.string.shezhichenggong), toast());
        JSONObject sent = lastRequest("setGroupForSaler");
        assertEquals(12, sent.getIntValue("sid"));
        assertEquals("[2]", sent.getString("ary"));
        assertEquals(List.of(2), groupsOf(12));
    }

    /** The owner's price list of one kind (1 electricity, 2 water, 3 time), loaded. */
    private PriceListActivity prices(int row, int count) {
        // The row id picks the list kind; the tests pass ll_price_e, ll_price_w and ll_price_sj.
        PersonPageActivity me = me("owner", "owner123");
        click(me, row);
        PriceListActivity list = next(me, PriceListActivity.class);
        rows(list, R.id.lv_price_detail, count);
        return list;
    }

    private static JSONObject price(int id) {
        return server.table("prices").stream().map(o -> (JSONObject) o)
                .filter(p -> p.getIntValue("PriceID") == id).findFirst().orElse(null);
    }

    /** The user comes back to a screen: the host resumes it. */
    private static void resume(Activity a) {
        // Calls onResume directly with no pause before it; the list reloads on resume, which is
        // how the added price appears.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    @Test
    public void listElectricityPrices() {
        PriceListActivity list = prices(R.id.ll_price_e, 1);
        // ptype 1 is the electricity list; row 0 shows base 0.55 plus 公摊费 0.05, adding up to the
        // 0.6 price.
        assertEquals(1, lastRequest("getPrices").getIntValue("ptype"));
        assertEquals(list.getString(R.string.dianjialist), text(list, R.id.tv_tile));
        ListView lv = list(list, R.id.lv_price_detail);
        assertEquals("民用电价", rowText(lv, 0, R.id.tv_pd_pricename));
        assertEquals("0.6", rowText(lv, 0, R.id.tv_pd_price));
        assertEquals("(=" + list.getString(R.string.基础价) + ":0.55 + 公摊费:0.05 )",
                rowText(lv, 0, R.id.tv_pd_oth));
    }

    @Test
    public void deleteAPrice() {
        // The time-based list holds one price, id 3, at 1.0; after the delete the list is empty
        // and price(3) is null.
        PriceListActivity list = prices(R.id.ll_price_sj, 1);
        ListView lv = list(list, R.id.lv_price_detail);
        row(lv, 0, R.id.civ_delete).performClick();
        assertTrue(dialogSays("按时计费").contains("1.0"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted", () -> toast().startsWith(list.getString(R.string.shanchuchanjiachengg)));
        assertEquals(0, lv.getCount());
        assertEquals("[3]", lastRequest("deletePrice").getString("id"));
        assertNull(price(3));
    }

    @Test
    public void addAndEditAFlatPrice() {
        PriceListActivity list = prices(R.id.ll_price_e, 1);
        clickMenuItem(list.findViewById(R.id.toolbar_price_list), R.id.action_add_device);
        PriceAddActivity add = next(list, PriceAddActivity.class);
        assertEquals(add.getString(R.string.neweprice), text(add, R.id.tv_t));
        type(add, R.id.et_pricename, "商用电价");
        type(add, R.id.et_price0_value, "1.0");
        type(add, R.id.et_price1_til, "服务费");
        type(add, R.id.et_price1_value, "0.2");
        // The total is recomputed while typing: base 1.0 plus extra 0.2 gives 1.200, shown with
        // three decimals, and the new price id 4 is stored with Price 1.2.
        assertEquals("1.200", text(add, R.id.tv_pricea_value));
        click(add, R.id.btn_add_price);
        waitUntil("added", () -> add.isFinishing());
        assertEquals(add.getString(R.string.tjdjcg), toast());
        JSONObject added = price(4);
        assertEquals(1, added.getIntValue("priceType"));
        assertEquals(1.2f, added.getFloatValue("Price"), 0.0001f);
        assertEquals("服务费", added.getString("PriceOthN"));
        // The add screen has finished, but the list only reloads once resumed, so it is resumed
        // before two rows are expected.
        resume(list);
        ListView lv = rows(list, R.id.lv_price_detail, 2);

        // Row 0 is still price 1 (base 0.550, total 0.600); raising the base to 0.650 keeps the
        // 0.05 extra, so the stored Price becomes 0.7.
        row(lv, 0, R.id.civ_edit).performClick();
        PriceAddActivity edit = next(list, PriceAddActivity.class);
        assertEquals(edit.getString(R.string.xiugaidianjia), text(edit, R.id.tv_t));
        assertEquals("0.550", text(edit, R.id.et_price0_value));
        assertEquals("0.600", text(edit, R.id.tv_pricea_value));
        type(edit, R.id.et_price0_value, "0.650");
        click(edit, R.id.btn_add_price);
        waitUntil("edited", () -> edit.isFinishing());
        assertEquals(edit.getString(R.string.xiugaichanjiachenggo) + "! ", toast());
        assertEquals(1, lastRequest("editPrice").getIntValue("PriceID"));
        assertEquals(0.7f, price(1).getFloatValue("Price"), 0.0001f);
    }

    @Test
    public void listAndDeleteMultiRatePrices() {
        PersonPageActivity me = me("owner", "owner123");
        click(me, R.id.ll_price_mul);
        PriceMulListActivity list = next(me, PriceMulListActivity.class);
        // Two multi-rate prices: 阶梯电价 with id 1 in row 0, and a time-of-use one in row 1.
        ListView lv = rows(list, R.id.lv_price_detail, 2);
        assertEquals("阶梯电价", rowText(lv, 0, R.id.tv_pd_pricename));
        assertEquals(list.getString(R.string.fenggu), rowText(lv, 1, R.id.tv_priceType));
        // Editing row 1 from this list only shows a dialog; even its positive button starts no
        // activity.
        row(lv, 1, R.id.civ_edit).performClick();
        dialogSays(list.getString(R.string.qingsousuobingguanzh));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(list).getNextStartedActivity());

        row(lv, 0, R.id.civ_delete).performClick();
        dialogSays("阶梯电价");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted", () -> toast().startsWith(list.getString(R.string.shanchujiagechenggon)));
        assertEquals(1, lv.getCount());
        assertEquals("[1]", lastRequest("deletePriceMul").getString("id"));
        assertEquals(1, server.table("priceMuls").size());
    }

    /** The multi-rate editor, started as the host starts an activity with the extras it reads. */
    private PriceMulAddActivity priceMulEditor(int ptype, int pidx) {
        // Opens the editor directly with its extras: ptype 0 gives the tier form and 1 the
        // time-of-use form, pidx 0 a new price and a positive pidx the price to edit.
        login("owner", "owner123");
        return open(new Intent(RuntimeEnvironment.getApplication(), PriceMulAddActivity.class)
                .putExtra("ptype", ptype).putExtra("pidx", pidx));
    }

    @Test
    public void addTierPriceInTheMultiRateEditor() {
        PriceMulAddActivity add = priceMulEditor(0, 0);
        assertEquals(add.getString(R.string.newpricejt), text(add, R.id.tv_t));
        type(add, R.id.et_pmul_nam, "两档电价");
        // Two tiers: limit 100 at 0.5, then, after ll_jt_add shows a second row, limit 200 at 0.8;
        // they are sent as ps with k as a float, and stored with leve counting from 1.
        type(add, R.id.et_jt_k0, "100");
        type(add, R.id.et_jt_p0, "0.5");
        click(add, R.id.ll_jt_add);
        type(add, R.id.et_jt_k1, "200");
        type(add, R.id.et_jt_p1, "0.8");
        click(add, R.id.btn_submit);
        dialogSays(add.getString(R.string.shifoujixutianjia));
        JSONObject sent = lastRequest("addPriceMul");
        assertEquals(0, sent.getIntValue("pt"));
        assertEquals(JSON.parseArray("[{\"k\":100.0,\"p0\":0.5},{\"k\":200.0,\"p0\":0.8}]"), sent.getJSONArray("ps"));
        // Index 2 is the third row: the two prices already there plus the new one.
        JSONObject stored = (JSONObject) server.table("priceMuls").get(2);
        assertEquals("两档电价", stored.getString("pnam"));
        assertEquals(2, stored.getJSONArray("ps").getJSONObject(1).getIntValue("leve"));
        // The negative button of the follow-up dialog finishes the editor.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(add.isFinishing());
    }

    @Test
    public void editTimeOfUsePriceThatMetersUse() {
        // Meter 16000000003 is set to use price 2 before loading, so the editor lists it and the
        // save warns first; the warning holds " 1 ", matching the one meter that uses it.
        meter(16000000003L).put("PriceMul", 2);
        PriceMulAddActivity edit = priceMulEditor(1, 2);
        waitUntil("loaded", () -> text(edit, R.id.et_pmul_nam).equals("峰谷电价"));
        assertTrue(text(edit, R.id.tv_mts).contains("16000000003(103室电表)"));
        assertEquals("1.2", text(edit, R.id.et_fg_p0));
        // Two time periods are listed; row 1 starts at 22:00, which the server stores under key
        // "2200" with value 4 in zday.
        rows(edit, R.id.lv_zday, 2);
        assertEquals("22:00", ((TextView) row(list(edit, R.id.lv_zday), 1, R.id.tv_time)).getText().toString());
        type(edit, R.id.et_fg_p0, "1.5");
        click(edit, R.id.btn_submit);
        assertTrue(dialogSays(edit.getString(R.string.kuandianbiaoshiyongb)).contains(" 1 "));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("saved", () -> edit.isFinishing());
        assertEquals(edit.getString(R.string.xgcg), toast());
        JSONObject stored = (JSONObject) server.table("priceMuls").get(1);
        // The first time-of-use price field et_fg_p0 is stored as p1, so the typed 1.5 lands
        // there.
        assertEquals(1.5f, stored.getFloatValue("p1"), 0.0001f);
        assertEquals(4, stored.getJSONObject("zday").getIntValue("2200"));
        assertEquals(2, lastRequest("editPriceMul").getIntValue("pidx"));
    }

    /** The owner's group list, loaded. */
    private GroupListActivity groups() {
        PersonPageActivity me = me("owner", "owner123");
        click(me, R.id.ll_group);
        GroupListActivity list = next(me, GroupListActivity.class);
        // Two groups to start, A栋 and B栋.
        rows(list, R.id.lv_group_detail, 2);
        return list;
    }

    /** Types into the input dialog shown last and presses its positive button. */
    private static void answerInput(String text) {
        // The latest dialog's custom view must be the EditText itself, or the cast fails.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listSearchAndAddGroups() {
        GroupListActivity list = groups();
        ListView lv = list(list, R.id.lv_group_detail);
        assertEquals("A栋", rowText(lv, 0, R.id.tv_pd_groupname));
        assertEquals("2", text(list, R.id.tv_cnt));
        type(list, R.id.et_search, "B");
        click(list, R.id.tv_search);
        // The count is checked without any wait, so the group filter takes effect within the
        // click.
        assertEquals(1, lv.getCount());
        assertEquals("B栋", rowText(lv, 0, R.id.tv_pd_groupname));

        clickMenuItem(list.findViewById(R.id.toolbar), R.id.action_add_device);
        answerInput("C栋");
        // An owner's new group leads to the go-to-settings dialog; confirming opens
        // GroupSalerActivity for the new group id 3, which requests its sub-admins.
        dialogSays(list.getString(R.string.jijiangqianwangshezh));
        assertEquals("C栋", lastRequest("addGroup").getString("name"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        GroupSalerActivity salers = next(list, GroupSalerActivity.class);
        assertEquals(list.getString(R.string.fenzumingchen) + ":C栋", text(salers, R.id.tv_nam));
        assertEquals(3, waitForRequest("getSalerForGroup").getIntValue("gid"));
        assertEquals(3, server.table("groups").size());
    }

    @Test
    public void renameAndDeleteGroups() {
        GroupListActivity list = groups();
        ListView lv = list(list, R.id.lv_group_detail);
        row(lv, 0, R.id.civ_edit).performClick();
        answerInput("A座");
        // The rename shows in row 0 in place, with no second list screen.
        waitUntil("renamed", () -> rowText(lv, 0, R.id.tv_pd_groupname).equals("A座"));
        assertEquals(list.getString(R.string.xiugaichenggong) + "! ", toast());

        row(lv, 1, R.id.civ_delete).performClick();
        dialogSays("B栋");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted", () -> lv.getCount() == 1);
        assertEquals(list.getString(R.string.shanchuchenggong) + "! ", toast());
        // Deleting group 2 (B栋) leaves meter 16000000003 with group 0 on the server.
        assertEquals(2, lastRequest("deleteGroup").getIntValue("id"));
        assertEquals(0, meter(16000000003L).getIntValue("group"));
    }

    @Test
    public void assignSubAdminsToAGroup() {
        GroupListActivity list = groups();
        // Row 1 is group 2; the only sub-admin, saler 12, starts unchecked there because it holds
        // just group 1.
        row(list(list, R.id.lv_group_detail), 1, R.id.civ_saler).performClick();
        GroupSalerActivity salers = next(list, GroupSalerActivity.class);
        ListView lv = rows(salers, R.id.lv, 1);
        CheckBox saler = (CheckBox) row(lv, 0, R.id.cb_nam);
        assertFalse(saler.isChecked());
        assertEquals(salers.getString(R.string.shoudianyuan) + ":李管理(saler)", saler.getText().toString());
        saler.performClick();
        click(salers, R.id.btn_submit);
        waitUntil("saved", () -> salers.isFinishing());
        assertEquals(salers.getString(R.string.shezhichenggong), toast());
        assertEquals("[12]", lastRequest("setSalerForGroup").getString("ary"));
        assertEquals(List.of(1, 2), groupsOf(12));
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void tenantAndPlainSubAdminGetNoUserPriceOrGroupRows() {
        PersonPageActivity me = me("tenant", "tenant123");
        // Neither a tenant nor a sub-admin with its starting rights sees the price, user or group
        // rows; the sub-admin still gets ll_Sort2.
        for (int id : new int[] {R.id.ll_price_mange, R.id.ll_tenant, R.id.ll_tenant2, R.id.ll_groupSort}) {
            assertEquals(View.GONE, shown(me, id));
        }
        me = me("saler", "saler123");
        for (int id : new int[] {R.id.ll_price_mange, R.id.ll_tenant, R.id.ll_tenant2, R.id.ll_groupSort}) {
            assertEquals(View.GONE, shown(me, id));
        }
        assertEquals(View.VISIBLE, shown(me, R.id.ll_Sort2));
    }

    @Test
    public void subAdminGetsOnlyTheButtonsItsRightsAllow() {
        // The rights are changed on the server's account row before login, so the screens see them
        // when they load.
        JSONObject rights = account("saler").getJSONObject("personLimit");
        rights.fluentPut("user", 1).fluentPut("user_rst", 1).fluentPut("price", 1).fluentPut("price_edit", 1).fluentPut("group", 1);
        PersonPageActivity me = me("saler", "saler123");
        // With user rights the sub-admin gets ll_tenant2 instead of ll_tenant.
        assertEquals(View.GONE, shown(me, R.id.ll_tenant));
        assertEquals(View.VISIBLE, shown(me, R.id.ll_tenant2));

        click(me, R.id.ll_tenant2);
        TenantListActivity users = next(me, TenantListActivity.class);
        ListView lv = rows(users, R.id.lv_tenant_detail, 2);
        // The toolbar has no add item, and rows show only reset, since user_rst is granted but no
        // edit or delete right is.
        assertEquals(0, ((Toolbar) users.findViewById(R.id.toolbar_token)).getMenu().size());
        assertEquals(View.VISIBLE, row(lv, 0, R.id.civ_tenant_reset).getVisibility());
        assertEquals(View.GONE, row(lv, 0, R.id.civ_tenant_edit).getVisibility());
        assertEquals(View.GONE, row(lv, 0, R.id.civ_tenant_delete).getVisibility());

        // The "me" screen is clicked again behind the list; price_edit shows the edit icon but the
        // delete icon stays hidden.
        click(me, R.id.ll_price_w);
        PriceListActivity prices = next(me, PriceListActivity.class);
        lv = rows(prices, R.id.lv_price_detail, 1);
        assertEquals(0, ((Toolbar) prices.findViewById(R.id.toolbar_price_list)).getMenu().size());
        assertEquals(View.VISIBLE, row(lv, 0, R.id.civ_edit).getVisibility());
        assertEquals(View.GONE, row(lv, 0, R.id.civ_delete).getVisibility());

        // a sub-admin's new group is listed at once, with no sub-admin step
        click(me, R.id.ll_group);
        GroupListActivity groups = next(me, GroupListActivity.class);
        lv = rows(groups, R.id.lv_group_detail, 2);
        // The sub-admin assignment icon is hidden for a sub-admin.
        assertEquals(View.GONE, row(lv, 0, R.id.civ_saler).getVisibility());
        clickMenuItem(groups.findViewById(R.id.toolbar), R.id.action_add_device);
        answerInput("C栋");
        rows(groups, R.id.lv_group_detail, 3);
        assertEquals(groups.getString(R.string.xinzengcg), toast());
        assertNull(shadowOf(groups).getNextStartedActivity());
    }

    @Test
    public void addUserChecksItsFieldsAndRefusesATakenAccount() {
        TenantListActivity list = users(6, 2);
        clickMenuItem(list.findViewById(R.id.toolbar_token), R.id.action_add_device);
        TenantAddActivity add = next(list, TenantAddActivity.class);
        assertEquals(add.getString(R.string.newuser), text(add, R.id.tv_t));
        type(add, R.id.et_psw1, "pass99");
        // Checks run in a fixed order, one toast each: passwords must match, then nick, then the
        // account (qian is refused), then phone; none of them sends addUser.
        click(add, R.id.btn_add_tenant);
        assertEquals(add.getString(R.string.mimashurubuyizhi) + "!", toast());
        type(add, R.id.et_psw2, "pass99");
        click(add, R.id.btn_add_tenant);
        assertEquals(add.getString(R.string.nichenbunengweikong) + "!", toast());
        type(add, R.id.et_nick, "钱租客");
        type(add, R.id.et_account, "qian");
        click(add, R.id.btn_add_tenant);
        assertEquals(add.getString(R.string.userleng), toast());
        type(add, R.id.et_account, "tenant2");
        click(add, R.id.btn_add_tenant);
        assertEquals(add.getString(R.string.shoujihaomabunengwei) + "!", toast());
        assertNull(lastRequest("addUser"));

        // With every field valid, the taken tenant2 reaches the server and its refusal text
        // follows the resource message; tenant3 is then added as AccType 6.
        type(add, R.id.et_tel, "13800000015");
        click(add, R.id.btn_add_tenant);
        waitUntil("refused", () -> toast().equals(add.getString(R.string.tianjiayonghuqingqiu) + "! 账号已存在"));
        type(add, R.id.et_account, "tenant3");
        click(add, R.id.btn_add_tenant);
        waitUntil("added", () -> add.isFinishing());
        assertEquals(add.getString(R.string.xinzengchenggong), toast());
        assertEquals("6", lastRequest("addUser").getString("uT"));
        assertEquals(6, account("tenant3").getIntValue("AccType"));
    }

    @Test
    public void editUserChecksPasswordsAndTheNewPasswordLogsIn() {
        TenantListActivity list = users(6, 2);
        row(list(list, R.id.lv_tenant_detail), 0, R.id.civ_tenant_edit).performClick();
        TenantEditActivity edit = next(list, TenantEditActivity.class);
        // Waits until link2MetersList has been sent before the password and account fields are
        // changed.
        waitForRequest("link2MetersList");
        // cb_setpsw brings in the password check: a mismatch is caught on the screen, while the
        // taken account is refused by the server.
        click(edit, R.id.cb_setpsw);
        type(edit, R.id.et_psw1, "newpass1");
        click(edit, R.id.btn_edit_tenant);
        assertEquals(edit.getString(R.string.mimashurubuyizhi) + "!", toast());
        type(edit, R.id.et_psw2, "newpass1");
        type(edit, R.id.et_account, "tenant2");
        click(edit, R.id.btn_edit_tenant);
        waitUntil("refused", () -> toast().equals(edit.getString(R.string.xiugaiyonghuqingqius) + "! 账号已存在"));
        type(edit, R.id.et_account, "tenant");
        click(edit, R.id.btn_edit_tenant);
        waitUntil("saved", () -> edit.isFinishing());
        // No meter link was changed, so no link2Meter is sent; logging in with newpass1 proves the
        // new password was saved.
        assertNull(lastRequest("link2Meter"));
        login("tenant", "newpass1");
    }

    @Test
    public void flatPriceFormChecksAndAPriceInUseStays() {
        PriceListActivity list = prices(R.id.ll_price_e, 1);
        clickMenuItem(list.findViewById(R.id.toolbar_price_list), R.id.action_add_device);
        PriceAddActivity add = next(list, PriceAddActivity.class);
        // Form checks: a missing name first, then a price of 0, then a base cleared after typing
        // 1, which must not keep the old total.
        type(add, R.id.et_price0_value, "1");
        click(add, R.id.btn_add_price);
        assertEquals(add.getString(R.string.danjianotnull), toast());
        type(add, R.id.et_pricename, "免费电");
        type(add, R.id.et_price0_value, "0");
        click(add, R.id.btn_add_price);
        assertEquals(add.getString(R.string.danjiabnxydyl), toast());
        type(add, R.id.et_price0_value, "1");
        type(add, R.id.et_price0_value, "");
        click(add, R.id.btn_add_price);
        assertEquals("a cleared base leaves no stale total to send", add.getString(R.string.danjianotnull), toast());
        assertNull(lastRequest("addPrice"));

        ListView lv = list(list, R.id.lv_price_detail);
        // Deleting price 1 is refused by the server with the generic error text appended, and the
        // row and the server's price stay.
        row(lv, 0, R.id.civ_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("refused", () -> toast().equals(list.getString(R.string.shanchuchanjiashibai) + "! " + list.getString(R.string.jitacuowu)));
        assertEquals(1, lv.getCount());
        assertEquals("民用电价", price(1).getString("PriceName"));
    }

    @Test
    public void multiRateEditorChecksItsInput() {
        PriceMulAddActivity add = priceMulEditor(0, 0);
        // An empty tier is refused, and so is deleting the only tier; three adds make four tiers
        // with ll_jt_3 shown, and a fifth add is refused with the limit 4 in the message.
        click(add, R.id.btn_submit);
        dialogSays(add.getString(R.string.danjianotnull));
        click(add, R.id.ib_jt_del0);
        dialogSays(add.getString(R.string.zhishaobaoliuyigejie));
        for (int i = 0; i < 3; i++) {
            click(add, R.id.ll_jt_add);
        }
        assertEquals(View.VISIBLE, shown(add, R.id.ll_jt_3));
        click(add, R.id.ll_jt_add);
        dialogSays(add.getString(R.string.zuiduoshezhi) + 4 + add.getString(R.string.gejieti));

        // A time-of-use price with only a name and the first price is refused as bad input, and
        // addPriceMul is never sent.
        PriceMulAddActivity tou = priceMulEditor(1, 0);
        type(tou, R.id.et_pmul_nam, "峰谷二");
        type(tou, R.id.et_fg_p0, "1.2");
        click(tou, R.id.btn_submit);
        dialogSays(tou.getString(R.string.shujushurucuowu));
        assertNull(lastRequest("addPriceMul"));
    }

    @Test
    public void groupNamesMustNotBeEmpty() {
        GroupListActivity list = groups();
        row(list(list, R.id.lv_group_detail), 0, R.id.civ_edit).performClick();
        // An empty rename and a blank new name are both refused; the rename message adds "! "
        // before the reason and the add message does not, and the groups table keeps its two rows.
        answerInput("");
        waitUntil("refused", () -> toast().equals(list.getString(R.string.xiugaishibai) + "! 分组名称不能为空"));
        clickMenuItem(list.findViewById(R.id.toolbar), R.id.action_add_device);
        answerInput(" ");
        waitUntil("refused", () -> toast().equals(list.getString(R.string.xinzengqqsb) + "分组名称不能为空"));
        assertEquals(2, server.table("groups").size());
        assertEquals("A栋", ((JSONObject) server.table("groups").get(0)).getString("name"));
    }
}
