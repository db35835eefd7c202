/*
 * Backs the settings screen: it toggles the floating question button and automatic loading, clears
 * the image and cache folders, and checks for and installs a newer app version. Clicks on the
 * inflated views all go through onClick. The version check returns through onRequestSuccess, which
 * stores introduce, newnumber and editionurl for the notice dialog and the download thread. The
 * download runs on DownloadApkThread, which reads the volatile cancelUpdate flag set by the
 * dialog's cancel button and reports success or failure to handler, which then installs the file
 * or shows a failure toast.
 */
package pj.ahnw.gov.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.util.DeviceUtil;
import pj.ahnw.gov.util.FileUtil;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.widget.WaitDialog;

public class SystemSetFM extends BaseFragment implements View.OnClickListener {
	private View contentView;
	private Button backBtn;
	private TextView titileTV;
	private Button suspensionBtn;
	private Button autoLoadSwitchBtn;
	private RelativeLayout deleteBtn;
	private RelativeLayout updateBtn;
	private SharedPreferences.Editor editor;
	private SharedPreferences mySP;
	/**
	 * Mirrors the "haveSuspension" preference, which counts as true when the key is missing.
	 */
	private boolean haveSuspension;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * toast and dialog cancel run there rather than on the cache-clearing thread.
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WaitDialog.cancel();// 取消进度框
			Toast.makeText(context, "缓存清理成功", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_system_set, null);
		initView(contentView);
		return contentView;
	}

	/**
	 * 初始化View和任务
	 * 
	 * @param view
	 */
	private void initView(View view) {
		updateBtn = (RelativeLayout) contentView.findViewById(R.id.btnUpdate);
		updateBtn.setOnClickListener(this);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titileTV = (TextView) view.findViewById(R.id.title_tv);
		suspensionBtn = (Button) view.findViewById(R.id.suspension_btn);
		autoLoadSwitchBtn = (Button) view.findViewById(R.id.autoload_switch_btn);

		backBtn.setOnClickListener(this);
		suspensionBtn.setOnClickListener(this);
		autoLoadSwitchBtn.setOnClickListener(this);

		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		// The same "ahnw" preferences object and editor are reused by onClick to flip the
		// suspension switch.
		mySP = context.getSharedPreferences("ahnw", Context.MODE_APPEND);
		editor = mySP.edit();
		haveSuspension = mySP.getBoolean("haveSuspension", true);
		deleteBtn = (RelativeLayout) contentView
				.findViewById(R.id.delete_cache_btn);
		deleteBtn.setOnClickListener(this);
		// suspensionBtn
		if (haveSuspension) {
			suspensionBtn.setBackgroundResource(R.drawable.btn_switch_on);
		} else {
			suspensionBtn.setBackgroundResource(R.drawable.btn_switch_off);
		}
		
		//autoLoadSwitchBtn
		boolean autoLoad = true;
		try {
			String autoLoadValue = PreferencesUtil.getStringByKey(context, "auto_load");
			if(autoLoadValue != null && !autoLoadValue.trim().equals("")){
				autoLoad = Boolean.parseBoolean(autoLoadValue);
			}
		} catch (Exception e) {
		}
		if (autoLoad) {
			autoLoadSwitchBtn.setBackgroundResource(R.drawable.btn_switch_on);
		} else {
			autoLoadSwitchBtn.setBackgroundResource(R.drawable.btn_switch_off);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.suspension_btn:
			// Re-reads the stored value rather than trusting the field, then stores its inverse;
			// for example a stored true hides addQuestionBtn, turns the switch off and commits
			// false.
			haveSuspension = mySP.getBoolean("haveSuspension", true);
			if (haveSuspension) {
				suspensionBtn.setBackgroundResource(R.drawable.btn_switch_off);
				MainActivity.addQuestionBtn.setVisibility(View.GONE);
			} else {
				suspensionBtn.setBackgroundResource(R.drawable.btn_switch_on);
				MainActivity.addQuestionBtn.setVisibility(View.VISIBLE);
			}
			editor.putBoolean("haveSuspension", haveSuspension ? false : true);
			editor.commit();
			break;
		case R.id.autoload_switch_btn:
			// Reads the current state from the static AhnwApplication.autoLoad rather than the
			// preference, and updates both together; for example true turns the switch off, stores
			// "false" and sets the static to false.
			boolean autoLoad = true;
			try {
				autoLoad = AhnwApplication.autoLoad;
			} catch (Exception e) {
				
			}
			if (autoLoad) {
				autoLoadSwitchBtn.setBackgroundResource(R.drawable.btn_switch_off);
			} else {
				autoLoadSwitchBtn.setBackgroundResource(R.drawable.btn_switch_on);
			}
			PreferencesUtil.putStringContent("auto_load", autoLoad?"false":"true");
			AhnwApplication.autoLoad = autoLoad?false:true;
			break;
		case R.id.btnUpdate:
			checkVersion();
			break;
		case R.id.delete_cache_btn:
			// The wait dialog is shown before the thread starts and is cancelled by deleteHandler
			// only after both folders have been processed.
			WaitDialog.show(SystemSetFM.this.getActivity(), "正在清理缓存...");
			new Thread() {
				@Override
				public void run() {
					FileUtil.delFolder(Environment.getExternalStorageDirectory()
							+ "/ahnw/image/", false);
					FileUtil.delFolder(Environment.getExternalStorageDirectory()
							+ "/ahnw/cache/", false);
					// deleteHandler ignores the message code, so the value 1 carries no meaning.
					deleteHandler.sendEmptyMessage(1);
				}

			}.start();

			break;
		default:
			break;
		}
	}

	/**
	 * Builds the "getEditionUpdate" request from the version code, the device model and the IMEI;
	 * if the IMEI lookup throws, an empty string is sent instead. The reply arrives in
	 * onRequestSuccess, tagged getEditionUpdate.
	 */
	private void checkVersion() {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("currentnumber", DeviceUtil.getVersionCode(context)
				+ "");
		Build bd = new Build();
		// MODEL is a static field, so reading it through an instance gives the same value.
		dataParams.put("device", bd.MODEL);
		dataParams.put("imei", imei);
		Map<String, String> params = HttpUtil.combParams("getEditionUpdate",
				dataParams);
		WaitDialog.show(SystemSetFM.this.getActivity(), "正在检查是否有最新版本..");
		requestHandler.sendHttpRequestWithParam(
				"http://data.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getEditionUpdate);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// The version-check wait dialog is cancelled before the tag is examined, so it closes for
		// any successful response.
		WaitDialog.cancel();
		if (response.requestTag == RequestTag.getEditionUpdate) {
			int type = ModelUtil.getIntValue(response.data, "type");
			// Only a type of 1 means a newer version exists; any other value shows the up-to-date
			// toast.
			if (type != 1) {
				Toast.makeText(context, "当前版本已经是最新版了，不需要更新",
						Toast.LENGTH_LONG).show();
			} else {
				// Kept in fields because the notice dialog reads introduce and the download thread
				// reads editionurl after this method returns.
				newnumber = ModelUtil.getStringValue(response.data,
						"newnumber");
				introduce = ModelUtil.getStringValue(response.data,
						"introduce");
				editionurl = ModelUtil.getStringValue(response.data,
						"editionurl");
				showNoticeDialog();
			}
		}
	}
	
	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}
	/**
	 * "Update now" closes this dialog and opens the download dialog; "Later" only closes it.
	 */
	public void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("软件更新");
		builder.setMessage("亲，软件现在有新版本，需要更新吗？\n\n新版本特征:\n" + introduce);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private String introduce;// 更新文件介绍
	private String newnumber;// 新版本号
	private String editionurl;// 新版本url

	private Dialog mDownloadDialog;
	private ProgressBar mUpdateProgressBar;

	/**
	 * Volatile because the cancel button writes it on the UI thread while DownloadApkThread reads
	 * it between chunks.
	 */
	private volatile boolean cancelUpdate = false;
	private ProgressDialog waitDialog;
	/**
	 * Message codes that DownloadApkThread sends to handler.
	 */
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_FAIL = 3;

	/**
	 * The dialog is shown first and the download starts at once; its cancel button only sets
	 * cancelUpdate, and the thread stops at its next check.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.updateversion, null);
		mUpdateProgressBar = (ProgressBar) v
				.findViewById(R.id.updateProgressBar);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 执行下载
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// Clears any earlier cancel so that a new download is not stopped at once.
		cancelUpdate = false;
		new DownloadApkThread().start();
	}

	private void installApk() {
		File apkfile = new File(
				Environment.getExternalStorageDirectory()
						+ "//ahnw/update/ahnw.apk");
		// 只安装与本应用签名相同的安装包
		if (((AhnwApplication) AhnwApplication.getContext()).hasSameSignature(apkfile)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			getActivity().startActivity(intent);
		} else {
			apkfile.delete();
			Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
		}
	}

	private class DownloadApkThread extends Thread {
		/**
		 * Each thread instance owns one Message, which is sent at most once on each path.
		 */
		Message msg = new Message();

		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {

				URL url = new URL(editionurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(
						Environment.getExternalStorageDirectory()
								+ "//ahnw/update/ahnw.apk");
				// Creates the update directory when needed; an existing file is overwritten,
				// because FileOutputStream truncates it.
				if (!file.exists()) {
					File file2 = new File(
							Environment.getExternalStorageDirectory()
									+ "//ahnw/update/");
					if (!file2.exists() || !file2.isDirectory()) {
						file2.mkdirs();
					}
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				byte buf[] = new byte[1024];

				// Copies in 1024-byte chunks until read returns -1 at end of stream or
				// cancelUpdate is set.
				do {
					int numread = is.read(buf);
					if (numread <= 0 || cancelUpdate) {
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);
				// A cancelled download deletes the partial file and sends no message, so handler
				// neither installs nor shows a toast.
				if (cancelUpdate) {
					file.delete();
					return;
				}
				msg.what = DOWNLOAD_SUCCESS;
				handler.sendMessage(msg);
				fos.flush();
			} catch (Exception e) {
				msg.what = DOWNLOAD_FAIL;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Runs on success, failure and cancel alike, so the download dialog always closes
				// and the streams are released.
				mDownloadDialog.dismiss();
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Created on the UI thread, so installApk and the toast run there when the download thread
	 * reports back.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitDialog != null && waitDialog.isShowing())
				waitDialog.cancel();
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				// 安装文件
				installApk();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
