package com.evtenix.android.scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;

import com.evtenix.android.audio.PlayBubble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BubbleScratchTest {
	@Test
	public void plays() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://127.0.0.1:1/a.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		PlayBubble b = new PlayBubble(a);
		b.setAudioUrl(url, 0);
		FrameLayout fl = new FrameLayout(a);
		fl.addView(b);
		a.setContentView(fl);
		b.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isPlaying());
		
		b.getChildAt(0).performClick();
		assertFalse(b.isPlaying());
	}
}
