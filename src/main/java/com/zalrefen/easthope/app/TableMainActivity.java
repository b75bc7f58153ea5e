/*
 * Shows a settings table with two rows, password protection and language, and opens
 * PasswordActivity or LanguageActivity depending on the tapped row index. Before the layout is
 * set, onCreate applies the language saved in SaveConfig, so the row titles come out in that
 * language. The back key opens a confirmation dialog whose positive button exits the whole app
 * through ExitMyApplication.
 */
package com.zalrefen.easthope.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.ExitMyApplication;
import com.zalrefen.easthope.tableview.UITableView;
import com.zalrefen.easthope.ui.LanguageActivity;
import com.zalrefen.easthope.ui.PasswordActivity;
import com.zalrefen.easthope.util.SaveConfig;

import java.util.Locale;

public class TableMainActivity extends Activity {

    private SaveConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before updateView, which reads the saved language from it.
        config = new SaveConfig(getBaseContext());
        // The locale is applied before setContentView and before the row titles are fetched, so
        // both use the saved language.
        updateView();
        setContentView(R.layout.main);

        tableView = (UITableView) findViewById(R.id.tableView);
        // Registers this screen so that the exit dialog's ExitMyApplication.exit() can close it
        // along with the others.
        ExitMyApplication.getInstance().addActivity(this);
        createList();

        // Called only after the listener and both rows have been added to the table.
        tableView.commit();
    }

    /**
     * Assigned in onCreate; createList and commit rely on it being set first.
     */
    UITableView tableView;

    private void createList() {
        // The order of the addBasicItem calls below fixes the indices that CustomClickListener
        // tests: padlock is 0 and globe is 1.
        CustomClickListener listener = new CustomClickListener();
        tableView.setClickListener(listener);

        tableView.addBasicItem(R.drawable.padlock, getResources().getString(R.string.protectPsw));
        tableView.addBasicItem(R.drawable.globe, getResources().getString(R.string.language));
    }

    private class CustomClickListener implements com.zalrefen.easthope.tableview.UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            // Any index other than 0 or 1 opens nothing.
            if (index == 0) {
                Intent i = new Intent(TableMainActivity.this,
                        PasswordActivity.class);
                startActivity(i);
            } else if(index == 1){
                Intent i = new Intent(TableMainActivity.this,
                        LanguageActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * Only the positive button exits the app; cancel falls through to the default branch and just
     * lets the dialog close.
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

    public void updateView() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        // A saved value of zh_tw selects Taiwan, en selects US English, and any other non-empty
        // value selects Simplified Chinese. With no saved value, the system locale is kept only if
        // its language contains zh; otherwise US English is used.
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
        // Back shows the exit dialog. The method returns false for every key without calling the
        // superclass, so back does not simply close this screen.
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
}
