/*
 * Static help screen that sets its layout, runs the base setup, registers itself as
 * constants.currentActivity and marks the con_4 tab icon.
 */
package cn.com.do1.idouzi.activity.setting;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;

public class AboutUseHelpAcitivity extends CmccDSActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_use_help);
		initit(this);
		constants.currentActivity = this;
		((ImageView) findViewById(R.id.con_4)).setBackgroundResource(R.drawable.icon_4_n);
	}
}
