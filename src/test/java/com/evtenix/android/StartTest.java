// Start, login, version update, side menu, quitting; from the app's start against stubs/server.
package com.evtenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.fragment.GrowthMarkFragment;
import com.evtenix.android.fragment.LoginFragment;
import com.evtenix.android.fragment.ParentLessonTypeFragment;
import com.evtenix.android.service.EvtenixService;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs before every test, so each test starts on a freshly reloaded store. startServer also
	 * clears any URL recorder an earlier test left in ResponseCache.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void startStartsTheServiceAndShowsTheLoginScreen() {
		// openLogin builds WelcomeActivity, idles two seconds of main-looper time, then builds the
		// ContainerActivity that the welcome screen started.
		ContainerActivity login = TestSupport.openLogin();
		assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
		assertTrue(login.findViewById(R.id.user_name).isShown());
		// The application's shadow records startService calls made during this test, so the first
		// one queued must be EvtenixService.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(EvtenixService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void teacherLogsInAndSeesTheClassFeed() {
		// The recorder is installed before login so that the CheckUser request is captured. It
		// sees every HttpURLConnection request, query included, through ResponseCache.get.
		List<String> urls = TestSupport.recordUrls();
		MainActivity main = TestSupport.login("teacher1", "123456");
		assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.contains("CheckUser.action")));
		assertFalse(urls.toString(), urls.stream().anyMatch(u -> u.contains("123456"))); // the password goes in the body
		// The seed's teacher1 is stored with userType "1", whereas parent1 gets "2" in the
		// auto-login test below.
		assertEquals("1", SharedPreferenceUtils.getString("userType"));
		assertEquals("王老师", SharedPreferenceUtils.getString("name"));
		// The feed fragment is looked up by its tag, the same tag the index-2 test below expects
		// to find hidden.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("GrowthMark") instanceof GrowthMarkFragment);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordToastsAndStays() {
		ContainerActivity login = TestSupport.openLogin();
		((EditText) login.findViewById(R.id.user_name)).setText("teacher1");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		login.findViewById(R.id.login).performClick();
		// The reply reaches the main looper only when waitUntil idles it, so the toast is awaited
		// rather than asserted at once.
		TestSupport.waitUntil(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// No activity started and the screen not finishing together mean the user stays on the
		// login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedPasswordAndAutoLoginLogInAtTheNextStart() {
		ContainerActivity login = TestSupport.openLogin();
		((CheckBox) login.findViewById(R.id.save_password)).setChecked(true);
		((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
		((EditText) login.findViewById(R.id.user_name)).setText("parent1");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Waiting for the next activity proves the first login finished and saved its settings
		// before the second start reads them.
		TestSupport.waitUntil(() -> shadowOf(login).getNextStartedActivity() != null);

		// A second openLogin runs WelcomeActivity afresh, like a new launch. The saved name fills
		// the field, and auto-login finishes the screen with no click.
		ContainerActivity again = TestSupport.openLogin();
		assertEquals("parent1", ((EditText) again.findViewById(R.id.user_name)).getText().toString());
		TestSupport.waitUntil(() -> again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", SharedPreferenceUtils.getString("userType"));
	}

	@Test
	public void newerServerVersionShowsTheUpdateDialogWhichDownloadsAndChecksTheApk() {
		// Setting the stub's latest version to 2 is what this test relies on for the update dialog
		// to appear after the login click.
		StubServer.setLatestVersion(2);
		ContainerActivity login = TestSupport.openLogin();
		((EditText) login.findViewById(R.id.user_name)).setText("teacher1");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// bt_textView is clicked to accept the update, and the progress view must show before any
		// reply has been processed.
		dialog.findViewById(R.id.bt_textView).performClick();
		assertTrue(dialog.findViewById(R.id.progress_view).isShown());
		// the seed's apk is a placeholder whose signature is not the app's: it is not installed
		TestSupport.waitUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// Failure closes the dialog and starts no installer or other activity from the login
		// screen.
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void failingUpdateDownloadClosesTheDialogAndToasts() {
		// The canned version reply points the download at port 1 on the local host, where the
		// connection is expected to fail.
		StubServer.answer("user/checkVersionUpdate.action", "{\"download_link\":\"http://127.0.0.1:1/Evtenix.apk\"}");
		ContainerActivity login = TestSupport.openLogin();
		// No account is typed, yet the update dialog is still awaited after this click.
		login.findViewById(R.id.login).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_textView).performClick();
		TestSupport.waitUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuButtonOpensTheMenuAndARowSwapsTheFrontFragment() {
		MainActivity main = TestSupport.login("teacher1", "123456");
		// The side menu's left frame starts hidden, and fl_menu_btn opens it.
		assertFalse(main.findViewById(R.id.left_frame).isShown());
		main.findViewById(R.id.fl_menu_btn).performClick();
		assertTrue(main.findViewById(R.id.left_frame).isShown());
		main.findViewById(R.id.parents_class_main_rl).performClick();
		// Idling runs the posted fragment transaction before the center frame is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof ParentLessonTypeFragment);
		assertFalse(main.findViewById(R.id.left_frame).isShown());
	}

	@Test
	public void indexTwoOpensTheHomePageWithTheFeedHidden() {
		MainActivity feed = TestSupport.login("teacher1", "123456");
		// Extra index 2 on a second MainActivity selects the home page. The MainActivity from
		// login serves only as the intent's context.
		Intent home = new Intent(feed, MainActivity.class).putExtra("index", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Both fragments are added: GrowthMark is kept but hidden, and HomeSterile is the visible
		// one.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("GrowthMark").isHidden());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeSterile").isVisible());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishesTheActivities() {
		MainActivity main = TestSupport.login("teacher1", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown is called directly, with no dispatch. The first back only toasts. The second
		// comes at the same paused clock time, so it falls inside the two-second window and
		// finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次 退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		// Quitting stores "close" under ifopen in shared preferences.
		assertEquals("close", SharedPreferenceUtils.getString("ifopen"));
	}
}
