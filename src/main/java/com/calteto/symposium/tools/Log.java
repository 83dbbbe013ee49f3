/*
 * Sends messages to android.util.Log under one fixed tag. Info and debug messages are written only
 * after initialize(true) has set the shared sDebug flag, while warning and error messages are
 * written whatever the flag holds.
 */
package com.calteto.symposium.tools;

public class Log {

	private static final String LOG_TAG = "SymposiumMobile";

	/**
	 * Starts as false, so any i or d call made before initialize is silently dropped.
	 */
	private static boolean sDebug;

	public static void initialize(boolean debug) {

		sDebug = debug;
	}

	public static void i(String msg) {

		if (sDebug) {
			android.util.Log.i(LOG_TAG, msg);
		}
	}

	public static void i(String msg, Exception e) {

		if (sDebug) {
			android.util.Log.i(LOG_TAG, msg, e);
		}
	}

	public static void e(String msg) {

		android.util.Log.e(LOG_TAG, msg);
	}

	public static void e(String msg, Exception e) {

		android.util.Log.e(LOG_TAG, msg, e);
	}

	public static void w(String msg) {

		android.util.Log.w(LOG_TAG, msg);
	}

	public static void w(String msg, Exception e) {

		android.util.Log.w(LOG_TAG, msg, e);
	}

	public static void d(String msg) {

		if (sDebug) {
			android.util.Log.d(LOG_TAG, msg);
		}
	}

	public static void d(String msg, Exception e) {

		if (sDebug) {
			android.util.Log.d(LOG_TAG, msg, e);
		}
	}

}
