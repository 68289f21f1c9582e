/*
 * Lists nearby merchants in a paged list. On create it starts locating; on the first fix or on
 * failure it stops locating and asks for the nearby list, with the coordinates or with empty ones.
 * The search button saves the keyword into the autocomplete history and runs a keyword search. The
 * district button opens NearLocationActivity once a city list is cached, and the result it returns
 * runs a district search. Each request goes through listView.doGetRequest, and the located flag
 * decides whether rows show a distance. Tapping a merchant opens RemindSettingActivity with its
 * name, phone and address.
 */
package cn.com.do1.idouzi.activity.amusement;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.amusement.tools.KeyWordDao;
import cn.com.do1.idouzi.activity.amusement.tools.LBSUtil;
import cn.com.do1.idouzi.activity.amusement.tools.LocationUtil;
import cn.com.do1.idouzi.activity.amusement.tools.ProgressDialogUtil;
import cn.com.do1.idouzi.activity.amusement.tools.SyncImageLoader;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.user.RemindSettingActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.DebugTool;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.ListenerHelper;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 娱乐：定位后列出附近的商家（距离、图片），可按关键字搜索、按城区筛选，点商家进入定时通知
 */
public class AmusementActivity extends CmccDSActivity {
	/** 关键字在KeyWordDao里的分类 */
	private static final String KEYWORD_TITLE = "merchant";
	/** 选择城区的请求码 */
	private static final int AREA_REQUEST = 1;
	/** NearLocationActivity返回选中城区的结果码 */
	private static final int AREA_RESULT = 2;

