/*
 * Shows pest, disease and weed entries for a chosen category in a pull-to-refresh list. The view
 * is inflated only once. On the first resume, a background thread reads the cached category
 * response and posts it to cacheHandler. The handler builds the views, then either parses the
 * cached categories or requests them from the server. A parsed category reply fills two
 * parent/child hierarchies, stores the raw reply for offline use and triggers getDataFromServer.
 * Entry replies are merged into currentModels using the startTime/lastTime cursors, while the
 * category picker and search reset those cursors and fetch again.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import pj.ahnw.gov.activity.adapter.BcchListViewAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.BcchModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 病虫草害的分类显示界面
 *
 */
@SuppressLint("NewApi")
public class BcchClassifyFM extends BaseFragment implements View.OnClickListener{
	//显示的所有数据类型
	private static List<TypeModel> types;
	//数据类型——父分类(群健栽培，群建草害)
	private List<TypeModel> fatherTypes1;
	//所有父分类的所有子分类
	private List<List<TypeModel>> grandChildTypes1;
	//数据类型——父分类(群健栽培，群建草害)
	private List<TypeModel> fatherTypes2;
	//所有父分类的所有子分类
	private List<List<TypeModel>> grandChildTypes2;

	//界面中间结果listview
	private ListView list;
	//显示搜索框按钮
	private Button showSearchBtn;
	//显示且只是分类选择按钮
	private Button typeBtn;
	//整个View
	private View contentView=null;
	//下拉刷新listview的容器
	PullToRefreshListView refreshListView;
	//返回按钮
	private Button backBtn;
	//标题
	private TextView titleTV;
	//当前显示数据的分类Id
	private String currentTypeId="";
	//当前显示数据的分类实体
	private List<BcchModel> currentModels=new ArrayList<BcchModel>();
	//搜索内容
	private String searchContent=null;
	//结果适配器
	private BcchListViewAdapter adapter;
	/**
	 * Time of the newest (first) entry, sent on pull-down to fetch newer rows; pull-up blanks it
	 * so that only lastTime is sent.
	 */
	private String startTime;
	//上次请求数据的最后一条数据时间，刷新时使用
	private String lastTime;
	/**
	 * Formats the "last updated" label as month-day hour:minute, for example 03-05 14:20.
	 */
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");
	//标识搜索的分类类型。是栽培还是草害
	private String currentStatus="";
	//标识是否为搜索请求，搜索无结果时进行提示
	private boolean ifSearch = false;
	//标识是不是第一次创建界面（一个fragment只创建一次view），此值置为true后，通过方法onResume进行重新缓存获取
	private boolean isInit = false;
	//切换到前台界面时从缓存中获取数据
	@Override
	public void onResume() {
		super.onResume();
		// isInit is true only right after a fresh inflate, and clearing it means later resumes
		// skip the cache reload.
		if(isInit){
			isInit = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The cache is read off the main thread; the result, possibly null, travels as
					// msg.obj to cacheHandler, which runs on the main thread where views may be
					// touched.
					ResponseOwn response = FileCacheUtil.getResponseFromCache(RequestTag.getBcchTypes);
					Message msg = cacheHandler.obtainMessage();
					msg.obj = response;
					try {
						//延时，保证在界面创建之后获取缓存
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cacheHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view must be detached from its old parent before it is returned, because
		// Android refuses to add a view that still has a parent.
		if(contentView!=null){
			isInit = false;
			((ViewGroup)contentView.getParent()).removeView(contentView);
		}else{
			// Marks a fresh view so the next onResume performs the delayed cache load, which is
			// also what calls initView.
			isInit = true;
			//更新最后一次点击时间，用于统计
			NavigationUtil.updateLastTime(7);
			contentView = inflater.inflate(R.layout.fm_bcch_classify, null);
		}
		return contentView;
	}
	
	/**
	 * Called from cacheHandler rather than onCreateView, so the buttons and list are bound only
	 * after the one-second cache delay.
	 */
	private void initView(View contentView){
		backBtn=(Button) contentView.findViewById(R.id.back_btn);
		titleTV=(TextView) contentView.findViewById(R.id.title_tv);
		showSearchBtn=(Button) contentView.findViewById(R.id.show_search_btn);
		typeBtn=(Button) contentView.findViewById(R.id.type_btn);
		refreshListView=(PullToRefreshListView) contentView.findViewById(R.id.bcch_lv);
		//添加监听
		backBtn.setOnClickListener(this);
		showSearchBtn.setOnClickListener(this);
		typeBtn.setOnClickListener(this);
		//设置样式
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		titleTV.setText("病虫草害");
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		typeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);
		showSearchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		//初始化下拉刷新-----start
		//可以上拉
		refreshListView.setPullLoadEnabled(true);
		//不可以在滑到最后自动加载
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//刷新操作，按starttime请求最新数据
				lastTime="";
				// With lastTime blank and startTime set, onRequestSuccess prepends the reply to
				// the list.
				getDataFromServer();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//加载更多，按lasttime请求
				startTime="";
				// With startTime blank and lastTime set, onRequestSuccess appends the reply to the
				// bottom of the list.
				getDataFromServer();
			}
		});
		list = refreshListView.getRefreshableView();
		try {
			// If the drawable lookup throws, the list keeps its default divider and the 30-pixel
			// height below still applies.
			list.setDivider(getResources().getDrawable(R.color.bcch3));// 设置分隔线
		} catch (Exception e) {
		}
		list.setDividerHeight(30);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.show_search_btn:
			showSearchDialog();
			break;
		case R.id.type_btn:
			showTypeView(null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// ifSearch makes an empty reply show a "no results" toast instead of leaving the list
		// silently unchanged.
		ifSearch=true;
		searchContent=searhcContent;
		//替换成新的搜索内容，重新请求
		lastTime="";startTime="";currentTypeId="";
		// The search is sent with an empty typeid and the previously chosen status; blank cursors
		// make the reply replace the whole list.
		getDataFromServer();
	}
	
	/**
	 * 缓存的hander
	 */
	private Handler cacheHandler =new Handler(){
		    public void handleMessage(Message msg) {
		    	// The fragment may have been detached during the one-second wait, so nothing is
		    	// built if there is no activity.
		    	if (getActivity() == null) {
		    		return;
		    	}
		    	initView(contentView);
		    	ResponseOwn response=(ResponseOwn) msg.obj;
		    	// A cached reply goes through the same parser as a live server reply; without a
		    	// cache, the categories are requested and the answer arrives at onRequestSuccess.
		    	if(response!=null&&response.data!=null)onRequestSuccess(response);
		    	else{
		    		Map<String,String> dataParams=new HashMap<String,String>();
					Map<String, String> params = HttpUtil.combParams("getBcchTypes", dataParams);
					requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getBcchTypes);
		    	}
		    };
	};
	
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		//请求成功，从data中得到结果集
		if(response.requestTag==RequestTag.getBcchTypes){
			// "crop" entries fill hierarchy 1 and "weeds" entries fill hierarchy 2; the static
			// types list is rebuilt for each, so it ends up holding the last list parsed.
			List<Map<String, Object>> crop=(List<Map<String, Object>>) response.data.get("crop");
			List<Map<String, Object>> weeds=(List<Map<String, Object>>) response.data.get("weeds");
			//解析数据到数据表中
			if(crop!=null&&crop.size()>0){
				types = new ArrayList<TypeModel>();
				for (Map<String, Object> map : crop) {
					types.add(TypeModel.initWithMap(map));
				}
				fatherTypes1 = TypeModel.getFathersFromAllTypes(types);
				grandChildTypes1 = TypeModel.getChildsFromAllTypesAndFathers(types,fatherTypes1);
				//设置默认的当前类型
				currentStatus="crop";//栽培的值暂时为crop
				// The default category is the first child of the first crop parent; for example,
				// parents [A, B] with A's children [A1, A2] select A1.
				currentTypeId=grandChildTypes1.get(0).get(0).id;//默认为栽培的第一个分类
			}
			
			if(weeds!=null&&weeds.size()>0){
				types = new ArrayList<TypeModel>();
				for (Map<String, Object> map : weeds) {
					types.add(TypeModel.initWithMap(map));
				}
				fatherTypes2 =TypeModel.getFathersFromAllTypes(types);
				grandChildTypes2 = TypeModel.getChildsFromAllTypesAndFathers(types,fatherTypes2);
			}
			
			//写入到文件，用于下次离线查看
			FileCacheUtil.writeCacheToLocal(response.responseString,RequestTag.getBcchTypes+"");
			//请求分类之后立即请求分类下的数据
			lastTime="";startTime="";
			// The raw reply is cached under the getBcchTypes tag so onResume can rebuild offline,
			// and blank cursors make the first entry request a full load.
			getDataFromServer();
			WaitDialog.show(getActivity());
		}
		//请求成功，从data中得到结果集
		if(response.requestTag==RequestTag.searchBcch){
			List<Map<String, Object>> results=(List<Map<String, Object>>) response.data.get("results");
			if(results!=null&&results.size()>0){
				ifSearch = false;
				List<BcchModel> models=new ArrayList<BcchModel>();
				for (Map<String, Object> map : results) {
					models.add(BcchModel.initWithMap(map));
				}
				// The first non-empty reply creates the adapter and click listener once. Later
				// replies merge by cursor: lastTime set appends, startTime set prepends, and both
				// blank (new category or search) replaces the list.
				if(adapter==null){
					//初始化结果集，添加点击事件
					currentModels.clear();
					currentModels=models;
					adapter=new BcchListViewAdapter(currentModels);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,View v, int position, long arg3) {
							// The clicked entry and the current status are passed to the detail
							// fragment, which sends them as its id and type.
							BcchModel model=(BcchModel) adapter.getItem(position);
							BcchDetailFM fragment=new BcchDetailFM();
							Bundle bundle=new Bundle();
							bundle.putSerializable("bcchModel", model);
							bundle.putString("status",currentStatus);//当前的状态
							listener.skipFragment(fragment, bundle);
						}
					});
				}else{
					//判断是否为刷新
					if(lastTime!=null&&!lastTime.equals("")){
						//加载更多，把返回的数据添加到底部
						currentModels.addAll(models);
					}else if(startTime!=null&&!startTime.equals("")){
						//刷新，把返回的数据添加到顶部
						currentModels.addAll(0, models);
					}else{
						currentModels.clear();
						//设置新值，显示新的列表
						currentModels=models;
					}
					adapter.setModels(currentModels);
					adapter.notifyDataSetChanged();
				}
			}else{
				// An empty reply to a fresh non-search query clears the list, while an empty
				// pull-up or pull-down reply keeps the existing entries.
				if(!ifSearch&&adapter!=null&&"".equals(lastTime)&&"".equals(startTime)){
					currentModels.clear();
					adapter.setModels(currentModels);
					adapter.notifyDataSetChanged();
				}
				if(ifSearch){
					Toast.makeText(context, "未搜索到相关数据", Toast.LENGTH_SHORT).show();
					ifSearch = false;
				}
			}
			// After every reply, an empty one too, the cursors are the list's ends again.
			if(currentModels.size()>0){
				//最后一个Item是最早的数据，更新操作应该从该时间开始
				lastTime=currentModels.get(currentModels.size()-1).time;
				//第一个Item是最新的数据，刷新操作应该从该时间开始
				startTime=currentModels.get(0).time;
			}
			// 刷新完毕
			refreshListView.onPullDownRefreshComplete();
			// 加载完毕
			refreshListView.onPullUpRefreshComplete();
			// 设置最新的时间
			setLastUpdateTime();
			// Closes the dialog shown after the category request, and any other shown earlier,
			// once each entry reply is handled.
			WaitDialog.cancel();
		}
	}
	/**
	 * 设置最后一次刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}
	/**
	 * 格式化时间
	 * @param time
	 * @return
	 */
	private String formatDateTime(long time) {
		// A time of 0 yields an empty label; the only caller passes the current clock.
		if (0 == time) {
		return "";
		}
	
		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * 按当前分类、搜索内容和时间请求病虫草害数据
	 */
	private void getDataFromServer(){
		//空值转为空字符串
		if(searchContent==null)searchContent="";
		// Nulls become empty strings so every parameter is sent as text.
		if(lastTime==null)lastTime="";
		if(startTime==null)startTime="";
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("typeid", String.valueOf(currentTypeId));
		dataParams.put("searchcontent", searchContent);
		dataParams.put("type", currentStatus);
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		Map<String, String> params = HttpUtil.combParams("searchBcch", dataParams);
		requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params,RequestTag.searchBcch);
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// A pull handler blanked one cursor before the request, so both are restored from the list
		// ends; otherwise the next pull would go out with a missing cursor.
		if(currentModels.size()>0){
			lastTime=currentModels.get(currentModels.size()-1).time;
			startTime=currentModels.get(0).time;
		}
		if(response.errorMessage!=null&&!response.errorMessage.equals(""))
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// The argument is replaced with a new two-level picker on every call.
		controller=new SuperTwoTypeController();
		((SuperTwoTypeController)controller).setSListener(new SuperTwoTypeController.SuperTwoTypeListener(){
			@Override
			public void onSuperTwoTypeSelected(TypeModel type, String status) {
				// A selection switches the status and category, clears the cursors and search so
				// the reply replaces the list, then toggles the side panel.
				currentStatus=status;
				currentTypeId=type.id;
				lastTime="";
				startTime="";
				searchContent="";
				getDataFromServer();
				listener.changeRightViewState();
			}
		});
		controller.setTypes(fatherTypes1, grandChildTypes1, fatherTypes2, grandChildTypes2);
		super.showTypeView(controller);
	}
}
