/*
 * Shows the shared-offers list and a row of ten tag buttons, and routes taps to search, the user's
 * own share menu or a share's detail screen. onCreate calls prepareStart, which clears the list
 * data and calls refresh; refresh has the paging list view post for the share list and the base
 * request post for the tags. When the tag reply arrives, success labels and colours the tag views
 * and stores each tag name in mapData, and onClick reads those names back as search terms.
 * onResume wires a fresh ShareAdapter and ListViewListener over the same dataList each time the
 * screen returns.
 */
package cn.com.do1.idouzi.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.SearchActivity;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.common.TextTool;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.LoginUtil;
import cn.com.do1.idouzi.util.Utill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends CmccDSActivity {

	private CommonListView listView; // listview控件

	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();// 所有需要传递给适配器的数据结合
	private EditText searchEdit; // 搜索编辑框
	private ImageView searchBt; // 搜索按钮

	/**
	 * Tag names keyed by the number in the tag view's id, "1" to "5" and "8" to "12"; it stays
	 * empty until success has parsed all ten tags.
	 */
	private Map<String, Object> mapData = new HashMap<String, Object>();

	private TextView pointTx; // 右上角显示积分
	/**
	 * Set to the id of the last tapped list row.
	 */
	private String ID; // 共享分享的ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		initit(this);
		// 初始化启动显示的的一些元素，调用刷新的数据
		prepareStart();
			
		ListenerHelper.bindOnCLickListener(this, this, R.id.search,
				R.id.myShare,R.id.text1,R.id.text1,R.id.text2,R.id.text3,R.id.text4,R.id.text5,R.id.text8,
				R.id.text9,R.id.text10,R.id.text11,R.id.text12);
	}

	@Override
	protected void onResume() {
		// A new adapter and listener are made on every resume, but both share dataList, so rows
		// already loaded stay in place; the adapter also gets the index.php address and the stored
		// mobile number and password it posts with when its use button is tapped.
		super.onResume();
		// 创建适配器对象
		String url = SERVICE_URL+"index.php";
		ShareAdapter shareAdapter = new ShareAdapter(this, dataList,
				R.layout.share_item, url, constants.getMobile(),
				constants.getPassword());
		listView.setOnPageListViewListener(new ListViewListener(listView,
				dataList, shareAdapter));
		// 加载适配器到列表控件中
		listView.setAdapter(shareAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 标签取到之前点击标签不做处理
		if (mapData.isEmpty() && v.getId() != R.id.search && v.getId() != R.id.myShare) {
			// Search and my-share pass this guard; returning here also keeps the tag cases below
			// from calling toString on a missing mapData entry.
			return;
		}
		switch (v.getId()) {
		case R.id.myShare:
			// The my-share menu opens only when checkLogin returns true.
			if (LoginUtil.checkLogin(this)) {
				Utill.toActivity(ShareActivity.this, MyShareActivity.class);
			}
			break;
		case R.id.search:
			// 搜索
			Intent searchIntent = new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			String keyword = searchEdit.getText().toString().trim();
			// The keyword is trimmed first, so input of only spaces counts as empty and shows the
			// message instead of searching.
			if (!"".equals(keyword)) {
				searchIntent.setClass(this, SearchActivity.class);
				searchIntent.putExtra("keyword", keyword);
				startActivity(searchIntent);
			} else {
				showMsg("搜索输入不能为空，请重新输入");
			}
			break;
		case R.id.text1:
			// Each tag case sends the tag's stored name under "searchCon", a different extra from
			// the typed search's "keyword"; for example text8 sends mapData "8", which success
			// filled from the sixth tag in the reply.
			Intent intent=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent.setClass(this, SearchActivity.class);
			intent.putExtra("searchCon", mapData.get("1").toString());
			startActivity(intent);
			break;
		case R.id.text2:
			Intent intent2=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent2.setClass(this, SearchActivity.class);
			intent2.putExtra("searchCon", mapData.get("2").toString());
			startActivity(intent2);
			break;
		case R.id.text3:
			Intent intent3=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent3.setClass(this, SearchActivity.class);
			intent3.putExtra("searchCon", mapData.get("3").toString());
			startActivity(intent3);
			break;
		case R.id.text4:
			Intent intent4=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent4.setClass(this, SearchActivity.class);
			intent4.putExtra("searchCon", mapData.get("4").toString());
			startActivity(intent4);
			break;
		case R.id.text5:
			Intent intent5=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent5.setClass(this, SearchActivity.class);
			intent5.putExtra("searchCon", mapData.get("5").toString());
			startActivity(intent5);
			break;
		case R.id.text8:
			Intent intent8=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent8.setClass(this, SearchActivity.class);
			intent8.putExtra("searchCon", mapData.get("8").toString());
			startActivity(intent8);
			break;
		case R.id.text9:
			Intent intent9=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent9.setClass(this, SearchActivity.class);
			intent9.putExtra("searchCon", mapData.get("9").toString());
			startActivity(intent9);
			break;
		case R.id.text10:
			Intent intent10=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent10.setClass(this, SearchActivity.class);
			intent10.putExtra("searchCon", mapData.get("10").toString());
			startActivity(intent10);
			break;
		case R.id.text11:
			Intent intent11=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent11.setClass(this, SearchActivity.class);
			intent11.putExtra("searchCon", mapData.get("11").toString());
			startActivity(intent11);
			break;
		case R.id.text12:
			Intent intent12=new Intent();
			searchEdit = (EditText) findViewById(R.id.shareSearch);
			intent12.setClass(this, SearchActivity.class);
			intent12.putExtra("searchCon", mapData.get("12").toString());
			startActivity(intent12);
			break;
		default:
			break;
		}
	}

	// 刷新的数据
	private void prepareStart() {
		// 清除有可能被重复加载的数据
		if (dataList != null) {
			// Clears rows left from an earlier load so the list does not show them twice.
			dataList.clear();
		}
		// The list view must be looked up before refresh, which posts through it.
		listView = (CommonListView) findViewById(R.id.listview);
		((ImageView) findViewById(R.id.con_1))
				.setBackgroundResource(R.drawable.icon_1_n);
		refresh();
	}

	/* 刷新API请求 */
	public void refresh() {
		String requestUrl = SERVICE_URL + getString(R.string.share_url);
		listView.doPostRequest(requestUrl, 1,
				2, 1, "sharelist");

		// 拼接调用参数数组
		String url = SERVICE_URL + getString(R.string.share_url_item);
		request.setTips(false);
		request.doPostRequest(0, url, 1, 1, "sharelist",
				"CLARINS");
	}

	@Override
	protected void success(int requestId, String desc) {
		try {
			Map<String, Object> map = JsonUtil.json2Map(desc);
			// The reply must hold a "tags" JSON array; a missing key or a bad array throws into
			// the catch below, leaving the tag views unchanged.
			List<Map<String, Object>> listData = JsonUtil.jsonArray2List(map.get("tags").toString());
			// Tag entries 0 to 9 go to text1 to text5 and text8 to text12 in order, and all ten
			// labels are set before any name is stored, so a reply with only six tags labels text1
			// to text5 and text8, then throws at entry 6, leaving mapData empty and every tag tap
			// ignored.
			TextTool.setText(this, R.id.text1, listData.get(0).get("name").toString());
			TextTool.setText(this, R.id.text2, listData.get(1).get("name").toString());
			TextTool.setText(this, R.id.text3, listData.get(2).get("name").toString());
			TextTool.setText(this, R.id.text4, listData.get(3).get("name").toString());
			TextTool.setText(this, R.id.text5, listData.get(4).get("name").toString());
			TextTool.setText(this, R.id.text8, listData.get(5).get("name").toString());
			TextTool.setText(this, R.id.text9, listData.get(6).get("name").toString());
			TextTool.setText(this, R.id.text10, listData.get(7).get("name").toString());
			TextTool.setText(this, R.id.text11, listData.get(8).get("name").toString());
			TextTool.setText(this, R.id.text12, listData.get(9).get("name").toString());
			mapData.put("1", listData.get(0).get("name").toString());
			mapData.put("2", listData.get(1).get("name").toString());
			mapData.put("3", listData.get(2).get("name").toString());
			mapData.put("4", listData.get(3).get("name").toString());
			mapData.put("5", listData.get(4).get("name").toString());
			mapData.put("8", listData.get(5).get("name").toString());
			mapData.put("9", listData.get(6).get("name").toString());
			mapData.put("10", listData.get(7).get("name").toString());
			mapData.put("11", listData.get(8).get("name").toString());
			mapData.put("12", listData.get(9).get("name").toString());
			// Each tag's colour comes from its "red", "green" and "blue" values, handed on as
			// strings to TextTool.
			TextTool.setTextColor(this, R.id.text1, listData.get(0).get("red").toString(), listData.get(0).get("green").toString(), listData.get(0).get("blue").toString());
			TextTool.setTextColor(this, R.id.text2, listData.get(1).get("red").toString(), listData.get(1).get("green").toString(), listData.get(1).get("blue").toString());
			TextTool.setTextColor(this, R.id.text3, listData.get(2).get("red").toString(), listData.get(2).get("green").toString(), listData.get(2).get("blue").toString());
			TextTool.setTextColor(this, R.id.text4, listData.get(3).get("red").toString(), listData.get(3).get("green").toString(), listData.get(3).get("blue").toString());
			TextTool.setTextColor(this, R.id.text5, listData.get(4).get("red").toString(), listData.get(4).get("green").toString(), listData.get(4).get("blue").toString());
			TextTool.setTextColor(this, R.id.text8, listData.get(5).get("red").toString(), listData.get(5).get("green").toString(), listData.get(5).get("blue").toString());
			TextTool.setTextColor(this, R.id.text9, listData.get(6).get("red").toString(), listData.get(6).get("green").toString(), listData.get(6).get("blue").toString());
			TextTool.setTextColor(this, R.id.text10, listData.get(7).get("red").toString(), listData.get(7).get("green").toString(), listData.get(7).get("blue").toString());
			TextTool.setTextColor(this, R.id.text11, listData.get(8).get("red").toString(), listData.get(8).get("green").toString(), listData.get(8).get("blue").toString());
			TextTool.setTextColor(this, R.id.text12, listData.get(9).get("red").toString(), listData.get(9).get("green").toString(), listData.get(9).get("blue").toString());
		} catch (Exception e) {
			// Any parse or index error is only printed; the screen keeps whatever labels were
			// already set.
			e.printStackTrace();
		}
	}

	// 重写抽象函数
	class ListViewListener extends CommonPageListViewListener {

		public ListViewListener(PaginationListView listView,
				List<Map<String, Object>> list, ShareAdapter sadapter) {
			super(listView, list, sadapter);
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data,
				boolean addFlag, int page, int pageCount) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent i = new Intent();
			// Position indexes dataList directly; the row's "id" is kept in ID and sent with flag
			// "sharedetail" so UserRequestActivity opens it as a share detail.
			ID = dataList.get(position).get("id").toString(); // 得到ID
			// 传递参数
			i.setClass(ctx, UserRequestActivity.class);
			i.putExtra("id",dataList.get(position).get("id").toString());
			i.putExtra("flag", "sharedetail"); // 标识此次操作为共享的详情操作
			ctx.startActivity(i);

		}
	}
}
