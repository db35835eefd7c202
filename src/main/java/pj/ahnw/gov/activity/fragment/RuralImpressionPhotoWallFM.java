/*
 * Shows a staggered grid of pictures for the type, time and location of the PictureModel passed in
 * as "model". Setup fills the title and day/month labels, records the grid column width after the
 * first layout, then sends the picture query and shows a wait dialog that the success or error
 * callback closes. On success each result is scaled to the column width and given to
 * SampleAdapter. The scroll callbacks tell the adapter which range to load: once when items first
 * become visible, then each time scrolling stops.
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

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class RuralImpressionPhotoWallFM extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private View contentView;
	/**
	 * Full timestamp pattern tried on model.time; if parsing fails the labels keep the values
	 * taken from the plain split.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss.SSS");

	private TextView titleTV;

	private Button backBtn;

	private Button photographBtn;

	private TextView dayTV;

	private TextView monthTV;

	private StaggeredGridView picGV;

	private int columnWidth = 0; // 图片列宽
	/**
	 * Lets onScroll start only the first image load; later loads come from onScrollStateChanged.
	 */
	private boolean isFirstEnter = true;

	private SampleAdapter mAdapter;

	private List<PictureModel> picModels;

	private int type;

	/**
	 * Latest visible range reported by onScroll, read again when scrolling goes idle.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A kept view is detached and reused, so the arguments are read and the request sent only
		// on the first call.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		}

		contentView = inflater.inflate(R.layout.fm_ruralimpression_photowall,
				container, false);
		Bundle bundle = getArguments();
		// Without a model argument the layout is returned with no views bound and no request sent.
		if (bundle != null && bundle.get("model") != null) {
			initView(contentView, (PictureModel) bundle.get("model"));
		}
		return contentView;
	}

	private void initView(View view, PictureModel model) {
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		photographBtn = (Button) view.findViewById(R.id.photograph_btn);
		picGV = (StaggeredGridView) view
				.findViewById(R.id.recreation_making_pic_gv);
		picGV.setOnScrollListener(this);
		ViewTreeObserver observer = picGV.getViewTreeObserver();
		// The column width is only known after layout, so this listener reads it on the first pass
		// and unregisters itself so it runs once.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				picGV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				columnWidth = picGV.getColumnWidth();
				System.out.println(columnWidth);
			}
		});

		dayTV = (TextView) view.findViewById(R.id.day_tv);
		monthTV = (TextView) view.findViewById(R.id.month_tv);

		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);

		photographBtn
				.setBackgroundResource(AhnwApplication.styleModel.photograph_btn);

		backBtn.setOnClickListener(this);
		photographBtn.setOnClickListener(this);

		type = model.type;
		if (model.type == 1) {
			titleTV.setText("农情上报");
		} else {
			titleTV.setText("休闲拍客");
		}

		// First guess from splitting on dashes: the second field is the month and the third the
		// day, with any time text after the day still attached; the parse below replaces both when
		// the full pattern matches.
		String[] date = model.time.split("-");
		dayTV.setText(date[2] + "日");
		monthTV.setText(date[1] + "月");
		try {
			Date d = format.parse(model.time);
			// getMonth is zero-based, hence the +1; getDate gives the day of the month.
			dayTV.setText(d.getDate() + "日");
			monthTV.setText((d.getMonth() + 1) + "月");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("type", String.valueOf(model.type));
		dataParams.put("date", String.valueOf(model.time));
		dataParams.put("location", String.valueOf(model.location));
		Map<String, String> params = HttpUtil.combParams(
				"getRuralImpressionUploadPics", dataParams);
		requestHandler.sendHttpRequestWithParam(
				"http://service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getRuralImpressionUploadPics);
		WaitDialog.show(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.photograph_btn:
			TakePhotosFM takePhotoFM = new TakePhotosFM();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			listener.skipFragment(takePhotoFM, bundle);
			break;
		}
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// The cast expects "results" to hold a list of maps; a null or empty list shows a toast
		// and leaves the grid untouched.
		List<Map<String, Object>> picList = (List<Map<String, Object>>) response.data
				.get("results");
		if (picList != null && picList.size() > 0) {
			picModels = new ArrayList<PictureModel>();
			for (Map<String, Object> map : picList) {
				PictureModel model = PictureModel.initWithMap(map);
				// Scaling uses the columnWidth recorded by the layout listener; while that is
				// still 0 every picture gets width and height 0.
				model = changetPicSize(model, columnWidth);
				picModels.add(model);
			}
			mAdapter = new SampleAdapter(getActivity(), picModels,
					columnWidth, picGV);
			picGV.setAdapter(mAdapter);
			picGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					RuralImpressionSinglePicFM fragment = new RuralImpressionSinglePicFM();
					Bundle bundle = new Bundle();
					bundle.putSerializable("model",
							(Serializable) picModels.get(position));
					listener.skipFragment(fragment, bundle);
				}
			});
		} else {
			Toast.makeText(context, "未获取到图片", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		// A missing or empty server message falls back to a generic failure text.
		if (response.errorMessage == null || response.errorMessage.equals("")) {
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			mAdapter.recycleAllBitmap();
		}
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 is the idle state: images for the last recorded visible range are loaded only
		// once scrolling stops.
		if (scrollState == 0 && mAdapter != null) {
			mAdapter.showImage(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		// The first report with visible items loads them at once, since no idle event comes before
		// the user scrolls.
		if (isFirstEnter && visibleItemCount > 0) {
			if (mAdapter != null) {
				mAdapter.showImage(mFirstVisibleItem, mVisibleItemCount);
			}
			isFirstEnter = false;
		}
	}

	/**
	 * Rescales the model in place to the column width, keeping its aspect ratio, and returns the
	 * same object; a 480 by 320 icon in a 240-wide column gets scale 0.5 and becomes 240 by 160,
	 * with the height truncated to an int.
	 */
	private PictureModel changetPicSize(PictureModel model, int colWidth) {
		float width = colWidth;
		float bitWidth = model.iconWidth;
		float bitHeight = model.iconHeight;
		float scale = width / bitWidth;
		float height = scale * bitHeight;
		model.iconHeight = (int) height;
		model.iconWidth = colWidth;
		return model;
	}
}
