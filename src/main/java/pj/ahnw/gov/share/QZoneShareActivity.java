/*
 * Shares a news item to QQ Zone through the Tencent SDK and closes at once. onCreate reads the
 * same "model" and "type" extras as the QQ share screen. Only type 2 builds the bundle in
 * dataQZone2, which doShareToQzone hands to Tencent.shareToQzone on a new thread.
 */
package pj.ahnw.gov.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.UrlConfig;

public class QZoneShareActivity extends Activity {

	private int shareType = 1;
	private LinearLayout mImageContainerLayout = null;
	private NewsModel model;
	Tencent tencent;
	private int type;

	public String mAppid = "YOUR_QQ_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qq_share);
		tencent = Tencent.createInstance(mAppid, this);
		// dataQZone2 sizes its image list by this layout's children, so the view must exist in
		// activity_qq_share.
		mImageContainerLayout = (LinearLayout) findViewById(R.id.images_picker_layout);
		
		Bundle bundle = getIntent().getExtras();
		model = (NewsModel) bundle.getSerializable("model");
		type = bundle.getInt("type");
		if(type == 2)dataQZone2();
		finish();
	}

	// QQ空间分享
	public void dataQZone2() {
		final Bundle params = new Bundle();
		String web = model.url;
		shareType = 1;
		params.putInt("req_type", shareType);
		params.putString("title", model.title);
		params.putString("summary", model.introduction);
		params.putString("targetUrl", web);
		ArrayList<String> imageUrls = new ArrayList<String>();
		// One copy of the icon url is added per child: two children give two identical entries,
		// and none gives an empty list. Each child must be a LinearLayout whose second child is an
		// EditText, or the casts throw; the EditText's text is not read.
		for (int i = 0; i < mImageContainerLayout.getChildCount(); i++) {
			LinearLayout addItem = (LinearLayout) mImageContainerLayout
					.getChildAt(i);
			EditText childAt = (EditText) addItem.getChildAt(1);
			imageUrls.add(UrlConfig.withHost("http://203.0.113.10:8918/demo/img/" + model.iconImageUrl));
		}
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);
	}
	
	private void doShareToQzone(final Bundle params) {
		final Activity activity = this;
		new Thread(new Runnable() {
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener() {
					public void onError(UiError e) {
					}

					@Override
					public void onComplete(Object response) {
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}
}
