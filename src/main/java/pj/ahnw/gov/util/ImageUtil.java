/*
 * Fetches images over HTTP and caches them in two places. Decoded bitmaps go into the
 * application's memory cache, keyed by URL. Raw bytes go into files on external storage, named by
 * the MD5 hex of the URL, under the image folder or the launcher folder. Cache reads look in
 * memory first, then the image folder, then the launcher folder. downloadBitmapByOptions runs on a
 * three-thread pool and posts its result to the main thread, while the launcher and welcome
 * methods block the caller. Downloads happen only when auto load is on or Wi-Fi is up.
 */
package pj.ahnw.gov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;

/**
 * 图片下载与缓存: 内存缓存(AhnwApplication)和文件缓存(/ahnw/image/,启动图在 /ahnw/launcher_image/)
 */
public class ImageUtil {

	/**
	 * At most three downloads run at once; further tasks wait in the pool's queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/**
	 * Created lazily by getMainHandler on the main looper, so posted runnables touch views on the
	 * UI thread.
	 */
	private static Handler mainHandler;

	/**
	 * 从内存或文件缓存取图片,按 option 的宽高缩放;没有缓存时为 null
	 */
	public static Bitmap getBitmapFormCache(String url, ImgOption option) {
		return loadFromCache(url, option, false);
	}

	/**
	 * 从内存或文件缓存取原图;没有缓存时为 null
	 */
	public static Bitmap getOriginalBitmapFormCache(String url, ImgOption option) {
		return loadFromCache(url, option, true);
	}

