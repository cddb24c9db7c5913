/*
 * Checks the reward screen's wait between grants. The first claim grants 20 coins and stores both
 * the points and the claim count in shared preferences. The stored claim time is then moved back,
 * so an early claim grants nothing and a claim after the countdown grants 40.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import idiom.Application;
import idiom.Consts;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Test
    public void theRewardIsGrantedAgainOnlyAfterItsWait() {
        AppRun.installData();
        int before = Consts.Points;
        RewardActivity first = Robolectric.buildActivity(RewardActivity.class).setup().get();
        assertEquals("恭喜您！可以获得20个金币的奖励！再接再厉！", reward(first));
        claim(first);
        assertEquals(before + 20, Consts.Points);
        assertEquals(before + 20, Application.idiom_sharedp.getInt("idiom_points", -1));
        assertEquals(1, Application.idiom_sharedp.getInt("idiom_rewardnum", -1));

        // RewardTime is in milliseconds, so this moves the last claim 295 seconds into the past
        // and leaves the few seconds that the one-digit countdown pattern expects.
        Consts.RewardTime -= 295 * 1000;
        RewardActivity early = Robolectric.buildActivity(RewardActivity.class).setup().get();
        AppRun.waitFor("the countdown", () -> reward(early).matches("\\d秒后,可以获得40个金币奖励哦！"));
        // A claim during the countdown still closes the screen but leaves the points unchanged.
        claim(early);
        assertEquals(before + 20, Consts.Points);

        RewardActivity later = Robolectric.buildActivity(RewardActivity.class).setup().get();
        // Waits in real time for the countdown to end; after it the total is 20 + 40 = 60 coins
        // and the claim count is 2.
        AppRun.waitFor("the end of the wait", () -> reward(later).equals("恭喜您！可以获得40个金币的奖励！再接再厉吧！"));
        claim(later);
        assertEquals(before + 60, Consts.Points);
        assertEquals(2, Application.idiom_sharedp.getInt("idiom_rewardnum", -1));
    }

    private static void claim(RewardActivity screen) {
        screen.findViewById(R.id.btn_get).performClick();
        // Advances the main looper 600 ms so the screen's delayed close runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isFinishing());
    }

    private static String reward(RewardActivity screen) {
        return ((TextView) screen.findViewById(R.id.t_reward)).getText().toString();
    }
}
