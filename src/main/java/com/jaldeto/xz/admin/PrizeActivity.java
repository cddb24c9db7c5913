/*
 * Shows the list of prizes the user can redeem, along with the signed-in user's coupon and point
 * balances, and opens the redemption or login screens. At startup the views are injected, then
 * getPrizeList shows the progress dialog and OKHttp fetches the list on a worker thread. The
 * OkHttp callback writes datalist, coupons and points and posts a message to handler, whose
 * handleMessage then calls setData or shows an error toast. Message code 6 means the list arrived,
 * 9 carries an error text in obj, and 3 carries a row index in arg1 that leads to ExchangeClick.
 * The login flag and balances are read from Consts each time, so onResume re-applies them on
 * return.
 */
package com.jaldeto.xz.admin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.Prize_Adapter;
import com.jaldeto.util.Utils;

import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.PrizeInfo;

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

@ContentView(R.layout.lay_prize)
public class PrizeActivity extends BaseActivity {

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.btn_prizeorder)
    private TextView btn_prizeorder;
    @ViewInject(R.id.lay_cp)
    private LinearLayout lay_cp;
    @ViewInject(R.id.t_coupons)
    private TextView t_coupons;
    @ViewInject(R.id.t_points)
    private TextView t_points;

    @ViewInject(R.id.prizelist)
    private ListView list_view;
    @ViewInject(R.id.t_none)
    private TextView t_none;


    /**
     * One Intent is reused for every navigation; setClass swaps the target, and the extras put for
     * a prize overwrite the same keys on the next one.
     */
    private Intent intent;
    private Prize_Adapter adapter;
    /**
     * Starts empty so setData and ExchangeClick never see null before the first response; a
     * successful reply replaces the whole list object from the OkHttp thread.
     */
    private ArrayList<PrizeInfo> datalist = new ArrayList<>();

    private int position;
    private String content;

    private int coupons;
    private int points;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before init, which calls setOnClickListener on the injected fields;
        // called earlier, those fields would still be null.
        x.view().inject(this);
        init();
    }

    private void init(){
        intent = new Intent();

        btn_back.setOnClickListener(this);
        btn_prizeorder.setOnClickListener(this);

        // The order button only appears for a signed-in user; onClick checks the flag again
        // because it can change while this screen is open.
        if (Consts.tf_login){
            btn_prizeorder.setVisibility(View.VISIBLE);
        }else {
            btn_prizeorder.setVisibility(View.GONE);
        }

        getPrizeList();
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_prizeorder:
                // Without login, a toast is shown and the login screen opens instead of the order
                // screen.
                if (Consts.tf_login){
                    intent.setClass(this, PrizeOrderActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(this,"请先完成登录",Toast.LENGTH_LONG).show();
                    intent.setClass(this, WXLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取奖品表
     */
    private void getPrizeList(){

        mProgressDialog.setTitle("加载中...");
        mProgressDialog.show();

        // Only the query string is built here; OKHttp prepends the fixed server address.
        String uri = "?MsgType=9011&Type=99";
        OKHttp(uri);
    }

    /**
     * Builds the full URL and runs the request off the main thread; every outcome reports back
     * through handler messages, so no view is touched here.
     */
    private void OKHttp(final String uri){
        final String httpUrl = String.format("%1$s%2$s", "https://game.example/app-server/coreServlet", uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient httpClient = new OkHttpClient();
                    // newBuilder keeps the base client's settings and sets 15-second connect and
                    // read limits; a timeout reaches onFailure as a SocketTimeoutException.
                    httpClient = httpClient.newBuilder().connectTimeout(15, TimeUnit.SECONDS).
                            readTimeout(15, TimeUnit.SECONDS).build();
                    // The three token headers come from Utils.getToken with the selectors 1, 2 and
                    // 3.
                    Request request = new Request.Builder().url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    Call call = httpClient.newCall(request);
                    // enqueue returns at once and runs the callback on an OkHttp thread, so the
                    // surrounding Thread only builds and submits the call.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Both branches post code 9 and differ only in the toast text: a
                            // timeout gets its own message, and any other IOException gets a
                            // general network one.
                            if (e instanceof SocketTimeoutException){//判断超时异常
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "请求超时";
                                handler.sendMessage(message);
                            } else {//连接异常及其他网络异常
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "网络异常";
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read as a string once; a body that is not a JSON object
                            // falls into the JSONException branch and posts code 9.
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int ret = jsonObject.getInt("Result");
                                // Only a Result of 1 counts as success; any other value posts the
                                // generic failure text.
                                if (ret == 1){
                                    // The list is parsed into PrizeInfo objects and cast to
                                    // ArrayList. coupons and points must also be present, or
                                    // getInt throws and the catch posts code 9 after datalist has
                                    // already been replaced.
                                    datalist = (ArrayList<PrizeInfo>) JSON.parseArray(jsonObject.getString("datalist"), PrizeInfo.class);
                                    coupons = jsonObject.getInt("coupons");
                                    points = jsonObject.getInt("points");
                                    Message message = Message.obtain();
                                    message.what = 6;
                                    handler.sendMessage(message);
                                }else {
                                    Message message = Message.obtain();
                                    message.what = 9;
                                    message.obj = "请求失败";
                                    handler.sendMessage(message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "请求失败";
                                handler.sendMessage(message);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while building or submitting the request are only printed
                    // here, and no message is posted to handler.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread after code 6; the balances shown come from Consts, not from the
     * fields filled by the response.
     */
    private void setData(){
        if (Consts.tf_login) {
            lay_cp.setVisibility(View.VISIBLE);
            t_coupons.setText(""+Consts.wxuser.couponnum);
            // Balances above 999999 are shown in units of ten thousand using integer division:
            // 1234567 points gives 123 followed by the suffix.
            if (Consts.Points > 999999){
                int w = Consts.Points/10000;
                t_points.setText(w+"万+");
            }else {
                t_points.setText(""+Consts.Points);
            }
        }else {
            lay_cp.setVisibility(View.GONE);
        }

        // A null or empty list hides the ListView and shows the t_none view instead.
        if (datalist!=null&&datalist.size()>0){
            list_view.setVisibility(View.VISIBLE);
            t_none.setVisibility(View.GONE);
            // The adapter is created once and given this handler. Later refreshes pass it the new
            // list object, because the response replaces datalist rather than filling it.
            if (adapter==null){
                adapter = new Prize_Adapter(this,datalist,handler);
                list_view.setAdapter(adapter);
            }else {
                adapter.setData(datalist);
                adapter.notifyDataSetChanged();
            }
        }else {
            list_view.setVisibility(View.GONE);
            t_none.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Created on the main thread with no explicit Looper, so handleMessage runs there and may
     * update views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 6:     //获取列表
                    mProgressDialog.cancel();
                    setData();
                    break;
                case 9:
                    mProgressDialog.cancel();
                    content = (String)msg.obj;
                    Toast.makeText(PrizeActivity.this,content,Toast.LENGTH_LONG).show();
                    break;
                // Code 3 expects the tapped row's index in arg1; it is stored in position and
                // passed on.
                case 3:
                    position = msg.arg1;
                    ExchangeClick(position);
                    break;
            }
        }
    };

    /**
     * 兑换奖品
     */
    private void ExchangeClick(int position){
        // For a signed-in user, the balance checked depends on the prize's type1: 1 compares
        // wxuser.points with price, 2 compares wxuser.couponnum, and any other type1 does nothing.
        // With a price of 500 and 300 points, the toast shows and the method returns before the
        // stock check.
        if (Consts.tf_login){
            if (datalist.get(position).type1==1){       //1 积分兑换
                if (Consts.wxuser.points<datalist.get(position).price){
                    Toast.makeText(this,"积分不足",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stock num must be above zero. The prize's id, name, image, introduce, price,
                // type and type1 then go to the exchange screen as extras.
                if (datalist.get(position).num>0){
                    intent.setClass(this,PrizeExchangeActivity.class);
                    intent.putExtra("PId",datalist.get(position).id);
                    intent.putExtra("Name",datalist.get(position).name);
                    intent.putExtra("Image",datalist.get(position).image);
                    intent.putExtra("Introduce",datalist.get(position).introduce);
                    intent.putExtra("Price",datalist.get(position).price);
                    intent.putExtra("Type",datalist.get(position).type);
                    intent.putExtra("Type1",datalist.get(position).type1);
                    startActivity(intent);
                }else {
                    Toast.makeText(this,"补货中",Toast.LENGTH_SHORT).show();
                }
            }else if (datalist.get(position).type1==2){      //2 兑换劵兑换
                if (Consts.wxuser.couponnum<datalist.get(position).price){
                    Toast.makeText(this,"兑换券不足",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (datalist.get(position).num>0){
                    intent.setClass(this,PrizeExchangeActivity.class);
                    intent.putExtra("PId",datalist.get(position).id);
                    intent.putExtra("Name",datalist.get(position).name);
                    intent.putExtra("Image",datalist.get(position).image);
                    intent.putExtra("Introduce",datalist.get(position).introduce);
                    intent.putExtra("Price",datalist.get(position).price);
                    intent.putExtra("Type",datalist.get(position).type);
                    intent.putExtra("Type1",datalist.get(position).type1);
                    startActivity(intent);
                }else {
                    Toast.makeText(this,"补货中",Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            Toast.makeText(this,"请先完成登录",Toast.LENGTH_LONG).show();
            intent.setClass(this, WXLoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Refreshes only the balance header, not the prize list, so balances changed on other screens
     * show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Consts.tf_login) {
            lay_cp.setVisibility(View.VISIBLE);
            t_coupons.setText(""+Consts.wxuser.couponnum);
            if (Consts.Points > 999999){
                int w = Consts.Points/10000;
                t_points.setText(w+"万+");
            }else {
                t_points.setText(""+Consts.Points);
            }
        }else {
            lay_cp.setVisibility(View.GONE);
        }
    }
}
