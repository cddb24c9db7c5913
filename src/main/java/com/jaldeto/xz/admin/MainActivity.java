/*
 * Main menu screen of an idiom game. On creation it registers a receiver for system-dialog-close
 * broadcasts, requests version and banner data from the server, optionally preloads a reward video
 * ad, shows the agreement dialog or the daily sign check, opens the local idioms database into
 * Application.db, and wires every button to onClick. Network replies arrive on background threads
 * and reach the UI only as Message codes on the handler (6 reply parsed, 9 error text, 10
 * challenge granted). A challenge is requested through a free quota, a coin spend or a watched ad;
 * each path ends in UpChallengeApply, and CAType records which path was taken so that handler case
 * 10 can react to it.
 */
package com.jaldeto.xz.admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.jaldeto.letterlist.DictionaryActivity;
import com.jaldeto.service.InnerRecevier;
import com.jaldeto.service.PlayingMusicServices;
import com.jaldeto.util.DownLoadManager;
import com.jaldeto.util.MacUtil;
import com.jaldeto.util.Utils;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import domain.gameprogress;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.LbInfo;
import ktx.pojo.domain.Version;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.lay_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.btn_head)
    private RelativeLayout btn_head;

    @ViewInject(R.id.img_head)
    private ImageView img_head;

    @ViewInject(R.id.img_grade)
    private ImageView img_grade;

    @ViewInject(R.id.btn_main_01)
    private Button btn_main_01;

    @ViewInject(R.id.btn_main_02)
    private Button btn_main_02;

    @ViewInject(R.id.btn_main_03)
    private Button btn_main_03;

    @ViewInject(R.id.btn_main_04)
    private Button btn_main_04;

    @ViewInject(R.id.btn_main_05)
    private Button btn_main_05;

    @ViewInject(R.id.btn_main_rank)
    private LinearLayout btn_main_rank;

    @ViewInject(R.id.btn_main_prize)
    private LinearLayout btn_main_prize;

    @ViewInject(R.id.btn_main_dictionary)
    private LinearLayout btn_main_dictionary;

    @ViewInject(R.id.btn_main_set)
    private LinearLayout btn_main_set;

    @ViewInject(R.id.btn_main_set_x)
    private ImageView btn_main_set_x;

    @ViewInject(R.id.t_coupons)
    private TextView t_coupons;

    @ViewInject(R.id.t_cnum)
    private TextView t_cnum;

    @ViewInject(R.id.t_points)
    private TextView t_points;

    @ViewInject(R.id.t_enum)
    private TextView t_enum;

    @ViewInject(R.id.lay_coupons)
    private RelativeLayout lay_coupons;

    @ViewInject(R.id.btn_luckdraw)
    private GifImageView btn_luckdraw;

    @ViewInject(R.id.lb_item)
    private LinearLayout lb_item;

    @ViewInject(R.id.lb_img)
    private ImageView lb_img;

    @ViewInject(R.id.lb_content)
    private TextView lb_content;

    /**
     * One Intent is reused for every navigation; setClass replaces the target, but extras such as
     * "Num" added by an earlier click stay on it for later launches.
     */
    private Intent intent;
    /**
     * Set just before each request; OKHttp receives its own copy as a parameter, so a later
     * request does not change how an earlier reply is parsed.
     */
    private int PortId;
    private static final int INTERVAL_TIME = 3000;

    /**
     * Set to true by either the reward callback or the video-complete callback, then read and
     * reset in onClose.
     */
    private boolean Complete_Tf=false;

    /**
     * onClose turns a completed video into a challenge only while this equals 1; nothing in this
     * class changes it.
     */
    private int VideoAdType=1;

    private boolean mIsLoaded;                              //广告是否加载
    private boolean mIsCached;                              //广告素材是否缓存完毕

    private ExpressRewardVideoAD mRewardVideoAD;

    /**
     * Created during construction on the main thread, so every message runs on the UI thread;
     * network and download threads post here instead of touching views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 6 follows a successful 9002 reply, after Consts.Lblist and Consts.version
                // have been filled.
                case 6:
                    setData();
                    break;
                case 7:
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    // Code 9 carries the text to show in obj and also closes the loading dialog
                    // that UpChallengeApply opened.
                    mProgressDialog.cancel();
                    String content = msg.obj.toString();
                    Toast.makeText(MainActivity.this, content, Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    mProgressDialog.cancel();

                    // Only a coin purchase (CAType 2) stores the server's new point total and
                    // plays the coin sound; free and ad applications go straight to the challenge
                    // screen.
                    if(CAType==2)
                    {
                        SavePoints(Consts.Points);
                        SetPoints();
                        playSound(soundID_money);
                    }

                    // The shared intent may still hold a "Num" extra from an earlier menu click.
                    intent.setClass(MainActivity.this, ChallengeWorkActivity.class);
                    startActivity(intent);
                    break;
                case 20:
                case 21:

                    break;
            }
        }
    };

    /**
     * The same 2000 ms window is used both to debounce clicks and for the double-back exit.
     */
    private long waitTime_1 = 2000;
    private long touchTime_1 = 0;
    private long touchTime_2 = 0;//返回键

    private boolean flag_enable = true;
    /**
     * Round, fading images with the head icon on failure; used both for the avatar and for banner
     * pictures.
     */
    ImageOptions options = new ImageOptions.Builder()
            .setFadeIn(true)
            .setFailureDrawableId(R.drawable.icon_head)
            .setCircular(true)
            .build();

    private List<gameprogress> progresslist = new ArrayList<>();

    /**
     * Level numbers handed to each game mode as the "Num" extra; filled from the database and
     * server progress in getGameProgressData.
     */
    private int GuessNum = 0;
    private int JlNum = 0;
    private int XxxNum = 0;
    private int ExplainNum = 0;

    private int CAType = 0;         //申请挑战类型，1为免费申请，2为金币申请，3为看广告申请

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the views are used in init, because it sets the layout and binds the
        // annotated fields.
        x.view().inject(this); //注入view和事件
        super.onCreate(savedInstanceState);

        init();

        MacUtil.getMacFromHardware(this);
    }

    private void init(){

        // Paired with unregisterHomeKeyReceiver in onDestroy and in the double-back exit; the null
        // check there stops a second unregister.
        registerHomeKeyReceiver(this);

        // The ranking entry is shown only when Utils reports status 1.
        if(Utils.getRankIngStatus()==1){
            btn_main_rank.setVisibility(View.VISIBLE);
        }
        else{
            btn_main_rank.setVisibility(View.GONE);
        }

        // Sends request 9002 in the background; its reply is handled later through handler code 6.
        getVersion();

        // The same flag controls both the luck-draw button and preloading the reward ad used by
        // the challenge dialog.
        if(Consts.AD_A_TF)
        {
            btn_luckdraw.setVisibility(View.VISIBLE);
            LoadRewardVideo();
        }
        else{
            btn_luckdraw.setVisibility(View.GONE);
        }

        // Starts the background music service with type 1 and marks music as currently on.
        if(Consts.sound_bg_tf)
        {
            Consts.cur_sound_bg_tf=true;
            playingmusic(1);
        }

        //获取用户是否同意协议
        int status = Application.idiom_sharedp.getInt("pact_status",0);
        // With no stored acceptance (default 0) the agreement dialog is shown and the sign check
        // waits until the user accepts; otherwise the check runs now.
        if(status==0)
        {
            showPactDialog();
        }
        else{
            // A logged-in user is checked only while SignStatus is 0; a guest is always checked.
            if(Consts.tf_login)
            {
                if(Consts.wxuser.SignStatus==0)
                {
                    getSignInfo();
                }
            }
            else{
                getSignInfo();
            }
        }
        
        //获取数据库目录
        String path = getFilesDir().getParent();
        File DbFile = new File(path+"/databases");
        //创建idioms数据库
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        // Version 1 with empty create and upgrade listeners, so existing tables are opened as they
        // are.
        daoConfig.setDbName("idioms.db") //设置数据库名
                .setDbDir(DbFile)
                .setDbVersion(1)
                .setAllowTransaction(true)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() //设置数据库更新的监听
                {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });

        // Stored globally; onResume runs after onCreate, so getGameProgressData always finds it
        // set.
        Application.db = x.getDb(daoConfig);

        intent=new Intent();

        // The activity itself is the listener for all of these, and onClick dispatches on the view
        // id.
        btn_head.setOnClickListener(this);
        btn_main_01.setOnClickListener(this);
        btn_main_02.setOnClickListener(this);
        btn_main_03.setOnClickListener(this);
        btn_main_04.setOnClickListener(this);
        btn_main_05.setOnClickListener(this);
        btn_main_rank.setOnClickListener(this);
        btn_main_prize.setOnClickListener(this);
        btn_main_dictionary.setOnClickListener(this);
        btn_main_set.setOnClickListener(this);
        btn_main_set_x.setOnClickListener(this);
        lay_coupons.setOnClickListener(this);
        btn_luckdraw.setOnClickListener(this);
    }

    /**
     * Opens the sign screen after 500 ms unless today's key equals the one stored under
     * Idiom_Sign_Day. The key is year, month and day joined by dashes without zero padding, so the
     * fifth day of March ends in "-3-5".
     */
    private void getSignInfo()
    {
        Calendar calendar_ = Calendar.getInstance();
        int Y = calendar_.get(Calendar.YEAR);//当前年份
        // Calendar months count from 0, hence the plus one.
        int M = calendar_.get(Calendar.MONTH)+1;//当前月份
        int D = calendar_.get(Calendar.DAY_OF_MONTH);//当前天数

        String CurDay = Y+"-"+M+"-"+D;
        String SqDay = Application.idiom_sharedp.getString("Idiom_Sign_Day","");
        if(!CurDay.equals(SqDay)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.setClass(MainActivity.this, SignActivity.class);
                    startActivity(intent);
                }
            },500);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click within 2000 ms of the last accepted one is dropped, across all buttons: clicks
        // at 0, 1500 and 2100 ms give two actions, at 0 and 2100.
        long currentTime = System.currentTimeMillis();
        if (currentTime - touchTime_1 >= waitTime_1) {
            touchTime_1 = currentTime;
            switch (v.getId()){
                case R.id.btn_head:
                    // The avatar area opens settings for a logged-in user; anyone else gets a
                    // toast and the login screen.
                    if(Consts.tf_login)
                    {
                        intent.setClass(this,SetActivity.class);
                        startActivity(intent);
                    }else{
                        intent.setClass(this, WXLoginActivity.class);
                        Toast.makeText(this, "请先完成登录", Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_main_set:
                case R.id.btn_main_set_x:

                    intent.setClass(this,SetActivity.class);
                    startActivity(intent);

                    break;
                case R.id.btn_main_prize:

                    intent.setClass(this,PrizeActivity.class);
                    startActivity(intent);

                    break;
                case R.id.btn_main_dictionary:

                    intent.setClass(this,DictionaryActivity.class);
                    startActivity(intent);

                    break;
                case R.id.lay_coupons:

                    // Guests are ignored here; onResume also hides this layout for them.
                    if(!Consts.tf_login) {
                        return;
                    }

                    intent.setClass(this,CouponListActivity.class);
                    startActivity(intent);

                    break;
                case R.id.btn_main_rank:

                    intent.setClass(this,RankIngActivity.class);
                    startActivity(intent);

                    break;
                case R.id.btn_main_01:
                    // Map_Tf is cleared for the first three modes but left as it is for explain
                    // mode.
                    Consts.Map_Tf=false;
                    intent.setClass(this, GuessWorkActivity.class);
                    intent.putExtra("Num",GuessNum);
                    startActivity(intent);
                    break;
                case R.id.btn_main_02:
                    Consts.Map_Tf=false;

                    intent.setClass(this, JielongWorkActivity.class);
                    intent.putExtra("Num",JlNum);
                    startActivity(intent);
                    break;
                case R.id.btn_main_03:
                    Consts.Map_Tf=false;

                    intent.setClass(this, XxxWorkActivity.class);
                    intent.putExtra("Num",XxxNum);
                    startActivity(intent);
                    break;
                case R.id.btn_main_04:

                    intent.setClass(this, ExplainWorkActivity.class);
                    intent.putExtra("Num",ExplainNum);
                    startActivity(intent);

                    break;
                case R.id.btn_main_05:

                    // With remaining free chances (Cnum above 0) a type 1 application is sent
                    // directly; with none the dialog offers coins or an ad instead.
                    if(Consts.tf_login)
                    {
                        if(Consts.Cnum>0)
                        {
                            CAType=1;
                            UpChallengeApply(1);
                        }
                        else{
                            toChallengeApplyDialog();
                        }
                    }else{
                        Toast.makeText(this, "请先完成登录", Toast.LENGTH_LONG).show();

                        intent.setClass(MainActivity.this,WXLoginActivity.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.btn_luckdraw:

                    To_xcx();

                    break;
            }
        }
    }

    /**
     * Runs on every return to this screen, so values changed elsewhere in Consts are shown again
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The Enum marker is shown only for a positive count; INVISIBLE keeps its space in the
        // layout.
        if(Consts.Enum>0)
        {
            t_enum.setVisibility(View.VISIBLE);
        }
        else{
            t_enum.setVisibility(View.INVISIBLE);
        }

        // Progress is merged before the mode buttons are next used, so "Num" reflects the larger
        // of local and server progress.
        getGameProgressData();

        // The coupon count text is refreshed even for guests, although the layout holding it is
        // hidden for them below.
        t_coupons.setText(""+Consts.wxuser.couponnum);

        SetPoints();

        if(Consts.tf_login){

            lay_coupons.setVisibility(View.VISIBLE);

            t_cnum.setText(""+Consts.Cnum);

            t_cnum.setVisibility(View.VISIBLE);

            btn_head.setVisibility(View.VISIBLE);
            img_head.setVisibility(View.VISIBLE);
            img_grade.setVisibility(View.VISIBLE);

            // The avatar is loaded only for a non-empty URL; otherwise the current image stays.
            if(Consts.wxuser.avatarurl!=null&&!Consts.wxuser.avatarurl.equals(""))
            {
                x.image().bind(img_head, Consts.wxuser.avatarurl,options);
            }
        }
        else{

            t_cnum.setVisibility(View.INVISIBLE);

            btn_head.setVisibility(View.GONE);
            lay_coupons.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Confirmation dialog: OK calls Application.exit, cancel just closes the dialog.
     */
    protected void setExitDialog() {
        // The dialog is shown first and then its window content is replaced by the custom layout,
        // which is why show() comes before setContentView.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_queren);
        Button btn_ok = (Button)window.findViewById(R.id.btn_ok);
        //为确认按钮添加事件,执行退出应用操作
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Application.exit();
                dlg.cancel();
            }
        });

        Button btn_no = (Button)window.findViewById(R.id.btn_no);
        //取消按钮事件监听
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }



    /**
     * A dialog that cannot be cancelled, by back or by touching outside; the user can only open
     * the two agreement pages, decline (the app exits) or accept.
     */
    private void showPactDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_pact);

        dialog.setCancelable(false);

        TextView cancle_lay = (TextView)window.findViewById(R.id.cancle_lay);
        TextView ok_lay = (TextView)window.findViewById(R.id.ok_lay);

        TextView btn_yhxy = (TextView)window.findViewById(R.id.btn_yhxy);
        TextView btn_yszc = (TextView)window.findViewById(R.id.btn_yszc);
        btn_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(MainActivity.this,WebActivity.class);
                it.putExtra("Title", "用户协议");
                it.putExtra("Url", "http://static.example/agreement_user.html");
                startActivity(it);
            }
        });
        btn_yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(MainActivity.this,WebActivity.class);
                it.putExtra("Title", "隐私政策");
                it.putExtra("Url", "http://static.example/agreement_service.html");
                startActivity(it);
            }
        });
        cancle_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.exit();
                dialog.cancel();
            }
        });
        ok_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, so acceptance is stored before the sign check
                // starts and the dialog will not appear on the next launch.
                SharedPreferences.Editor editor = Application.idiom_sharedp.edit();
                editor.putInt("pact_status",1);
                editor.commit();

                getSignInfo();
                dialog.cancel();
            }
        });
    }


    /**
     * Fills the update dialog from Consts.version as parsed from the 9002 reply; a code of "2.1"
     * is shown as " V2.1". OK starts the download, and the close icon just dismisses.
     */
    protected void showVersionDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_version);

        TextView t_code = (TextView)window.findViewById(R.id.t_code);
        TextView t_size = (TextView)window.findViewById(R.id.t_size);

        String code = String.format(" V%s",Consts.version.code);
        t_code.setText(code);

        // An empty or null size hides the size text; an empty content shows "无" instead.
        if(Consts.version.size!=null&&!Consts.version.size.equals("")){
            t_size.setText(Consts.version.size);
            t_size.setVisibility(View.VISIBLE);
        }
        else{
            t_size.setVisibility(View.INVISIBLE);
        }

        TextView t_content = (TextView)window.findViewById(R.id.t_content);
        if(Consts.version.content!=null&&!Consts.version.content.equals("")){
            t_content.setText(Consts.version.content);
        }
        else{
            t_content.setText("无");
        }

        RelativeLayout btn_dialog_ok = (RelativeLayout) window.findViewById(R.id.btn_dialog_ok);
        //确认按钮：下载新版本
        ImageView btn_dialog_cancel = (ImageView) window.findViewById(R.id.btn_dialog_cancel);

        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downLoadApk();
                dlg.cancel();
            }
        });

        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();

            }
        });
    }


    /**
     * Double-back exit: the first press shows a toast and records the time, and a second press
     * within 2000 ms unregisters the receiver and exits. Returning true stops the default back
     * action from closing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - touchTime_2 >= waitTime_1) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                touchTime_2 = currentTime;
            } else {

                unregisterHomeKeyReceiver(this);
                Application.exit();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads every gameprogress row and matches rows by name; unknown names are skipped, and a
     * database error leaves the previous counts. For a logged-in user, a server value plus one
     * that is larger wins and is written back: a local guess count of 5 with Value01 of 7 becomes
     * 8.
     */
    private void getGameProgressData() {

        try {
            progresslist = Application.db.findAll(gameprogress.class);

            if(progresslist!=null&&progresslist.size()>0)
            {
                for(int i=0;i<progresslist.size();i++)
                {
                    if(progresslist.get(i).name.equals("ktc"))
                    {
                        GuessNum=progresslist.get(i).curnum;
                    }
                    else if(progresslist.get(i).name.equals("jl"))
                    {
                        JlNum=progresslist.get(i).curnum;
                    }
                    else if(progresslist.get(i).name.equals("xxx"))
                    {
                        XxxNum=progresslist.get(i).curnum;
                    }
                    else if(progresslist.get(i).name.equals("explain"))
                    {
                        ExplainNum=progresslist.get(i).curnum;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        if(Consts.tf_login) {

            if (Consts.Pros.Value01 + 1 > GuessNum) {
                GuessNum = Consts.Pros.Value01 + 1;
                UpdateGameProgress(1, Consts.Pros.Value01 + 1);
            }

            if ((Consts.Pros.Value02 + 1) > JlNum) {
                JlNum = Consts.Pros.Value02 + 1;
                UpdateGameProgress(2, Consts.Pros.Value02 + 1);
            }

            if (Consts.Pros.Value03 + 1 > XxxNum) {
                XxxNum = Consts.Pros.Value03 + 1;
                UpdateGameProgress(3, Consts.Pros.Value03 + 1);
            }

            if (Consts.Pros.Value04 + 1 > ExplainNum) {
                ExplainNum = Consts.Pros.Value04 + 1;
                UpdateGameProgress(4, Consts.Pros.Value04 + 1);
            }
        }
    }


    /**
     * Updates the row whose id equals type. The caller uses 1 to 4 for guess, chain, xxx and
     * explain, in that order. Database errors are swallowed, so the stored row may stay behind the
     * in-memory count.
     */
    private void UpdateGameProgress(int type,int value){
        try {
            WhereBuilder b= WhereBuilder.b();
            b.and("id", "=",type);
            KeyValue value_ = new KeyValue("curnum", value);
            Application.db.update(gameprogress.class, b,value_);
        } catch (DbException e) {
        }
    }

    /**
     * The service reads the "type" extra; init passes 1.
     */
    private void playingmusic(int type)
    {
        Intent intent = new Intent(this, PlayingMusicServices.class);
        intent.putExtra("type", type);
        startService(intent);
    }

    /**
     * The version request carries the device's Mac code as a query parameter.
     */
    private void getVersion()
    {
        PortId = 9002;
        String Urlstr = String.format("%1$s%2$s", "https://api.example/app-server/coreServlet", "?MsgType=9002&Mac=" + Consts.MacCode);
        OKHttp(Urlstr, PortId);
    }

    /**
     * Shows the loading dialog, which stays up until handler code 9 or 10 closes it. Type is 1 for
     * free, 2 for coins and 3 for an ad.
     */
    private void UpChallengeApply(int Type) {

        PortId = 9023;
        mProgressDialog.setTitle("加载中...");
        mProgressDialog.show();
        String Urlstr = String.format("%1$s%2$s","https://api.example/app-server/coreServlet","?MsgType=9023&Type="+Type);
        OKHttp(Urlstr, PortId);
    }


    // PortId 是本次请求的接口号，之后的请求不会改变这次回复的解析
    private void OKHttp(final String httpUrl, final int PortId){

        // Builds a client with 15-second connect and read timeouts and the three token headers
        // from Utils, then enqueues the call; callbacks run on OkHttp threads, so results are only
        // posted to the handler. An exception while building is printed and no message is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    final OkHttpClient client = new OkHttpClient();
                    OkHttpClient mOkHttpClient = client.newBuilder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();

                    final Request request = new Request.Builder()
                            .url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();

                    final Call call = mOkHttpClient.newCall(request);

                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            // Timeouts and other network errors both become code 9 and differ only
                            // in the text.
                            if (e instanceof SocketTimeoutException) {
                                //判断超时异常
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "请求失败，请重新提交";
                                handler.sendMessage(message);
                            } else {//连接异常及其他网络异常
                                //判断连接异常
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "请求失败，请查看网络";
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The reply is read as text and parsed as JSON; a reply with a missing
                            // key throws JSONException and falls to the generic failure message
                            // below.
                            final String result = response.body().string();

                            try {

                                final JSONObject json = new JSONObject(result);
                                // Result 1 means success, -1 means a generic failure, and any
                                // other value carries a server message in "content".
                                int RE = json.getInt("Result");
                                if(RE==1){

                                    // A 9002 reply fills the banner list and version info before
                                    // code 6 makes the UI use them.
                                    if (PortId == 9002) {

                                        Consts.Lblist = JSON.parseArray(json.getString("Lblist"), LbInfo.class);

                                        Consts.version = JSON.parseObject(json.getString("VersionInfo"), Version.class);

                                        Message message = Message.obtain();
                                        message.what = 6;
                                        handler.sendMessage(message);

                                    }
                                    else if(PortId==9023)
                                    {
                                        // The new point total goes to both Consts.Points and the
                                        // user object, so SetPoints and later checks agree.
                                        Consts.Cnum=json.getInt("num");
                                        Consts.Points=Consts.wxuser.points=json.getInt("points");

                                        Message message = Message.obtain();
                                        message.what = 10;
                                        handler.sendMessage(message);
                                    }
                                }
                                else if (RE == -1) {

                                    Message message = Message.obtain();
                                    message.what = 9;
                                    message.obj = "请求失败,请重试";
                                    handler.sendMessage(message);
                                } else {

                                    // Even when refused, a 9023 reply still carries the current
                                    // chance and point counts, which are applied before the server
                                    // message is shown.
                                    if(PortId==9023)
                                    {
                                        Consts.Cnum=json.getInt("num");
                                        Consts.Points=Consts.wxuser.points=json.getInt("points");
                                    }

                                    String Content = json.getString("content");
                                    Message message = Message.obtain();
                                    message.what = 9;
                                    message.obj = Content;
                                    handler.sendMessage(message);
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
     * Starts banner rotation after 2 s when the list has items, then prompts for an update at most
     * once every three days (3*24*60*60*1000 = 259,200,000 ms, within int range).
     */
    private void setData() {

        if(Consts.Lblist!=null&&Consts.Lblist.size()>0){
            handler.postDelayed(runnable,2000);
        }

        //获取上一次版本提示时间
        long CurVersion_time = Application.idiom_sharedp.getLong("version_time",0);
        long time = System.currentTimeMillis();

        boolean tf =false;

        // A stored time of 0 means no prompt has been shown yet, so the check passes at once.
        if(CurVersion_time==0||(time-CurVersion_time)>3*24*60*60*1000)
        {
            tf = true;
        }

        if(tf &&Consts.version.code!=null&&!Consts.version.code.equals("")){
            // Any difference from the installed code string triggers the prompt, not only a higher
            // one; the time is saved first, so closing the dialog still snoozes it for three days.
            if(!Consts.version.code.equals(Consts.VersionCode)){

                SharedPreferences.Editor editor1 = Application.idiom_sharedp.edit();
                editor1.putLong("version_time", time);
                editor1.commit();

                showVersionDialog();
            }
        }
    }

    /**
     * The progress dialog cannot be cancelled and is passed to DownLoadManager along with the URL.
     * After the download the thread waits 2 s and then starts the installer; any failure posts
     * handler code 8.
     */
    protected void downLoadApk() {

        final ProgressDialog pd; //进度条对话框
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    final File file = DownLoadManager.getFileFromServer(Consts.version.url, pd);
                    sleep(2000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 8;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.start();
    }

    /**
     * From API 24 the file is shared as a content URI through FileProvider with the package name
     * as authority, and the installer gets temporary read permission; older versions use a plain
     * file URI.
     */
    protected void installApk(File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            //7.0以上需要使用 FileProvider，并授予临时读取权限
            if (Build.VERSION.SDK_INT >= 24){
                uri = FileProvider.getUriForFile(this, "com.jaldeto.xz.admin", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else {
                uri = Uri.fromFile(file);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The 200-coin price appears both in the message and in the check below, so the two must
     * change together. The ad option is shown only when ads are enabled, and with too few coins
     * the dialog stays open after the toast.
     */
    private void toChallengeApplyDialog(){
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_challenge_apply);

        TextView t_content=(TextView)window.findViewById(R.id.t_content);

        int Coin = 200;

        t_content.setText(String.format("确定要花费 %d 金币获取一次挑战机会吗？",Coin));

        LinearLayout btn_ad = (LinearLayout)window.findViewById(R.id.btn_ad);

        if(Consts.AD_A_TF)
        {
            btn_ad.setVisibility(View.VISIBLE);
        }
        else{
            btn_ad.setVisibility(View.GONE);
        }

        btn_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes right after the ad is requested; the challenge is granted only
                // later, from the ad's onClose.
                ShowVideoAd();

                dlg.cancel();
            }
        });

        Button btn_ok = (Button)window.findViewById(R.id.btn_ok);
        //确认按钮：花费金币申请挑战
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(Consts.Points>=200)
                {
                    CAType=2;
                    UpChallengeApply(2);
                    dlg.cancel();
                }
                else{
                    Toast.makeText(MainActivity.this,"金币不足",Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btn_cancel = (Button)window.findViewById(R.id.btn_cancel);
        //取消按钮事件监听
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Stores the total under "idiom_points"; commit writes synchronously.
     */
    private void SavePoints(int Value){

        //保存金币数
        SharedPreferences.Editor editor1 = Application.idiom_sharedp.edit();
        editor1.putInt("idiom_points", Value);
        editor1.commit();  //提交数据
    }

    /**
     * Totals above 999999 are shown in units of ten thousand, rounded down: 1,234,567 / 10000 =
     * 123, shown as "123万+"; 999,999 is shown in full.
     */
    private void SetPoints(){

        if(Consts.Points>999999)
        {
            int wan = Consts.Points/10000;
            t_points.setText(wan+"万+");
        }
        else{
            t_points.setText(""+Consts.Points);
        }
    }


    /**
     * Stops banner rotation, unregisters the receiver and releases the ad so no callbacks reach a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(handler!=null)
        {
            handler.removeCallbacks(runnable);
        }
        unregisterHomeKeyReceiver(this);
        if(mRewardVideoAD!=null)
        {
            mRewardVideoAD.destroy();
        }
    }

    //轮播：显示5秒，隐藏3秒
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // lb_status true means the next step shows an item; it starts true, so the first run
            // shows one. A show-and-hide cycle takes 8 s.
            if (lb_status) {
                lb_status = false;
                lb_item.setVisibility(View.VISIBLE);
                setLbView();
                handler.postDelayed(this, 5000);
            } else {
                lb_status = true;
                lb_item.setVisibility(View.INVISIBLE);
                handler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Index of the next banner item to show; it wraps back to 0 in setLbView.
     */
    private int lb_Index = 0;
    private boolean lb_status = true;

    /**
     * Shows the item at lb_Index and moves on; with three items it shows 0, 1, 2 and then resets
     * to 0. An empty text or image keeps what was shown before.
     */
    private void setLbView() {

        if(Consts.Lblist.size()==lb_Index)
        {
            lb_Index=0;
        }

        String img = Consts.Lblist.get(lb_Index).img;
        String ct = Consts.Lblist.get(lb_Index).content;

        if(ct!=null&&!ct.equals("")){
            lb_content.setText(ct);
        }

        if(img!=null&&!img.equals("")){

            x.image().bind(lb_img, img,options);
        }

        lb_Index++;
    }


    /**
     * Opens the release build of a mini program at its open page with Type=2 through the messaging
     * SDK.
     */
    private void To_xcx()
    {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINIPROGRAM_ID"; // 填小程序原始id
        req.path = "/pages/open/open?Type=2";                  //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxapi.sendReq(req);
    }

    /**
     * Shows the ad only when it has loaded; an ad already shown or expired gives a toast and
     * returns. When nothing is loaded yet, a new load starts and the user is asked to retry.
     */
    private void ShowVideoAd()
    {
        if(mIsLoaded&&mRewardVideoAD!=null)
        {
            VideoAdValidity validity = mRewardVideoAD.checkValidity();
            switch (validity) {
                case SHOWED:

                    Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！",
                            Toast.LENGTH_LONG).show();

                    return;
                case OVERDUE:

                    Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！",
                            Toast.LENGTH_LONG).show();

                    return;
                case NONE_CACHE:

                    Toast.makeText(this, "广告素材未缓存成功",
                            Toast.LENGTH_LONG).show();
                case VALID:

                    break;

                default:
                    return;
            }

            mRewardVideoAD.showAD(this);
        }
        else{

            LoadRewardVideo();
            Toast.makeText(this,"成功加载广告后再进行广告展示！",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the ad object on every call, muted, and clears both flags; onAdLoaded and
     * onVideoCached set them again.
     */
    private void LoadRewardVideo()
    {
        String AdId = "YOUR_AD_POSITION_ID";
        initAdManager(AdId);
        mRewardVideoAD.setVolumeOn(false);
        mRewardVideoAD.loadAD();

        mIsLoaded = false;
        mIsCached = false;
    }


    /**
     * Destroys the previous ad before creating the new one, so only one is alive at a time.
     */
    private void initAdManager(String adid) {

        if(mRewardVideoAD!=null)
        {
            mRewardVideoAD.destroy();
        }

        mRewardVideoAD = new ExpressRewardVideoAD(this, adid, new ExpressRewardVideoAdListener() {
            @Override
            public void onAdLoaded() {

                mIsLoaded = true;//广告加载完毕标志，可用于展示广告
            }

            @Override
            public void onVideoCached() {

                mIsCached = true;//缓存完毕标志
            }

            // The reward callback and the video-complete callback both count as finished viewing.
            @Override
            public void onReward(Map<String, Object> map) {
                map.get("transId");//服务器发放奖励时带上的透传参数
                Complete_Tf=true;
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onVideoComplete() {
                //激励视频播放完毕时回调
                Complete_Tf=true;

            }

            // Each close starts loading the next ad. A finished video with VideoAdType 1 requests
            // a type 3 challenge; a video closed early only shows the failure toast.
            @Override
            public void onClose() {
                //广告视频页面关闭时回调
                LoadRewardVideo();

                if(Complete_Tf)
                {
                    Complete_Tf=false;
                    if(VideoAdType==1)
                    {
                        CAType=3;
                        UpChallengeApply(3);
                        Toast.makeText(MainActivity.this, "免费获取挑战机会成功", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(MainActivity.this, "免费获取挑战机会失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onShow() {
                //视频素材开始播放时回调
            }

            @Override
            public void onExpose() {
                //激励视频广告页面展示回调
            }

            @Override
            public void onError(AdError adError) {
                //视频出现错误时回调
            }
        });
    }


    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, the broadcast the system sends when it closes
     * system dialogs, for example when Home is pressed.
     */
    private void registerHomeKeyReceiver(Context context) {
        innerRecevier = new InnerRecevier();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(innerRecevier, homeFilter);
    }
    /**
     * Null whenever no receiver is registered, so unregistering a second time does nothing.
     */
    private InnerRecevier innerRecevier = null;
    private void unregisterHomeKeyReceiver(Context context) {
        if (null != innerRecevier) {
            context.unregisterReceiver(innerRecevier);
            innerRecevier = null;
        }
    }
}
