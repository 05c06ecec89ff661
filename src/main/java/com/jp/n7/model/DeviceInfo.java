/*
 * Plain holder of device and app details, one private string per detail with a getter and setter
 * each; unlike the result types it does not extend BaseModel.
 */
package com.jp.n7.model;

public class DeviceInfo {
    /**
     * guid, appCurVersion and menuVersion have no initialiser and stay null until their setters
     * run.
     */
    private String guid;

    /**
     * Starts as an empty string rather than null, so reading it before any set gives a non-null
     * value.
     */
    private String userPhoneName="";

    /**
     * Defaults to "ANDROID" until setIphoneType replaces it.
     */
    private String iphoneType = "ANDROID";

    private String phoneVersion = "";

    private String appCurVersion;

    private String menuVersion;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserPhoneName() {
        return userPhoneName;
    }

    public void setUserPhoneName(String userPhoneName) {
        this.userPhoneName = userPhoneName;
    }

    public String getIphoneType() {
        return iphoneType;
    }

    public void setIphoneType(String iphoneType) {
        this.iphoneType = iphoneType;
    }

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public String getAppCurVersion() {
        return appCurVersion;
    }

    public void setAppCurVersion(String appCurVersion) {
        this.appCurVersion = appCurVersion;
    }

    public String getMenuVersion() {
        return menuVersion;
    }

    public void setMenuVersion(String menuVersion) {
        this.menuVersion = menuVersion;
    }
}
