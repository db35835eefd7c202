/*
 * Shows one certificate passed under the "model" argument: its image, name, address, effective
 * date and end date, plus a back button. The view is inflated fresh on each onCreateView. The
 * image comes from the cache at 200 by 300; otherwise the shared default bitmap is shown while a
 * download runs. The download then puts in either the result or the shared error bitmap.
 */
package pj.ahnw.gov.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.CertificateModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class FamousHonorDetailFM extends BaseFragment implements
		View.OnClickListener {
	private ImageView imageView;
	private CertificateModel model;
	private TextView nameTv,adressTv,enddateTv,todateTv;
	private Button backBtn;
	private View contentView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All views are looked up before the arguments are read, so the text and image setters
		// below always have their targets.
		contentView = inflater.inflate(R.layout.fm_famous_honor_detail, null);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		imageView=(ImageView)contentView.findViewById(R.id.img_honor_detail);
		nameTv=(TextView)contentView.findViewById(R.id.name_honor_detail);
		adressTv=(TextView)contentView.findViewById(R.id.adress_honor_detail);
		todateTv=(TextView)contentView.findViewById(R.id.todate_honor_detail);
		enddateTv=(TextView)contentView.findViewById(R.id.enddate_honor_detail);
		Bundle bundle = getArguments();
		if(bundle!=null){
		try {
			// A bad or missing argument is only logged, which leaves model null and the screen
			// unfilled.
			model = (CertificateModel) bundle.getSerializable("model");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (model!=null) {
			// The cache key and size options here must match the download call below for a cached
			// bitmap to be found.
			Bitmap bitmap = ImageUtil.getBitmapFormCache(model.certificateImage, new ImgOption().setImg_W(200).setImg_H(300));
			if (bitmap != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
			} else {
				// This uses the application's shared default bitmap as it is, so this fragment
				// creates no bitmap of its own and has nothing to recycle.
				imageView.setImageBitmap(AhnwApplication.getDefaultBitmap());
				ImageUtil.downloadBitmapByOptions(model.certificateImage, imageView, new ImgOption().setImg_W(200).setImg_H(300),new ImgLoadListener() {
					@Override
					public void onDownLoadError(BitmapResponse response) {
						if (response.view != null) {
							((ImageView) response.view)
									.setImageBitmap(AhnwApplication.getErrorBitmap());
						}
					}
					@Override
					public void afterDownLoad(BitmapResponse response) {
						// The downloaded bitmap is only applied when both the view and the bitmap
						// are present.
						if (response.view != null && response.bitmap != null) {
							((ImageView) response.view)
									.setImageBitmap(response.bitmap);
						}
					}
				});
			}
			nameTv.setText(model.certificateName);
			adressTv.setText(model.certificateAdress);
			todateTv.setText(model.effectiveDate);
			enddateTv.setText(model.endDate);
		}
		}
		// The back listener is registered whether or not any arguments were given.
		backBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View view) {
		int resId = view.getId();
		switch (resId) {
		case R.id.back_btn:
			listener.back();
			break;

		default:
			break;
		}
	}
}
