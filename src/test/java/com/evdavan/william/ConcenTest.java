package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.ConcenAdddifmetActivity;
import com.evdavan.william.evdavan.ConcenDifmetlogActivity;
import com.evdavan.william.evdavan.ConcenListActivity;
import com.evdavan.william.evdavan.ConcenSetActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Concentrators, the meters they read, meters under a collecting one, its log. */
public class ConcenTest extends AppTest {

    /** Log-in marks the push id as sent for the whole JVM; later test classes expect it unsent. */
    /** Logs in and opens the "me" tab. */
    private PersonPageActivity person(String name, String psw) {
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_person);
        // Selecting the person item of the bottom navigation makes home start PersonPageActivity,
        // which waitForNext opens once it is started.
        return waitForNext(home, PersonPageActivity.class);
    }

    /** The concentrator list as the owner reaches it, loaded. */
    private ConcenListActivity concens() {
        PersonPageActivity person = person("owner", "owner123");
        click(person, R.id.ll_concen);
        ConcenListActivity list = next(person, ConcenListActivity.class);
        // settle waits until the list request is answered and handled, so the count label below is
        // read after the load and not before it.
        settle();
        // The owner seed account reaches two concentrators; later tests rely on row 0 being the
        // RS485 one and row 1 the collecting one.
        assertEquals("2", text(list, R.id.tv_usercnt));
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Row of a list as the adapter shows it; clicks on its views go where a tap goes. */
    private static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build the row from its current data.
        // A test that needs fresh content after a reload calls row again rather than keeping an
        // older view.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(View row, int id) {
        // Time is moved past one second first, as in AppTest.click, so the click on a row's child
        // is not dropped as too close to the previous click.
        pass(1100);
        row.findViewById(id).performClick();
        idle();
    }

    private static String dialogMessage() {
        // The last showing dialog must be an AlertDialog or the cast throws. Waits that may run
        // while another kind of dialog shows check for AlertDialog before calling this.
        return shadowOf((AlertDialog) shownDialog()).getMessage().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The view of the showing dialog. */
    private static View dialogView() {
        return shownDialog().getWindow().getDecorView();
    }

    private static JSONObject concen(String id) {
        return server.table("concens").stream().map(o -> (JSONObject) o).filter(o -> id.equals(o.getString("i"))).findFirst().orElse(null);
    }

    @Test
    public void listSearchAndViewConcentrators() {
        ConcenListActivity list = concens();
        ListView lv = list.findViewById(R.id.lv_concen_detail);
        View first = row(lv, 0);
        assertEquals("1号楼集中器", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(list.getString(R.string.online), ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(list.getString(R.string.RS485通讯), ((TextView) first.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_diflog).getVisibility());

        ((EditText) list.findViewById(R.id.et_search)).setText("集采");
        // The search text goes out as ckv in getConcensList. In the seed data one concentrator
        // matches, so the count label turning to 1 shows the reloaded list was applied.
        click(list, R.id.tv_search);
        waitUntil("search", () -> text(list, R.id.tv_usercnt).equals("1"));
        assertEquals("集采", lastRequest("getConcensList").getString("ckv"));
        assertEquals("10700000021", ((TextView) row(lv, 0).findViewById(R.id.tv_metid)).getText().toString());

        View r = row(lv, 0);
        // The same row view is kept across both taps. Tapping ll_main makes ll_more visible, and
        // the tv_msg tap on that row opens an alert whose message carries the concentrator's name
        // and a second identifier.
        tap(r, R.id.ll_main);
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_more).getVisibility());
        tap(r, R.id.tv_msg);
        assertTrue(dialogMessage().contains("2号楼集采器"));
        assertTrue(dialogMessage().contains("860000000000021"));
    }

    @Test
    public void addByScanEditAndDeleteAConcentrator() {
        ConcenListActivity list = concens();
        // The camera and storage permissions are granted up front. The QR button's press can then
        // go straight to starting the scanner, which the next line expects as an activity started
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        clickMenuItem(list.findViewById(R.id.toolbar_token), R.id.action_add_device);
        View form = dialogView();
        tap(form, R.id.btn_qr);
        // The scanner runs as a separate activity. The intent the list started for a result is
        // opened, the scanner's text field gets the code and its first Button is pressed. Its
        // result code and intent are then handed back with receiveResult, which fills the form's
        // id field.
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        CaptureActivity capture = open(scan);
        EditText code = find(capture.getWindow().getDecorView(), EditText.class);
        code.setText("10200000031");
        find(capture.getWindow().getDecorView(), android.widget.Button.class).performClick();
        shadowOf(list).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("10200000031", ((EditText) form.findViewById(R.id.edit_id)).getText().toString());
        type(form, R.id.edit_name, "3号楼集中器");
        type(form, R.id.edit_note, "三楼");
        // Saving sends concenAdd with the id as cI and the name as cN. The list then reloads to
        // three rows, and the confirming alert's message starts with the tianjiajizhongqichen
        // string.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        JSONObject sent = waitForRequest("concenAdd");
        assertEquals("10200000031", sent.getString("cI"));
        assertEquals("3号楼集中器", sent.getString("cN"));
        ListView lv = list.findViewById(R.id.lv_concen_detail);
        waitUntil("reloaded", () -> text(list, R.id.tv_usercnt).equals("3"));
        assertTrue(dialogMessage().startsWith(list.getString(R.string.tianjiajizhongqichen)));
        // The added concentrator is listed third, and its type shows the LoRa通讯 string.
        assertEquals(list.getString(R.string.LoRa通讯), ((TextView) row(lv, 2).findViewById(R.id.tv_type)).getText().toString());

        tap(row(lv, 2), R.id.tv_edit);
        // Editing an existing concentrator opens the same form with the id field disabled, so the
        // id cannot be changed from it.
        assertFalse(dialogView().findViewById(R.id.edit_id).isEnabled());
        type(dialogView(), R.id.edit_name, "3号楼东集中器");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The row is rebuilt inside the wait, because a row view built earlier would keep showing
        // the old name.
        waitUntil("edited", () -> "3号楼东集中器".equals(((TextView) row(lv, 2).findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("3号楼东集中器", concen("10200000031").getString("n"));

        tap(row(lv, 2), R.id.tv_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted", () -> text(list, R.id.tv_usercnt).equals("2"));
        // concenDelete carries the ids as a JSON array written into a string, here with the one id
        // deleted.
        assertEquals("[\"10200000031\"]", lastRequest("concenDelete").getString("id"));
        assertNull(concen("10200000031"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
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

    @Test
    public void downloadMetersToAConcentrator() {
        ConcenListActivity list = concens();
        ListView lv = list.findViewById(R.id.lv_concen_detail);
        tap(row(lv, 0), R.id.tv_bind);
        ConcenSetActivity set = next(list, ConcenSetActivity.class);
        // Binding opens ConcenSetActivity for the first concentrator. Its count label holds 1 once
        // the meter list has loaded, and the request's cid names that concentrator.
        waitUntil("meters", () -> text(set, R.id.tv_concenset_cnt).contains(" 1 "));
        assertEquals("10100000011", waitForRequest("getMetForConcens").getString("cid"));
        ListView meters = set.findViewById(R.id.lv_concenset);
        assertEquals(10, meters.getAdapter().getCount());
        assertEquals(set.getString(R.string.zaixian) + " (" + set.getString(R.string.tongdian) + ") ",
                ((TextView) row(meters, 0).findViewById(R.id.tv_stu)).getText().toString());
        View second = row(meters, 1);
        assertTrue(((TextView) second.findViewById(R.id.tv_metername)).getText().toString().startsWith("16000000002"));
        ((CheckBox) second.findViewById(R.id.cb_concenset)).setChecked(true);
        assertTrue(text(set, R.id.tv_concenset_cnt).contains(" 2 "));

        click(set, R.id.btnSubmit);
        JSONObject sent = waitForRequest("setMetToConcens");
        // s lists every checked meter id in row order: the one checked at load and the one just
        // ticked. The server then holds two concenMeters rows.
        assertEquals("[16000000001,16000000002]", sent.getString("s"));
        // The instanceof check comes first, so dialogMessage's cast is only tried while an
        // AlertDialog is the last showing dialog.
        waitUntil("done", () -> shownDialog() instanceof AlertDialog && set.getString(R.string.xgcg).equals(dialogMessage()));
        assertEquals(2, server.table("concenMeters").size());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Closing the xgcg alert with its positive button finishes the screen.
        assertTrue(set.isFinishing());
    }

    @Test
    public void addAMeterUnderACollectingConcentrator() {
        ConcenListActivity list = concens();
        ListView lv = list.findViewById(R.id.lv_concen_detail);
        tap(row(lv, 1), R.id.tv_bind);
        ConcenSetActivity set = next(list, ConcenSetActivity.class);
        // The second concentrator is the collecting one. Its ConcenSetActivity shows
        // ll_difmetwarm, and its toolbar's add item opens ConcenAdddifmetActivity.
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_difmetwarm).getVisibility());
        clickMenuItem(set.findViewById(R.id.toolbar), R.id.action_add_device);
        ConcenAdddifmetActivity add = next(set, ConcenAdddifmetActivity.class);
        // The price label containing the du string marks the price list as loaded. The
        // concentrator id field is prefilled with the collecting concentrator's id.
        waitUntil("prices", () -> text(add, R.id.tv_s_price).contains(add.getString(R.string.du)));
        assertEquals("10700000021", text(add, R.id.et_conid));
        View root = add.getWindow().getDecorView();
        type(root, R.id.et_difid, "88005678");
        type(root, R.id.et_nam, "4楼电表");
        type(root, R.id.et_warm, "5");
        type(root, R.id.et_tel, "13900000000");
        click(add, R.id.btn_submit);
        JSONObject sent = waitForRequest("concenAdddifmet");
        // The price choice was left untouched and goes out as priceid 1. The warning value typed
        // as 5 is sent as the string warmKwh.
        assertEquals(1, sent.getIntValue("priceid"));
        assertEquals("5", sent.getString("warmKwh"));
        // The server assigns the new meter's id, which the success alert carries. Closing that
        // alert finishes the add screen.
        waitUntil("added", () -> shownDialog() != null && dialogMessage().contains("20750000002"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());

        tap(row(lv, 1), R.id.tv_bind);
        ConcenSetActivity again = next(list, ConcenSetActivity.class);
        // Opening bind again on the same list row shows a count of 1, and the first row names the
        // new meter as its id, a full-width colon and the typed name.
        waitUntil("new meter", () -> text(again, R.id.tv_concenset_cnt).contains(" 1 "));
        assertTrue(((TextView) row(again.findViewById(R.id.lv_concenset), 0).findViewById(R.id.tv_metername)).getText().toString()
                .equals("20750000002：4楼电表"));
    }

    @Test
    public void meterLogOfCollectingConcentrators() {
        ConcenListActivity list = concens();
        click(list, R.id.tv_diflog);
        ConcenDifmetlogActivity log = next(list, ConcenDifmetlogActivity.class);
        ListView lv = log.findViewById(R.id.listView);
        // settle waits for the log request to finish; the seed data gives two entries, and the
        // second is of the 删除 type for the meter checked below.
        settle();
        assertEquals(2, lv.getAdapter().getCount());
        View second = row(lv, 1);
        assertEquals(log.getString(R.string.删除), ((TextView) second.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("20750000001", ((TextView) second.findViewById(R.id.tv_mid)).getText().toString());

        ((EditText) log.findViewById(R.id.et_search)).setText("nothing");
        click(log, R.id.tv_search);
        // A search text that no entry matches empties the list, and the text goes out as ckv in
        // metConcenDifmetlog.
        waitUntil("search", () -> lv.getAdapter().getCount() == 0);
        assertEquals("nothing", lastRequest("metConcenDifmetlog").getString("ckv"));
    }

    @Test
    public void concentratorsFollowAccountTypeAndRights() {
        // For the tenant account the me tab hides ll_concen entirely.
        assertEquals(View.GONE, person("tenant", "tenant123").findViewById(R.id.ll_concen).getVisibility());

        // Rights come from the saler account's personLimit in the server's table, edited here
        // before each log-in reads it. With ele_add at 0, the list's toolbar has no menu items.
        // With ele_edit also at 0, the entry on the me tab is gone.
        JSONObject limit = salerAccount().getJSONObject("personLimit");
        limit.put("ele_add", 0);
        PersonPageActivity person = person("saler", "saler123");
        click(person, R.id.ll_concen);
        ConcenListActivity list = next(person, ConcenListActivity.class);
        assertEquals(0, ((Toolbar) list.findViewById(R.id.toolbar_token)).getMenu().size());

        limit.put("ele_edit", 0);
        assertEquals(View.GONE, person("saler", "saler123").findViewById(R.id.ll_concen).getVisibility());
    }

    private static JSONObject salerAccount() {
        // get() throws if the seed data holds no account with LoginID saler.
        return server.table("accounts").stream().map(o -> (JSONObject) o).filter(o -> "saler".equals(o.getString("LoginID"))).findFirst().get();
    }

    @Test
    public void concentratorFormChecksIdAndNameAndShowsRefusals() {
        ConcenListActivity list = concens();
        clickMenuItem(list.findViewById(R.id.toolbar_token), R.id.action_add_device);
        AlertDialog form = (AlertDialog) shownDialog();
        // Each case pairs an id and a name with the expected alert: a valid id with an empty name,
        // an id that is too short, and a named id beginning with 20. The third message is built
        // from two strings with 10 between them.
        String[][] cases = {
                {"10100000099", "", list.getString(R.string.jizhongqimingchenshu)},
                {"101", "", list.getString(R.string.jizhongqihaochangdus)},
                {"20100000099", "新", list.getString(R.string.jizhongqihaoshi) + "10" + list.getString(R.string.kaitoudexuhao)}};
        for (String[] c : cases) {
            type(form.getWindow().getDecorView(), R.id.edit_id, c[0]);
            type(form.getWindow().getDecorView(), R.id.edit_name, c[1]);
            // The positive button is pressed on the form itself rather than through
            // clickDialogButton. After the first case the last showing dialog is the error alert
            // over the form, not the form.
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(c[2], dialogMessage());
            assertTrue("the form stays open", form.isShowing());
        }
        // None of the refused cases reached the server.
        assertNull(lastRequest("concenAdd"));

        // Only the id changes: the name typed in the last case is still in its field. The id is
        // already stored, so the server refuses it, and the alert joins the tianjiajizhongqiqing
        // string, "! " and the server's reason.
        type(form.getWindow().getDecorView(), R.id.edit_id, "10100000011");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("refusal", () -> dialogMessage().contains("已被添加"));
        assertEquals(list.getString(R.string.tianjiajizhongqiqing) + "! 集中器10100000011已被添加", dialogMessage());

        ListView lv = list.findViewById(R.id.lv_concen_detail);
        tap(row(lv, 1), R.id.tv_delete);
        // The concentrator is removed from the server's table after the confirm alert opens but
        // before it is confirmed. The delete request then meets a missing row, and the alert shows
        // the shanchujizhongqishib string with the server's reason.
        server.table("concens").remove(concen("10700000021"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("refusal", () -> dialogMessage().contains("不存在"));
        assertEquals(list.getString(R.string.shanchujizhongqishib) + "! 集中器10700000021不存在", dialogMessage());
    }

    @Test
    public void meterFormChecksFieldsAndFollowsTypeAndModel() {
        ConcenListActivity list = concens();
        tap(row(list.findViewById(R.id.lv_concen_detail), 1), R.id.tv_bind);
        ConcenSetActivity set = next(list, ConcenSetActivity.class);
        clickMenuItem(set.findViewById(R.id.toolbar), R.id.action_add_device);
        ConcenAdddifmetActivity add = next(set, ConcenAdddifmetActivity.class);
        settle();
        View root = add.getWindow().getDecorView();
        // Each round presses submit with the remaining fields empty and expects the alert for the
        // first empty one, then fills that field with 1. Ids and strings are looked up by name
        // through getIdentifier, so the array's order is the order in which the form checks
        // fields.
        String[][] cases = {{"et_difid", "meternotnull"}, {"et_nam", "dbmcbnwk"}, {"et_tel", "sjhmbnwk"}, {"et_warm", "gjlbnwk"}};
        for (String[] c : cases) {
            click(add, R.id.btn_submit);
            assertEquals(add.getString(add.getResources().getIdentifier(c[1], "string", add.getPackageName())), dialogMessage());
            type(root, add.getResources().getIdentifier(c[0], "id", add.getPackageName()), "1");
        }
        // The warning field is emptied again. Choosing rb_gtb and rb_0p then hides ll_warm and
        // makes the price label end with the dun string, and the empty warning value no longer
        // stops the submit.
        type(root, R.id.et_warm, "");
        ((android.widget.RadioButton) add.findViewById(R.id.rb_gtb)).setChecked(true);
        ((android.widget.RadioButton) add.findViewById(R.id.rb_0p)).setChecked(true);
        assertEquals(View.GONE, add.findViewById(R.id.ll_warm).getVisibility());
        assertTrue(text(add, R.id.tv_s_price).endsWith(add.getString(R.string.dun)));
        click(add, R.id.btn_submit);
        JSONObject sent = waitForRequest("concenAdddifmet");
        // The radio choices go out as mettp 5, priceid 2 and metmodel 1, and the hidden warning
        // value as 0.
        assertEquals(5, sent.getIntValue("mettp"));
        assertEquals(2, sent.getIntValue("priceid"));
        assertEquals(1, sent.getIntValue("metmodel"));
        assertEquals(0, sent.getIntValue("warmKwh"));
        waitUntil("added", () -> dialogMessage().contains("20750000002"));

        // Submitting the same form again sends meter id 1 a second time. The server refuses it,
        // and this refusal arrives as a toast starting with the qingqiushibai string, not as an
        // alert.
        click(add, R.id.btn_submit);
        waitUntil("refusal", () -> toast().contains("已在该集中器下"));
        assertEquals(add.getString(R.string.qingqiushibai) + "! 表1已在该集中器下", toast());
    }
}
