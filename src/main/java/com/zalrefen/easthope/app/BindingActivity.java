/*
 * Lets the user bind or unbind an id to this token. Which one is chosen by
 * StaticData.getBindOperateType(): 1 binds and any other value unbinds. The validation button
 * checks the id and the network, then a worker thread sends a signed request for an SMS code. The
 * confirm button sends the id and the entered code to bind or unbind. Each worker thread prepares
 * a Looper so it can show its result dialog, and quitLooper ends that loop when the dialog is
 * dismissed. Four Handlers carry results back to the UI thread, and the fields timer, count and
 * flag link the steps.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cnooc.otptoken.R;
import com.elnovik.Android.MD5;
import com.elnovik.Android.mobiletoken;
import com.zalrefen.easthope.ExitMyApplication;
import com.zalrefen.easthope.MainActivity;
import com.zalrefen.easthope.util.SaveConfig;
import com.zalrefen.easthope.util.StaticData;
import com.zalrefen.easthope.util.UserUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/******************************************************************************
 * desciption: binding the mobile or id ,and it can release the binding
 ******************************************************************************/
@SuppressLint("HandlerLeak")
public class BindingActivity extends Activity
{ 
	private static final String ACTION_NAME = "MyReceiver";

	/**
	 * Language codes returned by receiveEmailLanguage and sent as the language parameter of the
	 * SMS code request.
	 */
	public static final int ENGLISH = 3;

	public static final int SIMPLE_CHINESE = 1;

	public static final int TRADITIONAL_CHINESE = 2;

	/**
	 * Bound-id records: checked before a bind request, added to after a successful bind, removed
	 * from after a successful unbind.
	 */
	private UserUtils user;
	
	private SaveConfig config; // access config xml

	private TextView title;  // change the title.

	private EditText idNum;

	/**
	 * Seconds elapsed in the validation-button countdown; reset to 0 whenever a countdown starts
	 * or is stopped.
	 */
	private int count = 0; // help to control the send time gap.

	private Button back;
	
	/**
	 * Set true only when the server's last reply was "1"; the result dialog's OK button stops the
	 * countdown through myHandler only while this is false.
	 */
	private boolean flag;  //control the popupwindow close operation
	
	/**
	 * Replaced by a new Timer on every validation tap, because a cancelled Timer cannot schedule
	 * again; it drives the per-second countdown task.
	 */
	private Timer timer;
	
	/**
	 * Receives what 1, with the result dialog in obj, only from the confirm thread after a "1"
	 * reply. It closes the dialog, shows a toast and returns to MainActivity.
	 */
	private Handler netHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Button confirmBtn = (Button)findViewById(R.id.confirmButton);
			
