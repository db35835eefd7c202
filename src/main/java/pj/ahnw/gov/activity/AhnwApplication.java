/*
 * Sets up process-wide state when the app starts: storage folders, a bitmap memory cache, cached
 * preferences, the device id, the launcher-image version, two background image services, and a
 * server check for a newer app version. The version reply arrives through onRequestSuccess. If a
 * newer version exists, a notice dialog is shown on the activity that is currently resumed, or it
 * waits until one resumes through the lifecycle callbacks. Accepting the notice starts a thread
 * that downloads the package to external storage and posts the result to the main-thread handler,
 * which installs the file only when its package name and signatures match the running app. Static
 * getters give other code the context, a lazily built Volley queue, placeholder bitmaps and the
 * shared bitmap cache.
 */
package pj.ahnw.gov.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.database.LaucherImgDBService;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.StyleModel;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.service.DownLauncherImageService;
import pj.ahnw.gov.service.DownWelcomeImageService;
import pj.ahnw.gov.util.DeviceUtil;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;

@SuppressLint("NewApi")
public class AhnwApplication extends Application implements RequestListener {
	/**
	 * Progress dialog for the download; DownloadApkThread dismisses it in its finally block.
	 */
	private Dialog mDownloadDialog;
	/* 下载包安装路径 */
	public static final String APK_PATH = "/ahnw/update/";
	private String newnumber;// 新版本号
	private String introduce;// 版本说明
	private String editionurl;// 下载的链接
	private ProgressBar mUpdateProgressBar;
	/**
	 * Volatile because the cancel button sets it on the main thread while DownloadApkThread reads
	 * it on its own thread on each loop pass.
	 */
	private volatile boolean cancelUpdate = false;
	protected RequestHandler requestHandler;
	/**
	 * Message codes that the download thread posts to handler.
	 */
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_FAIL = 3;
	public static final String ROOTDIRPATH = "/ahnw/";
	public static final String IMG_PATH = "/ahnw/image/";
	public static final String VIDEO_PATH = "/ahnw/video/";
	public static final String LAUNCHER_IMG_PATH = "/ahnw/launcher_image/";

	public static final String CACHE_PATH = "/ahnw/cache/";
	public static UserModel loginUser;
	public static StyleModel styleModel;
	public static boolean autoLoad = true;// 默认为自动加载
	public static boolean isWifi = false;// 默认无连wifi
	public static String IMEI = "";
	public static boolean isChangeSki = false;

