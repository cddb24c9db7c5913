/*
 * Plays the game screen that home's btn_main_03 opens, on a GridView whose Button cells each hold
 * one character. Tests find cells by their character, click them, and after each click idle the
 * main looper for 50 ms so posted work runs. Dialogs are read through ShadowAlertDialog's latest
 * dialog, so a check that no dialog opened compares it with the one seen before. Games are opened
 * either offline with a set coin balance or after a login. Results are read from Consts statics
 * and from the rows in Application.db.
 */
package com.jaldeto.xz.admin;

import static com.jaldeto.xz.admin.GuessWorkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.jaldeto.util.Utils;

import domain.gameprogress;
import domain.idiomxxx;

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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Level 1 holds 老马识途 and 实事求是, shuffled into the middle rows of the 8×8 grid. */
@RunWith(RobolectricTestRunner.class)
public class XxxWorkTest {

    /**
     * Kept so that tests can pause and resume the screen, which makes it load the level picked on
     * the map.
     */
    private ActivityController<XxxWorkActivity> game;

    private XxxWorkActivity open(MainActivity home) {
        home.findViewById(R.id.btn_main_03).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(XxxWorkActivity.class.getName(), started.getComponent().getClassName());
        game = Robolectric.buildActivity(XxxWorkActivity.class, started).setup();
        settle();
        return game.get();
    }

    private XxxWorkActivity openOffline(int coins) {
        MainActivity home = AppRun.start().get();
        // The coin balance is set after home starts and before the game opens, so the game reads
        // exactly this amount.
        Utils.SavePoints(coins);
        return open(home);
    }

