/*
 * Tests the ranking and rules screens by driving them from the home screen, with AppRun helpers
 * starting the app, logging in, querying the server and waiting for background replies. Each
 * screen is opened by clicking, popping the intent that click started, and building the target
 * activity from that intent, so a click must always come before the matching
 * getNextStartedActivity call. The open helper waits until the list adapter is set, and only then
 * do row and text read views from the adapter or the window. A login between two opens changes
 * what the second ranking screen shows.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void rankingShowsTheSeasonTheBoardAndMyPlace() {
        MainActivity home = AppRun.start().get();
        RankIngActivity ranking = open(home);
        // The header spans the current month: the first of next month minus one day is this
        // month's last day, so a 30-day month ends on day 30 and a 31-day month on day 31.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        assertEquals(first + " ~ " + first.plusMonths(1).minusDays(1) + " 排行榜", text(ranking, R.id.t_mname));
        // The countdown text is filled in later, so it is polled rather than read once.
        AppRun.waitFor("the season countdown", () -> text(ranking, R.id.t_mstatus).startsWith("赛季剩余时间："));
        // Before login the bottom bar that holds the user's own score is hidden.
        assertEquals(View.GONE, ranking.findViewById(R.id.lay_bottom).getVisibility());
        assertTrue(ranking.findViewById(R.id.t_mstatus).isShown());
        // Row 0 is the top entry, which shows the image badge and hides the number.
        View top = row(ranking, 0);
        assertEquals("成语达人", text(top, R.id.t_username));
        assertEquals("25", text(top, R.id.t_point));
        assertEquals(View.VISIBLE, top.findViewById(R.id.rank_img).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.rank_num).getVisibility());

        AppRun.login();
        // The expected score and rank come from the same server record the screen shows, not from
        // constants.
        JSONObject record = AppRun.server("MsgType=9019&PNum=0");
        // A new ranking screen is opened after login, because the first one was built while logged
        // out.
        RankIngActivity mine = open(home);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lay_bottom).getVisibility());
        assertEquals(String.format("我的成绩: %d 分, 排名 %d ", record.getIntValue("bestnum"), record.getIntValue("ranknum")),
                text(mine, R.id.t_myachievement));
        // ranknum counts from 1 and adapter positions from 0, so rank 3 is row 2.
        View me = row(mine, record.getIntValue("ranknum") - 1);
        assertEquals("微信用户", text(me, R.id.t_username));
        assertEquals(String.valueOf(record.getIntValue("bestnum")), text(me, R.id.t_point));
        assertEquals(String.valueOf(record.getIntValue("ranknum")), text(me, R.id.rank_num));
    }

    @Test
    public void theSeasonHeaderOpensTheRules() {
        AppRun.start();
        // start is still needed to set up the app; the ranking screen is built directly, with no
        // intent from home.
        RankIngActivity ranking = Robolectric.buildActivity(RankIngActivity.class).setup().get();
        ranking.findViewById(R.id.t_mname).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only newer
        // starts.
        Intent next = shadowOf(ranking).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), next.getComponent().getClassName());

        RuleActivity rules = Robolectric.buildActivity(RuleActivity.class, next).setup().get();
        ListView list = rules.findViewById(R.id.list_view);
        AppRun.waitFor("the 9010 reply", () -> list.getAdapter() != null);
        assertEquals(View.GONE, rules.findViewById(R.id.t_none).getVisibility());
        // The six items include a heading at position 0, whose content view is hidden, and a
        // numbered rule at position 1.
        assertEquals(6, list.getAdapter().getCount());
        View heading = list.getAdapter().getView(0, null, list);
        assertEquals("挑战规则", text(heading, R.id.t_title));
        assertEquals(View.GONE, heading.findViewById(R.id.t_content).getVisibility());
        View rule = list.getAdapter().getView(1, null, list);
        assertTrue(text(rule, R.id.t_content).startsWith("1.每天可免费挑战3次"));
    }

    @Test
    public void offlineTheRankingAndTheRulesReportTheNetwork() {
        MainActivity home = AppRun.start().get();
        // The app goes offline before the click, so the ranking request and the later rules
        // request both fail.
        AppRun.offline();
        ChallengeTest.click(home.findViewById(R.id.btn_main_rank));
        Robolectric.buildActivity(RankIngActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppRun.failureToast("请求失败，请查看网络");

        // Clears the toasts recorded so far, so the second check cannot match the toast left by
        // the ranking screen.
        ShadowToast.reset();
        Robolectric.buildActivity(RuleActivity.class).setup();
        AppRun.failureToast("请求失败，请查看网络");
    }

    /** Home's ranking button, then the 9020 reply. */
    private static RankIngActivity open(MainActivity home) {
        ChallengeTest.click(home.findViewById(R.id.btn_main_rank));
        Intent next = shadowOf(home).getNextStartedActivity();
        // Checks the target class first, so a wrong screen fails here instead of when it is built.
        assertEquals(RankIngActivity.class.getName(), next.getComponent().getClassName());
        RankIngActivity ranking = Robolectric.buildActivity(RankIngActivity.class, next).setup().get();
        ListView list = ranking.findViewById(R.id.list_rank);
        // The adapter is set only once the reply has been handled, so its presence marks the
        // screen as loaded.
        AppRun.waitFor("the 9020 reply", () -> list.getAdapter() != null);
        return ranking;
    }

    /**
     * Builds a new row from the adapter with no view to recycle, so any position can be read, not
     * only the rows the ListView has laid out.
     */
    private static View row(RankIngActivity ranking, int position) {
        ListView list = ranking.findViewById(R.id.list_rank);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Goes through the decor view so that the same lookup serves both whole screens and single
     * rows.
     */
    private static String text(RankIngActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
