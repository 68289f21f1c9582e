/*
 * Shows the user's point totals in a header and their exchanged gifts in a paged list.
 * prepareStart() posts "uscorelist" through commonHttpRequest for the header, then refresh() asks
 * the CommonListView for the list rows, which MyDuiHuanLiPinAdapter renders from dataList. The
 * header callback fills the TextViews found in prepare(), so that lookup has to happen before the
 * reply arrives.
 */
package cn.com.do1.idouzi.activity.meeting;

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
 * 会币兑换礼品--实物
 * 
 */
public class MyDuiHuanLiPinActivity extends CmccDSActivity
{
	/**
	 * Holds the "user" object of the latest header reply.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * 我的会币兑换实物的头视图
	 */
	private TextView txGroud;
	private TextView txLevel;
	private TextView txTotal;
	private TextView txScore;
	private TextView txUnuse;
	/**
	 * 我的会币兑换实物的数据
	 */
	private CommonListView listView;
	/**
	 * Rows for the list; the listener and the adapter are both given this same list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dui_huan_li_pin);
		initit(this);
		prepareStart();
		prepare();

		MyDuiHuanLiPinAdapter myDuiHuanLiPinAdapter = new MyDuiHuanLiPinAdapter(this, dataList, R.layout.my_dui_huan_lipin_item);
		listView.setOnPageListViewListener(new ListViewListener(listView, dataList, myDuiHuanLiPinAdapter));
	}

	/**
	 * 初始化
	 * 
	 */
	private void prepareStart()
	{
		ImageView imageview = (ImageView) findViewById(R.id.con_3);
		imageview.setBackgroundResource(R.drawable.icon_3_n);
		String url = SERVICE_URL + getString(R.string.dui_huan_lipin_url);
		// Request id 0. success() ignores the id, so any reply it receives is read as the header.
		commonHttpRequest.doPostRequest(0, url, 2, 1, "uscorelist", constants.getMobile(), constants.getPassword());
		// listView is assigned after the header request but before refresh(), which uses it.
		listView = (CommonListView) findViewById(R.id.listview);
		refresh();
	}

	/**
	 * 刷新兑换列表
	 */
	public void refresh()
	{
		// 拼接URL
		String requestUrl = SERVICE_URL + getString(R.string.my_dui_huan_lipin_url);
		listView.doPostRequest(requestUrl, 1, 2, 1, "uscorelist", constants.getMobile(), constants.getPassword(), 1);
	}

	/**
	 * 初始化
	 * 
	 */

	private void prepare()
	{
		txGroud = (TextView) findViewById(R.id.userGroupl);
		txLevel = (TextView) findViewById(R.id.userLevel);
		txTotal = (TextView) findViewById(R.id.countIntegral);
		txScore = (TextView) findViewById(R.id.useIntegral);
		txUnuse = (TextView) findViewById(R.id.unuseIntegral);

	}

	class ListViewListener extends CommonPageListViewListener
	{

		public ListViewListener(PaginationListView listView, List<Map<String, Object>> list, MyDuiHuanLiPinAdapter myDuiHuanLiPinAdapter)
		{
			super(listView, list, myDuiHuanLiPinAdapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data, boolean addFlag, int page, int pageCount)
		{
		}
	};

	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this)
	{
		public void error(String code, String desc, int requestId)
		{
			// Runs the base handling first, then shows the server text.
			super.error(code, desc, requestId);
			showMsg(desc);
		}

		public void success(int requestId, String desc)
		{
			try
			{
				// Missing keys, non-numeric totals or a parse failure throw here and are caught
				// below; the fields set before the failure keep their new values.
				map = Utill.jsonObjectToMap(desc, "user");
				// 用户等级
				String level = map.get("level_name").toString();
				// 分组
				txGroud.setText(map.get("group_name").toString());
				// 等级
				txLevel.setText(map.get("level_name").toString());
				// 总计会币
				txTotal.setText(map.get("total_score").toString());
				// 使用会币
				txScore.setText(map.get("score").toString());
				// 未使用会币
				int num = Integer.parseInt(map.get("total_score").toString()) - Integer.parseInt(map.get("score").toString());
				txUnuse.setText(String.valueOf(num));

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};
}
