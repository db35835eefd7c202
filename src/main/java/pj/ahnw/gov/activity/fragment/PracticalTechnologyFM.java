/*
 * Shows a pull-to-refresh list of news items fetched page by page from a web service, filtered by
 * city, an optional type and optional search text, and opens a detail fragment for a tapped item.
 * A newly inflated view is marked in onCreateView. onResume then reads the cached type list on a
 * background thread, and a second later the handler wires up the views, requests the first page,
 * and either applies the cached types or requests them. Responses come back through
 * onRequestSuccess or onRequestError and are dispatched by request tag. Paging uses two time
 * cursors taken from the first and last shown item, and each pull clears one of them.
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

public class PracticalTechnologyFM extends BaseFragment implements View.OnClickListener {
    private Button typeBtn;
    private Button backBtn, searchBtn;
    private TextView titleTV;
    private PullToRefreshListView refreshListView;
    private ListView newsLv;
    private TypeModel typeModel;
    private List<TypeModel> typeModels = new ArrayList<TypeModel>();

    private View contentView;
    /**
     * Items parsed from the latest non-empty page; on the first load this list becomes the shown
     * list itself.
     */
    List<NewsModel> newsModels;
    private CurrentSeasonFarmingAdapter currentAdapter;
    /**
     * The list the adapter was last given and that item clicks index into; the two cursors are
     * read from its first and last entries.
     */
    private List<NewsModel> nModel;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private boolean isRefreshing = false;
    private boolean isInit = false;
    private int requestType = -1;
    private TypeModel currentType;
    private String searchContent;
    /**
     * startTime holds the time of the first shown item and lastTime that of the last. Both are
     * empty on first load, after a search and after a type change, and each pull empties one of
     * them.
     */
    private String lastTime;
    private String startTime;
    private NewsModel model;
    /**
     * Static, so the parsed type list is shared by every instance of this fragment and outlives
     * any one of them.
     */
    private static List<TypeModel> types;

    /**
     * Top-level types and, for each of them, its child types, built from the getExpertTypes
     * response and handed to the type picker; null until that response is handled.
     */
    private List<TypeModel> fatherTypes;

    private List<List<TypeModel>> childTypes;
    @Override
    public void onResume() {
        super.onResume();
        // Runs only after onCreateView inflated a new view; the flag is cleared at once so a later
        // resume of the same view starts no second load.
        if(isInit){
            isInit = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads the cached type response off the main thread; the handler receives it
                    // after a one-second pause even when no cache entry exists, in which case
                    // msg.obj is null.
                    ResponseOwn res = FileCacheUtil.getResponseFromCache(RequestTag.getExpertTypes);
                    Message msg = cacheHandler.obtainMessage();
                    msg.obj = res;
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

    /**
     * Finishes setup once the cache read is done. It returns if the fragment is detached,
     * otherwise initialises the views, which also requests the first page. It then uses the cached
     * types, or asks the server for them when the cache gave no data.
     */
    private Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            initView(contentView);
            ResponseOwn res= (ResponseOwn) msg.obj;
            if(res!=null&&res.data!=null){
                onRequestSuccess(res);
            }else{
                Map<String, String> dataParams = new HashMap<String, String>();
                Map<String, String> params = HttpUtil.combParams("getExpertTypes", dataParams);
                requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params,
                        RequestTag.getExpertTypes);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across onCreateView calls; a reused view is detached from its old
        // parent before being returned, and isInit stays false so onResume skips the reload.
        if (contentView != null) {
            isInit = false;
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        } else {
            isInit = true;
            contentView = inflater.inflate(R.layout.fm_practicaltechnology_list, null);
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                try {
                    // The argument is optional; a missing bundle or a failed cast leaves typeModel
                    // null.
                    typeModel = (TypeModel) bundle.getSerializable("model");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contentView;
    }

    private void initView(View view) {
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.practicaltechnology_listview);
        backBtn = (Button) view.findViewById(R.id.back_btn);
        searchBtn = (Button) view.findViewById(R.id.show_search_btn);

        titleTV= (TextView) view.findViewById(R.id.title_tv);
        titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);


        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        searchBtn.setOnClickListener(this);

        typeBtn = (Button) contentView.findViewById(R.id.show_type_btn);
        searchBtn.setBackgroundResource(AhnwApplication.styleModel.search_btn);
        typeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);
        
        backBtn.setOnClickListener(this);
        typeBtn.setOnClickListener(this);

        // Only pull gestures load more pages; scrolling to the end does not.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull down keeps startTime and clears lastTime, so onRequestSuccess puts
                        // the returned page in front of the list.
                        lastTime = "";
                        getDataFromServer(currentType, searchContent, startTime, lastTime);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull up keeps lastTime and clears startTime, so the returned page is
                        // appended.
                        startTime = "";
                        getDataFromServer(currentType, searchContent, startTime, lastTime);
                    }
                });
        newsLv = refreshListView.getRefreshableView();
        try {
            // A failure to load the divider drawable is ignored and the list keeps its default
            // divider.
            newsLv.setDivider(getResources().getDrawable(R.color.darkgray));
        } catch (Exception e) {

        }
        newsLv.setDividerHeight(1);
        newsLv.setSelector(R.color.transparent);
        newsLv.setCacheColorHint(0);
        // First page request; on first setup the cursors are still null and go out as empty
        // strings.
        getDataFromServer(currentType, searchContent, startTime, lastTime);
        WaitDialog.show(getActivity());
    }

    @Override
    public void onRequestError(ResponseOwn response) {
        super.onRequestError(response);
        WaitDialog.cancel();
        // A failed pull gives the cursor it cleared its end's time again.
        if (nModel != null && nModel.size() > 0) {
            // Example: a failed pull down had cleared lastTime while startTime stayed set, so
            // lastTime takes the last item's time. That makes lastTime non-empty, so the next
            // check also resets startTime to the first item's time.
            if (startTime != null && !startTime.equals("")) {
                lastTime = nModel.get(nModel.size() - 1).time;
            }
            if (lastTime != null && !lastTime.equals("")) {
                startTime = nModel.get(0).time;
            }
        }
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // The server's message is preferred; an empty or missing one falls back to a generic
        // failure text.
        if (response.errorMessage != null && !response.errorMessage.equals("")) {
            Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestSuccess(ResponseOwn response) {
        // Every response, including the cached type list passed in by the handler, closes the wait
        // dialog and ends both pull indicators.
        WaitDialog.cancel();
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        if (response.requestTag == RequestTag.getPracticalTechnology) {
            List<Map<String, Object>> results =
                    (List<Map<String, Object>>) response.data.get("results");
            // An empty page from a pull leaves the list as it is and shows no toast; the cursor the
            // pull cleared is its end's time again. With both cursors empty (first load, search or
            // type change), an empty page clears the list and shows the notice.
            if (results == null || results.size() == 0) {
                if ((lastTime == null || lastTime.equals(""))
                        && (startTime == null || startTime.equals(""))) {
                    if (currentAdapter != null) {
                        nModel = new ArrayList<>();
                        currentAdapter.setNewsModels(nModel);
                        currentAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (nModel != null && nModel.size() > 0) {
                    lastTime = nModel.get(nModel.size() - 1).time;
                    startTime = nModel.get(0).time;
                }
                return;
            }
            newsModels = new ArrayList<>();

            for (Map<String, Object> data : results) {
                newsModels.add(NewsModel.initWithMap(data));
            }
            if (newsModels.size() > 0) {
                // First non-empty page: the page becomes the shown list, and the click listener is
                // attached together with the adapter.
                if (currentAdapter == null) {
                    nModel = newsModels;
                    currentAdapter = new CurrentSeasonFarmingAdapter(newsModels);
                    newsLv.setAdapter(currentAdapter);
                    newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int position, long arg3) {
                            // Indexes nModel, which is reassigned on each later page, so the
                            // position refers to the list last handed to the adapter.
                            NewsModel model = nModel.get(position);
                            NewsDetailFM newsDetailFM = new NewsDetailFM();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("newsmodel", model);
                            listener.skipFragment(newsDetailFM, bundle);
                        }
                    });
                } else {
                    int count = nModel.size();
                    // The branch follows which cursor the request kept. A set lastTime means a
                    // pull up, so the page is appended; otherwise a set startTime means a pull
                    // down, so the page goes in front. With both empty (search or type change),
                    // the page replaces the list.
                    if (lastTime != null && !lastTime.equals("")) {
                        nModel = currentAdapter.getNewsModels();
                        nModel.addAll(newsModels);
                    } else {
                        if (startTime != null && !startTime.equals("")) {
                            nModel = currentAdapter.getNewsModels();
                            nModel.addAll(0, newsModels);
                        } else {
                            nModel = newsModels;
                        }
                    }
                    currentAdapter.setNewsModels(nModel);
                    currentAdapter.notifyDataSetChanged();
                    // When the list is scrolled away from the top, the selection moves one row
                    // below the current first visible row.
                    if (newsLv.getFirstVisiblePosition() > 0) {
                        newsLv.setSelection(newsLv.getFirstVisiblePosition() + 1);
                    }
                }
                // Both cursors are reset from the merged list. Example: appending ten items to
                // twenty makes lastTime the thirtieth item's time, while startTime stays the first
                // item's time.
                lastTime = nModel.get(nModel.size() - 1).time;
                startTime = nModel.get(0).time;
            }
            if (nModel.size() == 0) {
                Toast.makeText(context, "数据查看失败，请稍后再试", Toast.LENGTH_SHORT)
                        .show();
            }
        }else if(response.requestTag == RequestTag.getExpertTypes){
            List<Map<String, Object>> typeList =
                    (List<Map<String, Object>>) response.data.get("results");
            if (typeList == null || typeList.size() == 0)
                return;
            // The static type list is replaced only when the response has entries; an empty
            // response returned above and left the earlier types in place.
            types = new ArrayList<>();
            for (Map<String, Object> map : typeList) {
                types.add(TypeModel.initWithMap(map));
            }
            if (types.size() == 0 && types == null) {
                return;
            }
            // Splits the flat list into parents and each parent's children for the two-level
            // picker.
            fatherTypes = TypeModel.getFathersFromAllTypes(types);
            childTypes = TypeModel.getChildsFromAllTypesAndFathers(types, fatherTypes);

            // Stores the raw response text under the request tag as the cache for type lists.
            FileCacheUtil.writeCacheToLocal(response.responseString, "" +response.requestTag);

        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time gives an empty label; any other time is shown as month-day hour:minute.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    private void getDataFromServer(TypeModel type, String searchContent,
                                   String startTime, String lastTime) {
        Map<String, String> dataParams = new HashMap<String, String>();
        // The city is read from the run cache on every request, so a changed city applies to the
        // next page fetched.
        String city = (String) RunCache.getForCache("city");
        dataParams.put("city", city);
        // typeid comes from the currentType field rather than the type argument; every caller
        // shown passes currentType, so the two agree.
        if (currentType != null) {
            dataParams.put("typeid", currentType.id);
        } else {
            dataParams.put("typeid", "");
        }
        // Null parameters become empty strings in the request map; reassigning them changes only
        // local copies, not the fields.
        searchContent = searchContent == null ? "" : searchContent;
        dataParams.put("searchcontent", searchContent);
        startTime = startTime == null ? "" : startTime;
        lastTime = lastTime == null ? "" : lastTime;

        dataParams.put("lasttime", lastTime);
        dataParams.put("starttime", startTime);

        Map<String, String> params = HttpUtil.combParams(
                "getPracticalTechnology", dataParams);
        requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params,
                RequestTag.getPracticalTechnology);
        isRefreshing = true;
    }

    @Override
    protected void onSearchContentReturn(String searhcContent) {
        // Clearing both cursors makes the reply replace the whole list rather than merge with it.
        lastTime = "";
        startTime = "";
        searchContent = searhcContent;
        requestType = 3;
        WaitDialog.show(getActivity(), "正在搜索数据...");
        getDataFromServer(currentType, searhcContent,
                startTime, lastTime);
    }
    @Override
    public void showTypeView(BaseRightTypeController controller) {
        // The passed controller is ignored; the picker is built from fatherTypes and childTypes,
        // which are null until the getExpertTypes response has been handled.
        BaseRightTypeController controller1 = new TwoTypeController();
        controller1.setListener(this);
        controller1.setTypes(fatherTypes, childTypes);
        super.showTypeView(controller1);
    }

    @Override
    public void onTypeSelected(TypeModel type) {
        // Picking the current type again sends no request. A new type resets the search text and
        // cursors so its first page replaces the list. The right-hand panel state is toggled in
        // both cases.
        if(currentType==null||!currentType.id.equals(type.id)){
            currentType=type;
            searchContent="";
            startTime="";
            lastTime="";
            WaitDialog.show(getActivity(), "正在切换新闻类型...");
            requestType = 1;
            getDataFromServer(currentType, searchContent,
                    startTime, lastTime);
        }
        listener.changeRightViewState();
    }
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Routes the three header buttons; clicks from any other view do nothing.
        switch (resId){
            case R.id.back_btn:
                listener.back();
                break;
            case R.id.show_search_btn:
                showSearchDialog();
                break;

            case R.id.show_type_btn:
                showTypeView(null);
                break;
        }
    }
}
