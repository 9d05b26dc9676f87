package com.ci123.cidroid.ciask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The nickname, the head picture and the stage text of the user panel. */
public class UserPanelJobsTest extends JobTestBase {

	String me() {
		return ApplicationEx.getIMEI(RuntimeEnvironment.getApplication());
	}

	static String daysFromToday(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	@Test
	public void nicknameIsCheckedStoredShownAndSentToTheServer() throws Exception {
		stage(1);
		ActivityController<CiMain> controller = Robolectric.buildActivity(CiMain.class).setup();
		CiMain main = controller.get();
		main.findViewById(R.id.myanswereditnamebtn).performClick();
		CiBabyinfo info = start(CiBabyinfo.class, shadowOf(main).getNextStartedActivity());
		info.save.performClick();
		assertEquals("请输入昵称", toast());
		info.editbabyname.setText("小红");
		info.save.performClick();
		assertEquals("请输入正确的昵称", toast());
		info.editbabyname.setText("小红妈妈");
		info.save.performClick();
		assertTrue(info.isFinishing());

		controller.pause().resume();
		assertEquals("小红妈妈", main.usernametext.getText().toString());
		waitUntil(() -> {
			synchronized (server) {
				return "小红妈妈".equals(server.nicknames.get(me()));
			}
		});
	}

	@Test
	public void aDefaultHeadIsGivenFirstAndAPickedPictureIsScaledKeptAndUploaded() throws Exception {
		stage(1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CiMain main = start(CiMain.class);
		final String given = prefs().getString("image", "");
		assertFalse(given.isEmpty());
		assertTrue(new File(ApplicationEx.imagedirstr, "head.jpg").exists());
		waitUntil(() -> {
			synchronized (server) {
				return server.avatars.containsKey(me());
			}
		});

		main.findViewById(R.id.myansweruserheadpicture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "baby.png");
		Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		HttpConnectionParams.setSoTimeout(ApplicationEx.getHttpClient().getParams(), 5000);
		long before = System.currentTimeMillis();
		synchronized (server) { // an upload on the UI thread would wait here until it timed out
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		assertTrue(System.currentTimeMillis() - before < 5000);

		final String kept = prefs().getString("image", "");
		assertNotEquals(given, kept);
		assertEquals(114, ((BitmapDrawable) main.myansweruserheadpicture.getDrawable()).getBitmap().getWidth());
		waitUntil(() -> {
			synchronized (server) {
				return Arrays.equals(Base64.getDecoder().decode(kept), server.avatars.get(me()));
			}
		});

		Drawable shown = main.myansweruserheadpicture.getDrawable();
		main.findViewById(R.id.myanswereditnamebtn).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertSame(shown, main.myansweruserheadpicture.getDrawable());
	}

	@Test
	public void userPanelShowsTheWeeksOfPregnancyOrTheBabysSexAndAge() {
		stage(2);
		prefs().edit().putString("due", daysFromToday(100)).commit();
		assertEquals("怀孕25周5天", start(CiMain.class).myanswerbabyinformation.getText().toString());

		stage(3);
		prefs().edit().putString("babybirthday", daysFromToday(-400)).putInt("babysex", 1).commit();
		assertEquals("女宝宝1岁1个月", start(CiMain.class).myanswerbabyinformation.getText().toString());
	}
}
