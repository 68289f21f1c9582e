/*
 * Flattens a JSON object into a map from key to string. JSON null becomes Java null, and nested
 * arrays or objects are kept as their JSON text. An array of objects becomes a list of such maps.
 * Malformed text, or an array element that is not an object, throws JSONException.
 */
package cn.com.do1.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换工具: 标量值转为字符串, 嵌套的数组/对象保留为其JSON文本
 */
public class JsonUtil {

	public static Map<String, Object> json2Map(String json) throws JSONException {
		return json2Map(new JSONObject(json));
	}

	public static Map<String, Object> json2Map(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			// For {"a":1,"b":{"c":2}} this stores a as "1" and b as the text {"c":2}.
			map.put(key, JSONObject.NULL.equals(value) ? null : value.toString());
		}
		return map;
	}

	public static List<Map<String, Object>> jsonArray2List(String json) throws JSONException {
		return jsonArray2List(new JSONArray(json));
	}

	public static List<Map<String, Object>> jsonArray2List(JSONArray array) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			list.add(json2Map(array.getJSONObject(i)));
		}
		return list;
	}
}
