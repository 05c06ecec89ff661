// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): MD5 as 32 lower-case hex digits.
package zuo.biao.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
