/*
 * Checks the hub (toolbar_home) as the launcher reaches it through WelcomeActivity. The tests
 * cover the tile and category list, the name and avatar taken from BackendServer for a stored
 * login, the consent overlay with its agree, disagree and link buttons, and the redirect of a
 * screen opened while AppStatusManager reports a recycled app. They also check that screens
 * nothing in the app starts still open on their own. Consent lives in the "YSXY" preferences under
 * "access" and login in "BK_Login_Info" under "BK_Login_openid"; tests write these before calling
 * launch, which AppStart also uses.
 */
package com.dalvetro.jimmyency;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dalvetro.jimmyency.TodayKnowledge.MyKnowledgeCollection;
import com.dalvetro.jimmyency.battleField.BattleFieldResult2Activity;
import com.dalvetro.jimmyency.battleField.BattleFieldResultActivity;
import com.dalvetro.jimmyency.support.Backend;
import com.dalvetro.jimmyency.utils.AppStatus;
import com.dalvetro.jimmyency.utils.AppStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Backend.Runner.class)
public class HubTest {

    /** Starts the app the way the launcher does: WelcomeActivity, then the hub it opens. */
    static toolbar_home launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // WelcomeActivity finishes itself, so the hub replaces it rather than stacking on top.
        assertTrue(welcome.isFinishing());
        assertEquals(toolbar_home.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(toolbar_home.class, next).setup().get();
    }

    static void login(String openid) {
        // commit writes synchronously, so the openid is stored before the next launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE)
                .edit().putString("BK_Login_openid", openid).commit();
    }

    private static void agreed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("YSXY", Context.MODE_PRIVATE)
                .edit().putString("access", "true").commit();
    }

    private static View overlay(toolbar_home hub) {
        return hub.findViewById(R.id.welcome_rl_user_ysxy);
    }

    @Test
    public void launchShowsTilesCategoriesAndLoginText() {
        agreed();
        toolbar_home hub = launch();
        RecyclerView list = hub.findViewById(R.id.home_toolbar_recyclerView);
        // six fixed tiles, then one tile per category the server holds
        assertTrue(Backend.waitFor(() -> list.getAdapter().getItemCount() == 6 + 6));
        // A 20000 px tall layout binds holders far enough down for position 6, the first category
        // tile.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        TextView firstCategory = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.toolbar_home_showtitle);
        assertEquals("动物世界", firstCategory.getText().toString());
        // With no stored openid the hub shows the "点击登录" prompt.
        assertEquals("点击登录", ((TextView) hub.findViewById(R.id.home_toolbar_login)).getText().toString());
    }

    @Test
    public void storedLoginShowsServersNicknameAndAvatar() {
        agreed();
        BackendServer.User user = BackendServer.user("hub-user");
        user.nickname = "小星星";
        user.headimgurl = "girlhead005";
        login("hub-user");
        toolbar_home hub = launch();
        ImageView head = hub.findViewById(R.id.home_toolbar_headicon);
        TextView name = hub.findViewById(R.id.home_toolbar_login);
        // the built-in avatar comes through Glide, where the logged-out hub shows the default head
        assertTrue(Backend.waitFor(() -> "小星星".equals(name.getText().toString())
                && head.getDrawable() instanceof GlideDrawable));
    }

    @Test
    public void consentOverlayAgreeHidesAndIsRemembered() {
        // No agreed() call here, so the overlay must show.
        toolbar_home hub = launch();
        assertEquals(View.VISIBLE, overlay(hub).getVisibility());
        hub.findViewById(R.id.welcome_btn_Access).performClick();
        assertEquals(View.GONE, overlay(hub).getVisibility());
        // A fresh launch reads the same preferences, so a remembered agreement keeps the overlay
        // hidden.
        assertNotEquals(View.VISIBLE, overlay(launch()).getVisibility());
    }

    @Test
    public void consentOverlayDisagreeClosesTheApp() {
        toolbar_home hub = launch();
        hub.findViewById(R.id.welcome_tv_notAccess).performClick();
        assertTrue(hub.isFinishing());
        // Disagreeing stores nothing, so the next launch shows the overlay again.
        assertEquals(View.VISIBLE, overlay(launch()).getVisibility());
    }

    @Test
    public void consentLinksOpenAgreementAndPrivacyTexts() {
        toolbar_home hub = launch();
        hub.findViewById(R.id.welcome_tv_all_xy).performClick();
        // Each link starts YSXYActivity, whose content must equal the ysxy_xy or ysxy_ys string
        // resource.
        assertEquals(hub.getString(R.string.ysxy_xy), shownText(shadowOf(hub).getNextStartedActivity()));
        hub.findViewById(R.id.welcome_tv_all_ys).performClick();
        assertEquals(hub.getString(R.string.ysxy_ys), shownText(shadowOf(hub).getNextStartedActivity()));
    }

    @Test
    public void screenOpenedBeforeTheLauncherGoesBackToWelcome() {
        // The recycled status is set only while the page is built and reset right after, because
        // AppStatusManager is a shared instance that later tests read.
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_RECYCLE);
        YSXYActivity page = Robolectric.buildActivity(YSXYActivity.class).setup().get();
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_NORMAL);
        assertTrue(page.isFinishing());
        // A page opened in that state finishes and sends the user back to WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredScreensThatNothingStartsOpen() {
        // NORMAL status keeps these screens from redirecting to WelcomeActivity.
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_NORMAL);
        MyKnowledgeCollection collection = Robolectric.buildActivity(MyKnowledgeCollection.class).setup().get();
        // The collection screen lists 20 items.
        assertEquals(20, ((RecyclerView) collection.findViewById(R.id.myknowledge_toolbar_recyclerView)).getAdapter().getItemCount());
        assertFalse(Robolectric.buildActivity(BattleFieldResultActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(BattleFieldResult2Activity.class).setup().get().isFinishing());
    }

    private static String shownText(Intent intent) {
        // Builds the page from the link's intent and returns the text it shows.
        YSXYActivity page = Robolectric.buildActivity(YSXYActivity.class, intent).setup().get();
        return ((TextView) page.findViewById(R.id.ysxy_tv_content)).getText().toString();
    }
}
