/*
 * Robolectric UI tests that drive the app's shared-cost meter screens, its charging-pile user,
 * card, QR-code and sales pages, and its freeze-meter top-up, refund and history screens against
 * the in-memory `server` that `AppTest` provides. Each test logs in, navigates by clicking views,
 * acts on the screen, then checks widgets, dialogs, toasts, the last logged request of a given
 * name and the server's JSON tables. Some tests edit those tables first, to make the server refuse
 * or to change what a screen loads. The private helpers hold the navigation and waiting steps, so
 * tests call them in screen order: open a page, let it settle, then act.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.InputType;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.FreezeHisActivity;
import com.evdavan.william.evdavan.FreezeNewUserActivity;
import com.evdavan.william.evdavan.FreezeNewUserAddActivity;
import com.evdavan.william.evdavan.FreezeNewUserBindmetActivity;
import com.evdavan.william.evdavan.FreezeNewUserCutActivity;
import com.evdavan.william.evdavan.FreezeNewUserPresellActivity;
import com.evdavan.william.evdavan.FreezeNewUserQrActivity;
import com.evdavan.william.evdavan.FreezeNewUserQrAddActivity;
import com.evdavan.william.evdavan.FreezeNewUserRfActivity;
import com.evdavan.william.evdavan.FreezeNewUserRfAddActivity;
import com.evdavan.william.evdavan.GtHisMesActivity;
import com.evdavan.william.evdavan.GtRecordActivity;
import com.evdavan.william.evdavan.GtSetActivity;
import com.evdavan.william.evdavan.GtSet_oldActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RechargeCenterActivity;
import com.evdavan.william.evdavan.RechargeSuccessActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Objects;

/** Shared costs of a shared meter, charging-pile users and freeze meters. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w480dp-h800dp")
public class ShareCostTest extends AppTest {
    /**
     * These IDs must match `MeterID` values in the server's `meters` table, because `meterRow`
     * looks them up there and fails the test when one is missing.
     */
    private static final long SHARED = 16000000003L; // 103室电表, a shared meter linked to 101室电表
    private static final long PILE = 16000000004L;   // 1号充电桩, a freeze meter, idle
    private static final long BUSY = 16000000005L;   // 2号充电桩, a freeze meter in a session

    // ---- shared costs (rows 129-132) ----

    @Test
    public void simpleSetupLinksAnotherMeterWithItsWeight() {
        // Opening this screen waits for `getPublicLink` and settles, so the rows read below are
        // already loaded.
        GtSet_oldActivity set = openSimpleSetup();
        ListView list = set.findViewById(R.id.lv_gtset);
        // The title is the `gt` string, then the meter ID, then the meter name in ASCII
        // parentheses.
        assertEquals(set.getString(R.string.gt) + SHARED + "(103室电表)", text(set, R.id.tv_gtset_meter));
        // Row 0 is the meter already linked in the server's shared-cost data, and it starts
        // checked.
        assertEquals("101室电表(16000000001)", rowText(list, 0, R.id.tv_gtset_metername));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_gtset)).isChecked());
        // The summary reads one linked meter, one in use, and a weight total of "1.00".
        assertEquals(summary(set, 1, 1, "1.00"), text(set, R.id.tv_gtset_radio));

        // Checking row 1 and giving it weight 2 raises the count to 2 and the total to 1 + 2 = 3,
        // shown as "3.00".
        row(list, 1).findViewById(R.id.cb_gtset).performClick();
        ((EditText) row(list, 1).findViewById(R.id.et_gtset_precent)).setText("2");
        // Lets the main looper run, so the text watcher on the weight field updates the summary
        // before it is read.
        idle();
        assertEquals(summary(set, 2, 2, "3.00"), text(set, R.id.tv_gtset_radio));
        // With weights 1 and 2 the "equal" box is shown unchecked.
        assertFalse(((CheckBox) set.findViewById(R.id.cb_equal)).isChecked());

        // Saving asks for confirmation first; the screen finishes only after the server accepts.
        click(set, R.id.btn_gtset_set);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("saved", set::isFinishing);
        assertEquals(set.getString(R.string.success), toast());
        // The request lists every checked row in screen order, each with inuse 1, isout 0 and its
        // weight as a decimal.
        JSONArray mts = lastRequest("setPublicLink").getJSONArray("mts");
        assertEquals("[{\"meterID\":16000000001,\"inuse\":1,\"isout\":0,\"precent\":1.0},"
                + "{\"meterID\":15000000001,\"inuse\":1,\"isout\":0,\"precent\":2.0}]", mts.toJSONString());
        // The server stored both links, so later tests that read `shared()` see two entries.
        assertEquals(2, shared().getJSONArray("link").size());

        // left before its meters come back: the screen asks nothing more
        DeviceDetailActivity detail = openMeter("owner", "owner123", SHARED);
        click(detail, R.id.ll_setPublic);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Holding the server's lock keeps it from answering, and clearing the log inside it means
        // later lookups see only requests made after this point.
        synchronized (server) { // the server answers nothing until the screen is gone
            server.log.clear();
            // `leave` closes the simple screen before the held request is answered.
            leave(next(detail, GtSet_oldActivity.class));
        }
        // The meter-list request still reaches the server after the screen is gone.
        waitForRequest("getMets2Public");
        settle();
        // No `getPublicGT` request was made once that late reply arrived.
        assertNull(lastRequest("getPublicGT"));
    }

    /**
     * The advanced screen takes wallet rows and sub-meters whose usage is taken out, and saves
     * them with `setPublicGT`.
     */
    @Test
    public void advancedSetupChargesAWalletAndTakesAMeterOffFirst() {
        DeviceDetailActivity detail = openMeter("owner", "owner123", SHARED);
        click(detail, R.id.ll_setPublic);
        // The negative button of the choice dialog opens the advanced screen; the positive one
        // opens the simple screen.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        GtSetActivity set = next(detail, GtSetActivity.class);
        ListView list = set.findViewById(R.id.lv_list);
        // The screen loads its rows with `getPublicGT`; settling lets the reply be drawn.
        waitForRequest("getPublicGT");
        settle();
        // One bound meter and a weight total of "1.00" come from the single stored link.
        assertEquals("1", text(set, R.id.tv_cnt_bind));
        assertEquals("1.00", text(set, R.id.tv_cnt_precent));
        assertEquals("101室电表(16000000001)", rowText(list, 0, R.id.et_s_cutmet));

        // `tv_add` appends a new row at position 1.
        click(set, R.id.tv_add);
        View added = row(list, 1);
        // Switching the new row to a wallet row and tapping its user field opens a picker dialog,
        // answered by `pick`.
        added.findViewById(R.id.rb_cutuser).performClick();
        added.findViewById(R.id.et_s_cutuser).performClick();
        pick("陈车主");
        // weights: whole numbers, as they are sent; the usage taken out of the shared meter: decimals
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) added.findViewById(R.id.et_precent0num)).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, ((EditText) added.findViewById(R.id.et_precent1out)).getInputType());
        ((EditText) added.findViewById(R.id.et_precent0num)).setText("2");
        idle();
        // The new weight 2 plus the existing 1 gives the total "3.00".
        assertEquals("3.00", text(set, R.id.tv_cnt_precent));

        // The sub-meter field opens a checklist dialog; position 2 in it is the 104 meter.
        click(set, R.id.et_outmet_select_meter);
        ListView meters = shownDialog().findViewById(R.id.lv_dt);
        View taken = meters.getAdapter().getView(2, null, meters);
        assertEquals("104室电表(38100000001)", ((TextView) taken.findViewById(R.id.tv_nam)).getText().toString());
        taken.findViewById(R.id.cb_ck).performClick();
        // `tv_ok` closes the checklist and writes each chosen meter into the field, ending in a
        // full-width semicolon.
        shownDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("104室电表(38100000001)；", text(set, R.id.et_outmet_select_meter));

        click(set, R.id.btn_submit);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Success is shown as an AlertDialog titled with the 设置成功 string, not as a toast, so the
        // wait compares the dialog's title.
        waitUntil("saved", () -> shownDialog() != null && set.getString(R.string.设置成功)
                .equals(String.valueOf(shadowOf((AlertDialog) shownDialog()).getTitle())));
        // Dismissing that dialog finishes the screen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(set.isFinishing());
        JSONObject sent = lastRequest("setPublicGT");
        // Link 1 is the wallet row: meterID 0, `cut_userid` 2 (the user picked as 陈车主) and weight
        // 2 as an integer.
        JSONObject wallet = sent.getJSONArray("link").getJSONObject(1);
        assertEquals(16000000001L, sent.getJSONArray("link").getJSONObject(0).getLongValue("meterID"));
        assertEquals(0, wallet.getLongValue("meterID"));
        assertEquals(2, wallet.getIntValue("cut_userid"));
        assertEquals(2, wallet.getIntValue("precent"));
        // `out` holds the IDs of the meters whose usage is taken out of the shared meter.
        assertEquals("[38100000001]", sent.getJSONArray("out").toJSONString());
        assertEquals(0, sent.getIntValue("precent_type"));
        // The server kept the wallet row, so its stored link 1 carries the same user ID.
        assertEquals(2, shared().getJSONArray("link").getJSONObject(1).getIntValue("cut_userid"));
    }

    /**
     * The history screen asks for one calendar month at a time; `openRecord` has already moved it
     * to December 2026.
     */
    @Test
    public void historyOfTheSplitsByMonth() {
        GtRecordActivity record = openRecord();
        ListView list = record.findViewById(R.id.lv_gt_record);
        // The meter ID is sent as a string, and the month as first-day and last-day dates.
        assertEquals(String.valueOf(SHARED), lastRequest("getPublicHisList").getString("meterID"));
        assertEquals("2026-12-01", lastRequest("getPublicHisList").getString("stime"));
        assertEquals("2026-12-31", lastRequest("getPublicHisList").getString("etime"));
        // Row labels are read from the adapter's view, so the unit suffix "(kWh):" is checked as
        // it is built there.
        assertEquals(record.getString(R.string.shiyongdianliang) + "(kWh):", rowText(list, 0, R.id.tv_til_useKwh));
        assertEquals("2026-12-02 00:00:00", rowText(list, 0, R.id.tv_dateNew));
        // In this row 8.0 kWh was used, 2.0 kWh was taken out by sub-meters, and the cost was
        // 4.80.
        assertEquals("8.0", rowText(list, 0, R.id.tv_useKwh));
        assertEquals("2.0", rowText(list, 0, R.id.tv_outKwh));
        assertEquals("4.80", rowText(list, 0, R.id.tv_useRmb));
        // Going back one month reloads the list; November's first row shows 10.0 kWh.
        click(record, R.id.btn_gt_record_back);
        waitUntil("November", () -> "10.0".equals(rowText(list, 0, R.id.tv_useKwh)));
        assertEquals("2026-11", text(record, R.id.btn_gt_record_date));
        // The next button returns to December and its 8.0 kWh row.
        click(record, R.id.btn_gt_record_next);
        waitUntil("December", () -> "8.0".equals(rowText(list, 0, R.id.tv_useKwh)));
    }

    @Test
    public void aSplitShowsEachMetersShareAndTheSubMetersTakenOff() {
        GtRecordActivity record = openRecord();
        ListView list = record.findViewById(R.id.lv_gt_record);
        row(list, 0).findViewById(R.id.btn_Detail).performClick();
        GtHisMesActivity split = next(record, GtHisMesActivity.class);
        ListView rows = split.findViewById(R.id.lv_gthm);
        waitUntil("split", () -> rows.getAdapter().getCount() == 2);
        // The split is requested by the row's `hisidx`, here 1.
        assertEquals(1, lastRequest("getPublicHisMes").getIntValue("hisidx"));
        assertEquals(split.getString(R.string.gongtanbiaohao) + ": " + SHARED, text(split, R.id.tv_gthm_title));
        // The total repeats the row's 4.80 between a full-width colon and the `yuan` string.
        assertEquals(split.getString(R.string.总金额) + "：4.80" + split.getString(R.string.yuan), text(split, R.id.tv_sum));
        assertEquals("102室电表", rowText(rows, 1, R.id.tv_gthm_metname));
        // Row 1 takes 50.0%, so its share is 4.80 × 0.5 = 2.40.
        assertEquals("50.0%", rowText(rows, 1, R.id.tv_precnet));
        assertEquals("2.40", rowText(rows, 1, R.id.tv_gthm_data));

        // The same history row opens the sub-meter view, which sends `getPublicHisOut` with `out`
        // set to 1.
        row(list, 0).findViewById(R.id.btn_fb).performClick();
        GtHisMesActivity subs = next(record, GtHisMesActivity.class);
        ListView subRows = subs.findViewById(R.id.lv_gthm);
        waitUntil("sub-meters", () -> subRows.getAdapter().getCount() == 1);
        assertEquals(1, lastRequest("getPublicHisOut").getIntValue("out"));
        assertEquals(subs.getString(R.string.fenbiaoxiangqing), text(subs, R.id.tv_til));
        // The sub-meter total, 2.00 kWh, matches the 2.0 kWh taken out in the history row.
        assertEquals(subs.getString(R.string.fenbiaozongshiyongdi) + "：2.00kWh", text(subs, R.id.tv_sum));
        assertEquals("104室电表", rowText(subRows, 0, R.id.tv_metname));
        assertEquals("2.00", rowText(subRows, 0, R.id.tv_uk));
    }

    /**
     * Covers the refusal paths of both setup screens and of the server, and checks that nothing is
     * sent when a check fails.
     */
    @Test
    public void sharedCostRulesAndRefusals() {
        // a wallet row is only for the advanced screen: the simple one sends the user there
        JSONObject wallet = (JSONObject) shared().getJSONArray("link").getJSONObject(0).clone();
        shared().getJSONArray("link").add(wallet.fluentPut("metId", 0).fluentPut("cut_userid", 1));
        // The charging-user table is emptied before the screens load.
        server.table("freezeUsers").clear();
        DeviceDetailActivity detail = openMeter("owner", "owner123", SHARED);
        click(detail, R.id.ll_setPublic);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        GtSet_oldActivity simple = next(detail, GtSet_oldActivity.class);
        // The simple screen sees the wallet row and shows an advice dialog instead of its list.
        waitUntil("advice", () -> simple.getString(R.string.由于设置了复杂功能所以请使用设置公摊的高级设置).equals(message()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the advice closes the simple screen.
        assertTrue(simple.isFinishing());
        // The simple screen left without requesting its links.
        assertNull("the links are not read", lastRequest("getPublicLink"));

        // the advanced screen: an empty weight, and a row charging a wallet when there is none
        click(detail, R.id.ll_setPublic);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        GtSetActivity advanced = next(detail, GtSetActivity.class);
        ListView list = advanced.findViewById(R.id.lv_list);
        waitForRequest("getPublicGT");
        settle();
        ((EditText) row(list, 0).findViewById(R.id.et_precent0num)).setText("");
        idle();
        assertFalse("clearing a weight keeps the screen", advanced.isFinishing());
        // Submitting with the empty weight shows the 请输入扣费权重 message.
        submitAdvanced(advanced, advanced.getString(R.string.请输入扣费权重));
        ((EditText) row(list, 0).findViewById(R.id.et_precent0num)).setText("1");
        // Turning row 0 into a wallet row with no user chosen gives the 未选择被扣钱包 message.
        row(list, 0).findViewById(R.id.rb_cutuser).performClick();
        submitAdvanced(advanced, advanced.getString(R.string.未选择被扣钱包));
        // Neither check let a `setPublicGT` request through.
        assertNull("nothing is sent", lastRequest("setPublicGT"));

        // the server refuses a link to a meter that is gone
        shared().getJSONArray("link").remove(1);
        // Meter 16000000001 is removed from the meter table while the link to it stays, so saving
        // refers to a meter the server no longer has.
        server.table("meters").remove(meterRow(16000000001L));
        GtSet_oldActivity set = openSimpleSetupFrom(detail);
        click(set, R.id.btn_gtset_set);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The server's reason, "仪表不存在", is shown after the `requestfailed` string in a toast.
        waitUntil("refusal", () -> (set.getString(R.string.requestfailed) + "仪表不存在").equals(toast()));
        // After the refusal the screen stays open, so the user can change the links.
        assertFalse(set.isFinishing());
    }

    @Test
    public void aSubAdminWithoutTheRightsSeesNeitherSetupNorHistory() {
        // Account 1's `personLimit` holds the rights that the meter page reads for this sub-admin.
        JSONObject limit = ((JSONObject) server.table("accounts").get(1)).getJSONObject("personLimit");
        // With `ele_setpub` at 0 the setup tile leaves the grid, while the history tile stays.
        limit.put("ele_setpub", 0);
        DeviceDetailActivity detail = openMeter("saler", "saler123", SHARED);
        assertFalse(tileShown(detail, R.id.ll_setPublic));
        assertTrue(tileShown(detail, R.id.ll_publicRcd));

        // `ele_pubhis` at 0 also removes the history tile; `ele_setpub` is still 0 from above.
        limit.put("ele_pubhis", 0);
        detail = openMeter("saler", "saler123", SHARED);
        assertFalse(tileShown(detail, R.id.ll_publicRcd));
    }

    // ---- charging-pile users (rows 133-142) ----

    @Test
    public void chargingUsersAreListedSearchedAndDeleted() {
        // The users page lists two users; the first, 刘车主, has a balance of 56.5.
        FreezeNewUserActivity users = freezePage(R.id.ll_freeze_user, FreezeNewUserActivity.class);
        ListView list = users.findViewById(R.id.lv_list);
        waitUntil("users", () -> list.getAdapter().getCount() == 2);
        assertEquals("2", text(users, R.id.tv_usercnt));
        assertEquals("刘车主", rowText(list, 0, R.id.tv_name));
        assertEquals("56.5", rowText(list, 0, R.id.tv_left));

        ((EditText) users.findViewById(R.id.et_search)).setText("陈");
        click(users, R.id.tv_search);
        waitUntil("search", () -> list.getAdapter().getCount() == 1);
        assertEquals("陈", lastRequest("freezeNew_user_list").getString("ckv"));
        assertEquals(View.VISIBLE, users.findViewById(R.id.tv_cancel).getVisibility());

        // Deleting asks for confirmation with the user's name, then reports success in a second
        // dialog.
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        assertEquals(users.getString(R.string.yonghumingcheng) + ": 陈车主\n", message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted", () -> (users.getString(R.string.shanchuchenggong) + "! ").equals(message()));
        // 陈车主 is user 2, the ID sent as `uid`.
        assertEquals(2, lastRequest("freezenew_user_delete").getIntValue("uid"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the reload the "陈" filter still applies, so no row is left.
        waitUntil("reloaded", () -> list.getAdapter().getCount() == 0);
        // Cancelling clears the filter; one user remains, and the count shows "1".
        click(users, R.id.tv_cancel);
        waitUntil("all", () -> list.getAdapter().getCount() == 1);
        assertEquals("1", text(users, R.id.tv_usercnt));

        // a user already gone is refused, and the page left before the refusal comes back shows it nowhere
        server.table("freezeUsers").clear();
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        // The confirmation is kept, and Robolectric's record of the latest dialog is reset, so any
        // dialog found later comes from the refusal.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        // The log is cleared under the server's lock, so `waitForRequest` below waits for this
        // delete only.
        synchronized (server) {
            server.log.clear();
        }
        // The delete is sent and the page is closed before the reply is handled.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        leave(users);
        waitForRequest("freezenew_user_delete");
        settle();
        // The refusal that came back after the page closed showed no dialog.
        assertNull(shownDialog());
    }

    @Test
    public void ownerTopsUpAWallet() {
        FreezeNewUserActivity users = freezePage(R.id.ll_freeze_user, FreezeNewUserActivity.class);
        ListView list = users.findViewById(R.id.lv_list);
        waitUntil("users", () -> list.getAdapter().getCount() == 2);
        row(list, 0).findViewById(R.id.tv_sell).performClick();
        // An amount of 0 is refused with the range 1~9999999 in the message.
        answer("0");
        assertEquals(users.getString(R.string.gonglvmenxianyingzai) + "1~9999999" + users.getString(R.string.zhijian) + "! ", message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        row(list, 0).findViewById(R.id.tv_sell).performClick();
        // For 50 the confirmation names the user and the amount with spaces around it, ending in a
        // full-width question mark.
        answer("50");
        assertEquals(users.getString(R.string.quedingweiyonghu) + "：刘车主," + users.getString(R.string.chongzhi) + " 50 "
                + users.getString(R.string.yuan) + "？", message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("topped up", () -> (users.getString(R.string.chongzhichenggong) + "! ").equals(message()));
        JSONObject sent = lastRequest("freezeNew_user_ownersell");
        // The request sends the user ID as `uid` and the amount as `val`.
        assertEquals(1, sent.getIntValue("uid"));
        assertEquals(50, sent.getIntValue("val"));
        // The list reloads with 56.5 + 50 = 106.5.
        waitUntil("new balance", () -> "106.5".equals(rowText(list, 0, R.id.tv_left)));
    }

    @Test
    public void chargingUserIsAddedAndEdited() {
        FreezeNewUserActivity users = freezePage(R.id.ll_freeze_user, FreezeNewUserActivity.class);
        ListView list = users.findViewById(R.id.lv_list);
        waitUntil("users", () -> list.getAdapter().getCount() == 2);
        // The toolbar's add item opens `FreezeNewUserAddActivity` in add mode.
        clickMenuItem(users.findViewById(R.id.toolbar_token), R.id.action_add_device);
        FreezeNewUserAddActivity add = next(users, FreezeNewUserAddActivity.class);
        assertEquals(add.getString(R.string.xinzengchongdianzhuangyonghu), text(add, R.id.tv_t));
        // The checks run in field order: an empty name is reported first, then an empty phone.
        submit(add, R.id.btn_submit, add.getString(R.string.yonghumingbunengweik) + "!");
        type(add, R.id.et_name, "吴车主");
        submit(add, R.id.btn_submit, add.getString(R.string.shoujihaomabunengwei) + "!");
        // 13800000202 is already in the server's users, so the server refuses with "手机号已存在".
        type(add, R.id.et_tel, "13800000202");
        click(add, R.id.btn_submit);
        waitUntil("refusal", () -> (add.getString(R.string.qingqiushibai) + "! 手机号已存在").equals(toast()));
        // A new phone number and a note let the user be added, and the screen finishes.
        type(add, R.id.et_tel, "13800000203");
        type(add, R.id.et_note, "5号车位");
        click(add, R.id.btn_submit);
        waitUntil("added", add::isFinishing);
        assertEquals(add.getString(R.string.caozuochenggong) + "! ", toast());

        // The search button with an empty field reloads the full list, so the new user appears as
        // row 2.
        click(users, R.id.tv_search);
        waitUntil("new user", () -> list.getAdapter().getCount() == 3);
        assertEquals("吴车主", rowText(list, 2, R.id.tv_name));
        // Editing opens the same activity with the edit title and the saved note filled in.
        row(list, 2).findViewById(R.id.tv_edit).performClick();
        FreezeNewUserAddActivity edit = next(users, FreezeNewUserAddActivity.class);
        assertEquals(edit.getString(R.string.xiugaichongdianzhuangyonghu), text(edit, R.id.tv_t));
        assertEquals("5号车位", text(edit, R.id.et_note));
        type(edit, R.id.et_name, "吴先生");
        click(edit, R.id.btn_submit);
        waitUntil("edited", edit::isFinishing);
        // The edit request carries the user's index, 3, as `idx`.
        assertEquals(3, lastRequest("freezenew_user_edit").getIntValue("idx"));
        click(users, R.id.tv_search);
        waitUntil("edited row", () -> "吴先生".equals(rowText(list, 2, R.id.tv_name)));
    }

    @Test
    public void pilesAreBoundToAChargingUser() {
        FreezeNewUserActivity users = freezePage(R.id.ll_freeze_user, FreezeNewUserActivity.class);
        ListView list = users.findViewById(R.id.lv_list);
        waitUntil("users", () -> list.getAdapter().getCount() == 2);
        // The bind screen lists both piles and counts the ones checked for 刘车主: one at first.
        row(list, 0).findViewById(R.id.tv_bind).performClick();
        FreezeNewUserBindmetActivity bind = next(users, FreezeNewUserBindmetActivity.class);
        ListView piles = bind.findViewById(R.id.lv);
        waitUntil("piles", () -> piles.getAdapter().getCount() == 2);
        assertEquals(bind.getString(R.string.chongdianzhuangyonghu) + ":刘车主", text(bind, R.id.tv_nam));
        assertEquals("1", text(bind, R.id.tv_cnt));
        // The pile's checkbox text is its ID, a full-width colon and its name.
        CheckBox second = row(piles, 1).findViewById(R.id.cb_nam);
        assertEquals(BUSY + "：2号充电桩", second.getText().toString());
        assertFalse(second.isChecked());
        // Checking the second pile raises the count to 2 before anything is sent.
        second.performClick();
        assertEquals("2", text(bind, R.id.tv_cnt));

        click(bind, R.id.btn_submit);
        waitUntil("saved", () -> bind.getString(R.string.shezhichenggong).equals(message()));
        // `mets` lists every checked pile in list order, the idle one before the busy one.
        assertEquals("[" + PILE + "," + BUSY + "]", lastRequest("freezenew_user_bindmet").getJSONArray("mets").toJSONString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(bind.isFinishing());
        // The server now stores both piles for user 1.
        assertEquals(2, freezeUser(1).getJSONArray("mets").size());
    }

    @Test
    public void icCardsAreListedAndDeleted() {
        // Opened from the Me page, the cards page lists every card and hides the user name header.
        FreezeNewUserRfActivity cards = freezePage(R.id.ll_freeze_rf, FreezeNewUserRfActivity.class);
        ListView list = cards.findViewById(R.id.lv);
        waitUntil("cards", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, cards.findViewById(R.id.tv_nam).getVisibility());
        assertEquals("3001001", rowText(list, 0, R.id.tv_id));
        assertEquals("刘车主", rowText(list, 0, R.id.tv_userid));
        // A card with no user shows the 未绑定 string in the user column.
        assertEquals(cards.getString(R.string.未绑定), rowText(list, 1, R.id.tv_userid));

        // Deleting row 1 confirms with the card's name, 备用卡, and sends its index 2.
        row(list, 1).findViewById(R.id.img_delete).performClick();
        assertEquals(cards.getString(R.string.IC卡) + ": 备用卡\n", message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The wait is on the server table, since the list reloads only after the reply.
        waitUntil("deleted", () -> server.table("freezeRfs").size() == 1);
        assertEquals(2, lastRequest("freezenew_rf_delete").getIntValue("idx"));
        waitUntil("reloaded", () -> list.getAdapter().getCount() == 1);
        assertEquals(cards.getString(R.string.shanchuchenggong) + "! ", toast());
    }

    @Test
    public void icCardIsAddedForAUserAndEdited() {
        FreezeNewUserActivity users = freezePage(R.id.ll_freeze_user, FreezeNewUserActivity.class);
        ListView list = users.findViewById(R.id.lv_list);
        waitUntil("users", () -> list.getAdapter().getCount() == 2);
        // Opened from a user row, the cards page is filtered by that user's ID, 1, and lists one
        // card.
        row(list, 0).findViewById(R.id.tv_ic).performClick();
        FreezeNewUserRfActivity cards = next(users, FreezeNewUserRfActivity.class);
        ListView rows = cards.findViewById(R.id.lv);
        waitUntil("the user's cards", () -> rows.getAdapter().getCount() == 1);
        assertEquals(1, lastRequest("freezeNew_rf_list").getIntValue("uid"));

        clickMenuItem(cards.findViewById(R.id.toolbar_token), R.id.action_add_device);
        FreezeNewUserRfAddActivity add = next(cards, FreezeNewUserRfAddActivity.class);
        // The add screen loads the users and preselects the one the list was filtered by.
        waitUntil("users", () -> "刘车主".equals(text(add, R.id.tv_s_user)));
        assertEquals(add.getString(R.string.新增充电桩IC卡), text(add, R.id.tv_t));
        type(add, R.id.et_rfid, "3001002");
        // After the card number, the checks ask for the card name and then the maximum transfer
        // amount.
        submit(add, R.id.btn_submit, add.getString(R.string.请输入IC卡名称) + "!");
        type(add, R.id.et_rfnam, "刘车主的新卡");
        submit(add, R.id.btn_submit, add.getString(R.string.请输入最大划拨金额) + "!");
        type(add, R.id.et_sellmax, "30");
        click(add, R.id.btn_submit);
        // 3001002 is already used, so the server refuses with "卡号已存在".
        waitUntil("refusal", () -> (add.getString(R.string.qingqiushibai) + "! 卡号已存在").equals(toast()));
        type(add, R.id.et_rfid, "3001003");
        click(add, R.id.btn_submit);
        waitUntil("added", add::isFinishing);
        // The new card is sent with `userid` 1, the user the page was opened for.
        assertEquals(1, lastRequest("freezenew_rf_add").getIntValue("userid"));

        click(cards, R.id.tv_search);
        waitUntil("new card", () -> rows.getAdapter().getCount() == 2);
        // The edit screen shows the card number but does not let it be changed.
        row(rows, 1).findViewById(R.id.img_edit).performClick();
        FreezeNewUserRfAddActivity edit = next(cards, FreezeNewUserRfAddActivity.class);
        waitUntil("users", () -> "刘车主".equals(text(edit, R.id.tv_s_user)));
        assertEquals(edit.getString(R.string.修改充电桩IC卡), text(edit, R.id.tv_t));
        assertFalse(edit.findViewById(R.id.et_rfid).isEnabled());
        assertEquals("3001003", text(edit, R.id.et_rfid));
        click(edit, R.id.tv_s_user);
        // Choosing the 不绑定 row unbinds the card: the server stores `f_userid` 0 and keeps its
        // name.
        pick(edit.getString(R.string.不绑定));
        click(edit, R.id.btn_submit);
        waitUntil("edited", edit::isFinishing);
        JSONObject card = (JSONObject) server.table("freezeRfs").get(2);
        assertEquals(0, card.getIntValue("f_userid"));
        assertEquals("刘车主的新卡", card.getString("rfnam"));
    }

    @Test
    public void chargingQrCodesAreListedAndDeleted() {
        // The codes page shows the payment kind of each row from its type: WeChat first, Alipay
        // second.
        FreezeNewUserQrActivity codes = freezePage(R.id.ll_freeze_openid, FreezeNewUserQrActivity.class);
        ListView list = codes.findViewById(R.id.lv);
        waitUntil("codes", () -> list.getAdapter().getCount() == 2);
        assertEquals(codes.getString(R.string.微信), rowText(list, 0, R.id.tv_tp));
        assertEquals(codes.getString(R.string.支付宝), rowText(list, 1, R.id.tv_tp));
        assertEquals("100", rowText(list, 0, R.id.tv_maxsell));

        // Deleting row 1 confirms with its name, and after the reload one code is left on the
        // server.
        row(list, 1).findViewById(R.id.img_delete).performClick();
        assertEquals(codes.getString(R.string.二维码) + ": 停车场支付宝\n", message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("reloaded", () -> list.getAdapter().getCount() == 1);
        assertEquals(codes.getString(R.string.shanchuchenggong) + "! ", toast());
        assertEquals(1, server.table("freezeQrs").size());
    }

    @Test
    public void chargingQrCodeIsCreatedSavedAndEdited() throws Exception {
        FreezeNewUserQrActivity codes = freezePage(R.id.ll_freeze_openid, FreezeNewUserQrActivity.class);
        ListView list = codes.findViewById(R.id.lv);
        waitUntil("codes", () -> list.getAdapter().getCount() == 2);
        clickMenuItem(codes.findViewById(R.id.toolbar_token), R.id.action_add_device);
        FreezeNewUserQrAddActivity add = next(codes, FreezeNewUserQrAddActivity.class);
        // In add mode the user defaults to 不绑定 and the payment-type row is hidden.
        waitUntil("users", () -> add.getString(R.string.不绑定).equals(text(add, R.id.tv_s_user)));
        assertEquals(View.GONE, add.findViewById(R.id.ll_tp).getVisibility());
        type(add, R.id.et_qrnam, "陈车主微信");
        // The name is checked first, then the maximum transfer amount.
        submit(add, R.id.btn_submit, add.getString(R.string.请输入最大划拨金额) + "!");
        type(add, R.id.et_sellmax, "80");
        click(add, R.id.tv_s_user);
        pick("陈车主");
        // Submitting with user 2 fetches a code: the form hides and the QR image shows.
        click(add, R.id.btn_submit);
        waitUntil("code", () -> add.findViewById(R.id.ll_qr).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.findViewById(R.id.ll_body).getVisibility());
        assertEquals(2, lastRequest("freezenew_openid_getqr").getIntValue("userid"));
        // The image is decoded back to text: the server's base URL with `/openid?qr=3`.
        assertEquals(server.baseUrl() + "/openid?qr=3", decode((ImageView) add.findViewById(R.id.img_qr)));

        // `btn_load` saves the image into the external Pictures folder, and exactly one file is
        // found there.
        click(add, R.id.btn_load);
        assertEquals(add.getString(R.string.baocunchenggong), toast());
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        assertEquals(1, Objects.requireNonNull(pictures.list()).length);

        click(codes, R.id.tv_search);
        waitUntil("new code", () -> list.getAdapter().getCount() == 3);
        assertEquals("陈车主", rowText(list, 2, R.id.tv_userid));
        // Editing row 2 shows the bound user and the WeChat type; only the maximum amount is
        // changed here.
        row(list, 2).findViewById(R.id.img_edit).performClick();
        FreezeNewUserQrAddActivity edit = next(codes, FreezeNewUserQrAddActivity.class);
        waitUntil("users", () -> "陈车主".equals(text(edit, R.id.tv_s_user)));
        assertEquals(edit.getString(R.string.修改充电桩二维码), text(edit, R.id.tv_t));
        assertEquals(edit.getString(R.string.微信), text(edit, R.id.tv_tp));
        type(edit, R.id.et_sellmax, "60");
        click(edit, R.id.btn_submit);
        waitUntil("edited", edit::isFinishing);
        assertEquals(edit.getString(R.string.caozuochenggong) + "! ", toast());
        // The server stores the new maximum as the string "60".
        assertEquals("60", ((JSONObject) server.table("freezeQrs").get(2)).getString("maxsell"));
    }

    @Test
    public void presaleListIsSearched() {
        // The presale page lists top-ups with the payer's name, amount and payment kind.
        FreezeNewUserPresellActivity sales = freezePage(R.id.ll_freeze_presell, FreezeNewUserPresellActivity.class);
        ListView list = sales.findViewById(R.id.lv);
        waitUntil("top-ups", () -> list.getAdapter().getCount() == 2);
        assertEquals("刘车主", rowText(list, 0, R.id.tv_name));
        assertEquals("50.0", rowText(list, 0, R.id.tv_fee));
        assertEquals(sales.getString(R.string.微信充值), rowText(list, 0, R.id.tv_payby));
        assertEquals(sales.getString(R.string.支付宝充值), rowText(list, 1, R.id.tv_payby));

        ((EditText) sales.findViewById(R.id.et_search)).setText("陈");
        click(sales, R.id.tv_search);
        waitUntil("search", () -> list.getAdapter().getCount() == 1);
        assertEquals("陈车主", rowText(list, 0, R.id.tv_name));
    }

    @Test
    public void walletSalesByMonthOfStartOrEnd() {
        FreezeNewUserCutActivity sales = freezePage(R.id.ll_freeze_usercut, FreezeNewUserCutActivity.class);
        ListView list = sales.findViewById(R.id.lv_log);
        // The wallet-sales screen is moved back to December 2026, then its rows are awaited.
        toMonth(sales, R.id.btn_dt, R.id.btn_dt_back, "2026-12");
        waitUntil("December", () -> list.getAdapter().getCount() == 2);
        JSONObject sent = lastRequest("getWalletSellHis");
        assertEquals("2026-12-01", sent.getString("st"));
        assertEquals("2026-12-31", sent.getString("et"));
        // `dttp` 1 is sent while the list is selected by start time, together with the month's
        // first and last dates.
        assertEquals(1, sent.getIntValue("dttp"));
        // A row's payment text joins the user, the way they paid (card with number, or scan) and
        // the 扣余额 string.
        assertEquals(sales.getString(R.string.用户) + "(刘车主)" + sales.getString(R.string.刷卡) + "(3001001)"
                + sales.getString(R.string.扣余额), rowText(list, 0, R.id.tv_payby));
        assertEquals(sales.getString(R.string.用户) + "(陈车主)" + sales.getString(R.string.扫码)
                + sales.getString(R.string.扣余额), rowText(list, 1, R.id.tv_payby));

        // `btn_et` switches the selection to end time (`dttp` 2), which brings in a third row.
        click(sales, R.id.btn_et);
        waitUntil("by end", () -> list.getAdapter().getCount() == 3);
        assertEquals(2, lastRequest("getWalletSellHis").getIntValue("dttp"));
        // That row is a shared-cost deduction: amount -3.2 and no price, shown as "-".
        assertEquals(sales.getString(R.string.用户) + "(刘车主)" + sales.getString(R.string.公摊扣费), rowText(list, 2, R.id.tv_payby));
        assertEquals("-3.2", rowText(list, 2, R.id.tv_fee));
        assertEquals("-", rowText(list, 2, R.id.tv_price));
    }

    @Test
    public void onlyOwnersSeeTheChargingPileMenu() {
        // The `saler` account's Me page hides the charging-pile group.
        HomePageActivity home = login("saler", "saler123");
        click(home, R.id.navigation_person);
        PersonPageActivity me = next(home, PersonPageActivity.class);
        assertEquals(View.GONE, me.findViewById(R.id.ll_freezenew).getVisibility());
    }

    // ---- freeze meters (rows 143-145) ----

    @Test
    public void endingASessionRefundsWhatIsLeft() {
        // A meter in a session shows the end-session tile instead of the top-up tile.
        DeviceDetailActivity detail = openMeter("owner", "owner123", BUSY);
        assertTrue(tileShown(detail, R.id.ll_clear_freeze));
        assertFalse(tileShown(detail, R.id.ll_recharge));
        click(detail, R.id.ll_clear_freeze);
        // Ending asks for confirmation with the `sftk` message.
        assertEquals(detail.getString(R.string.sftk), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The refund screen opens with the refund title and its bill passed as JSON in the
        // `billData` extra.
        RechargeSuccessActivity done = waitForNext(detail, RechargeSuccessActivity.class);
        assertEquals(String.valueOf(BUSY), lastRequest("freezeClear").getString("MetID"));
        assertEquals(done.getString(R.string.gongxituikuanchenggo) + "!", text(done, R.id.tv_rcok));
        JSONObject bill = JSONObject.parseObject(done.getIntent().getStringExtra("billData"));
        // 7.50 is refunded; the server sets `st` to 0 and stores "12.50" in the session row at
        // index 2.
        assertEquals("7.50", bill.getString("money"));
        assertEquals(0, meterRow(BUSY).getIntValue("st"));
        JSONObject session = (JSONObject) server.table("freezeHis").get(2);
        assertEquals("12.50", session.getString("e"));

        // After a refresh the tiles follow the new idle state.
        refresh(detail);
        assertTrue("idle again: top-up instead of ending", tileShown(detail, R.id.ll_recharge));
        assertFalse(tileShown(detail, R.id.ll_clear_freeze));
    }

    @Test
    public void sessionHistoryOfAFreezeMeterByMonth() {
        DeviceDetailActivity detail = openMeter("owner", "owner123", PILE);
        click(detail, R.id.ll_freezeHis);
        FreezeHisActivity his = next(detail, FreezeHisActivity.class);
        ListView list = his.findViewById(R.id.lv_operate_record);
        // The history is requested by meter ID and month start; December has one session.
        toMonth(his, R.id.btn_operate_record_date, R.id.btn_operate_record_back, "2026-12");
        waitUntil("December", () -> list.getAdapter().getCount() == 1);
        JSONObject sent = lastRequest("freezeHis");
        assertEquals(String.valueOf(PILE), sent.getString("meterID"));
        assertEquals("2026-12-01", sent.getString("st"));
        assertEquals(his.getString(R.string.fangdongchongzhi), rowText(list, 0, R.id.tv_payby));
        // The price shows its parts, base 0.6 plus shared fee 0.05, giving 0.65.
        assertEquals("0.65(=" + his.getString(R.string.基础价) + ":0.6 + 公摊费:0.05 )", rowText(list, 0, R.id.tv_price));
        assertEquals("5.20", rowText(list, 0, R.id.tv_xfje));
        // Going back a month shows a November session paid by WeChat.
        click(his, R.id.btn_operate_record_back);
        waitUntil("November", () -> his.getString(R.string.weixinchongzhi).equals(rowText(list, 0, R.id.tv_payby)));
    }

    @Test
    public void topUpOfAnIdleFreezeMeterStartsASession() {
        // An idle meter offers top-up and not end-session.
        DeviceDetailActivity detail = openMeter("owner", "owner123", PILE);
        assertTrue(tileShown(detail, R.id.ll_recharge));
        assertFalse(tileShown(detail, R.id.ll_clear_freeze));
        click(detail, R.id.ll_recharge);
        RechargeCenterActivity recharge = next(detail, RechargeCenterActivity.class);
        // Settling lets the recharge screen load before the button's visibility is read.
        settle();
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.btn_recharge).getVisibility());
        type(recharge, R.id.et_rm, "20");
        click(recharge, R.id.btn_recharge);
        // The top-up shows a weak-signal notice that must be accepted before the request goes out.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // the weak-signal notice
        RechargeSuccessActivity done = waitForNext(recharge, RechargeSuccessActivity.class);
        // A freeze meter is topped up with `freezeSell`, carrying money "20.00" and energy "33.3";
        // no `sellKwh` request is made.
        JSONObject sent = lastRequest("freezeSell");
        assertEquals(String.valueOf(PILE), sent.getString("metid"));
        assertEquals("20.00", sent.getString("sellMoney"));
        assertEquals("33.3", sent.getString("sellKwh"));
        assertNull(lastRequest("sellKwh"));
        assertEquals(done.getString(R.string.gongxichongzhichengg) + "!", text(done, R.id.tv_rcok));
        // The server starts the session: `st` becomes 1 and "33.3" kWh is enabled.
        assertEquals(1, meterRow(PILE).getIntValue("st"));
        assertEquals("33.3", meterRow(PILE).getString("s_enablekwh"));
    }

    @Test
    public void aFreezeMeterRefusesATopUpInASessionAndAnEndWithoutOne() {
        DeviceDetailActivity detail = openMeter("owner", "owner123", BUSY);
        // The page still shows the end tile, but the server now sees the meter as idle.
        meterRow(BUSY).put("st", 0);
        click(detail, R.id.ll_clear_freeze);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The refusal "设备未在使用中" comes after the `dianliangqinglingqin` string in a dialog.
        waitUntil("refusal", () -> (detail.getString(R.string.dianliangqinglingqin) + "! 设备未在使用中").equals(message()));

        DeviceDetailActivity pile = openMeter("owner", "owner123", PILE);
        click(pile, R.id.ll_recharge);
        RechargeCenterActivity recharge = next(pile, RechargeCenterActivity.class);
        // The pile is marked busy after the recharge screen opened, so the top-up is refused with
        // "设备正在使用中".
        meterRow(PILE).put("st", 1);
        type(recharge, R.id.et_rm, "20");
        click(recharge, R.id.btn_recharge);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("refusal", () -> (recharge.getString(R.string.chongzhishibai) + "! 设备正在使用中").equals(message()));
    }

    // ---- helpers ----


    /** Logs in, opens the electricity list from home, the tab of the meter's kind and its row; waits until its status is read. */
    private DeviceDetailActivity openMeter(String account, String psw, long id) {
        // Logs in with the given account; each call starts again from the home screen.
        HomePageActivity home = login(account, psw);
        click(home, R.id.ll_tomet);
        DevicePageActivity page = next(home, DevicePageActivity.class);
        ExpandableListView groups = page.findViewById(R.id.exlist_lol);
        // The list counts as loaded once the expandable list has an adapter.
        waitUntil("meter list", () -> groups.getExpandableListAdapter() != null);
        settle();
        // `meterModel` 0 stays on the first tab, 1 clicks the `ll_device_back` tab, and any other
        // value clicks the freeze tab.
        int model = meterRow(id).getIntValue("meterModel");
        if (model != 0) {
            // A tab switch is seen by the list getting a new adapter object, so the old one is
            // kept to compare.
            ExpandableListAdapter before = groups.getExpandableListAdapter();
            click(page, model == 1 ? R.id.ll_device_back : R.id.ll_device_freeze);
            waitUntil("tab", () -> groups.getExpandableListAdapter() != before);
        }
        return openMeterRow(page, id);
    }

    /** Opens the shared meter's history from its tile, at December 2026. */
    private GtRecordActivity openRecord() {
        // Opens as the owner and goes through the history tile.
        DeviceDetailActivity detail = openMeter("owner", "owner123", SHARED);
        click(detail, R.id.ll_publicRcd);
        GtRecordActivity record = next(detail, GtRecordActivity.class);
        ListView list = record.findViewById(R.id.lv_gt_record);
        // The month screen starts later than December 2026 or at it; `toMonth` steps back to it,
        // and the single December row is awaited.
        toMonth(record, R.id.btn_gt_record_date, R.id.btn_gt_record_back, "2026-12");
        waitUntil("December", () -> list.getAdapter().getCount() == 1);
        return record;
    }

    /**
     * Opens the simple screen as the owner from a new meter page.
     */
    private GtSet_oldActivity openSimpleSetup() {
        return openSimpleSetupFrom(openMeter("owner", "owner123", SHARED));
    }

    /** Opens the simple shared-cost screen from the meter's tile and waits until its three loads are shown. */
    private GtSet_oldActivity openSimpleSetupFrom(DeviceDetailActivity detail) {
        // The tile first shows the choice dialog between the simple and advanced screens; its
        // message is checked before choosing.
        click(detail, R.id.ll_setPublic);
        assertEquals(detail.getString(R.string.简单设置页面简单方便设置高级设置页面复杂但功能更全), message());
        // The positive button picks the simple screen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        GtSet_oldActivity set = next(detail, GtSet_oldActivity.class);
        waitForRequest("getPublicLink");
        settle();
        return set;
    }

    /**
     * Builds the simple screen's summary text from the linked count, the in-use count and the
     * weight total, in the screen's format.
     */
    private static String summary(Activity a, int linked, int used, String weights) {
        return a.getString(R.string.xzbs) + linked + ", " + a.getString(R.string.usecnt) + ":" + used + ", "
                + a.getString(R.string.quanzhongcnt) + ":" + weights;
    }

    /**
     * Submits, accepts the confirmation, checks the message of the dialog that follows, then
     * dismisses it.
     */
    private static void submitAdvanced(GtSetActivity set, String problem) {
        click(set, R.id.btn_submit);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(problem, message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Logs in as the owner and opens a row of the charging-pile group of the Me page. */
    private <T extends Activity> T freezePage(int rowId, Class<T> type) {
        // Always logs in as the owner, whose Me page shows the charging-pile group.
        HomePageActivity home = login("owner", "owner123");
        click(home, R.id.navigation_person);
        PersonPageActivity me = next(home, PersonPageActivity.class);
        click(me, rowId);
        T page = next(me, type);
        // Settling lets the page's first load be drawn before the test reads it.
        settle();
        return page;
    }

    /** Steps a month screen back until its label shows the month. */
    private static void toMonth(Activity a, int label, int back, String month) {
        // Labels are "yyyy-MM" strings, so string order matches month order:
        // "2027-01".compareTo("2026-12") > 0 gives one step back. The loop only steps back, so a
        // label already earlier than the target is left as it is.
        settle();
        while (text(a, label).compareTo(month) > 0) {
            click(a, back);
        }
        settle();
    }

    private static void refresh(DeviceDetailActivity detail) {
        // The earlier load toast is cleared, so only a new `jiazaiwanc` toast after the refresh
        // ends the wait.
        ShadowToast.reset();
        clickMenuItem(detail.findViewById(R.id.toolbar), R.id.action_refresh);
        waitUntil("status read", () -> detail.getString(R.string.jiazaiwanc).equals(toast()));
    }

    private static boolean tileShown(DeviceDetailActivity detail, int id) {
        // Tiles the page doesn't offer are absent from the grid, so membership is checked with
        // `indexOfChild`, which gives -1 for a view that isn't a child.
        GridLayout grid = detail.findViewById(R.id.gv_doMore);
        return grid.indexOfChild(detail.findViewById(id)) >= 0;
    }

    /** Presses a button that should stop at a check, expecting its toast. */
    private static void submit(Activity a, int button, String expected) {
        // The check shows a toast, read at once without waiting, so it must be shown during the
        // click.
        click(a, button);
        assertEquals(expected, toast());
    }

    /** Types into the one field of the showing dialog and presses its positive button. */
    private static void answer(String value) {
        // Searches the dialog's window depth-first for the first `EditText`, so the dialog must
        // have exactly one field for this to hit the right one.
        find(shownDialog().getWindow().getDecorView(), EditText.class).setText(value);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the row showing the label in the showing picker (SearchSpinner). */
    private static void pick(String label) {
        // Idling first lets the picker dialog show and fill its list.
        idle();
        ListView rows = shownDialog().findViewById(R.id.lv_dt);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by the `String.valueOf` of their adapter item; the first exact
            // match is clicked.
            if (label.equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                clickItem(rows, i);
                return;
            }
        }
        // Fails the test when no row carries the label.
        throw new AssertionError("no row " + label);
    }

    private static String decode(ImageView image) throws Exception {
        // The image must hold a `BitmapDrawable`; its ARGB pixels are copied row by row into one
        // array, with the width as the stride.
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // zxing binarizes the pixels and reads the QR code; it throws when none is found, which
        // fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Checks the root before its children, so the first match in depth-first, pre-order wins;
        // null if there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String message() {
        // Gives "" when no dialog is showing or the dialog is not an AlertDialog, so waits that
        // compare messages just keep polling.
        return shownDialog() instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage()) : "";
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter with no view to reuse, so it is not the view on
        // screen; clicks on it still reach listeners the adapter sets up.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static JSONObject meterRow(long id) {
        // Finds the first meter row whose `MeterID` equals the ID, failing the test if none does;
        // the returned object is the table's own, so edits to it change what the server answers.
        return (JSONObject) server.table("meters").stream()
                .filter(m -> ((JSONObject) m).getLongValue("MeterID") == id).findFirst().orElseThrow(AssertionError::new);
    }

    private static JSONObject shared() {
        // The first row of `publics` is the shared meter's record, read and edited in place by the
        // tests.
        return (JSONObject) server.table("publics").get(0);
    }

    private static JSONObject freezeUser(int idx) {
        // Finds a charging user by `idx`, failing the test when that user is missing.
        return (JSONObject) server.table("freezeUsers").stream()
                .filter(u -> ((JSONObject) u).getIntValue("idx") == idx).findFirst().orElseThrow(AssertionError::new);
    }
}
