/*
 * Receives results from the WeChat SDK: onCreate hands the launching intent to IWXAPI, which calls
 * back onReq or onResp. A successful login posts its authorization code on the RxBus under
 * "WxLogin", and payment results are posted under a key per outcome. The activity closes after
 * auth, share and payment responses; other response types leave it open.
 */
package com.jp.n7.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jp.n7.RxBus.RxBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api ;

    /**
     * Posts go to the shared singleton bus, so any subscriber to these keys receives them.
     */
    private RxBus rxBus = RxBus.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // The response type tells which kind of request this answers.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // Only ERR_OK posts anything; denied, cancelled and unsupported results are just
                // printed, and any other code reaches finish with nothing posted.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        System.out.println("3");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        System.out.println("2");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        System.out.println("1");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                    	// For the auth command type the SDK delivers a SendAuth.Resp, whose code
                    	// field holds the authorization code.
                    	SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    	if (sendResp != null) {
                    		String code = sendResp.code;
                            rxBus.post("WxLogin", code);
                    	}
                        System.out.println("sendResp = successful");
                        break;
                }
                finish();
                break;

            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                finish();

                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                // Cancelled, error and success are each posted under their own key.
                if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                    rxBus.post("PayCancel", "用户取消支付");
                    finish();
                }else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
                    rxBus.post("PayError", "微信支付异常");
                    finish();
                }else if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                    rxBus.post("PaySuccess", "微信支付成功");
                    finish();
                }
                // Any other payment code, such as ERR_AUTH_DENIED, posts nothing but still closes
                // the activity here.
                finish();
                break;
            default:
                break;
        }
    }
}
