/*
 * Callback with one method, OnViewChange, that receives an int view value.
 */
package cn.com.do1.idouzi.activity.scoll;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
