package com.torvenor.iframework.tools;

/**
 * Wrapper over android.util.Log tagged "IFramework". e and w always log; i and d log only after
 * initialize(true), because sDebug starts out false.
 */
public class Log {

	private static final String	LOG_TAG	= "IFramework";

	// Debug enabled
	private static boolean		sDebug;

	/**
	 * The flag is static and shared by every caller in the process, so the last call wins.
	 */
	public static void initialize(boolean debug) {

		sDebug = debug;
	}

	/**
	 * Info log messages
	 * 
	 * @param msg Message
	 */
	public static void i(String msg) {

		if (sDebug) {
			android.util.Log.i(LOG_TAG, msg);
		}
	}

	/**
	 * Info log messages
	 * 
	 * @param msg Message
	 * @param e Exception to print in log
	 */
	public static void i(String msg, Exception e) {

		if (sDebug) {
			android.util.Log.i(LOG_TAG, msg, e);
		}
	}

	/**
	 * Error log messages
	 * 
	 * @param msg Message
	 */
	public static void e(String msg) {

		android.util.Log.e(LOG_TAG, msg);
	}

	/**
	 * Error log messages
	 * 
	 * @param msg Message
	 * @param e Exception to print in log
	 */
	public static void e(String msg, Exception e) {

		android.util.Log.e(LOG_TAG, msg, e);
	}

	/**
	 * Warning log messages
	 * 
	 * @param msg Message
	 */
	public static void w(String msg) {

		android.util.Log.w(LOG_TAG, msg);
	}

	/**
	 * Warning log messages
	 * 
	 * @param msg Message
	 * @param e Exception to print in log
	 */
	public static void w(String msg, Exception e) {

		android.util.Log.w(LOG_TAG, msg, e);
	}

	/**
	 * Debug log messages
	 * 
	 * @param msg Message
	 */
	public static void d(String msg) {

		if (sDebug) {
			android.util.Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Debug log messages
	 * 
	 * @param msg Message
	 * @param e Exception to print in log
	 */
	public static void d(String msg, Exception e) {

		if (sDebug) {
			android.util.Log.d(LOG_TAG, msg, e);
		}
	}

}
