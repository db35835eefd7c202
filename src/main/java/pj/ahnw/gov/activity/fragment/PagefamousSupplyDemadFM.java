/*
 * Shows one enterprise's supply and demand entries in a pull-to-refresh list. The enterprise comes
 * from the constructor or the arguments. Each request sends that enterprise's id and two time
 * cursors. onRequestSuccess turns the results into GoodsContentModel items and hands them to a
 * BuyDetailAdapter, either appending or replacing. It then sets startTime to the last item's time
 * and lastTime to the first item's time. The pull handlers and search each clear cursors before
 * requesting, and the next request sends what remains.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.BuyDetailAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 供求信息fm
 */
@SuppressLint("ValidFragment")
public class PagefamousSupplyDemadFM extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	/**日期格式*/
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Cached across onCreateView calls, so the layout, adapter and list are built once and reused
	 * when the fragment's view is re-created.
	 */
	private View view;
	
	private TextView titletv;//标题
	private Button backbtn;
	private Button detailbtn;
	private Button detailcancelbtn;

	private PullToRefreshListView refreshListView;
	/**列表listview*/
	private ListView buyLV;
	/**列表适配*/
	private BuyDetailAdapter detailAdapter;
	
	/**
	 * Holds only the items parsed from the latest non-empty response; the shown list lives in
	 * model.
	 */
	private List<GoodsContentModel> contentModels;
	
	private TypeModel currentType;
	
	private boolean isRefreshing = false;
	/**开始时间*/
	private String startTime;
	/**结束时间*/
	private String lastTime;
	
	/**
	 * The list the adapter shows, used both for click lookups by position and for deriving the
	 * time cursors.
	 */
	List<GoodsContentModel> model;
	private EnterpriseFamousModel goodsmodel;
	/**
	 * The no-argument constructor leaves goodsmodel null. getDataFromServer reads goodsmodel.id on
	 * the first load, so instances built this way need the model in their arguments (a re-created
	 * page has the ones the other constructor set).
	 */
	public PagefamousSupplyDemadFM(){
		
	}
	/**
	 * The enterprise whose id is sent with every supply and demand request, kept in the arguments too.
	 */
	public PagefamousSupplyDemadFM(EnterpriseFamousModel model){
		this.goodsmodel = model;
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		setArguments(bundle);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflates only on the first call. Later calls detach the cached view from its old parent,
		// since Android refuses to add a view that already has one.
		if(view == null){
			Bundle bundle = getArguments();
			if(bundle != null){
				// Overrides the constructor's value with the serialized one, so a fragment
				// re-created from its arguments still knows its enterprise.
				goodsmodel = (EnterpriseFamousModel) bundle.getSerializable("model");
			}
			view = inflater.inflate(R.layout.fm_buy, null);
			initView(view);
			
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		return view;

	}
	private void initView(View view) {
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.buy_listview);
		// Pull-up loading is on and load-on-scroll is off, so more items load only on an explicit
		// pull.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down keeps lastTime, the first item's time. getDataFromServer sends it as
				// starttime, and the emptied startTime goes out as lasttime. A non-empty reply
				// then replaces the list (see onRequestSuccess).
				startTime = "";
				getDataFromServer(startTime,lastTime);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up keeps startTime, the last item's time, which is sent as lasttime with an
				// empty starttime; the reply is appended.
				lastTime = "";
				getDataFromServer(startTime,lastTime);
			}
		});
		buyLV = refreshListView.getRefreshableView();
		buyLV.setCacheColorHint(0);
		
		// First load: both cursors are still null and go out as empty strings.
		getDataFromServer(startTime,lastTime);
		
	}
	@Override
	public void onRequestSuccess(ResponseOwn responseOwn) {
		// Each map in the results list yields one GoodsContentModel, so a non-empty result always
		// gives a non-empty contentModels.
		List<Map<String, Object>> result = (List<Map<String, Object>>) responseOwn.data.get("results");
		// A missing or empty result list leaves the current list untouched, sets the cursors from it
		// again and ends the pull.
		if(result==null || result.size()==0){
			if (model != null && model.size() != 0) {
				startTime = model.get(model.size()-1).time;
				lastTime = model.get(0).time;
			}
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			return ;
		}
		contentModels = new ArrayList<GoodsContentModel>();
		for (Map<String, Object> map : result) {
			GoodsContentModel contentModel = GoodsContentModel.initWithMap(map);
			contentModels.add(contentModel);
		}
		System.out.println(contentModels);
		if (contentModels.size() > 0) {
			// The first non-empty response creates the adapter and the row click handler; later
			// responses only swap the adapter's data.
			if (detailAdapter == null) {
				model = contentModels;
				detailAdapter = new BuyDetailAdapter(contentModels);
				buyLV.setAdapter(detailAdapter);
				buyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						EnterpriseDetailFM detailFM = new EnterpriseDetailFM();
						Bundle bundle = new Bundle();
						// Reads from model, the same list the adapter shows, so the position
						// matches the tapped row.
						bundle.putSerializable("model", model.get(position));
						bundle.putInt("putquestion", 1);
						listener.skipFragment(detailFM, bundle);
					}
				});
			}else {
				// A non-empty startTime means a pull up, because pull down and search both clear
				// it. Example: 10 shown items and 5 returned makes 15, and startTime then becomes
				// the 15th item's time. Otherwise the response replaces the list.
				if (startTime != null && !startTime.equals("")) {
					 model = detailAdapter.getContentmodels();
					 model.addAll(contentModels);
				}else{
					model = contentModels;
				}
				detailAdapter.setContentmodels(model);
				detailAdapter.notifyDataSetChanged();
			}
			// Cursors come from the list ends: startTime from the last item and lastTime from the
			// first.
			startTime = model.get(model.size()-1).time;
			lastTime = model.get(0).time;
		}
		// model is set by this point, because only a non-empty result gets here.
		if (model.size() !=0) {
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			setLastUpdateTime();
		}
		
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A zero time gives an empty label; setLastUpdateTime always passes the current clock.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// Clearing both cursors makes the next non-empty response replace the list rather than
		// append to it.
		lastTime = "";
		startTime = "";
		getDataFromServer(startTime,lastTime);
	}
	
	/**
	 * The first parameter is sent as lasttime and the second as starttime. Callers pass the
	 * startTime field first, so it goes out as lasttime. Nulls become empty strings. The reply
	 * arrives tagged getFamousSupplyDemad in onRequestSuccess or onRequestError.
	 */
	private void getDataFromServer(String lastTime ,String startTime) {
		Map<String, String> dataParams = new HashMap<String , String>();
		lastTime = lastTime == null ? "" : lastTime;
		startTime = startTime == null ? "" : startTime;
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		// goodsmodel must be set by now, from the constructor or the arguments.
		dataParams.put("id",goodsmodel.id);
		Map<String ,String> params = HttpUtil.combParams("getFamousSupplyDemad", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params, RequestTag.getFamousSupplyDemad);
		isRefreshing = true;
		
	}
	@Override
	public void onRequestError(ResponseOwn response) {
		// Ends both pull indicators so the header and footer stop spinning; the cursors stay as
		// the pull handler left them.
		super.onRequestError(response);
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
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
	public void onClick(View v) {
		
	}

}
