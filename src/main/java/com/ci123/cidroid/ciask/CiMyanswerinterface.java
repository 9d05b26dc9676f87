/*
 * Shows the user's answers from local storage instead of the network. onCreate copies every row of
 * the cursor from CloudAdb.getFileSet into a list of string maps and then shows either that list
 * or an empty notice. Each map holds time, question, period, avatar, userid, questionid and the
 * answer text under "context", and is handed to MyanswerListAdapter. Tapping a row reads its
 * values back from the row's TextViews and opens CiDetailsOfQuestion with them as extras. The back
 * button is sized from the toolbar height once measured, and it finishes the activity.
 */
package com.ci123.cidroid.ciask;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.CloudAdb;
import com.ci123.cidroid.R;
import com.ci123.cidroid.adapter.MyanswerListAdapter;
import com.ci123.cidroid.mycustomview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CiMyanswerinterface extends BaseActivity {
	Button gobackmyanswerinterface;
	RelativeLayout.LayoutParams gobackmyanswerinterfaceparams;
	RelativeLayout toolbar;
	int height;
	/**
	 * Guards the one-time button resize in onPreDraw, which otherwise runs before every frame.
	 */
	boolean hasMeasured;
	String time;
	String question;
	String period;
	String avatar;//头像链接
	String userid;
	String questionid;
	String context; 
	String IMEI;//手机串号
	
	
	String CURRENT_URL;//当前url
	String[] CURRENT_LIST;//解析子列表

	TextView notice;
	
	int PAGE=1;//当前页
	
	PullToRefreshListView pullToRefreshListView;
	public BaseAdapter adapter;
	
	/**
	 * One map per stored answer, in cursor order; it is filled once in onCreate and not refreshed
	 * afterwards.
	 */
	ArrayList<HashMap<String,String>> arraylist;	
	HashMap<String,String> hashmap;
	
    String count;
    String apart;

	ListView list;	

	            private CloudAdb adb;
	            private Cursor sql;		         
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myanswerinterface);
		
		
		
		notice=(TextView)findViewById(R.id.notice);

		arraylist=new ArrayList<HashMap<String,String>>();
		list=(ListView)findViewById(R.id.list);		

		adb=new CloudAdb(this);
					    
        //判断回答模块是否有内容
        sql=adb.getFileSet();
        
		// moveToNext starts before the first row and visits each row once. A null or empty cursor
		// leaves arraylist empty, so the notice is shown.
		if(sql!=null&&sql.getCount()>0){     
	        while(sql.moveToNext()){
				// A new map per row is needed, because reusing one instance would make every list
				// entry hold the last row's values.
				hashmap=new HashMap<String,String>();
				time=sql.getString(sql.getColumnIndex("TIME"));
				question=sql.getString(sql.getColumnIndex("QUESTION"));
				period=sql.getString(sql.getColumnIndex("PERIOD"));
				avatar=sql.getString(sql.getColumnIndex("AVATAR"));
				userid=sql.getString(sql.getColumnIndex("USERID"));
				questionid=sql.getString(sql.getColumnIndex("QUESTIONID"));
				// The ANSWERTEXT column is stored under the key "context", which is the key
				// MyanswerListAdapter receives.
				context=sql.getString(sql.getColumnIndex("ANSWERTEXT"));
				
				hashmap.put("time",time);
				hashmap.put("question",question);
				hashmap.put("period",period);
				hashmap.put("avatar",avatar);
				hashmap.put("userid",userid);
				hashmap.put("questionid",questionid);
				hashmap.put("context",context);				

			    arraylist.add(hashmap); 
		    }
        }
        // Closing is done only after every value has been copied into the maps, so the list no
        // longer depends on the cursor.
        if(sql!=null) sql.close();
    
				
				// An empty result hides the ListView and shows notice, and no adapter is set in
				// that case.
				if(arraylist.size()==0){
					//隐藏list
					list.setVisibility(View.GONE);
					//显示list为空
					notice.setVisibility(View.VISIBLE);
				} else {
					//隐藏list为空
					notice.setVisibility(View.GONE);
					//显示
					list.setVisibility(View.VISIBLE);
					list.setAdapter(new MyanswerListAdapter(this,arraylist));
				}
				
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Values come from the tapped row view, not from arraylist, so the row layout
				// built by MyanswerListAdapter must contain views with these ids.
				TextView time=(TextView)view.findViewById(R.id.time);  //找到消息list中的时间
				TextView avatar=(TextView)view.findViewById(R.id.avatar);	//找到消息list中的头像链接		
				TextView period=(TextView)view.findViewById(R.id.period);  //找到消息list中的期别
				TextView question=(TextView)view.findViewById(R.id.question); //找到消息list中的问题简介	
				TextView userid=(TextView)view.findViewById(R.id.userid); //找到消息list中的用户编号
				TextView questionid=(TextView)view.findViewById(R.id.questionid); //找到消息list中的问题ID
												
				
				/*************************************
				*启动跳转到问题详情界面
				**************************************/
				Intent intent=new Intent(CiMyanswerinterface.this,CiDetailsOfQuestion.class);
				//跳转界面的同时传送子项中的信息
				intent.putExtra("time",time.getText().toString());
				intent.putExtra("avatar",avatar.getText().toString());
				intent.putExtra("period",period.getText().toString());
				intent.putExtra("question",question.getText().toString());
				intent.putExtra("userid",userid.getText().toString());
				intent.putExtra("questionid",questionid.getText().toString());
				// Only the question fields are passed; the answer text under "context" is not sent
				// to the detail screen.
				startActivity(intent);								
													
			}

			
		});			

	
		
		
		

		
		gobackmyanswerinterface=(Button)findViewById(R.id.gobackmyanswerinterface);
		
		toolbar=(RelativeLayout)findViewById(R.id.toolbar);		
		gobackmyanswerinterfaceparams=(RelativeLayout.LayoutParams)gobackmyanswerinterface.getLayoutParams();
		
		//布局完成之后设置返回按钮的大小
		final ViewTreeObserver vto = toolbar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if(!hasMeasured){
					height = toolbar.getMeasuredHeight();
					hasMeasured = true;
					gobackmyanswerinterfaceparams.height=height;						
					// For example, a 40 px toolbar gives a 40 x 48 button.
					gobackmyanswerinterfaceparams.width=(int)(1.2*height);
					gobackmyanswerinterface.setLayoutParams(gobackmyanswerinterfaceparams);					
				}
				return true;
			}
		});
		
		
		//关闭我的回答界面
		gobackmyanswerinterface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
			
		});		
		
		
	}		

}
