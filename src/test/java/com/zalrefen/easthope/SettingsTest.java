/*
 * Exercises the settings tab: its two rows, the pattern password that PasswordActivity sets and
 * PasswordCheckActivity asks for at start, and the language list. Patterns are drawn by sending
 * synthetic touch events across the PassWordView grid. Each screen's state is then read back from
 * its tip text. The checking flow is reached by starting WelcomeActivity again and following the
 * activity that it starts.
 */
package com.zalrefen.easthope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.app.TableMainActivity;
import com.zalrefen.easthope.pswview.PassWordView;
import com.zalrefen.easthope.ui.LanguageActivity;
import com.zalrefen.easthope.ui.PasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {
	/**
	 * Index 2 of the main tabs is settings, so the current child after switching is
	 * TableMainActivity.
	 */
	private TableMainActivity openSettings() throws Exception {
		activate();
		MainActivity main = follow(MainActivity.class);
		main.getTabHost().setCurrentTab(2);
		return (TableMainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** A finger down on the first point, across the others, and up. */
	private static void draw(Activity screen, int... points) {
		// Points number the 3 by 3 grid row by row, from 0 to 8; the column is point % 3 and the
		// row is point / 3. (2k+1)/6 of the size is the centre of third k, so point 5 (column 2,
		// row 1) maps to x = 5/6 of the width and y = 1/2 of the height.
		PassWordView view = (PassWordView) screen.findViewById(R.id.checkLocusPassWordView);
		long now = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < points.length; i++) {
			x = view.getWidth() * (points[i] % 3 * 2 + 1) / 6f;
			y = view.getHeight() * (points[i] / 3 * 2 + 1) / 6f;
			// The first point is sent as ACTION_DOWN and the rest as ACTION_MOVE.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// ACTION_UP repeats the last point's coordinates, which is why x and y are kept outside
		// the loop.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String tip(Activity screen) {
		return text(screen.getWindow().getDecorView(), R.id.checkPswTip);
	}

	private PasswordCheckActivity start() {
		// Building WelcomeActivity afresh replays the app start; the 300 ms of idling comes before
		// follow expects PasswordCheckActivity.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		idleFor(300);
		return follow(PasswordCheckActivity.class);
	}

	@Test
	public void settingsShowTwoRowsThatOpenTheirScreens() throws Exception {
		TableMainActivity settings = openSettings();
		ViewGroup table = (ViewGroup) settings.findViewById(R.id.tableView);
		assertEquals(2, table.getChildCount());
		assertEquals(string(R.string.protectPsw), ((TextView) table.getChildAt(0)).getText().toString());
		assertEquals(string(R.string.language), ((TextView) table.getChildAt(1)).getText().toString());
		// Row 0 opens PasswordActivity and row 1 opens LanguageActivity.
		table.getChildAt(0).performClick();
		follow(PasswordActivity.class);
		table.getChildAt(1).performClick();
		follow(LanguageActivity.class);
	}

	@Test
	public void aPatternDrawnTwiceIsSavedAndAskedForAtStart() throws Exception {
		((ViewGroup) openSettings().findViewById(R.id.tableView)).getChildAt(0).performClick();
		PasswordActivity set = follow(PasswordActivity.class);
		assertEquals(string(R.string.enterNewPsw), tip(set));
		// The first draw sets a candidate pattern, a different second draw is rejected with
		// pswDiffer, and two matching draws save the pattern and finish the screen. start() then
		// has to reach the check screen, which proves the pattern was stored.
		draw(set, 0, 1, 2, 5);
		assertEquals(string(R.string.enterPswAgain), tip(set));
		draw(set, 0, 4, 8);
		assertEquals(string(R.string.pswDiffer), tip(set));
		draw(set, 0, 1, 2, 5);
		draw(set, 0, 1, 2, 5);
		assertTrue(set.isFinishing());
		start();
	}

	@Test
	public void wrongPatternsCountDownAndTheFifthLocksTheRightOneOpensMain() throws Exception {
		activate();
		// Clears the activities that activate queued, so that later follow calls only see what the
		// check screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Stores the pattern directly; "0125" is the same point sequence that the draws use for
		// the right pattern.
		new PassWordView(RuntimeEnvironment.getApplication()).resetPassWord("0125");
		PasswordCheckActivity check = start();
		assertEquals(string(R.string.enterProPsw), tip(check));
		draw(check, 3, 4, 5);
		// After one wrong pattern the tip shows 4 tries left, so five errors are allowed in all.
		assertEquals(string(R.string.haveTime) + 4 + string(R.string.changeRight), tip(check));
		draw(check, 0, 1, 2, 5);
		follow(MainActivity.class);

		check = start();
		// Five wrong draws bring up the lock message; after that even the right pattern starts
		// nothing and the screen stays open.
		for (int i = 0; i < 5; i++) {
			draw(check, 3, 4, 5);
		}
		assertEquals(string(R.string.pswError5Times), tip(check));
		draw(check, 0, 1, 2, 5);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(check.isFinishing());
		// Idling 5 * 60 * 1000 = 300000 ms, five minutes, ends the lock and brings the prompt
		// back.
		idleFor(5 * 60 * 1000);
		assertEquals(string(R.string.enterProPsw), tip(check));
		draw(check, 0, 1, 2, 5);
		follow(MainActivity.class);
	}

	@Test
	public void eachLanguageShowsTheMainScreenInIt() throws Exception {
		TableMainActivity settings = openSettings();
		String[][] expected = { { "Binding", "Refresh in " }, { "绑定", "刷新倒计时" },
				{ "綁定", "更新倒數" }, { "Binding", "Refresh in " } };
		// Rows are picked in the order 3, 1, 2, 0, and expected[i] holds the texts for rows[i];
		// rows 3 and 0 both give the same English texts.
		int[] rows = { 3, 1, 2, 0 };
		for (int i = 0; i < rows.length; i++) {
			((ViewGroup) settings.findViewById(R.id.tableView)).getChildAt(1).performClick();
			LanguageActivity language = follow(LanguageActivity.class);
			// Picking a language leads to a new MainActivity, so the settings child must be
			// fetched again from it before the next round.
			language.getListView().performItemClick(null, rows[i], rows[i]);
			MainActivity main = follow(MainActivity.class);
			TextView bindingTab = (TextView) main.getTabHost().getTabWidget().getChildTabViewAt(1);
			assertEquals(expected[i][0], bindingTab.getText().toString());
			Activity token = main.getLocalActivityManager().getCurrentActivity();
			// Only the prefix of leftSecText is compared, because the countdown value that follows
			// it changes.
			assertTrue(text(token.getWindow().getDecorView(), R.id.leftSecText).startsWith(expected[i][1]));
			main.getTabHost().setCurrentTab(2);
			settings = (TableMainActivity) main.getLocalActivityManager().getCurrentActivity();
		}
	}
}
