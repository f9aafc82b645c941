/*
 * Robolectric tests of the offline quiz modes opened from HomeActivity. In break mode, twelve
 * questions are answered in order. In compete mode, a roster popup of opponents still in the game
 * follows each right answer. In family mode, chosen roles take turns. A fresh HomeActivity is
 * built before every test, and open() clicks one of its buttons and builds the started screen. The
 * right or wrong choice is found by looking up the shown question in the app's own baike.json, so
 * the tests hold no answers of their own. idle() advances the main looper so delayed steps such as
 * next questions, toasts and finishing can run.
 */
package com.dalvetro.jimmyency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Backend.Runner.class)
public class OfflineQuizTest {

    private HomeActivity home;

    @Before
    public void openHome() {
        // as the launcher does
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_NORMAL);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The check that the started intent names the expected class makes a wrong screen fail here.
     */
    private <T extends Activity> T open(int buttonId, Class<T> cls) {
        home.findViewById(buttonId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void idle() {
        // One second of looper time is enough for the delayed steps these screens post after an
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the right (or wrong) one of a, b for the question titled as the view titleId shows. */
    private void answer(Activity a, int titleId, int a1, int b1, boolean right) throws Exception {
        // Only the first-year section is searched, in both the truefalse and choice lists. Answers
        // of "1" or "A" mean the first button. isA == right picks a1 for a right click when the
        // answer is A, and also for a wrong click when the answer is B. If the title is not found,
        // the test fails.
        String title = text(a, titleId);
        JSONObject year = new JSONObject(home.getJson("baike.json")).getJSONObject("一年级");
        for (String list : new String[]{"truefalse", "choice"}) {
            JSONArray items = year.getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("title").equals(title)) {
                    String ans = items.getJSONObject(i).getString("answer");
                    boolean isA = ans.equals("1") || ans.equals("A");
                    a.findViewById(isA == right ? a1 : b1).performClick();
                    return;
                }
            }
        }
        fail("not a first-year question: " + title);
    }

    @Test
    public void breakAnsweredRightToTheEndIsCompleted() throws Exception {
        // A fresh install shows 0 points, level 1 and the first school year.
        assertEquals("积分: 0   等级: 1", text(home, R.id.home_information));
        assertEquals("一年级", text(home, R.id.home_grade));
        breakActivity b = open(R.id.home_chuangguan, breakActivity.class);
        View title = b.findViewById(R.id.break_content);
        // Progress shows i / 12 before each answer. Every right answer except the twelfth animates
        // the title, and after the last one progress stays at 12 / 12 with a completion toast.
        for (int i = 1; i <= 12; i++) {
            assertEquals(i + " / 12", text(b, R.id.break_progress));
            answer(b, R.id.break_content, R.id.break_choiceA, R.id.break_choiceB, true);
            if (i < 12) {
                assertNotNull(title.getAnimation());
            }
            idle();
        }
        assertEquals("12 / 12", text(b, R.id.break_progress));
        assertEquals("已完成本次测试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void breakWrongAnswerKeepsTheQuestion() throws Exception {
        breakActivity b = open(R.id.home_chuangguan, breakActivity.class);
        String title = text(b, R.id.break_content);
        answer(b, R.id.break_content, R.id.break_choiceA, R.id.break_choiceB, false);
        idle();
        // A wrong answer gives a toast but keeps the progress, the title and a still title with no
        // animation.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("傻瓜0"));
        assertEquals("1 / 12", text(b, R.id.break_progress));
        assertEquals(title, text(b, R.id.break_content));
        assertNull(b.findViewById(R.id.break_content).getAnimation());
    }

    @Test
    public void everySchoolYearGivesTwelveQuestions() {
        String[] years = {"二年级", "三年级", "四年级", "五年级"};
        for (String year : years) {
            // The school year is stored before each open. The year is passed as the assert message
            // so a failure names it, and choice A must not be the bare letter.
            home.getSharedPreferences("personalInfo", Context.MODE_PRIVATE).edit().putString("Nianji", year).commit();
            breakActivity b = open(R.id.home_chuangguan, breakActivity.class);
            assertEquals(year, "1 / 12", text(b, R.id.break_progress));
            assertNotEquals(year, "A", text(b, R.id.break_choiceA));
        }
    }

    @Test
    public void competeWinsAfterRightAnswers() throws Exception {
        CompeteActivity c = open(R.id.home_compete, CompeteActivity.class);
        int popups = 0;
        while (!c.isFinishing()) {
            // At most 12 popups are allowed, so a screen that never finishes cannot hang the loop.
            assertTrue(popups < 12);
            answer(c, R.id.compete_resultView, R.id.compete_choiceA, R.id.compete_choiceB, true);
            idle();
            if (!c.isFinishing()) {
                popups++;
                String toast = ShadowToast.getTextOfLatestToast();
                assertTrue(toast, toast.startsWith("当前第" + (popups + 1) + "题，还剩"));
                // The regex keeps only the number before the players suffix of the toast. A toast
                // naming 8 remaining players expects 7 lit slots out of the 19, one fewer than
                // left.
                int left = Integer.parseInt(toast.replaceAll(".*还剩(\\d+)位选手", "$1"));
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                assertTrue(pop.isShowing());
                // opponents still in are highlighted, the others keep the plain colour
                int lit = 0;
                for (int n = 1; n <= 19; n++) {
                    View user = pop.getContentView().findViewById(c.getResources().getIdentifier("leftuser_accUser" + n, "id", c.getPackageName()));
                    // A plain ColorDrawable background marks an eliminated slot, and any other
                    // background counts as lit.
                    lit += user.getBackground() instanceof ColorDrawable ? 0 : 1;
                }
                assertEquals(left - 1, lit);
                pop.getContentView().findViewById(R.id.leftuser_back).performClick();
                assertFalse(pop.isShowing());
            }
        }
        assertEquals("恭喜吃鸡成功", ShadowToast.getTextOfLatestToast());
        // Winning must take no more than 9 popups.
        assertTrue(popups <= 9);
    }

    @Test
    public void competeRosterClosedByAnOutsideTapShowsTheNextQuestion() throws Exception {
        CompeteActivity c = open(R.id.home_compete, CompeteActivity.class);
        String first = text(c, R.id.compete_resultView);
        answer(c, R.id.compete_resultView, R.id.compete_choiceA, R.id.compete_choiceB, true);
        idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // an outside tap or the system back key closes the popup without its back button
        pop.dismiss();
        // Dismissing alone must still advance to the next question, which can then be answered.
        assertNotEquals(first, text(c, R.id.compete_resultView));
        answer(c, R.id.compete_resultView, R.id.compete_choiceA, R.id.compete_choiceB, true);
    }

    @Test
    public void firstLaunchWithNothingStoredOpensCompeteAndFamilyOnFirstYearQuestions() throws Exception {
        // With the preferences cleared there is no stored year. answer() only finds the question
        // if the screen falls back to first-year questions.
        home.getSharedPreferences("personalInfo", Context.MODE_PRIVATE).edit().clear().commit();
        CompeteActivity c = open(R.id.home_compete, CompeteActivity.class);
        answer(c, R.id.compete_resultView, R.id.compete_choiceA, R.id.compete_choiceB, true);
        // The preferences are cleared again so family mode also starts with nothing stored.
        home.getSharedPreferences("personalInfo", Context.MODE_PRIVATE).edit().clear().commit();
        FamilyActivity f = open(R.id.home_family, FamilyActivity.class);
        assertEquals("1 / 12", text(f, R.id.family_progress));
        f.findViewById(R.id.family_daddy).performClick();
        f.findViewById(R.id.family_complete).performClick();
        answer(f, R.id.family_titleTextView, R.id.family_choiceA, R.id.family_choiceB, true);
        // The family flow must have written the first year back into the preferences.
        assertEquals("一年级", home.getSharedPreferences("personalInfo", Context.MODE_PRIVATE).getString("Nianji", ""));
    }

    @Test
    public void competeLosesOnAWrongAnswer() throws Exception {
        CompeteActivity c = open(R.id.home_compete, CompeteActivity.class);
        answer(c, R.id.compete_resultView, R.id.compete_choiceA, R.id.compete_choiceB, false);
        idle();
        assertEquals("选择错误，挑战失败", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }

    @Test
    public void familyNeedsARole() {
        FamilyActivity f = open(R.id.home_family, FamilyActivity.class);
        // Completing with no role picked shows a toast and keeps the setup: the button stays and
        // the second part is not shown.
        f.findViewById(R.id.family_complete).performClick();
        assertEquals("至少选择一个角色", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, f.findViewById(R.id.family_complete).getVisibility());
        assertNotEquals(View.VISIBLE, f.findViewById(R.id.family_part2).getVisibility());
    }

    @Test
    public void familyTwoRolesTakeTurnsUntilAllWrong() throws Exception {
        FamilyActivity f = open(R.id.home_family, FamilyActivity.class);
        // With both roles picked, the roles alternate on every question. In the trace, the first
        // role answers right, the second answers wrong, and the first answers wrong, so both are
        // out by question 3 and the screen closes with the all-failed toast.
        f.findViewById(R.id.family_daddy).performClick();
        f.findViewById(R.id.family_mami).performClick();
        f.findViewById(R.id.family_complete).performClick();
        assertTrue(f.findViewById(R.id.family_part2).isShown());
        assertTrue(f.findViewById(R.id.family_choiceA).isShown());
        assertFalse(f.findViewById(R.id.family_daddy).isShown());
        assertEquals("爸爸", text(f, R.id.family_role));
        answer(f, R.id.family_titleTextView, R.id.family_choiceA, R.id.family_choiceB, true);
        assertEquals("妈妈", text(f, R.id.family_role));
        assertEquals("2 / 12", text(f, R.id.family_progress));
        answer(f, R.id.family_titleTextView, R.id.family_choiceA, R.id.family_choiceB, false);
        assertEquals("爸爸", text(f, R.id.family_role));
        assertEquals("3 / 12", text(f, R.id.family_progress));
        answer(f, R.id.family_titleTextView, R.id.family_choiceA, R.id.family_choiceB, false);
        idle();
        assertEquals("全部挑战失败", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
    }
}
