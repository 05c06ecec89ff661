/*
 * Plain holder for one listed item: string fields, two counters and a list of CircleImage entries.
 * It counts as valid only when DataID is set.
 */
package com.jp.n7.model;

import zuo.biao.library.base.BaseModel;

import java.util.List;

public class CircleData extends BaseModel {

    private String DataID;
    private String Type;
    private String Title;
    private String CreateTime;
    private String Author;
    private String HeadURL;
    private String LinkUrl;
    private String StatusInfo;
    /**
     * The counters are 0 until set, while the string fields stay null until set.
     */
    private int ForwardQty;
    private int DownQty;
    /**
     * May be null; ImageGridAdapter shows a null list as an empty grid.
     */
    private List<CircleImage> Images;

    public String getDataID() {
        return DataID;
    }

    public void setDataID(String dataID) {
        DataID = dataID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getHeadURL() {
        return HeadURL;
    }

    public void setHeadURL(String headURL) {
        HeadURL = headURL;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getStatusInfo() {
        return StatusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        StatusInfo = statusInfo;
    }

    public int getForwardQty() {
        return ForwardQty;
    }

    public void setForwardQty(int forwardQty) {
        ForwardQty = forwardQty;
    }

    public int getDownQty() {
        return DownQty;
    }

    public void setDownQty(int downQty) {
        DownQty = downQty;
    }

    public List<CircleImage> getImages() {
        return Images;
    }

    public void setImages(List<CircleImage> images) {
        Images = images;
    }

    @Override
    public boolean isCorrect() {
        // Any field other than DataID may still be null in an item that passes this check.
        return DataID != null;
    }
}
