/*
 * Shows a city's weather summary above an expandable list of two article groups, filling both
 * first from a locally cached response and then from the network. onCreateView inflates the view
 * only once, renders any cached index response, and sends two requests: one for the summary plus
 * the article lists, and one for the current conditions only. Both replies arrive in
 * onRequestSuccess, which tells them apart by request tag. The city comes from RunCache, and the
 * buttons, city label, summary block and list rows hand navigation to other fragments through
 * listener.skipFragment.
 */
package pj.ahnw.gov.activity.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.WeatherAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.model.WeatherModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * 气象信息
 */
public class WeatherFM extends BaseFragment {
	private Button back_btn;
	private TextView title_tv;
	private Button other_btn;
	private ExpandableListView eLV;
	private WeatherAdapter adapter;
	private TextView currentTV, peratureTV, typeTV, lunarTV, humidityTV,
			descriptionTV, cityTV;
	private WeatherModel weatherModel;
	private LinearLayout loadingLayout, loadingErrorLayout, contentLayout;
	private LinearLayout weatherLayout;
	private View contentView;
	/**
	 * City sent with each request and shown in the city label. It is read from RunCache in
	 * onCreate and again on every getCurrentWeather call, so a city changed elsewhere is picked up
	 * by the next refresh.
	 */
	private String city = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		city = (String) RunCache.getForCache("city");
		// With no city set, the user is told to pick one and sent to CustomInfoFM, but creation
		// still carries on below.
		if (city == null || "".equals(city)) {
			Toast.makeText(context, "请您先设置所在城市", Toast.LENGTH_LONG).show();
			CustomInfoFM customInfoFM = new CustomInfoFM();
			listener.skipFragment(customInfoFM, null);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the view is recreated. If it already exists, it is
		// detached from its old parent so it can be attached again, and no new requests are sent.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.fm_weather, null);
			initView(contentView);
			ResponseOwn responseOwn = FileCacheUtil
					.getResponseFromCache(RequestTag.getWeatherIndexInfos);
			// A cached index response with data is rendered at once. Without one, the loading
			// panel stays up until a reply or an error arrives.
			if (responseOwn != null && responseOwn.data != null) {
				onRequestSuccess(responseOwn);
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
			// The network request is sent even when the cache was rendered, so cached content
			// shows first and is then replaced by the fresh reply.
			Map<String, String> params = new HashMap<String, String>();
			params.put("city", city);
			params = HttpUtil.combParams("getWeatherIndexInfos", params);
			requestHandler.sendHttpRequestWithParam(
					"http://service.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getWeatherIndexInfos);
			WaitDialog.show(getActivity());
			getCurrentWeather();
		}
		return contentView;
	}

	private void initView(View contentView) {
		title_tv = (TextView) contentView.findViewById(R.id.title_tv);
		title_tv.setText("气象农业");
		back_btn = (Button) contentView.findViewById(R.id.back_btn);
		other_btn = (Button) contentView.findViewById(R.id.other_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.back();
			}
		});
		other_btn
				.setBackgroundResource(R.drawable.button_style_corners_no_stroke);
		other_btn.setText("最新天气");
		// Refreshes only the summary block, not the article lists.
		other_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				WaitDialog.show(getActivity());
				getCurrentWeather();
			}
		});

		currentTV = (TextView) contentView
				.findViewById(R.id.current_tv_weather);
		peratureTV = (TextView) contentView
				.findViewById(R.id.perature_tv_weather);
		typeTV = (TextView) contentView.findViewById(R.id.type_tv_weather);
		lunarTV = (TextView) contentView.findViewById(R.id.lunar_tv_weather);
		humidityTV = (TextView) contentView
				.findViewById(R.id.humidity_tv_weather);
		humidityTV = (TextView) contentView
				.findViewById(R.id.humidity_tv_weather);
		descriptionTV = (TextView) contentView
				.findViewById(R.id.description_tv_weather);
		cityTV = (TextView) contentView.findViewById(R.id.city_tv_weather);

		loadingLayout = (LinearLayout) contentView
				.findViewById(R.id.loading_include);
		contentLayout = (LinearLayout) contentView.findViewById(R.id.content_fm);
		loadingErrorLayout = (LinearLayout) contentView
				.findViewById(R.id.loading_error_include);
		weatherLayout = (LinearLayout) contentView
				.findViewById(R.id.weather_layout_weather);
		eLV = (ExpandableListView) contentView.findViewById(R.id.elv_weather);
		eLV.setSelector(new ColorDrawable(0)); //取消父项点击时的背景色
		cityTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomInfoFM customInfoFM = new CustomInfoFM();
				listener.skipFragment(customInfoFM, null);
			}
		});
		weatherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does nothing until a reply has produced weatherModel. After that, the latest
				// model is passed to WeatherInfoFM under the "weatherModel" key.
				if (weatherModel != null) {
					WeatherInfoFM fm = new WeatherInfoFM();
					Bundle bundle = new Bundle();
					bundle.putSerializable("weatherModel", weatherModel);
					listener.skipFragment(fm, bundle);
				}
			}
		});

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		System.out.println(response);
		WaitDialog.cancel();
		// The error panel replaces the loading panel only when nothing is shown yet. If cached or
		// earlier content is on screen, it stays visible and only the dialog closes.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			loadingErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Any reply, whatever its tag, hides the loading and error panels and shows the content.
		loadingLayout.setVisibility(View.GONE);
		loadingErrorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		WaitDialog.cancel();
		if (response.requestTag == RequestTag.getWeatherIndexInfos) {
			weatherModel = WeatherModel.initWithMap(response.data);

			cityTV.setText(city);
			currentTV.setText(weatherModel.currentTemperature + "℃");
			peratureTV.setText(weatherModel.minTemperature + "℃" + " ~ "
					+ weatherModel.maxTemperature + "℃");
			typeTV.setText(weatherModel.typeStr);
			lunarTV.setText(weatherModel.lunar);
			humidityTV.setText(weatherModel.humidity);
			descriptionTV.setText(weatherModel.description);

			// Both lists are cast unchecked and iterated directly, so the reply must contain
			// "forecasts" and "meteorologys" lists or the loops below fail.
			List<Map<String, Object>> forecasts = (List<Map<String, Object>>) response.data
					.get("forecasts");
			List<Map<String, Object>> meteorologys = (List<Map<String, Object>>) response.data
					.get("meteorologys");

			List<List<NewsModel>> childs = new ArrayList<List<NewsModel>>();
			List<NewsModel> forecastList = new ArrayList<NewsModel>();
			List<NewsModel> meteorologyList = new ArrayList<NewsModel>();
			for (Map<String, Object> data : forecasts) {
				forecastList.add(NewsModel.initWithMap(data));
			}
			for (Map<String, Object> data : meteorologys) {
				meteorologyList.add(NewsModel.initWithMap(data));
			}
			// Child lists are added in the same order as the groups from getAllFatherTypes:
			// forecasts go under 防治预报 (index 0) and meteorologys under 农事建议 (index 1).
			childs.add(forecastList);
			childs.add(meteorologyList);
			adapter = new WeatherAdapter(this, getAllFatherTypes(), childs);
			eLV.setAdapter(adapter);
			eLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					NewsModel newsModel = (NewsModel) adapter.getChild(
							groupPosition, childPosition);
					NewsDetailFM newsDetailFM = new NewsDetailFM();
					Bundle bundle = new Bundle();
					bundle.putSerializable("newsmodel", newsModel);
					listener.skipFragment(newsDetailFM, bundle);
					return false;
				}
			});
			// While every group is still collapsed, the list's item count equals the group count,
			// 2 here, so each group gets expanded.
			int groupCount = eLV.getCount();
			for (int i = 0; i < groupCount; i++) {
				eLV.expandGroup(i);
			}

			// The raw reply is stored under the tag's string form, for the cache read in
			// onCreateView on a later first creation.
			FileCacheUtil.writeCacheToLocal(response.responseString, ""
					+ response.requestTag);
		}
		// A current-weather reply updates only the summary fields. The article lists built by the
		// index reply stay as they are.
		if (response.requestTag == RequestTag.getCurrentWeather) {
			weatherModel = WeatherModel.initWithMap(response.data);

			cityTV.setText(city);
			currentTV.setText(weatherModel.currentTemperature + "℃");
			peratureTV.setText(weatherModel.minTemperature + "℃" + " ~ "
					+ weatherModel.maxTemperature + "℃");
			typeTV.setText(weatherModel.typeStr);
			lunarTV.setText(weatherModel.lunar);
			humidityTV.setText(weatherModel.humidity);
			descriptionTV.setText(weatherModel.description);
		}
	}

	private List<TypeModel> getAllFatherTypes() {
		List<TypeModel> types = new ArrayList<TypeModel>();
		types.add(new TypeModel("1", "防治预报", ""));
		types.add(new TypeModel("", "农事建议", ""));
		return types;
	}

	public void onClickFatherBtn(TypeModel typeModel) {
		// Only the id decides the target: "1" opens PreventionForecastFM, and any other id,
		// including the empty one given to the second group, opens FarmingAdviceFM.
		if (typeModel.id.equals("1")) {
			// 防治预报
			PreventionForecastFM fm = new PreventionForecastFM();
			listener.skipFragment(fm, null);
		} else {
			// 农事建议
			FarmingAdviceFM fm = new FarmingAdviceFM();
			listener.skipFragment(fm, null);
		}
	}

	private void getCurrentWeather() {
		Map<String, String> params = new HashMap<String, String>();
		// Re-reads the city before each request, so pressing 最新天气 after changing the city asks for
		// the new one. The reply is handled in onRequestSuccess under
		// RequestTag.getCurrentWeather.
		city = (String) RunCache.getForCache("city");
		params.put("city", city);
		params = HttpUtil.combParams("getCurrentWeather", params);
		requestHandler.sendHttpRequestWithParam(
				"http://service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getCurrentWeather);
	}
}
