/*
 * Wraps a version string and a list of Menu entries. The result counts as valid once the list is
 * present, even if it is empty.
 */
package com.jp.n7.model;

import zuo.biao.library.base.BaseModel;

import java.util.List;

public class MenuData extends BaseModel {

    private String Version;
    private List<Menu> Data;

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public List<Menu> getData() {
        return Data;
    }

    public void setData(List<Menu> data) {
        Data = data;
    }

    @Override
    public boolean isCorrect() {
        return Data != null;
    }
}
