package cn.com.do1.idouzi.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.com.do1.idouzi.R;

import java.util.List;

/**
 * 下拉框工具类
 */
public class SpinnerUtil {

	/**创建下拉框,数据源非空时设置适配器
	 * @param <T>
	 * @param context 调用环境
	 * @param spinnerId  调用ID
	 * @param dataSource 数据源
	 * @return Spinner
	 */
	public static <T> Spinner inflate(Context context, int spinnerId,List<T> dataSource){
		// The context must be an Activity that has the spinner in its current layout, otherwise
		// the cast or setAdapter fails.
		Spinner spinner = (Spinner)((Activity)context).findViewById(spinnerId);
		// With a null data source, the spinner is returned unchanged and keeps any adapter it had
		// before.
		if(dataSource!=null){
			ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, R.layout.sort_item, dataSource);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		return spinner;		
	}
	
	/**创建下拉框特定的下拉样式,资源ID不为-1时设置适配器
	 * @param <T>
	 * @param context 调用环境
	 * @param spinnerId  调用ID
	 * @param xmlId 样式ID
	 * @param sourId 资源ID
	 * @return Spinner
	 */
	public static <T> Spinner inflate(Context context, int spinnerId,int xmlId,int sourId){
		Spinner spinner = (Spinner)((Activity)context).findViewById(spinnerId);
		// Passing -1 means no resource, and the spinner is then left as it is.
		if(-1!=sourId){
			// createFromResource yields CharSequence items, so T is effectively CharSequence
			// whatever the caller declares.
			ArrayAdapter<T> adapter = (ArrayAdapter<T>) ArrayAdapter.createFromResource(context, sourId, xmlId);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		return spinner;		
	}
	
	/**创建下拉框默认下拉样式,资源ID不为-1时设置适配器
	 * @param <T>
	 * @param context 调用环境
	 * @param spinnerId  调用ID
	 * @param sourId 资源ID	
	 * @return
	 */
	public static <T> Spinner inflate(Context context,int spinnerId,int sourId){
		return inflate(context, spinnerId, R.layout.sort_item, sourId);		
	}
}
