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
 *      需要参数：RESULT_CODE DESC LEFT_COUNT LIST
 * </pre>
 *
 */
public abstract class PageListListener1 implements PaginationListener {
	private static final String DESC = "desc";
	private static final String RESULT_CODE = "result_code";
	private static final String SUCCESS_CODE = "200";
	private static final String LEFT_COUNT = "left_count";
	private static final String LIST = "data";
	
	/**数据集合大小*/
	protected int total_size = 0;

	/**
	 * 请求成功
	 */
	@Override
	public void requestSuccess(AdapterView<?> parent, String data, boolean isAdd) {
		try{
			JSONObject json = new JSONObject(data.replaceAll("\r|\n", " "));
			// The total is read before the code check, so it updates even on failed responses;
			// left_count defaults to 0.
			total_size = json.optInt(LEFT_COUNT);
			String code = json.optString(RESULT_CODE, "");
			// The success code here is "200", unlike the "1" used by PageListListener, so the two
			// listeners are not interchangeable.
			if(code.equals(SUCCESS_CODE)){
				// success is called even for an empty data array, since there is no size check.
				success(parent, JsonUtil.jsonArray2List(json.getJSONArray(LIST)),isAdd);
			}else{
				error(parent, json.optString(RESULT_CODE), json.optString(DESC),isAdd);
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
	 * @param isAdd 是否为追加的下一页
	 */
	public abstract void success(AdapterView<?> parent, List<Map<String, Object>> list, boolean isAdd);

	/**
	 * 请求失败执行方法
	 * @param parent 调用分页列表对象
	 * @param resultCode 响应CODE
	 * @param desc 响应描述
	 * @param isAdd 是否为追加的下一页
	 */
	public abstract void error(AdapterView<?> parent, String resultCode, String desc, boolean isAdd);
	
	/**
	 * 请求失败
	 * 注：会弹出提示框
	 */
	public void requestFailure(AdapterView<?> parent, String data, boolean isAdd) {
		// Failures while adding a further page are silent; only the first load shows the alert.
		if(!isAdd){
			String msg = "网络错误，请重试！";
			Tips.baseAlert(parent.getContext(), "错误",msg);
		}
	}

	/**
	 * 获取符合条件的数量
	 */
	public int getTotalPage(AdapterView<?> parent, boolean isAdd) {
		// This returns the item count from the response, not a page count.
		return total_size;
	}
}
