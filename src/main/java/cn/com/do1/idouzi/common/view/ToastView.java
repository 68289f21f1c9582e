/*
 * Shows a long-lasting toast built from a custom layout, and slides a TextView upward before
 * opening the detail screen and closing the current one. Both static methods cast the given
 * context to Activity, so a non-Activity context throws ClassCastException.
 */
package cn.com.do1.idouzi.common.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.idouzi.activity.share.YouHuiDetailActivity;
import cn.com.do1.idouzi.util.Utill;

public class ToastView {

	/**
	 * 创建Toast样式展示结果
	 * 
	 * @param ctx
	 * @param content
	 * @param toast_id
	 * @param view_group
	 * @param text_id
	 */
	public static void getNewToast(Context ctx, String content,
			int toast_id, int view_group, int text_id) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// The layout is inflated with the Activity's view_group as its parent, which requires ctx
		// to be an Activity.
		View view = inflater.inflate(toast_id, (ViewGroup) ((Activity) ctx)
				.findViewById(view_group));
		TextView text = (TextView) view.findViewById(text_id);
		text.setText(content);
		Toast toast = new Toast(ctx);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		// The toast is centred, then shifted 80 pixels on x and 250 on y.
		toast.setGravity(Gravity.CENTER, 80, 250);
		toast.show();
	}
	/**
	 * 向上位移动画效果，结束后跳转并关闭当前页面
	 * @param ctx
	 * @param text
	 */
	public static void AnimatBack(final Context ctx,TextView text){
		// Moves from y 0 to y -120 over three seconds; fillAfter keeps the text at its final spot.
		Animation tran=new TranslateAnimation(0,0,0,-120);//位移效果
		tran.setDuration(3000);
		tran.setFillAfter(true);
		tran.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs once the slide ends, so the screen switch always waits the full 3000 ms.
				Utill.toActivity((Activity)ctx, YouHuiDetailActivity.class);
				((Activity)ctx).finish();
			}
		});
		text.startAnimation(tran);	
	}

}
