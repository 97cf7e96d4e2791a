// The start command (README): runs the app in Robolectric as Android would. It starts the stub server
// (stubs/server), launches the launcher WelcomeActivity, follows the activities it starts, prints the visible texts
// of the screen shown and writes a PNG of it to target/start.png. It drives nothing further. Named so that the
// normal `mvn test` run does not pick it up:
//   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.evtenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.android.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + TestSupport.startServer());
		Activity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("started " + shown.getClass().getName());
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next == null) break;
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("started " + cls.getName());
		}
		View root = shown.getWindow().getDecorView();
		System.out.println("screen shown: " + shown.getClass().getSimpleName());
		printTexts(root);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File(System.getProperty("basedir", "."), "target/start.png");
		try (FileOutputStream os = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			String text = t.getText().toString();
			if (text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
			if (!text.isEmpty()) System.out.println("  " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
