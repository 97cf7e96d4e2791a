/*
 * Drives the publish page from the feed and from a post's detail page against the stub server. It
 * covers text with emoticons, camera and gallery pictures, a recorded voice clip, a video, the cut
 * to 140 characters and a comment. Each feed post goes through send. send clicks publish, waits
 * for the page to finish with RESULT_OK and hands that result to the feed by hand. It then waits
 * until the feed's top row is the newest stored post. Camera, gallery and camcorder results are
 * injected with receiveResult, using files written by file().
 */
package com.evtenix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.TestSupport;
import com.evtenix.android.audio.PlayBubble;
import com.evtenix.android.bean.GrowthMarkBean;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** Publishing a post every way the publish page offers, and commenting, as the feed and the detail page start them. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedPublishTest {

	/**
	 * main and feed are set in setUp. started holds the intent that opened the current publish
	 * page, so its result can be delivered back to main.
	 */
	private MainActivity main;
	private ListView feed;
	private Intent started;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// External storage is reported as mounted before login, so that every page opened
		// afterwards sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = TestSupport.login("teacher1", "123456");
		feed = ((PullToRefreshListView) main.findViewById(R.id.home_ptr_lv)).getRefreshableView();
	}

	/**
	 * Idling after the click runs posted work, such as dialogs and fragment changes, before the
	 * next check reads the views.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The feed's edit button opens the publish page. */
	private NewsFeedPublish openFromFeed() {
		click(main, R.id.home_edit);
		// The publish page is started for a result, so its intent is taken from the result queue.
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(NewsFeedPublish.class, started).setup().get();
	}

	/** Sends, waits for the page to close with RESULT_OK, hands that to the feed; returns the stored post once the feed shows it. */
	private Store.Post send(NewsFeedPublish page) {
		click(page, R.id.newsfeedpublish_publish);
		// Publishing goes over HTTP, so the page's finishing is awaited rather than asserted.
		TestSupport.waitUntil(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The newest stored post is the last one in the store's list.
		Store.Post post = StubServer.store().posts.get(StubServer.store().posts.size() - 1);
		// The two activities were built separately, so the page's RESULT_OK is handed to main by
		// hand. The feed only shows the new post after this.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		// Row 0 of the wrapped adapter must be the stored post, which means a new post lands at
		// the top of the feed.
		TestSupport.waitUntil(() -> feed.getAdapter().getCount() > 0
				&& post.id.equals(((GrowthMarkBean) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getItem(0)).id));
		return post;
	}

	/**
	 * Creates any missing folders and writes size zero bytes. Only the sizes are checked later;
	 * for example, a 700 byte video must arrive as a 700 byte upload.
	 */
	private static File file(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	@Test
	public void postsTextWithEmoticonsPicturesVoiceAndVideo() throws Exception {
		NewsFeedPublish page = openFromFeed();
		// With nothing entered, publish only toasts, and the page stays open.
		click(page, R.id.newsfeedpublish_publish);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		click(page, R.id.newsfeedpublish_face_pic);
		GridView faces = (GridView) page.findViewById(R.id.newsfeedpublish_emoticons);
		// The first two emoticons, placed around the typed text, are sent as the [zemoji21] and
		// [zemoji22] tokens. The feed row draws them back as two ImageSpans.
		faces.performItemClick(null, 0, 0);
		((EditText) page.findViewById(R.id.newsfeedpublish_content)).append("早上好");
		faces.performItemClick(null, 1, 0);
		Store.Post post = send(page);
		// A text-only post is stored with flow type "3", where the picture, voice and video posts
		// below get "0", "2" and "1".
		assertEquals("3", post.flowType);
		assertEquals("[zemoji21]早上好[zemoji22]", post.message);
		View row = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getView(0, null, feed);
		CharSequence title = ((TextView) row.findViewById(R.id.home_photo_item_titie)).getText();
		assertEquals(2, ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length);

		// a camera picture and one from HiGallery
		page = openFromFeed();
		click(page, R.id.newsfeedpublish_take_pic);
		// Item 0 of the picture dialog starts the camera with an output URI, and item 1 opens
		// HiGallery.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output URI is given 300 bytes to read, so the picture can be loaded once
		// RESULT_OK arrives.
		shadowOf(page.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[300]));
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		click(page, R.id.newsfeedpublish_take_pic);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(HiGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("size", -1));
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(file(page.getCacheDir(), "chosen.jpg", 200).getPath());
		// The gallery result carries the chosen file paths as a string list under the extra path.
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", chosen));
		// the first picked picture (shown last) deleted, another one picked: both shown pictures are sent
		((ViewGroup) page.findViewById(R.id.gridContainer)).getChildAt(1).findViewById(R.id.del).performClick();
		// Deleting asks for confirmation, and only the positive button removes the picture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(page, R.id.newsfeedpublish_take_pic);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		gallery = shadowOf(page).getNextStartedActivityForResult().intent;
		// The reused list's only path is replaced, so this result adds one new picture, which
		// leaves two to send.
		chosen.set(0, file(page.getCacheDir(), "chosen2.jpg", 200).getPath());
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", chosen));
		post = send(page);
		assertEquals("0", post.flowType);
		assertEquals(2, post.pics.size());

		// a voice clip held on the record button
		page = openFromFeed();
		// The voice button is clicked while the content field holds focus, as it would while the
		// user is typing.
		shadowOf(page).setCurrentFocus(page.findViewById(R.id.newsfeedpublish_content));
		click(page, R.id.newsfeedpublish_voice);
		View record = page.findViewById(R.id.btn_record);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A 1.5 second hold between down and up records one clip, which is added to ll_audio as a
		// PlayBubble.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
		PlayBubble clip = (PlayBubble) ((LinearLayout) page.findViewById(R.id.ll_audio)).getChildAt(0);
		// Robolectric records no sound, so a 500 byte file is written at the clip's path for the
		// upload to read.
		file(new File(clip.getUrl()).getParentFile(), new File(clip.getUrl()).getName(), 500);
		post = send(page);
		assertEquals("2", post.flowType);
		// The store maps the post's audio key to the bytes uploaded, and the 500 must match the
		// file just written.
		assertEquals(500, StubServer.store().uploads.get(post.audio).length);

		// a video from TakeVideo
		page = openFromFeed();
		click(page, R.id.newsfeedpublish_take_video);
		Intent camcorder = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(TakeVideo.class.getName(), camcorder.getComponent().getClassName());
		// The file is created under external storage in MyCameraApp and returned as the camcorder
		// result's data URI.
		File video = file(new File(Environment.getExternalStorageDirectory(), "MyCameraApp"), "01.mp4", 700);
		shadowOf(page).receiveResult(camcorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		// A returned video shows the ll_movie area on the page before sending.
		assertTrue(page.findViewById(R.id.ll_movie).isShown());
		post = send(page);
		assertEquals("1", post.flowType);
		assertEquals(700, StubServer.store().uploads.get(post.movie).length);
	}

	@Test
	public void deletedPicturesAndACancelledVideoLeaveATextPostCutTo140() throws Exception {
		NewsFeedPublish page = openFromFeed();
		shadowOf(page).setCurrentFocus(page.findViewById(R.id.newsfeedpublish_content));
		click(page, R.id.newsfeedpublish_take_pic);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(file(page.getCacheDir(), "chosen.jpg", 200).getPath());
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", chosen));
		((ViewGroup) page.findViewById(R.id.gridContainer)).getChildAt(0).findViewById(R.id.del).performClick();
		// Confirming the delete removes the only picture, and the idle lets the grid settle before
		// the voice button is tried.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(page, R.id.newsfeedpublish_voice); // no picture is left: the recorder opens
		assertTrue(page.findViewById(R.id.btn_record).isShown());
		click(page, R.id.newsfeedpublish_take_video);
		Intent camcorder = shadowOf(page).getNextStartedActivityForResult().intent;
		// A cancelled camcorder adds no video, so the post stays text only.
		shadowOf(page).receiveResult(camcorder, Activity.RESULT_CANCELED, null);

		// 135 characters, the cursor put back at the start, then an emoticon: the text is cut to 140
		EditText content = (EditText) page.findViewById(R.id.newsfeedpublish_content);
		// Builds a string of 135 copies of the same character.
		content.setText(new String(new char[135]).replace('\0', '好'));
		content.setSelection(0);
		click(page, R.id.newsfeedpublish_face_pic);
		((GridView) page.findViewById(R.id.newsfeedpublish_emoticons)).performItemClick(null, 0, 0);
		// 135 characters plus the 10-character [zemoji21] token makes 145, which is cut to 140.
		// Only "[zemo" of the token survives, and it lands after the text even though the cursor
		// was at 0.
		assertEquals(140, content.length());
		Store.Post post = send(page);
		assertEquals("3", post.flowType);
		assertEquals(new String(new char[135]).replace('\0', '好') + "[zemo", post.message);
	}

	@Test
	public void commentFromTheDetailPageShowsInItsComments() {
		GrowthDetailActivity detail = GrowthDetailTest.openFirstPost(main);
		ListView comments = (ListView) detail.findViewById(R.id.home_detail_lv);
		// The detail page first lists the 2 seed comments. Its right title button then opens the
		// publish page in comment form.
		TestSupport.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
		click(detail, R.id.right_view_parent);
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		NewsFeedPublish page = Robolectric.buildActivity(NewsFeedPublish.class, intent).setup().get();
		click(page, R.id.newsfeedpublish_publish);
		// An empty comment is refused with the same toast as an empty post.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.newsfeedpublish_content)).setText("老师辛苦了");
		click(page, R.id.newsfeedpublish_publish);
		TestSupport.waitUntil(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The result is handed back to the detail page by hand, after which it reloads its
		// comments.
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> comments.getAdapter().getCount() == 3);
		// Row 0 is the new comment, because the comments are listed newest first.
		assertEquals("老师辛苦了", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_message)).getText());
		// The detail page sets RESULT_OK for its own opener once a comment has been added.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}
}
