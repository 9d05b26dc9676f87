/*
 * Lists the questions asked by this device's user, fetched page by page from a server with
 * ApplicationEx.getIMEI as the userid. onCreate starts an AsyncTask for page 1 that sets the
 * adapter and switches between the list and an empty notice; a progress bar shows until it
 * finishes. A pull-down refresh refetches pages 1 through PAGE in order into flusharraylist. The
 * refresh's onPostExecute then copies those results into arraylist, the same list object the
 * adapter holds, and notifies the adapter. The fields hashmap, PAGE, arraylist, hasFlush and
 * hasLoadingAll carry state between the background work and its completion on the UI thread.
 */
package com.ci123.cidroid.ciask;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;
import com.ci123.cidroid.Utility;
import com.ci123.cidroid.adapter.MyquestionListAdapter;
import com.ci123.cidroid.mycustomview.PullToRefreshBase;
import com.ci123.cidroid.mycustomview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CiMyquestioninterface extends BaseActivity{
	Button gobackmyquestioninterface;
	RelativeLayout.LayoutParams gobackmyquestioninterfaceparams;
	RelativeLayout toolbar;
	int height;
	boolean hasMeasured;
	
	TextView notice;	
	ProgressBar progressBar;
	
	View listmyquestion;
	ListView list;
	
	String CURRENT_URL;//当前url
	String[] CURRENT_LIST;//解析子列表
		
	/**
	 * Highest page that a refresh refetches. Nothing in this class raises it, so a refresh reloads
	 * page 1; a value of 0 is treated as 1.
	 */
	int PAGE=1;//当前页
	
	
	PullToRefreshListView pullToRefreshListView;
	ListView actualListView;
	public BaseAdapter adapter;	
	
	/**
	 * Built in the background during a refresh, then copied into arraylist on the UI thread, so
	 * the adapter's list changes only on that thread.
	 */
	ArrayList<HashMap<String,String>> flusharraylist;	
	ArrayList<HashMap<String,String>> arraylist;	
	/**
	 * Request parameters shared by the initial load and by refresh: userid stays fixed, while page
	 * is overwritten for each request.
	 */
	HashMap<String,String> hashmap;	
	
	/**
	 * Set by the refresh's background step after fetching; it tells onPostExecute to replace
	 * arraylist's contents, and is cleared afterwards.
	 */
	boolean hasFlush=false;
	/**
	 * When true, onPostExecute shows an all-loaded message instead of notifying the adapter, then
	 * resets the flag; nothing in this class sets it to true.
	 */
	boolean hasLoadingAll=false;//是否已经加载完
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myquestioninterface);		
		
		arraylist=new ArrayList<HashMap<String,String>>();		
		
		notice=(TextView)findViewById(R.id.notice);
		
		pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.pullToRefreshListView);		
		actualListView=pullToRefreshListView.getRefreshableView();

		// Values are read from the tapped row's TextViews, so the row layout from
		// MyquestionListAdapter must provide these ids.
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView time=(TextView)view.findViewById(R.id.time);  //找到消息list中的时间
				TextView avatar=(TextView)view.findViewById(R.id.avatar);	//找到消息list中的头像链接		
				TextView period=(TextView)view.findViewById(R.id.period);  //找到消息list中的期别
				TextView question=(TextView)view.findViewById(R.id.question); //找到消息list中的问题简介
				TextView userid=(TextView)view.findViewById(R.id.userid); //找到消息list中的用户编号
				TextView questionid=(TextView)view.findViewById(R.id.questionid); //找到消息list中的问题ID
												
				
				/*************************************
				*启动跳转到我的问题详情界面
				**************************************/
				Intent intent=new Intent(CiMyquestioninterface.this,CiDetailsOfQuestion.class);
				//跳转界面的同时传送子项中的信息
				intent.putExtra("time",time.getText().toString());
				intent.putExtra("avatar",avatar.getText().toString());
				intent.putExtra("period",period.getText().toString());				
				intent.putExtra("question",question.getText().toString());	
				intent.putExtra("userid",userid.getText().toString());		
				intent.putExtra("questionid",questionid.getText().toString());		
				startActivity(intent);								
													
			}

			
		});	
		
		
	    progressBar = (ProgressBar)findViewById(R.id.progressBar);  	
	
		//默认进入我的问题界面刷新
		progressBar.setVisibility(View.VISIBLE);
		CURRENT_URL="http://api.example/api/askAnswerAPI21/questions_of_particular_user.php";
		// Field names that each JSON row is parsed into by Utility.AnalyticalJSON.
		CURRENT_LIST=ApplicationEx.MYQUESTION_LIST;
		hashmap=new HashMap<String,String>();
		hashmap.put("userid",ApplicationEx.getIMEI(this));
		hashmap.put("page",String.valueOf(PAGE)); 
		
		if(!ApplicationEx.isNetworkConnected(this)){
			ApplicationEx.displayMsg(this,"网络异常,请先设置您的网络");
			ApplicationEx.OpenNetSet(this);
		} else {
			new AsyncTask<String,Void,Void>(){	
				@Override
				protected Void doInBackground(String... postURL) {
					//产生发送数据连接项返回数据集合		
					String returnStr=Utility.SendPost(hashmap,CURRENT_URL,CiMyquestioninterface.this);							
					// This reassigns arraylist in the background; onPostExecute replaces a null
					// result with an empty list, so a failed request shows the empty notice.
					arraylist=Utility.AnalyticalJSON(returnStr,CURRENT_LIST);		
					
					return null;
				}
	
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
									
					/****************************************************************************
					*在页面刚进入的时候,setAdapter需要为ArrayList<HashMap<String,String>> arraylist赋值
					*点击刷新时不用,所以需要使用使用另一个ArrayList<HashMap<String,String>> Temp_arraylist
					*****************************************************************************/
					if(arraylist==null) arraylist=new ArrayList<HashMap<String,String>>();//请求失败时列表为空
					// The adapter is bound to this exact list object, and later refreshes change
					// it in place rather than reassigning it, so the adapter keeps seeing the
					// data.
					adapter= new MyquestionListAdapter(CiMyquestioninterface.this,arraylist);
					actualListView.setAdapter(adapter);
					
					if(adapter.isEmpty()){//显示list为空
						notice.setVisibility(View.VISIBLE);
						actualListView.setVisibility(View.GONE);
					} else {
						notice.setVisibility(View.GONE);
						actualListView.setVisibility(View.VISIBLE);
					}	
					
					//隐藏加载动画
					progressBar.setVisibility(View.GONE);
					
				}
				
			}.execute("");
		}		
		

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
								
				if(!ApplicationEx.isNetworkConnected(CiMyquestioninterface.this)){
					ApplicationEx.displayMsg(CiMyquestioninterface.this,"网络异常,请先设置您的网络");
					ApplicationEx.OpenNetSet(CiMyquestioninterface.this);
					// The refresh is completed even when offline, so the pull view leaves its
					// refreshing state.
					pullToRefreshListView.onRefreshComplete();
				} else {
					new AsyncTask<String,Void,Void>(){	
						@Override
						protected Void doInBackground(String... url) {
							//只处理下拉刷新
							if(pullToRefreshListView.GetJudgeUpOrDown()==false){	
								
								System.out.println("刷新|||||||||||||||||||||||||||");
								
								hasFlush=true;
								
								flusharraylist=new ArrayList<HashMap<String,String>>();
								
								if(PAGE==0){
									PAGE=1;
								}
								
								
								// Pages 1..PAGE are fetched in order and concatenated; for
								// example, PAGE=2 sends page=1 and then page=2 and appends both
								// results, and a null page result is skipped.
								for(int i=1;i<=PAGE;i++){								
						        	//拼凑网络
									hashmap.remove("page");
									hashmap.put("page",String.valueOf(i)); 
									
									ArrayList<HashMap<String,String>> Temp_arraylist;
									//产生发送数据连接项返回数据集合		
									String returnStr=Utility.SendPost(hashmap,CURRENT_URL,CiMyquestioninterface.this);		
									Temp_arraylist=Utility.AnalyticalJSON(returnStr,CURRENT_LIST);	
									
									
									//将网络数据放入当前ArrayList					
									if(Temp_arraylist!=null)
									for(HashMap<String,String> Temp_arraylist_add:Temp_arraylist){
										flusharraylist.add(Temp_arraylist_add);
									}
								}							
							}
							return null;
						}
			
						@Override
						protected void onPostExecute(Void result) {
							// hasFlush is true only when the background step fetched data;
							// arraylist is then emptied and refilled in place, which keeps the
							// adapter's reference valid.
							if(hasFlush){
								arraylist.clear();
								for(HashMap<String,String> Tempflusharraylist:flusharraylist){
									arraylist.add(Tempflusharraylist);
								}
								hasFlush=false;								
							}
							
							// Covers a refresh when the initial load never set an adapter, for
							// example because the device was offline at start.
							if(adapter==null){
								adapter= new MyquestionListAdapter(CiMyquestioninterface.this,arraylist);
								actualListView.setAdapter(adapter);	
							}
							notice.setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
							actualListView.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
							
							// In this branch notifyDataSetChanged is not called and the progress
							// bar keeps its current visibility.
							if(hasLoadingAll){
								//数据已全部加载完完提示
								ApplicationEx.displayMsg(CiMyquestioninterface.this,"数据已全部加载完");
								pullToRefreshListView.onRefreshComplete();
								//将标志变量设置为false,
								hasLoadingAll=false;
							} else {
								adapter.notifyDataSetChanged();  	//更新List 			
								pullToRefreshListView.onRefreshComplete();
								//隐藏加载动画
								progressBar.setVisibility(View.GONE);
							}
							
						}
					}.execute("");
				}
			}
			
		});		
		


		
		toolbar=(RelativeLayout)findViewById(R.id.toolbar);
		gobackmyquestioninterface=(Button)findViewById(R.id.gobackmyquestioninterface);
		
		gobackmyquestioninterfaceparams=(RelativeLayout.LayoutParams)gobackmyquestioninterface.getLayoutParams();
		
		//布局完成之后设置返回按钮的大小
		final ViewTreeObserver vto = toolbar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if(!hasMeasured){
					height = toolbar.getMeasuredHeight();
					hasMeasured = true;
					gobackmyquestioninterfaceparams.height=height;						
					// For example, a 50 px toolbar gives a 50 x 60 button.
					gobackmyquestioninterfaceparams.width=(int)(1.2*height);
					gobackmyquestioninterface.setLayoutParams(gobackmyquestioninterfaceparams);					
				}
				return true;
			}
		});
		
		
		//关闭我的问题界面
		gobackmyquestioninterface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
			
		});
		
		

	}

}
