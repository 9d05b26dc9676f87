package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics service's MobclickAgent, which no registry serves. An analytics
 * service is not rebuilt: these calls send nothing.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
