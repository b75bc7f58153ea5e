/*
 * Guards entry to the main screen with a drawn password and locks input for five minutes after
 * five wrong attempts. The failure count and the lockout start time live in the stored config, so
 * both survive restarts. A one-second timer turns the stored start time into whole elapsed minutes
 * and posts them to the handler, which shows the time left and unlocks at five. The completion
 * listener counts failures, and on success clears the stored state and opens the main screen.
 */
package com.zalrefen.easthope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.pswview.PassWordView;
import com.zalrefen.easthope.util.SaveConfig;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "UseValueOf", "HandlerLeak" })
public class PasswordCheckActivity extends Activity{

	private PassWordView lpwv;
	private SaveConfig config;
	private int errorNum;
	private Timer timer;
	// Runs on the main thread, and msg.what holds the whole minutes since the lockout began. From
	// 5 on it ends the lockout and clears the stored count and time. Below 5 it shows 5 minus that
	// value, so 2 elapsed minutes shows 3 left.
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			TextView pswTip = (TextView) findViewById(R.id.checkPswTip);
			if(msg.what >= 5)
			{
				timer.cancel();
				lpwv.enableTouch();
				config.setErrorNum(0);
				config.setErrorTime((long) 0);
	
				errorNum = config.getErrorNum();
				pswTip.setText(getResources().getString(R.string.enterProPsw));
				
			}
			else {
				pswTip.setText(getResources().getString(R.string.pswWrongTime) + (5 - msg.what) + getResources().getString(R.string.tryLater));
				lpwv.disableTouch();
			}
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be created before updateView, which reads the saved language from it.
		config = new SaveConfig(getBaseContext());
		updateView();
		setContentView(R.layout.check_password);
		ExitMyApplication.getInstance().addActivity(this);
		TextView pswTip = (TextView) findViewById(R.id.checkPswTip);
		pswTip.setText(getResources().getString(R.string.enterProPsw));
		lpwv = (PassWordView) findViewById(R.id.checkLocusPassWordView);
		timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run() {
				Long errorDate = config.getErrorTime();
				if(errorDate != 0)
				{
					Long time = System.currentTimeMillis();
					
					// The subtraction and both divisions are long arithmetic, so the minutes are
					// already truncated before the float step: 299,999 ms gives 4.
					float timePart = (time-errorDate)/1000/60;
					int min = new Float(timePart).intValue();
					Message message = new Message();
					message.what = min;
					handler.sendMessage(message);
				}
				else {
					// A zero stored time means no lockout is pending, so on its first run the
					// timer stops for good.
					timer.cancel();
				}
				
			}
				
			
			
		};
		timer.schedule(task, 0,1000);
		// Read from storage so failures made before a restart still count.
		errorNum = config.getErrorNum();
		lpwv.setOnCompleteListener(new PassWordView.OnCompleteListener() {
			public void onComplete(String mPassword) {
				if (errorNum <= 4) {
					
					if (lpwv.verifyPassword(mPassword)) {
						lpwv.clearPassword();
						config.setErrorNum(0);
						config.setErrorTime((long) 0);
						Intent intent = new Intent(PasswordCheckActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						errorNum++;
						TextView pswTip = (TextView) findViewById(R.id.checkPswTip);
						lpwv.clearPassword();
						// The fifth failure stores the lockout start rather than the count. On a
						// later start the timer finds that time and keeps touch disabled until
						// five minutes have passed.
						if (errorNum == 5) {
							
							pswTip.setText(getResources().getString(R.string.pswError5Times));
							config.setErrorTime(System.currentTimeMillis());
							lpwv.disableTouch();
							// The timer has stopped by now, so the end of the lockout is sent here.
							handler.sendEmptyMessageDelayed(5, 5 * 60 * 1000);
							
						} else {
							config.setErrorNum(errorNum);
							
							// For example, the second failure shows 3 attempts left.
							pswTip.setText(getResources().getString(R.string.haveTime) + (5 - errorNum) + getResources().getString(R.string.changeRight));
						}
					}
				} else {
					// Reached once errorNum is above 4; the lockout is checked again directly from
					// the stored start time.
					lpwv.disableTouch();
					TextView pswTip = (TextView) findViewById(R.id.checkPswTip);
					Long date = config.getErrorTime();
					Long time = System.currentTimeMillis();
					float timePart = (time-date)/1000/60;
					int min = new Float(timePart).intValue();
					if (min >= 5) {
						lpwv.enableTouch();
						config.setErrorNum(0);
						config.setErrorTime((long) 0);
						errorNum = config.getErrorNum();
						
					} else {
												
						pswTip.setText(getResources().getString(R.string.pswWrongTime) + (5 - min) + getResources().getString(R.string.tryLater));
					}
				}
			}
		});
		
	}

	// 更换语言
		public void updateView() {
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			// An empty or null saved locale uses the device default, kept only if its language
			// contains zh, otherwise US English. A saved value other than zh_tw or en falls back
			// to simplified Chinese.
			if ("".equals(config.getLanguageLocale())
					|| config.getLanguageLocale() == null) {
				conf.locale = Locale.getDefault();
				int index = conf.locale.getLanguage().indexOf("zh");
				if (index < 0) {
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
