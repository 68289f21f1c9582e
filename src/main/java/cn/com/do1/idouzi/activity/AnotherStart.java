/*
 * Tapping the start image swaps in an animated GIF and a scanning message. If a saved mobile and
 * password exist, it sends an auto-login request first. Whether that request succeeds, errors or
 * fails, the same timer task is scheduled to run after 3 seconds. The task stops the timer and
 * posts a message to a main-thread handler, which opens HomeActivity and finishes this screen.
 * onDestroy cancels any pending timer or message.
 */
package cn.com.do1.idouzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.RequestBaseActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.grifview.GifView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AnotherStart extends RequestBaseActivity{
	
	private Timer timer = new Timer();
	/**
	 * A single TimerTask can be scheduled only once, and a cancelled Timer accepts no new tasks.
	 * Each path must therefore schedule task at most once.
	 */
	private TimerTask task = new MyTimerTask();
	
	/**
	 * Request id that success() switches on.
	 */
	private static final int AUTO_LOGIN = 1101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.another_start);
		constants = (Constants)getApplication();
		ImageView imgView =(ImageView)findViewById(R.id.start_img);
		imgView.setOnClickListener(onclick);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the user has left, the pending move to the home screen is dropped.
		Timer waiting = timer;
		if (waiting != null) {
			waiting.cancel();
		}
		// Drops the message with what 0 that MyTimerTask posts.
		handler.removeMessages(0);
	}

	private Constants constants;
	/**
	 * Created during field setup on the main thread, so naviToIndex runs on the UI thread even
	 * though the task runs on the timer thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			naviToIndex();
		}
	};
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ImageView)findViewById(R.id.start_img)).setVisibility(View.GONE);
			GifView gf=(GifView)findViewById(R.id.gif);
			gf.setGifImage(R.drawable.another_start);
			gf.setShowDimension(128, 128);
			gf.setGifImageType(GifView.GifImageType.COVER);
			
			TextView startTX =(TextView) findViewById(R.id.start_text);
			startTX.setText("正在为你扫描......");
			if (constants.getMobileFromPreferences().length() > 0 && constants.getPassWordFromPreferences().length() > 0){
				doLogon();//自动登录
			} else {
				// The first run comes after 3000 ms; the 1000 ms period never repeats because the
				// task cancels the timer on that first run.
				timer.schedule(task, 3000,1000);
			}
		}
		
	};
	
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {
		@Override
		public void error(int requestId, String desc) {
			timer.schedule(task, 3000,1000);
		}
		
		@Override
		public void requestFailure(String failureReason, int requestId) {
			timer.schedule(task, 3000,1000);
		}

		@Override
		public void success(int requestId, String desc) {
			// Runs before the switch, so the user name is stored on every successful response,
			// whatever its id.
			detailStatic(desc);
			switch (requestId) {
			case AUTO_LOGIN:
				constants.setMobile(constants.getMobileFromPreferences());
				constants.setPassword(constants.getPassWordFromPreferences());
				timer.schedule(task, 3000,1000);
				break;

			default:
				timer.schedule(task, 3000,1000);
				break;
			}
		}

		private void detailStatic(String data){
			try {
				// Line breaks become spaces before parsing; on any parse error the trace is
				// printed and the name stays unchanged.
				JSONObject jsonObj = new JSONObject(data.replaceAll("\r|\n", " "));
				Map<String, Object> map = JsonUtil.json2Map(jsonObj);
				constants.setName((String)map.get("user_name"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void doLogon(){
		String url = Constants.getServerUrl()+getString(R.string.login_url);
		commonHttpRequest.setUseCache(false);
		commonHttpRequest.setTips(false);
		commonHttpRequest.doGetRequest(AUTO_LOGIN, url, 2,1,"login",
				constants.getMobileFromPreferences(),constants.getPassWordFromPreferences());
	}
	
	private void naviToIndex(){
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	private class MyTimerTask extends TimerTask {
		public void run() {
			// Stopping and clearing the timer here means onDestroy finds nothing to cancel once
			// the navigation message has been posted.
			timer.cancel();
			timer.purge();
    			timer = null;
    			handler.sendEmptyMessage(0);
		}
	}
		
}
