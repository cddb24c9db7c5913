/*
 * Handles the system-dialog close broadcast. Only when its reason extra is homekey and background
 * music is flagged on, it clears that flag and sends PlayingMusicServices a type 3 command to stop
 * playback.
 */
package com.jaldeto.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import idiom.Consts;

/**
 * 按 Home 键时停止背景音乐, 回到应用时 BaseActivity.onRestart 重新播放
 */
public class InnerRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason")) && Consts.cur_sound_bg_tf) {
            Consts.cur_sound_bg_tf = false;
            Intent it = new Intent(context, PlayingMusicServices.class);
            it.putExtra("type", 3);
            context.startService(it);
        }
    }
}