			if (msg.what == 1)
			{
				((AlertDialog) msg.obj).dismiss();   // the result dialog closes with this screen
				// Type 1 means the request was a bind; any other value means an unbind, so the
				// toast text differs.
				int type = StaticData.getBindOperateType();
				if (type == 1)
				{
					StaticData.setMainPage(1);             //set the main page when back when back up
					
					Toast.makeText(BindingActivity.this,
							getResources().getString(R.string.bindSuccess),
							Toast.LENGTH_LONG).show();
					
					Intent i = new Intent(BindingActivity.this,
							MainActivity.class);
					
					startActivity(i);
					finish();
				}
				else
				{
					StaticData.setMainPage(1);
					
					Toast.makeText(BindingActivity.this,
							getResources().getString(R.string.unbindSuccess),
							Toast.LENGTH_LONG).show();
					
					Intent i = new Intent(BindingActivity.this,
							MainActivity.class);
					
					startActivity(i);
					finish();
				}
			}
			// Runs for every message, whatever its what value.
			confirmBtn.setEnabled(true);   //release the button  //set the enable status release
		}
	};
	
	/**
	 * Posted once by the 60-second task in validHandler; it restores the validation button to its
	 * enabled green state with the original label.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Button validBtn = (Button) findViewById(R.id.validButton);
			validBtn.setText(getResources().getString(R.string.getValidNumber));
			validBtn.setEnabled(true);
			validBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_green));
		}
	};
	
	/**
	 * what 1 is one countdown tick and what 0 is a stop request from a result dialog. Each tick
	 * raises count and labels the button with 60 - count seconds left: count 15 shows 45. When
	 * count reaches 60 the timer is cancelled.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (msg.what == 1)
			{
				count++;
				Button validBtn = (Button) findViewById(R.id.validButton);
				
				if (count < 60 && count > 0)
				{
					validBtn.setText(60 - count
							+ getResources().getString(R.string.secLeft));
					
				}
				else
				{
					timer.cancel();
				}
			}
			else
			{
				// what 0 comes from a result dialog's OK when flag is false; it stops the
				// countdown at once and gives the button back.
				timer.cancel();
				count = 0;
				
				Button validBtn = (Button) findViewById(R.id.validButton);
				validBtn.setEnabled(true);
				validBtn.setText(getResources().getString(R.string.getValidNumber));
				validBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_green));
			}
		}
	};
	
	/**
	 * Handles the outcome of the SMS code request. what 1, sent for a reply of "1", enables
	 * confirm and starts a 60-second lockout of the validation button. Any other value, including
	 * 0 for a "-3" reply, where what keeps its default, goes to the else branch.
	 */
	private Handler validHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// access the validation button
			Button validBtn = (Button) findViewById(R.id.validButton);
			if (msg.what == 1)
			{
				// access the confirm button
				Button confirmBtn = (Button) findViewById(R.id.confirmButton);
				confirmBtn.setEnabled(true);
				confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_bg_nor));

				validBtn.setEnabled(false);
				validBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_grey));
				count=0;
				TimerTask task = new TimerTask(){   
		            public void run() {   
		                Message message = new Message();   
		                message.what = 1;       
		                myHandler.sendMessage(message);  
		            }   
		        };   
		  
		        // timer was created in the validation click handler before the request thread
		        // started, so it is set here; with delay 0 the first tick shows 59.
		        timer.schedule(task, 0, 1000);   
				// A separate one-shot Timer: after 60000 ms it cancels the countdown and posts to
				// mHandler to free the button, even if the ticks have not reached 60.
				Timer mTimer = new Timer();
				TimerTask mTimerTask = new TimerTask() {
					
					@Override
					public void run() {
						timer.cancel();
						count=0;
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				};
				mTimer.schedule(mTimerTask, 60000);
			}
			else
			{
				// Reached for a failed or "-3" reply: the button gets its green background back.
				validBtn.setClickable(true);
				validBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_green));
			} 
		}

	};
	// ends the looper of the thread that showed the dialog, so that thread ends with it
	private DialogInterface.OnDismissListener quitLooper = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			Looper.myLooper().quit();
		}
	};
	/**
	 * Field for the code input; the request path clears it before asking for a new code.
	 */
	EditText validNum;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// config must exist before updateView, which reads the stored locale. updateView runs
		// before setContentView so the layout is inflated with that locale.
		config = new SaveConfig(BindingActivity.this.getBaseContext()); 
		//change language mode
		updateView();
		// setup the content view
		setContentView(R.layout.bindingactivity);
		// control the show of softkeyboard ,and avoid the extruding action if for screen layout.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//add the page to the list
		ExitMyApplication.getInstance().addActivity(this);
		
		user = new UserUtils(config);
		 
		idNum = (EditText) findViewById(R.id.cardNoEdit);
		title = (TextView) findViewById(R.id.bindTypeTitle); 
		back = (Button) findViewById(R.id.bindBack);
        validNum = (EditText)findViewById(R.id.validNumText);
		// fill in the current binding status
		int type = StaticData.getBindOperateType(); 
		// Bind mode lets the user type the id. Unbind mode fills in the stored user id and locks
		// the field.
		if (type == 1)
		{
			title.setText(getResources().getString(R.string.binding));
			idNum.setEnabled(true);
		}
		else
		{
			title.setText(getResources().getString(R.string.unbind));
			idNum.setText(StaticData.getUserId());
			idNum.setEnabled(false);
		}

		// set action when the back button touched.
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
			
				StaticData.setMainPage(1);                   //set the main page when back when back up
				Intent i = new Intent(BindingActivity.this,MainActivity.class); 
				
				startActivity(i);
				finish();
			}
		});

		Button confirmBtn = (Button) findViewById(R.id.confirmButton);

		// Confirm starts disabled and grey; the code-request path enables it.
		confirmBtn.setEnabled(false);

		confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_grey));

		// set the action for the validation button when be touched.
		final Button validBtn = (Button) findViewById(R.id.validButton);
		validBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// disable the validation button
				// access to the validation button.
				Button valid = (Button) findViewById(R.id.validButton);
				// The validation button is disabled at once so repeated taps send nothing more.
				// The email-error dialog's OK and the handlers enable it again.
				valid.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_grey));
				valid.setEnabled(false);
				// access the ID number edittext
				EditText idNum = (EditText) findViewById(R.id.cardNoEdit);
				// Final so the request thread below can read it.
				final String cardNumber = idNum.getText().toString().trim();			
				timer = new Timer();

				// check for the Email address is available.
				AlertDialog.Builder builder = new AlertDialog.Builder(BindingActivity.this);
				
				builder.setTitle(getResources().getString(R.string.tips));   //set the title to be "Tips"

				// if the ID number is not empty
				if (!cardNumber.equals("") && cardNumber != null)
				{
					// give the tip of the format error
					if (isRightEmail(cardNumber) == false) 
					{
						// set the action when the confirm button touched
						builder.setPositiveButton(getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();
										
										Button valid = 
												(Button) BindingActivity.this.findViewById(R.id.validButton);
										valid.setBackgroundDrawable(BindingActivity.this.getResources().getDrawable(R.drawable.bind_green));
										valid.setEnabled(true);										
									}
								});
						// Shown when isRightEmail rejects the id; the dialog's OK turns the
						// validation button green and enabled again.
						builder.setMessage(getResources().getString(R.string.emialError));
						builder.create().show();
					}
					else 
					{
			
		  				if(!isNetworkConnected(BindingActivity.this))
						{
							//warn the user
							builder.setPositiveButton(getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();		
										}
									});
							builder.setMessage(getResources().getString(R.string.netTip));
							builder.create().show();
						}
		 				else
		 				{
		 					// In bind mode, an id already present in the records gets the
		 					// IDisexist dialog instead of a request; unbind mode skips this check.
		 					boolean isExist=user.checkUserIdIsExist(cardNumber);
		 					if (!isExist || StaticData.getBindOperateType() != 1)
		 					{
							validNum.setText("");
							Button confirmButton = (Button) findViewById(R.id.confirmButton);
							// Enabled here before the request returns, while the background stays
							// grey.
							confirmButton.setEnabled(true);
							confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_grey));
							// create a new thread for requesting the validation number
							new Thread()
							{
								public void run()
								{
									// prepare lets this worker thread build and show an
									// AlertDialog; loop at the end keeps the thread alive until
									// quitLooper ends it.
									Looper.prepare();
									final mobiletoken token = new mobiletoken();
									
									String otpurl = config.getActiveUrl();
									
									String tokensn = config.getTokenSn();
									
									// The request URL is the active URL, then the path and query,
									// then the value of md5.getMD5ofStr2 for that same
									// path-and-query string (toMd5Url), appended after mackey=.
									otpurl += "/otp/getsninfonew.aspx?type=getsmspassword"+"&tokensn="+tokensn+"&userid="+cardNumber+"&language="+receiveEmailLanguage()+"&mackey=";
									
									String toMd5Url = "/otp/getsninfonew.aspx?type=getsmspassword"+"&tokensn="+tokensn+"&userid="+cardNumber+"&language="+receiveEmailLanguage()+"&mackey=";
									
									MD5 md5 = new MD5();
									
									String addMd5Url = md5.getMD5ofStr2(toMd5Url);
																		
									otpurl += addMd5Url;
									
									// re is the server's reply text, compared below as "1", "-3"
									// or anything else.
									String re = token.GetMobilesmstxt(otpurl);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(BindingActivity.this);

								    builder.setTitle(getResources().getString(R.string.tips));
									
									builder.setPositiveButton(getResources().getString(R.string.confirm),
											new DialogInterface.OnClickListener() {
												
								@Override
											public void onClick(DialogInterface dialog, int arg1) {
												dialog.dismiss();
												// This runs when the user taps OK, after flag has
												// been set below, so it reads the result of this
												// request.
												if(!flag)
												{
													Message msg = new Message();
													msg.what = 0;
													myHandler.sendMessage(msg);
												}
										    	  
											}
									});
									builder.setIcon(android.R.drawable.ic_dialog_info); 
									// Reset before each reply so that a success from an earlier
									// request does not carry over.
									flag = false;
									Message msg = new Message();
									// "1" gives textSuccess and what 1. "-3" gives bindNoSms and
									// what stays 0. Any other reply shows textFailure followed by
									// the reply text.
									if("1".equals(re)){
										
										flag = true;
										builder.setMessage(getResources().getString(R.string.textSuccess));
										
										msg.what = 1;
									}
									else if("-3".equals(re)){
										
										builder.setMessage(getResources().getString(R.string.bindNoSms));
										
									}
									else
									{
										builder.setMessage(getResources().getString(R.string.textFailure) + re);
										msg.what = 0;
									}
									AlertDialog dialog = builder.create();
									dialog.setOnDismissListener(quitLooper);
									dialog.show();
									// Posted after the dialog is shown; validHandler runs on the
									// UI thread to update the buttons.
									validHandler.sendMessage(msg);
    								// Blocks here until the dialog is dismissed and quitLooper
    								// stops this loop.
    								Looper.loop();
								}
							}.start();
		 	      			}
		 					else 
		 					{
		 						builder.setPositiveButton(getResources().getString(R.string.confirm),
		 								new DialogInterface.OnClickListener() {
		 									
		 									@Override
		 									public void onClick(DialogInterface dialog, int arg1) {
		 										dialog.dismiss();
		 									}
		 								});
		 						builder.setMessage(getResources().getString(R.string.IDisexist));
		 						builder.create().show();	 		
		 					}

					      }
	 				}

				}
				else
				{
					// Empty id: only a toast appears.
					Toast.makeText(BindingActivity.this,
							getResources().getString(R.string.numNotNull),Toast.LENGTH_LONG).show();
				}

				
			}
		});
		// set the action of the confirm button when be touched
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// access to the ID number
				String cardNumber = idNum.getText().toString().trim();
				// This local shadows the field but looks up the same view.
				EditText validNum = (EditText) findViewById(R.id.validNumText);
				String confirmNumber = validNum.getText().toString().trim();

				// Both the id and the code must be non-empty before any network check or request.
				if (!cardNumber.equals("") && cardNumber != null
						&& !confirmNumber.equals("") && confirmNumber != null)
				{
					if(!isNetworkConnected(BindingActivity.this))
					{
						Toast toast = Toast.makeText(
							BindingActivity.this,getResources().getString(R.string.netTip),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				else{
	 
					// disable the validation button
					Button validBtn = (Button) findViewById(R.id.validButton);

					// Validation is disabled while the bind or unbind request is in flight.
					validBtn.setEnabled(false);
			 
					// start to send the binding message to server
					new Thread()
					{
						@Override
						public void run()
						{
							// Same pattern as the code request: a looper so this thread can own
							// the result dialog, ended by quitLooper.
							Looper.prepare();

							final mobiletoken token = new mobiletoken();
							// stores the binding or unbinding result
							String re;

							// access to the Employee number
							EditText empNo = (EditText) findViewById(R.id.cardNoEdit);
							String empNum = empNo.getText().toString().trim();

							// access to the confirmnumber
							EditText cfNum = (EditText) findViewById(R.id.validNumText);
							String cfNumber = cfNum.getText().toString().trim();
							
							String snNo = config.getTokenSn();
							
							AlertDialog.Builder builder = new AlertDialog.Builder(BindingActivity.this);

						    builder.setTitle(getResources().getString(R.string.tips));
							
						    builder.setPositiveButton(getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										
						@Override
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();
										if(!flag)
										{
											Message msg = new Message();
											msg.what = 0;
											myHandler.sendMessage(msg);
										}
								    	  
									}
							});
				 
							builder.setIcon(android.R.drawable.ic_dialog_info); 
							// binding function
							
							
							if (StaticData.getBindOperateType() == 1)
							{	                              

								// call the bind api
								
								String otpurl = config.getActiveUrl();
								
								String toAddMd5 = "/otp/getsninfonew.aspx?type=binduser"+"&tokensn="+snNo+"&userid="+empNum+"&password="+cfNumber+"&mackey=";						
								
								otpurl += toAddMd5;
								
								MD5 md5 = new MD5();
								
								String keyMd5Url = md5.getMD5ofStr2(toAddMd5);
																	
								otpurl += keyMd5Url;
								
								re = token.BindUserMobileSN(otpurl);
								
								// bind successfully
								if ("1".equals(re))
								{	
									flag=true;
									user.addBindUser(empNum);
									builder.setMessage(getResources().getString(R.string.bindSuccess));
								}
								else if("-3".equals(re))
								{
									flag=false;								
									builder.setMessage(getResources().getString(R.string.handBind));								
								}
								//参数格式错误
								else if("-100".equals(re)){
							        
								flag=false;								
								builder.setMessage(getResources().getString(R.string.errorInput));
								}
									else
								{
									flag=false;
									builder.setMessage(getResources().getString(R.string.bindFailure) + re);
								}
								
							}
							else
							{
								String otpurl =config.getActiveUrl();
								
								String toAddMd5 = "/otp/getsninfonew.aspx?type=unbinduser&tokensn="+snNo+"&userid="+empNum+"&password="+cfNumber+"&mackey=";
								
								otpurl += toAddMd5;
								
								MD5 md5 = new MD5();
		
								String keyMd5Url = md5.getMD5ofStr2(toAddMd5);
								
								otpurl += keyMd5Url;
								
								re = token.BindUserMobileSN(otpurl);
								
								// "1" removes the id locally. "-100" gives errorInput, and any
								// other reply shows unbindFailure plus the reply text.
								if ("1".equals(re))
								{
									flag=true;
									user.deleteBindUser(empNum);						
									builder.setMessage(getResources().getString(R.string.unbindSuccess));
								}
								else if("-100".equals(re))
								{
									flag=false;								
									builder.setMessage(getResources().getString(R.string.errorInput));
								}
								else
								{
									flag=false;								
									builder.setMessage(getResources().getString(R.string.unbindFailure) + re);
								}
							}
							AlertDialog dialog = builder.create();
							dialog.setOnDismissListener(quitLooper);
							dialog.show();
							// Only on "1" does netHandler get the dialog to close it and leave the
							// screen. On other replies the dialog stays until OK is tapped.
							if ("1".equals(re))
							{
								Message msg = new Message();
								msg.what = 1;
								msg.obj = dialog;
								netHandler.sendMessage(msg);
							}
							Looper.loop();
						}
					}.start(); }
					
					
				}
				else
				{
					Toast.makeText(BindingActivity.this,
							getResources().getString(R.string.enterTips),Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * Chooses the UI locale. If none is stored (empty or null), the device default is kept when
	 * its language contains "zh" and US is used otherwise. A stored "zh_tw" gives TAIWAN, "en"
	 * gives US, and any other value gives SIMPLIFIED_CHINESE.
	 */
	public void updateView()
	{
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		
		if("".equals(config.getLanguageLocale()) || config.getLanguageLocale() == null)
		{
			conf.locale = Locale.getDefault();
			
			int index = conf.locale.getLanguage().indexOf("zh");
			
			if(index < 0)
			{
				conf.locale = Locale.US;
			}
		}
		else
		{
			String localeStr = config.getLanguageLocale();
			if("zh_tw".equals(localeStr))
			{
				conf.locale = Locale.TAIWAN;
			}
			else if("en".equals(localeStr))
			{
				conf.locale = Locale.US;
			}
			else
			{
				conf.locale = Locale.SIMPLIFIED_CHINESE;
			}
	    }
		 
		res.updateConfiguration(conf, null);
	}
	
	/**
	 * Back goes to MainActivity page 1 and closes this screen. It returns false for every key, so
	 * the event is never marked as consumed.
	 */
	public boolean onKeyDown(int KeyCode,KeyEvent event)
	{

		if(KeyCode == KeyEvent.KEYCODE_BACK)
		{

			StaticData.setMainPage(1);                  //set the main page 
			Intent i = new Intent(this,MainActivity.class); 
			
			startActivity(i);
			finish();
		}
		
		return false;
	}
	
	public boolean isNetworkConnected(Context context) {
	    // True only when there is an active network and it reports connected; no active network
	    // gives false.
	    ConnectivityManager cm = 
	        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    return ni != null && ni.isConnected();
	}	
	/**
	 * @descirption judge the type of language to which will be displayed.
	 * */
	private int receiveEmailLanguage(){
		// With no stored locale: zh with country CN gives 1, zh with any other country gives 2,
		// and every other language gives 3. A stored "zh_tw" gives 2, "en" gives 3, and anything
		// else gives 1.
		int type=SIMPLE_CHINESE;
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		
		if("".equals(config.getLanguageLocale()) || config.getLanguageLocale() == null) {
			conf.locale = Locale.getDefault();
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			
			if("zh".equals(language) && "CN".equals(country)) {
				type = SIMPLE_CHINESE;
			}
			else if("zh".equals(language) && !"CN".equals(country)){
				type = TRADITIONAL_CHINESE;
			}
			else {
				type = ENGLISH;
			}
					
		} else {
			String localeStr = config.getLanguageLocale();
			if("zh_tw".equals(localeStr)) {
				type = TRADITIONAL_CHINESE;
			} else if("en".equals(localeStr)) {
				type = ENGLISH;
			} else {
				type = SIMPLE_CHINESE;
			}
	    }
		return type;
	}
	
	public boolean isRightEmail(String email) {
		int index = email.indexOf("@");
		if (index > 0 && email.length() > (index + 1)) {
				return true;
		}
		
		else 
		{
			return false;
		}
	}
}
