/*
 * Base activity for screens with the bottom navigation bar and the login/register label. It routes
 * the four navigation views to their screens, updates the label from the login state on every
 * resume, and offers a text share chooser. It also runs SMS registration: buildDialog opens a
 * dialog whose code button calls doDynPsd, which stores the returned session id. Its submit button
 * posts the code, mobile and session id, and a successful reply replaces the stored login with the
 * new mobile and returned password.
 */
package cn.com.do1.idouzi.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.LoginActivity;
import cn.com.do1.idouzi.activity.amusement.AmusementActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.setting.SettingActivity;
import cn.com.do1.idouzi.activity.user.PartyRemindActivity;
import cn.com.do1.idouzi.activity.user.UserCenterActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.Tools;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.Utill;
import cn.com.do1.idouzi.util.ViewUtil;

public class CmccDSActivity extends RequestBaseActivity {
	/** 全局变量 */
	protected Constants constants;
	/** 当前Activity */
	protected Activity ctx;

	protected String SERVICE_URL ;
	protected String YX_SERVICE_URL;
	// 注册用的手机号
	private String sendMoblie;
	private String sendCode;
	private static final int CODE_SUCESS = 3;
	private static final int REGE_SUCESS = 4;
	/**
	 * The code reply sets this, and it is kept across dialogs. Submission is refused while it is
	 * still null, so a code must have been requested successfully first.
	 */
	private String sessionId;
	private String autoPassword;
	
	private EditText editMobile;
	private EditText editCode;

