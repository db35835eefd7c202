/*
 * Resolves the file path of a picture returned by a gallery or camera intent, and finds thumbnails
 * for video files. getPath prefers the intent's URI: a file URI is used directly and a content URI
 * is looked up through the media DATA column. Only when there is no URI does it save the bitmap
 * extra under the image folder. getVideoThumbnail tries the media store first and decodes the
 * video file only as a fallback.
 */
package pj.ahnw.gov.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import pj.ahnw.gov.activity.AhnwApplication;

/**
 * 选图、拍照、选视频的结果处理
 */
public class ChoosePhotoUtil {

	/** SD 卡不可用时 getPath 的返回值 */
	private static final String SD_BUG = "sdBug";

	/**
	 * 选图或拍照返回的 Intent 中图片的本地路径;只带缩略图(拍照)时先存到 /ahnw/image/,SD 卡不可用时为 "sdBug"
	 */
	public static String getPath(Context context, Intent data) {
		Uri uri = data.getData();
		if (uri != null) {
			// A file URI already carries the path, so no query is needed.
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				// An empty cursor gives null, and the cursor is closed on every path.
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
		Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
		// No URI and no bitmap extra means nothing usable came back, so the result is null.
		if (!(photo instanceof Bitmap)) {
			return null;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return SD_BUG;
		}
		String path = Environment.getExternalStorageDirectory() + AhnwApplication.IMG_PATH
				+ System.currentTimeMillis() + ".jpg";
		FileUtil.saveBitmapToLocal((Bitmap) photo, path);
		return path;
	}

	/**
	 * 视频的缩略图:先取媒体库中的,没有时从视频文件生成
	 */
	public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String path) {
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=?",
				new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, cursor.getLong(0),
							MediaStore.Video.Thumbnails.MINI_KIND, null);
					if (bitmap != null) {
						return bitmap;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
	}
}
