package com.jp.n7.application;

/**屏幕尺寸（像素），启动时由 JPApplication 填入，MainTabActivity 再按窗口更新
 */
public class Conf {
    /**
     * Stays 0 until JPApplication.onCreate runs.
     */
    public static int screenWidth;
    public static int screenHeight;
}
