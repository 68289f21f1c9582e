/*
 * Wraps a string-keyed map so values can be edited in chained calls and read back as typed values.
 * The wrapped map is kept as given, not copied. The Context is used only by the overloads that
 * take a resource id and by format. With the no-arg constructor, setMap must be called before any
 * other method.
 */
package cn.com.do1.common.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapWrapper {

	private Map<String, Object> dataMap;
	
	private Context context;

	public MapWrapper(Context context, Map<String, Object> map) {
		this.context = context;
		setMap(map);
	}
	
	public MapWrapper(Context context) {
		this.dataMap = new HashMap<String, Object>();
		this.context = context;
	}
	
	/**
	 * Unlike setMap, this stores the map as given, so a null here stays null.
	 */
	public MapWrapper(Map<String, Object> map) {
		this.dataMap = map;
	}
	public MapWrapper() {
	}
	/**
	 * 追加字符串到数据项目后面
	 * 
	 * @param key
	 * @param appendValue
	 * @return
	 */
	public MapWrapper append(String key, String appendValue) {
		wrapValue(key, "", appendValue);
		return this;
	}

	public MapWrapper addFront(String key, String addValue) {
		wrapValue(key, addValue, "");
		return this;
	}

	public MapWrapper addFront(String key, int labelId) {
		wrapValue(key, labelId, "");
		return this;
	}
	
	/**
	 * A missing or null value is left untouched. Otherwise the value becomes a String: value 5,
	 * label "x", append "kg" gives "x5kg". After that, getIntValue returns its default for this
	 * key.
	 */
	public MapWrapper wrapValue(String key, String labelValue, String appandValue) {
		Object objValue = dataMap.get(key);
		if (objValue != null) {
			dataMap.put(key, labelValue + objValue + appandValue);
		}
		return this;
	}
	
	public MapWrapper wrapValue(String key, int labelId, String appandValue) {
		String labelValue = context.getResources().getString(labelId);
		wrapValue(key, labelValue, appandValue);
		return this;
	}

	public MapWrapper put(String key, Object objValue) {
		dataMap.put(key, objValue);
		return this;
	}

	public Object getValue(String key) {
		return dataMap.get(key);
	}

	public int getIntValue(String key, int defaultValue) {
		Object value = getValue(key);
		// Any Number is read, whatever its type (Integer, Long, Double).
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return defaultValue;
	}
	
	public int getIntValue(String key) {
		return getIntValue(key,0);
	}
	
	public float getFloatValue(String key, float defaultValue) {
		Object value = getValue(key);
		if (value != null) {
			// A non-null value that is not a Number throws ClassCastException here, rather than
			// falling back to the default.
			return ((Number) value).floatValue();
		}
		return defaultValue;
	}
	
	public float getFloatValue(String key) {
		return getFloatValue(key,0.0f);
	}

	public double getDoubleValue(String key, double defaultValue) {
		Object value = getValue(key);
		if (value != null) {
			return ((Number) value).doubleValue();
		}
		return defaultValue;
	}
	
	public double getDoubleValue(String key) {
		return getDoubleValue(key,0.0d);
	}

	public String getStringValue(String key,String defaultValue) {
		Object value = getValue(key);
		String strValue = defaultValue;
		if (value != null) {
			// A non-null value that is not a String throws ClassCastException.
			strValue = (String) value;
		}
		return strValue;
	}
	
	public String getStringValue(String key) {
		return getStringValue(key,"");
	}
	
	/**
	 * Wraps the value in an HTML font tag: color "#f00" and value 3 give "<font
	 * color='#f00'>3</font>".
	 */
	public MapWrapper wrapFontColor(String key, String color) {
		Object objValue = dataMap.get(key);
		if (objValue != null) {
			dataMap.put(key, fontColor(color,objValue));
		}
		return this;
	}
	
	public MapWrapper format(String key, int resourceId) {
		// The current value is the only format argument; the result is stored even when the key
		// was missing.
		String formatStr = context.getString(resourceId, getValue(key));
		put(key,formatStr);
		return this;
	}

	public static String fontColor(String color, Object value) {
		return "<font color='" + color + "'>" + value + "</font>";
	}

	public Map<String, Object> getMap() {
		// This is a read-only view, so later edits made through the wrapper still show in it.
		return Collections.unmodifiableMap(dataMap);
	}
	
	public void setMap(Map<String, Object> map) {
		if (map != null) {
			this.dataMap = map;
		} else {
			this.dataMap = new HashMap<String, Object>();
		}
	}
}
