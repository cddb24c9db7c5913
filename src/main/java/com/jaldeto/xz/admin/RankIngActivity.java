/*
 * Shows a season leaderboard with a live countdown to the season's end. `OKHttp` queues a request
 * whose background callback stores `malist` and `matchseason` and posts code 6, and the
 * main-thread `handler` then calls `setView`. `setView` fills the header, the logged-in user's own
 * result and the ranked list, and copies the remaining seconds into `times` before starting
 * `SetcountDown`. A `Timer` then ticks once a second and updates the status text on the UI thread
 * until `times` runs out. The help button opens a WeChat mini program, passing the season's help
 * token when it has one.
 */
package com.jaldeto.xz.admin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.Ranking_Adapter;
import com.jaldeto.util.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.MAchievement;
import ktx.pojo.domain.Matchseason;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*排行榜*/
@ContentView(R.layout.lay_ranking)
public class RankIngActivity extends BaseActivity {
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.t_mname)
    private TextView t_mname;
    @ViewInject(R.id.lay_bottom)
    private RelativeLayout lay_bottom;
    @ViewInject(R.id.t_myachievement)
    private TextView t_myachievement;
    @ViewInject(R.id.t_mstatus)
    private TextView t_mstatus;
    @ViewInject(R.id.list_rank)
    private ListView list_rank;
    @ViewInject(R.id.btn_help)
    private Button btn_help;
    /**
     * Reused for the navigation to `RuleActivity` when the season title is tapped.
     */
    private Intent intent;
    /**
     * One timer per activity, cancelled in `onDestroy`; a cancelled `Timer` throws if anything is
     * scheduled on it again.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * Seconds left in the season. Each countdown tick reads and decrements it on the UI thread.
     */
    private int times = 0;
    private Matchseason matchseason;
    private String str_status = "";
    private ArrayList<MAchievement> malist = new ArrayList<MAchievement>();
    private Ranking_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        init();
    }

    private void init() {
        intent = new Intent();
        getRankIngData();
        btn_back.setOnClickListener(this);
        t_mname.setOnClickListener(this);
        btn_help.setOnClickListener(this);
    }

    /**
     * Runs on code 6. When `matchseason` is null the header, user line and countdown are skipped,
     * but the list is still bound.
     */
    private void setView() {
        if (matchseason != null) {
            t_mname.setText(String.format("%s ~ %s 排行榜", matchseason.starttime, matchseason.endtime));
            if (Consts.tf_login) { // 已登录用户
                lay_bottom.setVisibility(View.VISIBLE);
                // A `ranknum` of -1 means the user is off the board, so the cutoff `limits` is
                // shown with a plus; for example points 120 and limits 100 give "我的成绩: 120 分, 排名
                // 100+ ".
                if (matchseason.ranknum == -1) {// 未上榜
                    t_myachievement.setText(String.format("我的成绩: %d 分, 排名 %d+ ", matchseason.user_points, matchseason.limits)); // 我的成绩: xxx分, 排名xx+
                } else {
                    t_myachievement.setText(String.format("我的成绩: %s 分, 排名 %s ", matchseason.user_points, matchseason.ranknum)); // 我的成绩: xxx分, 排名xx
                }
            } else {
                lay_bottom.setVisibility(View.GONE);
            }
            // Only a positive remaining time starts the countdown; zero or less shows the season
            // as ended right away.
            if (matchseason.times > 0) {
                times = matchseason.times;
                SetcountDown(); // 赛季倒计时
            } else {
                t_mstatus.setText("赛季已结束");
            }
        }
        // The adapter is built on the first call with the `malist` object current at that moment;
        // later calls only ask it to redraw.
        if (adapter == null) {
            adapter = new Ranking_Adapter(RankIngActivity.this, malist, handler);
            list_rank.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(); // 刷新
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    break;
                case 6:
                    mProgressDialog.cancel();
                    setView();
                    break;
                case 9: // 错误提示
                    // Every code-9 sender in this class sets `obj` to a string, so `toString`
                    // yields the toast text.
                    String content = msg.obj.toString();
                    mProgressDialog.cancel();
                    Toast.makeText(RankIngActivity.this, content, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.t_mname:
                intent.setClass(RankIngActivity.this, RuleActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_help:
                To_xcx();
                break;
        }
    }

    /**
     * Shows the progress dialog before the request; codes 6 and 9 in the handler close it.
     */
    private void getRankIngData() {
        mProgressDialog.setTitle("加载中...");
        mProgressDialog.show();
        String msgtype = "9020";
        String param = "?MsgType=" + msgtype;
        OKHttp(param);
    }

    private void OKHttp(String param) {
        // The query is appended to the fixed servlet URL, so `?MsgType=9020` becomes
        // `...coreServlet?MsgType=9020`.
        String httpUrl = String.format("%1$s%2$s", "https://api.server.example/cydmx-app-server/coreServlet", param);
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
                    // The callbacks run on OkHttp's background threads, so results reach the views
                    // only through `handler`.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (e instanceof SocketTimeoutException) {//判断超时异常
                                Message msg = Message.obtain();
                                msg.what = 9;
                                msg.obj = "请求失败，请重新提交";
                                handler.sendMessage(msg);
                            } else {//连接异常及其他网络异常
                                Message msg = Message.obtain();
                                msg.what = 9;
                                msg.obj = "请求失败，请查看网络";
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String str = response.body().string();
                            try {
                                JSONObject jsreturn = new JSONObject(str);
                                // Only `Result` 1 is success, and then both `malist` and
                                // `matchseason` must be present; a missing key throws and takes
                                // the catch path.
                                int result = jsreturn.getInt("Result");
                                if (result == 1) {
                                    String ma = jsreturn.getString("malist");
                                    malist = (ArrayList<MAchievement>) JSON.parseArray(ma, MAchievement.class);
                                    // `matchseason` is assigned before code 6 is posted, so
                                    // `setView` reads the new season data.
                                    matchseason = JSON.parseObject(jsreturn.getString("matchseason"), Matchseason.class);
                                    Message msg = Message.obtain();
                                    msg.what = 6;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 9;
                                    msg.obj = "请求失败,请重试";
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "请求失败,请重试";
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
     * The first tick runs immediately and each later one runs 1000 ms after the previous. The
     * timer thread only posts to the UI thread, so `times` and `t_mstatus` are touched only there.
     * For example, `times` 2 shows 2 s, then 1 s, then the ended text, and then the task cancels
     * itself.
     */
    private void SetcountDown() {
        task = new TimerTask() { // 设置计时器，每秒执行一次
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (times <= 0) {
                            t_mstatus.setText("赛季已结束");
                            task.cancel(); // 停止计时器
                        } else {
                            String time = SetStrTime(times);
                            t_mstatus.setText(time); // 赛季剩余时间：xx 天 xx 小时 xx 分钟 xx 秒
                        }
                        // The decrement also runs on the final tick, so `times` ends at -1; this
                        // is why `onDestroy` then skips `task.cancel`.
                        times--;
                    }
                });
            }

        };

        timer.schedule(task, 0, 1000); // 定时每秒执行一次
    }

    /**
     * Splits seconds into days, hours, minutes and seconds. For example, 90061 gives 1 day,
     * remainder 3661, so 01 hour, 01 minute and 01 second, shown as "赛季剩余时间：1 天 01 小时 01 分钟 01 秒".
     */
    private String SetStrTime(int times) {
        if (times <= 0) { // 赛季已结束
            return "赛季已结束";
        }
        int anHour = 60 * 60;
        int aday = 60 * 60 * 24;
        int day = times / aday;
        int hour = (times % aday) / anHour; // 秒换算成小时
        int minute = (times % aday) / 60 % 60; // 秒换算成分钟
        int second = times % 60; // 剩余秒数

        // Both branches give the same text, so days are never zero-padded, unlike the other parts.
        String s_day = day < 10 ? "" + day : "" + day;
        String s_hour = hour < 10 ? "0" + hour : "" + hour;
        String s_minute = minute < 10 ? "0" + minute : "" + minute;
        String s_second = second < 10 ? "0" + second : "" + second;

        return "赛季剩余时间：" + s_day + " 天 " + s_hour + " 小时 " + s_minute + " 分钟 " + s_second + " 秒";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面返回时取消计时器
        if (task != null && times > 0) {
            task.cancel();
        }
        timer.cancel();
    }

    /**
     * Opens the release build of the mini program through WeChat's open SDK. With a help token,
     * for example `helptoken` "abc" and `num` 3, the path is
     * "/pages/open/open?Type=1&HelpToken=abc&MNum=3"; without one, the bare page path is used.
     */
    private void To_xcx() {
        String targetAppid = "YOUR_WECHAT_APP_ID";
        IWXAPI wxapi = WXAPIFactory.createWXAPI(RankIngActivity.this, targetAppid);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINIPROGRAM_ORIGINAL_ID"; // 填小程序原始id
        if (matchseason != null && matchseason.helptoken != null && !matchseason.helptoken.equals("")) {
            req.path = "/pages/open/open?Type=1&HelpToken="+matchseason.helptoken+"&MNum="+matchseason.num;// 分享助力,携带参数;
        } else {
            req.path = "/pages/open/open";
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxapi.sendReq(req);
    }
}
