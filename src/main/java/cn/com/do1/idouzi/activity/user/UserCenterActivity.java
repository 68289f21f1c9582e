/*
 * Shows the logged-in user's profile (name, signature, score, avatar and favourite count) and
 * opens other screens from its icons. onResume calls prepareStare, which posts the profile request
 * when LoginUtil.checkLogin passes. commonHttpRequest.success branches on the request id: for
 * LOGIN_SUCESS it fills the views, for UPLOAD_SUCESS it shows the score gained and reloads, and
 * for USER_INFO_SUCESS it shows the new signature. A new avatar comes from the picker or the
 * camera through onActivityResult; that method puts the image in the avatar view, and then
 * doSubmit encodes that view's drawable and posts it. Signature edits go through toDialog, which
 * keeps the text in content until the server replies.
 */
package cn.com.do1.idouzi.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.imageload.AsyncImageLoader;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.common.util.Log;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.meeting.MyCollectionActivity;
import cn.com.do1.idouzi.activity.meeting.MyDuiHuanLiPinActivity;
import cn.com.do1.idouzi.activity.meeting.MyHelpActivity;
import cn.com.do1.idouzi.activity.share.YouHuiDetailActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.ImageTool;
import cn.com.do1.idouzi.common.IntentTool;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.LoginUtil;
import cn.com.do1.idouzi.util.Utill;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends CmccDSActivity {
	private TextView txUserInfo,txUserName, txCount;
	private ImageView imgTitle;
	private Map<String, Object> mapData = new HashMap<String, Object>();

	/**
	 * Last signature sent; it is shown on screen only after the USER_INFO_SUCESS reply arrives.
	 */
	private String content;
	private String picPhotoPath = "";
	private EditText edit;
	private ImageView send, quit;
	private Dialog dialog;
	private TextView txDialogTitle;
	/**
	 * Last encoded avatar; when the avatar view has no drawable, the earlier value is sent again.
	 */
	private String piccontent;
	/**
	 * Static, so every instance shares it; it is assigned in the UPLOAD_SUCESS branch.
	 */
	private static TextView txScore;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int CAMERA_DISCOUNT_DATA = 3022;
	private static final int LOCAL_DISCOUNT_DATA = 3024;
	private EditText editMode,editMobile;
	private String modeNumber,mobileNumber;

	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(String ecode, String emessage, int requestId) {
			// emessage is the reply's "info" text, which is shown.
			super.error(ecode, emessage, requestId);
			showMsg(emessage);

		}

		@Override
		public void success(int requestId, String message) {

			switch (requestId) {
			// 登录
			case LOGIN_SUCESS:
				// Only the "user" sub-object is read; without it the screen keeps what it shows.
				mapData = loadData(message, "user");
				// loadData returns an empty map on a parse failure or a missing "user" key, and
				// breaking here leaves the current views unchanged.
				if (mapData.isEmpty()) {
					break;
				}
				Log.e(mapData.toString());
				constants.setName((String) mapData.get("user_name"));
				Log.e(mapData.get("user_name").toString());
				txUserName.setText((String) mapData.get("user_name"));
				txUserInfo.setText((String) mapData.get("my_intro"));
				txCount.setText((String) mapData.get("score"));
				String imgUrl = (String) mapData.get("user_avatar");
				// The drawable is set in either of two ways: right away when one is returned, and
				// also in the callback when loading finishes.
				Drawable avatar = new AsyncImageLoader().loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						imgTitle.setBackgroundDrawable(imageDrawable);
					}
				});
				if (avatar != null) {
					imgTitle.setBackgroundDrawable(avatar);
				}
				TextView favCountTx = (TextView) findViewById(R.id.userIconPoint);
				favCountTx.setText(mapData.get("fav_count").toString());
				constants.setName((String) mapData.get("user_name"));
				break;
			case UPLOAD_SUCESS:
				txScore = (TextView) findViewById(R.id.scoreId);
				txScore.setVisibility(View.VISIBLE);
				// Shows the gain with a plus sign, so a score of 5 reads "+5". The text then
				// floats up and hides, and prepareStare reloads the profile so the total updates.
				txScore.setText("+"+loadData(message).get("score").toString());
				  AnimatBack(UserCenterActivity.this, txScore);
				  prepareStare();
				break;
			case USER_INFO_SUCESS:
				showMsg(loadData(message).get("info").toString());
				// content holds the text the user sent, not text from the reply.
				txUserInfo.setText(content);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request ids passed to doPostRequest and switched on in success.
	 */
	private static final int LOGIN_SUCESS = 0;
	private static final int UPLOAD_SUCESS = 1;
	private static final int USER_INFO_SUCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		initit(this);
		prepareView();
		// These view ids route their clicks to this activity's onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.ucUserBt,
				R.id.ucUserAvatar, R.id.ucUserInfo, R.id.ucIcon1, R.id.ucIcon2,
				R.id.ucIcon3, R.id.ucIcon4, R.id.ucIcon5, R.id.ucIcon7);
	}

	@Override
	protected void back() {
		// The back control opens HomeActivity instead of only closing this screen.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utill.toActivity(UserCenterActivity.this, HomeActivity.class);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ucUserInfo:
			toDialog("修改签名");
			break;
		case R.id.ucUserAvatar:
			final AlertDialog.Builder imageialog = new AlertDialog.Builder(this);
			// Index 0 opens the local image picker; any other choice opens the camera.
			final String[] items = { "从本地获取", "照相" };
			imageialog.setTitle("请选择操作")
					.setSingleChoiceItems(items, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										IntentTool.toLocalImg(
												UserCenterActivity.this,
												LOCAL_DISCOUNT_DATA);
									} else {
										Intent takephoto = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(takephoto,
												CAMERA_DISCOUNT_DATA);
									}
									dialog.dismiss();
								}
							}).create().show();
			break;
		case R.id.ucUserBt:
			Utill.toActivity(this, ScoreListActivity.class);
			break;
		case R.id.ucIcon1:
			Utill.toActivity(this, MyHelpActivity.class);
			break;
		case R.id.ucIcon2:
			 Intent intent = new Intent(UserCenterActivity.this,
					 PartyRemindActivity.class);
			 intent.putExtra("isUse", 0);
			 startActivity(intent);
			break;
		case R.id.ucIcon7:
			Utill.toActivity(this, MyDuiHuanLiPinActivity.class);
			break;
		case R.id.ucIcon3:
			Utill.toActivity(this, YouHuiDetailActivity.class);
			break;
		case R.id.ucIcon4:
			Utill.toActivity(this, MyCollectionActivity.class);
			break;
		case R.id.ucIcon5:
			Utill.toActivity(this, DynamicIntegralActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 签名界面加载
	 */
	private void toDialog(String tx) {
		dialog = new Dialog(UserCenterActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.discount_dialog);
		txDialogTitle = (TextView) dialog
				.findViewById(R.id.dicount_dialog_title);
		send = (ImageView) dialog.findViewById(R.id.discount_send);
		quit = (ImageView) dialog.findViewById(R.id.discount_quit);
		edit = (EditText) dialog.findViewById(R.id.discount_dialog_content);
		txDialogTitle.setText(tx);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = edit.getText().toString();

				commonHttpRequest.setTip("温馨提示", "正在修改，请稍后...");
				String url = SERVICE_URL + getString(R.string.user_infro_url);
				if (content != null) {
					commonHttpRequest.doPostRequest(USER_INFO_SUCESS, url, 1,
							1, "u", constants.getMobile(),
							constants.getPassword(), content);
				}
				// The dialog closes as soon as the request is started, before any reply.
				dialog.dismiss();
			}
		});
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) after quitting through the application object; other
		// keys go to the default handling.
		boolean isback = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			((Constants) getApplication()).quit(this);
			isback = true;
			break;
		default:
			isback = super.onKeyDown(keyCode, event);
			break;
		}
		return isback;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the profile refreshes after returning from the screens opened
		// here.
		prepareStare();
	}

	private void prepareStare() {
		ImageView img = (ImageView) findViewById(R.id.con_3);
		img.setBackgroundResource(R.drawable.icon_3_n);
		if(LoginUtil.checkLogin(this)) {
			String url = SERVICE_URL + getString(R.string.user_center_url);
			commonHttpRequest.doPostRequest(LOGIN_SUCESS, url, 2, 1, "u",
					constants.getMobile(), constants.getPassword());
		}
	}

	public void AnimatBack(Context ctx, final TextView text) {
		// Moves the text 120 pixels up over 3000 ms; fillAfter keeps it at the end position until
		// onAnimationEnd hides it and clears the animation.
		Animation anim = new TranslateAnimation(0, 0, 0, -120);
		anim.setDuration(3000);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				text.setVisibility(View.GONE);
				text.clearAnimation();
			}
		});
		text.startAnimation(anim);
	}

	/**
	 * Parses the reply and converts only the sub-object under key; bad JSON, a missing key or a
	 * non-object value is printed, and an empty map is returned.
	 */
	private Map<String, Object> loadData(String data, String key) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
			object = (JSONObject) object.get(key);
			map = JsonUtil.json2Map(object);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Same as the keyed version but converts the whole object; on failure the map is empty, so
	 * callers' get(...).toString() depends on the key being present.
	 */
	private Map<String, Object> loadData(String data) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
			map = JsonUtil.json2Map(object);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	private void prepareView() {
		txUserName = (TextView) findViewById(R.id.ucUserName);
		txUserInfo = (TextView) findViewById(R.id.ucUserInfo);
		txCount = (TextView) findViewById(R.id.ucUserCount);
		imgTitle = (ImageView) findViewById(R.id.ucUserAvatar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageView editImg;
		ContentResolver resolver = getContentResolver();
		// Each branch acts only on RESULT_OK: a cancelled pick does nothing, and null data shows a
		// message without uploading.
		switch (requestCode) {
		case CAMERA_DISCOUNT_DATA:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					editImg = (ImageView) findViewById(R.id.ucUserAvatar);
					editImg.setImageBitmap(ImageTool
							.getLocalandCutImgOrCameraImg(data));
					doSubmit();
				} else {
					showMsg("头像图片不能为空");
				}
			}
			break;
		case LOCAL_DISCOUNT_DATA:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					editImg = (ImageView) findViewById(R.id.ucUserAvatar);
					editImg.setImageBitmap(ImageTool.getLocalImg(this, data,
							resolver));
					doSubmit();
				} else {
					showMsg("头像图片不能为空");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes whatever the avatar view currently shows, so it must run after onActivityResult has
	 * set the bitmap.
	 */
	private void doSubmit() {
		if(LoginUtil.checkLogin(this)) {
			commonHttpRequest.setTip("温馨提示", "正在更换头像，请稍后...");
			String requestUrl = SERVICE_URL + getString(R.string.user_avatar_img_url);
			ImageView editImg = (ImageView) findViewById(R.id.ucUserAvatar);
			if (editImg.getDrawable() != null) {
				piccontent = ImageTool.getBitmapStrBase64(ImageTool
						.drawableToBitmap(editImg.getDrawable()));
			}
			commonHttpRequest.doPostRequest(UPLOAD_SUCESS, requestUrl, 2, 1,
					"avatar", constants.getMobile(), constants.getPassword(),
					piccontent);
		}
	}

}
