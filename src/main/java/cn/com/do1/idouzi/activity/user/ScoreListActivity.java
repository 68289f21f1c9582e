/*
 * Shows a paged list of score-exchange items, fetched with the stored mobile and password, and
 * lets the user redeem one through a form dialog. onCreate sets the layout, then prepareStart
 * finds the views and calls refresh to start the list request, and finally an adapter is attached
 * that maps row keys onto item views. Tapping a row stores its "id" in goodsID and opens the
 * dialog, whose button runs dialogListent to validate the four fields and post them with goodsID.
 * Both success and error replies go to detailStatic, which shows the reply's "info" text and
 * closes the dialog.
 */
package cn.com.do1.idouzi.activity.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.common.util.SimpleAdapterAdvance;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreListActivity extends CmccDSActivity {
	/**
	 * Rows shared by the list listener and the adapter; onItemClick reads "id" from the row at the
	 * tapped position.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private TextView txLoginName;
	private CommonListView listView;
	/**
	 * Created anew on each row tap; read by dialogListent and dismissed by detailStatic, so both
	 * act on the dialog opened last.
	 */
	private Dialog dialog;
	private TextView img;
	/**
	 * Set by onItemClick before the dialog is shown and sent with the form.
	 */
	private String goodsID;
	/**
	 * Request id given to doPostRequest; the callbacks here do not branch on it.
	 */
	private static final int SUBMIT = 0;

	/**
	 * 兑换弹出框监听
	 */
	private View.OnClickListener dialogListent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText txConsignee = (EditText) dialog
					.findViewById(R.id.consignee);
			EditText txAdress = (EditText) dialog.findViewById(R.id.adress);
			EditText txCode = (EditText) dialog.findViewById(R.id.code);
			EditText txMobliePhone = (EditText) dialog
					.findViewById(R.id.mobliePhone);
			
			String stConsignee = txConsignee.getText().toString().trim();
			String stAdress = txAdress.getText().toString().trim();
			String stCode = txCode.getText().toString().trim();
			String stMobliePhone = txMobliePhone.getText().toString().trim();
			
			// Checks run in this order and stop at the first failure, so an empty consignee is
			// reported even when the phone is also wrong; the request is sent only when all checks
			// pass.
			if("".equals(stConsignee)){
				showMsg("收货人名称不能空");
			}else if("".equals(stAdress)){
				showMsg("地址名称不能空");
			}else if("".equals(stCode)){
				showMsg("邮编号码不能空");
			}else if(!validCode(stCode)){
				showMsg("邮编号码输入格式不正确");
			}else if("".equals(stMobliePhone)){
				showMsg("手机号码不能空");
			}else if(!validMoble(stMobliePhone)){
				showMsg("手机号码输入不正确");
			}else {
				commonHttpRequest.setTip("温馨提示", "数据正在提交，请稍后...");
				String url = SERVICE_URL + getString(R.string.score_dialog_url);
				// After the action name and credentials, the fields go in this order: goods id,
				// phone, address, postcode, consignee.
				commonHttpRequest.doPostRequest(SUBMIT, url, 2, 1, "scorechange",constants.getMobile(), constants.getPassword(), goodsID,stMobliePhone,stAdress,stCode,stConsignee);
			} 
		}
	};

	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(int requestId, String emessage) {
			detailStatic(emessage);
		}

		@Override
		public void success(int requestId, String message) {
			detailStatic(message);
		}

		private void detailStatic(String data) {
			try {
				// Line breaks become spaces before parsing; a parse failure is only printed, and
				// no message is shown.
				JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
				Map<String, Object> map = JsonUtil.json2Map(object);
				showMsg((String) map.get("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after success and failure alike, so the dialog closes whatever the reply.
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_list);
		initit(this);
		prepareStart();
		// mFrom and mTo pair by index: "score" goes to scoreCount, "sub_name" to scoreName,
		// "count" to scorePeople; "img" is loaded into score_img.
		final String[] mFrom = new String[] { "score", "sub_name", "count" };
		final int[] mTo = new int[] { R.id.scoreCount, R.id.scoreName,
				R.id.scorePeople };
		final String[] asyncImagefrom = new String[] { "img" };
		final int[] asyncImageto = new int[] { R.id.score_img };
		listView.setOnPageListViewListener(new ListViewListener(listView,
				dataList, new SimpleAdapterAdvance(this, dataList,
						R.layout.scrore_item, mFrom, mTo, asyncImagefrom,
						asyncImageto)));
	}

	/**
	 * Must follow setContentView because it looks views up; it also assigns listView, which
	 * onCreate uses right after.
	 */
	protected void prepareStart() {
		ImageView img = (ImageView) findViewById(R.id.con_3);
		img.setBackgroundResource(R.drawable.icon_3_n);
		txLoginName = (TextView) findViewById(R.id.logOrRe);
		listView = (CommonListView) findViewById(R.id.listview);
		txLoginName.setText(constants.getName());
		refresh();
	}

	public void refresh() {
		final String requestUrl = SERVICE_URL + getString(R.string.score_list_url);
		listView.doGetRequest(requestUrl, 1, 2, 1, "scorelist",constants.getMobile(), constants.getPassword());
	}

	class ListViewListener extends CommonPageListViewListener {
		public ListViewListener(PaginationListView listView,
				List<Map<String, Object>> dataList, SimpleAdapterAdvance adapter) {
			super(listView, dataList, adapter);
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data,
				boolean addFlag, int page, int pageCount) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes dataList directly, so the list and dataList must stay in step.
			goodsID = (String) dataList.get(position).get("id");
			dialog = new Dialog(ScoreListActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.score_dialog);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.score_dialog_bg);
			img = (TextView) dialog.findViewById(R.id.dialogImg);
			img.setOnClickListener(dialogListent);
			dialog.show();
		}

	}
	
	private boolean validMoble(String mobile) {
        // Accepts 11 digits starting with 13 or 15, or with 18 followed by one of the listed
        // digits; for example "13812345678" passes and "12812345678" fails.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
 }
	
	private boolean validCode(String postCode) {
        // Exactly six digits: "510000" passes, "51000" fails.
        Pattern p = Pattern.compile("^\\d{6}$");
        Matcher m = p.matcher(postCode);
        return m.matches();
 }

}
