package com.zalrefen.easthope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.util.StaticData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import otpserver.OtpServer;

/**
 * Runs the stand-in OTP server, reached through the JVM's proxy settings, and follows the
 * activities that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static OtpServer server;
	protected static ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new OtpServer(0, "V1.0", null, new PrintStream(serverLog, true, "UTF-8"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetState() {
		StaticData.setMainPage(0);
		StaticData.setBindOperateType(0);
		StaticData.setUserOperateType(0);
	}

	/** The next activity that the app started, created and resumed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no thread runs code of the class's inner classes, such as its worker threads. */
	protected static void waitForThreadsToEnd(Class<?> owner) throws Exception {
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$")));
	}

	protected static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** The last match of the pattern's first group in the server's log. */
	protected static String fromServerLog(String regex) throws Exception {
		Matcher m = Pattern.compile(regex).matcher(serverLog.toString("UTF-8"));
		String found = null;
		while (m.find()) {
			found = m.group(1);
		}
		return found;
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Activates the token from the activation screen; the main screen's intent is next. */
	protected ActiveActivity activate() throws Exception {
		ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class).setup().get();
		active.findViewById(R.id.activeBtn).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return active;
	}
}
