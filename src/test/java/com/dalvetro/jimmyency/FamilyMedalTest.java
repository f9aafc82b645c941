/*
 * Drives the family-play and medal screens end to end against BackendServer. Each test seeds a
 * server user, writes consent and login into shared preferences, starts WelcomeActivity, follows
 * recorded intents into the hub and taps a tile, then builds every following screen from the
 * intent the previous one started. Game tests look up each question's right answer in
 * stubs/server/data.json and choose A or B to answer right or wrong on purpose. They then check
 * turn popups, result texts and the star counts the server stores per family member. Taps that
 * pass the app's click debounce go through tap, which sleeps on the real clock, while idle only
 * advances the main looper's clock.
 */
package com.dalvetro.jimmyency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvetro.jimmyency.SingleUserInfo.SingleUserInfoActivity;
import com.dalvetro.jimmyency.familyPlay.FamilyPlayActivity;
import com.dalvetro.jimmyency.familyPlay.FamilyPlayingActivity;
import com.dalvetro.jimmyency.familyPlay.FamilyPlayingSingleResultActivity;
import com.dalvetro.jimmyency.familyPlay.FamilyRankActivity;
import com.dalvetro.jimmyency.medal.MedalHomeActivity;
import com.dalvetro.jimmyency.medal.MedalWeekRankActivity;
import com.dalvetro.jimmyency.support.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Backend.Runner.class)
public class FamilyMedalTest {

