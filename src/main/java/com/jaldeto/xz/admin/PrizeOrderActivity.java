/*
 * Loads the user's prize redemption orders from the server and shows them in a list, with a detail
 * dialog for one order. `getPrizeOrderList` starts a thread that queues an OkHttp request, and
 * OkHttp's callback runs off the main thread, so it reports back only by posting messages to
 * `handler`. Code 6 means `datalist` was replaced and `setData` should redraw the list. Code 9
 * carries toast text for any failure. The same handler is given to the adapter, and a code-3
 * message with a row index in `arg1` opens `ShowOrderInfo` for that entry of the shared
 * `datalist`.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.PrizeOrder_Adapter;
import com.jaldeto.util.Utils;

import idiom.BaseActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.PrizeOrder;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*兑奖记录*/
@ContentView(R.layout.lay_prizeorder)
public class PrizeOrderActivity extends BaseActivity {
    /**
     * These views are filled by xUtils from their ids when `x.view().inject(this)` runs, and are
     * null before that.
     */
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.list_view)
    private ListView list_view;
    @ViewInject(R.id.t_none)
    private TextView t_none;
    private Intent intent;
    /**
     * Index into `datalist` of the order shown in the detail dialog, taken from `arg1` of a code-3
     * message.
     */
    private int position;
    private String content;
    private PrizeOrder_Adapter adapter;
    /**
     * Starts empty and is replaced as a whole by the network callback on success, while `setData`
     * and `ShowOrderInfo` read it on the main thread.
     */
    private ArrayList<PrizeOrder> datalist = new ArrayList<PrizeOrder>();
    /**
     * Picture loading fades in and falls back to `img_fail` when the image cannot be loaded; these
     * options are used only for the order picture in the dialog.
     */
    ImageOptions options = new ImageOptions.Builder().setFadeIn(true).setFailureDrawableId(R.drawable.img_fail).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before `init`, because `init` registers a listener on `btn_back`,
        // which stays null until injected.
        x.view().inject(this);
        init();
    }

    private void init() {
        intent = new Intent();
        btn_back.setOnClickListener(this);
        // The list is requested once per creation with `Id=0`; nothing else in this activity calls
        // `getPrizeOrderList` again.
        getPrizeOrderList(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Shows the progress dialog and then builds the query URL, so `orderstatus` 0 gives
     * `...coreServlet?MsgType=9012&Id=0`. The new thread only builds the client and queues the
     * call, and the network work and callbacks run on OkHttp's own threads.
     */
    private void getPrizeOrderList(int orderstatus) {
        mProgressDialog.setTitle("加载中...");
        mProgressDialog.show();
        String Url = "https://api.server.example/cydmx-app-server/coreServlet";
        String param = "?MsgType=9012&Id=" + orderstatus;
        final String httpUrl = String.format("%1$s%2$s", Url, param);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                            .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时间
                            .build();
                    Request request = new Request.Builder()
                            .url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    Call call = okHttpClient.newCall(request);
                    // `enqueue` returns at once, and later exactly one of `onFailure` or
                    // `onResponse` runs on a background thread, which is why the views are never
                    // touched here.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Timeouts and other I/O errors differ only in their toast text; both
                            // use code 9, so the handler also closes the progress dialog.
                            if (e instanceof SocketTimeoutException) {//判断超时异常
                                Message msg = Message.obtain();
                                msg.what = 9;
                                msg.obj = "请求超时";
                                handler.sendMessage(msg);
                            } else {//连接异常及其他网络异常
                                Message msg = Message.obtain();
                                msg.what = 9;
                                msg.obj = "网络异常";
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String str = response.body().string();
                            try {
                                JSONObject jsresult = new JSONObject(str);
                                // Only `Result` equal to 1 counts as success. A missing `Result`
                                // key throws `JSONException` and ends in the catch below.
                                int result = jsresult.getInt("Result");
                                if (result == 1) {
                                    // fastjson's list is cast to `ArrayList` and replaces the
                                    // field before code 6 is posted, so `setData` sees the new
                                    // list. A missing `datalist` key throws and takes the failure
                                    // path.
                                    datalist = (ArrayList<PrizeOrder>) JSON.parseArray(jsresult.getString("datalist"), PrizeOrder.class);
                                    Message msg = Message.obtain();
                                    msg.what = 6;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 9;
                                    msg.obj = "请求失败";
                                    handler.sendMessage(msg);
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
                    e.printStackTrace();
                }

            }
        }).start();
    }



    /**
     * The handler is created with the activity on the main thread, so `handleMessage` runs there
     * and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // `arg1` must be a valid index into the current `datalist`, because
                    // `ShowOrderInfo` indexes the list with it directly.
                    position = msg.arg1;
                    ShowOrderInfo();
                    break;
                case 6:
                    mProgressDialog.cancel();
                    setData();
                    break;
                case 9: // 错误提示
                    mProgressDialog.cancel();
                    content = (String) msg.obj;
                    Toast.makeText(PrizeOrderActivity.this, content, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Shows the list and hides `t_none` when the list has entries; a null or empty result does the
     * reverse. The adapter is built on the first call, and later calls hand it the new list and
     * ask it to redraw.
     */
    private void setData() {
        if (datalist != null && datalist.size() > 0) {
            list_view.setVisibility(View.VISIBLE);
            t_none.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new PrizeOrder_Adapter(PrizeOrderActivity.this, datalist, handler);
                list_view.setAdapter(adapter);
            } else {
                adapter.setData(datalist);
                adapter.notifyDataSetChanged();
            }
        } else {
            list_view.setVisibility(View.GONE);
            t_none.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is shown before its window content is replaced with `dialog_orderinfo`, so the
     * view lookups below find that layout's views. Back and outside touches are disabled, which
     * makes `btn_close` the only way to close it.
     */
    private void ShowOrderInfo() {
        final AlertDialog dlg = new AlertDialog.Builder(PrizeOrderActivity.this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_orderinfo);
        ImageView img_view = (ImageView) window.findViewById(R.id.img_view); // 图片
        TextView t_name = (TextView) window.findViewById(R.id.t_name); // 商品名称
        ImageView img_icon = (ImageView) window.findViewById(R.id.img_icon); // 类型图标
        TextView t_price = (TextView) window.findViewById(R.id.t_price); // 消耗数量
        TextView t_billcode = (TextView) window.findViewById(R.id.t_billcode); // 订单编号
        TextView t_status = (TextView) window.findViewById(R.id.t_status); // 订单状态
        TextView t_phone  = (TextView) window.findViewById(R.id.t_phone); // 联系电话
        TextView t_address  = (TextView) window.findViewById(R.id.t_address); // 发货地址
        TextView t_createtime  = (TextView) window.findViewById(R.id.t_createtime); // 申请时间
        TextView t_expressname  = (TextView) window.findViewById(R.id.t_expressname); // 物流公司
        TextView t_expresscode  = (TextView) window.findViewById(R.id.t_expresscode); // 快递单号
        TextView t_handletime  = (TextView) window.findViewById(R.id.t_handletime); // 发货时间
        TextView t_reason  = (TextView) window.findViewById(R.id.t_reason); // 原因

        // Each text field is set only when its value is non-null and non-empty; otherwise the view
        // keeps its text from the layout.
        if (datalist.get(position).image != null && !datalist.get(position).image.equals("")) {
            x.image().bind(img_view, datalist.get(position).image, options); // 图片地址
        }
        if (datalist.get(position).name != null && !datalist.get(position).name.equals("")) {
            t_name.setText(datalist.get(position).name); // 奖品名称
        }

        // `type1` 1 shows the gold icon and 2 the coupon icon; any other value leaves the layout's
        // default background.
        int type = datalist.get(position).type1;
        if (type == 1) {
            img_icon.setBackground(getResources().getDrawable(R.drawable.icon_gold));
        } else if (type == 2) {
            img_icon.setBackground(getResources().getDrawable(R.drawable.icon_coupons));
        }
        // Appending to "" turns the number into text, because `setText` with a bare int would
        // treat it as a string resource id.
        t_price.setText(datalist.get(position).price + ""); // 消耗数量

        if (datalist.get(position).billcode != null && !datalist.get(position).billcode.equals("")) {
            t_billcode.setText("订单编号：" + datalist.get(position).billcode); // 订单编号
        }

        if (datalist.get(position).phone != null && !datalist.get(position).phone.equals("")) {
            // Only `phone` is checked; `contacts` is joined as is, so contacts "A" and phone "123"
            // give "联系电话：A-123".
            t_phone.setText("联系电话：" + datalist.get(position).contacts + "-" + datalist.get(position).phone); // 联系电话
        }

        if (datalist.get(position).address != null &&  !datalist.get(position).address.equals("")) {
            // Only `address` is checked, and the text is laid out as "province city-region
            // address".
            t_address.setText("发货地址：" + datalist.get(position).provincename + " " + datalist.get(position).cityname + "-" + datalist.get(position).regionname + " " + datalist.get(position).address);
        }

        if (datalist.get(position).createtime != null && !datalist.get(position).createtime.equals("")) {
            t_createtime.setText("申请时间：" + datalist.get(position).createtime); // 申请时间
        }

        // All four optional lines are hidden first, and the status branch below shows again only
        // those that apply: status 2 the three shipping lines, and statuses 3 and 5 the reason
        // line.
        t_expressname.setVisibility(View.GONE); // 物流公司名称
        t_expresscode.setVisibility(View.GONE); // 快递单号
        t_handletime.setVisibility(View.GONE); // 发货时间
        t_reason.setVisibility(View.GONE); // 原因

        // An unlisted status matches no branch, so `t_status` keeps its layout text and the
        // optional lines stay hidden.
        int status = datalist.get(position).status; // 订单状态：0申请中，1待发货，2已发货， 3发货失败，5驳回
        if (status == 0) {
            t_status.setText("申请中");
            t_status.setTextColor(getResources().getColor(R.color.black));
        } else if (status == 1) {
            t_status.setText("待发货");
            t_status.setTextColor(getResources().getColor(R.color.blue));
        } else if (status == 2) {
            t_status.setText("已发货");
            t_status.setTextColor(getResources().getColor(R.color.gray));

            // 已发货信息
            t_expressname.setVisibility(View.VISIBLE); // 物流公司名称
            t_expresscode.setVisibility(View.VISIBLE); // 快递单号
            t_handletime.setVisibility(View.VISIBLE); // 发货时间
            if (datalist.get(position).expressname != null && !datalist.get(position).expressname.equals("")) {
                t_expressname.setText("物流公司：" + datalist.get(position).expressname); // 物流公司名称
            }
            if (datalist.get(position).expresscode != null && !datalist.get(position).expresscode.equals("")) {
                t_expresscode.setText("快递单号：" + datalist.get(position).expresscode); // 快递单号
            }
            if (datalist.get(position).handletime != null && !datalist.get(position).handletime.equals("")) {
                t_handletime.setText("发货时间：" + datalist.get(position).handletime); // 发货时间
            }

        } else if (status == 3) {
            t_status.setText("发货失败");
            t_reason.setVisibility(View.VISIBLE); // 发货失败原因
            if (datalist.get(position).reason != null && !datalist.get(position).reason.equals("")) {
                t_reason.setText("失败原因：" + datalist.get(position).reason); // 原因
            }
            t_status.setTextColor(getResources().getColor(R.color.gray));
        } else if (status == 5) {
            t_status.setText("驳回");
            t_status.setTextColor(getResources().getColor(R.color.gray));

            // 驳回原因展示
            t_reason.setVisibility(View.VISIBLE); // 原因
            if (datalist.get(position).reason != null && !datalist.get(position).reason.equals("")) {
                t_reason.setText("驳回原因：" + datalist.get(position).reason); // 原因
            }
        }

        // The close button cancels the dialog; a new dialog is built on each code-3 message.
        Button btn_close = (Button) window.findViewById(R.id.btn_close); // 关闭
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

    }


}
