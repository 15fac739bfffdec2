package com.alravio.corp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alravio.corp.net.HttpThread;
import com.alravio.corp.server.BackendServer;
import com.alravio.corp.welcome.UserLoadingActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the backend stand-in once and points corp.host at it, before Constants is read. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String MASTER = "13800000001", TEACHER = "13800000002", PARENT = "13800000003",
			PASSWORD = "123456";

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = BackendServer.start();
			System.setProperty("corp.host", server.host());
		}
	}

	/** Each test starts from the seeded data. */
	@Before
	public void resetStore() {
		server.store().reset();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds, for at most about twenty seconds. */
	protected static boolean waitFor(BooleanSupplier done) {
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the replies still on their way arrive (some screens ask for a list twice). */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> {
			boolean quiet = Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpThread);
			shadowOf(Looper.getMainLooper()).idle();
			return quiet && System.currentTimeMillis() > end;
		});
	}

	/** Fetches a page of the stand-in as a WebView would, posting form when given. */
	protected static String http(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Logs in through the login screen, as a user does; returns the activity it started next. */
	protected static Intent login(String phone, String password) {
		UserLoadingActivity activity = start(UserLoadingActivity.class, null);
		((EditText) activity.findViewById(R.id.edit_loading)).setText(phone);
		((EditText) activity.findViewById(R.id.loading_password_edit)).setText(password);
		activity.findViewById(R.id.loading_button).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
