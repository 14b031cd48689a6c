package com.tormerix.log;

import android.util.Log;

/**
 * The app's log. Nothing is written until openLog is called.
 */
public class LogUtil {
	private static volatile boolean open;

	public static void openLog() {
		open = true;
	}

	/** Logs at info level, tagged with the calling class. */
	public static void si(Class<?> cls, String msg) {
		if (open) {
			Log.i(cls.getSimpleName(), msg);
		}
	}
}
