/*
 * Shows one image, given under "picpath" in the launching intent, scaled to the screen width in a
 * zoomable view. It checks the image cache first and otherwise downloads the image with no target
 * view, so setBitmapToIv is the single place where a bitmap reaches the view. Both paths cancel
 * the wait dialog once an image is available.
 */
package pj.ahnw.gov.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Toast;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.ZoomImageView;

public class ShowImageAcitivity extends Activity {

	private ZoomImageView imageView;
	private String picPath = "";
	/**
	 * Holds the application context so the download listener can show its toast without keeping
	 * the activity.
	 */
	private static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.activity_showimage);
		imageView = (ZoomImageView) findViewById(R.id.zoommimgView);

		Bundle bundle = this.getIntent().getExtras();
		picPath = bundle.getString("picpath");
		Bitmap bitmap =ImageUtil.getBitmapFormCache(picPath, new ImgOption().setIsMatrix(false));
	    
		//如果缓存中已经有图片
		if(bitmap != null && !bitmap.isRecycled()){
			setBitmapToIv(bitmap);
			WaitDialog.cancel();
		}else{
			// Passing null as the view means the downloader does not set the image; afterDownLoad
			// sets it through setBitmapToIv.
			ImageUtil.downloadBitmapByOptions(picPath,null, new ImgOption().setIsMatrix(false),
					new ImgLoadListener() {
						@Override
						public void onDownLoadError(BitmapResponse bitmapResponse) {
							Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void afterDownLoad(BitmapResponse response) {
							WaitDialog.cancel();
							setBitmapToIv(response.bitmap);
						}
					});
		}
	
	}

	private void setBitmapToIv(Bitmap bitmap){
		// Scales the width to the screen minus 30 pixels and keeps the aspect ratio. Example: with
		// a screen width of 720 the target width is 690, and a 345×1000 bitmap gets wScale 2 and a
		// new height of 2000.
		float windowWidth = MainActivity.screenWidth - 30;
		float bitmpWidth = bitmap.getWidth();
		float bitmpHeight = bitmap.getHeight();
		float wScale = windowWidth / bitmpWidth;
		float newBmpHeight =wScale * bitmpHeight;
		float scaleY = newBmpHeight/bitmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(wScale, scaleY);
		Bitmap newBitmap = ImageUtil.doodleBitmap(bitmap, windowWidth, newBmpHeight);
		imageView.setImageBitmap(newBitmap);
	}

}
