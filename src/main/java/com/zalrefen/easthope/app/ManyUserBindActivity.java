/*
 * Lists every bound user together with the current one-time password, which is computed from the
 * stored token info, and rebuilds the list every second. A tap on a row normally offers to copy
 * that password to the clipboard. The delete button instead puts the screen into delete mode
 * through the shared StaticData user operate type. In that mode a tap hands the chosen user id to
 * BindingActivity. A Timer sends countdown messages to the handler, which ends delete mode after
 * about six seconds and restarts the refresh loop. The add button and the row taps both leave for
 * BindingActivity after setting StaticData's bind operate type, and the back key asks before
 * exiting the whole app.
 */
package com.zalrefen.easthope.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cnooc.otptoken.R;
import com.elnovik.Android.mobiletoken;
import com.zalrefen.easthope.ExitMyApplication;
import com.zalrefen.easthope.util.BindAdapter;
import com.zalrefen.easthope.util.SaveConfig;
import com.zalrefen.easthope.util.StaticData;
import com.zalrefen.easthope.util.UserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ManyUserBindActivity extends Activity {

    private Button deleteUser;
    private Button addUser;

    private ListView listView;
    private UserUtils user;
    private SaveConfig config;
    private Context context;

    private AlertDialog.Builder dialog;

    /**
     * Stays null until the first delete press. After that it holds the countdown timer of the
     * latest press, which is cancelled by the next press or by the handler once the count goes
     * below zero.
     */
    private Timer timer;

    /**
     * Receives the countdown messages that showTimer's task posts from the Timer's background
     * thread, so the cancel, the mode reset and the view refresh run on the thread that created
     * this Handler rather than on the Timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The task sends 4, 3, 2, 1, 0 and then -1 on successive seconds, so this branch first
            // runs on the sixth tick. That is about 6 s after the delete press, and it switches
            // back to copy mode.
            if (msg.what < 0) {
                timer.cancel();
                StaticData.setUserOperateType(1);
                circulationShow();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by the back-key dialog: only the positive button exits the app, and any other button
     * falls through and just lets the dialog close.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before updateView, which reads the saved language from it.
        config = new SaveConfig(getBaseContext());
        // The locale is applied before setContentView so that the layout inflates with strings in
        // the chosen language.
        updateView();
        setContentView(R.layout.user_bind_management);

        // Registers this screen with ExitMyApplication, whose exit() the back-key dialog calls.
        ExitMyApplication.getInstance().addActivity(this);

        listView = (ListView) findViewById(R.id.allBindUser);
        addUser = (Button) findViewById(R.id.addBindUser);
        deleteUser = (Button) findViewById(R.id.deleteBindUser);
        // Starts in mode 1, copy mode; the delete button and the handler's countdown toggle this
        // value between 2 and 1.
        StaticData.setUserOperateType(1); // 设置用户操作类型
        // Needs config to be already created, since the bound-user list is read through it.
        user = new UserUtils(config);
        circulationShow();
        addUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 执行添加操作
                StaticData.setBindOperateType(1);
                // Bind operate type 1 tells BindingActivity to add a user; this screen finishes,
                // so it is rebuilt when the user returns.
                Intent i = new Intent(ManyUserBindActivity.this, BindingActivity.class); // 跳转到绑定页面
                startActivity(i);
                finish();
            }
        });

        deleteUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 执行删除操作
                StaticData.setUserOperateType(2);
                circulationShow();

                // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule new
                // tasks. The countdown of an earlier press stops first.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                showTimer();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The mode is read at tap time, so a tap during the delete countdown removes the
                // user instead of copying the password.
                final int type = StaticData.getUserOperateType();
                HashMap<String, String> map = (HashMap<String, String>) listView
                        .getItemAtPosition(position); // 拿到用户名
                // Both keys are filled by showBindUser for every row.
                final String userId = map.get("username");
                final String pwd = map.get("pwd");
                if (type == 2) {
                    // Bind operate type 2 together with the stored user id tells BindingActivity
                    // which binding to remove.
                    StaticData.setBindOperateType(2); // 删除用户
                    StaticData.setUserId(userId);
                    Intent i = new Intent(ManyUserBindActivity.this,
                            BindingActivity.class); // 跳转到绑定页面
                    startActivity(i);
                    finish();
                } else {
                    // 复制密码粘贴板操作
                    dialog = new AlertDialog.Builder(ManyUserBindActivity.this);
                    dialog.setTitle(getResources().getString(R.string.copyTitle));
                    dialog.setMessage(getResources().getString(R.string.copyContent) + pwd);
                    dialog.setPositiveButton(getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Uses the older android.text.ClipboardManager, which only
                                    // takes plain text through setText.
                                    ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clip.setText(pwd);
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

            }
        });
    }

    /**
     * Runs showBindUser at once and then again every 1000 ms on a new Handler, until the activity
     * is destroyed. Each call starts its own loop.
     */
    private void circulationShow() {

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                showBindUser();
                /* 每间隔1秒执行一次 */
                handler.postDelayed(this, 1000);
            }
        };
        // A delay of 0 queues the first run on the looper instead of running it inside this call.
        handler.postDelayed(runnable, 0);
    }

    private void showBindUser() {

        // The time text has the fixed layout yyyy-MM-dd HH:mm:ss, so its last two characters are
        // the seconds, 00 to 59.
        String currentTm = getCurrentTime();
        String currentSec = currentTm.substring(currentTm.length() - 2,
                currentTm.length());

        // The password is generated once here and shared by all rows built in this pass.
        mobiletoken token = new mobiletoken();
        String info = config.getTokenInfo();
        String pwd = token.GetOneTimePassWord(info);

        List<String> list = user.getUserBindList();

        List<Map<String, Object>> lvList = new ArrayList<Map<String, Object>>();

        // With no bound users the method returns before setting an adapter, so the list keeps
        // whatever it last showed.
        if (list == null || list.size() == 0) {
            return;
        } else {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pwd", pwd);
                map.put("username", list.get(i));
                // Scales the second of the minute to a value from 0 to 98 by integer division; for
                // example, second 30 gives 30 * 10 / 6 = 50, and second 59 gives 590 / 6 = 98.
                map.put("timeValue", (Integer.parseInt(currentSec)) * 10 / 6);
                lvList.add(map);
            }
            // A new adapter is built on every refresh, so all rows are rebuilt with the new
            // password and time value.
            BindAdapter adapter = new BindAdapter(ManyUserBindActivity.this,
                    lvList);
            listView.setAdapter(adapter);
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected String getCurrentTime() {

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new Date());
    }

    public void showTimer() {
        // The counter belongs to each new task, so a second press within the countdown starts
        // again from 5.
        TimerTask task = new TimerTask() {
            int time = 5;

            @Override
            public void run() {
                Message message = new Message();
                message.what = --time;
                handler.sendMessage(message);
            }
        };

        // The first tick comes 1 s after the press, followed by one tick per second.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only shows the exit dialog. The method returns false for every key and
        // never calls the superclass.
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

    public void updateView() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        // A saved value of zh_tw selects Taiwan, en selects US English, and any other non-empty
        // value selects Simplified Chinese. With no saved value, the system locale is kept when
        // its language contains zh, and US English is used otherwise.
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
        // Writes the chosen locale into the shared Resources configuration that later string
        // lookups and layout inflation read.
        res.updateConfiguration(conf, null);
    }
}
