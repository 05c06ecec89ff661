/*
 * Wraps the reply of the menu call as a state string, an error message and a list whose element
 * type is MenuData, not the Menu class.
 */
package com.jp.n7.model;

import java.util.List;

import zuo.biao.library.base.BaseModel;

/***
 *
 * 获取菜单接口返回
 */
public class MenuResult extends BaseModel {

    private String State;

    private String ErrMsg;

    private List<MenuData> Data;

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public void setErrMsg(String errMsg) {
        ErrMsg = errMsg;
    }

    public List<MenuData> getData() {
        return Data;
    }

    public void setData(List<MenuData> data) {
        Data = data;
    }

    /**
     * Returns false whatever the fields hold.
     */
    @Override
    public boolean isCorrect() {
        return false;
    }
}
