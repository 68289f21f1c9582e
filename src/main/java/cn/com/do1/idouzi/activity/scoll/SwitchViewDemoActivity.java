/*
 * Runs the first-launch guide. The pages live in a MyScrollLayout, and this activity, registered
 * as its page-change listener, repaints the row of dots so that the dot for the current page is
 * white. The start button opens AnotherStart and finishes this screen, so Back does not return to
 * the guide.
 */
package cn.com.do1.idouzi.activity.scoll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.AnotherStart;

/**
 * 第一次启动的引导页：左右滑动翻页，下方的圆点跟随当前页，最后一页的按钮进入AnotherStart
 */
public class SwitchViewDemoActivity extends Activity implements OnViewChangeListener {

	private MyScrollLayout mScrollLayout;
	/** 圆点，与页一一对应 */
	private ImageView[] mImgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpage);
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mScrollLayout.setOnViewChangeListener(this);

		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.llayout);
		// The dots are all children of llayout, each of which must be an ImageView; their count is
		// not checked against the number of pages.
		mImgs = new ImageView[pointLayout.getChildCount()];
		for (int i = 0; i < mImgs.length; i++) {
			mImgs[i] = (ImageView) pointLayout.getChildAt(i);
		}
		// Paints the dots for the starting page, since the listener fires only on a change.
		setCurPoint(mScrollLayout.getCurScreen());

		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SwitchViewDemoActivity.this, AnotherStart.class));
				finish();
			}
		});
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	/**
	 * 当前页的圆点为白色，其余为黑色
	 */
	private void setCurPoint(int index) {
		for (int i = 0; i < mImgs.length; i++) {
			// An index with no matching dot leaves every dot black.
			mImgs[i].setImageResource(i == index ? R.drawable.guide_dot_white : R.drawable.guide_dot_black);
		}
	}
}
