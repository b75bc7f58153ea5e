/*
 * Asks the user to confirm leaving the app. onCreate applies the stored language, inflates the
 * layout and registers with ExitMyApplication. Every onResume shows the dialog again.
 */
package com.zalrefen.easthope.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.ExitMyApplication;
import com.zalrefen.easthope.util.SaveConfig;

import java.util.Locale;

public class ExitActivity extends Activity {

	private SaveConfig config;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Created before updateView, which reads the stored locale from it.
	    config = new SaveConfig(ExitActivity.this.getBaseContext()); 
	    //change language mode
	    updateView();
	    setContentView(R.layout.exitactivity);
	    ExitMyApplication.getInstance().addActivity(this);
	}
	/**
	 * @descirption atcion to handle the exit of the app
	 */
	private void showTips()
	{
		// Confirm calls ExitMyApplication.getInstance().exit(); cancel only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(ExitActivity.this)
				.setTitle(getResources().getString(R.string.exitApp))
				.setMessage(getResources().getString(R.string.exitTip))
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
				
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ExitMyApplication.getInstance().exit();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
				
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
				})
				.create();				//创建AlertDialog对话框
		// Touches outside the dialog do not close it, so the user has to pick a button.
		alertDialog.setCanceledOnTouchOutside(false);
					//显示对话框
					alertDialog.show();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Called on every resume, so the dialog reappears whenever the screen returns to the
		// foreground.
		showTips();
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Same locale rules as in BindingActivity: no stored value keeps a "zh" default or falls back
	 * to US, "zh_tw" gives TAIWAN, "en" gives US, and anything else gives SIMPLIFIED_CHINESE.
	 */
	public void updateView()
	{
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		
		if ("".equals(config.getLanguageLocale())
				|| config.getLanguageLocale() == null)
		{
			conf.locale = Locale.getDefault();

			int index = conf.locale.getLanguage().indexOf("zh");
			if (index < 0)
			{
				conf.locale = Locale.US;
			}
		}
		else
		{
			String localeStr = config.getLanguageLocale();
			if ("zh_tw".equals(localeStr))
			{
				conf.locale = Locale.TAIWAN;
			}
			else if ("en".equals(localeStr))
			{
				conf.locale = Locale.US;
			}
			else
			{
				conf.locale = Locale.SIMPLIFIED_CHINESE;
				}
		}
		res.updateConfiguration(conf, null);
	}

}
