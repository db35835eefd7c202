/*
 * Shows a pull-to-refresh list of prevention forecast items fetched from the service, filtered by
 * city, an optional type and optional search text. When the view is freshly created, onResume
 * reads cached expert types on a background thread and passes them to cacheHandler, which builds
 * the views, requests the first page and either replays the cached types or requests them. Both
 * replies arrive through onRequestSuccess and are told apart by request tag. Paging uses two time
 * cursors, startTime and lastTime, taken from the first and last loaded items; which cursor is
 * cleared decides whether a page is prepended, appended or replaces the list.
 */
package pj.ahnw.gov.activity.fragment;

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
import pj.ahnw.gov.activity.adapter.CurrentSeasonFarmingAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 防治预报
 */
public class PreventionForecastFM extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so every instance of this fragment shares these parsed expert types, and each
     * expert-types reply rebuilds them.
     */
    private static List<TypeModel> types;
    private List<TypeModel> typeModels = new ArrayList<TypeModel>();
    private ListView newsLv;
    private CurrentSeasonFarmingAdapter currentAdapter;
    private PullToRefreshListView refreshListView;
    /**
     * Formats the refresh label as month-day hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private View contentView;
    private Button backBtn;
    private Button searchBtn;
    private TextView titleTV;
    private Button typeBtn;
    
    /**
     * Time of the last item in the list; a non-empty value in a request makes the returned page go
     * after the current items.
     */
    private String lastTime;
    /**
     * Time of the first item; when lastTime is empty and this is not, the returned page is
     * inserted before the current items.
     */
    private String startTime;
    private String searchContent;
    private NewsModel model;
    private TypeModel typeModel;
    private boolean isRefreshing = false;
    private boolean ifSearch = false;
    /**
     * True only when onCreateView inflates a new view, so onResume loads data for a fresh view and
     * not when the retained view is reused.
     */
    private boolean isInit = false;
    private int requestType = -1;
    
    /**
     * Handles messages on the thread that created it, so initView and the view changes in
     * onRequestSuccess run there and not on the cache thread.
     */
    private Handler cacheHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The fragment may be detached during the one-second delay in onResume; in that case
            // nothing is built.
            if (getActivity() == null) {
                return;
            }
            // initView runs before the cache check, so the forecast list is requested whether or
            // not cached types exist.
            initView(contentView);
            ResponseOwn response = (ResponseOwn) msg.obj;
            // With no cached expert types, they are fetched; the reply reaches onRequestSuccess
            // under the getExpertTypes tag.
            if(null == response || null == response.data){
                String url = "http://www.agri-portal.example/dataSrv/AppApi.asmx/Service";
                Map<String, String> dataParams = new HashMap<String, String>();
                Map<String, String> params = HttpUtil.combParams("getExpertTypes", dataParams);
                requestHandler.sendHttpRequestWithParam(url, params,
                        RequestTag.getExpertTypes);
            }else{
                // A cached response takes the same success path as a network reply, so it fills
                // fatherTypes and childTypes and is written back to the cache.
                onRequestSuccess(response);
                
            }
            
        };
    };
    
    /**
     * The list the adapter shows; item clicks index into it, so it has to stay in step with the
     * adapter's list.
     */
    private List<NewsModel> nModel;
    private List<TypeModel> fatherTypes;
    private List<List<TypeModel>> childTypes;
    /**
     * Type chosen in the type panel; null means all types and is sent as an empty typeid.
     */
    private TypeModel currentType;
    
    @Override
    public void onResume() {
        super.onResume();
        if(isInit){
            // The cache is read off the main thread, and the message is posted only after a
            // one-second sleep.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    ResponseOwn response = FileCacheUtil.getResponseFromCache(RequestTag.getExpertTypes);
                    Message msg = cacheHandler.obtainMessage();
                    msg.obj = response;
                    try {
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
        //因为获取的应该是单例，所以如果容器里拿到了view，则不需要初始化 |如果拿不到，就初始化
        if (contentView != null) {
            // The view is being reused, so isInit is cleared to keep onResume from loading again.
            isInit = false;
            //如果现有的view别的容器拿走了，则需要从那里移除掉，然后返回给自己
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            return contentView;
        }
        isInit = true;
        // Inflated without a parent; the container attaches it once it is returned.
        contentView = inflater.inflate(R.layout.fm_preventionforecast_list, null);
        
        Bundle data = getArguments();//得到从别的Fragment页面传递过来的数据
        if(data!=null){
            try {
                // A failed cast is caught and printed, leaving typeModel null.
                typeModel = (TypeModel) data.getSerializable("model");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contentView;
    }

    private void initView(View contentView) {
        refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.preventionforecast_listview);
        backBtn = (Button) contentView.findViewById(R.id.back_btn);
        searchBtn = (Button) contentView.findViewById(R.id.show_search_btn);
        searchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
        searchBtn.setOnClickListener(this);
        backBtn = (Button) contentView.findViewById(R.id.back_btn);
        titleTV = (TextView) contentView.findViewById(R.id.title_tv);
        titleTV.setText("防治预报");
        titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        typeBtn = (Button) contentView.findViewById(R.id.show_type_btn);
        typeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);
        
        // For the back button, this listener is replaced by the anonymous one below, which also
        // calls listener.back().
        backBtn.setOnClickListener(this);
        typeBtn.setOnClickListener(this);
        
        //返回
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.back();
            }
        });
        
        // Pull-up loading is on and scroll-to-end loading is off, so further pages load only on an
        // explicit pull.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing lastTime while startTime is kept asks for items beyond the first one,
                // which onRequestSuccess prepends; on an empty list both cursors are empty and the
                // page replaces the list.
                lastTime = "";
                getDataFromServer(currentType,searchContent,startTime,lastTime);
                
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
              // Clearing startTime while lastTime is kept asks for the page after the last shown
              // item, which is then appended.
              startTime = "";
              getDataFromServer(currentType,searchContent,startTime,lastTime);
                
            }
        });
        
        newsLv = refreshListView.getRefreshableView();
        try {
            // If the divider drawable fails to load, the error is ignored and the default divider
            // stays.
            newsLv.setDivider(getResources().getDrawable(R.color.darkgray));
        } catch (Exception e) {
        }
        newsLv.setDividerHeight(1);
        newsLv.setSelector(R.color.transparent);
        newsLv.setCacheColorHint(0);
        
        // With both cursors empty the first page is requested, and it replaces any current
        // contents.
        lastTime = "";
        startTime = "";
        getDataFromServer(currentType, searchContent, startTime, lastTime);
        WaitDialog.show(getActivity());
        
    }
    
    /**
     * Holds only the items parsed from the latest page; nModel holds the whole list.
     */
    List<NewsModel> newsModels;
    @Override
    public void onRequestSuccess(ResponseOwn response) {
        ResponseOwn responseOwn = response;
        if(responseOwn.requestTag == RequestTag.getPreventionForecast){
            // Any forecast reply closes the wait dialog and stops both pull indicators, whichever
            // pull started it.
            WaitDialog.cancel();
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            // The label shows when this reply arrived, for example 03-07 14:05.
            setLastUpdateTime();
            List<Map<String, Object>> results = (List<Map<String, Object>>) responseOwn.data.get("results");
            // An empty page leaves the list and the adapter as they were, unless it would replace the
            // list, which it empties; the cursor the pull cleared is the list's end's time again.
            if(null == results || results.size() == 0){
                if (currentAdapter != null && (lastTime == null || lastTime.equals(""))
                        && (startTime == null || startTime.equals(""))) {
                    nModel = new ArrayList<NewsModel>();
                    currentAdapter.setNewsModels(nModel);
                    currentAdapter.notifyDataSetChanged();
                }
                if (nModel != null && nModel.size() > 0) {
                    lastTime = nModel.get(nModel.size() - 1).time;
                    startTime = nModel.get(0).time;
                }
                return;
            }
            newsModels = new ArrayList<NewsModel>();
            for (Map<String, Object> data : results) {
                newsModels.add(NewsModel.initWithMap(data));
            }
            if (newsModels.size() > 0) {
                // On the first non-empty page the adapter and the click listener are created;
                // later pages reuse them.
                if (currentAdapter == null) {
                    nModel = newsModels;
                    currentAdapter = new CurrentSeasonFarmingAdapter(newsModels);
                    newsLv.setAdapter(currentAdapter);
                    newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads nModel at click time, so a click maps to the current merged
                            // list and not to the first page.
                            NewsModel model = nModel.get(position);
                            NewsDetailFM newfm = new NewsDetailFM();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("newsmodel", model);
                            listener.skipFragment(newfm, bundle);
                            
                        }
                    });
                } else {
                    int size = nModel.size();
                    //上拉
                    if (lastTime != null && !lastTime.equals("")) {
                        nModel = currentAdapter.getNewsModels();
                        nModel.addAll(newsModels);
                    }//下拉
                    else if (startTime != null && !startTime.equals("")) {
                        nModel = currentAdapter.getNewsModels();
                        nModel.addAll(0, newsModels);
                    }
                    else{
                        // Both cursors are empty (first load, search, type change or a pull on an
                        // empty list), so the page replaces the list.
                        nModel = newsModels;
                    }
                    currentAdapter.setNewsModels(nModel);
                    currentAdapter.notifyDataSetChanged();
                    // If the list is scrolled past the top, the selection moves to one row below
                    // the first visible row.
                    if(newsLv.getFirstVisiblePosition() > 0){
                        newsLv.setSelection(newsLv.getFirstVisiblePosition() + 1);
                    }
                }
                // Both cursors are reset from the merged list's ends, ready for the next pull in
                // either direction.
                lastTime = nModel.get(nModel.size() - 1).time;
                startTime = nModel.get(0).time;
            }
            if (nModel.size() == 0) {
                Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }else if(responseOwn.requestTag == RequestTag.getExpertTypes){
            List<Map<String, Object>> results = (List<Map<String, Object>>) responseOwn.data.get("results");
            // types is replaced before the empty check, so an empty reply leaves it empty while
            // fatherTypes and childTypes keep their earlier values.
            types = new ArrayList<TypeModel>();
            if(null == results || results.size() == 0){
                return;
            }
            for(Map<String, Object> map : results){
                types.add(TypeModel.initWithMap(map));
            }
            if(types.size() == 0 && types == null){
                return;
            }
            // Splits the flat list into top-level types and the children of each, the two lists
            // the type panel displays.
            fatherTypes = TypeModel.getFathersFromAllTypes(types);
            childTypes = TypeModel.getChildsFromAllTypesAndFathers(types,fatherTypes);
            // Saves the raw reply under the request tag's string, which is the entry onResume
            // reads back.
            FileCacheUtil.writeCacheToLocal(response.responseString, response.requestTag + "");
        }
    }
    
    /**
     * @功能: 设置上拉刷新或者下拉刷新的文字
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // Zero gives an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * 
     *网络请求获取信息
     */
    private void getDataFromServer(TypeModel model, String searchContent, String startTime, String lastTime) {
        // Builds the request from the city in the run cache, the type id, the search text and both
        // cursors, sending null text or cursors as empty strings. The type id comes from the
        // currentType field, not from the model argument.
        String url = "http://www.agri-portal.example/dataSrv/AppApi.asmx/Service";
        Map<String, String> dataParams = new HashMap<String, String>();
        String city = (String) RunCache.getForCache("city");
        dataParams.put("city",city);
        if (currentType != null){
            dataParams.put("typeid", currentType.id);
        }else{
            dataParams.put("typeid", "");
        }
        dataParams.put("searchcontent", searchContent == null ? "" : searchContent);
        dataParams.put("starttime",startTime == null ? "" : startTime);
        dataParams.put("lasttime", lastTime == null ? "" : lastTime);
        
        Map<String, String> params = HttpUtil.combParams("getPreventionForecast", dataParams);
        requestHandler.sendHttpRequestWithParam(url, params,
                RequestTag.getPreventionForecast);
        isRefreshing = true;
    }

    @Override
    protected void onSearchContentReturn(String searhcContent) {
        // A search clears both cursors so its results replace the list; searchContent is kept, so
        // later pulls stay within the search.
        ifSearch = true;
        lastTime = "";
        startTime = "";
        searchContent = searhcContent;
        requestType = 3;
        WaitDialog.show(getActivity(), "正在搜索数据...");
        getDataFromServer(currentType,searhcContent,startTime,lastTime);
    }

    @Override
    public void onRequestError(ResponseOwn response) {
        // Only forecast failures close the dialog, stop the pull indicators and restore the
        // cursors a pull cleared; every failure shows a toast with the server message or a default
        // text.
        if(response.requestTag == RequestTag.getPreventionForecast){
            WaitDialog.cancel();
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            // Without this, a failed pull-down would leave lastTime empty and the next pull-up
            // would replace the list instead of appending.
            if (nModel != null && nModel.size() > 0) {
                lastTime = nModel.get(nModel.size() - 1).time;
                startTime = nModel.get(0).time;
            }
        }
        if(null == response.errorMessage || response.errorMessage.equals("")){
            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,response.errorMessage, Toast.LENGTH_SHORT).show();
        }
        
    }

    @Override
    public void showTypeView(BaseRightTypeController controller) {
        // A new controller is always built here and filled with the current fatherTypes and
        // childTypes, which stay null until expert types have been loaded.
        controller = new TwoTypeController();
        controller.setListener(this);
        controller.setTypes(fatherTypes, childTypes);
        super.showTypeView(controller);
    }

    @Override
    public void onTypeSelected(TypeModel model) {
        // Choosing the type already shown sends no request; the side panel is toggled in either
        // case.
        if(currentType == null || !currentType.id.equals(model.id)){
            currentType = model;
            // Switching type drops the search text and both cursors, so the new type's first page
            // replaces the list.
            searchContent = "";
            lastTime = ""; 
            startTime = ""; 
            WaitDialog.show(getActivity(), "正在切换新闻类型...");
            requestType = 1;
            getDataFromServer(currentType,searchContent,startTime,lastTime);
        }
        listener.changeRightViewState();
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back_btn:
                listener.back();
                break;
            // 搜索
            case R.id.show_search_btn:
                showSearchDialog();
                break;
            case R.id.show_type_btn:
                // Opens the type panel; showTypeView builds its own controller, so null is enough
                // here.
                showTypeView(null);
                break;
        }
    }

}
