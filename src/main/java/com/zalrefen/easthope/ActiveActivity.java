/*
 * Activation screen that registers this device with a server and stores what it returns. onCreate
 * applies the saved language before inflating the layout, then initView reads a device id and
 * wires the button. A click runs a new thread that derives the token serial from the device id and
 * builds a getsninfo request URL carrying a hash of its path and query. It then asks mobiletoken
 * for the token record. A long enough reply is saved in SaveConfig with the serial and server URL,
 * and MainActivity replaces this screen.
 */
package com.zalrefen.easthope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cnooc.otptoken.R;
import com.elnovik.Android.MD5;
import com.elnovik.Android.mobiletoken;
import com.zalrefen.easthope.util.SaveConfig;

import java.util.Locale;
import java.util.UUID;

@SuppressLint("HandlerLeak")
public class ActiveActivity extends Activity {

	private SaveConfig config;
	private String deviceId = null;
	@SuppressLint("HandlerLeak")
	private Handler netHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.config = new SaveConfig(getBaseContext());
		// Must run before setContentView so strings in the inflated layout use the chosen locale.
		updateView();
		setContentView(R.layout.active);
		ExitMyApplication.getInstance().addActivity(this);
		TextView activeTab = (TextView) this.findViewById(R.id.activeTab);
		activeTab.setText(getResources().getString(R.string.active));
		initView();
	}

	public void initView() {
		// Fills deviceId before any click can start the request thread that reads it.
		readDeviceId(getBaseContext());
		EditText activeUrl = (EditText) this
				.findViewById(R.id.activeEditText);
		// The server address is preset and the field hidden, so a click normally skips the
		// empty-URL branch.
		activeUrl.setText("http://www.otp-server.example");		
		activeUrl.setVisibility(View.INVISIBLE);
		Button activeBtn = (Button) this.findViewById(R.id.activeBtn);
		activeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						// Toast.makeText needs a Looper on the calling thread, and this worker
						// thread has none by default.
						Looper.prepare();
						mobiletoken token = new mobiletoken();
						String tokenSn = token.getTokenSN(deviceId);
						String url = ((EditText) ActiveActivity.this.findViewById(R.id.activeEditText))
										.getText().toString().trim();
						if (url.equals("")) {
							Toast.makeText(
									ActiveActivity.this,
									getResources().getString(R.string.urlIsNull),
									Toast.LENGTH_LONG).show();
						} else if (!isNetworkConnected(ActiveActivity.this)) {
							Toast.makeText(ActiveActivity.this,
									   getResources().getString(R.string.netTip),
									Toast.LENGTH_LONG).show();
						} else {
							// 将服务端地址及应用的类型，TOKENSN，MAC地址发送给服务端后台
							String otpurl = url
									+ "/otp/getsninfonew.aspx?type="+"getsninfo"+"&tokensn="
									+ tokenSn +"&imei="+deviceId +"&mackey=";
							String toKeyUrl = "/otp/getsninfonew.aspx?type="+"getsninfo"+"&tokensn="
									+ tokenSn +"&imei="+deviceId +"&mackey=";
							// mackey is the MD5 helper's output over the path and query only, with
							// mackey still empty, so the host in url does not affect it.
							MD5 md5 = new MD5();
							String addKeyUrl = md5.getMD5ofStr2(toKeyUrl);
							otpurl = otpurl + addKeyUrl;
							String snInfo = token.GetTokenSninfo(
									otpurl, deviceId, tokenSn).trim();
							// "-100" shows errorInput, replies of 291 characters or more are
							// accepted as the token record, shorter ones follow the activeFaiture
							// text, and an empty reply shows urlValid.
							if (!snInfo.equals("") && snInfo != null){
                                            if ("-100".equals(snInfo)){
                                                Toast.makeText(ActiveActivity.this, getResources().getString(R.string.errorInput),
												Toast.LENGTH_LONG).show();
                                            }else if (snInfo.length() >= 291) {
								// Serial, record and server URL are saved together; finish() then
								// removes this screen so back does not return to activation.
								config.setTokenSn(tokenSn);
								config.setTokenInfo(snInfo);
								config.setActiveUrl(url);
								Toast.makeText(
										ActiveActivity.this,
										getResources().getString(
												R.string.activeSuccess),
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent(
										ActiveActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();								
							} else {
								Toast.makeText(
										ActiveActivity.this,
										getResources().getString(
												R.string.activeFaiture)
												+ snInfo, Toast.LENGTH_LONG)
										.show();
							}
							} else {
								Toast.makeText(
										ActiveActivity.this,
										getResources().getString(
												R.string.urlValid),
										Toast.LENGTH_LONG).show();
							}

						}
						Looper.myLooper().quit();   // nothing waits on this looper: loop returns
						Looper.loop();
						netHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
	}

	/**
	 * Uses the telephony id unless deviceId is already set. A missing or empty id, or fifteen
	 * zeros, becomes "00000" plus the last 10 characters of a random UUID, 15 characters in all.
	 * This method does not save that value, so each new instance builds a different one.
	 */
	public void readDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) this  
	            .getSystemService(this.TELEPHONY_SERVICE);  
	        String imei = tm.getDeviceId();
		if (deviceId == null){
			deviceId = imei;
		}
		if (deviceId == null) {
			deviceId = "";
		}		
		if ("".equals(deviceId) || "000000000000000".equals(deviceId)) {
			String uuid = UUID.randomUUID().toString();
			uuid = uuid.substring(uuid.length() - 10);
			deviceId = "00000" + uuid;
		}
		
		mobiletoken token = new mobiletoken();
		TextView snText = (TextView) this.findViewById(R.id.activeSn);
		String tokenSn = token.getTokenSN(deviceId);
		snText.setText(getResources().getString(R.string.tokenSn) + tokenSn);
		snText.setVisibility(View.INVISIBLE);
	}

	/**
	 * With no saved setting the system default is kept if its language contains "zh", otherwise US
	 * English; "zh_tw" maps to Taiwan, "en" to US, any other value to simplified Chinese.
	 */
	public void updateView() {
		Resources res = getResources();// 获得通过强大的Resources类获得应用的资源，如像app_name这样的string资源
		// 获取屏幕配置
		Configuration conf = res.getConfiguration();
		if (this.config.getLanguageLocale() == null
				|| "".equals(this.config.getLanguageLocale())) {
			conf.locale = Locale.getDefault();
			int index = conf.locale.getLanguage().indexOf("zh");
			if (index < 0) {
				conf.locale = Locale.US;
			}
		} else {
			String localeStr = this.config.getLanguageLocale();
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

	/**
	 * Returns false both when there is no active network and when it is not connected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
