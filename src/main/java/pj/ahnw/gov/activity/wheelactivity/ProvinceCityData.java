package pj.ahnw.gov.activity.wheelactivity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The provinces and their cities that ship with the app, read from assets/province_city.txt: one
 * province a line, "省=市,市,...", in the order they are shown.
 */
public class ProvinceCityData {

	private static final String FILE = "province_city.txt";

	/**
	 * Province -> its cities, in file order; empty when the file cannot be read.
	 */
	public static Map<String, String[]> load(Context context) {
		Map<String, String[]> provinces = new LinkedHashMap<String, String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(FILE), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int split = line.indexOf('=');
					if (split > 0) {
						provinces.put(line.substring(0, split).trim(),
								line.substring(split + 1).trim().split(","));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return provinces;
	}
}
