/*
 * Drives the quiz screens end to end under Robolectric against BackendServer, whose user records
 * the tests read and set directly. Each test logs a user in through the BK_Login_Info preferences,
 * builds an activity, taps the choice that the question data says is right or wrong, and advances
 * the main looper's virtual clock. It then checks the next started intent, view text, rendered
 * colours, preferences and the server's user record. The helpers chain as home() → challenge() →
 * answer() → result() and as matchmake() → battle() → answerRight(). setUp() builds the
 * title-to-question map that shown() needs to find the answer, and the order of taps and idle()
 * calls sets what the screens have reached.
 */
package com.dalvetro.jimmyency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.jimmyency.answerChallenge.AnswerChallengeHomeActivity;
import com.dalvetro.jimmyency.answerChallenge.AnswerChallengeResultActivity;
import com.dalvetro.jimmyency.answerChallenge.AnswerChallengingActivity;
import com.dalvetro.jimmyency.battleField.BattleFieldHomeActivity;
import com.dalvetro.jimmyency.battleField.BattlingActivity;
import com.dalvetro.jimmyency.familyPlay.FamilyPlayingActivity;
import com.dalvetro.jimmyency.support.Backend;
import com.dalvetro.jimmyency.utils.AppStatus;
import com.dalvetro.jimmyency.utils.AppStatusManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Backend.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

    /**
     * RGB values with alpha stripped, in the form colour() returns. LIT and EMPTY are the two star
     * states, RIGHT and WRONG are the battle choice backgrounds, and XUEBA, WORD_1 and WORD_2 are
     * the grade badge colours these tests expect.
     */
    static final int LIT = 0xFFC107, EMPTY = 0xD6D6D6, RIGHT = 0xA5D6A7, WRONG = 0xEF9A9A, XUEBA = 0x4FC3F7, WORD_1 = 0xFFCDD2, WORD_2 = 0xFFE0B2;

    /** The stand-in's questions by title. */
    Map<String, JSONObject> questions = new HashMap<>();

    /**
     * Puts AppStatusManager in STATUS_NORMAL before any activity is built. Then indexes every
     * question of every knowledge in data.json by its title, which is the text the screens
     * display.
     */
    @Before
    public void setUp() throws Exception {
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_NORMAL);
        JSONArray ks = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getJSONArray("knowledges");
        for (int i = 0; i < ks.length(); i++) {
            JSONArray qs = ks.getJSONObject(i).getJSONArray("questions");
            for (int j = 0; j < qs.length(); j++) {
                // A title that appears twice keeps the question read last.
                questions.put(qs.getJSONObject(j).getString("title"), qs.getJSONObject(j));
            }
        }
    }

    /**
     * commit() writes synchronously, so the values are stored before the caller builds an activity
     * that reads them.
     */
    static void login(String openid, String score, String grade) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE).edit();
        e.putString("BK_Login_openid", openid).putString("BK_Login_score", score).putString("BK_Login_grade", grade).commit();
    }

    /**
     * For example, pref("score") reads BK_Login_score; a missing key gives "".
     */
    static String pref(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE).getString("BK_Login_" + name, "");
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due by then, so timers and
     * postDelayed work fire without real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Centre colour of what the view shows (the drawables are solid colours). */
    static int colour(ImageView v) {
        // -1 stands for "no drawable". It can never match a constant, because a masked pixel is
        // always non-negative.
        Drawable d = v.getDrawable();
        if (d == null) {
            return -1;
        }
        // The drawable is drawn into a 64×64 bitmap and only pixel (32,32) is sampled. Masking
        // with 0xFFFFFF drops alpha so the result compares directly with the constants above.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 64, 64);
        d.draw(new Canvas(b));
        return b.getPixel(32, 32) & 0xFFFFFF;
    }

    /**
     * Returns the five star colours in order; three lit stars read {LIT, LIT, LIT, EMPTY, EMPTY}.
     */
    static int[] stars(AnswerChallengeHomeActivity home) {
        int[] ids = {R.id.ach_star1, R.id.ach_star2, R.id.ach_star3, R.id.ach_star4, R.id.ach_star5};
        int[] c = new int[5];
        for (int i = 0; i < 5; i++) {
            c[i] = colour((ImageView) home.findViewById(ids[i]));
        }
        return c;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The question the screen shows, from the stand-in's data. */
    JSONObject shown(Activity a, int noImageId, int imageId) {
        TextView t = a.findViewById(noImageId);
        if (t.getVisibility() != View.VISIBLE) {
            t = a.findViewById(imageId);
        }
        return questions.get(t.getText().toString().trim());
    }

    /**
     * Answers "1" and "A" both map to choice A; every other answer is treated as choice B.
     */
    static boolean isA(JSONObject q) throws Exception {
        return q.getString("answer").equals("1") || q.getString("answer").equals("A");
    }

    /** Taps after the screens' 800 ms debounce. */
    static void tap(View v) throws InterruptedException {
        // Real time, not virtual, so each tap costs 810 ms of wall time on top of any idle().
        Thread.sleep(810);
        v.performClick();
    }

    /**
     * Returns the controller so tests can pause and resume the home screen later. The wait pumps
     * the looper until the chances-left text has its expected form, that is, until the server's
     * reply has been applied.
     */
    ActivityController<AnswerChallengeHomeActivity> home(String openid, String score, String grade) {
        login(openid, score, grade);
        ActivityController<AnswerChallengeHomeActivity> c = Robolectric.buildActivity(AnswerChallengeHomeActivity.class).setup();
        assertTrue(Backend.waitFor(() -> text(c.get(), R.id.answerChallenge_Home_leftChance).contains("还剩")));
        return c;
    }

    /** Home start button -> the challenge, questions loaded and the ready countdown over. */
    AnswerChallengingActivity challenge(AnswerChallengeHomeActivity home) {
        home.findViewById(R.id.answerChallenge_Home_start).performClick();
        // Robolectric records the started intent instead of launching it, so the challenge is
        // built from that intent by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AnswerChallengingActivity.class.getName(), next.getComponent().getClassName());
        AnswerChallengingActivity quiz = Robolectric.buildActivity(AnswerChallengingActivity.class, next).setup().get();
        // Waits until the displayed title matches a known question, meaning the question list has
        // loaded.
        assertTrue(Backend.waitFor(() -> shown(quiz, R.id.answerChallenge_content_noImage, R.id.answerChallenge_content) != null));
        // 4 s of virtual time runs out the ready countdown; the overlay must be GONE afterwards.
        idle(4000);
        assertEquals(View.GONE, quiz.findViewById(R.id.ncs_RL_redaygo).getVisibility());
        return quiz;
    }

    /** Answers the shown question, right or wrong, and lets the next one show. */
    void answer(AnswerChallengingActivity quiz, boolean right) throws Exception {
        // a says whether to tap A. For example, right=false on a question whose answer is "0": isA
        // is false, false == false gives true, so A (the wrong choice) is tapped.
        boolean a = isA(shown(quiz, R.id.answerChallenge_content_noImage, R.id.answerChallenge_content)) == right;
        tap(quiz.findViewById(a ? R.id.answerChallenge_choice_A : R.id.answerChallenge_choice_B));
        // Gives the next question time to show before the next shown() call reads it.
        idle(600);
    }

    static AnswerChallengeResultActivity result(Intent intent) {
        assertEquals(AnswerChallengeResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AnswerChallengeResultActivity.class, intent).setup().get();
    }

    @Test
    public void challengeHomeShowsChancesLeftAndStoredGrade() {
        // With two challenges already recorded today, the screen reports three left; score 32
        // lights three stars.
        BackendServer.user("quiz-home").challengesToday = 2;
        AnswerChallengeHomeActivity home = home("quiz-home", "32", "xb2").get();
        assertEquals("今日还剩3次挑战机会", text(home, R.id.answerChallenge_Home_leftChance));
        assertArrayEquals(new int[]{LIT, LIT, LIT, EMPTY, EMPTY}, stars(home));
        // The 30 s limit allows for the badge images to load; grade xb2 expects XUEBA on the badge
        // and WORD_2 on the count.
        assertTrue(Backend.waitFor(() -> colour(home.findViewById(R.id.ach_dengji)) == XUEBA
                && colour(home.findViewById(R.id.ach_dengji_word)) == XUEBA
                && colour(home.findViewById(R.id.ach_dengji_word_count)) == WORD_2, 30000));
    }

    @Test
    public void challengeAnsweredRightEndsInSuccessAndNextVisitShowsOneChanceFewerAndNewStars() throws Exception {
        // Score 4 with grade xt1 lights all five stars. After the win, score 5 with grade xt2
        // lights one star, as checked at the end.
        ActivityController<AnswerChallengeHomeActivity> homeCtl = home("quiz-win", "4", "xt1");
        assertArrayEquals(new int[]{LIT, LIT, LIT, LIT, LIT}, stars(homeCtl.get()));
        assertTrue(Backend.waitFor(() -> colour(homeCtl.get().findViewById(R.id.ach_dengji_word_count)) == WORD_1, 30000));
        AnswerChallengingActivity quiz = challenge(homeCtl.get());
        // Pausing here lets homeCtl.resume() below run the home screen's resume path again, which
        // the final checks rely on.
        homeCtl.pause();
        for (int i = 0; i < 10; i++) {
            // No screen may start before the tenth answer.
            assertNull(shadowOf(quiz).peekNextStartedActivity());
            answer(quiz, true);
        }
        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertTrue(quiz.isFinishing());
        assertEquals("suc", next.getStringExtra("result"));
        AnswerChallengeResultActivity result = result(next);
        assertEquals("挑战成功", text(result, R.id.answerChallenge_result_title));
        assertEquals("答对 10 题", text(result, R.id.answerChallenge_result_step));
        // The first finished challenge makes the server's count 1, and the home screen then
        // reports four left.
        assertTrue(Backend.waitFor(() -> BackendServer.user("quiz-win").challengesToday == 1));
        assertEquals(5, BackendServer.user("quiz-win").score);
        assertEquals("xt2", BackendServer.user("quiz-win").grade);
        result.findViewById(R.id.answerChallenge_result_back).performClick();
        assertTrue(result.isFinishing());

        AnswerChallengeHomeActivity home = homeCtl.resume().get();
        assertTrue(Backend.waitFor(() -> text(home, R.id.answerChallenge_Home_leftChance).equals("今日还剩4次挑战机会")));
        assertArrayEquals(new int[]{LIT, EMPTY, EMPTY, EMPTY, EMPTY}, stars(home));
        assertTrue(Backend.waitFor(() -> colour(home.findViewById(R.id.ach_dengji_word_count)) == WORD_2, 30000));
    }

    @Test
    public void wrongAnswerEndsInFailureAtThatStep() throws Exception {
        AnswerChallengingActivity quiz = challenge(home("quiz-lose", "7", "xt2").get());
        answer(quiz, true);
        // Right then wrong: step "1" counts the questions answered right before the failure.
        answer(quiz, false);
        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals("fail", next.getStringExtra("result"));
        assertEquals("1", next.getStringExtra("step"));
        AnswerChallengeResultActivity result = result(next);
        assertEquals("挑战失败", text(result, R.id.answerChallenge_result_title));
        assertEquals("答对 1 题", text(result, R.id.answerChallenge_result_step));
        // A failure costs one point, so 7 becomes 6, both locally and on the server.
        assertEquals("6", pref("score"));
        assertTrue(Backend.waitFor(() -> BackendServer.user("quiz-lose").score == 6));
    }

    @Test
    public void topGradeFailureShowsTheGradeAndDropsTheScore() throws Exception {
        AnswerChallengingActivity quiz = challenge(home("quiz-top", "125", "et").get());
        answer(quiz, false);
        AnswerChallengeResultActivity result = result(shadowOf(quiz).getNextStartedActivity());
        assertEquals("挑战失败", text(result, R.id.answerChallenge_result_title));
        assertTrue(text(result, R.id.answerChallenge_result_grade).startsWith("外星人V"));
        // The one-point drop also applies at the top grade: 125 becomes 124.
        assertEquals("124", pref("score"));
    }

    @Test
    public void timeoutFails() {
        // a new user: the hub stored the server's score -1 and grade xt1
        AnswerChallengingActivity quiz = challenge(home("quiz-slow", "-1", "xt1").get());
        // No result by 9 s but one by 11 s, so the question's time limit runs out between the two.
        idle(9000);
        assertNull(shadowOf(quiz).peekNextStartedActivity());
        idle(2000);
        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals("fail", next.getStringExtra("result"));
        // Step "0" because nothing was answered.
        assertEquals("0", next.getStringExtra("step"));
        assertEquals("挑战失败", text(result(next), R.id.answerChallenge_result_title));
        // The drop applies to a negative score too (-1 becomes -2), and the grade stays xt1.
        assertEquals("-2", pref("score"));
        assertEquals("xt1", pref("grade"));
    }

    /** Matchmaking for a logged-in user; returns the screen it closes with. */
    static BattleFieldHomeActivity matchmake(String openid) {
        // Every matchmaking user starts at score 0 and grade xt1.
        login(openid, "0", "xt1");
        BattleFieldHomeActivity home = Robolectric.buildActivity(BattleFieldHomeActivity.class).setup().get();
        // The idle(100) inside the condition moves virtual time on with each poll. waitFor alone
        // only runs tasks already due, so delayed matchmaking steps would never fire without it.
        assertTrue(Backend.waitFor(() -> {
            idle(100);
            return home.isFinishing();
        }, 20000));
        return home;
    }

    static ActivityController<BattlingActivity> battle(BattleFieldHomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BattlingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<BattlingActivity> c = Robolectric.buildActivity(BattlingActivity.class, next).setup();
        BattlingActivity battle = c.get();
        // Unlike challenge(), this waits only for either title to be non-empty, not for it to
        // match data.json.
        assertTrue(Backend.waitFor(() -> !text(battle, R.id.battling_content_noImage).isEmpty() || !text(battle, R.id.battling_content).isEmpty()));
        // Runs out the ready countdown before the first answer.
        idle(4000);
        return c;
    }

    /** Answers the battle's question right; the ranking popup then shows for 3 s. */
    void answerRight(BattlingActivity battle) throws Exception {
        boolean a = isA(shown(battle, R.id.battling_content_noImage, R.id.battling_content));
        tap(battle.findViewById(a ? R.id.battling_choice_A : R.id.battling_choice_B));
        // 500 ms lets the answer register; the latest popup window, which is the ranking, must be
        // showing by then.
        idle(500);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void matchmakingShowsEightPlayersAndOpensTheBattle() {
        BattleFieldHomeActivity home = matchmake("quiz-match");
        assertEquals(" 8 / 8 ", text(home, R.id.battlefield_home_top_info_totalCount));
        int[] ids = {R.id.battlefield_home_top_player1, R.id.battlefield_home_top_player2, R.id.battlefield_home_top_player3, R.id.battlefield_home_top_player4,
                R.id.battlefield_home_top_player5, R.id.battlefield_home_top_player6, R.id.battlefield_home_top_player7, R.id.battlefield_home_top_player8};
        for (int id : ids) {
            assertTrue(Backend.waitFor(() -> ((ImageView) home.findViewById(id)).getDrawable() != null, 30000));
        }
        // The HeadUrlList extra carries one entry per matched player.
        assertEquals(8, shadowOf(home).peekNextStartedActivity().getStringArrayListExtra("HeadUrlList").size());
        assertNotNull(battle(home));
    }

    @Test
    public void battleAnsweredRightIsWonAndAddsAMedal() throws Exception {
        BattlingActivity battle = battle(matchmake("quiz-battle")).get();
        // Stops early once a screen starts, with at most ten answers. The idle(3100) outlasts the
        // 3 s ranking so that the next question is showing.
        for (int i = 0; i < 10 && shadowOf(battle).peekNextStartedActivity() == null; i++) {
            boolean a = isA(shown(battle, R.id.battling_content_noImage, R.id.battling_content));
            tap(battle.findViewById(a ? R.id.battling_choice_A : R.id.battling_choice_B));
            idle(3100);
        }
        Intent next = shadowOf(battle).getNextStartedActivity();
        assertTrue(battle.isFinishing());
        assertEquals("suc", next.getStringExtra("result"));
        // The battle reuses the challenge's result screen, and its intent also carries from=stsc.
        assertEquals("stsc", next.getStringExtra("from"));
        assertEquals("挑战成功", text(result(next), R.id.answerChallenge_result_title));
        assertTrue(Backend.waitFor(() -> BackendServer.user("quiz-battle").medals == 1));
    }

    /** A battle whose ten start at the first true/false question with this answer ("1" A, "0" B). */
    BattlingActivity battleAtTrueFalse(String openid, String answer) throws Exception {
        // Fetches the question set for code 1024 through Backend.get.
        JSONArray ks = new JSONObject(Backend.get("https://api.quiz.example/api/api.php?param="
                + URLEncoder.encode("{\"code\":\"1024\"}", "UTF-8"))).getJSONArray("knowledges");
        int index = 0;
        // Counts question slots position by position across knowledges (all first questions, then
        // all second ones, skipping knowledges that are too short) up to the first type-1 question
        // with the wanted answer. For example, with knowledges of 2 and 1 questions and a match at
        // knowledge 0's second question, j=0 counts 2 and j=1 breaks at i=0, so index=2. If
        // nothing matches within 30 positions, index is the total number counted.
        search:
        for (int j = 0; j < 30; j++) {
            for (int i = 0; i < ks.length(); i++) {
                JSONArray qs = ks.getJSONObject(i).getJSONArray("questions");
                if (qs.length() > j) {
                    if (qs.getJSONObject(j).getInt("type") == 1 && qs.getJSONObject(j).getString("answer").equals(answer)) {
                        break search;
                    }
                    index++;
                }
            }
        }
        BattleFieldHomeActivity home = matchmake(openid);
        // Written after matchmaking and before battle() builds the screen; the assertion below
        // checks that the battle opens on the chosen question.
        RuntimeEnvironment.getApplication().getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE).edit()
                .putString("BK_Login_QuestionTimeIndex", String.valueOf(index)).commit();
        BattlingActivity battle = battle(home).get();
        assertEquals(answer, shown(battle, R.id.battling_content_noImage, R.id.battling_content).getString("answer"));
        return battle;
    }

    @Test
    public void battleShowsTrueFalseBAnswersAsRightOrWrong() throws Exception {
        BattlingActivity right = battleAtTrueFalse("quiz-tf", "0");
        // Answer "0" makes B right, so its background must show RIGHT. The second battle's answer
        // "1" makes B wrong. The colour is read straight after the tap, with no idle.
        tap(right.findViewById(R.id.battling_choice_B));
        assertEquals(RIGHT, colour(right.findViewById(R.id.b_choice_bg_b)));
        BattlingActivity wrong = battleAtTrueFalse("quiz-tf-wrong", "1");
        tap(wrong.findViewById(R.id.battling_choice_B));
        assertEquals(WRONG, colour(wrong.findViewById(R.id.b_choice_bg_b)));
    }

    @Test
    public void battlePausedDuringTheRankingKeepsItsTimerUntilResumed() throws Exception {
        ActivityController<BattlingActivity> c = battle(matchmake("quiz-pause"));
        answerRight(c.get());
        // Paused while the ranking popup shows: 20 s of virtual time must start nothing.
        c.pause();
        idle(20000);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
        c.resume();
        // After resuming, 14 s is enough for the ranking to end and the next question's time limit
        // to run out unanswered, which ends in fail.
        idle(14000);
        assertEquals("fail", shadowOf(c.get()).getNextStartedActivity().getStringExtra("result"));
    }

    @Test
    public void battleLeftDuringTheRankingEndsQuietly() throws Exception {
        ActivityController<BattlingActivity> c = battle(matchmake("quiz-leave"));
        answerRight(c.get());
        c.pause().stop().destroy();
        // the ranking's end comes after the screen released its player
        idle(3500);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
    }

    /** Waits until a player has the voice at this URL (loading or playing). */
    static MediaPlayer voice(List<MediaPlayer> players, String url) {
        DataSource source = DataSource.toDataSource(url);
        // A one-element array lets the lambda record the player. When several players share the
        // URL, the last one in the list wins, and the assertion message is the URL.
        MediaPlayer[] found = new MediaPlayer[1];
        assertTrue(url, Backend.waitFor(() -> {
            for (MediaPlayer p : players) {
                if (source.equals(shadowOf(p).getDataSource())) {
                    found[0] = p;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void aSlowQuestionVoiceHoldsUpNeitherTheChallengeNorItsTimer() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the screens create from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AnswerChallengingActivity quiz = challenge(home("quiz-slow-voice", "0", "xt1").get());
        // The first voice loads under the zero-delay clip from Backend.setUp; only later voices
        // get the slow provider.
        voice(players, "https://media.quizhost.example/voice/" + shown(quiz, R.id.answerChallenge_content_noImage, R.id.answerChallenge_content).getString("questionId") + ".mp3");
        // from here each voice takes 5 s to load
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 5000));
        // In paused-looper mode uptimeMillis follows the virtual clock. Answering must move it
        // less than 5 s, so the answer never waited for the slow load.
        long start = SystemClock.uptimeMillis();
        answer(quiz, true);
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        MediaPlayer next = voice(players, "https://media.quizhost.example/voice/" + shown(quiz, R.id.answerChallenge_content_noImage, R.id.answerChallenge_content).getString("questionId") + ".mp3");
        // After the 5 s load delay the next question's voice must be playing.
        idle(5000);
        assertTrue(next.isPlaying());
    }

    @Test
    public void aSlowQuestionVoiceHoldsUpNeitherTheBattleNorItsTimer() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        BattlingActivity battle = battle(matchmake("quiz-slow-battle")).get();
        voice(players, "https://media.quiz.example/voice/" + shown(battle, R.id.battling_content_noImage, R.id.battling_content).getString("questionId") + ".mp3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 5000));
        long start = SystemClock.uptimeMillis();
        answerRight(battle);
        // Together with answerRight's 500 ms this makes 3100 ms, past the 3 s ranking, so the next
        // question shows while the total stays under 5 s.
        idle(2600);
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        MediaPlayer next = voice(players, "https://media.quiz.example/voice/" + shown(battle, R.id.battling_content_noImage, R.id.battling_content).getString("questionId") + ".mp3");
        idle(5000);
        assertTrue(next.isPlaying());
    }

    @Test
    public void withTheServerDownTheQuizScreensSayCheckNetworkAndClose() {
        login("quiz-offline", "0", "xt1");
        Context app = RuntimeEnvironment.getApplication();
        // The battle screen is given eight blank head URLs in place of matchmaking's list.
        Intent battle = new Intent(app, BattlingActivity.class).putStringArrayListExtra("HeadUrlList", new ArrayList<>(Collections.nCopies(8, "")));
        Intent family = new Intent(app, FamilyPlayingActivity.class);
        for (String member : new String[]{"baba", "mama", "gege", "didi", "jiejie", "meimei"}) {
            // Only baba is marked "true"; the other members are "false".
            family.putExtra(member + "_family", String.valueOf(member.equals("baba")));
        }
        // BackendServer is shared by every test in the JVM, so the finally block below turns it
        // back on even when an assertion fails.
        BackendServer.down = true;
        try {
            Activity[] screens = {Robolectric.buildActivity(BattleFieldHomeActivity.class).setup().get(),
                    Robolectric.buildActivity(AnswerChallengingActivity.class).setup().get(),
                    Robolectric.buildActivity(BattlingActivity.class, battle).setup().get(),
                    Robolectric.buildActivity(FamilyPlayingActivity.class, family).setup().get()};
            for (Activity screen : screens) {
                // Each screen must close without starting another; the message is the screen's
                // class name.
                assertTrue(screen.getClass().getSimpleName(), Backend.waitFor(screen::isFinishing));
                assertNull(shadowOf(screen).peekNextStartedActivity());
            }
            // Only the last toast is checked.
            assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.down = false;
        }
    }
}
