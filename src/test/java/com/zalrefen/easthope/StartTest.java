package com.zalrefen.easthope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void freshInstallGoesToActivation() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		idleFor(300);
		follow(ActiveActivity.class);
	}

	@Test
	public void activationOpensMain() throws Exception {
		activate();
		MainActivity main = follow(MainActivity.class);
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		System.out.println(main.getLocalActivityManager().getCurrentActivity());
	}
}
