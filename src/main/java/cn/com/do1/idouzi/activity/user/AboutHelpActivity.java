/*
 * Shows the about_help layout, calls the base class's initit with this screen, then gives the
 * con_3 image the icon_3_n background.
 */
package cn.com.do1.idouzi.activity.user;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;

/**
 *关于帮助
 *
 *
 */
public class AboutHelpActivity extends CmccDSActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_help);
		initit(this);
		
		ImageView imageview = (ImageView) findViewById(R.id.con_3);
		imageview.setBackgroundResource(R.drawable.icon_3_n);
	}
}
