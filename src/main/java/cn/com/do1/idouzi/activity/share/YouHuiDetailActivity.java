/*
 * Shows the signed-in user's shares in a paginated list, along with the user's name. prepareStart
 * finds the views and calls refresh, which requests the first page with the stored mobile and
 * password. onCreate then attaches a listener that shares dataList with the adapter. Tapping a row
 * opens UserRequestActivity with that row's "id" and the flag "sharedetail".
 */
package cn.com.do1.idouzi.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description 个人共享
 */
@SuppressWarnings("unchecked")
public class YouHuiDetailActivity extends CmccDSActivity {

	private CommonListView listView;

	private TextView txLoginName;
	
	/**
	 * The adapter, the page listener and onItemClick all use this one list, and onItemClick reads
	 * it by position.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_detail);
		initit(this);
		// prepareStart assigns listView, which the listener setup on the next lines needs.
		this.prepareStart();
		YouHuiDetailAdapter adapter = new YouHuiDetailAdapter(this,dataList, R.layout.share_detail_item);
		listView.setOnPageListViewListener(new ListViewListener(listView, dataList, adapter));

	}

	protected void prepareStart() {
		((ImageView) findViewById(R.id.con_3)).setBackgroundResource(R.drawable.icon_3_n);
		txLoginName = (TextView)findViewById(R.id.logOrRe);
		txLoginName.setText(constants.getName());
		listView = (CommonListView) findViewById(R.id.listview);
		this.refresh();
	}
	
	/**
	 * 列表刷新
	 */
	public void refresh() {
		String requestUrl = SERVICE_URL + getString(R.string.share_detail_url);
		// The arguments after the URL go to the paged GET request in this order, ending with the
		// stored mobile and password.
		listView.doGetRequest(requestUrl, 1, 2, 1, "usharelist",constants.getMobile(),constants.getPassword());
		
	}



	class ListViewListener extends CommonPageListViewListener {
		public ListViewListener(PaginationListView listView,List<Map<String, Object>> data,YouHuiDetailAdapter adapter) {
			super(listView, data, adapter);
		}
		

		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i= new Intent();
			i.setClass(ctx, UserRequestActivity.class);
			// The row position indexes dataList directly, and its "id" value is passed on as a
			// string.
			i.putExtra("id",dataList.get(position).get("id").toString());
			i.putExtra("flag","sharedetail");
			ctx.startActivity(i);
		}

		/**
		 * Nothing is done here with XML replies.
		 */
		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data, boolean addFlag, int page, int pageCount) {
			
		}
	}
	

}
