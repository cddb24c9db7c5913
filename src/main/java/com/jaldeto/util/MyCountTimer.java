/*
 * Runs a countdown on a TextView that is disabled while the timer ticks. The first three ticks
 * show "3", "2" and "1", each with a sound, a fade-in and a grow animation. Later ticks change
 * only the enabled state. On finish the text is cleared, the view is enabled again and the sound
 * pool is released. Sounds play only while Consts.sound_tips_tf is set, and the two-argument
 * constructor runs for 31000 ms with 750 ms ticks.
 */
package com.jaldeto.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

import idiom.Consts;

public class MyCountTimer extends CountDownTimer {
    /**
     * Default total run time in milliseconds; at 750 ms per tick the digits use only the first
     * three ticks.
     */
    public static final int TIME_COUNT = 31000;
    private String endStrRid;
    /**
     * Digits still to show: it goes 3, 2, 1, then stays at 0 for the rest of the run.
     */
    private int Count = 3;
    private TextView btn;
    private SoundPool soundPool;
    private Context mContext;
    private int soundID_01, soundID_02;

    public MyCountTimer(Context context, long millisInFuture, long countDownInterval, TextView btn, String endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
        this.mContext = context;
        initSound();
    }

    public MyCountTimer(TextView btn, String endStrRid) {
        // Ties the tick period to the 750 ms animation length, so each digit animates for one full
        // tick.
        super(TIME_COUNT, 750);
        this.btn = btn;
        this.endStrRid = endStrRid;
        this.mContext = btn.getContext();
        initSound();
    }

    private void initSound() {
        // Above API 21 the builder is used; otherwise the legacy constructor allows up to 4
        // streams on the system stream with quality 0.
        if (Build.VERSION.SDK_INT > 21) {
            soundPool = new SoundPool.Builder().build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        }
        // Both sounds are loaded once here, so playSound only plays the IDs returned by these two
        // loads.
        soundID_01 = soundPool.load(mContext, R.raw.read123, 1);
        soundID_02 = soundPool.load(mContext, R.raw.readygo,1);
    }

    private void playSound(int soundID) {
        if (Consts.sound_tips_tf) {
            // Plays at left volume 0.1 and right volume 0.5, priority 0, no loop, normal rate.
            soundPool.play(soundID, 0.1f, 0.5f, 0, 0, 1);
        }
    }

    @Override
    public void onFinish() {
        // Clears the last digit and lets the button be pressed again.
        btn.setText("");
        btn.setEnabled(true);
        soundPool.release();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setEnabled(false);
        // Trace: Count 3 shows "3" with soundID_01 and becomes 2; at 2 it shows "2"; at 1 it shows
        // "1" with soundID_02 and becomes 0.
        if (Count > 0) {
            if (Count == 1) {
                btn.setText("1");
                playSound(soundID_02);
            } else if (Count > 1) {
                playSound(soundID_01);
                btn.setText("" + Count);
            }
        }

        if (Count > 0) {
            Count--;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(750);
            btn.startAnimation(alphaAnimation);
            // Grows from zero to 2.5 times the view's size around its centre, over the same 750 ms
            // as the fade.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 2.5f, 0, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(750);
            btn.startAnimation(scaleAnimation);
        }
    }
}
