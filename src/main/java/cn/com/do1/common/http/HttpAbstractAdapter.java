/*
 * Concrete HttpAbstract whose hooks only log: the request id before each request and the message
 * on failure, while success and download progress do nothing.
 */
package cn.com.do1.common.http;

import android.util.Log;

public class HttpAbstractAdapter extends HttpAbstract {
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void requestBefore(int requestId) {
		Log.d(TAG, "requestBefore,requestId=" + requestId);
	}

	@Override
	public void success(String data, int requestId) {
	}

	@Override
	public void failure(String data, int requestId) {
		Log.d(TAG, "failure,data=" + data);
	}

	@Override
	public void downloading(int fileSize, int loadedSize) {

	}

}