	private CommonListView listView;
	private AutoCompleteTextView searchEdit;
	/**
	 * The same list is given to ListViewListener and is read by MerchantAdapter and onItemClick.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private MerchantAdapter adapter;
	private KeyWordDao keyWordDao;
	/**
	 * A single loader is shared by every row.
	 */
	private final SyncImageLoader imageLoader = new SyncImageLoader();
	/** 本次是否定位成功 */
	private boolean located = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_list);
		((ImageView) findViewById(R.id.con_2)).setBackgroundResource(R.drawable.icon_2_n);

		listView = (CommonListView) findViewById(R.id.listview);
		adapter = new MerchantAdapter();
		// The listener receives the same dataList and adapter that this screen displays.
		listView.setOnPageListViewListener(new ListViewListener(listView, dataList, adapter));
		listView.setAdapter(adapter);

		keyWordDao = new KeyWordDao(this);
		searchEdit = (AutoCompleteTextView) findViewById(R.id.search_txt);
		// Suggestions appear after one typed character.
		searchEdit.setThreshold(1);
		// Must follow the creation of keyWordDao and searchEdit, since it reads the one and fills
		// the other.
		refreshKeywords();

		// Both buttons route to this activity's onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.soso_btn, R.id.btn_3);
		locate();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.soso_btn:
			// 关键字搜索
			String keyword = searchEdit.getText().toString().trim();
			// The text is trimmed first, so a keyword of only spaces counts as empty.
			if ("".equals(keyword)) {
				showMsg("搜索输入不能为空，请重新输入");
			} else {
				// The keyword is stored before the refresh, so it shows in the suggestions at
				// once.
				keyWordDao.insertRecord(KEYWORD_TITLE, keyword);
				refreshKeywords();
				// Always asks for page 1, with the keyword and the current city id.
				listView.doGetRequest(SERVICE_URL + getString(R.string.keyword_search_list), 1,
						keyword, Constants.city_id);
			}
			break;
		case R.id.btn_3:
			// 城区筛选：NearLocationActivity要用服务器返回的城市列表
			if (Constants.merchant_perfrence.get("city") == null) {
				showMsg("正在加载城市信息，请稍后再试");
			} else {
				startActivityForResult(new Intent(this, NearLocationActivity.class), AREA_REQUEST);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires both the request code and the result code; a different result, such as a
		// cancel, or a missing intent is ignored.
		if (requestCode == AREA_REQUEST && resultCode == AREA_RESULT && data != null) {
			String ids = data.getStringExtra("ids");
			// An empty id string starts no search.
			if (ids != null && !"".equals(ids)) {
				listView.doGetRequest(SERVICE_URL + getString(R.string.area_search_list), 1,
						ids, Constants.city_id);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the shared locator and closes any progress dialog before the activity goes away.
		Constants.getLocationUtil().stopLocation();
		ProgressDialogUtil.dismiss();
		super.onDestroy();
	}

	/**
	 * 定位，只取第一次的结果
	 */
	private void locate() {
		// The dialog stays up until the first success or error callback closes it.
		ProgressDialogUtil.show(this, "温馨提示", "正在定位，请稍候...", 1);
		final LocationUtil locationUtil = Constants.getLocationUtil();
		locationUtil.setResult(new LocationUtil.IBDLocation() {
			@Override
			public void logMsg(BDLocation location, Integer locationMode) {
				// Stopping at once keeps only the first fix, so later fixes do not reload the
				// list.
				locationUtil.stopLocation();
				ProgressDialogUtil.dismiss();
				located = true;
				// The coordinates are kept in Constants so distanceText can measure from them.
				Constants.userlon = location.getLongitude();
				Constants.userlat = location.getLatitude();
				Constants.nearLocation = location;
				loadNear(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
			}

			@Override
			public void logError() {
				locationUtil.stopLocation();
				ProgressDialogUtil.dismiss();
				// With no fix, distanceText returns blank for every row.
				located = false;
				// 没有位置：只按城市加载
				loadNear("", "");
			}
		});
		locationUtil.startLocation();
	}

	/**
	 * 附近的商家
	 */
	private void loadNear(String lon, String lat) {
		// Always page 1; lon and lat are empty strings when locating failed.
		listView.doGetRequest(SERVICE_URL + getString(R.string.near_merchant_list), 1,
				lon, lat, Constants.city_id);
	}

	/**
	 * 把搜索过的关键字作为输入提示
	 */
	private void refreshKeywords() {
		// History is read under the merchant category; a null result becomes an empty list.
		List<String> keys = keyWordDao.getList(KEYWORD_TITLE, "");
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		// A new adapter is built on each call, so the suggestions match the stored history.
		searchEdit.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, keys));
	}

	/**
	 * 距离的文字，如"850米"、"1.2公里"
	 */
	private String distanceText(Map<String, Object> item) {
		// Before a fix, or after a failed one, no distance is shown.
		if (!located) {
			return "";
		}
		try {
			double lon = Double.parseDouble(item.get("lon").toString());
			double lat = Double.parseDouble(item.get("lat").toString());
			// Measures the distance in meters, e.g. 850 gives "850米" and 1234 gives 1.234, shown
			// as "1.2公里".
			int meter = LBSUtil.GetDistance(Constants.userlon, Constants.userlat, lon, lat);
			if (meter < 1000) {
				return meter + "米";
			}
			return String.format("%.1f公里", meter / 1000.0);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns an empty string for a missing key, so views never show "null".
	 */
	private static String text(Map<String, Object> item, String key) {
		Object value = item.get(key);
		return value == null ? "" : value.toString();
	}

	// 重写抽象函数
	class ListViewListener extends CommonPageListViewListener {

		public ListViewListener(PaginationListView listView,
				List<Map<String, Object>> list, BaseAdapter adapter) {
			super(listView, list, adapter);
		}

		@Override
		public void requestSuccess(AdapterView<?> parent, String data, boolean isAdd) {
			// Stays false unless the reply parses and its return field is exactly "1".
			boolean ok = false;
			try {
				// 回复里的城市列表供NearLocationActivity选择城市
				JSONObject json = new JSONObject(data.replaceAll("\r|\n", " "));
				ok = "1".equals(json.optString("return"));
				JSONArray city = json.optJSONArray("city");
				if (city != null) {
					// Any reply that carries a city array replaces the cached list of city maps
					// that NearLocationActivity uses.
					Constants.merchant_perfrence.put("city", JsonUtil.jsonArray2List(city));
				}
			} catch (Exception e) {
				// A reply that fails to parse is still passed to the base handler below, with ok
				// left false.
				DebugTool.d(e.getMessage());
			}
			// 新的搜索先清掉旧的商家，没有结果时不会回调success
			if (!isAdd) {
				// isAdd is false for the first page of a new request, so the previous merchants
				// are cleared even if this reply adds none.
				mList.clear();
				adapter.notifyDataSetChanged();
			}
			super.requestSuccess(parent, data, isAdd);
			// The empty tip appears only when the server reported success, this is the first page,
			// and the list is still empty after the base handler.
			if (ok && !isAdd && mList.isEmpty()) {
				mListView.setEmptyTip("暂无商家信息");
			}
		}

		/**
		 * XML replies are ignored.
		 */
		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data,
				boolean addFlag, int page, int pageCount) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions outside dataList are ignored.
			if (position < 0 || position >= dataList.size()) {
				return;
			}
			Map<String, Object> item = dataList.get(position);
			Intent i = new Intent();
			i.setClass(ctx, RemindSettingActivity.class);
			// text gives empty strings for missing fields, so the extras are never null.
			i.putExtra(RemindSettingActivity.MERCHANT_INFO_NAME, text(item, "name"));
			i.putExtra(RemindSettingActivity.MERCHANT_INFO_TEL, text(item, "tel"));
			i.putExtra(RemindSettingActivity.MERCHANT_INFO_ADDRESS, text(item, "address"));
			ctx.startActivity(i);
		}
	}

	/**
	 * 商家列表适配器：名称、地址、距离、图片
	 */
	private class MerchantAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row has all of its views overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(AmusementActivity.this).inflate(
						R.layout.merchant_list_item, parent, false);
			}
			Map<String, Object> item = dataList.get(position);
			((TextView) convertView.findViewById(R.id.merchantName)).setText(text(item, "name"));
			((TextView) convertView.findViewById(R.id.merchantAddr)).setText(text(item, "address"));
			((TextView) convertView.findViewById(R.id.merchantPoi)).setText(distanceText(item));

			final ImageView img = (ImageView) convertView.findViewById(R.id.merchantImg);
			final String picture = text(item, "picture");
			// The default picture is set first, so a reused row does not keep showing the previous
			// merchant's image while the new one loads.
			img.setImageResource(R.drawable.merchant_default_pic);
			// 复用的行可能已换了商家，图片回来时按tag核对
			img.setTag(picture);
			// A merchant with no picture address keeps the default picture and starts no load.
			if (!"".equals(picture)) {
				imageLoader.loadImage(position, picture, new SyncImageLoader.OnImageLoadListener() {
					@Override
					public void onImageLoad(Integer t, Drawable drawable) {
						// The image is set only if the row still carries this picture address as
						// its tag; a row already rebound to another merchant keeps its own image.
						if (drawable != null && picture.equals(img.getTag())) {
							img.setImageDrawable(drawable);
						}
					}

					@Override
					public void onError(Integer t) {
					}
				});
			}
			return convertView;
		}
	}
}
