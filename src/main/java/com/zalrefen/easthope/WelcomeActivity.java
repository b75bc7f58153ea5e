/*
 * Start screen that uses the age of the last recorded version check or update to decide whether to
 * query the server before moving on. A 200 ms delayed message runs the check on the main thread.
 * Within 5 days the screen goes straight on, and after that it queries the server when online.
 * Past 10 days with no network it shows a warning and closes. The next screen depends on the
 * stored token serial and on whether a password is set.
 */
package com.zalrefen.easthope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.pswview.PassWordView;
import com.zalrefen.easthope.util.SaveConfig;
import com.zalrefen.easthope.util.StaticData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WelcomeActivity extends Activity {
	private SaveConfig config;
	private PassWordView lpwv;
	
	
	/**
	 * Any message it receives runs checkUpdateVersion on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			checkUpdateVersion();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = new SaveConfig(getBaseContext());
		// Must follow creation of config and precede setContentView, so the layout loads strings
		// for the chosen locale.
		updateView();
		setContentView(R.layout.welcome);
		ExitMyApplication.getInstance().addActivity(this);
		lpwv = new PassWordView(getBaseContext());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Must run before the delayed check, so that a first start has a saved time to parse.
		firstUseApp();
		final Handler delayHandler = new Handler();

		delayHandler.postDelayed(new Runnable() {
			
			public void run() {
				// 向handler发送一个消息
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		}, 200);

		
	}
	/**
	 * 首次启动app
	 * 
	 */
	public void firstUseApp() {
		// An empty stored value marks the first start. The current time is then saved as the last
		// check, and the marker is set to No.
		String firstUseApp = config.getFirstUseApp();
		// 判断是否是首次启动这个app
		if ("".equals(firstUseApp)) {
			// 第一次使用这个app，保存进如页面的时间
			saveCheckVersionTime();
			config.setFirstUseApp("No");
		} 
		

	}
	/**
	 * 检查版本的更新
	 */
	public void checkUpdateVersion() {
		int versionUpdate = preUpdateVerisonTime();
		switch (versionUpdate) {
		// Code 1 means the saved time is at most 5 whole days old, so no network query is made.
		case VersionUpdate.VERSION_UPDATE:
			// 需要版本升级
			StaticData.setCheckVersionUpdate(VersionUpdate.VERSION_UPDATE);
			jumpPage();
			break;
		case VersionUpdate.VERSION_NO_UPDATE:
			// 不需要升级
			StaticData.setCheckVersionUpdate(VersionUpdate.VERSION_NO_UPDATE);
			if (isNetworkConnected(this)) {
				// 已经联网
				versionUpdate();
			} else {
				// 直接进入主界面
				jumpPage();
			}
			break;
		// Code 3 means more than 10 days. With no network the check cannot be skipped, so the app
		// closes after the warning.
		case VersionUpdate.NO_RECEIVE_VERSION_INFORMATION:
			// 未接收到版本文件
			StaticData.setCheckVersionUpdate(VersionUpdate.NO_RECEIVE_VERSION_INFORMATION);
			if (isNetworkConnected(this)) {
				// 已经联网，但是未检测到版本文件
				versionUpdate();
			} else {
				// 没有网络
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.warnTip));
				builder.setMessage(getResources().getString(R.string.networkException));
				builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						finish();
					}
				});
				Dialog dialog =builder.create();
				dialog.show();
				    
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 网络正常之后，进行升级
	 */
	private void versionUpdate() {
		// isUpdate fetches the version file on this thread before the switch runs.
		VersionUpdate update = new VersionUpdate(this,
				getResources().getString(R.string.versionUrl), config, lpwv);
		int flag = update.isUpdate();
		switch (flag) {
		case VersionUpdate.VERSION_UPDATE:
				update.showUpdateVersionDialog();
				break;
				
		// Only a confirmed current version refreshes the saved time. A missing version file moves
		// on without saving, so the next start checks again.
		case VersionUpdate.VERSION_NO_UPDATE:
			// 不需要更新
			saveCheckVersionTime();
			jumpPage();
			break;
		case VersionUpdate.NO_RECEIVE_VERSION_INFORMATION:
			// 没有版本文件
			jumpPage();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Maps whole days since the saved time to the VersionUpdate codes: 0 to 5 days gives 1, 6 to
	 * 10 gives 2, and more gives 3. Days are truncated, so 7.9 days counts as 7 and gives code 2.
	 */
	public int preUpdateVerisonTime() {
		String updateTime = config.getVersionUpdateTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date updateDate = null;
		try {
			updateDate = format.parse(updateTime);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		
		
		long updateLong = updateDate.getTime();
		Date nowDate = new Date();
		long nowLong = nowDate.getTime();
		int days = (int) ((nowLong - updateLong) / (1000 * 60 * 60 * 24));
		if (days <= 5)
			return 1;
		else if (days <= 10)
			return 2;
		else
			return 3;
	}

	
	/**
	 * 页面跳转
	 */
	public void jumpPage() {
		Intent intent;
		// A stored token serial leads to the main screen when no password is set, and to the
		// password check otherwise. No serial leads to activation.
		if (!config.getTokenSn().equals("") && config.getTokenSn() != null) {
			if (lpwv.isPasswordEmpty()) {
				intent = new Intent(this, MainActivity.class);
			} else {
				intent = new Intent(this, PasswordCheckActivity.class);
			}
		} else {
			intent = new Intent(this, ActiveActivity.class);
		}

		startActivity(intent);
		finish();

	}
	/**
	 * 判断网络是否已经连通
	 * @param context
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean flag;
		// True only when an active network exists and reports itself available.
		if (networkInfo != null && networkInfo.isAvailable()) {
			flag = true;
		} else {
			flag = false;
		}

		return flag;
	}

	private void saveCheckVersionTime() {
		Date date = new Date();
		// Uses the same pattern that preUpdateVerisonTime parses, so the two formats must stay
		// identical.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);
		// 记录软件更新的时间
		config.setVersionUpdateTime(time);
	}

	// 更换语言
	public void updateView() {
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		// Same locale choice as the password screen. An empty or null value keeps a Chinese device
		// locale or else uses US English. zh_tw maps to Taiwan, en to US English, and any other
		// value to simplified Chinese.
		if ("".equals(config.getLanguageLocale())
				|| config.getLanguageLocale() == null) {
			conf.locale = Locale.getDefault();
			int index = conf.locale.getLanguage().indexOf("zh");
			if(index < 0)
			{
				conf.locale = Locale.US;
			}
		} else {
			String localeStr = config.getLanguageLocale();
			if ("zh_tw".equals(localeStr)) {
				conf.locale = Locale.TAIWAN;
			} else if ("en".equals(localeStr)) {
				conf.locale = Locale.US;
			} else {
				conf.locale = Locale.SIMPLIFIED_CHINESE;
			}

		}
		res.updateConfiguration(conf, null);
	}
}
