/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and hands the outcome to an
 * HttpInterface. Callers set the URL, method, timeout, headers and an optional proxy, then call
 * request(), which sets running and executes the task; doInBackground calls run(). run opens the
 * connection, writes the POST body, reads the whole reply into a buffer and passes it on, or
 * reports any failure as code 405. A result is forwarded only while running is true, so cancel()
 * before it arrives suppresses the callback.
 */
package cn.com.do1.common.http;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Raw AsyncTask types: the params and result are unused, and doInBackground always returns null.
 * AsyncTask lets each instance execute only once, so each engine serves a single request.
 */
public class HttpEngine extends AsyncTask {

	/**
	 * toString yields the verb handed to setRequestMethod.
	 */
	public enum Method {
		GET("GET"), POST("POST");
		private String name;

		Method(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Receives the result, and supplies post data when the engine has none of its own.
	 */
	private HttpInterface httpInterface;
	private Method method = Method.GET; // 请求方式
	private String postData = ""; // 提交数据

	// 请求字节数据
	private byte[] data;

	// 是否运行中
	private boolean running;

	// 超时时间
	private int timeout;

	// 服务器地址
	private String urlStr;

	// 代理地址
	private String proxyAddress;

	// 代理端口
	private int proxyPort;
	// 请求头设置
	private Map<String, String> reqHeadMap;

	/**
	 * 构造方法
	 * 
	 * @param httpInterface
	 */
	public HttpEngine(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	/**
	 * 设置代理
	 * 
	 * @param proxyAddress
	 *            代理地址
	 * @param proxyPort
	 *            代理端口
	 */
	public void setProxy(String proxyAddress, int proxyPort) {
		// The proxy is used only when the address is non-empty.
		this.proxyAddress = proxyAddress;
		this.proxyPort = proxyPort;
	}

	public void setUrl(String urlStr) {
		this.urlStr = urlStr;
	}

	/**
	 * 设置请求方式
	 * 
	 * @param method
	 *            请求方式
	 */
	public void setMethod(Method method) {
		this.method = method;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	/**
	 * 设置重连参数
	 * 
	 * @param timeout
	 *            超时
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 设置请求头
	 * 
	 * @param key
	 * @param value
	 */
	public void addRequestHead(String key, String value) {
		if (reqHeadMap == null) {
			reqHeadMap = new HashMap<String, String>();
		}
		// The first value for a key wins, so adding "A"="1" and then "A"="2" keeps "1".
		if (!reqHeadMap.containsKey(key)) {
			reqHeadMap.put(key, value);
		}
	}

	public void request(byte[] data) {
		this.data = data;
		request();
	}

	// 请求
	public void request() {
		// Set before execute, because run does nothing and httpResponse forwards nothing while
		// running is false.
		running = true;
		execute();
	}

	/**
	 * 结束请求
	 */
	public void cancel() {
		// Clearing running first drops any result still in flight; cancel(true) may also interrupt
		// the background thread.
		running = false;
		super.cancel(true);
	}

	private void disableConnectionReuseIfNecessary() {

		// Turns keep-alive off process-wide on API level 7 or lower.
		if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	// 请求处理
	public void run() {
		HttpURLConnection httpConn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// If the task was cancelled before it started, no connection is made and no callback
			// fires.
			if (running) {
				URL url;
				try {
					url = new URL(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
					// A bad URL is reported as 405 with a null connection; responseFinish true
					// then clears running.
					httpResponse(405, httpConn, null, -1, true);
					return;
				}

				try {
					if (proxyAddress != null && proxyAddress.length() > 0) {
						Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort));
						httpConn = (HttpURLConnection) url.openConnection(proxy);
					} else {
						httpConn = (HttpURLConnection) url.openConnection();
					}
					httpConn.setRequestMethod(method.toString());
					// Output is enabled only for POST, because writing a body needs it.
					httpConn.setDoOutput(method == Method.POST);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					// The same value, in milliseconds, bounds both connecting and each read.
					httpConn.setConnectTimeout(timeout);
					httpConn.setReadTimeout(timeout);
					httpConn.setRequestProperty("Charset", "UTF-8");
					// 请求头设置
					if (reqHeadMap != null) {
						Iterator<Map.Entry<String, String>> headEntryItr = reqHeadMap.entrySet().iterator();
						while (headEntryItr.hasNext()) {
							Map.Entry<String, String> head = headEntryItr.next();
							httpConn.setRequestProperty(head.getKey(), head.getValue());
						}
					}
					// disable connection reuse for Android < 2.2
					disableConnectionReuseIfNecessary();
					// 如果请求方式是POST则发送数据
					if (method == Method.POST) {
						out = httpConn.getOutputStream();
						byte[] postBytes = data;
						// Bytes given to request(byte[]) go first. Otherwise a non-empty post string, the
						// engine's own before the interface's, takes precedence over the bytes from
						// getRequestData and is always sent as UTF-8.
						String postStr = "".equals(postData) ? httpInterface.getPostData() : postData;
						if (postBytes == null && (postStr != null) && !"".equals(postStr)) {
							postBytes = postStr.getBytes("utf-8");
							System.err.println("postData>>>>" + new String(postBytes));
						} else if (postBytes == null) {
							postBytes = httpInterface.getRequestData();
						}

						if (postBytes != null) {
							out.write(postBytes);
							out.flush();
							out.close();
						}
					}
					in = httpConn.getInputStream();
					// The buffer grows as chunks are appended; 2048 bytes is only its starting
					// size.
					ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(2048); // 初始化2K
					byte[] buff = new byte[2048]; // 每次读取2K
					boolean responseFinish = false;
					// Only an explicit length of 0 skips reading; an unknown length of -1 still
					// goes through the loop.
					if (httpConn.getContentLength() == 0) {
						httpResponse(httpConn.getResponseCode(), httpConn, null, 0, true);
					} else {
						int len = 0;
						while (true) {
							len = in.read(buff);
							// read returns -1 only at end of stream, which is the only way
							// responseFinish becomes true; an IOException leaves through the
							// catch.
							if (len < 0) {
								responseFinish = true;
								break;
							}
							arrayBuffer.append(buff, 0, len);
						}
						// 结束流读取,返回结果字节数组
						httpResponse(httpConn.getResponseCode(), httpConn, arrayBuffer.toByteArray(),
								arrayBuffer.length(), responseFinish);
						System.err.println("response data>>>" + new String(arrayBuffer.toByteArray()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while connecting, writing or reading, including HTTP errors such
					// as 404 that make getInputStream throw, arrives as 405.
					httpResponse(405, httpConn, null, -1, true);
					return;
				}
			}
		} finally {
			// Runs on every path, early returns included, closing whatever was opened and
			// releasing the connection.
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (httpConn != null)
				httpConn.disconnect();
		}
	}

	/**
	 * httpResponse handle(cryptographic)
	 * 
	 * @param errorCode
	 * @param httpURLConnection
	 * @param responseBytes
	 * @param bytesSize
	 * @param responseFinish
	 */
	private void httpResponse(int errorCode, HttpURLConnection httpURLConnection, byte[] responseBytes, int bytesSize,
			boolean responseFinish) {
		// Always passes cryptographic as true; a finishing call clears running, so a later call is
		// dropped.
		if (httpInterface != null) {
			if (running)
				httpInterface.httpResponse(errorCode, httpURLConnection, responseBytes, bytesSize, true, responseFinish);
		}
		if (responseFinish) {
			running = false;
		}
	}

	/**
	 * httpResponse handle(Unencrypted)
	 * 
	 * @param errorCode
	 * @param httpURLConnection
	 * @param responseBytes
	 * @param bytesSize
	 * @param responseFinish
	 */
	private void httpResponseUncryptographic(int errorCode, HttpURLConnection httpURLConnection, byte[] responseBytes,
			int bytesSize, boolean responseFinish) {
		// Same as httpResponse, but passes cryptographic as false.
		if (httpInterface != null) {
			if (running)
				httpInterface.httpResponse(errorCode, httpURLConnection, responseBytes, bytesSize, false,
						responseFinish);
		}
		if (responseFinish) {
			running = false;
		}
	}

	/*
	 * AsyncTask method (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
		Log.i("AsyncTask", "doInBackground");
		// Runs on the background thread, so httpInterface.httpResponse is also called off the UI
		// thread.
		run();
		return null;
	}

	/*
	 * AsyncTask method (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Object result) {
		Log.i("AsyncTask", "onProgressUpdate");
	}

	/*
	 * AsyncTask method (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		// Also clears running when AsyncTask reports cancellation, so no later result is
		// forwarded.
		running = false;
		Log.i("AsyncTask", "onCancelled");
	}

	// 获取是否运行中
	public boolean isRunning() {
		return running;
	}

}
