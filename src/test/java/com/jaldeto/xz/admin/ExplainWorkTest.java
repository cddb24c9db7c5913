/*
 * Plays the explanation game opened from the home screen's btn_main_04, using GuessWorkTest's
 * open, spell, text and waitForClock helpers. A wrong spelling shakes the answer row without a
 * dialog. A right one opens a win dialog worth 30 coins, whose btn_next advances the progress rows
 * to level 2. The map and share buttons send level 2 in their intents. A win dialog's ad doubles
 * the reward only when the video plays to the end. When logged in, wins and hints go through the
 * server, which updates the coins. answer() reads the level from the title and decrypts that
 * idiomexplain row's name.
 */
package com.jaldeto.xz.admin;

import static com.jaldeto.xz.admin.GuessWorkTest.open;
import static com.jaldeto.xz.admin.GuessWorkTest.spell;
import static com.jaldeto.xz.admin.GuessWorkTest.text;
import static com.jaldeto.xz.admin.GuessWorkTest.waitForClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import domain.gameprogress;
import domain.idiomexplain;

import idiom.Application;
import idiom.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExplainWorkTest {

    @Test
    public void levelOneIsWonAndOpensLevelTwo() throws Exception {
        ExplainWorkActivity game = open(AppRun.start().get(), R.id.btn_main_04, ExplainWorkActivity.class).get();
        assertEquals("第1关", text(game, R.id.t_title));
        assertEquals("比喻下决心不顾一切地干到底。", text(game, R.id.t_question));
        // The candidate grid holds 18 characters.
        assertEquals(18, ((GridView) game.findViewById(R.id.q_gview)).getChildCount());

        // The latest dialog is recorded so the wrong spelling can be shown to open no new one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        spell(game, "舟沉釜破");
        assertNotNull(game.findViewById(R.id.lay_answer).getAnimation());
        assertEquals("回答错误！", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        // The winning answer below is entered once the clock shows 14.
        waitForClock(game, "14");
        int before = Consts.Points;
        spell(game, "破釜沉舟");
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜通过-第1关", text(dlg, R.id.t_title));
        assertEquals("+ 30", text(dlg, R.id.t_glod));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clock stopped at the win
        dlg.findViewById(R.id.btn_next).performClick();
        assertEquals(String.valueOf(before + 30), text(game, R.id.t_value));
        assertEquals("第2关", text(game, R.id.t_title));
        assertEquals(Application.db.findById(idiomexplain.class, 2).explain, text(game, R.id.t_question));
        // Progress for this game is kept in the gameprogress row with id 4, whose curnum is now 2.
        assertEquals(2, Application.db.findById(gameprogress.class, 4).curnum);
        // Winning level 1 sets the status of level 2's row to 1.
        assertEquals(1, Application.db.findById(idiomexplain.class, 2).status);

        game.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(game).getNextStartedActivity();
        assertEquals(GkMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, map.getIntExtra("Index", 0));
        game.findViewById(R.id.btn_help).performClick();
        // The share intent is started from the application context, so it is read from the
        // application's shadow.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("第2关太难了！！！谁能帮忙猜出来啊？", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void doubleRewardVideoKeepsOneClockAndNeedsAWholeVideo() throws Exception {
        ActivityController<ExplainWorkActivity> screen = open(AppRun.start().get(), R.id.btn_main_04, ExplainWorkActivity.class);
        ExplainWorkActivity game = screen.get();
        int before = Consts.Points;
        spell(game, "破釜沉舟");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ad).performClick();
        screen.pause(); // the video covers the game until it closes
        shadowOf(Looper.getMainLooper()).idle();
        screen.resume();
        assertEquals("奖励加倍成功", ShadowToast.getTextOfLatestToast());
        // The whole video doubles the level's 30 coins to 60.
        assertEquals(before + 60, Consts.Points);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        // A second clock started after the video would make the count fall faster than this.
        assertEquals("the clock runs at one second a second", "26", text(game, R.id.t_times));

        // Level 2 is solved from the database, since its answer is not known in advance.
        spell(game, answer(game));
        AppRun.closeAdEarly(game, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ad));
        assertEquals("奖励加倍失败", ShadowToast.getTextOfLatestToast());
        // An ad closed early adds only the plain 30, so the total is before + 60 + 30 and the game
        // still moves on to level 3.
        assertEquals(before + 90, Consts.Points);
        assertEquals("第3关", text(game, R.id.t_title));
    }

    @Test
    public void loggedInWinsAndHintGoThroughTheServer() throws Exception {
        // With prompt_tf false, the hint below opens its answer dialog straight from the tap,
        // without the cost prompt that GuessWorkTest sees.
        Consts.prompt_tf = false;
        ActivityController<MainActivity> home = AppRun.start();
        AppRun.login();
        home.pause().resume();
        ExplainWorkActivity game = open(home.get(), R.id.btn_main_04, ExplainWorkActivity.class).get();
        // Levels are won until the balance reaches 50, enough for one hint.
        do {
            int before = Consts.Points;
            spell(game, answer(game));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_next).performClick();
            // The coins come from the server reply, so the label is polled until it shows the new
            // value.
            AppRun.waitFor("the new coins on screen", () -> text(game, R.id.t_value).equals(String.valueOf(before + 30)));
            assertEquals(before + 30, Consts.Points);
        } while (Consts.Points < 50);

        int before = Consts.Points;
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        game.findViewById(R.id.btn_prompt).performClick();
        AppRun.waitFor("the hint", () -> ShadowAlertDialog.getLatestAlertDialog() != last);
        // The hint reveals the answer's first character and costs 50 coins.
        assertEquals(answer(game).substring(0, 1), text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_answer));
        assertEquals(before - 50, Consts.Points);
        assertEquals(String.valueOf(before - 50), text(game, R.id.t_value));
    }

    private static String answer(ExplainWorkActivity game) throws Exception {
        // For example, a title of "第2关" loses every non-digit and becomes level 2.
        int level = Integer.parseInt(text(game, R.id.t_title).replaceAll("\\D", ""));
        return Application.des.decrypt(Application.db.findById(idiomexplain.class, level).name);
    }
}
