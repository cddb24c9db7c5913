/*
 * Runs one level of a guess-the-idiom-from-its-explanation game: the explanation is shown, and the
 * player picks four characters from an 18-cell grid (14 random characters plus the four of the
 * answer, shuffled) to fill four answer slots before a 30-second countdown sets the star grade.
 * init loads the level row from the local database and decrypts its answer through getData, builds
 * the grid in setView, and starts the countdown runnable on the shared handler. A correct fourth
 * pick stops the timer and opens the completion dialog, whose buttons call setNextData to grant
 * coins, write progress and load the next level. Coin rewards and hint costs are stored locally
 * when the user is not logged in and are always reported to the server by upAnswerRecord, whose
 * reply can resync the balance or trigger the hint. Rewarded video ads can double a level reward
 * or pay for a hint, and a banner ad fills the bottom container.
 */
package com.jaldeto.xz.admin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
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
import domain.idiomexplain;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_explain_work)
public class ExplainWorkActivity extends BaseActivity implements UnifiedBannerADListener {

    @ViewInject(R.id.lay_answer)
    private LinearLayout lay_answer;

    @ViewInject(R.id.q_gview)
    private NoScroolGridView q_gview;
    /**
     * Rebuilt in every setView call over q_content and q_status; the handler is passed in as well,
     * and case 3 of handleMessage takes a grid index from it.
     */
    private Guess_q_Adapter q_adapter;

    @ViewInject(R.id.t_title)
    private TextView t_title;

    @ViewInject(R.id.t_value)
    private TextView t_value;

    @ViewInject(R.id.t_times)
    private TextView t_times;

    @ViewInject(R.id.t_question)
    private TextView t_question;

