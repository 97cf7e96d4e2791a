/*
 * Drives the class feed of a MainActivity logged in as teacher1 against the stub server, and
 * checks both the rows on screen and what the server's store holds after each action. setUp starts
 * the server, logs in and waits until the feed holds as many rows as the store has posts, so every
 * test begins from a full feed. rows keeps the adapter wrapped inside the list's
 * HeaderViewListAdapter. Tests click views inside rows built by getView, follow the popups,
 * dialogs and intents these raise, and poll with TestSupport.waitUntil for asynchronous replies
 * before asserting.
 */
package com.evtenix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.PhotoActivity;
import com.evtenix.android.audio.PlayBubble;
import com.evtenix.android.bean.GrowthMarkBean;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import server.StubServer;

/** The class feed, like / unlike, the picture pager and voice playback, from the feed after a teacher's login. */
@RunWith(RobolectricTestRunner.class)
public class GrowthMarkTest {

	private MainActivity main;
	/**
	 * The inner adapter, so its positions count posts only and skip the list's header views.
	 */
	private ListAdapter rows;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startServer();
		main = TestSupport.login("teacher1", "123456");
		list = ((PullToRefreshListView) main.findViewById(R.id.home_ptr_lv)).getRefreshableView();
		// The null check must come first in the && because count() unwraps the adapter and would
		// throw before the list has one; the size check then waits for the posts themselves to
		// arrive.
		TestSupport.waitUntil(() -> list.getAdapter() != null && count() == StubServer.store().posts.size());
		rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Unwraps the list's current adapter on each call instead of using rows, because the wait in
	 * setUp calls it before rows is assigned.
	 */
	private int count() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row the feed's adapter makes for the oldest post of the given kind. */
	private View row(String flowType) {
		// Scans from the last position down, so the first match is the highest-positioned post of
		// that type.
		for (int i = rows.getCount() - 1; i >= 0; i--) {
			// A null convertView makes the adapter build a fresh row bound to that post, apart
			// from the list's visible children.
			if (flowType.equals(((GrowthMarkBean) rows.getItem(i)).flowType)) return rows.getView(i, null, list);
		}
		// Fails the calling test when the feed holds no post of the requested type.
		throw new AssertionError("no post of type " + flowType);
	}

	@Test
	public void feedListsTheClassPostsAndMineNarrowsThem() {
		assertEquals(8, count());
		assertEquals("户外游戏", ((GrowthMarkBean) rows.getItem(0)).message);
		// Clicking the top bar opens a popup window whose list picks the feed's filter; clicking
		// item 1 of that list narrows the feed to the logged-in teacher's own posts, which all
		// carry publisherId 2, and renames the bar.
		main.findViewById(R.id.home_top_layout).performClick();
		View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.home_popupwindow_display)).performItemClick(null, 1, 1);
		TestSupport.waitUntil(() -> count() == 3);
		for (int i = 0; i < 3; i++) assertEquals("2", ((GrowthMarkBean) rows.getItem(i)).publisherId);
		assertEquals("我的消息", ((TextView) main.findViewById(R.id.home_top_text)).getText().toString());
	}

	@Test
	public void likeRaisesTheCountAndUnlikeLowersIt() {
		int i = rows.getCount() - 1; // the first post: liked by two others, not by this teacher
		GrowthMarkBean post = (GrowthMarkBean) rows.getItem(i);
		assertEquals(0, post.praiseType);
		// The wait watches praiseType on the same bean object the adapter holds, so the click
		// handler is expected to update that bean in place.
		rows.getView(i, null, list).findViewById(R.id.home_photo_item_like_count).performClick();
		TestSupport.waitUntil(() -> post.praiseType == 1);
		// Rebuilds the row after the change so its label shows the bean's new state: the count
		// goes from 2 to 3, and the server's praises list grows to match.
		TextView like = (TextView) rows.getView(i, null, list).findViewById(R.id.home_photo_item_like_count);
		assertEquals("3", like.getText().toString());
		assertEquals(3, StubServer.store().post(post.id).praises.size());
		// A second click on the same label undoes the like, bringing both the label and the store
		// back to 2.
		like.performClick();
		TestSupport.waitUntil(() -> post.praiseType == 0);
		assertEquals("2", ((TextView) rows.getView(i, null, list).findViewById(R.id.home_photo_item_like_count)).getText().toString());
		assertEquals(2, StubServer.store().post(post.id).praises.size());
	}

	@Test
	public void longPressOnAPostCopiesItsTextAndOpensNoDetail() {
		// The first child after the header views is the top visible post, the one whose message
		// the feed test reads as 户外游戏.
		View text = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ll_top_content);
		long t = SystemClock.uptimeMillis();
		// Press, let the main looper run 100 ms past the long-press timeout so the long-press
		// callback fires, then release; the up event keeps down time t so both events belong to
		// one gesture.
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		text.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// No activity was started, so releasing after a long press did not count as a click on the
		// post.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Item 0 of the dialog shown by the long press copies the post's text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("户外游戏", clip.getText().toString());
	}

	@Test
	public void secondPictureOpensThePagerOnIt() {
		// Clicking the second picture of a type 0 post must open the pager at index 1; the counter
		// 2/2 means this post has two pictures.
		row("0").findViewById(R.id.home_photo_item_photo2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Robolectric records started activities without launching them, so the pager is built
		// from the captured intent.
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals("2/2", ((TextView) photos.findViewById(R.id.number)).getText().toString());
	}

	@Test
	public void voiceBubbleStartsAndStopsPlaying() {
		// The bubble of a type 2 post is the first child of its audio frame.
		PlayBubble bubble = (PlayBubble) ((FrameLayout) row("2").findViewById(R.id.fl_audio)).getChildAt(0);
		// ShadowMediaPlayer can only prepare a data source that has media info registered; this
		// gives the bubble's URL a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bubble.getUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		bubble.findViewById(R.id.layout_bubble_main).performClick();
		// Waits for playback to start and for the time label to be filled in.
		TestSupport.waitUntil(() -> bubble.isPlaying() && ((TextView) bubble.findViewById(R.id.text_bubble_time)).length() > 0);
		bubble.findViewById(R.id.layout_bubble_main).performClick();
		// Checked straight after the second click, with no wait, so stopping must take effect
		// synchronously.
		assertFalse(bubble.isPlaying());
	}
}
