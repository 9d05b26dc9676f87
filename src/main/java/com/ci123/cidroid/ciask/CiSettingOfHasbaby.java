/*
 * Lets the user view and change a baby's birthday and sex, which are stored in the "ciask" shared
 * preferences. onCreate loads both values into their labels and attaches one shared wheel listener
 * to all four wheels. Tapping a row sets curentIndex and fills the matching wheels, which tells
 * the listener which field and label to update as the wheels turn. Submit runs judgment, which
 * rejects a birthday later than today. Otherwise it writes both values, opens CiMain on first
 * launch or closes this screen, and closes CiSet in either case.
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
 * 已有宝宝状态下的属性设置
 *
 */
public class CiSettingOfHasbaby extends BaseActivity implements View.OnClickListener {
	RelativeLayout setofbabaybirthday,setofbabaysex;
	TextView babaybirthday,babaysex;
	WheelView year, month, day, sex;//四个WheelView
	DateNumericAdapter yearWheelViewAdapter;
	DateArrayAdapter sexWheelViewAdapter;
	LinearLayout datepicker, linela1, linela2;
	RelativeLayout toolbar;//功能按钮
	Button cancle, submit;
	RelativeLayout.LayoutParams  cancleparams,submitparams;
	boolean hasMeasured;
	String babybirthday;//宝宝生日
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	private int curDay;
	String []sexAdpter={"男","女"};
	/**
	 * 0 means no row has been tapped yet, 1 is birthday mode and 2 is sex mode; at 0 the listener
	 * ignores every wheel change.
	 */
	int curentIndex=0;
	/**
	 * onCreate zeroes its time, so it starts as today's midnight, and only the listener replaces
	 * it in birthday mode. If the date wheels never move, judgment compares today's midnight with
	 * itself and accepts.
	 */
	Calendar calendar=Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	boolean firstLaunch;
	int categoryofset;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
	/**
	 * Index into sexAdpter, 0 or 1, saved to preferences exactly as chosen.
	 */
	int babysex=0;
	/* 分别用于年、月、日、性别视图的改变 等
	 * @see kankan.wheel.widget.OnWheelChangedListener#onChanged(kankan.wheel.widget.WheelView, int, int)
	 */
	OnWheelChangedListener listener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue,
				int newValue) {
			// The date is rebuilt from all three wheels rather than from newValue, so it works
			// whichever wheel fired. The month index already matches the zero-based
			// Calendar.MONTH, while the day index needs +1.
			if(curentIndex==1){//宝宝生日
				updateDays(year, month, day);
				// A fresh instance with the time zeroed makes judgment compare whole days only.
				calendar = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(
						Integer.parseInt(yearWheelViewAdapter.getItemText(year.getCurrentItem()).toString()),
						month.getCurrentItem(), day.getCurrentItem() + 1);
				Date date = calendar.getTime();
				babybirthday = sdf.format(date);
				babaybirthday.setText(babybirthday);	
			}else if(curentIndex==2){//宝宝性别
				babaysex.setText(sexWheelViewAdapter.getItemText(sex.getCurrentItem()).toString());
				babysex=sex.getCurrentItem();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingofhasbaby);
		settings = getSharedPreferences("ciask", MODE_PRIVATE);
		editor=settings.edit();
		firstLaunch=settings.getBoolean("firstLaunch", true);
		// With no stored birthday, today's date string is used, so the wheels later open on today.
		babybirthday=settings.getString("babybirthday",sdf.format(new Date()));
		System.out.println("babybirthday="+babybirthday);
		babysex=settings.getInt("babysex", 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		babaybirthday= (TextView) findViewById(R.id.babaybirthday);
		babaybirthday.setText(babybirthday);
		babaysex=(TextView) findViewById(R.id.babaysex);
		// 0 shows 男 and any other value shows 女, matching the order of sexAdpter.
		if(babysex==0){
			babaysex.setText("男");
		}else{
			babaysex.setText("女");
		}
		
		year = (WheelView) findViewById(R.id.year);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);
		year.addChangingListener(listener);
		month.addChangingListener(listener);
		day.addChangingListener(listener);
		sex= (WheelView) findViewById(R.id.sex);
		sex.addChangingListener(listener);
		datepicker = (LinearLayout) findViewById(R.id.datepicker);
		
		linela1 = (LinearLayout) findViewById(R.id.linela1);
		linela2 = (LinearLayout) findViewById(R.id.linela2);
		toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		
		setofbabaybirthday=(RelativeLayout) findViewById(R.id.setofbabaybirthday);
		setofbabaybirthday.setOnClickListener(this);
		setofbabaysex=(RelativeLayout) findViewById(R.id.setofbabaysex);
		setofbabaysex.setOnClickListener(this);
		
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
	
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		cancleparams = (RelativeLayout.LayoutParams) cancle.getLayoutParams();
		submitparams = (RelativeLayout.LayoutParams) submit.getLayoutParams();
		
		ViewTreeObserver vto = toolbar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener stays registered for every frame, so the flag limits the resize to
				// the first draw, when the toolbar has a measured height. For example, height 50
				// gives buttons 50 high and 60 wide. Returning true lets the frame draw.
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
		case R.id.setofbabaybirthday:
			curentIndex = 1;
			Calendar calendar = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
			
			// If parsing fails, calendar keeps the current moment, so the wheels open on today.
			try {
				calendar.setTime(sdf.parse(babybirthday));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int curMonth = calendar.get(Calendar.MONTH);
			String months[] = new String[] { "一月", "二月", "三月", "四月", "五月", "六月",
					"七月", "八月", "九月", "十月", "十一月", "十二月" };
			int curYear = calendar.get(Calendar.YEAR);
			// The year wheel spans curYear-10 to curYear+10, so item 10 is the stored year; for
			// 2020 it holds 2010..2030. The adapter is assigned before the wheels get items
			// because updateDays and the listener read the year text through it.
			yearWheelViewAdapter= new DateNumericAdapter(this, curYear-10, curYear+10, 10);
			year.setViewAdapter(yearWheelViewAdapter);
			year.setCurrentItem(10);

			month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
			month.setCurrentItem(curMonth);
			
			// curDay is set before updateDays so the day wheel's highlighted default is the stored
			// day, clamped to the month's length.
			curDay = calendar.get(Calendar.DAY_OF_MONTH);
			updateDays(year, month, day);
			day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
			datepicker.setVisibility(View.VISIBLE);
			// Birthday mode shows linela2 and hides linela1; sex mode does the reverse.
			linela1.setVisibility(View.GONE);
			linela2.setVisibility(View.VISIBLE);
			break;
		case R.id.setofbabaysex:
			curentIndex = 2;
			sexWheelViewAdapter = new DateArrayAdapter(this, sexAdpter, babysex);
			sex.setViewAdapter(sexWheelViewAdapter);
			sex.setCurrentItem(babysex);
			datepicker.setVisibility(View.VISIBLE);
			linela1.setVisibility(View.VISIBLE);
			linela2.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断时间是否合法，满足条件，保存值，退出设置
	 */
	private void judgment(){
		Calendar calendarTemp = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
		calendarTemp.set(Calendar.HOUR_OF_DAY, 0);
		calendarTemp.set(Calendar.MINUTE, 0);
		calendarTemp.set(Calendar.SECOND, 0);
		calendarTemp.set(Calendar.MILLISECOND, 0);
		// Only dates after today's midnight are rejected, so today itself is accepted.
		if (calendar.after(calendarTemp)) {
			Toast.makeText(this, "请输入正确的宝宝生日", Toast.LENGTH_SHORT).show();
		} else {
			editor.putInt("babysex", babysex);
			editor.putString("babybirthday", babybirthday);
			editor.putInt("categoryofset", 3);
			editor.putBoolean("firstLaunch", false);
			editor.commit();
			// On first launch CiMain is started instead of finishing this screen.
			// CiSet.instance.finish runs in both cases, so that static instance must be set before
			// submit.
			if(firstLaunch)
			startActivity(new Intent(this,CiMain.class));
			else
			finish();
			CiSet.instance.finish();
		}
	}
	
	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		final Calendar calendar = Calendar.getInstance();
		// The day is forced to 1 before year and month are set, so a day such as the 31st cannot
		// roll into the next month when a shorter month is chosen.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(yearWheelViewAdapter.getItemText(year.getCurrentItem()).toString()));//手动将adapter里地text值传过去获取系统对应得Integer值
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Example: curDay 31 in February 2023 gives a maximum of 28, so the highlighted default
		// becomes the 28th.
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(curDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// This local variable shadows the field and keeps the wheel's selection inside the new
		// month; item 30 (the 31st) in April becomes day 30, item 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}


}
