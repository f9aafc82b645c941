/*
 * Robolectric tests for the membership flow: paying through WeChat SDK result intents on the plan
 * screen, the QR pay page that polls until the account is a member, and the member-only gate on
 * the sixth item of a list. State passes through two channels. The test backend's user record
 * (pay, vipTime, orders) is set before any screen starts, and the app's login preferences hold the
 * openid the test writes plus the isVip and vipTime values the app writes back. Each test sets the
 * backend user, then logs in, then launches WelcomeActivity, and only then opens the screen under
 * test.
 */
package com.dalvetro.jimmyency;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.jimmyency.TodayKnowledge.KnowledgeDetailActivity;
import com.dalvetro.jimmyency.TodayKnowledge.KnowledgeOrderPlayActivity;
import com.dalvetro.jimmyency.TodayKnowledge.TodayKnowledgeHomeActivity;
import com.dalvetro.jimmyency.application.MyApplication;
import com.dalvetro.jimmyency.home.HomeKnowledgeActivity;
import com.dalvetro.jimmyency.pay.PayActivity;
import com.dalvetro.jimmyency.pay.SelectPayActivity;
import com.dalvetro.jimmyency.support.Backend;
import com.dalvetro.jimmyency.wxapi.WXPayEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Backend.Runner.class)
public class MembershipTest {

    /**
     * Only the openid is written here. The isVip and vipTime entries are left for the app to fill
     * in from the backend, and later tests read them back with stored().
     */
    private static void login(String openid) {
        prefs().edit().putString("BK_Login_openid", openid).commit();
    }

    /**
     * An absent key reads as "", so the equals checks inside the waitFor lambdas never see null.
     */
    private static String stored(String name) {
        return prefs().getString("BK_Login_" + name, "");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
    }

