/*
 * Static helpers shared by screens: request header values from Consts and the shared preferences,
 * a time-gated switch, the points setter, WeChat text sharing, and search-text cleanup.
 */
package com.jaldeto.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import idiom.Application;
import idiom.Consts;

public class Utils {

    /**
     * 请求头: 1 设备码(S_Token), 2 登录状态(TokenType), 3 用户登录token(U_Token)
     */
    public static String getToken(int type) {
        if (type == 1) {
            return Consts.MacCode;
        } else if (type == 2) {
            return Consts.tf_login ? "1" : "0";
        }
        // Any type other than 1 or 2 lands here, giving the stored login token when logged in and
        // an empty string otherwise.
        return Consts.tf_login ? Application.idiom_sharedp.getString("logintoken", "") : "";
    }

    /**
     * 排行榜入口开关,与广告开关同一日期
     */
    public static int getRankIngStatus() {
        // Compares the current epoch milliseconds with a fixed instant, so the value turns to 1 by
        // itself once that instant passes.
        return System.currentTimeMillis() > 1622217600000L ? 1 : 0;
    }

    /**
     * 保存金币数
     */
    public static synchronized void SavePoints(int points) {
        // Updates both in-memory copies and the stored value under one lock, so concurrent callers
        // can't interleave them.
        Consts.Points = points;
        Consts.wxuser.points = points;
        Application.idiom_sharedp.edit().putInt("idiom_points", points).commit();
    }

    /**
     * 分享文字到微信: 1 朋友圈, 2 好友
     */
    public static void ToShare(Context context, String text, int type) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        // Any type other than 1 sends to a chat.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!Application.mWxApi.sendReq(req)) {
            ToastUtil.showMessage(context, "分享失败，请先安装微信");
        }
    }

    /**
     * 清理搜索内容: 去掉空白、%、_ 和引号
     */
    public static String setSrule(String content) {
        // e.g. " 画蛇_添%足 " becomes "画蛇添足"; U+3000 is the full-width space, which \s does not match
        // by default.
        return content.replaceAll("[\\s\\u3000%_'\"]", "");
    }
}
