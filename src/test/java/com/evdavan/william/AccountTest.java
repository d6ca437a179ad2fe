/*
 * Robolectric tests that drive the account pages through real views: each test logs in through
 * AppTest helpers, reaches a page by tapping views, types into EditText fields, answers
 * AlertDialogs, and then checks both the UI and the requests and tables the server object records.
 * The private helpers build on each other: mePage calls login and then tab, settings calls mePage,
 * and sendCode presses a button and then confirms its prompt. Server state is read as fastjson
 * JSONObject rows from server.table, so a test can seed it beforehand, as the sort tests do with
 * listSort, and check it afterwards, as with psw and Tel. Replies arrive asynchronously, so every
 * assertion on a reply comes after a waitForDialog or waitUntil.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.LoginActivityEx;
import com.evdavan.william.evdavan.MyInfoActivity;
import com.evdavan.william.evdavan.MyPswActivity;
import com.evdavan.william.evdavan.PersonInfActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.RoomPageActivity;
import com.evdavan.william.evdavan.SmsActivity;
import com.evdavan.william.evdavan.SortActivity;
import com.evdavan.william.evdavan.SortGroupActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** The "Me" page, log-out, leaving, profile, password, tabs, sort orders. */
public class AccountTest extends AppTest {

    /** Taps a bottom tab and returns the page it opened; the page the tab was tapped on finishes. */
    private <T extends Activity> T tab(Activity from, int itemId, Class<T> expected) {
        click(from, itemId);
        T page = next(from, expected);
        // Tabs replace the current page rather than stack on it, so the page the tab was tapped on
        // must be finishing; a tab that left it alive fails here.
        assertTrue(from.isFinishing());
        return page;
    }

    /**
     * Each call starts from a fresh login, so the account named decides which rows and tabs the me
     * page shows.
     */
    private PersonPageActivity mePage(String name, String psw) {
        return tab(login(name, psw), R.id.navigation_person, PersonPageActivity.class);
    }

    private PersonInfActivity settings(String name, String psw) {
        return settings(mePage(name, psw));
    }

    /**
     * This overload starts from a page that is already open, which the tenant phone test needs
     * after logging back in.
     */
    private PersonInfActivity settings(PersonPageActivity me) {
        click(me, R.id.ll_editMy);
        return next(me, PersonInfActivity.class);
    }

    /**
     * The cast is unchecked, so an id that is not an EditText throws ClassCastException, and an id
     * that is not found throws NullPointerException at setText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * isShown is false when the view or any of its ancestors is not VISIBLE, so a row inside a
     * collapsed panel also counts as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /**
     * Both helpers cast the current dialog to AlertDialog, so they throw when no dialog is up;
     * String.valueOf turns a null message into the text "null" instead of throwing.
     */
    private static String dialogTitle() {
        return shadowOf((AlertDialog) shownDialog()).getTitle().toString();
    }