    /** Launcher, then the hub it opens. */
    private static toolbar_home hub() {
        // The hub is built from the intent that WelcomeActivity started, so it opens with the same
        // extras the app itself would pass.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return Robolectric.buildActivity(toolbar_home.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric hands back the oldest started intent not yet taken. Checking the class first
        // makes a wrong destination fail here, not later as a null view or a bad cast.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View row(RecyclerView list, int pos, int id) {
        // The list is forced to lay out 1080 by 20000 pixels so rows far down get bound. Without
        // this, findViewHolderForAdapterPosition returns null for those rows and the next call
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /** The category list of the hub's first category tile, once its items arrived. */
    private static HomeKnowledgeActivity firstCategory() {
        toolbar_home hub = hub();
        RecyclerView tiles = hub.findViewById(R.id.home_toolbar_recyclerView);
        // The tiles arrive from the backend asynchronously. More than 6 items must be present
        // before position 6 can be clicked.
        assertTrue(Backend.waitFor(() -> tiles.getAdapter().getItemCount() > 6));
        row(tiles, 6, R.id.item_head_challenge_m).performClick();
        HomeKnowledgeActivity list = next(hub, HomeKnowledgeActivity.class);
        RecyclerView items = list.findViewById(R.id.home_knowledge_recyclerView);
        // At least 6 items are needed so that position 5, the sixth item the gate tests click,
        // exists.
        assertTrue(Backend.waitFor(() -> items.getAdapter().getItemCount() >= 6));
        return list;
    }

    /** The intent WeChat sends back after a payment, through the SDK's own channel. */
    private static Intent wechatResult(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response fills the bundle in the SDK's own format. Adding the token key and sending
        // through MMessageActV2 gives WXPayEntryActivity the same intent shape a real WeChat
        // callback would.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // MMessageActV2.send starts the activity on the application, so the intent it produced is
        // captured from the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    private static ActivityController<SelectPayActivity> selectPay(String openid, int paid) {
        // The paid amount is set on the backend before login so the plan screen's first request
        // already sees it. Paid 100 is expected to show a lifetime price of 198, and paid 280 a
        // price of 30.
        BackendServer.user(openid).pay = paid;
        login(openid);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A controller is returned, not the activity, so tests can pause and resume the screen as
        // if the user had left for the WeChat app and come back.
        return Robolectric.buildActivity(SelectPayActivity.class, new Intent(welcome, SelectPayActivity.class)).setup();
    }

    @Test
    public void wechatPayShowsLifetimePriceOrdersAPlanAndClosesWhenPaid() {
        ActivityController<SelectPayActivity> screen = selectPay("pay-wx", 100);
        SelectPayActivity pay = screen.get();
        TextView lifetime = pay.findViewById(R.id.selectpay_tv_leftLifelongNeedPay);
        assertTrue(Backend.waitFor(() -> "¥198开通永久会员".equals(lifetime.getText().toString())));
        pay.findViewById(R.id.selectpay_rl_year).performClick();
        // Tapping the year plan must record an order with the value "3" on the backend.
        assertTrue(Backend.waitFor(() -> BackendServer.user("pay-wx").orders.contains("3")));
        // The screen is paused before the payment result arrives, matching the real order of
        // events.
        screen.pause();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // After handling the result, the entry activity must finish itself.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechatResult(paid)).setup().get().isFinishing());
        // Resuming is what lets the plan screen react to the successful payment and finish.
        screen.resume();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void onlyASuccessfulWechatPayResultClosesThePayScreen() {
        ActivityController<SelectPayActivity> screen = selectPay("pay-cancel", 0);
        screen.pause();
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled payment must not count as success.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatResult(cancelled)).setup();
        SendAuth.Resp signIn = new SendAuth.Resp();
        signIn.errCode = BaseResp.ErrCode.ERR_OK;
        // A sign-in response with ERR_OK must not count either, so success depends on the response
        // being a payment, not only on its error code.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatResult(signIn)).setup();
        assertFalse(MyApplication.isWXpaySuccess);
        screen.resume();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void lifetimePlanCostsAtLeastThirtyYuan() {
        // A prior payment of 280 pushes the computed price down to the 30 floor named in the test.
        SelectPayActivity pay = selectPay("pay-almost", 280).get();
        TextView lifetime = pay.findViewById(R.id.selectpay_tv_leftLifelongNeedPay);
        assertTrue(Backend.waitFor(() -> "¥30开通永久会员".equals(lifetime.getText().toString())));
        pay.findViewById(R.id.selectpay_rl_lifelong).performClick();
        // Buying the lifetime plan must then place an order of "30", not the lower computed
        // figure.
        assertTrue(Backend.waitFor(() -> BackendServer.user("pay-almost").orders.contains("30")));
    }

    @Test
    public void qrPayScreenShowsThePayPageOfTheAccountAndStaysUnpaid() throws Exception {
        login("pay-qr");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        UserInfoActivity account = Robolectric.buildActivity(UserInfoActivity.class, new Intent(welcome, UserInfoActivity.class)).setup().get();
        account.findViewById(R.id.user_info_user_info_joinVip).performClick();
        PayActivity pay = next(account, PayActivity.class);

        // The QR bitmap is read pixel by pixel and decoded with ZXing. The decoded text must be
        // the pay page address carrying this account's openid.
        Bitmap qr = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.pay_erweima)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("https://service.example/wechat/allpay/pay.php?openid=pay-qr&payType=xtc", url);

        // Each of the three rounds advances the main looper 3000 ms so any polling timer fires. It
        // then waits up to 1500 ms and requires the screen to still be open.
        for (int poll = 0; poll < 3; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertFalse(Backend.waitFor(pay::isFinishing, 1500));
        }
        // After the polling, the stored membership flag must still read "false".
        assertEquals("false", stored("isVip"));
    }

    @Test
    public void qrPayScreenClosesWhenTheAccountBecomesAMember() {
        login("pay-qr-paid");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(welcome, PayActivity.class)).setup().get();
        // A first idle of 500 ms lets the initial check store "false" before the backend user is
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Backend.waitFor(() -> stored("isVip").equals("false")));
        // The backend now reports a vipTime. The next 3000 ms of looper time must let a poll pick
        // it up, show the success toast and store both vipTime and isVip.
        BackendServer.user("pay-qr-paid").vipTime = "1900000000";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(Backend.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1900000000", stored("vipTime"));
        assertEquals("true", stored("isVip"));
        // The screen closes only after a further delay, so 800 ms more looper time is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void memberOpensTheSixthItemOfACategory() {
        // vipTime is in seconds: the current epoch seconds plus 365 × 86400 = 31,536,000, one year
        // ahead.
        BackendServer.user("gate-member").vipTime = String.valueOf(System.currentTimeMillis() / 1000 + 365 * 86400);
        login("gate-member");
        // This first hub only lets the app fetch membership into the preferences. The wait makes
        // sure isVip is "true" before firstCategory builds a second hub.
        hub();
        assertTrue(Backend.waitFor(() -> stored("isVip").equals("true")));
        HomeKnowledgeActivity list = firstCategory();
        RecyclerView items = list.findViewById(R.id.home_knowledge_recyclerView);
        // For a member, the VIP badge on the sixth row is hidden and tapping the row opens its
        // detail page.
        assertEquals(View.INVISIBLE, row(items, 5, R.id.item_todayknowledge_vip_bg).getVisibility());
        row(items, 5, R.id.item_todayknowledge_cell_bg).performClick();
        next(list, KnowledgeDetailActivity.class);
    }

