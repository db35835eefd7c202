/*
 * Decides at startup between an introduction pager and an advertisement splash, using the
 * "isSecondStart" preference. On the first launch it builds pager pages from either bundled
 * drawables or cached launcher images, adds a last page whose button opens MainActivity, and keeps
 * a dot indicator in step with the current page. On later launches it shows the cached ad image,
 * opens MainActivity after a stored number of seconds, and sends a request whose reply is parsed
 * as an advertisement. If that advertisement's id differs from the stored one, its image is
 * downloaded and its id, display time and URL are saved for the next launch. onDestroy cancels the
 * pending jump and recycles the bitmaps held in the array.
 */
package pj.ahnw.gov.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.database.LaucherImgDBService;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.AdvertisementModel;
import pj.ahnw.gov.model.LaucherImageModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.widget.BottomPointView;
import pj.ahnw.gov.widget.ViewPagerAdapter;

public class LauncherActivity extends Activity implements ViewPager.OnPageChangeListener,
                RequestListener {

        /**
         * Bundled introduction images, used when the stored version code is "0".
         */
        private static final int[] pics = { R.drawable.launcher_1,
                        R.drawable.launcher_2 };

        private ViewPager viewPager;
        private ViewPagerAdapter vpAdapter;
        private ArrayList<View> views;
        private Context context;

        private ImageView adImageView;
        
        private BottomPointView pointsView;
        private int currentIndex;
        /** 请求控制类 */
        protected RequestHandler requestHandler;
        private AdvertisementModel model;

        private String userName;
        private String password;
        
        Bitmap bmp = null;

        private Handler handler;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.launch);

                this.context = this;

                String isSecondStart = PreferencesUtil.getStringByKey(context, "isSecondStart");
                pointsView = (BottomPointView) findViewById(R.id.point_view_bottom);
                
                // A missing or "no" flag counts as a first launch, and the flag is set to "yes"
                // right away, so the introduction appears only once.
                if(isSecondStart == null || "no".equals(isSecondStart)) {
                	// 第一次启动
                	initIntroductionView();
                	// 修改配置文件
        			PreferencesUtil.putStringContent("isSecondStart", "yes");
                } else {
                	// 第n次启动
                	initAdView();
                }
        }
        
        private void initAdView() {
        	
        	// Registering this activity as listener routes the reply to onRequestSuccess or
        	// onRequestError.
        	requestHandler = new RequestHandler();
        	requestHandler.listener = this;

        	adImageView = (ImageView) findViewById(R.id.ad_imageview);

        	try {
        		String imgUrl = PreferencesUtil.getStringByKey(context, PreferencesUtil.ADS_URL);
        		// With a stored URL, the cached bitmap is used when present and not recycled;
        		// otherwise the image is downloaded into the view. An empty URL leaves the view
        		// without an image.
        		if (!imgUrl.equals("")) {
        			Bitmap bitmap = ImageUtil.getOriginalBitmapFormCache(imgUrl, new ImgOption());
        			if (bitmap == null || bitmap.isRecycled()) {
        				ImageUtil.downloadBitmapByOptions(imgUrl, adImageView, new ImgOption(),new ImgLoadListener() {
        					@Override
        					public void onDownLoadError(BitmapResponse bitmapResponse) {
        						((ImageView) bitmapResponse.view).setImageBitmap(bitmapResponse.bitmap);
        					}
        					@Override
        					public void afterDownLoad(BitmapResponse bitmapResponse) {}
        				});
        			} else {
        				adImageView.setImageBitmap(bitmap);
        				adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        			}
        		}
        	} catch (Exception e) {
        		
        	}
        	
        	// Display time defaults to 2 seconds, and a missing or unparsable "ad_time" keeps that
        	// default; a stored "5" gives a 5000 ms delay.
        	int time = 2;
        	try {
        		time = Integer.parseInt(PreferencesUtil.getStringByKey(context, "ad_time"));
        	} catch (Exception e) {
        		
        	}
        	
        	// The ad view is shown whether or not an image was set.
        	adImageView.setVisibility(View.VISIBLE);

        	handler = new Handler();
        	// The delayed jump to the main screen is cancelled in onDestroy, so leaving earlier
        	// does not start it.
        	handler.postDelayed(new Runnable() {

        		@Override
        		public void run() {
        			Intent intent = new Intent(context, MainActivity.class);
        			startActivity(intent);
        			LauncherActivity.this.finish();
        		}
        	}, time * 1000);

        	// The request sends the method name "getNavigation" with empty data parameters. The
        	// reply is handled in onRequestSuccess as an advertisement, so a new ad takes effect
        	// on a later launch.
        	Map<String, String> dataParams = new HashMap<String, String>();
        	Map<String, String> params = HttpUtil.combParams("getNavigation",
        			dataParams);
		
        	requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
        			RequestTag.getNavigation);
		
        }
        
        private void initIntroductionView() {
        	// 初始化页面
    		views = new ArrayList<View>();
    		viewPager = (ViewPager) findViewById(R.id.viewpager);
    		// 初始化adapter
    		vpAdapter = new ViewPagerAdapter(views);

    		initData();
        }
        
        private Bitmap[] bitmaps = null;

        private void initData() {
        	LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
        	
        	// Each drawable is decoded from its raw stream, and the stream is closed. Every bitmap
        	// is kept in the array so onDestroy can recycle it.
        	if(PreferencesUtil.getStringByKey(context, "version_code").equals("0")){//版本号为0，表示未更新。读取预加载图片

		                bitmaps = new Bitmap[pics.length];
		                for (int i = 0; i < pics.length; i++) {
		                        ImageView iv = new ImageView(this);
		                        iv.setLayoutParams(mParams);
		                        InputStream in = getResources().openRawResource(pics[i]);
		
		                        bitmaps[i] = BitmapFactory.decodeStream(in);
		                        try {
		                                in.close();
		                        } catch (IOException e) {
		                                e.printStackTrace();
		                        }
		                        iv.setImageBitmap(bitmaps[i]);
		                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		                        views.add(iv);
		                }
        	}else{//读取缓存数据
        		LaucherImgDBService laucherImgDBService = new LaucherImgDBService();
        		List<LaucherImageModel> LaucherImageModelTemp=new ArrayList<LaucherImageModel>();
        		LaucherImageModelTemp.addAll(laucherImgDBService.getAllLaucherImageModels());
        		// Only images already in the cache become pages. The array has one more slot than
        		// there are models and is indexed by model position, so entries that are not
        		// cached leave null slots; with three models and the second not cached, slots 0
        		// and 2 are filled and two image pages are added.
        		for (int i = 0; i < LaucherImageModelTemp.size(); i++) {
        			//判断缓存中是否有图片
            		Bitmap bitmap = ImageUtil.getOriginalBitmapFormCache(LaucherImageModelTemp.get(i).imageurl,new ImgOption());
        			if (bitmap != null && !bitmap.isRecycled()) {
        				if (bitmaps == null) {
        					bitmaps = new Bitmap[LaucherImageModelTemp.size()+1];
        				}
        				bitmaps[i] = bitmap;
        				ImageView iv = new ImageView(this);
                        iv.setLayoutParams(mParams);
                        iv.setImageBitmap(bitmaps[i]);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        views.add(iv);
        			}
        		}
        		
        	}
        	// The inflated last page always follows the image pages, and its button opens
        	// MainActivity and closes this screen.
        	ViewGroup lastView = (ViewGroup) LayoutInflater.from(context).inflate(
                            R.layout.launch_last, null);
        	Button goMainBtn = (Button) lastView.findViewById(R.id.goMainBtn);
        	goMainBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                        Intent intent = new Intent(LauncherActivity.this,
                                        MainActivity.class);
                        startActivity(intent);
                        finish();
                }
			});
			views.add(lastView);

                viewPager.setAdapter(vpAdapter);
                // 绑定回调
                viewPager.setOnPageChangeListener(this);
                
                // The dot count includes the last page, so two bundled images give three dots.
                pointsView.setPointCount(views.size());
            	pointsView.setSelectedIndex(0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        
        @Override
        protected void onDestroy() {
                if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                }
                // Null slots, from images that were not cached, are skipped.
                if(bitmaps!=null){
                for (int i = 0; i < bitmaps.length; i++) {
                        if(bitmaps[i]!=null){
                               bitmaps[i].recycle(); 
                        }
                }
                }
                super.onDestroy();
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the dot indicator on the page the pager has moved to.
            pointsView.setSelectedIndex(position);
        }

        /**
         * 设置当前的引导屏
         */
        private void setCurView(int position) {
                if (position < 0 || position > pics.length) {
                        return;
                }

                viewPager.setCurrentItem(position);
        }

        @Override
        public void onRequestSuccess(ResponseOwn result) {
                // The image is fetched only when the reply's id is non-empty and differs from the
                // stored "ad_id", with memory caching off. The id, time and URL are stored so the
                // next launch reads them through "ad_id", "ad_time" and ADS_URL.
                model = AdvertisementModel.initWithMap(result.data);
                if (model != null) {
                        String imgId = PreferencesUtil.getStringByKey(context, "ad_id");
                        if (model.id != null && !model.id.equals("") && !model.id.equals(imgId)) {
                                ImageUtil.downloadBitmapByOptions(model.imageURl, adImageView,
                                                new ImgOption().setMemoryCache(false), new ImgLoadListener() {
    								@Override
    								public void onDownLoadError(BitmapResponse bitmapResponse) {
    								}

    								@Override
    								public void afterDownLoad(BitmapResponse bitmapResponse) {
    								}
    							});
    					PreferencesUtil.putStringContent("ad_id", model.id);
    					PreferencesUtil.putStringContent("ad_time", model.time);
    					PreferencesUtil.putStringContent(PreferencesUtil.ADS_URL, model.imageURl);
                        }
                }
        }

        /**
         * A failed request changes nothing; the timed jump to the main screen still happens.
         */
        @Override
        public void onRequestError(ResponseOwn result) {
        }
}
