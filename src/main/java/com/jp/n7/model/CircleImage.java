/*
 * Describes one image of an item: a full-size URL, a smaller URL and a display width and height.
 * It is valid once the full-size URL is set.
 */
package com.jp.n7.model;

import zuo.biao.library.base.BaseModel;

public class CircleImage extends BaseModel {

    private String ImageUrl;
    /**
     * May be null or empty; ImageGridAdapter then loads ImageUrl instead.
     */
    private String SmallImageUrl;
    /**
     * The display width and height are 0 until set.
     */
    private int ShowWidth;
    private int ShowHeight;

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getSmallImageUrl() {
        return SmallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        SmallImageUrl = smallImageUrl;
    }

    public int getShowWidth() {
        return ShowWidth;
    }

    public void setShowWidth(int showWidth) {
        ShowWidth = showWidth;
    }

    public int getShowHeight() {
        return ShowHeight;
    }

    public void setShowHeight(int showHeight) {
        ShowHeight = showHeight;
    }

    @Override
    public boolean isCorrect() {
        return ImageUrl != null;
    }
}
