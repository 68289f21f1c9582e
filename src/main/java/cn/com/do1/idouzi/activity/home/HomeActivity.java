/*
 * Builds the home screen: two banner slots filled from the "advs" array of the index response, a
 * paged share list below them, and buttons leading to the help and share screens. prepareStart
 * posts the index request, with credentials when the user is logged in. Its success handler fills
 * the banners, starts the "sharelist" request on the list view and attaches a ListViewListener
 * backed by listData. Tapping a list row opens UserRequestActivity with that row's id and user
 * name. The back key calls the application's quit instead of only closing this screen.
 */
package cn.com.do1.idouzi.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.common.util.SimpleAdapterAdvance;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.share.ShareActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.Utill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends CmccDSActivity {

	private TextView txLGR;
	/**
	 * Receives the parsed "advs" entries. It is cleared before the request so that loadData
	 * appends to an empty list.
	 */
	private List<Map<String, Object>> advsList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> indexsList = new ArrayList<Map<String, Object>>();
    private CommonListView listView;
    /**
     * Id of the last tapped share row, which stays stored after the tap.
     */
    private String ID;
    private String name;
	/**
	 * Backing list for the share adapter; positions from onItemClick index into it.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Request ids for the two index variants; the success handler treats both alike.
	 */
	private static final int LOGIN_SUCESS = 0;
	private static final int LOGIN_FAIL = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// prepareStart runs before listView is looked up on the next line; listView is only read
		// inside the success handler.
		prepareStart();
        listView = (CommonListView)findViewById(R.id.listview);
        txLGR = (TextView)findViewById(R.id.logOrRe);
        ListenerHelper.bindOnCLickListener(this, this, R.id.discount,R.id.sharing);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.discount:
			Utill.toActivity(this, HelpMoreActivity.class);
			break;
		case R.id.sharing:
			Utill.toActivity(this, ShareActivity.class);
			break;
		}
	}
	
	private void prepareStart() {
		if (advsList != null) {
			advsList.clear();
		}
		if (indexsList != null) {
			indexsList.clear();
		}
        ((ImageView)findViewById(R.id.con_1)).setBackgroundResource(R.drawable.icon_1_n);

		if (constants.isLogin()) {
			String url = SERVICE_URL + getString(R.string.home_login_url);
            commonHttpRequest.setTips(false);
			commonHttpRequest.doPostRequest(LOGIN_SUCESS,url, 1,2,1,"index",
					constants.getMobile(),constants.getPassword());
		} 
		else{
			String url = SERVICE_URL + getString(R.string.home_nologin_url);
			commonHttpRequest.setTips(false);
			commonHttpRequest.doPostRequest(LOGIN_FAIL,url, 1,2,1,"index");
		}

	}

	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(String code, String desc, int requestId) {
			// Runs the base error handling, then shows the server's description text.
			super.error(code, desc, requestId);
			showMsg(desc);
		}

		@Override
		public void success(int requestId, String desc) {
            // loadData appends into advsList and returns it, so advs is that same list.
            List<Map<String, Object>> advs = loadData("advs", desc, advsList);
            String[] count=new String[advs.size()];
            String[] txTags=new String[advs.size()];
            String[] txName=new String[advs.size()];
            // Only indexes 0 and 1 have banner views; later entries are read into the arrays but
            // not shown. With a single entry only the first slot is filled. The casts expect
            // count, tags and name to be strings.
            for(int j=0;j<advs.size();j++){
                count[j]=(String) advs.get(j).get("count");
                txTags[j]=(String) advs.get(j).get("tags");
                txName[j]=(String) advs.get(j).get("name");
                if(j==0){
                    TextView tx=(TextView)findViewById(R.id.txHomeFirstCount);
                    tx.setText(count[j]);
                    TextView txTop=(TextView)findViewById(R.id.textTop);
                    txTop.setText(txTags[j]);
                      TextView homeDiscount=(TextView)findViewById(R.id.homeDiscount);
                    homeDiscount.setText(txName[j]);
                }
                else if(j==1){
                    TextView tx=(TextView)findViewById(R.id.txHomeSecondCount);
                    tx.setText(count[j]);
                    TextView txButtom=(TextView)findViewById(R.id.textButtom);
                    txButtom.setText(txTags[j]);
                    TextView homeShare=(TextView)findViewById(R.id.homeShare);
                    homeShare.setText(txName[j]);
                }
            }
				/* 用于显示listview */
            String[] mFrom=new String[]{"user_name","share_content","create_time"};
            int[] mTo=new int[]{R.id.helpName,R.id.helpContent,R.id.helpTime};
            String[] asyncImagefrom=new String[]{"user_avatar"};
            int[] asyncImageto=new int[]{R.id.help_img};
            // The share list uses the not-logged-in URL with the "sharelist" action, whether or
            // not the user is logged in.
            String url = SERVICE_URL+getString(R.string.home_nologin_url);
            listView.setShowProgressDialog(false);
            listView.doPostRequest(url, 1,2,1,"sharelist",1);
            // The adapter maps user_name, share_content and create_time onto the row views and
            // loads user_avatar into help_img.
            SimpleAdapterAdvance adpter=new SimpleAdapterAdvance(HomeActivity.this, listData, R.layout.home_item,mFrom,mTo, asyncImagefrom, asyncImageto);
            listView.setOnPageListViewListener(new ListViewListener(listView,listData,adpter));
		}
	};
    class ListViewListener extends CommonPageListViewListener{
        public ListViewListener(
                PaginationListView listView,
                List<Map<String, Object>> list,
                SimpleAdapterAdvance simpleAdapterAdvance) {
            super(listView, list, simpleAdapterAdvance);
        }
        @Override
        public void requestSuccessXML(AdapterView<?> parent, String data,
                                      boolean addFlag, int page, int pageCount) {
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row's id is kept in ID and sent as the "id" extra, with the row's user_name sent
            // as "name".
            ID = listData.get(position).get("id").toString();
            Intent i=new Intent();
            i.setClass(HomeActivity.this, UserRequestActivity.class);
            i.putExtra("name", listData.get(position).get("user_name").toString());
            i.putExtra("flag","sharedetail");
            i.putExtra("id", ID);
            startActivity(i);
        }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: the Application is cast to Constants and its quit handles leaving, so
		// super never receives this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Constants) getApplication()).quit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Parses data, finds the JSON array named by code and appends each element to dataList as a
     * map, then returns that same list. Line breaks are replaced by spaces first. If parsing fails
     * partway, the elements already appended stay and the list is returned as it is.
     */
    private List<Map<String, Object>> loadData(String code, String data,List<Map<String, Object>> dataList) {
        try {
            JSONObject object = new JSONObject(
                    data.replaceAll("\r|\n", " "));
            JSONArray dataJson = object.getJSONArray(code);
            for (int i = 0; i < dataJson.length(); i++) {
                JSONObject jObject = dataJson.getJSONObject(i);
                Map<String, Object> map = JsonUtil.json2Map(jObject);
                dataList.add(map);
            }
            return dataList;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }
}
