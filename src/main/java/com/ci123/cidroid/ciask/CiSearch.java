/*
 * A keyword search screen. It sizes the toolbar buttons once from the toolbar's measured height. A
 * search posts the keyword, the device id and page 1 to the search endpoint on a background task,
 * and the parsed rows fill the pull-to-refresh list. After a search, a pull either fetches the
 * next page and appends it, or re-fetches pages 1 to PAGE and replaces the list. Every task shares
 * hashmap, PAGE, CURRENT_URL, CURRENT_LIST and arraylist, so refresh handling only works once a
 * search has filled them in. Tapping a row copies that row's text fields into an intent for the
 * question detail screen.
 */
package com.ci123.cidroid.ciask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;
import com.ci123.cidroid.Utility;
import com.ci123.cidroid.adapter.HomeListAdapter;
import com.ci123.cidroid.adapter.SearchListAdapter;
import com.ci123.cidroid.mycustomview.PullToRefreshBase;
import com.ci123.cidroid.mycustomview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CiSearch extends BaseActivity  {

	/** 放置流布局文章列表用的 */
	public BaseAdapter adapter;	
	/** 进度条 */
	ProgressBar progressBar;
	
	/** 是否已刷新 */
	boolean hasFlush=false;
	/** 某一列表是否已全部加载 */
	boolean hasLoadingAll=false;
	/** 当前页数 */
	int PAGE=1;
	/** 当前加载的数据 */
	String CURRENT_URL,CURRENT_LIST[];	
	/** PullToRefreshListView */
	PullToRefreshListView pullToRefreshListView;		
	/** HashMap<String, String>的格式{参数1=a,参数2=b} */
	HashMap<String, String> hashmap;
	/** Arraylist<HashMap<String, String>>的格式：[{,,,,,,},{,,,,,,},.......] */
	ArrayList<HashMap<String, String>> arraylist,flusharraylist;	
	/** ListView */
	ListView actualListView;	
	/** 搜索按钮 */
	Button searchbutton;	
	/** 搜索输入框 */
	EditText searchtoolbar_text;
	/** 取消按钮 */
	Button cancle,cancle2;
	/** 搜索分割线*/
	ImageView separationline;
	/** toolbar上部分的布局 */
	RelativeLayout searchtoolbarabout ;
	/**
	 * Layout params of the search button, the cancel button and the second cancel button. They are
	 * edited in place once the toolbar height is known.
	 */
	RelativeLayout.LayoutParams searchparams,toolbarsearchparams,cancle2params;
	/** toolbar的高度 */
	int height;
	/**
	 * Makes the pre-draw listener apply the sizes only on the first pass; the listener itself
	 * stays registered and keeps returning true on every later pass.
	 */
	boolean hasMeasured;
    /*---------------------------申明控件----------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		searchtoolbar_text=(EditText)findViewById(R.id.searchtoolbar_text);
		searchbutton=(Button)findViewById(R.id.searchbutton);
		cancle=(Button)findViewById(R.id.cancle);
		cancle2=(Button)findViewById(R.id.cancle2);
		separationline=(ImageView)findViewById(R.id.separationline);
		searchparams=(RelativeLayout.LayoutParams)searchbutton.getLayoutParams();
		cancle2params=(RelativeLayout.LayoutParams)cancle2.getLayoutParams();
	
		/**设置搜索按钮的高度*/
		toolbarsearchparams=(RelativeLayout.LayoutParams)cancle.getLayoutParams();
		searchtoolbarabout=(RelativeLayout)findViewById(R.id.searchtoolbarabout);
		// The measured height is only valid after layout, so the buttons are sized just before the
		// first draw instead of in onCreate.
		ViewTreeObserver vto2 = searchtoolbarabout.getViewTreeObserver(); 
	    vto2.addOnPreDrawListener(  
	        new ViewTreeObserver.OnPreDrawListener() {  
	            @Override  
	            public boolean onPreDraw() {  
	                if(!hasMeasured){
	                	height = searchtoolbarabout.getMeasuredHeight();  
	                	hasMeasured = true;  
	                	toolbarsearchparams.height=height;
	                	// Each button is as tall as the toolbar and 1.2 times as wide; a 50 px
	                	// toolbar gives 50 x 60, since (int)(50*1.2) is 60.
	                	toolbarsearchparams.width=(int)(height*1.2);
	                	cancle.setLayoutParams(toolbarsearchparams);
	                	searchparams.height=height;
	                	searchparams.width=(int)(height*1.2);
	                	cancle2params.height=height;
	                	cancle2params.width=(int)(height*1.2);
	                	cancle2.setLayoutParams(cancle2params);
	                	searchbutton.setLayoutParams(searchparams);	                    	
	                }					
	                return true;  
	            } 
	        }); 
         /*--------------------------搜索按钮高度设置完毕--------------------------*/
	    
		/*--------------------------下拉刷新+定位---------------------------------*/
		pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		// The inner ListView is the view that holds the adapter and receives the row clicks.
		actualListView=pullToRefreshListView.getRefreshableView();	
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each row layout must contain all seven of these ids, because the row's displayed
				// text is the only data passed on to the detail screen.
				TextView timegone,avatar,period,question,userid,questionid,answernumber;
				timegone=(TextView)view.findViewById(R.id.timegone);
				avatar=(TextView)view.findViewById(R.id.avatar);
				period=(TextView)view.findViewById(R.id.period);
				question=(TextView)view.findViewById(R.id.question);
				userid=(TextView)view.findViewById(R.id.userid);
				questionid=(TextView)view.findViewById(R.id.questionid);
				answernumber=(TextView)view.findViewById(R.id.answernumber);
				Intent intent=new Intent(CiSearch.this,CiDetailsOfQuestion.class);
				intent.putExtra("time", timegone.getText().toString());
				intent.putExtra("avatar", avatar.getText().toString());
				intent.putExtra("period", period.getText().toString());
				intent.putExtra("question", question.getText().toString());
				intent.putExtra("userid", userid.getText().toString());
				intent.putExtra("questionid", questionid.getText().toString());
				intent.putExtra("count", answernumber.getText().toString());
				// Tells the detail screen which screen opened it.
				intent.putExtra("from", "CiSearch");
				startActivity(intent);
			}
		});		
		/*------------------------下拉刷新完毕------------------*/
		
		/*搜索按钮监听事件*/
        searchbutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Kept unclickable until the result is shown or the offline branch re-enables it,
				// so two searches cannot overlap.
				searchbutton.setClickable(false);
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				progressBar=(ProgressBar)findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);
				// When offline, the user gets a message and the network settings screen, and no
				// request is sent.
				if(!ApplicationEx.isNetworkConnected(CiSearch.this)){					
					ApplicationEx.displayMsg(CiSearch.this, "网络异常,请先设置您的网络");
					ApplicationEx.OpenNetSet(CiSearch.this);
					searchbutton.setClickable(true);
				}else{
					CURRENT_URL="http://www.askapp.example/api/askAnswerAPI21/search_result.php";
					CURRENT_LIST=ApplicationEx.SEARCH_LIST;
					hashmap=new HashMap<String, String>();
					// The device IMEI is sent as the user id.
					hashmap.put("userid", ApplicationEx.getIMEI(CiSearch.this));
					// Every new search resets paging, so a later load-more continues from page 2.
					PAGE=1;//新的搜索从第1页开始
					hashmap.put("page", String.valueOf(PAGE));
					hashmap.put("keyword", searchtoolbar_text.getText().toString());
					new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							// Runs on the background thread and writes the shared arraylist; the
							// result is null when the request or the parsing fails, which
							// onPostExecute turns into an empty list.
							arraylist=Utility.AnalyticalJSON(Utility.SendPost(hashmap, CURRENT_URL, CiSearch.this), CURRENT_LIST);
							return null;
						}				
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if(arraylist==null) arraylist=new ArrayList<HashMap<String, String>>();//搜索失败时列表为空
							// Each search installs a new SearchListAdapter over the fresh list,
							// replacing the previous results.
							adapter=new SearchListAdapter(CiSearch.this, arraylist);
							actualListView.setAdapter(adapter);
							progressBar.setVisibility(View.GONE);
							searchbutton.setClickable(true);
						}		
					}.execute("");	
					// Refresh handling is installed only inside the online search branch, since it
					// reuses the hashmap, URL and field list set just above.
					pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						@Override
						public void onRefresh() {						
							if(!ApplicationEx.isNetworkConnected(CiSearch.this)){
								ApplicationEx.displayMsg(CiSearch.this, "网络异常,请先设置您的网络");
								ApplicationEx.OpenNetSet(CiSearch.this);								
								pullToRefreshListView.onRefreshComplete();
							}else{
								new AsyncTask<String, Void, Void>() {
									@Override
									protected Void doInBackground(String... params) {
										// True selects the paging branch, which fetches the next
										// page and appends it. False rebuilds every page loaded so
										// far.
										if(pullToRefreshListView.GetJudgeUpOrDown()){
											System.out.println("加载更多|||||||||||||||||||||||||||");
											hashmap.remove("page");
											// With pages 1 and 2 loaded, PAGE is 2 and this
											// requests page 3. If that page comes back empty, PAGE
											// returns to 2 and hasLoadingAll is set, so the next
											// pull asks for page 3 again.
											hashmap.put("page", String.valueOf(++PAGE));
											final ArrayList<HashMap<String, String>> Temp_arraylist=Utility.AnalyticalJSON(Utility.SendPost(hashmap, CURRENT_URL, CiSearch.this), CURRENT_LIST);
											if((Temp_arraylist==null)||(Temp_arraylist.size()==0)){
												System.out.println("***********************************");
												hasLoadingAll=true;
												PAGE--;
											}else{
												// Appended on the UI thread, before onPostExecute tells the adapter.
												runOnUiThread(new Runnable(){ public void run(){
												for (HashMap<String, String> temp_arraylist : Temp_arraylist) {
													arraylist.add(temp_arraylist);
												}
												}});
											}
										}else{
											System.out.println("刷新|||||||||||||||||||||||||||");
											hasFlush=true;
											// Rows are collected into a separate list, so the
											// visible list changes only in onPostExecute.
											flusharraylist=new ArrayList<HashMap<String,String>>();
											// Ensures at least page 1 is requested.
											if(PAGE==0) PAGE=1;
											// With PAGE at 3, pages 1, 2 and 3 are requested one
											// after another. A page that fails is skipped, so the
											// rebuilt list can be shorter than before.
											for(int i=1;i<=PAGE;i++){
												hashmap.remove("page");
												hashmap.put("page", String.valueOf(i));
												ArrayList<HashMap<String, String>> Temp_arraylist=Utility.AnalyticalJSON(Utility.SendPost(hashmap, CURRENT_URL, CiSearch.this), CURRENT_LIST);
												if(Temp_arraylist!=null){
													for (HashMap<String, String> temp_arraylist : Temp_arraylist) {
														flusharraylist.add(temp_arraylist);
													}
												}
											}
										}								
										return null;
									}			
									@Override
									protected void onPostExecute(Void result) {
										// hasFlush was set by the background branch. Here the
										// shown list is replaced in place, so the existing adapter
										// sees the new rows.
										if(hasFlush){
											arraylist.clear();
											for (HashMap<String, String> Tempflusharraylist : flusharraylist) {
												arraylist.add(Tempflusharraylist);
											}
											hasFlush=false;
										}
										// Reached if a pull finishes before the first search task
										// has set an adapter; a HomeListAdapter is then built over
										// the same list.
										if(adapter==null){
											adapter=new HomeListAdapter(CiSearch.this, arraylist);
											actualListView.setAdapter(adapter);
										}	
										// When nothing new was found, only the message is shown
										// and the pull is closed; the adapter is not notified. The
										// flag is cleared for the next pull.
										if(hasLoadingAll){
											ApplicationEx.displayMsg(CiSearch.this, "数据已全部加载完");
											pullToRefreshListView.onRefreshComplete();
											hasLoadingAll=false;
										}else{
											adapter.notifyDataSetChanged();
											pullToRefreshListView.onRefreshComplete();
											progressBar.setVisibility(View.GONE);
										}						
									}
								}.execute("");			
							}
						}
					});
				}
			}
		});
        
        /*取消按钮监听事件*/	
    	cancle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the screen closes.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				CiSearch.this.finish();
			}
		});
    	
    	/*搜索框文字监听事件*/
    	searchtoolbar_text.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the search button and the separator and hides cancel; empty
				// text does the reverse, so only one of the two buttons is shown at a time.
				if(s.toString().length()>0){
					searchbutton.setVisibility(View.VISIBLE);
					cancle.setVisibility(View.GONE);
					separationline.setVisibility(View.VISIBLE);
				}else{
					searchbutton.setVisibility(View.GONE);
					cancle.setVisibility(View.VISIBLE);
					separationline.setVisibility(View.GONE);
				}						
			}
		});
	}
}
