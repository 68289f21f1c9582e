/*
 * Shows one shared item chosen by the "id", "flag" and "flagName" intent extras, with a paged list
 * of related entries below it. onCreate calls prepareStart before prepare, so the first POST is
 * sent before the view fields are assigned. The header views are written only in
 * commonHttpRequest's success callback. That callback then starts the paged list request, builds a
 * UserDiscountDetailAdapter over the shared listData and installs ListViewListener, which opens
 * UserRequestActivity when a row is clicked. The tlRequest click opens a dialog whose three
 * buttons each start another screen with the same id and then close this one.
 */
package cn.com.do1.idouzi.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.TextTool;
import cn.com.do1.idouzi.common.view.ImageViewTool;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.LoginUtil;
import cn.com.do1.idouzi.util.Utill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友圈 发微券详细页
 */
public class UserDiscountDetailActivity extends CmccDSActivity {
	private TextView txDetailName;
	private TextView txDetailContent;
	private TextView txDetailTime;
	private CommonListView listView;
	private TextView titleTx;
	private ImageView imgDetailImg;
	private Button bt1, bt2, bt3;
	private ImageView img;
	private String id;
	private String flag;
	private String flagName;
	private LinearLayout imgLinear;
	private Dialog dialog;
	/**
	 * Rows shown by the list. The same instance goes to both the adapter and ListViewListener, so
	 * onItemClick reads the clicked position straight from it; prepareStart clears it first.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Handles the non-paged detail request sent in prepareStart: error shows the JSON "info" text,
	 * and success fills the header and then sets up the paged list.
	 */
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {

		@Override
		public void error(int requestId, String desc) {
			try {
				// If desc is not JSON or has no "info" key, the exception is caught and only
				// printed, so no message is shown.
				Map<String, Object> map = JsonUtil.json2Map(desc);
				showMsg(map.get("info").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void success(int requestId, String desc) {
			String url = "";
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				// Reads the "detail" object of the response. A missing key makes toString throw,
				// which skips the rest of the header but still reaches the list setup after the
				// catch.
				map = Utill.jsonObjectToMap(desc, "detail");
				txDetailName.setText(map.get("user_name").toString());
				txDetailContent.setText(map.get("share_content").toString());
				txDetailTime.setText(map.get("create_time").toString());
				ImageViewTool.getAsyncImageSet(map.get("user_avatar")
						.toString(), imgDetailImg);
				// A non-empty "img" sets the home_list_bg3 frame and loads the picture. An empty
				// value sets home_list_bg2 and hides the image view.
				if (map.get("img").toString() != null
						&& !"".equals(map.get("img").toString())) {
					imgLinear.setBackgroundResource(R.drawable.home_list_bg3);
					ImageViewTool.getAsyncImageSet(map.get("img").toString(),
							img);
				} else {
					imgLinear.setBackgroundResource(R.drawable.home_list_bg2);
					img.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// url is the endpoint handed to the adapter for its per-row POST, separate from
			// requestURL, which is used for paging.
			url = SERVICE_URL + "index.php";
			String requestURL = SERVICE_URL
					+ getString(R.string.discount_detail_url);
			// Makes the same flag choice as prepareStart. In the "share" case flag is then
			// rewritten to "sharedetail", the value later passed to UserRequestActivity; other
			// flags are passed on unchanged.
			if (flag.equals("share")) {
				listView.doPostRequest(requestURL, 1, 2, 1, "sharedetail", id);
				flag = "sharedetail";
			} else {
				listView.doPostRequest(requestURL, 1, 2, 1, "helpdetail", id);
			}
			// Each success callback builds a new adapter and listener. The adapter gets the stored
			// mobile and password along with url.
			UserDiscountDetailAdapter listVAdapter = new UserDiscountDetailAdapter(
					UserDiscountDetailActivity.this, listData,
					R.layout.user_discount_detail_item, url,
					constants.getMobile(), constants.getPassword());
			listView.setAdapter(listVAdapter);
			listView.setOnPageListViewListener(new ListViewListener(listView,
					listData, listVAdapter));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_discount_detail);
		initit(this);
		if (getIntent().getExtras() != null) {
			// id and flagName are trimmed here, but prepareStart later overwrites id with the
			// untrimmed extra. The title changes only when flagName is non-empty.
			id = getIntent().getExtras().getString("id").trim();
			flagName = getIntent().getExtras().getString("flagName").trim();

			if (!"".equals(flagName)) {
				TextTool.setText(UserDiscountDetailActivity.this,
						R.id.titleTx, flagName);
			}
		}
		// The request goes out first, and prepare assigns the views that the success callback
		// later writes.
		prepareStart();
		prepare();
		// Only tlRequest is bound to onClick through ListenerHelper.
		final int[] viewIds = { R.id.tlRequest };
		ListenerHelper.bindOnCLickListener(this, this, viewIds);

	}

	/**
	 * 初始化控件
	 */
	private void prepare() {
		txDetailName = (TextView) findViewById(R.id.discountDetailName);
		txDetailContent = (TextView) findViewById(R.id.discountContent);
		txDetailTime = (TextView) findViewById(R.id.discountTime);
		titleTx = (TextView) findViewById(R.id.titleTx);
		imgDetailImg = (ImageView) findViewById(R.id.discount_img);
		img = (ImageView) findViewById(R.id.userDiscountDetailImg);
		imgLinear = (LinearLayout) findViewById(R.id.bgLinear);
		listView = (CommonListView) findViewById(R.id.listview);
	}

	/**
	 * Clears listData, sets the con_1 tab icon to icon_1_n, reads flag and id, and posts request
	 * id 0. A flag of "share" sends act "sharedetail"; any other flag sends "helpdetail".
	 */
	private void prepareStart() {
		if (listData != null) {
			listData.clear();
		}

		flag = getIntent().getExtras().getString("flag");
		ImageView imgTab = (ImageView) findViewById(R.id.con_1);
		imgTab.setBackgroundResource(R.drawable.icon_1_n);

		id = getIntent().getExtras().getString("id");

		// 获取分享详情
		String url = SERVICE_URL
				+ getString(R.string.discount_detail_nopage_url);
		if (flag.equals("share")) {
			commonHttpRequest.doPostRequest(0, url, 2, 1, "sharedetail", id);
		} else {
			commonHttpRequest.doPostRequest(0, url, 2, 1, "helpdetail", id);
		}

	}

	/**
	 * 单击事件监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tlRequest:
			// The dialog is built only when checkLogin returns true, and a new Dialog is created
			// on each click.
			if (LoginUtil.checkLogin(UserDiscountDetailActivity.this)) {

				dialog = new Dialog(UserDiscountDetailActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.discount_dialog_list);
				bt1 = (Button) dialog.findViewById(R.id.discountFirst);
				bt2 = (Button) dialog.findViewById(R.id.discountSecond);
				bt3 = (Button) dialog.findViewById(R.id.discountThird);
				// bt1 opens DiscountReplyActivity. bt2 and bt3 both open DiscountImageAcitivity,
				// and each of the three finishes this activity after starting the next one.
				bt1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(UserDiscountDetailActivity.this,
								DiscountReplyActivity.class);
						in.putExtra("id", id);
						startActivity(in);
						finish();
					}
				});
				bt2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(UserDiscountDetailActivity.this,
								DiscountImageAcitivity.class);
						in.putExtra("id", id);
						// The two image buttons differ only in this static value, which is
						// assigned before the screen is started.
						Constants.flag = Constants.CAMERA_WITH_NUMBER;
						startActivity(in);
						finish();
					}
				});
				bt3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(UserDiscountDetailActivity.this,
								DiscountImageAcitivity.class);
						in.putExtra("id", id);
						Constants.flag = Constants.LOCAL_WITH_NUMBER;
						startActivity(in);
						finish();
					}
				});
				dialog.show();
			}
			break;

		}
	}

	class ListViewListener extends CommonPageListViewListener {

		public ListViewListener(PaginationListView paginationlistView,
				List<Map<String, Object>> list, UserDiscountDetailAdapter listVAdapter) {
			super(paginationlistView, list, listVAdapter);
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data,
				boolean addFlag, int page, int pageCount) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(UserDiscountDetailActivity.this.ctx, UserRequestActivity.class);
			// Passes the row's "id" and this activity's flag, possibly rewritten to "sharedetail".
			// The id parameter of the callback itself is not used.
			intent.putExtra("id", listData.get(position).get("id").toString());
			intent.putExtra("flag", UserDiscountDetailActivity.this.flag);
			UserDiscountDetailActivity.this.ctx.startActivity(intent);
		}

	}

}
