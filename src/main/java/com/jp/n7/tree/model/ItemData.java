/*
 * Mutable bean for one row of the tree, read by the view holders when a row is bound. treeDepth
 * drives the indentation, text is the label, and expand is flipped in place by a parent row's tap
 * before the listener is told.
 */
package com.jp.n7.tree.model;

import java.util.List;

/**
 * One row of the class tree: type 0 parent, 1 leaf, -1 header.
 */
public class ItemData {
    private String uuid;
    private String classID;
    /**
     * Read by BaseViewHolder.indent: depth 0 gets one 20dp step of left padding, and depth 2 gets
     * three steps.
     */
    private int treeDepth;
    /**
     * Nested rows. Nothing here creates the list, so it stays null until it is set.
     */
    private List<ItemData> children;
    private String classCatg;
    private String text;
    private int type;
    private String superClass;
    private String imageIcon;
    private int subCnt;
    /**
     * ParentViewHolder flips this on each tap before calling the listener. When onExpandChildren
     * or onHideChildren runs, it already holds the new state.
     */
    private boolean expand;

    /**
     * Leaves every field at its default: null references, type 0 (a parent row), depth 0 and
     * expand false.
     */
    public ItemData() {
    }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getClassID() { return classID; }
    public void setClassID(String classID) { this.classID = classID; }
    public int getTreeDepth() { return treeDepth; }
    public void setTreeDepth(int treeDepth) { this.treeDepth = treeDepth; }
    public List<ItemData> getChildren() { return children; }
    public void setChildren(List<ItemData> children) { this.children = children; }
    public String getClassCatg() { return classCatg; }
    public void setClassCatg(String classCatg) { this.classCatg = classCatg; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSuperClass() { return superClass; }
    public void setSuperClass(String superClass) { this.superClass = superClass; }
    public String getImageIcon() { return imageIcon; }
    public void setImageIcon(String imageIcon) { this.imageIcon = imageIcon; }
    public int getSubCnt() { return subCnt; }
    public void setSubCnt(int subCnt) { this.subCnt = subCnt; }
    public boolean isExpand() { return expand; }
    public void setExpand(boolean expand) { this.expand = expand; }
}
