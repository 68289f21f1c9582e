/*
 * Sorts the JSON replies passed on by HttpRequest. requestSuccess parses the body and calls
 * success(int,String) when "return" is "1" or "status" is "OK", and error(int,String) when
 * "return" is "0". error(int,String) parses the body again and passes "return" and "info" to the
 * three-argument error, which shows a toast. Subclasses override the success hooks, which do
 * nothing here.
 */
package cn.com.do1.idouzi.util;

import android.content.Context;
import android.widget.Toast;

import cn.com.do1.common.util.Tips;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonHttpRequest extends HttpRequest{
	
	protected static final String RESULT_CODE = "return";
	protected static final String ERROR_INFO = "info";
	protected static final String SUCCESS_CODE = "1";
	protected static final String DESC = "0";
	protected static final String INFO = "data";
	protected static final String STATUS_OK = "OK";
	protected static final String STATUS = "status";
	
	public CommonHttpRequest(Context context,String title,String message){
		super(context,title,message);
	}
	public CommonHttpRequest(Context context){
		super(context);
	}

	public void requestSuccess(String data,int requestCode) {
		System.out.println("requetsSuccess:"+data);
		try {
			// Each CR or LF becomes a space before parsing, but the handlers still get the
			// original string.
			JSONObject jsonObject = new JSONObject(data.replaceAll("\r|\n", " "));
			
			
			// "return" is checked before "status". A reply with neither key, or with other values,
			// calls no handler at all.
			if (jsonObject.optString(RESULT_CODE, "").equals(SUCCESS_CODE)) {
				success(requestCode,data);

			} else if (jsonObject.optString(RESULT_CODE, "").equals("0")) {
				error(requestCode,data);
			} else if (jsonObject.optString(STATUS, "").equals(STATUS_OK)) {
				success(requestCode,data);
			}
		} catch (Exception e) {
			// Bad JSON is only printed, so the caller gets no success or error call.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
	
	public void requestFailure(String data, int requestCode) {
		// Shows the raw failure text in an alert titled "错误".
		Tips.baseAlert(context, "错误", data);

	}
	
	public void success(Map<String, Object> data, int requestCode){

	}
	
	public void success(List<Map<String, Object>> data, int requestCode){
		
	}

	public void success(int requestCode, String data){
		
	}

	public void error(String code, String desc, int requestCode){
		Toast.makeText(context,desc, Toast.LENGTH_LONG).show();
	}
	/**
	 * Parses the body again; on bad JSON nothing is shown.
	 */
	public void error(int requestCode,String data){
		try {
			JSONObject jsonObject = new JSONObject(data.replaceAll("\r|\n", " "));
			error(jsonObject.optString(RESULT_CODE), jsonObject.optString(ERROR_INFO), requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
