/*
 * Drives the settings screen and the screens it opens: the sound and prompt switches, the
 * background music service, the about screen's version check and agreement links, feedback, and
 * member purchase. Each test begins with openSettings, which starts the app, dismisses the
 * first-start version offer, stores the home controller in a field and opens settings. Helpers pop
 * the next activity or service intent that the application recorded, check its target and build
 * it, so each click that starts something must be followed by exactly one such pop. The static
 * WXAPIFactory.payResult decides the payment answer that WXEntryActivity receives. The paid test
 * restores it in a finally block, so the unpaid test still sees the cancel answer it expects.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldeto.service.PlayingMusicServices;
import com.jaldeto.xz.admin.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import idiom.Application;
import idiom.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettings so the music test can pause, stop and restart home afterwards.
     */
    private ActivityController<MainActivity> home;

    @Test
    public void switchesChangeAndSurviveARestart() {
        SetActivity set = openSettings();
        // All three switches start open; clicking btn_1, btn_2 and btn_5 turns all three off.
        assertSwitches(set, R.drawable.icon_open);
        set.findViewById(R.id.btn_1).performClick();
        set.findViewById(R.id.btn_2).performClick();
        set.findViewById(R.id.btn_5).performClick();
        assertSwitches(set, R.drawable.icon_close);

        // Sets the statics to true and reruns Application.onCreate; finding them false afterwards
        // shows they are reloaded from preferences and not kept in memory.
        Consts.sound_tips_tf = Consts.sound_bg_tf = Consts.prompt_tf = true;
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(Consts.sound_tips_tf || Consts.sound_bg_tf || Consts.prompt_tf);
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertSwitches(again, R.drawable.icon_close);
        // The switch views on the screen also toggle, and their state reaches the same preference
        // keys.
        again.findViewById(R.id.btn_sound_tips).performClick();
        again.findViewById(R.id.btn_sound_bg).performClick();
        again.findViewById(R.id.btn_set_prompt).performClick();
        assertSwitches(again, R.drawable.icon_open);
        assertTrue(Application.idiom_sharedp.getBoolean("idiom_sound_tips", false)
                && Application.idiom_sharedp.getBoolean("idiom_sound_bg", false)
                && Application.idiom_sharedp.getBoolean("idiom_prompt_tf", false));
    }

    @Test
    public void musicStartsStopsAndTheHomeKeyStopsIt() {
        // Gives every media source a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare and start any of them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SetActivity set = openSettings();
        // Opening settings asks for the music service with type 1. Robolectric does not run the
        // service, so it is built and onStartCommand is called by hand, each time with a new start
        // id.
        Intent first = nextService(1);
        PlayingMusicServices music = Robolectric.buildService(PlayingMusicServices.class, first).create().get();
        music.onStartCommand(first, 0, 1);
        MediaPlayer playing = player(music);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
        assertTrue(playing.isLooping());

        set.findViewById(R.id.btn_2).performClick();
        // Turning the music off sends type 3, and the service releases its player: the field
        // becomes null and the old player ends.
        music.onStartCommand(nextService(3), 0, 2);
        assertNull(player(music));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        set.findViewById(R.id.btn_2).performClick();
        music.onStartCommand(nextService(1), 0, 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(music)).getState());

        // A close-dialogs broadcast whose reason is recentapps starts no service, while the
        // homekey reason starts a type 3 request that stops the music.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        music.onStartCommand(nextService(3), 0, 4);
        assertNull(player(music));
        // Restarting home must ask for the music again with type 1, and nextService checks that.
        home.pause().stop().restart();
        nextService(1);
    }

    @Test
    public void aboutChecksTheVersionAndOpensTheAgreements() throws InterruptedException {
        openSettings().findViewById(R.id.btn_4).performClick();
        AboutActivity about = open(AboutActivity.class);
        assertEquals("v " + Consts.VersionCode, text(about, R.id.t_version));
        about.findViewById(R.id.btn_updateversion).performClick();
        // The offer dialog appears only after the version reply, so its ok button is polled.
        AppRun.waitFor("the version offer", () -> AppRun.dialogWith(R.id.btn_dialog_ok) != null);
        assertEquals(" V1.0.1", ((TextView) AppRun.inDialog(R.id.t_code)).getText().toString());
        AppRun.inDialog(R.id.btn_dialog_cancel).performClick();

        about.findViewById(R.id.btn_userpact).performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("Title"));
        assertEquals("http://static.idiom.example/agreement_user_cyzsdmx.html", web.getStringExtra("Url"));
        about.findViewById(R.id.btn_yinsipact).performClick();
        web = nextStarted();
        assertEquals("隐私政策", web.getStringExtra("Title"));
        assertEquals("http://static.idiom.example/agreement_service_cyzsdmx.html", web.getStringExtra("Url"));

        // Clearing version lets the wait below detect the reply. The screen is closed before the
        // reply, and the sleep plus idle let any posted dialog callback run before the check.
        Consts.version = null;
        about.findViewById(R.id.btn_updateversion).performClick();
        about.finish(); // left before the reply
        AppRun.waitFor("the 9002 reply", () -> Consts.version != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no offer over a closed screen", AppRun.dialogWith(R.id.btn_dialog_ok));

        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With the current version equal to the offered one, the check shows a toast instead of a
        // dialog, shows the current-version label and disables the button.
        Consts.VersionCode = "1.0.1";
        about.findViewById(R.id.btn_updateversion).performClick();
        AppRun.waitFor("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppRun.dialogWith(R.id.btn_dialog_ok));
        assertEquals(View.VISIBLE, about.findViewById(R.id.t_cur_version).getVisibility());
        assertFalse(about.findViewById(R.id.btn_updateversion).isEnabled());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAWrittenOne() {
        openSettings().findViewById(R.id.btn_3).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // An empty text starts no activity at all.
        assertNull(nextStarted());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加更多关卡");
        feedback.findViewById(R.id.btn_send).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("希望增加更多关卡", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void memberPurchaseNeedsALoginAndEndsUnpaidGrantingNothing() {
        openSettings().findViewById(R.id.img_head).performClick();
        MemberPayActivity pay = open(MemberPayActivity.class);
        pay.findViewById(R.id.btn_pay).performClick();
        // Without a login the pay button shows a toast and opens the login screen instead of
        // paying.
        assertEquals("请先完成登录", ShadowToast.getTextOfLatestToast());
        assertEquals(WXLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        AppRun.login();
        int points = Consts.Points;
        int coupons = Consts.wxuser.couponnum;
        // The cancel answer must leave both points and coupons as they were.
        payAndAnswer(pay);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(points, Consts.Points);
        assertEquals(coupons, Consts.wxuser.couponnum);
    }

    @Test
    public void paidMemberPurchaseIsConfirmed() {
        WXAPIFactory.payResult = BaseResp.ErrCode.ERR_OK;
        try {
            SetActivity set = openSettings();
            AppRun.login();
            set.findViewById(R.id.img_head).performClick();
            payAndAnswer(open(MemberPayActivity.class));
            AppRun.waitFor("the 9016 confirmation", () -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            WXAPIFactory.payResult = BaseResp.ErrCode.ERR_USER_CANCEL;
        }
    }

    /** Home first start: the user puts the update offer off and taps the settings button. */
    private SetActivity openSettings() {
        home = AppRun.start();
        AppRun.waitFor("the version offer", () -> AppRun.dialogWith(R.id.btn_dialog_cancel) != null);
        AppRun.inDialog(R.id.btn_dialog_cancel).performClick();
        home.get().findViewById(R.id.btn_main_set).performClick();
        return open(SetActivity.class);
    }

    /** Pays on the member screen (9015) and hands WeChat's answer to WXEntryActivity. */
    private static void payAndAnswer(MemberPayActivity pay) {
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay request starts its activity after a background reply; peek leaves the intent in
        // place for nextStarted to pop.
        AppRun.waitFor("the pay request", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Building WXEntryActivity from the popped intent delivers the payment answer to the app.
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent nextService(int type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayingMusicServices.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing type fails against any expected type.
        assertEquals(type, intent.getIntExtra("type", 0));
        return intent;
    }

    private static MediaPlayer player(PlayingMusicServices music) {
        // Reads the service's private player through reflection; it is null once the player has
        // been released.
        return ReflectionHelpers.getField(music, "mediaPlayer");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertSwitches(SetActivity set, int icon) {
        for (int id : new int[] {R.id.btn_sound_tips, R.id.btn_sound_bg, R.id.btn_set_prompt}) {
            // The drawable's resource id shows whether a switch is open or closed, and the entry
            // name in the message tells which switch failed.
            assertEquals(set.getResources().getResourceEntryName(id), icon, shadowOf(set.findViewById(id).getBackground()).getCreatedFromResId());
        }
    }
}
