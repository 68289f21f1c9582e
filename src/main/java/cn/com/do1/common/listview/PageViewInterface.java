/*
 * Lets callers reach the adapter of a paging view without depending on its concrete class.
 */
package cn.com.do1.common.listview;

import android.widget.ListAdapter;

public interface PageViewInterface {

	ListAdapter getdapter();

	void setAdapter(ListAdapter listViewpaginationAdapter);

}
