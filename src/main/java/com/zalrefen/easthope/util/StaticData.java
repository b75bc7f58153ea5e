package com.zalrefen.easthope.util;

/**
 * The state that the screens hand one another.
 */
public class StaticData {
	// 1: the main screen opens on the binding tab
	private static int mainPage;
	// the bucket of the last version check, VersionUpdate's VERSION_* values
	private static int checkVersionUpdate;
	// 1: bind a user, 2: unbind the user in userId
	private static int bindOperateType;
	private static String userId;
	// 1: a tap on a bound user copies the password, 2: it unbinds the user
	private static int userOperateType;

	public static int getMainPage() {
		return mainPage;
	}

	public static void setMainPage(int mainPage) {
		StaticData.mainPage = mainPage;
	}

	public static int getCheckVersionUpdate() {
		return checkVersionUpdate;
	}

	public static void setCheckVersionUpdate(int checkVersionUpdate) {
		StaticData.checkVersionUpdate = checkVersionUpdate;
	}

	public static int getBindOperateType() {
		return bindOperateType;
	}

	public static void setBindOperateType(int bindOperateType) {
		StaticData.bindOperateType = bindOperateType;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		StaticData.userId = userId;
	}

	public static int getUserOperateType() {
		return userOperateType;
	}

	public static void setUserOperateType(int userOperateType) {
		StaticData.userOperateType = userOperateType;
	}
}
