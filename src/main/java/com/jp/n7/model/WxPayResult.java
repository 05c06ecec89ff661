/*
 * Wraps the reply of a payment-order call: a state string, an error message and a single WxPayData
 * object rather than a list, unlike the other result types.
 */
package com.jp.n7.model;

import zuo.biao.library.base.BaseModel;

/***
 *
 * 取微信下单结果
 */

public class WxPayResult extends BaseModel {

    private String State;

    private String ErrMsg;

    private WxPayData Data;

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

    public WxPayData getData() {
        return Data;
    }

    public void setData(WxPayData data) {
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
