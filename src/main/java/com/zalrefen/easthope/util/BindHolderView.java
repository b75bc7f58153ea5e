package com.zalrefen.easthope.util;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one bound-user row, kept in the row's tag.
 */
public class BindHolderView {
	public TextView pwd;
	public TextView name;
	public RelativeLayout re;
	public ImageView image;
	public ProgressBar progressBar;
}
