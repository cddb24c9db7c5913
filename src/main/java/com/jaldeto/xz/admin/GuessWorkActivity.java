/*
 * Runs one level of a picture-guessing idiom game: it shows a picture, a grid of 18 candidate
 * characters (14 random ones plus the four answer characters, shuffled) and four answer slots.
 * Grid taps reach the handler as message 3 and fill the first free slot; when all four slots are
 * filled, the text is compared with the decrypted answer. A one-second countdown runnable lowers
 * the star grade, and a correct answer stops it and opens a completion dialog that awards coins,
 * records the result on the server and advances the level in the local database. Hints cost 50
 * coins or one reward video. Slot state (Select, q_status, SelectNum) and level state (RankNum,
 * Grade, CurTimes, Status_tf) are shared fields that every reset path has to clear together.
 */
package com.jaldeto.xz.admin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.Guess_q_Adapter;
import com.jaldeto.util.MacUtil;
import com.jaldeto.util.NoScroolGridView;
import com.jaldeto.util.Utils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import domain.IdiomInfo;
import domain.gameprogress;
import domain.idiomguess;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.AnswerRecord;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own banner listener and, through the setOnClickListener(this) calls, its own
 * click listener for every button on the screen.
 */
@ContentView(R.layout.lay_guess_work)
public class GuessWorkActivity extends BaseActivity implements UnifiedBannerADListener {

    // 广告相关
    private ViewGroup bannerContainer;
    /**
     * Holds the banner view currently inside bannerContainer; getBanner replaces and destroys it,
     * and onDestroy releases it.
     */
    private UnifiedBannerView bv;

    // 激励视频广告
    private ExpressRewardVideoAD mRewardVideoAD;
    /**
     * Set true by onAdLoaded and cleared by every LoadRewardVideo, so ShowVideoAd refuses to show
     * until the newest ad object has loaded.
     */
    private boolean mIsLoaded;
    private boolean mIsCached;
    /**
     * Set by onReward or onVideoComplete and read and cleared in onClose, where it decides whether
     * the video reward is granted.
     */
    private boolean Complete_Tf=false;
    /**
     * Written by a dialog button just before ShowVideoAd and read in onClose; it keeps the value
     * of the last button pressed.
     */
    private int VideoAdType=0; // 1:奖励加倍  2:提示

    private Intent intent;

    @ViewInject(R.id.btn_help)
    private Button btn_help;// 帮助
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;// 关闭
    @ViewInject(R.id.btn_map)
    private Button btn_map;// 地图
    @ViewInject(R.id.t_value)
    private TextView t_value;// 金币
    @ViewInject(R.id.t_title)
    private TextView t_title;// 标题
    @ViewInject(R.id.img_idiom)
    private ImageView img_idiom;// 图片
    @ViewInject(R.id.btn_prompt)
    private Button btn_prompt;// 求助
    @ViewInject(R.id.t_times)
    private TextView t_times;// 时间

    @ViewInject(R.id.img_star1)
    private ImageView img_star1;
    @ViewInject(R.id.img_star2)
    private ImageView img_star2;
    @ViewInject(R.id.img_star3)
    private ImageView img_star3;

    /**
     * Options with fade-in, used only for the network load of level pictures in setView.
     */
    ImageOptions options = new ImageOptions.Builder().setFadeIn(true).build();

    @ViewInject(R.id.lay_answer)
    private LinearLayout lay_answer;

