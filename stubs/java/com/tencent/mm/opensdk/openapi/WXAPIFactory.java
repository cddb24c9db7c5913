// Stand-in for the WeChat OpenSDK's WXAPIFactory and its IWXAPI, which talk to the WeChat app: it answers a login with a fresh auth code and a payment unpaid (payResult) to <package>.wxapi.WXEntryActivity, and hands shares and mini-program requests to package com.tencent.mm.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    /**
     * Error code that every stubbed payment answers with. It starts as ERR_USER_CANCEL (-2), so
     * payments fail unless this field is changed, while the real SDK passes on the WeChat app's
     * result.
     */
    public static int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean check) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private static final String TYPE = "type";
        private static final String ERR_CODE = "errCode";
        private static final String TRANSACTION = "transaction";
        private static final String CODE = "code";
        private static final String STATE = "state";
        private static final String PREPAY_ID = "prepayId";
        private static final String EXT_DATA = "extData";
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true here, whatever the app id, and nothing is registered with WeChat.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent;
            // Login and payment never reach WeChat in this stub. The answer is made up at once (a
            // login is always ERR_OK with a random code) and sent straight to the app's own
            // WXEntryActivity.
            if (req instanceof SendAuth.Req || req instanceof PayReq) {
                String pkg = context.getPackageName();
                intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .putExtra(TYPE, req.getType()).putExtra(TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                            .putExtra(CODE, UUID.randomUUID().toString().replace("-", ""))
                            .putExtra(STATE, ((SendAuth.Req) req).state);
                } else {
                    intent.putExtra(ERR_CODE, payResult)
                            .putExtra(PREPAY_ID, ((PayReq) req).prepayId)
                            .putExtra(EXT_DATA, ((PayReq) req).extData);
                }
            } else if (req instanceof SendMessageToWX.Req) {
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm")
                        .putExtra(Intent.EXTRA_TEXT, ((WXTextObject) ((SendMessageToWX.Req) req).message.mediaObject).text);
            } else if (req instanceof WXLaunchMiniProgram.Req) {
                WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) req;
                Uri uri = new Uri.Builder().scheme("weixin").authority("miniprogram")
                        .appendQueryParameter("userName", mini.userName)
                        .appendQueryParameter("path", mini.path).build();
                intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.tencent.mm");
            } else {
                return false;
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra(TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    auth.state = intent.getStringExtra(STATE);
                    resp = auth;
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    PayResp pay = new PayResp();
                    pay.prepayId = intent.getStringExtra(PREPAY_ID);
                    pay.extData = intent.getStringExtra(EXT_DATA);
                    resp = pay;
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
