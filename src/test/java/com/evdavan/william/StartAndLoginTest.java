/*
 * Drives the app under Robolectric from launch through the login screen to the home page, against
 * the inherited test server. Each test first seeds the default preferences or Host statics, then
 * launches or logs in. It then reads back views, toasts, dialogs, preferences and the server's
 * request log. Language, consent and the ad counter are all kept in the default SharedPreferences,
 * so tests write them with commit before launch() and read them again afterwards. The last test
 * covers the push path alone, running the message service directly and checking the posted
 * notification and its channel.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.LoginActivityEx;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.SimcardActivity;
import com.evdavan.william.service.MyMessageIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Launch, log in, push id, re-login, home, notice. */
public class StartAndLoginTest extends AppTest {

    /**
     * Default preferences of the Robolectric application; the tests seed and read the language,
     * consent and ad-count keys here.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchAppliesSavedLanguageAndOpensLogin() {
        // commit writes synchronously, so the stored "en" is in place before launch(); the asserts
        // then expect Host.lanuage 1 and the English button text.
        prefs().edit().putString("language", "en").commit();
        LoginActivityEx login = launch();
        assertEquals(1, Host.lanuage.intValue());
        assertNotNull(login.findViewById(R.id.et_login_name));
        assertEquals("Log in", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void switchingLanguageShowsLogInAndHomeInIt() {
        LoginActivityEx login = launch();
        // Nothing is written to preferences in this test, so index 0 and the Chinese button text
        // are what a launch gives without a saved language.
        assertEquals("the phone's Chinese", 0, Host.lanuage.intValue());
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        ((Spinner) login.findViewById(R.id.sp_language)).setSelection(2);
        // The spinner selection is handled through the main looper, so idle() has to run before
        // the rebuilt login screen can be looked up.
        idle();
        // The old login reference is stale after the language switch, so the resumed instance is
        // taken from the lifecycle monitor; get() fails the test if none is resumed.
        LoginActivityEx vietnamese = (LoginActivityEx) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof LoginActivityEx).findFirst().get(); // the screen made anew
        // Spinner position 2 gives Host.lanuage 2 and is saved under "language" as "vi".
        assertEquals(2, Host.lanuage.intValue());
        assertEquals("vi", prefs().getString("language", null));
        assertEquals("Đăng nhập", ((TextView) vietnamese.findViewById(R.id.btn_login)).getText().toString());
        submitLogin(vietnamese, "owner", "owner123", true);
        HomePageActivity home = waitForNext(vietnamese, HomePageActivity.class);
        // The first child of ll_tomet is the tab label, so this checks that the home page also
        // follows the chosen language.
        assertEquals("Công tơ", ((TextView) ((ViewGroup) home.findViewById(R.id.ll_tomet)).getChildAt(0)).getText().toString());
    }

    @Test
    public void splashAdCountsTodaysShowsUntilTheCap() {
        // The ad counter is stored as today's date followed by the count: "<today>1" means one
        // show so far, and with guanggao_max 2 one more show is allowed.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        prefs().edit().putBoolean("agreeme", true).putInt("guanggao_max", 2).putString("guanggao_dtcnt", today + "1").commit();
        // Host.isfirst_start true sends the launch through the splash path that counts the ad.
        Host.isfirst_start = true;
        launch();
        // the stand-in ad network has no ad, so the splash goes on to log-in after counting the show
        assertEquals(today + "2", prefs().getString("guanggao_dtcnt", null));
        assertEquals(1, Host.guanggao_show);

        // Second launch: the count 2 has reached guanggao_max 2, so the counter stays at
        // "<today>2" and guanggao_show drops back to 0.
        launch();
        assertEquals("the cap is reached: no more counting", today + "2", prefs().getString("guanggao_dtcnt", null));
        assertEquals(0, Host.guanggao_show);
    }

    @Test
    public void ownerLogsInToTheHomeSummaryAndRegistersPush() {
        HomePageActivity home = login("owner", "owner123");
        // After the owner logs in, AccType is 1, consent is stored true and guanggao_max is set to
        // -1.
        assertEquals(1, Host.getAccType());
        assertEquals("owner", Host.getLoginid());
        assertTrue(prefs().getBoolean("agreeme", false));
        assertEquals(-1, prefs().getInt("guanggao_max", 0));
        // The summary arrives asynchronously, so its fields are polled; 8 and 2 are the counts the
        // server data gives the owner.
        waitUntil("summary", () -> "8".equals(((TextView) home.findViewById(R.id.tv_metcnt)).getText().toString()));
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_roomOutCnt)).getText().toString());
        // Push registration is checked in the server's request log: a call to /getui/getuiApi.ashx
        // whose body carries status "1".
        waitUntil("push client id", () -> server.log.stream().anyMatch(l -> l.startsWith("/getui/getuiApi.ashx") && l.contains("\"status\":\"1\"")));
    }

    @Test
    public void loginRefusesEmptyFieldsMissingConsentAndWrongPassword() {
        // The three local checks each show a toast and fire in order: empty account, empty
        // password, then consent not given.
        LoginActivityEx login = launch();
        submitLogin(login, "", "x", true);
        assertEquals(login.getString(R.string.zhanghaobunengweikon), ShadowToast.getTextOfLatestToast());
        submitLogin(login, "owner", "", true);
        assertEquals(login.getString(R.string.mimabunengweikong), ShadowToast.getTextOfLatestToast());
        submitLogin(login, "owner", "owner123", false);
        assertEquals(login.getString(R.string.qingxiantongyixieyi), ShadowToast.getTextOfLatestToast());

        // A wrong password does reach the server, so its error text is awaited; no activity is
        // started after the refusal.
        submitLogin(login, "owner", "wrong", true);
        waitUntil("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("账号或密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sessionErrorOnHomeSendsBackToLogin() {
        HomePageActivity home = login("tenant", "tenant123");
        // After server.reset(), the reload that recreate() triggers gets a session error, which is
        // expected to lead back to LoginActivityEx.
        server.reset();
        home.recreate();
        waitForNext(home, LoginActivityEx.class);
    }

    @Test
    public void loginNoticeLeadsToModuleRenewal() {
        HomePageActivity home = login("owner", "owner123");
        // The notice is found among all shown dialogs by its title, as other dialogs may be open
        // too; get() fails the test when it is missing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && home.getString(R.string.tongzhi).equals(shadowOf(d).getTitle().toString()))
                .findFirst().get();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(home.getString(R.string.移动模组续费)));
        // Confirming the notice opens SimcardActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(home, SimcardActivity.class);
    }

    @Test
    public void subAdminWithoutWaterRightsLosesTheWaterTab() {
        // The saler account has no water rights, so the water tab is hidden while the device tab
        // stays visible.
        HomePageActivity home = login("saler", "saler123");
        com.google.android.material.bottomnavigation.BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        assertFalse(nav.getMenu().findItem(R.id.navigation_water).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.navigation_device).isVisible());
    }

    @Test
    public void pushedNotificationShowsOnTheAlarmChannel() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "1" already exists with high importance before any push, so the app creates it
        // at start-up.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("1").getImportance());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageIntentService.class)
                .putExtra("title", "低余量").putExtra("summary", "101 号表余额不足");
        // create() then handleIntent() runs the service synchronously, so the notification is
        // posted on return; get(0) takes the first one posted.
        Robolectric.buildIntentService(MyMessageIntentService.class, intent).create().handleIntent();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("1", notification.getChannelId());
        assertEquals("低余量", shadowOf(notification).getContentTitle().toString());
    }
}
