/*
 * Robolectric tests of the WeChat login made through AppRun.login and of the WXEntryActivity
 * reply. They cover the user shown on home, the settings screen with logout, and a cancelled
 * login. The login state lives in three places that the tests check agree: Consts.tf_login and
 * Consts.wxuser, the logintoken preference, and Utils.getToken(3). Home reads that state on
 * resume, so each test pauses and resumes it after a change.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldeto.xz.admin.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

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

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginShowsTheUserOnHome() {
        ActivityController<MainActivity> home = AppRun.start();
        AppRun.login();
        home.pause().resume();
        assertTrue(Consts.wxuser.id > 0);
        // The token stored in preferences and the one Utils.getToken(3) returns must be the same.
        assertEquals(Application.idiom_sharedp.getString("logintoken", ""), com.jaldeto.util.Utils.getToken(3));
        assertEquals(String.valueOf(Consts.wxuser.couponnum), ((TextView) home.get().findViewById(R.id.t_coupons)).getText().toString());
    }

    @Test
    public void settingsShowTheUserAndLogoutClearsIt() {
        ActivityController<MainActivity> home = AppRun.start();
        AppRun.login();
        home.pause().resume();
        home.get().findViewById(R.id.btn_head).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());
        SetActivity set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
        TextView name = set.findViewById(R.id.t_username);
        assertEquals("微信用户", name.getText().toString());
        ImageView avatar = set.findViewById(R.id.img_head);
        // The avatar loads asynchronously, so the test waits until the drawable no longer comes
        // from the default icon_head resource.
        AppRun.waitFor("the avatar", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.icon_head);
        assertEquals(View.VISIBLE, set.findViewById(R.id.btn_exit).getVisibility());

        set.findViewById(R.id.btn_exit).performClick();
        Dialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出登录吗？", ((TextView) confirm.findViewById(R.id.t_content)).getText().toString());
        // Confirming logout clears the name, hides the exit button and btn_6, resets tf_login, and
        // empties the token in both places.
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.INVISIBLE, set.findViewById(R.id.btn_exit).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.btn_6).getVisibility());
        assertFalse(Consts.tf_login);
        assertEquals("", com.jaldeto.util.Utils.getToken(3));
        // The default "x" makes the check pass only if the key is still stored, holding an empty
        // value.
        assertEquals("", Application.idiom_sharedp.getString("logintoken", "x"));

        set.findViewById(R.id.btn_back).performClick();
        // On resume, home shows the logged-out layout: no head button and the coupon area
        // invisible.
        home.pause().resume();
        assertEquals(View.GONE, home.get().findViewById(R.id.btn_head).getVisibility());
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.lay_coupons).getVisibility());
    }

    @Test
    public void cancelledLoginShowsAFailureAndLogsNobodyIn() {
        AppRun.start();
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wxlogin).performClick();
        // The intent the login button started is reused as the reply, with ERR_USER_CANCEL as its
        // errCode, and handed to WXEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // The reply screen finishes, while the login screen stays open so the user can retry.
        assertTrue(entry.isFinishing());
        assertFalse(login.isFinishing());
        assertFalse(Consts.tf_login);
        assertEquals("", Application.idiom_sharedp.getString("logintoken", ""));
    }
}
