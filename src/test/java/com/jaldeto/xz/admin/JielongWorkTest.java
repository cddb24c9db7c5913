/*
 * Robolectric tests that play the idiom-chain game opened from the home button btn_main_02. They
 * cover filling blanks from the pool, the step counter, hints paid in coins or by an ad, buying
 * steps, restarting, the map, sharing, and a win paid by the server. Most tests start offline
 * through openOffline, which sets the coins before the game opens. Every action is a click
 * followed by settle, so work posted to the main looper runs before any assertion. Cells are
 * addressed by their 1-based index through cell, chars are placed with pick, and solve reads the
 * answers from the level's stored question. Results are checked on screen, in Consts.Points and in
 * Application.db.
 */
package com.jaldeto.xz.admin;

import static com.jaldeto.xz.admin.GuessWorkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.jaldeto.util.Utils;

import domain.gameprogress;
import domain.idiomjl;

import idiom.Application;
import idiom.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Level 1: 马不停蹄 down, 不可思议 across; its blanks are cell 47 (议) and cell 54 (停). */
@RunWith(RobolectricTestRunner.class)
public class JielongWorkTest {

    /**
     * Controller of the game under test, kept so that a test can pause and resume it to apply a
     * pick made on the map.
     */
    private ActivityController<JielongWorkActivity> game;

    /**
     * Builds the game from the intent the home button really started, so its extras match a real
     * launch.
     */
    private JielongWorkActivity open(MainActivity home) {
        home.findViewById(R.id.btn_main_02).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(JielongWorkActivity.class.getName(), started.getComponent().getClassName());
        game = Robolectric.buildActivity(JielongWorkActivity.class, started).setup();
        settle();
        return game.get();
    }

    /**
     * Coins are saved after the app starts and before the game opens, so the game reads this
     * balance.
     */
    private JielongWorkActivity openOffline(int coins) {
        MainActivity home = AppRun.start().get();
        Utils.SavePoints(coins);
        return open(home);
    }

    @Test
    public void levelOneRefusesAWrongCharAndIsWonWithItsAnswer() throws Exception {
        JielongWorkActivity a = openOffline(0);
        assertEquals("第1关", text(a, R.id.t_title));
        // Cells 34 to 64 hold both idioms, with the blanks at 47 and 54 still empty.
        assertEquals(Arrays.asList("马", "不", "可", "思", "", "", "蹄"), cells(a, 34, 44, 45, 46, 47, 54, 64));
        assertEquals(Arrays.asList("停", "议"), pool(a));
        // The level starts with 11 steps; each pick uses one, so the next check reads "10".
        assertEquals("11", text(a, R.id.t_times));

        // A wrong pick must not open any dialog, so the latest dialog is kept for comparison.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        pick(a, "停");
        assertEquals("停", cell(a, 47).getText().toString());
        assertTrue("a wrong char can be taken back", cell(a, 47).isEnabled());
        assertEquals("10", text(a, R.id.t_times));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // Clicking a filled cell that is not yet fixed puts its char back into the pool.
        click(cell(a, 47));
        assertEquals(Arrays.asList("停", "议"), pool(a));

        pick(a, "议");
        // With cell 47 selected again, 议 completes 不可思议 and disables the cell, and the next pick
        // goes into 54.
        assertFalse("a finished idiom is fixed", cell(a, 47).isEnabled());
        pick(a, "停");
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜通过-第1关", text(won, R.id.t_title));
        assertEquals("+ 30", text(won, R.id.t_glod));
        click(won.getWindow().findViewById(R.id.btn_next));
        // Level 1 pays 30 coins on btn_next; starting from 0, the balance and t_value both show
        // 30.
        assertEquals(30, Consts.Points);
        assertEquals("30", text(a, R.id.t_value));
        assertEquals("第2关", text(a, R.id.t_title));
        // Row 2 of gameprogress holds this game's current level, now 2; level 1's grade becomes 3
        // and level 2's status becomes 1.
        assertEquals(2, Application.db.findById(gameprogress.class, 2).curnum);
        assertEquals(3, Application.db.findById(idiomjl.class, 1).grade);
        assertEquals(1, Application.db.findById(idiomjl.class, 2).status);
    }

    @Test
    public void hintCostsFiftyCoinsOrAnAd() {
        // 30 coins is below the 50 a hint costs, so the paid hint is refused and the coins stay at
        // 30.
        JielongWorkActivity a = openOffline(30);
        click(a.findViewById(R.id.btn_prompt));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次提示需要花费 50金币，确认需要提示吗？", text(ask, R.id.t_prompt));
        click(ask.getWindow().findViewById(R.id.btn_ok));
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertEquals(30, Consts.Points);

        // The ad path gives the hint free and shows the first idiom not yet solved, 不可思议.
        click(ask.getWindow().findViewById(R.id.btn_ad));
        assertEquals("获取免费提示成功", ShadowToast.getTextOfLatestToast());
        assertEquals("不可思议", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_answer));
        assertEquals(30, Consts.Points);

