/*
 * Sends a text reply for the item whose id comes in the launching intent, then shows the score
 * earned before leaving. The reply button calls doSubmit, which reads the replyContent text and
 * posts it through commonHttpRequest with the stored mobile number, password and id. Both
 * callbacks parse the response into map. On success the "score" entry is shown in scoreId, and
 * AnimatBack slides it up, opens UserDiscountDetailActivity and finishes this screen using the
 * static id and txScore.
 */
package cn.com.do1.idouzi.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountReplyActivity extends CmccDSActivity{

	private String replyTxContent = "";
	/**
	 * Static so that the static AnimatBack can read it; each new instance overwrites the value
	 * left by the previous one.
	 */
	private static String id;
	private static TextView txScore;
	/**
	 * Parsed body of the last response; error reads "info" from it and success reads "score".
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private static final int SUBMIT = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_reply);
		initit(this);
		id=getIntent().getExtras().getString("id");
		ListenerHelper.bindOnCLickListener(this, this, R.id.replyBt);
        ((ImageView)findViewById(R.id.con_1)).setBackgroundResource(R.drawable.icon_1_n);
	}
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(int requestId, String desc) {
			detailStatic(desc);
			// Shows the server's "info" text taken from the parsed error body.
			showMsg(map.get("info").toString());
		}

		@Override
		public void success(int requestId, String desc) {	
			detailStatic(desc);
			txScore = (TextView) findViewById(R.id.scoreId);
			txScore.setVisibility(View.VISIBLE);
			txScore.setText("+" + map.get("score").toString());	
			AnimatBack(DiscountReplyActivity.this,txScore);
		}

		private void detailStatic(String data) {
			try {
				// CR and LF become spaces before parsing. On failure the exception is logged and
				// map keeps its previous entries.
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
		case R.id.replyBt:
			doSubmit();
			break;
		}
	}

	private void doSubmit() {
		TextView tx = (TextView)findViewById(R.id.replyContent);
		replyTxContent = tx.getText().toString();
		// Empty input only shows a prompt, and no request is sent.
		if(replyTxContent == null || replyTxContent.equals("")){
			showMsg("请输入回应信息");
		}
		else{
			commonHttpRequest.setTip("温馨提示", "正在回应，请稍后...");
			String url = SERVICE_URL + getString(R.string.reply_content_submit);
			// The request carries the reply text, the stored mobile number and password, and the
			// static id.
			commonHttpRequest.doPostRequest(SUBMIT, url, 1,1,"sendreply",
					replyTxContent,constants.getMobile(),constants.getPassword(),id);}
	}
	public static void AnimatBack(Context ctx,TextView text) {
		// Slides the text 120 pixels up over 3000 ms. At the end it opens the detail screen for
		// the static id and finishes ctx, which must be an Activity.
		Animation anim = new TranslateAnimation(0, 0, 0, -120);

		anim.setDuration(3000);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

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
