/*
 * Lists the user's favourites and deletes the ones ticked in the list. The selection lives in the
 * static Constants.ids as a string of ids, each followed by a comma, which MyCollectionAdapter
 * edits as boxes change. onCreate clears it, and refresh() reloads the list through the
 * CommonListView. The edit button opens a confirm dialog whose OK button posts "delfav" with the
 * ids; the success callback then shows the server's info, clears the selection and reloads.
 */
package cn.com.do1.idouzi.activity.meeting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.ListenerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏--页面+业务逻辑处理
 * 
 */
public class MyCollectionActivity extends CmccDSActivity
{
	/**
	 * 我的收藏的列表
	 */
	private CommonListView listView;
	/**
	 * 删除对话框
	 */
	private Dialog dialog;
	/**
	 * Confirm and cancel buttons of the delete dialog, looked up again each time the dialog is
	 * built.
	 */
	private Button bt1, bt2;
	/**
	 * 我的收藏的数据
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection);
		initit(this);
		prepareStart();
		// Clears any selection left in the static field from an earlier visit, since the adapter
		// reads it to tick boxes.
		Constants.ids = "";

		int[] resourceIds =
		{ R.id.edit };
		ListenerHelper.bindOnCLickListener(this, this, resourceIds);
		MyCollectionAdapter myCollectionAdapter = new MyCollectionAdapter(this, dataList, R.layout.my_collection_item);
		listView.setOnPageListViewListener(new ListViewListener(listView, dataList, myCollectionAdapter));
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.edit:
		{
			// A new dialog is built on each click, replacing the one held in dialog.
			dialog = new Dialog(this);
			dialog.setTitle("确定删除吗？");
			dialog.setContentView(R.layout.my_collection_dialog);
			bt1 = (Button) dialog.findViewById(R.id.colletionTrue);
			bt2 = (Button) dialog.findViewById(R.id.colletionFalse);
			bt1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// With nothing ticked there is nothing to send; the dialog closes in both
					// cases.
					if (Constants.ids.length() == 0)
					{
						showMsg("请确实是否选择了要删除的选项");
					}
					else
					{
						// 去掉最后一个","标志到服务器上去进行删除
						commonHttpRequest.setTip("温馨提示", "正在删除，请稍后...");
						String url = SERVICE_URL + getString(R.string.del_my_collection_url);
						// For ids "7,5," the request carries "7,5".
						commonHttpRequest.doPostRequest(0, url, 1, 2, 1, "delfav", constants.getMobile(), constants.getPassword(), Constants.ids.substring(0, Constants.ids.length() - 1));
					}
					dialog.dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
		}
	}

	/**
	 * 初始化
	 * 
	 */
	private void prepareStart()
	{
		ImageView imageview = (ImageView) findViewById(R.id.con_3);
		imageview.setBackgroundResource(R.drawable.icon_3_n);
		listView = (CommonListView) findViewById(R.id.listview);
		refresh();
	}

	/**
	 * 刷新我的收藏列表
	 */
	public void refresh()
	{
		// Clearing before the request keeps reloaded rows from being added after the old ones.
		if (dataList != null)
		{
			dataList.clear();
		}
		// 拼接URL
		String requestUrl = SERVICE_URL + getString(R.string.my_collection_url);
		listView.doGetRequest(requestUrl, 1, 2, 1, "ufavlist", constants.getMobile(), constants.getPassword());
	}

	class ListViewListener extends CommonPageListViewListener
	{

		public ListViewListener(PaginationListView listView, List<Map<String, Object>> list, MyCollectionAdapter myCollectionAdapter)
		{
			super(listView, list, myCollectionAdapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data, boolean addFlag, int page, int pageCount)
		{

		}
	}

	/**
	 * Shows the "info" string of the top-level reply. A body that is not JSON, or an info value
	 * that is not a string, is caught and shows nothing.
	 */
	private void detailStatic(String data)
	{
		try
		{
			JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
			Map<String, Object> map = JsonUtil.json2Map(object);
			showMsg((String) map.get("info"));
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this)
	{

		// A failed delete only shows the message; the selection and the list are kept.
		public void error(int requestId, String desc)
		{
			detailStatic(desc);
		}

		public void success(int requestId, String desc)
		{
			detailStatic(desc);
			dataList.clear();
			// Resets the static selection; the reloaded rows show their boxes unticked.
			Constants.ids = "";
			refresh();
		}

	};

}
