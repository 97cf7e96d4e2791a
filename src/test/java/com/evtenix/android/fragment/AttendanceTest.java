/*
 * Exercises the attendance screens against the stub server that the @Before method starts. The
 * weekly summary lives in the main activity; the roll call is a selection screen and then an
 * upload screen, both in ContainerActivity. Helpers treat the first child of R.id.ll as the
 * visible week and find a date's row by its month-day label. A reload is forced by setting the
 * attendance_changed preference and then cycling pause and resume. Failure cases swap an
 * endpoint's reply through StubServer.answer: null for a failure, or a malformed or empty body.
 * StubServer.reset restores the normal replies.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Weekly attendance for the teacher and the parent, and the roll call against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	/**
	 * Matches the day labels, e.g. 5 January formats as "01-05".
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");

	@Before
	public void server() {
		TestSupport.startServer();
	}

	/** Logs in and opens the side menu's attendance row; waits for a week on screen. */
	private static MainActivity attendance(String username) {
		MainActivity main = TestSupport.login(username, "123456");
		main.findViewById(R.id.attendance_main_rl).performClick();
		// R.id.ll gets its first child only once a week has been rendered.
		TestSupport.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.ll)).getChildCount() > 0);
		return main;
	}

	/** The rows of the week on screen. */
	private static ViewGroup week(Activity a) {
		// ViewGroup.getChildAt returns null when R.id.ll is empty, which callers that wait for a
		// reload check for.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.ll)).getChildAt(0);
	}

	/** The row of the given date, paging back a week when the week on screen does not hold it. */
	private static View row(Activity a, LocalDate date) {
		// Two passes: the week on screen, then one week back. A date older than that fails. For
		// example, when today is a Tuesday, today minus 4 days is found on the previous week's
		// Friday.
		for (int paged = 0; paged < 2; paged++) {
			ViewGroup week = week(a);
			for (int i = 0; i < week.getChildCount(); i++) {
				if (date.format(DAY).equals(text(week.getChildAt(i), R.id.day))) return week.getChildAt(i);
			}
			a.findViewById(R.id.pre_week).performClick();
		}
		throw new AssertionError("no row for " + date);
	}

	/** Reloads the weeks on resume, as after a roll call. */
	private static void reload(MainActivity main) {
		SharedPreferenceUtils.setBoolean("attendance_changed", true);
		// Pause must come before resume for the resume path to run, as it would on returning to
		// the screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
	}

	/** From the teacher's weekly view: the roll call's list of children once loaded (or failed). */
	private static ContainerActivity select(MainActivity main) {
		main.findViewById(R.id.right_view_parent).performClick();
		ContainerActivity select = Screens.follow(main);
		// The loading view is hidden on success and on failure alike. The short idle afterwards
		// lets the list lay out its rows.
		TestSupport.waitUntil(() -> select.findViewById(R.id.loading).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return select;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean checked(View v, int id) {
		return ((CheckBox) v.findViewById(id)).isChecked();
	}

	@Test
	public void teachersWeekShowsTheSeedCountsAndPagesBack() {
		MainActivity main = attendance("teacher1");
		// The seeded class holds 3 children.
		assertEquals("全班总人数：3人", text(main.getWindow().getDecorView(), R.id.total_person));
		LocalDate today = LocalDate.now();
		ViewGroup week = week(main);
		// this week ends with today, highlighted: 小明 in, 小刚 sick, 小红 not yet recorded
		assertEquals(today.getDayOfWeek().getValue(), week.getChildCount());
		// This week's row count equals the ISO day number (Monday 1). On a Wednesday there are 3
		// rows, and the last one is today.
		View row = week.getChildAt(week.getChildCount() - 1);
		assertEquals(today.format(DAY), text(row, R.id.day));
		assertEquals("入园人数1人", text(row, R.id.into_the_garden));
		assertEquals("离园人数0人", text(row, R.id.out_the_garden));
		assertEquals("病假人数1人", text(row, R.id.sick_leave));
		assertEquals("事假人数0人", text(row, R.id.private_affair_leave));

		main.findViewById(R.id.pre_week).performClick();
		week = week(main);
		// A past week is always full, Monday to Sunday. next_week shows because a later week
		// exists.
		assertEquals(7, week.getChildCount());
		LocalDate monday = today.with(DayOfWeek.MONDAY).minusWeeks(1);
		assertEquals(monday.format(DAY), text(week.getChildAt(0), R.id.day));
		assertEquals("星期日", text(week.getChildAt(6), R.id.week));
		assertEquals(View.VISIBLE, main.findViewById(R.id.next_week).getVisibility());
	}

	@Test
	public void parentsWeekShowsTheChildsTimesAndLeaves() {
		MainActivity main = attendance("parent3");
		LocalDate today = LocalDate.now();
		// 小刚: sick today, in and out yesterday, personal leave four days ago
		View row = row(main, today);
		assertTrue(checked(row, R.id.sick_leave));
		assertFalse(checked(row, R.id.private_affair_leave));
		row = row(main, today.minusDays(1));
		assertEquals("入园 ：08:05", text(row, R.id.into_the_garden));
		assertEquals("离园 ：17:35", text(row, R.id.out_the_garden));
		assertFalse(checked(row, R.id.sick_leave));
		row = row(main, today.minusDays(4));
		assertTrue(checked(row, R.id.private_affair_leave));
	}

	@Test
	public void rollCallMarksAChildSickAndTheWeekCountsIt() {
		MainActivity main = attendance("teacher1");
		main.findViewById(R.id.right_view_parent).performClick();
		ContainerActivity select = Screens.follow(main);
		ListView children = (ListView) select.findViewById(R.id.list_view);
		// Four list items are shown for the three children; items 1 and 3 carry today's recorded
		// statuses.
		TestSupport.waitUntil(() -> children.getCount() == 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("入园", text(children.getChildAt(1), R.id.status));
		assertEquals("病假", text(children.getChildAt(3), R.id.status));
		select.findViewById(R.id.right_view_parent).performClick();
		// Confirming with nobody ticked shows a toast and stays on the screen.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		// Item 2 is the child with no status recorded today.
		shadowOf(children).performItemClick(2);
		select.findViewById(R.id.right_view_parent).performClick();
		assertTrue(select.isFinishing());
		ContainerActivity upload = Screens.follow(select);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View 小红 = ((ListView) upload.findViewById(R.id.list_view)).getChildAt(0);
		assertEquals("小红", text(小红, R.id.name));
		upload.findViewById(R.id.right_view_parent).performClick();
		assertEquals("请填写考勤", ShadowToast.getTextOfLatestToast());
		小红.findViewById(R.id.radio_layout_4).performClick();
		// The leave option is refused before the child is marked in.
		assertEquals("请先入园", ShadowToast.getTextOfLatestToast());
		// The third option is sick leave: the week's sick count for today rises from 1 to 2 below.
		小红.findViewById(R.id.radio_layout_3).performClick();
		upload.findViewById(R.id.right_view_parent).performClick();
		TestSupport.waitUntil(upload::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// back on the weekly view, which reloads on resume
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		TestSupport.waitUntil(() -> {
			ViewGroup week = week(main);
			// week may be null while the reload is still replacing the rows.
			return week != null && "病假人数2人".equals(text(week.getChildAt(week.getChildCount() - 1), R.id.sick_leave));
		});
	}

	@Test
	public void aReloadShowsThisWeekAndPagingStartsFromIt() {
		MainActivity main = attendance("teacher1");
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		main.findViewById(R.id.pre_week).performClick();
		reload(main);
		// After the reload, the visible week starts on this week's Monday, whatever week was shown
		// before.
		TestSupport.waitUntil(() -> monday.format(DAY).equals(text(week(main).getChildAt(0), R.id.day)));
		assertEquals(View.GONE, main.findViewById(R.id.next_week).getVisibility());
		main.findViewById(R.id.pre_week).performClick();
		// Paging restarts from this week, so one click lands exactly one week back.
		assertEquals(monday.minusWeeks(1).format(DAY), text(week(main).getChildAt(0), R.id.day));
	}

	@Test
	public void withTwoWeeksTheEarlierOneHidesPreviousWeek() {
		// Only current and presentOne carry days, so the view holds exactly two weeks.
		StubServer.answer("attendance/AttendanceList.action", "{\"count\":\"3\",\"currentDay\":1,\"current\":[{\"day\":\"01-05\"}],"
				+ "\"presentOne\":[{\"day\":\"12-29\"}],\"presentTwo\":[],\"presentThree\":[]}");
		MainActivity main = attendance("teacher1");
		main.findViewById(R.id.pre_week).performClick();
		assertEquals("12-29", text(week(main).getChildAt(0), R.id.day));
		// On the earlier of two weeks, pre_week hides because there is nothing further back.
		assertEquals(View.GONE, main.findViewById(R.id.pre_week).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.next_week).getVisibility());
	}

	@Test
	public void aMalformedReplyShowsTheErrorViewAndAFailureThenTheLastGoodWeeks() {
		MainActivity main = attendance("teacher1");
		View error = main.findViewById(R.id.load_error);
		// A body that is not JSON puts the screen into its error state.
		StubServer.answer("attendance/AttendanceList.action", "<html>");
		reload(main);
		TestSupport.waitUntil(() -> error.getVisibility() == View.VISIBLE);
		StubServer.answer("attendance/AttendanceList.action", null);
		main.findViewById(R.id.reload).performClick();
		// After a failed retry, the error view hides and the weeks loaded before show again,
		// ending with today.
		TestSupport.waitUntil(() -> error.getVisibility() == View.GONE && week(main) != null);
		assertEquals(LocalDate.now().format(DAY), text(week(main).getChildAt(week(main).getChildCount() - 1), R.id.day));
	}

	@Test
	public void parentsWeekShowsTheErrorViewOnAFailureOrAnEmptyReplyAndReloads() {
		StubServer.answer("attendance/AttendanceList.action", null);
		MainActivity main = TestSupport.login("parent3", "123456");
		main.findViewById(R.id.attendance_main_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View error = main.findViewById(R.id.load_error);
		TestSupport.waitUntil(() -> error.getVisibility() == View.VISIBLE);
		// An empty JSON object counts as no data and keeps the error view.
		StubServer.answer("attendance/AttendanceList.action", "{}");
		main.findViewById(R.id.reload).performClick();
		TestSupport.waitUntil(() -> error.getVisibility() == View.VISIBLE);
		StubServer.reset();
		main.findViewById(R.id.reload).performClick();
		TestSupport.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.ll)).getChildCount() > 0);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void confirmingTheRollCallAfterAFailedLoadAsksForAChild() {
		// The children list fails to load, so the selection screen has nobody to tick.
		StubServer.answer("homeland/StudentBook.action", null);
		ContainerActivity select = select(attendance("teacher1"));
		assertEquals(View.VISIBLE, select.findViewById(R.id.load_error).getVisibility());
		select.findViewById(R.id.right_view_parent).performClick();
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allLeftIsRefusedWholeUntilEveryoneIsInThenMarksThemAll() {
		ContainerActivity select = select(attendance("teacher1"));
		ListView children = (ListView) select.findViewById(R.id.list_view);
		// Ticks items 1 and 2; item 2 is the child not yet marked in.
		shadowOf(children).performItemClick(1);
		shadowOf(children).performItemClick(2);
		select.findViewById(R.id.right_view_parent).performClick();
		ContainerActivity upload = Screens.follow(select);
		// 小红 is not in yet: nobody is marked as left
		upload.findViewById(R.id.radio_4).performClick();
		assertEquals("请先入园", ShadowToast.getTextOfLatestToast());
		// mSelectedBeans is a static list shared with the upload screen. Status 0 shows the
		// all-left click changed nobody, even the child who was in.
		assertEquals(0, BookPersonAttendanceSelectFragment.mSelectedBeans.get(0).status);

		// once all are in, 小红's own 离园 and then 全部离园 are taken
		upload.findViewById(R.id.radio_1).performClick();
		// The idle lets the rows pick up the new statuses before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView rows = (ListView) upload.findViewById(R.id.list_view);
		rows.getChildAt(1).findViewById(R.id.radio_layout_4).performClick();
		assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.radio_4)).isChecked());
		upload.findViewById(R.id.radio_4).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.radio_4)).isChecked());
		assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.radio_4)).isChecked());
	}

	@Test
	public void aFailedUploadIsToldAndALateSuccessAfterLeavingIsToo() {
		ContainerActivity select = select(attendance("teacher1"));
		shadowOf((ListView) select.findViewById(R.id.list_view)).performItemClick(2);
		select.findViewById(R.id.right_view_parent).performClick();
		// The ActivityController is kept so the screen can be destroyed later.
		ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(select).getNextStartedActivity()).setup();
		ContainerActivity upload = screen.get();
		upload.findViewById(R.id.radio_3).performClick();
		StubServer.answer("attendance/UpAttendance.action", null);
		upload.findViewById(R.id.right_view_parent).performClick();
		// The failure is only toasted; the screen stays open for another try.
		TestSupport.waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(upload.isFinishing());

		StubServer.reset();
		upload.findViewById(R.id.right_view_parent).performClick();
		// The screen is destroyed before the upload answers. The success toast must still arrive.
		screen.pause().stop().destroy();
		TestSupport.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
