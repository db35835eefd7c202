/*
 * Drives the home screen: a draggable navigation grid built from configuration, a date line, and a
 * current-weather panel with a warning-signal entry. On creation it sends one request for
 * per-module item counts and, when nobody is logged in and credentials are saved, a silent login.
 * Weather comes from the file cache when present, and a network refresh is sent when the stored
 * request time is older than an hour or the cached city changed. All replies arrive in
 * onRequestSuccess, which branches on requestTag to update the weather views, the grid badges, or
 * the logged-in user.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.MainNavgationAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.AdvertisementModel;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.model.WarningSignalModel;
import pj.ahnw.gov.model.WeatherModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.draggridview.DragGridView;

/**主界面*/
@SuppressLint("NewApi")
public class MainFM extends BaseFragment implements View.OnClickListener {
	private View contentView,selectButView;
	private TextView currentTV, peratureTV, typeTV, descriptionTV,
									warningSignalTV, dateTV;
	private TextView cityTV;
	private ImageView typeImg;
	private DragGridView navgationGV;
	private LinearLayout weatherLL;
	private List<NavigationModel> navigationModels;
	private MainNavgationAdapter navgationAdapter;
	/**
	 * Stays null until a weather reply contains warnings; it is passed as-is to the weather detail
	 * page.
	 */
	private List<WarningSignalModel> WSModels;
	/**
	 * Static, so the last city used is shared by all MainFM instances.
	 */
	private static String city = null;
	private AdvertisementModel model;
	/**
	 * One hour: 1000 * 60 * 60 = 3,600,000 ms.
	 */
	private static final long TIME_OUT = 1000 * 60 * 60l;//请求超时时间
	private String userName,password;

