/*
 * Exercises the address book, contact details, phone calls, the class album and the lists opened
 * directly, against the stub server that @Before starts. Each test logs in, opens a screen either
 * through the side menu or through ContainerActivity with a fragment class, then taps cells and
 * follows the activities that get started. settle idles the main looper so grid cells are laid out
 * before names reads them. Failure cases replace the detail reply through StubServer.answer.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.PhotoActivity;
import com.evtenix.android.activity.ViewPagerActivity;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;
import com.evtenix.android.utils.ShowImagePage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Address book, contact details with calls, class album and the unrouted lists against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void server() {
		TestSupport.startServer();
	}

	/** Runs the pending work and a layout pass. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Logs in and opens the side menu's address book. */
	private static MainActivity book(String username) {
		MainActivity main = TestSupport.login(username, "123456");
		main.findViewById(R.id.contacts_main_rl).performClick();
		// The teacher grid gets its adapter once the book's reply has arrived.
		TestSupport.waitUntil(() -> grid(main, R.id.teacher_gridview).getAdapter() != null);
		settle();
		return main;
	}

	private static AdapterView<?> grid(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** The names the cells of a grid or list show. */
	private static List<String> names(Activity a, int id) {
		AdapterView<?> v = grid(a, id);
		List<String> names = new ArrayList<>();
		// Only attached children are read, so cells must be laid out (settle) first. Cells without
		// a name view are skipped.
		for (int i = 0; i < v.getChildCount(); i++) {
			TextView name = (TextView) v.getChildAt(i).findViewById(R.id.name);
			if (name != null) names.add(name.getText().toString());
		}
		return names;
	}

	private static void tap(Activity a, int id, int position) {
		shadowOf(grid(a, id)).performItemClick(position);
	}

	private static void callAndConfirm(View number, Activity host, String expected) {
		number.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + expected, call.getDataString());
	}

	/** Taps a contact's second photo: the viewer's page count. */
	private static String secondPhoto(Activity detail) {
		detail.findViewById(R.id.pic_2).performClick();
		// The viewer's number label, e.g. "2/2", is the tapped photo's position out of the
		// contact's photos.
		Activity viewer = Robolectric.buildActivity(PhotoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		return ((TextView) viewer.findViewById(R.id.number)).getText().toString();
	}

	@Test
	public void teachersBookShowsLeadersTeachersAndChildren() {
		MainActivity main = book("teacher1");
		assertEquals(Arrays.asList("李园长"), names(main, R.id.leader_gridview));
		assertEquals(Arrays.asList("王老师", "张老师"), names(main, R.id.teacher_gridview));
		assertEquals(Arrays.asList("小明", "小红", "小刚"), names(main, R.id.baby_gridview));
	}

	@Test
	public void parentsBookShowsOnlyTheOwnChild() {
		MainActivity main = book("parent1");
		assertEquals(Arrays.asList("王老师", "张老师"), names(main, R.id.teacher_gridview));
		assertEquals(Arrays.asList("小明"), names(main, R.id.baby_gridview));
	}

	/** Logs in and opens the address book in pick mode, as the home page's compose button does. */
	private static ContainerActivity pick(String username) {
		MainActivity main = TestSupport.login(username, "123456");
		Bundle b = new Bundle();
		// The request code is passed in the fragment's arguments and as the activity request code.
		b.putInt("request_code", HomeSterileFragment.REQUEST_SEND_MSG);
		ContainerActivity.startFragmentForResult(main, BookPersonFragment.class, b, HomeSterileFragment.REQUEST_SEND_MSG);
		ContainerActivity pick = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		TestSupport.waitUntil(() -> grid(pick, R.id.teacher_gridview).getAdapter() != null);
		settle();
		return pick;
	}

	/** Opens a contact of the book's grid; waits for its detail's reply. */
	private static ContainerActivity detail(MainActivity main, int grid, int position) {
		tap(main, grid, position);
		ContainerActivity detail = Screens.follow(main);
		TestSupport.waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void pickModeAnswersTheContactAndRefusesTheOwnEntry() {
		ContainerActivity pick = pick("teacher1");

		tap(pick, R.id.teacher_gridview, 0);
		// Teacher 0 is the logged-in teacher, so picking it is refused with a toast and the screen
		// stays open.
		assertEquals("不能选择自己哦！", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());

		tap(pick, R.id.teacher_gridview, 1);
		assertTrue(pick.isFinishing());
		// Teacher 1 ends the pick: the result carries that contact with user id 3.
		assertEquals(BookPersonFragment.RESULT_SINGLE, shadowOf(pick).getResultCode());
		ContactSubBean picked = (ContactSubBean) shadowOf(pick).getResultIntent().getSerializableExtra("contact_sub_bean");
		assertEquals("3", picked.userId);
		assertEquals("张老师", picked.name);
	}

	@Test
	public void multiSelectAnswersTheTickedIds() {
		MainActivity main = TestSupport.login("teacher1", "123456");
		Bundle b = new Bundle();
		b.putInt("request_code", HomeSterileFragment.REQUEST_SEND_MSG);
		ContainerActivity.startFragmentForResult(main, BookPersonMultiSelectFragment.class, b, HomeSterileFragment.REQUEST_SEND_MSG);
		ContainerActivity pick = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		TestSupport.waitUntil(() -> grid(pick, R.id.baby_gridview).getAdapter() != null);
		settle();
		// the own entry is not offered
		assertEquals(Arrays.asList("张老师"), names(pick, R.id.teacher_gridview));

		pick.findViewById(R.id.right_view_parent).performClick();
		// Confirming with nothing ticked is refused with a toast.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		tap(pick, R.id.leader_gridview, 0);
		tap(pick, R.id.teacher_gridview, 0);
		// box_layout ticks the whole class, which is answered as classId "2".
		pick.findViewById(R.id.box_layout).performClick();
		pick.findViewById(R.id.right_view_parent).performClick();

		assertEquals(BookPersonMultiSelectFragment.RESULT_MULTI, shadowOf(pick).getResultCode());
		Intent ids = shadowOf(pick).getResultIntent();
		assertEquals("1", ids.getStringExtra("leaderIds"));
		assertEquals("3", ids.getStringExtra("teacherIds"));
		assertEquals("2", ids.getStringExtra("classId"));
	}

	@Test
	public void teacherDetailShowsThePhoneAndCallsIt() {
		MainActivity main = book("parent1");
		tap(main, R.id.teacher_gridview, 0);
		ContainerActivity detail = Screens.follow(main);
		TextView tel = (TextView) detail.findViewById(R.id.tel_no);
		TestSupport.waitUntil(() -> "常用电话：13800000002".equals(tel.getText().toString()));
		assertEquals("班主任", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// The teacher has two photos, so the second slot shows.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pic_2).getVisibility());

		callAndConfirm(tel, detail, "13800000002");
		assertEquals("2/2", secondPhoto(detail));

		detail.findViewById(R.id.photo).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		// Tapping the portrait opens ShowImagePage; building it checks that it starts from that
		// Intent.
		assertEquals(ShowImagePage.class.getName(), big.getComponent().getClassName());
		Robolectric.buildActivity(ShowImagePage.class, big).setup();
		detail.findViewById(R.id.more).performClick();
		// The more button opens the album fragment inside ContainerActivity, named by the
		// container_fragment_class extra.
		assertEquals(PhotoViewFragment.class.getName(),
				shadowOf(detail).getNextStartedActivity().getStringExtra("container_fragment_class"));
	}

	@Test
	public void childDetailListsItsParentsWithACall() {
		MainActivity main = book("parent1");
		tap(main, R.id.baby_gridview, 0);
		ContainerActivity detail = Screens.follow(main);
		LinearLayout parents = (LinearLayout) detail.findViewById(R.id.parent_list);
		// The child's two parents are added as child views of parent_list.
		TestSupport.waitUntil(() -> parents.getChildCount() == 2);
		assertEquals("小明", ((TextView) detail.findViewById(R.id.baby_name)).getText().toString());
		assertEquals("小明爸爸", ((TextView) parents.getChildAt(0).findViewById(R.id.parent_name)).getText().toString());
		assertEquals("小明妈妈", ((TextView) parents.getChildAt(1).findViewById(R.id.parent_name)).getText().toString());

		// Clicking a parent's row calls that parent's number.
		callAndConfirm(parents.getChildAt(1), detail, "13900000022");
		assertEquals("2/2", secondPhoto(detail));
	}

	@Test
	public void albumPagesAndAPhotoOpensThePagerAtIt() {
		TestSupport.login("teacher1", "123456");
		ContainerActivity album = Screens.open(PhotoViewFragment.class, null);
		AbsListView grid = (AbsListView) album.findViewById(R.id.photo_gridview);
		TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getCount() == 60);

		// scrolled to its end, the album loads its next page
		grid.setSelection(59);
		settle();
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitUntil(() -> grid.getCount() == 70);

		shadowOf(grid).performItemClick(65);
		Intent shown = shadowOf(album).getNextStartedActivity();
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, shown).setup().get();
		ViewPager view = (ViewPager) pager.findViewById(R.id.view_pager);
		// The pager gets every loaded photo and opens on the tapped one, 65 of 70.
		assertEquals(70, view.getAdapter().getCount());
		assertEquals(65, view.getCurrentItem());
	}

	@Test
	public void albumPageAskedForOfflineComesOnTheNextScroll() {
		TestSupport.login("teacher1", "123456");
		AbsListView grid = (AbsListView) Screens.open(PhotoViewFragment.class, null).findViewById(R.id.photo_gridview);
		TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getCount() == 60);
		Screens.loadMoreOfflineThenOnline(grid, 70);
	}

	@Test
	public void classListAndMultiSelectedListWorkWhenOpened() {
		TestSupport.login("teacher1", "123456");
		ContainerActivity classes = Screens.open(ContactsPageClassFragment.class, null);
		settle();
		// Four items in the class list.
		assertEquals(4, grid(classes, R.id.list_view).getCount());
		tap(classes, R.id.list_view, 2);
		ContainerActivity book = Screens.follow(classes);
		TestSupport.waitUntil(() -> grid(book, R.id.baby_gridview).getAdapter() != null);
		book.findViewById(R.id.left_view_parent).performClick();
		assertTrue(book.isFinishing());

		ContainerActivity multi = Screens.open(BookPersonMultiSelectedFragment.class, null);
		TestSupport.waitUntil(() -> grid(multi, R.id.list_view).getCount() == 4);
		settle();
		// Three children are named; the fourth item has no name view and is skipped.
		assertEquals(Arrays.asList("小明", "小红", "小刚"), names(multi, R.id.list_view));
		tap(multi, R.id.list_view, 1);
		tap(multi, R.id.list_view, 3);
		multi.findViewById(R.id.right_view_parent).performClick();
		assertEquals(BookPersonMultiSelectedFragment.RESULT_ALL, shadowOf(multi).getResultCode());
		// The ticked items' ids are sent joined by commas.
		assertEquals("11,13", shadowOf(multi).getResultIntent().getStringExtra("classId"));
	}

	@Test
	public void pickModeOffersATeacherTheWholeClass() {
		ContainerActivity pick = pick("teacher1");
		View whole = pick.findViewById(R.id.right_view_parent);
		// For a teacher, the header's right button offers the whole class.
		assertEquals(View.VISIBLE, whole.getVisibility());
		whole.performClick();
		assertEquals(BookPersonFragment.RESULT_ALL, shadowOf(pick).getResultCode());
		assertEquals("2", shadowOf(pick).getResultIntent().getStringExtra("classId"));
	}

	@Test
	public void aFailedDetailShowsTheErrorViewNotTheContactSeenBefore() {
		MainActivity main = book("teacher1");
		// Two successful details are opened first, so earlier contact data exists to leak into a
		// failed screen.
		detail(main, R.id.teacher_gridview, 0);
		detail(main, R.id.baby_gridview, 0);
		StubServer.answer("book/BookPersonDetail.action", null);
		ContainerActivity teacher = detail(main, R.id.teacher_gridview, 1);
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.load_error).getVisibility());
		// The phone label keeps only its prefix, and the child's name stays empty: nothing carries
		// over from earlier contacts.
		assertEquals("常用电话：", ((TextView) teacher.findViewById(R.id.tel_no)).getText().toString());
		ContainerActivity child = detail(main, R.id.baby_gridview, 1);
		assertEquals(View.VISIBLE, child.findViewById(R.id.load_error).getVisibility());
		assertEquals("", ((TextView) child.findViewById(R.id.baby_name)).getText().toString());
	}

	@Test
	public void aDetailShowsFourOfFivePhotosAndAFailureAfterABadReplyTheErrorView() {
		StringBuilder five = new StringBuilder("{\"mobile\":\"1\",\"parentList\":[],\"list\":[");
		// Five photos, all pointing at the same stub image.
		for (int i = 1; i <= 5; i++) five.append(i > 1 ? "," : "").append("{\"pic\":\"").append(StubServer.url("media/photo1.png")).append("\"}");
		StubServer.answer("book/BookPersonDetail.action", five.append("]}").toString());
		MainActivity main = book("parent1");
		ContainerActivity teacher = detail(main, R.id.teacher_gridview, 0);
		assertFalse(teacher.isFinishing());
		// Four photo slots show even though five photos came.
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.pic_4).getVisibility());
		ContainerActivity child = detail(main, R.id.baby_gridview, 0);
		assertEquals(View.VISIBLE, child.findViewById(R.id.pic_4).getVisibility());
		assertEquals(View.GONE, child.findViewById(R.id.load_error).getVisibility());

		// a reply without its list of photos closes the screen; a failure later shows the error view
		StubServer.answer("book/BookPersonDetail.action", "{\"mobile\":\"1\",\"list\":null}");
		// A reply whose photo list is null makes the detail screen finish.
		assertTrue(detail(main, R.id.teacher_gridview, 0).isFinishing());
		StubServer.answer("book/BookPersonDetail.action", null);
		teacher = detail(main, R.id.teacher_gridview, 0);
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.load_error).getVisibility());
	}
}
