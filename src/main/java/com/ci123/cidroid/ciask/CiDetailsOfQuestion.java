/*
 * Shows one question with its answers and lets the user post a new answer. Intent extras fill a
 * header row (avatar, question, user id, period and a readable time) that sits above the answer
 * list. On start, a background task posts the IMEI and question id to fetch the answer list and,
 * unless the caller was "CiSearch", the answer count, then binds both to the list. Submitting an
 * answer stores it through CloudAdb, posts it with an MD5 token, reports the outcome through the
 * handler, and then refetches the list and count. A pre-draw listener sizes the back button from
 * the toolbar height.
 */
package com.ci123.cidroid.ciask;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.BitmapManager;
import com.ci123.cidroid.CloudAdb;
import com.ci123.cidroid.DateUtil;
import com.ci123.cidroid.R;
import com.ci123.cidroid.Utility;
import com.ci123.cidroid.adapter.DetailsOfQuestion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**CiDetailsOfQuestion, details of question activity
 */
public class CiDetailsOfQuestion extends BaseActivity {
	Intent intent;
	Button gobackaskquestion;// 返回按钮
	int height; // 上面栏的高度
	boolean hasMeasured;// 上面的栏在初始时高度为0
	TextView title; // xxx个回答
	EditText allbottominputbox; // 全部页最底下的输入框
	Button answer; // 回答按钮
	DetailsOfQuestion adapter; // 回答列表适配器
	ListView list; // 回答列表
	Calendar NowCal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	Calendar TempCal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	/**
	 * Parses the "time" extra for the header, so that extra must use exactly this pattern.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String time,avatar,period,question, userid,questionid,from,count,IMEI;//接收从上一个activity传过来的值
	View listviewhead;// 问题头区
	RelativeLayout.LayoutParams toolbaraskquestionparams;//上面的横栏的布局
	RelativeLayout toolbaraskquestion;// 上面栏的id
	/**
	 * Holds the IMEI as "userid" and the question id. It is built once in onCreate and reused by
	 * both the initial load and the refetch after answering.
	 */
	private HashMap<String, String> hashmap;// 网络访问时的参数
	/**
	 * Written on background threads and read in onPostExecute; a null result from parsing is
	 * replaced there by an empty list, so the adapter never gets null.
	 */
	ArrayList<HashMap<String, String>> arraylist=null; // 回答列表数据
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	ProgressBar progressBar;//加载条
	String apart;
	String context;//回答内容
	private CloudAdb adb;//数据库
	private HashMap<String,String>hashmap_;// 网络访问时的参数
	/**
	 * The handler is created with the activity, so messages sent from the answer task's background
	 * thread are handled on the UI thread.
	 */
	Handler handler =new Handler(){// 消息机制,传递网络访问状态
	  public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 codes: 1 means the post succeeded (toast, then hide the keyboard), 2 shows the
			// progress bar, and 3 means the post failed. Any other value is ignored.
			switch (msg.arg1) { 
			case 1:
				ApplicationEx.displayMsg(CiDetailsOfQuestion.this, "回答成功");
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 2:
				// Code 2 is sent at the end of the answer task's background work, and that task's
				// onPostExecute hides the bar again.
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 3:
				ApplicationEx.displayMsg(CiDetailsOfQuestion.this, "回答失败,请重试");
				break;
			}
		}; 
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailofquestion);
	    progressBar = (ProgressBar)findViewById(R.id.progressBar);
		intent = getIntent();
		// 接收来自上个页面传来的intent
		time = intent.getStringExtra("time");
		avatar = intent.getStringExtra("avatar");
		period = intent.getStringExtra("period");
		question = intent.getStringExtra("question");
		userid = intent.getStringExtra("userid");
		questionid = intent.getStringExtra("questionid");

		// from判断是来自于哪一个activity传值过来的
        try {
        	// A missing extra leaves from as null rather than "CiMain"; the load task treats null
        	// like any caller other than "CiSearch".
        	from = intent.getStringExtra("from");
		} catch (Exception e) {
			from="CiMain";
		}
		
        adb=new CloudAdb(this);//初始化数据库
		allbottominputbox = (EditText) findViewById(R.id.allbottominputbox);
		answer = (Button) findViewById(R.id.answer);
		answer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network check comes first, then the blank check, which trims the text so an
				// answer of only spaces is rejected.
				if(!ApplicationEx.isNetworkConnected(CiDetailsOfQuestion.this)){
					ApplicationEx.displayMsg(CiDetailsOfQuestion.this, "网络异常,请先设置您的网络");
					}else{	
			     context = allbottominputbox.getText().toString();
				if (context.trim().length() == 0) {
					ApplicationEx.displayMsg(CiDetailsOfQuestion.this, "请输入你要回答内容");
				}else{
					// The answer is written to the local database before it is sent, and the
					// database is closed right afterwards.
					adb.insertFileSet(time,question,period,avatar,userid,questionid,context);
					if (adb.getDatabase() != null) {
						adb.getDatabase().close();
					}
					// The button is clickable again only in onPostExecute, after both the post and
					// the refetch have finished.
					answer.setClickable(false);// 在交互过程中暂时屏蔽重复点击
					ApplicationEx.displayMsg(CiDetailsOfQuestion.this, "正在提交您回答的内容...");
					hashmap_ = new HashMap<String, String>();
					IMEI = ApplicationEx.getIMEI(CiDetailsOfQuestion.this);
					hashmap_.put("userid", IMEI);// 置入键值对(用户id)
					hashmap_.put("answerText", context);// 置入键值对
					hashmap_.put("questionID",questionid);// 置入键值对
					// The token is the MD5 of the IMEI, the answer text and a fixed suffix joined
					// by commas, so changing any part or their order changes the token.
					String MD5_Str=Utility.MD5(IMEI+","+context+",YOUR_ANSWER_SALT");//生成MD5取值
					hashmap_.put("token",MD5_Str);// 置入键值对 md5加密
					new AsyncTask<String, Void, Void>() {// 新开线程
						@Override
						protected Void doInBackground(String... params) {// 发布回答内容到服务器(只提交)
							String reply=Utility.SendPost(hashmap_,
									"http://api.example/api/askAnswerAPI21/answer_question.php",
									CiDetailsOfQuestion.this);
							Message answer=new Message();//消息:回答成功或失败后改变状态
							// A null reply or one that trims to "0" counts as failure (3);
							// anything else, such as "1", counts as success (1).
							answer.arg1=reply==null||"0".equals(reply.trim())?3:1;
							handler.sendMessage(answer);
							// 使用消息队列实现多线程的界面数据更新
							arraylist = Utility.AnalyticalQuestionJSON(Utility.SendPost(
									hashmap, "http://api.example/api/askAnswerAPI21/get_single_question.php",
									CiDetailsOfQuestion.this),
									ApplicationEx.DETAILS_LIST);
							
							// Unlike the initial load, the count is always fetched here, whichever
							// activity opened this one.
							count=Utility.SendPost(hashmap,"http://api.example/api/askAnswerAPI21/answer_number_of_question.php",CiDetailsOfQuestion.this);
							Message loading=new Message();//消息:加载条加载
							loading.arg1=2;
							handler.sendMessage(loading);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							answer.setClickable(true);//激活按钮
							title.setText(count+"个回答");
							if(arraylist==null) arraylist=new ArrayList<HashMap<String, String>>();//加载失败时列表为空
							adapter = new DetailsOfQuestion(CiDetailsOfQuestion.this,
									arraylist);// 适配器
							list.setAdapter(adapter);// 适配器绑定至listview
							progressBar.setVisibility(View.GONE);// 进度条 隐藏
							// Clearing the input happens whether the post succeeded or failed.
							allbottominputbox.setText(null);// 发送完毕后回答框清空
						}
					}.execute("");
				}
			}
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 关闭软键盘显示
		// 这一行代码可以看做提供了楼主的个人信息(头像,名字,时间等),将该提供信息代码注入
		listviewhead = LayoutInflater.from(this).inflate(R.layout.listviewhead,null);
		// 头像
		BitmapManager.INSTANCE.loadBitmap(avatar,
				(ImageView) listviewhead.findViewById(R.id.head), 32, 32);
		// 问题
		((TextView) listviewhead.findViewById(R.id.question)).setText(question);
		// 楼主
		((TextView) listviewhead.findViewById(R.id.userid)).setText(userid);
		// 孩子
		((TextView) listviewhead.findViewById(R.id.period)).setText(period);
		// 时间
		try {
			((TextView) listviewhead.findViewById(R.id.time)).setText(DateUtil
					.getDateTextForHuman(formatter.parse(time)));
		} catch (ParseException e) {
			// A time that does not match yyyy-MM-dd HH:mm:ss ends up here, and the header's time
			// text is left unset.
			e.printStackTrace();
		}
		list = (ListView) findViewById(R.id.list);
		// The header is added now, before either task below sets an adapter on the list.
		list.addHeaderView(listviewhead);
		title = (TextView) findViewById(R.id.title);	
		hashmap = new HashMap<String, String>();
		hashmap.put("userid", ApplicationEx.getIMEI(this));// 置入键值对
		hashmap.put("questionid", questionid);

		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				arraylist = Utility.AnalyticalQuestionJSON(Utility.SendPost(hashmap,
								"http://api.example/api/askAnswerAPI21/get_single_question.php",
								CiDetailsOfQuestion.this),
								ApplicationEx.DETAILS_LIST);
				// When opened from "CiSearch", the count comes from the "count" extra instead of a
				// request, which saves one round trip.
				if (!"CiSearch".equals(from)) {
					count = Utility.SendPost(hashmap,
							"http://api.example/api/askAnswerAPI21/answer_number_of_question.php",
							CiDetailsOfQuestion.this);
				} else {
					count = intent.getStringExtra("count");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(arraylist==null) arraylist=new ArrayList<HashMap<String, String>>();//加载失败时列表为空
				adapter = new DetailsOfQuestion(CiDetailsOfQuestion.this, arraylist);//适配器
				list.setAdapter(adapter);
				title.setText(count + "个回答");
				progressBar.setVisibility(View.GONE);// 进度条 隐藏
			}
		}.execute("");

		gobackaskquestion = (Button) findViewById(R.id.gobackaskquestion);
		gobackaskquestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		toolbaraskquestionparams = (RelativeLayout.LayoutParams) gobackaskquestion.getLayoutParams();
		toolbaraskquestion = (RelativeLayout) findViewById(R.id.toolbaraskquestion);
		ViewTreeObserver vto = toolbaraskquestion.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Same sizing rule as the toolbar: a measured height of 80 px makes the back
				// button 80 high and 96 wide.
				if (!hasMeasured) {
					height = toolbaraskquestion.getMeasuredHeight();
					hasMeasured = true;
					toolbaraskquestionparams.height = height;
					toolbaraskquestionparams.width = (int) (height * 1.2);
					gobackaskquestion.setLayoutParams(toolbaraskquestionparams);
				}
				return true;
			}
		});
	}
}
