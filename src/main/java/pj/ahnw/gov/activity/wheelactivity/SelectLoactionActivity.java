package pj.ahnw.gov.activity.wheelactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.ArrayWheelAdapter;
import pj.ahnw.gov.util.CallBackObject;
import pj.ahnw.gov.util.RunCache;

/**
 * Picks a province and one of its cities on two wheels and answers "省-市" through
 * CallBackObject.getSelectValueListener on 确定. The wheels start on the city kept under
 * RunCache.CITY (its name without the last character, as CustomInfoFM keeps it) and mark it.
 */
public class SelectLoactionActivity extends Activity implements View.OnClickListener,
		WheelView.OnWheelChangedListener {

	private WheelView provinceWheel, cityWheel;
	private String[] provinces;
	private String[][] cities;
	/** Where the kept city stands in the lists; -1 when they do not hold it. */
	private int keptProvince = -1, keptCity = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location_activity);
		Map<String, String[]> data = ProvinceCityData.load(this);
		provinces = data.keySet().toArray(new String[data.size()]);
		cities = data.values().toArray(new String[data.size()][]);
		findKeptCity();

		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces, keptProvince));
		provinceWheel.setCurrentItem(keptProvince);
		if (provinces.length > 0) {
			showCities(provinceWheel.getCurrentItem());
			cityWheel.setCurrentItem(keptCity);
		}
		provinceWheel.addChangingListener(this);

		findViewById(R.id.click_close_ll).setOnClickListener(this);
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		findViewById(R.id.confirm_tv).setOnClickListener(this);
	}

	private void findKeptCity() {
		Object kept = RunCache.getForCache(RunCache.CITY);
		if (!(kept instanceof String) || ((String) kept).length() == 0) {
			return;
		}
		for (int p = 0; p < cities.length; p++) {
			for (int c = 0; c < cities[p].length; c++) {
				String city = cities[p][c];
				if (city.length() > 0 && city.substring(0, city.length() - 1).equals(kept)) {
					keptProvince = p;
					keptCity = c;
					return;
				}
			}
		}
	}

	private void showCities(int province) {
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities[province],
				province == keptProvince ? keptCity : -1));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		showCities(newValue);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_tv && provinces.length > 0) {
			int province = provinceWheel.getCurrentItem();
			CallBackObject.getSelectValueListener.OnSelect(provinces[province] + "-"
					+ cities[province][cityWheel.getCurrentItem()]);
		}
		finish();
	}
}
