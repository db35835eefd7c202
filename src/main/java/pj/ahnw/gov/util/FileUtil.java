/*
 * Reads and writes whole files as bytes or UTF-8 text on top of two shared helpers. writeBytes
 * creates missing parent folders before writing, and readStream drains and closes any stream. The
 * string and bitmap writers catch IO errors and only print the trace, so callers get no signal
 * that a write failed. The deletion helpers ignore files that are not there.
 */
package pj.ahnw.gov.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地文件读写
 */
public class FileUtil {

	/** 把字符串写入 path(UTF-8),没有的目录会建好 */
	public static void writeStringToLocal(String content, String path) {
		// A null string writes nothing and leaves any existing file untouched.
		if (content == null) {
			return;
		}
		try {
			writeBytes(content.getBytes("UTF-8"), new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读出文件内容(UTF-8),文件不存在或读不了时为 null */
	public static String readStringFromLocalFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new String(readStream(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 删除文件夹中的内容,deleteSelf 为 true 时连文件夹一起删除
	 */
	public static void delFolder(String path, boolean deleteSelf) {
		File folder = new File(path);
		File[] files = folder.listFiles();
		// listFiles returns null for a missing path or a plain file, so there is nothing to empty.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subfolders are always removed along with their contents; deleteSelf applies
					// only to the top folder.
					delFolder(file.getAbsolutePath(), true);
				} else {
					file.delete();
				}
			}
		}
		if (deleteSelf) {
			folder.delete();
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/** 本地是否有这个视频文件 */
	public static boolean checkVideoFromLocation(String path) {
		File file = new File(path);
		// A file that exists but is empty counts as absent.
		return file.isFile() && file.length() > 0;
	}

	/** 把图片以 JPEG 保存到 path */
	public static void saveBitmapToLocal(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// JPEG at quality 90 out of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		try {
			writeBytes(bytes.toByteArray(), new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 写入文件,没有的目录会建好 */
	public static void writeBytes(byte[] bytes, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			// The result of mkdirs is not checked; if the folder is still missing,
			// FileOutputStream throws.
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/** 读完并关闭流 */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1.
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
	}
}
