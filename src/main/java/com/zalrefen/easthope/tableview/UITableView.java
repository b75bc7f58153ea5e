package com.zalrefen.easthope.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of rows, each an icon and a title; a tap hands the row's index, in the order added,
 * to the click listener.
 */
public class UITableView extends LinearLayout {
	private ClickListener mClickListener;
	private List<TextView> mItems = new ArrayList<TextView>();

	public interface ClickListener {
		void onClick(int index);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void addBasicItem(int icon, String title) {
		TextView item = new TextView(getContext());
		item.setText(title);
		item.setTextSize(18);
		item.setPadding(16, 24, 16, 24);
		item.setCompoundDrawablePadding(16);
		item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		mItems.add(item);
	}

	/**
	 * Shows the rows added so far.
	 */
	public void commit() {
		for (int i = 0; i < mItems.size(); i++) {
			final int index = i;
			mItems.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mClickListener.onClick(index);
				}
			});
			addView(mItems.get(i));
		}
	}
}
