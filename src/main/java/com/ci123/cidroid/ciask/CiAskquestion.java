/*
 * Lets the user write a question and post it. In onCreate it loads the profile from the "ciask"
 * preferences: category, due date and baby birthday. When the user sends, the text is checked, and
 * a form map is built with the IMEI as user id, a period code and a day offset worked out from the
 * category, the text, and an MD5 token. The map is posted by Utility.SendPost in an AsyncTask. On
 * success the text goes back to the caller under "result" with RESULT_OK and the activity
 * finishes. A speech recognizer dialog inserts recognised text at the cursor. A keyboard-state
 * listener shows or hides the voice icon.
 */
package com.ci123.cidroid.ciask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.KeyboardListenRelativeLayout;
import com.ci123.cidroid.R;
import com.ci123.cidroid.Utility;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CiAskquestion extends BaseActivity implements RecognizerDialogListener{
	EditText askquestion_content;
	ImageView askvoice;
	boolean hasMeasured;
	Button sendaskquestion,gobackaskquestion;
	RelativeLayout toolbaraskquestion;
	RelativeLayout.LayoutParams toolbaraskquestionparams,sendaskquestionparams;
	KeyboardListenRelativeLayout relativeLayout;
	int height,categoryofset,apartDaytime,apartDaytime2;
	HashMap<String, String> hashmap;
	String hashtext,CURRENT_URL,time,Usernames,babybirths;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	SimpleDateFormat formatter ;
	RecognizerDialog iatDialog; 
	private ScrollView mScrollView;
	private Handler mHandler = new Handler();

	/**
	 * onCreate truncates all three calendars to midnight, so date differences are whole days.
	 * todaycal holds today at 00:00; the other two are overwritten with parsed dates at send time.
	 */
	Calendar temptime = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	Calendar todaycal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	Calendar tempdatetime = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE); 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askquestion);
		askquestion_content = (EditText) findViewById(R.id.askquestion_content);
		// The category, due date and birthday are read only here, so changes made elsewhere while
		// this screen is open are not seen.
		settings = this.getSharedPreferences("ciask", MODE_PRIVATE);
		editor = settings.edit();
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		mScrollView =  (ScrollView) findViewById(R.id.scroll);
		
		CURRENT_URL = "http://www.askapp.example/api/askAnswerAPI21/ask_question.php";
		categoryofset = settings.getInt("categoryofset",0);
		babybirths=settings.getString("babybirthday", "");
		Usernames = settings.getString("Usernames", "");
		time = settings.getString("due", "");
		
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Zeroing the time fields matters: with both sides at 00:00, three days apart is exactly 3
		// * 86400000 ms, and the integer division below gives 3 instead of 2.
		temptime.set(Calendar.HOUR_OF_DAY, 0);
		temptime.set(Calendar.MINUTE, 0);
		temptime.set(Calendar.SECOND, 0);
		temptime.set(Calendar.MILLISECOND, 0);
		tempdatetime.set(Calendar.HOUR_OF_DAY, 0);
		tempdatetime.set(Calendar.MINUTE, 0);
		tempdatetime.set(Calendar.SECOND, 0);
		tempdatetime.set(Calendar.MILLISECOND, 0);
		todaycal.set(Calendar.HOUR_OF_DAY, 0);
		todaycal.set(Calendar.MINUTE, 0);
		todaycal.set(Calendar.SECOND, 0);
		todaycal.set(Calendar.MILLISECOND, 0);
		
		// The recognizer is created once per activity from the resource app id in the form
		// "appid=<id>", and this activity receives its callbacks.
		String id = "appid=" +  getString(R.string.app_id);
		iatDialog = new RecognizerDialog(this,id);
        iatDialog.setListener(this);

		askquestion_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scroll to the bottom is posted 100 ms later instead of running at once, so
				// it happens after the click has been handled and the view may have resized.
				mHandler.postDelayed(new Runnable() {  
	                @Override  
	                public void run() {   
	                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN); 
	                }  
	            }, 100); 
			}
		});
		
		askvoice = (ImageView) findViewById(R.id.askvoice);
		sendaskquestion = (Button) findViewById(R.id.sendaskquestion);
		sendaskquestionparams = (RelativeLayout.LayoutParams) sendaskquestion.getLayoutParams();
		gobackaskquestion = (Button) findViewById(R.id.gobackaskquestion);
		toolbaraskquestionparams = (RelativeLayout.LayoutParams) gobackaskquestion
				.getLayoutParams();
		toolbaraskquestion = (RelativeLayout) findViewById(R.id.toolbaraskquestion);
		ViewTreeObserver vto = toolbaraskquestion.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Sizes are applied once, at the first draw. The back and send buttons both become
				// h high and 1.2h wide, for example 40 x 48 px when the toolbar is 40 px.
				if (!hasMeasured) {
					height = toolbaraskquestion.getMeasuredHeight();
					hasMeasured = true;
					toolbaraskquestionparams.height = height;
					toolbaraskquestionparams.width = (int) (height * 1.2);
					gobackaskquestion.setLayoutParams(toolbaraskquestionparams);
					
					sendaskquestionparams.height = height;
					sendaskquestionparams.width = (int) (height * 1.2);
					sendaskquestion.setLayoutParams(sendaskquestionparams);
				}
				return true;
			}

		});
		
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
                // Only states -3 and -2 change the voice icon; any other state leaves its
                // visibility as it is.
                switch (state){
                  case -3:
                	  askvoice.setVisibility(View.VISIBLE);
                   break;
                  case -2:
                	  askvoice.setVisibility(View.INVISIBLE);
                   break;
                }
			}
		});
		
		gobackaskquestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(CiAskquestion.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		sendaskquestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network, then empty text, then length. Length counts chars,
				// so four Chinese characters are rejected and five are accepted.
				if (!ApplicationEx.isNetworkConnected(CiAskquestion.this)) {
					ApplicationEx.displayMsg(CiAskquestion.this, "网络异常,请先设置您的网络");
					ApplicationEx.OpenNetSet(CiAskquestion.this);
				}else if(askquestion_content.getText().toString().equals("")){
					ApplicationEx.displayMsg(CiAskquestion.this, "输入问题不能为空");

				}else if(askquestion_content.getText().toString().length()<5){
					ApplicationEx.displayMsg(CiAskquestion.this, "亲,请具体地描述您的问题~");
				}else{
					
					// The button stays disabled until a failed post enables it again. A successful
					// post finishes the activity, so repeated taps cannot send twice.
					sendaskquestion.setClickable(false);
					hashmap = new HashMap<String, String>();
					hashmap.put("userid", ApplicationEx.getIMEI(CiAskquestion.this));
					// With the default category 0 none of these branches match, and the map then
					// has no period or toBirthday entries.
					if(categoryofset == 1){//备孕中
						hashmap.put("period", "1");
						hashmap.put("toBirthday", "-500");
					}
					if(categoryofset == 2){//预产期
						
						 Date tempdatetimes = null;
						   try {
						    tempdatetimes = formatter.parse(time);
						   } catch (ParseException e2) {
						    e2.printStackTrace();
						   }
						   tempdatetime.setTime(tempdatetimes);
						   
						   // Days from the due date to today. Before the due date the value is
						   // negative, so a due date ten days ahead gives -10.
						   apartDaytime2 = (int) ((todaycal.getTimeInMillis() - tempdatetime.getTimeInMillis()) / (24 * 3600 * 1000));
						   hashmap.put("period", "2");
						   hashmap.put("toBirthday", apartDaytime2+"");
						
					}
					if(categoryofset == 3){//已有宝宝
						
						Date tempdate = null;
						   try {
						    tempdate = formatter.parse(babybirths);
						   } catch (ParseException e2) {
						    e2.printStackTrace();
						   }
						   temptime.setTime(tempdate);
						   
						   // Days since birth. The checks below map 0–365 to period 3, 366–1095 to
						   // 4 and 1096–2190 to 5. For example, 400 days gives "4". Above 2190 no
						   // period is put, while toBirthday is still sent.
						   apartDaytime = (int) ((todaycal.getTimeInMillis() - temptime.getTimeInMillis()) / (24 * 3600 * 1000));
						   hashmap.put("toBirthday", apartDaytime+"");

						if(apartDaytime<=365){
							hashmap.put("period", "3");
						}
						if(apartDaytime>365 && apartDaytime <=1095){
							hashmap.put("period", "4");
						}
						if(apartDaytime>1095 && apartDaytime <=2190){
							hashmap.put("period", "5");
						}
					}
					if(categoryofset == 4){//不说
						hashmap.put("period", "6");
						hashmap.put("toBirthday", "-1000");
						}
					hashmap.put("title", askquestion_content.getText().toString());
					// The token is the MD5 of "IMEI,text,suffix" built from the same text as
					// title, so both must be read the same way for the server-side check to match.
					String md5string = ApplicationEx.getIMEI(CiAskquestion.this)+","+askquestion_content.getText().toString()+",YOUR_TOKEN_SALT";
					
					hashmap.put("token", Utility.MD5(md5string));
					
					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

						@Override
						protected String doInBackground(String... params) {
							// Runs on a worker thread. It reads the hashmap field, which is fully
							// filled before execute is called.
							return Utility.SendPost(hashmap, CURRENT_URL, CiAskquestion.this);
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							// SendPost gives null when the post fails, and the server answers 0 when it stores nothing.
							if (result == null || "0".equals(result.trim())) {
								ApplicationEx.displayMsg(CiAskquestion.this, "发送失败,请重试");
								sendaskquestion.setClickable(true);
								return;
							}
							ApplicationEx.displayMsg(CiAskquestion.this, "发送成功");
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(CiAskquestion.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
							Intent intent = new Intent();
							// The caller receives the posted question text in the "result" extra.
							intent.putExtra("result",askquestion_content.getText().toString());
							setResult(RESULT_OK,intent);
							finish();
						}
						
					};
					task.execute("");
				}
			}
			
		});
		askvoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIatDialog();
			}
		});

	}

	/**
	 * The insert position is the selection start, so recognised text goes in at the cursor and any
	 * selected text is kept.
	 */
	private int getEditTextCursorIndex(EditText mEditText) {
		return mEditText.getSelectionStart();
	}

	private void insertText(EditText mEditText, String mText) {
		mEditText.getText().insert(getEditTextCursorIndex(mEditText), mText);
	}
	/**
	 * Engine and sample rate are set again before each show, using the "sms" engine, no area and a
	 * 16 kHz rate.
	 */
	private void showIatDialog(){
		 //设置参数
        String engine="sms";
        String area = null;
        iatDialog.setEngine(engine, area, null);
        iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        
		iatDialog.show();
	}

	/**
	 * The end callback is empty, so recognition errors are not shown to the user.
	 */
	@Override
	public void onEnd(SpeechError error) {

	}

	/**
	 * Each callback joins the batch's text in order and inserts it at once. isLast is not checked,
	 * so several batches are inserted one after another at the moving cursor.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		 //接收结果
        StringBuilder builder=new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            builder.append(recognizerResult.text);
        }
		insertText(askquestion_content, builder.toString());
		
	}


}
