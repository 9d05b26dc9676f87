/*
 * Collects free-text feedback and posts it as a UTF-8 form to a fixed endpoint, together with the
 * device model, the OS release and the app version code. onCreate wires up the views and, on the
 * first pre-draw pass, sizes the back and send buttons from the toolbar's measured height. The
 * send button calls SendFeed, which checks connectivity and then calls Send. Send builds the
 * request on the main thread and runs it in an AsyncTask. The task's onPostExecute shows the
 * server's reply and closes the screen, or shows a retry message when no body came back.
 */
package com.ci123.cidroid.ciask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CiFeedback extends BaseActivity {
	Button send;
	Button gobackfeedback;
	RelativeLayout.LayoutParams sendparams;
	RelativeLayout toolbarfeedback;
	int height;
	/**
	 * Set on the first pre-draw pass so that the button sizing runs only once.
	 */
	boolean hasMeasured;
	RelativeLayout.LayoutParams toolbarfeedbackparams;
	EditText feedback_content;
	
	private PackageManager pm;
	private PackageInfo pi;
	/**
	 * Target of the feedback POST; only Send reads it.
	 */
	private String HttpUrl="http://203.0.113.10/mobile/android_askandanswer/feedback.php"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback);	
		
		send=(Button)findViewById(R.id.send);
		sendparams=(RelativeLayout.LayoutParams)send.getLayoutParams();
		gobackfeedback=(Button)findViewById(R.id.gobackfeedback);
		feedback_content=(EditText)findViewById(R.id.feedback_content);
		
		toolbarfeedbackparams=(RelativeLayout.LayoutParams)gobackfeedback.getLayoutParams();
		toolbarfeedback=(RelativeLayout)findViewById(R.id.toolbarfeedback);
		
		//布局完成之后设置建议反馈返回按钮和发送按钮的大小
		final ViewTreeObserver vto = toolbarfeedback.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener stays registered and runs before every frame, and each
				// setLayoutParams call triggers another layout pass, so this flag stops the resize
				// from repeating on every draw.
				if(!hasMeasured){
					height = toolbarfeedback.getMeasuredHeight();
					hasMeasured = true;
					toolbarfeedbackparams.height=height;						
					// Width is 1.2 times the toolbar height, truncated to an int; a 50 px toolbar
					// gives 50 x 60 buttons.
					toolbarfeedbackparams.width=(int)(height*1.2);
					gobackfeedback.setLayoutParams(toolbarfeedbackparams);
					
					sendparams.height=height;						
					sendparams.width=(int)(height*1.2);
					send.setLayoutParams(sendparams);
				}
				// Returning true lets the current frame go ahead and draw.
				return true;
			}
		});
		
		
		//关闭建议反馈界面
		gobackfeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//强制隐藏键盘
				InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				// The keyboard is hidden through the focused view's window token before the
				// activity finishes.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				
				
				finish();
			}			
		});		

		//发送建议反馈
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendFeed();

			}
		});
		
		
		
	}	
	
	/**
	 * With no connection it shows a long toast and calls ApplicationEx.OpenNetSet instead of
	 * sending.
	 */
	public void SendFeed(){

		if(ApplicationEx.isNetworkConnected(this)){	
			Send();
		} else {
			Toast.makeText(this,"网络异常,请先设置您的网络",Toast.LENGTH_LONG).show();
			ApplicationEx.OpenNetSet(this);
        }     	
	}
	
	public void Send(){
		//获取建议反馈内容
		String feedback=feedback_content.getText().toString();
		//判断是否为空
		if(feedback.trim().equals("")){
			ApplicationEx.displayMsg(this,"反馈的内容不要为空!");	

		} else {
			
			//获取设备型号
			String phone = Build.MODEL; 

			//获取系统版本
			String os=Build.VERSION.RELEASE;
			
			  //获取应用版本
		    pm=getPackageManager();  
		   
		    try {  
			   	pi=pm.getPackageInfo(this.getPackageName(), 0);  
			} catch (PackageManager.NameNotFoundException e1) {  
			   	e1.printStackTrace();  
			}  
		   
			// versionCode is an int, and concatenating it with an empty string turns, for example,
			// 12 into "12".
			String version=""+pi.versionCode;  
			
			//发送信息
			HttpPost http_request=new HttpPost(HttpUrl);
			// The four form field names (phone, os, version, feedback) are what the server
			// receives.
			List <NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone",phone));
			params.add(new BasicNameValuePair("os",os));
			params.add(new BasicNameValuePair("version",version));
			params.add(new BasicNameValuePair("feedback",feedback));
			
			HttpEntity http_entity=null;
			try{				
				// Encoding as UTF-8 keeps Chinese or other non-ASCII feedback intact in the
				// url-encoded body.
				http_entity=new UrlEncodedFormEntity(params,"UTF-8");				
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			http_request.setEntity(http_entity);
			
			HttpClient http_client=ApplicationEx.createHttpClient();
			// The blocking execute runs on a background thread; the anonymous task captures the
			// local request, client and field strings, so these must stay effectively final.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
			HttpResponse http_response=null;
			
		    String returnStr=null;
			try{
				http_response=http_client.execute(http_request);
			
				// Only a 200 status yields a body. Any other status, or a caught exception, leaves
				// returnStr null, and onPostExecute treats null as failure.
				if(http_response.getStatusLine().getStatusCode() == 200){
					returnStr=EntityUtils.toString(http_response.getEntity(),"UTF-8");
			}
		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} finally{
			// abort in finally runs whether execute succeeded or threw.
			http_request.abort();
		} 				
					return returnStr;
				}

				@Override
				protected void onPostExecute(String returnStr) {
			System.out.println("returnStr="+returnStr+" and phone="+phone+" and os="+os+" and version="+version+" and feedback="+feedback);
			
			// Null means there was no 200 reply; the activity stays open so the user can tap send
			// again.
			if(returnStr==null){
				ApplicationEx.displayMsg(CiFeedback.this,"发送失败,请重试");
				return;
			}
			// The server's response text is shown as the message, and then the activity closes.
			ApplicationEx.displayMsg(CiFeedback.this,returnStr);
			finish();
				}
			}.execute("");
		}
		
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
   
        super.onActivityResult(requestCode, resultCode, data);  
        
        System.out.println("______________void onActivityResult");
   
        // Only request code 2 together with RESULT_OK resends the current text, and it calls Send
        // directly, skipping SendFeed's connectivity check.
        if(requestCode==2){ 
        	System.out.println("______________void onActivityResult requestCode");
            
        	if(resultCode==RESULT_OK){
        	System.out.println("______________void onActivityResult resultCode");
        	Send();
        	}
        }
        
	}

}
