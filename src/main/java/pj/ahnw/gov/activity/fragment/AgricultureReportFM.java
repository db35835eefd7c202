/*
 * Shows a pull-to-refresh list of uploaded pictures for one of two modes chosen by the "type"
 * argument, fetched from the getRuralImpressionIndexPics service. Every request goes through the
 * inherited requestHandler, and replies come back to onRequestSuccess or onRequestError. The two
 * time stamps startTime and lastTime are shared state: a request leaves one or both empty, and
 * onRequestSuccess reads which one is empty to decide whether to replace, prepend to or append to
 * the list. After every reply both stamps are set again from the first and last items. Buttons and
 * adapter callbacks hand navigation to the host's FragmentListener.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.AgricultureReportAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.HistoryUploadPictureModel;
import pj.ahnw.gov.model.PictureModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class AgricultureReportFM extends BaseFragment implements
		View.OnClickListener {

	private View contentView;
	private Button backBtn, photographBtn;
	private TextView titleTV;
	private ListView picLV;
	private AgricultureReportAdapter picAdapter;
	private PullToRefreshListView refreshListView;
	private List<HistoryUploadPictureModel> picModels;
	private List<HistoryUploadPictureModel> newModels;
	private int type = 0;// 标记是农情上报还是休闲拍客

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across re-creation, so it must be removed from its old parent
		// before it is returned again, or adding it to the new container would fail.
		if (contentView != null) {

			((ViewGroup) contentView.getParent()).removeView(contentView);

			// After a photo upload the whole list is reloaded: clearing both stamps makes the next
			// reply replace the list instead of merging into it.
			if (TakePhotosFM.isUploaded) {

				if (picAdapter != null)
					picAdapter.recycleAllBitmap();

				lastTime = "";
				startTime = "";
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("type", type + "");

				Map<String, String> params = HttpUtil.combParams(
						"getRuralImpressionIndexPics", dataParams);
				requestHandler.sendHttpRequestWithParam(
						"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getRuralImpressionIndexPics);

				WaitDialog.show(getActivity());
				TakePhotosFM.isUploaded = false;
			}

			return contentView;
		}
		Bundle bundle = getArguments();
		// The argument is read only while type is still 0, so a value set earlier is not
		// overwritten when the view is inflated again.
		if (type == 0 && bundle != null)
			type = bundle.getInt("type");

		contentView = inflater.inflate(R.layout.fm_agriculturereport, container,
				false);

		initView(contentView);

		return contentView;
	}

	private void initView(View view) {

		backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		photographBtn = (Button) view.findViewById(R.id.photograph_btn);
		photographBtn.setBackgroundResource(AhnwApplication.styleModel.photograph_btn);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.agriculturereport_lv);
		picLV = refreshListView.getRefreshableView();
		picLV.setDividerHeight(0);
		// Pulling up at the bottom loads older items; loading on scroll is turned off.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-down clears lastTime and sends startTime, so a non-empty startTime in the
				// reply handler means "prepend newer items". If the list was empty, both stamps
				// are empty and the reply replaces the list.
				lastTime = "";
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("type", type + "");
				dataParams.put("starttime", startTime);
				dataParams.put("lasttime", lastTime);
				Map<String, String> params = HttpUtil.combParams(
						"getRuralImpressionIndexPics", dataParams);
				requestHandler.sendHttpRequestWithParam(
						"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getRuralImpressionIndexPics);

				WaitDialog.show(getActivity());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-up clears startTime and sends lastTime, so the reply handler appends the
				// returned items after the current last one.
				startTime = "";
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("type", type + "");
				dataParams.put("starttime", startTime);
				dataParams.put("lasttime", lastTime);
				Map<String, String> params = HttpUtil.combParams(
						"getRuralImpressionIndexPics", dataParams);
				requestHandler.sendHttpRequestWithParam(
						"http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getRuralImpressionIndexPics);

				WaitDialog.show(getActivity());
			}
		});

		// Only type 1 gets the first title; 0 and every other value get the second.
		if (type == 1)
			titleTV.setText("农情上报");
		else
			titleTV.setText("休闲拍客");

		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		photographBtn.setOnClickListener(this);

		// First load sends only the type, e.g. type 1 becomes "type"="1"; both stamps are still
		// empty, so the reply replaces the list.
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("type", type + "");
		Map<String, String> params = HttpUtil.combParams(
				"getRuralImpressionIndexPics", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service",
				params, RequestTag.getRuralImpressionIndexPics);

		WaitDialog.show(getActivity());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.photograph_btn:

			// The current mode is passed on so the photo screen uploads for the same type.
			TakePhotosFM takePhotoFM = new TakePhotosFM();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			listener.skipFragment(takePhotoFM, bundle);
			break;

		default:
			break;
		}
	}

	/**
	 * Only called on success, so the label shows the time of the last reply that arrived.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of the epoch date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private String startTime = "";
	private String lastTime = "";

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		setLastUpdateTime();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		// Missing or empty results leave the list unchanged; the refresh indicators are still
		// reset below.
		if (results != null && results.size() > 0) {
			// newModels is rebuilt on every reply; picModels is created lazily so prepend/append
			// never see null.
			newModels = new ArrayList<HistoryUploadPictureModel>();
			if(picModels==null){
				picModels=new ArrayList<HistoryUploadPictureModel>();
			}
			for (Map<String, Object> map : results) {
				newModels.add(HistoryUploadPictureModel.initWithMap(map));

			}
			if ("".equals(startTime) && "".equals(lastTime)) {
				picModels = newModels;
			} else if (!"".equals(startTime)) {
				picModels.addAll(0, newModels);
			} else if (!"".equals(lastTime)) {
				picModels.addAll(newModels);
			}

			// The adapter is created once with this fragment and the list view; later replies only
			// swap its model list.
			if (picAdapter == null) {
				picAdapter = new AgricultureReportAdapter(picModels, picLV,
						this, type);
				picLV.setAdapter(picAdapter);
			} else {
				picAdapter.setAllModels(picModels);
				picAdapter.notifyDataSetChanged();

				// Runs only when the list is not scrolled to the top.
				if (picLV.getFirstVisiblePosition() > 0) {
					picLV.setSelection(picLV.getFirstVisiblePosition() + 1);
				}
			}

		}
		// Both stamps are re-read from the ends of the list after every reply, so the one a pull
		// cleared is back when nothing came.
		if (picModels != null && picModels.size() > 0) {
			startTime = picModels.get(0).time;
			lastTime = picModels.get(picModels.size() - 1).time;
		}

		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		if (response.errorMessage != null
				&& !response.errorMessage.equals("")) {
			// Shows the server's message when there is one, otherwise a generic failure text.
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
		} else{
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		}
		// Restores the stamp the pull cleared, so a failed pull does not change whether the next
		// reply replaces, prepends or appends.
		if (picModels != null && picModels.size() > 0) {
			startTime = picModels.get(0).time;
			lastTime = picModels.get(picModels.size() - 1).time;
		}

		// Both indicators are closed, since the reply does not say which pull started it.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}
	
	@Override
	public void onDestroy() {
		// Bitmaps held by the adapter are freed before the fragment goes away.
		if(picAdapter!=null){
			picAdapter.recycleAllBitmap();
		}
		super.onDestroy();
	}

	/**
	 * Opens the photo wall screen, passing the model as a Serializable under the "model" key.
	 */
	public void toPhotoWall(PictureModel model) {
	    RuralImpressionPhotoWallFM photoWallFM=new RuralImpressionPhotoWallFM();
		Bundle bundle=new Bundle();
		bundle.putSerializable("model", model);
		listener.skipFragment(photoWallFM, bundle);
	}

	/**
	 * Opens the single-picture screen with the model under the same "model" key.
	 */
	public void toSinglePic(PictureModel model) {
		RuralImpressionSinglePicFM fragment=new RuralImpressionSinglePicFM();
		Bundle bundle=new Bundle();
		bundle.putSerializable("model", model);
		listener.skipFragment(fragment, bundle);
	}
}
