/*
 * Wraps the reply of the question-and-answer call: a state string, an error message and a list of
 * QaData items, each field with a getter and setter.
 */
package com.jp.n7.model;

import java.util.List;

import zuo.biao.library.base.BaseModel;

/***
 *
 * 问答接口返回
 */
public class QAResult extends BaseModel{

    private String State;

    private String ErrMsg;

    private List<QaData> Data;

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

    public List<QaData> getData() {
        return Data;
    }

    public void setData(List<QaData> data) {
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