    @ViewInject(R.id.img_star1)
    private ImageView img_star1;
    @ViewInject(R.id.img_star2)
    private ImageView img_star2;
    @ViewInject(R.id.img_star3)
    private ImageView img_star3;

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.btn_prompt)
    private Button btn_prompt;
    @ViewInject(R.id.btn_help)
    private Button btn_help;
    @ViewInject(R.id.btn_map)
    private Button btn_map;

    private Intent intent;
    private Animation shake;

    /**
     * Set by the reward ad's onAdLoaded and reset to false each time LoadRewardVideo starts a new
     * load; ShowVideoAd refuses to show while it is false.
     */
    private boolean mIsLoaded;
    private boolean mIsCached;
    /**
     * Set by onVideoComplete or onReward and read and cleared in onClose, so only an ad watched to
     * the end grants its reward.
     */
    private boolean Complete_Tf = false;
    private ExpressRewardVideoAD mRewardVideoAD;
    /**
     * Chosen just before ShowVideoAd so onClose knows which reward to grant: 1 doubles the level
     * reward, 2 gives a free hint.
     */
    private int VideoAdType = 0;   // 1=奖励加倍广告  2=免费提示广告

    private ViewGroup bannerContainer;
    private UnifiedBannerView bv;

    ImageOptions options = new ImageOptions.Builder()
            .setFadeIn(true)
            .build();

    /**
     * The four answer slots, filled from findViewById in init because they are not injected like
     * the other views.
     */
    private Button[] btn_answer = new Button[4];
    /**
     * For each answer slot, the q_content index of the character placed there, with 99 meaning the
     * slot is empty; setAnswer fills the first slot still holding 99.
     */
    private int[] Select = {99, 99, 99, 99};    //指定位置选字是哪个
    /**
     * Counts filled slots from 0 to 4; reaching 4 in setAnswer triggers the answer check.
     */
    private int SelectNum = 0;   //已选字个数
    private String S_answer; //选中字

    private int RankNum = 1;
    /**
     * Counts hints already shown; ShowPromptDialog_Answer reveals answer characters in order by
     * this value, and from the fifth hint on it shows the whole answer.
     */
    private int prompt_num = 0;   //提示点数

    private idiomexplain idiom_2;
    private String IdiomAnswer;    //答案

    /**
     * One flag per grid cell, 0 for free and 1 for already placed in a slot; 18 matches the 14
     * random characters plus 4 answer characters added in setView.
     */
    private int[] q_status = new int[18];
    private List<String> q_content = new ArrayList<>();

    private int position = 0;

    /**
     * Holds the database progress row with id 4, read in init; curnum is the furthest level
     * reached and allnum the number of levels, used to decide rewards and wrap-around.
     */
    private gameprogress progressinfo = new gameprogress();
    /**
     * Reused for every upAnswerRecord call, so each call overwrites all the fields it sends.
     */
    private AnswerRecord answer = null;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                // Comes from the grid with arg1 as the tapped cell index; the click sound plays
                // only for the first three picks because the fourth pick gets the success or wrong
                // sound from setAnswer.
                case 3:
                    position = msg.arg1;
                    if(SelectNum < 3) {
                        playSound(soundID_click);
                    }
                    setBtnSelected(position);
                    break;

                // Sent from the upAnswerRecord reply when the server confirms a paid hint, so a
                // logged-in user sees the hint only after the server has charged for it.
                case 6:
                    ShowPromptDialog_Answer();
                    break;

                // Carries the server's error text when an upAnswerRecord reply reports a failure.
                case 9:
                    mProgressDialog.cancel();
                    String errmsg = msg.obj.toString();
                    Toast.makeText(ExplainWorkActivity.this, errmsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    /**
     * Countdown length in seconds; Grade drops from 3 to 0 stars as CurTimes approaches it.
     */
    private int AllTimes = 30;
    private int CurTimes = 0;
    private int Grade = 3;
    /**
     * Cleared when the level is solved so the runnable stops rescheduling itself; set again when
     * the next level starts.
     */
    private boolean Status_tf = true;

    /**
     * False until the first onResume after onCreate, so that first resume leaves the timer posted
     * by init alone.
     */
    private boolean New_tf = false;
    /**
     * Ticks once a second on the handler, showing the seconds left and the star grade for the
     * current elapsed count. With AllTimes at 30, elapsed 0 to 16 keeps 3 stars, 17 to 24 gives 2,
     * 25 to 29 gives 1 and 30 gives 0; for example elapsed 20 shows "10" and 2 stars. After the
     * tick at 30 the count reaches 31, the guard fails and the runnable stops posting itself, so
     * the timer ends at 0 stars.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            if(CurTimes <= AllTimes) {
                // Seconds left, padded to two digits, so elapsed 25 displays "05".
                int count = AllTimes - CurTimes;
                if (count < 10) {
                    t_times.setText("0" + count);
                } else {
                    t_times.setText(count + "");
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
                } else if (CurTimes > (AllTimes - 6) && CurTimes < AllTimes ) {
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
                if (Status_tf) {
                    // 如果开启定时器
                    handler.postDelayed(this, 1000);
                }
                // Incremented after the display, so the first tick, one second after start, still
                // shows the full 30.
                CurTimes++;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before init because init registers listeners on the injected views.
        x.view().inject(this);
        init();
    }

    /**
     * Order matters here: the progress row is loaded before any reward check, the level number
     * comes from the "Num" extra with 0 treated as level 1, and getData must fill the answer
     * before setView builds the grid from it.
     */
    private void init(){
        if(Consts.AD_A_TF) {
            LoadRewardVideo();
        }
        getGameProgressData();
        intent = new Intent();
        RankNum = getIntent().getIntExtra("Num", 0);
        if(RankNum == 0) {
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

        shake = AnimationUtils.loadAnimation(this, R.anim.anim);

        getData();
        setView();
        // Starts the first countdown; later restarts always call removeCallbacks first so only one
        // copy of the runnable is queued.
        handler.postDelayed(runnable, 1000);

        bannerContainer = (ViewGroup)this.findViewById(R.id.bannerContainer);
        if(Consts.AD_BS_TF) {
            this.doRefreshBanner();
        }
    }

    /**
     * Shakes the answer row twice, with one repeat, after a wrong answer; reset lets the same
     * animation object restart on each wrong answer.
     */
    private void setanimation() {
        shake.setRepeatCount(1);
        shake.reset();
        shake.setFillAfter(true);
        lay_answer.startAnimation(shake);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_answer1:   //去掉选字
                setBtnAnswer(0);
                break;
            case R.id.btn_answer2:   //去掉选字
                setBtnAnswer(1);
                break;
            case R.id.btn_answer3:   //去掉选字
                setBtnAnswer(2);
                break;
            case R.id.btn_answer4:   //去掉选字
                setBtnAnswer(3);
                break;

            // With the confirmation flag set the player always sees the cost dialog; otherwise a
            // balance under 50 still opens it, where the ad option is offered, and a balance of 50
            // or more is charged straight away.
            case R.id.btn_prompt: // 提示
                if(Consts.prompt_tf) {
                    setPromptDialog();
                }else{
                    if(50 > Consts.Points){
                        setPromptDialog();
                    }else{
                        setPromptDialog_Answer(1);
                    }
                }
                break;
            case R.id.btn_help: // 求助分享
                Utils.ToShare(this, "第" + RankNum + "关太难了！！！谁能帮忙猜出来啊？", 2);
                break;
            case R.id.btn_map: // 地图
                // Cleared before the map opens so onResume only jumps to a new level if the flag
                // is true again when this screen comes back.
                Consts.Map_Tf = false;
                intent = new Intent(this, GkMapActivity.class);
                intent.putExtra("TypeName", "看图猜成语");
                intent.putExtra("TypeId", 1);
                intent.putExtra("Index", RankNum);
                startActivity(intent);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }


    /**
     * Empties one answer slot and frees its grid cell; a slot holding the 99 sentinel is already
     * empty and is left alone.
     */
    private void setBtnAnswer(int index){ //去掉选字
        if(Select[index] != 99) {
            btn_answer[index].setText("");
            q_status[Select[index]] = 0;
            Select[index] = 99;
            SelectNum--;

            q_adapter.setData(q_content, q_status);
            q_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the tapped cell used and places its character; nothing happens once all four slots are
     * filled.
     */
    private void setBtnSelected(int i){  //选字面板选字
        if(SelectNum < 4){
            q_status[i] = 1;
            q_adapter.setData(q_content, q_status);
            q_adapter.notifyDataSetChanged();
            S_answer = q_content.get(i);
            setAnswer(i, S_answer);
        }
    }

    /**
     * Puts the character into the first empty slot, so after a slot in the middle is cleared the
     * next pick fills that gap first.
     */
    private void setAnswer(int ID, String Value){
        for(int i=0;i<4;i++) {
            if (Select[i] == 99) {
                btn_answer[i].setText(Value);
                Select[i] = ID;
                SelectNum++;
                break;
            }
        }
        if(SelectNum == 4){   //选满四个字
            // The guess is built in slot order from the stored cell indices, not from the button
            // texts.
            String anw = String.format("%s%s%s%s", q_content.get(Select[0]),
                    q_content.get(Select[1]), q_content.get(Select[2]), q_content.get(Select[3]));
            if (anw.equals(IdiomAnswer)) {  //回答正确
                // Frees the four cells and clears the slots before the dialog opens, so the next
                // level starts with empty slots.
                SelectNum = 0;for(int i=0;i<4;i++){q_status[Select[i]] = 0; Select[i] = 99; btn_answer[i].setText("");}
                // Clearing the flag and removing the callback together make sure the countdown
                // does not tick while the completion dialog is open, fixing Grade at its value
                // when the answer was found.
                Status_tf = false;
                handler.removeCallbacks(runnable);
                setNextDialog(anw);
            }else{  //回答错误
                playSound(soundID_wrong);
                setanimation();
                Toast.makeText(this, "回答错误！", Toast.LENGTH_SHORT).show();
                SelectNum = 0;for(int i=0;i<4;i++){q_status[Select[i]] = 0; Select[i] = 99; btn_answer[i].setText("");}
            }
        }
    }


    /**
     * Builds the 18-character grid: 14 characters drawn at random from the first 2500 entries of
     * Consts.WordLib, then the four characters of the answer, then all 18 shuffled so the answer's
     * characters are not always the last four. It relies on the answer having at least four
     * characters.
     */
    private void setView(){
        t_title.setText(String.format("第%d关", RankNum));
        setViewPoints();
        if(idiom_2 != null){
            if(q_content != null){
                q_content.clear();
            }
            Random r = new Random();
            int RadWord = 0;
            for(int i=0;i<14;i++){   //随机14个干扰字
                RadWord = r.nextInt(2500);
                q_content.add(Consts.WordLib[RadWord]);
            }
            q_content.add(IdiomAnswer.substring(0,1));
            q_content.add(IdiomAnswer.substring(1,2));
            q_content.add(IdiomAnswer.substring(2,3));
            q_content.add(IdiomAnswer.substring(3,4));
        }
        //乱序
        if(q_content != null && q_content.size() > 0) {
            setshuffle(q_content);
        }
        // A new adapter is built each time, with 18 as the cell count, over the shared list and
        // status array.
        q_adapter = new Guess_q_Adapter(this, q_content, q_status, 18, handler);
        q_gview.setAdapter(q_adapter);

        t_question.setText(idiom_2.explain);

    }


    /**
     * Shows the level-complete dialog, which cannot be dismissed without using a button. The coin
     * line and the double-reward ad button appear only when the level is not behind the saved
     * progress (curnum not above RankNum); for example Grade 2 shows "+ 20", while replaying an
     * earlier level shows "+ 0".
     */
    protected void setNextDialog(String anw) {
        playSound(soundID_success);
        final AlertDialog dlg = new AlertDialog.Builder(ExplainWorkActivity.this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false); // 触摸对话框外不能取消
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_complete);
        TextView t_title = (TextView) window.findViewById(R.id.t_title);
        TextView t_name = (TextView) window.findViewById(R.id.t_name);
        t_title.setText("恭喜通过-第" + RankNum + "关");
        t_name.setText(IdiomAnswer);
        TextView t_glod = (TextView) window.findViewById(R.id.t_glod);
        LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);
        if(progressinfo.curnum <= RankNum) {
            btn_ad.setVisibility(View.VISIBLE);
            t_glod.setText("+ " + 10 * Grade);
        }else{
            btn_ad.setVisibility(View.GONE);
            t_glod.setText("+ 0");
        }
        // Tapping the idiom name opens its dictionary details without leaving the dialog.
        t_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIdiomInfoDialog();
            }
        });

        // Made INVISIBLE rather than GONE when ads are off, which keeps its space in the layout.
        if(!Consts.AD_A_TF) {
            btn_ad.setVisibility(View.INVISIBLE);
        }
        //双倍奖励
        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoAdType = 1;
                // The dialog closes only when an ad actually starts; the reward is granted later
                // in onClose, which calls setNextData with 2 or 1.
                if(ShowVideoAd()) {
                    dlg.cancel();
                }
            }
        });
        //下一关
        Button btn_next = (Button) window.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNextData(1);
                dlg.cancel();
            }
        });
    }

    /**
     * Finishes the level and loads the next one. flag 1 gives 10 coins per star and any other
     * value gives double, so 3 stars yields 30 or 60; rewards apply only when the level is not
     * behind saved progress. The idiom is marked learned, this level gets its grade, the next
     * level is unlocked with grade 0 (or play wraps to level 1 after the last level), and the
     * progress row moves forward only when the new level is beyond curnum.
     */
    protected void setNextData(int flag) {
        if(progressinfo.curnum <= RankNum) {    //闯关奖励
            int adtype = 0;
            int integral = 0;
            if (flag == 1) { //普通加金币
                integral = 10 * Grade;
                adtype = 0;
            } else {    //(广告)双倍
                integral = 2 * 10 * Grade;
                adtype = 1;
            }
            // Reported before the local balance changes, because upAnswerRecord derives the new
            // total from the current Consts.Points.
            upAnswerRecord(1, integral, adtype);
            // Coins are added locally only for a guest; for a logged-in user the balance comes
            // from the server reply in upAnswerRecord.
            if(integral > 0 && !Consts.tf_login) {
                Consts.Points += integral;
                playSound(soundID_money);
                Utils.SavePoints(Consts.Points);
            }
        }
        UpdateIdiomInfo(IdiomAnswer, 1);
        UpdateIdiomExplainStatus(RankNum, Grade);
        if(RankNum == progressinfo.allnum){
            RankNum = 1;
        }else {
            ++RankNum;
            UpdateIdiomExplainStatus(RankNum, 0);
        }
        if(RankNum > progressinfo.curnum){
            UpdateGameProgress(4, RankNum);
            progressinfo.curnum = RankNum;
        }

        getData();
        setView();

        // Resets the countdown and the three stars for the new level; the runnable is removed
        // before being posted so a leftover tick cannot leave two timers running.
        Status_tf = true;
        CurTimes = 0; Grade = 3;
        t_times.setText("" + AllTimes);
        img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
        img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
        img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid));
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Asks the player to confirm spending 50 coins on a hint, or to watch an ad instead when ads
     * are enabled. The ad button closes the dialog whether or not the ad starts, and the confirm
     * button keeps the dialog open with a notice when the balance is under 50.
     */
    protected void setPromptDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(ExplainWorkActivity.this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false); // 触摸对话框外不能取消
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_prompt);
        TextView t_prompt = (TextView) window.findViewById(R.id.t_prompt);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        Button btn_no = (Button) window.findViewById(R.id.btn_no);

        LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);
        if(Consts.AD_A_TF){
            btn_ad.setVisibility(View.VISIBLE);
        }else{
            btn_ad.setVisibility(View.GONE);
        }
        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoAdType = 2;
                ShowVideoAd();
                dlg.cancel();
            }
        });
        t_prompt.setText(String.format("本次提示需要花费 %d金币，确认需要提示吗？", 50));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(50 > Consts.Points){
                    Toast.makeText(ExplainWorkActivity.this, "金币不足", Toast.LENGTH_SHORT).show();
                }else{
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
     * Grants a hint. payType 1 costs 50 coins: a guest is charged locally and sees the hint at
     * once, while a logged-in user only sends the record and sees the hint when the server reply
     * arrives (handler case 6). Any other payType is the ad-funded hint, recorded with 0 coins and
     * ad type 1 and shown at once.
     */
    protected void setPromptDialog_Answer(int payType) {
        if(payType == 1) {//付费提示
            if(!Consts.tf_login){
                upAnswerRecord(3, 50, 0);
                Consts.Points -= 50; playSound(soundID_money); Utils.SavePoints(Consts.Points); setViewPoints();
                ShowPromptDialog_Answer();
            }else {
                upAnswerRecord(3, 50, 0);
            }
        }else {
            upAnswerRecord(3, 0, 1);
            ShowPromptDialog_Answer();
        }
    }

    /**
     * Reveals the answer one character at a time across calls, so the first hint shows character
     * 1, the fourth shows character 4, and later hints show the whole idiom.
     */
    protected void ShowPromptDialog_Answer(){
        String prompt = null;
        if(prompt_num == 0){prompt = IdiomAnswer.substring(0,1);} else
        if(prompt_num == 1){prompt = IdiomAnswer.substring(1,2);} else
        if(prompt_num == 2){prompt = IdiomAnswer.substring(2,3);} else
        if(prompt_num == 3){prompt = IdiomAnswer.substring(3,4);} else
        if(prompt_num > 3){prompt = IdiomAnswer; }
        ++prompt_num;

        final AlertDialog dlg = new AlertDialog.Builder(ExplainWorkActivity.this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false); // 触摸对话框外不能取消
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_prompt_1);
        TextView t_answer = (TextView) window.findViewById(R.id.t_answer);
        t_answer.setText(prompt);

        Button btn_close = (Button) window.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
    }


    /**
     * The first resume after onCreate only sets New_tf, since init already posted the timer. Later
     * resumes restart the timer that onPause removed, keeping CurTimes, unless the map screen has
     * set Consts.Map_Tf, in which case the chosen level from Consts.Map_RankNum is loaded with
     * empty slots and a fresh countdown.
     */
    @Override
    protected void onResume() {
        setViewPoints();
        super.onResume();
        if (New_tf) {
            handler.removeCallbacks(runnable);
            if (Consts.Map_Tf) {
                RankNum = Consts.Map_RankNum;
                Consts.Map_Tf = false;
                // Frees any characters placed in the previous level before the new grid is built.
                for(int i=0;i<4;i++){setBtnAnswer(i);}
                getData();
                setView();
                Status_tf = true;
                CurTimes = 0;
                Grade = 3;
                t_times.setText("" + AllTimes);
                img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid));
                handler.postDelayed(runnable, 1000);
            }else{
                handler.postDelayed(runnable, 1000);
            }
        }else{
            New_tf = true;
        }
    }

    /**
     * Loads the level row whose id equals RankNum and decrypts its name to get the answer. Any
     * failure, including a missing row, is only printed, and IdiomAnswer then keeps its value from
     * the previous level.
     */
    private void getData() {
        try {
            idiom_2 = Application.db.findById(idiomexplain.class, RankNum);
            IdiomAnswer = Application.des.decrypt(idiom_2.name);
        } catch (DbException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setshuffle(List<String> list) { //乱序
        Collections.shuffle(list);
    }

    /**
     * Sets status to 1 and the given grade on one level row; setNextData uses grade 0 to unlock
     * the next level. Database errors are ignored.
     */
    private void UpdateIdiomExplainStatus(int id, int grade) {
        try {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("id", "=", id);
            KeyValue keyValue1 = new KeyValue("status", 1);
            KeyValue keyValue2 = new KeyValue("grade", grade);
            Application.db.update(idiomexplain.class, wb, keyValue1, keyValue2);
        }catch (DbException e){

        }
    }

    /**
     * Marks the idiom with the given name as learned, stamping ctime in seconds since the epoch
     * and setting tf to 1; database errors are ignored.
     */
    private void UpdateIdiomInfo(String name, int cstatus) {
        int ctime = (int)(System.currentTimeMillis()/1000);
        try {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("name", "=", name);
            KeyValue keyValue1 = new KeyValue("cstatus", cstatus);
            KeyValue keyValue2 = new KeyValue("ctime", ctime);
            KeyValue keyValue3 = new KeyValue("tf", 1);
            Application.db.update(IdiomInfo.class, wb, keyValue1, keyValue2, keyValue3);
        }catch (DbException e){

        }
    }

    /**
     * Writes the furthest level reached into the progress row; setNextData passes id 4, the same
     * row getGameProgressData reads.
     */
    private void UpdateGameProgress(int id, int curnum) {
        try {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("id", "=", id);
            KeyValue keyValue1 = new KeyValue("curnum", curnum);
            Application.db.update(gameprogress.class, wb, keyValue1);
        }catch (DbException e){

        }
    }

    private void getGameProgressData() {
        try {
            // If the query fails the default empty gameprogress created with the field stays in
            // use.
            progressinfo = Application.db.selector(gameprogress.class).where("id", "=", 4).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a coin-change record to the server on a background thread. type 1 is a level reward
     * and type 3 a hint cost; allpoints is the expected balance after the change, so a balance of
     * 120 with a 30-coin reward sends 150. points is the amount and adtype marks whether an ad
     * paid for it.
     */
    private void upAnswerRecord(int type, int points, int adtype){
        String MAC = MacUtil.getMacFromHardware(this);
        if(answer == null){
            answer = new AnswerRecord();
        }
        answer.maintype = 4;
        answer.type = type;
        if(type == 1){
            answer.typename = "闯关奖励";
            answer.status = 1;
            answer.allpoints = Consts.Points + points;
        }else if(type == 3){
            answer.typename = "求助消耗";
            answer.status = 2;
            answer.allpoints = Consts.Points - points;
        }
        if(Consts.tf_login){
            answer.userid = Consts.wxuser.id;
        }else{
            answer.userid = 0;
        }
        answer.mac = MAC;
        answer.num = RankNum;
        answer.points = points;
        answer.adtype = adtype;

        String json = JSON.toJSONString(answer);
        // The record is sent as URL-encoded JSON in the query string, after a message type value.
        String params = "9008&answer=" + URLEncoder.encode(json);
        final String httpUrl = String.format("%1$s%2$s", "https://api.idiom.example/app-server/coreServlet", String.format("?MsgType=%s", params));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.newBuilder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
                    Request request = new Request.Builder()
                            .url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    // The call is asynchronous, so the reply runs on an OkHttp thread and any UI
                    // work has to be sent to the main thread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            if (e instanceof SocketTimeoutException) {
                            } else if (e instanceof ConnectException) {
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int Result = jsonObject.getInt("Result");
                                // Replies are ignored when Result is -1 or the user is a guest,
                                // since a guest's balance is kept locally.
                                if(Result != -1 && Consts.tf_login) {
                                    int Money = jsonObject.getInt("Points");
                                    String Content = jsonObject.getString("Content");
                                    int Type = jsonObject.getInt("Type");
                                    if (Result == 1) {
                                        // A differing server balance replaces the stored one,
                                        // which is how a logged-in user's reward or hint cost
                                        // reaches the display.
                                        if (Money != Consts.Points) {
                                            playSound(soundID_money);
                                            Utils.SavePoints(Money);
                                            // 回调在后台线程，界面更新切回主线程
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setViewPoints();
                                                }
                                            });
                                        }
                                        // Type 3 confirms a hint charge, so the hint is shown
                                        // through the handler on the main thread.
                                        if (Type == 3) {
                                            Message msg = Message.obtain();
                                            msg.what = 6;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        // Any result other than 1 shows the server's Content text
                                        // as a notice.
                                        Message msg = Message.obtain();
                                        msg.what = 9;
                                        msg.obj = Content;
                                        handler.sendMessage(msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is hidden; onResume restarts it from the same
        // elapsed count.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        if(bv != null) {
            bv.destroy();
        }
        if(mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
    }

    /**
     * Shows pinyin, meaning and source for the current answer from the idiom table, or a notice
     * when no row with a non-empty name matches. The pinyin row is shown only when the pinyin
     * splits on spaces into exactly four parts, and empty meaning or source fields get fallback
     * text.
     */
    protected void setIdiomInfoDialog() {
        IdiomInfo info = null;
        try {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("name", "=", IdiomAnswer);
            info = Application.db.selector(IdiomInfo.class).where(wb).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(info != null && info.name != null && !info.name.equals("")) {
            final AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.show();
            dlg.setCanceledOnTouchOutside(false); // 触摸对话框外不能取消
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

            TextView t_content = (TextView) window.findViewById(R.id.idiom_content);
            TextView t_source = (TextView) window.findViewById(R.id.idiom_source);

            if (info.name != null && !info.name.equals("")) {
                // Assumes the stored name has at least four characters, one per text view.
                t_name1.setText(info.name.substring(0, 1));
                t_name2.setText(info.name.substring(1, 2));
                t_name3.setText(info.name.substring(2, 3));
                t_name4.setText(info.name.substring(3, 4));
            }
            if (info.pinyin != null && !info.pinyin.equals("")) {
                String[] array = info.pinyin.split(" ");
                if (array != null && array.length == 4) {
                    t_pinyin1.setText(array[0]);
                    t_pinyin2.setText(array[1]);
                    t_pinyin3.setText(array[2]);
                    t_pinyin4.setText(array[3]);
                    lay_pinyin.setVisibility(View.VISIBLE);
                } else {
                    lay_pinyin.setVisibility(View.INVISIBLE);
                }
            } else {
                lay_pinyin.setVisibility(View.INVISIBLE);
            }
            if (info.explain != null && !info.explain.equals("")) {
                t_content.setText(info.explain);
            } else {
                t_content.setText("暂无");
            }
            if (info.source != null && !info.source.equals("")) {
                t_source.setText(info.source);
            } else {
                t_source.setText("无");
            }

            Button btn_close = (Button) window.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.cancel();
                }
            });
        }else{
            Toast.makeText(this, "此成语无释义", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Shows the coin balance, switching above 999999 to units of ten thousand with a plus, so
     * 1234567 displays as "123万+".
     */
    private void setViewPoints(){
        if (Consts.Points > 999999) { //百万级别
            int wan = Consts.Points / 10000;
            t_value.setText(String.format("%d万+", wan));
        } else {
            t_value.setText(String.format("%d", Consts.Points));
        }
    }

    //广告
    private void doRefreshBanner() {
        // Each refresh goes through getBanner, which replaces any existing banner view before the
        // load starts.
        getBanner().loadAD();
    }
    @Override
    public void onADReceive() {

    }
    /**
     * banner宽高比为6.4:1
     */
    private UnifiedBannerView getBanner() {
        // The old banner is detached and destroyed first so only one banner view sits in the
        // container.
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Uses the full screen width and a height at the 6.4:1 ratio, so a 1080-pixel-wide screen
        // gives a 169-pixel banner (168.75 rounded).
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }
    @Override
    public void onNoAD(AdError adError) {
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


    //视频激励广告
    private boolean ShowVideoAd() {  //返回是否展示了视频
        if(!mIsLoaded || mRewardVideoAD == null) {
            LoadRewardVideo();
            Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
            return false;
        }
        VideoAdValidity validity = mRewardVideoAD.checkValidity();
        switch (validity){
            case SHOWED:
                Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                break;
            case OVERDUE:
                Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                break;
            case NONE_CACHE:
                Toast.makeText(this, "广告素材未缓存成功", Toast.LENGTH_LONG).show();
                mRewardVideoAD.showAD(this);
                return true;
            case VALID:
                if(mIsLoaded && mRewardVideoAD != null) {
                    mRewardVideoAD.showAD(this);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Creates a fresh muted ad object and starts loading it; the loaded and cached flags are then
     * reset so ShowVideoAd waits for onAdLoaded of this new ad.
     */
    private void LoadRewardVideo() {
        initAdManager("YOUR_REWARD_VIDEO_POS_ID");
        mRewardVideoAD.setVolumeOn(false);
        mRewardVideoAD.loadAD();

        mIsLoaded = false;
        mIsCached = false;
    }

    /**
     * Any previous ad object is destroyed before being replaced, and the listener below keeps the
     * loaded, cached and completion flags in sync with the SDK callbacks.
     */
    private void initAdManager(String PosID) {
        if(mRewardVideoAD != null){
            mRewardVideoAD.destroy();
        }
        mRewardVideoAD = new ExpressRewardVideoAD(this, PosID,
                new ExpressRewardVideoAdListener() {
                    @Override
                    public void onAdLoaded() {
                        mIsLoaded = true;
                    }

                    @Override
                    public void onError(AdError adError) {

                    }
                    @Override
                    public void onVideoCached() {
                        mIsCached = true;
                    }

                    @Override
                    public void onExpose() {
                    }

                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onClose() {
                        //检查奖励标志位
                        LoadRewardVideo();
                        // A completed ad grants the reward chosen by VideoAdType, and the flag is
                        // cleared so the next ad must be completed again.
                        if(Complete_Tf){   //完成奖励
                            Complete_Tf = false;
                            if(VideoAdType == 1){
                                setNextData(2);
                                Toast.makeText(ExplainWorkActivity.this, "奖励加倍成功", Toast.LENGTH_LONG).show();
                            }else
                            if(VideoAdType == 2){
                                setPromptDialog_Answer(2);
                                Toast.makeText(ExplainWorkActivity.this, "免费提示获取成功", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // When the double-reward ad is closed early the level still ends with
                            // the normal reward, because the completion dialog was already
                            // dismissed when the ad started.
                            if(VideoAdType == 1){
                                setNextData(1);
                                Toast.makeText(ExplainWorkActivity.this, "奖励加倍失败", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(ExplainWorkActivity.this, "免费提示获取失败", Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                    // 视频播放完毕时的回调
                    @Override
                    public void onVideoComplete() {
                        Complete_Tf = true;
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onReward(Map<String, Object> map) {
                        map.get("transId");
                        // The reward callback sets the same flag as video completion, so either
                        // one is enough for onClose to grant the reward.
                        Complete_Tf = true;
                    }
                }
        );
    }



}
