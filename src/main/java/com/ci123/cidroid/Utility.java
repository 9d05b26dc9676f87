/*
 * Gathers the screens' plumbing. SendPost is the one path to the server, and AnalyticalJSON and
 * AnalyticalQuestionJSON turn its replies into rows of string maps. doClick runs both on a new
 * thread and hands the rows to CiMain's handler. The user's stage lives in the "ciask" preferences
 * as categoryofset plus a due date or a birthday; countPeriod turns it into the toBirthday number
 * sent with requests, and doPeriod turns such a number back into a label. The bitmap helpers
 * decode, scale and round head pictures.
 */
package com.ci123.cidroid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ci123.cidroid.ciask.CiMain;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the screens: requests to the Q&A API and their replies, the user's stage,
 * CiMain's list loading and the head-picture bitmaps.
 */
public class Utility {
	/** Width of CiMain's left menu; CiMain writes it, its dispatchTouchEvent reads it. */
	public static int leftslideWidth;
	/** Longest side a picked head picture is sampled down to, about twice its 114 px size. */
	private static final int HEAD_SIZE = 228;

	/**
	 * POSTs the params form-encoded in UTF-8 with the one shared client and returns the reply
	 * body, or null when the request fails.
	 */
	public static String SendPost(HashMap<String, String> params, String url, Context context) {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Each map entry becomes one form field, in the map's iteration order, which HashMap
		// leaves unspecified.
		for (Map.Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = ApplicationEx.getHttpClient().execute(post);
			// The body is read before the status is checked, so the response entity is consumed
			// whatever the status; a non-200 reply still gives null.
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			return response.getStatusLine().getStatusCode() == 200 ? body : null;
		} catch (IOException e) {
			e.printStackTrace();
			// Aborting releases the shared client's connection after a failure partway through.
			post.abort();
			return null;
		}
	}

	/** A JSON array of objects as rows holding the given keys; null when json is no array. */
	public static ArrayList<HashMap<String, String>> AnalyticalJSON(String json, String[] keys) {
		// A null reply, as SendPost gives on failure, maps to null rather than to an exception.
		if (json == null) {
			return null;
		}
		try {
			return rows(new JSONArray(json), keys);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The answers of a get_single_question reply as rows holding the given keys; null likewise. */
	public static ArrayList<HashMap<String, String>> AnalyticalQuestionJSON(String json, String[] keys) {
		if (json == null) {
			return null;
		}
		try {
			return rows(new JSONObject(json).getJSONArray("answers"), keys);
		} catch (JSONException e) {
			return null;
		}
	}

	private static ArrayList<HashMap<String, String>> rows(JSONArray array, String[] keys) throws JSONException {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			// An element that is not an object throws, so the caller gets null for the whole
			// reply, not a partial list.
			JSONObject object = array.getJSONObject(i);
			HashMap<String, String> row = new HashMap<String, String>();
			for (String key : keys) {
				// optString gives an empty string for a missing key, so every row holds all the
				// keys; keys {"title"} on [{"title":"a","x":1}] give [{title=a}].
				row.put(key, object.optString(key));
			}
			rows.add(row);
		}
		return rows;
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking to 0..255 makes a byte of -1 print as ff rather than a sign-extended
				// ffffffff, so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so callers need no try.
			throw new RuntimeException(e);
		}
	}

	public static int GetScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * The user's toBirthday for requests, by the rules CiAskquestion sends: preparing -500,
	 * pregnant the days from the due date to today, has a baby the days since the birthday,
	 * other -1000.
	 */
	public static String countPeriod(SharedPreferences settings) {
		// A missing categoryofset reads as 0 and, like any value other than 1 to 3, gives -1000.
		int categoryofset = settings.getInt("categoryofset", 0);
		if (categoryofset == 1) {
			return "-500";
		} else if (categoryofset == 2) {
			// A due date 40 days ahead gives -40, which doPeriod shows as week (280 - 40) / 7 =
			// 34.
			return String.valueOf(daysSince(settings.getString("due", "")));
		} else if (categoryofset == 3) {
			return String.valueOf(daysSince(settings.getString("babybirthday", "")));
		}
		return "-1000";
	}

