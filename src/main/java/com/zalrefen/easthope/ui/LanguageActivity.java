package com.zalrefen.easthope.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.ExitMyApplication;
import com.zalrefen.easthope.MainActivity;
import com.zalrefen.easthope.util.LanguageUtils;
import com.zalrefen.easthope.util.SaveConfig;

/**
 * Follow the system, simplified Chinese, traditional Chinese or English; the main screen then
 * shows again in the chosen language.
 */
public class LanguageActivity extends ListActivity {
	// the values that SaveConfig keeps for the rows, in their order
	private static final String[] LOCALES = { "", "zh_cn", "zh_tw", "en" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitMyApplication.getInstance().addActivity(this);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.languages)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SaveConfig config = new SaveConfig(getBaseContext());
		config.saveLanguageLocale(LOCALES[position]);
		new LanguageUtils(this).updateView(config);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
