/*
 * A pull-to-refresh list of NewsModel entries from the getExclusiveCustom request, paged by two
 * time markers. startTime holds the first item's time and lastTime the last item's. A pull down
 * clears lastTime and sends startTime, a pull up clears startTime and sends lastTime, and a search
 * clears both. onRequestSuccess uses whichever marker is still set to append rows, prepend them or
 * replace the list, then resets both markers from the list's ends. Tapping a row opens
 * NewsDetailFM with that model.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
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

public class MyPaymentFM extends BaseFragment implements View.OnClickListener {
    /**
     * models is the list the adapter shows and the item click reads; payModels holds only the rows
     * of the latest response.
     */
    private List<NewsModel> models, payModels;

    private PullToRefreshListView refreshListView;
    private ListView exclusivecustomLV;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");
    /**
     * Null or empty means not set; getDataFromServer sends either as an empty string.
     */
    private String startTime, lastTime;
    private Button backBtn;

    private TextView titleTV;

    private View view;

    private TypeModel currentType;
    private boolean isRefreshing = false;
    private String searchContent;

    private boolean ifSearch = false;

    private MyPaymentAdapter paymentAdapter;

    private NewsModel paymentmodel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated and bound once; a reused view is detached from its previous parent
        // before being returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fm_mypayment, null);
            initView(view);
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        titleTV = (TextView) view.findViewById(R.id.title_tv);
        backBtn = (Button) view.findViewById(R.id.back_btn);
        titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.back();

            }
        });
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.exclusivecustom_lv);
        // Pull-up loading is on and automatic loading on scroll is off, so older rows load only on
        // an explicit pull.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Clearing lastTime leaves only startTime set, which onRequestSuccess reads as a
                // pull down and answers by prepending.
                lastTime = "";
                getDataFromServer(currentType, searchContent, startTime, lastTime);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Clearing startTime leaves only lastTime set, which onRequestSuccess reads as a
                // pull up and answers by appending.
                startTime = "";
                getDataFromServer(currentType, searchContent, startTime, lastTime);
            }
        });
        exclusivecustomLV = refreshListView.getRefreshableView();
        exclusivecustomLV.setCacheColorHint(0);
        // The first request runs with both markers and the search text null, which
        // getDataFromServer sends as empty strings, so no paging marker or filter is applied.
        getDataFromServer(currentType, searchContent, startTime, lastTime);
        WaitDialog.show(getActivity());
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
    }

    @Override
    public void onRequestSuccess(ResponseOwn responseOwn) {
        WaitDialog.cancel();

        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();

        // The label shows the local clock time when this response arrived, not a time from the
        // server.
        setLastUpdateTime();
        Map<String, Object> data = responseOwn.data;
        List<Map<String, Object>> results = (List<Map<String, Object>>) data
                .get("results");
        // An empty result leaves the list unchanged, and the marker the pull cleared is its end's
        // time again. The no-result toast is shown once per search, because ifSearch is cleared
        // here.
        if (results == null || results.size() == 0) {
            // 如果于搜索数目为0
            if (ifSearch) {
                Toast.makeText(context, "未搜索到相关结果",
                        Toast.LENGTH_SHORT).show();
                ifSearch = false;
            }
            if (models != null && models.size() > 0) {
                lastTime = models.get(models.size() - 1).time;
                startTime = models.get(0).time;
            }
            return;
        } else {
            ifSearch = false;
            payModels = new ArrayList<NewsModel>();
            for (Map<String, Object> rs : results) {
                payModels.add(NewsModel.initWithMap(rs));
            }
            if (payModels.size() > 0) {
                // The first non-empty response creates the adapter and the item listener; later
                // responses are merged into the adapter's list.
                if (paymentAdapter == null) {
                    models = payModels;
                    paymentAdapter = new MyPaymentAdapter(
                            models);
                    exclusivecustomLV.setAdapter(paymentAdapter);
                    // The listener reads the models field at click time, so it sees the list as it
                    // stands after the latest merge.
                    exclusivecustomLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            NewsModel model = models.get(position);
                            NewsDetailFM newsDetailFM = new NewsDetailFM();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("newsmodel", model);
                            listener.skipFragment(newsDetailFM, bundle);

                        }
                    });
                } else {
                    // Example: the list runs from A to E and the user pulls up, so startTime is ""
                    // and lastTime is E.time. Rows F and G come back and are appended, and the
                    // markers become A.time and G.time. A search clears both markers, so its rows
                    // replace the list. The adapter's own list is changed in place and then set
                    // back.
                    if (lastTime != null && !lastTime.equals("")) {
                        // 表示上拉操作
                        models = paymentAdapter.getModels();
                        models.addAll(payModels);
                    } else if (startTime != null && !startTime.equals("")) {
                        // 表示下拉操作
                        models = paymentAdapter.getModels();
                        models.addAll(0, payModels);
                    } else {
                        // 表示新的区的内容
                        models = payModels;
                    }
                    paymentAdapter.setModels(models);
                    paymentAdapter.notifyDataSetChanged();
                }
                // Both markers are refreshed after every merge, because the next pull clears one
                // of them and sends the other.
                lastTime = models.get(models.size() - 1).time;
                startTime = models.get(0).time;
            }

            if (models.size() == 0) {
                return;
            }
            return;
        }

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * Formats as month-day hour:minute; a time of 0 gives an empty label.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    private void getDataFromServer(TypeModel model, String searchContent, String startTime, String lastTime) {
        // The search text defaults to an empty string and is replaced only when one is given;
        // HttpUtil.combParams then wraps this data map with the request name.
        Map<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("searchcontent", "");

        if (searchContent != null) {
            dataParams.put("searchcontent", searchContent);
        }

        if (startTime == null) {
            startTime = "";
        }
        dataParams.put("lasttime", lastTime == null ? "" : lastTime);
        dataParams.put("starttime", startTime == null ? "" : startTime);

        Map<String, String> params = HttpUtil.combParams("getExclusiveCustom", dataParams);

        requestHandler.sendHttpRequestWithParam("http://dataservice.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getExclusiveCustom);
        isRefreshing = true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Keeps the search text in searchContent, so later pulls stay within the same search.
     */
    @Override
    protected void onSearchContentReturn(String searhcContent) {
        ifSearch = true;
        lastTime = "";
        startTime = "";
        searchContent = searhcContent;
        // Both markers are cleared, so the response replaces the list instead of merging into it.
        getDataFromServer(currentType, searhcContent, startTime, lastTime);
    }

    @Override
    public void showTypeView(BaseRightTypeController typeController) {

    }

    @Override
    public void onRequestError(ResponseOwn responseOwn) {
        super.onRequestError(responseOwn);
        WaitDialog.cancel();
        // A failed pull has already cleared one marker; restoring both from the list's ends lets
        // the next pull send the right one.
        if (models != null && models.size() > 0) {
            lastTime = models.get(models.size() - 1).time;
            startTime = models.get(0).time;
        }

        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // Shows the server's error message when there is one, otherwise a fixed failure toast.
        if (responseOwn.errorMessage != null
                && !responseOwn.errorMessage.equals("")) {
            Toast.makeText(
                    context,
                    responseOwn.errorMessage,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "请求失败",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
