/*
 * Shows the packages returned by getPackages and buys the selected one. onCreateView reads the
 * arguments before the first request so that send can pass them, and every request goes through
 * send. The payment button hands the selected package to Billing.pay with this page as listener.
 * On a paid result, onPayResult sends getPackagesAfter with the package id. onRequestSuccess fills
 * the list, or leaves the page on that second answer.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.PagePackagesAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PackageModel;
import pj.ahnw.gov.util.UrlConfig;
import pj.ahnw.gov.widget.WaitDialog;
import standin.billing.Billing;

/**
 * 套餐选择 (from PagePayMethods, with "id", "typeid" or "memberlevel"): lists the packages the
 * service offers for them and pays for the chosen one through the billing service. Only a paid
 * answer goes on to getPackagesAfter.
 */
public class PagePackages extends BaseFragment implements View.OnClickListener,
		Billing.PayListener {

	private View contentView = null;
	private PagePackagesAdapter adapter;
	/**
	 * Null until the getPackages answer arrives; then a list, empty when the service returned no
	 * results.
	 */
	private List<PackageModel> models;
	private ListView packageLV;
	private String id, typeId, memberLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// As with the other kept views, the view is detached from its old parent. It is built,
		// with its single getPackages request, only the first time.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.page_packages, null);
			Bundle bundle = getArguments();
			if (bundle != null) {
				id = bundle.getString("id");
				typeId = bundle.getString("typeid");
				memberLevel = bundle.getString("memberlevel");
			}
			initView(contentView);
			WaitDialog.show(getActivity(), "正在获取数据...");
			send("getPackages", new HashMap<String, String>(), RequestTag.getPackages);
		}
		return contentView;
	}

	private void initView(View view) {
		TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
		Button backBtn = (Button) view.findViewById(R.id.back_btn);
		packageLV = (ListView) view.findViewById(R.id.package_lv);
		backBtn.setOnClickListener(this);
		view.findViewById(R.id.payment_btn).setOnClickListener(this);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
	}

	/**
	 * Sends the method with dataParams plus the id, typeid and memberlevel this page was opened
	 * with (empty when not given).
	 */
	private void send(String method, Map<String, String> dataParams, RequestTag tag) {
		// Null arguments go out as empty strings, so all three keys are present in every request
		// sent through here.
		dataParams.put("id", id == null ? "" : id);
		dataParams.put("typeid", typeId == null ? "" : typeId);
		dataParams.put("memberlevel", memberLevel == null ? "" : memberLevel);
		requestHandler.sendHttpRequestWithParam(UrlConfig.SERVER_URL,
				HttpUtil.combParams(method, dataParams), tag);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Closed first, since both requests show the wait dialog.
		WaitDialog.cancel();
		if (response.requestTag == RequestTag.getPackages) {
			models = new ArrayList<PackageModel>();
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			if (results != null) {
				for (Map<String, Object> map : results) {
					models.add(PackageModel.initWithMap(map));
				}
			}
			if (models.size() == 0) {
				Toast.makeText(context, "暂无可选套餐", Toast.LENGTH_SHORT).show();
			}
			// The adapter is set even for an empty list, so an empty answer still replaces what
			// the list showed.
			adapter = new PagePackagesAdapter(models);
			packageLV.setAdapter(adapter);
		} else if (response.requestTag == RequestTag.getPackagesAfter) {
			Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();
			listener.back();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.payment_btn:
			// Covers both the time before the list arrives and an empty list, so the get below
			// always has a package to read.
			if (models == null || models.size() == 0) {
				Toast.makeText(context, "暂无可选套餐", Toast.LENGTH_SHORT).show();
				break;
			}
			PackageModel model = models.get(adapter.getSelectedPosition());
			// The outcome comes back through onPayResult.
			Billing.pay(model.id, model.name, model.price, this);
			break;
		}
	}

	@Override
	public void onPayResult(boolean paid) {
		// An unpaid result only shows a toast; nothing is sent to the server.
		if (!paid) {
			Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> dataParams = new HashMap<String, String>();
		// The package is read from the adapter's selection at the time the result arrives.
		dataParams.put("packageid", models.get(adapter.getSelectedPosition()).id);
		WaitDialog.show(getActivity(), "正在提交...");
		send("getPackagesAfter", dataParams, RequestTag.getPackagesAfter);
	}
}