	/** Whole days from a yyyy-MM-dd date to today, negative while it is still to come. */
	private static int daysSince(String date) {
		// Today is cut back to local midnight, so its difference from a parsed date, also at
		// midnight, is a whole number of days.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		try {
			long day = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
			// A birthday 400 days back gives 400; the int cast truncates toward zero.
			return (int) ((today.getTimeInMillis() - day) / (24 * 3600 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
			// An empty or unparsable date, such as the "" default for a missing key, counts as 0
			// days.
			return 0;
		}
	}

	/** The stage a question row shows for its asker's toBirthday. */
	public static String doPeriod(int toBirthday) {
		// The two fixed codes are tested before the ranges; both lie below -280 and would
		// otherwise get an empty label.
		if (toBirthday == -500) {
			return "备孕中";
		} else if (toBirthday == -1000) {
			return "其他";
		} else if (toBirthday >= -280 && toBirthday <= 0) {
			// Weeks of a 280-day pregnancy: toBirthday -140 gives 140 / 7 = 20 weeks, and 0 gives
			// 40.
			return "怀孕" + (280 + toBirthday) / 7 + "周";
		} else if (toBirthday > 0) {
			return "宝宝" + babyAge(toBirthday);
		}
		// Values below -280, other than the two codes, get no label.
		return "";
	}

	private static String babyAge(int days) {
		if (days < 30) {
			return days + "天";
		} else if (days < 365) {
			return days / 30 + "个月";
		}
		// Years count as 365 days and months as 30: 400 days gives 1 year and 35 / 30 = 1 month,
		// while 730 days gives 2 years with the month part left out.
		int months = days % 365 / 30;
		return days / 365 + "岁" + (months > 0 ? months + "个月" : "");
	}

	/**
	 * Loads page 1 of CiMain's menu entry (1 home, 3 preparing to 8 other) into its list through
	 * the handler, and points CiMain's paging at that list.
	 */
	public static void doClick(int SelectedItem, ListView list, SharedPreferences settings, final Context context,
			boolean hasChange, CiMain INSTANCE, final Handler handler, ProgressBar progressBar) {
		// Without a network the user gets a message and the network settings, and the handler is
		// never called.
		if (!ApplicationEx.isNetworkConnected(context)) {
			ApplicationEx.displayMsg(INSTANCE, "网络异常,请先设置您的网络");
			ApplicationEx.OpenNetSet(context);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		if (list != null) {
			list.setVisibility(View.INVISIBLE);
		}
		// The stage is recomputed only when the caller says the settings changed; otherwise the
		// toBirthday kept on CiMain from an earlier call is reused.
		if (hasChange) {
			INSTANCE.ValueOfToBirthday = countPeriod(settings);
		}
		final HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("userid", ApplicationEx.getIMEI(context));
		hashmap.put("page", "1");
		hashmap.put("toBirthday", INSTANCE.ValueOfToBirthday);
		if (SelectedItem != 1) {
			// the entries 3 to 8 are the periods 1 to 6 that CiAskquestion sends
			hashmap.put("period", String.valueOf(SelectedItem - 2));
		}
		// Stores the url and this very map, page 1 included, on CiMain; the thread below reads the
		// same map object.
		INSTANCE.CURRENT_URL = ApplicationEx.HOME_URL;
		INSTANCE.hashmap = hashmap;
		new Thread() {
			public void run() {
				// Runs on its own thread because SendPost blocks until the reply comes.
				ArrayList<HashMap<String, String>> rows = AnalyticalJSON(
						SendPost(hashmap, ApplicationEx.HOME_URL, context), ApplicationEx.HOME_LIST);
				Message msg = handler.obtainMessage();
				// A failed request or an unparsable reply arrives as an empty list, never null, so
				// the handler can always cast and iterate msg.obj.
				msg.obj = rows == null ? new ArrayList<HashMap<String, String>>() : rows;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Reloads the list CiMain shows after a question was asked, so that it appears. */
	public static void askquestionbacknew(int SelectedItem, SharedPreferences settings, Context context,
			boolean hasChange, CiMain INSTANCE, Handler handler, ProgressBar progressBar) {
		// A null list means no list view is hidden during the reload.
		doClick(SelectedItem, null, settings, context, hasChange, INSTANCE, handler, progressBar);
	}

	/** Sends the nickname and stage to the server. */
	public static void UpdateUserInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences("ciask", Context.MODE_PRIVATE);
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("userid", ApplicationEx.getIMEI(context));
		hashmap.put("nickname", settings.getString("Usernames", ""));
		hashmap.put("toBirthday", countPeriod(settings));
		// Blocks until the server answers and drops the reply, whether it failed or not.
		SendPost(hashmap, ApplicationEx.UPDATEUSERINFO_URL, context);
	}

	/** Uploads the head picture kept under "image" and returns the reply. */
	public static String uploadPicture(String url, Context context) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("userid", ApplicationEx.getIMEI(context));
		// The picture travels as the string stored under "image" in the "ciask" preferences, or as
		// an empty string when none is stored.
		hashmap.put("image", context.getSharedPreferences("ciask", Context.MODE_PRIVATE).getString("image", ""));
		return SendPost(hashmap, url, context);
	}

	/** Shows the baby's sex (0 boy, 1 girl) and age from its yyyy-MM-dd birthday. */
	public static void JudgemtBabyInfo(int babysex, TextView textView, Context context, String babybirths,
			ImageView imageView) {
		// The age goes through daysSince and babyAge, so a birthday 45 days back shows 1 month;
		// any babysex other than 0 shows as a girl.
		textView.setText((babysex == 0 ? "男宝宝" : "女宝宝") + babyAge(daysSince(babybirths)));
		// The same drawable is set whatever the sex.
		imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.myanswer_baby_boyorgirl));
	}

	/** A picked picture, sampled down to about head-picture size as it is decoded. */
	public static Bitmap getThumbnail(Uri uri, Context context) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		// The first pass decodes only the bounds, filling outWidth and outHeight without
		// allocating pixels; that stream is then spent, so it is opened again for the real decode.
		BitmapFactory.decodeStream(input, null, bounds);
		input.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A 1000 x 800 picture gives 1000 / 228 = 4. Pictures up to 455 px, or bounds of -1 after
		// a failed first pass, give 1, that is, no sampling.
		options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / HEAD_SIZE);
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		// Scales to exactly w x h with filtering, whatever the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** The bitmap with rounded corners; null for null. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives the output an alpha channel, which the cut-off corners need in order to
		// be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as an opaque mask, and SRC_IN then keeps the
		// picture's pixels only where the mask is, so the order of the two draws matters.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Only a BitmapDrawable works here; any other drawable throws ClassCastException.
		return ((BitmapDrawable) drawable).getBitmap();
	}
}
