/*
 * Base for the app's activities: onCreate registers the activity with Application's list and
 * creates a Handler, toast helper, progress dialog and a SoundPool loaded with six effect sounds;
 * onDestroy unregisters it and releases the pool. Subclasses play effects through playSound with
 * the stored sound ids, which respects the tip-sound switch in Consts. onRestart restarts
 * background music through PlayingMusicServices when the music setting is on but marked as not
 * playing. It also offers helpers for network checks and hiding the system bars.
 */
package idiom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jaldeto.service.PlayingMusicServices;
import com.jaldeto.util.ToastUtil;
import com.jaldeto.xz.admin.R;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Handler mHandler;
    public ToastUtil toastUtil;

    private SoundPool soundPool;    //声音

    public boolean isShowToast = false;
    public CustomProgressDialog mProgressDialog = null;

    public int soundID_click;   //按钮点击
    public int soundID_success; //成功
    public int soundID_faild;   //失败
    public int soundID_small_success;   //收集
    public int soundID_money;   //金币收集
    public int soundID_wrong;   //wrong2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将新创建的活动添加到活动管理器中
        Application.addActivity(this);
        // The null checks keep any Handler, ToastUtil or dialog that a subclass set before calling
        // super.onCreate.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }

        if(mProgressDialog == null){
            mProgressDialog = CustomProgressDialog.createDialog(this);
        }

        // soundPool is created here and onDestroy calls release on it without a null check, so
        // this call must stay in onCreate.
        initSound();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Music restarts only when the user setting is on and cur_sound_bg_tf says it is not
        // playing; setting the flag before starting the service means a second restart sends no
        // extra start.
        if(Consts.sound_bg_tf){
            if(!Consts.cur_sound_bg_tf){
                Consts.cur_sound_bg_tf = true;
                playingmusic(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 将马上销毁的活动从活动管理器中移除
        Application.removeActivity(this);
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 用于显示短时间的toast消息
     *
     * @param message
     */

    public void toastShow(String message) {
        ToastUtil.showMessage(this, message);
    }

    /**
     * 网络连接判断
     *
     * @return
     */
    public boolean CheckNetworkState() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network means no connection, so the method returns false in that case as
        // well.
        if (null != activeNetworkInfo && activeNetworkInfo.isAvailable()) {
            return true;
        }
        return false;
    }


    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        // API 12 to 18 only hide the navigation bar; 19 and later also hide the status bar and use
        // sticky immersive mode so the bars hide again after a swipe; API 11 and below are left
        // unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * 初始化 声音
     */
    private void initSound(){
        // The builder is used only above API 21, so API 21 itself takes the older constructor,
        // which allows up to 4 streams on the system stream.
        if (Build.VERSION.SDK_INT > 21) {
            soundPool = new SoundPool.Builder().build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        }
        // Each load returns the id later passed to play(); loading runs asynchronously, so a sound
        // played right after onCreate may stay silent until its load completes.
        soundID_click = soundPool.load(this, R.raw.click, 1);
        soundID_success = soundPool.load(this, R.raw.success, 1);
        soundID_faild = soundPool.load(this, R.raw.faild, 1);
        soundID_small_success = soundPool.load(this, R.raw.small_success, 1);
        soundID_money = soundPool.load(this, R.raw.money, 1);
        soundID_wrong = soundPool.load(this, R.raw.wrong2, 1);

    }

    /**
     * 播放音频
     * @param mSoundId
     */
    public void playSound(int mSoundId) {
        if(Consts.sound_tips_tf){
            // Left volume 0.1, right 0.5, priority 0, no loop, normal rate; nothing plays while
            // the tip-sound switch is off.
            soundPool.play(mSoundId, 0.1f, 0.5f, 0, 0, 1.0f);
        }
    }


    /**
     * 更新分数
     *
     * @param type
     */
    private void saveSharePreferenceData(int type,int new_num) {
        // Type 1 saves the current Consts.Points and ignores new_num, type 2 saves new_num as the
        // ad count, and any other type commits an empty edit.
        SharedPreferences.Editor edit = Application.idiom_sharedp.edit();
        if(type==1){
            //分数
            edit.putInt("idiom_points",Consts.Points);
        }else if(type==2){
            //广告次数
            edit.putInt("idiom_ad_a_num",new_num);
        }

        edit.commit();
    }


    private void playingmusic(int type){ //1开始
        // The type extra tells the service what to do; onRestart passes 1 to start playback.
        Intent intent = new Intent(BaseActivity.this,PlayingMusicServices.class);
        intent.putExtra("type",type);
        startService(intent);
    }


}
