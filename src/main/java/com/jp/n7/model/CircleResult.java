/*
 * Holds one reply of an interface call: a state string, an error message and a list of CircleData
 * entries, each field with a getter and setter pair.
 */
package com.jp.n7.model;

import java.util.List;

import zuo.biao.library.base.BaseModel;

/***接口返回
 *
 *
 */
public class CircleResult extends BaseModel {

    private String State;

    private String ErrMsg;

    private List<CircleData> Data;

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

    public List<CircleData> getData() {
        return Data;
    }

    public void setData(List<CircleData> data) {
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
