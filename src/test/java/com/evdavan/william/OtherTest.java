/*
 * Drives Robolectric screens of the app against the test server inherited from AppTest: each test
 * logs in or opens a screen, clicks through the UI, waits for the asynchronous server answers,
 * then checks the views and what the server recorded. The person tab is the entry point for
 * membership, update, help and share, so most tests go through the personPage helper before
 * touching the screen under test. Server tables and the request log are read directly to prove
 * what the app sent.
 */
package com.evdavan.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.AdvertActivity;
import com.evdavan.william.evdavan.HomePageActivity;
import com.evdavan.william.evdavan.LoginActivityEx;
import com.evdavan.william.evdavan.NewsListActivity;
import com.evdavan.william.evdavan.PersonPageActivity;
import com.evdavan.william.evdavan.PmulJfActivity;
import com.evdavan.william.evdavan.PrivacyActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.ShareActivity;
import com.evdavan.william.evdavan.SomequestionActivity;
import com.evdavan.william.evdavan.UpdateAppActivity;
import com.evdavan.william.toolbar.DeviceListToolbarActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** News, ad-free membership, update, help, share, privacy, layout-only screens. */
public class OtherTest extends AppTest {

    /** Logs in and opens the person tab. */
    private PersonPageActivity personPage(String name, String psw) {
        // Logging in lands on the home screen; selecting the person item of the bottom navigation
        // starts PersonPageActivity, which next picks up as the started activity.
        HomePageActivity home = login(name, psw);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_person);
        return next(home, PersonPageActivity.class);
    }

    /**
     * Both overloads cast to TextView, so an id that names another kind of view fails with a
     * ClassCastException rather than returning text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bellListsTheAccountsNews() {
        // The owner account is the one with seeded news; the list loads asynchronously, hence the
        // wait on the adapter count.
        HomePageActivity home = login("owner", "owner123");
        click(home, R.id.iv_bell);
        NewsListActivity news = next(home, NewsListActivity.class);
        ListView list = news.findViewById(R.id.lv_news_detail);
        // Exactly two news rows are expected, so an extra or missing seeded row keeps this wait
        // from ever succeeding.
        waitUntil("news", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("101室电表剩余电量不足10度，请及时充值", ((TextView) row.findViewById(R.id.tv_news_item_body)).getText().toString());
        assertEquals("2026-12-16 08:00:00", ((TextView) row.findViewById(R.id.tv_news_item_date)).getText().toString());
        // The news request must carry the logged-in account's id, which ties the list to that
        // account rather than to a fixed user.
        assertEquals("owner", lastRequest("getNews2").getString("loginid"));
    }

    @Test
    public void membershipShowsItsEndAndAHalfYearOrderGoesToTheAlipayMiniProgramUnpaid() {
        PersonPageActivity person = personPage("owner", "owner123");
        click(person, R.id.ll_advert);
        AdvertActivity advert = next(person, AdvertActivity.class);
        // The seeded membership ends on this date, and while it is present the button reads as
        // renewal rather than opening.
        waitUntil("end date", () -> text(advert, R.id.tv_outtime).equals("2027-06-30"));
        assertEquals(advert.getString(R.string.续费), text(advert, R.id.btn_sellsubmit));

        click(advert, R.id.btn_sellsubmit);
        Dialog pay = shownDialog();
        // The pay dialog opens with one price selected and the ll_y1 option changes it; the order
        // below records year 0.5, so ll_y1 is the half-year choice at 19.9.
        assertEquals("36.60", text(pay, R.id.tv_mon));
        pay.findViewById(R.id.ll_y1).performClick();
        assertEquals("19.9", text(pay, R.id.tv_mon));
        pay.findViewById(R.id.btn_recharge).performClick();
        // the screen's permission request is started too: wait for the Alipay intent itself
        waitUntil("mini program", () -> shadowOf(advert).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(advert).peekNextStartedActivity().getAction()));
        Intent intent = shadowOf(advert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("alipays://platformapi/startapp?appId="));
        assertEquals("typ=app&api=ggvippay&prepay_id=alipay1", intent.getData().getQueryParameter("query"));

        // The order is written before the payment hand-off, and paid stays 0 because nothing in
        // the test completes the Alipay payment.
        JSONObject order = server.table("ggvipOrders").getJSONObject(0);
        assertEquals("owner", order.getString("loginid"));
        assertEquals(0.5, order.getDoubleValue("year"), 0);
        assertEquals(0, order.getIntValue("paid"));
    }

    @Test
    public void membershipWithoutOneOffersToOpenAndPaysThroughWeChat() {
        // Clearing the ggvip table leaves the owner without a membership, which switches the end
        // text to R.string.未开通 and the button to R.string.开通.
        server.table("ggvip").clear();
        PersonPageActivity person = personPage("owner", "owner123");
        click(person, R.id.ll_advert);
        AdvertActivity advert = next(person, AdvertActivity.class);
        waitUntil("no membership", () -> text(advert, R.id.tv_outtime).equals(advert.getString(R.string.未开通)));
        assertEquals(advert.getString(R.string.开通), text(advert, R.id.btn_sellsubmit));

        click(advert, R.id.btn_sellsubmit);
        Dialog pay = shownDialog();
        pay.findViewById(R.id.ll_wx).performClick();
        pay.findViewById(R.id.btn_recharge).performClick();
        waitForRequest("/wxpay/Mainapi.ashx?api=ggvippay");
        // The WeChat path gives no started intent to inspect, so the screen finishing after the
        // ggvippay request is the sign that the hand-off happened; the default length here is one
        // year.
        waitUntil("hand-off to WeChat closes the screen", advert::isFinishing);
        JSONObject order = server.table("ggvipOrders").getJSONObject(0);
        assertEquals("wxpay", order.getString("payBy"));
        assertEquals(1.0, order.getDoubleValue("year"), 0);
        assertEquals(0, order.getIntValue("paid"));
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndOpensTheStorePage() {
        PersonPageActivity person = personPage("owner", "owner123");
        click(person, R.id.ll_update);
        UpdateAppActivity update = next(person, UpdateAppActivity.class);
        waitUntil("server version", () -> text(update, R.id.tv_update_version).equals("5.6.6"));
        assertEquals("5.6.5", text(update, R.id.tv_cur_version));
        // The update check goes through the push API with deviceType 2, and the next assertion
        // makes sure that call creates no push client row with an empty client id.
        assertEquals("2", lastRequest("/getui/getuiApi.ashx").getString("deviceType"));
        assertTrue("an update check registers no push client", server.table("pushClients").stream()
                .noneMatch(c -> "".equals(((JSONObject) c).getString("clientid"))));

        click(update, R.id.btn_update_app);
        Intent store = shadowOf(update).getNextStartedActivity();
        // The store page URL is built from the app's own package name, so it follows whatever
        // applicationId the test build uses.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=" + update.getPackageName(), store.getDataString());
    }

    @Test
    public void updateCheckOffersNothingWhenTheServerHasNoNewerVersion() {
        // Only VERSIONCODE is lowered to 565 while the served name still reads 5.6.6, so the
        // hidden button shows the offer is decided by the code, not by the version name.
        server.table("appVersions").getJSONObject(0).put("VERSIONCODE", 565);
        PersonPageActivity person = personPage("owner", "owner123");
        click(person, R.id.ll_update);
        UpdateAppActivity update = next(person, UpdateAppActivity.class);
        waitUntil("server version", () -> text(update, R.id.tv_update_version).equals("5.6.6"));
        assertEquals(View.INVISIBLE, update.findViewById(R.id.btn_update_app).getVisibility());
    }

    @Test
    public void helpPlaysVideosAndShowsThePicture() {
        PersonPageActivity person = personPage("owner", "owner123");
        click(person, R.id.ll_somequestion);
        SomequestionActivity help = next(person, SomequestionActivity.class);
        click(help, R.id.tv_play1);
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_showvideo).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.sl_showquestion).getVisibility());
        // Playing the first question swaps the question list for the video panel and loads the raw
        // resource fan through an android.resource URI built from the package name.
        assertEquals("android.resource://" + help.getPackageName() + "/" + R.raw.fan,
                shadowOf((VideoView) help.findViewById(R.id.video_view)).getVideoURIString());
        click(help, R.id.tv_closevideo);
        assertEquals(View.VISIBLE, help.findViewById(R.id.sl_showquestion).getVisibility());

        click(help, R.id.tv_play3);
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_showimg).getVisibility());
        // The third question shows a picture instead of a video; the drawable's source resource id
        // proves which raw image was used.
        assertEquals(R.raw.showwatervol, shadowOf(((ImageView) help.findViewById(R.id.img_view)).getDrawable()).getCreatedFromResId());
        click(help, R.id.tv_closeimg);
        assertEquals(View.VISIBLE, help.findViewById(R.id.sl_showquestion).getVisibility());
    }

    @Test
    public void shareShowsTheStoreLinkAsQrCodeAndHandsItToTheShareSheet() {
        PersonPageActivity person = personPage("owner", "owner123");
        click(person, R.id.ll_shared);
        ShareActivity share = next(person, ShareActivity.class);
        String link = "http://a.app.qq.com/o/simple.jsp?pkgname=" + share.getPackageName();
        assertEquals(link, text(share, R.id.tv_til));
        // The QR code is generated at runtime, so only its type as a BitmapDrawable is checked,
        // not its pixels.
        assertTrue(((ImageView) share.findViewById(R.id.img_qr)).getDrawable() instanceof BitmapDrawable);

        click(share, R.id.btn_share);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share sheet wraps a send intent whose text ends with a space and the same store link
        // shown on screen.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
    }

    @Test
    public void onlyTheOwnerSeesHelpMembershipAndShare() {
        // The tenant account sees only the update row on the person tab; help, membership and
        // share are gone rather than merely invisible.
        PersonPageActivity person = personPage("tenant", "tenant123");
        assertEquals(View.GONE, person.findViewById(R.id.ll_somequestion).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.ll_advert).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.ll_shared).getVisibility());
        assertEquals(View.VISIBLE, person.findViewById(R.id.ll_update).getVisibility());
    }

    @Test
    public void loginLinksOpenThePrivacyPolicyAndTheUserAgreement() {
        LoginActivityEx login = launch();
        click(login, R.id.tv_privacy);
        PrivacyActivity privacy = next(login, PrivacyActivity.class);
        assertEquals(privacy.getString(R.string.yinsishengming), text(privacy, R.id.tv_t));
        assertEquals(privacy.getString(R.string.ys_0), text(privacy, R.id.tv_body));
        Spanned statement = (Spanned) ((TextView) privacy.findViewById(R.id.tv_body)).getText();
        // The privacy statement is a Spanned with fifteen ForegroundColorSpan ranges, one per
        // highlighted passage.
        assertEquals("each passage highlighted", 15, statement.getSpans(0, statement.length(), ForegroundColorSpan.class).length);

        // Both links start the same PrivacyActivity from the login screen, which picks the title
        // and body by which link was pressed.
        click(login, R.id.tv_agreement);
        PrivacyActivity agreement = next(login, PrivacyActivity.class);
        assertEquals(agreement.getString(R.string.zuizhongyonghuhukexi), text(agreement, R.id.tv_t));
        assertEquals(agreement.getString(R.string.yhxy_0), text(agreement, R.id.tv_body));
    }

    @Test
    public void layoutOnlyScreensShowTheirLayouts() {
        // PmulJfActivity and DeviceListToolbarActivity are only inflated here; finding sv_body and
        // a Toolbar as the first grandchild of the content view shows their layouts were set.
        assertNotNull(open(PmulJfActivity.class).findViewById(R.id.sv_body));
        ViewGroup content = open(DeviceListToolbarActivity.class).findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Toolbar);
    }

    @Test
    public void newsAndMembershipShowTheServersErrorText() {
        HomePageActivity home = login("owner", "owner123");
        // Resetting the server after login invalidates the session's apikey, so every later
        // request answers with the invalid-apikey error text.
        server.reset();
        click(home, R.id.iv_bell);
        next(home, NewsListActivity.class);
        // The news screen reports the failure as a toast: the R.string.tongzhiliebiaoqingqi
        // prefix, an exclamation mark and the server's text.
        waitUntil("news error", () -> toast().equals(home.getString(R.string.tongzhiliebiaoqingqi) + "! apikey invalid, please log in again"));

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_person);
        PersonPageActivity person = next(home, PersonPageActivity.class);
        click(person, R.id.ll_advert);
        AdvertActivity advert = next(person, AdvertActivity.class);
        // the log-in notice is an alert too: wait for the error's own
        waitUntil("membership error", () -> shownDialog() instanceof AlertDialog && String.valueOf(
                shadowOf((AlertDialog) shownDialog()).getMessage()).startsWith(advert.getString(R.string.qingqiushibai)));
        // The membership screen reports the same failure as an alert whose message is
        // R.string.qingqiushibai, an exclamation mark and the server's text.
        assertEquals(advert.getString(R.string.qingqiushibai) + "! apikey invalid, please log in again",
                shadowOf((AlertDialog) shownDialog()).getMessage().toString());
    }
}
