package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import idiom.Application;
import idiom.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginShowsTheUserOnHome() {
        ActivityController<MainActivity> home = AppRun.start();
        AppRun.login();
        home.pause().resume();
        assertTrue(Consts.wxuser.id > 0);
        assertEquals(Application.idiom_sharedp.getString("logintoken", ""), com.jaldeto.util.Utils.getToken(3));
        assertEquals(String.valueOf(Consts.wxuser.couponnum), ((TextView) home.get().findViewById(R.id.t_coupons)).getText().toString());
    }
}
