package com.jp.n7.activity;

import com.jp.n7.application.JPApplication;

/**
 * 通用的工具类
 *
 */
public class CommonUtils {

    /**
     * 获取Dimens值（如果Dimens值有单位如dp、pp
     * 用getResources().getDimension(R.dimen.xx)返回的不是px值）
     * @param id  资源ID
     * @return int
     * */
    public static int getPixelById(int id) {
        // getDimensionPixelSize rounds the dimension to whole pixels; requires the application
        // instance to exist already.
        return JPApplication.getInstance().getResources().getDimensionPixelSize(id);
    }

}
