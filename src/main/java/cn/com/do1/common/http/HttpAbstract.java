package cn.com.do1.common.http;

import android.os.Handler;
import android.os.Message;

import cn.com.do1.common.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpAbstract implements HttpInterface {
	private int timeout = 180 * 1000; // 超时时间
	private String charset = "utf-8"; // 编码
	private byte[] postBytes = null; // 请求数据
	private boolean useCache = false; // 是否使用缓存
	private String postData = "";// 提交数据
	private int pageNo;// 页号
	private int pageCount;// 记录数
	private String sessionId;
	/**
	 * HttpEngine is AsyncTask
	 * HttpEngine是一个异步Task
	 */
	private HttpEngine httpEngine;

	/**
	 * 实时网络流量
	 */
	public static long flow = 0;

	/**
	 * 数据AsyncCache
	 */
	private static Map<String, String> cache = new HashMap<String, String>();

	public static void clearCache() {
		cache.clear();
	}

	public byte[] getRequestData() {
		return postBytes;
	}

	/**
	 * 设置编码
	 * 
	 * @param encode
	 *            编码
	 */
	public void setEncoding(String encode) {
		this.charset = encode;
	}

	@Override
	public void setPostData(String postData) {
		this.postData = postData;
	}

	@Override
	public String getPostData() {
		return postData;
	}

	/**
	 * 设置页号
	 * 
	 * @param pageNo
	 * @return void
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * 设置记录数
	 * 
	 * @param pageCount
	 * @return void
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * 获取页号
	 * 
	 * @return
	 * @return int
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * 获取记录数
	 * 
	 * @return
	 * @return int
	 */
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void httpResponse(int errorCode, HttpURLConnection httpURLConnection, byte[] responseBytes, int bytesSize,
			boolean cryptographic, boolean responseFinish) {
		Message msg = new Message();
		int requestId = 0;
		if (httpURLConnection != null) {
			// The request id is taken from the last query pair, which doRequest always appends as
			// requestId=N; a query whose last pair has no '=' or a non-number value throws here.
			String queryPairs[] = httpURLConnection.getURL().getQuery().split("&");
			String idPair[] = queryPairs[queryPairs.length - 1].split("=");
			requestId = Integer.parseInt(idPair[1]);
			msg.what = requestId;
		}

		// Only status 200 counts as success; any other code, or a missing connection, goes to the
		// failure handler with a fixed message.
		if (httpURLConnection != null && errorCode == HttpURLConnection.HTTP_OK) {
			try {
				String responseEncodedData = new String(responseBytes, 0, bytesSize, charset);
				setSessionId(httpURLConnection);

				msg.obj = responseEncodedData;
				successHandler.sendMessage(msg);
				// The counter is shared by all instances, so it is updated under the class lock.
				synchronized (HttpAbstract.class) {
					if (responseBytes != null) {
						flow += responseBytes.length;
					}
				}
				// The cache key is the full URL including the appended requestId, so a later
				// lookup only hits when the action id matches too.
				if (useCache) {
					String path = httpURLConnection.getURL().toString();
					cache.put(path, responseEncodedData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "网络连接错误或服务器没有响应!";
				failureHandler.sendMessage(msg);
			}

		} else {
			msg.obj = "网络连接错误或服务器没有响应!";
			failureHandler.sendMessage(msg);
		}

	}

	/**
	 * 默认文本编码为utf-8，结果为字符串
	 * 
	 * @param actionId
	 *            请求号
	 * @param urlFormat
	 *            地址
	 * @param params
	 *            参数
	 */
	public void doGetRequest(int actionId, String urlFormat, Object... params) {
		doRequest(actionId, urlFormat, HttpEngine.Method.GET, null, params);
	}

	/**
	 * 默认文本编码为utf-8，结果为字符串
	 * 
	 * @param actionId
	 *            请求号
	 * @param headPropertys
	 *            自定义httphead
	 * @param urlFormat
	 *            地址
	 * @param params
	 *            参数
	 */
	public void doGetRequest(int actionId, Map<String, String> headPropertys, String urlFormat, Object... params) {
		doRequest(actionId, urlFormat, HttpEngine.Method.GET, headPropertys, params);
	}

	/**
	 * 默认文本编码为utf-8，结果为字符串
	 * 
	 * @param actionId
	 *            请求号
	 * @param urlFormat
	 *            地址url
	 * @param params
	 *            参数
	 */
	public void doPostRequest(int actionId, String urlFormat, Object... params) {
		doRequest(actionId, urlFormat, HttpEngine.Method.POST, null, params);
	}

	/**
	 * 默认文本编码为utf-8，结果为字符串
	 * 
	 * @param actionId
	 *            请求号
	 * @param headPropertys
	 *            自定义http头
	 * @param params
	 *            require http://localhost/test.phpss=ss&password=ps&ac=100&pageNo=1
	 */
	public void doPostRequest(int actionId, Map<String, String> headPropertys, String urlFormat, Object... params) {
		doRequest(actionId, urlFormat, HttpEngine.Method.POST, headPropertys, params);
	}

	/**
	 * 默认文本编码为utf-8，结果为字符串
	 * 
	 * @param actionId
	 *            请求号
	 * @param headPropertys
	 *            自定义http头
	 * @param params
	 *            require http://localhost/test.phpss=ss&password=ps&ac=100&pageNo=1
	 */
	public void doRequest(int actionId, String urlFormat, HttpEngine.Method method, Map<String, String> headPropertys,
			Object... params) {
		// 编码处理: a copy is encoded, so a caller that keeps its params for later pages sends them
		// encoded once each time.
		if (charset != null && params != null) {
			params = params.clone();
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof String) {
					try {
						params[i] = URLEncoder.encode(params[i].toString(), charset);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 参数转移
		String url = String.format(urlFormat, params);
		doRequest(url, actionId, method, headPropertys);
	}

	/**
	 * 请求处理
	 * 
	 * @param urlStr
	 *            require http://localhost/test.phpss=ss&password=ps&ac=100&pageNo=1
	 */
	@Deprecated
	public void doGetRequest(String urlStr, int actionId) {
		doRequest(urlStr, actionId, HttpEngine.Method.GET, null);
	}

	@Deprecated
	public void doGetRequest(String urlStr, int actionId, Map<String, String> headPropertys) {
		doRequest(urlStr, actionId, HttpEngine.Method.GET, headPropertys);
	}

	/**
	 * 
	 * @param urlStr
	 *            网络地址
	 * @param actionId
	 *            请求号
	 */
	@Deprecated
	public void doPostRequest(String urlStr, int actionId) {
		doRequest(urlStr, actionId, HttpEngine.Method.POST, null);
	}

	@Deprecated
	public void doPostRequest(String urlStr, int actionId, Map<String, String> headPropertys) {
		doRequest(urlStr, actionId, HttpEngine.Method.POST, headPropertys);
	}

	/**
	 * 
	 * @param urlStr
	 *            网络地址
	 * @param actionId
	 *            请求号
	 */
	public void doRequest(String urlStr, int actionId, HttpEngine.Method method, Map<String, String> headPropertys) {
		android.util.Log.e("HttpAbstract", "url:[" + urlStr + "]");

		// Cleared each time so a GET never reuses body bytes left from an earlier POST.
		postBytes = null;
		// For POST the query part becomes the body and the URL keeps only requestId, e.g. a?x=1
		// with id 5 gives body x=1 and URL a?requestId=5.
		if (urlStr.split("\\?").length > 1) {
			if (method.equals(HttpEngine.Method.POST)) {
				postBytes = urlStr.split("\\?")[1].getBytes(); // 取得请求数据
				urlStr = urlStr.split("\\?")[0] + "?requestId=" + actionId; // 重朔url
			} else {
				urlStr = urlStr + "&requestId=" + actionId; // 重朔url
			}
		} else {
			urlStr = urlStr + "?requestId=" + actionId; // 重朔url
		}

		// Whitespace is turned into %20 in the URL sent, which is also the form a cached reply is
		// stored under.
		urlStr = urlStr.replaceAll("\\s", "%20");
		// Cache hits return synchronously without calling requestBefore or starting an engine.
		if (useCache && method.equals(HttpEngine.Method.GET) && cache.containsKey(urlStr)) {
			String data = cache.get(urlStr);
			if (data != null) {
				success(data, actionId);
				return;
			}
		}
		// Each request gets a new engine, so cancel only affects the most recent one.
		httpEngine = new HttpEngine(this);
		requestBefore(actionId);
		httpEngine.setMethod(method);
		if (headPropertys != null) {
			for (String key : headPropertys.keySet()) {
				httpEngine.addRequestHead(key, headPropertys.get(key));
			}
		}
		httpEngine.setTimeout(timeout);
		httpEngine.setUrl(urlStr);
		System.err.println("url>>>>" + urlStr);
		httpEngine.request();
	}

	/**
	 * 
	 * 取消任务
	 * 
	 */
	public void cancel() {
		if (httpEngine != null) {
			httpEngine.cancel();
		}
	}

	/**
	 * 获取session
	 */
	public void setSessionId(HttpURLConnection httpURLConnection) {
		StringBuffer sessionId = new StringBuffer();
		// Header index 0 is the status line, so scanning starts at 1 and stops at the first
		// missing key.
		for (int i = 1; true; i++) {
			String header = httpURLConnection.getHeaderFieldKey(i);
			if (header == null)
				break;
			if (header.equalsIgnoreCase("set-cookie")) {
				String cookie = httpURLConnection.getHeaderField(i);
				// Only the name=value part of each cookie is kept, joined as a=1;b=2;.
				int end = cookie.indexOf(";");
				if (end >= 0) {
					cookie = cookie.substring(0, end);
				}
				sessionId.append(cookie + ";");
			}
		}
		// The session stays until a reply brings a new cookie.
		if (sessionId.length() > 0) {
			this.sessionId = sessionId.toString();
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/***
	 * 请求前 requestId 请求号
	 * 
	 * @param requestId
	 */
	protected abstract void requestBefore(int requestId);

	/**
	 * 请求成功 data 返回字符串 requestId 请求号
	 */
	public abstract void success(String data, int requestId);

	/**
	 * 请求失败 data 返回失败信息 requestId 请求号
	 */
	public abstract void failure(String data, int requestId);

	/**
	 * 下载中 fileSize文件大小 loadSize已下载大小
	 */
	@Override
	public void loading(int fileSize, int loadedSize) {
		Message msg = new Message();
		msg.arg1 = fileSize;
		msg.arg2 = loadedSize;
		loadingHandler.sendMessage(msg);
	}

	/**
	 * 下载中，显示进度 fileSize文件大小 loadSize已下载大小
	 */
	public abstract void downloading(int fileSize, int loadedSize);

	/**
	 * Handlers are created with the constructing thread's looper, so instances must be built on a
	 * thread that has one, such as the main thread.
	 */
	protected Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(msg.obj.toString());
			success(msg.obj.toString(), msg.what);
		}
	};

	protected Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			failure(msg.obj.toString(), msg.what);
		}
	};

	protected Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downloading(msg.arg1, msg.arg2);
		}
	};
}
