/*
 * Hosts buy and sell pages in a ViewPager, plus a shared goods-type picker whose choice goes to
 * the visible page. The first onCreateView only inflates the layout. The next onResume reads the
 * cached goods types on a background thread, waits one second and posts the result to
 * cacheHandler. That handler builds the views on the handler's thread, then either uses the cached
 * types or requests them from the server. onRequestSuccess splits the types into parent and child
 * lists for TwoTypeController and writes the raw reply back to the cache. currentFM follows the
 * visible page so that type picks and search text reach it.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.ExpertPageAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.widget.BaseRightTypeController;

@SuppressLint("NewApi")
public class BusinesFM extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private Button backBtn;
	private RadioButton buyBtn, sellBtn;
	private TextView titileTV;
	private Button showSearchBtn;
	private Button typeBtn;
	private ViewPager viewPager;
	private BuyFM buyFM;
	private SellFM sellFM;
	private ExpertPageAdapter pageAdapter;
	private List<Fragment> fragments;

	private View contentView = null;

	private List<TypeModel> parentTypes, allModels;
	private List<List<TypeModel>> childTypes;
	private BaseFragment currentFM;
	/**
	 * Set when a fresh view is inflated and cleared once the load thread starts; the handler sets
	 * it again if the activity is gone, so the next onResume retries.
	 */
	private boolean isInit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			// Marks a first build so onResume starts the cache load; the views themselves are set
			// up later, by cacheHandler.
			isInit = true;
			contentView = inflater.inflate(R.layout.fm_busines, null);
			return contentView;
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isInit) {
			isInit = false;
			// The cache is read off the current thread; the message comes from cacheHandler, so
			// handleMessage runs on the thread that created the fragment's handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ResponseOwn responseOwn = FileCacheUtil
							.getResponseFromCache(RequestTag.getGoodsTypes);
					Message msg = cacheHandler.obtainMessage();
					msg.obj = responseOwn;
					try {
						// The one-second wait comes before posting; if the wait is interrupted,
						// the stack trace is printed and the message is still sent.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cacheHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	private void initView(View view) {
		// Most lookups use contentView instead of the view argument; called from cacheHandler, the
		// two are the same object.
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titileTV = (TextView) contentView.findViewById(R.id.title_tv);
		showSearchBtn = (Button) contentView.findViewById(R.id.show_search_btn);
		showSearchBtn.setOnClickListener(this);
		typeBtn = (Button) view.findViewById(R.id.show_type_btn);
		typeBtn.setOnClickListener(this);
		buyBtn = (RadioButton) contentView.findViewById(R.id.business_buy_rbt);
		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		showSearchBtn
				.setBackgroundResource(AhnwApplication.styleModel.search_btn);
		typeBtn.setBackgroundResource(AhnwApplication.styleModel.type_top);

		sellBtn = (RadioButton) contentView.findViewById(R.id.business_sell_rbt);
		buyBtn.setOnClickListener(this);
		sellBtn.setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.business_viewpager);
		fragments = new ArrayList<Fragment>();
		buyFM = new BuyFM();
		sellFM = new SellFM();
		fragments.add(buyFM);
		fragments.add(sellFM);
		pageAdapter = new ExpertPageAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		// currentFM starts at buyFM to match page 0; when the arguments choose another page,
		// onPageSelected below updates it.
		currentFM = buyFM;
		Bundle bundle = getArguments();
		if (bundle == null) {
			buyBtn.setChecked(true);
			viewPager.setCurrentItem(0);
		} else {
			// The "currentItem" argument picks the page. onPageSelected is called directly because
			// the page listener is attached only afterwards; for example, currentItem 1 checks
			// sellBtn and points currentFM at sellFM.
			viewPager.setCurrentItem(bundle.getInt("currentItem"));
			onPageSelected(viewPager.getCurrentItem());
		}
		viewPager.setOnPageChangeListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.back();
			}
		});

	}

	// Builds the views, then uses the cached goods types or requests them
	private Handler cacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If the fragment has no activity, the views are not built and isInit is set again, so
			// the next onResume restarts the load.
			if (getActivity() == null) {
				isInit = true;
				return;
			}
			initView(contentView);
			ResponseOwn responseOwn = (ResponseOwn) msg.obj;
			// A missing cache entry, or one without data, falls back to a network request;
			// otherwise the cached reply goes through the same onRequestSuccess path as a live
			// one.
			if (responseOwn == null || responseOwn.data == null) {
				Map<String, String> params = HttpUtil.combParams(
						"getGoodsTypes", null);
				requestHandler.sendHttpRequestWithParam(
						"http://www.agri-service.example/dataSrv/AppApi.asmx/Service", params,
						RequestTag.getGoodsTypes);
			} else {
				onRequestSuccess(responseOwn);
			}
		}
	};

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		// An empty or missing result list leaves the earlier types and the cache as they were.
		if (results == null || results.size() == 0) {
			return;
		}

		allModels = new ArrayList<TypeModel>();
		for (Map<String, Object> data : results) {
			allModels.add(TypeModel.initWithMap(data));
		}
		parentTypes = TypeModel.getFathersFromAllTypes(allModels);
		// The child lists are grouped using the parent list just built, so the two are computed in
		// this order.
		childTypes = TypeModel.getChildsFromAllTypesAndFathers(allModels,
				parentTypes);
		// The raw reply text is stored under the string form of the request tag, which is what
		// onResume reads back on a later build.
		FileCacheUtil.writeCacheToLocal(response.responseString,
				response.requestTag + "");

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.show_search_btn:
			showSearchDialog();
			break;
		case R.id.show_type_btn:
			showTypeView(null);
			break;
		// Clicking a radio button only moves the pager; the checked state and currentFM are then
		// updated by onPageSelected.
		case R.id.business_buy_rbt:
			viewPager.setCurrentItem(0);
			break;
		case R.id.business_sell_rbt:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		// A new TwoTypeController is built on each call from the current parent and child lists,
		// in place of the argument; before the types arrive, these lists are still null.
		controller = new TwoTypeController();
		controller.setListener(this);
		controller.setTypes(parentTypes, childTypes);
		super.showTypeView(controller);
	}

	@Override
	public void onTypeSelected(TypeModel type) {
		// When a page is visible, the chosen type goes to it; otherwise changeRightViewState is
		// called on the listener.
		if (currentFM != null) {
			currentFM.onTypeSelected(type);
		} else {
			listener.changeRightViewState();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 and 1 follow the order buyFM and sellFM were added to fragments.
		switch (position) {
		case 0:
			buyBtn.setChecked(true);
			currentFM = buyFM;
			break;
		case 1:
			sellBtn.setChecked(true);
			currentFM = sellFM;
			break;
		}
	}

	@Override
	protected void onSearchContentReturn(String searhcContent) {
		// The search text goes to the visible page and is dropped when no page is set.
		if (currentFM != null) {
			currentFM.onSearchContentReturn(searhcContent);
		}
	}
}