    private static String dialogMessage() {
        return String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage());
    }

    /** Waits for the alert whose message holds the text, the answer to a request. */
    private static void waitForDialog(String text) {
        // The instanceof test runs before the message is read, so any other dialog shown in the
        // meantime does not fail the cast; the wait ends only when the message contains the text.
        waitUntil("dialog with " + text, () -> shownDialog() instanceof AlertDialog && dialogMessage().contains(text));
    }

    /** The last SMS code the stand-in "sent" to the number. */
    private static String smsCode(String tel) {
        // This returns the first row whose tel matches, so when a number was sent several codes,
        // which one it returns depends on the table's row order; a number with no row fails the
        // test.
        for (Object row : server.table("smsCodes")) {
            if (tel.equals(((JSONObject) row).getString("tel"))) {
                return ((JSONObject) row).getString("code");
            }
        }
        throw new AssertionError("no code sent to " + tel);
    }

    private static JSONObject account(String loginId) {
        for (Object row : server.table("accounts")) {
            // The match is on the LoginID key; the sort tests put listSort into the returned row
            // to seed the stored order before logging in.
            if (loginId.equals(((JSONObject) row).getString("LoginID"))) {
                return (JSONObject) row;
            }
        }
        throw new AssertionError(loginId);
    }

    /** Presses a button that asks "send the code?" and confirms. */
    private static void sendCode(Activity activity, int button) {
        click(activity, button);
        // The send goes out only after the positive answer, so a test that checks the sent code
        // must call this first.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void back(Activity activity) {
        // Only the key-down event is sent; idle then runs the posted work, so a toast or dialog is
        // up before the test reads it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void logOutDeregistersPushAndOpensLogIn() {
        PersonPageActivity me = mePage("owner", "owner123");
        assertEquals(me.getString(R.string.tuichudenglu), text(me, R.id.tv_exit));
        click(me, R.id.ll_exit);
        assertEquals(me.getString(R.string.shifoutuichu) + "?", dialogTitle());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        LoginActivityEx login = waitForNext(me, LoginActivityEx.class);
        assertTrue(me.isFinishing());
        // Deregistration sends status "0" with this account's id, 11 here, empties pushClients and
        // clears the id held by Host.
        JSONObject sent = lastRequest("/getui/getuiApi.ashx");
        assertEquals("0", sent.getString("status"));
        assertEquals(11, sent.getIntValue("id"));
        assertTrue(server.table("pushClients").isEmpty());
        assertNull(Host.getId());

        // logging in again registers the push client again
        submitLogin(login, "owner", "owner123", true);
        waitForNext(login, HomePageActivity.class);
        // Registration after the new login is asynchronous, so the test polls until there is
        // exactly one pushClients row instead of checking at once.
        waitUntil("push registered again", () -> server.table("pushClients").size() == 1);
    }

    @Test
    public void accountTwoDeregistersInsteadAndMayDecline() {
        PersonPageActivity me = mePage("demo", "demo1234");
        // For demo the exit row reads as account deregistration, and the SMS and update rows are
        // hidden.
        assertEquals(me.getString(R.string.注销账号), text(me, R.id.tv_exit));
        assertFalse(shown(me, R.id.ll_sms));
        assertFalse(shown(me, R.id.ll_update));
        click(me, R.id.ll_exit);
        assertEquals(me.getString(R.string.注销账号) + "?", dialogTitle());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining must send no deregistration: no logged /getui/ line may carry status "0", and
        // no page may be started.
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("/getui/") && l.contains("\"status\":\"0\"")));
        assertNull(shadowOf(me).getNextStartedActivity());
    }

    @Test
    public void doubleBackAsksAndLeaves() {
        HomePageActivity home = login("tenant", "tenant123");
        // The page is settled first, so its start-up work cannot put up a dialog that would break
        // the shownDialog check below.
        settle();
        back(home);
        // The first back only shows a toast and opens no dialog; the second back within the window
        // opens the exit prompt.
        assertEquals(home.getString(R.string.zaianyicituichucheng), toast());
        assertNull(shownDialog());
        back(home);
        assertEquals(home.getString(R.string.shifoutuichu) + "?", dialogTitle());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void doubleBackOnMePageCanBeCancelled() {
        PersonPageActivity me = mePage("owner", "owner123");
        back(me);
        back(me);
        // On the me page the prompt puts its question in the message, with "? " appended, not in
        // the title used on the home page.
        assertEquals(me.getString(R.string.shifouzhendexuyaocan) + "? ", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(me.isFinishing());
        // A non-empty API key after cancelling shows that the session was not cleared.
        assertFalse(Host.getApikey().isEmpty());
    }

    @Test
    public void settingsMenuShowsPaymentRowsToOwnersOnly() {
        PersonInfActivity owner = settings("owner", "owner123");
        for (int row : new int[]{R.id.ll_per, R.id.ll_psw, R.id.ll_ali, R.id.ll_wx, R.id.ll_bank, R.id.ll_rate}) {
            assertTrue(shown(owner, row));
        }
        // Opening the profile and password pages shows that the rows are wired to their pages, not
        // only visible.
        click(owner, R.id.ll_per);
        next(owner, MyInfoActivity.class);
        click(owner, R.id.ll_psw);
        next(owner, MyPswActivity.class);

        PersonInfActivity tenant = settings("tenant", "tenant123");
        assertTrue(shown(tenant, R.id.ll_per));
        assertTrue(shown(tenant, R.id.ll_psw));
        // A tenant keeps the profile and password rows but loses all four payment and rate rows.
        for (int row : new int[]{R.id.ll_ali, R.id.ll_wx, R.id.ll_bank, R.id.ll_rate}) {
            assertFalse(shown(tenant, row));
        }
    }

    @Test
    public void ownerChangesNicknameAndPhoneWithCodesToBothPhones() {
        PersonInfActivity settings = settings("owner", "owner123");
        click(settings, R.id.ll_per);
        MyInfoActivity info = next(settings, MyInfoActivity.class);
        assertEquals("王房东", text(info, R.id.et_edt_username));
        assertEquals("13800000011", text(info, R.id.tv_old_tel));
        // The phone-edit panel stays hidden until the edit icon is tapped.
        assertFalse(shown(info, R.id.ll_edtel));

        click(info, R.id.img_edit_tel);
        sendCode(info, R.id.btn_gettel0);
        waitForDialog(info.getString(R.string.注意验证码已下发至) + "13800000011");
        // Once a code has gone to the old phone, its send button hides, so the code cannot be sent
        // again from this page.
        assertFalse(shown(info, R.id.btn_gettel0));
        // Both codes are read from the smsCodes table, so the test types exactly what was sent to
        // each phone.
        type(info, R.id.et_tel_yzm, smsCode("13800000011"));
        type(info, R.id.et_tel_new, "13900000099");
        sendCode(info, R.id.btn_gettel1);
        waitForDialog(info.getString(R.string.注意验证码已下发至) + "13900000099");
        type(info, R.id.et_tel_new_yzm, smsCode("13900000099"));
        type(info, R.id.et_edt_username, "王大房东");
        click(info, R.id.btn_edt_Login);
        waitForDialog(info.getString(R.string.xiugaigerenxinxichen));

        // The edit request carries the new nick as na, the new phone as ntel, the new phone's code
        // as nyzm and the old phone's code as oyzm.
        JSONObject sent = lastRequest("editLogin");
        assertEquals("王大房东", sent.getString("na"));
        assertEquals("13900000099", sent.getString("ntel"));
        assertEquals(smsCode("13900000099"), sent.getString("nyzm"));
        assertEquals(smsCode("13800000011"), sent.getString("oyzm"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        LoginActivityEx login = next(info, LoginActivityEx.class);
        submitLogin(login, "owner", "owner123", true);
        waitForNext(login, HomePageActivity.class);
        // Only after the confirmed success and a fresh login does Host hold the new nick and
        // phone.
        assertEquals("王大房东", Host.getNick());
        assertEquals("13900000099", Host.getTel());
    }

    @Test
    public void phoneChangeChecksFieldsCodesAndNickname() {
        PersonInfActivity settings = settings("owner", "owner123");
        click(settings, R.id.ll_per);
        MyInfoActivity info = next(settings, MyInfoActivity.class);
        click(info, R.id.img_edit_tel);
        // The checks run in order before any request: the old code, then an 11-digit new number
        // (the 7-digit 1390000 fails), then a new number that differs from the old.
        click(info, R.id.btn_gettel1);
        assertEquals(info.getString(R.string.qingshuruyuanshoujiyzm), dialogMessage());
        type(info, R.id.et_tel_yzm, "000000");
        type(info, R.id.et_tel_new, "1390000");
        click(info, R.id.btn_gettel1);
        assertEquals(info.getString(R.string.qingshuru11weixinshouji), dialogMessage());
        type(info, R.id.et_tel_new, "13800000011");
        click(info, R.id.btn_gettel1);
        assertEquals(info.getString(R.string.yuanshoujihaohexinshoujixiangtong), dialogMessage());
        type(info, R.id.et_tel_new, "13900000099");
        sendCode(info, R.id.btn_gettel1);
        // The wrong old code is refused by the server when the new code is requested, and the
        // server's text follows the failure prefix after "! ".
        waitForDialog("验证码错误");
        assertEquals(info.getString(R.string.qingqiushibai) + "! 验证码错误", dialogMessage());
        click(info, R.id.btn_edt_Login);
        // Saving without a code for the new phone is caught on the page, before any request.
        assertEquals(info.getString(R.string.qingshuruxinshoujiyzm), dialogMessage());

        // with the phone panel closed only the nickname goes; the server refuses an empty one
        click(info, R.id.img_edit_tel);
        type(info, R.id.et_edt_username, "");
        click(info, R.id.btn_edt_Login);
        waitForDialog("昵称不能为空");
        assertEquals(info.getString(R.string.xiugaigerenxinxishib) + "! 昵称不能为空", dialogMessage());
        // With the panel closed the request has no ntel key, and the stored Tel is unchanged.
        assertFalse(lastRequest("editLogin").containsKey("ntel"));
        assertEquals("13800000011", account("owner").getString("Tel"));

        // no SMS credit left: the code is not sent and the user is offered a top-up
        ((JSONObject) server.table("sms").get(0)).put("mon", 0);
        click(info, R.id.img_edit_tel);
        sendCode(info, R.id.btn_gettel0);
        // This reply is matched by its title, not its message, and its positive button leads to
        // SmsActivity.
        waitUntil("no credit", () -> shownDialog() instanceof AlertDialog && info.getString(R.string.duanxinyuebuzu).equals(dialogTitle()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(info, SmsActivity.class);
    }

    @Test
    public void phoneChangeWithoutAnOldNumberOrAsTenant() {
        // the placeholder number gets no code: only the new number's
        PersonInfActivity settings = settings("demo", "demo1234");
        click(settings, R.id.ll_per);
        MyInfoActivity info = next(settings, MyInfoActivity.class);
        click(info, R.id.img_edit_tel);
        // With no usable old number the old-code row is hidden, and only the new-code row shows.
        assertFalse(shown(info, R.id.ll_old_yzm));
        assertTrue(shown(info, R.id.ll_new_yzm));
        type(info, R.id.et_tel_new, "13900000002");
        sendCode(info, R.id.btn_gettel1);
        waitForDialog("13900000002");
        type(info, R.id.et_tel_new_yzm, smsCode("13900000002"));
        click(info, R.id.btn_edt_Login);
        waitForDialog(info.getString(R.string.xiugaigerenxinxichen));
        // The request omits oyzm altogether instead of sending it empty.
        assertFalse(lastRequest("editLogin").containsKey("oyzm"));
        assertEquals("13900000002", account("demo").getString("Tel"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // a tenant types no codes at all
        LoginActivityEx login = next(info, LoginActivityEx.class);
        submitLogin(login, "tenant", "tenant123", true);
        // The tab helper also checks that the home page finishes on the way to the me page.
        settings = settings(tab(waitForNext(login, HomePageActivity.class), R.id.navigation_person, PersonPageActivity.class));
        click(settings, R.id.ll_per);
        info = next(settings, MyInfoActivity.class);
        click(info, R.id.img_edit_tel);
        // For a tenant both code rows are hidden and the new-number label shows different text.
        assertFalse(shown(info, R.id.ll_old_yzm));
        assertFalse(shown(info, R.id.ll_new_yzm));
        assertEquals(info.getString(R.string.smstel), text(info, R.id.tv_tel_new));
        type(info, R.id.et_tel_new, "13900000013");
        click(info, R.id.btn_edt_Login);
        waitForDialog(info.getString(R.string.xiugaigerenxinxichen));
        // The request has no nyzm key, yet the stored phone still changes.
        assertFalse(lastRequest("editLogin").containsKey("nyzm"));
        assertEquals("13900000013", account("tenant").getString("Tel"));
    }

    @Test
    public void ownerChangesPasswordWithCode() {
        PersonInfActivity settings = settings("owner", "owner123");
        click(settings, R.id.ll_psw);
        MyPswActivity psw = next(settings, MyPswActivity.class);
        assertTrue(shown(psw, R.id.ll_old_yzm));
        sendCode(psw, R.id.btn_gettel0);
        waitForDialog(psw.getString(R.string.注意验证码已下发至) + "13800000011");
        type(psw, R.id.et_old_pwd, "owner123");
        type(psw, R.id.et_new_pwd, "owner4567");
        type(psw, R.id.et_confirm_pwd, "owner4567");
        type(psw, R.id.et_tel_yzm, smsCode("13800000011"));
        click(psw, R.id.btn_edt_psw);
        waitForDialog(psw.getString(R.string.xiugaimimachenggong));
        // editPsw sends the old password as opsw, the new one as npsw and the SMS code as telyzm.
        JSONObject sent = lastRequest("editPsw");
        assertEquals("owner123", sent.getString("opsw"));
        assertEquals("owner4567", sent.getString("npsw"));
        assertEquals(smsCode("13800000011"), sent.getString("telyzm"));

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        LoginActivityEx login = next(psw, LoginActivityEx.class);
        // A later login with the new password shows that the server stored it.
        submitLogin(login, "owner", "owner4567", true);
        waitForNext(login, HomePageActivity.class);
    }

    @Test
    public void passwordChecksFieldsOldPasswordAndCode() {
        PersonInfActivity settings = settings("owner", "owner123");
        click(settings, R.id.ll_psw);
        MyPswActivity psw = next(settings, MyPswActivity.class);
        // Each row holds old, new and confirm text plus the name of the expected error string;
        // every row fills all three fields, so a value left from the previous row cannot mask a
        // check.
        String[][] cases = {
                {"", "owner4567", "owner4567", "jiumimabunengweikong"},
                {"owner123", "", "", "xinmimabunengweikong"},
                {"owner123", "abc12", "abc12", "mimachangdubixu7wei"},
                {"owner123", "owner4567", "", "querenmimabunengweik"},
                {"owner123", "owner4567", "owner4568", "xinmimayuquerenmimab"},
                {"owner123", "owner123", "owner123", "xinjiumimabunengxian"},
        };
        for (String[] c : cases) {
            type(psw, R.id.et_old_pwd, c[0]);
            type(psw, R.id.et_new_pwd, c[1]);
            type(psw, R.id.et_confirm_pwd, c[2]);
            click(psw, R.id.btn_edt_psw);
            // getIdentifier looks the resource name up at run time; an unknown name gives 0, and
            // getString(0) then throws.
            int id = psw.getResources().getIdentifier(c[3], "string", psw.getPackageName());
            assertEquals(psw.getString(id) + "! ", dialogMessage());
        }
        type(psw, R.id.et_old_pwd, "wrong12");
        type(psw, R.id.et_new_pwd, "owner4567");
        type(psw, R.id.et_confirm_pwd, "owner4567");
        click(psw, R.id.btn_edt_psw);
        // With valid passwords the code field is checked next, still on the page, so the wrong old
        // password is not noticed yet.
        assertEquals(psw.getString(R.string.qingshuruyanzhengma), dialogMessage());
        type(psw, R.id.et_tel_yzm, "000000");
        click(psw, R.id.btn_edt_psw);
        // The server reports the wrong old password before the code; once the old password is
        // right, the code error shows, and the stored password stays owner123.
        waitForDialog("原密码错误");
        type(psw, R.id.et_old_pwd, "owner123");
        click(psw, R.id.btn_edt_psw);
        waitForDialog("验证码错误");
        assertEquals(psw.getString(R.string.xiugaimimashibai) + "! 验证码错误", dialogMessage());
        assertEquals("owner123", account("owner").getString("psw"));

        // a tenant has no code row and changes it with the passwords alone
        PersonInfActivity tenantSettings = settings("tenant", "tenant123");
        click(tenantSettings, R.id.ll_psw);
        MyPswActivity tenant = next(tenantSettings, MyPswActivity.class);
        // A tenant has no code row, so the change goes through with the passwords alone.
        assertFalse(shown(tenant, R.id.ll_old_yzm));
        type(tenant, R.id.et_old_pwd, "tenant123");
        type(tenant, R.id.et_new_pwd, "tenant4567");
        type(tenant, R.id.et_confirm_pwd, "tenant4567");
        click(tenant, R.id.btn_edt_psw);
        waitForDialog(tenant.getString(R.string.xiugaimimachenggong));
        assertEquals("tenant4567", account("tenant").getString("psw"));
    }

    @Test
    public void bottomTabsSwitchPages() {
        HomePageActivity home = login("owner", "owner123");
        DevicePageActivity meters = tab(home, R.id.navigation_device, DevicePageActivity.class);
        // The device type in Host follows the tab: 1 for meters, 0 for water, 3 for rooms, while
        // the me and home tabs set the last fragment to 4 and 0.
        assertEquals(1, Host.getDeviceType());
        // Each new page marks its own tab as selected in its bottom bar.
        assertEquals(R.id.navigation_device, ((BottomNavigationView) meters.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        DevicePageActivity water = tab(meters, R.id.navigation_water, DevicePageActivity.class);
        assertEquals(0, Host.getDeviceType());
        assertEquals(R.id.navigation_water, ((BottomNavigationView) water.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        RoomPageActivity rooms = tab(water, R.id.navigation_room, RoomPageActivity.class);
        assertEquals(3, Host.getDeviceType());
        PersonPageActivity me = tab(rooms, R.id.navigation_person, PersonPageActivity.class);
        assertEquals(4, Host.getLastFragment());
        tab(me, R.id.navigation_home, HomePageActivity.class);
        assertEquals(0, Host.getLastFragment());
    }

    @Test
    public void subAdminWithoutWaterOrGroupRightsSeesNeitherOnOtherPages() {
        PersonPageActivity me = mePage("saler", "saler123");
        BottomNavigationView nav = me.findViewById(R.id.bottom_navigation);
        // saler has neither water nor group rights, so the water tab and the group-sort row are
        // hidden, while the room tab and the plain sort row stay.
        assertFalse(nav.getMenu().findItem(R.id.navigation_water).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.navigation_room).isVisible());
        assertFalse(shown(me, R.id.ll_groupSort));
        assertTrue(shown(me, R.id.ll_Sort2));
        click(me, R.id.ll_Sort2);
        next(me, SortActivity.class);

        RoomPageActivity rooms = tab(me, R.id.navigation_room, RoomPageActivity.class);
        nav = rooms.findViewById(R.id.bottom_navigation);
        // The room page hides the water tab too, so the rights check applies beyond the me page.
        assertFalse(nav.getMenu().findItem(R.id.navigation_water).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.navigation_device).isVisible());
    }

    @Test
    public void meterListSortOrderIsLoadedAndSaved() {
        account("owner").put("listSort", 21);
        PersonPageActivity me = mePage("owner", "owner123");
        click(me, R.id.ll_sort);
        SortActivity sort = next(me, SortActivity.class);
        // The saved order loads asynchronously, so the test waits until the matching radio button
        // is checked.
        waitUntil("saved order shown", () -> ((RadioButton) sort.findViewById(R.id.rb_idUp)).isChecked());
        click(sort, R.id.rb_nameDown);
        assertTrue(text(sort, R.id.tv_tips).endsWith(sort.getString(R.string.jiangyibiaomingchengcongdadaoxiaopailie)));
        click(sort, R.id.btn_set_sort);
        waitUntil("saved", sort::isFinishing);
        assertEquals(sort.getString(R.string.paixushezhichenggong) + "! ", toast());
        JSONObject sent = lastRequest("editSort");
        // listSort keeps the group order in the tens digit and the meter order in the ones digit:
        // with 21 stored, id-ascending is checked; choosing name-descending sends sort 4 with tp
        // 1, and the row becomes 24.
        assertEquals(4, sent.getIntValue("sort"));
        assertEquals(1, sent.getIntValue("tp"));
        assertEquals("the group order digit stays", 24, account("owner").getIntValue("listSort"));

        // the list: groups newest first (the group order 2), meters by name from last to first
        ((BottomNavigationView) me.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_device);
        ExpandableListView groups = next(me, DevicePageActivity.class).findViewById(R.id.exlist_lol);
        waitUntil("meter list", () -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter list = groups.getExpandableListAdapter();
        // Under group order 2, index 3 holds B栋, and the meters of group 4 are listed by name from
        // last to first.
        assertEquals("B栋", list.getGroup(3));
        StringBuilder names = new StringBuilder();
        for (int c = 0; c < list.getChildrenCount(4); c++) {
            names.append(((MeterResponseSimple) list.getChild(4, c)).getN()).append(' ');
        }
        assertEquals("105室蓝牙电表 102室电表 101室电表 ", names.toString());
    }

    @Test
    public void groupSortOrderIsLoadedAndSaved() {
        account("owner").put("listSort", 13);
        PersonPageActivity me = mePage("owner", "owner123");
        click(me, R.id.ll_gsort);
        SortGroupActivity sort = next(me, SortGroupActivity.class);
        waitUntil("saved order shown", () -> ((RadioButton) sort.findViewById(R.id.rb_idUp)).isChecked());
        click(sort, R.id.rb_nameDown);
        click(sort, R.id.btn_set_sort);
        waitUntil("saved", sort::isFinishing);
        assertEquals(sort.getString(R.string.paixushezhichenggong) + "! ", toast());
        // tp 2 marks the group order: name-descending puts 4 in the tens digit, so 13 becomes 43
        // and the meter digit 3 stays.
        assertEquals(2, lastRequest("editSort").getIntValue("tp"));
        assertEquals("the meter order digit stays", 43, account("owner").getIntValue("listSort"));
    }
}
