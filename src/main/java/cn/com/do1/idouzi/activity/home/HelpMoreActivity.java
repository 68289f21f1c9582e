/*
 * Shows a paged list of help posts and opens the detail screen for the entry the user taps.
 * prepareStart empties advsList, finds the list view and posts the "index" request, adding the
 * stored mobile number and password when the user is logged in. onCreate then attaches a
 * ListViewListener whose adapter maps user_name, share_content, create_time and relay_count onto
 * the row views, and loads user_avatar into help_img. A tap reads the "id" of the tapped row from
 * advsList and passes it to UserDiscountDetailActivity.
 */
package cn.com.do1.idouzi.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.SimpleAdapterAdvance;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpMoreActivity extends CmccDSActivity{

	/**
	 * Shared with the listener and the adapter; positions from onItemClick index into this list.
	 */
	private List<Map<String, Object>> advsList = new ArrayList<Map<String, Object>>();
	
	private CommonListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_more);
		initit(this);
		// The request is issued here, before onCreate attaches the listener and adapter below.
		prepareStart();
		String mFrom[] = { "user_name", "share_content", "create_time", "relay_count" };
		int mTo[] = { R.id.helpUserName, R.id.helpContent, R.id.helpTime, R.id.helpPeople };
		listView.setOnPageListViewListener(new ListViewListener(listView, advsList,
				new SimpleAdapterAdvance(this, advsList, R.layout.my_help_item, mFrom, mTo,
						new String[] { "user_avatar" }, new int[] { R.id.help_img })));
	}
	
	private void prepareStart(){
		
		if(advsList != null){
			advsList.clear();
		}
		
		listView = (CommonListView)findViewById(R.id.listview);

        ((ImageView)findViewById(R.id.con_1)).setBackgroundResource(R.drawable.icon_1_n);
		
		// Logged-in users hit a different URL and send their credentials; both branches pass the
		// same leading numeric arguments and the "index" action.
		if(constants.isLogin()){
			String url = SERVICE_URL + getString(R.string.home_login_url);
			listView.doPostRequest(url, 1,2,1,"index",constants.getMobile(),constants.getPassword());
		}
		
		else{
			String url = SERVICE_URL + getString(R.string.home_nologin_url);
			listView.doPostRequest(url, 1,2,1,"index");
		}
				
	}
	
	class ListViewListener extends CommonPageListViewListener {

		public ListViewListener(PaginationListView listView, List<Map<String, Object>> dataList,
				SimpleAdapterAdvance simpleAdapterAdvance) {
			super(listView, dataList, simpleAdapterAdvance);
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data, boolean addFlag, int page, int pageCount) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 跳进求助详情
			Intent it = new Intent(HelpMoreActivity.this, UserDiscountDetailActivity.class);
			it.putExtra("flag", "helpdetail");
			it.putExtra("flagName", "求助详情");
			// The tapped row must have an "id" entry, and its string form becomes the detail
			// screen's "id" extra.
			it.putExtra("id", advsList.get(position).get("id").toString());
			startActivity(it);
		}
	}
}
