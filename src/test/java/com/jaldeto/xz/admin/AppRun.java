package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldeto.service.DBSerVice;
import com.jaldeto.xz.admin.wxapi.WXEntryActivity;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;

import idiom.Application;
import idiom.Consts;
import ktx.pojo.domain.AnswerRecord;
import ktx.pojo.domain.User;
import ktx.pojo.domain.ValueData;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app in Robolectric as Android would, and waits for what its threads hand to the main thread. */
final class AppRun {

    private static final ProxySelector PROXIES = ProxySelector.getDefault();

    private AppRun() {
    }

    /**
     * idiom.Application is already created by Robolectric; runs the service it started, then the launcher activity,
     * and lets its 9002 reply arrive (so that no reply of one test reaches the next).
     */
    static ActivityController<MainActivity> start() {
        installData();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        waitFor("the 9002 reply", () -> Consts.version != null);
        return main;
    }

    /**
     * A new process: Consts' state of an earlier test is cleared (Robolectric keeps static fields between tests),
     * and the service that Application started on its first run (DBSerVice) runs, as Android would run it.
     */
    static void installData() {
        Consts.tf_login = false;
        Consts.wxuser = new User();
        Consts.Pros = new ValueData();
        Consts.version = null;
        Consts.Lblist = null;
        Consts.Cnum = 0;
        Consts.Enum = 0;
        Consts.Map_Tf = false;
        Consts.cur_sound_bg_tf = false;
        Consts.Challenge_OkHttp_TF = false;
        Consts.Coupon_OkHttp_TF = false;
        online();
        idiom.Application.getActivityList().clear();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(DBSerVice.class.getName())) {
                Robolectric.buildService(DBSerVice.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** Logs in as the user would: the login screen's button, WeChat's answer to WXEntryActivity, 9003. */
    static void login() {
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wxlogin).performClick();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        waitFor("the login", () -> Consts.tf_login && entry.isFinishing()); // its loading dialog is closed by then
    }

    /**
     * The device goes offline: no host name resolves any more (each new OkHttp client asks the default ProxySelector,
     * here for a proxy whose name can't be resolved), until online() or the next start.
     */
    static void offline() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    static void online() {
        ProxySelector.setDefault(PROXIES);
    }

    /**
     * The user opens the video with the button, taps the ad and closes the video before its end: the ad SDK reports
     * only onShow, onClick and onClose (the stand-in's whole play, already queued, is dropped by destroying it).
     */
    static void closeAdEarly(Activity screen, View button) {
        ExpressRewardVideoAD ad = ReflectionHelpers.getField(screen, "mRewardVideoAD");
        ExpressRewardVideoAdListener listener = ReflectionHelpers.getField(ad, "listener");
        button.performClick();
        ad.destroy();
        listener.onShow();
        listener.onClick();
        listener.onClose();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the toast that reports a failed request; by then the loading dialog is closed. */
    static void failureToast(String text) {
        waitFor("the failure", () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogWith(R.id.t_loading));
    }

    /** Lets the main looper run until the condition holds (replies arrive from OkHttp's threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest showing dialog whose layout has the view id (the app's dialogs are AlertDialogs with a layout), or null. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** That view of the newest showing dialog that has it. */
    static View inDialog(int id) {
        Dialog dialog = dialogWith(id);
        if (dialog == null) {
            fail("no dialog shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        return dialog.findViewById(id);
    }

    /** The logged-in home screen of the stand-in's one user, given exactly this many coins before it logs in again. */
    static ActivityController<MainActivity> homeWithCoins(int coins) {
        ActivityController<MainActivity> home = start();
        login();
        coins(coins - coins(0));
        Consts.tf_login = false;
        login();
        home.pause().resume();
        assertEquals(coins, Consts.Points);
        return home;
    }

    /** Test set-up only: adds (or takes) coins on the stand-in server through a 9008 record; returns the server's coins. */
    static int coins(int change) {
        AnswerRecord r = new AnswerRecord();
        r.maintype = 9;
        r.status = change >= 0 ? 1 : 2;
        r.points = Math.abs(change);
        try {
            return server("MsgType=9008&answer=" + URLEncoder.encode(JSON.toJSONString(r), "UTF-8")).getIntValue("Points");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** A plain GET to the stand-in server as the logged-in user. */
    static JSONObject server(String query) {
        Request request = new Request.Builder().url("https://api.example/app-server/coreServlet?" + query)
                .addHeader("U_Token", Application.idiom_sharedp.getString("logintoken", "")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible views under root, one per line, with their ids. */
    static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            out.append(id).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
