// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): blank check.
package zuo.biao.library.util;

public class StringUtils {
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
