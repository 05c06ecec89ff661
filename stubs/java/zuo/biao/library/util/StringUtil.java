// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): string helpers.
package zuo.biao.library.util;

public class StringUtil {
	public static String getTrimedString(String s) {
		return s == null ? "" : s.trim();
	}

	/**去掉所有空白字符*/
	public static String getNoBlankString(String s) {
		return s == null ? "" : s.replaceAll("\\s+", "");
	}

	public static boolean isNotEmpty(String s, boolean trim) {
		return s != null && (trim ? s.trim() : s).length() > 0;
	}

	/**没有协议头时补上 http://*/
	public static String getCorrectUrl(String url) {
		url = getNoBlankString(url);
		if (url.length() > 0 && !url.contains("://")) {
			url = "http://" + url;
		}
		return url;
	}
}
