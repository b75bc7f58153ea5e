package com.zalrefen.easthope;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen registers itself here, so that exit() can close the whole app.
 */
public class ExitMyApplication {
	private static ExitMyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static ExitMyApplication getInstance() {
		if (instance == null) {
			instance = new ExitMyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every activity that was added.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
