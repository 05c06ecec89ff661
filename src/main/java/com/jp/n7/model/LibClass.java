/*
 * Holds one category node that can nest: besides its ID, parent reference, category, icon and
 * title, it keeps a depth, a child count and a list of child nodes of its own type, so a whole
 * tree is reached by following SubClass lists downward.
 */
package com.jp.n7.model;

import java.util.List;

import zuo.biao.library.base.BaseModel;

/**
 * 知识库分类
 */

public class LibClass extends BaseModel {
    private String ClassID;
    private String SuperClass;
    private String ClassCatg;
    private String ImageIcon;
    private String Title;
    /**
     * Depth and SubCnt are ints and start at 0; nothing here ties SubCnt to the size of SubClass,
     * so the two can differ.
     */
    private int Depth;
    private int SubCnt;
    /**
     * Stays null unless setSubClass is called.
     */
    private List<LibClass> SubClass;

    /**
     * Returns false whatever the fields hold.
     */
    @Override
    public boolean isCorrect() {
        return false;
    }

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public String getSuperClass() {
        return SuperClass;
    }

    public void setSuperClass(String superClass) {
        SuperClass = superClass;
    }

    public String getClassCatg() {
        return ClassCatg;
    }

    public void setClassCatg(String classCatg) {
        ClassCatg = classCatg;
    }

    public String getImageIcon() {
        return ImageIcon;
    }

    public void setImageIcon(String imageIcon) {
        ImageIcon = imageIcon;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getDepth() {
        return Depth;
    }

    public void setDepth(int depth) {
        Depth = depth;
    }

    public int getSubCnt() {
        return SubCnt;
    }

    public void setSubCnt(int subCnt) {
        SubCnt = subCnt;
    }

    public List<LibClass> getSubClass() {
        return SubClass;
    }

    public void setSubClass(List<LibClass> subClass) {
        SubClass = subClass;
    }
}
