/*
 * Lets the user pick a city and tick areas within it, then returns the ticked area ids to the
 * caller. initSource reads the city list from Constants.merchant_perfrence, installs an empty
 * AddressAdapter and posts the area request for the current city. The success callbacks then fill
 * the adapter or show a message. Choosing a city in the dialog rewrites the shared Constants city
 * fields and requests that city's areas. The send button joins the ticked ids and finishes with
 * result code 2.
 */
package cn.com.do1.idouzi.activity.amusement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.common.DebugTool;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.common.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearLocationActivity extends CmccDSActivity {
	ListView listView ;
	LinearLayout nea_location_list ;
	TextView city_name ;
	TextView messageView ;
	Button send_btn ;
	AddressAdapter addressAdapter;
	String[] cityNames;
	String[] cityIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.near_location_choose) ;
		  
		  initUI() ;
		  initSource() ;
		  initListener() ;
		  
	}
	
	void initUI() {
		listView = (ListView) findViewById(R.id.listview) ;
		nea_location_list = (LinearLayout) findViewById(R.id.nea_location_list) ;
		city_name = (TextView) findViewById(R.id.city_name) ;
		messageView = (TextView) findViewById(R.id.messageView) ;
		send_btn = (Button) findViewById(R.id.send_btn) ;
		
		ImageView img2 = (ImageView)findViewById(R.id.con_2);
		img2.setBackgroundResource(R.drawable.icon_2_n);
	}
	
	void initListener() {
		nea_location_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});
		
		send_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ids = "" ;
				for (int i = 0; i < addressAdapter.getCount(); i++) {
					// addressAdapter.maps holds a tick flag per area name. For rows with ids 3, 7
					// and 9 where only 3 and 9 are ticked, ids ends as "3,9,".
					if (addressAdapter.maps.get(addressAdapter.getItem(i).get("name").toString())) {
						ids += addressAdapter.getItem(i).get("id") + "," ;
					}
				}
				
				if ("".equals(ids)) {
					Toast.makeText(NearLocationActivity.this, "请选择相关地区", Toast.LENGTH_SHORT).show();
				} else {
					// Drops the trailing comma, so "3,9," becomes "3,9", which is returned under
					// the "ids" extra.
					if (ids.endsWith(",")) ids = ids.substring(0, ids.length() - 1) ;
					
					Intent intent = new Intent();
					intent.putExtra("ids", ids);
					setResult(2, intent);
	                finish();
				}
			}
		});
	}
	
	void initSource() {
		// The "city" list must be present here. Its names and ids are copied into parallel arrays,
		// so dialog entry i maps to cityIds[i].
		List<Map<String,Object>> cityList = Constants.merchant_perfrence.get("city");
		cityNames = new String[cityList.size()] ;
		cityIds = new String[cityList.size()] ;
		for (int i = 0; i < cityList.size(); i++) {
			cityNames[i] = cityList.get(i).get("name").toString() ;
			cityIds[i] = cityList.get(i).get("id").toString() ;
		}
		
		addressAdapter = new AddressAdapter(this,new ArrayList<Map<String,Object>>()) ;
		listView.setAdapter(addressAdapter);
		
		requestAreas(this.getCityId());
		// After getCityId, which fills in the default city name the first time.
		city_name.setText(Constants.city_name);
	}
	
	void visibilityView(int type) {
		switch (type) {
		case 0 : {
			listView.setVisibility(View.VISIBLE);
			send_btn.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
			break ;
		}
		case 1 : {
			listView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
			send_btn.setVisibility(View.GONE);
			break ;
		}
		}
	}
	
	void requestAreas(String city_id) {
		// The URL is the server base plus a string-resource template filled with the user's
		// mobile, password and the city id, posted under operand id 1.
		String url = Constants.getServerUrl() + getString(R.string.all_area_type_list, constants.getMobile(), constants.getPassword(), city_id);
		
		request.doPostRequest(1, url);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void success(Map<String, Object> map, int operandId) {
		try {
			// If the "quan" key is missing, toString throws and the exception is only logged,
			// leaving the screen as it was.
			List<Map<String, Object>> areas = JsonUtil.jsonArray2List(map.get("quan").toString()) ;

			if (areas == null || areas.size() == 0) {
				visibilityView(1);
				if (addressAdapter != null) addressAdapter.maps.clear();
				messageView.setText("暂无该城市地区信息");
				return;
			}
			
			visibilityView(0);
			addressAdapter.clearAddList(areas);
		} catch (Exception e) {
			DebugTool.d(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void success(int operandId, String json) {
			try {
				Map<String , Object> map = JsonUtil.json2Map(json) ;
				
				success(map, operandId) ;
			} catch (Exception e) {
				DebugTool.d(e.getMessage());
			}
	}
	
	@Override
	public void error(String response, String message, int operandId) {
		visibilityView(1);
		messageView.setText(message);
	}

	@Override
	public void failure(String data, int operandId) {
		visibilityView(1);
		messageView.setText(data);
	}
	 
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same city list. Picking entry i writes cityNames[i] and
		// cityIds[i] into Constants and clears ischangeCity, so later getCityId calls return this
		// id instead of searching by name.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle("城市选择").setItems(cityNames, new Dialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss() ;
				
				Constants.city_name = cityNames[which];
				Constants.city_id = cityIds[which] ;
				Constants.ischangeCity=false;
				requestAreas(cityIds[which]);
				city_name.setText(cityNames[which]);
			}
		});
		return dialog.create() ;
	}
	

	
	/**
	 * 获取当前城市的代号，城市名为空时默认为深圳。
	 */
	public String getCityId() {

		// The id is looked up by a substring match on city names, and only while
		// Constants.ischangeCity is set. For example, "深圳" matches any entry whose name contains
		// it. The first hit is stored and the flag cleared. With no hit, or no city list, the
		// existing Constants.city_id is returned unchanged.
		Constants.city_name = "".equals(Constants.city_name) ? "深圳"
				: Constants.city_name;
		List<Map<String, Object>> list = Constants.merchant_perfrence
				.get("city");
		if (list == null) {
			return Constants.city_id;
		}
		if (Constants.ischangeCity) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get("name").toString()
						.indexOf(Constants.city_name) >= 0) {
					Constants.city_id = list.get(i).get("id").toString();
					Constants.ischangeCity = false;
					break;
				}
			}
		}
		return Constants.city_id;
	}

}
