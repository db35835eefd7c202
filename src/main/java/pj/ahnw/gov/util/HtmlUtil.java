/*
 * Builds a page by reading the NewsRead.html asset line by line and swapping two marker comments
 * for the given body HTML and CSS text. Every line gets a trailing newline, so the result always
 * ends with one. Any I/O failure prints the stack trace and returns null, which callers must
 * handle.
 */
package pj.ahnw.gov.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HtmlUtil {

	/**
	 * 读取 NewsRead.html 模板, 替换其中的内容和样式
	 * @param htmlContent
	 * @param cssStyle
	 * @param context
	 * @return
	 */
	public static String modifyHtmlContent(String htmlContent, String cssStyle, Context context) {
		
        InputStream inputStream;
		try {
			inputStream = context.getResources().getAssets().open("NewsRead.html");
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream),1024*16);
			StringBuilder sBuilder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sBuilder.append(line + "\n");
			}
			String modelHtml = sBuilder.toString();
			inputStream.close();
			reader.close();

			// replace swaps every occurrence of each marker, and the content goes in first, so a
			// CSS marker inside htmlContent is also filled.
			String resultHtml = modelHtml.replace("<--@#$%discoverContent@#$%-->", htmlContent).replace("<--@#$%colorfontsize2@#$%-->", cssStyle);
			return resultHtml;
		} catch (IOException e2) {
			e2.printStackTrace();
			return null;
		}
	}

}
