/*
 * Robolectric tests of binding and unbinding users from the binding tab, driven through
 * ManyUserBindActivity and BindingActivity against the OTP server. getCode asks the server for a
 * code and reads it back from the server's log. confirm types a code and waits for the result
 * dialog. bind chains the add button, getCode and confirm, and returns the MainActivity opened
 * next, so calls nest to bind several users. openBindingTab sets StaticData's main page to 1
 * before the main screen is built, so it opens on the binding tab.
 */
package com.zalrefen.easthope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.app.BindingActivity;
import com.zalrefen.easthope.app.ManyUserBindActivity;
import com.zalrefen.easthope.util.SaveConfig;
import com.zalrefen.easthope.util.StaticData;

import java.net.ServerSocket;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BindingTest extends AppTestBase {
	private static final String ANN = "ann@example.com";
	private static final String BOB = "bob@example.com";

	/**
	 * The current activity of the main screen's local activity manager is the tab being shown.
	 */
	private static ManyUserBindActivity bindingTab(MainActivity main) {
		return (ManyUserBindActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private MainActivity openBindingTab() throws Exception {
		activate();
		// Set after activate and before follow builds the main screen.
		StaticData.setMainPage(1);
		return follow(MainActivity.class);
	}

	/** Asks for a code and returns it, read from the server's log. */
	private static String getCode(BindingActivity binding) throws Exception {
		binding.findViewById(R.id.validButton).performClick();
		// The success dialog is dismissed and the worker thread awaited before the log is read, so
		// the code is already logged.
		waitFor(() -> string(R.string.textSuccess).equals(dialogMessage()));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForThreadsToEnd(BindingActivity.class);
		String user = ((EditText) binding.findViewById(R.id.cardNoEdit)).getText().toString();
		// The user text is quoted, so its dots match literally; the last code logged for that user
		// is returned.
		return fromServerLog(Pattern.quote(user) + " \\(token \\w+\\): Your code is (\\d{6})");
	}

	private static void confirm(BindingActivity binding, String code, int message) throws Exception {
		((EditText) binding.findViewById(R.id.validNumText)).setText(code);
		binding.findViewById(R.id.confirmButton).performClick();
		// startsWith, because a failure dialog has the server's answer appended, as in
		// unbindFailure plus "-1".
		waitFor(() -> dialogMessage().startsWith(string(message)));
	}

	private MainActivity bind(MainActivity main, String user) throws Exception {
		bindingTab(main).findViewById(R.id.addBindUser).performClick();
		BindingActivity binding = follow(BindingActivity.class);
		((EditText) binding.findViewById(R.id.cardNoEdit)).setText(user);
		confirm(binding, getCode(binding), R.string.bindSuccess);
		waitForThreadsToEnd(BindingActivity.class);
		return follow(MainActivity.class);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter, so the checks see what the adapter reports now
		// rather than an on-screen child.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void bindChecksTheAddressThenBindsWithTheSentCode() throws Exception {
		MainActivity main = openBindingTab();
		bindingTab(main).findViewById(R.id.addBindUser).performClick();
		BindingActivity binding = follow(BindingActivity.class);
		EditText user = (EditText) binding.findViewById(R.id.cardNoEdit);
		Button getCode = (Button) binding.findViewById(R.id.validButton);
		// An input with no @ is refused with the emialError dialog, and an empty one with the
		// numNotNull toast, both before any request.
		user.setText("ann.example.com");
		getCode.performClick();
		assertEquals(string(R.string.emialError), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		user.setText("");
		getCode.performClick();
		assertEquals(string(R.string.numNotNull), ShadowToast.getTextOfLatestToast());

		user.setText(ANN);
		String code = getCode(binding);
		// Once a code is sent, the button shows a countdown ending in secLeft and stays disabled.
		waitFor(() -> getCode.getText().toString().endsWith(string(R.string.secLeft)));
		assertFalse(getCode.isEnabled());
		confirm(binding, code, R.string.bindSuccess);
		main = follow(MainActivity.class);
		String sn = new SaveConfig(RuntimeEnvironment.getApplication()).getTokenSn();
		// server.users is keyed by token serial.
		assertTrue(server.users.get(sn).contains(ANN));
		ListView list = (ListView) bindingTab(main).findViewById(R.id.allBindUser);
		// The list's adapter is set later, by another path, so the test waits for it.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(ANN, text(row(list, 0), R.id.usersBindName));
	}

	@Test
	public void boundUsersShowThePasswordCopyItAndTurnToDeleteForAboutFiveSeconds() throws Exception {
		// Two users are bound in turn, and the list is expected in that order.
		MainActivity main = bind(bind(openBindingTab(), ANN), BOB);
		ManyUserBindActivity users = bindingTab(main);
		ListView list = (ListView) users.findViewById(R.id.allBindUser);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		String[] names = { ANN, BOB };
		for (int i = 0; i < names.length; i++) {
			View row = row(list, i);
			assertEquals(names[i], text(row, R.id.usersBindName));
			// In the normal mode each row shows the password as two groups of three digits, its
			// progress bar shown and its delete image hidden.
			assertTrue(text(row, R.id.usersBindPwd).matches("\\d{3} \\d{3}"));
			assertEquals(View.VISIBLE, row.findViewById(R.id.usersBindProgress).getVisibility());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.usersBindImage).getVisibility());
		}
		// In copy mode, a tap on a row opens the copy dialog with the six digits; the negative
		// button dismisses it.
		list.performItemClick(null, 1, 1);
		assertTrue(dialogMessage().matches(Pattern.quote(string(R.string.copyContent)) + "\\d{6}"));
		clickDialog(AlertDialog.BUTTON_NEGATIVE);

		// The first tap on delete switches the rows to delete mode: the image is shown and the
		// progress bar hidden.
		users.findViewById(R.id.deleteBindUser).performClick();
		idleFor(10);
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.usersBindImage).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.usersBindProgress).getVisibility());
		Thread.sleep(3000);
		users.findViewById(R.id.deleteBindUser).performClick();
		long start = System.currentTimeMillis();
		waitFor(() -> StaticData.getUserOperateType() == 1);
		long elapsed = System.currentTimeMillis() - start;
		// The second tap comes 3 s after the first. The mode must return to 1 between 4 and 8 s
		// after the second tap, which rules out the first tap's timer ending about 2 s in and
		// rules out a switch straight back.
		assertTrue(String.valueOf(elapsed), elapsed > 4000 && elapsed < 8000);
		idleFor(1000);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.usersBindProgress).getVisibility());

		// In delete mode, a tap on a row opens BindingActivity to unbind that user, with the
		// unbind title and the user field filled in and disabled.
		users.findViewById(R.id.deleteBindUser).performClick();
		list.performItemClick(null, 1, 1);
		BindingActivity unbinding = follow(BindingActivity.class);
		assertEquals(string(R.string.unbind), text(unbinding.getWindow().getDecorView(), R.id.bindTypeTitle));
		EditText user = (EditText) unbinding.findViewById(R.id.cardNoEdit);
		assertEquals(BOB, user.getText().toString());
		assertFalse(user.isEnabled());
	}

	@Test
	public void unbindRemovesTheUserWithTheRightCodeOnly() throws Exception {
		MainActivity main = bind(openBindingTab(), ANN);
		ManyUserBindActivity users = bindingTab(main);
		ListView list = (ListView) users.findViewById(R.id.allBindUser);
		waitFor(() -> list.getAdapter() != null);
		// This list screen is destroyed and its adapter cleared; the adapter staying null after 2
		// s of idling shows that a destroyed screen no longer fills its list.
		ActivityController<ManyUserBindActivity> closed = Robolectric.buildActivity(ManyUserBindActivity.class).setup();
		ListView closedList = (ListView) closed.get().findViewById(R.id.allBindUser);
		closed.destroy();
		closedList.setAdapter(null);
		idleFor(2000);
		assertEquals(null, closedList.getAdapter());

		users.findViewById(R.id.deleteBindUser).performClick();
		list.performItemClick(null, 0, 0);
		BindingActivity unbinding = follow(BindingActivity.class);
		String code = getCode(unbinding);
		Button getCode = (Button) unbinding.findViewById(R.id.validButton);
		// A real one-minute sleep lets the get-code countdown run out, so this test takes over a
		// minute.
		Thread.sleep(60000);
		waitFor(getCode::isEnabled);
		try (ServerSocket noServer = new ServerSocket(0)) {
			// With no server on the proxy port, the code request fails and the textFailure dialog
			// is expected; the port is restored in finally.
			System.setProperty("http.proxyPort", String.valueOf(noServer.getLocalPort()));
			getCode.performClick();
			waitFor(() -> dialogMessage().equals(string(R.string.textFailure)));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(getCode::isEnabled);

		// Only the first digit differs: a leading '1' becomes '2' and any other becomes '1', so
		// "123456" gives "223456" and "923456" gives "123456".
		String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
		confirm(unbinding, wrong, R.string.unbindFailure);
		assertEquals(string(R.string.unbindFailure) + "-1", dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The failed request's thread must end before the right code is sent.
		waitForThreadsToEnd(BindingActivity.class);
		confirm(unbinding, code, R.string.unbindSuccess);
		main = follow(MainActivity.class);
		String sn = new SaveConfig(RuntimeEnvironment.getApplication()).getTokenSn();
		// After unbinding, the server no longer lists the user, the locally stored bind list is
		// empty, and the list's adapter is null.
		assertFalse(server.users.get(sn).contains(ANN));
		assertEquals("", new SaveConfig(RuntimeEnvironment.getApplication()).getUserBind());
		idleFor(10);
		assertEquals(null, ((ListView) bindingTab(main).findViewById(R.id.allBindUser)).getAdapter());
	}
}
