/*
 * Checks whether a newer build of the app is available and, if the user agrees, downloads it,
 * verifies it and opens the system installer. The constructor sends an update request with the
 * installed version code, and onRequestSuccess stores the reply in newModel. checkVersion later
 * compares newModel's newnumber on a background thread and posts a result code to the handler,
 * which shows a toast or the notice dialog. From the notice dialog, the download dialog starts
 * DownloadApkThread, which writes ahnw/update/ahnw.apk on external storage; on success the handler
 * checks package name and signatures before installing. The volatile cancelUpdate flag links the
 * cancel button to the download loop.
 */
package pj.ahnw.gov.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.UpdateModel;

/**
 * @功能: 检查软件版本更新信息 
 */

public class VersionUpdateFM extends BaseFragment implements View.OnClickListener {
	private String newVersionCode;
	/**
	 * These codes are the msg.what values the handler switches on; the two background threads use
	 * them to report a result to the handler's thread.
	 */
	private static final int DOWNLOAD_FAIL = 3;
	private static final int CHECK_FAIL = 4;
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int NOTICEDIALOG = 1;
	private static final int NO_NOTICEDIALOG = -1;
	private ProgressDialog waitDialog;
	private Dialog mDownloadDialog;
	private ProgressBar mUpdateProgressBar;
	private Thread thread;// 检查新版本线程对象
	/**
	 * Volatile because the dialog's cancel button sets it on the UI thread while DownloadApkThread
	 * reads it inside its copy loop.
	 */
	private volatile boolean cancelUpdate = false;
	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	/**
	 * Stays null until onRequestSuccess parses a reply; checkVersion's thread, the notice dialog
	 * and the download thread all read it.
	 */
	private UpdateModel newModel;
	
	@SuppressWarnings("deprecation")
	public VersionUpdateFM(final Context context) {
		this.context = context;
		waitDialog = new ProgressDialog(context);
		// The no-argument Handler binds to the looper of the thread running this constructor, so
		// messages from the worker threads are handled there.
		handler = new Handler() {// 主线程handler
			
			@Override
			public void handleMessage(Message msg) {
				// Every result first closes the "checking" dialog that checkVersion shows when
				// statusCode is 2.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case NO_NOTICEDIALOG://没有新版本
					Toast.makeText(context, "现在是最新的版本，无需更新!", Toast.LENGTH_LONG)
							.show();
					break;
				case NOTICEDIALOG:// 有新版本
					showNoticeDialog();
					break;
				case CHECK_FAIL:// 检测新版本网络请求失败
					Toast.makeText(context, "网络请求失败，请检查您的网络!",
							Toast.LENGTH_LONG).show();
					break;
				case DOWNLOAD_SUCCESS:// 下载安装包成功
	
					// A downloaded package with a different package name or signature is deleted,
					// and the user sees the same message as for a failed download.
					if (isSignedLikeInstalledApp()) {
						openFile();
					} else {
						new File(Environment.getExternalStorageDirectory()
								+ "//ahnw/update/ahnw.apk").delete();
						Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
					}
					break;
	
				case DOWNLOAD_FAIL:// 下载安装包失败
					Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
	
				}
				super.handleMessage(msg);
			}
		};
		
		getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> dataParams=new HashMap<String, String>();
		// The installed versionCode is sent as a string, for example 7 becomes "7".
		dataParams.put("currentnumber", getVersionCode()+"");
		Map<String, String> params=HttpUtil.combParams("getEditionUpdate", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getEditionUpdate);
	}
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// If checkVersion runs before this reply arrives, newVersionCode is not updated from the
		// model and the comparison uses its previous value.
		newModel = UpdateModel.initWithMap(response.data);
		if(newModel ==null){
			return;
		}
		
	}

	private TelephonyManager getSystemService(String telephonyService) {
		return null;
	}
	
	/**
	 * 检查版本
	 * 
	 * @param statusCode
	 *            1 不提示无新版本 2 显示进度对话框
	 */
	
	public void checkVersion(final int statusCode) {

		thread = new Thread() {
			// Each run sends at most one message, so a single Message instance is enough.
			Message msg = new Message();
			@Override
			public void run() {
				int versionCode = getVersionCode();
				try {
					String upData=HttpUtil.postParams("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", null);
					if (upData != null) {
						/*
						 * 得到数据 解析数据 判断是否需要显示对话框
						 */
						if(newModel !=null){
							newVersionCode = newModel.newnumber;
						}
						// This is a string inequality, not a numeric check: with installed code 5,
						// a newnumber of "6" or "4" both lead to NOTICEDIALOG, and only "5" counts
						// as current.
						if (newVersionCode != null
								&& !newVersionCode.equals(String.valueOf(versionCode))) {
							msg.what = NOTICEDIALOG;
							handler.sendMessage(msg);
						} else {
							// 显示无新版提示
							if(statusCode !=1){
							msg.what = NO_NOTICEDIALOG;
							handler.sendMessage(msg);}
						}
					}else{
						// A null server reply is reported the same way as an IOException.
						msg.what = CHECK_FAIL;
						handler.sendMessage(msg);
					}
				}catch (IOException e) {
					e.printStackTrace();
					msg.what = CHECK_FAIL;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
		// The dialog is shown after the thread starts; the handler closes it whenever any result
		// message arrives.
		if (statusCode == 2) {// 2显示进度对话框
			waitDialog.setMessage("检查中,请等待...");
			waitDialog.setCancelable(true);// 是否可以按“取消”按钮关闭

			waitDialog.show();
		}

	}
	

	/**
	 * @功能 获取版本信息
	 * @return versionCode 版本号
	 */
	private int getVersionCode() {// 获取版本信息
		// Falls back to 1 when the package lookup throws.
		int versionCode = 1;

		try {
			// Looks up a fixed package name rather than the context's own package.
			versionCode = context.getPackageManager().getPackageInfo(
					"pj.ahnw.gov", PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * @功能 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean isSignedLikeInstalledApp() {
		File apkfile = new File(Environment.getExternalStorageDirectory()
				+ "//ahnw/update/ahnw.apk");
		if (!apkfile.exists()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// The archive must parse, carry signatures and use this app's package name before
		// signatures are compared.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !"pj.ahnw.gov".equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			Signature[] installed = pm.getPackageInfo("pj.ahnw.gov",
					PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals compares the signature arrays element by element and in order, so they
			// must match in both content and order.
			return installed != null && installed.length > 0
					&& Arrays.equals(installed, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @功能 弹出新版本提示对话框
	 */
	public void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件更新");
		// Shows the server-supplied introduce text under the prompt.
		builder.setMessage("亲，软件现在有新版本，需要更新吗？\n\n新版本特征:\n"
				+ newModel.introduce);

		// 更新
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 显示下载对话框
				dialog.dismiss();
				showDownloadDialog();
			}
		});

		
		// 稍后更新
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消不做动作
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * @功能 显示下载进度对话框
	 */
	private void showDownloadDialog() {// 显示下载进度对话框
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		View v = LayoutInflater.from(context).inflate(R.layout.updateversion,
				null);
		mUpdateProgressBar = (ProgressBar) v
				.findViewById(R.id.updateProgressBar);// 获取进度对象
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 设置取消状态
				dialog.dismiss();
				// The download loop sees this after its current chunk and deletes the partial
				// file.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Reset before starting the download so that an earlier cancellation does not stop the new
		// one.
		cancelUpdate = false;
		downloadApk();

	}


	/**
	 * @功能 下载新版本安装包
	 */
	private void downloadApk() {
		new DownloadApkThread().start();
	}

	/**
	 * Streams the package from newModel.editionurl into the fixed external-storage path and
	 * reports the result to the handler.
	 */
	private class DownloadApkThread extends Thread {// 下载安装包线程
		Message msg = new Message();

		@Override
		public void run() {
			InputStream inStream = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(newModel.editionurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();// 链接到服务器
				conn.connect();
				conn.getContentLength();// 获得文件大小
				inStream = conn.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory()
						+ "//ahnw/update/ahnw.apk");
				// Creates the parent folders on first use; if an earlier file exists,
				// FileOutputStream truncates and overwrites it.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				out = new FileOutputStream(file);
				// Copies in 1024-byte chunks and checks for cancellation after each write, so at
				// most one more chunk is written after the user cancels.
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inStream.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					if (cancelUpdate)
						break;
				}
				if (cancelUpdate) {
					file.delete();
				} else {
					// 向主线程Handler发送消息
					msg.what = DOWNLOAD_SUCCESS;
					handler.sendMessage(msg);
					out.flush();
				}
			} catch (Exception e) {
				
				/*
				 * 通过handler向主线程发送消息 下载文件失败
				 */
				msg.what = DOWNLOAD_FAIL;
				// Any exception, including a malformed URL or a null newModel, ends up here as
				// DOWNLOAD_FAIL.
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Runs on success, failure and cancellation alike, so the progress dialog always
				// closes.
				mDownloadDialog.dismiss();
				try {
					if (inStream != null)
						inStream.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	

	private void openFile() {
		// 通过Intent安装APK文件
		File file = new File(Environment.getExternalStorageDirectory()
				+ "//ahnw/update/ahnw.apk");
		Intent intent = new Intent();
		// NEW_TASK lets startActivity work even when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 设置intent的data和Type属性
		intent.setDataAndType(
		Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
