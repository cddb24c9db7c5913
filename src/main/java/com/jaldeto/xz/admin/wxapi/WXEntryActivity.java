/*
 * Receives WeChat SDK callbacks and turns a successful WeChat authorisation into an app login. A
 * payment result is passed on to the open payment screens. An authorisation code starts a chain of
 * requests in which each reply triggers the next call: the code is exchanged for an access token,
 * the token for the WeChat profile, and the profile for the app server's 9003 login. Outcomes
 * return to the main thread through handler, which closes the loading dialog, reports the result
 * and finishes this activity.
 */
package com.jaldeto.xz.admin.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.admin.wxapi.L_WxUser;
import com.jaldeto.util.Utils;
import com.jaldeto.xz.admin.MemberPayActivity;
import com.jaldeto.xz.admin.WXLoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.User;
import ktx.pojo.domain.ValueData;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent hands the callback to onReq or onResp here; for an intent the SDK does not
        // recognise it returns false and the screen closes at once.
        if (!Application.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A payment result needs no login, so its error code goes to every open MemberPayActivity
        // and this screen closes without showing a dialog.
        if (resp instanceof PayResp) {
            for (Activity activity : Application.getActivityList()) {
                if (activity instanceof MemberPayActivity) ((MemberPayActivity) activity).PayResult(resp.errCode);
            }
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            mProgressDialog.setTitle("登录中...");
            mProgressDialog.show();
            OKHttp("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                    + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code", 1);
        } else {
            // A failed or cancelled authorisation only shows a failure toast and closes; no
            // request is made.
            Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * @param PortId 1 换取access_token, 2 微信用户信息, 9003 登录
     */
    private void OKHttp(final String httpUrl, final int PortId) {
        // Each call builds its own client with 15-second connect and read timeouts. The new thread
        // only enqueues the call, and OkHttp runs the callback on its own worker thread, so
        // results must go through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS).build();
                    Request.Builder builder = new Request.Builder().url(httpUrl);
                    // Only the app-server call carries the three token headers; the WeChat
                    // endpoints get none.
                    if (PortId == 9003) {
                        builder.addHeader("S_Token", Utils.getToken(1))
                                .addHeader("TokenType", Utils.getToken(2))
                                .addHeader("U_Token", Utils.getToken(3));
                    }
                    httpClient.newCall(builder.build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A timeout and any other I/O failure get different toast texts, and
                            // both end the flow through message 9.
                            handler.obtainMessage(9, e instanceof SocketTimeoutException ? "请求超时" : "网络异常").sendToTarget();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // WeChat marks an error reply with an errcode field, so a reply
                                // without one counts as success; a reply with one falls to the
                                // last branch.
                                if (PortId == 1 && !jsonObject.has("errcode")) {
                                    OKHttp("https://api.weixin.qq.com/sns/userinfo?access_token=" + jsonObject.getString("access_token")
                                            + "&openid=" + jsonObject.getString("openid"), 2);
                                } else if (PortId == 2 && !jsonObject.has("errcode")) {
                                    L_WxUser wxUser = new L_WxUser();
                                    wxUser.openid = jsonObject.getString("openid");
                                    // unionid uses optString, so a profile without it still logs
                                    // in. The other three fields use getString and throw into the
                                    // catch below when they are missing.
                                    wxUser.unionid = jsonObject.optString("unionid");
                                    wxUser.wxname = jsonObject.getString("nickname");
                                    wxUser.headurl = jsonObject.getString("headimgurl");
                                    User user = new User();
                                    user.openid = wxUser.openid;
                                    user.unionid = wxUser.unionid;
                                    user.nickname = wxUser.wxname;
                                    user.avatarurl = wxUser.headurl;
                                    // The profile is sent as URL-encoded fastjson text of a User,
                                    // together with the Mac code and current Points from Consts.
                                    OKHttp("https://api.example/app-server/coreServlet?MsgType=9003&Mac=" + Consts.MacCode + "&Points=" + Consts.Points
                                            + "&UserData=" + URLEncoder.encode(JSON.toJSONString(user), "UTF-8"), 9003);
                                } else if (PortId == 9003 && jsonObject.getInt("Result") == 1) {
                                    Consts.wxuser = JSON.parseObject(jsonObject.getString("UserData"), User.class);
                                    Utils.SavePoints(Consts.wxuser.points);
                                    Consts.Pros = JSON.parseObject(jsonObject.getString("Pros"), ValueData.class);
                                    Consts.Cnum = jsonObject.getInt("Cnum");
                                    Consts.Enum = jsonObject.getInt("Enum");
                                    Application.idiom_sharedp.edit().putString("logintoken", jsonObject.getString("Token"))
                                            .putBoolean("tf_login", true).commit();
                                    Consts.tf_login = true;
                                    handler.obtainMessage(6).sendToTarget();
                                } else {
                                    // A reply with a missing or null Content gets the generic
                                    // failure text; otherwise the server's own Content text is
                                    // shown.
                                    handler.obtainMessage(9, jsonObject.isNull("Content") ? "登录失败" : jsonObject.getString("Content")).sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.obtainMessage(9, "登录失败").sendToTarget();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.cancel();
            if (msg.what == 6) {
                for (Activity activity : Application.getActivityList()) {
                    if (activity instanceof WXLoginActivity) activity.finish();
                }
            } else {
                Toast.makeText(WXEntryActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    };
}
