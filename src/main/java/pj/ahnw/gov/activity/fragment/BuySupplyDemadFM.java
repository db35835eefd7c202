/*
 * Collects a supply-or-demand offer and posts it. onCreateView builds the form once and keeps it.
 * The first tap on the category row fetches the goods types with getGoodsTypes, keeps them in
 * goodsTypes and opens the picker, whose callback sets typeId. submit checks title, category and
 * content, turns the chosen period into an end date and sends the fields with
 * getReleaseSupplyDemad. onRequestSuccess tells the two answers apart by request tag.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.GongQiuLeiBieActivity;
import pj.ahnw.gov.activity.wheelactivity.ProvinceCityData;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.CallBackObject;
import pj.ahnw.gov.util.UrlConfig;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * 发布供求 (from BuyHomePageFM, login required): supply or demand, a category picked in
 * GongQiuLeiBieActivity from the goods types, how long the offer holds, the province and the
 * details, posted with getReleaseSupplyDemad. A "model" (GoodsContentModel) argument fills the
 * fields in.
 */
public class BuySupplyDemadFM extends BaseFragment implements View.OnClickListener {

	/**
	 * Entries line up by index with PERIOD_LENGTHS; reordering one without the other sends the
	 * wrong end date.
	 */
	private static final String[] PERIODS = { "一个星期", "一个月", "三个月", "半年", "一年" };
	/** Calendar field and amount of each entry of PERIODS. */
	private static final int[][] PERIOD_LENGTHS = { { Calendar.DAY_OF_MONTH, 7 },
			{ Calendar.MONTH, 1 }, { Calendar.MONTH, 3 }, { Calendar.MONTH, 6 },
			{ Calendar.YEAR, 1 } };
	/**
	 * Colours for the chosen and unchosen type buttons; OTHER_BG is fully transparent.
	 */
	private static final int CHOSEN_BG = 0xFF2E7D32, CHOSEN_TEXT = 0xFFFFFFFF;
	private static final int OTHER_BG = 0x00000000, OTHER_TEXT = 0xFF333333;

