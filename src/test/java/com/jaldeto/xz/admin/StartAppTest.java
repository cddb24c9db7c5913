/*
 * Starts the app and prints to standard output the home screen's visible texts, coin count, ticker
 * and newest version code, then checks that the coin count is among the visible texts.
 * Consts.version must already be set once start returns, or the print fails.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import idiom.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the app and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void homeScreenComesUp() {
        MainActivity main = AppRun.start().get();
        TextView points = main.findViewById(R.id.t_points);
        assertNotNull(points);
        String shown = AppRun.visibleTexts(main.getWindow().getDecorView());
        System.out.println("---- home screen ----\n" + shown + "coins: " + points.getText()
                + "\nticker: " + ((TextView) main.findViewById(R.id.lb_content)).getText()
                + "\nnewest version: " + Consts.version.code + "\n---------------------");
        assertTrue(shown.contains(points.getText()));
    }
}
