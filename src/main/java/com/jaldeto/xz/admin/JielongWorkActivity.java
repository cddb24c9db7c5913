/*
 * Runs one level of an idiom-chain crossword: a level row is read from the local database, its
 * decrypted layout string becomes a grid of up to 144 cells plus a shuffled pool of missing
 * characters, and the player fills the selected cell by tapping pool characters. Each placement
 * spends a step, rechecks every idiom's cells, locks solved ones and moves the cursor; when the
 * pool is empty and all cells are solved, a completion dialog hands out gold and advances the
 * level. The grid arrays, pool, Results, Steps and Cur_ID are shared state, so every reload resets
 * them and then calls getData, setData and setView in that order. Coin rewards and spending are
 * reported to a remote endpoint off the UI thread: logged-in players are updated from the reply
 * through handler messages, while logged-out players are updated locally at once. A rewarded video
 * ad can stand in for a coin payment, and its outcome is applied when the ad closes.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.Complete_Adapter;
import com.jaldeto.adapter.Jielong_a_Adapter;
import com.jaldeto.adapter.Jielong_q_Adapter;
import com.jaldeto.util.MacUtil;
import com.jaldeto.util.NoScroolGridView;
import com.jaldeto.util.Utils;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import domain.IdiomInfo;
import domain.Result;
import domain.gameprogress;
import domain.idiomjl;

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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_jielong_work)
public class JielongWorkActivity extends BaseActivity {
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.img_star1)
    private ImageView img_star1;
    @ViewInject(R.id.img_star2)
    private ImageView img_star2;
    @ViewInject(R.id.img_star3)
    private ImageView img_star3;
    @ViewInject(R.id.t_times)
    private TextView t_times;
    @ViewInject(R.id.t_value)
    private TextView t_value;
    @ViewInject(R.id.btn_map)
    private Button btn_map;
    @ViewInject(R.id.btn_prompt)
    private Button btn_prompt;
    @ViewInject(R.id.btn_help)
    private Button btn_help;
    @ViewInject(R.id.t_title)
    private TextView t_title;
    @ViewInject(R.id.a_gview)
    private NoScroolGridView a_gview;
    @ViewInject(R.id.q_gview)
    private NoScroolGridView q_gview;
    /**
     * Clue-grid adapter; setRefreshAdapter hands it the live content and status arrays, so any
     * change to those arrays shows only after that call.
     */
    private Jielong_a_Adapter a_adapter;
    /**
     * Pool adapter showing cur_answerlist, the characters not yet placed.
     */
    private Jielong_q_Adapter q_adapter;
    /**
     * The answer string split on "/", one entry per idiom, each a "-"-separated list of 1-based
     * cell numbers such as "1-2-3-4"; the result check, the cursor search and setResults all walk
     * it.
     */
    private String[] answerlist;
    private Complete_Adapter c_adapter;
    /**
     * Set by the ad listener when the video completes or grants its reward; onClose reads it and
     * clears it to decide whether the free benefit is granted.
     */
    private boolean Complete_Tf=false;

    private ExpressRewardVideoAD mRewardVideoAD;
    /**
     * Set only by onAdLoaded and reset on every new load; ShowVideoAd refuses to show while it is
     * false.
     */
    private boolean mIsLoaded;
    private boolean mIsCached;
    /**
     * Still set after the ad closes, so every path that shows an ad assigns it first.
     */
    private int VideoAdType=0;//观看类型 1奖励加倍 2免费提示 3免费加步数

    //数据
    private String JM_question;
    private String s_question;
    private String s_answer;
    private List<String> old_answerlist = new ArrayList<>();
    private List<String> cur_answerlist = new ArrayList<>();
    /**
     * Layout status of each cell after setData: 0 unused, 1 given character, 2 blank to fill, 3
     * the first blank (the start cursor); 144 slots fit the largest 12-by-12 grid.
     */
    private int q_old_status[] = new int[144];
    /**
     * Live status of each cell: besides 1, 2 and 3 it holds 6 for a filled cell whose idiom is
     * still wrong (tapping it takes the character back) and 9 for a cell of a solved idiom, which
     * can no longer be changed.
     */
    private int q_cur_status[] = new int[144];
    /**
     * The solution character of each cell, read from the layout; unused cells hold "".
     */
    private String q_old_content[] = new String[144];
    /**
     * The characters currently shown; blanks hold "", and this is what OperationResultStatus
     * compares with q_old_content.
     */
    private String q_cur_content[] = new String[144];

    /**
     * 0 means no cell is selected; setData picks the first blank only while it is 0, so every
     * reload sets it to 0 first.
     */
    private int Cur_ID=0;//当前光标位置（从1开始）
    private int Column;//题目列数

    /**
     * One Result per idiom; its status becomes 1 once all its cells are 9 and its promptstatus
     * becomes 1 once a hint has shown it. The completion dialog adapter shares this list, and
     * handler message 9 indexes it.
     */
    private List<Result> Results = new ArrayList<>();//结果显示集合
    /**
     * Level number, used both as the idiomjl row id and in the titles.
     */
    private int RankNum=1;
    /**
     * Grid shape from the level row: 1 gives 10 columns, 2 gives 12, 3 gives 9.
     */
    private int Type=1;
    /**
     * Progress row with id 2: curnum is compared with RankNum to decide whether a level pays gold
     * and is raised as levels advance; allnum is where the level number wraps back to 1.
     */
    private gameprogress progressinfo = new gameprogress();
    private idiomjl idiom_2;
    /**
     * Created once and refilled on every upAnswerRecord call.
     */
    private AnswerRecord answer = null;
    private Intent intent = null;

    /**
     * Highest count of solved idioms seen in this level, so setResults reports only new
     * completions; setNextData resets it.
     */
    private int S_Num=0;//完成数
    /**
     * Starts at AddStep + blanks + 1, because the setSteps call inside setView spends one step
     * right away.
     */
    private int Steps=20;//剩余步数
    /**
     * Spare steps beyond the number of blanks; setSteps also derives the star thresholds from it.
     */
    private int AddStep=9;//额外步数
    /**
     * Stars 0 to 3 set by setSteps; the gold reward is Grade * 10, and the value is stored as the
     * level's grade.
     */
    private int Grade=3;
    private int position=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before init, which registers listeners on the injected views.
        x.view().inject(this);
        init();
    }

    private void init() {
        // Ads are requested up front only when the ad flag is on, so ShowVideoAd has a loaded ad
        // ready.
        if (Consts.AD_A_TF) {
            LoadRewardVideo();
        }
        getGameProgressData();
        btn_back.setOnClickListener(this);
        btn_map.setOnClickListener(this);
        btn_prompt.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        intent = new Intent();
        // A missing "Num" extra gives the default 0, which is mapped to level 1.
        RankNum = getIntent().getIntExtra("Num", 0);
        if ((RankNum == 0)) {
            RankNum = 1;
        }
        // getData must run before setView because Type decides the column count, and setData must
        // run before setView(1) because the adapters are built over the filled arrays.
        getData();
        setData();
        setView(1);
    }

    /**
     * mode: 1首次加载 2切换或下一步
     */
    private void setView(int mode) {
        t_title.setText(String.format("第%d关", RankNum));
        setViewPoints();
        // This spends one step on every load; setData's +1 in Steps makes up for it.
        setSteps();
        // Any other Type value keeps the previous Column.
        if (Type == 1) {
            Column = 10;
        } else if (Type == 2) {
            Column = 12;
        } else if (Type == 3) {
            Column = 9;
        }
        q_gview.setNumColumns(Column);
        // Mode 1 builds both adapters with Column * Column cells (100, 144 or 81); mode 2 reuses
        // them, so setView(1) must have run at least once.
        if (mode == 1) {
            q_gview.setNumColumns(Column);
            q_adapter = new Jielong_q_Adapter(this, q_cur_content, q_cur_status, Column * Column, handler);
            q_gview.setAdapter(q_adapter);
            a_adapter = new Jielong_a_Adapter(this, cur_answerlist, handler);
            a_gview.setAdapter(a_adapter);
        } else {
            setRefreshAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
            }
            break;
            case R.id.btn_help: {
                //帮助---分享
                Utils.ToShare(JielongWorkActivity.this, "第" + RankNum + "关太难了！！！谁能帮忙猜出来啊？", 2);
            }
            break;
            case R.id.btn_map: {//地图
                // The flag is cleared before the map opens, so onResume reloads only if the flag
                // is set again while the map is showing.
                Consts.Map_Tf = false;
                intent = new Intent(this, GkMapActivity.class);
                intent.putExtra("TypeName", "成语接龙");
                intent.putExtra("TypeId", 2);
                intent.putExtra("Index", RankNum);
                startActivity(intent);
            }
            break;
            case R.id.btn_prompt: {//显示提示
                // True when at least one idiom is neither solved nor already revealed by a hint.
                boolean prompt_left = false;//还有未答出且未提示的成语
                for (int i = 0; i < Results.size(); i++) {
                    prompt_left = prompt_left || (Results.get(i).status == 0 && Results.get(i).promptstatus == 0);
                }
                if (!prompt_left) {
                    Toast.makeText(this, "没有可提示的成语了", Toast.LENGTH_SHORT).show();
                } else if (Consts.prompt_tf) {
                    setPromptDialog();
                } else if (50 > Consts.Points) {
                    setPromptDialog();
                } else {
                    setPromptDialog_Answer(1);
                }
            }
            break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViewPoints();
        // When the map set Consts.Map_Tf, the level in Consts.Map_RankNum is loaded with the same
        // reset that setNextData does, but without any reward.
        if (Consts.Map_Tf) {
            RankNum = Consts.Map_RankNum;
            Consts.Map_Tf = false;
            Cur_ID = 0;
            for (int g = 0; g < q_old_status.length; g++) {
                q_old_status[g] = 0;
                q_cur_status[g] = 0;
                q_old_content[g] = "";
                q_cur_content[g] = "";
            }

            if (old_answerlist != null && old_answerlist.size() > 0) {
                old_answerlist.clear();
            }

            if (cur_answerlist != null && cur_answerlist.size() > 0) {
                cur_answerlist.clear();

            }
            getData();
            setData();
            setView(2);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad object that initAdManager created.
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
    }

    /**
     * Parses s_question, whose entries are separated by "/" and each read as
     * "index,character,status" with a 1-based index (for example "5,X,0" means cell 5 holds X and
     * must be filled). It then builds the pool from the blanks, the Results from s_answer, and the
     * step budget from the blank count. The arrays must be cleared beforehand.
     */
    private void setData() {
        int num=0;
        if ((s_question != null) && (!s_question.equals(""))) {
            String question[] = s_question.split("/");//数据
            if ((question != null) && (question.length > 0)) {
                for (int g = 0; g < question.length; g++) {
                    if ((question[g] != null) && (!question[g].equals(""))) {
                        String q[] = question[g].split(",");
                        if ((q != null) && (q.length > 0)) {
                            // Finds the still-empty slot whose 1-based number matches the entry. A
                            // slot that is already set is skipped, so a repeated index keeps its
                            // first entry; the numbers are parsed here without a catch, so
                            // non-numeric text throws.
                            for (int j = 0; j < q_old_status.length; j++) {
                                if (q_old_status[j] == 0) {
                                    int Index = Integer.valueOf(q[0]);
                                    int status = Integer.valueOf(q[2]);//0 为待填位置
                                    String Content = q[1];
                                    if (Index == (j + 1)) {
                                        // The first blank in layout-string order, not grid order,
                                        // becomes the cursor (3), and later blanks become pending
                                        // (2). For example, with blanks listed as 7, 3, 12, cell 7
                                        // is selected. num counts every blank.
                                        if (status == 0) {
                                            num+=1;
                                            if (Cur_ID == 0) {
                                                Cur_ID = Index;
                                                status = 3;//临时当前
                                            }else{
                                                status = 2 ;//临时待填
                                            }
                                        }
                                        q_old_status[j] = status;
                                        q_cur_status[j] = status;//当前状态作为临时
                                        q_old_content[j] = Content;
                                        q_cur_content[j] = Content;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }

            //整理原来的答案
            if ((q_old_status != null) && (q_old_status.length != 0)) {
                // Each blank's solution character goes into the pool and the cell is shown empty;
                // given cells keep their character.
                for (int j = 0; j < q_old_status.length; j++) {
                    if (q_old_status[j] == 2 || q_old_status[j] == 3) {
                        old_answerlist.add(q_old_content[j]);
                        q_cur_content[j] = "";
                    }
                }
            }

            if ((old_answerlist != null) && (old_answerlist.size() > 0)) {
                // Shuffling keeps the pool order from revealing the cell order; cur_answerlist is
                // the working copy that shrinks as characters are placed.
                setshuffle(old_answerlist);
                cur_answerlist.addAll(old_answerlist);
            }


            //存储结果
            if ((s_answer != null) && (!s_answer.equals(""))) {
                // Cleared so that reloading the same or another level does not stack old Results.
                if ((Results != null) && (Results.size() > 0)) {
                    Results.clear();//防止重复添加
                }

                answerlist = s_answer.split("/");//结果
                if (answerlist != null && answerlist.length > 0) {
                    for (int i = 0; i < answerlist.length; i++) {
                        String btn[] = answerlist[i].split("-");
                        if (btn != null && btn.length > 0) {
                            String str = "";
                            for (int j = 0; j < btn.length; j++) {
                                // Positions are 1-based, so "1-2-3-4" joins the solution
                                // characters in slots 0 to 3 into the idiom text.
                                int pos=Integer.valueOf(btn[j])-1;
                                str += q_old_content[pos];
                            }
                            Results.add(new Result(answerlist[i], str, 0,0));
                        }

                    }
                }
            }

            // The spare steps grow by 3 for every 10 blanks. For example, 20 blanks gives AddStep
            // 12 and Steps 33, which shows as 32 after setView, leaving 12 moves beyond the 20
            // placements.
            if(num<15){
                AddStep=9;
            }else if((num < 25)&&(num >= 15)){
                AddStep=12;
            }else if((num < 35)&&(num >= 25)){
                AddStep=15;
            }else if((num < 45)&&(num >= 35)){
                AddStep=18;
            }else if((num < 55)&&(num >= 45)){
                AddStep=21;
            }else if((num >= 55)){
                AddStep=24;
            }
            Steps=AddStep+num+1;
        }
    }

    public void setshuffle(List<String> S_answerlist) {
        // Shuffles in place, so the list passed in is reordered.
        Collections.shuffle(S_answerlist);
    }

    //选择方法
    private void OnClick_Q_method(int position) {
        // Demoting first keeps at most one cell marked current.
        for (int j = 0; j < q_cur_status.length; j++) {
            if (q_cur_status[j] == 3) {
                q_cur_status[j] = 2;//还原其它当前位置,只保留一个
            }
        }

        // Taking back a wrong character: it goes to the end of the pool, and the emptied cell
        // becomes the cursor.
        if (q_cur_status[position] == 6) {//替换
            cur_answerlist.add(q_cur_content[position]);
            q_cur_status[position] = 3;//设置成当前位置
            q_cur_content[position] = "";
            Cur_ID = position + 1;
            setRefreshAdapter();
        } else if (q_cur_status[position] == 2) {//设置当前
            q_cur_status[position] = 3;
            q_cur_content[position] = "";
            Cur_ID = position + 1;
            setRefreshAdapter();
        }
    }

    private void OnClick_A_method(int position) {
        // The character goes into slot Cur_ID - 1, so a cell must be selected (Cur_ID of at least
        // 1); the pool entry is removed, so each character is used once.
        q_cur_content[Cur_ID - 1] = cur_answerlist.get(position);//给当前编号赋值
        cur_answerlist.remove(position);

        // Statuses must be recomputed first: SetCur_ID looks only for status 2 cells, and
        // setResults counts status 9 cells.
        OperationResultStatus();//结果处理
        SetCur_ID();//设置当前光标
        setRefreshAdapter();

        boolean flag = setResults();
        if((cur_answerlist==null)||(cur_answerlist.size()==0)){
            int count=0;
            // The scan stops at the first given or blank cell that is not yet 9, so count reaches
            // 144 only when every such cell is solved; a single unsolved given cell ends the loop
            // early and the level goes on.
            for(int i=0;i<q_old_status.length;i++){
                if(((q_old_status[i]==1)||(q_old_status[i]==2))&&(q_cur_status[i]!=9)){
                    break;
                }else{
                    count+=1;
                }
            }
            // The finishing placement skips setSteps, so the last move is not deducted, and Grade
            // keeps the value from the previous move when the reward is computed.
            if(count==144){//结束 setNextDialog()
                playSound(soundID_success);
                setNextDialog();
            }else{
                if (flag) {
                    playSound(soundID_small_success);
                } else {
                    playSound(soundID_click);
                }
                setSteps();
            }
        }else{
            if (flag) {
                playSound(soundID_small_success);
            } else {
                playSound(soundID_click);
            }
            setSteps();
        }

    }


    //结果处理
    private void OperationResultStatus() {
        // Checks each idiom in answerlist against the solution, locking solved idioms and flagging
        // filled cells of unsolved ones.
        if((answerlist!=null)&&(answerlist.length>0)){
            for(int i=0;i<answerlist.length;i++){
                String btn[] = answerlist[i].split("-");//判断答案是否正确
                int num = 0;
                if((btn!=null)&&(btn.length>0)){
                    for(int j=0;j<btn.length;j++){
                        int pos = Integer.valueOf(btn[j])-1;//位置
                        // Given cells always match because their content was never cleared; an
                        // empty cell holds "" and cannot equal its solution character.
                        if(q_cur_content[pos].equals(q_old_content[pos])){//位置的内容相同
                            num+=1;
                        }
                    }

                    // When every cell of the idiom matches, all of its cells become 9 and can no
                    // longer be taken back.
                    if(num==btn.length){//正确
                        for(int j=0;j<btn.length;j++){
                            int pos = Integer.valueOf(btn[j])-1;//位置
                            q_cur_status[pos]=9;
                        }
                    }else{
                        for(int j=0;j<btn.length;j++){
                            int pos = Integer.valueOf(btn[j])-1;//位置
                            // Only cells that hold a character and are neither given nor solved
                            // become 6. Because 9 is skipped, a crossing cell solved by one idiom
                            // stays locked even while the other idiom is still wrong, whichever
                            // idiom is checked first.
                            if((q_cur_status[pos]!=1)&&(q_cur_content[pos]!=null)&&(!q_cur_content[pos].equals(""))&&(q_cur_status[pos]!=9)){
                                q_cur_status[pos]=6;
                            }
                        }
                    }
                }
            }
        }
    }

    private void SetCur_ID() {//设置当前位置 首先检查本成语是否有  再按照顺序来
        // True until a new cursor is found; the second pass runs only if the first pass found
        // nothing.
        boolean flag = true;//找不到设置的光标
        if((answerlist!=null)&&(answerlist.length>0)){
            for(int i=0;i<answerlist.length;i++){
                String btn[] = answerlist[i].split("-");//成语所占位置
                if((btn!=null)&&(btn.length>0)){
                    boolean t_flag = false;
                    for(int j=0;j<btn.length;j++){
                        // The comparison uses the 1-based number, matching Cur_ID.
                        int pos = Integer.valueOf(btn[j]);//位置
                        if(Cur_ID==pos){
                            t_flag=true;
                        }
                    }
                    if(t_flag){
                        // Within an idiom that contains the old cursor, the first pending cell in
                        // listed order becomes the cursor. For example, with "4-5-6-7", after
                        // filling 5, cell 4 is taken if it is still pending, otherwise 6,
                        // otherwise 7.
                        for(int j=0;j<btn.length;j++){
                            int pos = Integer.valueOf(btn[j])-1;//位置
                            if((q_cur_status[pos]==2)&&(flag)){
                                q_cur_status[pos]=3;
                                Cur_ID=pos+1;
                                flag=false;
                            }
                            if(!flag){
                                break;
                            }
                        }
                    }

                }
            }
        }
        // Otherwise the first pending cell in grid order is chosen; if none is left, Cur_ID keeps
        // its old value and no cell is current.
        if(flag){//按照空进行排位
            for(int j=0;j<q_cur_status.length;j++){
                if(q_cur_status[j]==2){
                    Cur_ID=j+1;
                    q_cur_status[j]=3;
                    break;
                }

            }
        }

    }

    private void setRefreshAdapter() {
        // Needs the adapters that setView(1) created; the cell count follows the current Column.
        q_adapter.setData(Column*Column, q_cur_content, q_cur_status);
        a_adapter.setData(cur_answerlist);
        q_adapter.notifyDataSetChanged();
        a_adapter.notifyDataSetChanged();


    }

    protected void setNextDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        // The dialog cannot be dismissed, so the player must choose next or the ad to leave it.
        dlg.setCancelable(false);//不可取消
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_completelist);
        GridView idiom_gview = (GridView) window.findViewById(R.id.idiom_gview);

        // The adapter gets the handler, and its message 9 opens the details of one idiom.
        c_adapter = new Complete_Adapter(this, Results, handler);
        idiom_gview.setAdapter(c_adapter);//结果

        TextView t_title = (TextView) window.findViewById(R.id.t_title);
        TextView t_glod = (TextView) window.findViewById(R.id.t_glod);
        //黄金奖励
        LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);

        // Gold is shown only when the level is at or beyond the stored progress; for example, 3
        // stars shows +30, while replaying an earlier level shows +0 and hides the ad button.
        if (progressinfo.curnum <= RankNum) {
            btn_ad.setVisibility(View.VISIBLE);
            t_glod.setText("+ " + (Grade * 10));
        } else {
            btn_ad.setVisibility(View.GONE);
            t_glod.setText("+ 0");
        }
        t_title.setText("恭喜通过-第" + RankNum + "关");

        if (!Consts.AD_A_TF) {
            // INVISIBLE still keeps the button's space in the layout.
            btn_ad.setVisibility(View.INVISIBLE);
        }

        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //观看广告 并加倍
                VideoAdType=1;
                // The dialog closes only when the ad actually starts; the listener's onClose then
                // advances the level, doubled or not. If the ad does not start, the dialog stays
                // open for the next button.
                if (ShowVideoAd()) {
                    dlg.cancel();
                }
            }
        });

        Button btn_next = (Button) window.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextData(1);
                dlg.cancel();
            }
        });
    }

    protected void setNextData(int flag) {//flag 1 普通 2观看视频
        // The same full reset as ToAgain, plus S_Num, so the next level starts with no cursor, an
        // empty pool and no solved count.
        Cur_ID = 0;
        S_Num=0;
        for (int i = 0; i < q_old_status.length; i++) {
            q_old_status[i] = 0;
            q_cur_status[i] = 0;
            q_old_content[i] = "";
            q_cur_content[i] = "";
        }

        if (old_answerlist != null && old_answerlist.size() > 0) {
            old_answerlist.clear();
        }

        if (cur_answerlist != null && cur_answerlist.size() > 0) {
            cur_answerlist.clear();
        }

        //黄金奖励
        if (progressinfo.curnum <= RankNum) {
            int gold = 0;
            int adflag=0;
            if (flag == 1) {
                gold = Grade * 10;//计算规则级数*10
                adflag=0;
            } else {
                gold = 2 * Grade * 10;//计算规则级数*20
                adflag=1;
            }
            // The record is built before the local balance changes, because upAnswerRecord reports
            // Consts.Points + gold as the expected new total.
            upAnswerRecord(1, gold,adflag);
            if (gold > 0) {
                // Logged-in players are credited only from the server reply inside upAnswerRecord.
                if (!Consts.tf_login) {
                    Consts.Points = Consts.Points + gold;
                    playSound(soundID_money);
                    Utils.SavePoints(Consts.Points);
                }
            }
        }

        // Marks the finished level with status 1 and its star grade.
        UpdateIdiomGuessStatus(RankNum, Grade);
        //修改完成状态 后继续执行
        if (RankNum == progressinfo.allnum) {
            RankNum = 1;
        } else {
            RankNum += 1;
            //添加下一关卡
            UpdateIdiomGuessStatus(RankNum, 0);
        }

        // Stored progress only moves forward, so replaying or wrapping to an earlier level never
        // lowers curnum.
        if (RankNum > progressinfo.curnum) {
            UpdateGameProgress(2, RankNum);
            progressinfo.curnum = RankNum;
        }

        getData();
        setData();
        setView(2);
    }

    /*
     * 获取关卡数据
     */
    private void getData() {
        try {
            // The level number is used directly as the row id. If no row exists, the earlier
            // strings and Type stay, and the previous layout is rebuilt.
            idiom_2 = Application.db.findById(idiomjl.class, RankNum);
            if (idiom_2 != null) {

                // The layout is stored encrypted and decrypted through Application.des, while the
                // answer positions are read as stored; any exception is printed and leaves the old
                // values in place.
                JM_question = Application.des.decrypt(idiom_2.question);
                s_question = JM_question;
                s_answer = idiom_2.answer;
                Type = idiom_2.type;
            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 修改状态
     */
    private void UpdateIdiomGuessStatus(int id, int grades) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            // Updates only the row with this id, setting status 1 and the given grade; a
            // DbException is swallowed, so a failed write has no visible effect.
            whereBuilder.and("id", "=", id);
            KeyValue keyValue = new KeyValue("status", 1);
            KeyValue keyValue1 = new KeyValue("grade", grades);
            Application.db.update(idiomjl.class, whereBuilder, keyValue, keyValue1);
        } catch (DbException e) {

        }
    }

    /*
     * 修改进度
     */
    private void UpdateGameProgress(int id, int curnum) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            // Callers pass id 2, the same progress row that getGameProgressData reads.
            whereBuilder.and("id", "=", id);
            KeyValue keyValue = new KeyValue("curnum", curnum);
            Application.db.update(gameprogress.class, whereBuilder, keyValue);
        } catch (DbException e) {

        }
    }


    //获取关卡状态
    private void getGameProgressData() {
        try {
            // If the query throws, progressinfo keeps the empty object it was created with.
            progressinfo = Application.db.selector(gameprogress.class).where("id", "=", 2).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void setSteps() {
        // Every call spends one step; the count is shown with two digits, for example 7 as "07".
        Steps-=1;
        if(Steps>=0){
            if(Steps<10){
                t_times.setText("0"+Steps);
            }else{
                t_times.setText(""+Steps);
            }

            // The thresholds use integer division. With AddStep 9, AddStep/3 is 3, so 6 or more
            // steps gives three stars, 3 to 5 gives two, 1 to 2 gives one, and 0 gives none.
            if (Steps >= 2*(AddStep/3)) {//三颗星
                Grade = 3;
                img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid));
            } else if ((Steps < 2*(AddStep/3)) && (Steps >= (AddStep/3))) {//两颗星
                Grade = 2;
                img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
            } else if ((Steps < (AddStep/3)) && (Steps > 0)) {//一颗星
                Grade = 1;
                img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
                img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
            } else if (Steps == 0) {
                Grade = 0;
                img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
                img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
            }
        }


        // At zero or below, each call opens the retry dialog again; below zero the count and stars
        // are no longer redrawn.
        if (Steps <= 0) {//哭脸 游戏结束
            setAgainDialog();
            playSound(soundID_faild);
        }

    }

    //1闯关奖励  3求助消耗  7加步数消费
    private void upAnswerRecord(final int type ,int Points,int adtype){
        // Reports a reward (type 1), a hint charge (3) or a step purchase (7) to the server. For
        // logged-in players the reply then updates the balance and, for 3 and 7, delivers the hint
        // or the steps through the handler.
        String mac = MacUtil.getMacFromHardware(this);
        if(answer==null){
            answer = new AnswerRecord();
        }
        answer.maintype=2;
        answer.type=type;
        if(type==1){
            answer.typename="闯关奖励";
            answer.status=1;
            // allpoints is the balance expected after the change, so callers must call this before
            // changing Consts.Points.
            answer.allpoints=Consts.Points+Points;
        }else if(type==3){//求助消耗点数
            answer.typename="求助消耗";
            answer.status=2;
            answer.allpoints=Consts.Points-Points;
        }
        else if(type==7){//加步数消耗点数
            answer.typename="加步数消费";
            answer.status=2;
            answer.allpoints=Consts.Points-Points;
        }

        if(Consts.tf_login){
            // Logged-out players are sent as user 0; only their MAC address tells them apart.
            answer.userid=Consts.wxuser.id;
        }else{
            answer.userid=0;
        }
        answer.mac=mac;
        answer.num=RankNum;
        answer.points=Points;
        answer.adtype=adtype;
        // The record is serialized to JSON, URL-encoded and sent as a query parameter of a GET
        // request.
        final String params = URLEncoder.encode(JSON.toJSONString(answer));
        final String httpUrl= String.format("%1$s%2$s", "https://api.example/cydmx-app-server/coreServlet","?MsgType=9008&answer="+params);
        // A client with 15-second connect and read timeouts is built on a new thread for each
        // call, and enqueue then runs the request asynchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    OkHttpClient.Builder httpBuilder = mOkHttpClient.newBuilder()
                            .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                            .readTimeout(15, TimeUnit.SECONDS);//设置读取超时时间
                    OkHttpClient okHttpClient = httpBuilder.build();
                    // The three token values from Utils.getToken go in as request headers.
                    Request request = new Request.Builder().url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Failures are only classified, never reported, so a logged-in player
                            // who gets no reply receives no hint, steps or coins.
                            if (e instanceof SocketTimeoutException) {
                                //判断超时异常
                            }
                            if (e instanceof ConnectException) {
                                //判断连接异常
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // This callback runs off the UI thread, so every UI change goes
                            // through runOnUiThread or the handler.
                            String str = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                int result = jsonObject.getInt("Result");
                                // A Result of -1 is ignored, and replies are used only for
                                // logged-in players, whose local balance was not changed
                                // beforehand.
                                if (result != -1) {
                                    if (Consts.tf_login) {
                                        int points = jsonObject.getInt("Points");
                                        String Content = jsonObject.getString("Content");
                                        int types = jsonObject.getInt("Type");
                                        if(result==1){
                                            // The server balance overrides the local one whenever
                                            // they differ, with the coin sound as feedback.
                                            if (points != Consts.Points) {
                                                playSound(soundID_money);
                                                Utils.SavePoints(points);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setViewPoints();
                                                    }
                                                });
                                            }
                                            // The echoed type decides the follow-up: 3 shows the
                                            // hint (message 16) and 7 adds steps (message 18).
                                            if (types == 3) {//提示
                                                Message msg = Message.obtain();
                                                msg.what = 16;
                                                handler.sendMessage(msg);
                                            } else if (types == 7) {//加步数
                                                Message msg = Message.obtain();
                                                msg.what = 18;
                                                handler.sendMessage(msg);
                                            }
                                        }else{
                                            // Any Result other than 1 or -1 passes the server's
                                            // Content text to message 19 to be shown.
                                            Message msg = Message.obtain();
                                            msg.what = 19;
                                            msg.obj=Content;
                                            handler.sendMessage(msg);
                                        }

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //返回是否有新完成的成语
    private boolean setResults() {
        // Marks each Result solved when all its cells are 9, and returns true only when the solved
        // count rises above S_Num. For example, going from 2 solved to 3 returns true once, and
        // the next move returns false unless a fourth idiom is solved.
        boolean flag = false;
        if((Results!=null)&&(Results.size()>0)){
            int flag_num=0;//完成数
            for(int i=0;i<Results.size();i++){
                String btn[] = Results.get(i).ids.split("-");//判断答案是否正确
                boolean XY_flag = true;
                if((btn!=null)&&(btn.length>0)){
                    for(int j=0;j<btn.length;j++){
                        int pos = Integer.valueOf(btn[j])-1;//位置
                        if(q_cur_status[pos]!=9){
                            XY_flag=false;
                            break;
                        }
                    }

                    if(XY_flag){
                        flag_num++;
                        Results.get(i).status=1;
                    }else{
                        Results.get(i).status=0;
                    }
                }
            }
            if(flag_num>S_Num){
                S_Num=flag_num;
                flag=true;
            }
        }
        return flag;
    }

    protected void setPromptDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_prompt);
        TextView t_prompt = (TextView) window.findViewById(R.id.t_prompt);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        Button btn_no = (Button) window.findViewById(R.id.btn_no);
        //广告补偿
        LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);

        // The ad option is offered only when ads are enabled.
        if (Consts.AD_A_TF) {
            btn_ad.setVisibility(View.VISIBLE);
        } else {
            btn_ad.setVisibility(View.GONE);
        }

        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoAdType=2;
                // The dialog closes whether or not the ad starts; the free hint comes from
                // onClose.
                ShowVideoAd();
                dlg.cancel();
            }
        });

        t_prompt.setText(String.format("本次提示需要花费 %d金币，确认需要提示吗？", 50));
        btn_ok.setOnClickListener(new View.OnClickListener() {//购买
            @Override
            public void onClick(View view) {
                // The balance is checked again because it may have changed since the dialog
                // opened.
                if (50 > Consts.Points) {
                    Toast.makeText(JielongWorkActivity.this, "金币不足", Toast.LENGTH_SHORT).show();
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

    //点数处理以及提示
    protected void setPromptDialog_Answer(int flag) {
        // flag 1 pays 50 coins and flag 2 is the free hint after an ad. Logged-out players are
        // charged locally and see the hint at once; logged-in players wait for the server reply,
        // which triggers message 16.
        if (flag == 1) {
            if (!Consts.tf_login) {
                upAnswerRecord(3, 50,0);
                Consts.Points = Consts.Points - 50;
                playSound(soundID_money);
                Utils.SavePoints(Consts.Points);
                setViewPoints();
                ShowPromptDialog_Answer();
            } else {
                upAnswerRecord(3, 50,0);
            }
        } else {//免费 广告补偿
            upAnswerRecord(3, 0,1);
            ShowPromptDialog_Answer();
        }
    }

    /**
     * Reveals the last Result in list order that is unsolved and not yet hinted, then marks it.
     * Results must not be empty: if nothing matches, index 0 is marked and the dialog shows null
     * text.
     */
    protected void ShowPromptDialog_Answer() {
        String content=null;
        int postion=0;
        for(int i=0;i<Results.size();i++) {
            if ((Results.get(i).status == 0)&&(Results.get(i).promptstatus == 0)) {
                content=Results.get(i).idiom;
                postion=i;
            }
        }
        Results.get(postion).promptstatus=1;
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_prompt_1);
        TextView t_answer = (TextView) window.findViewById(R.id.t_answer);
        t_answer.setText(content);
        Button btn_close = (Button) window.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
    }

    /*
     *支付 复活 重新猜
     */
    protected void setAgainDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        // The dialog cannot be dismissed, so the player must retry, buy steps or watch the ad.
        dlg.setCancelable(false);//不可取消
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_again);
        TextView t_title = (TextView) window.findViewById(R.id.t_title);
        TextView t_content = (TextView) window.findViewById(R.id.t_content);
        LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);
        Button btn_again = (Button) window.findViewById(R.id.btn_again);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        // The 100 coins buy 15 steps: Steps is set to 16, and setSteps spends one as it redraws.
        t_content.setText(String.format("确定要花费%d金币加15步吗？", 100));

        if (Consts.AD_A_TF) {
            btn_ad.setVisibility(View.VISIBLE);
        } else {
            btn_ad.setVisibility(View.GONE);
        }

        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //观看广告 免费加步数
                VideoAdType=3;
                // The dialog closes whether or not the ad starts; the free steps come from
                // onClose.
                ShowVideoAd();
                dlg.cancel();
            }
        });

        btn_again.setOnClickListener(new View.OnClickListener() {//再猜一次
            @Override
            public void onClick(View view) {
                ToAgain();
                dlg.cancel();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {//支付
            @Override
            public void onClick(View view) {
                if (100 > Consts.Points) {
                    Toast.makeText(JielongWorkActivity.this, "金币不足", Toast.LENGTH_SHORT).show();
                } else {
                    UpAgainFunction(1);
                    dlg.cancel();
                }
            }
        });
    }

    /*
     * 重新猜--重置 调用function
     */
    private void ToAgain() {
        // Restarts the same level from the cached decrypted layout, so nothing is read from the
        // database; setData also recomputes the full step budget.
        Cur_ID = 0;
        for (int i = 0; i < q_old_status.length; i++) {
            q_old_status[i] = 0;
            q_cur_status[i] = 0;
            q_old_content[i] = "";
            q_cur_content[i] = "";
        }

        if (old_answerlist != null && old_answerlist.size() > 0) {
            old_answerlist.clear();
        }

        if (cur_answerlist != null && cur_answerlist.size() > 0) {
            cur_answerlist.clear();
        }

        if (idiom_2 != null) {
            s_question = JM_question;
            s_answer = idiom_2.answer;
            Type = idiom_2.type;
        }

        setData();
        setView(2);
    }

    //加步数 花费 100金币 或 看广告
    private void UpAgainFunction(int flag) {
        // flag 1 pays 100 coins and flag 2 is free after an ad. Logged-out players get the steps
        // at once, while logged-in players get them only when the server reply sends message 18.
        if (flag == 1) {
            if (!Consts.tf_login) {
                upAnswerRecord(7, 100,0);
                Consts.Points = Consts.Points - 100;
                Utils.SavePoints(Consts.Points);
                playSound(soundID_money);
                setViewPoints();
                Steps=16;
                setSteps();
            } else {
                upAnswerRecord(7, 100,0);
            }
        } else {
            upAnswerRecord(7, 0,1);
            Steps=16;
            setSteps();
        }
    }

    protected void setIdiomInfoDialog(String name) {
        IdiomInfo info = null;
        try {
            WhereBuilder b = WhereBuilder.b();
            // Looks the idiom up by its full text; a DbException leaves info null, which leads to
            // the toast below.
            b.and("name", "=", name);
            info = Application.db.selector(IdiomInfo.class).where(b).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if ((info != null) && (info.name != null) && (!info.name.equals(""))) {
            final AlertDialog dlg = new AlertDialog.Builder(JielongWorkActivity.this).create();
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
            if ((info.name != null) && (!info.name.equals(""))) {
                // Exactly one character is shown per box, so the name must be at least four
                // characters long or substring throws.
                t_name1.setText(info.name.substring(0, 1));
                t_name2.setText(info.name.substring(1, 2));
                t_name3.setText(info.name.substring(2, 3));
                t_name4.setText(info.name.substring(3, 4));
            }

            if ((info.pinyin != null) && (!info.pinyin.equals(""))) {
                String pinyin[] = info.pinyin.split(" ");
                // Pinyin is shown only when it splits into exactly four space-separated syllables;
                // otherwise the row is hidden but keeps its space.
                if ((pinyin != null) && (pinyin.length == 4)) {
                    t_pinyin1.setText(pinyin[0]);
                    t_pinyin2.setText(pinyin[1]);
                    t_pinyin3.setText(pinyin[2]);
                    t_pinyin4.setText(pinyin[3]);
                    lay_pinyin.setVisibility(View.VISIBLE);
                } else {
                    lay_pinyin.setVisibility(View.INVISIBLE);
                }
            } else {
                lay_pinyin.setVisibility(View.INVISIBLE);
            }

            if ((info.explain != null) && (!info.explain.equals(""))) {
                idiom_content.setText(info.explain);
            } else {
                idiom_content.setText("暂无");
            }

            if ((info.source != null) && (!info.source.equals(""))) {
                idiom_source.setText(info.source);
            } else {
                idiom_source.setText("无");
            }
            Button btn_close = (Button) window.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.cancel();
                }
            });
        }else{
            Toast.makeText(this,"此成语无释解",Toast.LENGTH_LONG).show();
        }
    }

    private void setViewPoints() {//修改为 万
        // Balances above 999999 are shown in units of ten thousand using integer division, for
        // example 1234567 as 123 with the ten-thousand suffix.
        if (Consts.Points > 999999) {
            int point = Consts.Points / 10000;
            t_value.setText(String.format("%d万+", point));
        } else {
            t_value.setText(String.format("%d", Consts.Points));
        }
    }

    private boolean ShowVideoAd() {// 返回是否展示了视频
        // When no ad is ready, a new load starts and the caller gets false, so no benefit flow
        // begins.
        if (!mIsLoaded || mRewardVideoAD == null) {// 广告未加载成功时重新加载
            LoadRewardVideo();
            Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
            return false;
        }

        // 重要：禁止不校验视频有效期直接调用 mRewardVideoAD.showAD();
        VideoAdValidity validity = mRewardVideoAD.checkValidity();
        // NONE_CACHE has no break and falls through to VALID, so an uncached ad is still shown and
        // counts as shown.
        switch (validity) {
            case SHOWED:
                Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                return false;
            case OVERDUE:
                Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                return false;
            case NONE_CACHE:
                Toast.makeText(this, "广告素材未缓存成功", Toast.LENGTH_LONG).show();
                // 素材未缓存时仍继续展示
            case VALID:
                mRewardVideoAD.showAD(this);
                return true;
            default:
                return false;
        }

    }

    private void LoadRewardVideo() {
        // 1. 初始化激励视频广告
        initAdManager("YOUR_REWARD_VIDEO_POS_ID");
        // 静音播放
        mRewardVideoAD.setVolumeOn(false);
        // 2. 加载激励视频广告
        mRewardVideoAD.loadAD();
        // The load flags are reset after each request; the listener sets them again as loading and
        // caching finish.
        mIsLoaded = false;
        mIsCached = false;
    }

    //GDT
    private void initAdManager(String Ad_Id) {
        // Any earlier ad object is destroyed before it is replaced, since every load builds a new
        // one.
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
        mRewardVideoAD = new ExpressRewardVideoAD(JielongWorkActivity.this, Ad_Id,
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
                    public void onShow() {
                        // 广告展示
                    }

                    @Override
                    public void onExpose() {
                        // 广告曝光的回调

                    }

                    @Override
                    public void onReward(Map<String, Object> map) {
                        //激励视频触发激励的回调。
                        map.get("transId");
                        // The reward callback and the completion callback both set the same flag,
                        // so either one alone is enough for the benefit.
                        Complete_Tf=true;
                    }

                    @Override
                    public void onClick() {
                        // 广告点击的回调
                    }

                    @Override
                    public void onVideoComplete() {
                        //激励视频播放完成的回调。
                        Complete_Tf=true;
                    }

                    @Override
                    public void onClose() {
                        // A new ad is requested right away so the next show has one ready, and the
                        // benefit is then chosen by VideoAdType.
                        LoadRewardVideo();
                        if (Complete_Tf) {
                            Complete_Tf = false;
                            if (VideoAdType == 1) {//奖励加倍
                                setNextData(2);
                                Toast.makeText(JielongWorkActivity.this, "奖励加倍成功", Toast.LENGTH_LONG).show();
                            } else if (VideoAdType == 2) {//提示免费
                                setPromptDialog_Answer(2);
                                Toast.makeText(JielongWorkActivity.this, "获取免费提示成功", Toast.LENGTH_LONG).show();
                            } else if (VideoAdType == 3) {//免费加步数
                                UpAgainFunction(2);
                                Toast.makeText(JielongWorkActivity.this, "免费加步数成功", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (VideoAdType == 1) {//奖励加倍
                                // A doubled reward that did not complete still advances with the
                                // normal reward, because the completion dialog was already closed
                                // when the ad started.
                                setNextData(1);
                                Toast.makeText(JielongWorkActivity.this, "奖励加倍失败", Toast.LENGTH_LONG).show();
                            } else if (VideoAdType == 2) {//提示免费
                                Toast.makeText(JielongWorkActivity.this, "免费提示失败", Toast.LENGTH_LONG).show();
                            } else if (VideoAdType == 3) {//免费加步数
                                Toast.makeText(JielongWorkActivity.this, "免费加步数失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        //关闭视频的回调，包括视频置后关闭
                    }
                });
    }
    /**
     * Routes adapter taps and network results onto the UI thread: 3 is a grid cell tap, 6 a pool
     * tap, 9 idiom details, 16 a paid hint, 18 bought steps and 19 a server message. arg1 carries
     * the tapped index.
     */
    Handler handler = new Handler() {//定义一个Handler，用于处理点击及网络线程与UI间通讯
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {//题目格子点击
                    position=msg.arg1;
                    playSound(soundID_click);
                    OnClick_Q_method(position);
                }
                break;
                case 6: {//答案处理
                    position=msg.arg1;
                    OnClick_A_method(position);
                }
                break;
                case 9: {//说明单条
                    position=msg.arg1;
                    setIdiomInfoDialog(Results.get(position).idiom);
                }
                break;
                case 16: {//提示直接查看
                    ShowPromptDialog_Answer();
                }
                break;
                case 18: {//加步数
                    // Matches the purchase done locally: 16 minus the one step setSteps spends
                    // leaves 15.
                    Steps=16;
                    setSteps();
                }
                break;
                case 19: {//消耗失败 提示信息
                    // Closes the base class's progress dialog before showing the server's text.
                    mProgressDialog.cancel();
                    String str = (String) msg.obj;
                    Toast.makeText(JielongWorkActivity.this,str,Toast.LENGTH_LONG).show();
                }
                break;

            }
        }
    };
}
