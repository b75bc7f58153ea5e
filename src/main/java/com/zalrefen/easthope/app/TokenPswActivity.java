/*
 * Displays the token serial and the current one-time password, computed from the token info in
 * SaveConfig. Alongside it, the screen shows the time, a progress bar set to the second of the
 * minute and a countdown to the next minute. initView fills these views once and then starts a
 * Handler loop that calls timerDoFunction every second to redraw them. onDestroy removes that
 * loop. Tapping the password offers to copy it to the clipboard without its display space. The
 * back key asks before exiting the whole app.
 */
package com.zalrefen.easthope.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnooc.otptoken.R;
import com.elnovik.Android.mobiletoken;
import com.zalrefen.easthope.ExitMyApplication;
import com.zalrefen.easthope.util.SaveConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TokenPswActivity extends Activity {

    private SaveConfig config;
    /**
     * Created in initView and used by onDestroy to remove the refresh runnable, so initView must
     * have run before the activity is destroyed.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before updateView reads the saved language and before initView reads the
        // token data.
        config = new SaveConfig(getBaseContext());
        // The locale is applied before setContentView so that the inflated layout and the strings
        // fetched later use the chosen language.
        updateView();
        setContentView(R.layout.tokenactivity);

        ExitMyApplication.getInstance().addActivity(this);

        initView();
    }

    protected void initView() {

        TextView snText = (TextView) findViewById(R.id.snText);
        // Shows the serial from SaveConfig after the localized label.
        snText.setText(getResources().getString(R.string.tokenSn) + " " + config.getTokenSn());
        snText.setTextColor(Color.rgb(0, 0, 0));
        snText.setTextSize(16);

        String currentTm = getCurrentTime();
        // The time text has the fixed layout yyyy-MM-dd HH:mm:ss, so its last two characters are
        // the seconds, 00 to 59.
        String currentSec = currentTm.substring(currentTm.length() - 2,
                currentTm.length());

        mobiletoken token = new mobiletoken();
        String pwd = token.GetOneTimePassWord(config.getTokenInfo());
        // Splits the password at half its length for display; a 6-character password becomes "123
        // 456", and with 7 characters the first part gets 3 and the second 4.
        String foreStr = pwd.substring(0, pwd.length() / 2);
        String endStr = pwd.substring(pwd.length() / 2, pwd.length());

        final TextView pswText = (TextView) findViewById(R.id.pswText);
        pswText.setText(foreStr + " " + endStr);
        pswText.setTextColor(Color.rgb(2, 67, 134));
        pswText.setTextSize(36);

        ProgressBar proBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar's progress is the current second, 0 to 59.
        proBar.setProgress(Integer.parseInt(currentSec));

        TextView secText = (TextView) findViewById(R.id.leftSecText);
        // leftSec is 60 minus the current second, so it ranges from 1 to 60; second 55 gives 5,
        // which is shown as "05", and second 0 gives 60.
        int leftSec = (60 - Integer.parseInt(currentSec));
        if (leftSec < 10) {
            secText.setText(getResources().getString(R.string.refresh) + "0" + leftSec + getResources().getString(R.string.leftFresh));
        } else {
            secText.setText(getResources().getString(R.string.refresh) + leftSec + getResources().getString(R.string.leftFresh));
        }
        secText.setTextColor(Color.rgb(0, 0, 0));
        secText.setTextSize(16);

        TextView timeText = (TextView) findViewById(R.id.timeText);
        timeText.setText(currentTm);
        timeText.setTextColor(Color.rgb(0, 0, 0));
        timeText.setTextSize(16);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                timerDoFunction();
                /* 每间隔1秒执行一次 */
                handler.postDelayed(this, 1000);
            }
        };
        // The first redraw comes 1 s after the immediate fill above, so the display has no gap.
        handler.postDelayed(runnable, 1000);

        pswText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the password from the view rather than generating a new one, so the copy
                // matches what is on screen; the space inserted for display is removed.
                String pwd = pswText.getText().toString();
                final String newpwd = pwd.replace(" ", "");
                AlertDialog.Builder dialog = new AlertDialog.Builder(TokenPswActivity.this);
                dialog.setTitle(getResources().getString(R.string.copyTitle));
                dialog.setMessage(getResources().getString(R.string.copyContent) + newpwd);
                dialog.setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Uses the older android.text.ClipboardManager, which only takes
                                // plain text through setText.
                                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clip.setText(newpwd);
                                dialog.dismiss();
                            }
                        });
                dialog.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
            }
        });
    }

    /**
     * Repeats the drawing steps of initView with a freshly generated password and the current
     * time, looking each view up again on every call.
     */
    protected void timerDoFunction() {
        String currentTm = getCurrentTime();
        String currentSec = currentTm.substring(currentTm.length() - 2,
                currentTm.length());
        mobiletoken token = new mobiletoken();
        String pwd = token.GetOneTimePassWord(config.getTokenInfo());
        String foreStr = pwd.substring(0, pwd.length() / 2);
        String endStr = pwd.substring(pwd.length() / 2, pwd.length());

        TextView pswText = (TextView) findViewById(R.id.pswText);
        pswText.setText(foreStr + " " + endStr);
        pswText.setTextColor(Color.rgb(2, 67, 134));
        pswText.setTextSize(36);

        ProgressBar proBar = (ProgressBar) findViewById(R.id.progressBar);
        proBar.setProgress(Integer.parseInt(currentSec));

        TextView secText = (TextView) findViewById(R.id.leftSecText);
        int leftSec = (60 - Integer.parseInt(currentSec));
        if (leftSec < 10) {
            secText.setText(getResources().getString(R.string.refresh) + "0" + leftSec + getResources().getString(R.string.leftFresh));
        } else {
            secText.setText(getResources().getString(R.string.refresh) + leftSec + getResources().getString(R.string.leftFresh));
        }
        secText.setTextColor(Color.rgb(0, 0, 0));
        secText.setTextSize(16);

        TextView timeText = (TextView) findViewById(R.id.timeText);
        timeText.setText(currentTm);
        timeText.setTextColor(Color.rgb(0, 0, 0));
        timeText.setTextSize(16);

    }

    @Override
    protected void onDestroy() {
        // Stops the one-second loop; otherwise the runnable would keep reposting itself and
        // touching the views after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @SuppressLint("SimpleDateFormat")
    protected String getCurrentTime() {

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new Date());
    }

    /**
     * Saved value zh_tw selects Taiwan, en selects US English, and any other non-empty value
     * selects Simplified Chinese. When nothing is saved, the system locale stays if its language
     * contains zh; otherwise US English is used.
     */
    public void updateView() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        if (!"".equals(config.getLanguageLocale())
                && config.getLanguageLocale() != null) {
            String localeStr = config.getLanguageLocale();
            if ("zh_tw".equals(localeStr)) {
                conf.locale = Locale.TAIWAN;
            } else if ("en".equals(localeStr)) {
                conf.locale = Locale.US;
            } else {
                conf.locale = Locale.SIMPLIFIED_CHINESE;
            }
        } else {
            conf.locale = Locale.getDefault();
            int index = conf.locale.getLanguage().indexOf("zh");
            if (index < 0) {
                conf.locale = Locale.US;
            }
        }
        res.updateConfiguration(conf, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key shows the exit dialog; false is returned for every key without calling
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog isExit = new AlertDialog.Builder(this).create();
            isExit.setTitle(getResources().getString(R.string.systemTip));
            isExit.setMessage(getResources().getString(R.string.systemDialogContent));
            isExit.setButton(getResources().getString(R.string.confirm), listener);
            isExit.setButton2(getResources().getString(R.string.cancel), listener);
            isExit.show();
        }
        return false;
    }

    /**
     * Used by both buttons of the exit dialog: the positive button closes the whole app through
     * ExitMyApplication, and cancel does nothing beyond closing the dialog.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    ExitMyApplication.getInstance().exit();
                    break;
                default:
                    break;
            }
        }

    };
}
