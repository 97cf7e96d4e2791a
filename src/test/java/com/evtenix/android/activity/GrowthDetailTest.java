/*
 * Drives a post's detail page against the stub server. The test adds 25 comments to the first post
 * under the store's lock and opens that post from the feed. It then moves between the comment,
 * sharer and liker tabs, pulls down to refresh, pulls up to page, copies a comment and likes the
 * post. Every list change arrives in an HTTP reply, so each check waits through
 * TestSupport.waitUntil, which idles the main looper between polls.
 */
package com.evtenix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;
import com.evtenix.android.view.pullrefreshview.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;
import server.StubServer;

/** A post's detail page, opened from the feed: comments with paging, sharers, likers, like, copy a comment. */
@RunWith(RobolectricTestRunner.class)
public class GrowthDetailTest {

	/** Opens the detail of the first post (2 seed comments, 1 sharer, 2 likers) as its feed row does. */
	static GrowthDetailActivity openFirstPost(MainActivity main) {
		// The raw adapter is a HeaderViewListAdapter, whose count includes the list's header and
		// footer rows as well as the posts.
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.home_ptr_lv)).getRefreshableView();
		TestSupport.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 8);
		ListAdapter rows = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		// The last wrapped row is the post at store index 0, the one given the extra comments.
		int first = rows.getCount() - 1;
		// getView builds a fresh row for the position. Clicking its top area starts the detail
		// page for a result, as a real tap on the row would.
		rows.getView(first, null, feed).findViewById(R.id.ll_top_content).performClick();
		return Robolectric.buildActivity(GrowthDetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
				.setup().get();
	}

	/** A finger drag on the page from fromY to toY, then lift. */
	private static void drag(View v, float fromY, float toY) {
		// All the events share one down time. Ten moves, 20 ms apart, cover the distance evenly;
		// from 40 to 400 they pass 76, 112 and so on up to 400.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void detailPagesCommentsListsSharersAndLikersAndLikes() {
		TestSupport.startServer();
		MainActivity main = TestSupport.login("teacher1", "123456");
		// The store is changed under StubServer.lock(), so that the server never reads the comment
		// list while it is half changed.
		synchronized (StubServer.lock()) {
			Store.Post first = StubServer.store().posts.get(0);
			// 25 added to the 2 seed comments makes 27, more than the first page of 20 that the
			// list loads.
			for (int i = 0; i < 25; i++) {
				Store.Comment c = new Store.Comment();
				c.id = StubServer.store().nextId();
				c.userId = "21";
				c.name = "小明爸爸";
				c.message = "评论" + i;
				c.createTime = "2024-09-10 10:00";
				first.comments.add(c);
			}
		}
		GrowthDetailActivity detail = openFirstPost(main);
		ListView list = (ListView) detail.findViewById(R.id.home_detail_lv);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		// The label shows the full total of 27, while the list holds only the first page.
		assertEquals("27 评论", ((RadioButton) detail.findViewById(R.id.tv_comment_num)).getText().toString());

		PullToRefreshScrollView page = (PullToRefreshScrollView) detail.findViewById(R.id.home_detail_ptr_sv);
		drag(page, 40, 400); // a pull-down under 评论 brings the comments again
		TestSupport.waitUntil(() -> detail.findViewById(R.id.pb_comment).getVisibility() == View.GONE);
		// A refresh reloads the first page, so the count stays 20 instead of growing.
		assertEquals(20, list.getAdapter().getCount());
		((RadioButton) detail.findViewById(R.id.tv_share_num)).setChecked(true);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("小红妈妈", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_user_name)).getText());
		((RadioButton) detail.findViewById(R.id.tv_zan_num)).setChecked(true);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("小明爸爸", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_user_name)).getText());
		// This like is added straight to the store, so only a refresh can bring it onto the page.
		synchronized (StubServer.lock()) {
			Store.Mark mark = new Store.Mark();
			mark.userId = "23";
			StubServer.store().posts.get(0).praises.add(mark);
		}
		drag(page, 40, 400); // a pull-down under 赞 brings the like made meanwhile
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);

		((RadioButton) detail.findViewById(R.id.tv_comment_num)).setChecked(true);
		ScrollView scroll = page.getRefreshableView();
		// Scrolling to the bottom first puts the page at its end, where a pull-up loads more.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		drag(page, 400, 40); // pull-up at the end brings the older comments
		// 27 is the 20 already shown plus the 7 older comments from the next page.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 27);

		// Row 26 is the last of the 27 comments loaded.
		TextView comment = (TextView) list.getAdapter().getView(26, null, list).findViewById(R.id.tv_message);
		comment.performClick();
		// Item 0 of the dialog the click opens copies the comment, so the clipboard must then hold
		// exactly its text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(comment.getText().toString(), clip.getText().toString());

		TextView like = (TextView) detail.findViewById(R.id.home_photo_item_like_count);
		like.performClick();
		// Three likers plus this like makes 4, shown on the label and counted in the store.
		TestSupport.waitUntil(() -> "4".equals(like.getText().toString()));
		assertEquals(4, StubServer.store().posts.get(0).praises.size());
	}
}
