/*
 * Lets the user enter a nickname and saves it into the "ciask" shared preferences under
 * "Usernames", but only when it is 3 to 7 characters long. onCreate wires everything up. A
 * one-shot timer toggles the soft keyboard shortly after start, and a text watcher shows the clear
 * icon only while the field holds text. A pre-draw listener sizes the back and save buttons from
 * the toolbar's measured height. Save checks the name, commits it and finishes; back hides the
 * keyboard and finishes after a short delay.
 */
package com.ci123.cidroid.ciask;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;

import java.util.Timer;
import java.util.TimerTask;

/**CiBabyinfo,Baby info activity
 */
public class CiBabyinfo extends BaseActivity {
	Button gobackbabyinfo;
	Button save;
	ImageView delete;
	String username;
	int height;
	EditText editbabyname;
	int ScreenWidth;
	int leftslideWidth;
	RelativeLayout.LayoutParams toolbarbabyinfoparams;
	RelativeLayout.LayoutParams saveparams;
	RelativeLayout toolbarbabyinfo;
	/**
	 * Stays false until the first pre-draw pass has copied the toolbar height into both buttons,
	 * so the resizing runs once rather than on every frame.
	 */
	boolean hasMeasured;
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babyinfo);
		settings = getSharedPreferences("ciask", MODE_PRIVATE);
		editor = settings.edit();
		// The task fires once, 100 ms after scheduling, and then cancels its own timer so the
		// timer thread does not stay alive.
		Timer timer =new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 	
				timer.cancel();
			}
		}, 100);
		editbabyname = (EditText) findViewById(R.id.editbabyname);
		editbabyname.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Runs after every edit, including the setText("") from the delete icon, so clearing
			// the field also hides the icon again.
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0){
					delete.setVisibility(View.VISIBLE);
				}else{
					delete.setVisibility(View.GONE);
				}
				
			}
		});
		save = (Button) findViewById(R.id.save);
		gobackbabyinfo = (Button) findViewById(R.id.gobackbabyinfo);
		
		delete = (ImageView) findViewById(R.id.delete);
		
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				editbabyname.setText("");
			}
		});

		gobackbabyinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// The activity closes 500 ms after the tap; the sleep runs on its own thread so
				// the UI thread is not held up.
				new Thread() {// 新开线程 延时finish
					public void run() {
						super.run();
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						finish();
					}
				}.start();
			}
		});
		saveparams = (RelativeLayout.LayoutParams) save.getLayoutParams();
		toolbarbabyinfoparams = (RelativeLayout.LayoutParams) gobackbabyinfo.getLayoutParams();
		 toolbarbabyinfo = (RelativeLayout)findViewById(R.id.toolbarbabyinfo);

		ViewTreeObserver vto = toolbarbabyinfo.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Worked example: a measured toolbar height of 100 px makes each button 100 high
				// and 120 wide; the int cast truncates, so 85 gives 102. Returning true lets the
				// pending draw go ahead.
				if (!hasMeasured) {
					height = toolbarbabyinfo.getMeasuredHeight();
					hasMeasured = true;
					toolbarbabyinfoparams.height = height;
					toolbarbabyinfoparams.width = (int) (height * 1.2);
					gobackbabyinfo.setLayoutParams(toolbarbabyinfoparams);
					saveparams.height = height;
					saveparams.width = (int) (height * 1.2);
					save.setLayoutParams(saveparams);
				}
				return true;
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name gets one toast. Any other name must be 3 to 7 characters
				// inclusive: "Ann" passes, while "Jo" or an 8-character name gets the second
				// toast. Only a passing name is committed, synchronously, before the activity
				// finishes.
				username = editbabyname.getText().toString();
				if(username.equals("")){
					Toast.makeText(CiBabyinfo.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				
				}else{
					if(username.length()>=3&&username.length()<=7){
						editor.putString("Usernames", username);
						editor.commit();
						finish();
					}else{
						Toast.makeText(CiBabyinfo.this, "请输入正确的昵称", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
		});
	}
}
