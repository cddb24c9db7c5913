/*
 * Plays the picture-guessing game opened from the home screen's btn_main_01 and checks its
 * outcomes. It covers wrong and right spellings, stars and coins, the saved progress rows, hints
 * paid with 50 coins or an ad, and the double reward that needs a whole video. It also checks the
 * map and share intents, and that a logged-in win updates the coin label only on the test thread.
 * The static helpers open, spell, waitForClock, text and picture are shared by the explanation and
 * map tests. Each takes the activity and reads views by id, idling the main looper where a tap
 * posts work.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import domain.gameprogress;
import domain.idiomguess;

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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuessWorkTest {

    @Test
    public void levelOneIsWonWithStarsAndCoinsAndOpensLevelTwo() throws Exception {
        GuessWorkActivity game = open(AppRun.start().get(), R.id.btn_main_01, GuessWorkActivity.class).get();
        assertEquals("第1关", text(game, R.id.t_title));
        assertEquals(R.drawable.img1, picture(game));
        // The candidate grid holds 18 characters.
        assertEquals(18, ((GridView) game.findViewById(R.id.q_gview)).getChildCount());

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(game.findViewById(R.id.lay_answer).getAnimation());
        // The right characters in the wrong order shake the answer row and clear its slots,
        // without opening a dialog.
        spell(game, "然了目一");
        assertNotNull(game.findViewById(R.id.lay_answer).getAnimation());
        assertEquals("回答错误！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(game, R.id.btn_answer1));
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        // Answering once the clock shows 06 earns 20 coins and two of the three stars.
        waitForClock(game, "06");
        int before = Consts.Points;
        spell(game, "一目了然");
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜通过-第1关", text(dlg, R.id.t_title));
        assertEquals("+ 20", text(dlg, R.id.t_glod));
        assertEquals(R.drawable.star_mid, star(game, R.id.img_star2));
        assertEquals(R.drawable.star_mid_nor, star(game, R.id.img_star3));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clock stopped at the win
        // The win dialog must span more than half the screen's width.
        assertTrue(dlg.getWindow().getDecorView().getWidth() > game.getResources().getDisplayMetrics().widthPixels / 2);
        dlg.findViewById(R.id.btn_next).performClick();
        assertEquals(before + 20, Consts.Points);
        assertEquals(String.valueOf(before + 20), text(game, R.id.t_value));
        assertEquals("第2关", text(game, R.id.t_title));
        assertEquals(R.drawable.img2, picture(game));
        // This game's progress lives in the gameprogress row with id 1.
        assertEquals(2, Application.db.findById(gameprogress.class, 1).curnum);
        assertEquals(1, Application.db.findById(idiomguess.class, 2).status);
        // Level 1's grade of 2 matches the two stars shown.
        assertEquals(2, Application.db.findById(idiomguess.class, 1).grade);
    }

    @Test
    public void hintCostsFiftyCoinsOrAnAdAndIsRefusedWithTooFewCoins() {
        Consts.prompt_tf = true;
        // 60 coins pay for one hint (60 − 50 = 10), so the second hint is refused.
        Consts.Points = 60;
        GuessWorkActivity game = open(AppRun.start().get(), R.id.btn_main_01, GuessWorkActivity.class).get();

        game.findViewById(R.id.btn_prompt).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次提示需要花费 50金币，确认需要提示吗？", text(ask, R.id.t_prompt));
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals("一", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_answer));
        assertEquals("10", text(game, R.id.t_value));

        game.findViewById(R.id.btn_prompt).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        // A refused hint leaves the prompt open, so its ad button can still be used.
        assertTrue(ask.isShowing());

        ask.findViewById(R.id.btn_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("免费提示获取成功", ShadowToast.getTextOfLatestToast());
        // The ad gives the next character free of charge, and the coins stay at 10.
        assertEquals("目", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_answer));
        assertEquals(10, Consts.Points);
    }

    @Test
    public void doubleRewardNeedsAWholeVideo() throws Exception {
        GuessWorkActivity game = open(AppRun.start().get(), R.id.btn_main_01, GuessWorkActivity.class).get();
        spell(game, "一目了然");
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        ReflectionHelpers.setField(game, "mIsLoaded", false); // the video has not loaded yet
        won.findViewById(R.id.btn_ad).performClick();
        assertEquals("成功加载广告后再进行广告展示！", ShadowToast.getTextOfLatestToast());
        assertTrue("the level can still be left", won.isShowing());

        // Only after this idle does the second tap play the whole video.
        shadowOf(Looper.getMainLooper()).idle();
        int before = Consts.Points;
        won.findViewById(R.id.btn_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("奖励加倍成功", ShadowToast.getTextOfLatestToast());
        // The full video adds 60 and opens level 2 without btn_next.
        assertEquals(before + 60, Consts.Points);
        assertEquals("第2关", text(game, R.id.t_title));

        spell(game, Application.des.decrypt(Application.db.findById(idiomguess.class, 2).answer));
        AppRun.closeAdEarly(game, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ad));
        assertEquals("奖励加倍失败", ShadowToast.getTextOfLatestToast());
        // An ad closed early adds only 30 and still moves on to level 3.
        assertEquals(before + 90, Consts.Points);
        assertEquals("第3关", text(game, R.id.t_title));
    }

    @Test
    public void mapAndShareButtons() {
        GuessWorkActivity game = open(AppRun.start().get(), R.id.btn_main_01, GuessWorkActivity.class).get();
        game.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(game).getNextStartedActivity();
        assertEquals(GkMapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the game's TypeId 1 and the current level as Index.
        assertEquals(1, map.getIntExtra("TypeId", 0));
        assertEquals(1, map.getIntExtra("Index", 0));

        game.findViewById(R.id.btn_help).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("第1关太难了！！！谁能帮忙猜出来啊？", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loggedInWinShowsTheServersCoins() throws Exception {
        ActivityController<MainActivity> home = AppRun.start();
        AppRun.login();
        home.pause().resume();
        GuessWorkActivity game = open(home.get(), R.id.btn_main_01, GuessWorkActivity.class).get();
        List<Thread> writers = writers(game.findViewById(R.id.t_value));
        // The level is read from the title, because a logged-in player may not start at level 1.
        int level = Integer.parseInt(text(game, R.id.t_title).replaceAll("\\D", ""));
        int before = Consts.Points;
        spell(game, Application.des.decrypt(Application.db.findById(idiomguess.class, level).answer));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_next).performClick();
        AppRun.waitFor("the new coins on screen", () -> text(game, R.id.t_value).equals(String.valueOf(before + 30)));
        assertEquals(before + 30, Consts.Points);
        // Every change to the coin label must come from the test thread, which is Robolectric's
        // main thread; with no change at all, the set would be empty and the check would fail.
        assertEquals(Collections.singleton(Thread.currentThread()), new HashSet<>(writers));
    }

    /** The threads that change the text of the view from now on. */
    static List<Thread> writers(TextView view) {
        // The list is synchronized, since the listener records whichever thread changes the text.
        List<Thread> writers = Collections.synchronizedList(new ArrayList<>());
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                writers.add(Thread.currentThread());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return writers;
    }

    /** Taps the home button and opens the game screen it starts. */
    static <T extends Activity> ActivityController<T> open(MainActivity home, int button, Class<T> screen) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent so that its extras reach it, and setup()
        // runs the full lifecycle.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps, one after another, candidate cells that show the characters of word. */
    public static void spell(Activity game, String word) {
        // The 20 ms idle lets the grid lay out its cells before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        GridView grid = game.findViewById(R.id.q_gview);
        // Cells already tapped are skipped, so a word that repeats a character takes a different
        // cell each time.
        boolean[] used = new boolean[grid.getChildCount()];
        // split("") yields one string per character, e.g. four for "一目了然".
        for (String ch : word.split("")) {
            int i = 0;
            // A character that no free cell shows runs i past the array's end and fails with an
            // index exception.
            while (used[i] || !ch.equals(((Button) grid.getChildAt(i).findViewById(R.id.btn_q)).getText().toString())) {
                i++;
            }
            used[i] = true;
            grid.getChildAt(i).findViewById(R.id.btn_q).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the countdown run until it shows the given seconds, as a player who watches it before answering. */
    static void waitForClock(Activity game, String shown) {
        // At most 400 steps of 100 ms, 40 seconds of looper time; if the clock never shows the
        // value, the helper returns anyway.
        for (int i = 0; i < 400 && !shown.equals(text(game, R.id.t_times)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(AlertDialog dlg, int id) {
        // A dialog's views are looked up through its window.
        return ((TextView) dlg.getWindow().findViewById(id)).getText().toString();
    }

    static int picture(Activity game) {
        // Returns the resource id the shown drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageView) game.findViewById(R.id.img_idiom)).getDrawable()).getCreatedFromResId();
    }

    private static int star(Activity game, int id) {
        // Stars are read from the view's background, not its image drawable.
        return shadowOf(((ImageView) game.findViewById(id)).getBackground()).getCreatedFromResId();
    }
}
