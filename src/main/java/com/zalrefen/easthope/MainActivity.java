/*
 * Main tab screen with four tabs: password, binding, setting and exit, each opening its own
 * activity. prepare fills the static tab list, and the tab callbacks read titles, icons,
 * backgrounds and intents from it by index, using each title as the tab id. onMTabChanged copies
 * the selected title into the header view that getTop inflates. The static updateTabItem flips the
 * binding tab's label between the bind and unbind strings.
 */
package com.zalrefen.easthope;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.app.ExitActivity;
import com.zalrefen.easthope.app.ManyUserBindActivity;
import com.zalrefen.easthope.app.TabItem;
import com.zalrefen.easthope.app.TableMainActivity;
import com.zalrefen.easthope.app.TokenPswActivity;
import com.zalrefen.easthope.tab.TabHostActivity;
import com.zalrefen.easthope.util.SaveConfig;
import com.zalrefen.easthope.util.StaticData;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabHostActivity {
	private TextView topTitle;
	private SaveConfig config;
	/**
	 * Static, so the list and both labels outlive this instance and updateTabItem can reach them
	 * without one; they stay null until prepare runs.
	 */
	private static List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;
	//标签
	private static String bindText;
	private static String unbindText;	

	@Override
	protected void prepare() {
		mItems = new ArrayList<TabItem>();
		this.config = new SaveConfig(getBaseContext());
		bindText = getResources().getString(R.string.binding);
		unbindText = getResources().getString(R.string.unbind);
		
		TabItem passwordTab = new TabItem(getResources().getString(R.string.password), R.drawable.password,
				R.drawable.tab_item_bg, new Intent(this, TokenPswActivity.class));
		TabItem bindingTab = new TabItem(getResources().getString(R.string.binding), R.drawable.binding,
				R.drawable.tab_item_bg, new Intent(this,
						ManyUserBindActivity.class));
		TabItem settingTab = new TabItem(getResources().getString(R.string.setting), R.drawable.setting,
				R.drawable.tab_item_bg, new Intent(this, TableMainActivity.class));
		TabItem exitTab = new TabItem(getResources().getString(R.string.exit), R.drawable.exit,
				R.drawable.tab_item_bg, new Intent(this, ExitActivity.class));			
		mItems.add(passwordTab);
		mItems.add(bindingTab);
		mItems.add(settingTab);
		mItems.add(exitTab);
		mLayoutInflater = getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// A main-page value of 1 opens the binding tab at index 1; any other value opens the
		// password tab.
		if(StaticData.getMainPage()==1)
			setCurrentTab(1);
		else
			setCurrentTab(0);
		ExitMyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void setTabItemTextView(TextView textView, int index) {
		textView.setPadding(3, 3, 3, 3);
		TabItem tab = mItems.get(index);
		textView.setText(tab.getTitle());
		textView.setBackgroundResource(tab.getBg());
		// The icon is the top compound drawable, so it sits above the title.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIcon(), 0,
				0);
	}

	@Override
	protected String getTabItemId(int index) {
		return mItems.get(index).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int index) {
		return mItems.get(index).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected View getTop() {
		View v = mLayoutInflater.inflate(R.layout.top, null);
		// onMTabChanged writes to this view, so it relies on getTop having run first.
		topTitle = (TextView) v.findViewById(R.id.toptab_center);
		return v;
	}

	@Override
	protected void onMTabChanged(String tabId) {
		for (int i = 0; i < mItems.size(); i++) {
			TabItem ti = mItems.get(i);
			String on = ti.getTitle();
			// Titles double as tab ids; a tabId matching no current title leaves the header
			// unchanged.
			if (tabId.equals(on)) {
				topTitle.setText(tabId);
				break;
			}
		}
	}
	/**
	 * 更换标签内容
	 */
	public static void updateTabItem(){
		// Changes only the first tab whose title equals either label: the binding tab starts as
		// bindText, so the first call makes it unbindText and the next call turns it back.
		for (int i = 0; i < mItems.size(); i++) {
			TabItem ti = mItems.get(i);
			if (ti.getTitle().equals(unbindText)) {
				mItems.get(i).setTitle(bindText);
				break;
			}else if (ti.getTitle().equals(bindText)) {
				mItems.get(i).setTitle(unbindText);
				break;
			}
		}
	}
}
