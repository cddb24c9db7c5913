/*
 * Runs a membership purchase as two server round trips around a WeChat payment. When the user is
 * logged in, a pay click asks the server (MsgType 9015) for an order. The reply's bill code is
 * kept in billcode, and its order info becomes a PayReq sent to WeChat. PayResult receives
 * WeChat's result code and, on success, confirms the bill with the server (MsgType 9016). Replies
 * arrive on OkHttp threads and reach the UI only through handler.
 */
package com.jaldeto.xz.admin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldeto.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_memberpay)
public class MemberPayActivity extends BaseActivity {

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.btn_pay)
    private Button btn_pay;

    /**
     * Written from the 9015 reply before the PayReq is posted, so it holds the current order by
     * the time PayResult uses it for 9016.
     */
    private String billcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        btn_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_pay:
                if (Consts.tf_login) {
                    mProgressDialog.setTitle("加载中...");
                    mProgressDialog.show();
                    // A user who is not logged in goes to WXLoginActivity instead; here the login
                    // token travels in the query string as well as in the U_Token header.
                    OKHttp("?MsgType=9015&MId=1&Token=" + Application.idiom_sharedp.getString("logintoken", ""), 9015);
                } else {
                    Toast.makeText(this, "请先完成登录", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, WXLoginActivity.class));
                }
                break;
        }
    }

    /**
     * 微信支付结果
     */
    public void PayResult(int errCode) {
        // Any other code, a cancel included, leaves the order unconfirmed and only shows a toast.
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mProgressDialog.setTitle("加载中...");
            mProgressDialog.show();
            OKHttp("?MsgType=9016&billcode=" + billcode + "&Token=" + Application.idiom_sharedp.getString("logintoken", ""), 9016);
        } else {
            Toast.makeText(this, "支付未完成", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * PortId selects how the reply is read: 9015 yields a payment request, and any other value
     * counts as the confirmation. uri is appended to the fixed endpoint as given.
     */
    private void OKHttp(final String uri, final int PortId) {
        final String httpUrl = String.format("%1$s%2$s", "https://api.example/app-server/coreServlet", uri);
        // The thread only builds the request and enqueues it; enqueue returns at once, and OkHttp
        // calls back on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS).build();
                    // The headers carry, in order, the device code, the login flag and the login
                    // token.
                    Request request = new Request.Builder().url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Both failure kinds are sent as what 9, which handler shows as a
                            // toast.
                            handler.obtainMessage(9, e instanceof SocketTimeoutException ? "请求超时" : "网络异常").sendToTarget();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // string() reads the whole body and closes it.
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A Result other than 1 gives the generic failure message, and so
                                // does a missing Result or a malformed body, by way of the
                                // JSONException path.
                                if (jsonObject.getInt("Result") != 1) {
                                    handler.obtainMessage(9, "请求失败,请重试").sendToTarget();
                                } else if (PortId == 9015) {
                                    billcode = jsonObject.getString("billcode");
                                    // orderinfo is itself JSON text and is parsed a second time;
                                    // optString turns any missing field into an empty string.
                                    JSONObject order = new JSONObject(jsonObject.getString("orderinfo"));
                                    PayReq req = new PayReq();
                                    req.appId = order.optString("appid");
                                    req.partnerId = order.optString("partnerid");
                                    req.prepayId = order.optString("prepayid");
                                    req.packageValue = order.optString("package");
                                    req.nonceStr = order.optString("noncestr");
                                    req.timeStamp = order.optString("timestamp");
                                    req.sign = order.optString("sign");
                                    handler.obtainMessage(6, req).sendToTarget();
                                } else {
                                    handler.obtainMessage(9, "开通成功").sendToTarget();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.obtainMessage(9, "请求失败,请重试").sendToTarget();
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
                Application.mWxApi.sendReq((PayReq) msg.obj);
            } else {
                Toast.makeText(MemberPayActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };
}
