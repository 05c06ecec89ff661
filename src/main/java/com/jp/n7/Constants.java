/*
 * Holds shared constants: share type codes, share mode numbers, an image request code, WeChat app
 * credentials and message keys.
 */
package com.jp.n7;

public class Constants
{
    public static final String SHARE_TYPE_F1 = "F1";//提成
    public static final String SHARE_TYPE_F2 = "F2";//推荐码
    public static final String SHARE_TYPE_D1 = "D1";//分享分红活动
    public static final int SHARE_SINGLE_IMAGE = 0;
	/**
	 * Each share mode is one more than the last, so SHARE_LINK is 1 and SHARE_VIDEO is 2.
	 */
	public static final int SHARE_LINK = SHARE_SINGLE_IMAGE + 1;
	public static final int SHARE_VIDEO = SHARE_LINK + 1;

	public static final int REQUEST_IMAGE = 1001;

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
	public Constants(){

	}
}
