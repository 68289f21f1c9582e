package cn.com.do1.idouzi.util;

import android.widget.AdapterView;

import cn.com.do1.common.listview.PaginationListener;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.common.util.Tips;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分页请求监听器
 * 说明:
 * <pre>
 *      需要参数：RESULT_CODE DESC TOTAL_SIZE LIST
 * </pre>
 *
 */
public abstract class PageListListener1 implements PaginationListener {
	private static final String DESC = "desc";
	private static final String RESULT_CODE = "result_code";
	private static final String SUCCESS_CODE = "200";
	private static final String TOTAL_SIZE = "left_count";
	private static final String LIST = "data";
	
	/**数据集合大小*/
	protected int total_size = 0;

	/**
	 * 请求成功
	 */
	@Override
	public void requestSuccess(AdapterView<?> parent, String data, boolean isBack) {
		try{
			JSONObject json = new JSONObject(data.replaceAll("\r|\n", " "));
			// The total is read before the code check, so it updates even on failed responses;
			// left_count defaults to 0.
			total_size = json.optInt(TOTAL_SIZE);
			String code = json.optString(RESULT_CODE, "");
			// The success code here is "200", unlike the "1" used by PageListListener, so the two
			// listeners are not interchangeable.
			if(code.equals(SUCCESS_CODE)){
				// success is called even for an empty data array, since there is no size check.
				success(parent, JsonUtil.jsonArray2List(json.getJSONArray(LIST)),isBack);
			}else{
				error(parent, json.optString(RESULT_CODE), json.optString(DESC),isBack);
			}
		}catch(Exception e){
			// Parse errors are only printed, so neither success nor error runs and the list gets
			// no notification.
			e.printStackTrace();
		}
	}

	/**
	 * 请求成功执行方法
	 * @param parent 调用分页列表对象
	 * @param list 数据集合，需要自行分解
	 * @param isBack 是否为后台执行
	 */
	public abstract void success(AdapterView<?> parent, List<Map<String, Object>> list, boolean isBack);

	/**
	 * 请求失败执行方法
	 * @param parent 调用分页列表对象
	 * @param resultCode 响应CODE
	 * @param desc 响应描述
	 * @param isBack 是否为后台执行
	 */
	public abstract void error(AdapterView<?> parent, String resultCode, String desc, boolean isBack);
	
	/**
	 * 请求失败
	 * 注：会弹出提示框
	 */
	public void requestFailure(AdapterView<?> parent, String data, boolean isBack) {
		// Background requests fail silently; only foreground ones show the alert.
		if(!isBack){
			String msg = "网络错误，请重试！";
			Tips.baseAlert(parent.getContext(), "错误",msg);
		}
	}

	/**
	 * 获取符合条件的数量
	 */
	public int getTotalPage(AdapterView<?> parent, boolean isBack) {
		// This returns the item count from the response, not a page count.
		return total_size;
	}
}