    @ViewInject(R.id.q_gview)
    private NoScroolGridView q_gview;
    private Guess_q_Adapter q_adapter;
    /**
     * Slot i shows the character at q_content index Select[i]; 99 marks an empty slot because it
     * lies outside the grid indexes 0 to 17.
     */
    private Button[] btn_answer = new Button[4]; // 选择区
    private int[] Select = new int[]{99, 99, 99, 99};// 选择结果
    /**
     * Must always equal the number of non-99 entries in Select; setAnswer, setBtnAnswer and the
     * reset loops keep the two in step.
     */
    private int SelectNum = 0;// 当前选择字符个数
    private String IdiomAnswer;// 正确答案
    private int RankNum = 1;// 当前题目等级
    /**
     * Picks which character ShowPromptDialog_Answer reveals next: 0 to 3 pick one character, above
     * 3 the whole answer.
     */
    private int prompt_num = 0;// 求助次数
    private idiomguess idiom_2;
    /**
     * Per grid cell, 1 marks a character that has been moved into a slot and 0 marks one that is
     * still free; the adapter receives it with q_content after every change.
     */
    private int q_status[] = new int[18];// 待选区
    /**
     * The 18 grid characters built by setView; Select and q_status hold indexes into this list, so
     * it must not be reordered while slots are filled.
     */
    private List<String> q_content = new ArrayList<String>();
    private String S_answer;
    private int position = 0;
    /**
     * Row id 1 of gameprogress: curnum is the furthest level reached and allnum the number of
     * levels; it is replaced by getGameProgressData.
     */
    private gameprogress progressinfo = new gameprogress();
    /**
     * Created once and reused for every upload; each call overwrites its fields before
     * serializing.
     */
    private AnswerRecord answer = null;// 答案提交（服务器数据）

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:// 添加答案
                    position=msg.arg1;
                    // The click sound plays only while fewer than three slots are filled; the tap
                    // that fills the fourth slot gets the success or wrong sound from setAnswer
                    // instead.
                    if(SelectNum< 3){
                        playSound(soundID_click);
                    }
                    setBtnSelected(position);
                    break;
                case 6:	// 求助
                    // Sent by upAnswerRecord when the server confirms a hint purchase (Type 3) for
                    // a logged-in player, so the hint appears only after the charge is accepted.
                    ShowPromptDialog_Answer();
                    break;
                case 9:// 提交参数有误弹框
                    // Sent when the server rejects a record; the server's Content text is shown.
                    mProgressDialog.cancel();
                    Toast.makeText(GuessWorkActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    // 时间相关变量
    private int AllTimes = 20;
    /**
     * Seconds elapsed in the current level. Each tick shows AllTimes minus this value, and the
     * value sets Grade.
     */
    private int CurTimes = 0;
    private int Grade = 3;
    /**
     * While true the countdown reschedules itself; cleared on a correct answer so Grade is frozen
     * for the reward.
     */
    private boolean Status_tf = true;
    /**
     * False until the first onResume, which only sets it, because init has already posted the
     * first tick.
     */
    private boolean New_tf = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);
        init();
    }

    private void init() {

        // 预加载广告
        if(Consts.AD_A_TF){
            // Preloads a reward video so one can be ready by the time a dialog offers it.
            LoadRewardVideo();
        }

        // Loaded before the level so that setNextDialog and setNextData can compare RankNum
        // against progressinfo.curnum.
        getGameProgressData();
        intent = new Intent();
        // A missing or zero Num extra falls back to level 1.
        RankNum = getIntent().getIntExtra("Num", 0);
        if (RankNum == 0) {
            RankNum = 1;
        }

        btn_answer[0] = (Button) findViewById(R.id.btn_answer1);
        btn_answer[1] = (Button) findViewById(R.id.btn_answer2);
        btn_answer[2] = (Button) findViewById(R.id.btn_answer3);
        btn_answer[3] = (Button) findViewById(R.id.btn_answer4);

        btn_back.setOnClickListener(this);
        btn_answer[0].setOnClickListener(this);
        btn_answer[1].setOnClickListener(this);
        btn_answer[2].setOnClickListener(this);
        btn_answer[3].setOnClickListener(this);
        btn_prompt.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_map.setOnClickListener(this);

        // Loaded once and reused by every wrong-answer shake.
        shake = AnimationUtils.loadAnimation(this, R.anim.anim);

        // getData must run before setView, which reads idiom_2 and IdiomAnswer.
        getData();
        setView();

        // 启动倒计时
        handler.postDelayed(runnable, 1000);

        //广告
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        // The banner is created and loaded only when banner ads are enabled; otherwise
        // bannerContainer stays empty.
        if(Consts.AD_BS_TF) {
            this.doRefreshBanner();
        }
    }

    private Animation shake;
    private void setanimation(){
        // A repeat count of 1 plays the shake twice; reset lets it restart while a previous run is
        // still in progress, and fill-after keeps its end position.
        shake.setRepeatCount(1);
        shake.reset();
        shake.setFillAfter(true);
        lay_answer.startAnimation(shake);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_map:
                // Cleared before the map opens; onResume checks whether the map set it and, if so,
                // switches to Consts.Map_RankNum.
                Consts.Map_Tf=false;
                intent = new Intent(GuessWorkActivity.this, GkMapActivity.class);
                intent.putExtra("TypeName", "看图猜成语");
                intent.putExtra("TypeId", 1);
                intent.putExtra("Index", RankNum);
                startActivity(intent);
                break;
            case R.id.btn_help:
                //直接分享给朋友
                Utils.ToShare(this,"第"+RankNum+"关太难了！！！谁能帮忙猜出来啊？",2);
                break;
            case R.id.btn_answer1:
                setBtnAnswer(0);
                break;
            case R.id.btn_answer2:
                setBtnAnswer(1);
                break;
            case R.id.btn_answer3:
                setBtnAnswer(2);
                break;
            case R.id.btn_answer4:
                setBtnAnswer(3);
                break;
            case R.id.btn_prompt:
                // When prompt_tf is set, the confirm dialog opens even with enough coins. With
                // under 50 coins the dialog opens so a video can be offered. Otherwise 50 coins
                // are charged at once without confirmation.
                if(Consts.prompt_tf){// 需要观看广告提示
                    setPromptDialog();
                }else if(50> Consts.Points) {// 金币不够
                    setPromptDialog();
                }else{// 直接提示
                    setPromptDialog_Answer(1);
                }
                break;
            case R.id.img_idiom:
                setImgDialog();
                break;
            default:
                break;
        }
    }

    private void setBtnAnswer(int num) {
        // Tapping a filled slot returns its character to the grid; an empty slot is ignored, so
        // SelectNum cannot drop below zero.
        if (Select[num] != 99) {
            btn_answer[num].setText("");
            q_status[Select[num]] = 0;
            Select[num] = 99;
            SelectNum--;
            q_adapter.setData(q_content, q_status);
            q_adapter.notifyDataSetChanged();
        }
    }

    private void setBtnSelected(int num) {
        // A tap is ignored once four slots are filled.
        if (SelectNum < 4) {
            q_status[num] = 1;
            q_adapter.setData(q_content, q_status);
            q_adapter.notifyDataSetChanged();
            S_answer = q_content.get(num);
            setAnswer(num, S_answer);
        }
    }

    /**
     * Fills the leftmost empty slot, so removed slots are refilled first. Example: Select
     * [5,99,12,99] plus grid index 7 becomes [5,7,12,99], and SelectNum goes to 3.
     */
    private void setAnswer(int num, String s) {
        for (int i = 0; i < 4; i++) {
            if (Select[i] == 99) {
                btn_answer[i].setText(s);
                Select[i] = num;
                SelectNum++;
                break;
            }
        }
        if (SelectNum == 4) {
            // Joins the four slot characters in slot order. Because the comparison is on text, a
            // random decoy equal to an answer character is accepted as well as the real one.
            String result = String.format("%s%s%s%s", q_content.get(Select[0]), q_content.get(Select[1]), q_content.get(Select[2]),
                    q_content.get(Select[3]));
            if (result.equals(IdiomAnswer)) {
                SelectNum = 0;
                for (int i = 0; i < 4; i++) {
                    q_status[Select[i]] = 0;
                    Select[i] = 99;
                    btn_answer[i].setText("");
                }
                // Stops the countdown before the dialog so Grade, which sets the reward, cannot
                // drop while the dialog is open.
                Status_tf = false;
                handler.removeCallbacks(runnable);

                setNextDialog(result);
            } else {
                playSound(soundID_wrong);
                setanimation();
                Toast.makeText(this, "回答错误！", Toast.LENGTH_SHORT).show();
                // A wrong answer empties all slots and frees their grid cells, leaving the timer
                // running.
                SelectNum = 0;
                for (int i = 0; i < 4; i++) {
                    q_status[Select[i]] = 0;
                    Select[i] = 99;
                    btn_answer[i].setText("");
                }
            }
        }
    }

    /**
     * Rebuilds the grid for the current level: 14 random characters from Consts.WordLib at indexes
     * 0 to 2499, then the four answer characters, shuffled together.
     */
    private void setView() {
        t_title.setText(String.format("第%d关", RankNum));
        setViewPoints();

        if (idiom_2 != null) {
            if (q_content != null) {
                q_content.clear();
            }
            Random random = new Random();
            for (int j = 0; j < 14; j++) {
                int temp = random.nextInt(2500);
                q_content.add(Consts.WordLib[temp]);
            }
            // IdiomAnswer needs at least four characters here; a shorter string makes substring
            // throw.
            q_content.add(IdiomAnswer.substring(0, 1));
            q_content.add(IdiomAnswer.substring(1, 2));
            q_content.add(IdiomAnswer.substring(2, 3));
            q_content.add(IdiomAnswer.substring(3, 4));
        }
        if (q_content != null && q_content.size() > 0) {
            setshuffle(q_content);
        }

        // A new adapter is built on every call with 18 cells, and the handler is passed in so taps
        // come back as message 3.
        q_adapter = new Guess_q_Adapter(this, q_content, q_status, 18, handler);
        q_gview.setAdapter(q_adapter);

        // Level ids above 150 load the picture over the network; lower ids use a bundled drawable
        // found by getimage.
        if(idiom_2.id >150) {
            String url= "http://images.example/img"+idiom_2.id+".png";
            x.image().loadDrawable(url,options,new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    img_idiom.setImageDrawable(drawable);
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed load shows a toast and the fail image, and the level stays
                    // playable.
                    Toast.makeText(GuessWorkActivity.this,"题目图片获取失败,清检查网络",Toast.LENGTH_SHORT).show();
                    img_idiom.setImageResource(R.drawable.img_fail);
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    img_idiom.setImageResource(R.drawable.img_fail);
                }
                @Override
                public void onFinished() {
                }
            });
        }else{
            int idnum = getimage(idiom_2.id);
            img_idiom.setImageResource(idnum);
        }
    }

    // 通关对话框
    protected void setNextDialog(String result) {
        // Not cancelable, so the player has to pick the next level or the video; both paths end in
        // setNextData.
        playSound(soundID_success);
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_complete);

        TextView t_title = (TextView) window.findViewById(R.id.t_title);
        TextView t_name = (TextView) window.findViewById(R.id.t_name);
        t_title.setText("恭喜通过-第" + RankNum + "关");
        t_name.setText(IdiomAnswer);
        TextView t_glod = (TextView) window.findViewById(R.id.t_glod);
        LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);

        // Coins are offered only on the first clear, that is when RankNum has reached
        // progressinfo.curnum. Grade 2 shows "+ 20". Replaying an earlier level shows "+ 0" and
        // hides the video button.
        if(progressinfo.curnum<=RankNum) {
            btn_ad.setVisibility(View.VISIBLE);
            t_glod.setText("+ " + (Grade * 10));
        }else{
            btn_ad.setVisibility(View.GONE);
            t_glod.setText("+ 0");
        }

        t_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIdiomInfoDialog();
            }
        });
        // Without video ads the button is hidden; with them it keeps the visibility set by the
        // reward check above.
        if (!Consts.AD_A_TF) {
            btn_ad.setVisibility(View.INVISIBLE);
        }
        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only if the video actually shows; onClose then calls
                // setNextData with 2 if the video finished and 1 if it did not.
                VideoAdType=1;
                if (ShowVideoAd()) {
                    dlg.cancel();
                }

            }
        });
        Button btn_next = (Button) window.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next level with the normal reward.
                setNextData(1);
                dlg.cancel();
            }
        });
    }

    /**
     * With tf 1 the reward is Grade times 10; any other value doubles it, for example Grade 3
     * gives 30 or 60. The level is then marked solved, RankNum advances, the next level is loaded
     * and the timer restarts.
     */
    protected void setNextData(int tf) {
        // 提交答案数据
        if(progressinfo.curnum<=RankNum) {
            int points=0;
            int adtype=0;
            if(tf==1){
                points=Grade*10;
                adtype=0;
            }else{
                points=Grade*10*2;
                adtype=1;
            }
            upAnswerRecord(1,points,adtype);
            // Grade 0 after the countdown expires gives 0 points, and no local coin change
            // happens.
            if(points>0) {
                // Logged-out players get the coins locally; logged-in players get them from the
                // server reply handled in upAnswerRecord.
                if (!Consts.tf_login) {// 未登录时在本地累加金币
                    Consts.Points = Consts.Points + points;
                    playSound(soundID_money);
                    Utils.SavePoints(Consts.Points);
                }
            }
        }

        // 下一关数据更新
        UpdateIdiomInfo(IdiomAnswer, 1);
        // Stores the grade for the solved level before RankNum changes; moving this after the
        // increment would save it on the wrong row.
        UpdateIdiomGuessStatus(RankNum, Grade);
        // After the last level (allnum), play wraps to level 1. Otherwise the next level is
        // unlocked with grade 0.
        if (RankNum == progressinfo.allnum) {
            RankNum = 1;
        } else {
            RankNum = RankNum + 1;
            UpdateIdiomGuessStatus(RankNum, 0);
        }
        // curnum only ever rises, so wrapping to level 1 keeps the furthest level reached.
        if (RankNum > progressinfo.curnum) {
            UpdateGameProgress(1, RankNum);
            progressinfo.curnum = RankNum;
        }
        getData();
        setView();
        Status_tf = true;
        CurTimes = 0;
        Grade = 3;
        t_times.setText("" + AllTimes);
        img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
        img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
        img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid));

        // 启动倒计时
        handler.removeCallbacks(runnable);
        // Removing before posting leaves exactly one pending tick, even if one was still queued.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Hint confirmation at a fixed price of 50 coins. The video option is visible only when video
     * ads are enabled, and the coin check runs when OK is pressed.
     */
    protected void setPromptDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_prompt);
        TextView t_prompt = (TextView) window.findViewById(R.id.t_prompt);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        Button btn_no = (Button) window.findViewById(R.id.btn_no);
        LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);
        if (Consts.AD_A_TF) {
            btn_ad.setVisibility(View.VISIBLE);
        } else {
            btn_ad.setVisibility(View.GONE);
        }
        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when ShowVideoAd declines to show; in that case a load
                // has started and the player can try again.
                VideoAdType=2;
                ShowVideoAd();
                dlg.cancel();
            }
        });
        int TipsPrice=50;
        t_prompt.setText(String.format("本次提示需要花费 %d金币，确认需要提示吗？", TipsPrice));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TipsPrice> Consts.Points) {
                    Toast.makeText(GuessWorkActivity.this, "金币不足", Toast.LENGTH_SHORT).show();
                } else {
                    setPromptDialog_Answer(1);
                    dlg.cancel();
                }
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
    }

    /**
     * tf 1 is a paid hint. Logged out, it is charged locally and shown at once. Logged in, only
     * the record is sent, and the hint appears when the server reply triggers message 6. Any other
     * tf is a video hint recorded with 0 points and adtype 1.
     */
    protected void setPromptDialog_Answer(int tf) {
        if(tf==1) {
            if (!Consts.tf_login) {
                // 提交服务器记录（允许断网，不影响使用）
                upAnswerRecord(3,50,0);
                Consts.Points = Consts.Points - 50;
                playSound(soundID_money);
                Utils.SavePoints(Consts.Points);
                setViewPoints();
                ShowPromptDialog_Answer();
            }else {
                upAnswerRecord(3, 50, 0);
            }
        }else{
            upAnswerRecord(3, 0, 1);
            ShowPromptDialog_Answer();
        }
    }

    protected void ShowPromptDialog_Answer() {
        String nextAnswer = null;
        // Hints reveal the answer characters in order. Example: with prompt_num 2 the third
        // character is shown; the fifth and later hints show the whole answer.
        if(prompt_num==0){
            nextAnswer = IdiomAnswer.substring(0, 1);
        }else if(prompt_num==1){
            nextAnswer = IdiomAnswer.substring(1, 2);
        }else if(prompt_num==2){
            nextAnswer = IdiomAnswer.substring(2, 3);
        }else if(prompt_num==3){
            nextAnswer = IdiomAnswer.substring(3, 4);
        }else if(prompt_num>3){
            nextAnswer = IdiomAnswer;
        }
        prompt_num++;

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_prompt_1);
        TextView t_answer = (TextView) window.findViewById(R.id.t_answer);
        t_answer.setText(nextAnswer);
        Button btn_close = (Button) window.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Shows the level picture enlarged from the bundled drawable; back is disabled and tapping the
     * picture closes it.
     */
    protected void setImgDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_img);
        ImageView img = (ImageView) window.findViewById(R.id.idiom_img);
        int idnum = getimage(idiom_2.id);
        img.setImageResource(idnum);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    @Override
    protected void onResume() {
        // Coins are refreshed on every resume because other screens can change Consts.Points.
        setViewPoints();
        super.onResume();
        // Later resumes first remove any pending tick, then either switch to the level chosen on
        // the map or continue the countdown from the CurTimes saved at onPause.
        if (New_tf) {
            handler.removeCallbacks(runnable);
            if (Consts.Map_Tf) {
                this.RankNum = Consts.Map_RankNum;
                Consts.Map_Tf = false;
                // Empties every filled slot so no stale grid indexes remain before the new level's
                // grid is built.
                for (int i = 0; i < 4; i++) {
                    setBtnAnswer(i);
                }
                getData();
                setView();
                Status_tf = true;
                CurTimes = 0;
                Grade = 3;
                t_times.setText("" + AllTimes);
                img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid));

                // 启动倒计时
                handler.postDelayed(runnable, 1000);
            } else {
                //重置倒计时
                handler.postDelayed(runnable, 1000);
            }
        } else {
            New_tf = true;
        }
    }

    /**
     * Looks up the static field named img plus the id in the drawable class by reflection; a
     * missing field or failed access leaves the result 0.
     */
    private int getimage(int imageId) {
        int drawableId = 0;
        try {
            Field field = R.drawable.class.getField(String.format("img%d",imageId));
            // For a static field, the object passed to getInt is ignored.
            drawableId = field.getInt(field.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawableId;
    }

    /**
     * Loads the level row by primary key RankNum and decrypts its answer; exceptions are only
     * printed.
     */
    private void getData() {
        try {
            idiom_2 = Application.db.findById(idiomguess.class, RankNum);
            IdiomAnswer= Application.des.decrypt(idiom_2.answer);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shuffles the caller's list in place.
     */
    public void setshuffle(List<String> list) {
        Collections.shuffle(list);
    }

    /**
     * Marks the level row as solved (status 1) with the given grade; database errors are ignored.
     */
    private void UpdateIdiomGuessStatus(int id, int grade) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("id", "=", id);
            KeyValue a = new KeyValue("status", 1);
            KeyValue a1 = new KeyValue("grade", grade);
            Application.db.update(idiomguess.class, whereBuilder, a, a1);
        } catch (DbException e1) {
        }
    }

    /**
     * Marks every IdiomInfo row with this name with cstatus, the current time in whole seconds and
     * tf 1; database errors are ignored.
     */
    private void UpdateIdiomInfo(String name, int cstatus) {
        int ctime = (int) (System.currentTimeMillis() / 1000);
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("name", "=", name);
            KeyValue a1 = new KeyValue("cstatus", cstatus);
            KeyValue a2 = new KeyValue("ctime", ctime);
            KeyValue a3 = new KeyValue("tf", 1);
            Application.db.update(IdiomInfo.class, whereBuilder, a1, a2, a3);
        } catch (DbException e1) {
        }
    }

    /**
     * Persists the furthest level reached in the given progress row; errors are ignored.
     */
    private void UpdateGameProgress(int id, int curnum) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("id", "=", id);
            KeyValue a = new KeyValue("curnum", curnum);
            Application.db.update(gameprogress.class, whereBuilder, a);
        } catch (DbException e1) {
        }
    }

    private void getGameProgressData() {
        try {
            // On a database error the previous progressinfo, by default a new gameprogress, is
            // kept.
            progressinfo = Application.db.selector(gameprogress.class).where("id", "=", 1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 records a level reward and type 3 a hint purchase; allpoints is the balance after the
     * change, for example 80 coins plus a 30 reward gives 110. The record is serialized to JSON,
     * URL-encoded into the query string and sent from a new thread.
     */
    private void upAnswerRecord(int type, int points,int adtype){
        String mac= MacUtil.getMacFromHardware(this);
        if(answer == null){
            answer = new AnswerRecord();
        }
        answer.maintype = 1;
        answer.type = type;
        if(type == 1){// 通关奖励
            answer.typename = "闯关奖励";
            answer.status = 1;
            answer.allpoints=Consts.Points+points;
        }else if(type == 3){// 求助消耗
            answer.typename = "求助消耗";
            answer.status = 2;
            answer.allpoints=Consts.Points-points;
        }

        if(Consts.tf_login){
            // Logged-in records carry the user id; logged-out ones send 0 and rely on the mac
            // value.
            answer.userid = Consts.wxuser.id;
        }else{
            answer.userid = 0;
        }
        answer.mac=mac;
        answer.num = RankNum;
        answer.points = points;
        answer.adtype=adtype;
        String url="https://server.example/cydmx-app-server/coreServlet";
        String data=JSON.toJSONString(answer);
        data=URLEncoder.encode(data);
        final String httpUrl=url+"?MsgType=9008"+"&answer="+data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient client = new OkHttpClient();
                    client.newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                    // Each request carries three token headers from Utils.getToken with arguments
                    // 1, 2 and 3.
                    Request request = new Request.Builder()
                            .url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    // enqueue delivers the reply on an OkHttp worker thread, so UI work below goes
                    // through runOnUiThread or the handler.
                    client.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            boolean timeout=e instanceof SocketTimeoutException;//连接超时
                            boolean servererror=e instanceof ConnectException;//服务器连接错误
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String re=response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(re);
                                int res=jsonObject.getInt("Result");
                                // A Result of -1 is ignored, and so is any reply for a logged-out
                                // player.
                                if(res==-1){//Token不正确
                                }else {
                                    if(Consts.tf_login){
                                        int points= jsonObject.getInt("Points");
                                        String content= jsonObject.getString("Content");
                                        int Type = jsonObject.getInt("Type");
                                        if(res==1) {// 修改成功
                                            // When the server's balance differs from the local
                                            // one, it is saved and the label is refreshed on the
                                            // UI thread.
                                            if(points!=Consts.Points) {   // 如果金币数量有变化，则直接修改显示
                                                playSound(soundID_money);
                                                Utils.SavePoints(points);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setViewPoints();
                                                    }
                                                });
                                            }
                                            if(Type==3){// 求助提示
                                                Message q_msg = Message.obtain();
                                                q_msg.what = 6;
                                                handler.sendMessage(q_msg);
                                            }
                                        }else{       // 修改失败（参数有误）
                                            // Any Result other than 1 or -1 shows the server's
                                            // Content text through message 9.
                                            Message q_msg = Message.obtain();
                                            q_msg.what = 9;
                                            q_msg.obj=content;
                                            handler.sendMessage(q_msg);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 启动定时器
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (CurTimes <= AllTimes) {
                int time = AllTimes - CurTimes;
                if (time < 10) {
                    // Remaining times below 10 get a leading zero, so 7 shows as 07.
                    t_times.setText("0" + time);
                } else {
                    t_times.setText("" + time);
                }
                if (CurTimes <= (AllTimes - 14)) {
                    Grade = 3;
                    img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                    img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
                    img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid));
                } else if (CurTimes > (AllTimes - 14) && CurTimes <= (AllTimes - 6)) {
                    Grade = 2;
                    img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                    img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
                    img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                } else if (CurTimes > (AllTimes - 6) && CurTimes < AllTimes) {
                    Grade = 1;
                    img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                    img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                    img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                } else if (CurTimes >= AllTimes) {
                    Grade = 0;
                    img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                    img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                    img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                }
                // Rescheduling depends only on Status_tf; CurTimes still advances on the last
                // tick.
                if (Status_tf) {
                    handler.postDelayed(this, 1000);
                }
                CurTimes++;
            }
        }
    };

    // 当Activity被暂停是启动此方法
    @Override
    protected void onPause() {
        // CurTimes is kept, so onResume continues the countdown where it stopped.
        super.onPause();
        // 停止倒计时
        handler.removeCallbacks(runnable);
    }

    // 当Activity被销毁时启动此方法
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the pending countdown tick and frees the banner and the reward video when the
        // activity goes away.
        handler.removeCallbacks(runnable);

        if (bv != null) {
            bv.destroy();
        }
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
    }


    /**
     * Looks up the idiom details by answer text and shows its characters, pinyin, explanation and
     * source; a toast appears when no row with a name is found.
     */
    protected void setIdiomInfoDialog() {
        IdiomInfo idomInfo = null;
        try {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("name", "=", IdiomAnswer);
            idomInfo = Application.db.selector(IdiomInfo.class).where(wb).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (idomInfo != null && idomInfo.name != null && !idomInfo.name.equals("")) {
            final AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_details);

            TextView t_pinyin1 = (TextView) window.findViewById(R.id.t_pinyin1);
            TextView t_pinyin2 = (TextView) window.findViewById(R.id.t_pinyin2);
            TextView t_pinyin3 = (TextView) window.findViewById(R.id.t_pinyin3);
            TextView t_pinyin4 = (TextView) window.findViewById(R.id.t_pinyin4);

            LinearLayout lay_pinyin = (LinearLayout) window.findViewById(R.id.lay_pinyin);
            TextView t_name1 = (TextView) window.findViewById(R.id.t_name1);
            TextView t_name2 = (TextView) window.findViewById(R.id.t_name2);
            TextView t_name3 = (TextView) window.findViewById(R.id.t_name3);
            TextView t_name4 = (TextView) window.findViewById(R.id.t_name4);

            TextView idiom_content = (TextView) window.findViewById(R.id.idiom_content);
            TextView idiom_source = (TextView) window.findViewById(R.id.idiom_source);

            if (idomInfo.name != null && !idomInfo.name.equals("")) {
                // The name is assumed to be at least four characters long.
                t_name1.setText(idomInfo.name.substring(0, 1));
                t_name2.setText(idomInfo.name.substring(1, 2));
                t_name3.setText(idomInfo.name.substring(2, 3));
                t_name4.setText(idomInfo.name.substring(3, 4));
            }

            if (idomInfo.pinyin != null && !idomInfo.pinyin.equals("")) {
                // Pinyin is split on single spaces and shown only with exactly four parts; "a  b c
                // d" yields five parts and is hidden.
                String[] pys = idomInfo.pinyin.split(" ");
                if (pys != null && pys.length == 4) {
                    t_pinyin1.setText(pys[0]);
                    t_pinyin2.setText(pys[1]);
                    t_pinyin3.setText(pys[2]);
                    t_pinyin4.setText(pys[3]);
                    lay_pinyin.setVisibility(View.VISIBLE);
                } else {
                    lay_pinyin.setVisibility(View.INVISIBLE);
                }
            } else {
                lay_pinyin.setVisibility(View.INVISIBLE);
            }
            if (idomInfo.explain != null && !idomInfo.explain.equals("")) {
                idiom_content.setText(idomInfo.explain);
            } else {
                idiom_content.setText("暂无");
            }
            if (idomInfo.source != null && !idomInfo.source.equals("")) {
                idiom_source.setText(idomInfo.source);
            } else {
                idiom_source.setText("无");
            }
            Button btn_close = (Button) window.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });

        } else  {
            Toast.makeText(this, "此成语无释义", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Balances over 999999 are shown in ten-thousands with a suffix: 1234567 becomes 123 by
     * integer division and shows "123万+".
     */
    private void setViewPoints() {
        if (Consts.Points > 999999) {
            int points=Consts.Points/10000;
            t_value.setText(String.format("%d万+", points));
        } else {
            t_value.setText(String.format("%d", Consts.Points));
        }
    }

    // --------- 广告相关处理-----------------
    private void doRefreshBanner() {
        // Each refresh builds a new banner view before loading.
        getBanner().loadAD();
    }

    private UnifiedBannerView getBanner() {
        // The old banner is removed and destroyed first, so the container holds at most one
        // banner.
        if (this.bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    /**
     * banner条布局参数：宽为屏幕宽度，高按 6.4:1 计算
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen width and height is that width over 6.4, rounded: 1080 gives 168.75,
        // which rounds to 169.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    /**
     * The banner callbacks are empty; banner events do not affect the game state.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADReceive() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }
    //------------------广点通激励广告相关处理方法
    private boolean ShowVideoAd() {
        // If no video is loaded yet, a load starts and nothing is shown this time. SHOWED and
        // OVERDUE also return without showing; NONE_CACHE only warns and still shows. Returns
        // whether the video is shown.
        if (!mIsLoaded || mRewardVideoAD == null) {
            // Starting a load here means the next button press can succeed once onAdLoaded fires.
            LoadRewardVideo();
            Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
            return false;
        }
        VideoAdValidity validity =mRewardVideoAD.checkValidity();
        switch (validity) {
            case SHOWED:
                Toast.makeText(this,"此条广告已经展示过，请再次请求广告后进行广告展示！",Toast.LENGTH_LONG).show();
                return false;
            case OVERDUE:
                Toast.makeText(this,"激励视频广告已过期，请再次请求广告后进行广告展示！",Toast.LENGTH_LONG).show();
                return false;
            case NONE_CACHE:
                Toast.makeText(this,"广告素材未缓存成功",Toast.LENGTH_LONG).show();
                break;
            case VALID:
                break;
            default:
                return false;
        }
        mRewardVideoAD.showAD(this);
        return true;
    }

    private void LoadRewardVideo() {
        // A new ad object is created on every load, muted, and asked to load.
        initAdManager("YOUR_REWARD_VIDEO_POS_ID");
        mRewardVideoAD.setVolumeOn(false);
        mRewardVideoAD.loadAD();
        // Both flags are reset so ShowVideoAd waits for onAdLoaded of the new object.
        mIsLoaded = false;
        mIsCached = false;

    }
    private void initAdManager(String POS_ID) {
        if (mRewardVideoAD != null) {
            // The previous ad is destroyed before a new one replaces it.
            mRewardVideoAD.destroy();
        }
        mRewardVideoAD = new ExpressRewardVideoAD(this, POS_ID, new ExpressRewardVideoAdListener() {

            @Override
            public void onAdLoaded() {
                mIsLoaded = true;
            }

            @Override
            public void onVideoCached() {
                mIsCached = true;
            }

            @Override
            public void onReward(Map<String, Object> map) {
                map.get("transId");
                // Either the reward callback or video completion counts as earning the reward.
                Complete_Tf=true;
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onExpose() {

            }

            @Override
            public void onVideoComplete() {
                Complete_Tf=true;
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClose() {
                LoadRewardVideo();
                // The next video is reloaded first, then the reward is applied only if this video
                // reported reward or completion. VideoAdType, set just before ShowVideoAd,
                // chooses doubling the level reward (1) or a free hint (2).
                if(Complete_Tf){
                    Complete_Tf=false;
                    if(VideoAdType==1){
                        setNextData(2);
                        Toast.makeText(GuessWorkActivity.this,"奖励加倍成功",Toast.LENGTH_LONG).show();
                    }else if(VideoAdType==2){
                        setPromptDialog_Answer(2);
                        Toast.makeText(GuessWorkActivity.this,"免费提示获取成功",Toast.LENGTH_LONG).show();
                    }
                }else{
                    // A failed doubling still moves to the next level with the normal reward,
                    // because the completion dialog has already closed.
                    if(VideoAdType==1){
                        setNextData(1);
                        Toast.makeText(GuessWorkActivity.this,"奖励加倍失败",Toast.LENGTH_LONG).show();
                    }else{
                        // Any other type, including a failed hint video, only shows a toast.
                        Toast.makeText(GuessWorkActivity.this,"免费提示获取失败",Toast.LENGTH_LONG).show();
                    }
                }
            }

            // On error mIsLoaded stays false, so the next ShowVideoAd starts a fresh load.
            @Override
            public void onError(AdError adError) {

            }
        });
    }

}
