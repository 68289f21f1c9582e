/*
 * Lets the user choose a picture from the camera or the gallery, shows it as a 100x100 thumbnail,
 * and posts a title plus the Base64 PNG of that thumbnail to the share endpoint. onClick sends
 * taps on the thumbnail to pickPicture and taps on the button to doSubmit, and onActivityResult
 * puts the returned image into the thumbnail view. The request callbacks first parse the JSON
 * reply into map and then read "info" or "score" from it. On success a "+score" label floats
 * upward, and when it stops, toDialog offers RemindSettingActivity with the title or
 * UserCenterActivity. Both choices finish this activity, and the title reaches the dialog through
 * the static content field.
 */
package cn.com.do1.idouzi.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.do1.common.util.Base64;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.user.RemindSettingActivity;
import cn.com.do1.idouzi.activity.user.UserCenterActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.IntentTool;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;
import android.media.ThumbnailUtils;
import cn.com.do1.idouzi.util.Utill;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片分享
 * 
 * @description 图片分享
 */
@SuppressWarnings({ "unchecked", "deprecation" })
public class ShareImgActivity extends CmccDSActivity {

	
	private EditText edit;

	private ImageView img;

	private String piccontent;

	// Both callbacks run detailStatic before they read map, so each one reads the keys of the
	// reply it was given.
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(int requestId, String desc) {
			// The refusal's own "info" is shown.
			detailStatic(desc);
			showMsg(map.get("info").toString());
		}
		@Override
		public void success(int requestId, String desc) {
			detailStatic(desc);
			// The static txScore field is assigned here, so the static end listener in AnimatBack
			// hides this same label.
			txScore = (TextView) findViewById(R.id.scoreId);
			txScore.setVisibility(View.VISIBLE);
			txScore.setText("+" + map.get("score").toString());
			AnimatBack(ShareImgActivity.this, txScore);
		}

		// CR and LF are turned into spaces before parsing. If parsing fails, the error is only
		// logged and map keeps the contents of the previous reply.
		private void detailStatic(String desc) {
			try {
				JSONObject jsonObject = new JSONObject(desc.replaceAll("\r|\n", " "));
				map = JsonUtil.json2Map(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 按钮提交标识 **/
	private static final int SUBMIT = 0;

	// This request code and LOCAL_WITH_DATA tell onActivityResult which picker is returning.
	private static final int CAMERA_WITH_DATA = 3021;

	private static final int LOCAL_WITH_DATA = 3023;

	// The field is static so that the static AnimatBack listener can reach it.
	private static TextView txScore;

	private Map<String, Object> map = new HashMap<String, Object>();

	// The field is static so that the static toDialog can pass the last submitted title to
	// RemindSettingActivity.
	private static String content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_img);
		initit(this);
		// Taps on both the thumbnail and the submit button go to onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.yhImg, R.id.yhImgBt);
		((ImageView) findViewById(R.id.con_1)).setBackgroundResource(R.drawable.icon_1_n);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		Bitmap thbm = null;
		// Other request codes, and results that are not RESULT_OK, leave the preview unchanged.
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				ImageView iv = (ImageView) findViewById(R.id.yhImg);
				// With no output URI given, the camera returns a small bitmap in the "data" extra.
				Bitmap bmp = (Bitmap) data.getExtras().get("data");
				// The image is scaled and centre-cropped to 100x100. doSubmit later reads this
				// view's drawable, so the upload is this thumbnail and not the full image.
				thbm = ThumbnailUtils.extractThumbnail(bmp, 100, 100);
				// The placeholder background is cleared so that only the thumbnail shows.
				iv.setBackgroundResource(0);
				iv.setImageBitmap(thbm);
			}
			break;

		case LOCAL_WITH_DATA:
			if (resultCode == RESULT_OK) {
				ImageView ivImg = (ImageView) findViewById(R.id.yhImg);
				Uri originalUri = data.getData();
				try {
					// The full image is loaded from the content URI before it is shrunk. If
					// loading fails, the error is only logged and the preview stays as it was.
					Bitmap bmpImg = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					thbm = ThumbnailUtils.extractThumbnail(bmpImg, 100, 100);
					ivImg.setBackgroundResource(0);
					ivImg.setImageBitmap(thbm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		}

	}
	

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.yhImg:
			pickPicture();
			break;

		case R.id.yhImgBt:
			doSubmit();
			break;

		}

	}

