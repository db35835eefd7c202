/*
 * Shows the current weather, its weather indexes, warning signals and the current-season farming
 * item for the user's city, with tiles that open the related agriculture screens. initView either
 * replays the cached weather response through onRequestSuccess or requests fresh data, and
 * requests again when the cache is older than TIME_OUT or the city has changed. Responses arrive
 * through onRequestSuccess and onRequestError, which dispatch on the request tag. The city field
 * links the steps: onCreate loads it, initView compares it with the configured city, and
 * onRequestSuccess normalises and stores it. Tapped tiles dim to half opacity and onResume
 * restores them.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.MeteorologicalScienceActivity;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.WarningSignalModel;
import pj.ahnw.gov.model.WeatherIndexsModel;
import pj.ahnw.gov.model.WeatherModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.WeatherView;

public class MeteorologicalAgricultureFM extends BaseFragment implements View.OnClickListener {

	/**
	 * Refresh interval in milliseconds passed to HttpUtil.isTimeToRequest: 3600000 ms is one hour.
	 */
	private static final long TIME_OUT = 3600000L;

	/**
	 * Warning signals shown by the warning label; seeded from the "models" argument and replaced
	 * whenever a weather response carries a non-empty "earlywarninginfos" list.
	 */
	private List<WarningSignalModel> WSModels;

	private TextView warningSignalTV;

	private TextView dryingintroduceTV, clothingintroduceTV,
			comfortableintroduceTV, exerciseintroduceTV, cityTV;

	private View contentView;

	private ImageView typeImg, scienceImg;

	private TextView currentTV, typeTV, descriptionTV, dateTV;

	private TextView exerciseTV, comfortableTV, clothingTV, dryingTV;

	private Button seasonAgriTV;

	private WeatherView weatherView;

	private WeatherModel weatherModel;

	private List<WeatherModel> weatherModels;

	private TextView perature_tv_weather;

	private LinearLayout forecastLL, farmingAdviceLL, preventionLL, technologyLL, customInfoLL, reportLL;

	/**
	 * First "currentseasonfarming" entry of the latest weather response; it stays null until such
	 * an entry arrives, and the season button passes it on either way.
	 */
	private NewsModel farming = null;

	private List<WeatherIndexsModel> wiModels;

	private Button back_btn;

	private TextView farmingTV;

	/**
	 * City of the last displayed weather, used to detect that the configured city has changed
	 * since then.
	 */
	private String city = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the value exists before onCreateView reaches initView.
		city = (String) RunCache.getForCache("historyCity");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener.changeBg(R.drawable.main_bg10);
		NavigationUtil.updateLastTime(8);
		contentView = inflater.inflate(R.layout.fm_meteorological_agriculture,
				null);
		Bundle bundle = getArguments();
		// Arguments are optional; without them WSModels stays null until a response with warnings
		// arrives.
		if (bundle != null) {
			WSModels = (List<WarningSignalModel>) bundle
					.getSerializable("models");
		}
		initView(contentView);

		return contentView;
	}

	/**
	 * Binds every view and click listener first, because the cached-response path below calls
	 * onRequestSuccess, which writes into these views at once.
	 */
	private void initView(View contentView) {

		perature_tv_weather = (TextView) contentView
				.findViewById(R.id.perature_tv_weather);

		back_btn = (Button) contentView.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		back_btn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		currentTV = (TextView) contentView
				.findViewById(R.id.current_tv_weather_info);
		typeTV = (TextView) contentView.findViewById(R.id.type_tv_weather_info);
		descriptionTV = (TextView) contentView
				.findViewById(R.id.description_tv_weather_info);
		cityTV = (TextView) contentView.findViewById(R.id.city_tv_weather_info);
		weatherView = (WeatherView) contentView.findViewById(R.id.weather_view);
		scienceImg = (ImageView) contentView.findViewById(R.id.science_pic_img);
		seasonAgriTV = (Button) contentView
				.findViewById(R.id.current_season_agriculture_btn);

		forecastLL = (LinearLayout) contentView
				.findViewById(R.id.meteorological_forecast);
		farmingAdviceLL = (LinearLayout) contentView.findViewById(R.id.farming_advice);
		preventionLL = (LinearLayout) contentView
				.findViewById(R.id.prevention_forecast);
		technologyLL = (LinearLayout) contentView
				.findViewById(R.id.practical_technology);
		customInfoLL = (LinearLayout) contentView.findViewById(R.id.custominfo);
		reportLL = (LinearLayout) contentView.findViewById(R.id.nongqingshangbao_ll);
		farmingTV = (TextView) contentView
				.findViewById(R.id.current_season_agriculture_tv);
		typeImg = (ImageView) contentView.findViewById(R.id.icon_weather_img);
		exerciseTV = (TextView) contentView
				.findViewById(R.id.exercise_index_tv);
		comfortableTV = (TextView) contentView
				.findViewById(R.id.comfortable_index_tv);
		clothingTV = (TextView) contentView
				.findViewById(R.id.clothing_index_tv);
		dryingTV = (TextView) contentView.findViewById(R.id.drying_index_tv);

		exerciseintroduceTV = (TextView) contentView
				.findViewById(R.id.exercise_introduce_tv);
		comfortableintroduceTV = (TextView) contentView
				.findViewById(R.id.comfortable_introduce_tv);
		clothingintroduceTV = (TextView) contentView
				.findViewById(R.id.clothing_introduce_tv);
		dryingintroduceTV = (TextView) contentView
				.findViewById(R.id.drying_indroduce_tv);
		warningSignalTV = (TextView) contentView
				.findViewById(R.id.warning_signal_tv);

		cityTV.setOnClickListener(this);
		scienceImg.setOnClickListener(this);
		seasonAgriTV.setOnClickListener(this);
		forecastLL.setOnClickListener(this);
		farmingAdviceLL.setOnClickListener(this);
		preventionLL.setOnClickListener(this);
		technologyLL.setOnClickListener(this);
		customInfoLL.setOnClickListener(this);
		reportLL.setOnClickListener(this);

		dateTV = (TextView) contentView.findViewById(R.id.date);

		Calendar ca = Calendar.getInstance();
		// 得到年
		int year = ca.get(Calendar.YEAR);
		// 得到月，因为从0开始的，所以要加1
		int month = ca.get(Calendar.MONTH) + 1;
		// 得到天
		int day = ca.get(Calendar.DATE);

		dateTV = (TextView) contentView.findViewById(R.id.date);

		dateTV.setText(year + "年" + month + "月" + day + "日");

		// A cached response is rendered synchronously; its tag is set by hand so onRequestSuccess
		// takes the weather branch rather than the science-picture branch.
		ResponseOwn responseOwn = FileCacheUtil
				.getResponseFromCache(RequestTag.getWeatherInfos);
		if (responseOwn != null && responseOwn.data != null) {
			responseOwn.requestTag = RequestTag.getWeatherInfos;
			onRequestSuccess(responseOwn);

		} else {
			Map<String, String> params = new HashMap<>();
			city = (String) RunCache.getForCache("city");
			// Without a configured city there is nothing to request, so the user is sent to the
			// settings screen and the staleness check below is skipped by the return.
			if (city == null || "".equals(city)) {
				Toast.makeText(context, "请您先设置所在城市", Toast.LENGTH_LONG).show();

				CustomInfoFM customInfoFM = new CustomInfoFM();
				listener.skipFragment(customInfoFM, null);

				return;
			}
			params.put("city", city);

			params = HttpUtil.combParams("getWeatherInfos", params);

			requestHandler.sendHttpRequestWithParam(
					"http://api.service.example/dataSrv/AppApi.asmx/Service",
					params, RequestTag.getWeatherInfos);
			// The dialog stays open until onRequestSuccess or onRequestError cancels it.
			WaitDialog.show(getActivity());
			// 保存新的请求时间
			PreferencesUtil.putStringContent("getWeatherInfos",
					System.currentTimeMillis() + "");

		}

		// A second request is made when the stored request time is stale or the configured city
		// differs from the displayed one, with null handled on both sides. The stored city has any
		// trailing 市 removed by onRequestSuccess before it is saved, so it is that shortened form
		// that is compared here.
		if (HttpUtil.isTimeToRequest(context, "getWeatherInfos", TIME_OUT)
				|| (city == null ? RunCache.getForCache("city") != null
						: !city.equals((String) RunCache.getForCache("city")))) {

			Map<String, String> params = new HashMap<>();
			// The configured city replaces the field here, and onRequestSuccess later trims and
			// saves it as the displayed city.
			city = (String) RunCache.getForCache("city");
			params.put("city", city);

			params = HttpUtil.combParams("getWeatherInfos", params);

			requestHandler.sendHttpRequestWithParam(
					"http://api.service.example/dataSrv/AppApi.asmx/Service",
					params, RequestTag.getWeatherInfos);
			WaitDialog.show(getActivity());
			// 保存新的请求时间
			PreferencesUtil.putStringContent("getWeatherInfos",
					System.currentTimeMillis() + "");
		}

	}

	@Override
	public void onClick(View view) {

		// Every navigation tile dims to 0.5 alpha before switching fragments, as feedback for the
		// tap; onResume brings them back to full opacity.
		int resId = view.getId();

		switch (resId) {
		case R.id.custominfo:
			customInfoLL.setAlpha(0.5f);
			CustomInfoFM customFM = new CustomInfoFM();
			listener.skipFragment(customFM, null);
			break;
		case R.id.current_season_agriculture_btn:
			NewsDetailFM fm = new NewsDetailFM();

			Bundle bundle = new Bundle();
			// farming is null if no response has supplied a current-season item yet, and the
			// detail fragment receives it as is.
			bundle.putSerializable("newsmodel", farming);
			listener.skipFragment(fm, bundle);

			break;

		case R.id.city_tv_weather_info:
			cityTV.setAlpha(0.5f);
			CustomInfoFM customInfoFM = new CustomInfoFM();
			listener.skipFragment(customInfoFM, null);
			break;

		case R.id.farming_advice:
			farmingAdviceLL.setAlpha(0.5f);
			FarmingAdviceFM faFM = new FarmingAdviceFM();
			listener.skipFragment(faFM, null);
			break;

		case R.id.prevention_forecast:
			preventionLL.setAlpha(0.5f);
			PreventionForecastFM pfFM = new PreventionForecastFM();
			listener.skipFragment(pfFM, null);
			break;

		case R.id.practical_technology:
			technologyLL.setAlpha(0.5f);
			PracticalTechnologyFM ptFM = new PracticalTechnologyFM();
			listener.skipFragment(ptFM, null);
			break;
		case R.id.science_pic_img:
			scienceImg.setAlpha(0.5f);
			MeteorologicalScienceFM msFM = new MeteorologicalScienceFM();
			listener.skipFragment(msFM, null);
			break;

		case R.id.meteorological_forecast:
			forecastLL.setAlpha(0.5f);
			AgricultureMeteorologicalForecastFM meteorologicalForecastFM = new AgricultureMeteorologicalForecastFM();
			listener.skipFragment(meteorologicalForecastFM, null);
			break;

		case R.id.back_btn:
			listener.back();
			break;
		case R.id.nongqingshangbao_ll:
			reportLL.setAlpha(0.5f);
			// Uploading a report needs a logged-in user; otherwise the user is sent to the login
			// screen and no report fragment opens.
			if (AhnwApplication.loginUser == null) {
				Toast.makeText(context, "登陆后可上传图文信息", Toast.LENGTH_SHORT)
						.show();
				LoginFM loginFM = new LoginFM();
				listener.skipFragment(loginFM, null);
				return;
			}

			Bundle bundle2 = new Bundle();
			// The report fragment receives the value 1 under "type".
			bundle2.putInt("type", 1);
			AgricultureReportFM agricultureReporeFM = new AgricultureReportFM();
			listener.skipFragment(agricultureReporeFM, bundle2);

			break;

		}

	}

	/**
	 * Every failure closes the wait dialog first; only the science-picture request gets a detailed
	 * message, and all other tags show a generic weather-refresh failure.
	 */
	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		if (response.requestTag == RequestTag.getMeteorologicalSciencePic) {
			WaitDialog.cancel();
			// The server's own message is preferred; an empty or missing one falls back to the "no
			// picture" text.
			if (response.errorMessage != null && !response.errorMessage.equals("")) {
				Toast.makeText(context,
						response.errorMessage,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "无科普图",
						Toast.LENGTH_SHORT).show();
			}


		} else {
			Toast.makeText(context, "天气刷新失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Routes by tag: the science-picture request opens a full-screen activity, and any other tag
	 * is treated as a weather response and rendered into this fragment.
	 */
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		if (response.requestTag == RequestTag.getMeteorologicalSciencePic) {
			// An empty "pic" value means there is no picture, so no activity is started.
			String picUrl = ModelUtil.getStringValue(response.data, "pic");
			if (picUrl.equals("")) {
				Toast.makeText(context, "无科普图",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(),
						MeteorologicalScienceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picpath", picUrl);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			// Each weather response, including one replayed from the cache, is written back to
			// local storage under its request tag's string form.
			FileCacheUtil.writeCacheToLocal(response.responseString,
					response.requestTag + "");
			List<Map<String, Object>> warningSignals = (List<Map<String, Object>>) response.data
					.get("earlywarninginfos");
			// One warning opens its detail screen directly, and several open the list screen. The
			// list is captured by the label's listener when it is tapped, so it always reflects
			// the latest response.
			if (warningSignals != null && warningSignals.size() > 0) {
				WSModels = new ArrayList<>();
				for (Map<String, Object> map : warningSignals) {
					WarningSignalModel WSModel = WarningSignalModel
							.initWithMap(map);
					WSModels.add(WSModel);
				}
				warningSignalTV.setText("有预警信息");
				warningSignalTV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (WSModels.size() == 1) {
							WarningSignalDetailFM detailFM = new WarningSignalDetailFM();

							Bundle bundle = new Bundle();
							bundle.putSerializable("model", WSModels.get(0));
							listener.skipFragment(detailFM, bundle);
						} else {
							WarningSignalFM warningSignalFM = new WarningSignalFM();

							Bundle bundle = new Bundle();
							bundle.putSerializable("models",
									(Serializable) WSModels);
							listener.skipFragment(warningSignalFM, bundle);
						}

					}
				});
			} else {
				// A no-op listener replaces any earlier one, so a stale warning list cannot be
				// opened after a response without warnings.
				warningSignalTV.setText("无预警信息");
				warningSignalTV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

					}
				});
			}

			List<Map<String, Object>> weathers = (List<Map<String, Object>>) response.data
					.get("weathers");

			List<Map<String, Object>> currentseasonfarming = (List<Map<String, Object>>) response.data
					.get("currentseasonfarming");

			// The top-level response map itself supplies the current conditions, while the
			// "weathers" list supplies the forecast entries.
			weatherModel = WeatherModel.initWithMap(response.data);

			// The picture comes from the bitmap cache when a live one exists; otherwise it is
			// downloaded and scaled on arrival through the same setBitmapToIv path.
			if (!weatherModel.pic.equals("")) {
				Bitmap bitmap = ImageUtil.getBitmapFormCache(weatherModel.pic,
						new ImgOption().setSampleSize(1));
				if (bitmap != null && !bitmap.isRecycled()) {
					setBitmapToIv(bitmap);
				} else {
					ImageUtil.downloadBitmapByOptions(weatherModel.pic,
							scienceImg, new ImgOption().setIsMatrix(false),
							new ImgLoadListener() {

								@Override
								public void onDownLoadError(
										BitmapResponse response) {

								}

								@Override
								public void afterDownLoad(BitmapResponse response) {
									if (response.view != null
											&& response.bitmap != null) {
										setBitmapToIv(response.bitmap);
									}
								}

							});
				}
			}

			// Drops a trailing 市 before display and storage. For example, a city value of "合肥市"
			// becomes "合肥", and a value already without the suffix is kept unchanged.
			String s = city.substring(city.length() - 1, city.length());
			if (s.equals("市")) {
				city = (String) city.subSequence(0, city.length() - 1);
			}
			// Saved as "historyCity", the key onCreate reads, so the next visit can tell whether
			// the configured city changed.
			RunCache.putCacheAndPreferences("historyCity", city);
			cityTV.setText(city);
			currentTV.setText(weatherModel.currentTemperature + "℃");
			typeTV.setText(weatherModel.typeStr);
			descriptionTV.setText(weatherModel.description);

			typeImg.setImageResource(weatherModel.typeResourceId);

			perature_tv_weather.setText(weatherModel.minTemperature + "℃"
					+ " ~ " + weatherModel.maxTemperature + "℃");

			weatherModels = new ArrayList<>();
			// A missing or empty list leaves WeatherView as it was.
			if (weathers != null && weathers.size() > 0) {
				for (Map<String, Object> data : weathers) {
					weatherModels.add(WeatherModel.initWithMap(data));
				}

				// The forecast is handed over after the next layout pass, when WeatherView has
				// been measured. The listener removes itself first so it runs only once per
				// response.
				ViewTreeObserver vto2 = weatherView.getViewTreeObserver();
				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						weatherView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						weatherView.setWeatherModels(weatherModels);
					}
				});
			}

			// Only the first current-season entry is used, both for the summary text and for the
			// season button's detail screen.
			if (currentseasonfarming != null && currentseasonfarming.size() > 0) {
				farming = NewsModel.initWithMap(currentseasonfarming.get(0));
				farmingTV.setText(farming.introduction);
			}

			// Rebuilt on every response, so an absent "weatherindexs" list leaves it empty and the
			// eight index views are cleared below.
			wiModels = new ArrayList<>();
			List<Map<String, Object>> weatherindexs = (List<Map<String, Object>>) response.data
					.get("weatherindexs");

			if (weatherindexs != null) {
				for (Map<String, Object> map : weatherindexs) {
					WeatherIndexsModel wiModel = WeatherIndexsModel
							.initWithMap(map);
					wiModels.add(wiModel);
				}
			}
			if (wiModels == null || wiModels.size() == 0) {
				exerciseTV.setText("");
				exerciseintroduceTV.setText("");
				comfortableTV.setText("");
				comfortableintroduceTV.setText("");
				clothingTV.setText("");
				clothingintroduceTV.setText("");
				dryingTV.setText("");
				dryingintroduceTV.setText("");

			} else {
				// Index type selects the row: 1 exercise, 2 comfort, 3 clothing, 4 drying. Other
				// types are ignored, and a repeated type overwrites the earlier entry's texts.
				for (WeatherIndexsModel indexsModel : wiModels) {
					switch (indexsModel.type) {
					case 1:
						exerciseTV.setText(indexsModel.level);
						exerciseintroduceTV.setText(indexsModel.description);
						break;
					case 2:
						comfortableTV.setText(indexsModel.level);
						comfortableintroduceTV
								.setText(indexsModel.description);
						break;
					case 3:
						clothingTV.setText(indexsModel.level);
						clothingintroduceTV.setText(indexsModel.description);
						break;
					case 4:
						dryingTV.setText(indexsModel.level);
						dryingintroduceTV.setText(indexsModel.description);
						break;
					default:
						break;

					}
				}
			}

		}

	}

	/**
	 * Restores the full opacity of every tile dimmed in onClick when the user returns to this
	 * fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		cityTV.setAlpha(1f);
		scienceImg.setAlpha(1f);
		forecastLL.setAlpha(1f);
		farmingAdviceLL.setAlpha(1f);
		preventionLL.setAlpha(1f);
		technologyLL.setAlpha(1f);
		customInfoLL.setAlpha(1f);
		reportLL.setAlpha(1f);
	}

	/**
	 * Fits the science picture to the screen width less 30 while keeping its aspect ratio, then
	 * draws it into scienceImg through ImageUtil.doodleBitmap.
	 */
	private void setBitmapToIv(Bitmap bitmap) {

		float width = MainActivity.screenWidth - 30;

		float bitWidth = bitmap.getWidth();
		float bitHeight = bitmap.getHeight();
		float scalex = width / bitWidth;
		// Height follows the same factor as width, so scaley always equals scalex. With a screen
		// width of 1080 the target width is 1050; a 500×250 bitmap gives a scale of 2.1 and a
		// height of 525.
		float height = scalex * bitHeight;
		float scaley = height / bitHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scalex, scaley);

		Bitmap newBitmap = ImageUtil
				.doodleBitmap(bitmap, width, height);
		scienceImg.setImageBitmap(newBitmap);
	}
}
