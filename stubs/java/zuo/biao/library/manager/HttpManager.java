// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): HTTP GET/POST over HttpURLConnection on a worker thread, answered on the main thread.
package zuo.biao.library.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpManager {

	public interface OnHttpResponseListener {
		void onHttpResponse(int requestCode, String resultJson, Exception e);
	}

	private static final HttpManager instance = new HttpManager();

	public static HttpManager getInstance() {
		return instance;
	}

	/**参数（可为 null）编码后拼到 url 上*/
	public void get(final Map<String, Object> params, final String url, int requestCode, OnHttpResponseListener listener) {
		request(requestCode, listener, new Call() {
			@Override
			public HttpURLConnection open() throws Exception {
				String query = encode(params);
				String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
				return (HttpURLConnection) new URL(full).openConnection();
			}
		});
	}

	/**表单提交；有 File 类型的值时用 multipart/form-data*/
	public void post(final Map<String, Object> params, final String url, int requestCode, OnHttpResponseListener listener) {
		request(requestCode, listener, new Call() {
			@Override
			public HttpURLConnection open() throws Exception {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				boolean multipart = false;
				if (params != null) {
					for (Object v : params.values()) {
						multipart |= v instanceof File;
					}
				}
				if (!multipart) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(encode(params).getBytes("UTF-8"));
					out.close();
					return conn;
				}
				String boundary = "----zb" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object v = entry.getValue();
					String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
					if (v instanceof File) {
						File file = (File) v;
						out.write((head + "; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						copy(in, out);
						in.close();
					} else {
						out.write((head + "\r\n\r\n" + (v == null ? "" : v)).getBytes("UTF-8"));
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
				return conn;
			}
		});
	}

	private interface Call {
		HttpURLConnection open() throws Exception;
	}

	private void request(final int requestCode, final OnHttpResponseListener listener, final Call call) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Exception error = null;
				try {
					HttpURLConnection conn = call.open();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					copy(in, bytes);
					in.close();
					conn.disconnect();
					body = bytes.toString("UTF-8");
				} catch (Exception e) {
					error = e;
				}
				final String result = body;
				final Exception e = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onHttpResponse(requestCode, result, e);
					}
				});
			}
		}).start();
	}

	private static String encode(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object v = entry.getValue();
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
