/*
 * Two small JSON helpers: one reads a single top-level field as a string with org.json, and the
 * other serialises any object with fastjson.
 */
package com.jp.n7.util;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**取 json 对象中 key 的值，没有或解析失败返回 null
     */
    public static String getValue(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            // With a null fallback, a missing key gives null. A non-string value, such as a
            // number, comes back as its text.
            return new JSONObject(json).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