	/**
	 * Set at the start of onCreate; the static helpers below (getRequestQueue, the bitmap getters)
	 * depend on it, so they must not run before the application is created.
	 */
	private static Context context;
	/**
	 * Measured in kilobytes: sizeOf returns KB, and the capacity is one eighth of the maximum heap
	 * in KB.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;// Bitmap 缓存

	private static RequestQueue requestQueue;
	private static Bitmap default_BitMap = null;
	private static Bitmap default_head_BitMap = null;
	private LaucherImgDBService laucherImgDBService;// 启动图数据库操作
	private ProgressDialog waitDialog;
	private String password;
	private String userName;
	/**
	 * Tracked by the lifecycle callbacks because the update dialogs need an activity window, not
	 * the application context.
	 */
	private Activity resumedActivity;// 更新对话框需要显示在前台界面上
	/**
	 * Set by onRequestSuccess when no activity is resumed, and consumed by the next
	 * onActivityResumed.
	 */
	private boolean noticePending;// 检测到新版本时没有前台界面,等界面显示后再提示

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Registered before checkVersion so that resumed activities are already being tracked when
		// the version reply comes back.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				// The most recently resumed activity becomes the dialog host; a pending update
				// notice is shown here once, and then the flag is cleared.
				resumedActivity = activity;
				if (noticePending) {
					noticePending = false;
					showNoticeDialog();
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Cleared on pause so dialogs are not built against an activity that has left the
				// foreground; onRequestSuccess then defers the notice instead.
				resumedActivity = null;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});

		// 创建所需的文件
		createRootDirectory();
		// 版本检测是否更新
		checkVersion();
		// 实例化LruCache大小
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Example: with a 64 MB heap, maxMemory is 65536 KB, so the cache holds up to 8192 KB of
		// bitmaps.
		int cacheSize = maxMemory / 8;
		// 清除图片缓存
		clearCache();
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times the number of rows gives the bitmap's size, which is then
				// converted to KB to match the capacity; e.g. a 100x100 ARGB_8888 bitmap is
				// 400*100 = 40000 bytes, which becomes 39 KB after integer division.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

		};
		// 将sharePrefrence中的属性保存到applicationCache才以保存它们再内存中,可以及时响应
		RunCache.initDataToCache(context);
		// Relies on RunCache.initDataToCache having run just above; Integer.parseInt throws
		// NumberFormatException if the cached value is null or not numeric, which would abort
		// onCreate.
		styleModel = StyleModel.getStyleByAppStyle(Integer
				.parseInt((String) RunCache.getForCache("style_resid")));
		String isUpdateImg = PreferencesUtil.getStringByKey(context,
				"auto_load");
		// Only a non-blank stored value overrides the default true; any text other than "true"
		// (case-insensitive) parses to false.
		if (isUpdateImg != null && !isUpdateImg.trim().equals("")) {
			autoLoad = Boolean.parseBoolean(isUpdateImg);
		}
		// 判断是否连接wifi
		isWifi = DeviceUtil.isWifiConnected(context);
		try {
			// 获取imei
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(context.TELEPHONY_SERVICE);
			// getDeviceId can throw, for example a SecurityException without the phone-state
			// permission; the empty catch then leaves IMEI as "".
			IMEI = tm.getDeviceId();
		} catch (Exception e) {
		}
		// 启动图版本号存到配置中,用于版本控制
		String currentVersion = "0";// 默认0
		try {
			laucherImgDBService = new LaucherImgDBService();
			// Uses the version of the first stored launcher image; an empty table or a database
			// exception leaves "0".
			if (laucherImgDBService.getAllLaucherImageModels().size() > 0) {
				currentVersion = laucherImgDBService
						.getAllLaucherImageModels().get(0).version;
			}
		} catch (Exception e) {
		}
		// Written on every start, so it always reflects the current database contents.
		PreferencesUtil.putStringContent("version_code",
				currentVersion);
		// 启动下载图片的服务
		Intent downLauncherImageService = new Intent(this,
				DownLauncherImageService.class);
		// Both services start only after version_code has been written above.
		startService(downLauncherImageService);
		// 启动下载欢迎图片的服务
		Intent down_welcomeImageService = new Intent(this,
				DownWelcomeImageService.class);
		startService(down_welcomeImageService);
	}

	/**
	 * Creates only the root, image and video folders; DownloadApkThread creates the update folder
	 * itself when it needs it.
	 */
	private void createRootDirectory() {
		File rootDir = new File(Environment.getExternalStorageDirectory()
				+ "/" + "/ahnw/");
		if (!rootDir.exists() || !rootDir.isDirectory()) {
			rootDir.mkdirs();
		}

		File imageDir = new File(Environment.getExternalStorageDirectory()
				+ "/" + "/ahnw/image/");
		if (!imageDir.exists() || !imageDir.isDirectory()) {
			imageDir.mkdirs();
		}

		File videoDir = new File(Environment.getExternalStorageDirectory()
				+ "/" + "/ahnw/video/");
		if (!videoDir.exists() || !videoDir.isDirectory()) {
			videoDir.mkdirs();
		}

	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Built on first use with the application context and reused afterwards.
	 */
	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	public static Bitmap getDefaultBitmap() {
		// Decoded again whenever the kept copy has been recycled, so callers never receive a
		// recycled placeholder.
		if (default_BitMap == null || default_BitMap.isRecycled()) {
			default_BitMap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.pic_loading);
		}
		return default_BitMap;
	}

	public static Bitmap getHeadPic() {
		// Because this is a local variable, the null check always passes and each call decodes a
		// new bitmap; the static field of the same name stays untouched.
		Bitmap default_head_BitMap = null;
		if (default_head_BitMap == null || default_head_BitMap.isRecycled()) {
			default_head_BitMap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_headpic);
		}
		return default_head_BitMap;
	}

	public static Bitmap getErrorBitmap() {
		// Same pattern as getHeadPic: every call decodes the error picture anew.
		Bitmap errorBitmap = null;
		if (errorBitmap == null || errorBitmap.isRecycled()) {
			errorBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pic_errpicture);
		}
		return errorBitmap;
	}

	public static Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * The first bitmap stored under a key wins: a later put with the same key is ignored. Null
	 * keys or bitmaps are skipped because LruCache.put rejects nulls with a NullPointerException.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null
				&& getBitmapFromMemoryCache(key) == null)
			mMemoryCache.put(key, bitmap);
	}

	public static void removeBitmapToMemoryCache(String key) {
		if (key == null) {
			System.out.println("key 为null ");
		} else {
			// The removed bitmap is recycled, so any view still holding it must stop drawing it.
			Bitmap removeBitmap = mMemoryCache.remove(key);
			if (removeBitmap != null && !removeBitmap.isRecycled()) {
				removeBitmap.recycle();
				System.gc();
				System.out.println("删除了: " + key);
			}
		}
	}

	// 清除Bitmap内存中的缓存
	public static void clearCache() {
		// evictAll empties the cache without recycling the bitmaps, unlike
		// removeBitmapToMemoryCache.
		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			Log.d("CacheUtils",
					"mMemoryCache.size() " + mMemoryCache.size());
			mMemoryCache.evictAll();
			Log.d("CacheUtils", "mMemoryCache.size()" + mMemoryCache.size());

		}
	}

	/**
	 * 版本更新检测
	 */
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Only the edition-update reply is handled. A type of 1 means a newer version exists; any
		// other value shows the "already up to date" toast.
		if (response.requestTag == RequestTag.getEditionUpdate) {
			int type = ModelUtil.getIntValue(response.data, "type");
			if (type != 1) {
				Toast.makeText(context, "当前版本已经是最新版了，不需要更新", Toast.LENGTH_LONG)
						.show();
			} else {
				// Kept in fields for the dialog text and for DownloadApkThread, which reads
				// editionurl.
				newnumber = ModelUtil.getStringValue(response.data, "newnumber");
				introduce = ModelUtil.getStringValue(response.data, "introduce");
				editionurl = ModelUtil.getStringValue(response.data, "editionurl");
				// 与服务器上的进行比对后显示否更新
				if (resumedActivity != null) {
					showNoticeDialog();
				} else {
					noticePending = true;
				}
			}
		}
	}

	/**
	 * Version-check errors are dropped silently, with no retry and no message.
	 */
	@Override
	public void onRequestError(ResponseOwn response) {
		// 请求软件更新返回错误
	}

	/**
	 * Reads the IMEI again locally because this runs in onCreate before the static IMEI field is
	 * filled.
	 */
	private void checkVersion() {
		requestHandler = new RequestHandler();
		requestHandler.listener = this;
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}

		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("currentnumber", DeviceUtil.getVersionCode(context)
				+ "");
		dataParams.put("device", Build.MODEL);
		dataParams.put("imei", imei);
		Map<String, String> params = HttpUtil.combParams("getEditionUpdate",
				dataParams);
		// The reply returns through onRequestSuccess or onRequestError, because listener was set
		// to this just above.
		requestHandler.sendHttpRequestWithParam(
				"http://api.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getEditionUpdate);
	}

	/*
	 * 显示更新版本对话框
	 */
	public void showNoticeDialog() {
		// Needs resumedActivity to be non-null; both callers guarantee this, since
		// onActivityResumed sets it just before the call and onRequestSuccess checks it first.
		AlertDialog.Builder builder = new AlertDialog.Builder(resumedActivity);
		builder.setTitle("软件更新");
		builder.setMessage("亲，软件现在有新版本，需要更新吗？\n\n新版本特征:\n"
				+ introduce);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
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

	/*
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		// Called from the notice's positive button, so resumedActivity is still the activity
		// showing the notice.
		AlertDialog.Builder builder = new AlertDialog.Builder(resumedActivity);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.updateversion, null);
		mUpdateProgressBar = (ProgressBar) v.findViewById(R.id.updateProgressBar);
		builder.setView(v);
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/*
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new DownloadApkThread().start();
	}

	/*
	 * 下载文件的线程
	 */
	private class DownloadApkThread extends Thread {
		/**
		 * 消息
		 */
		Message msg = new Message();

		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				// editionurl comes from the server reply; a malformed or null URL throws and is
				// reported as DOWNLOAD_FAIL.
				URL url = new URL(editionurl);
				// 创建连接
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 获取文件大小
				conn.getContentLength();
				// 创建输入流
				is = conn.getInputStream();
				File file = new File(
						Environment.getExternalStorageDirectory()
								+ APK_PATH + "ahnw.apk");
				// A file left by an earlier download is reused; FileOutputStream truncates it
				// before writing.
				if (!file.exists()) {
					File rootDir = new File(
							Environment.getExternalStorageDirectory()
							+ APK_PATH);
					if (!rootDir.exists() || !rootDir.isDirectory()) {
						rootDir.mkdirs();
					}
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				// 缓存
				byte buf[] = new byte[1024];
				// 写入到文件中,点击取消就停止下载
				while (true) {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream. The cancel check comes after the
					// read and before the write, so the chunk read last on cancel is never
					// written.
					if (numread == -1 || cancelUpdate) {
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				}
				// A cancelled download deletes the partial file and posts no message, so no toast
				// appears.
				if (cancelUpdate) {
					// 删除以前的文件
					file.delete();
				} else {
					// 下载完成
					msg.what = DOWNLOAD_SUCCESS;
					// The handler runs on the main thread, checks the signature and then starts
					// the install.
					handler.sendMessage(msg);
					fos.flush();
				}
			} catch (Exception e) {
				// 下载失败
				msg.what = DOWNLOAD_FAIL;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Runs on every outcome, so the progress dialog closes after success, failure or
				// cancel.
				mDownloadDialog.dismiss();
				// 关闭流
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Created while the application is being constructed on the main thread, so messages are
	 * handled on the main looper, where toasts and startActivity run.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.cancel();
			}
			switch (msg.what) {
			// 下载
			case DOWNLOAD_SUCCESS: {
				File apkFile = new File(Environment.getExternalStorageDirectory()
						+ APK_PATH + "ahnw.apk");
				// The download is installed only if it passes hasSameSignature; otherwise the file
				// is deleted and the same failure toast is shown.
				if (hasSameSignature(apkFile)) {
					// 安装文件
					openFile();
				} else {
					apkFile.delete();
					Toast.makeText(context, "文件下载失败！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			case DOWNLOAD_FAIL:
				// 下载失败
				Toast.makeText(context, "文件下载失败！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Compares the archive's package name and its signature array with the installed app's;
	 * missing package info, a null signature array, a different name or any exception all yield
	 * false. Arrays.equals compares the arrays element by element, in order.
	 */
	public boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || own == null || archive.signatures == null
					|| own.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private void openFile() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ APK_PATH + "ahnw.apk");
		Intent intent = new Intent();
		// Required because startActivity is called from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 打开APK文件
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		// Clears the bitmap cache once the installer has been launched, using the same steps as
		// clearCache.
		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			Log.d("CacheUtils",
					"mMemoryCache.size() " + mMemoryCache.size());
			mMemoryCache.evictAll();
			Log.d("CacheUtils", "mMemoryCache.size()" + mMemoryCache.size());
		}

	}
}
