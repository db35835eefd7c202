/*
 * String helpers for service replies: cutting out the JSON body, checking passwords, rewriting
 * date-times into fixed patterns and taking a file name from a URL. The three time methods share
 * one regex and the format helper.
 */
package pj.ahnw.gov.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 服务时间: yyyy-MM-dd HH:mm:ss(日期分隔符也可为 /,时间部分可缺省) */
	private static final Pattern TIME = Pattern
			.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2}))?");

	/**
	 * 取出服务返回中的 JSON 对象(第一个 { 到最后一个 }),没有时返回 ""
	 */
	public static String cutStr(String str) {
		if (str == null) {
			return "";
		}
		int start = str.indexOf('{');
		int end = str.lastIndexOf('}');
		// For "ok{"a":1}\n" start is 2 and end is 8, giving {"a":1}; a '}' that comes only before
		// the first '{' also gives "".
		return start < 0 || end < start ? "" : str.substring(start, end + 1);
	}

	/**
	 * 密码只能由字母和数字组成,且两者都要有
	 */
	public static boolean checkPassword(String password) {
		// The first regex allows only letters and digits and needs at least one letter; the second
		// needs at least one digit, so "abc123" passes while "abc" and "abc_1" fail.
		return password != null && password.matches("[A-Za-z0-9]*[A-Za-z][A-Za-z0-9]*")
				&& password.matches(".*[0-9].*");
	}

	/** yyyy-MM-dd HH:mm */
	public static String timeFormatChange(String time) {
		return format(time, "%s-%s-%s %s:%s");
	}

	/** yyyy年MM月dd日 HH:mm */
	public static String timeFormatChange2(String time) {
		return format(time, "%s年%s月%s日 %s:%s");
	}

	/** yyyy-MM-dd */
	public static String timeFormatChange4(String time) {
		return format(time, "%s-%s-%s");
	}

	/**
	 * Uses the first date-time found anywhere in the text and returns text with no match
	 * unchanged. A missing hour and minute become "00", so "2015/3/7" gives "2015-03-07 00:00"
	 * with the first pattern.
	 */
	private static String format(String time, String pattern) {
		if (time == null) {
			return "";
		}
		Matcher m = TIME.matcher(time);
		if (!m.find()) {
			return time;
		}
		return String.format(pattern, m.group(1), two(m.group(2)), two(m.group(3)), two(m.group(4)),
				two(m.group(5)));
	}

	private static String two(String number) {
		if (number == null) {
			return "00";
		}
		return number.length() < 2 ? "0" + number : number;
	}

	/**
	 * 视频地址中的文件名,即保存在 /ahnw/video/ 下的名字
	 */
	public static String getVideoNameFormUrl(String url) {
		if (url == null) {
			return "";
		}
		int query = url.indexOf('?');
		if (query >= 0) {
			url = url.substring(0, query);
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
