/*
 * Shows an enterprise's name, picture and HTML introduction, loaded from the
 * getFamousIntroduceList service. onCreateView reads the enterprise from the arguments and sends
 * the request with its id. onRequestSuccess rebuilds the model from the response and fills in the
 * name. It then renders the introduction in a WebView that rescales its images to the screen width
 * once the page has loaded, and shows the picture from the image cache or downloads it.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.util.DensityUtil;
import pj.ahnw.gov.util.HtmlUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

@SuppressLint("ValidFragment")
public class PageFamousIntroductionFm extends BaseFragment implements View.OnClickListener{
	private TextView nameTV;
	private WebView introductionWV;
	private View contentView;
	private EnterpriseFamousModel realModel;
	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.page_famous_introduction, null);
		imageView = (ImageView)contentView.findViewById(R.id.img_famous_detail);
		introductionWV = (WebView) contentView.findViewById(R.id.introduction_tv_famous_detail);
		nameTV = (TextView) contentView.findViewById(R.id.introduction_tv_famous_name);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// A failed cast is caught and printed, which leaves realModel null unless the
				// constructor set it; the id lookup below needs it non-null.
				realModel = (EnterpriseFamousModel) bundle.getSerializable("model");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("id", realModel.id + "");
		// 组装请求参数
		Map<String, String> params = HttpUtil.combParams("getFamousIntroduceList",dataParams);
		// 发送请求
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getFamousIntroduceList);
		
		return contentView;
	}

	public PageFamousIntroductionFm() {

	}


	/**
	 * Carries the model in the arguments so that a recreated fragment still finds it.
	 */
	public PageFamousIntroductionFm(EnterpriseFamousModel model) {
		this.realModel = model;
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		setArguments(bundle);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// If parsing returns null, every view is left untouched.
		realModel = EnterpriseFamousModel.initWithMap(response.data);
		if (realModel != null) {

			nameTV.setText(realModel.name);
			
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					return null;
				}
			};
			
			WebViewClient client = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// 页面加载完后按屏幕宽度调整网页中的图片大小
					int width = DensityUtil.px2dip(context, MainActivity.screenWidth);
					// This call only runs because JavaScript is enabled below, and it relies on a
					// change_img_size function being defined in the loaded HTML.
					String sizeMethod = "javascript:change_img_size(" + width + ")";
					introductionWV.loadUrl(sizeMethod);
					introductionWV.postInvalidate();
				}
			};

			// The settings and the client are applied before loading, so onPageFinished fires for
			// this page.
			WebSettings wSet = introductionWV.getSettings();
			// SINGLE_COLUMN moves the content into one column as wide as the view, which avoids
			// sideways scrolling.
			wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wSet.setJavaScriptEnabled(true);
			introductionWV.setWebViewClient(client);
			
			// Text made only of whitespace counts as empty. INVISIBLE hides the WebView but keeps
			// its space in the layout.
			if (realModel.introduce.trim().equals("")) {
				introductionWV.setVisibility(View.INVISIBLE);
			}else {
				// The style string passed here asks for dark grey 16px text with a 150% line
				// height.
				introductionWV.loadDataWithBaseURL("",HtmlUtil.modifyHtmlContent(realModel.introduce,"color:#333333;font-size:16px;line-height:150%;",context), "text/html",
						"UTF-8", "");
			}
			
			Bitmap bitmap = ImageUtil.getBitmapFormCache(realModel.imgurl,new ImgOption().setIsMatrix(false));
			// A recycled cached bitmap cannot be drawn, so it is treated like a cache miss.
			if (bitmap == null || bitmap.isRecycled()) {
				// The default image stays in place until the download finishes or fails.
				imageView.setImageBitmap(AhnwApplication.getDefaultBitmap());
				ImageUtil.downloadBitmapByOptions(realModel.imgurl, imageView,new ImgOption().setIsMatrix(false), new ImgLoadListener() {

					@Override
					public void onDownLoadError(BitmapResponse response) {
						// The listener uses the view carried in the response rather than the
						// field, and does nothing when that view is null.
						if (null != response.view) {
							ImageView img = (ImageView)response.view;
							img.setImageBitmap(AhnwApplication.getErrorBitmap());
						}
					}

					@Override
					public void afterDownLoad(BitmapResponse response) {
						// A finished download that has no bitmap leaves the default image in
						// place.
						if (null != response.view && null != response.bitmap) {
							ImageView img = (ImageView)response.view;
							img.setImageBitmap(response.bitmap);
						}
					}
				});
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	

	@Override
	public void onClick(View arg0) {

	}
}
