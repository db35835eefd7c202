/*
 * Shares a news item to a QQ friend through the Tencent QQ SDK and closes at once. onCreate
 * expects extras holding a serializable NewsModel under "model" and an int "type". Only type 2
 * builds the share bundle in dataQQ2, which doShareToQQ hands to QQShare on a new thread. finish()
 * runs right after, whatever the type.
 */
package pj.ahnw.gov.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.UrlConfig;

public class QQShareActivity extends Activity {

	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private int mExtarFlag = 0x00;
	private NewsModel model;
	/**
	 * Static, so all instances share it; each onCreate replaces it with a new instance for mAppid.
	 */
	public static QQAuth mQQAuth;
	private QQShare mQQShare = null;
	Tencent tencent;
	private int type;

	public String mAppid = "YOUR_QQ_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qq_share);
		mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
		
		Bundle bundle = getIntent().getExtras();
		model = (NewsModel) bundle.getSerializable("model");
		type = bundle.getInt("type");
		if(type == 2)dataQQ2();
		finish();
	}
	
	// QQ好友分享
	public void dataQQ2() {
		final Bundle params = new Bundle();
		String web = model.url;
		params.putString(QQShare.SHARE_TO_QQ_TITLE, model.title);

		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, web);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, model.introduction);
		// The image url is a fixed host prefix followed by model.iconImageUrl, its host set by UrlConfig.withHost.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, UrlConfig.withHost("http://203.0.113.10:8918/demo/img/" + model.iconImageUrl));
		// shareType stays SHARE_TO_QQ_TYPE_DEFAULT, so this selects SHARE_TO_QQ_IMAGE_URL and
		// writes the same value again; only an image-type share would use the local-url key.
		params.putString(
				shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL
						: QQShare.SHARE_TO_QQ_IMAGE_URL, UrlConfig.withHost("http://203.0.113.10:8918/demo/img/" + model.iconImageUrl));
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "安徽农网");
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
		// mExtarFlag is 0, so the bundle carries no extra share flags.
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
		doShareToQQ(params);
	}
	
	private void doShareToQQ(final Bundle params) {
		final Activity activity = this;
		new Thread(new Runnable() {
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {
					public void onError(UiError e) {
					}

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
