/*
 * Tests the coupon list that the home screen opens from lay_coupons once a user is logged in. The
 * list loads a first page, loads a second page when scrolled to its last row, and reloads after a
 * coupon is claimed. Back on the home screen, Consts.Enum falls by one and the coupon total grows
 * by the claimed coupon's number. Offline, the list must show one network-error dialog and must
 * not show it again after it is closed. row() scrolls the list so the wanted row exists as a child
 * view before it is read.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import idiom.Consts;

import java.time.Duration;

import listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Coupons (home lay_coupons → CouponListActivity): pages of 9018 and a claim (9017) that the home screen counts. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void listPagesAndClaimUpdatesHome() {
        ActivityController<MainActivity> homeRun = AppRun.start();
        MainActivity home = homeRun.get();
        // For a guest the coupon entry is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.lay_coupons).getVisibility());
        AppRun.login();
        // Pausing and resuming the home screen makes it pick up the login.
        homeRun.pause().resume();
        int coupons = Consts.wxuser.couponnum;
        int unclaimed = Consts.Enum;
        home.findViewById(R.id.lay_coupons).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), next.getComponent().getClassName());

        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, next).setup().get();
        XListView rows = list.findViewById(R.id.list_view);
        AppRun.waitFor("the first page", () -> rows.mFooterView.getText().equals("上拉加载更多"));
        // The adapter count minus two is the number of coupon rows, since the first coupon sits at
        // position 1 and the last at getCount() − 2.
        assertEquals(10, rows.getAdapter().getCount() - 2);
        // Scrolling to the last coupon row makes the list load its next page, which brings the
        // total to 12 and ends the list.
        row(rows, rows.getCount() - 2);
        AppRun.waitFor("the next page", () -> rows.mFooterView.getText().equals("已是最后的记录了~"));
        assertEquals(12, rows.getAdapter().getCount() - 2);

        int position = 1;
        while (row(rows, position).findViewById(R.id.btn_get).getVisibility() != View.VISIBLE) {
            // Scans positions 1 to 12 and fails if no row shows a claim button.
            assertTrue("a claimable coupon is listed", ++position <= 12);
        }
        View claimable = row(rows, position);
        int num = Integer.parseInt(((TextView) claimable.findViewById(R.id.t_num)).getText().toString());
        claimable.findViewById(R.id.btn_get).performClick();
        AppRun.waitFor("the 9017 reply", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the claim, the list reloads, and the same position must now read as claimed.
        AppRun.waitFor("the reloaded page", () -> rows.mFooterView.getText().equals("上拉加载更多"));
        assertEquals("已领取", ((TextView) row(rows, position).findViewById(R.id.t_status)).getText().toString());

        list.findViewById(R.id.btn_back).performClick();
        homeRun.pause().resume();
        assertEquals(unclaimed - 1, Consts.Enum);
        assertEquals(String.valueOf(coupons + num), ((TextView) home.findViewById(R.id.t_coupons)).getText().toString());
        // The t_enum badge shows only while Consts.Enum is above zero.
        assertEquals(Consts.Enum > 0 ? View.VISIBLE : View.INVISIBLE, home.findViewById(R.id.t_enum).getVisibility());
    }

    @Test
    public void offlineTheListReportsTheNetworkOnce() throws InterruptedException {
        ActivityController<MainActivity> homeRun = AppRun.start();
        AppRun.login();
        homeRun.pause().resume();
        AppRun.offline();
        // The list is opened offline, without the home screen's intent.
        Robolectric.buildActivity(CouponListActivity.class).setup();
        AppRun.waitFor("the failure", () -> AppRun.dialogWith(R.id.btn_close) != null);
        assertEquals("网络连接异常", ((TextView) AppRun.inDialog(R.id.t_content)).getText().toString());
        // No loading dialog may be left behind the error.
        assertNull(AppRun.dialogWith(R.id.t_loading));
        AppRun.inDialog(R.id.btn_close).performClick();
        // A real one-second wait, then an idle, gives any retry the chance to open a second error
        // dialog.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the failed load is not sent again and again", AppRun.dialogWith(R.id.btn_close));
    }

    private static View row(XListView list, int position) {
        // setSelection brings the row on screen, and the 50 ms idle lets the list lay it out
        // before getChildAt.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Child indexes count from the first visible row, so the position is offset by
        // getFirstVisiblePosition().
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }
}
