/*
 * Sets the expected due date in one of two ways: pick the due date directly, or pick the first day
 * of the last period, in which case the due date is that day plus 280 days. onCreate centres the
 * three date wheels on the stored "due" value. Every wheel change rebuilds calendarChanged and the
 * formatted time string according to the mode in curentIndex. Submit runs judgment, which accepts
 * due dates from today through today plus 280 days and saves the value with categoryofset 2. It
 * then opens CiMain on first launch or closes this screen, and closes CiSet in either case.
 */
package com.ci123.cidroid.ciask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;
import com.ci123.cidroid.adapter.DateArrayAdapter;
import com.ci123.cidroid.adapter.DateNumericAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 怀孕状态下的属性设置
 *
 */
public class CiSettingOfPregnant extends BaseActivity implements View.OnClickListener {
	WheelView year, month, day;//三个WheelView
	DateNumericAdapter yearWheelViewAdapter;
	LinearLayout datepicker;
	int count = 0;

	RelativeLayout toolbar;//功能按钮
	Button cancle, submit;
	RelativeLayout.LayoutParams  cancleparams,submitparams;
	boolean hasMeasured;

	RelativeLayout setpregnant_firstnotselected;
	RelativeLayout setpregnant_firstselected;
	RelativeLayout setpregnant_secondnotselected;
	RelativeLayout setpregnant_secondselected;

	TextView currentstate;



