/*
 * Shows the logged-in expert's personal center: a header styled from the application's style
 * model, the user's name and avatar, and five tappable rows that open other fragments through the
 * shared listener. The inflated view is kept in a field and reused on later onCreateView calls,
 * after being detached from its old parent. On reuse only the avatar is refreshed. The avatar is
 * looked up in the image cache at 80x80; on a miss a default bitmap is shown while a download
 * fills it in. Rows dim to half alpha when tapped, and onResume restores full alpha.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

/**
 * 专家个人中心界面
 */
@SuppressLint("NewApi")
public class ExpertPersonalCenterFM extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Cached root view, non-null after the first inflate; that state is what makes onCreateView
	 * reuse the view instead of rebuilding it.
	 */
	private View contentView = null;

	private Button backBtn;
	private LinearLayout infoManageLL;
	private LinearLayout respondedLL;
	private LinearLayout notRespondedLL;
	private LinearLayout statisticLL;
	private LinearLayout evaluationLL;

	private TextView welcomeTV;
	private ImageView expertIV;
	private TextView titleTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every call, first or reused, so the host background is reset each time this
		// screen is shown.
		listener.changeBg(R.drawable.main_bg9);
		// The retained view must be removed from its previous parent before it is returned,
		// because a view can belong to only one parent and re-adding an attached view to the new
		// container would throw.
		if (null != contentView) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			// On reuse only the avatar is refreshed; the welcome text keeps the name set in
			// initView. An empty icon URL skips the image lookup entirely.
			if (AhnwApplication.loginUser != null
					&& !AhnwApplication.loginUser.iconimageurl.equals("")) {
				Bitmap bitmap = ImageUtil.getBitmapFormCache(
						AhnwApplication.loginUser.iconimageurl,
						new ImgOption().setImg_W(80).setImg_H(80));
				// A recycled bitmap can no longer be drawn, so it is handled like a cache miss.
				if (null != bitmap && !bitmap.isRecycled()) {
					expertIV.setImageBitmap(bitmap);
				} else {
					// The default bitmap stays visible until the download callback replaces it
					// with the downloaded image or the error bitmap.
					expertIV.setImageBitmap(AhnwApplication.getDefaultBitmap());
					ImageUtil.downloadBitmapByOptions(
							AhnwApplication.loginUser.iconimageurl, expertIV,
							new ImgOption().setImg_W(80).setImg_H(80),
							new ImgLoadListener() {

								@Override
								public void onDownLoadError(
										BitmapResponse response) {
									// The callbacks update the view carried in the response, which
									// is expertIV as passed to the download call.
									if (null != response.view) {
										((ImageView) response.view)
												.setImageBitmap(AhnwApplication
														.getErrorBitmap());
									}
								}

								@Override
								public void afterDownLoad(
										BitmapResponse response) {
									if (null != response.view
											&& null != response.bitmap) {
										((ImageView) response.view)
												.setImageBitmap(response.bitmap);

									}

								}
							});
				}
			}
			return contentView;
		} else {
			// Inflated with a null root so nothing is attached here; the fragment manager adds the
			// returned view to the container.
			contentView = inflater.inflate(R.layout.fm_expert_personal_center,
					null);
			initView(contentView);
			return contentView;
		}
	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		// Title text style and back button image come from the application-wide style model and
		// are applied only when the view is first built.
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		infoManageLL = (LinearLayout) view.findViewById(R.id.expert_information_manage_tv);
		notRespondedLL = (LinearLayout) view.findViewById(R.id.question_notresponse_tv);
		respondedLL = (LinearLayout) view.findViewById(R.id.question_responsed_tv);
		evaluationLL = (LinearLayout) view.findViewById(R.id.question_evaluation_tv);
		statisticLL = (LinearLayout) view.findViewById(R.id.question_statistic_tv);
		expertIV = (ImageView) view.findViewById(R.id.expert_iconimage_iv);
		welcomeTV = (TextView) view.findViewById(R.id.welcome_tv);

		backBtn.setOnClickListener(this);
		infoManageLL.setOnClickListener(this);
		notRespondedLL.setOnClickListener(this);
		respondedLL.setOnClickListener(this);
		evaluationLL.setOnClickListener(this);
		statisticLL.setOnClickListener(this);
		// With no logged-in user, the name and avatar stay as the layout defines them.
		if (AhnwApplication.loginUser != null) {
			welcomeTV.setText(AhnwApplication.loginUser.userName);
			if (!AhnwApplication.loginUser.iconimageurl.equals("")) {
				Bitmap bitmap = ImageUtil.getBitmapFormCache(
						AhnwApplication.loginUser.iconimageurl,
						new ImgOption().setImg_W(80).setImg_H(80));
				if (null != bitmap && !bitmap.isRecycled()) {
					expertIV.setImageBitmap(bitmap);
				} else {
					expertIV.setImageBitmap(AhnwApplication.getDefaultBitmap());
					ImageUtil.downloadBitmapByOptions(
							AhnwApplication.loginUser.iconimageurl, expertIV,
							new ImgOption().setImg_W(80).setImg_H(80),
							new ImgLoadListener() {

								@Override
								public void onDownLoadError(
										BitmapResponse response) {
									if (null != response.view) {
										((ImageView) response.view)
												.setImageBitmap(AhnwApplication
														.getErrorBitmap());
									}
								}

								@Override
								public void afterDownLoad(
										BitmapResponse response) {
									if (null != response.view
											&& null != response.bitmap) {
										((ImageView) response.view)
												.setImageBitmap(response.bitmap);

									}

								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Responded, not-responded and evaluation rows all open QuestionManageFM with "pageid" 1,
		// 0 and 2 respectively; info manage and statistics pass no bundle.
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.expert_information_manage_tv:
			ExpertInfoManageFM infoManage = new ExpertInfoManageFM();
			listener.skipFragment(infoManage, null);
			break;
		case R.id.question_responsed_tv:
			// Dimming to 0.5 marks the tapped row; onResume sets it back to 1.0 when this fragment
			// is shown again.
			respondedLL.setAlpha(0.5f);
			QuestionManageFM questionManage1 = new QuestionManageFM();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("pageid", 1);
			listener.skipFragment(questionManage1, bundle1);
			break;
		case R.id.question_notresponse_tv:
			notRespondedLL.setAlpha(0.5f);
			QuestionManageFM questionManage0 = new QuestionManageFM();
			Bundle bundle0 = new Bundle();
			bundle0.putInt("pageid", 0);
			listener.skipFragment(questionManage0, bundle0);
			break;
		case R.id.question_statistic_tv:
			statisticLL.setAlpha(0.5f);
			PageQuestionStatisticFM questionStatistic = new PageQuestionStatisticFM();
			listener.skipFragment(questionStatistic, null);
			break;
		case R.id.question_evaluation_tv:
			evaluationLL.setAlpha(0.5f);
			QuestionManageFM questionManage2 = new QuestionManageFM();
			Bundle bundle2 = new Bundle();
			bundle2.putInt("pageid", 2);
			listener.skipFragment(questionManage2, bundle2);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on initView having run, since the row fields are assigned only there.
		notRespondedLL.setAlpha(1.0f);
		respondedLL.setAlpha(1.0f);
		evaluationLL.setAlpha(1.0f);
		statisticLL.setAlpha(1.0f);
	}

}
