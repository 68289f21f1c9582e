/*
 * Base activity that forwards each callback of its request object to overridable methods.
 * Subclasses handle replies by overriding success, error or failure instead of subclassing
 * CommonHttpRequest. By default a raw string reply and an error message are shown as toasts, while
 * the map, list and failure callbacks do nothing.
 */
package cn.com.do1.idouzi.activity.common;

import android.view.View;
import android.widget.Toast;

import cn.com.do1.idouzi.util.CommonHttpRequest;

import java.util.List;
import java.util.Map;

public class RequestBaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created together with the activity. requestFailure is routed to failure, the only forwarded
	 * callback whose name changes.
	 */
	protected CommonHttpRequest request = new CommonHttpRequest(this) {

		@Override
		public void success(int requestId, String desc) {
			RequestBaseActivity.this.success(requestId, desc);
		}

		@Override
		public void success(Map<String, Object> map, int requestId) {
			RequestBaseActivity.this.success(map, requestId);
		}

		@Override
		public void success(List<Map<String, Object>> mapList, int requestId) {
			RequestBaseActivity.this.success(mapList, requestId);
		}

		@Override
		public void error(String code, String desc, int requestId) {
			RequestBaseActivity.this.error(code, desc, requestId);
		}

		@Override
		public void requestFailure(String data, int requestId) {
			RequestBaseActivity.this.failure(data, requestId);
		}
	};

	/**
	 * 直接返回的Json无需要处理的情况下，直接返回json字符串
	 * 
	 * @param requestId
	 * @param json
	 */
	protected void success(int requestId, String json) {
		// Shows the raw reply as a short toast; override to parse it.
		Toast.makeText(this, json, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 直接返回的Json无需要处理的情况下，直接返回json map{}
	 * 
	 * @param map
	 * @param requestId
	 */
	public void success(Map<String, Object> map, int requestId) {

	}

	/**
	 * 直接返回的Json无需要处理的情况下，直接返回json list []
	 * 
	 * @param mapList
	 * @param requestId
	 */
	public void success(List<Map<String, Object>> mapList, int requestId) {

	}

	/**
	 * 直接返回的Json无需要处理的情况下，直接返回json id，message
	 * 
	 * @param code
	 * @param message
	 * @param requestId
	 */
	public void error(String code, String message, int requestId) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 直接返回的Json无需要处理的情况下，直接返回json data
	 * 
	 * @param data
	 * @param requestId
	 */
	public void failure(String data, int requestId) {

	}

	/**
	 * Empty, so subclasses can pass this as a click listener and handle the ids themselves, as
	 * CmccDSActivity does.
	 */
	@Override
	public void onClick(View v) {

	}

}
