/*
 * Holds one item of three strings, DataID, QText and Atext, each with a getter and setter; it is
 * the element type of the list in QAResult.
 */
package com.jp.n7.model;

import zuo.biao.library.base.BaseModel;

public class QaData extends BaseModel {

    private String DataID;

    private String QText;

    private String Atext;

    public String getDataID() {
        return DataID;
    }

    public void setDataID(String dataID) {
        DataID = dataID;
    }

    public String getQText() {
        return QText;
    }

    public void setQText(String qText) {
        QText = qText;
    }

    public String getAtext() {
        return Atext;
    }

    public void setAtext(String atext) {
        Atext = atext;
    }

    /**
     * Returns false whatever the fields hold.
     */
    @Override
    public boolean isCorrect() {
        return false;
    }
}
