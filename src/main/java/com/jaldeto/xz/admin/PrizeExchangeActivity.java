/*
 * Shows a prize passed in through intent extras and collects a shipping address to redeem it. The
 * region is picked in three chained steps, province, city and district, each fetched from the
 * server (MsgType 9022) with the parent's id. The picks are kept in regions, with matching buttons
 * in btn_regions. Submit packs the contact, phone, region names and address into JSON for MsgType
 * 9013. Replies reach the UI through handler, where what 1 to 3 is a region list, 7 is success and
 * 9 is an error.
 */
package com.jaldeto.xz.admin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.util.Utils;

import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.ApplyData;
import ktx.pojo.domain.RegionInfo;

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

@ContentView(R.layout.lay_prizeexchange)
public class PrizeExchangeActivity extends BaseActivity {

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.img_view)
    private ImageView img_view;
    @ViewInject(R.id.t_name)
    private TextView t_name;
    @ViewInject(R.id.t_introduce)
    private TextView t_introduce;
    @ViewInject(R.id.t_price)
    private TextView t_price;
    @ViewInject(R.id.et_contacts)
    private EditText et_contacts;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.btn_province)
    private Button btn_province;
    @ViewInject(R.id.btn_city)
    private Button btn_city;
    @ViewInject(R.id.btn_region)
    private Button btn_region;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    /**
     * Same order as regions, so index type - 1 addresses one level in both arrays.
     */
    private Button[] btn_regions;
    private RegionInfo[] regions = new RegionInfo[3];   //省 市 区

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        btn_regions = new Button[]{btn_province, btn_city, btn_region};
        btn_back.setOnClickListener(this);
        btn_province.setOnClickListener(this);
        btn_city.setOnClickListener(this);
        btn_region.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        t_name.setText(getIntent().getStringExtra("Name"));
        t_introduce.setText(getIntent().getStringExtra("Introduce"));
        // Type1 1, which is also the default, labels the price as points, and any other value
        // labels it as coupons; e.g. Type1 2 with Price 50 shows 所需兑换券: 50.
        t_price.setText((getIntent().getIntExtra("Type1", 1) == 1 ? "所需积分: " : "所需兑换券: ") + getIntent().getIntExtra("Price", 0));
        x.image().bind(img_view, getIntent().getStringExtra("Image"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_province:
                getRegionList(1, 0);
                break;
            case R.id.btn_city:
                // Needs a province in regions[0]; setRegionDialog enables btn_city only after one
                // is picked, and btn_region only after a city.
                getRegionList(2, regions[0].id);
                break;
            case R.id.btn_region:
                getRegionList(3, regions[1].id);
                break;
            case R.id.btn_submit:
                Submit();
                break;
        }
    }

    /**
     * 获取地区列表
     *
     * @param type 1省 2市 3区
     * @param id   上级id
     */
    private void getRegionList(int type, int id) {
        mProgressDialog.setTitle("加载中...");
        mProgressDialog.show();
        // The level number doubles as PortId, so the reply comes back to handler as what 1, 2 or
        // 3.
        OKHttp("?MsgType=9022&Id=" + id + "&Type=" + type, type);
    }

    private void setRegionDialog(final int type, final List<RegionInfo> list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                regions[type - 1] = list.get(which);
                btn_regions[type - 1].setText(list.get(which).name);
                // Picking a level clears every deeper level and enables only the next one. e.g. a
                // new province (type 1) empties city and district, enables btn_city and disables
                // btn_region, while a district pick (type 3) skips the loop.
                for (int i = type; i < 3; i++) {
                    regions[i] = null;
                    btn_regions[i].setText("");
                    btn_regions[i].setEnabled(i == type);
                }
            }
        }).show();
    }

    /**
     * 提交兑换
     */
    private void Submit() {
        ApplyData data = new ApplyData();
        data.pid = getIntent().getIntExtra("PId", 0);
        data.contacts = et_contacts.getText().toString().trim();
        data.phone = et_phone.getText().toString().trim();
        data.address = et_address.getText().toString().trim();
        // Checking regions[2] covers the whole chain, since a district can only be set after a
        // province and a city, and changing a higher level clears it.
        if (data.contacts.equals("") || data.phone.equals("") || regions[2] == null || data.address.equals("")) {
            Toast.makeText(this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the region names go to the server, not their ids.
        data.pname = regions[0].name;
        data.cname = regions[1].name;
        data.rname = regions[2].name;
        mProgressDialog.setTitle("提交中...");
        mProgressDialog.show();
        try {
            // The JSON is URL-encoded because it travels in the query string; UTF-8 is always
            // supported, so the catch does not run in practice.
            OKHttp("?MsgType=9013&data=" + URLEncoder.encode(JSON.toJSONString(data), "UTF-8"), 9013);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * PortId is 1, 2 or 3 for a region lookup, or 9013 for the submit; the thread only enqueues
     * the call, and OkHttp calls back on its own thread.
     */
    private void OKHttp(final String uri, final int PortId) {
        final String httpUrl = String.format("%1$s%2$s", "https://api.example/app-server/coreServlet", uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS).build();
                    Request request = new Request.Builder().url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.obtainMessage(9, e instanceof SocketTimeoutException ? "请求超时" : "网络异常").sendToTarget();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // There are four outcomes. A region reply with Result 1 goes out
                                // as what PortId with a parsed RegionInfo list, and a region
                                // failure goes out as 9. A submit success saves the returned
                                // points and coupon count and sends 7. A submit failure sends 9
                                // with the server's Content, or 兑换失败 when it is absent.
                                int ret = jsonObject.getInt("Result");
                                if (PortId != 9013 && ret == 1) {
                                    handler.obtainMessage(PortId, JSON.parseArray(jsonObject.getString("regionlist"), RegionInfo.class)).sendToTarget();
                                } else if (PortId != 9013) {
                                    handler.obtainMessage(9, "请求失败,请重试").sendToTarget();
                                } else if (ret == 1) {
                                    // SavePoints updates Consts, the user object and the stored
                                    // preference, while the coupon count is kept in memory only.
                                    Utils.SavePoints(jsonObject.getInt("Points"));
                                    Consts.wxuser.couponnum = jsonObject.getInt("Couponnum");
                                    handler.obtainMessage(7, "兑换成功").sendToTarget();
                                } else {
                                    handler.obtainMessage(9, jsonObject.optString("Content", "兑换失败")).sendToTarget();
                                }
                            } catch (JSONException e) {
                                // A malformed body, or a missing Result, Points, Couponnum or
                                // regionlist, ends as the generic failure.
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
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.cancel();
            if (msg.what <= 3) {
                setRegionDialog(msg.what, (List<RegionInfo>) msg.obj);
            } else {
                Toast.makeText(PrizeExchangeActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                if (msg.what == 7) {
                    finish();
                }
            }
        }
    };
}
