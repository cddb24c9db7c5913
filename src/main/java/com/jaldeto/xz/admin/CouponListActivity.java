/*
 * Lists the user's redeemable coupons in a paged XListView and lets one be redeemed. Pages are
 * fetched with MsgType 9018, using the id of the last loaded item as the cursor; a redeem uses
 * MsgType 9017 with the coupon id. Both go through OkHttp, and PortId records which call is
 * current so the shared callback knows how to parse the reply. Replies reach the main thread as
 * handler messages: 6 redraws the list, 9 reports a redeem and reloads from the start, 4 shows a
 * tip dialog, and 3 starts a redeem for a row. The flag tf blocks overlapping loads, and
 * Consts.Coupon_OkHttp_TF, cleared in onDestroy, silences late replies.
 */
package com.jaldeto.xz.admin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.CouponList_Adapter;
import com.jaldeto.util.Utils;

import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.CouponInfo;

import listview.XListView;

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

@ContentView(R.layout.lay_couponlist)
public class CouponListActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.list_view)
    private XListView list_view;

    @ViewInject(R.id.t_none)
    private TextView t_none;

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;


    /**
     * Created by the first setData call that has items, then reused with the same datalist.
     */
    private CouponList_Adapter adapter;
    /**
     * Holds the message type of the latest request, 9017 or 9018. The request methods write it;
     * the callback and handler case 4 read it.
     */
    private int PortId;
    /**
     * Holds the last message text shown to the user.
     */
    private String content;
    /**
     * Paging cursor: 0 asks for the first page; otherwise it holds the id of the last item in
     * datalist.
     */
    private int cid = 0;
    /**
     * Set to 0 when the next list reply should replace datalist, or 1 when it should be appended.
     */
    private int tl_status = 0;
    /**
     * True while a refresh or load-more may start. It is set false when one starts and true again
     * when any reply arrives.
     */
    private boolean tf=true;
    /**
     * Backing list shared with the adapter; the callback changes it only inside runOnUiThread.
     */
    private ArrayList<CouponInfo> datalist = new ArrayList<>();
    /**
     * Size of the last page received, passed with the total to setResultSize.
     */
    private int ResultNum = 0;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    private void init() {
        // Re-arms the shared flag, since an earlier instance's onDestroy leaves it false.
        Consts.Coupon_OkHttp_TF = true;
        intent = new Intent();
        btn_back.setOnClickListener(this);
        list_view.setPullLoadEnable(true);//设置上拉加载更多
        list_view.setPullRefreshEnable(false);//设置下拉刷新
        list_view.setXListViewListener(this);
        list_view.mHeaderView.setHeader(0);//设置头高度为空
        list_view.mFooterView.setTextNull("暂无兑换券记录~");
        list_view.mFooterView.setTextEnd("已是最后的记录了~");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Shows the list when datalist has items, otherwise the empty-text view. Because the adapter
     * keeps the same list object, later calls only need setData and a notify. For example, after
     * three full pages of 10, setResultSize gets 10 and 30.
     */
    private void setData() {
        if (datalist != null && datalist.size() > 0) {
            list_view.setVisibility(View.VISIBLE);
            t_none.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new CouponList_Adapter(this, datalist, handler);
                list_view.setAdapter(adapter);
            } else {
                adapter.setData(datalist);
                adapter.notifyDataSetChanged();
            }
            list_view.stopRefresh();
            list_view.stopLoadMore();
            list_view.setResultSize(ResultNum, datalist.size());
        } else {
            list_view.setVisibility(View.GONE);
            t_none.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 重载事件
     * @param index 0重载;1加载
     *
     */
    private void loadData(int index) {
        // The mode is stored before the request so the callback knows whether to replace or
        // append.
        tl_status = index;
        getCouponList(cid);
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is outstanding. Otherwise the cursor is reset so the first page
        // is fetched.
        if (tf) {
            cid = 0;
            loadData(0);
            tf=false;
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps cid, so the next page starts after the last loaded id.
        if (tf) {
            loadData(1);
            tf=false;
        }
    }

    /**
     * 获取兑换券列表
     *
     * @param cid 列表最后一条的id
     */
    private void getCouponList(int cid) {
        // The progress dialog is shown before the request; handler cases 3, 4, 6 and 9 cancel it.
        mProgressDialog.show();
        mProgressDialog.setTitle("加载中...");
        // PortId must be set before the request goes out so the callback parses a list reply.
        PortId = 9018;
        OkHttp(String.format("%1$s%2$s","https://api.idiom.example/cydmx-app-server/coreServlet","?MsgType=9018&Id="+cid));
    }

    /**
     * 兑换领取
     *
     * @param cid 兑换券id
     */
    private void UpCouponCid(int cid) {
        mProgressDialog.show();
        mProgressDialog.setTitle("领取中...");
        // Marks the reply as a redeem result; case 4 uses this to reload the list after a failure.
        PortId = 9017;
        OkHttp(String.format("%1$s%2$s","https://api.idiom.example/cydmx-app-server/coreServlet","?MsgType=9017&Cid="+cid));
    }


    /**
     * Same request pattern as a plain fetch: 15-second connect and read timeouts and three token
     * headers from Utils.getToken. Each callback first checks Consts.Coupon_OkHttp_TF, so after
     * onDestroy a late reply or failure posts nothing.
     */
    private void OkHttp(final String httpUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    OkHttpClient client = mOkHttpClient.newBuilder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                    final Request request = new Request.Builder()
                            .url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    //new call超时参数
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            //任务回掉
                            if (Consts.Coupon_OkHttp_TF) {
                                // Timeouts and other IO errors both post code 4, with different
                                // texts.
                                if (e instanceof SocketTimeoutException) {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = "请求超时";
                                    handler.sendMessage(message);
                                } else {//连接异常及其他网络异常
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = "网络连接异常";
                                    handler.sendMessage(message);
                                }
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (Consts.Coupon_OkHttp_TF) {
                                //任务回掉
                                final String str = response.body().string();
                                // tf is reset on every reply that is handled, successful or not,
                                // before parsing.
                                tf=true;//只要接收到请求就允许再次发起请求
                                try {
                                    // The branch follows whatever PortId the most recent request
                                    // set.
                                    if (PortId == 9017) {
                                        JSONObject mjsonObject = new JSONObject(str);
                                        int Result = mjsonObject.getInt("Result");
                                        // content is read before Result is checked. A reply
                                        // without it throws, and the catch below posts code 4.
                                        String msg= mjsonObject.getString("content");
                                        if (Result == 1) {
                                            // A successful redeem updates the shared Consts.Enum
                                            // and the user's coupon count from the reply, then
                                            // posts 9 with the server's text.
                                            Consts.Enum=mjsonObject.getInt("couponstatus");
                                            Consts.wxuser.couponnum=mjsonObject.getInt("couponnum");
                                            Message message = Message.obtain();
                                            message.what = 9;
                                            message.obj = msg;
                                            handler.sendMessage(message);
                                        } else if(Result==-1){
                                            Message message = Message.obtain();
                                            message.what = 4;
                                            message.obj ="领取失败" ;
                                            handler.sendMessage(message);
                                        }else {
                                            Message message = Message.obtain();
                                            message.what = 4;
                                            message.obj = msg;
                                            handler.sendMessage(message);
                                        }
                                    } else if (PortId == 9018) {
                                        JSONObject mjsonObject = new JSONObject(str);
                                        int Result = mjsonObject.getInt("Result");
                                        if (Result == 1) {
                                            ArrayList<CouponInfo> templist = (ArrayList<CouponInfo>) JSON.parseArray(mjsonObject.getString("datalist"), CouponInfo.class);
                                            if (templist != null && templist.size() > 0) {
                                                // For example, a page of 10 coupons sets ResultNum
                                                // to 10.
                                                ResultNum = templist.size();
                                            } else {
                                                ResultNum = 0;
                                                templist = new ArrayList<>();//空列表可能解析为 null
                                            }
                                            final ArrayList<CouponInfo> newlist = templist;
                                            // 列表由适配器持有，只在主线程修改
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // tl_status 0 replaces the list, as after a redeem;
                                                    // 1 appends the new page.
                                                    if (tl_status == 0) {
                                                        datalist.clear();
                                                        datalist.addAll(newlist);
                                                    } else {
                                                        datalist.addAll(newlist);
                                                    }
                                                    if (datalist != null && datalist.size() > 0) {
                                                        // For example, loaded ids 15, 12 and 9 set cid to 9
                                                        // for the next page.
                                                        cid = datalist.get(datalist.size() - 1).id;//获取列表倒序最后一个id
                                                    }
                                                    // Sent from the main thread, so case 6 runs after
                                                    // this runnable, once datalist is already updated.
                                                    Message message = Message.obtain();
                                                    message.what = 6;
                                                    handler.sendMessage(message);
                                                }
                                            });
                                        } else {
                                            Message message = Message.obtain();
                                            message.what = 4;
                                            message.obj = "请求失败,请重试";
                                            handler.sendMessage(message);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = "请求失败,请重试";
                                    handler.sendMessage(message);
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so every case can touch views and the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    mProgressDialog.cancel();
                    // arg1 is an index into datalist, and that row's id is redeemed.
                    int postion = msg.arg1;
                    //用户点击立即兑换，执行兑换领取方法
                    UpCouponCid(datalist.get(postion).id);
                    break;
                case 4:
                    mProgressDialog.cancel();
                    content = msg.obj.toString();
                    if (PortId == 9017) {//领取失败后重新加载列表，列表加载失败时不再重复请求
                        // Resets the cursor and reloads page one; tf stays false until that reply
                        // arrives.
                        cid=0;
                        loadData(0);
                        tf=false;
                    }
                    toTipDialog(content);
                    break;
                case 6:
                    mProgressDialog.cancel();
                    setData();
                    break;
                case 9:
                    mProgressDialog.cancel();
                    content = msg.obj.toString();
                    // A successful redeem resets the cursor and reloads from page one, so the
                    // coupon's new state is shown.
                    cid=0;
                    loadData(0);
                    tf=false;
                    Toast.makeText(CouponListActivity.this, content, Toast.LENGTH_LONG).show();

                    break;
            }
        }
    };

    /**
     * Shows text in a dialog that ignores the back key and outside taps, so only its close button
     * dismisses it.
     */
    private void toTipDialog(String str){
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window win = dlg.getWindow();
        win.setContentView(R.layout.dialog_tip);
        TextView t_content=(TextView) win.findViewById(R.id.t_content);
        t_content.setText(str);
        Button btn_close = (Button) win.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared flag makes any callbacks still in flight do nothing.
        Consts.Coupon_OkHttp_TF=false;
    }
}
