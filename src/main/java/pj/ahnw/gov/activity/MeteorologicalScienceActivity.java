/*
 * Shows one image in a zoomable view, using the address passed in the launching intent under
 * "picpath". onCreate styles the title and back button from the shared style model and shows a
 * wait dialog. It then tries the image cache, and only on a miss downloads the image, with the
 * listener filling the view or showing a failure toast. onDestroy evicts that same address from
 * the application's memory cache, so the large image is not kept after the screen closes.
 */
package pj.ahnw.gov.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.ZoomImageView;

public class MeteorologicalScienceActivity extends Activity {

	private ZoomImageView imageView;
	
	private Button backBtn;
	
	private TextView titleTV;
	
	/**
	 * Starts empty rather than null, so the eviction check in onDestroy stays valid even when the
	 * extra was never read.
	 */
	private String picUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meteorologicalscience);
		imageView = (ZoomImageView) findViewById(R.id.zoommimgView);
		backBtn = (Button) findViewById(R.id.back_btn);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeteorologicalScienceActivity.this.finish();
			}
		});

		Bundle bundle = this.getIntent().getExtras();	
		
		WaitDialog.show(this, "正在加载图片");
		
		picUrl = bundle.getString("picpath");	
	// The cache lookup and the download pass identical 510 by 3000 size options, so both paths
	// request the image at the same bounds.
	Bitmap bitmap=ImageUtil.getBitmapFormCache(picUrl,
				new ImgOption().setImg_W(510).setImg_H(3000));
		// A recycled bitmap can no longer be drawn, so it counts as a cache miss and the image is
		// downloaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
			WaitDialog.cancel();
		} else {
			ImageUtil.downloadBitmapByOptions(picUrl, imageView,
					new ImgOption().setImg_W(510).setImg_H(3000),
					new ImgLoadListener() {
					@Override
				public void onDownLoadError(BitmapResponse bitmapResponse) {
					Toast.makeText(MeteorologicalScienceActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
				}
				
					@Override
					public void afterDownLoad(BitmapResponse response) {

					WaitDialog.cancel();
					// A null response gets the same failure toast as onDownLoadError; otherwise
					// the downloaded bitmap is put into the zoom view.
					if (response == null) {
						Toast.makeText(MeteorologicalScienceActivity.this, "图片加载失败",
								Toast.LENGTH_SHORT).show();
					} else {
		
						imageView.setImageBitmap(response.bitmap);
					}
				
					}
				});
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Skips eviction when no address was obtained, so an empty or null key never reaches the
		// cache.
		if(picUrl != null && !picUrl.equals("")){
			AhnwApplication.removeBitmapToMemoryCache(picUrl);
		}
		super.onDestroy();
	}
}
