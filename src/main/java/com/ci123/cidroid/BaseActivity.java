/*
 * Base Activity that adds every instance to a shared static list on create and removes it on
 * destroy, so exit() can finish every tracked activity at once; it also reports resume, pause and
 * errors to MobclickAgent.
 */
package com.ci123.cidroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.mobclick.android.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity {
	public static List<Activity> sAllActivity = new LinkedList<Activity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// Must come before setContentView, which subclasses call after this super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sAllActivity.add(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sAllActivity.remove(this);
	}

	public void exit() {
		for (Activity activity : sAllActivity) {
			activity.finish();
		}
		// Clearing at once empties the list before the finished activities reach onDestroy.
		sAllActivity.clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
