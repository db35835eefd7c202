/*
 * Shares a fixed web page to a WeChat chat through the WeChat SDK. onCreate creates the IWXAPI for
 * APP_ID, and initView wires the send_webpage button. A click on that button builds the message,
 * sends it through api.sendReq and closes the screen.
 */
package pj.ahnw.gov.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import pj.ahnw.gov.R;

/**
 * 微信分享
 *
 */
public class SendToWXActivity extends Activity {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		setContentView(R.layout.send_to_wx);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.send_webpage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 初始化一个WXWebpageObject，填写url
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://www.baidu.com";
				
				// 用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "这是我们安徽农网的网址，欢迎没事多来逛逛（呵呵，你打开发现是百度的网址）";
				msg.description = "安徽农网店高端大气上档次，还不快来！";
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launcher1);
				// The launcher icon bitmap becomes the message thumbnail as a byte array.
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession targets a chat session.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				// 调用api接口，发送数据到微信
				api.sendReq(req);
				
				SendToWXActivity.this.finish();
			}
		});
	}
	
	/**
	 * Appends the current time in milliseconds to type so each request gets a distinct transaction
	 * id: at 1234 ms, "webpage" gives "webpage1234", and a null type gives just "1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
