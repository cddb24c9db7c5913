/*
 * A login screen whose button sends a WeChat authorization request through the shared API object.
 * Nothing in this class reads the response, and the screen stays open until back is pressed.
 */
package com.jaldeto.xz.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import idiom.Application;
import idiom.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_wxlogin)
public class WXLoginActivity extends BaseActivity {

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.btn_wxlogin)
    private Button btn_wxlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        btn_back.setOnClickListener(this);
        btn_wxlogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_wxlogin:
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo is the scope that lets the returned code be used to fetch the
                // user's profile.
                req.scope = "snsapi_userinfo";
                // state comes back unchanged with the response, so the receiver can match the
                // response to this request.
                req.state = "idiom_wx_login";
                Application.mWxApi.sendReq(req);
                break;
        }
    }
}
