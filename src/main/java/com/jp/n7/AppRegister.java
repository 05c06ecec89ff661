/*
 * On each received broadcast, replaces WxUtil's shared WeChat API object with a new one.
 */
package com.jp.n7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jp.n7.util.WxUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 注册app
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WxUtil.api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        // Registers Constants.APP_ID on that newly stored instance.
        WxUtil.api.registerApp(Constants.APP_ID);
    }
}
