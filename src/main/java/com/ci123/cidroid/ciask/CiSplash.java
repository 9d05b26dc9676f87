/*
 * Routes each launch: a missing firstLaunch flag counts as a first launch and opens CiSet,
 * otherwise CiMain opens. The splash finishes at once, so Back does not return to it.
 */
package com.ci123.cidroid.ciask;

import android.content.Intent;
import android.os.Bundle;

import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;

/**
 * The launcher: stage selection on the first launch, the main screen afterwards.
 */
public class CiSplash extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		boolean firstLaunch = getSharedPreferences("ciask", MODE_PRIVATE).getBoolean("firstLaunch", true);
		startActivity(new Intent(this, firstLaunch ? CiSet.class : CiMain.class));
		finish();
	}
}
