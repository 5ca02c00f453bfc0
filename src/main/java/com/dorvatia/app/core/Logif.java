package com.dorvatia.app.core;

import android.util.Log;

public class Logif {

	protected static final String TAG_PREFIX = "dorvatia:";
	
	/**
	 * The tag becomes "dorvatia:" + tag. String.format runs only when args are passed, so a
	 * message containing "%" with no args is logged verbatim.
	 */
	protected static void log(int level, String tag, String msg, Object... args) {
		tag = TAG_PREFIX + tag;
		if(args.length > 0) {
			msg = String.format(msg, args);
		}
		Log.println(level, tag, msg);
	}

	public static void v(String tag, String msg, Object... args) {
		log(Log.VERBOSE, tag, msg, args);
	}
	public static void d(String tag, String msg, Object... args) {
		log(Log.DEBUG, tag, msg, args);
	}
	public static void i(String tag, String msg, Object... args) {
		log(Log.INFO, tag, msg, args);
	}
	public static void w(String tag, String msg, Object... args) {
		log(Log.WARN, tag, msg, args);
	}
	public static void e(String tag, String msg, Object... args) {
		log(Log.ERROR, tag, msg, args);
	}
}
