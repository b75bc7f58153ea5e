/*
 * Checks the main tabbed screen under Robolectric, which each test reaches by calling activate()
 * and then follow(MainActivity.class). The tests inspect the TabHost and the LocalActivityManager,
 * which holds one child activity per tab. They read the top bar title from the decor view and
 * expect it to match the current tab. They cover the four tab labels and icons, the starting tab
 * chosen through StaticData's main page, and the prompts that the back key and the exit tab show
 * before every activity finishes.
 */
package com.zalrefen.easthope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.app.ExitActivity;
import com.zalrefen.easthope.app.ManyUserBindActivity;
import com.zalrefen.easthope.app.TableMainActivity;
import com.zalrefen.easthope.app.TokenPswActivity;
import com.zalrefen.easthope.util.StaticData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {
	/**
	 * Runs activate() before follow(); every test in this class relies on that order to reach
	 * MainActivity.
	 */
	private MainActivity openMain() throws Exception {
		activate();
		return follow(MainActivity.class);
	}

	private static String title(MainActivity main) {
		return text(main.getWindow().getDecorView(), R.id.toptab_center);
	}

	@Test
	public void fourTabsWithIconsAndATitleThatFollowsTheTab() throws Exception {
		MainActivity main = openMain();
		TabWidget tabs = main.getTabHost().getTabWidget();
		int[] titles = { R.string.password, R.string.binding, R.string.setting, R.string.exit };
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			TextView indicator = (TextView) tabs.getChildTabViewAt(i);
			assertEquals(string(titles[i]), indicator.getText().toString());
			// Index 1 of getCompoundDrawables is the top drawable, so each indicator must carry an
			// icon above its label.
			assertNotNull(indicator.getCompoundDrawables()[1]);
		}
		assertEquals(string(R.string.password), title(main));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TokenPswActivity);
		// Tab 2 is settings, and switching to it must change both the title and the hosted child
		// activity.
		main.getTabHost().setCurrentTab(2);
		assertEquals(string(R.string.setting), title(main));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TableMainActivity);
	}

	@Test
	public void mainPageOneOpensOnTheBindingTab() throws Exception {
		// Set before openMain so the value is already in place when MainActivity builds its tabs;
		// 1 selects the binding tab, the second of the four.
		StaticData.setMainPage(1);
		MainActivity main = openMain();
		assertEquals(string(R.string.binding), title(main));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ManyUserBindActivity);
	}

	@Test
	public void exitTabAndBackKeyAskThenCloseEveryActivity() throws Exception {
		MainActivity main = openMain();
		// Tabs 0 to 2 each answer a full back press (down and then up) with the system dialog, and
		// the negative button leaves the main activity running.
		for (int tab = 0; tab < 3; tab++) {
			main.getTabHost().setCurrentTab(tab);
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals(string(R.string.systemDialogContent), dialogMessage());
			clickDialog(AlertDialog.BUTTON_NEGATIVE);
			assertFalse(main.isFinishing());
		}
		// Selecting tab 3 shows ExitActivity, and its prompt is already showing with no further
		// action.
		main.getTabHost().setCurrentTab(3);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ExitActivity);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(string(R.string.exitTip), dialogMessage());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		// Leaving tab 3 and coming back shows the exit prompt again, which gives the positive
		// click a dialog to answer.
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(3);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// Child activities are looked up by their tab title string, which serves as the
		// LocalActivityManager id, and all four must be finishing.
		for (int title : new int[] { R.string.password, R.string.binding, R.string.setting, R.string.exit }) {
			assertTrue(main.getLocalActivityManager().getActivity(string(title)).isFinishing());
		}
	}
}
