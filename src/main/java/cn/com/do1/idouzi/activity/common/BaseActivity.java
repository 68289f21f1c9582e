/*
 * Base activity for the app's screens. On creation it takes the application object as the shared
 * Constants instance, and on every start it wires the back view. Through the lifecycle it logs
 * create, restart, new intent, destroy and finalization under the concrete subclass's name.
 * Subclasses call super in each override to keep this behaviour.
 */
package cn.com.do1.idouzi.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.ListenerHelper;

/**
 * 所有的Activity的祖宗，应该在这里处理一些所有Activity同一的操作； 共同的通用的功能可以在这里添加
 */

public class BaseActivity extends Activity {
	/**
	 * This is evaluated per instance, so it holds the runtime subclass's simple name, not
	 * BaseActivity.
	 */
	private final String TAG = getClass().getSimpleName();
	/** 全局变量 */
	protected Constants constants;
	/** 服务器地址 */
	protected String SERVICE_URL ;
	/**
	 * activity创建时该方法会被调用的方法,并且系统会自动注入（savedInstanceState）保存一些运行时的信息，具体参考api文档
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application class declared for the app must be Constants; any other Application type
		// makes this cast throw.
		constants = (Constants) this.getApplication();
		Log.v("onCreate", "-------" + TAG + "---------");
	}

	/**
	 * 返回按钮事件
	 */
	protected void back() {
		ListenerHelper.bindBackListener(this, R.id.back);
	}

	/**
	 * activity从不启动到运行时调用的方法
	 */
	@Override
	protected void onStart() {
		// This runs on every start, so the back view is bound again each time the activity becomes
		// visible.
		super.onStart();
		// 绑定后退按钮事件
		back();

		// log的时候加上内存大小
		Log.v("memory", "freeMemory/totalMemory:" + Runtime.getRuntime().freeMemory() + "/"
				+ Runtime.getRuntime().totalMemory());
	}

	/**
	 * activity被销毁时调用的方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("onDestroy", "-------" + TAG + "---------");
		// This only asks the runtime for a collection; it does not force one.
		System.gc();
	}

	/**
	 * 准备菜单时调用，始终允许显示菜单
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 对象回收前调用的方法
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.v("finalize", "-------" + TAG + "---------");
	}

	/**
	 * activity停止后重新启动时调用的方法
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("onRestart", "-------" + TAG + "---------");
	}

	/**
	 * activity已存在时收到新的Intent调用的方法
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("onNewIntent ", "-------" + TAG + "---------");
	}
}
