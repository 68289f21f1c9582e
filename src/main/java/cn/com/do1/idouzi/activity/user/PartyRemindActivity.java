/*
 * Lists the party reminders for the current user and opens one in PartyRemindDetailActivity when
 * it is tapped. prepareStart binds the list view and calls refresh, which requests the upartylist
 * data. The page listener that links dataList to PartyRemindAdapter is attached only when
 * constants.isLogin is true. The back view is made visible only when the launching intent carries
 * isUse equal to 0. The build button goes to RemindSettingActivity and closes this screen.
 */
package cn.com.do1.idouzi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.Utill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动提醒
 *
 *
 */
public class PartyRemindActivity extends CmccDSActivity{

	private CommonListView listView ;
	/**
	 * Shared by reference with the adapter and the page listener; onItemClick reads the tapped row
	 * from it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_remaind);
		initit(this);
		
		prepareStart();
		
		if(getIntent().getExtras() != null){
			// Whenever there are any extras, an isUse extra is required, since toString is called
			// on its value; any value but 0 leaves the back view as the layout sets it.
			if(getIntent().getExtras().get("isUse").toString().equals("0")){
				findViewById(R.id.back).setVisibility(View.VISIBLE);
			}
		}
		
		int[] resourceIds = new int[] {
			R.id.build,
		};
		ListenerHelper.bindOnCLickListener(this, this, resourceIds);
		
		// Without a login no listener is attached, although refresh has already sent its request
		// from prepareStart.
		if(constants.isLogin()){
			PartyRemindAdapter partyRemindAdapter = new PartyRemindAdapter(this, dataList, R.layout.party_remain_item);
			listView.setOnPageListViewListener(new ListViewListener(listView, dataList,partyRemindAdapter));
		}
	}
		
	private void prepareStart() {
		ImageView imageview = (ImageView) findViewById(R.id.con_3);
		imageview.setBackgroundResource(R.drawable.icon_3_n);
		listView = (CommonListView) findViewById(R.id.listview);
		refresh();
	}
	
	@Override
	public void onClick(View v) {
		// The base class gets the click first; only build is handled here.
		super.onClick(v);
		switch (v.getId()) {
	       case R.id.build:
	    	   Utill.toActivity(this, RemindSettingActivity.class);
	    	   // Closes this screen after RemindSettingActivity is passed to Utill.toActivity, so
	    	   // going back does not return here.
	    	   finish();
	    	   break;
	       default:
	    	   break;
	    }
	}
		
	/**
	 * 加载数据
	 */
	public void refresh() {
		String url = SERVICE_URL + getString(R.string.party_remain_url);
		// Uses the party_remain_url endpoint, the upartylist name and the stored mobile and
		// password.
		listView.doGetRequest(url, 1, 2, 1, "upartylist", constants.getMobile(), constants.getPassword());
	}
	class ListViewListener extends CommonPageListViewListener{
		
		public ListViewListener(PaginationListView listView,List<Map<String, Object>> list, PartyRemindAdapter partyRemindAdapter) {
			super(listView, list, partyRemindAdapter);
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data,boolean addFlag, int page, int pageCount) {}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Copies five string fields of the tapped row into extras for the detail screen; each
			// must be present and non-null, since toString is called on it.
			Intent i = new Intent();
			i.setClass(PartyRemindActivity.this, PartyRemindDetailActivity.class);
			i.putExtra("id", PartyRemindActivity.this.dataList.get(position).get("id").toString());
			i.putExtra("share_content", PartyRemindActivity.this.dataList.get(position).get("share_content").toString());
			i.putExtra("send_mobile", PartyRemindActivity.this.dataList.get(position).get("send_mobile").toString());
			i.putExtra("create_time", PartyRemindActivity.this.dataList.get(position).get("create_time").toString());
			i.putExtra("act_time", PartyRemindActivity.this.dataList.get(position).get("act_time").toString());
			PartyRemindActivity.this.startActivity(i);
		}
	}
}
