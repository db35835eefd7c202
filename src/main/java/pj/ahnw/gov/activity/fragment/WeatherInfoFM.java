/*
 * Shows a detailed weather page made of a summary block, a list of WeatherModel entries drawn by
 * WeatherView, and a list of news articles, with two stacked panels swapped by animation. Each
 * onCreateView inflates a fresh view, and initView sends one request for the city held in
 * RunCache. onRequestSuccess fills all three parts from that single reply. The two scroll buttons
 * slide topView out upward while buttomView slides in beneath it, and back again.
 */
package pj.ahnw.gov.activity.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.AgricultureNewsListAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.WeatherModel;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.WeatherView;

public class WeatherInfoFM extends BaseFragment implements
		View.OnClickListener {
	private Button backBtn;
	private WeatherView weatherView;
	private Button goTopBtn, goButtomBtn;
	private LinearLayout topView, buttomView;
	private ListView newsLV;
	private AgricultureNewsListAdapter adapter;
	private TextView currentTV, peratureTV, typeTV, lunarTV, humidityTV,
			descriptionTV, cityTV, titleTV;
	private WeatherModel weatherModel;
	private List<WeatherModel> weatherModels;
	private View contentView;
	private String city = null;
	/**
	 * Length in milliseconds of every slide. Both panels use it, so they move in step.
	 */
	private final static int ANIM_DURATION = 300;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Unlike WeatherFM, this fragment does not keep its view, so each recreation inflates
		// again and repeats the request.
		city = (String) RunCache.getForCache("city");
		contentView = inflater.inflate(R.layout.fm_weather_info, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		newsLV = (ListView) contentView
				.findViewById(R.id.news_lv_weather_info);
		currentTV = (TextView) contentView
				.findViewById(R.id.current_tv_weather_info);
		peratureTV = (TextView) contentView
				.findViewById(R.id.perature_tv_weather_info);
		typeTV = (TextView) contentView.findViewById(R.id.type_tv_weather_info);
		lunarTV = (TextView) contentView
				.findViewById(R.id.lunar_tv_weather_info);
		humidityTV = (TextView) contentView
				.findViewById(R.id.humidity_tv_weather_info);
		humidityTV = (TextView) contentView
				.findViewById(R.id.humidity_tv_weather_info);
		descriptionTV = (TextView) contentView
				.findViewById(R.id.description_tv_weather_info);
		cityTV = (TextView) contentView.findViewById(R.id.city_tv_weather_info);
		topView = (LinearLayout) contentView.findViewById(R.id.top_view_weather_info);
		buttomView = (LinearLayout) contentView.findViewById(R.id.buttom_view_weather_info);
		goTopBtn = (Button) contentView.findViewById(R.id.gotop_btn_weather_info);
		goButtomBtn = (Button) contentView.findViewById(R.id.gobuttom_btn_weather_info);
		weatherView = (WeatherView) contentView.findViewById(R.id.weather_view);
		
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		goTopBtn.setOnClickListener(this);
		goButtomBtn.setOnClickListener(this);

		// The request goes out as soon as the views are bound, and its reply lands in
		// onRequestSuccess.
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", city);
		params = HttpUtil.combParams("getWeatherInfos", params);
		requestHandler.sendHttpRequestWithParam(
				"http://service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getWeatherInfos);
	}

	@Override
	public void onClick(View view) {
		int resId = view.getId();
		switch (resId) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.gotop_btn_weather_info:
			animToTop();
			break;
		case R.id.gobuttom_btn_weather_info:
			animToBottom();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// The reply is not checked by tag because this fragment sends only the getWeatherInfos
		// request. The same data map supplies the summary, the "weathers" list and the "news"
		// list, and a missing list key would make the loops below fail.
		List<Map<String, Object>> weathers = (List<Map<String, Object>>) response.data
				.get("weathers");
		weatherModel = WeatherModel.initWithMap(response.data);
		cityTV.setText(city);
		currentTV.setText(weatherModel.currentTemperature + "℃");
		peratureTV.setText(weatherModel.minTemperature + "℃" + " ~ "
				+ weatherModel.maxTemperature + "℃");
		typeTV.setText(weatherModel.typeStr);
		lunarTV.setText(weatherModel.lunar);
		humidityTV.setText(weatherModel.humidity);
		descriptionTV.setText(weatherModel.description);

		// A new list of WeatherModel entries is built for each reply and handed to WeatherView.
		weatherModels = new ArrayList<WeatherModel>();
		for (Map<String, Object> data : weathers) {
			weatherModels.add(WeatherModel.initWithMap(data));
		}
		weatherView.setWeatherModels(weatherModels);

		List<Map<String, Object>> newsResults = (List<Map<String, Object>>) response.data
				.get("news");
		List<NewsModel> newsModels = new ArrayList<NewsModel>();
		// Each news entry becomes a NewsModel, and a new adapter is set on every reply.
		for (Map<String, Object> data : newsResults) {
			newsModels.add(NewsModel.initWithMap(data));
		}
		adapter = new AgricultureNewsListAdapter(newsModels);
		newsLV.setAdapter(adapter);
	}
	
	/** 向上动画  */
	private void animToTop() {
		// Positions come from topView: buttomView is first placed just below it, then both slide
		// up by one topView height. For example, with y = 0 and height = 800, buttomView moves
		// from 800 to 0 while topView moves from 0 to -800. The X animators start and end at the
		// same value, so there is no sideways motion.
		float x = topView.getX();
		float y = topView.getY();
		int height = topView.getHeight();
		buttomView.setX(x);
		buttomView.setY(height + y);
		buttomView.setVisibility(View.VISIBLE);
		ObjectAnimator animX = ObjectAnimator.ofFloat(buttomView, "translationX",
				x, x);
		ObjectAnimator animY = ObjectAnimator.ofFloat(buttomView, "translationY",
				height + y, y);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animX, animY);
		animSetXY.setDuration(ANIM_DURATION);
		animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator animX2 = ObjectAnimator.ofFloat(topView, "translationX",
				x, x);
		ObjectAnimator animY2 = ObjectAnimator.ofFloat(topView, "translationY",
				y, y - height);
		AnimatorSet animSetXY2 = new AnimatorSet();
		animSetXY2.playTogether(animX2, animY2);
		animSetXY2.setDuration(ANIM_DURATION);
		animSetXY2.setInterpolator(new AccelerateDecelerateInterpolator());
		// Both sets share the same duration and interpolator and are started back to back, so the
		// panels move together.
		animSetXY2.start();
		animSetXY.start();
	}
	
	/** 向下动画  */
	private void animToBottom() {
		// Mirrors animToTop but uses buttomView's position and height. For example, with y = 0 and
		// height = 800, buttomView moves from 0 to 800 and topView from -800 to 0, which undoes
		// animToTop when both panels are the same height. buttomView stays visible after the
		// slide.
		float x = buttomView.getX();
		float y = buttomView.getY();
		int height = buttomView.getHeight();
		ObjectAnimator animX = ObjectAnimator.ofFloat(buttomView, "translationX",
				x, x);
		ObjectAnimator animY = ObjectAnimator.ofFloat(buttomView, "translationY",
				y, height + y);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animX, animY);
		animSetXY.setDuration(ANIM_DURATION);
		animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator animX2 = ObjectAnimator.ofFloat(topView, "translationX",
				x, x);
		ObjectAnimator animY2 = ObjectAnimator.ofFloat(topView, "translationY",
				y - height, y);
		AnimatorSet animSetXY2 = new AnimatorSet();
		animSetXY2.playTogether(animX2, animY2);
		animSetXY2.setDuration(ANIM_DURATION);
		animSetXY2.setInterpolator(new AccelerateDecelerateInterpolator());
		animSetXY2.start();
		animSetXY.start();
		
	}

}
