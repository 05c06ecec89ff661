/*
 * Builds the parameter map for each server call and passes it to the shared HttpManager. Most
 * calls start from action, which puts the action name, then add their own fields and send a GET to
 * the server_url string resource. getWxPay and uploadLine POST instead. getWxPay sends only data
 * to a URL from the caller. uploadLine sends the caller's map plus file entries to server_url.
 */
package com.jp.n7.util;

import com.jp.n7.R;
import com.jp.n7.application.JPApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.manager.HttpManager.OnHttpResponseListener;

/**所有接口请求，统一走 server_url?action=XXX；结果在主线程回调 listener
 */
public class HttpRequest {

	/**
	 * Looked up from the application's string resources each time a request is made.
	 */
	private static String getUrl() {
		return JPApplication.getInstance().getString(R.string.server_url);
	}

	/**
	 * Returns a new HashMap on every call, so each request adds its fields to its own map.
	 */
	private static Map<String, Object> action(String action) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", action);
		return params;
	}

	/**登录，pwd = MD5(uid+密码+SALT+ts)
	 */
	public static void login(int requestCode, OnHttpResponseListener listener, String uid, String pwd, String ts) {
		// Key names are sent exactly as written, here and below, including the capitalised ClassID
		// and DataID.
		Map<String, Object> params = action("LOGIN");
		params.put("uid", uid);
		params.put("pwd", pwd);
		params.put("ts", ts);
		HttpManager.getInstance().get(params, getUrl(), requestCode, listener);
	}

	/**底部菜单
	 */
	public static void getMenuList(int requestCode, OnHttpResponseListener listener) {
		// No fields beyond the action name.
		HttpManager.getInstance().get(action("GET_MENU"), getUrl(), requestCode, listener);
	}

	/**资料库分类（树）
	 */
	public static void getLibClassList2(int requestCode, OnHttpResponseListener listener) {
		// Like getMenuList, it sends only its action name.
		HttpManager.getInstance().get(action("GET_LIB_CLASS"), getUrl(), requestCode, listener);
	}

	/**资料圈列表，ClassID 为 "MY" 时是我的投稿
	 */
	public static void getCircleListV2(int requestCode, String ClassID, String key, int page
			, String uid, String pwd, String ts, OnHttpResponseListener listener) {
		Map<String, Object> params = action("GET_CIRCLE_LIST_V2");
		params.put("ClassID", ClassID);
		params.put("key", key);
		// page is boxed into the map as an Integer. A null key or ClassID is put as a null value.
		params.put("page", page);
		params.put("uid", uid);
		params.put("pwd", pwd);
		params.put("ts", ts);
		HttpManager.getInstance().get(params, getUrl(), requestCode, listener);
	}

	/**问答列表
	 */
	public static void getQaListV2(int requestCode, String ClassID, String key, int page, OnHttpResponseListener listener) {
		Map<String, Object> params = action("GET_QA_LIST_V2");
		params.put("ClassID", ClassID);
		params.put("key", key);
		params.put("page", page);
		HttpManager.getInstance().get(params, getUrl(), requestCode, listener);
	}

	/**资料圈转发(F1/F2)、下载(D1)记录
	 */
	public static void getLineLogs(int requestCode, String guid, String uid, String type, String DataID, OnHttpResponseListener listener) {
		// Shares logs with getArticleLogs; only the action name differs.
		logs("LINE_LOGS", requestCode, guid, uid, type, DataID, listener);
	}

	/**文章转发记录
	 */
	public static void getArticleLogs(int requestCode, String guid, String uid, String type, String DataID, OnHttpResponseListener listener) {
		logs("ARTICLE_LOGS", requestCode, guid, uid, type, DataID, listener);
	}

	/**
	 * All four values are passed through unchanged under the action the caller names.
	 */
	private static void logs(String action, int requestCode, String guid, String uid, String type, String DataID, OnHttpResponseListener listener) {
		Map<String, Object> params = action(action);
		params.put("guid", guid);
		params.put("uid", uid);
		params.put("type", type);
		params.put("DataID", DataID);
		HttpManager.getInstance().get(params, getUrl(), requestCode, listener);
	}

	/**微信支付下单，把页面给的 data 提交到页面给的 url
	 */
	public static void getWxPay(String url, String data, int requestCode, OnHttpResponseListener listener) {
		// No action entry here. The map holds only data, and the URL comes from the caller rather
		// than server_url.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", data);
		HttpManager.getInstance().post(params, url, requestCode, listener);
	}

	/**投稿，params 已含 action，文件按顺序以 file0、file1… 上传
	 */
	public static void uploadLine(Map<String, Object> params, List<String> filePaths, int requestCode, OnHttpResponseListener listener) {
		// Writes the File entries into the caller's own map, changing it in place. An empty list
		// posts the map unchanged.
		for (int i = 0; i < filePaths.size(); i++) {
			params.put("file" + i, new File(filePaths.get(i)));
		}
		HttpManager.getInstance().post(params, getUrl(), requestCode, listener);
	}
}