	/**
	 * 调用手机自带的拍照程序实现（照相和相册导入）
	 */
	private void pickPicture() {
		// Constants.flag chooses the source: the camera or the local gallery; any other value does
		// nothing.
		switch (Constants.flag) {
		// Constants.flag picks the camera intent here or the gallery intent below.
		case Constants.CAMERA_WITH_NUMBER:
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(imageCaptureIntent, CAMERA_WITH_DATA);
			break;

		case Constants.LOCAL_WITH_NUMBER:
			IntentTool.toLocalImg(ShareImgActivity.this, LOCAL_WITH_DATA);
			break;
		}

	}

	/**
	 * 提交到服务器方法
	 */
	private void doSubmit() {
		commonHttpRequest.setTip("温馨提示", "数据正在提交，请稍后...");
		String requestUrl = SERVICE_URL + getString(R.string.share_content_submit);
		edit = (EditText) findViewById(R.id.yhTitle);
		content = edit.getText().toString();
		// An empty title stops the request and shows a prompt instead.
		if (content == null || content.equals("")) {
			showMsg("请为共享卡写一个标题吧");
		} else {
			img = ((ImageView) findViewById(R.id.yhImg));
			// The placeholder is a background, not a drawable, so this is null until a picture has
			// been loaded. Until then, piccontent keeps its earlier value, which is null on the
			// first submit.
			if (img.getDrawable() != null) {
				piccontent = getBitmapStrBase64(Utill.drawableToBitmap(img.getDrawable()));
			}
			// The five-minute timeout allows for the size of the Base64 image in the post body.
			commonHttpRequest.setTimeout(5 * 60 * 1000);// 5分钟
			// This uses the same endpoint and argument order as the text share, but passes 2 where
			// that share passes 1 and sends the picture string instead of an empty one.
			commonHttpRequest.doPostRequest(SUBMIT, requestUrl, 2, 1, "sendshare", content, piccontent, constants.getMobile(), constants.getPassword());
		}
	}

	private String getBitmapStrBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		// The bitmap is recycled only after its bytes have been copied out.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();// 回收图片所占的内存
				System.gc();// 提醒系统及时回收
			}
		}
		return Base64.encode(bytes);

	}


	// The back label leads to MyShareActivity and finishes this screen.
	protected void back() {
		TextView goHome = (TextView) findViewById(R.id.back);
		goHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utill.toActivity(ShareImgActivity.this, MyShareActivity.class);
				finish();
			}
		});
	}

	// The label moves 120 px up over 3000 ms and stays there because of fill-after. When the move
	// ends, the label is hidden and the dialog opens.
	public static void AnimatBack(final Context ctx, final TextView text) {
		Animation ta = new TranslateAnimation(0, 0, 0, -120);
		ta.setDuration(3000);
		ta.setFillAfter(true);
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The static txScore is hidden, not the text parameter.
				txScore.setVisibility(View.GONE);
				toDialog(ctx);

			}
		});
		text.startAnimation(ta);
	}

	// Shows a dialog with no title and two choices. Both choices dismiss it and finish ctx, so ctx
	// must be an Activity or the cast fails.
	public static void toDialog(final Context ctx) {

		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.score_diolag_share);
		RelativeLayout rlShare = (RelativeLayout) dialog.findViewById(R.id.score_share);
		RelativeLayout rlQuite = (RelativeLayout) dialog.findViewById(R.id.score_quite);

		rlShare.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ctx, RemindSettingActivity.class);
				// content holds the title from the last doSubmit.
				it.putExtra("content", content);
				ctx.startActivity(it);
				dialog.dismiss();
				((Activity) ctx).finish();

			}
		});

		rlQuite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utill.toActivity(((Activity) ctx), UserCenterActivity.class);
				dialog.dismiss();
				((Activity) ctx).finish();
			}
		});
		dialog.show();
	}

}
