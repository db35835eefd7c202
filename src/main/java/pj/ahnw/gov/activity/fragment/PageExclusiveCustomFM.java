/*
 * Shows a time-paged list of news items from getExclusiveCustom, using startTime and lastTime as
 * cursors. Pull-down clears lastTime and sends startTime, and the returned items are prepended.
 * Pull-up clears startTime and sends lastTime, and the returned items are appended. With both
 * cursors blank, as on first load and after a search, the response creates the adapter or replaces
 * the list. After every success both cursors are reset from the list ends. The wait dialog shown
 * on first load is closed on success and on error.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.ExclusiveCustomListViewAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class PageExclusiveCustomFM extends BaseFragment {

    PullToRefreshListView refreshListView;
    private ListView listView;
    private View contentView;
    private ExclusiveCustomListViewAdapter proposalAdapter;

    /**
     * Shared with the adapter through setModels and read by the click listener. It is reassigned
     * rather than copied when the list is replaced.
     */
    private List<NewsModel> currentModels = new ArrayList<NewsModel>();

    /**
     * Stays null until a search arrives; getDataFromServer turns null into an empty string.
     */
    private String searchContent = null;
    private String startTime;
    private String lastTime;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view is detached from its old container so it can be attached again without
        // Android rejecting a view that already has a parent.
        if (contentView != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.page_exclusive_custom, null);
            initView(contentView);
        }
        return contentView;
    }

    private void initView(View view) {
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.professionalcustom_proposal_listview);
        // Pull-up loading is on and automatic loading on scroll is off, so older items arrive only
        // through the pull-up gesture.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // With lastTime blank and startTime still holding the first item's time,
                        // the response is routed to the prepend branch.
                        lastTime = "";
                        getDataFromServer();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Blanking startTime leaves only lastTime set, so the response is appended
                        // at the end.
                        startTime = "";
                        getDataFromServer();
                    }
                });

        listView = refreshListView.getRefreshableView();

        // Both cursors start blank so the first request fetches the newest page and the response
        // takes the adapter-creation branch.
        lastTime = "";
        startTime = "";
        getDataFromServer();

        WaitDialog.show(getActivity());
    }

    @Override
    public void onRequestSuccess(ResponseOwn response) {
        List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
                .get("results");

        // An empty result leaves the rows untouched, but the steps after this block still reset
        // the cursors, stop the indicators and close the dialog.
        if (results != null && results.size() > 0) {
            List<NewsModel> models = new ArrayList<NewsModel>();
            for (Map<String, Object> map : results) {
                models.add(NewsModel.initWithMap(map));
            }

            if (proposalAdapter == null) {
                // The old list is emptied before the field is pointed at the new one.
                currentModels.clear();
                currentModels = models;
                proposalAdapter = new ExclusiveCustomListViewAdapter(currentModels);
                listView.setAdapter(proposalAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The listener reads currentModels at click time, and each update passes
                        // that same list to the adapter, so positions match the rows on screen.
                        NewsModel newsModel = currentModels.get(position);
                        NewsDetailFM fm = new NewsDetailFM();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("newsmodel", newsModel);
                        listener.skipFragment(fm, bundle);
                    }
                });
            } else {
                // append older items, prepend newer ones, otherwise replace
                if (lastTime != null && !lastTime.equals("")) {
                    currentModels.addAll(models);
                } else if (startTime != null && !startTime.equals("")) {
                    currentModels.addAll(0, models);
                } else {
                    // This branch runs when both cursors are blank, for example after a search,
                    // and the fresh results take the place of the old list.
                    currentModels.clear();
                    currentModels = models;
                }
                proposalAdapter.setModels(currentModels);
                proposalAdapter.notifyDataSetChanged();
            }
        }
        // The cursors are taken from the list ends, so the next pull-down sends the first item's
        // time and the next pull-up the last one's.
        if (currentModels.size() > 0) {
            // Example: with rows t1..t5, a pull-up sends lasttime t5 and appends t6 and t7, after
            // which startTime is t1 and lastTime is t7. The cursors are also restored after an
            // empty response, undoing the blanking done by the gesture.
            startTime = currentModels.get(0).time;
            lastTime = currentModels.get(currentModels.size() - 1).time;
        }

        // Both indicators are stopped because either gesture may have started the request.
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        WaitDialog.cancel();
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


    private void getDataFromServer() {
        if (searchContent == null) {
            searchContent = "";
        }

        Map<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("searchcontent", searchContent);
        // The direction not in use is sent as an empty string, which is how the server and
        // onRequestSuccess tell a prepend from an append.
        dataParams.put("starttime", startTime);
        dataParams.put("lasttime", lastTime);
        // A fixed city value goes with every request.
        dataParams.put("city", "\u5408\u80a5");
        Map<String, String> params = HttpUtil.combParams("getExclusiveCustom",
                dataParams);
        requestHandler.sendHttpRequestWithParam(
                "http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params,
                RequestTag.getExclusiveCustom);
    }

    /**
     * On failure, only the dialog and the refresh indicators are reset; the list and both cursors
     * keep their current values.
     */
    @Override
    public void onRequestError(ResponseOwn response) {
        super.onRequestError(response);
        WaitDialog.cancel();
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
    }

    @Override
    protected void onSearchContentReturn(String searhcContent) {
        // Blanking both cursors makes the search response replace the whole list.
        this.searchContent = searhcContent;
        lastTime = "";
        startTime = "";
        getDataFromServer();
    }
}
