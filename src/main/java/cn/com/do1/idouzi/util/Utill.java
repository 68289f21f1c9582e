/*
 * Static helpers that start activities, show toasts, turn JSON text or arrays into maps and lists
 * of maps through JsonUtil, and draw a Drawable into a Bitmap. Each method stands alone with no
 * shared state.
 */
package cn.com.do1.idouzi.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import cn.com.do1.common.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utill {
	
	public static void toActivity(Activity activity ,Class<?> toActivity){
		Intent i = new Intent();
		i.setClass(activity,toActivity);
		activity.startActivity(i);
	}
	
	public static void showMsg(Activity activity ,String msg){
		Toast.makeText(activity, msg , Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Throws if data is null or not a JSON object; line breaks become spaces first.
	 */
	public static Map<String,Object> jsonObjectToMap(String data) throws Exception {
		JSONObject json = new JSONObject(data.replaceAll("\r|\n", " "));
		return JsonUtil.json2Map(json);
	}
	
	public static Map<String,Object> jsonObjectToMap(String data,String code) throws Exception {
		JSONObject json = new JSONObject(data.replaceAll("\r|\n", " "));
		// A missing key throws JSONException; a non-object value throws ClassCastException.
		JSONObject inner = (JSONObject) json.get(code);
		return JsonUtil.json2Map(inner);
	}
	
	/**
	 * Appends to dataList and returns the same list; on an error, rows added before it stay and
	 * the error is only printed.
	 */
	public static List<Map<String,Object>> jsonObjectToListMap(String code,String data,List<Map<String, Object>> dataList){
		try {
			JSONObject json = new JSONObject(data.replaceAll("\r|\n", " "));
			JSONArray dataJson = json.getJSONArray(code);
			 for(int i = 0;i<dataJson.length();i++){
				 JSONObject jObject = dataJson.getJSONObject(i);
				 dataList.add(JsonUtil.json2Map(jObject));
			 }	 
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}
	
	/**
	 * Same appending as jsonObjectToListMap, but over an array that is already parsed.
	 */
	public static List<Map<String,Object>> jsonArrayToListMap(String code,JSONArray dataJson,List<Map<String, Object>> dataList){
		try {
			 for(int i = 0;i<dataJson.length();i++){
				 JSONObject jObject = dataJson.getJSONObject(i);
				 dataList.add(JsonUtil.json2Map(jObject));
			 }	 
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}
	
	/**将Drawable绘制为Bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{ 
	    int width = drawable.getIntrinsicWidth(); 
	    int height = drawable.getIntrinsicHeight(); 
	    // Non-opaque drawables get ARGB_8888 to keep alpha, opaque ones RGB_565; an intrinsic size
	    // of -1 makes createBitmap throw.
	    Bitmap bitmap = Bitmap.createBitmap( 
	                    width, 
	                    height, 
	                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
	                                                                : Bitmap.Config.RGB_565); 
	    Canvas canvas = new Canvas(bitmap); 
	    // Resets the drawable's own bounds to the bitmap size, which also affects other users of
	    // this drawable.
	    drawable.setBounds(0, 0, width, height); 
	    drawable.draw(canvas); 
	    
	    return bitmap; 
	}
}