	/**
	 * 后台下载图片,结果在主线程交给 listener;view 为 ImageView 且未标记其他地址时直接显示。
	 * 关闭自动加载且不在 wifi 下时不下载。
	 */
	public static void downloadBitmapByOptions(final String url, final View view, final ImgOption option,
			final ImgLoadListener listener) {
		// When downloading is off, no task is queued and the listener is never called.
		if (!canDownload()) {
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				byte[] data = fetch(url);
				if (data != null) {
					if (option.diskCacheAble) {
						// The raw bytes are saved rather than the scaled bitmap, so a later cache
						// read can decode them at another size.
						save(data, url, AhnwApplication.IMG_PATH);
					}
					bitmap = decode(data, option, false);
				}
				if (bitmap != null && option.memoryCache) {
					// Only a decoded bitmap enters memory; if decoding fails, the saved file still
					// remains.
					AhnwApplication.addBitmapToMemoryCache(url, bitmap);
				}
				final Bitmap result = bitmap;
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							if (listener != null) {
								// On failure the listener gets the error bitmap only when
								// isReTurnDefault is set; otherwise it gets null.
								listener.onDownLoadError(new BitmapResponse(option.isReTurnDefault ? AhnwApplication
										.getErrorBitmap() : null, url, view));
							}
							return;
						}
						// The tag check keeps a reused view from showing an image it no longer
						// wants: only untagged views, or views tagged with this URL, are set.
						if (view instanceof ImageView && (view.getTag() == null || url.equals(view.getTag()))) {
							((ImageView) view).setImageBitmap(result);
						}
						if (listener != null) {
							listener.afterDownLoad(new BitmapResponse(result, url, view));
						}
					}
				});
			}
		});
	}

	/**
	 * 同步下载启动图到文件缓存并放入内存缓存
	 */
	public static Bitmap getHttpBitmapLaucher(String url) {
		byte[] data = fetch(url);
		if (data == null) {
			return null;
		}
		save(data, url, AhnwApplication.LAUNCHER_IMG_PATH);
		// Decoded at full size (original is true), so no width or height is applied.
		Bitmap bitmap = decode(data, new ImgOption(), true);
		AhnwApplication.addBitmapToMemoryCache(url, bitmap);
		return bitmap;
	}

	/**
	 * 同步下载欢迎页图片;成功后记下它的地址(ads_url)和版本
	 */
	public static Bitmap getHttpBitmapWelcome(String url, String version, Context context) {
		Bitmap bitmap = getHttpBitmapLaucher(url);
		if (bitmap != null) {
			// The URL and version are recorded only after a successful download, so a failed one
			// keeps the previous welcome settings.
			PreferencesUtil.putStringContent(PreferencesUtil.ADS_URL, url);
			PreferencesUtil.VERSION_CODE_NEW_WELCOME = version;
		}
		return bitmap;
	}

	/** 删除这个地址的缓存文件 */
	public static void deleteFile(String url) {
		FileUtil.deleteFile(cacheFile(url, AhnwApplication.IMG_PATH));
		// The URL may be cached in either folder, so both files are removed.
		FileUtil.deleteFile(cacheFile(url, AhnwApplication.LAUNCHER_IMG_PATH));
	}

	/** 把图片缩放到 w x h */
	public static Bitmap doodleBitmap(Bitmap bitmap, float w, float h) {
		// Null, recycled or zero-size bitmaps come back unchanged, which avoids dividing by zero
		// below.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio changes when w/h differs from the
		// source's ratio.
		matrix.postScale(w / bitmap.getWidth(), h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读取本地图片,按 w x h 缩小解码,缩小倍数至少为 sampleSize
	 */
	public static Bitmap getBitmapFromFile(String path, int w, int h, int sampleSize) {
		try {
			// setIsMatrix(false) limits the result to subsampling, so it is not stretched to
			// exactly w x h.
			return decode(FileUtil.readStream(new FileInputStream(path)),
					new ImgOption().setImg_W(w).setImg_H(h).setSampleSize(sampleSize).setIsMatrix(false), false);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 本地图片按 w x h 缩小后的 JPEG 的 Base64
	 */
	public static String getBase64StrFromImageFileBySize(String path, int w, int h) {
		Bitmap bitmap = getBitmapFromFile(path, w, h, 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	private static boolean canDownload() {
		// Either setting alone allows downloads.
		return AhnwApplication.autoLoad || AhnwApplication.isWifi;
	}

	private static Bitmap loadFromCache(String url, ImgOption option, boolean original) {
		if (url == null || url.equals("")) {
			return null;
		}
		Bitmap bitmap = AhnwApplication.getBitmapFromMemoryCache(url);
		// A recycled bitmap in memory counts as a miss, and the image is reloaded from its file.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		File file = cacheFile(url, AhnwApplication.IMG_PATH);
		// Falls back to the launcher folder, where getHttpBitmapLaucher saves its images.
		if (!file.isFile()) {
			file = cacheFile(url, AhnwApplication.LAUNCHER_IMG_PATH);
		}
		if (!file.isFile()) {
			return null;
		}
		try {
			bitmap = decode(FileUtil.readStream(new FileInputStream(file)), option, original);
		} catch (IOException e) {
			return null;
		}
		if (bitmap != null && option.memoryCache) {
			// A download of the same picture may have cached it meanwhile, and a view shows that one:
			// only a recycled entry is replaced (removing recycles it).
			Bitmap cached = AhnwApplication.getBitmapFromMemoryCache(url);
			if (cached != null && !cached.isRecycled()) {
				return cached;
			}
			AhnwApplication.removeBitmapToMemoryCache(url);
			AhnwApplication.addBitmapToMemoryCache(url, bitmap);
		}
		return bitmap;
	}

	private static Bitmap decode(byte[] data, ImgOption option, boolean original) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The option's sampleSize is the starting factor, kept at 1 or more.
		opts.inSampleSize = Math.max(1, option.sampleSize);
		if (!original && option.img_w > 0 && option.img_h > 0) {
			// This first pass reads only the dimensions and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// The factor doubles while the halved size still covers the target. Example: a
			// 2000x1000 image with a 300x200 target, starting at 1, goes to 2, since 1000 and 500
			// still cover it, then to 4, since 500 and 250 do, and stops at 8 because 250 < 300.
			// The image is decoded at 500x250.
			while (opts.outWidth / (opts.inSampleSize * 2) >= option.img_w
					&& opts.outHeight / (opts.inSampleSize * 2) >= option.img_h) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// With isMatrix set, the subsampled bitmap is then stretched to exactly img_w x img_h.
		if (bitmap != null && !original && option.isMatrix && option.img_w > 0 && option.img_h > 0) {
			bitmap = doodleBitmap(bitmap, option.img_w, option.img_h);
		}
		return bitmap;
	}

	/** 经 UrlConfig.withHost 下载;失败或不允许下载时为 null */
	private static byte[] fetch(String url) {
		// canDownload is checked again here because getHttpBitmapLaucher calls fetch without an
		// earlier check.
		if (url == null || url.equals("") || !canDownload()) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.withHost(url)).openConnection();
			// The same 15-second limit that RequestHandler.TIMEOUT_MS uses.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				return FileUtil.readStream(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void save(byte[] data, String url, String folder) {
		try {
			FileUtil.writeBytes(data, cacheFile(url, folder));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File cacheFile(String url, String folder) {
		String name;
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, giving a 32-character name; a
			// null URL is hashed as the text "null".
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			name = hex.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the String hash code is used instead, and two URLs
			// can then share a name.
			name = String.valueOf(String.valueOf(url).hashCode());
		}
		// folder is appended as given, so its value has to supply the separators on both sides.
		return new File(Environment.getExternalStorageDirectory() + folder + name);
	}

	/**
	 * synchronized because pool threads call this, so only one Handler is ever created.
	 */
	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
