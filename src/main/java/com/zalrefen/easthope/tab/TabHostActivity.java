package com.zalrefen.easthope.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cnooc.otptoken.R;

/**
 * A top view above a TabHost whose tabs each run an activity; the subclass names the tabs.
 */
public abstract class TabHostActivity extends TabActivity {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepare();
		setContentView(R.layout.tabhost);
		((LinearLayout) findViewById(R.id.tabRoot)).addView(getTop(), 0);
		mTabHost = getTabHost();
		// Set before the first tab is added, so the first tab shown is reported too.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				onMTabChanged(tabId);
			}
		});
		for (int i = 0; i < getTabItemCount(); i++) {
			TextView indicator = new TextView(this);
			setTabItemTextView(indicator, i);
			mTabHost.addTab(mTabHost.newTabSpec(getTabItemId(i))
					.setIndicator(indicator).setContent(getTabItemIntent(i)));
		}
	}

	/**
	 * The back key goes to the tab's activity, also when the focus is outside the tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected abstract void prepare();

	protected abstract View getTop();

	protected abstract int getTabItemCount();

	protected abstract String getTabItemId(int index);

	protected abstract void setTabItemTextView(TextView textView, int index);

	protected abstract Intent getTabItemIntent(int index);

	protected abstract void onMTabChanged(String tabId);
}
