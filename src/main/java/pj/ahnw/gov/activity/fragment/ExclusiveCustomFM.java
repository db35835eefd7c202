/*
 * Fills a pull-to-refresh list with custom news items, paging by time cursors. Each
 * getExclusiveCustom request carries searchcontent, starttime and lasttime, and the response's
 * rows are kept only if their type equals the type field. onRequestSuccess then creates the
 * adapter, appends rows after a pull-up, puts them in front after a pull-down or replaces the list
 * after a search. setCursors then records the first and last rows' times for the next pulls.
 * requestType, set by each pull and by search, only chooses the toast shown when nothing comes
 * back.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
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
import pj.ahnw.gov.activity.adapter.MyPaymentAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * 专属定制信息列表
 */
@SuppressLint("SimpleDateFormat")
public class ExclusiveCustomFM extends BaseFragment implements View.OnClickListener {

    // 控件集
    private View view;
    /**
     * Wraps exclusivecustomLV, which is the inner list the adapter is set on.
     */
    private PullToRefreshListView refreshListView;
    private ListView exclusivecustomLV;

    // 数据结构
    List<NewsModel> payModels;
    /**
     * Stays null until the first response that has matching rows; onRequestSuccess uses this to
     * tell a first load from later ones.
     */
    private MyPaymentAdapter paymentAdapter;
    /**
     * The rows now shown; once the adapter exists it is the adapter's list with the new rows
     * added, or the new batch alone.
     */
    private List<NewsModel> models;
    private NewsModel paymentmodel;

    // 变量集
    private String lastTime;
    /**
     * Time of the first shown row, sent on pull-down. Like lastTime it starts null, pulls and
     * search set it to "", and setCursors resets it from a non-empty list.
     */
    private String startTime;
    /**
     * Formats the refresh label as month-day and hours:minutes, with no year.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private TypeModel currentType;
    private boolean isRefreshing = false;
    private String searchContent;
    private boolean ifSearch = false;
    /**
     * Rows of any other type are dropped. setType changes only how later responses are filtered,
     * not the rows already shown.
     */
    public int type = 1;

