/*
 * Compares a remote version file with the installed version, and on request downloads, verifies
 * and installs a new package. The version file is fetched and parsed again on each getRequestValue
 * call. isUpdate uses it for the version text, and the download thread uses it for the package
 * address. The download runs on its own thread, reports progress and completion through the
 * handler, and stops when the cancel button sets the volatile flag. The class extends Activity but
 * is built directly, and every dialog, resource and intent goes through the supplied context.
 */
package com.zalrefen.easthope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cnooc.otptoken.R;
import com.zalrefen.easthope.pswview.PassWordView;
import com.zalrefen.easthope.util.LanguageUtils;
import com.zalrefen.easthope.util.SaveConfig;
import com.zalrefen.easthope.util.StaticData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

public class VersionUpdate extends Activity {
	private Context context;
	private String versionUrl;
	// 是否取消更新
	private volatile boolean cancelUpdate = false;

	// 软件文件下载路径
	private String fileSavePath;
	// 进度条
	private ProgressBar progressBar;
	// 下载对话框
	private Dialog downLoadDialog;

	// 进度值
	private int progress;

	// 软件下载中
	private static final int DOWN = 1;
	// 软件下载完成
	private static final int DOWN_FINISH = 0;

	private SaveConfig config;
	private PassWordView lpwv;
	/**
	 * Bound to the thread that builds this object. The code travels in obj as a boxed Integer, not
	 * in what, so every sender must set obj. DOWN redraws the bar from the shared progress field.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = (Integer) msg.obj;
			switch (what) {
			case DOWN_FINISH:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.updateAppDownloadFinish),
						Toast.LENGTH_SHORT).show();
				installAPK();
				break;
			case DOWN:
				progressBar.setProgress(progress);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Return codes of isUpdate. WelcomeActivity also stores its check-age result under the same
	 * values in StaticData, and the dialog buttons read it.
	 */
	public static final int VERSION_UPDATE = 1;
	public static final int VERSION_NO_UPDATE = 2;
	public static final int NO_RECEIVE_VERSION_INFORMATION = 3;

	public VersionUpdate(Context context, String versionUrl, SaveConfig config,
			PassWordView lpwv) {
		this.context = context;
		this.versionUrl = versionUrl;
		this.config = config;
		this.lpwv = lpwv;
	}

	private LanguageUtils utils;

