/*
 * Builds the personal-center screen afresh on each onCreateView. It sets the main background,
 * wires every entry in ENTRIES to onClick and, for a logged-in user, fills in the name and
 * picture. The picture shows the stored default first, then a cached or downloaded 80x80 image.
 * onClick maps the tapped entry to a new fragment and passes it, with an optional bundle, to
 * listener.skipFragment.
 */
package pj.ahnw.gov.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

/**
 * 个人中心 (tab 我的; MainActivity opens it only for a logged-in user): the user's picture and
 * name, and one entry for each of the user's screens.
 */
public class PersonalCenterFM extends BaseFragment implements View.OnClickListener,
		ImgLoadListener {

	/**
	 * Each id here also needs a case in onClick; an id without one is ignored there.
	 */
	private static final int[] ENTRIES = { R.id.memberclass_tv, R.id.collection_tv,
			R.id.myquestion_tv, R.id.information_custom_tv, R.id.mypayment_tv,
			R.id.offline_video_manage_tv, R.id.switchuser_tv, R.id.changepassword_tv };

	/**
	 * Android recreates fragments through a public no-argument constructor, so this constructor
	 * must stay.
	 */
	public PersonalCenterFM() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener.changeBg(R.drawable.main_bg9);
		View view = inflater.inflate(R.layout.fm_personal_center, null);
		TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		for (int id : ENTRIES) {
			view.findViewById(id).setOnClickListener(this);
		}
		UserModel user = AhnwApplication.loginUser;
		// With no logged-in user, the name and picture keep their layout defaults.
		if (user != null) {
			((TextView) view.findViewById(R.id.welcome_tv)).setText(user.userName);
			showPicture((ImageView) view.findViewById(R.id.persion_iconimage_iv), user.iconimageurl);
		}
		return view;
	}

	private void showPicture(ImageView iconIV, String url) {
		// The default picture goes up first, so the view has an image while the real one loads or
		// when there is none.
		iconIV.setImageBitmap(AhnwApplication.getHeadPic());
		if (url == null || url.equals("")) {
			return;
		}
		ImgOption option = new ImgOption().setImg_W(80).setImg_H(80);
		// A recycled cached bitmap counts as missing and is downloaded again.
		Bitmap bitmap = ImageUtil.getBitmapFormCache(url, option);
		if (bitmap != null && !bitmap.isRecycled()) {
			iconIV.setImageBitmap(bitmap);
		} else {
			// The result arrives in afterDownLoad, which sets it on the view carried in the
			// response.
			ImageUtil.downloadBitmapByOptions(url, iconIV, option, this);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse response) {
		if (response.view != null && response.bitmap != null) {
			((ImageView) response.view).setImageBitmap(response.bitmap);
		}
	}

	/**
	 * A failed download leaves the default picture in place.
	 */
	@Override
	public void onDownLoadError(BitmapResponse response) {
	}

	@Override
	public void onClick(View v) {
		// Stays null for every entry except myquestion_tv, which passes currentItem.
		Bundle bundle = null;
		BaseFragment fragment;
		switch (v.getId()) {
		case R.id.memberclass_tv:
			fragment = new MemberClassFM();
			break;
		case R.id.collection_tv:
			fragment = new CollectFM();
			break;
		case R.id.myquestion_tv:
			// The second page of ExpertQuestionFM lists the logged-in user's questions.
			fragment = new ExpertQuestionFM();
			bundle = new Bundle();
			bundle.putSerializable("currentItem", 1);
			break;
		case R.id.information_custom_tv:
			fragment = new CustomInfoFM();
			break;
		case R.id.mypayment_tv:
			fragment = new MyPaymentFM();
			break;
		case R.id.offline_video_manage_tv:
			fragment = new OfflineVideoManageFM();
			break;
		case R.id.switchuser_tv:
			fragment = new SwitchUserFM();
			break;
		case R.id.changepassword_tv:
			fragment = new ChangePasswordFM();
			break;
		// Unknown ids return without navigating.
		default:
			return;
		}
		listener.skipFragment(fragment, bundle);
	}
}
