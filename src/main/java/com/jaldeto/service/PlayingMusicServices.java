/*
 * Keeps at most one looping MediaPlayer for the background track. A type 1 command creates and
 * starts it only if none exists, while type 3 or service destruction stops and frees it; any other
 * type is ignored.
 */
package com.jaldeto.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.jaldeto.xz.admin.R;

/**
 * 背景音乐: type 1 循环播放, 3 停止
 */
public class PlayingMusicServices extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, yields 0 and does nothing.
        int type = intent == null ? 0 : intent.getIntExtra("type", 0);
        if (type == 1 && mediaPlayer == null) {
            // create returns null when the player can't be prepared; then nothing plays, and a
            // later type 1 tries again.
            mediaPlayer = MediaPlayer.create(this, R.raw.music_bg);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        } else if (type == 3) {
            release();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
