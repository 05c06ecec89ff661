/*
 * Wraps the reply of the category call: a state string, an error message and a list of LibClass
 * nodes, whose children hang from each node's own SubClass list.
 */
package com.jp.n7.model;

import java.util.List;

import zuo.biao.library.base.BaseModel;

/***
 * 获取知识库分类接口
 */

public class LibClassResult extends BaseModel {

    private String State;

    private String ErrMsg;

    private List<LibClass> Data;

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

    public List<LibClass> getData() {
        return Data;
    }

    public void setData(List<LibClass> data) {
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
