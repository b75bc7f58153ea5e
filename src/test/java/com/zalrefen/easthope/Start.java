/*
 * Runs the app end to end under Robolectric instead of asserting anything. It sets an OtpServer as
 * the HTTP proxy so that the app's requests reach it. It then builds the package's launch
 * activity, idles it, prints every visible non-empty text, and repeats with the next activity the
 * app started until none is pending.
 */
package com.zalrefen.easthope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import otpserver.OtpServer;

/**
 * The start, not a test (surefire runs it only when asked, -Dtest=Start): starts the stand-in
 * OTP server, launches the manifest's launcher activity under Robolectric, follows each activity
 * that the app starts, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which getPort then reads back for the proxy
		// setting.
		OtpServer server = new OtpServer(0, "V1.0", null, System.out);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// getNextStartedActivity returns null once nothing is pending, which ends the loop; each
		// screen is followed only by the next intent in the queue.
		while (intent != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// 500 ms of main looper time lets work posted with a delay run before printing and
			// before the next intent is read.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			System.out.println("== " + screen.getSimpleName());
			print(activity.getWindow().getDecorView());
			intent = shadowOf(app).getNextStartedActivity();
		}
		server.stop();
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView prints nothing, but if it is a ViewGroup its children are still
		// visited.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