	private View contentView = null;
	private TextView supplyTV, demandTV, fatherTypeTV, childTypeTV;
	private Spinner dateSP, provinceSP;
	private EditText titleET, contentET, priceET, contactsET, phoneET, mobilephoneET, emailET,
			adressET;
	/** "2" supply (供应), "1" demand (求购), as getSupplyDemad filters them. */
	private String type = "2";
	/**
	 * Child typeid from the category picker; it stays null until a category is chosen, and submit
	 * refuses to send while it is null.
	 */
	private String typeId;
	/**
	 * Goods types from the first non-empty getGoodsTypes answer; while this is null, each tap on
	 * the category row sends the request again.
	 */
	private ArrayList<TypeModel> goodsTypes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The form view is kept across view rebuilds so typed text survives. It is detached from
		// its old parent first because a view can have only one parent. Because of this, initView
		// and fillIn run only once.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		} else {
			contentView = inflater.inflate(R.layout.fm_buy_supplydemand, null);
			initView(contentView);
			Bundle bundle = getArguments();
			// The instanceof check also rules out a missing key, so an empty bundle leaves the
			// form blank.
			if (bundle != null && bundle.getSerializable("model") instanceof GoodsContentModel) {
				fillIn((GoodsContentModel) bundle.getSerializable("model"));
			}
		}
		return contentView;
	}

	private void initView(View view) {
		TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
		Button backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		supplyTV = (TextView) view.findViewById(R.id.gongying_tv);
		demandTV = (TextView) view.findViewById(R.id.qiugou_tv);
		fatherTypeTV = (TextView) view.findViewById(R.id.type1_tv);
		childTypeTV = (TextView) view.findViewById(R.id.type2_tv);
		dateSP = (Spinner) view.findViewById(R.id.date_sp);
		provinceSP = (Spinner) view.findViewById(R.id.provinces_sp);
		titleET = (EditText) view.findViewById(R.id.title_buy_supplydemad);
		contentET = (EditText) view.findViewById(R.id.content_buy_supplydemad);
		priceET = (EditText) view.findViewById(R.id.price_buy_supplydemad);
		contactsET = (EditText) view.findViewById(R.id.contentinformation_buy_supplydemad);
		phoneET = (EditText) view.findViewById(R.id.phone_buy_supplydemad);
		mobilephoneET = (EditText) view.findViewById(R.id.mobilephone_buy_supplydemad);
		emailET = (EditText) view.findViewById(R.id.email_buy_supplydemad);
		adressET = (EditText) view.findViewById(R.id.adress_buy_supplydemad);
		supplyTV.setOnClickListener(this);
		demandTV.setOnClickListener(this);
		view.findViewById(R.id.leibie_ll).setOnClickListener(this);
		view.findViewById(R.id.submit_information_btn).setOnClickListener(this);

		dateSP.setAdapter(spinnerAdapter(PERIODS));
		// Provinces come in file order. An unreadable file gives an empty spinner, and submit then
		// sends the address alone.
		provinceSP.setAdapter(spinnerAdapter(ProvinceCityData.load(getActivity()).keySet()
				.toArray(new String[0])));
		// Paints the buttons for the starting type, supply.
		chooseType(type);
	}

	private ArrayAdapter<String> spinnerAdapter(String[] items) {
		return new ArrayAdapter<String>(getActivity(), R.layout.item_buy_supplydemad_spinner_date,
				R.id.title_item_buy_supplydemad, items);
	}

	/**
	 * Copies only the text fields. Type, category, period and province keep their defaults, so a
	 * category must still be picked before submit will send.
	 */
	private void fillIn(GoodsContentModel model) {
		titleET.setText(model.title);
		contentET.setText(model.content);
		priceET.setText(model.price);
		contactsET.setText(model.contacts);
		phoneET.setText(model.phone);
		mobilephoneET.setText(model.contactphone);
		emailET.setText(model.email);
		adressET.setText(model.adress);
	}

	/**
	 * Any value other than "2" highlights the demand button, so one of the two buttons always
	 * looks chosen.
	 */
	private void chooseType(String chosen) {
		type = chosen;
		boolean supply = "2".equals(chosen);
		supplyTV.setBackgroundColor(supply ? CHOSEN_BG : OTHER_BG);
		supplyTV.setTextColor(supply ? CHOSEN_TEXT : OTHER_TEXT);
		demandTV.setBackgroundColor(supply ? OTHER_BG : CHOSEN_BG);
		demandTV.setTextColor(supply ? OTHER_TEXT : CHOSEN_TEXT);
	}

	/**
	 * Opens the category picker on the goods types; it answers the parent title, the child title
	 * and the child's typeid.
	 */
	private void pickCategory() {
		// The listener is set before the picker starts so that its answer has somewhere to go.
		CallBackObject.setGetSelectFenLeiListener(new CallBackObject.GetSelectFenLeiListener() {
			@Override
			public void OnSelect(String fatherTitle, String childTitle, String childTypeId) {
				fatherTypeTV.setText(fatherTitle);
				childTypeTV.setText(childTitle);
				typeId = childTypeId;
			}
		});
		Intent intent = new Intent(getActivity(), GongQiuLeiBieActivity.class);
		intent.putExtra("list", goodsTypes);
		startActivity(intent);
	}

	/**
	 * Checks run in the order title, category, content; the first one that fails shows a toast and
	 * stops. Price and contact fields are sent unchecked, as empty strings if left blank.
	 */
	private void submit() {
		String title = titleET.getText().toString().trim();
		String content = contentET.getText().toString().trim();
		if (title.equals("")) {
			Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (typeId == null) {
			Toast.makeText(context, "请选择类别", Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.equals("")) {
			Toast.makeText(context, "请填写内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Worked example: 一个月 is position 1, so MONTH is advanced by 1 from now, and totime
		// becomes the date one month ahead, formatted as yyyy-MM-dd.
		int[] period = PERIOD_LENGTHS[dateSP.getSelectedItemPosition()];
		Calendar toTime = Calendar.getInstance();
		toTime.add(period[0], period[1]);
		Object province = provinceSP.getSelectedItem();

		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("type", type);
		dataParams.put("typeid", typeId);
		dataParams.put("title", title);
		dataParams.put("content", content);
		dataParams.put("totime", new SimpleDateFormat("yyyy-MM-dd").format(toTime.getTime()));
		dataParams.put("price", priceET.getText().toString());
		dataParams.put("contacts", contactsET.getText().toString());
		dataParams.put("phone", phoneET.getText().toString());
		dataParams.put("contactphone", mobilephoneET.getText().toString());
		dataParams.put("email", emailET.getText().toString());
		// Province P and address A give "P A"; with no province selected, only A is sent.
		dataParams.put("adress", (province == null ? "" : province + " ") + adressET.getText());
		WaitDialog.show(getActivity(), "正在提交...");
		requestHandler.sendHttpRequestWithParam(UrlConfig.SERVER_URL,
				HttpUtil.combParams("getReleaseSupplyDemad", dataParams),
				RequestTag.getReleaseSupplyDemad);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Closed before the tag check because both requests open the same wait dialog.
		WaitDialog.cancel();
		if (response.requestTag == RequestTag.getGoodsTypes) {
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
			// With no types, goodsTypes stays null, so the next tap asks the server again.
			if (results == null || results.size() == 0) {
				Toast.makeText(context, "暂无分类", Toast.LENGTH_SHORT).show();
				return;
			}
			goodsTypes = new ArrayList<TypeModel>();
			for (Map<String, Object> map : results) {
				goodsTypes.add(TypeModel.initWithMap(map));
			}
			pickCategory();
		} else if (response.requestTag == RequestTag.getReleaseSupplyDemad) {
			Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
			// Leaves the screen once the offer is posted.
			listener.back();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.gongying_tv:
			chooseType("2");
			break;
		case R.id.qiugou_tv:
			chooseType("1");
			break;
		case R.id.leibie_ll:
			// Cached types open the picker at once. Otherwise the picker opens from
			// onRequestSuccess after the types arrive.
			if (goodsTypes != null) {
				pickCategory();
			} else {
				WaitDialog.show(getActivity(), "正在获取数据...");
				requestHandler.sendHttpRequestWithParam(UrlConfig.SERVER_URL,
						HttpUtil.combParams("getGoodsTypes", null), RequestTag.getGoodsTypes);
			}
			break;
		case R.id.submit_information_btn:
			submit();
			break;
		}
	}
}
