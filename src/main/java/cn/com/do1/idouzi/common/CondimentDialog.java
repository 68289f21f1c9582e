/*
 * Builds a titleless dialog from R.layout.dialog, sized to wrap its content. Its image view is
 * filled from the given URL through ImageViewTool.getAsyncImageSet, and its close view dismisses
 * it.
 */
package cn.com.do1.idouzi.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.common.view.ImageViewTool;

/**
 * 调料包领取对话框
 */
public class CondimentDialog extends Dialog {
	/** 上下文 **/
	private Activity mContext = null;
	/** 图片 **/
	private String mUrl ;

	/**
	 * 显示调料包图片的对话框
	 * @param context 上下文
	 * @param theme   主题
	 * @param url     调料包图片
	 */
	public CondimentDialog(Activity context, int theme, String url) {
		super(context, theme);
		this.mContext = context;
		this.mUrl = url;
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layoutParams);
		ImageView imgbg = (ImageView) findViewById(R.id.imgbg);
		ImageViewTool.getAsyncImageSet(url, imgbg);
		// 关闭对话框
		this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Empty override of Dialog.onStop, so nothing runs when the dialog stops.
	 */
	protected void onStop() {}
}
