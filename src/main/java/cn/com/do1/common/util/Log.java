package cn.com.do1.common.util;

/**
 * Static logging wrapper whose tag and message prefix come from the caller's stack frame.
 */
public final class Log {
	private static final boolean IS_LOGGABLE = true;
	/**
	 * Shared mutable tag, rewritten on every call, so concurrent logging from different threads
	 * can pick up another caller's tag.
	 */
	private static String TAG;
	public static void v(String msg) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.v(TAG, msg);
	}

	/**
	 * Send a verbose log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void v(String msg, Throwable tr) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.v(TAG, msg, tr);
	}

	/**
	 * Send a debug log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 */
	public static void d(String msg) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.d(TAG, msg);
	}

	/**
	 * Send a debug log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void d(String msg, Throwable tr) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.d(TAG, msg, tr);
	}

	/**
	 * Send an info log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 */
	public static void i(String msg) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.i(TAG, msg);
	}

	/**
	 * Send an info log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void i(String msg, Throwable tr) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.i(TAG, msg, tr);
	}

	/**
	 * Send an error log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 */
	public static void e(String msg) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.e(TAG, msg);
	}

	/**
	 * Send a warn log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 */
	public static void w(String msg) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.w(TAG, msg);
	}
	
	/**
	 * Send a warn log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param msg The message you would like logged.
	 * @param tr
	 */
	public static void w(String msg, Throwable tr) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.w(TAG, msg, tr);
	}
	
	
	/**
	 * Send a warn log message. Only logs when {@link #IS_LOGGABLE} is true.
	 * 
	 * @param t An exception to log
	 */
	public static void w(Throwable t) {
		if (!IS_LOGGABLE)
			return;
		String msg = buildMessage("");
		android.util.Log.w(TAG, msg, t);
	}

	/**
	 * Send an error log message and log the exception.
	 * 
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void e(String msg, Throwable tr) {
		if (!IS_LOGGABLE)
			return;
		msg = buildMessage(msg);
		android.util.Log.e(TAG, msg, tr);
	}

	protected static String buildMessage(String msg) {
		// Index 2 skips buildMessage and the public logging method, reaching the code that called
		// Log; calling buildMessage from a deeper helper would report the wrong caller.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		// The tag is the caller's fully qualified class name.
		TAG = caller.getClassName();
	    // Prefixes the caller's method name and source line number to the message.
	    return "方法" + caller.getMethodName() + "第"+caller.getLineNumber()+"行" + ": " + msg;
	}
}
