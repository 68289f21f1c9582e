/*
 * Shows the installed version name and lets the user check for an update or open a web page in the
 * browser. The update button posts a request to the check-update URL; the reply arrives in
 * success, which parses the JSON and passes its "maxVersion", "android_url" and "content" values
 * to AutoUpdateUtil.update, while failure and error each show a toast. The request helper and
 * constants come from the CmccDSActivity base, which onCreate sets up through initit.
 */
package cn.com.do1.idouzi.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.common.util.VersionUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.common.DebugTool;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.setting.util.AutoUpdateUtil;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.ListenerHelper;

import java.util.Map;

public class AboutUpdateActivity extends CmccDSActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_update);
		initit(this);
		// Registers this screen as constants.currentActivity, as AboutUseHelpAcitivity also does.
		constants.currentActivity = this;
		ListenerHelper.bindOnCLickListener(this, this, R.id.btn_update, R.id.web_view);
		ListenerHelper.bindBackListener(this, R.id.back);
		((ImageView) findViewById(R.id.con_4))
				.setBackgroundResource(R.drawable.icon_4_n);
	}

	@Override
	protected void onResume() {
		// Set in onResume rather than onCreate, so the version text is written again each time the
		// screen returns to the foreground.
		TextView versionTxt = (TextView) findViewById(R.id.version_no);
		versionTxt.setText("软件版本：" + VersionUtil.getAppVersionName(this));
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The base onClick runs first for every click; this switch then handles only the two ids
		// bound in onCreate.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_update:
			// check_update is a format string resource filled with "0.0" as its argument.
			String url = Constants.getServerUrl() + getString(R.string.check_update,"0.0");
			// success does not check the request id, since 1 is the only id this screen sends.
			request.doPostRequest(1,url);
			break;
		case R.id.web_view:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.appsite.example");
			intent.setData(content_url);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void success(int requestId, String desc) {
		try {
			Map<String, Object> map = JsonUtil.json2Map(desc);
			// A missing key makes toString throw, and the catch only logs the message, so no
			// update step runs and nothing is shown.
			AutoUpdateUtil.update(map.get("maxVersion").toString(),this,map.get("android_url").toString(),map.get("content").toString());
		} catch (Exception e) {
			DebugTool.d(e.getMessage());
		}
	}

	@Override
	public void failure(String data,int requestId) {
		Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void error(String code, String desc,int requestId) {
		// Every error shows the same long toast whatever code or desc it carries.
		Toast.makeText(this, "已经是最新版本，无需更新", Toast.LENGTH_LONG).show();
	}
}
