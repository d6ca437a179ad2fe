package com.evdavan.william;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.evdavan.DeviceDetailActivity;
import com.evdavan.william.evdavan.DevicePageActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.LoginActivityEx;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.StartPageActivity;
import com.evdavan.william.utils.GTuiUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import stubserver.StubServer;

/**
 * Drives the app as a user does, from StartPageActivity, against the stand-in server started in
 * this JVM; Host finds it through the system property evdavan.server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StubServer server;

    static {
        try {
            server = new StubServer(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("evdavan.server", server.baseUrl());
    }

    @Before
    public void resetServer() {
        server.reset();
        GTuiUtils.setHasPush(false);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** Builds the activity an intent names and brings it to the resumed state. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the given one started, opened; fails if it started none. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent.getComponent().getClassName());
        }
        return open(intent);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request is in flight and the screens have handled every answer (a screen may load twice). */
    protected static void settle() {
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        waitUntil("answers", () -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        idle();
    }

    /** Leaves the screen through to its destroy, without running the main looper, so no answer comes first. */
    protected static void leave(Activity activity) {
        activity.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity started another one and returns that one opened. */
    protected <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** Starts the app from its launcher and returns the log-in screen it opens. */
    protected LoginActivityEx launch() {
        StartPageActivity start = open(StartPageActivity.class);
        return waitForNext(start, LoginActivityEx.class);
    }

    /** Fills the log-in form and presses the button. */
    protected void submitLogin(LoginActivityEx login, String name, String psw, boolean agree) {
        ((EditText) login.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_psw)).setText(psw);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(agree);
        click(login, R.id.btn_login);
    }

    /** Starts the app and logs in with a seed account; returns the home screen. */
    protected HomePageActivity login(String name, String psw) {
        LoginActivityEx login = launch();
        submitLogin(login, name, psw, true);
        return waitForNext(login, HomePageActivity.class);
    }

    /** Taps the meter's row in the meter list (flat, or in its group) and returns its detail screen, its status read. */
    protected DeviceDetailActivity openMeterRow(DevicePageActivity page, long id) {
        ListView list = page.findViewById(R.id.lv_meter);
        ExpandableListView groups = page.findViewById(R.id.exlist_lol);
        waitUntil("meter list", () -> list.getAdapter() != null || groups.getExpandableListAdapter() != null);
        if (groups.getExpandableListAdapter() == null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((MeterResponseSimple) list.getAdapter().getItem(i)).getI() == id) {
                    clickItem(list, i);
                }
            }
        } else {
            ExpandableListAdapter adapter = groups.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (((MeterResponseSimple) adapter.getChild(g, c)).getI() == id) {
                        groups.expandGroup(g);
                        pass(1100);
                        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    }
                }
            }
        }
        ShadowToast.reset(); // a detail opened before left the same toast
        DeviceDetailActivity detail = next(page, DeviceDetailActivity.class);
        waitUntil("meter status", () -> detail.getString(R.string.jiazaiwanc).equals(toast()));
        return detail;
    }

    /** Clicks a view after letting time pass, as AntiShake drops a click within a second of the last. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        pass(1100);
        view.performClick();
        idle();
    }

    /** Lets the given time pass on the main looper's clock, running what falls due. */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks a row of a list, as a user's tap does. */
    protected static void clickItem(AbsListView list, int position) {
        pass(1100);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Clicks an item of a toolbar's menu. */
    protected static void clickMenuItem(Toolbar toolbar, int itemId) {
        pass(1100);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The showing dialog opened last, or null. */
    protected static Dialog shownDialog() {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                last = dialog;
            }
        }
        return last;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the showing alert dialog opened last. */
    protected static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertNotNull("no dialog showing", dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The JSON body of the last request the app sent for an api Method, or null. */
    protected static JSONObject lastRequest(String method) {
        String body = null;
        synchronized (server) {
            for (String line : server.log) {
                if (line.startsWith(method + " ")) {
                    body = line.substring(method.length() + 1);
                }
            }
        }
        return body == null ? null : JSON.parseObject(body);
    }

    /** Waits until the app has sent a request for the Method; returns its body. */
    protected static JSONObject waitForRequest(String method) {
        waitUntil(method, () -> lastRequest(method) != null);
        return lastRequest(method);
    }
}
