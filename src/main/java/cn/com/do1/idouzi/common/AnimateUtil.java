/*
 * Picks slide animations for a ViewFlipper from the direction of a page change, so moving forward
 * and moving back slide opposite ways.
 */
package cn.com.do1.idouzi.common;

import android.widget.ViewFlipper;

import cn.com.do1.idouzi.R;

/**
 * 动画工具类
 */
public class AnimateUtil {

	/**
	 * 动画效果(左>右，右>左)
	 * @param viewFlipper 需要设置动画的ViewFlipper
	 * @param currPos 当前的位置
	 * @param prevPos 前一个的位置
	 */
	public static void animateviewFlipper(ViewFlipper viewFlipper,int currPos,int prevPos){
		// A larger current position counts as forward: 2 after 1 uses push_left. Equal positions
		// fall to the else branch and slide right.
		if (currPos > prevPos) {
			viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.push_left_in);
			viewFlipper.setOutAnimation(
					viewFlipper.getContext(),
					R.anim.push_left_out);
		} else {
			viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.push_right_in);
			viewFlipper.setOutAnimation(
					viewFlipper.getContext(),
					R.anim.push_right_out);
		}
	}

}
