/*
 * Posts a trimmed text share to the same endpoint as the picture share, with an empty picture
 * argument. The shared button leads to doSubmit. The request callbacks parse the JSON reply into
 * map and then show its "info" or float a "+score" label. When the label's animation ends,
 * toDialog offers RemindSettingActivity with the shared text or UserCenterActivity, and either
 * choice finishes this activity.
 */
package cn.com.do1.idouzi.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.user.RemindSettingActivity;
import cn.com.do1.idouzi.activity.user.UserCenterActivity;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.Utill;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字分享
 */
@SuppressWarnings("unchecked")
public class ShareTxActivity extends CmccDSActivity {

	/** 按钮提交标识 **/
	private static final int SUBMIT = 0;

	/**
	 * The label the awarded score floats up on.
	 */
	private TextView txScore;

	/**
	 * The field is static so that the static toDialog can pass the last submitted text on as the
	 * "content" extra.
	 */
	private static String shareTxContent = "";

	private Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Each callback parses the reply into map before reading "info" or "score". If parsing fails,
	 * map keeps the previous reply.
	 */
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
			txScore = (TextView) findViewById(R.id.scoreId);
			txScore.setVisibility(View.VISIBLE);
			txScore.setText("+" + map.get("score").toString());
			AnimatBack(ShareTxActivity.this, txScore);

		}

		private void detailStatic(String desc) {
			try {
				// Line breaks become spaces before the JSON is parsed.
				JSONObject jsonObject = new JSONObject(desc.replaceAll("\r|\n", " "));
				map = JsonUtil.json2Map(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_tx);
		initit(this);
		// Only the share button is bound to onClick.
		int resources[] = { R.id.shareBt };
		ListenerHelper.bindOnCLickListener(this, this, resources);
		((ImageView) findViewById(R.id.con_1)).setBackgroundResource(R.drawable.icon_1_n);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.shareBt:
			doSubmit();
			break;
		}
	}

	/**
	 * 提交到服务器方法
	 */
	private void doSubmit() {
		TextView tx = (TextView) findViewById(R.id.shareContent);
		// The text is trimmed, so input made only of whitespace counts as empty and is not sent.
		shareTxContent = tx.getText().toString().trim();
		if (shareTxContent == null || shareTxContent.equals("")) {
			showMsg("请输入您要共享内容");
		} else {
			commonHttpRequest.setTip("温馨提示", "数据正在提交，请稍后...");
			String requestUrl = SERVICE_URL + getString(R.string.share_content_submit);
			// The share is text only, so the picture argument is empty.
			commonHttpRequest.doPostRequest(SUBMIT, requestUrl, 1, 1, "sendshare", shareTxContent, "", constants.getMobile(), constants.getPassword());
		}
	}

	protected void back() {
		TextView goHome = (TextView) findViewById(R.id.back);
		goHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utill.toActivity(ShareTxActivity.this, MyShareActivity.class);
				ShareTxActivity.this.finish();

			}
		});
	}

	/**
	 * The label rises 120 px over 3000 ms and holds its end position. Then it is hidden and the
	 * dialog opens.
	 */
	public void AnimatBack(final Context ctx, final TextView text) {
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
				text.setVisibility(View.GONE);
				// Clearing the animation drops the fill-after transform that is still on the
				// hidden label.
				text.clearAnimation();
				toDialog(ctx);

			}
		});
		text.startAnimation(ta);
	}

	/**
	 * ctx is cast to Activity when either choice finishes it, so callers must pass an Activity.
	 */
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
				it.putExtra("content", shareTxContent);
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
