package cn.com.do1.idouzi.common;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * TextView相关工具类
 */
public class TextTool {
	/**
	 * 给文本框设置值
	 * @param activity 当前activity
	 * @param textViewId 资源ID号
	 * @param text 需要设置的值
	 */
	public static void setText(Activity activity,int textViewId, String text){
		TextView textView = (TextView)activity.findViewById(textViewId);
		// A missing view is ignored here, while getText and setTextColor throw
		// NullPointerException for an id not in the layout.
		if(textView!=null){
			setText(textView, text);
		}
	}
	/**
	 * 给文本框设置值
	 * @param text 需要设置的值
	 */
	public static void setText(TextView textView, String text){
		textView.setText(text);
	}
	
	/**
	 * 设置指定文本框为""
	 * @param resourdIds 资源ID号
	 */
	public static void clearText(Activity activity,int... resourdIds){
		for(int id:resourdIds){
			setText(activity, id,"");
		}
	}
	
	public static String getText(TextView view) {
		return view.getText().toString();
	}
	public static String getText(Activity activity, int viewId) {
		TextView view = (TextView) activity.findViewById(viewId);
		return getText(view);
	}
	
	
	/**
	 * 设置文本的颜色
	 * @param activity      当前activity
	 * @param viewId        textview组件的id
	 * @param red           textview的字体颜色的R值
	 * @param green         textview的字体颜色的G值
	 * @param blue          textview的字体颜色的B值
	 */
	public static void setTextColor(Activity activity, int viewId,
			String red, String green, String blue) {
		TextView view = (TextView) activity.findViewById(viewId);
		// A null or empty red resets all three channels to 0, whatever green and blue hold.
		// Otherwise each string must parse as an int, or NumberFormatException is thrown.
		if (red == null || red.equals("")) {
			red = "0";
			green = "0";
			blue = "0";
		}
		view.setTextColor(Color.rgb(toInt(red), toInt(green),
				toInt(blue)));
	}
	/**
	 * 字符串转为int型的转换
	 * @param number 待转换的字符串
	 * @return 数字
	 */
	public static int toInt(String number) {
		return Integer.parseInt(number);
	}
}
