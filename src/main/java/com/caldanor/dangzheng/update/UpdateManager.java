/*
 * Checks a server for a newer app version and, if one is offered, downloads the APK and opens the
 * installer. update() posts the XML built by getUpdateRequest through HttpClient, and
 * convertResponse parses the XML reply into the downloadUrl, description and upgrade fields. The
 * response callback then reads those fields to choose between a "latest version" toast and an
 * update dialog. Accepting the dialog calls downloadNewApp, which streams the file to external
 * storage and reports the result through a handler message. One ProgressDialog is reused for both
 * the version check and the download.
 */
package com.caldanor.dangzheng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.thread.SimpleThread;
import org.caldanor.android.util.LogUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UpdateManager {

	/**
	 * Written by convertResponse; a null or empty value after parsing sends the callback down the
	 * "already latest" path.
	 */
	private String downloadUrl;// 下载应用程序的路径
	private String description;// 升级摘要
	/**
	 * The value "01" switches the dialog labels to 更新/退出 and makes the negative button end the
	 * process; any other value gives 现在更新/下次再说 and a plain dismiss.
	 */
	private String upgrade; // 是否强制升级

	/**
	 * Only stores arguments and creates the dialog helpers bound to context; no network work
	 * starts until update() is called.
	 */
	public UpdateManager(Context context, boolean showProgress,String url,String account,String password,String appid) {
		this.context = context;
		this.showProgress = showProgress;
		this.account=account;
		this.password=password;
		this.appid=appid;
		progress=new ProgressDialog(context);
		error=new ResponseError(context);
		this.url=url;
	}

	protected ProgressDialog progress = null;
	private String TAG = "UpdateManager";
	private String url;

	public void update() {
		HttpClient httpClient = new HttpClient();
		String data = getUpdateRequest();
		LogUtil.d(TAG, "url:"+url);
		httpClient.sendRequest(url, data, new HttpClientCallback() {

			@Override
			public void onBerforRequest() {
				// With showProgress false the check runs silently: there is no spinner, no error
				// dialog and no "latest version" toast, so only the update dialog can appear.
				if (showProgress) {
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.setMessage("正在检测新版本,请稍候...");
					progress.setCancelable(true);
					progress.show();
				}
				super.onBerforRequest();
			}
			
			@Override
			public void onResponse(String result, String url) {
				LogUtil.d(TAG, "result:"+result);
				try {
					convertResponse(result);
				} catch (ServerResponseException e) {
					if (showProgress) {
						progress.dismiss();
						error.showResponseError(e.getErrorCode());
					}
					
					return;
				}
				if (showProgress) {
					progress.dismiss();
				}
				// A null context also takes this branch, so no dialog is built without a context.
				if (downloadUrl == null || downloadUrl.equals("")||context==null) {
					if (showProgress) {
						Toast.makeText(context, "当前已是最新版本",
							Toast.LENGTH_LONG).show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("版本更新提示");
					builder.setMessage(description);
					String positiveText,negativeText;
					if (upgrade.equals("01")) {
						positiveText="更新";
					}else {
						positiveText="现在更新";
					}
					if (upgrade.equals("01")) {
						negativeText="退出";
					}else {
						negativeText="下次再说";
					}
					builder.setPositiveButton(positiveText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									downloadNewApp();

								}
							});
					builder.setNegativeButton(negativeText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// With "01", declining calls System.exit, so the app cannot
									// keep running without taking the update.
									if (upgrade.equals("01")) {
										System.exit(0);
									}else {
										dialog.dismiss();
									}
								}
							});
					AlertDialog dialog=builder.create();
					// Together with keylistener, this leaves the two buttons as the only way to
					// close the dialog.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(keylistener);
					dialog.show();
				}
			}
		});
	}

	/* 下载新版本 */
	void downloadNewApp() {
		SimpleThread st = new SimpleThread();
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("正在下载新版本,请稍候...");
		progress.setCancelable(true);
		progress.show();
		st.setOnThreadRun(new SimpleThread.OnThreadRun() {

			// These initializers run when the anonymous OnThreadRun is created; the target is the
			// external storage root plus app_name plus ".apk".
			String filePath = Environment.getExternalStorageDirectory() + "/";

			File file = new File(filePath
					+ context.getResources().getString(R.string.app_name)
					+ ".apk");

			// Receives the Content-Length, and is set to -1 on any exception. Since a file length
			// is never negative, an unknown length or an error always fails the completeness check
			// below.
			long fileLength = 0;

			@Override
			public void onRun(Handler handler) {
				HttpURLConnection conn = null;
				InputStream is;
				OutputStream os = null;
				try {
					conn = (HttpURLConnection) new URL(downloadUrl)
							.openConnection();
					conn.setConnectTimeout(100000);// 100秒连接超时
					is = conn.getInputStream(); // 接收数据流
					fileLength = conn.getContentLength();// 取得文件大小（字节数）
					// FileOutputStream truncates any earlier copy at this path, so the file holds
					// only this download's bytes.
					file.createNewFile();
					os = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int current;
					// 从联机里面读取数据，置入流中
					while ((current = is.read(buffer)) != -1) {
						os.write(buffer, 0, current);
					}
					os.flush();

				} catch (Exception e) {
					e.printStackTrace();
					fileLength = -1;// 下载出错，按下载失败处理
				}finally{
					if (conn != null) {
						conn.disconnect();
					}
					if (os!=null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 打开程序
					LogUtil.d(TAG, fileLength+" "+file.length());
					// Compares the bytes on disk with the announced length. For example, a header
					// of 1048576 and a file of 1048576 bytes sends arg1 2; a short transfer or -1
					// sends 3. The return inside finally keeps the success message below from also
					// being sent.
					if (file.length() != fileLength) {
						Message message = handler.obtainMessage();
						message.arg1 = 3;
						message.sendToTarget();
						return;
					}
				}
				Message message = handler.obtainMessage();
				message.arg1 = 2;
				message.sendToTarget();
			}

			@Override
			public void onHandleMessage(Message msg) {
				progress.dismiss();
				if (msg.arg1 == 2) {
					// Rebuilds the same path that file was given, so the installer opens the file
					// that was just written.
					Uri uri = Uri.fromFile(new File(filePath
							+ context.getResources().getString(R.string.app_name)
							+ ".apk"));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.roll_left2, android.R.anim.fade_out);
					context.stopService(new Intent(
							"com.icrm.main.NOTICE_SERVICE"));
					// The process exits right after the installer is launched.
					System.exit(0);
				} else {
					Toast.makeText(context, "下载失败，请检查网络连接",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		st.run();
	}

	ResponseError error;
	/**
	 * Consumes back-key events whose repeat count is 0, so a single back press does not close the
	 * update dialog.
	 */
	DialogInterface.OnKeyListener keylistener=new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK      
		               && event.getRepeatCount() == 0) {      
		              return true;      
		        }
			return false;
		}
	};
	private Context context;
	private boolean showProgress;
	private String account;
	private String password;
	private String appid;

	/**
	 * Walks the pull-parser events and copies the text of the response, download_url, description
	 * and upgrade tags, matched case-insensitively. Any response value other than "00" throws; the
	 * outer catch catches that too and rethrows with the same code. Malformed XML also throws,
	 * with a null code if the response tag was never reached. Fields that appear before a failing
	 * response tag stay set.
	 */
	void convertResponse(String msg) throws ServerResponseException {
		String eStr = null;
		String response = null;

		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(msg));
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if (name.equalsIgnoreCase("response")) {
						// nextText consumes up to the matching end tag, so the next() call at the
						// bottom of the loop moves past the whole element.
						response = pullParser.nextText();
						if (!response.equals("00")) {
							eStr = "response error... the error code is "
									+ response;
							throw new ServerResponseException(eStr, response);
						}
					} else if (name.equalsIgnoreCase("download_url")) {
						downloadUrl = pullParser.nextText();
					} else if (name.equalsIgnoreCase("description")) {
						description = pullParser.nextText();
					} else if (name.equalsIgnoreCase("upgrade")) {
						upgrade = pullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			eStr = "response error... the error code is " + response;
			throw new ServerResponseException(eStr, response);
		}
	}

    /**
     * The version stays empty when the package lookup fails. If serialization throws, the
     * exception is printed and the partial text written so far is returned.
     */
    public String getUpdateRequest(){
		PackageManager manager = context.getPackageManager();
		String version="";
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (info!=null) {
				version=info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	StringWriter stringWriter = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try {
			xmlSerializer.setOutput(stringWriter);
			// Produces a UTF-8 declaration with standalone="yes" ahead of the request element.
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag(null, "request");
			xmlSerializer.startTag(null, "user");
			xmlSerializer.attribute(null, "userlogin", account);
			xmlSerializer.attribute(null, "password", password);
			xmlSerializer.attribute(null, "appid", appid);
			xmlSerializer.endTag(null, "user");
			
			xmlSerializer.startTag(null, "version");
			// Sends the installed versionName, which the server compares against its latest
			// release to decide whether to return a download_url.
			xmlSerializer.text(version + "");
			xmlSerializer.endTag(null, "version");
			xmlSerializer.startTag(null, "device");
			xmlSerializer.text("android");
			xmlSerializer.endTag(null, "device");
			xmlSerializer.endTag(null, "request");
			xmlSerializer.endDocument();
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stringWriter.toString();
    }
    
}
