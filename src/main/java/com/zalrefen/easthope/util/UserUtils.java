/*
 * Keeps the set of bound user IDs as one ";"-joined string under SaveConfig's "userBind" key.
 * getUserBindList parses that string into a list, returning null when it is empty. The check, add
 * and delete methods all build on that list: add appends only when the ID is absent, and delete
 * rewrites the whole string from the remaining entries. It extends Activity but only uses the
 * SaveConfig passed in.
 */
package com.zalrefen.easthope.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UserUtils extends Activity {

	private SaveConfig config;

	public UserUtils(SaveConfig config) {
		this.config = config;
	}
	

	/**
	 * 本地查询用户ID是否已经存在
	 * @param userId
	 * @return
	 */
	public boolean checkUserIdIsExist(String userId) {
		boolean addFlag = false;
		List<String> tempList = getUserBindList();
		if (tempList != null) {
			for (int i = 0; i < tempList.size(); i++) {
				String temp = tempList.get(i);
				// equals is called on the stored entry, so a null userId simply never matches.
				if (temp.equals(userId)) {
					addFlag = true;
					break;
				}
			}
		} 
		return addFlag;
	}
	
	/**
	 * 用户激活绑定用户
	 * @param userId
	 * @return
	 */
	public boolean addBindUser(String userId) {
		String tempUser = config.getUserBind();
		List<String> tempList = getUserBindList();
		if (tempList != null) {
			for (int i = 0; i < tempList.size(); i++) {
				String temp = tempList.get(i);
				if (temp.equals(userId)) {
					return false;
				}
			}
			// For example, a stored "u1" plus "u2" becomes "u1;u2"; with an empty store the ID is
			// saved alone with no separator.
			tempUser += ";" + userId;
		} else {
			tempUser = userId;
		}
		config.setUserBind(tempUser);
		return true;
	}
	
	/**
	 * 用户从列表删除绑定用户
	 * @param userId
	 * @return
	 */
	public boolean deleteBindUser(String userId) {
		// The list is reparsed rather than edited in the string, so the string is rebuilt below
		// even when no entry matched.
		String tempUser = config.getUserBind();
		boolean isDelete = false;
		List<String> tempList = getUserBindList();
		if (tempList != null) {
			for (int i = 0; i < tempList.size(); i++) {
				String temp = tempList.get(i);
				if (temp.equals(userId)) {
					// Only the first match is removed, and only a removal returns true.
					tempList.remove(i);
					isDelete = true;
					break;
				}
			}
			
			//再循环插入数据
			if(tempList.size() == 0){
				tempUser = "";
			}else if(tempList.size() == 1){
				tempUser = tempList.get(0);
			}else{
				tempUser = "";
				// For example, "u1;u2;u3" with "u2" deleted becomes [u1, u3] and is saved as
				// "u1;u3".
				for (int i = 0; i < tempList.size(); i++) {
					String temp = tempList.get(i);
					if (i == 0) {
						tempUser = temp;
					} else {
						tempUser = tempUser + ";" + temp;
					}
				}
			}
			config.setUserBind(tempUser);
		} 
		
		return isDelete;
	}
	
	/**
	 * 获取列表用户
	 * @return
	 */
	public List<String> getUserBindList() {
		List<String> tempList = new ArrayList<String>();
		String tempUser = config.getUserBind();
		// Returns null, not an empty list, for an empty store, so every caller must check for
		// null.
		if("".equals(tempUser)){
			tempList = null;
		}else{
			// split drops trailing empty strings, so "a;b;" yields [a, b], but a leading ";" would
			// produce an empty first entry.
			int length = tempUser.indexOf(";");
			if(length < 0){
				tempList.add(tempUser);
			}else{
				String []tempArray = tempUser.split(";");
				
				for(int i = 0; i < tempArray.length; i++){
					tempList.add(tempArray[i]);
				}
			}
		}
		return tempList;
	}
}