    //3:搜索
    private int requestType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so initView and the first request run only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fm_exclusivecustom, null);
            initView(view);
        }
        else {
            ViewGroup p = (ViewGroup) view.getParent();
            // A View can have only one parent, so it is taken off the old container before the
            // framework adds it again.
            p.removeView(view);
        }

        return view;
    }

    private void initView(View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.exclusivecustom_lv);
        // 设置监听器
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                lastTime = "";
                requestType = 1;
                // Sends starttime as the first row's time with an empty lasttime, so
                // onRequestSuccess puts the result in front of the list.
                getDataFromServer(currentType, searchContent, startTime, lastTime);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                startTime = "";
                requestType = 2;
                // Sends lasttime as the last row's time with an empty starttime, so the result is
                // appended.
                getDataFromServer(currentType, searchContent, startTime, lastTime);
            }
        });

        exclusivecustomLV = refreshListView.getRefreshableView();
        exclusivecustomLV.setSelector(R.color.transparent);
        exclusivecustomLV.setCacheColorHint(0);
        // Both cursors are still null here, so the first result sets up the adapter. requestType
        // is still -1, so an empty first result shows no toast.
        getDataFromServer(currentType, searchContent, startTime, lastTime);

        WaitDialog.show(getActivity());
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(ResponseOwn response) {
        WaitDialog.cancel();
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // The refresh label shows the time of the last successful response.
        setLastUpdateTime();
        // requestType is 1 after a pull-down, 2 after a pull-up and 3 after a search. Before any
        // request sets it, empty results show no message.
        List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
        if (results == null || results.size() == 0) {
            switch (requestType) {
                case 1:
                    Toast.makeText(context, "没有更多定制信息了", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "没有更多定制信息了", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "对不起，没有搜索到您想要找的信息", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // The list stays; the cursor the pull cleared is its end's time again.
            setCursors();
            return;
        }

        payModels = new ArrayList<NewsModel>();
        for (Map<String, Object> map : results) {
            NewsModel model = NewsModel.initWithMap(map);
            // Example: with type 1 and rows of types 1, 2 and 1, two rows are kept.
            if (type == model.type) {
                payModels.add(model);
            }

        }

        // Rows came back, but none of them had the wanted type; this is handled like an empty
        // response.
        if (payModels.size() <= 0) {
            switch (requestType) {
                case 1:
                    Toast.makeText(context, "没有更多定制信息了", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "没有更多定制信息了", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "对不起，没有搜索到您想找的信息", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // The list stays; the cursor the pull cleared is its end's time again.
            setCursors();
            return;
        }
        if (paymentAdapter == null) {
            models = payModels;
            paymentAdapter = new MyPaymentAdapter(models);
            exclusivecustomLV.setAdapter(paymentAdapter);
            // The click reads the models field when it happens, so it sees the list from the last
            // merge.
            exclusivecustomLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewsDetailFM newsDetailFM=new NewsDetailFM();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("newsmodel", models.get(position));
                    listener.skipFragment(newsDetailFM, bundle);
                    
                }
            });
        }
        else {
            // Only one cursor is non-empty after a pull, and that cursor picks the merge: lastTime
            // means append and startTime means put in front. With both empty, after a search, the
            // batch replaces the list.
            if (lastTime != null && !lastTime.equals("")) {
                models = paymentAdapter.getModels();
                models.addAll(payModels);
            }
            else if (startTime != null && !startTime.equals("")) {
                models = paymentAdapter.getModels();
                models.addAll(0, payModels);
            }
            else {
                models = payModels;
            }
            paymentAdapter.setModels(models);
            paymentAdapter.notifyDataSetChanged();

        }
        // Must follow the merge so that the cursors match the first and last rows now shown.
        setCursors();

    }

    /** With rows whose times run A..Z, the next pull-down sends A and the next pull-up sends Z. */
    private void setCursors() {
        // With no rows shown, the cursors keep their values, including any "" that a pull or
        // search set.
        if (models != null && models.size() > 0) {
            lastTime = models.get(models.size() - 1).time;
            startTime = models.get(0).time;
        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 gives an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    public void onClick(View v) {
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void showTypeView(BaseRightTypeController typeController) {
    }

    /**
     * 获取数据
     * */
    private void getDataFromServer(TypeModel type, String searchContent, String startTime, String lastTime) {
        Map<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("searchcontent", searchContent == null ? "" : searchContent);
        // These assignments change only the parameters, so a null field stays null; the values
        // sent are never null.
        startTime = startTime == null ? "" : startTime;
        lastTime = lastTime == null ? "" : lastTime;
        dataParams.put("lasttime", lastTime == null ? "" : lastTime);
        dataParams.put("starttime", startTime);
        Map<String, String> params = HttpUtil.combParams("getExclusiveCustom", dataParams);
        requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params, RequestTag.getExclusiveCustom);
        isRefreshing = true;
    }

    @Override
    protected void onSearchContentReturn(String searhcContent) {
        // Clearing both cursors makes the search result replace the list. searchContent is kept,
        // so later pulls still send the same search text.
        ifSearch = true;
        lastTime = "";
        startTime = "";
        searchContent = searhcContent;
        requestType = 3;
        WaitDialog.show(getActivity(), "正在搜索数据...");
        getDataFromServer(currentType, searhcContent, startTime, lastTime);
    }

    @Override
    public void onRequestError(ResponseOwn response) {
        super.onRequestError(response);
        WaitDialog.cancel();
        // Resets the cursor that a failed pull cleared, so the next pull starts from the shown
        // list's ends again.
        setCursors();
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // Shows the server's message when there is one; otherwise a general failure text.
        if (response.errorMessage == null || response.errorMessage.equals("")) {
            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

}
