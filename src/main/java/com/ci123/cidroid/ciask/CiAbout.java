/*
 * Shows the about screen: a back button sized from the toolbar, a link to the feedback screen and
 * an update check. The update button builds a query URL from the installed versionCode, which
 * onResume reads into pi. If the network is up, it runs CheckUpdateTask. That task calls Request
 * off the UI thread and leaves the response body in the shared field str. onPostExecute reads str:
 * an empty body means the request failed, "0" means the app is current, and any other body is
 * opened as a download address. onActivityResult runs the check again when request code 1 comes
 * back with RESULT_OK.
 */
package com.ci123.cidroid.ciask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BaseActivity;
import com.ci123.cidroid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class CiAbout extends BaseActivity {
	RelativeLayout toolbarabout, linearbottom_buttoninfo, linearbottom_buttoninfo2;
	RelativeLayout.LayoutParams params;
	boolean hasMeasured;
	Button goback;
	String str = "";
	String path;
	PackageInfo pi = null;
	PackageManager pm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		toolbarabout = (RelativeLayout) findViewById(R.id.toolbarabout);
		linearbottom_buttoninfo = (RelativeLayout) findViewById(R.id.linearbottom_buttoninfo);
		linearbottom_buttoninfo2 = (RelativeLayout) findViewById(R.id.linearbottom_buttoninfo2);
		goback = (Button) findViewById(R.id.goback);
		params = (RelativeLayout.LayoutParams) goback.getLayoutParams();
		ViewTreeObserver vto = toolbarabout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The pre-draw listener runs before every frame, so hasMeasured limits the resize
				// to the first draw, when the toolbar's measured height is known. For example, a
				// 50 px toolbar gives a 50 x 60 px back button. Returning true lets each draw go
				// ahead.
				if (!hasMeasured) {
					int height = toolbarabout.getMeasuredHeight();
					hasMeasured = true;
					params.height = height;
					params.width = (int) (height * 1.2);
					goback.setLayoutParams(params);
				}
				return true;
			}

		});
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linearbottom_buttoninfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CiAbout.this,CiFeedback.class));
			}
		});

		linearbottom_buttoninfo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is built at click time from the pi that onResume read. The background
				// task reads this field later, so it must be set before AccessNet runs.
				path = "http://203.0.113.10/mobile/android_askandanswer/update.php?version="
						+ pi.versionCode;
				if (ApplicationEx.isNetworkConnected(CiAbout.this)) {
					AccessNet();
				} else {
					Toast.makeText(CiAbout.this, "网络异常,请先设置您的网络", Toast.LENGTH_SHORT).show();
					ApplicationEx.OpenNetSet(CiAbout.this);
				}

			}
		});

	}

	public void onResume() {
		super.onResume();
		pm = getPackageManager();
		try {
			// Flags of 0 are enough because only versionCode is used. If the lookup throws, pi
			// keeps whatever value it held before.
			pi = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 together with RESULT_OK starts a new check; any other result is
		// ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			AccessNet();
		}

	}

	/**
	 * Performs a blocking GET, so it must run off the UI thread. Only HTTP 200 is accepted; any
	 * other status, or a null response, throws IOException, and CheckUpdateTask turns that into an
	 * empty str. The body is read line by line with the default charset and joined without
	 * separators, so "a\nb" comes back as "ab".
	 */
	public static String Request(String Httpurl, Context con) throws Exception {
		InputStream is = null;
		StringBuilder Result = new StringBuilder();
		HttpGet http_request = new HttpGet(Httpurl);
		HttpClient httpclient = ApplicationEx.createHttpClient();
		HttpResponse http_response = httpclient.execute(http_request);
		if (http_response != null) {
			if (http_response.getStatusLine().getStatusCode() == 200) {
				is = http_response.getEntity().getContent();
			} else {
				throw new IOException("status " + http_response.getStatusLine().getStatusCode());
			}
		} else {
			throw new IOException("no response");
		}

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				Result.append(line);

			}
		} finally {
			// Closing the reader also closes the entity's content stream, even if readLine throws.
			br.close();
		}
		return Result.toString();
	}

	public void AccessNet() {
		Toast.makeText(this, "检测新版本,请稍后", Toast.LENGTH_SHORT).show();
		new CheckUpdateTask().execute("");
	};

	/**
	 * Passes its result through the activity field str instead of the AsyncTask result type.
	 * doInBackground writes str on a worker thread and onPostExecute reads it on the UI thread.
	 * Any exception sets str to "", so the user sees the error dialog instead of a stale answer.
	 */
	class CheckUpdateTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				str = Request(path, CiAbout.this);
			} catch (Exception e) {
				e.printStackTrace();
				str = "";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The empty check must come first, because a failed request also produces "". Every
			// body other than "" or "0" counts as an available update.
			if ("".equals(str)) {
				new AlertDialog.Builder(CiAbout.this).setTitle("提示").setMessage("Sorry,您的网络请求出错啦！")
						.setPositiveButton("确定", null).create().show();
			} else if ("0".equals(str)) {
				new AlertDialog.Builder(CiAbout.this).setTitle("软件升级")
						.setMessage("当前版本已是最新版本,无需更新。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();

			} else {

				new AlertDialog.Builder(CiAbout.this).setTitle("软件升级").setMessage("有最新版本,是否要更新?")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// the server response is the download address
								Intent i = new Intent(Intent.ACTION_VIEW);
								// The whole trimmed-less body is parsed as a URI, so a "1" or any
								// other non-URI reply would still be handed to ACTION_VIEW.
								i.setData(Uri.parse(str));
								startActivity(i);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							// Cancel does nothing beyond the dialog closing by default.
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
			}
		}
	}

}
