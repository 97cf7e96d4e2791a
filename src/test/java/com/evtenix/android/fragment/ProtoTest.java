package com.evtenix.android.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProtoTest {
	@Test
	public void teacherDetail() {
		TestSupport.startServer();
		SharedPreferenceUtils.setString("schoolId", "1");
		SharedPreferenceUtils.setString("classId", "2");
		ContactsBean.ContactSubBean bean = new ContactsBean().new ContactSubBean();
		bean.userId = "2"; bean.name = "王老师"; bean.userType = "1";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle b = new Bundle();
		b.putSerializable("bean", bean);
		ContainerActivity.startFragment(from, TeacherDetailFragment.class, b);
		ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		final TextView tel = (TextView) c.findViewById(R.id.tel_no);
		TestSupport.waitUntil(() -> tel.getText().toString().contains("13800000002"));
		tel.performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void album() {
		TestSupport.startServer();
		SharedPreferenceUtils.setString("classId", "2");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ContainerActivity.startFragment(from, PhotoViewFragment.class, null);
		ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) c.findViewById(R.id.photo_gridview);
		TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 60);
		grid.setSelection(59);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		System.out.println("LAST " + grid.getLastVisiblePosition() + " children " + grid.getChildCount() + " h " + grid.getHeight());
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, 0);
		TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 70);
		shadowOf(grid).performItemClick(65);
		Intent pager = shadowOf(c).getNextStartedActivity();
		assertEquals(65, pager.getIntExtra("position", -1));
		com.evtenix.android.activity.ViewPagerActivity v = Robolectric.buildActivity(com.evtenix.android.activity.ViewPagerActivity.class, pager).setup().get();
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) v.findViewById(R.id.view_pager);
		assertEquals(65, vp.getCurrentItem());
		assertEquals(70, vp.getAdapter().getCount());
	}

	@Test
	public void rollCall() {
		TestSupport.startServer();
		SharedPreferenceUtils.setString("classId", "2");
		SharedPreferenceUtils.setString("userType", "1");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle b = new Bundle();
		b.putBoolean("updateAttendance", true);
		ContainerActivity.startFragment(from, BookPersonAttendanceSelectFragment.class, b);
		ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		final android.widget.ListView list = (android.widget.ListView) c.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		System.out.println("children " + list.getChildCount());
		c.findViewById(R.id.right_view_parent).performClick();
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(2);
		c.findViewById(R.id.right_view_parent).performClick();
		Intent up = shadowOf(c).getNextStartedActivity();
		assertTrue(c.isFinishing());
		ContainerActivity u = Robolectric.buildActivity(ContainerActivity.class, up).setup().get();
		final android.widget.ListView rows = (android.widget.ListView) u.findViewById(R.id.list_view);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		System.out.println("rows " + rows.getChildCount());
		u.findViewById(R.id.right_view_parent).performClick();
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		rows.getChildAt(0).findViewById(R.id.radio_layout_4).performClick();
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		rows.getChildAt(0).findViewById(R.id.radio_layout_3).performClick();
		u.findViewById(R.id.right_view_parent).performClick();
		TestSupport.waitUntil(() -> u.isFinishing());
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
