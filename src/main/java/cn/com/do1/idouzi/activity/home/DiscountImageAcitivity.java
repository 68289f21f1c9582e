/*
 * Lets the user attach a picture and a description to the item whose id arrives in the launching
 * intent, posts both to the server, and then plays a score animation. Tapping the image view opens
 * the camera or a local picker, depending on Constants.flag. onActivityResult then puts a 100x100
 * thumbnail into that same view. The submit button reads the text and the view's current drawable,
 * encodes the drawable as PNG then Base64, and posts both through commonHttpRequest. On success
 * the reply is parsed into map and its score is shown, and AnimatBack opens the detail screen and
 * finishes this one using the static id and txScore fields.
 */
package cn.com.do1.idouzi.activity.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.util.Base64;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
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

public class DiscountImageAcitivity extends CmccDSActivity{

	/**
	 * Static so that the static AnimatBack can pass it on. It is set in onCreate from the "id"
	 * extra, so each new instance overwrites the value left by the previous one.
	 */
	private static String id;
	/**
	 * Holds the parsed body of the last server response. error reads its "info" entry and success
	 * reads its "score" entry.
	 */
	private Map<String,Object> map=new HashMap<String,Object>();
	private EditText edit;
	private ImageView img;
	private String content;
	private String piccontent;
	/**
	 * Static because the listener created in AnimatBack hides it when the animation ends. success
	 * assigns it before calling AnimatBack.
	 */
	private static TextView txScore;

	private static final int SUBMIT = 0;
	
	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell a camera
	 * result from a local-image result.
	 */
	private static final int CAMERA_DISCOUNT_DATA=3022;	
	private static final int LOCAL_DISCOUNT_DATA=3024;	
	private String picPhotoPath="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_image);
		initit(this);
		// getExtras() must be non-null, so the launching intent has to carry extras. This id is
		// sent again with the submit request and passed on to the detail screen.
		id=getIntent().getExtras().getString("id");
		ListenerHelper.bindOnCLickListener(this, this, R.id.discountImg,
				R.id.discountImgBt);
        ((ImageView)findViewById(R.id.con_1)).setBackgroundResource(R.drawable.icon_1_n);
	}
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    ContentResolver resolver = getContentResolver();
	    ImageView editImg;
	    switch (requestCode) {
		case CAMERA_DISCOUNT_DATA:

			 // The camera returns a small bitmap in the "data" extra. It is cropped and scaled to
			 // 100x100, and the background is cleared so that only the picture shows.
			 if(resultCode==RESULT_OK&&data !=null){
		    	editImg=(ImageView)findViewById(R.id.discountImg);
		        Bitmap bitmap = (Bitmap) data.getExtras().get("data");  
		        Bitmap thbm=ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
		        editImg.setBackgroundResource(0);
		        editImg.setImageBitmap(thbm);   
		    }
			break;
			
		case LOCAL_DISCOUNT_DATA:
	    	if(resultCode == RESULT_OK){
		        editImg=(ImageView)findViewById(R.id.discountImg);
		    	// Only resultCode is checked here, so data is expected to be present. The full
		    	// image is loaded from the content URI and reduced to the same 100x100 thumbnail;
		    	// a failed load is logged and the view keeps its old picture.
		    	Uri localImgUri = data.getData();
				try {
					Bitmap bitmap=MediaStore.Images.Media.getBitmap(resolver, localImgUri);
					Bitmap thbm= ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
					editImg.setBackgroundResource(0);
					editImg.setImageBitmap(thbm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}	    	
			break;
		}
	}
	/**
	 * Callbacks for the submit request. Both parse the response body first, so map reflects this
	 * reply before it is read.
	 */
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(int requestId, String desc) {
			detailStatic(desc);
			showMsg(map.get("info").toString());
		}

		@Override
		public void success(int requestId, String desc) {	
			detailStatic(desc);
			txScore = (TextView) findViewById(R.id.scoreId);
			txScore.setVisibility(View.VISIBLE);
			txScore.setText("+" + map.get("score").toString());	
			AnimatBack(DiscountImageAcitivity.this,txScore);
		}
		private void detailStatic(String data) {
			try {
				// Carriage returns and line feeds become spaces before parsing. If parsing fails
				// the exception is logged and map keeps its previous contents.
				JSONObject object = new JSONObject(
						data.replaceAll("\r|\n", " "));
				map=JsonUtil.json2Map(object);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.discountImg:
			pickPicture();
			break;
		case R.id.discountImgBt:
			doSubmit();
			break;
		}
	}
	private void pickPicture(){
		// Constants.flag chooses the source of the picture; any other value leaves the tap without
		// effect.
		switch (Constants.flag) {
		case Constants.CAMERA_WITH_NUMBER://启动相机
			Intent takephoto=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(takephoto,CAMERA_DISCOUNT_DATA);
			break;
		case Constants.LOCAL_WITH_NUMBER://添加本地图片
			IntentTool.toLocalImg(this, LOCAL_DISCOUNT_DATA);
			break;
		default:
			break;
		}
	}	
	private void doSubmit() {
		commonHttpRequest.setTip("温馨提示", "数据正在提交，请稍后...");
		String requestUrl = SERVICE_URL
				+ getString(R.string.discount_content_submit);
		edit = (EditText) findViewById(R.id.discountImgCount);
		content = edit.getText().toString();
		// An empty description shows a message and sends nothing.
		if(content == null || content.equals("")){
			showMsg("描述不能为空");
		}
		else
		{
			img = (ImageView)findViewById(R.id.discountImg);
			// The picture is encoded only when the view holds a drawable. Otherwise piccontent
			// keeps whatever it held before, which is null on the first submit.
			if(img.getDrawable() != null){
				piccontent = getBitmapStrBase64(Utill.drawableToBitmap(img.getDrawable()));
			}
			//设置超时波动
			commonHttpRequest.setTimeout(300000);
			// The timeout of 300000 ms is five minutes. The arguments are the description, the
			// Base64 picture, the stored mobile number and password, and the static id.
			commonHttpRequest.doPostRequest(SUBMIT, requestUrl, 2,1,"sendreply",
					content,piccontent,constants.getMobile(),constants.getPassword(),id);
		}
	}
	/**
	 * Base64是一种基于64个可打印字符来表示二进制数据的表示方法。 <br>
	 * 将图片压缩为PNG后进行Base64编码 <br>
	 * @param bitmap 要编码的图片
	 * @return 编码后的字符串
	 */
	private String getBitmapStrBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 读取图片到ByteArrayOutputStream
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The bytes are copied out before the bitmap is recycled. After recycling, that bitmap can
		// no longer be drawn.
		byte[] bytes = baos.toByteArray();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); // 通知系统回收
			System.gc(); // 通知GC来进行回收
		}
		return Base64.encode(bytes);
	}
	public static void AnimatBack(Context ctx,TextView text) {
		// Moves the text 120 pixels up over 3000 ms, and setFillAfter keeps it at the end
		// position.
		Animation anim = new TranslateAnimation(0, 0, 0, -120);

		anim.setDuration(3000);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// When the slide ends, hides the static txScore, opens UserDiscountDetailActivity for
			// the static id, and finishes ctx, which therefore has to be an Activity.
			public void onAnimationEnd(Animation animation) {
				txScore.setVisibility(View.GONE);
				Intent i = new Intent();
				i.setClass(ctx,
						UserDiscountDetailActivity.class);
				i.putExtra("flag", "helpdetail");
				i.putExtra("flagName", "求助详情");
				i.putExtra("id", id);
				ctx.startActivity(i);
				((Activity) ctx).finish();
			}
		});
		text.startAnimation(anim);
	}
}