	/**
	 * 显示更新对话框
	 */
	void showUpdateVersionDialog() {
		utils = new LanguageUtils(context);
		utils.updateView(config);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.versionUpdateTip));
		builder.setMessage(context.getResources().getString(
				R.string.versionUpdateContent));
		// 更新
		builder.setPositiveButton(
				context.getResources().getString(R.string.tipUpdateButton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog();
						
					}
				});
		// 稍后更新
		builder.setNegativeButton(context.getResources().getString(R.string.tipLaterUpdateButton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The stored code comes from the welcome screen's check-age window. Code 2
						// moves on to the next screen, code 3 (last check over ten days ago)
						// forces an exit, and code 1 does nothing here.
						int checkType = StaticData.getCheckVersionUpdate();
						switch (checkType) {
						case VERSION_UPDATE:

							break;
						case VERSION_NO_UPDATE:
							jumpPage();
							break;
						case NO_RECEIVE_VERSION_INFORMATION:
							stopUserApp();

							break;
						default:
							break;
						}
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	public void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.downloadTip));
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.processbar, null);
		progressBar = (ProgressBar) v.findViewById(R.id.updateProgress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 设置取消状态
						cancelUpdate = true;
						// The download loop sees the flag after its current chunk and stops. The
						// stored code then chooses the next step, as with the later button.
						int checkType = StaticData.getCheckVersionUpdate();
						switch (checkType) {
						case VERSION_UPDATE:

							break;
						case VERSION_NO_UPDATE:
							jumpPage();
							break;
						case NO_RECEIVE_VERSION_INFORMATION:
							stopUserApp();

							break;
						default:
							break;
						}
					}

				});
		downLoadDialog = builder.create();
		downLoadDialog.setCanceledOnTouchOutside(false);
		downLoadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		downloadApkThread downThread = new downloadApkThread();
		downThread.start();

	}

	/**
	 * Saves the package into a download folder on external storage and does nothing when storage
	 * is not mounted. Errors are printed, and the thread ends.
	 */
	public class downloadApkThread extends Thread {
		public void run() {
			super.run();
			try {
				
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					fileSavePath = sdpath + "download";
					// Downloads and parses the version file again to get the package address.
					String downloadUrl = getRequestValue("downloadUrl");
					URL url = new URL(downloadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charser",
							"GBK,utf-8;q=0.7,*;q=0.3");
					// HttpURLConnection returns -1 here when the server sends no length.
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					File file = new File(fileSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}

					File apkFile = new File(fileSavePath, "seamoonMPOS.apk");

					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// Progress is the percentage of bytes read against the reported length, so
						// 1024 of 2048 gives 50. Each chunk posts a DOWN message.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);

						Message message = new Message();
						message.obj = DOWN;
						handler.sendMessage(message);

						// A read of -1 marks the end of the stream. The dialog is closed, and
						// DOWN_FINISH starts installation on the handler's thread.
						if (numread <= 0) {
							// 下载完成
							downLoadDialog.dismiss();
							Message finishMessage = new Message();
							finishMessage.obj = DOWN_FINISH;
							handler.sendMessage(finishMessage);
							break;
						}

						fos.write(buf, 0, numread);

					} while (!cancelUpdate);// 点击取消就停止下载
					fos.close();
					is.close();

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 安装apk
	 */
	private void installAPK() {
		// Uses the same folder and fixed file name that the download thread wrote.
		File apkfile = new File(fileSavePath, "seamoonMPOS.apk");
		if (apkfile.exists()) {
			// A package not signed like the running app is deleted and never offered for install.
			if (!isSignedAsInstalledApp(apkfile)) {
				apkfile.delete();
				return;
			}
			// Recording the update time here also restarts the welcome screen's check-age window.
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time = format.format(date);
			// 记录软件更新的时间
			config.setVersionUpdateTime(time);

			Intent i = new Intent(Intent.ACTION_VIEW);
			System.out.println("filepath=" + apkfile.toString() + "  "
					+ apkfile.getPath());
			// NEW_TASK lets the installer be started from any kind of context.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			// The process ends itself right after handing the file to the installer.
			context.startActivity(i);
			// 杀死该应用进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Returns true only when the archive has the running app's package name and its set of signers
	 * equals the installed app's. Using sets makes the comparison ignore order. Missing archive
	 * info, no signatures or no installed package give false.
	 */
	private boolean isSignedAsInstalledApp(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载version信息
	 */
	public String downloadVersionInformation() {
		// Returns an empty string on any failure, which getRequestValue treats as no information.
		String str = "";
		URL infourl;
		try {
			infourl = new URL(versionUrl);
			URLConnection con = infourl.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			InputStream is = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			// Reads one byte at a time into a growable buffer, then decodes the bytes with the
			// platform default charset.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			str = new String(baf.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every space is removed, so no tag value can contain spaces.
		str = str.replace(" ", "");
		return str;
	}

	/**
	 * Assumes the text starts with the version tag, and takes the version from just past that
	 * tag's length up to the closing tag. For <version>V1.2</version><downloadurl>U</downloadurl>
	 * the map holds version V1.2 and downloadUrl U. A missing closing tag makes substring throw.
	 */
	public Map<String, String> parseVersion(String str) {
		Map<String, String> map = new HashMap<String, String>();
		String versionStartFlag = "<version>";
		int versionEndPosition = str.indexOf("</version>");
		String version = str.substring(versionStartFlag.length(),
				versionEndPosition);
		String downloadurlStartFlag = "<downloadurl>";
		int downloadurlStartPosition = str.indexOf(downloadurlStartFlag);
		int downloadurlEndPosition = str.indexOf("</downloadurl>");
		String downloadUrl = str.substring(downloadurlStartFlag.length()
				+ downloadurlStartPosition, downloadurlEndPosition);
		map.put("version", version);
		map.put("downloadUrl", downloadUrl);
		return map;
	}

	/**
	 * Each call fetches and parses the version file over the network again. A tag other than the
	 * two keys also gives an empty string.
	 */
	public String getRequestValue(String tag) {
		String information = downloadVersionInformation();

		if (!"".equals(information)) {
			Map<String, String> map = parseVersion(information);
			Set<String> keys = map.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				if (key.equals(tag)) {
					String value = map.get(key);
					return value;
				}
			}
		}
		// Empty when no information was fetched.
		return "";

	}

	/**
	 * 获取当前应用的版本号
	 * 
	 * @throws Exception
	 */
	public String getVersionName() throws Exception {

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		// The added V means the server's version text must include it to compare equal:
		// versionName 1.2 matches only V1.2.
		String version = packInfo.versionName;
		return "V" + version;
	}

	/**
	 * 判断是否需要更新版本
	 */
	public int isUpdate() {
		// If the installed version cannot be read it stays empty, and any fetched version then
		// counts as an update.
		String version = "";
		try {
			version = getVersionName();

		} catch (Exception e) {

			e.printStackTrace();
		}

		String newVersion = getRequestValue("version");

		// Plain string equality is used, so any difference, older or newer, counts as an update.
		if ("".equals(newVersion)) {
			return NO_RECEIVE_VERSION_INFORMATION;
		} else if (newVersion.equals(version)) {
			// 不更新
			return VERSION_NO_UPDATE;
		} else if (!newVersion.equals(version)) {
			return VERSION_UPDATE;
		} else {
			return 0;
		}

	}

	/**
	 * 停止用户使用app
	 */
	private void stopUserApp() {
		// The dialog's only button sends the user to the home screen and then ends the process, so
		// the app cannot be used without updating.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.warnTip));
		builder.setMessage(context.getResources().getString(
				R.string.noUpdateVersionContent));
		// 退出
		builder.setNegativeButton(context.getResources().getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// 把程序放在后台运行
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(startMain);
						System.exit(0);

					}
				});

		Dialog noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * With a stored token serial it opens the main screen when no password is set, and the
	 * password check otherwise. Without one it opens activation. The context must be an Activity
	 * because it is finished afterward.
	 */
	public void jumpPage() {
		lpwv = new PassWordView(context);
		Intent intent;
		if (!config.getTokenSn().equals("") && config.getTokenSn() != null) {
			if (lpwv.isPasswordEmpty()) {
				intent = new Intent(context, MainActivity.class);
			} else {
				intent = new Intent(context, PasswordCheckActivity.class);
			}
		} else {
			intent = new Intent(context, ActiveActivity.class);
		}

		context.startActivity(intent);
		((Activity) context).finish();
	}
}