    @Test
    public void loggedInNonMemberIsSentToPayForTheSixthItemOfToday() {
        login("gate-free");
        toolbar_home hub = hub();
        RecyclerView tiles = hub.findViewById(R.id.home_toolbar_recyclerView);
        // Tile index 5 opens today's list, while firstCategory clicks index 6.
        row(tiles, 5, R.id.item_head_challenge_m).performClick();
        TodayKnowledgeHomeActivity today = next(hub, TodayKnowledgeHomeActivity.class);
        RecyclerView items = today.findViewById(R.id.todayknowledge_recyclerView);
        assertTrue(Backend.waitFor(() -> items.getAdapter().getItemCount() >= 6));
        // For a logged-in non-member, the badge shows and tapping the sixth row's image leads to
        // payment.
        assertEquals(View.VISIBLE, row(items, 5, R.id.item_todayknowledge_vip_bg).getVisibility());
        row(items, 5, R.id.item_todayknowledge_cell_headimg).performClick();
        next(today, PayActivity.class);
    }

    @Test
    public void loggedOutUserIsSentToLoginForTheSixthItem() {
        HomeKnowledgeActivity list = firstCategory();
        RecyclerView items = list.findViewById(R.id.home_knowledge_recyclerView);
        // With no openid stored, the same tap goes to login, not to payment.
        row(items, 5, R.id.item_todayknowledge_cell_bg).performClick();
        next(list, UserLoginActivity.class);
    }

    @Test
    public void orderPlayGoesPastTheFifthItemOnlyForMembers() {
        login("gate-play");
        HomeKnowledgeActivity list = firstCategory();
        RecyclerView items = list.findViewById(R.id.home_knowledge_recyclerView);
        // The fifth item (index 4) is still free. Its play intent is kept so it can be replayed
        // below.
        row(items, 4, R.id.item_todayknowledge_cell_play).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        KnowledgeOrderPlayActivity free = Robolectric.buildActivity(KnowledgeOrderPlayActivity.class, play).setup().get();
        // For a non-member, stepping past the fifth item must open payment.
        free.findViewById(R.id.kop_center_next).performClick();
        next(free, PayActivity.class);

        // isVip is written straight into the preferences, skipping the backend. A fresh player
        // built from the same intent then steps from item 5 to item 6 of 8.
        prefs().edit().putString("BK_Login_isVip", "true").commit();
        KnowledgeOrderPlayActivity member = Robolectric.buildActivity(KnowledgeOrderPlayActivity.class, play).setup().get();
        member.findViewById(R.id.kop_center_next).performClick();
        assertEquals("6 / 8", ((TextView) member.findViewById(R.id.kop_index_textview)).getText().toString());
    }
}
