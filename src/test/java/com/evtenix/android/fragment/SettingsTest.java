package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** J27-J32: the settings page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void qualityFlagsPersist() {
		ContainerActivity set = Screens.open(SettingPicSetFragment.class, null);
		assertEquals(View.VISIBLE, set.findViewById(R.id.upload_normal_iv).getVisibility());
		set.findViewById(R.id.upload_high_rl).performClick();
		set.findViewById(R.id.download_high_rl).performClick();
		set.findViewById(R.id.download_normal_rl).performClick();
		assertTrue(SharedPreferenceUtils.getBoolean("setting_upload_pic_flag"));

		ContainerActivity again = Screens.open(SettingPicSetFragment.class, null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.upload_high_iv).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.upload_normal_iv).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.download_high_iv).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.download_normal_iv).getVisibility());
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackNeedsBothFieldsThenReachesTheServer() {
		ContainerActivity about = Screens.open(SettingAboutFragment.class, null);
		assertNotNull(Screens.text(Screens.root(about), "Android版本1.0版"));
		about.findViewById(R.id.feed_back).performClick();
		ContainerActivity feedBack = Screens.follow(about);

		feedBack.findViewById(R.id.submit).performClick();
		assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedBack.findViewById(R.id.advice_content)).setText("希望多拍些照片");
		feedBack.findViewById(R.id.submit).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedBack.findViewById(R.id.contact_method)).setText("13900000021");
		feedBack.findViewById(R.id.submit).performClick();
		TestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Store.Advice a = StubServer.store().advices.get(0);
		assertEquals("希望多拍些照片", a.advise);
		assertEquals("13900000021", a.contact);
	}
}
