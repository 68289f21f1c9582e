/*
 * Application subclass that holds app-wide state: public static fields shared between screens, the
 * logged-in user's details in memory, login and guide flags kept in SharedPreferences, and a list
 * of registered activities. onCreate chooses the server URL and prepares the cache directory and
 * the location helper. It also opens the preferences whose editor every save method uses, so those
 * methods work only after onCreate. quit finishes the registered activities, clears state and ends
 * the process.
 */
package cn.com.do1.idouzi.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.com.do1.common.http.HttpAbstract;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.amusement.tools.LocationUtil;

import com.baidu.location.BDLocation;

import dalvik.system.VMRuntime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常量定义类
 */
public class Constants extends Application {
	/** 自动登录 */
	private static final String AUTO_LOGIN = "isAutoLogin";
	/** 本地保存登录人账号 */
	private static final String MOBILE = "mobile";
	/** 本地保存登录人密码 */
	private static final String PASSWORD = "passwrod";
	/** 保存用户登陆的信息*/
	private SharedPreferences sharedPreferences;
	/** 保存用户登陆的信息*/
	private SharedPreferences.Editor editor;
	/** 应用程序名称 */
	public static String appName = "idouzi";
	/**渠道标识*/
	private String code;
	/** 用户注册手机号 */
	private String mobile;
	/** 用户密码 */
	private String password;
	/** 用户名 */
	private String name;
	/** 服务器URL路径 */
	public static String serverUrl;
	/** debug模式 */
	public static boolean debug = true;
	// 虚拟机堆内最小可用内存大小
	private static final int CWJ_HEAP_SIZE = 6*1024 * 1024;
	// 手工设置虚拟机堆内可用内存大小的上限，合理范围是(0, 1]
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    // 程序的下载状态
	public static int downloadStatus = 0;
    //开始触屏X
	public static int startPX = 0;
	//开始触屏Y
	public static int startPY = 0;
	//结束触屏X
	public static int endPX = 0 ;
	//结束触屏Y
	public static int endPY = 0;
	/**
	 * 类型标识[0:相机有号码,1:照片有号码]
	 */
	public static int flag = 0 ;
	/**
	 * [0:相机有号码,1:照片有号码]
	 */
	public final static int CAMERA_WITH_NUMBER = 0;
	/**
	 * 相册有号码
	 */
	public final static int LOCAL_WITH_NUMBER = 1;
	/** apk的名称 */
	public static String fileName = "爱豆子.apk";
	/** 首页用户定位地址 */
	public static String userAddress;
	/** 首页用户经度 */
	public static double userlon;
	/** 首页用户纬度 */
	public static double userlat;
	/**用户所在的城区 */
	public static String userAdCode;
	/**文件路径*/
	public static String imgPath;
    /**下载的json*/
	public static String downloadJson;
	/** 分类数据*/
	public static List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();
	/** 类到商家的数据 */
	public static Map<String, List<Map<String, Object>>> merchant_perfrence = new HashMap<String, List<Map<String, Object>>>();
	/** 首页计算的最近商家的坐标*/
	public static BDLocation nearLocation = new BDLocation();
	/** 首页选择的地址 */
	public static String city_id = "15";
    /** 记录切换地址前的城区名称*/
	public static String city_name = "" ;
    /**判断地址的名称是否改变*/
	public static boolean ischangeCity = false ;
	/**判断页面是否刷新*/
	public static int isFresh = 0 ;
	/**判断商户页面刷新*/
	public static int isMerFresh = 0 ;
	/**判断附近组合是否刷新*/
	public static int isFsFresh = 0 ;
	/** 0:表示下午4点之前屏幕显示第一二屏
	    1:表示下午4点之前屏幕显示第一一屏
	    2:表示下午4点以后屏幕显示第一二屏
	    3:表示下午4点以后屏幕显示第一一屏
	 **/
	public static int screen_flag = 3;

   //从网络获取到首页数据
	public static int totalPage = 0 ;
	public static int leftCount = 0 ;
	public static String ids = "";
	public Activity currentActivity;

	/**
	 * 清除缓存，数据库下载状态等
	 */
	public void clearCache() {
		// Resets only in-memory state; values saved in SharedPreferences stay as they are.
		downloadStatus = 0;
		mobile = null;
		name = null;
		password = null;
		HttpAbstract.clearCache();
	}
	
