/*
 * Runs a timed quiz run where each level shows four characters with one blanked, and the player
 * picks the missing one before a bar drains in 5 seconds. Levels come from a shuffled local list
 * of encrypted rows, decrypted per level; a Timer thread ticks the bar through runOnUiThread, and
 * a Handler orders the intro delay, the pause after each answer and the network results. A failure
 * offers one revive, bought with 300 points or earned by a reward video; otherwise the reached
 * level is posted and an end dialog shows the rank.
 */
package com.jaldeto.xz.admin;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.util.MacUtil;
import com.jaldeto.util.MyCountTimer;
import com.jaldeto.util.Utils;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import domain.ChallengeInfo;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.AnswerRecord;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 核心挑战
 */
@ContentView(R.layout.lay_challenge_work)
public class ChallengeWorkActivity extends BaseActivity{
    /**
     * Reward-video ad, rebuilt by initAdManager on each load; it stays null until the first load,
     * which init only starts when Consts.AD_A_TF is set.
     */
    private ExpressRewardVideoAD mRewardVideoAD;
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.t_title)
    private TextView t_title;
    @ViewInject(R.id.t_time)
    private TextView t_time;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @ViewInject(R.id.lay_question)
    private LinearLayout lay_question;
    /**
     * Set just before each request and read again when the reply arrives, so it decides whether
     * the reply is handled as a revive purchase (9008) or a run record (9019).
     */
    private int PortId;//接口请求code
    /**
     * Set by the ad listener once the ad has loaded and reset to false by every LoadRewardVideo
     * call; ShowVideoAd refuses to show until it is true.
     */
    private boolean mIsLoaded;
    private boolean mIsCached;
    /**
     * Set by onReward or onVideoComplete; onClose reads it to choose between a free revive and
     * ending the run, then clears it.
     */
    private boolean Complete_Tf=false;
    /**
     * Set to 1 by the revive dialog's ad button; onClose grants the revive only when it is 1.
     */
    private int VideoAdType=0;
    private String content;
    /**
     * The question cells; the one at cdata.num-1 is shown blank until answered. They only display
     * text and get no click listener.
     */
    private Button[] btn_q=new Button[4];
    /**
     * The answer choices; the third one is hidden below level index 300.
     */
    private Button[] btn_a=new Button[3];
    /**
     * Decrypted question and answer strings of the current level; setView reads four characters of
     * the first and three of the second.
     */
    private String JM_question,JM_Answer;
    //倒计时
    private MyCountTimer myCountTimer = null;
    /**
     * Every challenge row from the local database in shuffled order, indexed by level modulo 500
     * in setView.
     */
    private List<ChallengeInfo> clist = null;
    private ChallengeInfo cdata=null;
    /**
     * Zero-based level index; the title shows it plus one, and it also counts the levels cleared,
     * which is what gets posted and shown at the end.
     */
    private int Cur_RankNum=0;//当前关卡
    /**
     * The question character hidden at position cdata.num-1, compared with the tapped choice's
     * text.
     */
    private String S_Answer="";//正确答案
    /**
     * Guards against repeated taps: cleared by the first answer of a level and set again only when
     * a level becomes playable.
     */
    private boolean onclick_tf=true;
    /**
     * Revives used in this run; once it is 1, a failure goes straight to posting the record.
     */
    private int Fh_Num=0;
    /**
     * Ticks left on the bar; the timer task subtracts one every 50 ms, so 100 ticks last about 5
     * seconds.
     */
    private int time=100;
    private Timer timer=new Timer();
    private TimerTask timertask;
    /**
     * Whether the bar is running. Cleared on a wrong answer, on timeout and while the leave dialog
     * is open.
     */
    private boolean Tf=false;
    private AnswerRecord answer=null;
    /**
     * Limits, Bestnum and Ranknum come from the 9019 reply and fill the end dialog; a Ranknum of
     * -1 shows Limits followed by a plus sign instead.
     */
    private int Limits=100;
    private int Bestnum=0;
    private int Ranknum=-1;
    /**
     * True once a 9019 reply succeeded, so the end dialog shows the ranking line.
     */
    private boolean tf=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    /**
     * Sets the run up in a fixed order: the intro countdown starts, the data is loaded before
     * setView reads clist, and the bar timer is scheduled last. Taps stay disabled and the bar
     * frozen until handler message 6 arrives.
     */
    private void init(){
        if(Consts.AD_A_TF)
            LoadRewardVideo();

        // Lets the HTTP callbacks deliver their results; onDestroy clears it again.
        Consts.Challenge_OkHttp_TF=true;
        onclick_tf=false;
        // Countdown shown in t_time before the first level; message 6, posted in
        // myCountTimerStart, ends this intro.
        myCountTimer=new MyCountTimer(ChallengeWorkActivity.this,40*60,25*30,t_time,"1");
        myCountTimerStart();
        btn_a[0]=(Button)findViewById(R.id.btn_a1);
        btn_a[1]=(Button)findViewById(R.id.btn_a2);
        btn_a[2]=(Button)findViewById(R.id.btn_a3);
        btn_q[0]=(Button)findViewById(R.id.btn_q1);
        btn_q[1]=(Button)findViewById(R.id.btn_q2);
        btn_q[2]=(Button)findViewById(R.id.btn_q3);
        btn_q[3]=(Button)findViewById(R.id.btn_q4);
        btn_back.setOnClickListener(this);
        btn_a[0].setOnClickListener(this);
        btn_a[1].setOnClickListener(this);
        btn_a[2].setOnClickListener(this);

        // Must run before setView, which indexes clist.
        getChallengeDatas();
        setView();
        // TimerTask runs on the Timer's own thread, so all view and state work is posted to the UI
        // thread.
        timertask=new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Tf) {
                            // Timeout: the bar is stopped first so this branch runs only once,
                            // then a revive is offered if none was used and the user holds at
                            // least 300 points, otherwise the record is posted.
                            if (time <= 0) {
                                Tf=false;
                                if(Fh_Num==0){
                                    playSound(soundID_faild);
                                    if(Consts.wxuser.points>=300){
                                        toFHDialog();
                                    }else{
                                        UpChallengeRecord(Cur_RankNum);
                                    }
                                }else{
                                    UpChallengeRecord(Cur_RankNum);
                                }
                            }

                            // Also runs on the timeout tick, leaving the bar at 0 and time at -1
                            // until setNextData resets it.
                            progressbar.setProgress(time);
                            time--;
                        }
                    }
                });
            }
        };

        // Fires every 50 ms from now on; ticks do nothing while Tf is false.
        timer.schedule(timertask,0,50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                Tf=false;
                setQuerenDialog();
                break;
            case R.id.btn_a1://答案
                setBtnAnswer(0);
                break;
            case R.id.btn_a2://答案
                setBtnAnswer(1);
                break;
            case R.id.btn_a3://答案
                setBtnAnswer(2);
                break;
        }
    }
    /**
     * Handles a tap on choice i. The first tap locks out further taps, fills the blank with the
     * right character and colours both the blank and the tapped button for right or wrong. A right
     * answer leaves the bar running, a wrong one stops it. Message 3 with arg1 1 (right) or 0
     * (wrong) follows 500 ms later so the colours stay visible.
     */
    private void setBtnAnswer(int i){
        if(onclick_tf){
            onclick_tf=false;
            int tf=0;
            String Answer=btn_a[i].getText().toString();
            // cdata.num is 1-based, so num 3 blanks btn_q[2].
            int CorNum=cdata.num-1;
            if(Answer.equals(S_Answer)){
                playSound(soundID_click);
                btn_q[CorNum].setText(S_Answer);
                btn_q[CorNum].setBackgroundResource(R.drawable.btn_bg_1);
                btn_a[i].setBackgroundResource(R.drawable.btn_bg_1);
                tf=1;
            }else{
                playSound(soundID_faild);
                Tf=false;
                btn_q[CorNum].setText(S_Answer);
                btn_q[CorNum].setBackgroundResource(R.drawable.btn_bg_4);
                btn_a[i].setBackgroundResource(R.drawable.btn_bg_4);
            }
            Message msg=handler.obtainMessage(3);
            msg.arg1=tf;
            handler.sendMessageDelayed(msg,500);

        }
    }
    /**
     * Shows level Cur_RankNum from the shuffled list, filling the question cells and the choices.
     */
    private void setView(){
        t_title.setText(String.format("第%d关",Cur_RankNum+1));
        // Reshuffles when a new pass over the list begins, at level index 500, 1000 and so on.
        if(Cur_RankNum>400&&Cur_RankNum%500==0)
            setshuffle(clist);

        // Maps the level to a list index: below 500 it is used as is, 500 gives 0, above 500 it
        // wraps modulo 500, so 503 gives 3 and 1000 gives 0. clist.get needs this index to be
        // below the list size.
        int CurNum=Cur_RankNum;
        if (Cur_RankNum>=500){
            if(Cur_RankNum>500)
                CurNum=Cur_RankNum%500;
            else
                CurNum=0;
        }
        cdata = clist.get(CurNum);
        try {
            // On failure the exception is only logged and the previous level's strings stay in
            // place.
            JM_question=Application.des.decrypt(cdata.question);
            JM_Answer=Application.des.decrypt(cdata.answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(cdata!=null){
            int anwNum;
            // Below level index 300 only two choices show and the order is picked from two
            // layouts; from 300 on all three show with three layouts.
            if(Cur_RankNum<300) {
                anwNum = (int) (Math.random() * 2);
                btn_a[2].setVisibility(View.GONE);
            }else {
                anwNum = (int) (Math.random() * 3);
                btn_a[2].setVisibility(View.VISIBLE);
            }
            for (int i=0;i<4;i++){
                // The blank cell's character becomes S_Answer.
                if(cdata.num==i+1){
                    btn_q[i].setBackgroundResource(R.drawable.btn_bg_2);
                    btn_q[i].setText("");
                    S_Answer =JM_question.substring(i,i+1);
                }else{
                    btn_q[i].setBackgroundResource(R.drawable.btn_bg_3);
                    btn_q[i].setText(JM_question.substring(i,i+1));
                }
            }

            // Answer character order per layout: 0 gives 0,1,2; 1 gives 1,0,2; 2 gives 2,1,0.
            // While the third button is hidden it holds character 2 in both layouts, so the
            // visible choices are characters 0 and 1 in either order.
            if(anwNum==0){
                btn_a[0].setText(JM_Answer.substring(0,1));
                btn_a[1].setText(JM_Answer.substring(1,2));
                btn_a[2].setText(JM_Answer.substring(2,3));
            }else if(anwNum==1){
                btn_a[0].setText(JM_Answer.substring(1,2));
                btn_a[1].setText(JM_Answer.substring(0,1));
                btn_a[2].setText(JM_Answer.substring(2,3));
            }else if(anwNum==2){
                btn_a[0].setText(JM_Answer.substring(2,3));
                btn_a[1].setText(JM_Answer.substring(1,2));
                btn_a[2].setText(JM_Answer.substring(0,1));
            }
            // Clears the colours left by the previous answer.
            btn_a[0].setBackgroundResource(R.drawable.btn_bg_mr);
            btn_a[1].setBackgroundResource(R.drawable.btn_bg_mr);
            btn_a[2].setBackgroundResource(R.drawable.btn_bg_mr);

        }
    }

    /**
     * Advances to the next level with a full bar, the bar running and taps enabled; it is also
     * used after a revive, so a revive continues past the failed level.
     */
    private void setNextData() {
        time=100;
        Tf=true;
        onclick_tf=true;
        Cur_RankNum=Cur_RankNum+1;
        setView();
    }

    /**
     * Loads every ChallengeInfo row through the xUtils database and shuffles it once per run; on
     * any exception it only logs and clist stays null.
     */
    private void getChallengeDatas(){
        try {
            clist = Application.db.selector(ChallengeInfo.class).findAll();
            if(clist!=null&&clist.size()>0)
                setshuffle(clist);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shuffles in place, so the caller's list itself is reordered.
     */
    public void setshuffle(List<ChallengeInfo> list){
        Collections.shuffle(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending message 3, blocks late HTTP replies through the flag, stops the bar
        // timer and releases the ad.
        handler.removeMessages(3);
        Consts.Challenge_OkHttp_TF=false;
        if(timertask!=null)
            timertask.cancel();
        timer.cancel();
        if(mRewardVideoAD!=null)
            mRewardVideoAD.destroy();
    }

    private void toFHDialog() {
        // Revive offer after a failure, which back and outside taps cannot dismiss. The ad button,
        // shown only when ads are enabled, closes the dialog only when ShowVideoAd really started
        // an ad; the decline button posts the record; OK buys the revive for 300 points through
        // upAnswerRecord.
        final AlertDialog dlg = new AlertDialog.Builder(ChallengeWorkActivity.this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_challenge_fh);
        TextView t_content=(TextView)window.findViewById(R.id.t_content);
        LinearLayout btn_ad=(LinearLayout)window.findViewById(R.id.btn_ad);
        if(Consts.AD_A_TF)
            btn_ad.setVisibility(View.VISIBLE);
        else
            btn_ad.setVisibility(View.GONE);
        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoAdType=1;
                if(ShowVideoAd())
                    dlg.cancel();
            }
        });
        Button btn_no_fh = (Button) window.findViewById(R.id.btn_no_fh);
        btn_no_fh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpChallengeRecord(Cur_RankNum);
                dlg.cancel();
            }
        });
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                upAnswerRecord(8,300);
                dlg.cancel();
            }
        });
    }
    /** 闯关记录-over */
    private void toEndDialog() {
        // End of the run: t_num gets Cur_RankNum, the levels cleared, and the rank line shows only
        // after a successful 9019 reply. Both buttons finish the activity; share first hands a
        // message with the count to Utils.ToShare.
        final AlertDialog dlg = new AlertDialog.Builder(ChallengeWorkActivity.this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_challenge_end);
        TextView t_num=(TextView)window.findViewById(R.id.t_num);
        TextView t_content=(TextView)window.findViewById(R.id.t_content);
        t_num.setText(""+Cur_RankNum);
        if (tf){
            t_content.setVisibility(View.VISIBLE);
            if(Ranknum==-1)
                t_content.setText(String.format("赛季排名 %d+,最好成绩 %d",Limits,Bestnum));
            else
                t_content.setText(String.format("赛季排名 %d,最好成绩 %d",Ranknum,Bestnum));
        }else{
            t_content.setVisibility(View.INVISIBLE);
        }
        Button btn_main = (Button) window.findViewById(R.id.btn_main);
        btn_main.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                dlg.cancel();
            }
        });
        Button btn_share = (Button) window.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.ToShare(ChallengeWorkActivity.this,"我闯过了"+Cur_RankNum+"关，谁能超越我~",1);
                dlg.cancel();
                finish();
            }
        });
    }
    private void toTipDialog(String content){
        // Shows a server message or a network error; its only button finishes the activity, so any
        // failed request ends this screen.
        final AlertDialog dlg = new AlertDialog.Builder(ChallengeWorkActivity.this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_tip);
        TextView t_content=(TextView)window.findViewById(R.id.t_content);
        t_content.setText(content);
        Button btn_close = (Button) window.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                dlg.cancel();
            }
        });
    }
    private void UpChallengeRecord(int cur_RankNum){
        // Posts the reached level as the run record (9019); the reply leads to the end dialog or
        // an error tip.
        PortId=9019;
        String requestUrl="?MsgType=9019"+"&PNum="+cur_RankNum;
        UpOkHttp(requestUrl);
    }
    //订单
    private void upAnswerRecord(int type,int points){
        // Buys a revive: the record is serialised with fastjson, URL-encoded and sent as the
        // answer parameter of a 9008 request. The same record object is reused across calls.
        PortId=9008;
        String mac = MacUtil.getMacFromHardware(this);
        if(answer==null)
            answer = new AnswerRecord();
        answer.maintype=1;
        answer.type=type;
        answer.typename="复活消费";
        answer.status=2;
        // Logged-out users are sent with user id 0.
        if(Consts.tf_login)
            answer.userid=Consts.wxuser.id;
        else
            answer.userid=0;
        answer.mac=mac;
        // The current level and the locally held point total go with the purchase.
        answer.num=Cur_RankNum;
        answer.allpoints=Consts.Points;
        answer.points=points;
        String JmAns= JSON.toJSONString(answer);
        JmAns= URLEncoder.encode(JmAns);
        String requestUrl="?MsgType=9008"+"&answer="+JmAns;
        UpOkHttp(requestUrl);
    }

    private void UpOkHttp(String requestUrl){
        // Sends a GET with the given query and hands the outcome to handler as a message: 9 for
        // success, 8 for a server message on a revive, 4 for failures. The progress dialog shown
        // here is closed by whichever of those messages arrives.
        mProgressDialog.setTitle("加载中...");
        mProgressDialog.show();
        final String httpUrl = String.format("%1$s%2$s", "https://idiom.example/cydmx-app-server/coreServlet", requestUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建okHttpClient对象
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // A new client per request, with 15-second connect and read timeouts.
                    OkHttpClient.Builder builder = okHttpClient.newBuilder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS);
                    okHttpClient = builder.build();
                    // 创建一个Request
                    final Request request = new Request.Builder().url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                   final  Call call = okHttpClient.newCall(request);
                    // enqueue runs the call on OkHttp's own threads, so these callbacks post
                    // messages instead of touching views.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Replies arriving after onDestroy has cleared the flag are dropped.
                            if (Consts.Challenge_OkHttp_TF){
                                // Timeouts and other failures differ only in the tip text.
                                if (e instanceof SocketTimeoutException) {
                                    //判断超时异常
                                    Message msg = Message.obtain();
                                    msg.what = 4;
                                    msg.obj="请求超时";
                                    handler.sendMessage(msg);
                                } else {//连接异常及其他网络异常
                                    //判断连接异常
                                    Message msg = Message.obtain();
                                    msg.what = 4;
                                    msg.obj="网络连接异常";
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (Consts.Challenge_OkHttp_TF){
                                String rs=response.body().string();
                                try {
                                    JSONObject obj=new JSONObject(rs);
                                    // Result 1 is success, 2 carries a server message for revive
                                    // requests, anything else is a generic failure.
                                    int result=obj.getInt("Result");
                                    if(result==1){//查询成功
                                        // PortId is read now, so it reflects the most recent
                                        // request started.
                                        if(PortId==9008){
                                            Consts.Points=obj.getInt("Points");
                                            obj.getString("Content");
                                            obj.getInt("Type");
                                            Message msg = Message.obtain();
                                            msg.what = 9;
                                            msg.arg1=9008;//复活消费成功
                                            handler.sendMessage(msg);
                                        }else{
                                            // The ranking values are stored before the message is
                                            // sent so the end dialog can read them.
                                            tf=true;
                                            Limits=obj.getInt("limits");
                                            Bestnum=obj.getInt("bestnum");
                                            Ranknum=obj.getInt("ranknum");
                                            Message msg = Message.obtain();
                                            msg.what = 9;
                                            msg.arg1=9019;//闯关记录成功
                                            handler.sendMessage(msg);
                                        }
                                    }else if(result==2){
                                        // A refused revive still takes and saves the point total
                                        // from the reply before its message is shown.
                                        if(PortId==9008){
                                            Consts.Points=obj.getInt("Points");
                                            Utils.SavePoints(Consts.Points);
                                            String content=obj.getString("Content");
                                            Message msg = Message.obtain();
                                            msg.what = 8;
                                            msg.obj=content;
                                            handler.sendMessage(msg);
                                        }else{
                                            Message msg = Message.obtain();
                                            msg.what = 4;
                                            msg.obj="请求失败";
                                            handler.sendMessage(msg);
                                        }
                                    }else{
                                        Message msg = Message.obtain();
                                        msg.what = 4;
                                        msg.obj="请求失败";
                                        handler.sendMessage(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = "请求失败";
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
     * Runs on the main thread and drives the run: 3 after an answer, 6 after the intro, 8, 9 and 4
     * for HTTP outcomes.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3://等待N秒 下一关
                    // A right answer moves on; a wrong one gets the same revive-or-record choice
                    // as a timeout.
                    handler.removeMessages(3);
                    if(msg.arg1==1){
                        setNextData();
                    }else{
                        if(Fh_Num==0){
                            if(Consts.wxuser.points>=300){
                                toFHDialog();
                            }else{
                                UpChallengeRecord(Cur_RankNum);
                            }
                        }else{
                            UpChallengeRecord(Cur_RankNum);
                        }
                    }
                    break;
                case 6://等待N秒 开始关
                    // Ends the intro: the question shows, the countdown text hides, and taps and
                    // the bar start.
                    handler.removeMessages(6);
                    lay_question.setVisibility(View.VISIBLE);
                    t_time.setText("3");//秒
                    t_time.setVisibility(View.GONE);
                    onclick_tf=true;
                    Tf=true;
                    break;
                case 8://服务端提示
                    mProgressDialog.cancel();
                    content=msg.obj.toString();
                    toTipDialog(content);
                    break;
                case 9://请求成功
                    mProgressDialog.cancel();
                    int Result=msg.arg1;
                    // Paid revive confirmed: the new points are saved, the one revive is marked
                    // used and play continues at the next level.
                    if(Result==9008){//复活消费
                        playSound(soundID_money);
                        Utils.SavePoints(Consts.Points);
                        Fh_Num=1;
                        setNextData();
                    }else if(Result==9019){//闯关记录
                        toEndDialog();
                    }
                    break;
                case 4://请求失败
                    mProgressDialog.cancel();
                    content=msg.obj.toString();
                    toTipDialog(content);
                    break;
            }
        };
    };

    //倒计时开始
    private void myCountTimerStart() {
        // The question stays hidden while the countdown shows; message 6 reveals it after 40*60 =
        // 2400 ms.
        t_time.setVisibility(View.VISIBLE);
        lay_question.setVisibility(View.INVISIBLE);
        myCountTimer.start();
        Message msg=handler.obtainMessage(6);
        handler.sendMessageDelayed(msg,40*60);
    }
    /** 确认离开 */
    protected void setQuerenDialog() {
        // Confirms leaving. Callers stop the bar first; OK finishes the activity, No sets Tf back
        // to true so the bar runs again.
        final AlertDialog dlg = new AlertDialog.Builder(ChallengeWorkActivity.this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_queren);
        TextView t_content=(TextView)window.findViewById(R.id.t_content);
        t_content.setText("确认放弃本次挑战吗？");
        // 为确认按钮添加事件,执行退出操作
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                dlg.cancel();
            }
        });
        Button btn_no = (Button) window.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tf=true;
                dlg.cancel();
            }
        });
    }

    /* 按键处理--返回 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the same leave dialog as the back button instead of closing the screen, and
        // the event is consumed.
        if(event.getAction() == KeyEvent.ACTION_DOWN  && KeyEvent.KEYCODE_BACK == keyCode){
            Tf=false;
            setQuerenDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //region 广告处理
    private boolean ShowVideoAd() {// 返回是否展示了视频
        // Not loaded yet: a new load starts, the user is told, and false keeps the revive dialog
        // open.
        if (!mIsLoaded || mRewardVideoAD == null) {
            LoadRewardVideo();
            Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
            return false;
        }
        // 返回广告可展示状态
        VideoAdValidity validity = mRewardVideoAD.checkValidity();
        // Ads already shown or expired are refused; a missing cache only warns and then shows the
        // ad anyway.
        switch (validity) {
            case SHOWED:
                Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG)
                        .show();
                return false;
            case OVERDUE:
                Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                return false;
            case NONE_CACHE:
                Toast.makeText(this, "广告素材未缓存成功", Toast.LENGTH_LONG).show();
                break;
            case VALID:
                break;
            default:
                return false;
        }
        mRewardVideoAD.showAD(ChallengeWorkActivity.this);// 展示广告
        return true;
    }
    private void LoadRewardVideo(){
        // Creates a fresh ad, mutes it and starts loading; both flags stay false until the
        // listener reports load and cache.
        this.initAdManager("YOUR_REWARD_VIDEO_POS_ID");
        mRewardVideoAD.setVolumeOn(false);
        mRewardVideoAD.loadAD();
        mIsLoaded = false;
        mIsCached = false;
    }
    private void initAdManager(String posid) {
        // Releases the previous ad before it is replaced.
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
        mRewardVideoAD = new ExpressRewardVideoAD(ChallengeWorkActivity.this, posid,new ExpressRewardVideoAdListener() {
            @Override
            public void onAdLoaded() {
                mIsLoaded = true;
            }
            @Override
            public void onVideoCached() {
                mIsCached = true;
            }
            @Override
            public void onShow() {

            }

            @Override
            public void onExpose() {

            }

            @Override
            public void onClose() {
                // The next ad starts loading at once. A reward or a finished video grants the free
                // revive when the ad came from the revive dialog; closing without either ends the
                // run by posting the record.
                LoadRewardVideo();
                if(Complete_Tf){
                    Complete_Tf=false;
                    if(VideoAdType==1){
                        Fh_Num=1;
                        setNextData();
                        Toast.makeText(ChallengeWorkActivity.this, "免费复活成功", Toast.LENGTH_LONG).show();
                    }
                }else{
                    UpChallengeRecord(Cur_RankNum);
                    Toast.makeText(ChallengeWorkActivity.this, "免费复活失败", Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onError(AdError error) {

            }

            @Override
            public void onReward(Map<String, Object> map) {
                map.get("transId");
                // Marks the ad as earned; onVideoComplete does the same.
                Complete_Tf=true;
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onVideoComplete() {
                Complete_Tf=true;
            }
        });
    }
    //endregion

}
