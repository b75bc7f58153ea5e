/*
 * Applies the saved language choice to the context's resources and reports whether a network is
 * usable. updateView reads the locale string from SaveConfig: an empty or null value follows the
 * device locale, kept only if its language code contains "zh" and otherwise replaced by US
 * English. "zh_tw" maps to Taiwan, "en" to US English, and any other stored value to simplified
 * Chinese. isNetworkConnected is independent and only queries the connectivity service.
 */
package com.zalrefen.easthope.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class LanguageUtils extends Activity {
	
	private Context context;
	public LanguageUtils(Context context){
		this.context = context;
	}

	public void updateView(SaveConfig config) {
		Resources res = context.getResources();  
		Configuration conf = res.getConfiguration();  
		
		// An empty string is also the getter's default when nothing was saved, so a fresh install
		// takes this branch.
		if("".equals(config.getLanguageLocale())  || config.getLanguageLocale() == null){  
	        conf.locale = Locale.getDefault();
	        String language=conf.locale.getLanguage();
	        int index = language.indexOf("zh");  
	        if(index < 0){
	        	conf.locale=Locale.US;  
	        }
		}else{  
			String localeStr = config.getLanguageLocale();
	        if("zh_tw".equals(localeStr)){
	        	conf.locale=Locale.TAIWAN;  
	        }
	        else if("en".equals(localeStr)){  
	        	conf.locale=Locale.US;  
	        }else{
	        	conf.locale=Locale.SIMPLIFIED_CHINESE;  
	        }
	    }  
        // The configuration object is changed in place and then pushed back; only resources loaded
        // afterwards pick up the new locale.
        res.updateConfiguration(conf, null);  
	}
	
	/** 
	 * 检查当前网络是否可用  这个可以知道这个网络是否可用
	 * @param context 
	 *  
	 * @return 
	 */
	public boolean isNetworkConnected(Context context) {
	    boolean flag;
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no network is active, which counts as not
	    // connected.
	    if (networkInfo != null && networkInfo.isAvailable()) {
	    	flag = true;
	    }else{
	    	flag = false;
	    }
	    return flag;
	}
}
