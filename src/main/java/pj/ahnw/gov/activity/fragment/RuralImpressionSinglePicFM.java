/*
 * Shows one picture with its description, location and time. The incoming "model" argument is used
 * here only for its id. The view is inflated, the single-picture query sent and a wait dialog
 * shown; onRequestSuccess then replaces the model with the server's record, fills the text, and
 * takes the bitmap from the cache or downloads it. The dialog closes when the request fails, when
 * a cached bitmap is shown, or when the download ends either way. Tapping the image opens a
 * full-screen viewer with its URL, and that URL's cached bitmap is dropped on destroy.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PictureModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * 农情印象单个图片
 */
public class RuralImpressionSinglePicFM extends BaseFragment implements
		View.OnClickListener {

	private View contentView;

	private TypeModel currentType;

	private Button backBtn;

	private TextView titleTV;

	private TextView introduceTV;

	private LinearLayout imageLayout;

	private TextView dateTV;

	private TextView locationTV;

	private PictureModel pictureModel;

	ImgOption options;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		options = new ImgOption();
		options.isReTurnDefault = false;
		options.isMatrix = false;

		// This screen keeps no view between calls: a fresh view is inflated each time, and the
		// request below is sent again each time.
		contentView = inflater.inflate(R.layout.fm_ruralimpressionsinglepic,
				null);

		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.back();
			}
		});

		introduceTV = (TextView) contentView
				.findViewById(R.id.photo_impression_introduce_tv);
		imageLayout = (LinearLayout) contentView
				.findViewById(R.id.photo_impression_iv);
		dateTV = (TextView) contentView
				.findViewById(R.id.photo_impressions_date_tv);
		locationTV = (TextView) contentView
				.findViewById(R.id.photo_impression_location_tv);

		Bundle bundle = getArguments();
		// If the argument is missing or cannot be read, pictureModel keeps its previous value; the
		// id lookup below needs it to be set.
		if (bundle != null) {
			try {
				pictureModel = (PictureModel) bundle.getSerializable("model");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		WaitDialog.show(getActivity());
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("id", pictureModel.id + "");

		Map<String, String> params = HttpUtil.combParams(
				"getRuralImpressionSinglePic", dataParams);
		requestHandler.sendHttpRequestWithParam(
				"http://service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getRuralImpressionSinglePic);
		return contentView;
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// The server record replaces the passed model, so later reads, including the click handler
		// and onDestroy, see its imgUrl.
		pictureModel = PictureModel.initWithMap(response.data);
		if (pictureModel != null) {
			introduceTV.setText(pictureModel.description);
			locationTV.setText(pictureModel.location);
			dateTV.setText(pictureModel.time);

			Bitmap bitmap = ImageUtil.getBitmapFormCache(pictureModel.imgUrl,
					new ImgOption().setIsMatrix(false));
			// A missing or recycled cache entry means a download; the dialog then stays up until
			// that download finishes or fails.
			if (bitmap == null || bitmap.isRecycled()) {
				ImageUtil.downloadBitmapByOptions(pictureModel.imgUrl, null,
						new ImgOption().setIsMatrix(false),
						new ImgLoadListener() {

							@Override
							public void onDownLoadError(BitmapResponse response) {
								WaitDialog.cancel();
								Toast.makeText(context, "图片加载失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void afterDownLoad(BitmapResponse response) {
								WaitDialog.cancel();
								if (response != null && response.bitmap != null) {
									setBitmapToIv(response.bitmap);
								}
							}
						});
			} else {
				setBitmapToIv(bitmap);
				WaitDialog.cancel();
			}
			// The listener reads pictureModel when tapped, so it uses whatever record is current
			// at that moment.
			imageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							ShowImageAcitivity.class);
					Bundle bundle = new Bundle();
					// 传一个图片的路径过去
					bundle.putString("picpath", pictureModel.imgUrl);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		WaitDialog.cancel();
	}

	@Override
	public void onClick(View v) {
	}

	private void setBitmapToIv(Bitmap bitmap) {
		// The getActivity check covers a download that ends after the fragment is detached, and
		// the recycled check covers a bitmap freed in the meantime.
		if (bitmap != null && getActivity() != null && !bitmap.isRecycled()) {
			// Clearing first means a second call replaces the image instead of adding another one.
			imageLayout.removeAllViews();
			// The width is the screen width less 30 and the height keeps the bitmap's ratio: on a
			// 720-wide screen a 1380 by 920 bitmap gets width 690, scale 0.5 and height 460, so
			// FIT_XY fills bounds that already match its shape.
			float width = MainActivity.screenWidth - 30;
			float bitWidth = bitmap.getWidth();
			float bitHeight = bitmap.getHeight();
			float scale = width / bitWidth;
			float height = scale * bitHeight;
			ImageView image = new ImageView(getActivity());
			image.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageBitmap(bitmap);
			imageLayout.addView(image);
		}
	}

	@Override
	public void onDestroy() {
		if (pictureModel != null) {
			// Only this picture's URL entry is removed from the application memory cache.
			AhnwApplication.removeBitmapToMemoryCache(pictureModel.imgUrl);
		}
		super.onDestroy();
	}
}
