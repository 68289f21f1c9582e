/*
 * Shows the user's score summary and a paged list of score records. onCreate runs prepareStart
 * first, which starts the summary request and calls refresh for the list. Then prepare looks up
 * the five summary text views. Last, a page listener is set that ties dataList to
 * DynamicIntegralAdapter. The summary response reaches commonHttpRequest.success, which writes
 * into the text views prepare assigned. On an error, the message is shown through showMsg.
 */
package cn.com.do1.idouzi.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.Utill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 积分相关
 *
 */
public class DynamicIntegralActivity extends CmccDSActivity {
	
	/**
	 * Replaced by each successful summary response with the fields of the user object.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private CommonListView listView ;
	/**
	 * Assigned in prepare and written by commonHttpRequest.success.
	 */
	private TextView txGroud,txLevel,txTotal,txScore,txUnuse;
	/**
	 * Shared by reference with DynamicIntegralAdapter and the page listener, so both work on the
	 * same rows.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this){
		public void success(int id, String data) {
			try {
				// jsonObjectToMap is given the user key; the group, level and score fields are
				// then read from the map it returns.
				map = Utill.jsonObjectToMap(data, "user");
				String userGroup = map.get("level_name").toString();
				txGroud.setText(map.get("group_name").toString());
				txLevel.setText(map.get("level_name").toString());
				txTotal.setText(map.get("total_score").toString());
				txScore.setText(map.get("score").toString());
				// The unused figure is total_score minus score, both parsed as integers: a
				// total_score of 120 and a score of 45 show 75.
				int num = Integer.parseInt(map.get("total_score").toString()) - Integer.parseInt(map.get("score").toString());
				txUnuse.setText(String.valueOf(num));
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
		
		public void error(String code, String msg, int id) {
			// After the base class handles the error, its message is also shown on this screen.
			super.error(code, msg, id);
			DynamicIntegralActivity.this.showMsg(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_integral);
		initit(this);
		
		prepareStart();
		prepare();
		
		DynamicIntegralAdapter dynamicIntegralAdapter = new DynamicIntegralAdapter(DynamicIntegralActivity.this, dataList, R.layout.integral_item);
		// The listener takes the list view, dataList and the adapter together; no adapter is set
		// on the list view directly here.
		listView.setOnPageListViewListener(new ListViewListener(listView, dataList,dynamicIntegralAdapter));
	}
	
	private void prepareStart() {
		ImageView imageview = (ImageView) findViewById(R.id.con_3);
		imageview.setBackgroundResource(R.drawable.icon_3_n);
		String url = SERVICE_URL + getString(R.string.my_integral_title_url);
		// Uses request id 0 with the uscore_record name and the mobile and password from
		// constants, the same name and credentials as the list request in refresh.
		commonHttpRequest.doPostRequest(0, url, 2, 1, "uscore_record", constants.getMobile(), constants.getPassword());
		
		// Found before refresh, which calls doGetRequest on this view.
		listView = (CommonListView) findViewById(R.id.listview);
		refresh();
	}
	
	public void refresh() {
		String url = SERVICE_URL + getString(R.string.my_integral_url);
		// Uses the my_integral_url endpoint; compared with PartyRemindActivity.refresh it passes
		// one more trailing argument, 1.
		listView.doGetRequest(url, 1, 2, 1, "uscore_record", constants.getMobile(), constants.getPassword(),1);
	}

	private void prepare(){
		txGroud = (TextView) findViewById(R.id.userGroupl);
		txLevel = (TextView) findViewById(R.id.userLevel);
		txTotal = (TextView) findViewById(R.id.countIntegral);
		txScore = (TextView) findViewById(R.id.useIntegral);
		txUnuse = (TextView) findViewById(R.id.unuseIntegral);
	}
	
	/**
	 * Both overrides are empty, so a tap on a score row does nothing in this class.
	 */
	class ListViewListener extends CommonPageListViewListener {

		public ListViewListener(PaginationListView listView,List<Map<String, Object>> list, DynamicIntegralAdapter dynamicIntegralAdapter) {
			super(listView, list, dynamicIntegralAdapter);
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data, boolean addFlag, int page, int pageCount) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}
}
