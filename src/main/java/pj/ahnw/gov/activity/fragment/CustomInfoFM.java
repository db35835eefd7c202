/*
 * Shows the information-customizing screen. initView fills the city label from the run cache, and
 * tapping one of three category panels opens CustomFM with type 1, 2 or 3, or LoginFM when no user
 * is logged in. The city can change two ways: a pick in SelectLoactionActivity, reported back
 * through the listener registered on CallBackObject, or the location button, whose client reports
 * to MyLocationListenner. Both paths update cityTV and store the city under "city" through
 * RunCache.putCacheAndPreferences, and onDestroy stops a location client left running.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.CustomInfoAdapter;
import pj.ahnw.gov.activity.wheelactivity.SelectLoactionActivity;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.CallBackObject;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;

public class CustomInfoFM extends BaseFragment implements View.OnClickListener {
	private View contentView;
	private Button backBtn;
	private TextView titleTV;
	private Button chooseCityBtn;

    private LocationClient mLocationClient;
	/**
	 * One listener instance is registered on every client that startGetLocation builds, so all
	 * presses report through the same object.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
    private LocationManager locationManager;

	private List<TypeModel> infoModels;
	private TypeModel model;
	private CustomInfoAdapter adapter;
	private GridView infosGV;

	private RelativeLayout technologyRL;
	private RelativeLayout marketRL;
	private RelativeLayout businessRL;
	private Button locationBtn;
	private TextView cityTV;
	private Button other_btn;
	private Button other1_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Uses the listener inherited from BaseFragment to have the host swap its background
        // before this layout is inflated.
        listener.changeBg(R.drawable.main_bg6);
		contentView = inflater.inflate(R.layout.fm_custom_info, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		chooseCityBtn = (Button) contentView.findViewById(R.id.choose_city_custom_info);
		chooseCityBtn.setOnClickListener(this);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		locationBtn = (Button) contentView.findViewById(R.id.location_btn);
		cityTV = (TextView) contentView.findViewById(R.id.city_tv);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
        technologyRL= (RelativeLayout) contentView.findViewById(R.id.custom_agricultural_technology);
        marketRL= (RelativeLayout) contentView.findViewById(R.id.custom_market_analysis);
        businessRL= (RelativeLayout) contentView.findViewById(R.id.custom_business);

		titleTV.setText("信息定制");
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		other_btn = (Button) contentView.findViewById(R.id.other_btn);
        other_btn.setVisibility(View.GONE);
		String city = (String) RunCache.getForCache("city");
		// The city held on entry is copied to "historyCity" before either path below can overwrite
		// "city".
		RunCache.putCacheAndPreferences("historyCity", city);
		// Only the last character is tested: a five-character name ending in 市 is shown as its
		// first four, while the cache keeps all five.
		if (city.substring(city.length() - 1, city.length()).equals("市")) {
			String s1 = (String) city.subSequence(0, city.length() - 1);
			cityTV.setText(s1);
		} else {
			cityTV.setText(city);
		}
		cityTV.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		
		technologyRL.setOnClickListener(this);
		marketRL.setOnClickListener(this);
		businessRL.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		CallBackObject.getInstance();
		// SelectLoactionActivity is started with a plain Intent in onClick, so its choice comes
		// back through this callback rather than as an activity result.
		CallBackObject.setGetSelectValueListener(new CallBackObject.GetSelectValueListener() {
			@Override
			public void OnSelect(String value) {
				String city = "";
				try {
					// Takes the text after the first '-' and drops its last character, so "A-Bx"
					// gives "B". If value is null or has no '-', the exception is swallowed and
					// the empty string is shown and cached.
					city = value.split("-")[1].substring(0,
							value.split("-")[1].length() - 1);
				} catch (Exception e) {
				}
				try {
					cityTV.setText(city);
				} catch (Exception e) {
					cityTV.setText("获取城市失败");
				}
				// The name stored here has already lost its last character, whatever that
				// character was.
				RunCache.putCacheAndPreferences("city", city);
				Log.i("City",city);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.location_btn:
			startGetLocation();
			break;
			
		// The button and the city label both open the same picker.
		case R.id.choose_city_custom_info:
		case R.id.city_tv:
			Intent in = new Intent(getActivity(), SelectLoactionActivity.class);
			getActivity().startActivity(in);
			break;
		// Each category panel first checks for a logged-in user; the only difference between the
		// three cases is the "type" value (1, 2 or 3) that CustomFM receives.
		case R.id.custom_agricultural_technology:
			if(AhnwApplication.loginUser == null){
				Bundle bundle1 = new Bundle();
				LoginFM loginFM = new LoginFM();
				listener.skipFragment(loginFM, bundle1);
			}else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				CustomFM customFM = new CustomFM();
				listener.skipFragment(customFM, bundle);
			}
			break;
		case R.id.custom_market_analysis:
			if(AhnwApplication.loginUser == null){
				Bundle bundle1 = new Bundle();
				LoginFM loginFM = new LoginFM();
				listener.skipFragment(loginFM, bundle1);
			}else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				CustomFM customFM = new CustomFM();
				listener.skipFragment(customFM, bundle);
			}
			break;
		case R.id.custom_business:
			if(AhnwApplication.loginUser == null){
				Bundle bundle1 = new Bundle();
				LoginFM loginFM = new LoginFM();
				listener.skipFragment(loginFM, bundle1);
			}else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				CustomFM customFM = new CustomFM();
				listener.skipFragment(customFM, bundle);
			}
			break;
		}
	}

    /**
     * Reads mLocationClient, so it must run after the client is created and before start(), as
     * startGetLocation orders it; the address type "all" is set so that results can carry the city
     * name the listener checks for.
     */
    private void setLocationOption(){
    	LocationClientOption option = new LocationClientOption();
    	option.setOpenGps(true); 
    	option.setAddrType("all"); 
    	option.setCoorType("bd09ll"); 
    	option.disableCache(true); 
    	option.setPoiNumber(5); 
    	option.setPoiDistance(1000); 
    	option.setPoiExtraInfo(true); 
        mLocationClient.setLocOption(option);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field stays null if the location button was never pressed.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }
    
   
    /**
     * Stops the client of an earlier press, then builds and registers a new one, so each press
     * asks afresh and onDestroy stops the only client still running.
     */
    public void startGetLocation(){
    	if (mLocationClient != null) {
    		mLocationClient.stop();
    	}
    	mLocationClient = new LocationClient(context); 
    	mLocationClient.registerLocationListener( myListener ); 
    	setLocationOption();
    	// The switch stays on until a result of type 161 with a city arrives. Any other result
    	// leaves it on and the client running.
    	locationBtn.setBackgroundResource(R.drawable.btn_switch_on);
    	mLocationClient.start();
    	
    }

    /***
     * 定位结果回调
     *
     */
    public class MyLocationListenner implements BDLocationListener {
    		@Override
            public void onReceivePoi(BDLocation poiLocation) {
             
            }
        
            @Override
            public void onReceiveLocation(BDLocation location) {
               if (location == null)
                   return ;
               // Only a result of type 161 that names its city is handled. Other results and null
               // are ignored without feedback.
               if(location.getLocType() == 161 && location.getCity() != null && location.getCity().length() > 0){
            	   // The raw name, suffix included, goes to preferences first and is read back on
            	   // the next line; the trimmed form is then cached through RunCache.
            	   PreferencesUtil.putStringContent("city", location.getCity());
            	   // Drops one trailing 市, as initView does; other city names are kept whole.
            	   String city=PreferencesUtil.getStringByKey(getActivity(), "city");
            	   String s1 = city.endsWith("市") ? (String) city.subSequence(0, city.length() - 1) : city;
            	   cityTV.setText(s1);
            	   RunCache.putCacheAndPreferences("city", s1);
            	   // Stopping here and switching the button off ends the request, so later fixes
            	   // do not rewrite the city.
            	   mLocationClient.stop();
            	   locationBtn.setBackgroundResource(R.drawable.btn_switch_off);
            	   Toast.makeText(context, "定位成功", Toast.LENGTH_SHORT).show();
               }
               
            }
    }

}
