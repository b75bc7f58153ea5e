/*
 * Asks for a gesture pattern twice and saves it through PassWordView.resetPassWord only when both
 * draws match, then closes. firstPassword carries the first draw between the two onComplete calls.
 */
package com.zalrefen.easthope.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.ExitMyApplication;
import com.zalrefen.easthope.pswview.PassWordView;

/**
 * Sets the protect pattern: drawn once, then again to confirm, and saved.
 */
public class PasswordActivity extends Activity {
	/**
	 * Null means the next draw is taken as a first draw.
	 */
	private String firstPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_password);
		ExitMyApplication.getInstance().addActivity(this);
		final TextView pswTip = (TextView) findViewById(R.id.checkPswTip);
		pswTip.setText(getResources().getString(R.string.enterNewPsw));
		final PassWordView lpwv = (PassWordView) findViewById(R.id.checkLocusPassWordView);
		lpwv.setOnCompleteListener(new PassWordView.OnCompleteListener() {
			public void onComplete(String mPassword) {
				// Cleared before any branch, so every draw starts from an empty grid.
				lpwv.clearPassword();
				if (firstPassword == null) {
					firstPassword = mPassword;
					pswTip.setText(getResources().getString(R.string.enterPswAgain));
				} else if (firstPassword.equals(mPassword)) {
					lpwv.resetPassWord(mPassword);
					finish();
				} else {
					// After a mismatch, the next draw starts over as a first draw.
					firstPassword = null;
					pswTip.setText(getResources().getString(R.string.pswDiffer));
				}
			}
		});
	}
}
