// Stand-in for the Tencent GDT ad SDK's ExpressRewardVideoAD: a plain ad service that loads at once, then shows, rewards and closes, reporting on the main thread.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExpressRewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExpressRewardVideoAdListener listener;
    private VideoAdValidity validity = VideoAdValidity.NONE_CACHE;
    private boolean destroyed;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        // Unlike the real SDK, which fetches an ad over the network and may call onError, this
        // stub reports load and cache on the next main-loop turn.
        handler.post(() -> {
            if (destroyed) return;
            validity = VideoAdValidity.VALID;
            listener.onAdLoaded();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        validity = VideoAdValidity.SHOWED;
        handler.post(() -> {
            if (destroyed) return;
            listener.onShow();
            listener.onExpose();
            Map<String, Object> map = new HashMap<>();
            map.put("transId", UUID.randomUUID().toString());
            listener.onReward(map);
            listener.onVideoComplete();
            listener.onClose();
        });
    }

    public VideoAdValidity checkValidity() {
        return validity;
    }

    public void setVolumeOn(boolean volumeOn) {
    }

    public void destroy() {
        destroyed = true;
    }
}
