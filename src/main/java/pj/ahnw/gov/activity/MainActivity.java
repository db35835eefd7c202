/*
 * Hosts one fragment container and a five-tab bottom bar, and acts as the FragmentListener that
 * fragments call to navigate, toggle the right slide-out menu, change backgrounds and share links
 * to WeChat. Tab taps and login results go through changeFragment, which empties the back stack
 * and then replaces the content. Deeper screens go through skipFragment, which pushes onto the
 * stack. currentFragment mirrors what was last put into the container, and the back key depends on
 * it. The selected tab lives in the static StyleModel.nav_select and in memoryNav and currentNav.
 * A draggable floating ask button snaps to the nearer side edge and stays above the bottom bar.
 */
package pj.ahnw.gov.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.fragment.AddExpertQuestionFM;
import pj.ahnw.gov.activity.fragment.BaseFragment;
import pj.ahnw.gov.activity.fragment.FragmentListener;
import pj.ahnw.gov.activity.fragment.LoginFM;
import pj.ahnw.gov.activity.fragment.MainFM;
import pj.ahnw.gov.activity.fragment.MessageCenterFM;
import pj.ahnw.gov.activity.fragment.MoreFM;
import pj.ahnw.gov.activity.fragment.NewsDetailFM;
import pj.ahnw.gov.activity.fragment.PersonalCenterFM;
import pj.ahnw.gov.activity.fragment.RegistFM;
import pj.ahnw.gov.activity.fragment.SearchFM;
import pj.ahnw.gov.activity.fragment.WarningSignalDetailFM;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.StyleModel;
import pj.ahnw.gov.model.WarningSignalModel;
import pj.ahnw.gov.service.PollingService;
import pj.ahnw.gov.service.PollingUtils;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.BidirSlidingLayout;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener,FragmentListener{  
	/**
	 * Latest home fragment, replaced each time home is opened; the delayed refresh handler and
	 * onResume read it. It is static, so it outlives a rebuilt activity.
	 */
	private static MainFM mainFM;
	private Context context;
	private LinearLayout buttomNav;
	private LinearLayout indexLayout,messageLayout,serachLayout,moreLayout,personLayout;
	private ImageView mainImg,persionImg,messageImg,searchImg,moreImg;
	private FrameLayout mFLContent;
	private BidirSlidingLayout rightMenuLayout;
	private FrameLayout rightConentView;
	/**
	 * Floating ask button, re-looked-up on each initView; public static so other code can reach
	 * it, for example to change its visibility.
	 */
	public static Button addQuestionBtn;
	/**
	 * Bottom bar colour read from attribute index 1 of the theme's ResourceStyle in setTheme and
	 * changeSki, white when unset; initView applies it, so setTheme must run first.
	 */
	private int barColor;
	public  IWXAPI api;

	public FragmentManager fragmentManager;
	private Fragment currentFragment;
	private AlertDialog dialog;
	private TextView dialog_ok,dialog_back; 
	
	/**
	 * Top y of the bottom bar, captured after the first layout pass; it is the lowest edge the
	 * floating button may reach. It stays 0 until that layout happens.
	 */
	private int addQuestionBtn_bottom;
	private View rightView;
	private View masklayerView;
	private LinearLayout mainBoundLayout;
	/**
	 * Screen size in pixels, set in onCreate; width is taken from display metrics, height from the
	 * display's deprecated getHeight.
	 */
	public static int screenWidth,screenHeight;
	/**
	 * Filled only on a fresh start, not on restore from saved state.
	 */
	public static int deviceWidth,deviceHeight;
	private static int statusBarHeight;
	private SharedPreferences mySP;
	private LinearLayout dialogView;
	private LoginFM loginFM;
	
	private String memoryNav="mainFM"; //用来记录当前选项卡
	/**
	 * Tab the user last tapped, even when login intercepted it; memoryNav changes only when the
	 * tab actually opened. Example: tapping messages while logged out sets currentNav to
	 * "messageCenterFM" and leaves memoryNav as it was.
	 */
	private String currentNav="mainFM";
	public static final String APP_ID = "YOUR_WX_APP_ID";
	private int currentBgResid;
	
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	
		// The width read here is overwritten by widthPixels below; the height keeps this value.
		Display display = getWindowManager().getDefaultDisplay();  
		screenWidth= display.getWidth();  
		screenHeight = display.getHeight();
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		context=this;
		// The style id is cached as a string under "style_resid"; a missing or non-numeric entry
		// makes parseInt throw, so the cache must be filled before this activity starts.
		String source = (String) RunCache.getForCache("style_resid");
		int styleId = Integer.parseInt(source);
		// Runs before initView because the overridden setTheme sets barColor, which initView
		// paints onto the bottom bar.
		setTheme(styleId);
		setContentView(R.layout.activity_main);
		initView();
		// The API must be registered here before sendToWX uses it.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);

		fragmentManager = getSupportFragmentManager();		
		//切换风格重建Activity时，之前的fragment已被保存，不再重新添加
		if(null==savedInstanceState || !savedInstanceState.getBoolean("isChangeStyle")){
			FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
			MainFM mainFM=new MainFM();
			fragmentTransaction.add(R.id.content, mainFM);
			fragmentTransaction.commit();
			currentFragment=mainFM;
			MainActivity.mainFM=mainFM;
	
	        // Starts the background polling service by class and action name; isWorked can check
	        // for it later by class name.
	        PollingUtils.startPollingService(context, PollingService.class, "pj.ahnw.gov.service.PollingService");
			Intent intent=getIntent();
			if(null!=intent){
				// A launch carrying a warning signal under "wardmodel" pushes its detail screen
				// over the home fragment, so back returns to home. Both commits are queued in
				// order: add first, then replace.
				WarningSignalModel model = (WarningSignalModel) intent.getSerializableExtra("wardmodel");
				if(null!=model){
					System.out.println(model);
					WarningSignalDetailFM signalDetailFM=new WarningSignalDetailFM();
					Bundle bundle=new Bundle();
					bundle.putSerializable("model", model);
					skipFragment(signalDetailFM, bundle);
				}
				//得到当前的手机分辨率
			    WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
			    DisplayMetrics dm2 = new DisplayMetrics();    
				manager.getDefaultDisplay().getMetrics(dm2);
			    deviceWidth = dm2.widthPixels;
			    deviceHeight = dm2.heightPixels;
			}			
		}
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(null!=intent){
			WarningSignalModel model = (WarningSignalModel) intent.getSerializableExtra("wardmodel");
			if(null!=model){
				System.out.println(model);
				WarningSignalDetailFM signalDetailFM=new WarningSignalDetailFM();
				Bundle bundle=new Bundle();
				bundle.putSerializable("model", model);
				skipFragment(signalDetailFM, bundle);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(null!=mainFM){
			// Waits two seconds off the main thread, then posts message 1 so the home tab bar
			// refresh runs on the handler's thread. Skipped while no home fragment exists.
			new Thread(){				
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				};			
			}.start();
		}
	}
	
	private void initView() {
		mainImg = (ImageView) findViewById(R.id.message_image);
		persionImg = (ImageView) findViewById(R.id.setting_image);
		messageImg = (ImageView) findViewById(R.id.contacts_image);
		searchImg=(ImageView)findViewById(R.id.search_image);
		moreImg=(ImageView)findViewById(R.id.more_image);

		// Inflated once and handed to the exit dialog the first time it is built.
		dialogView=(LinearLayout) getLayoutInflater().inflate(R.layout.dialog_demo, null);
		rightMenuLayout=(BidirSlidingLayout)findViewById(R.id.bidir_sliding_layout);
		mainBoundLayout=(LinearLayout)findViewById(R.id.main_bound_view);
		buttomNav = (LinearLayout) findViewById(R.id.main_buttom_nav);//底部栏
		mFLContent=(FrameLayout) findViewById(R.id.fl_question);
		
		indexLayout = (LinearLayout) findViewById(R.id.main_index_btn);
		messageLayout = (LinearLayout) findViewById(R.id.main_message_btn);
		serachLayout = (LinearLayout) findViewById(R.id.main_search_btn);
		moreLayout = (LinearLayout) findViewById(R.id.main_more_btn);
		personLayout = (LinearLayout) findViewById(R.id.main_person_btn);
		//添加监听事件
		indexLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		serachLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		//改变各个底部导航的背景
		buttomNav.setBackgroundColor(barColor);

		masklayerView=findViewById(R.id.masklayer_view_activity_main);
		masklayerView.setOnClickListener(this);

		// getTop is 0 before layout, so the read waits for the first global layout. The listener
		// removes itself so it runs exactly once.
		ViewTreeObserver vto2 = buttomNav.getViewTreeObserver(); 
	    vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	  		@Override
	  		public void onGlobalLayout(){
	  			buttomNav.getViewTreeObserver().removeGlobalOnLayoutListener(this); 			
	  			addQuestionBtn_bottom=buttomNav.getTop();
	  			System.out.println(addQuestionBtn_bottom);
	  		}
	  	});
	    
		// Restores the highlight from the static nav_select so a rebuilt activity shows the same
		// tab: 1 home, 2 messages, 3 person, 4 search, 5 more. Unlike navSelect, it does not clear
		// the other tabs' backgrounds, and any other value leaves the defaults.
		switch (StyleModel.nav_select) {
			case 1:
				indexLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
				mainImg.setBackgroundResource(R.drawable.main);
				messageImg.setBackgroundResource(R.drawable.foot_icon_message);
				persionImg.setBackgroundResource(R.drawable.foot_icon_person);
				searchImg.setBackgroundResource(R.drawable.foot_icon_search);
				moreImg.setBackgroundResource(R.drawable.foot_icon_more);
				break;
			case 2:messageLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
				mainImg.setBackgroundResource(R.drawable.foot_icon_index);
				messageImg.setBackgroundResource(R.drawable.main_message);
				persionImg.setBackgroundResource(R.drawable.foot_icon_person);
				searchImg.setBackgroundResource(R.drawable.foot_icon_search);
				moreImg.setBackgroundResource(R.drawable.foot_icon_more);
				break;
			case 3:personLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
				mainImg.setBackgroundResource(R.drawable.foot_icon_index);
				messageImg.setBackgroundResource(R.drawable.foot_icon_message);
				searchImg.setBackgroundResource(R.drawable.foot_icon_search);
				moreImg.setBackgroundResource(R.drawable.foot_icon_more);
				persionImg.setBackgroundResource(R.drawable.main_persion);
				break;
			case 4:serachLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
				mainImg.setBackgroundResource(R.drawable.foot_icon_index);
				messageImg.setBackgroundResource(R.drawable.foot_icon_message);
				persionImg.setBackgroundResource(R.drawable.foot_icon_person);
				searchImg.setBackgroundResource(R.drawable.main_search);
				moreImg.setBackgroundResource(R.drawable.foot_icon_more);
				break;
			case 5:moreLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
				mainImg.setBackgroundResource(R.drawable.foot_icon_index);
				messageImg.setBackgroundResource(R.drawable.foot_icon_message);
				persionImg.setBackgroundResource(R.drawable.foot_icon_person);
				searchImg.setBackgroundResource(R.drawable.foot_icon_search);
				moreImg.setBackgroundResource(R.drawable.main_more);
				break;
		}
		rightConentView=(FrameLayout) findViewById(R.id.right_content_view);

		
		//增加一个提问按钮
		addQuestionBtn = (Button) findViewById(R.id.add_question_btn_main);
		
		// A 50dp square placed flush at the right edge, halfway down. Example: width 1080 at
		// density 3 gives 150px, so leftMargin is 930.
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(dip2px(this, 50), dip2px(this, 50));
		layoutParams.leftMargin = screenWidth - dip2px(this, 50);
		layoutParams.topMargin = screenHeight/2;
		addQuestionBtn.setLayoutParams(layoutParams);
		addQuestionBtn.setOnClickListener(this);
		
		// These fields persist across the events of one gesture: down sets them, move updates
		// last, and up compares last with start.
		addQuestionBtn.setOnTouchListener(new View.OnTouchListener() {
			int _xDelta;
			int _yDelta;
			int lastX;
			int lastY;
			int startX;
			int startY;
			int dx=0;
			int dy=0;
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				final int ea = event.getAction();
				switch (ea) {
				// Records the raw finger point as both start and last. The deltas are the finger's
				// offset from the button's current margins, used on release to keep the grab
				// point.
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					startX=lastX;
					startY=lastY;
					FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					_xDelta = lastX - lParams.leftMargin;
					_yDelta = lastY - lParams.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					// Only movement over 20px on either axis counts as a drag. Example: start
					// (500,800), last (510,812) is a tap, which falls through to return false so
					// onClick still fires.
					if(Math.abs(lastX-startX)>20 || Math.abs(lastY-startY)>20){
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
								.getLayoutParams();
						// Compares the button's left x with half the screen to snap it to the
						// nearer side. It then places the top at the finger's y minus the grab
						// offset, clamped between 0 and the bar top minus the button height.
						if (v.getX() > screenWidth / 2) {// 靠近右边
							layoutParams.leftMargin = screenWidth
									- v.getMeasuredWidth();
						} else {
							layoutParams.leftMargin = 0;
						}
						layoutParams.topMargin = lastY - _yDelta;
						// 上边超出边界检查
					if (layoutParams.topMargin < 0) {
						layoutParams.topMargin = 0;
					// 下边超出边界检查
					} else if (layoutParams.topMargin > addQuestionBtn_bottom
							- v.getMeasuredHeight()) {
						layoutParams.topMargin = addQuestionBtn_bottom
								- v.getMeasuredHeight();
					}
				
				layoutParams.rightMargin = -250;
				layoutParams.bottomMargin = -250;
				// 执行布局
				v.setLayoutParams(layoutParams);
				// Consuming the release of a drag keeps it from also counting as a click.
				return true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// Each move applies the delta since the previous event to the current bounds
					// and clamps them to the screen. Example: bar top 1700, button height 150,
					// computed bottom 1750 means the button is laid out from 1550 to 1700.
					dx = (int) event.getRawX()- lastX;
					dy = (int) event.getRawY()- lastY;
					int l = v.getLeft() + dx;
					int b = v.getBottom() + dy;
					int r = v.getRight() + dx;
					int t = v.getTop() + dy;
					//以下四个if的作用是：如果把图片拖到边缘区域则图片不会跑到指定边缘区域外
					if ( l< 0 ) {
						l = 0;
						r = l + v.getWidth();
					}

					if ( t < 0 ) {
						t = 0;
						b = t + v.getHeight();
					}

					if ( r > screenWidth ) {
						r = screenWidth;
						l = r - v.getWidth();
					}  

					if ( b > screenHeight) {	
						b = screenHeight;
						t = b - v.getHeight();
					}
					
					
					//判断小图标拖动时的移动边界
					if(b>=addQuestionBtn_bottom){
						v.layout(l, addQuestionBtn_bottom - v.getMeasuredHeight(), r, addQuestionBtn_bottom);
					}else{
						v.layout(l, t, r, b);
					}
					
					Log.i("MainActivity", l + " " + t + " " + r + " " + b);
					// Updating last makes the next delta incremental, and gives the release its
					// end position.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					// 重绘布局
					v.postInvalidate();
					return true;
				}
				// Reached by down, cancel, pointer events and tap-length releases. Returning false
				// lets the button's own handling, including click detection, proceed.
				mFLContent.invalidate();
				return false;
			}


		});
		// The "haveSuspension" setting in the "ahnw" preferences shows the floating button unless
		// it has been set to false.
		mySP = context.getSharedPreferences("ahnw", MODE_APPEND);
		boolean haveSuspension = mySP.getBoolean("haveSuspension", true);
		if(haveSuspension){
			addQuestionBtn.setVisibility(View.VISIBLE);
		}else{
			addQuestionBtn.setVisibility(View.GONE);
		}

	}
	/**
	 * Converts dp to pixels as dp times density plus 0.5, truncated to round to nearest. Example:
	 * 50dp at density 2.75 gives 137.5 + 0.5, so 138.
	 */
	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	
	/**
	 * Animates translationX from the view's current x to its own width when leftOrRight is true,
	 * otherwise to the screen width, over one second. Y is animated from y to y, so it stays put.
	 */
	private void animToBorder( final View view ,boolean leftOrRight) {
		ObjectAnimator animX,animY;
		float x=view.getX();
		float y=view.getY();
		int width=view.getWidth();

		if(leftOrRight){
		    animX = ObjectAnimator.ofFloat(view, "translationX", x,0+width);
		}else{
			animX = ObjectAnimator.ofFloat(view, "translationX", x,screenWidth);
		}
		animY = ObjectAnimator.ofFloat(view, "translationY",y, y);
	    AnimatorSet animSetXY = new AnimatorSet();
	    animSetXY.playTogether(animX, animY);
	    animSetXY.setDuration(1000);
	    animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
	    animSetXY.start();
	}
	
	/**
	 * Created during construction, so it runs messages on the main thread. It checks getView
	 * because the home fragment may have lost its view during the two-second wait.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//刷新首页导航
			if(null!=mainFM&&null!=mainFM.getView()){
				mainFM.refushNav();
			}	
		}
	};

	/**
	 * Lets fragments return the bar to the home highlight; navSelect codes are one less than
	 * nav_select values.
	 */
	public void changeNav(){
		StyleModel.nav_select=1;
		navSelect("0");
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.main_index_btn) {
			// Home always gets a fresh fragment through changeFragment, which drops every pushed
			// screen.
			MainFM mainFM=new MainFM();
			changeFragment(mainFM, null);
			MainActivity.mainFM=mainFM;
			StyleModel.nav_select=1;
			navSelect("0");
			memoryNav="mainFM";
			currentNav="mainFM";
		} else if (id == R.id.main_person_btn) {
			currentNav="personalCenterFM";
			//首先清除fragementManager栈中除了加载的第一个fragement之外的所有fragement
			int size=fragmentManager.getBackStackEntryCount();
			if(size>=1){
				for (int i = 0; i < size; i++) {
					fragmentManager.popBackStack();
				}
			}
			navSelect("2");
			// Without a logged-in user the tab is highlighted, but nav_select and memoryNav stay
			// unchanged. A login screen is pushed with "fragementName" naming the wanted tab, and
			// its callback goes to onFragementBeBack.
			if(null==AhnwApplication.loginUser){
				Toast.makeText(context, "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
				loginFM=new LoginFM();
				if(null!=loginFM){
					loginFM.setOnBaseFragementBeBackListener(new LoginFM.OnBaseFragementBeBackListener(){
						@Override
						public void onBaseFragementBeBack(boolean isClickBackBtn,String whatNavClick) {
							onFragementBeBack(isClickBackBtn, whatNavClick);
						}	
					});
				}
			    Bundle bundle = new Bundle();
				bundle.putString("fragementName", "personalCenterFM");
				if(fragmentManager !=null) {
					skipFragment(loginFM,bundle);
				}
			}else{
				PersonalCenterFM personalCenterFM=new PersonalCenterFM();
				changeFragment(personalCenterFM, null);
				StyleModel.nav_select=3;
				memoryNav="personalCenterFM";
			}
		} else if (id == R.id.main_message_btn) {
			// Same flow as the person tab, with messages as the wanted tab.
			currentNav="messageCenterFM";
			//首先清除fragementManager栈中除了加载的第一个fragement之外的所有fragement
			int size=fragmentManager.getBackStackEntryCount();
			if(size>=1){
				for (int i = 0; i < size; i++) {
					fragmentManager.popBackStack();
				}
			}
			navSelect("1");
			if(null==AhnwApplication.loginUser){
				Toast.makeText(context, "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
				loginFM=new LoginFM();
				if(null!=loginFM){
					loginFM.setOnBaseFragementBeBackListener(new LoginFM.OnBaseFragementBeBackListener(){
						@Override
						public void onBaseFragementBeBack(boolean isClickBackBtn,String whatNavClick) {
							onFragementBeBack(isClickBackBtn, whatNavClick);
						}	
					});
				}
			    Bundle bundle = new Bundle();
				bundle.putString("fragementName", "messageCenterFM");
				if(fragmentManager !=null) {
					skipFragment(loginFM,bundle);
				}
			}else{
				MessageCenterFM messageCenterFM=new MessageCenterFM();
				changeFragment(messageCenterFM, null);
				StyleModel.nav_select=2;
				memoryNav="messageCenterFM";
			}
		}else if (id == R.id.main_more_btn) {
			currentNav="moreFM";
			// More and search need no login and go straight through changeFragment.
			MoreFM moreFM=new MoreFM();
			changeFragment(moreFM, null);
			StyleModel.nav_select=5;
			navSelect("4");
			memoryNav="moreFM";
		}else if(id==R.id.main_search_btn){
			currentNav="searchFM";
			SearchFM searchFM=new SearchFM();
			changeFragment(searchFM, null);
			StyleModel.nav_select=4;
			navSelect("3");
			memoryNav="searchFM";			
		}else if(id==R.id.add_question_btn_main){
			
			// Runs when the stack is non-empty, except for a login screen alone on a one-entry
			// stack or a register screen on a two-entry stack. It pops a top login screen (one
			// pop) or login plus register (two pops). If still logged out, it pushes a bare login
			// screen with no callback or bundle and stops.
			if(!(fragmentManager.getBackStackEntryCount()==1&&currentFragment instanceof LoginFM) && !(fragmentManager.getBackStackEntryCount()==2&&currentFragment instanceof RegistFM) && fragmentManager.getBackStackEntryCount()!=0){
				if(currentFragment instanceof LoginFM){
					fragmentManager.popBackStack();
				}else if(currentFragment instanceof RegistFM){
					for(int i=0;i<2;i++){
	                    fragmentManager.popBackStack();
					}
				}
				if(null==AhnwApplication.loginUser){
					loginFM=new LoginFM();
					skipFragment(loginFM, null);
					Toast.makeText(context, "请先登录后使用该功能", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Logged out: clears the stack and pushes login tagged "addExpertQuestionFM", so a
			// successful login opens the question form in onFragementBeBack.
			if(null==AhnwApplication.loginUser){
				//首先清除fragementManager栈中除了加载的第一个fragement之外的所有fragement
				int size=fragmentManager.getBackStackEntryCount();
				if(size>=1){
					for (int i = 0; i < size; i++) {
						fragmentManager.popBackStack();
					}
				}
				Toast.makeText(context, "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
				loginFM=new LoginFM();
				Bundle bundle = new Bundle();
				bundle.putString("fragementName", "addExpertQuestionFM");
				if(null!=loginFM){
					loginFM.setOnBaseFragementBeBackListener(new LoginFM.OnBaseFragementBeBackListener(){
						@Override
						public void onBaseFragementBeBack(boolean isClickBackBtn,String whatNavClick) {
							onFragementBeBack(isClickBackBtn, whatNavClick);
						}	
					});
				}
				skipFragment(loginFM,bundle);
			}else{
				// The question form is only opened in portrait; a landscape screen is forced back
				// first.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){	
		    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
		    	}
				
				
				AddExpertQuestionFM fm=new AddExpertQuestionFM();
				skipFragment(fm,null);
			}
    	}else if(id==R.id.masklayer_view_activity_main){
			// Tapping the dim mask closes or opens the right menu through the same toggle
			// fragments use.
			changeRightViewState();
		}
	}
	
	@Override
	public void setTheme(int resid) {
		super.setTheme(resid);
		context=this;
		System.out.println(context);
		System.out.println(R.styleable.ResourceStyle);
		TypedArray typedArray=context.obtainStyledAttributes(resid,R.styleable.ResourceStyle);
		System.out.println(typedArray);
		// Index 1 is the second attribute of the ResourceStyle styleable, in generated order;
		// white when the style does not set it. The array must be recycled after reading.
		barColor=typedArray.getColor(1, Color.WHITE);
		typedArray.recycle();
		setContentView(R.layout.activity_main);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean result=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {	
			// Back is handled in priority order: the login screen takes it alone (it leaves itself), else
			// close the news popup, leave landscape, close the right menu, pop one fragment, and only
			// on an empty stack ask whether to exit.
			masklayerView.setVisibility(View.GONE);;
			if(currentFragment instanceof LoginFM ){
				LoginFM fm=(LoginFM)currentFragment;
				// The login fragment receives the key itself and decides the returned result.
				result=fm.onKeyDown(keyCode, event);
				break;
			}
			if(null!=NewsDetailFM.popupWindow && NewsDetailFM.popupWindow.isShowing()){
				NewsDetailFM.popupWindow.dismiss();
				result=true;
				break;
			}
			
			if((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ){	
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
	    		result = true;
	    		break;
	    	}
			if (rightMenuLayout.isRightLayoutVisible()) {
				rightMenuLayout.scrollToContentFromRightMenu();
				result = true;
				break;
			}
			if (fragmentManager == null) {
				result = true;
				break;
			}
			if (fragmentManager.getBackStackEntryCount() > 0) {
				// The immediate pop makes findFragmentById return the fragment now visible, so
				// currentFragment stays correct for the next back press.
				fragmentManager.popBackStackImmediate();
				currentFragment = fragmentManager.findFragmentById(R.id.content);
				result=true;
				break;
			} else {
				// Built once with cancel disabled and reused afterwards. After show, its content
				// is re-inflated from dialog_demo, so the buttons are found and rebound in the
				// dialog's window on every show.
				if (dialog == null) {
					dialog = new AlertDialog.Builder(this).setCancelable(false).create();
					dialog.setView(dialogView);
				}

				dialog.show();
				Window window = dialog.getWindow();
		
				dialog.setContentView(R.layout.dialog_demo);
				LinearLayout ok_btn_layout = (LinearLayout) window.findViewById(R.id.ok_btn_layout);

				ok_btn_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 确定
						StyleModel.nav_select=1;
						finish();
					}
				});
				LinearLayout cancle_btn_layout = (LinearLayout) window.findViewById(R.id.cancle_btn_layout);
				cancle_btn_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 取消
						dialog.dismiss();
					}
				});
				result = true;
				break;
			}
		}
		default:
			// Each back branch ends with break, so only other keys reach the default handling.
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void changeFragment(BaseFragment fragment, Bundle bundle) {
		int count = fragmentManager.getBackStackEntryCount();
		for(int i=0;i<count;i++){
			fragmentManager.popBackStackImmediate();
		}					
		System.gc();
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content, fragment);
		fragment.setArguments(bundle);
		fragmentTransaction.commit();
        currentFragment=fragment;
	}

	@SuppressLint("NewApi")
	@Override
	public void skipFragment(BaseFragment fragment, Bundle bundle) {
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		fragmentTransaction.replace(R.id.content, fragment);
		fragmentTransaction.addToBackStack(null);
		fragment.setArguments(bundle);
		fragmentTransaction.commit();
		currentFragment=fragment;
	}
	
	
	
	@SuppressLint("NewApi")
	@Override
	public void skipFragmentAndKillCurrentFM(BaseFragment fragment, Bundle bundle) {
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		}
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		fragmentTransaction.replace(R.id.content, fragment);
		fragmentTransaction.addToBackStack(null);
		fragment.setArguments(bundle);
		fragmentTransaction.commit();
		currentFragment=fragment;
	}
	
	//收起输入法，返回上一级
	public void back() { 
		// The decor view's window token is needed to hide the soft keyboard; when there is no
		// decor view yet, the keyboard step is skipped.
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		if (fragmentManager != null) {
			// Pops one screen right away and re-reads the visible fragment; it also hides the mask
			// and drops the login reference.
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStackImmediate();
				currentFragment = fragmentManager.findFragmentById(R.id.content);
			}
			masklayerView.setVisibility(View.GONE);
			loginFM=null;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written on every save, so onCreate treats any restore as a style rebuild and does not
		// add a second home fragment.
		outState.putBoolean("isChangeStyle",true);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void showTypeController(BaseRightTypeController typeController) {
		if(typeController != null){
			rightView = typeController.getView();
			if(rightView != null) {
				rightConentView.removeAllViews();
				rightConentView.addView(rightView);
				if (rightMenuLayout.isRightLayoutVisible()) {
					masklayerView.setVisibility(View.GONE);;
					rightMenuLayout.scrollToContentFromRightMenu();
				} else {
					masklayerView.setVisibility(View.VISIBLE);;
					rightMenuLayout.initShowRightState();
					rightMenuLayout.scrollToRightMenu();
				}
			} 

		}
	}
	@Override
	public void changeRightViewState() {
		if (rightMenuLayout.isRightLayoutVisible()) {
			rightMenuLayout.scrollToContentFromRightMenu();
			masklayerView.setVisibility(View.GONE);
		} else {
			masklayerView.setVisibility(View.VISIBLE);
			rightMenuLayout.initShowRightState();
			rightMenuLayout.scrollToRightMenu();
		}
	}

	@Override
	public void changeBg(int bgResid) {
		// Sets the background of the fragment container itself, so it persists across fragment
		// swaps.
		findViewById(R.id.content).setBackgroundResource(bgResid);
	}
	
	@Override
	public void hidButtomNav() {
		// Hides the bar and the floating button and paints the outer layout black behind the
		// content.
		buttomNav.setVisibility(View.GONE);
		mainBoundLayout.setBackgroundColor(Color.BLACK);
		addQuestionBtn.setVisibility(View.GONE);
	}
	@Override
	public void changeBottomNav() {
		StyleModel.nav_select=1;
		indexLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
		personLayout.setBackgroundResource(R.color.bar_bg_transparent);
		messageLayout.setBackgroundResource(R.color.bar_bg_transparent);
		moreLayout.setBackgroundResource(R.color.bar_bg_transparent);
		serachLayout.setBackgroundResource(R.color.bar_bg_transparent);
	}
	public boolean isWorked() { 
		// Checks at most 30 running services for the polling service's class name; true on the
		// first match.
		ActivityManager myManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30); 
		for(int i = 0 ; i<runningService.size();i++){ 
		    if(runningService.get(i).service.getClassName().toString().equals("pj.ahnw.gov.service.PollingService")){ 
		            return true; 
		        } 
		} 
		return false; 
	} 

	@Override
	public void sendToWX(NewsModel model, boolean isWX) {
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = model.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "爱农云服务";
        msg.description = model.title;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if(isWX){
        	req.scene = SendMessageToWX.Req.WXSceneSession;//判断微信还是微信朋友圈
        }else{
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;//判断微信还是微信朋友圈
        }
        api.sendReq(req);
	}
	/**
	 * Codes "0" to "4" select home, messages, person, search and more. The chosen tab gets the
	 * style's highlight background and its selected icon; the rest go transparent with default
	 * icons. Any other string changes nothing, and nav_select is not touched.
	 */
	private void navSelect(String style){
		if(style.equals("0")){
			indexLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
			personLayout.setBackgroundResource(R.color.bar_bg_transparent);
			messageLayout.setBackgroundResource(R.color.bar_bg_transparent);
			moreLayout.setBackgroundResource(R.color.bar_bg_transparent);
			serachLayout.setBackgroundResource(R.color.bar_bg_transparent);
			mainImg.setBackgroundResource(R.drawable.main);
			messageImg.setBackgroundResource(R.drawable.foot_icon_message);
			persionImg.setBackgroundResource(R.drawable.foot_icon_person);
			searchImg.setBackgroundResource(R.drawable.foot_icon_search);
			moreImg.setBackgroundResource(R.drawable.foot_icon_more);
		}else if(style.equals("1")){
			messageLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
			personLayout.setBackgroundResource(R.color.bar_bg_transparent);
			indexLayout.setBackgroundResource(R.color.bar_bg_transparent);
			moreLayout.setBackgroundResource(R.color.bar_bg_transparent);
			serachLayout.setBackgroundResource(R.color.bar_bg_transparent);
			mainImg.setBackgroundResource(R.drawable.foot_icon_index);
			messageImg.setBackgroundResource(R.drawable.main_message);
			persionImg.setBackgroundResource(R.drawable.foot_icon_person);
			searchImg.setBackgroundResource(R.drawable.foot_icon_search);
			moreImg.setBackgroundResource(R.drawable.foot_icon_more);
		}else if(style.equals("2")){
			personLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
			indexLayout.setBackgroundResource(R.color.bar_bg_transparent);
			messageLayout.setBackgroundResource(R.color.bar_bg_transparent);
			moreLayout.setBackgroundResource(R.color.bar_bg_transparent);
			serachLayout.setBackgroundResource(R.color.bar_bg_transparent);
			mainImg.setBackgroundResource(R.drawable.foot_icon_index);
			messageImg.setBackgroundResource(R.drawable.foot_icon_message);
			searchImg.setBackgroundResource(R.drawable.foot_icon_search);
			moreImg.setBackgroundResource(R.drawable.foot_icon_more);
			persionImg.setBackgroundResource(R.drawable.main_persion);
		}else if(style.equals("3")){
			serachLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
			personLayout.setBackgroundResource(R.color.bar_bg_transparent);
			messageLayout.setBackgroundResource(R.color.bar_bg_transparent);
			moreLayout.setBackgroundResource(R.color.bar_bg_transparent);
			indexLayout.setBackgroundResource(R.color.bar_bg_transparent);
			mainImg.setBackgroundResource(R.drawable.foot_icon_index);
			messageImg.setBackgroundResource(R.drawable.foot_icon_message);
			persionImg.setBackgroundResource(R.drawable.foot_icon_person);
			searchImg.setBackgroundResource(R.drawable.main_search);
			moreImg.setBackgroundResource(R.drawable.foot_icon_more);
		}else if(style.equals("4")){
			moreLayout.setBackgroundResource(AhnwApplication.styleModel.nav_bg_highlight_restid);
			personLayout.setBackgroundResource(R.color.bar_bg_transparent);
			messageLayout.setBackgroundResource(R.color.bar_bg_transparent);
			indexLayout.setBackgroundResource(R.color.bar_bg_transparent);
			serachLayout.setBackgroundResource(R.color.bar_bg_transparent);
			mainImg.setBackgroundResource(R.drawable.foot_icon_index);
			messageImg.setBackgroundResource(R.drawable.foot_icon_message);
			persionImg.setBackgroundResource(R.drawable.foot_icon_person);
			searchImg.setBackgroundResource(R.drawable.foot_icon_search);
			moreImg.setBackgroundResource(R.drawable.main_more);
		}
	}
	private void onFragementBeBack(boolean isClickBackBtn,String whatNavClick){
		// A back press from login always returns to home. The tab is re-highlighted only when the
		// remembered tab was home, search or more. After a login, the question form when the ask
		// button asked for it, else the tab from currentNav is opened instead.
		if(isClickBackBtn){
			// Search and more also re-highlight home here, since the user is sent to home.
			if(memoryNav.equals("mainFM")){
				navSelect("0");
			}else if(memoryNav.equals("searchFM")){
				navSelect("0");
			}else if(memoryNav.equals("moreFM")){
				navSelect("0");
			}
			MainFM mainFM=new MainFM();
			changeFragment(mainFM, null);
			MainActivity.mainFM=mainFM;
			StyleModel.nav_select=1;
			memoryNav="mainFM";
		}else if(!isClickBackBtn&&whatNavClick.equals("addExpertQuestionFM")){
			changeFragment(new AddExpertQuestionFM(), null);
		}else if(!isClickBackBtn&&currentNav.equals("messageCenterFM")){
			MessageCenterFM messageCenterFM=new MessageCenterFM();
			changeFragment(messageCenterFM, null);
			StyleModel.nav_select=2;
		}else if(!isClickBackBtn&&currentNav.equals("personalCenterFM")){
			PersonalCenterFM personalCenterFM=new PersonalCenterFM();
			changeFragment(personalCenterFM, null);
			StyleModel.nav_select=3;
		}else if(!isClickBackBtn&&currentNav.equals("mainFM")){
			MainFM mainFM=new MainFM();
			changeFragment(mainFM, null);
			MainActivity.mainFM=mainFM;
			StyleModel.nav_select=1;
		}else if(!isClickBackBtn&&currentNav.equals("moreFM")){
			MoreFM moreFM=new MoreFM();
			changeFragment(moreFM, null);
			StyleModel.nav_select=5;
		}else if(!isClickBackBtn&&currentNav.equals("searchFM")){
			SearchFM searchFM=new SearchFM();
			changeFragment(searchFM, null);
			StyleModel.nav_select=4;
		}
		// Dropping the reference lets the next protected tap build a new login screen with its own
		// callback.
		loginFM=null;
	}
	/**
	 * Re-reads the cached style id and repaints the bar colour the same way setTheme does. It then
	 * highlights the more tab without changing nav_select. Like onCreate, it needs a numeric
	 * "style_resid" entry.
	 */
	public void changeSki(){
		String styleidSD = (String) RunCache.getForCache("style_resid");
		int styleId = Integer.parseInt(styleidSD);
		TypedArray typedArray=context.obtainStyledAttributes(styleId,R.styleable.ResourceStyle);
		System.out.println(typedArray);
		barColor=typedArray.getColor(1, Color.WHITE);
		typedArray.recycle();
		buttomNav.setBackgroundColor(barColor);
		navSelect("4");
	}
}
