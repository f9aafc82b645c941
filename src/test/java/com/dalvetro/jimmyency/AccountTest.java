/*
 * Robolectric tests that drive the account screens end to end against the test backend. The
 * helpers read and write the same "BK_Login_Info" preferences the activities use and build the hub
 * the way the launcher opens it. They also follow a click to the next screen, advance the main
 * looper so posted work such as the 3-second login poll runs, and read pixels back from drawn
 * views to check avatars and decode QR codes. Tests cover QR and WeChat-app login, logout, avatar
 * and nickname changes, profiles and likes, the title page, a refused token refresh and binding
 * WeChat to a watch account.
 */
package com.dalvetro.jimmyency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.jimmyency.SingleUserInfo.SingleUserInfoActivity;
import com.dalvetro.jimmyency.support.Backend;
import com.dalvetro.jimmyency.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, which scan, centre and centreOf read
 * back.
 */
@RunWith(Backend.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    private static SharedPreferences prefs() {
        // Same file name as saveBKLoginInfo in the activities, so tests see and seed exactly what
        // the screens store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
    }

    private static String pref(String key) {
        // The default "" matches the activities' reader, so a cleared key and one never set look
        // the same.
        return prefs().getString("BK_Login_" + key, "");
    }

    /** Stores a login for a stand-in user, as a finished sign-in leaves it. */
    private static BackendServer.User login(String openid, String nickname, String head) {
        BackendServer.User u = BackendServer.user(openid);
        u.nickname = nickname;
        u.headimgurl = head;
        // Writes the same four keys, with the same values for the bind flag, that
        // UserLoginActivity.saveLoginInfo stores after a scan.
        prefs().edit().putString("BK_Login_openid", openid).putString("BK_Login_nickname", nickname)
                .putString("BK_Login_headimgurl", head).putString("BK_Login_hasTieWX", "YES").commit();
        return u;
    }

    private static ActivityController<toolbar_home> hub() {
        // Starting from WelcomeActivity sets the app status to STATUS_NORMAL before the hub is
        // built from the intent it started.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return Robolectric.buildActivity(toolbar_home.class, shadowOf(welcome).getNextStartedActivity()).setup();
    }

    /** Clicks the view and builds the screen it starts. */
    private static <T extends Activity> T click(Activity from, int id, Class<T> expected) {
        return open(from, id, expected).get();
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> expected) {
        // performClick runs the listener at once; the started Intent is recorded rather than
        // launched, so the test builds the next screen itself.
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the click opened a different screen from the one expected.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible in turn.
        return Robolectric.buildActivity(expected, next).setup();
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs the tasks that fall due; for example,
        // idle(3000) fires a poll that UserLoginActivity posted 3000 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The phone scanning the QR code: decodes it and opens the page it names. */
    private static String scan(ImageView qr) throws Exception {
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies the QR bitmap's ARGB pixels row by row for ZXing's luminance source.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE lets ZXing read the image as a bare, unrotated code rather than searching a
        // photo for it.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The assertion message is the decoded text, so a failure shows what the code held.
        assertTrue(url, url.startsWith("https://service.example/wechat/login.php?ticket="));
        return url;
    }

    /** Colour at the middle of what the view shows. */
    private static int centre(View v) {
        // createBitmap needs the view already laid out; a zero width or height makes it throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static int centreOf(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // Centre pixel of the avatar resource itself, the colour the hub's head view is expected
        // to show.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Same colour, allowing for Glide's 16-bit decoding. */
    private static boolean near(int a, int b) {
        // Compares blue, green and red, the three low bytes, and ignores alpha; for example,
        // 0xFF9FC5E8 and 0xFF9CC6E8 differ by 0, 1 and 3, so they count as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** Returns to the hub and waits until it shows this nickname and avatar colour. */
    private static void backToHub(ActivityController<toolbar_home> hub, String nickname, int colour) {
        // Cycles the hub through pause and resume, as when the user comes back to it.
        hub.pause().resume();
        TextView name = hub.get().findViewById(R.id.home_toolbar_login);
        View head = hub.get().findViewById(R.id.home_toolbar_headicon);
        // Each check first advances the looper by 500 ms, so replies and image loads posted to the
        // main thread get handled.
        boolean ok = Backend.waitFor(() -> {
            idle(500);
            return name.getText().toString().equals(nickname) && near(centre(head), colour);
        });
        // On failure, the message gives the displayed name and, in hex, the colour found at the
        // avatar's centre.
        assertTrue(name.getText() + " #" + Integer.toHexString(centre(head)), ok);
    }

    @Test
    public void qrLoginFromHubShowsNicknameAndAvatar() throws Exception {
        ActivityController<toolbar_home> hub = hub();
        UserLoginActivity login = click(hub.get(), R.id.home_toolbar_login, UserLoginActivity.class);
        // The decoded address carries this screen's ticket; calling Backend.get on it later plays
        // the phone's part.
        String url = scan(login.findViewById(R.id.userlogin_erweima));
        // The first poll fires now, before anything was scanned.
        idle(3000);
        Backend.waitFor(() -> false, 1000);
        // An unscanned ticket must leave the screen open with nothing stored.
        assertFalse("not scanned yet", login.isFinishing());
        assertEquals("", pref("openid"));

        Backend.get(url);
        // The next poll runs after the scan and sees result "1".
        idle(3000);
        assertTrue(Backend.waitFor(login::isFinishing));
        // The stored openid picks the server's user, whose nickname must match the stored one.
        BackendServer.User u = BackendServer.user(pref("openid"));
        assertEquals(u.nickname, pref("nickname"));
        assertEquals("YES", pref("hasTieWX"));
        backToHub(hub, u.nickname, 0xFF9FC5E8);
    }

    @Test
    public void logoutFromAccountPage() {
        login("acct_out", "退出的小熊", "boyhead003");
        ActivityController<toolbar_home> hub = hub();
        // For a logged-in user, the hub's login text opens the account page rather than a login
        // screen.
        ActivityController<UserInfoActivity> account = open(hub.get(), R.id.home_toolbar_login, UserInfoActivity.class);
        UserLoginOutActivity out = click(account.get(), R.id.user_info_loginout, UserLoginOutActivity.class);
        out.findViewById(R.id.loginout_btn_ok).performClick();
        // The OK listener has already called finish synchronously.
        assertTrue(out.isFinishing());
        // Checks six of the ten cleared keys; each must read "" after logout.
        for (String key : new String[]{"openid", "nickname", "headimgurl", "hasTieWX", "isVip", "vipTime"}) {
            assertEquals(key, "", pref(key));
        }
        // Returning to the account page with no login makes it close itself.
        account.pause().resume();
        idle(500);
        assertTrue(account.get().isFinishing());
        hub.pause().resume();
        // With no stored login, the hub shows its log-in prompt again.
        assertEquals("点击登录", ((TextView) hub.get().findViewById(R.id.home_toolbar_login)).getText().toString());
    }

    @Test
    public void chooseBoyAndGirlAvatarShowsOnHub() throws Exception {
        BackendServer.User u = login("acct_head", "换头像的小兔", "");
        ActivityController<toolbar_home> hub = hub();
        UserInfoActivity account = click(hub.get(), R.id.home_toolbar_headicon, UserInfoActivity.class);
        String[] sides = {"boy", "girl"};
        int[] buttons = {R.id.userinfo_headimg_boy_def, R.id.userinfo_headimg_girl_def};
        // Adapter positions 4 and 1 are paired with boyhead_5 and girlhead_2: one-based head
        // numbers against zero-based positions.
        int[] cells = {4, 1};
        int[] expected = {R.drawable.boyhead_5, R.drawable.girlhead_2};
        String[] names = {"boyhead005", "girlhead002"};
        for (int i = 0; i < 2; i++) {
            Thread.sleep(900); // the account page's tap debounce
            UserInfoHeadImg pick = click(account, R.id.userinfo_headimg, UserInfoHeadImg.class);
            SetHeadImgActivity grid = click(pick, buttons[i], SetHeadImgActivity.class);
            RecyclerView list = grid.findViewById(R.id.user_headimage_choice_recyclerview);
            // Lets pending layout run, since findViewHolderForAdapterPosition returns null for an
            // item not laid out yet.
            idle(0);
            list.findViewHolderForAdapterPosition(cells[i]).itemView.findViewById(R.id.item_head_iv_myhead).performClick();
            assertTrue(sides[i], Backend.waitFor(grid::isFinishing));
            // The pick must reach both the preferences and the server record, as the name with a
            // three-digit number.
            assertEquals(names[i], pref("headimgurl"));
            assertEquals(names[i], u.headimgurl);
            // The hub's avatar centre must then match the centre of the chosen drawable.
            backToHub(hub, u.nickname, centreOf(expected[i]));
        }
    }

    @Test
    public void randomAndTypedNicknameEmptyChangesNothing() {
        BackendServer.User u = login("acct_nick", "旧名字", "girlhead004");
        ActivityController<toolbar_home> hub = hub();
        UserInfoActivity account = click(hub.get(), R.id.home_toolbar_login, UserInfoActivity.class);
        SetNickNameActivity set = click(account, R.id.user_info_setnickname, SetNickNameActivity.class);
        EditText field = set.findViewById(R.id.setNick_edit_nick);

        // An empty nickname must be refused: the page stays open, and neither the server nor the
        // preferences change.
        field.setText("");
        set.findViewById(R.id.setNick_btn_ok).performClick();
        idle(1000);
        assertFalse(set.isFinishing());
        assertEquals("旧名字", u.nickname);
        assertEquals("旧名字", pref("nickname"));

        set.findViewById(R.id.setNick_btn_random).performClick();
        // Waits until the random button has put text in the field.
        assertTrue(Backend.waitFor(() -> field.getText().length() > 0));
        String random = field.getText().toString();
        set.findViewById(R.id.setNick_btn_ok).performClick();
        // A non-empty name is accepted: the page closes and both copies hold it.
        assertTrue(Backend.waitFor(set::isFinishing));
        assertEquals(random, u.nickname);
        assertEquals(random, pref("nickname"));
        // The avatar is still the girlhead004 set at login.
        backToHub(hub, random, centreOf(R.drawable.girlhead_4));
    }

    @Test
    public void ownProfileFromHubAndRankRowLikeOnce() {
        login("acct_me", "看榜的小猫", "boyhead001");
        BackendServer.User star = BackendServer.user("acct_star");
        star.nickname = "会员小明星";
        star.headimgurl = "girlhead009";
        star.grade = "xb3";
        star.score = 12;
        // 86400L × 365 × 200 = 6,307,200,000 seconds, about 200 years past now; the product is
        // beyond int range, hence the long literal.
        star.vipTime = String.valueOf(System.currentTimeMillis() / 1000 + 86400L * 365 * 200);
        ActivityController<toolbar_home> hub = hub();
        RecyclerView tiles = hub.get().findViewById(R.id.home_toolbar_recyclerView);
        // Loading the hub stores the viewer's own grade and membership, here xt1 and not a member.
        assertTrue(Backend.waitFor(() -> "xt1".equals(pref("grade")) && "false".equals(pref("isVip"))));

        // The half button on tile 1 opens the viewer's own profile.
        tiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_head_challenge_m_half).performClick();
        Intent own = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(SingleUserInfoActivity.class.getName(), own.getComponent().getClassName());
        SingleUserInfoActivity mine = Robolectric.buildActivity(SingleUserInfoActivity.class, own).setup().get();
        TextView myVip = mine.findViewById(R.id.MI_tvVip);
        assertEquals("看榜的小猫", ((TextView) mine.findViewById(R.id.MI_tvNick)).getText().toString());
        assertTrue(Backend.waitFor(() -> "非会员".equals(myVip.getText().toString())));

        // what a rank row sends
        Intent row = new Intent(hub.get(), SingleUserInfoActivity.class).putExtra("openid", "acct_star")
                .putExtra("image", "girlhead009").putExtra("nickname", "会员小明星").putExtra("score", "3");
        // Cleared so the like-loading log searched for below can only come from this profile.
        ShadowLog.clear();
        SingleUserInfoActivity other = Robolectric.buildActivity(SingleUserInfoActivity.class, row).setup().get();
        TextView vip = other.findViewById(R.id.MI_tvVip);
        TextView likes = other.findViewById(R.id.MI_cueTotalNum);
        RecyclerView likers = other.findViewById(R.id.singleinfo_recyclerView);
        assertTrue(Backend.waitFor(() -> "永久会员".equals(vip.getText().toString())));
        // the like button answers once the profile's likes are in
        assertTrue(Backend.waitFor(() -> ShadowLog.getLogsForTag("WebA").stream().anyMatch(l -> l.msg.startsWith("获取点赞访问成功"))));
        other.findViewById(R.id.cue_btn).performClick();
        // One tap adds one like: the count and the list of likers both show 1.
        assertTrue(Backend.waitFor(() -> "1".equals(likes.getText().toString()) && likers.getAdapter().getItemCount() == 1));
        assertTrue(star.likes.containsKey("acct_me"));

        // A second visit by the same viewer must not add another like.
        SingleUserInfoActivity again = Robolectric.buildActivity(SingleUserInfoActivity.class, row).setup().get();
        TextView likes2 = again.findViewById(R.id.MI_cueTotalNum);
        assertTrue(Backend.waitFor(() -> "1".equals(likes2.getText().toString())));
        again.findViewById(R.id.cue_btn).performClick();
        idle(1000);
        // Lets time pass so a reply to the second tap would have been handled before the counts
        // are checked.
        Backend.waitFor(() -> false, 500);
        assertEquals(1, star.likes.size());
        assertEquals("1", likes2.getText().toString());

        // the viewer keeps his own membership and grade
        assertEquals("false", pref("isVip"));
        assertEquals("xt1", pref("grade"));
        // Viewing a member with grade xb3 and score 12 must leave the viewer's stored -1 score
        // untouched.
        assertEquals("-1", pref("score"));
    }

    @Test
    public void titlePageShowsTitleMembershipAndTotals() {
        BackendServer.User u = login("acct_title", "有称号的小鹿", "girlhead006");
        u.grade = "xb3";
        u.qaCount = 17;
        u.days.add("20240101");
        u.days.add("20240102");
        u.likes.put("p_xiaoyu", 1L);
        // Opening the hub fetches the account into preferences; the page is built only once grade
        // and vipTime are stored.
        hub();
        assertTrue(Backend.waitFor(() -> "xb3".equals(pref("grade")) && "0".equals(pref("vipTime"))));
        One_Grade_Activity page = Robolectric.buildActivity(One_Grade_Activity.class).setup().get();
        // Grade xb3 is shown as 学霸 III, and vipTime "0" as not a member.
        assertEquals("学霸 III", ((TextView) page.findViewById(R.id.grade_gradeWord)).getText().toString());
        assertEquals("您还不是会员", ((TextView) page.findViewById(R.id.grade_vipdate)).getText().toString());
        assertEquals("有称号的小鹿", ((TextView) page.findViewById(R.id.grade_nickname)).getText().toString());
        TextView days = page.findViewById(R.id.grade_studydays);
        TextView answers = page.findViewById(R.id.grade_anwsers);
        TextView ups = page.findViewById(R.id.grade_zan);
        // Totals come from the server: two study days, 17 answers and one like.
        assertTrue(Backend.waitFor(() -> "2".equals(days.getText().toString())
                && "17".equals(answers.getText().toString()) && "1".equals(ups.getText().toString())));
    }

    @Test
    public void titlePageOpensBeforeAnyGradeIsStored() {
        login("acct_nograde", "还没有等级", "boyhead002");
        // No hub was opened, so grade is still ""; the page must still open and show the nickname.
        One_Grade_Activity page = Robolectric.buildActivity(One_Grade_Activity.class).setup().get();
        assertEquals("还没有等级", ((TextView) page.findViewById(R.id.grade_nickname)).getText().toString());
    }

    /** Waits for the reply to a token refresh (1028), which logs its length. */
    private static boolean refreshAnswered() {
        return Backend.waitFor(() -> ShadowLog.getLogsForTag("登录结果:").stream().anyMatch(l -> l.msg.startsWith("length ")));
    }

    @Test
    public void aRefusedTokenRefreshKeepsTheLogin() {
        // a watch account whose token has run out, with a refresh token the server doesn't know
        login("acct_watch", "手表用户", "");
        // An EXPIRESTIME of "0" puts the expiry at the epoch.
        prefs().edit().putString("BK_Login_IS_XTC_ACCOUNT", "true").putString("BK_Login_accessToken", "old")
                .putString("BK_Login_refreshToken", "unknown").putString("BK_Login_EXPIRESTIME", "0").commit();
        Robolectric.buildActivity(UserInfoActivity.class).setup();
        assertTrue(refreshAnswered());
        // After the refusal, the account and its old token are kept.
        assertEquals("acct_watch", pref("openid"));
        assertEquals("old", pref("accessToken"));
        // Cleared so the next wait needs a fresh reply, this time from the title page.
        ShadowLog.clear();
        Robolectric.buildActivity(One_Grade_Activity.class).setup();
        assertTrue(refreshAnswered());
        assertEquals("acct_watch", pref("openid"));
        assertEquals("unknown", pref("refreshToken"));
    }

    @Test
    public void weChatAppLoginFromPhoneLogin() {
        // A package with WeChat's name and a signature is installed so the phone login finds
        // WeChat on the device.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        ActivityController<toolbar_home> hub = hub();
        ActivityController<PhoneLoginActivity> phoneScreen = open(hub.get(), R.id.home_toolbar_login, PhoneLoginActivity.class);
        PhoneLoginActivity phone = phoneScreen.get();
        // With WeChat present, the QR login button is hidden.
        assertEquals(View.GONE, phone.findViewById(R.id.phoneLogin_btn_wxqr).getVisibility());
        phone.findViewById(R.id.phoneLogin_btn_wx).performClick();

        // WeChat answers the sign-in request through the SDK's own channel
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode-acct";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = phone.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(phone, args);
        // The SDK's send starts the app's WXEntryActivity, which is recorded rather than launched.
        Intent reply = shadowOf(phone).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Building it runs onCreate, where handleIntent delivers the response to onResp and the
        // code goes to the server.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        // WXEntryActivity finishes in onFinished once the 1001 request is done.
        assertTrue(Backend.waitFor(entry::isFinishing));
        assertFalse(pref("openid").isEmpty());
        assertEquals(BackendServer.user(pref("openid")).nickname, pref("nickname"));
        assertEquals("YES", pref("hasTieWX"));
        // Back on the phone login screen, which closes now that an account is stored.
        phoneScreen.pause().resume();
        idle(500);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void bindWeChatKeepsAccount() throws Exception {
        login("acct_xtc", "手表用户", "");
        // Sets the account as not yet bound, marks it as a watch account, and puts the expiry two
        // hours ahead: now in seconds plus 7200.
        prefs().edit().putString("BK_Login_hasTieWX", "").putString("BK_Login_IS_XTC_ACCOUNT", "true").putString("BK_Login_vipTime", "0")
                .putString("BK_Login_EXPIRESTIME", String.valueOf(System.currentTimeMillis() / 1000 + 7200)).commit();
        UserInfoActivity account = click(hub().get(), R.id.home_toolbar_login, UserInfoActivity.class);
        // For this account, the nickname row opens the WeChat bind screen.
        XTCUserLoginActivity bind = click(account, R.id.user_info_setnickname, XTCUserLoginActivity.class);
        // Scans and opens the bind screen's code, then lets its 3-second poll run.
        Backend.get(scan(bind.findViewById(R.id.userlogin_erweima)));
        idle(3000);
        assertTrue(Backend.waitFor(bind::isFinishing));
        assertEquals("YES", pref("hasTieWX"));
        // The override in XTCUserLoginActivity sets only the bind flag, so the watch account's
        // openid stays.
        assertEquals("acct_xtc", pref("openid"));
    }
}
