/*
 * Menu for starting a share: one button opens the text share screen, and the other two open the
 * image share screen after setting the static Constants.flag to camera or local mode, so that mode
 * travels through shared state rather than the intent.
 */
package cn.com.do1.idouzi.activity.share;

import android.os.Bundle;
import android.view.View;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.Utill;

public class MyShareActivity extends CmccDSActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share);
		initit(this);
		ListenerHelper.bindOnCLickListener(this, this,
				R.id.toYouHui,R.id.camer,R.id.local);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//跳转到发表文字优惠信息页面
		case R.id.toYouHui:
			// Each branch finishes this screen, so back does not return here.
			Utill.toActivity(MyShareActivity.this, ShareTxActivity.class);
			finish();
			break;
		case R.id.camer:
			Constants.flag=Constants.CAMERA_WITH_NUMBER;
			Utill.toActivity(MyShareActivity.this, ShareImgActivity.class);
			finish();
			break;
		case R.id.local:
			Constants.flag=Constants.LOCAL_WITH_NUMBER;
			Utill.toActivity(MyShareActivity.this, ShareImgActivity.class);
			finish();
			break;
		}

	}	
}
