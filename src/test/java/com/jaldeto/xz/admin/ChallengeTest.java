/*
 * Drives the challenge mode under Robolectric, from entering it through the home screen's
 * btn_main_05 to the end-of-challenge record. An entry is paid with a free chance from
 * Consts.Cnum, with 200 coins, or with a rewarded ad. A running ChallengeWorkActivity is then
 * played through its countdown, right and wrong answers, paid or ad revival, and the end dialog.
 * Every test that starts a game adds its controller to the shared games list, and leaveGames
 * destroys them all after each test. option() picks an answer button by matching the shown cells
 * against decrypted ChallengeInfo rows. Consts values persist between tests, so later tests may
 * find the free chances already used.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import domain.ChallengeInfo;

import idiom.Application;
import idiom.Consts;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /** The games that a test started; they are left at its end, so that their timers stop and reach no later test. */
    private static final List<ActivityController<ChallengeWorkActivity>> games = new ArrayList<>();

    @After
    public void leaveGames() {
        for (ActivityController<ChallengeWorkActivity> game : games) {
            game.destroy();
        }
        // Clearing the static list keeps the next test from destroying controllers that were
        // already destroyed.
        games.clear();
    }

    @Test
    public void challengeAsksAGuestToLogIn() {
        MainActivity home = AppRun.start().get();
        // click() waits more than two seconds first, so the home screen does not drop the tap as a
        // double click.
        click(home.findViewById(R.id.btn_main_05));
        assertEquals("请先完成登录", ShadowToast.getTextOfLatestToast());
        assertEquals(WXLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyingUsesFreeChancesThenCoinsOrAnAd() {
        // The run starts with 450 coins, because the final assertion of the free-chance loop
        // checks Consts.Points against it.
        MainActivity home = AppRun.homeWithCoins(450).get();
        // The loop below proves nothing unless at least one free chance is left.
        assertTrue(Consts.Cnum > 0);
        while (Consts.Cnum > 0) {
            int left = Consts.Cnum;
            click(home.findViewById(R.id.btn_main_05));
            opened(home);
            // Each free entry must take exactly one chance and leave the coins alone.
            assertEquals(left - 1, Consts.Cnum);
        }
        assertEquals(450, Consts.Points);

        // Trace: 450 − 200 = 250 on the first pass, 250 − 200 = 50 on the second, then 50 − 200 =
        // −150 ends the loop.
        for (int coins = 250; coins >= 50; coins -= 200) {
            click(home.findViewById(R.id.btn_main_05));
            assertEquals("确定要花费 200 金币获取一次挑战机会吗？", ((TextView) AppRun.inDialog(R.id.t_content)).getText().toString());
            AppRun.inDialog(R.id.btn_ok).performClick();
            opened(home);
            // The label on the home screen and AppRun.coins(0) must both agree with the new
            // balance.
            assertEquals(String.valueOf(coins), ((TextView) home.findViewById(R.id.t_points)).getText().toString());
            assertEquals(coins, AppRun.coins(0));
        }

        // With only 50 coins, confirming the 200-coin entry is refused.
        click(home.findViewById(R.id.btn_main_05));
        AppRun.inDialog(R.id.btn_ok).performClick();
        // Idling 500 ms lets any delayed start run before checking that none happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The same dialog is still open, and its ad button grants an entry that leaves the 50
        // coins untouched.
        AppRun.inDialog(R.id.btn_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("免费获取挑战机会成功", ShadowToast.getTextOfLatestToast());
        opened(home);
        assertEquals(50, Consts.Points);
        assertEquals(50, AppRun.coins(0));

        click(home.findViewById(R.id.btn_main_05));
        // An ad closed before its end grants nothing, and no challenge screen opens.
        AppRun.closeAdEarly(home, AppRun.inDialog(R.id.btn_ad));
        assertEquals("免费获取挑战机会失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineTheApplyAndTheEndRecordReportTheNetwork() {
        // 200 coins pay for exactly one entry if no free chance is left.
        MainActivity home = AppRun.homeWithCoins(200).get();
        AppRun.offline();
        click(home.findViewById(R.id.btn_main_05));
        if (Consts.Cnum == 0) { // the day's free chances were used by an earlier test
            AppRun.inDialog(R.id.btn_ok).performClick();
        }
        AppRun.failureToast("请求失败，请查看网络");
        assertNull(shadowOf(home).getNextStartedActivity());

        AppRun.online();
        ChallengeWorkActivity game = started();
        // The network goes down again only after the game has started, so the failure hits the end
        // record sent after the wrong answer.
        AppRun.offline();
        answer(game, false);
        AppRun.waitFor("the failure", () -> AppRun.dialogWith(R.id.btn_close) != null);
        assertEquals("网络连接异常", ((TextView) AppRun.inDialog(R.id.t_content)).getText().toString());
        AppRun.inDialog(R.id.btn_close).performClick();
        // Closing the network-error dialog ends the game screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void rightAnswersAdvanceAndRevivalCosts300Coins() {
        AppRun.homeWithCoins(500);
        // Only create() runs here, so the watcher is attached to t_time before the countdown can
        // write to it; started() would run the whole lifecycle first.
        ActivityController<ChallengeWorkActivity> screen = Robolectric.buildActivity(ChallengeWorkActivity.class).create();
        games.add(screen);
        ChallengeWorkActivity game = screen.get();
        TextView countdown = game.findViewById(R.id.t_time);
        StringBuilder shown = new StringBuilder();
        countdown.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text the countdown shows is appended, so "321" means 3, 2 and 1 appeared in
                // that order.
                shown.append(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        screen.start().postCreate(null).resume().visible();
        assertEquals(View.INVISIBLE, game.findViewById(R.id.lay_question).getVisibility());
        option(game, true).performClick(); // during the countdown: ignored
        // 2500 ms of looper time covers the countdown, after which the question layout shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(shown.toString(), shown.toString().startsWith("321"));
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.lay_question).getVisibility());
        assertEquals("第1关", title(game));

        answer(game, true);
        assertEquals("第2关", title(game));
        // A wrong answer with 500 coins offers a revival for 300.
        answer(game, false);
        assertEquals("花费300金币复活，继续挑战吗？", ((TextView) AppRun.inDialog(R.id.t_content)).getText().toString());
        AppRun.inDialog(R.id.btn_ok).performClick();
        // Paying 300 leaves 500 − 300 = 200 and moves on to level 3 once the server replies.
        AppRun.waitFor("the 9008 reply", () -> "第3关".equals(title(game)));
        assertEquals(200, Consts.Points);
        assertEquals(200, AppRun.coins(0));

        // With 200 coins, under the revival price, this wrong answer ends the challenge; levels 1
        // and 2 count as passed.
        answer(game, false);
        showsSeasonRecord(2);
    }

    @Test
    public void theAdRevivesForFree() {
        AppRun.homeWithCoins(300);
        ChallengeWorkActivity game = started();
        answer(game, false);
        ReflectionHelpers.setField(game, "mIsLoaded", false); // the video has not loaded yet
        // While mIsLoaded is false, the ad button only shows a toast.
        AppRun.inDialog(R.id.btn_ad).performClick();
        assertEquals("成功加载广告后再进行广告展示！", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.inDialog(R.id.btn_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap revives for free, so level 2 opens and the 300 coins stay.
        assertEquals("免费复活成功", ShadowToast.getTextOfLatestToast());
        assertEquals("第2关", title(game));
        assertEquals(300, AppRun.coins(0));
    }

    @Test
    public void underThreeHundredCoinsAWrongAnswerEndsTheChallenge() {
        // 299 is one coin short of a revival, so the first wrong answer goes straight to the end
        // dialog with no level passed.
        AppRun.homeWithCoins(299);
        ChallengeWorkActivity game = started();
        answer(game, false);
        showsSeasonRecord(0);
        AppRun.inDialog(R.id.btn_main).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void unansweredQuestionsTimeOutAndTheEndIsRecorded() {
        AppRun.homeWithCoins(300);
        ChallengeWorkActivity game = started();
        // Nothing is answered; the time-out opens the revival dialog (it carries btn_no_fh), and
        // btn_ok spends the exact 300 coins.
        AppRun.waitFor("the first question's time-out", () -> AppRun.dialogWith(R.id.btn_no_fh) != null);
        AppRun.inDialog(R.id.btn_ok).performClick();
        AppRun.waitFor("the 9008 reply", () -> "第2关".equals(title(game)));
        // The revived level counts as one passed, and the second time-out ends the run with no
        // coins left.
        showsSeasonRecord(1);
    }

    /** The end dialog shows the passed levels and the season rank and best score that the server now holds. */
    private static void showsSeasonRecord(int passed) {
        AppRun.waitFor("the end dialog", () -> AppRun.dialogWith(R.id.t_num) != null);
        assertEquals(String.valueOf(passed), ((TextView) AppRun.inDialog(R.id.t_num)).getText().toString());
        // The season is read back from the server with MsgType=9020, and the dialog must quote its
        // ranknum and user_points.
        JSONObject season = AppRun.server("MsgType=9020").getJSONObject("matchseason");
        // The stored best score may come from an earlier run, so it only has to be at least the
        // passed count.
        assertTrue(season.getIntValue("user_points") >= passed);
        assertEquals(String.format("赛季排名 %d,最好成绩 %d", season.getIntValue("ranknum"), season.getIntValue("user_points")),
                ((TextView) AppRun.inDialog(R.id.t_content)).getText().toString());
    }

    private static ChallengeWorkActivity started() {
        // setup() runs the whole lifecycle, and the 2500 ms idle covers the countdown, so the
        // first question is showing on return.
        ActivityController<ChallengeWorkActivity> screen = Robolectric.buildActivity(ChallengeWorkActivity.class).setup();
        games.add(screen);
        ChallengeWorkActivity game = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return game;
    }

    private static void answer(ChallengeWorkActivity game, boolean right) {
        option(game, right).performClick();
        // 600 ms gives the game time to react to the answer before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The option that is (or is not) the blank's character, found by decoding the challenge table's rows. */
    private static Button option(ChallengeWorkActivity game, boolean right) {
        // The four cells spell the idiom, with the blank cell empty; for example, cells 一, "", 了,
        // 然 give "一_了然" and blank = 1.
        int[] cells = {R.id.btn_q1, R.id.btn_q2, R.id.btn_q3, R.id.btn_q4};
        String shown = "";
        for (int id : cells) {
            String c = ((TextView) game.findViewById(id)).getText().toString();
            shown += c.isEmpty() ? "_" : c;
        }
        int blank = shown.indexOf('_');
        String answer = null;
        try {
            List<ChallengeInfo> rows = Application.db.selector(ChallengeInfo.class).findAll();
            for (ChallengeInfo row : rows) {
                String idiom = Application.des.decrypt(row.question);
                // num is compared one-based with the blank's position; the row also has to match
                // once its character at the blank is replaced by "_".
                if (row.num == blank + 1 && (idiom.substring(0, blank) + "_" + idiom.substring(blank + 1)).equals(shown)) {
                    answer = idiom.substring(blank, blank + 1);
                }
            }
        } catch (Exception e) {
            // Exceptions from the database or the decryption fail the test as assertion errors.
            throw new AssertionError(e);
        }
        for (int id : new int[]{R.id.btn_a1, R.id.btn_a2}) {
            Button b = game.findViewById(id);
            // Returns the first of the two options whose match with the answer equals right; if no
            // row matched, answer is null and no option counts as right.
            if (b.getText().toString().equals(answer) == right) {
                return b;
            }
        }
        throw new AssertionError("no option for " + shown);
    }

    private static String title(ChallengeWorkActivity game) {
        return ((TextView) game.findViewById(R.id.t_title)).getText().toString();
    }

    /** Waits for the screen that the home screen starts after the 9023 reply: the challenge. */
    private static void opened(MainActivity home) {
        // peek() leaves the intent in place for the wait, and getNextStartedActivity() then
        // consumes it, so later null checks only see new starts.
        AppRun.waitFor("the 9023 reply", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ChallengeWorkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks as a user does, more than the home screen's 2 s apart. */
    static void click(View view) {
        try {
            // Thread.sleep advances real time, not only the looper's clock.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Pending main-looper work runs before the tap so the view is up to date.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }
}
