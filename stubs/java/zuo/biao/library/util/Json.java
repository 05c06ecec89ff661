// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): JSON through fastjson.
package zuo.biao.library.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Json {
	/**解析失败返回 null*/
	public static <T> List<T> parseArray(String json, Class<T> clazz) {
		try {
			return JSON.parseArray(json, clazz);
		} catch (Exception e) {
			Log.e("Json", "parseArray " + e);
			return null;
		}
	}

	public static String toJSONString(Object obj) {
		return JSON.toJSONString(obj);
	}
}