    @Test
    public void levelOneRefusesANonIdiomAndIsWonWithItsIdioms() throws Exception {
        XxxWorkActivity a = openOffline(0);
        assertEquals("第1关", text(a, R.id.t_title));
        // The eight characters of both idioms, sorted so that the shuffle does not matter.
        assertEquals(Arrays.asList("事", "实", "是", "求", "老", "识", "途", "马"), shown(a));
        // 64 cells divided into rows of 8 gives 8 rows.
        assertEquals(8, board(a).getChildCount() / 8);
        assertEquals("20", text(a, R.id.t_times));

        pickWord(a, "老马识是");
        assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(a, "soundPool")).wasResourcePlayed(R.raw.wrong2));
        assertEquals("the four cells stay in play", 8, shown(a).size());
        // Each tap uses one step, so four taps take the count from 20 to 16 even though the word
        // is wrong.
        assertEquals("16", text(a, R.id.t_times));

        pickWord(a, "老马识途");
        assertEquals(Arrays.asList("事", "实", "是", "求"), shown(a));
        pickWord(a, "实事求是");
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜通过-第1关", text(won, R.id.t_title));
        // Level 1 pays 30 coins, which raises a balance of 0 to 30.
        assertEquals("+ 30", text(won, R.id.t_glod));
        click(won.getWindow().findViewById(R.id.btn_next));
        assertEquals(30, Consts.Points);
        assertEquals("30", text(a, R.id.t_value));
        assertEquals("第2关", text(a, R.id.t_title));
        assertEquals(2, Application.db.findById(gameprogress.class, 3).curnum);
        assertEquals(3, Application.db.findById(idiomxxx.class, 1).grade);
        assertEquals(1, Application.db.findById(idiomxxx.class, 2).status);
    }

    @Test
    public void hintCostsFiftyCoinsOrAnAd() {
        // 30 coins is less than the 50 a hint costs, so ok is refused and the ad button is used
        // instead.
        XxxWorkActivity a = openOffline(30);
        click(a.findViewById(R.id.btn_prompt));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次提示需要花费50金币，确认需要提示吗？", text(ask, R.id.t_prompt));
        click(ask.getWindow().findViewById(R.id.btn_ok));
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertEquals(30, Consts.Points);

        click(ask.getWindow().findViewById(R.id.btn_ad));
        assertEquals("获取免费提示成功", ShadowToast.getTextOfLatestToast());
        // The free hint shows 实事求是 without taking coins.
        assertEquals("实事求是", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_answer));
        assertEquals(30, Consts.Points);

        click(a.findViewById(R.id.btn_prompt));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // Closing the ad early fails, and no new dialog replaces the hint dialog.
        AppRun.closeAdEarly(a, hint.getWindow().findViewById(R.id.btn_ad));
        assertEquals("免费提示失败", ShadowToast.getTextOfLatestToast());
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        Utils.SavePoints(200);
        click(a.findViewById(R.id.btn_prompt));
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_ok));
        assertEquals("老马识途", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_answer));
        // Paying 50 out of 200 leaves 150; this hint names the other idiom, because 实事求是 was
        // already given.
        assertEquals(150, Consts.Points);
        assertEquals("150", text(a, R.id.t_value));

        hint = ShadowAlertDialog.getLatestAlertDialog();
        click(a.findViewById(R.id.btn_prompt));
        // With both idioms hinted, no dialog opens and no coins are taken.
        assertEquals("没有可提示的成语了", ShadowToast.getTextOfLatestToast());
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(150, Consts.Points);
    }

    @Test
    public void outOfStepsOffersStepsForCoinsOrAnAdOrARestart() {
        XxxWorkActivity a = openOffline(0);
        AlertDialog again = useUpSteps(a);
        // More steps cost 100 coins for 15; with 0 coins the offer is refused and the dialog stays
        // open.
        assertEquals("确定要花费100金币加15步吗？", text(again, R.id.t_content));
        click(again.getWindow().findViewById(R.id.btn_ok));
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());

        click(again.getWindow().findViewById(R.id.btn_ad));
        assertEquals("免费加步数成功", ShadowToast.getTextOfLatestToast());
        // The ad grants 15 steps to a count that had reached 0.
        assertEquals("15", text(a, R.id.t_times));

        again = useUpSteps(a);
        Utils.SavePoints(150);
        click(again.getWindow().findViewById(R.id.btn_ok));
        // Paying 100 out of 150 leaves 50.
        assertEquals(50, Consts.Points);
        assertEquals("15", text(a, R.id.t_times));

        again = useUpSteps(a);
        click(again.getWindow().findViewById(R.id.btn_again));
        // Restarting resets the count to 20 and brings back all 8 cells.
        assertEquals("20", text(a, R.id.t_times));
        assertEquals(8, shown(a).size());
    }

    @Test
    public void mapShareAndLevelFortyPickedOnTheMap() throws Exception {
        XxxWorkActivity a = openOffline(0);
        click(a.findViewById(R.id.btn_map));
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(GkMapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries TypeId 3 and the current level as Index.
        assertEquals(3, map.getIntExtra("TypeId", 0));
        assertEquals(1, map.getIntExtra("Index", 0));

        click(a.findViewById(R.id.btn_help));
        // The share intent is recorded on the application rather than on the activity.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("第1关太难了！！！谁能帮忙猜出来啊？", share.getStringExtra(Intent.EXTRA_TEXT));

        // These statics stand for a level picked on the map, and the resume loads it.
        Consts.Map_Tf = true;
        Consts.Map_RankNum = 40;
        game.pause().resume();
        settle();
        assertEquals("第40关", text(a, R.id.t_title));
        // Level 40 has 48 cells and 66 steps.
        assertEquals(48, shown(a).size());
        assertEquals("66", text(a, R.id.t_times));
        solve(a);
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜通过-第40关", text(won, R.id.t_title));
        click(won.getWindow().findViewById(R.id.btn_next));
        assertEquals(30, Consts.Points);
        assertEquals("第41关", text(a, R.id.t_title));
        assertEquals(41, Application.db.findById(gameprogress.class, 3).curnum);

        Consts.Map_Tf = true; // a new pick on the map
        Consts.Map_RankNum = 1;
        game.pause().resume();
        settle();
        solve(a);
        won = ShadowAlertDialog.getLatestAlertDialog();
        // Level 1 was passed before, so replaying it pays 0 and the balance stays at 30.
        assertEquals("a passed level pays nothing again", "+ 0", text(won, R.id.t_glod));
        click(won.getWindow().findViewById(R.id.btn_next));
        assertEquals(30, Consts.Points);
    }

    @Test
    public void loggedInWinIsPaidByTheServerAndShown() throws Exception {
        MainActivity home = AppRun.start().get();
        AppRun.login();
        XxxWorkActivity a = open(home);
        int coins = Consts.Points;
        solve(a);
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("+ 30", text(won, R.id.t_glod));
        click(won.getWindow().findViewById(R.id.btn_next));
        // A logged-in win updates the coins only after the server replies, so the value on screen
        // is polled.
        AppRun.waitFor("the new coins on screen", () -> text(a, R.id.t_value).equals(String.valueOf(coins + 30)));
        assertEquals(coins + 30, Consts.Points);
    }

    /** Taps one cell on and off until the steps run out; returns the dialog that offers more. */
    private static AlertDialog useUpSteps(XxxWorkActivity a) {
        // Each click toggles the same cell on or off and uses a step. The loop ends when a new
        // dialog becomes the latest one, after the count reads 00.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Button cell = cellsWith(a, shown(a).get(0)).get(0);
        while (ShadowAlertDialog.getLatestAlertDialog() == before) {
            click(cell);
        }
        assertEquals("00", text(a, R.id.t_times));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks every idiom of the level on screen, as the level's data gives them. */
    private static void solve(XxxWorkActivity a) throws Exception {
        // Keeps only the digits of the title, so 第40关 gives level 40.
        int level = Integer.parseInt(text(a, R.id.t_title).replaceAll("\\D", ""));
        // The level's answer is stored encrypted as idioms separated by commas.
        for (String idiom : Application.des.decrypt(Application.db.findById(idiomxxx.class, level).answer).split(",")) {
            pickWord(a, idiom);
        }
    }

    /** Taps, in order, a cell in play for each char of word. */
    private static void pickWord(XxxWorkActivity a, String word) {
        List<Button> picked = new ArrayList<>();
        // split("") yields one string per character, so 老马识途 gives 老, 马, 识 and 途.
        for (String ch : word.split("")) {
            List<Button> free = cellsWith(a, ch);
            // Skips cells already tapped for this word, so a repeated character taps two different
            // cells.
            free.removeAll(picked);
            picked.add(free.get(0));
            click(free.get(0));
        }
    }

    private static List<Button> cellsWith(XxxWorkActivity a, String ch) {
        List<Button> out = new ArrayList<>();
        GridView grid = board(a);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button b = grid.getChildAt(i).findViewById(R.id.btn_q);
            // A cell is in play only while it is visible and enabled.
            if (b.getVisibility() == View.VISIBLE && b.isEnabled() && b.getText().toString().equals(ch)) {
                out.add(b);
            }
        }
        return out;
    }

    /** The chars of the cells in play, sorted. */
    private static List<String> shown(XxxWorkActivity a) {
        List<String> out = new ArrayList<>();
        GridView grid = board(a);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button b = grid.getChildAt(i).findViewById(R.id.btn_q);
            if (b.getVisibility() == View.VISIBLE) {
                out.add(b.getText().toString());
            }
        }
        // A null comparator sorts in natural order.
        out.sort(null);
        return out;
    }

    private static GridView board(XxxWorkActivity a) {
        return a.findViewById(R.id.q_gview);
    }

    private static void settle() {
        // 50 ms is enough for the screen's short posted delays to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(View v) {
        v.performClick();
        settle();
    }
}
