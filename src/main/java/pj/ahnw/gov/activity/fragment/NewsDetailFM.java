/*
 * Shows one news article inside a fragment. It reads a serialized NewsModel from the fragment
 * arguments and builds the views once. It then renders the article body at once, or, when the body
 * is blank, requests the full article over HTTP and renders it in onRequestSuccess. Rendering
 * records a browse-history row, sets the logged-in user's collect state on a header button, adds
 * the lead image, and loads the body HTML into a WebView that a script call resizes after loading.
 * The header buttons go back, toggle the collect row, open a share popup or go to the payment
 * page. The click handlers act on whatever newsModel, collected and collectModel were last
 * assigned.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.adapter.NewsDetailAdapter;
import pj.ahnw.gov.database.BrowseHistoryDBService;
import pj.ahnw.gov.database.CollectDBService;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.CollectModel;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.share.QQShareActivity;
import pj.ahnw.gov.share.QZoneShareActivity;
import pj.ahnw.gov.util.DensityUtil;
import pj.ahnw.gov.util.HtmlUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.StringUtil;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * Uses the inherited context, listener and requestHandler members: listener for fragment
 * navigation and WeChat sending, requestHandler for HTTP calls whose replies come back through
 * onRequestSuccess and onRequestError.
 */
public class NewsDetailFM extends BaseFragment implements View.OnClickListener {
	private View contentView;
	private TextView timeTV;
	private TextView titleTV;
	private Button back_btn, other_btn, other1_btn;
	private LinearLayout subscribeLV;
	private WebView contentWV;
	private Button subscribeBtn;
	private ListView moreLV;
	private LinearLayout svLV;
	private ScrollView sv;
	private NewsDetailAdapter adapter;
	private LinearLayout imageViewLayout;
	private LinearLayout detailinfoLL;
	private RelativeLayout u_like_rl;
	private TextView title_tv;

	// 收藏的数据库服务类
	private static CollectDBService dbService = null;
	// 保存浏览历史的数据库服务类
	private static BrowseHistoryDBService historyDBService = null;
	// 判断是否已经收藏
	private boolean collected = false;
	// 收藏的model
	private CollectModel collectModel = null;
	// 历史的model
	private CollectModel historyModel = null;
	// 新闻
	private NewsModel newsModel = null;
	private String model = "";
	// 新闻列表
	List<NewsModel> models;

	// ============================================================分享需要================================================================
	// 微信分享
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public IWXAPI api;
	// 分享
	private Button qq_space, copymessage, weixin, friends_circle, sina_weibo, qq_friends, cancle;
	private LayoutInflater inflater;
	private View popView;
	/**
	 * Static, so one field is shared by every instance of this fragment; onDestroy clears it only
	 * when it still holds this instance's popView, so another instance's popup is left in place.
	 */
	public static PopupWindow popupWindow;
	// 复制内容
	private ClipboardManager mClipboard = null;

