/*
 * Lists the news items of one payment package, taken from the arguments, in a pull-to-refresh
 * list. The package's name becomes the title, and the pay button opens PagePayMethods with its id.
 * Each request sends search text, the package id and two time cursors. onRequestSuccess appends,
 * prepends or replaces items depending on which cursor survives, then sets lastTime to the last
 * item's time and startTime to the first item's. requestType picks the toast for an empty reply.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.PaymentProgramListAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.PackageModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PaymentProgramListFM extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/** 日期格式 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private PullToRefreshListView refreshListView;
	/** 节目列表listview **/
	private ListView paymentLV;
	/** 节目列表adapter **/
	private PaymentProgramListAdapter paymentAdapter;

	/** 代表现在是刷新还是加载更多 */
	private boolean isRefreshing = false;
	/** 代表着请求 是 搜索 刷新 加载 各种方式 */
	private int requestType = -1;

	List<NewsModel> newsModels;

	private List<NewsModel> nModel;

	private TypeModel currentType;// 当前的typemodel
	private String startTime;// 用于下拉刷新 指定变量 分配其值
	private String lastTime;// 用于加载更多 指定变量 分配其值
	/**
	 * Keeps the last search text, so later pulls repeat the same filter.
	 */
	private String searchContent;

	private View contentView;
	/** title **/
	private TextView titleTV;
	/** 返回按钮 **/
	private Button backBtn;
	
	private PackageModel model;
	private Button paymentBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments nothing is inflated and the cached contentView, null on the first
		// call, is returned.
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				model = (PackageModel) bundle.getSerializable("model");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.fm_paymentprogram_detail, null);
				initView(contentView);
			} else {
				ViewGroup parent = (ViewGroup) contentView.getParent();
				parent.removeView(contentView);
			}
			// The title is set on every onCreateView from the current package, not only at first
			// inflation.
			if (model!=null) {
				titleTV.setText(model.name);
				System.out.println();
			}
		}
		return contentView;
	}

	private void initView(View view) {
		// Reads from the contentView field, so initView must run after that field is assigned.
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		// Background images and the title text style come from the application-wide style model.
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.back();
			}
		});
		paymentBtn = (Button) view.findViewById(R.id.payment_btn);
		paymentBtn.setBackgroundResource(AhnwApplication.styleModel.subscription_btn);
		paymentBtn.setOnClickListener(this);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.paymentprogram_detail_listview);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down empties lastTime and keeps startTime, the first item's time, so the
				// reply is prepended. requestType -1 means an empty reply shows no toast.
				lastTime = "";
				requestType = -1;
				getDataFromServer(searchContent, startTime, lastTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up empties startTime and keeps lastTime, the last item's time, so the reply
				// is appended. requestType 2 makes an empty reply show the "no more" toast.
				startTime = "";
				requestType = 2;
				getDataFromServer(searchContent, startTime, lastTime);
			}
		});
		paymentLV = refreshListView.getRefreshableView();
		paymentLV.setCacheColorHint(R.color.bcch5);
		// First load with null cursors and search text, sent as empty strings; model must be set
		// because its id is sent.
		getDataFromServer(searchContent, startTime, lastTime);
		// The wait dialog opens after the request is sent and closes in onRequestSuccess.
		WaitDialog.show(getActivity());
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();

	}

	@Override
	public void onRequestSuccess(ResponseOwn responseOwn) {
		WaitDialog.cancel();
		// Indicators are ended and the label updated before parsing, so even an empty reply stops
		// the spinner.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();

		List<Map<String, Object>> result = (List<Map<String, Object>>) responseOwn.data.get("results");
		// An empty reply leaves the list as it is and only shows the toast matching requestType.
		if (result == null || result.size() == 0) {
			switch (requestType) {
			case 1:
				Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "对不起，没有搜索到您想的找新闻", Toast.LENGTH_SHORT).show();
				break;
			}
			// The list stays; the cursor the pull cleared is its end's time again.
			if (nModel != null && nModel.size() > 0) {
				lastTime = nModel.get(nModel.size() - 1).time;
				startTime = nModel.get(0).time;
			}
			return;
		}
		// Each result map becomes one NewsModel, so newsModels has as many items as the reply.
		if (result != null && result.size() > 0) {
			newsModels = new ArrayList<NewsModel>();
			for (Map<String, Object> map : result) {
				NewsModel newsModel = NewsModel.initWithMap(map);
				newsModels.add(newsModel);
			}
			if (newsModels.size() > 0) {
				if (paymentAdapter == null) {
					nModel = newsModels;
					paymentAdapter = new PaymentProgramListAdapter(newsModels,1,paymentLV);
					paymentLV.setAdapter(paymentAdapter);

					paymentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							NewsDetailFM newsDetailFM = new NewsDetailFM();
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsmodel", (Serializable) nModel.get(position));
							listener.skipFragment(newsDetailFM, bundle);
						}
					});
				} else {
					// Pull up leaves lastTime set, so items go to the end; example: 10 shown plus
					// 4 returned gives 14, and lastTime becomes the 14th item's time. Pull down
					// leaves only startTime set, so items go to the front. When both are empty,
					// from search, the reply replaces the list.
					if (lastTime != null && !lastTime.equals("")) {
						nModel = paymentAdapter.getNewsModels();
						nModel.addAll(newsModels);
					} else if (startTime != null && !startTime.equals("")) {
						nModel = paymentAdapter.getNewsModels();
						nModel.addAll(0, newsModels);
					} else {
						nModel = newsModels;
					}

					paymentAdapter.setNewsModels(nModel);
					paymentAdapter.notifyDataSetChanged();
				}
				// The next pull up sends the tail item's time and the next pull down the head
				// item's time.
				lastTime = nModel.get(nModel.size() - 1).time;
				startTime = nModel.get(0).time;
			} else {
				switch (requestType) {
				case 1:
					Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "对不起，没有搜索到您想的找新闻", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (nModel.size() == 0) {
				Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Null search text and cursors become empty strings, and typeid is the package id, so model
	 * must not be null. The reply comes back tagged getPaymentProgramDetail.
	 */
	private void getDataFromServer(String searchContent, String startTime, String lastTime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		searchContent = searchContent == null ? "" : searchContent;
		dataParams.put("searchcontent", searchContent);
		lastTime = lastTime == null ? "" : lastTime;
		startTime = startTime == null ? "" : startTime;
		dataParams.put("typeid",model.id);
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("getPaymentProgramDetail", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params, RequestTag.getPaymentProgramDetail);
		isRefreshing = true;
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onRequestError(ResponseOwn responseOwn) {
		super.onRequestError(responseOwn);
		// Restores both cursors from the list ends, so the cursor a pull cleared holds its old
		// value for the next request.
		if (nModel != null && nModel.size() > 0) {
			lastTime = nModel.get(nModel.size() - 1).time;
			startTime = nModel.get(0).time;
		}
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// Clearing both cursors makes the reply replace the list. Storing the text keeps it for
		// later pulls, and requestType 3 selects the no-results toast.
		lastTime = "";
		startTime = "";
		this.searchContent = searhcContent;
		requestType = 3;
		getDataFromServer(searhcContent, startTime, lastTime);
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.payment_btn) {
			PagePayMethods payMethods = new PagePayMethods();
			Bundle bundle = new Bundle();
			// The pay methods page gets the package id under "typeid", the same value sent as
			// typeid in each list request.
			bundle.putString("typeid", model.id);
			listener.skipFragment(payMethods, bundle);
		}
		
	}

}
