/*
 * Holds app-wide state behind a static instance that onCreate sets: the login fields, the last
 * located city and lazily built device info. getUrlParams builds signed URLs from the login
 * fields. It first strips any uid, ts and pwd parameters through removeUrlParams, so signing an
 * already signed URL does not repeat them. Being logged in means only that uid is non-empty, and
 * logout clears all three login fields. Startup also loads a bundled font and records the screen
 * size in Conf.
 */
package com.jp.n7.application;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;

import com.jp.n7.model.BdAddress;
import com.jp.n7.model.DeviceInfo;

import java.util.UUID;

import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.util.MD5Util;

/**应用：登录状态、定位结果、设备信息
 */
public class JPApplication extends BaseApplication {

    private static final String LOGIN_SALT = "LOGIN_SALT_PLACEHOLDER";

    private static JPApplication instance;

    public static Typeface TypeFacePingFang;

    private String uid = "";
    private String pwd = "";
    private String ts = "";
    private BdAddress address = new BdAddress();
    private DeviceInfo deviceInfo;

    public static JPApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // instance is set before super.onCreate, so code the base class runs during startup can
        // already reach getInstance.
        instance = this;
        super.onCreate();
        TypeFacePingFang = Typeface.createFromAsset(getAssets(), "fonts/PingFangSC-Regular.ttf");
        Conf.screenWidth = getResources().getDisplayMetrics().widthPixels;
        Conf.screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public String getUid() {
        // A null uid reads as empty, so isLogin and URL building never see null.
        return uid == null ? "" : uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public boolean isLogin() {
        return !getUid().equals("");
    }

    public void logout() {
        uid = "";
        pwd = "";
        ts = "";
    }

    /**给 url 加上登录参数 uid、ts 和签名 pwd=MD5(uid+密码+盐+ts)，已有的先去掉
     */
    public String getUrlParams(String url) {
        if (url == null) {
            return "";
        }
        // Example: "a?uid=1&x=2" is first reduced to "a?x=2", then becomes
        // "a?x=2&uid=…&ts=…&pwd=…". The MD5 input uses the raw values, while uid and ts in the
        // query are URI-encoded.
        url = removeUrlParams(url);
        return url + (url.contains("?") ? "&" : "?") + "uid=" + Uri.encode(getUid()) + "&ts=" + Uri.encode(ts)
                + "&pwd=" + MD5Util.MD5(getUid() + pwd + LOGIN_SALT + ts);
    }

    /**url 是否在本应用服务器（server_url）的主机上；只有这些页面在应用内打开、带登录参数
     */
    public boolean isAppUrl(String url) {
        // A null URL or a URL without a host is never an app URL; hosts are compared ignoring
        // case.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(getString(com.jp.n7.R.string.server_url)).getHost());
    }

    /**去掉 getUrlParams 加的参数
     */
    public String removeUrlParams(String url) {
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q));
        // The first kept parameter gets "?" and later ones "&"; if none are kept the result has no
        // "?", so "p?uid=1&ts=2" becomes "p".
        char sep = '?';
        for (String p : url.substring(q + 1).split("&")) {
            // Only the text before the first "=" is compared. So "uid=5" and a bare "uid" are
            // dropped while "uidx=5" is kept, and empty pieces from "&&" are dropped too.
            String name = p.split("=", 2)[0];
            if (p.isEmpty() || name.equals("uid") || name.equals("ts") || name.equals("pwd")) {
                continue;
            }
            sb.append(sep).append(p);
            sep = '&';
        }
        return sb.toString();
    }

    public BdAddress getAddress() {
        return address;
    }

    public void setAddress(BdAddress address) {
        this.address = address;
    }

    public DeviceInfo getDeviceInfo() {
        // Built once per process. The guid is stored in the "device" preferences, so it stays the
        // same across launches until the app data is cleared.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
            String guid = sp.getString("guid", null);
            if (guid == null) {
                guid = UUID.randomUUID().toString();
                sp.edit().putString("guid", guid).apply();
            }
            deviceInfo.setGuid(guid);
            deviceInfo.setUserPhoneName(Build.MODEL);
            deviceInfo.setPhoneVersion(Build.VERSION.RELEASE);
            // If the package lookup fails, the version stays unset and the rest of the info is
            // still returned.
            try {
                deviceInfo.setAppCurVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return deviceInfo;
    }
}
