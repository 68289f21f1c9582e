package cn.com.do1.idouzi.common;

import android.util.Log;

/**
 * 程序调试工具类
 */
public final class DebugTool {
	// 本类被调用的场合的全名
	private static String TAG;
	
	/**
	 * 采用Log.v(String,String)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 */
	public static void v(String msg) {
		// Every method here logs only while Constants.debug is true. It starts true and onCreate
		// replaces it with R.bool.debug.
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.v(TAG, msg);
		}
	}
	
	/**
	 * 采用Log.v(String,String,Throwable)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 * @param thr
	 *            需要输出的异常
	 */
	public static void v(String msg, Throwable thr) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.v(TAG, msg, thr);
		}
	}
	
	/**
	 * 采用Log.d(String,String)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 */
	public static void d(String msg) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.d(TAG, msg);
		}
	}
	
	/**
	 * 采用Log.d(String,String,Throwable)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 * @param thr
	 *            需要输出的异常
	 */
	public static void d(String msg, Throwable thr) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.d(TAG, msg, thr);
		}
	}
	
	/**
	 * 采用Log.i(String,String)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 */
	public static void i(String msg) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.i(TAG, msg);
		}
	}
	
	/**
	 * 采用Log.i(String,String,Throwable)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 * @param thr
	 *            需要输出的异常
	 */
	public static void i(String msg, Throwable thr) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.i(TAG, msg, thr);
		}
	}
	
	/**
	 * <pre>采用Log.e(String,String)方法输出异常信息
	 * ,在LogCat中Level为Error,异常信息以红色字体显示
	 * </pre>
	 * 
	 * @param msg
	 *            异常信息
	 */
	public static void e(String msg) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.e(TAG, msg);
		}
	}
	
	/**
	 * 采用Log.w(String,String)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 */
	public static void w(String msg) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.w(TAG, msg);
		}
	}
	
	/**
	 * 采用Log.w(String,String,Throwable)方法输出信息
	 * 
	 * @param msg
	 *            信息
	 * @param thr
	 *            需要输出的异常
	 */
	public static void w(String msg, Throwable thr) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.w(TAG, msg, thr);
		}
	}
	
	/**
	 * 采用Log.w(String,String,Throwable)方法输出异常
	 * 
	 * @param thr
	 *            需要输出的异常
	 */
	public static void w(Throwable thr) {
		if (Constants.debug) {
			// The header alone is used, so the message ends with ": ".
			String msg = buildMessage("");
			Log.w(TAG, msg, thr);
		}
	}
	
	/**
	 * <pre>采用Log.e(String,String,Throwable)
	 * 方法输出异常信息,异常信息在LogCat中以红色字体显示
	 * </pre>
	 * 
	 * @param msg
	 *            异常信息
	 * @param thr
	 *            需要输出的异常
	 */
	public static void e(String msg, Throwable thr) {
		if (Constants.debug) {
			msg = buildMessage(msg);
			Log.e(TAG, msg, thr);
		}
	}
	
	/**
	 * 测试时的信息记录
	 * 
	 * @param msg
	 *            String
	 * @return String 带调用处方法名和行号的信息
	 */
	protected static String buildMessage(String msg) {
		// 取出本类被调用处的方法名,即,调用本类中其他方法处
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		// 取出本类被调用处的类名
		TAG = caller.getClassName();
		// Index 2 skips buildMessage and the DebugTool method that called it, so this must stay
		// exactly one call below a public logger. TAG is set here before that logger reads it.
		// Example header: 方法onCreate第42行: msg.
		String header = "方法" + caller.getMethodName()+"第"+caller.getLineNumber()+"行";
		return header+ ": "+ msg;
	}
}
