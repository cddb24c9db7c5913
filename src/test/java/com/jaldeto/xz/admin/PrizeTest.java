/*
 * Robolectric tests of the prize shop opened from home. They cover the logged-out gate, refusals
 * for too few coins or coupons, a full exchange with address picking, the order details, and the
 * offline errors. Server replies are awaited with AppRun.waitFor until an adapter is set or a new
 * dialog appears, and list rows are read through row, which scrolls until the row has a view.
 * loginWithCoins prepares the logged-in balance before openPrizes loads the list, which must hold
 * four prizes.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import idiom.Consts;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Prizes (home → PrizeActivity, 9011): login needed, balance checks, exchange (9022, 9013) and my orders (9012). */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {

    @Test
    public void loggedOutExchangeAsksForLogin() {
        MainActivity home = AppRun.start().get();
        PrizeActivity prize = openPrizes(home).get();
        // Logged out, the orders button and the coupon area are hidden.
        assertEquals(View.GONE, prize.findViewById(R.id.btn_prizeorder).getVisibility());
        assertEquals(View.GONE, prize.findViewById(R.id.lay_cp).getVisibility());

        View first = row(prize.findViewById(R.id.prizelist), 0);
        assertEquals("成语大词典", text(first, R.id.t_name));
        assertEquals("500", text(first, R.id.t_prize));
        first.findViewById(R.id.btn_dh).performClick();
        // The click posts its work, and idling runs that work before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先完成登录", ShadowToast.getTextOfLatestToast());
        assertEquals(WXLoginActivity.class.getName(), shadowOf(prize).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooFewCoinsOrCouponsRefused() throws IOException {
        // 499 coins is one short of the 500 the first prize needs.
        PrizeActivity prize = openPrizes(loginWithCoins(499).get()).get();
        assertEquals("499", ((TextView) prize.findViewById(R.id.t_points)).getText().toString());
        ListView list = prize.findViewById(R.id.prizelist);

        row(list, 0).findViewById(R.id.btn_dh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());

        // Row 3 is refused for coupons, since loginWithCoins left fewer than 5.
        View bag = row(list, 3);
        assertEquals("文创帆布袋", text(bag, R.id.t_name));
        bag.findViewById(R.id.btn_dh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("兑换券不足", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts another screen.
        assertNull(shadowOf(prize).getNextStartedActivity());
    }

    @Test
    public void exchangeDropsCoinsAndShowsInMyOrders() throws IOException {
        ActivityController<PrizeActivity> prizeRun = openPrizes(loginWithCoins(300).get());
        PrizeActivity prize = prizeRun.get();
        row(prize.findViewById(R.id.prizelist), 1).findViewById(R.id.btn_dh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(prize).getNextStartedActivity();
        assertEquals(PrizeExchangeActivity.class.getName(), next.getComponent().getClassName());
        // The chosen prize reaches the exchange screen as PId 2 together with its name.
        assertEquals(2, next.getIntExtra("PId", 0));
        assertEquals("成语扑克牌", next.getStringExtra("Name"));

        PrizeExchangeActivity exchange = Robolectric.buildActivity(PrizeExchangeActivity.class, next).setup().get();
        assertEquals("所需积分: 300", text(exchange.getWindow().getDecorView(), R.id.t_price));
        ((EditText) exchange.findViewById(R.id.et_contacts)).setText("张三");
        ((EditText) exchange.findViewById(R.id.et_phone)).setText("13800000000");
        // Each pick waits for its own 9022 list before choosing, in the order province, city,
        // region.
        pick(exchange, R.id.btn_province, "广东省");
        pick(exchange, R.id.btn_city, "广州市");
        pick(exchange, R.id.btn_region, "天河区");
        exchange.findViewById(R.id.btn_submit).performClick();
        // Without an address the submit is refused and the screen stays open.
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        assertFalse(exchange.isFinishing());

        ((EditText) exchange.findViewById(R.id.et_address)).setText("体育西路1号");
        exchange.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after the 9013 reply, so the test polls for it.
        AppRun.waitFor("the 9013 reply", exchange::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // Resuming re-reads the balance: 300 - 300 = 0.
        prizeRun.pause().resume();
        assertEquals("0", ((TextView) prize.findViewById(R.id.t_points)).getText().toString());

        prize.findViewById(R.id.btn_prizeorder).performClick();
        PrizeOrderActivity orders = Robolectric.buildActivity(PrizeOrderActivity.class, shadowOf(prize).getNextStartedActivity()).setup().get();
        ListView list = orders.findViewById(R.id.list_view);
        AppRun.waitFor("the 9012 reply", () -> list.getAdapter() != null);
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("成语扑克牌", text(dialog, R.id.t_name));
        assertEquals("300", text(dialog, R.id.t_price));
        assertEquals("申请中", text(dialog, R.id.t_status));
        // The contact and the phone are joined with "-"; the address puts a space after the
        // province, "-" between city and region, and a space before the street.
        assertEquals("联系电话：张三-13800000000", text(dialog, R.id.t_phone));
        assertEquals("发货地址：广东省 广州市-天河区 体育西路1号", text(dialog, R.id.t_address));
    }

    @Test
    public void offlineThePrizesAndTheOrdersReportTheNetwork() {
        MainActivity home = AppRun.start().get();
        // The network is cut after home has loaded, so only the prize screens meet the failure.
        AppRun.offline();
        home.findViewById(R.id.btn_main_prize).performClick();
        Robolectric.buildActivity(PrizeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppRun.failureToast("网络异常");

        // The toasts are reset so that the second check sees only the order screen's own toast.
        ShadowToast.reset();
        Robolectric.buildActivity(PrizeOrderActivity.class).setup();
        AppRun.failureToast("网络异常");
    }

    private static ActivityController<PrizeActivity> openPrizes(MainActivity home) {
        home.findViewById(R.id.btn_main_prize).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrizeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PrizeActivity> prize = Robolectric.buildActivity(PrizeActivity.class, next).setup();
        ListView list = prize.get().findViewById(R.id.prizelist);
        // The list is filled when the 9011 reply arrives.
        AppRun.waitFor("the 9011 reply", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        return prize;
    }

    /** Picks a region from the list the button opens (9022). */
    private static void pick(PrizeExchangeActivity exchange, int button, String name) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        exchange.findViewById(button).performClick();
        // A new latest dialog means the 9022 list has arrived; its first item must be the wanted
        // name, and the button then shows it.
        AppRun.waitFor("the 9022 reply", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog regions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(name, regions.getItems()[0].toString());
        regions.clickOnItem(0);
        assertEquals(name, text(exchange.getWindow().getDecorView(), button));
    }

    /**
     * Test-only wallet set-up: the stand-in user with exactly these coins, its coupons spent below 5 with 9013 orders
     * of the 2-coupon prize, then logged in again (as after a logout) so that the app reads them.
     */
    private static ActivityController<MainActivity> loginWithCoins(int coins) throws IOException {
        ActivityController<MainActivity> home = AppRun.homeWithCoins(coins);
        // Each order returns the coupons left; starting from 8 they go to 6, then 4, and the loop
        // stops. If fewer than 5 are left at the start, no order is placed.
        for (int left = Consts.wxuser.couponnum; left >= 5; ) {
            left = AppRun.server("MsgType=9013&data=" + URLEncoder.encode("{\"pid\":3}", "UTF-8")).getIntValue("Couponnum");
        }
        Consts.tf_login = false;
        AppRun.login();
        // Resuming makes home show the new coins and coupons before the shop opens.
        home.pause().resume();
        return home;
    }

    private static View row(ListView list, int position) {
        // setSelection scrolls so the row gets a child view, and idling runs the layout; the child
        // index is then offset by the first visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
