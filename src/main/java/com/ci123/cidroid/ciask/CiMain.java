/*
 * Main screen: a pull-to-refresh list of questions fetched by posting the shared parameter map to
 * a server, a sliding side menu for picking a category, and a profile panel with an avatar and a
 * pregnancy or baby status line. onCreate loads page 1 in an AsyncTask. A pull either appends the
 * next page or reloads every loaded page. A category click resets PAGE and hands loading to
 * Utility.doClick, whose results come back through the handler. onResume compares settings with
 * the snapshot taken in onCreate to set hasChange. Avatars from gallery, camera or a random
 * default are scaled, stored as Base64 in preferences and as a JPEG file, then uploaded on a
 * background thread.
 */
package com.ci123.cidroid.ciask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.BitmapManager;
import com.ci123.cidroid.R;
import com.ci123.cidroid.Utility;
import com.ci123.cidroid.adapter.HomeListAdapter;
import com.ci123.cidroid.mycustomview.MySlidingMenuView;
import com.ci123.cidroid.mycustomview.PullToRefreshBase;
import com.ci123.cidroid.mycustomview.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

//主界面的Activity
public class CiMain extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	ListView actualListView2;
	ListView actualListView;//问答列表
	public BaseAdapter adapter;
	/**
	 * Shared request parameters: "userid" and "toBirthday" are set once in onCreate, and "page" is
	 * rewritten before every request.
	 */
	public HashMap<String, String> hashmap;//查询参数map
	RelativeLayout toolbar;//标题栏区域
	Button toolbarbuttonthree,toolbarbuttonthreemyanswer,search;//标题栏三个按钮
	RelativeLayout.LayoutParams toolbarbuttonthreeparams,searchparams,toolbarbuttonthreemyanswerparams;//三个按钮Params
	LinearLayout.LayoutParams titleparams;//标题Params
	TextView toolbar_text;//标题文本
	/**
	 * isExit and hasTask drive the press-back-twice-to-exit window; they are static, so every
	 * instance of this screen sees the same pair.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	RelativeLayout bottominputbox;//输入框
	RelativeLayout title,myanswermyanswer,answerbarframe1,myanswermyquestion;//主标题界面，“我的回答”按钮，更多设置按钮，
	/**
	 * Read from settings in onResume; values 1 to 4 each pick a different icon and status text.
	 */
	int categoryofset;//当前的模式
	boolean hasMeasured;
	int height;//标题栏高度
	int dragWidth;
	/**
	 * Number of pages currently shown; 0 means none yet, so the first request raises it to 1
	 * before asking.
	 */
	int PAGE=0;//主页的页码
	MySlidingMenuView slidingMenu;//自定义横向滑动
	PullToRefreshListView pullToRefreshListView;//用户刷新的问答列表
	CiMain INSTANCE;//本实例
	/**
	 * 1 for home and 3 to 8 for the side-menu categories; passed on to Utility.doClick and
	 * Utility.askquestionbacknew.
	 */
	int SelectedItem=1,babysex;//选择的模式,及孩子的性别
	String[] CURRENT_LIST;//当前请求的节点
	RelativeLayout home,myquestion,prepareforpregnant,pregnancy,infancy;
	RelativeLayout preschoolperiod,preschoolage,other,about;
	RelativeLayout mybabydays;
	RelativeLayout myanswerbabydismiss;
	View listviewhead;//标记
	View mainrightslide,mainrightslide2,leftslide;
	TextView usernametext,myanswerbabyinformation;
	ImageView askvoice,iconpicture,myansweruserheadpicture,myanswereditnamebtn;
	ProgressBar progressBar;//等待条
	Bitmap bitmap=null;
	public String imageurl="";//个人头像的路径
	 boolean Canslide;//是否可以左右滑动切换
	 public String CURRENT_URL,babybirths,babybirths_;
	 public String ValueOfToBirthday=null,time,time_;
	 int leftslideWidth,ScreenWidth,daybirth;
	 SharedPreferences settings;//保存本地信息
	 SharedPreferences.Editor editor;
	 SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd",Locale.SIMPLIFIED_CHINESE);
	 Date tempdatetime=null;//临时时间
	 int REQUEST_CODE=0;
	 ListView list;
	 Calendar todaycal=Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);//宝宝所在模式的当前时间
	 Calendar tempcaltime=Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);//宝宝所在模式的预产期时间
	 /**
	  * apartDay and babysex_ are filled in onCreate; babysex_ is part of the snapshot compared in
	  * onResume.
	  */
	 int apartDay,babysex_;//设置前距离出生日期的天数,设置前宝宝的性别
	 int apartDaytime;//设置前怀孕时间天数
	 float StartX=0;
	 /**
	  * Set by the background refresh branch and read in onPostExecute to swap flusharraylist into
	  * arraylist.
	  */
	 boolean hasFlush =false;//准否需要刷新
	 /**
	  * Set when a load-more request returns nothing, so onPostExecute shows the end-of-data
	  * message instead of notifying the adapter.
	  */
	 boolean hasLoadingAll=false;//是否所有数据都加载完毕了
	 boolean hasChange=false;//需不需要刷新
	 /**
	  * This and the other underscore-suffixed fields hold settings as they were in onCreate and
	  * are never refreshed afterwards.
	  */
	 int categoryofset_;//设置前设置的模式
	public ArrayList<HashMap<String, String>> arraylist = null;
	public ArrayList<HashMap<String, String>> flusharraylist = null;
	SoftReference<ArrayList<HashMap<String,String>>> softreference=null;
	
	//判断手指的滑动
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the X position where the finger went down is kept; later moves are routed by where
		// the gesture started.
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				StartX=ev.getX();
			break;
		}
		// With the menu closed, only gestures starting right of the left panel width drive the
		// menu. For example, on a 640 px screen the width is 538, so a drag from x=600 slides it
		// and one from x=100 does not. The list's own dispatch is turned off meanwhile.
		if(!slidingMenu.whichScreen){
			if(StartX>Utility.leftslideWidth){
				slidingMenu.onTouchEvent(ev);
			}
			pullToRefreshListView.setDispatch(false);
		}
		else{
			pullToRefreshListView.setDispatch(true);
			// With the menu open, only gestures starting inside dragWidth, the toolbar button
			// width, drive the menu; dragWidth stays 0 until the toolbar's first pre-draw.
			if(StartX<=dragWidth){
				slidingMenu.onTouchEvent(ev);
			}
		}
    	// The event is always passed on to the normal dispatch as well, so child views still
    	// receive it after the menu has seen it.
    	return super.dispatchTouchEvent(ev);
    }
	
	/**
	 * Back closes an open menu first. Otherwise the first press shows a hint and arms a 2000 ms
	 * reset, and a second press inside that window calls exit(). Every key, back or not, returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(slidingMenu.whichScreen) slidingMenu.snapToScreen();
			else if (isExit == false)
	        {
				isExit = true;
		        ApplicationEx.displayMsg(CiMain.this, "再按一次退出程序");
		        if (hasTask == false)
		        {
		        	hasTask = true;
		        	if (tExit != null)
		        	{
		        		// Any pending reset is cancelled before a new one is scheduled, so only
		        		// one task can clear the flags.
		        		if (mTimerTask != null)
		        		{
		        			mTimerTask.cancel();
		        		}
		        		mTimerTask = new MyTimerTask();
		        		tExit.schedule(mTimerTask, 2000);
		        	}
		        }
			}
	        else
	        {
	         exit();
	        }
			}
	        return false;
	        }
	 Timer tExit = new Timer();
	 MyTimerTask mTimerTask;
	 /**
	  * Runs on the Timer's thread after the delay and closes the exit window by clearing both
	  * flags.
	  */
	 class MyTimerTask extends TimerTask{
	
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
		 
	 }
	
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		bottominputbox=(RelativeLayout)findViewById(R.id.bottominputbox);
		bottominputbox.setOnClickListener(this);
		slidingMenu=(MySlidingMenuView)findViewById(R.id.sliding_menu);
		slidingMenu.SetButton((Button)findViewById(R.id.toolbarbuttonthree));
		slidingMenu.setBottomRelativeLayout(bottominputbox);
		slidingMenu.setlSlidingMenuState(0);
		arraylist=new ArrayList<HashMap<String, String>>();
		INSTANCE=this;
		settings=getSharedPreferences("ciask", MODE_PRIVATE);
		editor=settings.edit();
		// Derived by Utility.countPeriod from the stored settings and sent as the "toBirthday"
		// parameter.
		ValueOfToBirthday=Utility.countPeriod(settings);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);//进度条
		CURRENT_URL="http://www.askapp.example/api/askAnswerAPI21/main_page.php";
		CURRENT_LIST=ApplicationEx.HOME_LIST;
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);//刷新组件
		actualListView = pullToRefreshListView.getRefreshableView();//获得刷新组件中的ListView
		actualListView.setOnItemClickListener(this);//ListView的监听
		hashmap = new HashMap<String,String>();
		hashmap.put("userid", "android"+ApplicationEx.getIMEI(this));//IMEI号
		hashmap.put("page", String.valueOf(PAGE));//当前页码
		hashmap.put("toBirthday", ValueOfToBirthday);//预产期
		// When offline, no request is made and no adapter is set here; the refresh handler creates
		// the adapter later if it is still null.
		if(!ApplicationEx.isNetworkConnected(this)){//如果没有联网
			ApplicationEx.displayMsg(this, "网络异常,请先设置您的网络");//提示
			ApplicationEx.OpenNetSet(this);//打开网络设置界面
			progressBar.setVisibility(View.GONE);//进度条消失
		}
		else{
			// PAGE goes from 0 to 1, so the first request asks for page 1.
			hashmap.remove("page");//首先移除PAGE参数
			PAGE++;
			hashmap.put("page", String.valueOf(PAGE));
			new AsyncTask<String,Void,Void>(){
				@Override
				protected Void doInBackground(String... params) {
					// Replaces the empty list created above with the parsed result, or with null
					// when parsing gives nothing.
					arraylist=Utility.AnalyticalJSON(Utility.SendPost(hashmap,CURRENT_URL, CiMain.this), CURRENT_LIST);//首次进入界面，更新列表
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {// 运行在UI线程中，在doInBackground()执行完毕后执行
					super.onPostExecute(result);
					if(arraylist==null) arraylist=new ArrayList<HashMap<String, String>>();//首页请求失败时列表为空
					adapter = new HomeListAdapter(CiMain.this, arraylist);//加载适配器
					actualListView.setAdapter(adapter);
					progressBar.setVisibility(View.GONE);
				}
			}.execute("");
		}
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh() {
				//调用刷新
				if(!ApplicationEx.isNetworkConnected(CiMain.this)){//网络异常
					ApplicationEx.displayMsg(CiMain.this, "网络异常,请先设置您的网络");
					ApplicationEx.OpenNetSet(CiMain.this);
					pullToRefreshListView.onRefreshComplete();
				}
				else{//网络正常
					new AsyncTask<String,Void,Void>(){
					@Override
						protected Void doInBackground(String... params) {
						// true means load the next page and append it; false means reload every
						// page already shown.
						if(pullToRefreshListView.GetJudgeUpOrDown()){
						System.out.println("加载更多|||||||||||||||||||||||||||");
						hashmap.remove("page");
						// PAGE is raised before the request. If the page comes back null or empty
						// it is lowered again, e.g. PAGE 3 asks for page 4, gets nothing and
						// returns to 3.
						hashmap.put("page", String.valueOf(++PAGE));
						final ArrayList<HashMap<String, String>> Temp_arraylist=Utility.AnalyticalJSON(Utility.SendPost(hashmap,CURRENT_URL, CiMain.this), CURRENT_LIST);
						if(Temp_arraylist==null||Temp_arraylist.size()==0){
							System.out.println("***********************************");
							hasLoadingAll=true;
							PAGE--;
						}
						else {
							// The rows are appended on the UI thread, before onPostExecute tells the adapter.
							runOnUiThread(new Runnable(){ public void run(){
							for(HashMap<String, String> temp_arraylist:Temp_arraylist){
								arraylist.add(temp_arraylist);
								}
							}});
							}
						}
						else{
							// A full refresh drops cached pictures so that rows show the images
							// served by the reloaded data.
							BitmapManager.INSTANCE.ClearPicCache();//刷新清除缓存图片
							System.out.println("刷新|||||||||||||||||||||||||||");
							hasFlush=true;
							flusharraylist=new ArrayList<HashMap<String, String>>();
							// After a category switch PAGE may be 0, so at least page 1 is
							// reloaded. With PAGE=3 the loop makes three requests and concatenates
							// pages 1, 2 and 3, skipping any page that returns null.
							if(PAGE==0) PAGE=1;
								for(int i=1;i<=PAGE;i++){//已加载的各页都要刷新下
									hashmap.remove("page");
									hashmap.put("page", String.valueOf(i));
									ArrayList<HashMap<String, String>> Temp_arraylist=Utility.AnalyticalJSON(Utility.SendPost(hashmap,CURRENT_URL, CiMain.this), CURRENT_LIST);
									System.out.println("Temp_arraylist="+Temp_arraylist);
									if(Temp_arraylist!=null){
										for(HashMap<String, String> temp_arraylist:Temp_arraylist){
											flusharraylist.add(temp_arraylist);
											}
									}
								}
							}
						return null;
					}
					@Override
						protected void onPostExecute(Void result) {
							// The list is cleared and refilled in place rather than reassigned,
							// and this happens on the UI thread after the background work has
							// finished.
							if(hasFlush){
				        	 	 arraylist.clear();
			               		 for(HashMap<String, String> Tempflusharraylist:flusharraylist){
					                arraylist.add(Tempflusharraylist);
				                 }
			               		 hasFlush=false;
			                  }
							
						        // The adapter is still null here only when the first load in
						        // onCreate was skipped because the device was offline.
						        if(adapter==null){
						        	adapter = new HomeListAdapter(CiMain.this, arraylist);//加载适配器
									actualListView.setAdapter(adapter);
						        }
								// When everything is already loaded, the flag is reset and the
								// adapter is not notified, because no rows were added.
								if(hasLoadingAll){
									ApplicationEx.displayMsg(CiMain.this, "数据已全部加载完");
									pullToRefreshListView.onRefreshComplete();
									hasLoadingAll=false;
								}
								else{
									adapter.notifyDataSetChanged();
									progressBar.setVisibility(View.GONE);
									pullToRefreshListView.onRefreshComplete();
								}
					}
				}.execute("");
				}}
			}
		);

		toolbar_text=(TextView)findViewById(R.id.toolbar_text);
		title=(RelativeLayout)findViewById(R.id.title);
		myanswermyanswer=(RelativeLayout)findViewById(R.id.myanswermyanswer);
		myanswermyanswer.setOnClickListener(this);
		myanswermyquestion=(RelativeLayout)findViewById(R.id.myanswermyquestion);
		myanswermyquestion.setOnClickListener(this);
		answerbarframe1=(RelativeLayout)findViewById(R.id.answerbarframe1);
		answerbarframe1.setOnClickListener(this);
		titleparams=(LinearLayout.LayoutParams)title.getLayoutParams();
		toolbarbuttonthree=(Button)findViewById(R.id.toolbarbuttonthree);
		toolbarbuttonthreemyanswer=(Button)findViewById(R.id.toolbarbuttonthreemyanswer);
		search=(Button)findViewById(R.id.search);
		search.setOnClickListener(this);
		toolbarbuttonthree.setOnClickListener(this);
		toolbarbuttonthreemyanswer.setOnClickListener(this);
		askvoice=(ImageView)findViewById(R.id.askvoice);
		Intent intent=getIntent();
		imageurl=intent.getStringExtra("imagePath");
		usernametext=(TextView)findViewById(R.id.usernametext);
		myanswerbabyinformation=(TextView)findViewById(R.id.myanswerbabyinformation);
		myanswereditnamebtn=(ImageView)findViewById(R.id.myanswereditnamebtn);
		myanswereditnamebtn.setOnClickListener(this);
		iconpicture=(ImageView)findViewById(R.id.iconpicture);
		myansweruserheadpicture=(ImageView)findViewById(R.id.myansweruserheadpicture);
		usernametext.setText(settings.getString("Usernames", ""));
		toolbarbuttonthreemyanswerparams=(RelativeLayout.LayoutParams)toolbarbuttonthreemyanswer.getLayoutParams();
		//预产期
		tempcaltime.set(Calendar.HOUR_OF_DAY, 0);
		tempcaltime.set(Calendar.MINUTE, 0);
		tempcaltime.set(Calendar.SECOND, 0);
		tempcaltime.set(Calendar.MILLISECOND, 0);
		//当前日期
		todaycal.set(Calendar.HOUR_OF_DAY, 0);
		todaycal.set(Calendar.MINUTE, 0);
		todaycal.set(Calendar.SECOND, 0);
		todaycal.set(Calendar.MILLISECOND, 0);
		slidingMenu.setBarframeRelativeLayout(answerbarframe1);
		slidingMenu.setmyanswermyquestionRelativeLayout(myanswermyquestion);
		slidingMenu.setmyanswermyanswerRelativeLayout(myanswermyanswer);
		 // A stored avatar is Base64-decoded, scaled to 114×114 and given corners of radius 16
		 // before display.
		 String imageBase64=settings.getString("image", "");
		 if (imageBase64!="") {
			    //将base64的图片解码
			   byte[] images=Base64.decodeBase64(imageBase64.getBytes());
			    ByteArrayInputStream bais = new ByteArrayInputStream(images);
			    bitmap=BitmapFactory.decodeStream(bais);
			    bitmap= Utility.zoomBitmap(bitmap,114,114);
				bitmap=Utility.getRoundedCornerBitmap(bitmap, 16);
			    myansweruserheadpicture.setImageBitmap(bitmap);
		 }
		 else {
			 File imagedir=new File(ApplicationEx.imagedirstr);
			 String fileName=ApplicationEx.imagedirstr+"/"+"head.jpg";//保存图片的路径
			 int temp;//RandomInt随机数
			 // nextInt(11) returns 0 to 10, which matches the eleven entries of headimage.
			 int nextInt=new Random().nextInt(11);
			 int[] headimage = new int[]{R.drawable.head1, R.drawable.head2, R.drawable.head3, R.drawable.head6, R.drawable.head9,R.drawable.head4, R.drawable.head7, R.drawable.head10, R.drawable.head5, R.drawable.head8,R.drawable.head11};
			 temp=headimage[nextInt];
			 myansweruserheadpicture.setImageDrawable(getResources().getDrawable(temp));
			 bitmap=Utility.drawableToBitmap(getResources().getDrawable(temp));
			 // The random default is saved at once, to preferences and then to head.jpg, so the
			 // next launch takes the Base64 branch above.
			 saveImage(bitmap);
			 // The directory is created before the file stream is opened, since the stream needs
			 // it to exist.
			 if (!imagedir.exists()) {
				 imagedir.mkdirs();
				}
			 try {
					FileOutputStream bos = new FileOutputStream(fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }
		 
		 myansweruserheadpicture.setOnClickListener(this);

		toolbarbuttonthreeparams=(RelativeLayout.LayoutParams)toolbarbuttonthree.getLayoutParams();
		searchparams=(RelativeLayout.LayoutParams)search.getLayoutParams();
		toolbar=(RelativeLayout)findViewById(R.id.toolbar);
		ViewTreeObserver vto = toolbar.getViewTreeObserver(); 
        // Runs before every toolbar draw, but hasMeasured limits the sizing to the first pass.
        // Each button gets the toolbar height and 1.2 times that as width, e.g. height 96 gives
        // width 115 after the int cast. Returning true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
                public boolean onPreDraw() {
                	if (!hasMeasured) {
                		height = toolbar.getMeasuredHeight();
                		hasMeasured = true;
                		toolbarbuttonthreeparams.height=height;
                		toolbarbuttonthreeparams.width=(int) (height*1.2);
                		dragWidth=toolbarbuttonthreeparams.width;
                		toolbarbuttonthree.setLayoutParams(toolbarbuttonthreeparams);
                		searchparams.height=height;
                		searchparams.width=(int) (height*1.2);
                		search.setLayoutParams(searchparams);
                		titleparams.height=height;
                		title.setLayoutParams(titleparams);
                		toolbarbuttonthreemyanswerparams.height=height;
                		toolbarbuttonthreemyanswerparams.width=(int) (height*1.2);
                		toolbarbuttonthreemyanswer.setLayoutParams(toolbarbuttonthreemyanswerparams);
                	}
                	return true;
                }
        });
        leftslide=findViewById(R.id.leftslide);
        mainrightslide=findViewById(R.id.mainrightslide);
        mainrightslide2=findViewById(R.id.mainrightslide2);
        ScreenWidth=Utility.GetScreenWidth(this);
        ViewGroup.LayoutParams params=leftslide.getLayoutParams();
        // The left panel takes 538/640 of the screen width. Multiplying first keeps integer
        // precision, e.g. 720 × 538 / 640 = 605. The value is published to Utility.leftslideWidth
        // for dispatchTouchEvent.
        leftslideWidth=ScreenWidth*538/640;
        params.width=leftslideWidth;
        Utility.leftslideWidth=leftslideWidth;
        leftslide.setLayoutParams(params);
        home=(RelativeLayout)findViewById(R.id.home);
        home.setOnClickListener(this);
        myquestion=(RelativeLayout)findViewById(R.id.myquestion);
        myquestion.setOnClickListener(this);
        prepareforpregnant=(RelativeLayout)findViewById(R.id.prepareforpregnant);
        prepareforpregnant.setOnClickListener(this);
        pregnancy=(RelativeLayout)findViewById(R.id.pregnancy);
        pregnancy.setOnClickListener(this);
        infancy=(RelativeLayout)findViewById(R.id.infancy);
        infancy.setOnClickListener(this);
        preschoolperiod=(RelativeLayout)findViewById(R.id.preschoolperiod);
        preschoolperiod.setOnClickListener(this);
        preschoolage=(RelativeLayout)findViewById(R.id.preschoolage);
        preschoolage.setOnClickListener(this);
        other=(RelativeLayout)findViewById(R.id.other);
        other.setOnClickListener(this);
        about=(RelativeLayout)findViewById(R.id.about);
        about.setOnClickListener(this);
        // Snapshot of the settings at creation, which onResume compares with the current values to
        // set hasChange.
        categoryofset_=settings.getInt("categoryofset", 0);
        babysex_=settings.getInt("babysex", 0);
        time_=settings.getString("due", "");
        babybirths_=settings.getString("babybirthday","");
	}
	
	 /**
	  * Receives a freshly loaded category list in msg.obj, which must be a non-null list or the
	  * loop fails. The list replaces the current rows and PAGE is reset to 1, so the next
	  * load-more asks for page 2.
	  */
	 Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 PAGE=1;//这是新列表的第1页,加载更多从第2页开始
			 arraylist.clear();
			 ArrayList<HashMap<String, String>> arraylist1=(ArrayList<HashMap<String, String>>)msg.obj;
             for(HashMap<String, String> Tempflusharraylist:arraylist1){
                arraylist.add(Tempflusharraylist);
             }
             // The adapter may still be null if the first load never ran because the device was
             // offline.
             if(adapter != null){
     		 adapter.notifyDataSetChanged();//更新数据 
             }
			 progressBar.setVisibility(View.INVISIBLE);
			 actualListView.setVisibility(View.VISIBLE);
			 // Jumps back to the first row so the new category starts at the top.
			 actualListView.setSelection(0);
		 }
	 };

	@Override
	public void onResume() {
		// On every resume, a background thread refreshes the user info and re-uploads the avatar.
		// The settings are then compared with the onCreate snapshot: because the snapshot is never
		// updated, hasChange stays true on later resumes once any setting differs.
		super.onResume();
		//开启线程，更新用户信息和上传头像
	     new Thread(){
		 public void run(){
			 super.run();
			 Utility.UpdateUserInfo(CiMain.this);
			 Utility.uploadPicture("http://www.askapp.example/api/askAnswerAPI21/update_user_avatar.php",CiMain.this);
			 }
		  }.start();
		
		 categoryofset=settings.getInt("categoryofset", 0);
		 babysex=settings.getInt("babysex", 0);
		 time=settings.getString("due", "");
		 babybirths=settings.getString("babybirthday","");
		 
		 if(categoryofset_!=categoryofset||babysex!=babysex_||!time.equals(time_)||!babybirths.equals(babybirths_)){
			 hasChange=true;
		 }
		 else hasChange=false;
		 
		 usernametext.setText(settings.getString("Usernames", "手机用户"));
		 if (categoryofset==1) {
			 iconpicture.setImageDrawable(getResources().getDrawable(R.drawable.pregnancy_littleicon));
			 myanswerbabyinformation.setText("备孕中");
		}
		
		 if (categoryofset==2) {
			iconpicture.setImageDrawable(getResources().getDrawable(R.drawable.myanswer_pregnancy_littleicon));
			try {
				tempdatetime=formatter.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tempcaltime.setTime(tempdatetime);
			// Days pregnant are 280 minus the days left until the due date. For example, a due
			// date 100 days away gives 180, which is 25 weeks and 5 days. More than 280 means the
			// due date has passed.
			apartDaytime=280-((int)((tempcaltime.getTimeInMillis()-todaycal.getTimeInMillis())/(1000 * 60 * 60 * 24)));
			int weeknum = apartDaytime / 7;
			int daynum = apartDaytime % 7;
			if(apartDaytime>280){
				myanswerbabyinformation.setText("恭喜您生宝宝了");
			}
			else if(weeknum==0&&daynum!=0){
				myanswerbabyinformation.setText("怀孕" + daynum + "天");
			}
			else if(weeknum!=0&&daynum==0){
				myanswerbabyinformation.setText("怀孕" + weeknum+"周");
			}
			else if(weeknum==0&&daynum==0){
				myanswerbabyinformation.setText("恭喜您怀孕了");
			}
			else{
				myanswerbabyinformation.setText("怀孕" + weeknum + "周" + daynum + "天");
			}
		    }
		
		 if (categoryofset==3) {
			// Mode 3 builds the baby's text and icon in Utility from the sex and birthday.
			Utility.JudgemtBabyInfo(babysex, myanswerbabyinformation,this,babybirths,iconpicture);
		}
		
		if (categoryofset==4) {
			iconpicture.setImageDrawable(getResources().getDrawable(R.drawable.answer_another_icon));
			myanswerbabyinformation.setText("其他");	
		}
	}
	
	//屏幕点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request 178 is the only one of these screen requests that onActivityResult acts on;
		// 1001, 1111, 1049 and 1051 only reach the superclass call.
		case R.id.bottominputbox://点击“写问题”
			startActivityForResult(new Intent(CiMain.this, CiAskquestion.class), 178);
			break;
		// Every category entry follows the same steps: show the list panel, hide the my-answers
		// panel, close the menu, set the title and SelectedItem, and reset PAGE to 0 before
		// Utility.doClick starts loading. Results reach the handler, which sets PAGE to 1.
		case R.id.home://左滑界面→主页
			mainrightslide.setVisibility(View.VISIBLE);
			mainrightslide2.setVisibility(View.GONE);
			slidingMenu.snapToScreen();
			toolbar_text.setText("主页");
			SelectedItem=1;
			PAGE=0;
			Utility.doClick(SelectedItem, actualListView, settings, CiMain.this, hasChange, INSTANCE,handler,progressBar);
			break;
		// This entry only switches panels and makes no request.
		case R.id.myquestion://左滑界面→我的问答
			mainrightslide.setVisibility(View.GONE);
			mainrightslide2.setVisibility(View.VISIBLE);
			toolbar_text.setText("我的问答");
			slidingMenu.snapToScreen();
			break;
		case R.id.prepareforpregnant://左滑界面→准备怀孕
			toolbar_text.setText("准备怀孕");
			mainrightslide.setVisibility(View.VISIBLE);
			mainrightslide2.setVisibility(View.GONE);
			slidingMenu.snapToScreen();
			SelectedItem=3;
			PAGE=0;
			Utility.doClick(SelectedItem, actualListView, settings, CiMain.this,hasChange,INSTANCE,handler,progressBar);
			break;
		case R.id.pregnancy://左滑界面→怀孕期
			mainrightslide.setVisibility(View.VISIBLE);
			mainrightslide2.setVisibility(View.GONE);
			toolbar_text.setText("怀孕期");
			slidingMenu.snapToScreen();
			SelectedItem=4;
			PAGE=0;
			Utility.doClick(SelectedItem, actualListView, settings, CiMain.this,hasChange,INSTANCE,handler,progressBar);
			break;
		case R.id.infancy://左滑界面→婴儿期
			mainrightslide.setVisibility(View.VISIBLE);
			mainrightslide2.setVisibility(View.GONE);
			toolbar_text.setText("婴儿期");
			slidingMenu.snapToScreen();
			SelectedItem=5;
			PAGE=0;
			Utility.doClick(SelectedItem, actualListView, settings, CiMain.this,hasChange,INSTANCE,handler,progressBar);
			break;
		case R.id.preschoolperiod://左滑界面→幼儿期
			mainrightslide.setVisibility(View.VISIBLE);
			mainrightslide2.setVisibility(View.GONE);
			toolbar_text.setText("幼儿期");
			slidingMenu.snapToScreen();
			SelectedItem=6;
			PAGE=0;
			Utility.doClick(SelectedItem, actualListView, settings, CiMain.this,hasChange,INSTANCE,handler,progressBar);
			break;
		case R.id.preschoolage://左滑界面→学前期
			mainrightslide.setVisibility(View.VISIBLE);
			mainrightslide2.setVisibility(View.GONE);
			toolbar_text.setText("学前期");
			slidingMenu.snapToScreen();
			SelectedItem=7;
			PAGE=0;
			Utility.doClick(SelectedItem, actualListView, settings, CiMain.this,hasChange,INSTANCE,handler,progressBar);
			break;
		case R.id.other://左滑界面→其它
			mainrightslide.setVisibility(View.VISIBLE);
			mainrightslide2.setVisibility(View.GONE);
			toolbar_text.setText("其它");
			slidingMenu.snapToScreen();
			SelectedItem=8;
			PAGE=0;
			Utility.doClick(SelectedItem, actualListView, settings, CiMain.this,hasChange,INSTANCE,handler,progressBar);
			break;
		case R.id.about://左滑界面→关于我们
			startActivity(new Intent(CiMain.this, CiAbout.class));
			break;
		case R.id.toolbarbuttonthree://主界面标题，从右边进入界面的按钮
			slidingMenu.snapToScreen();
			break;
		case R.id.search://搜索问题界面的按钮
			startActivity(new Intent(CiMain.this, CiSearch.class));
			break;
		case R.id.toolbarbuttonthreemyanswer://从我的回答界面,从右边恢复主界面的按钮
			slidingMenu.snapToScreen();
			break;
		case R.id.myansweruserheadpicture:
			// Picking a new avatar needs external storage, since the image is written under
			// ApplicationEx.imagedirstr.
			if(ApplicationEx.hasExternalStorage()){
				doPickPhoto();
			}
			else{
				ApplicationEx.displayMsg(this, "请先插入sd卡");
			}
			break;
		case R.id.myanswereditnamebtn:
			Intent intent=new Intent(CiMain.this, CiBabyinfo.class);
			startActivityForResult(intent, 1001);
			break;
		case R.id.answerbarframe1:
			Intent intent1=new Intent(CiMain.this, CiSet.class);
			startActivityForResult(intent1, 1111);
			break;
		case R.id.myanswermyquestion:
			Intent intent2=new Intent(CiMain.this, CiMyquestioninterface.class);
			startActivityForResult(intent2, 1049);
			break;
		case R.id.myanswermyanswer:
			Intent intent3=new Intent(CiMain.this, CiMyanswerinterface.class);
			startActivityForResult(intent3, 1051);
			break;
		default:
			break;
		}
	}
	/**
	 * Item 0 opens the gallery with request 0 and item 1 the camera with request 1;
	 * onActivityResult tells the sources apart by these codes. If the avatar view has no drawable,
	 * no items are offered.
	 */
	private void doPickPhoto() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("设置").setItems(myansweruserheadpicture.getDrawable()==null?null:new String[] { "手机相册", "相机拍摄" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 1) {
							Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(getImageByCamera, 1);
						} 
						else if (item == 0) {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.setType("image/*");
							startActivityForResult(getImage, 0);
						} 
					}
				})
		        .create();
		alertDialog.show();
	}
	
    // 这是一个回调函数
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 178 && resultCode == RESULT_OK) {
			//更新模式
			Utility.askquestionbacknew(SelectedItem, settings, CiMain.this, hasChange, INSTANCE, handler, progressBar);
		}
		if (requestCode== 0) {
		if (resultCode == RESULT_OK) {
			try {
				                  //获取图像路径
				                 Uri originalUri = data.getData();
				                 //保存图像
				                 bitmap = Utility.getThumbnail(originalUri, this);
			} catch (Exception e) {
				 e.printStackTrace();
				 return;
			}
		}
	} else if (requestCode == 1 && resultCode == RESULT_OK) {
		bitmap = (Bitmap) data.getExtras().get("data");
	}
		// This block runs when the gallery (0) or camera (1) returns RESULT_OK, with the bitmap
		// that branch set.
		if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)) {
			// Same processing as the default avatar: scale to 114×114, round the corners, replace
			// head.jpg, show it, store a Base64 copy at quality 50 and write the file at quality
			// 60.
			bitmap= Utility.zoomBitmap(bitmap,114,114);
			bitmap=Utility.getRoundedCornerBitmap(bitmap, 16);
			File imagedir=new File(ApplicationEx.imagedirstr);
			if (!imagedir.exists()) {
				imagedir.mkdirs();
				
			}
			String fileName=ApplicationEx.imagedirstr+"/"+"head.jpg";//图像名字
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
				
			}
		myansweruserheadpicture.setImageBitmap(bitmap);
		saveImage(bitmap);
		try {
			FileOutputStream bos = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uploading runs off the UI thread because it is a network call; its reply is only
		// printed.
		new Thread(){
		public void run(){
		String str= Utility.uploadPicture("http://www.askapp.example/api/askAnswerAPI21/update_user_avatar.php",CiMain.this);
		System.out.println("str="+str);
		}
		}.start();
		}
	}
	/**
	 * The bitmap is stored as Base64 JPEG text at quality 50 under "image", which onCreate decodes
	 * on the next launch; commit writes synchronously.
	 */
	private void saveImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		//转换为base64字符串
		String image64=new String(Base64.encodeBase64(baos.toByteArray()));
		editor.putString("image", image64);
		editor.commit();
	}
	/**
	 * Row values are read back from the row's TextViews by id and passed as string extras to the
	 * details screen. This relies on the adapter's row layout containing all six ids.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//点击列表跳转事件
			TextView time=(TextView)view.findViewById(R.id.time);
			TextView avatar=(TextView)view.findViewById(R.id.avatar);
			TextView period=(TextView)view.findViewById(R.id.period);
			TextView question=(TextView)view.findViewById(R.id.question);
			TextView userid=(TextView)view.findViewById(R.id.userid);
			TextView questionid=(TextView)view.findViewById(R.id.questionid);
			Intent intent = new Intent(CiMain.this, CiDetailsOfQuestion.class);
			intent.putExtra("time", time.getText().toString());
			intent.putExtra("avatar", avatar.getText().toString());
			intent.putExtra("period", period.getText().toString());
			intent.putExtra("question", question.getText().toString());
			intent.putExtra("userid", userid.getText().toString());
			intent.putExtra("questionid", questionid.getText().toString());
			startActivity(intent);
	}
}
