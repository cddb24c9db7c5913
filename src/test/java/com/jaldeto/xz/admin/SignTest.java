/*
 * Tests the daily sign-in screen for a guest and for a logged-in user. The guest path starts on
 * home, where confirming the first-start dialog opens the sign screen after a delay. The claim
 * adds 40 coins to Consts.Points, stores them in preferences, and then the screen closes itself. A
 * fresh home must not offer the sign screen again that day. Watching the ad doubles the claim, and
 * a logged-in claim is confirmed by the server before points and the user record change.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import idiom.Application;
import idiom.Consts;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void guestClaimsTheDaysCoinsFromHomeAndIsNotOfferedAgainToday() {
        ActivityController<MainActivity> home = AppRun.start();
        // ok_lay belongs to the dialog home shows on first start; 600 ms later home starts the
        // sign screen.
        AppRun.inDialog(R.id.ok_lay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent offered = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), offered.getComponent().getClassName());

        int before = Consts.Points;
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, offered).setup().get();
        assertEquals("每日签到", text(sign, R.id.t_title));
        // A guest's daily reward is 40 coins.
        assertEquals("40", text(sign, R.id.t_num1));
        sign.findViewById(R.id.btn_sign_get).performClick();
        assertEquals(before + 40, Consts.Points);
        assertEquals("今日已签到", text(sign, R.id.t_title));
        assertEquals(View.GONE, sign.findViewById(R.id.btn_sign_get).getVisibility());
        // The screen closes itself after a delay, which 1600 ms of idling covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(sign.isFinishing());

        // Pausing and resuming home makes it show the new coin count.
        home.pause().resume();
        assertEquals(String.valueOf(before + 40), text(home.get(), R.id.t_points));
        assertEquals(before + 40, Application.idiom_sharedp.getInt("idiom_points", -1));

        // A new home instance on the same day must start anything but the sign screen within one
        // second.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(again).getNextStartedActivity();
        assertTrue(next == null || !SignActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void watchingTheAdDoublesTheCoins() {
        AppRun.installData();
        int before = Consts.Points;
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertEquals(View.VISIBLE, sign.findViewById(R.id.btn_sign_ad).getVisibility());
        sign.findViewById(R.id.btn_sign_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ad path grants twice the normal reward: 2 × 40 = 80.
        assertEquals(before + 80, Consts.Points);
        assertEquals("今日已签到", text(sign, R.id.t_title));
    }

    @Test
    public void loggedInClaimIsBookedByTheServer() {
        AppRun.start();
        AppRun.login();
        int before = Consts.Points;
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.btn_sign_get).performClick();
        // The server reply is shown as a toast, so the toast is polled before points and
        // wxuser.points are compared.
        AppRun.waitFor("the 9008 reply", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 40, Consts.Points);
        assertEquals(before + 40, Consts.wxuser.points);
        assertEquals("今日已签到", text(sign, R.id.t_title));
        assertNotEquals(View.VISIBLE, sign.findViewById(R.id.btn_sign_get).getVisibility());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
