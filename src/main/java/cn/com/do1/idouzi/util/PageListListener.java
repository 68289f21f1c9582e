/*
 * Parses a paged JSON response for a pagination list: "return" must be "1", then the page object's
 * "page_total" is saved for getTotalPage and, when positive, the "item" array goes to success as
 * maps. Any other code goes to error with its desc. Any exception becomes error code 400. Network
 * failures alert only on a first load.
 */
package cn.com.do1.idouzi.util;

import android.widget.AdapterView;

import cn.com.do1.common.listview.PaginationListener;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.common.util.Log;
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
public abstract class PageListListener implements PaginationListener {
	private static final String DESC = "desc";
	private static final String RESULT_CODE = "return";
	private static final String SUCCESS_CODE = "1";
	private static final String TOTAL_SIZE = "page_total";
	private static final String LIST = "item";
	
	/**数据集合大小*/
	protected int total_size = 0;

	/**
	 * 请求成功
	 */
	@Override
	public void requestSuccess(AdapterView<?> parent, String data, boolean isAdd) {
		Log.e("-------string data---"+data);
		try{
			// Line breaks become spaces before parsing; null data throws here and ends in the 400
			// branch.
			JSONObject json = new JSONObject(data.replaceAll("\r|\n", " "));
			// A missing code gives "" and so counts as a failure.
			String code = json.optString(RESULT_CODE, "");
			if(code.equals(SUCCESS_CODE)){
				JSONObject page = json.getJSONObject("page");
				Log.e("-------string page---"+page.toString());
				// A missing page_total gives 0.
				total_size = page.optInt(TOTAL_SIZE);
				// With 0 rows neither success nor error is called, so subclasses get no callback
				// for an empty result.
				if(total_size>0){
				success(parent, JsonUtil.jsonArray2List(json.getJSONArray(LIST)),isAdd);
				}
			}else{
				error(parent, json.optString(RESULT_CODE), json.optString(DESC),isAdd);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Also reached when success or error throws, since both run inside the try.
			error(parent, "400", "信息加载失败",isAdd);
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
		// Failures while appending a later page are silent.
		if(!isAdd){
			String msg = "网络错误，请重试！";
			Tips.baseAlert(parent.getContext(), "错误",msg);
		}
	}

	/**
	 * 获取符合条件的数量
	 */
	public int getTotalPage(AdapterView<?> parent, boolean isAdd) {
		// Holds the last parsed value, kept even after a later failed request; 0 before any.
		return total_size;
	}
}
