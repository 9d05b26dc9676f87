/*
 * Application subclass that builds one shared HttpClient when the process starts and shuts its
 * connection manager down in onTerminate, keeping it in a static field that static callers read
 * through getHttpClient. It also holds the server endpoint constants, the storage directory path
 * and the ordered key arrays, plus static helpers for checking storage and network state,
 * prompting the user to open wireless settings, showing a short toast and forming a device
 * identifier.
 */
package com.ci123.cidroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.net.ProxySelector;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ApplicationEx extends Application {
	public static final String TAG = "ApplicationEx";
	
	/**
	 * Null until onCreate runs; every caller of getHttpClient shares this one instance.
	 */
	public static HttpClient httpClient;
	/**
	 * All endpoints share one base path, so a change to the API path or host must be made to each
	 * constant.
	 */
	public static final String REGISTER_URL="http://www.qa-service.example/api/askAnswerAPI21/get_user_id.php";
	public static final String HOME_URL="http://www.qa-service.example/api/askAnswerAPI21/main_page.php";
	public static final String RECOMMEND_URL="http://www.qa-service.example/api/askAnswerAPI21/get_recommend.php";
	public static final String ASKQUESTION_URL="http://www.qa-service.example/api/askAnswerAPI21/ask_question.php";
	public static final String MYQUESTION_URL="http://www.qa-service.example/api/askAnswerAPI21/questions_of_particular_user.php";	
	public static final String ANSWERQUESTION_URL="http://www.qa-service.example/api/askAnswerAPI21/answer_question.php";
	public static final String SINGLEQUESTION_URL="http://www.qa-service.example/api/askAnswerAPI21/get_single_question.php";
	public static final String ANSWER_NUMBER="http://www.qa-service.example/api/askAnswerAPI21/answer_number_of_question.php";
	public static final String SEARCH_URL="http://www.qa-service.example/api/askAnswerAPI21/search_result.php";
	public static final String HEAD_URL="http://www.qa-service.example/api/askAnswerAPI21/update_user_avatar.php";
	public static final String UPDATEUSERINFO_URL="http://www.qa-service.example/api/askAnswerAPI21/update_user_information.php";
	

	public static final String APP_Date="2012-10-19";
	/**
	 * Computed once, when the class is first loaded, from the external storage root at that
	 * moment.
	 */
	public static final String imagedirstr= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ci123/babyaskanswer/images";
	public static final String NONETWORK="无网络连接";
	/**
	 * Key names in a fixed order; MYQUESTION_LIST and SEARCH_LIST hold the same keys in the same
	 * order, but that order differs from HOME_LIST, so code that pairs keys by index must use the
	 * matching array.
	 */
	public static final String [] HOME_LIST = { "questionid" , "authorid" ,"author", "avatar" , "title" ,"description","time", "answernumber","toBirthday" };
	public static final String [] MYQUESTION_LIST = { "title" , "time" , "answernumber" ,"avatar","questionid" ,"authorid" , "author" ,"description" ,"toBirthday" };
	public static final String [] SEARCH_LIST = { "title" , "time" , "answernumber" ,"avatar","questionid" ,"authorid" , "author" ,"description" ,"toBirthday" };
	public static final String [] DETAILS_LIST = { "id", "questionid" , "author" , "avatar" ,"description" , "time"};
	@Override
	public void onCreate() {
		super.onCreate();
		// Built here, before any activity starts, so static users of getHttpClient find it ready.
		httpClient = createHttpClient();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Shutting down the connection manager releases pooled connections held by the shared
		// client.
		shutdownHttpClient();
	}
	
	public static boolean hasExternalStorage() { 
		// True only for MEDIA_MOUNTED, so read-only media (MEDIA_MOUNTED_READ_ONLY) returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
		} 
	
	//判断网络
		public static Boolean isNetworkConnected(Context context) {
			ConnectivityManager connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no active network, which the null
			// check turns into false.
			NetworkInfo info = connect.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
			return false;
		}

	//未连接网络弹出网络设置网
	public static void OpenNetSet(final Context context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		// The context must be able to host a dialog window, such as an Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示").setMessage("是否打开网络连接?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						// Opens the system wireless settings; the negative button has a null
						// listener, so it only dismisses the dialog.
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	public static HttpClient createHttpClient() {
		Log.d(TAG, "createHttpClient");
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		// With Expect: 100-continue, a request carrying a body first waits for the server's
		// interim response before sending that body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		// SSL setup
		SchemeRegistry schReg = new SchemeRegistry();
		// Maps each URL scheme to its socket factory and default port: 80 for http, 443 for https.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// Create raw http client
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		DefaultHttpClient client = new DefaultHttpClient(conMgr, params);
		// Requests go through the system's proxy setting (http.proxyHost and http.proxyPort).
		client.setRoutePlanner(new ProxySelectorRoutePlanner(schReg, ProxySelector.getDefault()));
		return client;
	}

	public static HttpClient getHttpClient() {
		return httpClient;
	}

	private void shutdownHttpClient() {
		// Both checks allow this to run when onCreate never set the client or it has no manager.
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static void displayMsg(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// If getDeviceId returns null, string concatenation yields the prefix followed by the text
		// "null".
		return "android"+telephonyManager.getDeviceId();
	}
		
}
