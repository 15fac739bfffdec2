/*
 * Follows the app from its launcher intent, screen by screen, for at most five screens, then draws
 * the last one into a bitmap. Native graphics mode lets the Canvas produce real pixels.
 */
package com.alravio.corp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher activity as Android would, with the backend stand-in,
 * follows the screens it opens, prints the one on screen and saves target/start.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity activity = null;
		// The loop ends when a screen starts nothing or after five hops, so screens that keep
		// opening others cannot run it forever.
		for (int i = 0; intent != null && i < 5; i++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("Opened " + type.getName());
			// Four seconds of looper time fire delayed tasks such as a splash timer before the
			// wait checks for a started screen or a finishing one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Activity current = activity;
			waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
			// getNextStartedActivity takes the intent off the queue; null, e.g. when the screen
			// only finished, ends the loop and reports that screen.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("On screen: " + activity.getClass().getName());
		// The view is measured and laid out at exactly 480×800 so that it fills the bitmap of the
		// same size.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
