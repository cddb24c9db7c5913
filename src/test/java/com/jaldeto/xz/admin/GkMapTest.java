/*
 * Checks the level map that the picture-guessing game opens from btn_map. A level's cell shows its
 * number once the level is unlocked; a locked cell is blank, shows its lock icon and is refused
 * with a toast. Picking an unlocked cell closes the map, and the game loads that level when it
 * resumes. Replaying a won level pays nothing and leaves the saved progress alone. The map shows
 * twenty levels a page, and paging past the last unlocked page hides the grid and shows t_lock.
 * page() reads the visible grid from the pager adapter's three recycled views.
 */
package com.jaldeto.xz.admin;

import static com.jaldeto.xz.admin.GuessWorkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import domain.gameprogress;
import domain.idiomguess;

import idiom.Application;
import idiom.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GkMapTest {

    @Test
    public void unlockedLevelOpensInTheGameAndLockedOneIsRefused() throws Exception {
        ActivityController<GuessWorkActivity> play = GuessWorkTest.open(AppRun.start().get(), R.id.btn_main_01, GuessWorkActivity.class);
        win(play.get(), 1);
        // The balance after the first win is kept to show that replaying pays nothing.
        int coins = Consts.Points;

        GkMapActivity map = openMap(play);
        assertEquals("看图猜成语关卡地图", text(map, R.id.t_title));
        GridView cells = page(map);
        // After level 1 is won, cell 1 (level 2) is unlocked and shows its number, while cell 2 is
        // blank and locked.
        assertEquals("2", rank(cells, 1));
        assertEquals("", rank(cells, 2));
        assertEquals(View.VISIBLE, cells.getChildAt(2).findViewById(R.id.icon_lock).getVisibility());
        tap(cells, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未解锁"));
        assertFalse(map.isFinishing());

        tap(cells, 0);
        assertTrue(map.isFinishing());
        // Resuming the game, after the map has finished, loads the picked level 1.
        play.resume();
        assertEquals("第1关", text(play.get(), R.id.t_title));
        assertEquals(R.drawable.img1, GuessWorkTest.picture(play.get()));

        GuessWorkTest.spell(play.get(), "一目了然");
        assertEquals("+ 0", GuessWorkTest.text(ShadowAlertDialog.getLatestAlertDialog(), R.id.t_glod));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_next).performClick();
        assertEquals(coins, Consts.Points);
        // Progress stays at level 2 after the replay.
        assertEquals(2, Application.db.findById(gameprogress.class, 1).curnum);
        play.pause().resume(); // away and back (as after sharing): the pick is not loaded again
        assertEquals("第2关", text(play.get(), R.id.t_title));
    }

    @Test
    public void pagingMovesBetweenPagesOfTwenty() throws Exception {
        ActivityController<GuessWorkActivity> play = GuessWorkTest.open(AppRun.start().get(), R.id.btn_main_01, GuessWorkActivity.class);
        // Winning levels 1 to 19 unlocks level 20, the last cell of the first page.
        for (int level = 1; level < 20; level++) {
            win(play.get(), level);
        }
        GkMapActivity map = openMap(play);
        assertEquals("20", rank(page(map), 19));
        map.finish();
        play.resume();
        // Winning level 20 unlocks level 21, and the map then opens on the second page, where it
        // is the first cell.
        win(play.get(), 20);
        map = openMap(play);
        assertEquals("21", rank(page(map), 0));
        assertEquals("", rank(page(map), 1));

        // btn_zuo goes back one page, and btn_you goes forward one.
        map.findViewById(R.id.btn_zuo).performClick();
        assertEquals("1", rank(page(map), 0));
        assertEquals("20", rank(page(map), 19));

        map.findViewById(R.id.btn_you).performClick();
        assertEquals("21", rank(page(map), 0));

        // A page beyond the last unlocked level hides its grid and shows the lock text instead.
        map.findViewById(R.id.btn_you).performClick();
        assertEquals(View.GONE, page(map).getVisibility());
        assertEquals(View.VISIBLE, ((View) page(map).getParent()).findViewById(R.id.t_lock).getVisibility());
    }

    private static void win(GuessWorkActivity game, int level) throws Exception {
        // Enters the level's decrypted answer, then takes the win dialog's next button.
        GuessWorkTest.spell(game, Application.des.decrypt(Application.db.findById(idiomguess.class, level).answer));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_next).performClick();
    }

    private static GkMapActivity openMap(ActivityController<GuessWorkActivity> play) {
        play.get().findViewById(R.id.btn_map).performClick();
        // The game is paused, as when the map covers it, so a later resume() reloads it.
        play.pause();
        return Robolectric.buildActivity(GkMapActivity.class, shadowOf(play.get()).getNextStartedActivity()).setup().get();
    }

    /** The grid of the page the pager shows (its adapter hands out its three views by page mod 3). */
    private static GridView page(GkMapActivity map) {
        // The 100 ms idle lets the pager finish switching pages before its current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = map.findViewById(R.id.viewpager);
        // For example, current item 4 gives view 4 % 3 = 1.
        return ((GkMapActivity.MyPagerAdapter) pager.getAdapter()).mListViews.get(pager.getCurrentItem() % 3).findViewById(R.id.gview);
    }

    private static String rank(GridView cells, int i) {
        return ((TextView) cells.getChildAt(i).findViewById(R.id.t_rank)).getText().toString();
    }

    private static void tap(GridView cells, int i) {
        cells.getChildAt(i).findViewById(R.id.lay_rank).performClick();
        // The idle runs whatever the tap posted, such as the toast or finishing the map.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
