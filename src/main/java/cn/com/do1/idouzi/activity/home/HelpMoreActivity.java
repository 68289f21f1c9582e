package cn.com.do1.idouzi.activity.home;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.util.CommonListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the same home feed, picking the logged-in or anonymous endpoint.
 */
public class HelpMoreActivity extends CmccDSActivity{

	private List<Map<String, Object>> advsList = new ArrayList<Map<String, Object>>();
	
	private CommonListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_more);
		initit(this);
		prepareStart();
	}
	
	private void prepareStart(){
		
		// Never null, since it is set where declared; clearing keeps a restart from mixing old
		// entries with new ones.
		if(advsList != null){
			advsList.clear();
		}
		
		listView = (CommonListView)findViewById(R.id.listview);

        ((ImageView)findViewById(R.id.con_1)).setBackgroundResource(R.drawable.icon_1_n);
		
		// Logged-in users send mobile and password as extra post fields; anonymous users send only
		// the paging fields and the "index" action.
		if(constants.isLogin()){
			String url = SERVICE_URL + getString(R.string.home_login_url);
			listView.doPostRequest(url, Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(1),"index",constants.getMobile(),constants.getPassword());
		}
		
		else{
			String url = SERVICE_URL + getString(R.string.home_nologin_url);
			listView.doPostRequest(url, Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(1),"index");
		}
				
	}
	
}
