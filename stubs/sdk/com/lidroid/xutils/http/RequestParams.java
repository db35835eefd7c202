// Replacement for xUtils' RequestParams: the fields of a form, text and files, in the order they
// were added, written by HttpUtils as one multipart/form-data body (a name added twice is sent
// twice).
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] CRLF = { '\r', '\n' };

	private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** The Content-Type of the body (for HttpUtils). */
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/** The length of the body in bytes (for HttpUtils). */
	public long getContentLength() {
		long length = end().length;
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			length += head(i).length + CRLF.length
					+ (value instanceof File ? ((File) value).length() : ((String) value).getBytes(UTF8).length);
		}
		return length;
	}

	/** Writes the multipart body (for HttpUtils). */
	public void writeTo(OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int i = 0; i < names.size(); i++) {
			out.write(head(i));
			Object value = values.get(i);
			if (value instanceof File) {
				InputStream in = new FileInputStream((File) value);
				try {
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(((String) value).getBytes(UTF8));
			}
			out.write(CRLF);
		}
		out.write(end());
	}

	private byte[] head(int i) {
		Object value = values.get(i);
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
		if (value instanceof File) {
			head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
		} else {
			head += "\r\nContent-Type: text/plain; charset=UTF-8";
		}
		return (head + "\r\n\r\n").getBytes(UTF8);
	}

	private byte[] end() {
		return ("--" + boundary + "--\r\n").getBytes(UTF8);
	}
}
