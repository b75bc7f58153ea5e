/*
 * Robolectric tests of the activation screen and the password tab, run against the OTP server that
 * AppTestBase starts and reaches through the JVM's proxy settings. A successful activation is
 * checked through the stored SaveConfig values and the next started activity. Each failure is
 * checked for its own toast, with nothing stored and nothing started. The password test recomputes
 * the RFC 6238 code from the seed in the server's log and compares it with what TokenPswActivity
 * shows.
 */
package com.zalrefen.easthope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.sun.net.httpserver.HttpServer;
import com.zalrefen.easthope.app.TokenPswActivity;
import com.zalrefen.easthope.util.SaveConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ActivationTest extends AppTestBase {
	@Test
	public void activationStoresTheTokenAndOpensMain() throws Exception {
		activate();
		waitFor(() -> string(R.string.activeSuccess).equals(ShadowToast.getTextOfLatestToast()));
		SaveConfig config = new SaveConfig(RuntimeEnvironment.getApplication());
		assertEquals(12, config.getTokenSn().length());
		assertTrue(config.getTokenInfo().length() >= 291);
		assertEquals("http://www.otp-server.example", config.getActiveUrl());
		// follow asserts that the next started intent targets MainActivity.
		follow(MainActivity.class);
	}

	@Test
	public void eachFailedActivationHasItsMessageAndStoresNothing() throws Exception {
		// A one-element array, so the handler lambda reads the reply the test changes between
		// clicks.
		String[] reply = new String[1];
		HttpServer canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		canned.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		canned.start();
		int closedPort;
		// The port is bound and released at once, so nothing listens there and the app's request
		// through it fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class).setup().get();
		try {
			System.setProperty("http.proxyPort", String.valueOf(canned.getAddress().getPort()));
			reply[0] = "-100";
			assertActivationSays(active, string(R.string.errorInput));
			reply[0] = "-1";
			// For this reply, the app appends the server's answer to the failure text.
			assertActivationSays(active, string(R.string.activeFaiture) + "-1");
			System.setProperty("http.proxyPort", String.valueOf(closedPort));
			assertActivationSays(active, string(R.string.urlValid));
		} finally {
			// Restored in finally, so the later tests still reach the OTP server when an assertion
			// here fails.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			canned.stop(0);
		}
		ConnectivityManager cm = (ConnectivityManager) active.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the netTip toast is expected.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertActivationSays(active, string(R.string.netTip));
		((EditText) active.findViewById(R.id.activeEditText)).setText("");
		assertActivationSays(active, string(R.string.urlIsNull));
	}

	private void assertActivationSays(ActiveActivity active, String message) throws Exception {
		// Reset, so the wait below sees only this click's toast.
		ShadowToast.reset();
		active.findViewById(R.id.activeBtn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// Waits until no ActiveActivity inner-class thread runs, so a late store can't slip in
		// after the checks below.
		waitForThreadsToEnd(ActiveActivity.class);
		// An empty serial means nothing was stored; no next started activity means the main screen
		// was not opened.
		assertEquals("", new SaveConfig(active).getTokenSn());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void passwordScreenShowsTheRfc6238PasswordAndCopiesIt() throws Exception {
		activate();
		// fromServerLog keeps the last match, which is the seed from this test's activation.
		String seed = fromServerLog("seed ([0-9a-f]{40})");
		// Codes are taken just before and just after reading the screen, so one of them still
		// matches when a minute boundary passes in between.
		String before = totp(seed);
		MainActivity main = follow(MainActivity.class);
		TokenPswActivity token = (TokenPswActivity) main.getLocalActivityManager().getCurrentActivity();
		String shown = text(token.getWindow().getDecorView(), R.id.pswText);
		String after = totp(seed);
		// The screen splits the code after the third digit, so "123456" shows as "123 456".
		assertTrue(shown, shown.equals(before.substring(0, 3) + " " + before.substring(3))
				|| shown.equals(after.substring(0, 3) + " " + after.substring(3)));
		assertEquals(string(R.string.tokenSn) + " " + new SaveConfig(token).getTokenSn(),
				text(token.getWindow().getDecorView(), R.id.snText));
		assertTrue(text(token.getWindow().getDecorView(), R.id.leftSecText).startsWith(string(R.string.refresh)));

		token.findViewById(R.id.pswText).performClick();
		assertEquals(string(R.string.copyContent) + shown.replace(" ", ""), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ClipboardManager clip = (ClipboardManager) token.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shown.replace(" ", ""), clip.getPrimaryClip().getItemAt(0).getText().toString());

		// This screen is destroyed, its time text is cleared, and the main looper runs for 2 s;
		// the text staying empty shows that a destroyed screen no longer updates it.
		ActivityController<TokenPswActivity> closed = Robolectric.buildActivity(TokenPswActivity.class).setup();
		TextView time = (TextView) closed.get().findViewById(R.id.timeText);
		closed.destroy();
		time.setText("");
		idleFor(2000);
		assertEquals("", time.getText().toString());
	}

	/** RFC 6238 with HMAC-SHA1, a 60 s step and 6 digits. */
	private static String totp(String seedHex) throws Exception {
		// Two hex characters per byte, so the 40-character seed gives 20 bytes.
		byte[] seed = new byte[seedHex.length() / 2];
		for (int i = 0; i < seed.length; i++) {
			seed[i] = (byte) Integer.parseInt(seedHex.substring(2 * i, 2 * i + 2), 16);
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(seed, "HmacSHA1"));
		// The counter is whole minutes since the epoch, written as 8 big-endian bytes.
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 60000).array());
		// h[19] is the last byte of the 20-byte SHA-1 result; its low 4 bits give an offset from 0
		// to 15, so h[o + 3] is at most h[18].
		int o = h[19] & 0xF;
		// Masking the first byte with 0x7F keeps the value non-negative, as & 0x7FFFFFFF does in
		// the app; % 1000000 leaves six digits, and %06d pads 42 to "000042".
		int code = ((h[o] & 0x7F) << 24 | (h[o + 1] & 0xFF) << 16 | (h[o + 2] & 0xFF) << 8 | (h[o + 3] & 0xFF)) % 1000000;
		return String.format("%06d", code);
	}
}