        click(a.findViewById(R.id.btn_prompt));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // Closing the ad early gives no hint and opens no new dialog.
        AppRun.closeAdEarly(a, hint.getWindow().findViewById(R.id.btn_ad));
        assertEquals("免费提示失败", ShadowToast.getTextOfLatestToast());
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        // With 200 coins the paid hint goes through: 200 - 50 = 150, and it reveals the next
        // idiom, 马不停蹄.
        Utils.SavePoints(200);
        click(a.findViewById(R.id.btn_prompt));
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_ok));
        assertEquals("马不停蹄", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_answer));
        assertEquals(150, Consts.Points);
        assertEquals("150", text(a, R.id.t_value));

        hint = ShadowAlertDialog.getLatestAlertDialog();
        // Both idioms have now been hinted, so a further hint shows only a toast, opens no dialog
        // and costs nothing.
        click(a.findViewById(R.id.btn_prompt));
        assertEquals("没有可提示的成语了", ShadowToast.getTextOfLatestToast());
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(150, Consts.Points);
    }

    @Test
    public void outOfStepsOffersStepsForCoinsOrAnAdOrARestart() {
        JielongWorkActivity a = openOffline(0);
        AlertDialog again = useUpSteps(a);
        // The offer is 15 steps for 100 coins; with 0 coins it is refused and the dialog stays
        // open.
        assertEquals("确定要花费100金币加15步吗？", text(again, R.id.t_content));
        click(again.getWindow().findViewById(R.id.btn_ok));
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());

        click(again.getWindow().findViewById(R.id.btn_ad));
        assertEquals("免费加步数成功", ShadowToast.getTextOfLatestToast());
        assertEquals("15", text(a, R.id.t_times));

        again = useUpSteps(a);
        // 150 - 100 = 50 coins are left, and the steps go back to 15.
        Utils.SavePoints(150);
        click(again.getWindow().findViewById(R.id.btn_ok));
        assertEquals(50, Consts.Points);
        assertEquals("15", text(a, R.id.t_times));

        again = useUpSteps(a);
        // btn_again restarts the level: 11 steps, both blanks empty, and both chars back in the
        // pool.
        click(again.getWindow().findViewById(R.id.btn_again));
        assertEquals("11", text(a, R.id.t_times));
        assertEquals(Arrays.asList("", ""), cells(a, 47, 54));
        assertEquals(Arrays.asList("停", "议"), pool(a));
    }

    @Test
    public void mapShareAndLevelFortyPickedOnTheMap() throws Exception {
        JielongWorkActivity a = openOffline(0);
        click(a.findViewById(R.id.btn_map));
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(GkMapActivity.class.getName(), map.getComponent().getClassName());
        // The map opens with TypeId 2 and the current level as Index.
        assertEquals(2, map.getIntExtra("TypeId", 0));
        assertEquals(1, map.getIntExtra("Index", 0));

        click(a.findViewById(R.id.btn_help));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Help shares the current level as text, sent to the package com.tencent.mm.
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("第1关太难了！！！谁能帮忙猜出来啊？", share.getStringExtra(Intent.EXTRA_TEXT));

        // A map pick is handed over through Consts.Map_Tf and Map_RankNum and takes effect when
        // the game resumes.
        Consts.Map_Tf = true;
        Consts.Map_RankNum = 40;
        game.pause().resume();
        settle();
        assertEquals("第40关", text(a, R.id.t_title));
        assertEquals(Arrays.asList("虚", "怀", "", "", "诚", "", "百", "中"), cells(a, 36, 37, 38, 39, 42, 43, 74, 77));
        // Level 40 has 11 chars in its pool and starts with 20 steps.
        assertEquals(11, pool(a).size());
        assertEquals("20", text(a, R.id.t_times));
        solve(a);
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜通过-第40关", text(won, R.id.t_title));
        assertEquals("+ 30", text(won, R.id.t_glod));
        click(won.getWindow().findViewById(R.id.btn_next));
        assertEquals(30, Consts.Points);
        assertEquals("第41关", text(a, R.id.t_title));
        // The win moves the stored current level to 41, just as for level 1.
        assertEquals(41, Application.db.findById(gameprogress.class, 2).curnum);

        Consts.Map_Tf = true; // a new pick on the map
        Consts.Map_RankNum = 1;
        game.pause().resume();
        settle();
        solve(a);
        won = ShadowAlertDialog.getLatestAlertDialog();
        // Replaying level 1 after passing it shows "+ 0", and the coins stay at 30.
        assertEquals("a passed level pays nothing again", "+ 0", text(won, R.id.t_glod));
        click(won.getWindow().findViewById(R.id.btn_next));
        assertEquals(30, Consts.Points);
    }

    @Test
    public void loggedInWinIsPaidByTheServerAndShown() throws Exception {
        MainActivity home = AppRun.start().get();
        // Logging in before the game opens makes the win payout go through the server.
        AppRun.login();
        JielongWorkActivity a = open(home);
        // Records the threads that write to the coin view, using GuessWorkTest.writers.
        List<Thread> writers = GuessWorkTest.writers(a.findViewById(R.id.t_value));
        int coins = Consts.Points;
        solve(a);
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("+ 30", text(won, R.id.t_glod));
        click(won.getWindow().findViewById(R.id.btn_next));
        // The coins paid by the server reach the screen asynchronously, so the test polls until
        // t_value shows coins + 30.
        AppRun.waitFor("the new coins on screen", () -> text(a, R.id.t_value).equals(String.valueOf(coins + 30)));
        assertEquals(coins + 30, Consts.Points);
        // Every write to the coin view came from the test thread.
        assertEquals(Collections.singleton(Thread.currentThread()), new HashSet<>(writers));
    }

    /** Wrong picks into cell 47 until the steps run out; returns the dialog that offers more. */
    private static AlertDialog useUpSteps(JielongWorkActivity a) {
        // Alternates placing 停 into cell 47 and taking it back; each placement uses a step, and
        // the loop ends once a new dialog replaces the recorded one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        while (ShadowAlertDialog.getLatestAlertDialog() == before) {
            if (cell(a, 47).getText().length() > 0) {
                click(cell(a, 47));
            } else {
                pick(a, "停");
            }
        }
        // The step counter is shown with two digits, so empty reads "00".
        assertEquals("00", text(a, R.id.t_times));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills every blank of the level on screen with its char, as the level's data gives it. */
    private static void solve(JielongWorkActivity a) throws Exception {
        // Strips the non-digits from the title, so "第40关" gives 40.
        int level = Integer.parseInt(text(a, R.id.t_title).replaceAll("\\D", ""));
        // The decrypted question is split on "/" into entries; each entry is split on ",", where
        // field 0 is the cell index, field 1 the char, and "0" in field 2 marks a blank.
        String question = Application.des.decrypt(Application.db.findById(idiomjl.class, level).question);
        for (String entry : question.split("/")) {
            String[] f = entry.split(",");
            if (f[2].equals("0")) {
                // Clicking the cell first makes the pick land there, whatever cell was selected
                // before.
                click(cell(a, Integer.parseInt(f[0])));
                pick(a, f[1]);
            }
        }
    }

    private static void settle() {
        // Runs the UI work a click has posted; work delayed by more than 50 ms stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(View v) {
        v.performClick();
        settle();
    }


    /** The board cell with the level's 1-based index. */
    private static Button cell(JielongWorkActivity a, int index) {
        GridView board = a.findViewById(R.id.q_gview);
        // GridView keeps child views only for visible rows, so the position is offset by the first
        // visible one; with the grid at the top, index 1 is child 0.
        return board.getChildAt(index - 1 - board.getFirstVisiblePosition()).findViewById(R.id.btn_q);
    }

    private static List<String> cells(JielongWorkActivity a, int... indexes) {
        List<String> out = new ArrayList<>();
        for (int i : indexes) {
            // Hidden cells read "-" so that they differ from visible empty blanks, which read "".
            out.add(cell(a, i).getVisibility() == View.VISIBLE ? cell(a, i).getText().toString() : "-");
        }
        return out;
    }

    private static List<String> pool(JielongWorkActivity a) {
        GridView pool = a.findViewById(R.id.a_gview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pool.getChildCount(); i++) {
            out.add(((Button) pool.getChildAt(i).findViewById(R.id.btn_q)).getText().toString());
        }
        // Sorting makes the comparison ignore the order of the pool.
        out.sort(null);
        return out;
    }

    /** Puts the pool's char into the selected blank. */
    private static void pick(JielongWorkActivity a, String ch) {
        GridView pool = a.findViewById(R.id.a_gview);
        for (int i = 0; i < pool.getChildCount(); i++) {
            Button b = pool.getChildAt(i).findViewById(R.id.btn_q);
            if (b.getText().toString().equals(ch)) {
                click(b);
                return;
            }
        }
        // No pool button shows the char, so the test fails and reports the pool as it stands.
        throw new AssertionError(ch + " is not in the pool " + pool(a));
    }
}
