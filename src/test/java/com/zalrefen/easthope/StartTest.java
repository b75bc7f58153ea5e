/*
 * Tests the start screen's version check and update flow against OtpServer instances reached
 * through the http proxy port. Each test seeds SaveConfig with the first use flag and the time of
 * the last check. It then builds and idles WelcomeActivity and checks the dialog shown, the stored
 * check time and the next activity started. newer offers V2.0, optionally with a file to download,
 * and stopNewer points the proxy back at the base class server after every test.
 */
package com.zalrefen.easthope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ProgressBar;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.util.SaveConfig;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import otpserver.OtpServer;

public class StartTest extends AppTestBase {
	/**
	 * The same pattern is used both to write times into SaveConfig and to parse them back out.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private OtpServer newer;

	@After
	public void stopNewer() {
		// The port is restored even when newer was never created, because a test may have moved
		// the proxy anyway.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		if (newer != null) {
			newer.stop();
		}
	}

	private SaveConfig config() {
		return new SaveConfig(RuntimeEnvironment.getApplication());
	}

	private WelcomeActivity welcome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idleFor(300);
		return welcome;
	}

	private String lastCheckDaysAgo(int days) {
		config().setFirstUseApp("No");
		// Days are subtracted in milliseconds, plus one minute so the age is just past whole days:
		// 7 gives 7 days and 60 s ago. The L suffix keeps the product in long arithmetic; as an
		// int it would overflow from 25 days on.
		String time = FORMAT.format(new Date(System.currentTimeMillis() - days * 86400000L - 60000));
		config().setVersionUpdateTime(time);
		return time;
	}

	/** Points the app at a server that offers version V2.0 and a file that is no APK of this app. */
	private File serveNewerVersion() throws Exception {
		File apk = File.createTempFile("update", ".apk");
		// 5000 random bytes make a download that cannot pass as this app's APK.
		byte[] bytes = new byte[5000];
		new Random().nextBytes(bytes);
		Files.write(apk.toPath(), bytes);
		// The server log goes to the base class's serverLog rather than the console.
		newer = new OtpServer(0, "V2.0", apk, new PrintStream(serverLog, true, "UTF-8"));
		System.setProperty("http.proxyPort", String.valueOf(newer.getPort()));
		return apk;
	}

	@Test
	public void startGoesToActivationThenToMain() throws Exception {
		welcome();
		follow(ActiveActivity.class);
		assertEquals("No", config().getFirstUseApp());
		assertFalse(config().getVersionUpdateTime().isEmpty());
		activate();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		welcome();
		follow(MainActivity.class);
	}

	@Test
	public void aCheckWithTheSameVersionIsRecordedAndNoAnswerGoesOn() throws Exception {
		String old = lastCheckDaysAgo(7);
		welcome();
		follow(ActiveActivity.class);
		// With the same version on offer, the check time is rewritten to the present, within the
		// last minute.
		assertTrue(FORMAT.parse(config().getVersionUpdateTime()).getTime() > System.currentTimeMillis() - 60000);

		// Creating and stopping the server leaves its port closed, so the check gets no answer and
		// the old time must stay.
		newer = new OtpServer(0, "V2.0", null, System.out);
		newer.stop();
		System.setProperty("http.proxyPort", String.valueOf(newer.getPort()));
		old = lastCheckDaysAgo(7);
		welcome();
		follow(ActiveActivity.class);
		assertEquals(old, config().getVersionUpdateTime());
	}

	@Test
	public void laterGoesOnUpToTenDaysAndStopsTheAppAfter() throws Exception {
		serveNewerVersion();
		lastCheckDaysAgo(7);
		WelcomeActivity welcome = welcome();
		// Seven days after the last check the update dialog can be declined, and the start goes on
		// to activation.
		assertEquals(string(R.string.versionUpdateContent), dialogMessage());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		follow(ActiveActivity.class);
		assertTrue(welcome.isFinishing());

		// With the last check 12 days ago, past the ten-day limit, declining shows
		// noUpdateVersionContent and no activity starts.
		lastCheckDaysAgo(12);
		welcome = welcome();
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(string(R.string.noUpdateVersionContent), dialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void updateDownloadsTheFileAndDeletesOneNotSignedAsThisApp() throws Exception {
		serveNewerVersion();
		// External storage is marked mounted before the positive click starts the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		lastCheckDaysAgo(7);
		welcome();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.updateProgress);
		// The download is awaited until the finish toast appears.
		waitFor(() -> string(R.string.updateAppDownloadFinish).equals(ShadowToast.getTextOfLatestToast()));
		// The progress value serves as the failure message; 99 or more counts as complete.
		assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 99);
		// The random file fails the signature check, so it must be gone from
		// download/seamoonMPOS.apk and nothing must start.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/seamoonMPOS.apk").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void afterTenDaysWithoutNetworkTheAppWarnsAndCloses() throws Exception {
		lastCheckDaysAgo(12);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, and with the last check 12 days ago the
		// networkException dialog appears; accepting it finishes the welcome screen without
		// starting anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = welcome();
		assertEquals(string(R.string.networkException), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
