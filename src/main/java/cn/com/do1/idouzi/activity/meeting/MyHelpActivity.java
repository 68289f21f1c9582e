/*
 * Shows a paged list of help entries fetched from the server and opens a detail screen for a
 * tapped entry. onCreate sets the layout and runs the base setup, then prepareStart finds the list
 * view and starts the first request through refresh, and after that a page listener is attached
 * with a SimpleAdapterAdvance that fills row text from "user_name", "share_content", "create_time"
 * and "relay_count" and the row image from "user_avatar". The same dataList is handed to both the
 * adapter and the listener, and onItemClick reads the tapped entry from it by position.
 */
package cn.com.do1.idouzi.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.SimpleAdapterAdvance;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.home.UserDiscountDetailActivity;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyHelpActivity extends CmccDSActivity {
	private CommonListView listView;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private String ID;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_help);
		initit(this);
		prepareStart();
		// mFrom and mTo are parallel arrays: the key at each index fills the view id at the same
		// index, so "create_time" goes to helpTime and "relay_count" to helpPeople.
		String mFrom[] = { "user_name", "share_content", "create_time",
				"relay_count" };
		int mTo[] = { R.id.helpUserName, R.id.helpContent, R.id.helpTime,
				R.id.helpPeople };
		String asyncImagefrom[] = { "user_avatar" };
		int asyncImageto[] = { R.id.help_img };
		listView.setOnPageListViewListener(new ListViewListener(listView,
				dataList, new SimpleAdapterAdvance(this, dataList,
						R.layout.my_help_item, mFrom, mTo, asyncImagefrom,
						asyncImageto)));
	}

	/**
	 * Must run before refresh is called, since refresh uses the listView field assigned here; it
	 * also marks the con_3 tab with the icon_3_n background.
	 */
	private void prepareStart() {
		((ImageView) findViewById(R.id.con_3))
				.setBackgroundResource(R.drawable.icon_3_n);
		listView = (CommonListView) findViewById(R.id.listview);
		refresh();
	}

	public void refresh() {
		// The endpoint is SERVICE_URL followed by the help_url string resource.
		String requestUrl = SERVICE_URL + getString(R.string.help_url);
		// Sends the "uhelplist" tag together with the mobile number and password held in
		// constants.
		listView.doGetRequest(requestUrl, 1, 2, 1, "uhelplist",
				constants.getMobile(), constants.getPassword());
	}

	class ListViewListener extends CommonPageListViewListener {

		public ListViewListener(PaginationListView listView,
				List<Map<String, Object>> dataList,
				SimpleAdapterAdvance simpleAdapterAdvance) {
			super(listView, dataList, simpleAdapterAdvance);
		}

		/**
		 * Overridden with an empty body, so this listener does nothing extra with each page's XML
		 * response.
		 */
		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data,
				boolean addFlag, int page, int pageCount) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 跳进详情
			ID = dataList.get(position).get("id").toString();
			Intent it = new Intent();
			it.setClass(MyHelpActivity.this, UserDiscountDetailActivity.class);
			it.putExtra("flag", "helpdetail");
			it.putExtra("flagName", "求助详情");
			it.putExtra("id", ID);
			MyHelpActivity.this.startActivity(it);
		}
	}
}
