/*
 * Shows a feed of pictures in a staggered grid, loaded from the service one time-keyed page at a
 * time. initView asks for the first page and reads the grid's column width after the first layout.
 * onRequestSuccess scales each picture to that width, then either replaces or extends picModels,
 * feeds the adapter, and stores the last picture's time in lastTime. onScroll asks for the next
 * page once the bottom is reached, gated by mHasRequestedMore, which each reply clears. Returning
 * to the fragment after an upload reloads the list from the start. The header buttons go back, or,
 * for a logged-in user, open the photo screen or the picture-management screen.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.SampleAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PictureModel;
import pj.ahnw.gov.widget.StaggeredGridView;
import pj.ahnw.gov.widget.WaitDialog;

public class RecreationMakingFM extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private View contentView;
	private StaggeredGridView mGridView;
	private SampleAdapter mAdapter;
	// True while a request is out, from the first one on, so that a scroll before its reply asks for no page.
	private boolean mHasRequestedMore = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Makes the first onScroll that has visible items ask the adapter for images once, before any
	 * scroll has stopped.
	 */
	private boolean isFirstEnter = true;
	private List<PictureModel> newModels;
	private List<PictureModel> picModels;
	private Button backBtn;
	private TextView titleTV;
	private Button photographBtn;
	private Button managePicBtn;
	/**
	 * Stays 0 until the first layout pass sets it; every picture is scaled to this width.
	 */
	private int columnWidth;
	/**
	 * Paging cursors. lastTime holds the time of the last loaded picture and is sent to fetch the
	 * next page. loadMoreData clears startTime, and the upload refresh clears lastTime; which
	 * cursor is set decides in onRequestSuccess whether a reply replaces or extends the list.
	 */
	private String startTime = "";
	private String lastTime = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fm_recreationmaking2,
					container, false);
			initView(contentView);
		} else {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			// After an upload, lastTime is cleared so the reply replaces the list. Because
			// isUploaded is still set, the reply also gets a new adapter.
			if (TakePhotosFM.isUploaded) {
				Map<String, String> dataParams = new HashMap<String, String>();
				lastTime = "";
				dataParams.put("starttime", startTime);
				Map<String, String> params = HttpUtil.combParams(
						"getRecreationMakingPics", dataParams);
				requestHandler.sendHttpRequestWithParam(
						"http://api.farmnet.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getRecreationMakingPics);
			}
		}
		return contentView;
	}

	private void initView(View view) {
		mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
		ViewTreeObserver vto2 = mGridView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the width is read only once,
				// after the grid has been laid out.
				mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

				columnWidth = mGridView.getColumnWidth();
			}
		});
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RuralImpressionSinglePicFM recreationSinglePicFM = new RuralImpressionSinglePicFM();
				Bundle bundle = new Bundle();
				// position is used as an index into picModels, the list the adapter was given.
				PictureModel model = picModels.get(position);
				bundle.putSerializable("model", model);
				listener.skipFragment(recreationSinglePicFM, bundle);

			}
		});
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		photographBtn = (Button) view.findViewById(R.id.photograph_btn);
		photographBtn
				.setBackgroundResource(AhnwApplication.styleModel.photograph_btn);
		managePicBtn = (Button) view.findViewById(R.id.manage_pic_btn);
		managePicBtn
				.setBackgroundResource(AhnwApplication.styleModel.manage_pic_btn);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		photographBtn.setOnClickListener(this);
		managePicBtn.setOnClickListener(this);
		
		// First page: sent with no data params. The wait dialog stays up until a reply cancels it.
		Map<String, String> params = HttpUtil.combParams(
				"getRecreationMakingPics", null);
		requestHandler
				.sendHttpRequestWithParam(
						"http://api.farmnet.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getRecreationMakingPics);
		WaitDialog.show(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.photograph_btn:
			// Both buttons need a logged-in user. Without one, a toast says to log in first and
			// the login screen opens instead.
			if (AhnwApplication.loginUser == null) {
				Toast.makeText(context, "此功能需要您先登录才可以使用",
						Toast.LENGTH_SHORT).show();
				LoginFM loginFM = new LoginFM();
				listener.skipFragment(loginFM, null);
			} else {
				TakePhotosFM takePhotoFM = new TakePhotosFM();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				listener.skipFragment(takePhotoFM, bundle);

			}

			break;
		case R.id.manage_pic_btn:
			if (AhnwApplication.loginUser == null) {
				Toast.makeText(context, "此功能需要您先登录才可以使用",
						Toast.LENGTH_SHORT).show();
				LoginFM loginFM = new LoginFM();
				listener.skipFragment(loginFM, null);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				AgricultureReportFM fm = new AgricultureReportFM();
				listener.skipFragment(fm, bundle);
			}
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Cleared first, so that whatever the reply holds, reaching the bottom can ask for another
		// page.
		mHasRequestedMore = false;
		WaitDialog.cancel();
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		// A missing or empty results list leaves the models, the adapter and lastTime unchanged.
		if (results == null || results.size() <= 0)
			return;
		System.out.println(columnWidth);
		newModels = new ArrayList<PictureModel>();
		for (Map<String, Object> map : results) {
			newModels.add(changetPicSize(PictureModel.initWithMap(map),
					columnWidth));
		}
		if (newModels.size() <= 0)
			return;
		if (picModels == null)
			picModels = new ArrayList<PictureModel>();
		// If both cursors are empty (first load, or the refresh after an upload), the list is
		// replaced; if lastTime is set (next page), the new models are appended. For example, a
		// first reply of 20 pictures sets lastTime to the 20th picture's time, and the next page
		// is added after it.
		if (startTime.equals("") && lastTime.equals("")) {
			picModels = newModels;
		} else if (!lastTime.equals("")) {

			picModels.addAll(newModels);
		}
		// A new adapter is built when none exists yet or after an upload. Otherwise the existing
		// adapter is handed the list and told it changed.
		if (mAdapter != null && !TakePhotosFM.isUploaded) {
			mAdapter.setModels(picModels);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new SampleAdapter(getActivity(), picModels, columnWidth,
					mGridView);
			mGridView.setAdapter(mAdapter);
		}
		TakePhotosFM.isUploaded = false;
		mGridView.invalidate();
		mAdapter.showImage(mFirstVisibleItem, mVisibleItemCount);
		// The time of the last picture becomes the cursor for the next page request.
		lastTime = picModels.get(picModels.size() - 1).time;

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Clears the request flag so that a later scroll may retry.
		mHasRequestedMore = false;
		WaitDialog.cancel();
		if (response.errorMessage != null && !response.errorMessage.equals("")) {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		if (null != mAdapter)
			mAdapter.recycleAllBitmap();
		super.onDestroy();
	}

	/**
	 * Returns the first model whose iconImageUrl equals url, or null when none matches or the list
	 * is empty or unset.
	 */
	private PictureModel getModelByUrl(String url) {
		PictureModel pictureModel = null;
		if (picModels != null && picModels.size() > 0) {
			for (PictureModel model : picModels) {
				if (model.iconImageUrl != null
						&& model.iconImageUrl.equals(url)) {
					return model;
				}
			}
		}
		return pictureModel;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images for the visible range are requested only once scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && null != mAdapter) {
			mAdapter.showImage(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			if (null != mAdapter) {
				mAdapter.showImage(mFirstVisibleItem, mVisibleItemCount);
			}
			isFirstEnter = false;
		}
		if (!mHasRequestedMore) {
			// Example: with first item 10, 6 visible and 16 in total, 16 >= 16, so the next page
			// is requested. The flag then stays set until a reply clears it.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (lastInScreen >= totalItemCount) {

				mHasRequestedMore = true;
				loadMoreData();
			}
		}
	}

	/**
	 * Asks for the page after lastTime. Clearing startTime makes the reply append in
	 * onRequestSuccess.
	 */
	private void loadMoreData() {
		Map<String, String> dataParams = new HashMap<String, String>();
		startTime = "";
		dataParams.put("lastTime", lastTime);
		Map<String, String> params = HttpUtil.combParams(
				"getRecreationMakingPics", dataParams);
		requestHandler
				.sendHttpRequestWithParam(
						"http://api.farmnet.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getRecreationMakingPics);
	}

	/**
	 * Fits a picture to the column width, keeps its aspect ratio, and changes the model itself.
	 * For example, a column of 300 and an icon of 600 by 400 give a scale of 0.5, so the model
	 * becomes 300 by 200. A zero iconWidth gives a float infinity or NaN, which the int cast turns
	 * into Integer.MAX_VALUE or 0.
	 */
	private PictureModel changetPicSize(PictureModel model, int colWidth) {
		float width = colWidth;
		float bitWidth = model.iconWidth;
		float bitHeight = model.iconHeight;
		float scalex = width / bitWidth;
		float height = scalex * bitHeight;
		model.iconHeight = (int) height;
		model.iconWidth = colWidth;
		return model;
	}
}