	/**
	 * 1 is the direct due-date mode, which is the default; 2 is the last-period mode.
	 */
	int curentIndex = 1;
	int curDay;
	Date date = null;
	Calendar calendar=Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	/**
	 * Holds the due date the listener computed. In mode 2 the 280 days are already added, so
	 * judgment applies the same range check in both modes.
	 */
	Calendar calendarChanged=Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
	/**
	 * The formatted due date that judgment writes under "due".
	 */
	String time = "";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	boolean firstLaunch;
	String due;
	/* 用于年、月、日视图的改变
	 * @see kankan.wheel.widget.OnWheelChangedListener#onChanged(kankan.wheel.widget.WheelView, int, int)
	 */
	OnWheelChangedListener listener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue,
				int newValue) {
			// updateDays runs first so the day wheel is clamped to the month before its index is
			// read.
			updateDays(year, month, day);
			calendarChanged = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
			calendarChanged.set(Calendar.HOUR_OF_DAY, 0);
			calendarChanged.set(Calendar.MINUTE, 0);
			calendarChanged.set(Calendar.SECOND, 0);
			calendarChanged.set(Calendar.MILLISECOND, 0);
			calendarChanged.set(
					Integer.parseInt(yearWheelViewAdapter.getItemText(year.getCurrentItem()).toString()), 
					month.getCurrentItem(), day.getCurrentItem() + 1);
			if (curentIndex == 1) {//在预产期的选择
				date = calendarChanged.getTime();
				time = sdf.format(date);
				currentstate.setText("您的预产期为:" + time);
			} else if (curentIndex == 2) {//在末次月经第一天的选择
				// Example: a last period starting 1 March 2023 plus 280 days gives a due date of 6
				// December 2023.
				calendarChanged.add(Calendar.DATE, 280);
				date = calendarChanged.getTime();
				time = sdf.format(date);
				currentstate.setText("您的预产期为:" + time);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingofpregnant);
		settings = getSharedPreferences("ciask", MODE_PRIVATE);
		firstLaunch=settings.getBoolean("firstLaunch", true);
		// With no stored due date, today's date string is shown and used to position the wheels.
		due=settings.getString("due", sdf.format(new Date()));
		editor=settings.edit();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		currentstate = (TextView) findViewById(R.id.currentstate);
		currentstate.setText("您的预产期为:" + due);
		// If parsing fails, calendar keeps the current day with its time zeroed, so the wheels
		// open on today.
		try {
			calendar.setTime(sdf.parse(due));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		datepicker = (LinearLayout) findViewById(R.id.datepicker);
		toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		setpregnant_firstnotselected = (RelativeLayout) findViewById(R.id.setpregnant_firstnotselected);
		setpregnant_firstnotselected.setOnClickListener(this);
		setpregnant_firstselected = (RelativeLayout) findViewById(R.id.setpregnant_firstselected);
		setpregnant_firstselected.setOnClickListener(this);
		setpregnant_secondnotselected = (RelativeLayout) findViewById(R.id.setpregnant_secondnotselected);
		setpregnant_secondnotselected.setOnClickListener(this);
		setpregnant_secondselected = (RelativeLayout) findViewById(R.id.setpregnant_secondselected);
		setpregnant_secondselected.setOnClickListener(this);



		year = (WheelView) findViewById(R.id.year);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);
		month.addChangingListener(listener);
		year.addChangingListener(listener);
		day.addChangingListener(listener);
		cancleparams = (RelativeLayout.LayoutParams) cancle.getLayoutParams();
		submitparams = (RelativeLayout.LayoutParams) submit.getLayoutParams();
		
		ViewTreeObserver vto = toolbar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Sizes both buttons once, when the toolbar first has a measured height. The width
				// is 1.2 times the height, so a height of 50 gives 60. Returning true lets drawing
				// continue.
				if (!hasMeasured) {
					final int height = toolbar.getMeasuredHeight();
					hasMeasured = true;
					cancleparams.height = height;
					cancleparams.width = (int)(height * 1.2);
					cancle.setLayoutParams(cancleparams);
					
					submitparams.height = height;
					submitparams.width = (int)(height * 1.2);
					submit.setLayoutParams(submitparams);
				}

				return true;
			}
		});

		int curMonth = calendar.get(Calendar.MONTH);
		String months[] = new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
				"八月", "九月", "十月", "十一月", "十二月" };
		int curYear = calendar.get(Calendar.YEAR);
		// Item 10 of the range curYear-10..curYear+10 is the stored year; 2024 gives 2014..2034.
		// The adapter is assigned before any wheel change because the listener and updateDays
		// parse the year through it.
		yearWheelViewAdapter=new DateNumericAdapter(this, curYear-10, curYear+10, 10);
		year.setViewAdapter(yearWheelViewAdapter);
		year.setCurrentItem(10);	
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);


		// curDay must be set before updateDays so the day wheel defaults to the stored day.
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		updateDays(year, month, day);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}
	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		final Calendar calendar = Calendar.getInstance();
		// The day is set to 1 first so that setting year and month cannot overflow a 29th to 31st
		// into the following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(yearWheelViewAdapter.getItemText(year.getCurrentItem()).toString()));//手动将adapter里地text值传过去获取系统对应得Integer值
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(curDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// This local variable shadows the field; it keeps the current selection within the new
		// month's length.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			finish();
			break;
		case R.id.submit:
			judgment();
			break;
		case R.id.setpregnant_firstnotselected:
			// Switching mode recomputes time and calendarChanged from the wheels for the new mode.
			curentIndex = 1;
			listener.onChanged(day, day.getCurrentItem(), day.getCurrentItem());
			// The prompt replaces the due-date text the listener call just wrote, and stays until
			// the next wheel move.
			currentstate.setText("请选择您的预产期");
			setpregnant_firstselected.setVisibility(View.VISIBLE);
			setpregnant_secondselected.setVisibility(View.GONE);
			break;
		case R.id.setpregnant_secondnotselected:
			curentIndex = 2;
			listener.onChanged(day, day.getCurrentItem(), day.getCurrentItem());
			// The prompt overwrites the computed due date shown by the preceding listener call.
			currentstate.setText("请选择您末次月经的第一天");
			setpregnant_firstselected.setVisibility(View.GONE);
			setpregnant_secondselected.setVisibility(View.VISIBLE);
			count++;
			break;
		default:
			break;
		}
	}
	/**
	 * 判断时间是否合法，满足条件，保存值，退出到首页
	 */
	public void judgment() {
		
		Calendar calendarTemp = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
		calendarTemp.set(Calendar.HOUR_OF_DAY, 0);
		calendarTemp.set(Calendar.MINUTE, 0);
		calendarTemp.set(Calendar.SECOND, 0);
		calendarTemp.set(Calendar.MILLISECOND, 0);
		// The upper bound is today plus 280 days; calendarTemp_ below is today's midnight, the
		// lower bound.
		calendarTemp.add(Calendar.DATE, 280);
		
		Calendar calendarTemp_ = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
		calendarTemp_.set(Calendar.HOUR_OF_DAY, 0);
		calendarTemp_.set(Calendar.MINUTE, 0);
		calendarTemp_.set(Calendar.SECOND, 0);
		calendarTemp_.set(Calendar.MILLISECOND, 0);
		
		// Both branches apply the same range to calendarChanged; only the toast text differs. In
		// mode 2, a last period 100 days ago gives a due date 180 days ahead, which is accepted.
		// One 300 days ago gives a due date 20 days in the past, which is rejected.
		if(curentIndex==1){
			if (calendarChanged.after(calendarTemp)
					|| calendarChanged.before(calendarTemp_)) {
				Toast.makeText(this, "请输入正确的预产期时间", Toast.LENGTH_SHORT).show();
			} else {

				editor.putInt("categoryofset", 2);
				editor.putString("due", time);
				editor.putBoolean("firstLaunch", false);
				editor.commit();
				// On first launch CiMain is started instead of finishing; CiSet.instance must be
				// set because it is finished either way.
				if(firstLaunch)
				startActivity(new Intent(this,CiMain.class));
				else
				finish();
				CiSet.instance.finish();
			}
		}else if(curentIndex==2){
			if (calendarChanged.after(calendarTemp)
					|| calendarChanged.before(calendarTemp_)) {
				Toast.makeText(this, "请输入正确的末次月经的第一天", Toast.LENGTH_SHORT).show();
			} else {
				editor.putString("due", time);
				editor.putInt("categoryofset", 2);
				editor.putBoolean("firstLaunch", false);
				editor.commit();
				if(firstLaunch)
				startActivity(new Intent(this,CiMain.class));
				else
				finish();
				CiSet.instance.finish();
			}
		}
	}
}
