/*
 * Shows a pull-to-refresh list of supply/demand entries fetched from the server, filtered by a
 * chosen type and a search text, and opens a detail screen when an entry is tapped. Paging runs on
 * two time cursors: startTime is the time of the first shown entry and lastTime the time of the
 * last. Pulling down clears lastTime, so results are inserted at the top. Pulling up clears
 * startTime, so results are appended at the bottom. A type change or a search clears both, so the
 * list is replaced. onRequestSuccess merges results according to which cursor is still set, then
 * recomputes both cursors from the merged list; onRequestError restores them the same way.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class BuyFM extends BaseFragment implements View.OnClickListener{
	private View view;
	private ListView buyLV;
	/**
	 * Used only to format the "last updated" label of the refresh header.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	@SuppressWarnings("unused")
	private boolean isRefreshing = false;
    /**
     * The list currently shown; after a load it is the adapter's list, and its first and last
     * entries give startTime and lastTime.
     */
    List<GoodsContentModel> goodsModels;
	private BuyDetailAdapter detailAdapter;
    /**
     * A null or empty cursor is sent as an empty string, meaning that side is not given a bound.
     */
    private String startTime;
    private PullToRefreshListView refreshListView;
    private String lastTime;
    private List<GoodsContentModel> models;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (view==null) {
			view=inflater.inflate(R.layout.fm_buy, null);
			initView(view);
		}else {
			((ViewGroup)view.getParent()).removeView(view);
		}
		return view;
	}
	private void initView(View contentView) {
		refreshListView=(PullToRefreshListView) view.findViewById(R.id.buy_listview);
		// Pull-up loading is on and scroll-to-bottom loading is off, so more entries load only on
		// an explicit pull up.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With lastTime cleared, onRequestSuccess takes the startTime branch and puts the
				// results at the top.
				lastTime="";
				getDataFromServer(currentType,searchContent,startTime,lastTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With startTime cleared, only lastTime is sent, and the results are appended
				// after the last entry.
				startTime="";
				getDataFromServer(currentType,searchContent,startTime,lastTime);
			}
		});
		buyLV=refreshListView.getRefreshableView();
		try {
			// If the divider drawable cannot be loaded, the failure is ignored and the list keeps
			// its default divider.
			buyLV.setDivider(getResources().getDrawable(R.color.darkgray));
		} catch (Exception e) {
		}
		buyLV.setDividerHeight(1);
		buyLV.setSelector(R.color.transparent);
		buyLV.setCacheColorHint(0);
		// First load: type, search text and both cursors are all empty, so every filter goes out
		// as an empty string.
		getDataFromServer(currentType, searchContent, startTime,lastTime);
		WaitDialog.show(getActivity());
		//加载完毕
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		//设置最近更新时间
		setLastUpdateTime();
		//获得结果集
		List<Map<String,Object>> results=(List<Map<String,Object>>) response.data.get("results");
		// An empty result keeps the current list (or empties it if it would replace it) and only
		// recomputes the cursors from it, so an empty pull leaves them unchanged.
		if(results==null||results.size()==0){
			// Example: after a type switch clears both cursors, an empty reply takes this branch
			// and removes the previous type's entries instead of leaving them shown.
			if(detailAdapter!=null&&(startTime==null||startTime.equals(""))&&(lastTime==null||lastTime.equals(""))){
				goodsModels=new ArrayList<GoodsContentModel>();
				detailAdapter.setContentmodels(goodsModels);
				detailAdapter.notifyDataSetChanged();
			}
			if(goodsModels!=null&&goodsModels.size()!=0){
				lastTime=goodsModels.get(goodsModels.size()-1).time;
				startTime=goodsModels.get(0).time;
			}
			return;
		}
		models=new ArrayList<GoodsContentModel>();
		for(Map<String,Object> result:results){
			models.add(GoodsContentModel.initWithMap(result));
		}
		if(models.size()>0){
			// The adapter and click handler are created on the first non-empty result only; later
			// loads just swap the adapter's list.
			if(detailAdapter==null){
				goodsModels=models;
				detailAdapter=new BuyDetailAdapter(goodsModels);
				buyLV.setAdapter(detailAdapter);
				buyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						EnterpriseDetailFM fragment=new EnterpriseDetailFM();
			               Bundle bundle=new Bundle();
			               // The handler reads goodsModels when tapped, so the position indexes
			               // the current merged list.
			               bundle.putSerializable("model",goodsModels.get(position));
			               listener.skipFragment(fragment,bundle);
					}
				});
			}else{
				// Only one cursor is set per pull, so it decides where the page goes. Example:
				// shown times 10:05…09:00; pulling up clears startTime and keeps lastTime=09:00,
				// so the new entries are appended after 09:00, and afterwards lastTime becomes the
				// time of the new last entry.
				if(startTime!=null&&!startTime.equals("")){
					goodsModels=detailAdapter.getContentmodels();
					goodsModels.addAll(0,models);
				}else if(lastTime!=null&&!lastTime.equals("")){
					goodsModels=detailAdapter.getContentmodels();
					goodsModels.addAll(models);
				}else{
					goodsModels=models;
				}
				detailAdapter.setContentmodels(goodsModels);
				detailAdapter.notifyDataSetChanged();
			}
			
			}
		// Cursors are taken from the merged list so the next pull continues from its current ends.
		if(goodsModels!=null&&goodsModels.size()!=0){
			lastTime=goodsModels.get(goodsModels.size()-1).time;
			startTime=goodsModels.get(0).time;
			//加载完毕
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			//设置最近更新时间
			setLastUpdateTime();
		}else{
			Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void setLastUpdateTime() {
		String text=formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
		
	}
	private String formatDateTime(long time) {
		// A zero time gives an empty label; any other time is formatted as month-day hour:minute.
		return 0==time?"":mDateFormat.format(new Date(time));
	}
	private void getDataFromServer(TypeModel type,String searchContent,String startTime,String lastTime) {
		Map<String, String> map=new HashMap<String, String>();
		// The type is read from the currentType field; every call here passes that same field as
		// type.
		if(currentType!=null){
			map.put("typeid", currentType.id);
		}else{
			map.put("typeid", "");
		}
		map.put("searchcontent",searchContent==null?"":searchContent);
		// Null cursors are replaced by empty strings, so the request always carries both keys.
		lastTime=lastTime==null?"":lastTime;
		startTime=startTime==null?"":startTime;
		map.put("type","1");
		map.put("lasttime", lastTime);
		map.put("starttime", startTime);
		map=HttpUtil.combParams("getSupplyDemad", map);
		requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service", map, RequestTag.getSupplyDemad);
		isRefreshing = true;
	}
     private int requestType=-1;//1:类别切换；3:根据关键字搜索
	 private String searchContent;
	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// A new search resets both cursors, so its results replace the list instead of merging
		// into it.
		lastTime="";
		startTime="";
		searchContent=searhcContent;
		requestType=3;
		WaitDialog.show(getActivity(),"正在搜索数据...");
		getDataFromServer(currentType, searhcContent, startTime, lastTime);
	}	
	private  TypeModel currentType;
	private static List<TypeModel> types;
	private List<TypeModel> fatherTypes;
	private List<List<TypeModel>> childTypes;
	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The controller argument is replaced by a new two-level type controller built from
		// fatherTypes and childTypes, with this fragment as its listener.
		controller=new TwoTypeController();
		controller.setListener(this);
		((TwoTypeController)controller).setTypes(fatherTypes, childTypes);
		super.showTypeView(controller);
	}
	@Override
	public void onTypeSelected(TypeModel type) {
		listener.changeRightViewState();
		// Selecting the type that is already current, by id, sends no request. A new type clears
		// the search text and both cursors, so the list is reloaded from scratch.
		if(currentType==null||!currentType.id.equals(type.id)){
			currentType=type;
			searchContent="";
			startTime="";
			lastTime="";
			WaitDialog.show(getActivity(),"正在切换新闻类型...");
			requestType=1;
			getDataFromServer(currentType, searchContent, startTime,lastTime);
		}
	}
	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
		// A pull cleared one cursor before the request; restoring both from the shown list lets
		// later pulls in either direction still carry a bound.
		if(goodsModels!=null&&goodsModels.size()!=0){
			lastTime=goodsModels.get(goodsModels.size()-1).time;
			startTime=goodsModels.get(0).time;
		}
		// Ends both refresh states so the user can pull again after a failure.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_type_btn:
			showTypeView(null);
			break;
		case R.id.show_search_btn:
			showSearchDialog();
			break;
		}
	}
}
