/*
 * Every test logs in through TestSupport, opens 设置 from the main screen's side-menu row, and then
 * drives one settings screen, checking the result in three places: the toasts, the values kept by
 * SharedPreferenceUtils, and the StubServer store. Screens that a click opens are never launched
 * by Robolectric itself, so each test rebuilds them with Screens.follow or
 * Robolectric.buildActivity from the intent the clicking activity recorded. Calls must come in
 * that order: click first, then follow, because follow reads the last started intent. Replies from
 * the server come back asynchronously, so checks that depend on them wait with
 * TestSupport.waitUntil.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.CJPhotoActivity;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** The settings page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		// JUnit runs this before each @Test method, so no test depends on another having called
		// TestSupport.startServer first.
		TestSupport.startServer();
	}

	/** From the app's start: logs in, opens 设置 from the side menu. */
	private static MainActivity openSettings(String username, String password) {
		MainActivity main = TestSupport.login(username, password);
		// The side-menu row only starts showing the settings page; its views are not yet in main's
		// tree when performClick returns.
		main.findViewById(R.id.setting__main_rl).performClick();
		// Every test later calls main.findViewById for settings views such as bind_tel and
		// pic2_LinearLayout, so the helper must not return until bind_tel exists.
		TestSupport.waitUntil(() -> main.findViewById(R.id.bind_tel) != null);
		return main;
	}

	@Test
	public void settingsPageShowsTheAccountPicturesAndTheBoundMobile() {
		MainActivity main = openSettings("parent1", "123456");
		TextView tel = (TextView) main.findViewById(R.id.bind_tel);
		// The mobile number is filled in after a reply, so the comparison waits for non-empty text
		// rather than reading the empty field.
		TestSupport.waitUntil(() -> tel.getText().length() > 0);
		assertEquals("13900000021", tel.getText().toString());
		assertEquals("头像(小明爸爸)", ((TextView) main.findViewById(R.id.name1)).getText().toString());
		assertEquals("宝贝(小明)", ((TextView) main.findViewById(R.id.name2)).getText().toString());
		// The child row is shown for this parent account; for a teacher account the same row is
		// GONE, as checked in the password test.
		assertEquals(View.VISIBLE, main.findViewById(R.id.pic2_LinearLayout).getVisibility());
	}

	@Test
	public void avatarUploadChangesTheStoredPictureAndTheServers() {
		MainActivity main = openSettings("parent1", "123456");
		String before = SharedPreferenceUtils.getString("pic_head1");
		main.findViewById(R.id.pic1_LinearLayout).performClick();
		// The click only records the start intent on main, so the photo activity is built by hand
		// from that intent.
		CJPhotoActivity photo = Robolectric.buildActivity(CJPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// CJPhotoActivity asks the gallery for a picture with startActivityForResult; this pending
		// request is the intent whose result the test supplies.
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery's answer: the cropped picture as the "data" bitmap
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// The activity finishes only after the upload round-trip, so waiting for isFinishing is
		// what makes the preference check below meaningful.
		TestSupport.waitUntil(photo::isFinishing);
		String after = SharedPreferenceUtils.getString("pic_head1");
		assertNotEquals(before, after);
		// The preference must hold the absolute URL that StubServer.url builds from person 21's
		// stored relative pic path, so the app stored the server's answer rather than a local
		// file.
		assertEquals(StubServer.url(StubServer.store().person("21").pic), after);

		main.findViewById(R.id.pic2_LinearLayout).performClick();
		CJPhotoActivity child = Robolectric.buildActivity(CJPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// A RESULT_OK answer whose intent has no "data" bitmap makes the activity toast 获取图片失败 and
		// finish at once, with no wait needed.
		shadowOf(child).receiveResult(shadowOf(child).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		assertTrue(child.isFinishing());

		main.findViewById(R.id.pic1_LinearLayout).performClick();
		CJPhotoActivity cancelled = Robolectric.buildActivity(CJPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// A cancelled pick with a null intent must just close the activity, with no toast checked.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		// From here until StubServer.reset, UploadUserPic.servlet answers 500, so the next
		// otherwise valid upload has to take the failure path.
		StubServer.answer("UploadUserPic.servlet", null);
		main.findViewById(R.id.pic1_LinearLayout).performClick();
		CJPhotoActivity failed = Robolectric.buildActivity(CJPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// The failure toast comes after the failed request returns, so the test waits for it
		// before checking that the activity closed.
		TestSupport.waitUntil(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(failed.isFinishing());
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheNextLoginTakesTheNewOne() {
		MainActivity main = openSettings("teacher2", "123456");
		// The teacher2 account has no child, so the second picture row is GONE, unlike parent1's.
		assertEquals(View.GONE, main.findViewById(R.id.pic2_LinearLayout).getVisibility()); // a 教师 has no child row
		main.findViewById(R.id.reset_psd_rl).performClick();
		// Builds the password screen from the intent that the reset_psd_rl click started on main.
		ContainerActivity reset = Screens.follow(main);
		((EditText) reset.findViewById(R.id.old_psd)).setText("111111");
		((EditText) reset.findViewById(R.id.new_psd)).setText("654321");
		((EditText) reset.findViewById(R.id.new_psd_perform)).setText("654321");
		// The old password 111111 does not match the 123456 used to log in, so the check fails
		// locally with a toast and nothing is sent.
		reset.findViewById(R.id.perform).performClick();
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.old_psd)).setText("123456");
		((EditText) reset.findViewById(R.id.new_psd_perform)).setText("65432");
		reset.findViewById(R.id.perform).performClick();
		assertEquals("确认密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.new_psd_perform)).setText("654321");
		// Only URLs requested after this call are recorded, so the list holds just the successful
		// change below.
		List<String> urls = TestSupport.recordUrls();
		reset.findViewById(R.id.perform).performClick();
		TestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.contains("UpdatePassWord.action")));
		// The new password must not appear in any request URL; the change still reaches
		// UpdatePassWord.action, so it has to travel in the request body.
		assertFalse(urls.toString(), urls.stream().anyMatch(u -> u.contains("654321"))); // the password goes in the body
		// a second change takes the new password as the old one, and a saved password becomes the new one
		SharedPreferenceUtils.setBoolean("savePassword", true);
		((EditText) reset.findViewById(R.id.old_psd)).setText("654321");
		((EditText) reset.findViewById(R.id.new_psd)).setText("111111");
		((EditText) reset.findViewById(R.id.new_psd_perform)).setText("111111");
		reset.findViewById(R.id.perform).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The saved password is written after the reply, so the test waits for it rather than
		// reading it at once.
		TestSupport.waitUntil(() -> "111111".equals(SharedPreferenceUtils.getString("passWord")));
		// The server's copy changed too, so a fresh login with the new password is expected to
		// succeed.
		assertEquals("111111", StubServer.store().account("teacher2").password);
		assertNotNull(TestSupport.login("teacher2", "111111"));
	}

	@Test
	public void logoutClearsTheKeysAndShowsTheLoginScreen() {
		MainActivity main = openSettings("parent1", "123456");
		main.findViewById(R.id.exit).performClick();
		// Runs the work that the exit click posted to the main thread before the preferences, the
		// broadcasts and the started activity are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		for (String key : new String[] {"name", "childId", "schoolId", "pRight", "userType", "userId", "classId"}) {
			// Each identity key must read back as the empty string after logout; the key name is
			// the assertion message, so a failure names the key that was left behind.
			assertEquals(key, "", SharedPreferenceUtils.getString(key));
		}
		assertFalse(SharedPreferenceUtils.getBoolean("autoLogin"));
		assertTrue(main.isFinishing());
		boolean unbound = false;
		// Logout must send a broadcast whose "method" extra is method_unbind, the same form
		// PushManager.unbind sends; any one such intent among all the broadcasts is enough.
		for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) unbound |= "method_unbind".equals(i.getStringExtra("method"));
		assertTrue(unbound);
		ContainerActivity login = Screens.follow(main);
		// The activity started on logout must be a ContainerActivity whose fragment_container
		// holds a LoginFragment.
		assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
	}

	@Test
	public void qualityFlagsPersist() {
		MainActivity main = openSettings("teacher1", "123456");
		main.findViewById(R.id.setting_pic_qulity_rl).performClick();
		ContainerActivity set = Screens.follow(main);
		// On a fresh account state, normal upload quality is the one marked.
		assertEquals(View.VISIBLE, set.findViewById(R.id.upload_normal_iv).getVisibility());
		set.findViewById(R.id.upload_high_rl).performClick();
		set.findViewById(R.id.download_high_rl).performClick();
		// Within each pair the last click wins: upload ends on high, download ends on normal after
		// the high click.
		set.findViewById(R.id.download_normal_rl).performClick();
		assertTrue(SharedPreferenceUtils.getBoolean("setting_upload_pic_flag"));

		// Opening the screen a second time builds a new ContainerActivity, so the marks it shows
		// must come from the stored flags and not from the first screen's views.
		main.findViewById(R.id.setting_pic_qulity_rl).performClick();
		ContainerActivity again = Screens.follow(main);
		assertEquals(View.VISIBLE, again.findViewById(R.id.upload_high_iv).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.upload_normal_iv).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.download_high_iv).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.download_normal_iv).getVisibility());
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackNeedsBothFieldsThenReachesTheServer() {
		MainActivity main = openSettings("teacher1", "123456");
		main.findViewById(R.id.about_rl).performClick();
		ContainerActivity about = Screens.follow(main);
		// Screens.text searches only visible views, so this also checks that the version line is
		// shown, not just present.
		assertNotNull(Screens.text(Screens.root(about), "Android版本1.0版"));
		about.findViewById(R.id.feed_back).performClick();
		ContainerActivity feedBack = Screens.follow(about);

		// With both fields empty the content check fires first; the contact check is reached only
		// once content is filled.
		feedBack.findViewById(R.id.submit).performClick();
		assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedBack.findViewById(R.id.advice_content)).setText("希望多拍些照片");
		feedBack.findViewById(R.id.submit).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedBack.findViewById(R.id.contact_method)).setText("13900000021");
		feedBack.findViewById(R.id.submit).performClick();
		// The success toast follows the server reply, so the test waits for it before reading the
		// store.
		TestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first stored advice must be the one just sent, with both fields stored as typed.
		Store.Advice a = StubServer.store().advices.get(0);
		assertEquals("希望多拍些照片", a.advise);
		assertEquals("13900000021", a.contact);
	}
}