	/**创建并返回布局文件的视图*/
	@Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        listener.changeBg( R.drawable.main_bg );
        contentView = inflater.inflate( R.layout.fm_main , container , false );
        navgationGV = (DragGridView)contentView.findViewById( R.id.main_nav_gv );
        navigationModels = NavigationUtil.getConfigurationNavigations();
        navgationAdapter = new MainNavgationAdapter(AhnwApplication.getContext(), navigationModels);
	        navgationGV.setAdapter( navgationAdapter );
        navgationGV.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent , View view , int position , long id ) {
            	NavigationModel model = navigationModels.get( position );
            	Class< ? > cls = model.navigationClass;
            	// Dims the tapped cell as feedback; it is restored right away when access is
            	// denied, or in onResume after an Activity launch via selectButView.
            	view.setAlpha(0.5f);
            	// Compares the entry's direct superclass against BaseFragment; a class that
            	// extends a subclass of BaseFragment fails this test and falls to the Activity
            	// check.
            	if( cls.getSuperclass().isAssignableFrom( BaseFragment.class ) ) {//如果该功能子类是Fragment
                    try {
                    	 BaseFragment bf = (BaseFragment)cls.newInstance();
                    		// This entry needs a logged-in user of type 2; other users get a
                    		// toast, and logged-out users are sent to LoginFM instead.
                    		if(model.title.equals("专家中心")){
                    			if(AhnwApplication.loginUser == null){
                    				Toast.makeText(context, "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
                    				LoginFM loginFM = new LoginFM();
                    				listener.skipFragment( loginFM , null );
                    			}else{
                    				if(AhnwApplication.loginUser.type == 2){
                    					System.out.println(bf);
                    					listener.skipFragment( bf , null );
                    				}else{
                    					view.setAlpha(1.0f);
                        				Toast.makeText(context, "此功能只有专家可以使用", Toast.LENGTH_SHORT).show();
                    				}
                    			}
                    		}else{
                    			System.out.println(bf);
    							listener.skipFragment( bf , null );
                    		}

                    } catch (Exception e) {
						e.printStackTrace();
					}
                } else if (cls.getSuperclass().isAssignableFrom(Activity.class)) {
                	startActivity(new Intent(getActivity(), cls));
                	// Remembered so onResume can undo the dimming when the user returns from the
                	// Activity.
                	selectButView = view;
                }
            }
        });
        
        JSONArray jsonArray = new JSONArray();
        for (NavigationModel m : navigationModels) {
        	// Modules with ids 2, 6, 9 and 13 are left out of the count request, so their badge
        	// numbers are never updated by it.
        	if (m.id == 2 || m.id == 6 || m.id == 13 || m.id == 9) {
        		continue;
        	}
        	JSONObject object = new JSONObject();
        	try {
				object.put("id", m.id);
				// Each entry pairs a module id with its lastTime, so the server can return how
				// many items are newer.
				object.put("lasttime", m.lastTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	jsonArray.put(object);
		}
        Map<String, Object> dataParams = new HashMap<String, Object>();
        dataParams.put("results", jsonArray);
        Map<String, String> params = HttpUtil.combParamsForArray(
				"getModelNumPrompt", dataParams);
        requestHandler.sendHttpRequestWithParam("http://api.farmportal.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getModelNumPrompt);
        
        // Auto-login runs only when both stored values are non-null and non-empty; the reply sets
        // loginUser in the userLogin branch of onRequestSuccess.
        if (AhnwApplication.loginUser == null) {//登录初始化
        	Map<String, String> map = new HashMap<String, String>();
			userName = PreferencesUtil.getStringByKey(context, "username");
			password = PreferencesUtil.getStringByKey(context, "password");
			if (!"".equals(password) && !"".equals(userName) && null != userName && null != password) {
				map.put("username", userName);
				map.put("password", password);
				Map<String, String> params2 = HttpUtil.combParams("userLogin", map);
				requestHandler.sendHttpRequestWithParam("http://api.farmportal.example/dataSrv/AppApi.asmx/Service", params2, RequestTag.userLogin);
				PreferencesUtil.putStringContent("username", userName);
				PreferencesUtil.putStringContent("password", password);
			}
		}
        initAdView();
        return contentView;
    }
	
	/**控件初始化方法*/
	private void initAdView() {
		currentTV = (TextView) contentView.findViewById(R.id.current_tv_weather);
		peratureTV = (TextView) contentView.findViewById(R.id.perature_tv_weather);
		typeTV = (TextView) contentView.findViewById(R.id.type_tv_weather);
		descriptionTV = (TextView) contentView.findViewById(R.id.description_tv_weather);
		cityTV = (TextView) contentView.findViewById(R.id.city_tv_weather);
		typeImg = (ImageView) contentView.findViewById(R.id.weather_type_img);
		weatherLL = (LinearLayout) contentView.findViewById(R.id.weather_ll);
		warningSignalTV = (TextView) contentView.findViewById(R.id.warning_signal_tv);
		weatherLL.setOnClickListener(this);
	
		//实时时间显示
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March arrives as 2 and is shown as 3.
		int month = ca.get(Calendar.MONTH) + 1;
		int day = ca.get(Calendar.DATE);
		dateTV = (TextView) contentView.findViewById( R.id.date );
		dateTV.setText(year + "年" + month + "月" + day + "日");
		
		ResponseOwn responseOwn = FileCacheUtil.getResponseFromCache(RequestTag.getCurrentWeather);
		// The tag is set on the cached response before it is passed to onRequestSuccess, because
		// that method branches on requestTag.
		if( responseOwn != null && responseOwn.data != null) {
			responseOwn.requestTag = RequestTag.getCurrentWeather;
			onRequestSuccess(responseOwn);
		} else {
			Map< String,String > params = new HashMap< String , String >();
			city = (String)RunCache.getForCache( "city" );
			params.put( "city" , city );
			params = HttpUtil.combParams("getCurrentWeather" , params);
			requestHandler.sendHttpRequestWithParam( "http://api.farmportal.example/dataSrv/AppApi.asmx/Service" , params , RequestTag.getCurrentWeather );
			//记录获取时间，用于下次判断是否满足请求的超时时间
			PreferencesUtil.putStringContent("getCurrentWeather" , System.currentTimeMillis() + "");
		}
		//当前时间减去上次请求的时间，如果小于请求超时的时间则使用缓存
    	if( HttpUtil.isTimeToRequest( context , "getCurrentWeather" , TIME_OUT ) 
    			|| city != (String)RunCache.getForCache("city")) {
    		Map< String,String > params = new HashMap< String , String >();
			city = (String)RunCache.getForCache( "city" );
			params.put( "city" , city );
			params = HttpUtil.combParams("getCurrentWeather" , params);
			requestHandler.sendHttpRequestWithParam( "http://api.farmportal.example/dataSrv/AppApi.asmx/Service", params , RequestTag.getCurrentWeather );
			//记录获取时间，用于下次判断是否满足请求的超时时间
			PreferencesUtil.putStringContent("getCurrentWeather" , System.currentTimeMillis() + "");
    	}
    	// Drops a trailing 市 for display, so a three-character name ending in it shows only its
    	// first two characters.
    	if( city.substring( city.length() - 1 , city.length() ).equals( "市" ) ) {
    		String str = (String)city.subSequence( 0 , city.length() - 1 );
    		cityTV.setText( str );
    	} else {
    		cityTV.setText( city );
    	}
	}

    /**
     * Reloads the configured entries and reuses the existing adapter when there is one, so the
     * grid keeps its adapter across resumes.
     */
    public void refushNav() {
        navigationModels = NavigationUtil.getConfigurationNavigations();
        if(navgationAdapter != null){
        	navgationAdapter.setModels( navigationModels );
            navgationAdapter.notifyDataSetChanged();
        }else{
        	navgationAdapter = new MainNavgationAdapter(AhnwApplication.getContext(), navigationModels);
            navgationGV.setAdapter( navgationAdapter );
        }
    }

	/**返回的天气信息：包括实时气温,最大气温,最小气温,...*/
	@Override
	public void onRequestSuccess(ResponseOwn response) {
    	if( response.requestTag == RequestTag.getCurrentWeather ) {
			WeatherModel weatherModel = WeatherModel.initWithMap(response.data);
			// Read from the raw map, because WeatherModel does not expose the warning list.
			List< Map< String , Object > > warningSignals = (List< Map< String , Object >> )response.data.get("earlywarninginfos");
    		currentTV.setText(weatherModel.currentTemperature + "℃");
	    	peratureTV.setText(weatherModel.minTemperature + "℃" + " ~ " + weatherModel.maxTemperature + "℃");
	    	typeTV.setText(weatherModel.typeStr);
	    	descriptionTV.setText(weatherModel.description);
	    	typeImg.setImageResource(weatherModel.typeResourceId);
	    	if(warningSignals != null && warningSignals.size() > 0){
	    		WSModels = new ArrayList<WarningSignalModel>();
	    		for (Map<String, Object> map : warningSignals) {
	    			WSModels.add(WarningSignalModel.initWithMap(map));
				}
	    		warningSignalTV.setText("有"+"预警信息");
	    		warningSignalTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With one warning the detail page opens directly; with two or more, the
						// list page opens.
						if(WSModels.size() == 1){
							WarningSignalDetailFM detailFM = new WarningSignalDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("model", (Serializable)WSModels.get(0));
							listener.skipFragment( detailFM , bundle );
						}else{
							WarningSignalFM warningSignalFM = new WarningSignalFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("models", (Serializable)WSModels);
							listener.skipFragment( warningSignalFM , bundle );
						}
					}
				});
	    	}else{
	    		warningSignalTV.setText("无"+"预警信息");
	    		// Replaces the earlier warning listener so that tapping the text does nothing once
	    		// warnings are gone.
	    		warningSignalTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
	    	}
	    	// Stores the raw reply under the tag's string form, giving initAdView a cached copy to
	    	// show on the next creation.
	    	FileCacheUtil.writeCacheToLocal(response.responseString, response.requestTag + "");
		} else {
			if (response.requestTag == RequestTag.getModelNumPrompt) {
				List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
				for (Map<String, Object> m : results) {
					for (int i = 0; i < navigationModels.size(); i++) {
						// The server sends id and num as strings. For example {"id":"3","num":"5"}
						// sets number 5 on the first model whose id is 3.
						if (navigationModels.get(i).id == Integer.parseInt((String)m.get("id"))) {
							navigationModels.get(i).number = Integer.parseInt((String)m.get("num"));
							break;
						}
					}
				}
				navgationAdapter.setModels(navigationModels);
				navgationAdapter.notifyDataSetChanged();
				// Returns so the count reply never reaches the login branch below.
				return;
			}
			if ((response.requestTag == RequestTag.userLogin)) {
				Map<String, Object> userMap = response.data;
				// A missing or empty uid leaves loginUser unchanged, so the user stays logged out.
				if (userMap != null && userMap.get("uid") != null
						&& !"".equals(String.valueOf(userMap.get("uid")))) {
					AhnwApplication.loginUser = UserModel.initWithMap(userMap);
				}
				System.out.println("");
			}
		}
	}
    
	/**返回的天气信息错误返回*/
	@Override
    public void onRequestError(ResponseOwn response ) {
    	if( response.requestTag == RequestTag.getCurrentWeather ) {
    		Toast.makeText(context, "天气刷新失败", Toast.LENGTH_SHORT).show();
    	}
    }

	/**容器监听器：点击天气区域跳转到天气详情界面*/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.weather_ll:// 跳转到天气详情界面
			Bundle bl = new Bundle();
			bl.putSerializable("models", (Serializable)WSModels);
			MeteorologicalAgricultureFM weatherFM = new MeteorologicalAgricultureFM();
			listener.skipFragment( weatherFM , bl );
			break;

		default:
			break;
		}
	}
	
	/**生命周期方法：onResume*/
	@Override
	public void onResume(){
		super.onResume();
		// Undoes the dimming applied when an Activity entry was tapped.
		if (selectButView != null) {
			selectButView.setAlpha(1.0f);
			selectButView = null;
		}
		if (navgationGV != null) {
			refushNav();
		}
		AhnwApplication.clearCache();
	}
	
	/**生命周期：onPause*/
	@Override
	public void onPause(){
		if (navgationGV != null) {
			// Clears any drag image before the fragment leaves the foreground.
			navgationGV.removeDragImage();
		}
		super.onPause();
	}
}