    private static void idle(long ms) {
        // Runs every main-looper task due within the next ms milliseconds, which is how countdowns
        // and question timers are made to expire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drops screens started earlier (the hub's permission request), then taps. */
    private static void click(View v) {
        // Empties the application's queue of started intents, so that next() afterwards reads the
        // intent this tap starts rather than an older one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        v.performClick();
    }

    /** Leaves the 800 ms click debounce (on the real clock) behind, then taps. */
    private static void tap(View v) throws InterruptedException {
        // 850 ms is just over the 800 ms debounce window; because the debounce reads real time,
        // idling the looper would not clear it.
        Thread.sleep(850);
        click(v);
    }

    private static void layout(RecyclerView list) {
        // A 1080x5000 px layout makes the RecyclerView bind holders for its rows; without a layout
        // pass findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Reads the next intent the activity started, checks it targets cls, then runs cls through
        // setup with that same intent so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in as a new stand-in user and taps hub tile 2 (family play) or 3 (medals). */
    private static <T extends Activity> T fromHub(String openid, int tile, Class<T> cls) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Consent stored as "true" keeps the overlay from covering the hub, and the openid makes
        // the hub act as that logged-in user.
        app.getSharedPreferences("YSXY", Context.MODE_PRIVATE).edit().putString("access", "true").commit();
        app.getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE).edit().putString("BK_Login_openid", openid).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        toolbar_home hub = next(welcome, toolbar_home.class);
        RecyclerView list = hub.findViewById(R.id.home_toolbar_recyclerView);
        layout(list);
        // The tile's half-width challenge view is the clickable part; tap waits out the debounce
        // first.
        tap(list.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.item_head_challenge_m_half));
        return next(hub, cls);
    }

    /**
     * Title-to-answer map, built once on first use and then shared by every test in this JVM.
     */
    private static Map<String, String> answers;

    /** Right answer by question title, from the stand-in's data file. */
    private static String answerOf(String title) throws Exception {
        if (answers == null) {
            answers = new HashMap<>();
            // Walks knowledges[].questions[] in the data file and keeps each question's title and
            // answer; when two titles repeat, the later answer wins.
            JSONArray ks = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getJSONArray("knowledges");
            for (int i = 0; i < ks.length(); i++) {
                JSONArray qs = ks.getJSONObject(i).getJSONArray("questions");
                for (int j = 0; j < qs.length(); j++) {
                    answers.put(qs.getJSONObject(j).getString("title"), qs.getJSONObject(j).getString("answer"));
                }
            }
        }
        // Null for a title not in the file, so answer() would throw on a.equals.
        return answers.get(title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answer(FamilyPlayingActivity playing, boolean right) throws Exception {
        TextView plain = playing.findViewById(R.id.family_playing_no_image_content);
        // The question shows in either the plain-text view or the image-question view; whichever
        // is visible holds the title to look up.
        String title = (plain.getVisibility() == View.VISIBLE ? plain : (TextView) playing.findViewById(R.id.family_playing_image_content)).getText().toString();
        String a = answerOf(title);
        // Only an answer of "1" or "A" makes choice A right; any other value makes B right.
        boolean aRight = a.equals("1") || a.equals("A");
        // A is tapped when A's correctness matches the wanted outcome, otherwise B. Example:
        // answer "B" with right=false gives aRight=false, so A is tapped, which is wrong as
        // intended.
        tap(playing.findViewById(aRight == right ? R.id.family_playing_choice_A : R.id.family_playing_choice_B));
        // One second on the looper lets the screen move on to the next question or result.
        idle(1000);
    }

    private static String turnPopupText() {
        // The turn prompt is the latest popup window shown anywhere in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(R.id.pop_tv_fwp)).getText().toString();
    }

    /** Picks the given members and starts play; returns once the countdown is over. */
    private static FamilyPlayingActivity play(FamilyPlayActivity picker, int... heads) {
        // Member heads are clicked directly because selecting a member does not go through the
        // debounce.
        for (int head : heads) {
            picker.findViewById(head).performClick();
        }
        click(picker.findViewById(R.id.family_play_bottom_start));
        FamilyPlayingActivity playing = next(picker, FamilyPlayingActivity.class);
        // Choice A's text growing past one character is taken as the first question having arrived
        // from the server.
        assertTrue(Backend.waitFor(() -> text(playing, R.id.family_playing_choice_tv_A).trim().length() > 1));
        // Four seconds covers the ready-go countdown, and the next line checks that its overlay is
        // gone.
        idle(4000);
        assertEquals(View.GONE, playing.findViewById(R.id.ncs_RL_redaygo).getVisibility());
        return playing;
    }

    @Test
    public void twoMembersPlayLossGoesOnWinnersThenRankingInNumberOrder() throws Exception {
        BackendServer.User user = BackendServer.user("fam-play");
        // Seeding mother at 8 and me at 9 lets the end check show each winner gaining exactly one
        // star.
        user.family.put("ma", 8);
        user.family.put("me", 9);
        FamilyPlayActivity picker = fromHub("fam-play", 2, FamilyPlayActivity.class);
        FamilyPlayingActivity playing = play(picker, R.id.family_play_top_baba_headbg, R.id.family_play_top_mami_headbg);
        // The first turn goes to father, the first picked member.
        assertEquals("轮到爸爸答题了", turnPopupText());

        answer(playing, false);
        // A wrong answer starts a single-result screen showing the loss while the game screen
        // stays open.
        Intent lossIntent = shadowOf(playing).getNextStartedActivity();
        FamilyPlayingSingleResultActivity loss = Robolectric.buildActivity(FamilyPlayingSingleResultActivity.class, lossIntent).setup().get();
        assertEquals("爸爸挑战失败", text(loss, R.id.familyplaying_single_result_tipMsg));
        tap(loss.findViewById(R.id.familyplaying_single_result_continue));
        assertTrue(loss.isFinishing());
        // Hands the result screen's result code and intent back to the game screen, as returning
        // from it would, so play carries on.
        shadowOf(playing).receiveResult(lossIntent, shadowOf(loss).getResultCode(), shadowOf(loss).getResultIntent());
        assertFalse(playing.isFinishing());
        // After father's loss the turn moves to mother, so a lost player drops out and play
        // continues with the rest.
        assertEquals("轮到妈妈答题了", turnPopupText());

        // three players get 15 questions; the other 14 are answered right
        for (int i = 0; i < 14; i++) {
            answer(playing, true);
        }
        assertTrue(playing.isFinishing());
        FamilyPlayingSingleResultActivity won = next(playing, FamilyPlayingSingleResultActivity.class);
        // Only the players still in at the end, mother and me, are named as winners.
        assertEquals("妈妈  我  挑战成功", text(won, R.id.familyplaying_single_result_tipMsg));
        // Server counts rise by one for each winner (9 to 10, 8 to 9), while father is stored as
        // 0.
        assertTrue(Backend.waitFor(() -> user.family.get("me") == 10 && user.family.get("ma") == 9));
        assertEquals(0, (int) user.family.get("ba"));

        tap(picker.findViewById(R.id.family_play_bottom_rank));
        FamilyRankActivity rank = next(picker, FamilyRankActivity.class);
        RecyclerView list = rank.findViewById(R.id.familyRank_recyclerView);
        // Seven ranking rows in total once the server's list is in.
        assertTrue(Backend.waitFor(() -> list.getAdapter().getItemCount() == 7));
        layout(list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 0 is me with 10 and row 1 is mother with 9, so the ranking goes by star count,
        // highest first.
        assertEquals("我", ((TextView) first.findViewById(R.id.item_ncRank_tvNick)).getText().toString());
        assertEquals("10", ((TextView) first.findViewById(R.id.item_ncRank_starNum)).getText().toString());
        assertEquals("妈妈", ((TextView) second.findViewById(R.id.item_ncRank_tvNick)).getText().toString());
        assertEquals("9", ((TextView) second.findViewById(R.id.item_ncRank_starNum)).getText().toString());
    }

    @Test
    public void pickerRefusesAThirdMemberAndNoMember() throws Exception {
        BackendServer.user("fam-pick");
        FamilyPlayActivity picker = fromHub("fam-pick", 2, FamilyPlayActivity.class);
        // With no member picked, start shows a toast and starts nothing.
        click(picker.findViewById(R.id.family_play_bottom_start));
        assertEquals("至少再选择一位玩家", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        picker.findViewById(R.id.family_play_top_baba_headbg).performClick();
        picker.findViewById(R.id.family_play_top_gege_headbg).performClick();
        View jiejie = picker.findViewById(R.id.family_play_top_jiejie_headbg);
        // A third pick is refused with a toast, and jiejie's head keeps its unselected drawable.
        jiejie.performClick();
        assertEquals("最多选择两位玩家", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.family_sisiter_un, shadowOf(jiejie.getBackground()).getCreatedFromResId());
        click(picker.findViewById(R.id.family_play_bottom_start));
        Intent start = shadowOf(picker).getNextStartedActivity();
        // The start intent carries one "true"/"false" string extra per member, here only gege and
        // not the refused jiejie.
        assertEquals("true", start.getStringExtra("gege_family"));
        assertEquals("false", start.getStringExtra("jiejie_family"));
    }

    /** One member and me play 10 questions; the first 9 are answered right, so question 10 is mine. */
    private static FamilyPlayingActivity atLastQuestion(String openid) throws Exception {
        // Two players share 10 questions; after nine right answers the tenth falls to me, as the
        // "轮到你答题了" prompt confirms.
        BackendServer.user(openid);
        FamilyPlayActivity picker = fromHub(openid, 2, FamilyPlayActivity.class);
        FamilyPlayingActivity playing = play(picker, R.id.family_play_top_baba_headbg);
        for (int i = 0; i < 9; i++) {
            answer(playing, true);
        }
        assertFalse(playing.isFinishing());
        assertEquals("轮到你答题了", turnPopupText());
        return playing;
    }

    @Test
    public void wrongAnswerOnLastQuestionLeavesThatPlayerOutAndTheSingleWinnerHearsTheirClip() throws Exception {
        FamilyPlayingActivity playing = atLastQuestion("fam-last-wrong");
        // A wrong answer on the last question ends the game with father as the only winner.
        answer(playing, false);
        assertTrue(playing.isFinishing());
        FamilyPlayingSingleResultActivity won = next(playing, FamilyPlayingSingleResultActivity.class);
        assertEquals("爸爸  挑战成功", text(won, R.id.familyplaying_single_result_tipMsg));
        boolean clip = false;
        // The winner's clip shows in the "ADGN" log as a message ending in "返回:baba".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADGN")) {
            clip |= item.msg.endsWith("返回:baba");
        }
        assertTrue(clip);
        // Father's server count goes from 0 to 1 and mine stays 0.
        assertTrue(Backend.waitFor(() -> BackendServer.user("fam-last-wrong").family.get("ba") == 1));
        assertEquals(0, (int) BackendServer.user("fam-last-wrong").family.get("me"));
    }

    @Test
    public void timeoutOnLastQuestionEndsTheGame() throws Exception {
        FamilyPlayingActivity playing = atLastQuestion("fam-last-timeout");
        // Letting 22 seconds pass without answering ends the game with the same result as a wrong
        // answer.
        idle(22000);
        assertTrue(playing.isFinishing());
        FamilyPlayingSingleResultActivity won = next(playing, FamilyPlayingSingleResultActivity.class);
        assertEquals("爸爸  挑战成功", text(won, R.id.familyplaying_single_result_tipMsg));
    }

    @Test
    public void familyPlayLeftDuringTheCountdownEndsQuietly() throws Exception {
        FamilyPlayActivity picker = fromHub("fam-leave", 2, FamilyPlayActivity.class);
        picker.findViewById(R.id.family_play_top_baba_headbg).performClick();
        click(picker.findViewById(R.id.family_play_bottom_start));
        ActivityController<FamilyPlayingActivity> c = Robolectric.buildActivity(FamilyPlayingActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        assertTrue(Backend.waitFor(() -> text(c.get(), R.id.family_playing_choice_tv_A).trim().length() > 1));
        // The game screen is destroyed while its countdown is still running.
        c.pause().stop().destroy();
        // the first turn comes after the screen released its player
        idle(5000);
        // Nothing may start from the destroyed screen once its first turn would have come.
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
    }

    @Test
    public void medalHomeShowsTheCount() throws Exception {
        BackendServer.user("medal-home").medals = 7;
        MedalHomeActivity home = fromHub("medal-home", 3, MedalHomeActivity.class);
        // A server count of 7 appears as "共获得7次勋章" once loaded.
        assertTrue(Backend.waitFor(() -> "共获得7次勋章".equals(text(home, R.id.md_top_leftChance))));
    }

    private static View rowOf(MedalWeekRankActivity rank, String nickname) {
        // Waits for more than one row, lays the list out, then returns the first row whose
        // nickname matches, or null when none does.
        RecyclerView list = rank.findViewById(R.id.weekrank_recyclerView);
        assertTrue(Backend.waitFor(() -> list.getAdapter().getItemCount() > 1));
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (nickname.equals(((TextView) row.findViewById(R.id.item_ncRank_tvNick)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void weekAndCountryRanksListUsersAndARowOpensThatProfile() throws Exception {
        BackendServer.User user = BackendServer.user("medal-rank");
        user.nickname = "奖牌小达人";
        user.headimgurl = "boyhead005";
        // Week and all-time counts differ (905 and 907), so each list proves which count it shows.
        user.weekMedals = 905;
        user.medals = 907;
        MedalHomeActivity home = fromHub("medal-rank", 3, MedalHomeActivity.class);

        tap(home.findViewById(R.id.md_bottom_week_rank));
        MedalWeekRankActivity week = next(home, MedalWeekRankActivity.class);
        View row = rowOf(week, "奖牌小达人");
        assertEquals("905", ((TextView) row.findViewById(R.id.item_ncRank_starNum)).getText().toString());
        // A second nickname from the server's data shows that other users are listed too.
        assertNotNull(rowOf(week, "聪明的小海豚"));
        tap(row);
        // Tapping a row opens that user's profile with openid, nickname and avatar name as string
        // extras.
        Intent profile = shadowOf(week).getNextStartedActivity();
        assertEquals(SingleUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("medal-rank", profile.getStringExtra("openid"));
        assertEquals("奖牌小达人", profile.getStringExtra("nickname"));
        assertEquals("boyhead005", profile.getStringExtra("image"));
        assertNotNull(Robolectric.buildActivity(SingleUserInfoActivity.class, profile).setup().get());

        tap(home.findViewById(R.id.md_bottom_country_rank));
        // The country ranking uses the same activity class but shows the all-time count.
        MedalWeekRankActivity country = next(home, MedalWeekRankActivity.class);
        assertEquals("907", ((TextView) rowOf(country, "奖牌小达人").findViewById(R.id.item_ncRank_starNum)).getText().toString());
    }
}
