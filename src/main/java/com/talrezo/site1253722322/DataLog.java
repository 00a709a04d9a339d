/*
 * Static wrappers around Android logging that write each message under one fixed tag, with each
 * level gated by its own flag.
 */
package com.talrezo.site1253722322;

import android.util.Log;

public class DataLog {

	private static final String TAG = "CNZZ";
	/**
	 * Nothing in this class writes these flags, so every level stays enabled as declared.
	 */
	private static boolean is_debug = true;
	private static boolean is_info = true;
	private static boolean is_warn = true;
	private static boolean is_error = true;
	private static boolean debug_info = true;

	public static void debug( String msg) {
		if (is_debug)
			Log.d(TAG, msg);
	}
	
	public static void info( String msg) {
		if (is_info)
			Log.i(TAG, msg);
	}
	
	public static void warning( String msg) {
		if (is_warn)
			Log.w(TAG, msg);
	}

	public static void  error( String msg) {
		if (is_error)
			Log.e(TAG, msg);
	}
	
	public static boolean getDebugInfoStatus(){
		return debug_info;
	}
}
