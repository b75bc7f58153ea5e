/*
 * Stores each piece of app state as one key in a private SharedPreferences file named after the
 * runtime class name. It extends View only to have getContext; nothing is drawn. Every setter
 * opens the file, writes one key and commits synchronously. Every getter reads it back with a
 * default: "" for strings, 0 for the error count and error time. Several keys differ from the
 * method names: empIdNumber uses "empNumber", languageLocale "language", activeUrl "url" and
 * errorTime "errorDate".
 */
package com.zalrefen.easthope.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class SaveConfig extends View {

	/**
	 * 参数构造器
	 * @param context
	 */
	public SaveConfig(Context context) {
		// The context is kept by View and later reached through getContext in every accessor.
		super(context);
	}

	/**
	 * 用户tokenSn序列号
	 * @param tokenSn
	 */
	public void setTokenSn(String tokenSn) {
		// The file name comes from getClass(), so a subclass instance would read and write a
		// separate file from a plain SaveConfig.
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("tokenSn", tokenSn); 
		// commit blocks until the write is on disk; its boolean result is ignored, so a failed
		// write goes unnoticed.
		editor.commit();
	}
	
	/**
	 * 用户tokenSn序列号
	 * @return
	 */
	public String getTokenSn() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		// Returns "" rather than null when no serial was saved.
		String tokenSn = setting.getString("tokenSn", "");
		return tokenSn;
	}
	
	/**
	 * 用户tokenInfo
	 * @param strTokenInfo
	 */
	public void setTokenInfo(String strTokenInfo) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("tokenInfo", strTokenInfo); 
		editor.commit();
	}

	/**
	 * 用户tokenInfo
	 * @return
	 */
	public String getTokenInfo() {
		// An unset token info reads as "".
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		String strTokenInfo = setting.getString("tokenInfo", "");
		return strTokenInfo;
	}
	
	/**
	 * 激活成功或者激活失败
	 * @param activeFlag
	 */
	public void setActiveFlag(String activeFlag) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("activeFlag", activeFlag); 
		editor.commit();
	}
	
	/**
	 * 激活成功或者激活失败
	 * @return
	 */
	public String getActiveFlag() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		// Callers get "" before any activation attempt has been recorded.
		String activeFlag = setting.getString("activeFlag", "");
		return activeFlag;
	}
	
	/**
	 * 员工工号
	 * @param empIdNumber
	 */
	public void setEmpIdNumber(String empIdNumber) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Written under "empNumber", which getEmpIdNumber must read with the same key.
		editor.putString("empNumber", empIdNumber); 
		editor.commit();
	}
	
	/**
	 * 员工工号
	 * @return
	 */
	public String getEmpIdNumber() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		String empIdNumber = setting.getString("empNumber", "");
		return empIdNumber;
	}
	

	/**
	 * 用来记录是否已经从服务器刷新的口令
	 * @param refreshFlag
	 */
	public void setRefreshFlag(String refreshFlag) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The flag is a free-form string; only "" distinguishes the never-set case.
		editor.putString("refreshFlag", refreshFlag); 
		editor.commit();
	}
	
	/**
	 * 用来记录是否已经从服务器刷新的口令
	 * @return
	 */
	public String getRefreshFlag() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		String refreshFlag = setting.getString("refreshFlag", "");
		return refreshFlag;
	}

	/** 
     * 保存当前的语言本地化配置
     */
    public void saveLanguageLocale(String languageLocale) {
    	SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Values read back by LanguageUtils.updateView: "zh_tw", "en", anything else meaning
		// simplified Chinese, and "" meaning follow the device.
		editor.putString("language", languageLocale); 
		editor.commit();
    }

	/** 
     * 返回当前的语言本地化配置
     */
    public String getLanguageLocale() {
    	SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		// Returns "" when unset, which LanguageUtils treats as follow-the-device.
		String language = setting.getString("language", "");
		return language;
    }
    

	/**
	 * 激活https请求地址
	 * @param activeUrl
	 */
	public void setActiveUrl(String activeUrl) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored under the short key "url".
		editor.putString("url", activeUrl); 
		editor.commit();
	}
	
	/**
	 * 激活https请求地址
	 * @return
	 */
	public String getActiveUrl() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		String url = setting.getString("url", "");
		return url;
	}
	
	/**
	 * 用来记录激活失败次数
	 * @param errorNum
	 */
	public void setErrorNum(int errorNum) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as an int, so it must be read with getInt; reading it as a string would throw.
		editor.putInt("errorNum", errorNum); 
		editor.commit();
	}
	
	/**
	 * 用来记录激活失败次数
	 * @return
	 */
	public int getErrorNum() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		// Defaults to 0 when no failure has been recorded.
		int errorNum = setting.getInt("errorNum", 0);
		return errorNum;
	}
	
	/**
	 * 用来记录激活失败的时间
	 * @param date
	 */
	public void setErrorTime(Long date) {
		// The Long parameter is unboxed for putLong, so passing null throws a
		// NullPointerException.
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("errorDate", date); 
		editor.commit();
	}
	
	/**
	 * 用来记录激活失败的时间
	 * @return
	 */
	public Long getErrorTime() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		// The primitive read is boxed on return; 0 means no failure time was ever saved.
		long end = setting.getLong("errorDate", 0);
		return end;
	}
	
	/**
	 * 用来记录激活状态-作废
	 * @param isBind
	 */
	public void setIsBind(String isBind) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("isBind", isBind); 
		editor.commit();
	}
	
	/**
	 * 用来记录激活状态-作废
	 * @return
	 */
	public String getIsBind() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		String isBind = setting.getString("isBind", "");
		return isBind;
	}
	
	/**
	 * 用来记录所有用户
	 * @param userBind
	 */
	public void setUserBind(String userBind) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Holds the user IDs joined by ";" as written by UserUtils; this setter stores whatever
		// string it is given without checking.
		editor.putString("userBind", userBind); 
		editor.commit();
	}
	
	/**
	 * 用来记录所有用户
	 * @return
	 */
	public String getUserBind() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		// "" here is how UserUtils recognises an empty list.
		String userBind = setting.getString("userBind", "");
		return userBind;
	}

	/**
	 * 记录版本更新的时间
	 * @param versionUpdateTime
	 */
	public void setVersionUpdateTime(String versionUpdateTime) {
		SharedPreferences settings = getContext().getSharedPreferences(
				getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("versionUpdateTime", versionUpdateTime);
		editor.commit();
	}

	/**
	 * 记录版本更新的时间
	 * @return
	 */
	public String getVersionUpdateTime() {
		SharedPreferences setting = getContext().getSharedPreferences(
				getClass().getName(), Context.MODE_PRIVATE);
		// The time is kept as an unparsed string.
		String versionUpdateTime = setting.getString("versionUpdateTime", "");
		return versionUpdateTime;
	}
	
	/**
	 * 记录APP是否是第一次使用
	 * @param FirstUseApp
	 */
	public void setFirstUseApp(String FirstUseApp) {
		SharedPreferences settings = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FirstUseApp", FirstUseApp); 
		editor.commit();
	}

	/**
	 * 记录APP是否是第一次使用
	 * @return
	 */
	public String getFirstUseApp() {
		SharedPreferences setting = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		// Returns "" until some value is written, so callers can treat "" as the first run.
		String FirstUseApp = setting.getString("FirstUseApp", "");
		return FirstUseApp;
	}
}
