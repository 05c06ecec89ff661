// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): request time stamp.
package zuo.biao.library.util;

public class TimeUtil {
	/**当前时间戳（毫秒）*/
	public static String getTS() {
		return String.valueOf(System.currentTimeMillis());
	}
}