	/**
	 * 退出 应用
	 * @param context 上下文
	 */
	public void quit(final Context context) {
		String msg;
		// Status 3 selects the warning that an update download will be cancelled; every other
		// value gets the plain exit question.
		if (downloadStatus == 3) {
			msg = "正在下载更新，退出程序将取消更新，是否退出？";
		} else {
			msg = "是否退出应用程序?";
		}
		Dialog dialog = new AlertDialog.Builder(context).setTitle("程序退出确认").setMessage(msg).setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Each non-null activity registered through addActivity is finished before
						// the cache is cleared and the process exits.
						for (int i = 0; i < activityList.size(); i++) {
							if (null != activityList.get(i)) {
								activityList.get(i).finish();
							}
						}
						clearCache();
						// A failure from the package restart is only logged, so System.exit(0)
						// still runs.
						try {
							ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
							activityMgr.restartPackage(getPackageName());
						} catch (Exception e) {
							DebugTool.d(e.getMessage());
						}
						System.exit(0);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * addActivity appends to this list without checking for duplicates, and quit walks it;
	 * setActivityList replaces the whole list.
	 */
	public List<Activity> activityList = new ArrayList<Activity>();
	// 添加Activity方法
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	public List<Activity> getActivityList() {
		return activityList;
	}
	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The debug flag read here also decides whether any DebugTool log call writes anything.
		debug = this.getResources().getBoolean(R.bool.debug);
		sharedPreferences = this.getApplicationContext().getSharedPreferences(MOBILE, MODE_PRIVATE);
		sharedPreferences = this.getApplicationContext().getSharedPreferences(PASSWORD, MODE_PRIVATE);
		// The editor is bound to the preferences object held after the two calls above, and every
		// save, clear and get method goes through these two fields.
		editor = sharedPreferences.edit();
		// Sets a 6 MB minimum heap and a 0.75 target heap utilization on the Dalvik runtime.
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		// The same idouzi folder on external storage that createClubCache makes, with a trailing
		// slash so file names can be appended.
		imgPath = Environment.getExternalStorageDirectory() + "/idouzi/";
		int[] urls = {R.string.service_url, R.string.service_url_test, R.string.service_url_other};
		// default_url must parse as an integer from 0 to 2 that indexes urls; for example "1"
		// selects service_url_test. A non-numeric value throws NumberFormatException and an
		// out-of-range value throws the exception below, and either one aborts startup.
		int index = Integer.parseInt(getString(R.string.default_url));
		if(index<0||index>2){
			throw new IllegalArgumentException("url配置文件配置服务器地址错误，default_url的值必须为[0,2],index:"+index);
		}
		serverUrl = getString(urls[index]);
		createClubCache();
		// Static helper returned by getLocationUtil, which gives null until this line has run.
		locationUtil = new LocationUtil(this);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	/**
	 * 获取公共服务URL路径
	 * @return 公共服务URL路径
	 */
	public static String getServerUrl() {
		// Null until onCreate has chosen the URL.
		return serverUrl;
	}
	/**
	 * 获取登录人手机号
	 * @return 登录人手机号
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * 设置登录人手机号
	 * @param mobile 登录人手机号
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * 判断是否已登录
	 * @return boolean 登录true/未登录false
	 */
	public boolean isLogin() {
		// Login state depends only on whether the in-memory mobile is set, not on what is stored
		// in preferences.
		return mobile != null;
	}
	/**
	 * 注销(还原变量)
	 */
	public void logout() {
		setMobile(null);
		setName(null);
		// The stored mobile and password stay saved; only auto login is switched off.
		saveAutoLogin(false);
	}
	/**
	 * 保存mobile
	 * @param mobile
	 */
	public void saveMobile(String mobile) {
		editor.putString(MOBILE, mobile);
		editor.commit();
	}
	/**
	 * 保存password
	 * @param password
	 */
	public void savePassword(String password) {
		editor.putString(PASSWORD, password);
		editor.commit();
	}
	/**
	 * 清空mobile
	 */
	public void clearMobile() {
		// Passing null to putString removes the key, so getMobileFromPreferences then returns "".
		editor.putString(MOBILE, null);
		editor.commit();
	}
	/**
	 * 清空SharedPreferences内的数据
	 */
	public void cleanSharedPreferencesData() {
		// getYinDao reads the committed value, which the pending clear has not touched yet, so the
		// guide flag survives the wipe.
		editor.clear().putBoolean("is", getYinDao());// 引导页只在第一次启动时显示
		editor.commit();
	}
	/**
	 * 获取mobile
	 * @return mobile
	 */
	public String getMobileFromPreferences() {
		// A missing value comes back as "" rather than null.
		return sharedPreferences.getString(MOBILE, "");
	}
	/**
	 * 获取password
	 * @return password
	 */
	public String getPassWordFromPreferences() {
		return sharedPreferences.getString(PASSWORD, "");
	}
	/**
	 * 获取是否自动登陆设置
	 * @return 自动登录标志 是true/否false
	 */
	public boolean getAutoLogin() {
		return sharedPreferences.getBoolean(AUTO_LOGIN, false);
	}
	/**
	 * 保存是否自动登录
	 * @param isAutoLogin 自动登录标志 是true/否false
	 */
	public void saveAutoLogin(boolean isAutoLogin) {
		editor.putBoolean(AUTO_LOGIN, isAutoLogin);
		editor.commit();
	}
	/**
	 * 保存引导页面的标示true,false
	 * @param is 引导页面的标示
	 */
	public void saveYinDao(boolean is) {
		editor.putBoolean("is", is);
		editor.commit();
	}
	/**
	 * 获取引导页面的标示
	 * @return 引导页面的标示
	 */
	public boolean getYinDao() {
		// Returns true when the key has never been saved.
		return sharedPreferences.getBoolean("is", true);
	}
	/**
	 * @return 渠道标识
	 */
	public String getCode() {
		return code;
	}	

	/**
	 * @param code 渠道标识
	 */
	public void setCode(String code) {
		this.code = code;
	}	

	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 创建缓存目录
	 */
	private void createClubCache() {
		try {
			// Creates only the last folder level, since it uses mkdir and not mkdirs; any failure
			// is swallowed, so startup continues without the directory.
			File file = new File(Environment.getExternalStorageDirectory() + "/idouzi");
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}
	/**定位辅助类：在注册百度的LocationListener中获取到的经纬度的辅助类
	 * 使用说明：
	 * 	       1.运行下面的代码即可获取经纬度
	 * 	       2.locationUtil.start();
	 * 		   3.locationUtil.stop();
	 * */
	private static LocationUtil locationUtil;
	public static LocationUtil getLocationUtil() {
		return locationUtil;
	}
}
