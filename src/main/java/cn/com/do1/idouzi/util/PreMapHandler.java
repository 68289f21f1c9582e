package cn.com.do1.idouzi.util;

import java.util.Map;

/**
 * 处理前执行的MAP对象
 */
public interface PreMapHandler {
	/**
	 * 实现方法
	 * @param map 要处理的MAP对象
	 */
	public void handler(Map<String, Object> map);
}
