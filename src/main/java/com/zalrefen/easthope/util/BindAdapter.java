/*
 * Turns a list of maps, each holding "pwd", "username" and "timeValue", into rows of a list view.
 * getView inflates a new row or reuses a recycled one, then calls showImage to choose between a
 * delete icon and a progress bar from StaticData's operate type. It then calls initView to colour
 * the code by the current second, and fills in the split code, the name and the progress. The
 * shared holder field is reassigned on every getView call, so showImage and initView act on the
 * row getView set last and must only run after that assignment.
 */
package com.zalrefen.easthope.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnooc.otptoken.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BindAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> data;
	/**
	 * Views of the row being bound right now; it is overwritten at the start of each getView and
	 * read by showImage and initView.
	 */
	private BindHolderView holder;
	private SaveConfig config;

	public BindAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		config = new SaveConfig(context);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// A recycled row already carries its holder as a tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			holder = new BindHolderView();
			convertView = layoutInflater.inflate(R.layout.users_bind_item, null);
			holder.pwd = (TextView) convertView.findViewById(R.id.usersBindPwd);
			holder.name = (TextView) convertView.findViewById(R.id.usersBindName);
			holder.re = (RelativeLayout) convertView.findViewById(R.id.usersBindRE);
			holder.image = (ImageView) convertView.findViewById(R.id.usersBindImage);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.usersBindProgress);
			convertView.setTag(holder);
		} else {
			holder = (BindHolderView) convertView.getTag();
		}
		if (data != null) {
			showImage();
			initView();
			// A missing "pwd" entry makes the length call below throw, so every map must hold a
			// String under that key.
			String pwd = (String) data.get(position).get("pwd");
			String left = "";
			String right = "";
			// Codes shorter than 6 characters display as a single space; otherwise the first half
			// is cut at length/2, e.g. "123456" gives "123 456" and "1234567" gives "123 4567".
			if(pwd.length() >= 6){
				left = pwd.substring(0, pwd.length()/2);
				right = pwd.substring(pwd.length()/2, pwd.length());
			}
			holder.pwd.setText(left + " " + right);
			holder.name.setText((String) data.get(position).get("username"));
			// The value is unboxed from Integer, so a missing "timeValue" throws instead of
			// showing 0.
			holder.progressBar.setProgress((Integer) data.get(position)
					.get("timeValue"));
		}
		return convertView;
	}

	/**
	 * 显示删除或者刷新动态口令动画
	 */
	public void showImage() {
		// Operate type 1 shows the progress bar and hides the icon; any other value shows the
		// delete drawable instead.
		if (StaticData.getUserOperateType() == 1) {
			holder.image.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setBackgroundResource(R.drawable.deleteimage);
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 当前秒数为0时口令显示为红色，否则为黑色
	 */
	public void initView() {
		// The formatted time ends in the two-digit second, e.g. "2-digit ...12:30:00" yields "00",
		// parsed to 0, which turns the code red; "12:30:07" gives 7 and black.
		String currentTm = getCurrentTime();
		String currentSec = currentTm.substring(currentTm.length() - 2, currentTm.length());
		int time = Integer.parseInt(currentSec);
        if(time == 0){  
        	holder.pwd.setTextColor(Color.RED);
        }else{
        	holder.pwd.setTextColor(Color.BLACK);
        }
	}
	
	/**
	 * 获取系统当前时间
	 */
	@SuppressLint("SimpleDateFormat") protected String getCurrentTime() {  
		// A new formatter is built on each call and uses the device's default time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String currentTime = sDateFormat.format(new Date());
        return currentTime; 
    }
}
