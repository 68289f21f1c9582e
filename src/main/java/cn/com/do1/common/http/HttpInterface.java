package cn.com.do1.common.http;

import java.net.HttpURLConnection;

public interface HttpInterface {
	/**
	 * 返回请求数据
	 * 
	 * @return
	 */
	public byte[] getRequestData();

	/**
	 * HttpEngine response onResponse
	 * 
	 * @param errorCode
	 * @param httpURLConnection
	 * @param responseBytes
	 * @param bytesSize
	 * @param cryptographic
	 * @param responseFinish
	 */
	public void httpResponse(int errorCode, HttpURLConnection httpURLConnection,
			byte[] responseBytes, int bytesSize, boolean cryptographic,
			boolean responseFinish);

	/**
	 * 下载中，显示进度
	 * fileSize文件大小 loadSize已下载大小
	 */
	public void loading(int fileSize, int loadSize);

	// post方式，数据响应数据
	public void setPostData(String postData);

	/**
	 * A non-empty value here is sent as the POST body in place of getRequestData.
	 */
	public String getPostData();
}
