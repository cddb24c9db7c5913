/*
 * Sets up process-wide state once at startup: it initializes xUtils, the ad SDK and the WeChat
 * API, then loads the device code, points, sound and prompt switches and reward data from the
 * gj_idiom preferences into Consts. On the first launch it starts DBSerVice and records db_status
 * so later launches skip it. It also keeps a static list of live activities that BaseActivity adds
 * to and removes from, and exit() finishes them before killing the process.
 */
package idiom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaldeto.service.DBSerVice;
import com.jaldeto.util.DesUtils;
import com.jaldeto.util.MacUtil;
import com.qq.e.comm.managers.GDTADManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 描述 activity 管理器
 */
public final class Application extends android.app.Application {

    private static Application application;
    /**
     * Filled by BaseActivity.onCreate and emptied entry by entry in onDestroy; an activity that
     * never calls removeActivity stays referenced here.
     */
    private static ArrayList<Activity> mActivityList = new ArrayList<Activity>();

    public static File file = null;
    public static DbManager db = null;
    public static DesUtils des = null;

    public static IWXAPI mWxApi;// 微信


    public static SharedPreferences idiom_sharedp;


    @Override
    public void onCreate() {

        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志

        super.onCreate();
        // 初始化广点通SDK
        GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);  //微信
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Consts.VersionCode receives the version name string of this app's own package, not a
        // numeric code.
        Consts.VersionCode = getVersionName();
        //获取设备信息
        idiom_sharedp = getSharedPreferences("gj_idiom", Context.MODE_PRIVATE);
        // The device code is read from preferences first and computed from hardware only when
        // missing or empty, so later launches reuse the stored value.
        String macCode = idiom_sharedp.getString("idiom_mac","");
        if(macCode==null || macCode.equals("")){
            //无
            macCode = MacUtil.getMacFromHardware(this);

            SharedPreferences.Editor edit = idiom_sharedp.edit();
            edit.putString("idiom_mac",macCode);
            edit.commit();

            Consts.MacCode = macCode;
        }else{
            Consts.MacCode = macCode;
        }
        // On a fresh install these defaults apply: 0 points, tip sounds, background music and
        // prompts on, and no reward count or time.
        Consts.Points = idiom_sharedp.getInt("idiom_points", 0);
        Consts.sound_tips_tf = idiom_sharedp.getBoolean("idiom_sound_tips", true);
        Consts.sound_bg_tf = idiom_sharedp.getBoolean("idiom_sound_bg", true);
        Consts.prompt_tf = idiom_sharedp.getBoolean("idiom_prompt_tf", true);
        Consts.Reward_num = idiom_sharedp.getInt("idiom_rewardnum", 0);
        Consts.RewardTime = idiom_sharedp.getLong("idiom_rewardtime", 0);

        // db_status is a once-only flag: when it is 0 or absent, DBSerVice is started and the flag
        // is set to 1 at once, so later launches never start it again even if that run did not
        // finish.
        if(idiom_sharedp.getInt("db_status",0)==0){
            Intent it=new Intent(Application.this, DBSerVice.class);
            startService(it);

            SharedPreferences.Editor edit = idiom_sharedp.edit();
            edit.putInt("db_status",1);
            edit.commit();
        }

        try {
            // If construction throws, the exception is only printed and des keeps its null value.
            des = new DesUtils("YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }


        //广告开关
        long ctime = System.currentTimeMillis();
        // Each ad switch ends true only when its Consts value is already true and the current time
        // is past the fixed threshold; otherwise it is forced false, so these lines can turn ads
        // off but never on.
        if(ctime>1622217600000l && Consts.AD_A_TF){
            Consts.AD_A_TF = true;
        }else{
            Consts.AD_A_TF = false;
        }

        //Boss广告开关
        if(ctime>1622217600000l && Consts.AD_BS_TF){
            Consts.AD_BS_TF = true;
        }else{
            Consts.AD_BS_TF = false;
        }

        // The instance is stored last, so getInstance() returns null until onCreate has reached
        // this point.
        application = this;
    }

    public static Application getInstance() {
        return application;
    }

    public static void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * finish() only asks each activity to close, and killProcess follows straight after on this
     * process's own pid.
     */
    public static void exit() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());// 退出应用
    }

    /**
     * Returns the live shared list itself, so a caller that changes it changes what exit() will
     * finish.
     */
    public static ArrayList<Activity> getActivityList() {
        return mActivityList;
    }

    /**
     * 获得当前版本名称
     *
     * @return
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

}
