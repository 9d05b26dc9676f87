/*
 * A screen for picking a life stage from four images. It highlights the stage stored under
 * categoryofset in the ciask preferences. Choosing the first or fourth stage stores 1 or 4, clears
 * firstLaunch and finishes, opening CiMain first when this is the first launch. The second and
 * third stages only move the highlight and, after 300 ms on a new thread, open their own settings
 * screens without writing preferences here. On first launch the cancel button and the separator
 * are hidden, so picking a stage is the way to move on.
 */
package com.ci123.cidroid.ciask;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;

public class CiSet extends BaseActivity implements View.OnClickListener{
	/** 设置大类 */
	int categoryofset;
	/** 是否第一次打开*/
	boolean firstLaunch,hasMeasured;
	/** 计算控件高度用 */
	RelativeLayout.LayoutParams cancleparams;
	/**
	 * A single editor is created in onCreate and reused by every click.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/** 控件 */
	RelativeLayout toolbar;
	Button cancle;
	ImageView periodsettingprepare,periodsettingpregnant,periodsettinghasbaby,periodsettingother;	
	/** 分割线 */
	ImageView separationline;
	/** 类静态 */
	public static Activity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);				
		// Each onCreate overwrites the static field with the newest CiSet instance.
		instance=this;
		toolbar=(RelativeLayout)findViewById(R.id.toolbar);
		cancle=(Button)findViewById(R.id.cancle);
		cancleparams=(RelativeLayout.LayoutParams)cancle.getLayoutParams();
		separationline=(ImageView)findViewById(R.id.separationline);
	
		/*-------------------第一次打开设置，取消按钮出现规则------------------*/
		settings = getSharedPreferences("ciask", MODE_PRIVATE);  
		editor = settings.edit();  
		// The key is missing until a stage has been saved, so a fresh install counts as a first
		// launch.
		firstLaunch=settings.getBoolean("firstLaunch", true);
		if(firstLaunch){
			cancle.setVisibility(View.GONE);
			separationline.setVisibility(View.GONE);
		}else{
			// Cancel gets a listener only when a stage was saved before; on first launch the
			// button is hidden and stays inert.
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CiSet.this.finish();
				}
			});
		}
		
		/*--------------------------设置取消按钮高度-----------------*/
		ViewTreeObserver t=toolbar.getViewTreeObserver();
		// Works the same way as the toolbar sizing in search: a 48 px toolbar gives a 48 x 57
		// button, since (int)(48*1.2) is 57.
		t.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {	
			int height;
			@Override
			public boolean onPreDraw() {
				if(!hasMeasured){
					height=toolbar.getMeasuredHeight();
					hasMeasured=true;
					cancleparams.height=height;
					cancleparams.width=(int)(height*1.2);
					cancle.setLayoutParams(cancleparams);
				}		
				return true;
			}
		});
		
		/*--------------显示上一次设置的类别-----------*/
		categoryofset=settings.getInt("categoryofset", 0);
		periodsettingprepare=(ImageView)findViewById(R.id.periodsettingprepare);
		periodsettingprepare.setOnClickListener(this);
		periodsettingpregnant=(ImageView)findViewById(R.id.periodsettingpregnant);
		periodsettingpregnant.setOnClickListener(this);
		periodsettinghasbaby=(ImageView)findViewById(R.id.periodsettinghasbaby);
		periodsettinghasbaby.setOnClickListener(this);
		periodsettingother=(ImageView)findViewById(R.id.periodsettingother);
		periodsettingother.setOnClickListener(this);
		if(categoryofset==1) periodsettingprepare.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingprepareselected));
		else if(categoryofset==2) periodsettingpregnant.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingpregnantselected));
		else if(categoryofset==3) periodsettinghasbaby.setImageDrawable(getResources().getDrawable(R.drawable.periodsettinghasbabyselected));
		else if(categoryofset==4) periodsettingother.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingotherselected));
	}

	/*---------------------选择所处阶段------------*/
	@Override
	public void onClick(View v) {
		switch (v.getId() /*to get clicked view id**/) {
		case R.id.periodsettingprepare:
			// Values 1 to 4 map in order to the four images; only 1 and 4 are written in this
			// method.
			editor.putInt("categoryofset", 1);			
			editor.putBoolean("firstLaunch", false);	
			// commit writes synchronously, so the choice is stored before CiMain starts or this
			// screen finishes.
			editor.commit();
			periodsettingprepare.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingprepareselected));
			periodsettingpregnant.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingpregnant));
			periodsettinghasbaby.setImageDrawable(getResources().getDrawable(R.drawable.periodsettinghasbaby));
			periodsettingother.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingother));
			// firstLaunch is the value read in onCreate, so it stays true for this instance even
			// after the write above.
			if(firstLaunch)	startActivity(new Intent(CiSet.this,CiMain.class));
			finish();
			break;
		case R.id.periodsettingpregnant:
			periodsettingprepare.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingprepare));
			periodsettingpregnant.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingpregnantselected));
			periodsettinghasbaby.setImageDrawable(getResources().getDrawable(R.drawable.periodsettinghasbaby));
			periodsettingother.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingother));	
			// The 300 ms sleep runs off the UI thread, so the new highlight is drawn while it
			// waits. This screen is not finished on this path.
			new Thread(){
				public void run() {
					super.run();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					startActivity(new Intent(CiSet.this,CiSettingOfPregnant.class));	
				}
			}.start();		
			break;	
		case R.id.periodsettinghasbaby:
			periodsettingprepare.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingprepare));
			periodsettingpregnant.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingpregnant));
			periodsettinghasbaby.setImageDrawable(getResources().getDrawable(R.drawable.periodsettinghasbabyselected));
			periodsettingother.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingother));
			// Same delayed launch as above, for the has-baby settings screen. No preference is
			// written here.
			new Thread(){
				public void run() {
					super.run();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					startActivity(new Intent(CiSet.this,CiSettingOfHasbaby.class));
				}
			}.start();					
			break;		
		case R.id.periodsettingother:
			editor.putInt("categoryofset", 4);
			editor.putBoolean("firstLaunch", false);	
			editor.commit();
			periodsettingprepare.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingprepare));
			periodsettingpregnant.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingpregnant));
			periodsettinghasbaby.setImageDrawable(getResources().getDrawable(R.drawable.periodsettinghasbaby));
			periodsettingother.setImageDrawable(getResources().getDrawable(R.drawable.periodsettingotherselected));
			// Same flow as the first stage: CiMain opens only on first launch, and the screen
			// closes either way.
			if(firstLaunch) startActivity(new Intent(CiSet.this,CiMain.class));
			finish();
			break;
		}
	}
}
