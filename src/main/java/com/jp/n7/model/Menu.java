/*
 * Describes one menu entry as fourteen string fields with paired getters and setters: identity and
 * category, title and link, on and off icons, a page name, settings for a top bar with a title and
 * left and right buttons, and a login flag. No field has a default or a check, so every getter
 * returns exactly what was last set, or null.
 */
package com.jp.n7.model;

import zuo.biao.library.base.BaseModel;

public class Menu extends BaseModel{
    private String MenuID;
    private String MenuCatg;
    private String MenuTitle;
    private String MenuLink;
    private String MenuIconOn;
    private String MenuIconOff;
    private String PageName;
    /**
     * ShowTopBar is held as a string, not a boolean, so callers must compare its text rather than
     * test it directly.
     */
    private String ShowTopBar;
    private String TopTitle;
    /**
     * Each top-bar button has a matching function field: TopLeftBtn goes with TopLeftFunc and
     * TopRightBtn with TopRightFunc; setting one leaves its partner unchanged.
     */
    private String TopLeftBtn;
    private String TopLeftFunc;
    private String TopRightBtn;
    private String TopRightFunc;
    /**
     * NeedLogin is also a string flag, with no default or conversion applied here.
     */
    private String NeedLogin;

    public String getMenuID() {
        return MenuID;
    }

    public void setMenuID(String menuID) {
        MenuID = menuID;
    }

    public String getMenuCatg() {
        return MenuCatg;
    }

    public void setMenuCatg(String menuCatg) {
        MenuCatg = menuCatg;
    }

    public String getMenuTitle() {
        return MenuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        MenuTitle = menuTitle;
    }

    public String getMenuLink() {
        return MenuLink;
    }

    public void setMenuLink(String menuLink) {
        MenuLink = menuLink;
    }

    public String getMenuIconOn() {
        return MenuIconOn;
    }

    public void setMenuIconOn(String menuIconOn) {
        MenuIconOn = menuIconOn;
    }

    public String getMenuIconOff() {
        return MenuIconOff;
    }

    public void setMenuIconOff(String menuIconOff) {
        MenuIconOff = menuIconOff;
    }

    public String getPageName() {
        return PageName;
    }

    public void setPageName(String pageName) {
        PageName = pageName;
    }

    public String getShowTopBar() {
        return ShowTopBar;
    }

    public void setShowTopBar(String showTopBar) {
        ShowTopBar = showTopBar;
    }

    public String getTopTitle() {
        return TopTitle;
    }

    public void setTopTitle(String topTitle) {
        TopTitle = topTitle;
    }

    public String getTopLeftBtn() {
        return TopLeftBtn;
    }

    public void setTopLeftBtn(String topLeftBtn) {
        TopLeftBtn = topLeftBtn;
    }

    public String getTopLeftFunc() {
        return TopLeftFunc;
    }

    public void setTopLeftFunc(String topLeftFunc) {
        TopLeftFunc = topLeftFunc;
    }

    public String getTopRightBtn() {
        return TopRightBtn;
    }

    public void setTopRightBtn(String topRightBtn) {
        TopRightBtn = topRightBtn;
    }

    public String getTopRightFunc() {
        return TopRightFunc;
    }

    public void setTopRightFunc(String topRightFunc) {
        TopRightFunc = topRightFunc;
    }

    public String getNeedLogin() {
        return NeedLogin;
    }

    public void setNeedLogin(String needLogin) {
        NeedLogin = needLogin;
    }

    /**
     * Returns false whatever the fields hold.
     */
    @Override
    public boolean isCorrect() {
        return false;
    }
}