	/**
	 * This is separate from the inherited request object, so replies to the registration flow are
	 * handled here and not through RequestBaseActivity's success and error methods.
	 */
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(int requestId, String desc) {
			// If the info key is missing, toString throws, the exception is only printed, and no
			// message appears.
			try {
				showMsg(JsonUtil.json2Map(desc).get(
						"info")
						.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		};

		@Override
		public void success(int requestId, String desc) {
			switch (requestId) {
			// 发送手机验证码
			case CODE_SUCESS:
				try {
					// If sessionid is missing, the exception also skips the info message, and
					// sessionId keeps its previous value.
					sessionId = JsonUtil.json2Map(desc).get(
							"sessionid").toString();
					showMsg(JsonUtil.json2Map(desc).get(
							"info").toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			// 提交注册信息
			case REGE_SUCESS:
				try {
					// A missing info key also throws here, before the password is read.
					showMsg(JsonUtil.json2Map(desc).get(
							"info").toString());
					// Without a password in the reply the old login stays as it is.
					autoPassword = JsonUtil.json2Map(desc).get(
							"user_pwd").toString();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				// 清除旧的用户登录信息
				constants.cleanSharedPreferencesData();
				// 设置新的账号
				constants.setMobile(sendMoblie);
				constants.setName(sendMoblie);
				// 保存手机号
				constants.saveMobile(sendMoblie);
				constants.savePassword(autoPassword);
				
				constants.setMobile(sendMoblie);
				constants.setPassword(autoPassword);
				// This refreshes the label now instead of waiting for the next onResume.
				setloginName();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * activity创建时该方法会被调用的方法,并且系统会自动注入（savedInstanceState）保存一些运行时的信息，具体参考api文档
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		print("onCreate");
		constants = (Constants) this.getApplication();
		// This fills this class's own SERVICE_URL, which hides the field of the same name in
		// BaseActivity; the URL builders below read this one.
		SERVICE_URL = Constants.getServerUrl();
		constants.addActivity(this);
		// onClick and buildDialog both use ctx, so it must be set before either runs.
		this.ctx = this;
	}

	@Override
	protected void onStart() {
		print("onStart");
		super.onStart();
		back();
		
		//给底部导航添加跳转事件
		initit(this);
	}

	@Override
	protected void back() {
		ListenerHelper.bindBackListener(this, R.id.back);
	}

	public void share(String shareContent) {

		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The flags and extras go on the inner intent. The chooser wraps it, so the user picks
			// the target app each time.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, shareContent);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 目标应用临时授权该Intent的URI所指向的数据

			// 短信分享
			intent.putExtra("sms_body", shareContent);

			// 邮件分享
			intent.putExtra("subject", "分享");

			// 最后调用系统分享功能
			startActivity(Intent.createChooser(intent, "分享"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		print("onResume");
		super.onResume();
		ViewUtil.hideKeyboard(this);
		// Runs again on each resume, so the label reflects a login or logout done on another
		// screen.
		setloginName();
	}

	private void setloginName() {
		TextView tx = (TextView) findViewById(R.id.logOrRe);
		if (tx != null) {
			if (constants.isLogin()) {
				tx.setText("会员中心");
			} else {
				tx.setText("登录/注册");
			}
			tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login state is read again at click time, so the target matches the state
					// when tapped, not when the label was set.
					if (!constants.isLogin()) {
						Intent i = new Intent();
						i.setClass(CmccDSActivity.this, LoginActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent();
						i.setClass(CmccDSActivity.this,
								UserCenterActivity.class);
						startActivity(i);
					}
				}

			});
		}
	}

	@Override
	public void onPause() {
		print("onPause");
		super.onPause();
		ViewUtil.hideKeyboard(this);
	}

	public String getSERVICE_URL() {
		return SERVICE_URL;
	}

	public void setSERVICE_URL(String sERVICE_URL) {
		SERVICE_URL = sERVICE_URL;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		print("onDestroy");
	}

	private void print(String msg) {
		if (Constants.debug) {
			System.out.println("-------" + msg + "["
					+ this.getClass().getSimpleName() + "]------------------");
		}
	}

	/**
	 * tip信息
	 * 
	 * @param msg
	 *            信息内容
	 */
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 初始化的事件绑定
	 * 
	 * @param onClickListener
	 */
	protected void initit(View.OnClickListener onClickListener) {
		try {
			// Registers this activity as the listener for the four navigation views. If binding
			// throws, the error is logged and onStart carries on.
			ListenerHelper.bindOnCLickListener(this, this, R.id.con_1, R.id.con_2, R.id.con_3,
					R.id.con_4);
		} catch (Exception e) {
			Log.e("基类绑定ID,不存在的情况下捕捉报错", "" + e);
		}
	}

	@Override
	public void onClick(View v) {
		// con_1 to con_4 open home, amusement, party reminder and settings; any other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.con_1:
			Utill.toActivity(ctx, HomeActivity.class);
			break;
		case R.id.con_2:
			Utill.toActivity(ctx, AmusementActivity.class);
			break;
		case R.id.con_3:
			Utill.toActivity(ctx, PartyRemindActivity.class);
			break;
		case R.id.con_4:
			Utill.toActivity(ctx, SettingActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出获取验证码并注册的对话框
	 */

	protected void buildDialog() {
		// Each call builds a new dialog and overwrites editMobile and editCode, so the fields
		// always refer to the latest dialog.
		Dialog dialog = new Dialog(ctx);
		// 设置无标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		dialog.setContentView(R.layout.send_sms);
		ImageView sendMessage = (ImageView) dialog.findViewById(R.id.send_bt);
		ImageView getCode = (ImageView) dialog
				.findViewById(R.id.send_mode_bt);
		editMobile = (EditText) dialog.findViewById(R.id.send_mobile);
		editCode = (EditText) dialog.findViewById(R.id.send_mode);

		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDynPsd();
			}
		});
		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are read again at submit time. Only emptiness is checked here; the
				// mobile format is checked only when a code is requested.
				sendCode = editCode.getText().toString();
				sendMoblie = editMobile.getText().toString();
				if (sendMoblie == null || sendMoblie.length() == 0) {
					showMsg("请输入手机号码");
				} else {
					if (sendCode == null || sendCode.length() == 0) {
						showMsg("验证码不能为空");
					} else {
						// 提交注册信息
						commonHttpRequest.setTip("温馨提示",
								"正在注册，请稍后...");
						String url = SERVICE_URL
								+ getString(R.string.auto_regegit_url);
						if (sessionId != null) {
							// The reply comes back to success under REGE_SUCESS. The dialog is
							// dismissed right after this call, whatever the result.
							commonHttpRequest.doPostRequest(REGE_SUCESS, url,
									1,1, "register", "auto", sendCode,
									sendMoblie, sessionId);
							dialog.dismiss();
						} else {
							// Reached when no code reply has set sessionId yet; the dialog stays
							// open.
							showMsg("注册失败，请重新注册");
						}
					}
				}

			}
		});
		dialog.show();
	}

	/**
	 * 请求验证码
	 */

	private void doDynPsd() {
		// Relies on buildDialog having set editMobile; calling this before any dialog exists
		// throws a NullPointerException.
		sendMoblie = editMobile.getText().toString();
		if (!Tools.validMoble(sendMoblie)) {
			showMsg("手机号码输入有误，请重新输入！");
		} else

		{
			commonHttpRequest.setTip("温馨提示", "正在获取验证码，请稍后...");
			// Caching is turned off so each tap sends a new code request.
			commonHttpRequest.setUseCache(false);
			String url = SERVICE_URL + getString(R.string.code_url);
			commonHttpRequest.doGetRequest(CODE_SUCESS, url, 1,1, "sendsms", "sysverify",
					sendMoblie);
		}
	};
}
