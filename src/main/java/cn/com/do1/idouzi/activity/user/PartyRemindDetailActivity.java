/*
 * Shows one party reminder passed in through intent extras and lets the user delete it. onCreate
 * copies the sender mobile, content, times and id from the extras into fields and views. Tapping
 * the delete control opens a confirmation dialog whose confirm button posts a delete request
 * carrying the stored id. The shared request object reports back through success, which shows the
 * server's info message and returns to the reminder list, or through error, which only shows the
 * message.
 */
package cn.com.do1.idouzi.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyRemindDetailActivity extends CmccDSActivity {
	private String mobile;
	private String id;
	private String shareContent;
	private String act_time;
	private String create_time;
	private Dialog dialog;
	private Button bt1;
	private Button bt2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_remind_detail);
		initit(this);
		// Every extra is read without a null check on getExtras(), so the launching intent must
		// carry a bundle; the id kept here is what the delete request later sends.
		mobile = getIntent().getExtras().getString("send_mobile");
		shareContent = getIntent().getExtras().getString("share_content");
		id = getIntent().getExtras().getString("id");
		act_time = getIntent().getExtras().getString("act_time");
		create_time = getIntent().getExtras().getString("create_time");
		
		TextView txMobile = (TextView) findViewById(R.id.mobile);
		TextView txContent = (TextView) findViewById(R.id.mobileContent);
		TextView txCtime = (TextView) findViewById(R.id.partyCreatTime);
		TextView txAtime = (TextView) findViewById(R.id.partyActTime);
		txMobile.setText(mobile);
		txContent.setText(shareContent);
		txCtime.setText(create_time);
		txAtime.setText(act_time);
		int[] resourceIds = { R.id.del };
		// Only the delete control is routed to this activity's onClick.
		ListenerHelper.bindOnCLickListener(this, this, resourceIds);
		((ImageView)findViewById(R.id.con_3)).setBackgroundResource(R.drawable.icon_3_n);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.del:
			// A new dialog is built on each tap and replaces the field, so the confirm and cancel
			// handlers dismiss the one just shown.
			dialog = new Dialog(PartyRemindDetailActivity.this);
			dialog.setTitle("确定删除吗？");
			dialog.setContentView(R.layout.my_collection_dialog);
			bt1 = (Button) dialog.findViewById(R.id.colletionTrue);
			bt2 = (Button) dialog.findViewById(R.id.colletionFalse);
			bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commonHttpRequest.setTip("温馨提示", "正在删除，请稍后...");
					String url = SERVICE_URL
							+ getString(R.string.del_my_juhui_url);
					commonHttpRequest.doPostRequest(0, url, 1, 2, 1, "delmsg",
							constants.getMobile(), constants.getPassword(), id);
					dialog.dismiss();
					
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();
			break;
		}
	}
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {

		@Override
		public void success(int requestCode, String resultString) {
			// The request code is not checked: any successful response shows its info text, opens
			// the reminder list and closes this screen.
			detailStatic(resultString);
			Intent i = new Intent();
			i.setClass(PartyRemindDetailActivity.this, PartyRemindActivity.class);
			PartyRemindDetailActivity.this.startActivity(i);
			PartyRemindDetailActivity.this.finish();
		}

		@Override
		public void error(int requestCode, String errorMessage) {
			detailStatic(errorMessage);
		}

		private void detailStatic(final String data) {
			try {
				// Line breaks are turned into spaces before parsing; if the text is not a JSON
				// object the exception is only printed and no message appears.
				JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
				Map<String, Object> map = JsonUtil.json2Map(object);
				PartyRemindDetailActivity.this.showMsg((String) map.get("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
