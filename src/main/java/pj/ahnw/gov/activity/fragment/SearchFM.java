/*
 * Shows a search page that first loads a list of suggested news items and then, on each button
 * press, searches in two stages. Pressing search matches the typed text against local navigation
 * entries at once (type 1). It then requests matching news from the server, and the reply appends
 * those items (type 2) to the same resultModels list shown in navsLV. contentView, resultModels
 * and adapter are shared between the click handler, onRequestSuccess and onItemClick. A tap on a
 * row either opens the matched navigation target or opens the news detail page.
 */
package pj.ahnw.gov.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.SearchAdapter;
import pj.ahnw.gov.activity.adapter.SearchInterestAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.SearchModel;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.widget.WaitDialog;

public class SearchFM extends BaseFragment implements AdapterView.OnItemClickListener{

	/**
	 * Kept across onCreateView calls so the inflated layout, its adapters and the suggestion
	 * request are created and sent only once per fragment instance.
	 */
	private View contentView;
	private TextView titileTV;
	private ListView navsLV,moreLV;
	private EditText contentET;
	private Button searchBtn;
	private List<NavigationModel> resultNavs;
	private List<NewsModel>newsModels;
	/**
	 * Rebuilt on every search press; the searchAllNews reply appends to whichever list the latest
	 * press created.
	 */
	private List<SearchModel>resultModels;
    private ScrollView resultView;
    private SearchAdapter adapter;
    private NewsModel model;
    private SearchInterestAdapter searchAdapter;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener.changeBg(R.drawable.main_bg13);
		// A reused view is still attached to its previous parent, and Android throws
		// IllegalStateException when a view with a parent is added again, so it is detached first.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.fm_search, null);
			// Shown only on first creation; both onRequestSuccess and onRequestError cancel it
			// whatever the request tag.
			WaitDialog.show(getActivity());
			initView(contentView);
			Map<String,String>dataParams = new HashMap<>();
			// The suggestion request carries no search fields, only the method name combined by
			// HttpUtil.
			Map<String,String>params = HttpUtil.combParams("getSearchInterest", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params, RequestTag.getSearchInterest);
		}

		return contentView;
	}

	private void initView(View contentView) {
		titileTV = (TextView)contentView.findViewById(R.id.title_tv);
		titileTV.setTextAppearance(getActivity(), AhnwApplication.styleModel.title_text_style);
		resultView = (ScrollView)contentView.findViewById(R.id.results_content_search);
		moreLV = (ListView)contentView.findViewById(R.id.more_news_lv_search);
		moreLV.setSelector(R.color.transparent);
		contentET = (EditText)contentView.findViewById(R.id.content_et_search);
		searchBtn = (Button)contentView.findViewById(R.id.search_btn_search);
		navsLV = (ListView)contentView.findViewById(R.id.nav_lv_search);
		navsLV.setSelector(R.color.transparent);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// Local navigation results are built before the server request, so they appear at
				// once while the news reply is pending.
				String searchContent = contentET.getText().toString();
				
				resultNavs = NavigationUtil.searchNavigations(searchContent);
				resultModels = new ArrayList<SearchModel>();
				if (resultNavs.size() > 0) {
					for (NavigationModel nModel : resultNavs) {
						SearchModel searchModel = new SearchModel();
						searchModel.type = 1;
						searchModel.navigationModel = nModel;
						resultModels.add(searchModel);
					}
				}
				// A fresh adapter per press means earlier results, both navigation and news, are
				// dropped rather than merged.
				adapter = new SearchAdapter(resultModels);
				navsLV.setAdapter(adapter);
				navsLV.setOnItemClickListener(SearchFM.this);
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("searchcontent", searchContent);
				Map<String, String> params = HttpUtil.combParams(
						"searchAllNews", dataParams);
				requestHandler.sendHttpRequestWithParam(
						"http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service",
						params, RequestTag.searchAllNews);
			}
		});
		titileTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		WaitDialog.cancel();
		// Both requests share this callback, so the request tag decides whether the reply fills
		// the suggestion list or extends the search results.
		if (response.requestTag == RequestTag.getSearchInterest) {
			List<Map<String,Object>>results = (List<Map<String, Object>>) response.data.get("results");
			if (results != null && results.size() != 0) {
			  // Assigned to the field because the row listener below reads it by position when a
			  // suggestion is tapped.
			  newsModels = new ArrayList<NewsModel>();
			  for (Map<String,Object>map : results) {
				 newsModels.add( NewsModel.initWithMap(map));
			  }
			  if (newsModels.size() != 0) {
			  searchAdapter = new SearchInterestAdapter(newsModels);
			  moreLV.setAdapter(searchAdapter);
			  moreLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NewsModel model = newsModels.get(position);
						NewsDetailFM fm = new NewsDetailFM();
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsmodel", model);
						listener.skipFragment(fm, bundle);
					}
				});
			  }
			}
		} else if (response.requestTag == RequestTag.searchAllNews) {
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
					.get("results");
			if (results != null && results.size() != 0) {
				// This local list hides the field of the same name, so a search reply never
				// replaces the suggestion items read by moreLV's listener.
				List<NewsModel> newsModels = new ArrayList<NewsModel>();
				for (Map<String, Object> data : results) {
					newsModels.add(NewsModel.initWithMap(data));

				}
				if (newsModels.size() > 0) {
						for (NewsModel model : newsModels) {
							SearchModel searchModel = new SearchModel();
							searchModel.type = 2;
							searchModel.newsModel = model;
							resultModels.add(searchModel);
						}
						// Reached with adapter null only if no search press has built one;
						// otherwise the existing adapter is handed the grown list and redrawn.
						if (adapter == null) {
							adapter = new SearchAdapter(resultModels);
							navsLV.setAdapter(adapter);
							navsLV.setOnItemClickListener(SearchFM.this);
						} else {
							adapter.setModels(resultModels);
							adapter.notifyDataSetChanged();
						}
				}
			} else {
				// Shown only when the reply has no results; navigation matches already listed stay
				// visible.
				Toast.makeText(context, "未搜到相关数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		// Null or non-empty messages produce a toast (the server text if present, otherwise a
		// generic failure text); an empty, non-null message shows nothing.
		if (response.errorMessage == null || !response.errorMessage.equals("")) {
			if (response.errorMessage != null
					&& !response.errorMessage.equals("")) {
				Toast.makeText(context, response.errorMessage,
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, "搜索失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows of type 1 carry a navigation target and every other type is treated as a news item.
		SearchModel model = (SearchModel) adapter.getItem(position);
		if (model.type == 1) {
			NavigationModel navigationModel = model.navigationModel;
			Class<?> cls = navigationModel.navigationClass;
			// True when the direct superclass of cls is BaseFragment or one of its supertypes;
			// otherwise the Activity check below is tried.
			if (cls.getSuperclass().isAssignableFrom(BaseFragment.class)) {
				try {
					BaseFragment fragment = (BaseFragment) cls
							.newInstance();
					// This title is gated: no logged-in user leads to the login page, a user of
					// type 2 opens the fragment, any other user gets a refusal toast.
					if (navigationModel.title.equals("专家中心")) {
						if (AhnwApplication.loginUser == null) {
							Toast.makeText(context, "此功能需要您先登录才可以使用",
									Toast.LENGTH_SHORT).show();
							LoginFM loginFM = new LoginFM();
							listener.skipFragment(loginFM, null);
						} else if (AhnwApplication.loginUser.type == 2) {
							listener.skipFragment(fragment, null);
						} else {
							Toast.makeText(context, "此功能只有专家可以使用",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						System.out.println(fragment);
						// Other targets open with the bundle stored on their navigation entry.
						listener.skipFragment(fragment, navigationModel.bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cls.getSuperclass().isAssignableFrom(Activity.class)) {
				startActivity(new Intent(getActivity(), cls));
			}
		} else {
			NewsModel newsModel = model.newsModel;
			NewsDetailFM newsDetailFM = new NewsDetailFM();
			Bundle bundle = new Bundle();
			bundle.putSerializable("newsmodel", newsModel);
			listener.skipFragment(newsDetailFM, bundle);
		}
	}
}
