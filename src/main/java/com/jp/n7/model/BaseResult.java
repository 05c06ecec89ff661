/*
 * Carries a server reply's State and ErrMsg; isCorrect accepts any reply whose State is present,
 * whatever its value.
 */
package com.jp.n7.model;

import zuo.biao.library.base.BaseModel;

public class BaseResult extends BaseModel {

    private String State;
    private String ErrMsg;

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

    @Override
    public boolean isCorrect() {
        return State != null;
    }
}
