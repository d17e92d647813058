// Stand-in for the Umeng analytics and update SDK (com.mobclick.android), which no registry serves: every call does nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Unlike Umeng's SDK, which checks the server for a newer app version, no check is made here.
	 */
	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
