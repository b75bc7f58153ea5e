/*
 * Draws a 3x3 grid of points and gathers the points the finger passes over into mPoints. On lift,
 * it hands their digits to the listener. pointX and pointY place the points at sixths of the
 * view's size, and onDraw paints the joined points and the lines between them in join order. A
 * finished pattern stays drawn until clearPassword or the next ACTION_DOWN. The saved pattern sits
 * under the key "password" in a private preferences file: resetPassWord writes it, and
 * isPasswordEmpty and verifyPassword read it.
 */
package com.zalrefen.easthope.pswview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture pattern. The finger joins points 0 to 8, row by row; lifting it hands the
 * pattern, the points' numbers in the order joined, to the OnCompleteListener. The saved pattern
 * lives in the preferences file named by getClass().getName().
 */
public class PassWordView extends View {
	/**
	 * Point numbers 0 to 8 in join order, each at most once, because a move adds only points not
	 * yet in the list.
	 */
	private List<Integer> mPoints = new ArrayList<Integer>();
	private OnCompleteListener mCompleteListener;
	/**
	 * When false, onTouchEvent returns false before touching mPoints, so the event is not consumed
	 * and the drawn pattern stays.
	 */
	private boolean isTouch = true;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public PassWordView(Context context) {
		super(context);
	}

	public PassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/**
	 * The column is point % 3 and the centre is at (2c+1)/6 of the width; point 5 is column 2, so
	 * x is 5/6 of the width.
	 */
	private float pointX(int point) {
		return getWidth() * (point % 3 * 2 + 1) / 6f;
	}

	/**
	 * The row is point / 3; point 5 is row 1, so y is half the height.
	 */
	private float pointY(int point) {
		return getHeight() * (point / 3 * 2 + 1) / 6f;
	}

	/**
	 * The hit radius is an eighth of the shorter side, and circles are drawn at half of it; on a
	 * 480x480 view, a touch within 60 of a centre hits a circle drawn with radius 30.
	 */
	private float radius() {
		return Math.min(getWidth(), getHeight()) / 8f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setStrokeWidth(radius() / 4);
		for (int i = 0; i < 9; i++) {
			mPaint.setColor(mPoints.contains(i) ? Color.rgb(2, 67, 134) : Color.GRAY);
			canvas.drawCircle(pointX(i), pointY(i), radius() / 2, mPaint);
		}
		mPaint.setColor(Color.rgb(2, 67, 134));
		// Each line joins a point to the next one in join order, so a one-point pattern draws no
		// line.
		for (int i = 1; i < mPoints.size(); i++) {
			int from = mPoints.get(i - 1);
			int to = mPoints.get(i);
			canvas.drawLine(pointX(from), pointY(from), pointX(to), pointY(to), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouch) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPoints.clear();
			// the point under the finger counts as joined
		case MotionEvent.ACTION_MOVE:
			// Only the finger's current position is tested, so a point crossed between two move
			// events is not added.
			for (int i = 0; i < 9; i++) {
				if (!mPoints.contains(i) && Math.hypot(event.getX() - pointX(i),
						event.getY() - pointY(i)) < radius()) {
					mPoints.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A lift with no point hit, or with no listener, reports nothing; mPoints is kept, so
			// the pattern stays drawn.
			if (mCompleteListener != null && !mPoints.isEmpty()) {
				StringBuilder password = new StringBuilder();
				// Each point is one digit, so the string keeps the order; joining 0, 3, 6, 7, 8
				// gives "03678".
				for (int point : mPoints) {
					password.append(point);
				}
				mCompleteListener.onComplete(password.toString());
			}
			break;
		default:
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the gesture's later events.
		return true;
	}

	/**
	 * Clears the drawn pattern; the saved one stays.
	 */
	public void clearPassword() {
		mPoints.clear();
		invalidate();
	}

	public void disableTouch() {
		isTouch = false;
	}

	public void enableTouch() {
		isTouch = true;
	}

	private SharedPreferences getSettings() {
		return getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	public boolean isPasswordEmpty() {
		// A missing key reads as "", so a pattern that was never saved counts as empty.
		return "".equals(getSettings().getString("password", ""));
	}

	public boolean verifyPassword(String password) {
		// With nothing saved, every input fails, including "".
		return !isPasswordEmpty() && getSettings().getString("password", "").equals(password);
	}

	public void resetPassWord(String password) {
		getSettings().edit().putString("password", password).commit();
	}
}