	// =====================================================================================================================================

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the view was already built, it is only detached from its old parent and returned
		// again, because a View that still has a parent cannot be added to a new one; the article
		// is not reloaded.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.fm_news_detail, null);
			Bundle bundle = this.getArguments();
			// Without arguments or a newsmodel entry, the bare layout is returned and initView
			// never runs, so the view fields stay null; contentView is still kept, so later calls
			// only reattach it.
			if (bundle == null) {
				return contentView;
			}
			newsModel = null;
			newsModel = (NewsModel) bundle.getSerializable("newsmodel");
			if (newsModel == null) {
				return contentView;
			}
			// initView must come first because afterChangeModel writes into titleTV, timeTV and
			// the WebView that initView creates.
			initView(contentView);
			afterChangeModel();
		}
		return contentView;
	}

	private void afterChangeModel() {
		// A null or whitespace-only body makes the fragment request the article with
		// getSingleNews, keyed by id and typeid, and show a wait dialog; the reply arrives in
		// onRequestSuccess or onRequestError, and both close the dialog.
		if (newsModel.content == null || "".equals(newsModel.content.trim())) {
			Map<String, String> dataParams = new HashMap<String, String>();
			dataParams.put("id", newsModel.id);
			dataParams.put("typeid", newsModel.typeId);
			Map<String, String> params = HttpUtil.combParams("getSingleNews", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.newsportal.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getSingleNews);
			WaitDialog.show(getActivity());
		} else {
			// 更改标题
			titleTV.setText(newsModel.title);
			// 从数据库中获取单个CollectModel并更改样式、收藏状态、和收藏model
			checkRecordFromDB();
			// Same order as in onRequestSuccess: the history and collect state are set before the
			// content is drawn.
			showNewsContent();
		}
	}

	// 显示图片、时间、正文和订阅栏
	@SuppressLint("SetJavaScriptEnabled")
	private void showNewsContent() {
		// The lead image is shown only for a non-blank iconImageUrl. The cache is tried first, and
		// a download with a 1000 by 1000 option runs only when the cached bitmap is missing or
		// recycled. Download errors are ignored, so no image appears.
		if (newsModel.iconImageUrl != null && !newsModel.iconImageUrl.trim().equals("")) {
			Bitmap bitmap = ImageUtil.getBitmapFormCache(newsModel.iconImageUrl, (new ImgOption()
					.setIsMatrix(false)));
			if (bitmap != null && !bitmap.isRecycled()) {
				setBitmapToIv(bitmap);
			} else {
				ImageUtil.downloadBitmapByOptions(newsModel.iconImageUrl, null, (new ImgOption().setImg_W(1000)
						.setImg_H(1000)), new ImgLoadListener() {
					@Override
					public void onDownLoadError(BitmapResponse response) {

					}

					@Override
					public void afterDownLoad(BitmapResponse response) {
						// setBitmapToIv also checks getActivity, so a download that finishes after
						// the fragment is detached adds nothing.
						if (response != null && response.bitmap != null) {
							setBitmapToIv(response.bitmap);
						}
					}
				});
			}
		}
		timeTV.setText(StringUtil.timeFormatChange2(newsModel.time));
		WebViewClient mWebViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After the page loads, the screen width is converted from pixels to dp and passed
				// to the page's change_img_size script function. The call works only because
				// JavaScript is enabled on the settings below.
				int width = DensityUtil.px2dip(context, MainActivity.screenWidth);// 图片宽度，取屏幕宽度（dp）
				String call = "javascript:change_img_size(" + width + ")";
				contentWV.loadUrl(call);
				contentWV.postInvalidate();
			}
		};
		WebSettings webSettings = contentWV.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		contentWV.setWebViewClient(mWebViewClient);
		// The body goes through HtmlUtil.modifyHtmlContent with an inline text style (dark grey,
		// 17px, 150% line height) and is loaded with an empty base URL.
		contentWV.loadDataWithBaseURL("", HtmlUtil.modifyHtmlContent(
				newsModel.content,
				"color:#333333;font-size:17px;line-height:150%;", context), "text/html", "UTF-8", "");
		// The subscribe bar is made visible only for a VIP article the user cannot read; it is
		// never hidden here.
		if (newsModel.readAble == 0 && newsModel.isVip == 1) {
			subscribeLV.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View contentView) {
		// 获取顶部标题栏"类别名称"
		back_btn = (Button) contentView.findViewById(R.id.back_btn);
		other_btn = (Button) contentView.findViewById(R.id.other_btn);
		other1_btn = (Button) contentView.findViewById(R.id.other1_btn);
		title_tv = (TextView) contentView.findViewById(R.id.title_tv);
		// Header drawables and the title text style come from the app-wide styleModel.
		back_btn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		title_tv.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);

		other1_btn.setBackgroundResource(AhnwApplication.styleModel.read_head_img_other1);
		// 分享按钮
		other_btn.setBackgroundResource(AhnwApplication.styleModel.share_btn);

		svLV = (LinearLayout) contentView.findViewById(R.id.sv_lv);
		svLV.setFocusable(true);
		svLV.setFocusableInTouchMode(true);
		svLV.requestFocus();
		titleTV = (TextView) contentView.findViewById(R.id.title_tv_news_detail);
		timeTV = (TextView) contentView.findViewById(R.id.time_tv_news_detail);
		subscribeBtn = (Button) contentView.findViewById(R.id.subscribe_btn);
		moreLV = (ListView) contentView.findViewById(R.id.more_lv_news_detail);
		moreLV.setSelector(R.color.transparent);
		subscribeLV = (LinearLayout) contentView.findViewById(R.id.subscribe_lv);

		other_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		other1_btn.setOnClickListener(this);
		subscribeBtn.setOnClickListener(this);

		imageViewLayout = (LinearLayout) contentView.findViewById(R.id.laout_iv_news_detail);

		detailinfoLL = (LinearLayout) contentView.findViewById(R.id.detailinfo_ll);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The WebView is created in code rather than taken from the layout, and is appended to
		// detailinfoLL with wrap-content size; background color 0 makes it transparent.
		contentWV = new WebView(context);
		contentWV.setBackgroundColor(0);
		contentWV.layout(1, 4, 1, 4);
		contentWV.setLayerType(View.LAYER_TYPE_NONE, null);
		detailinfoLL.addView(contentWV, mParams);
		
		title_tv.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		// 返回
		back_btn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		
		u_like_rl = (RelativeLayout) contentView.findViewById(R.id.u_like_rl);
	}

	/**
	 * 从数据库中获取单个CollectModel并更改收藏按钮和收藏model
	 */
	private void checkRecordFromDB() {// 直接根据id获取model
		historyDBService = new BrowseHistoryDBService();
		// An empty typeId is stored and looked up as "0" in both history and collect queries, so a
		// lookup finds the row written by the matching save.
		historyModel = historyDBService.getSingleMode(newsModel.id, newsModel.typeId.equals("") ? "0"
				: newsModel.typeId);
		// A history row is inserted only on the first view of an article; later views find it and
		// leave it unchanged.
		if (historyModel == null) {
			historyModel = new CollectModel(0, newsModel.id, newsModel.title, newsModel.time, newsModel.typeId.equals(
					"") ? "0" : newsModel.typeId);
			historyDBService.saveHistoryModel(historyModel);
		}

		// 收藏判断
		if (AhnwApplication.loginUser != null) {
			other1_btn.setVisibility(View.VISIBLE);
			dbService = new CollectDBService();
			collectModel = dbService.getSingleMode(newsModel.id, newsModel.typeId.equals("") ? "0" : newsModel.typeId,
					AhnwApplication.loginUser.id);
			if (collectModel == null) {
				other1_btn.setBackgroundResource(AhnwApplication.styleModel.read_head_img_other1);
				collected = false;
			} else {
				other1_btn.setBackgroundResource(AhnwApplication.styleModel.read_head_img_other2);
				collected = true;
			}
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Only getSingleNews failures are handled, by closing the wait dialog without any message.
		if (response.requestTag == RequestTag.getSingleNews) {
			WaitDialog.cancel();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		if (response.requestTag == RequestTag.getSingleNews) {
			WaitDialog.cancel();
			// The server map replaces newsModel entirely. If the body is still blank, a toast is
			// shown and nothing else is drawn.
			newsModel = NewsModel.initWithMap(response.data);

			if (newsModel.content == null || newsModel.content.trim().equals("")) {
				Toast.makeText(context, "查看新闻失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}

			// 从数据库中获取单个CollectModel并更改样式、收藏状态、和收藏model
			checkRecordFromDB();
			// 更改标题,时间
			titleTV.setText(newsModel.title);
			showNewsContent();

			// Related articles are read from the "resluts" key of the reply data. A missing or
			// empty list hides u_like_rl with INVISIBLE, so its space is kept.
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("resluts");
			if (results == null || results.size() == 0) {
				u_like_rl.setVisibility(View.INVISIBLE);
			} else {
				models = new ArrayList<NewsModel>();
				for (Map<String, Object> map : results) {
					models.add(NewsModel.initWithMap(map));
				}
				adapter = new NewsDetailAdapter(models);
				moreLV.setAdapter(adapter);
				moreLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Tapping a related item opens a new instance of this fragment for that
						// model through skipFragmentAndKillCurrentFM, and also points this
						// instance's newsModel at it.
						NewsModel model = models.get(position);
						newsModel = model;
						NewsDetailFM fm = new NewsDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsmodel", model);
						listener.skipFragmentAndKillCurrentFM(fm, bundle);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
			case R.id.back_btn:// 返回
				listener.back();
				break;
			case R.id.other_btn:
				// Sharing needs a non-blank url, because the copy and Weibo actions send only the
				// url.
				if (newsModel == null || newsModel.url == null || "".equals(newsModel.url.trim())) {
					Toast.makeText(context, "新闻加载失败，无法分享！", Toast.LENGTH_SHORT).show();
					return;
				}
				profitSharePop();
				break;
			case R.id.other1_btn:// 收藏
				// 未登录时跳转到登录页
				if (AhnwApplication.loginUser == null) {
					Toast.makeText(context, "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
					LoginFM loginFragment = new LoginFM();
					listener.skipFragment(loginFragment, null);
				} else {
					// The static service can still be null when checkRecordFromDB ran before the
					// user logged in.
					if (dbService == null) {
						dbService = new CollectDBService();
					}
					// 已收藏
					if (collected) {
						if (collectModel == null) {
							collectModel = dbService.getSingleMode(newsModel.id, "0", AhnwApplication.loginUser.id);
						}
						// The row is deleted only when one was found; in either case the flag and
						// icon go back to the uncollected state.
						if (collectModel != null) {
							dbService.deleteCollectModel(collectModel.id, AhnwApplication.loginUser.id);
							Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
						}
						collected = false;
						other1_btn.setBackgroundResource(AhnwApplication.styleModel.read_head_img_other1);
						return;
					}
					// After saving, the row is read back so collectModel holds the stored row,
					// whose id the delete branch above passes to deleteCollectModel.
					collectModel = new CollectModel(0, newsModel.id, newsModel.title, newsModel.time, newsModel.typeId
							.equals("") ? "0" : newsModel.typeId);
					dbService.saveCollectModel(collectModel, AhnwApplication.loginUser.id);
					collectModel = dbService.getSingleMode(newsModel.id, newsModel.typeId.equals("") ? "0" : newsModel.typeId, AhnwApplication.loginUser.id);
					collected = true;
					other1_btn.setBackgroundResource(AhnwApplication.styleModel.read_head_img_other2);
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.subscribe_btn:// 订阅
				// Subscribing opens the payment fragment with only the article id.
				PagePayMethods payFm = new PagePayMethods();
				Bundle bundle = new Bundle();
				bundle.putString("id", newsModel.id);
				listener.skipFragment(payFm, bundle);
				break;
			default:
				break;
		}
	}

	// 分享功能弹窗
	public void profitSharePop() {
		// The inflater, popup view and window are built once per instance and then reused; each
		// call afterwards only shows the popup again, at the bottom of the window with
		// subscribeBtn as the anchor.
		if (inflater == null) {
			inflater = getLayoutInflater(getArguments());
		}
		if (popView == null) {
			popView = inflater.inflate(R.layout.profit_share_pop, null);
			// 两个参数是让popWindow充满全屏
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popView.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			initPopWinView();
			RelativeLayout popOutSide = (RelativeLayout) popView.findViewById(R.id.pop_outside);
			popOutSide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
		}
		// 在窗口底部显示popWindow
		popupWindow.showAtLocation(subscribeBtn, Gravity.BOTTOM, 0, 0);
	}

	// 初始化分享弹窗
	public void initPopWinView() {
		copymessage = (Button) popView.findViewById(R.id.profit_copymessage);
		weixin = (Button) popView.findViewById(R.id.profit_weixin);
		friends_circle = (Button) popView.findViewById(R.id.profit_friends_circle);
		sina_weibo = (Button) popView.findViewById(R.id.profit_sina_weibo);
		qq_space = (Button) popView.findViewById(R.id.profit_qq_space);
		qq_friends = (Button) popView.findViewById(R.id.profit_qq_friends);
		cancle = (Button) popView.findViewById(R.id.profit_cancle);

		// Every share button dismisses the popup before acting on the current newsModel.
		copymessage.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (mClipboard == null) {
					// The clipboard service is fetched on the first copy and then kept; only the
					// article url is copied.
					mClipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
				}
				ClipData clip = ClipData.newPlainText("simple texts", newsModel.url);// 创建文本ClipData类
				mClipboard.setPrimaryClip(clip);// 把clip添加到设备的剪贴板
				Toast.makeText(context, "信息已经复制到粘贴板", Toast.LENGTH_LONG).show();
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// sendToWX gets true from this button and false from the friends-circle button, so
				// the flag tells the listener which WeChat target to use.
				listener.sendToWX(newsModel, true);
			}
		});
		friends_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				listener.sendToWX(newsModel, false);
			}
		});
		sina_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				String articleTitle = newsModel.title;
				// Weibo sharing opens a VIEW intent to a web share page, with the url and title
				// passed as query parameters.
				Intent intent3 = new Intent();
				intent3.setAction("android.intent.action.VIEW");
				// 参数需编码，避免标题或链接中的特殊字符破坏查询串
				Uri content_url = Uri.parse("http://www.jiathis.com/send/?webid=tsina&url=" + Uri.encode(newsModel.url)
						+ "&title=" + Uri.encode(articleTitle));
				intent3.setData(content_url);

				startActivity(intent3);
			}
		});
		qq_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The QZone and QQ share activities get the whole serialized article under "model"
				// and type 2.
				bundle.putSerializable("model", newsModel);
				bundle.putInt("type", 2);
				intent.setClass(context, QZoneShareActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		qq_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putSerializable("model", newsModel);
				bundle.putInt("type", 2);
				intent.setClass(context, QQShareActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
		// The popup is dismissed and the static field cleared only when it still shows this
		// instance's view; popView is always dropped, so a rebuilt view makes a new popup.
		if (popupWindow != null && popView != null && popupWindow.getContentView() == popView) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		popView = null;
		super.onDestroy();
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 设置Bitmap
	@SuppressWarnings("deprecation")
	private void setBitmapToIv(Bitmap bitmap) {
		if (bitmap != null && getActivity() != null) {
			// The image width is four fifths of the screen width, worked out in integer math
			// first, and the height keeps the bitmap's aspect ratio. For example, a screen 1080 px
			// wide gives 864; a 600 by 400 bitmap scales by 1.44 to 864 by 576.
			float width1 = MainActivity.screenWidth * 4 / 5;// 手动设置图片的宽度
			float bitWidth = bitmap.getWidth();
			float bitHeight = bitmap.getHeight();
			float scalex = width1 / bitWidth;
			float height = scalex * bitHeight;
			ImageView image = new ImageView(getActivity());
			image.setLayoutParams(new ActionBar.LayoutParams((int) width1, (int) height));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageBitmap(bitmap);
			// Each call appends another ImageView and none are removed, so a second call adds a
			// second image.
			imageViewLayout.addView(image);
		}
	}
}
