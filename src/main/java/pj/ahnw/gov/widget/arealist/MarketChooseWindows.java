/*
 * Shows a non-cancelable dialog with two linked spinners for picking a MarketModel from the given
 * list: one lists provinces, the other the markets in the chosen province. The constructor builds
 * the distinct province list and then creates the dialog, so the dialog appears as soon as the
 * object is made. Picking a province refills marketList and the market spinner. Picking a market
 * sets nowMarketModel, which the confirm button passes to the listener before dismissing.
 * nowProvince and nowMarketModel carry the current choice between these callbacks.
 */
package pj.ahnw.gov.widget.arealist;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.MarketModel;

/**
 * Function:市场选择窗口
 * 
 */
public class MarketChooseWindows {

	private Activity activity;
	private List<MarketModel> marketModels;
	private static Typeface typefacenormal = Typeface.create("微软雅黑", Typeface.NORMAL);
	private static Typeface typefacebold = Typeface.create("微软雅黑", Typeface.BOLD);
	private AlertDialog add_addressdlg;
	private Button add_address_close;
	private Spinner add_province_box;
	private Spinner add_market_box;
	/**
	 * Distinct province names in the order they first appear in the models; the province spinner's
	 * adapter is built over this same list object.
	 */
	private List<String> provinceList = new ArrayList<String>();
	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> marketAdapter;
	/**
	 * Markets of the currently selected province only, one entry per market name; it is replaced
	 * on every province selection and searched by getMarketByName.
	 */
	private List<MarketModel> marketList = new ArrayList<MarketModel>();
	private LinearLayout add_address_ok;
	private LinearLayout add_address_cancle;
	/**
	 * Last value reported by each spinner. nowMarketModel stays null until the market spinner
	 * reports a selection, and it is what the confirm button hands out.
	 */
	private String nowProvince;
	private MarketModel nowMarketModel;

	private MarketSelectLisenter lisenter;

	/**
	 * Called from the confirm button; the model passed may be null when no market selection was
	 * resolved.
	 */
	public interface MarketSelectLisenter {
		public void onMarketSelectEd(MarketModel model);
	}

	public MarketChooseWindows(Activity activity, List<MarketModel> models, MarketSelectLisenter lisenter) {
		marketModels = models;
		this.activity = activity;
		this.lisenter = lisenter;

		// The field starts as an empty list, so this branch always fills it at construction.
		if (provinceList == null || provinceList.size() == 0) {
			provinceList = createProvince(marketModels);
		}

		// Builds and shows the dialog right away, so the constructor alone makes it visible.
		createAddress();
	}

	/**
	 * Appends each model's province unless it is already present, and returns that same field
	 * list. Example: provinces A, A, B, A give [A, B].
	 */
	private List<String> createProvince(List<MarketModel> models) {
		for (MarketModel mm : models) {
			if (provinceList == null || provinceList.size() == 0) {
				provinceList.add(mm.province);
			} else {
				if (!checkProvince(mm.province)) {// 省份不在列表中时才添加
					provinceList.add(mm.province);
				}
			}
		}

		return provinceList;

	}

	private boolean checkProvince(String privence) {
		boolean t = false;
		for (String str : provinceList) {
			if (privence.equals(str)) {
				return true;
			}
		}
		return t;
	}

	private void createAddress() {

		// Any earlier dialog is closed and dropped before a new one is built.
		if (add_addressdlg != null) {
			if (add_addressdlg.isShowing()) {
				add_addressdlg.dismiss();
			}
			add_addressdlg = null;

		}
		LayoutInflater factory = LayoutInflater.from(activity);
		add_addressdlg = new AlertDialog.Builder(activity).setCancelable(false).create();
		final View add_addressdlgView = factory.inflate(R.layout.alertdialog_sel_market, null);
		add_addressdlg.setView(add_addressdlgView);
		add_addressdlg.show();

		// After show(), setContentView replaces the content with a fresh copy of the layout, so
		// every view below is looked up through window, not in add_addressdlgView.
		final Window window = add_addressdlg.getWindow();
		add_addressdlg.setContentView(R.layout.alertdialog_sel_market);

		TextView title = (TextView) window.findViewById(R.id.AlertDialogTitle);
		title.setTypeface(MarketChooseWindows.typefacenormal);
		title.setText("选择市场");

		TextView add_province_txt = (TextView) window.findViewById(R.id.add_province_txt);
		add_province_box = (Spinner) window.findViewById(R.id.add_province_box);
		add_province_txt.setTypeface(MarketChooseWindows.typefacenormal);

		// nowProvince is null on the first build, so the first province is preselected.
		if (nowProvince != null) {
			BindProvince(nowProvince);
		} else {
			BindProvince(null);
		}

		add_province_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each reported province selection rebuilds marketList for that province and
				// rebinds the market spinner.
				String name = (String) add_province_box.getSelectedItem();
				nowProvince = name;
				getMarketList(name);

				// Tries to keep the previously chosen market by name; if that name is not among
				// the new province's markets, BindMarket makes no selection call. A previous model
				// with a null name leaves the market spinner on its old adapter.
				if (nowMarketModel != null) {
					if (nowMarketModel.marketName != null) {
						BindMarket(nowMarketModel.marketName);
					}
				} else {
					BindMarket(null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final TextView add_city_txt = (TextView) window.findViewById(R.id.add_market_txt);
		add_market_box = (Spinner) window.findViewById(R.id.add_market_box);
		add_city_txt.setTypeface(MarketChooseWindows.typefacenormal);

		add_market_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String name = (String) add_market_box.getSelectedItem();
				// Maps the shown name back to its model in marketList; the result is null if no
				// name matches.
				nowMarketModel = getMarketByName(name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		add_address_ok = (LinearLayout) window.findViewById(R.id.ok_btn_layout);
		TextView view1 = (TextView) window.findViewById(R.id.ok_btn_txt);
		add_address_cancle = (LinearLayout) window.findViewById(R.id.cancle_btn_layout);
		TextView view2 = (TextView) window.findViewById(R.id.cancle_btn_txt);

		// Cancel only closes the dialog; the listener is not called.
		add_address_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_addressdlg.dismiss();
			}
		});

		add_address_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports nowMarketModel even if the user never touched the market spinner, so it
				// is null unless a market selection was reported.
				if (lisenter != null) {
					lisenter.onMarketSelectEd(nowMarketModel);
				}
				add_addressdlg.dismiss();
			}
		});

	}

	/**
	 * Returns the first model in marketList whose name equals name, or null when none does.
	 */
	private MarketModel getMarketByName(String name) {
		MarketModel model=null;
		for (MarketModel mm : marketList) {
			if (mm.marketName.equals(name)) {
				model = mm;
				break;
			}
		}
		return model;
	}

	/**
	 * Selects the first entry equal to provincename. A null name selects index 0.
	 */
	private void BindProvince(String provincename) {
		provinceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, provinceList);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		add_province_box.setAdapter(provinceAdapter);
		// If the name is not in the list, no selection call is made.
		if (provincename != null) {
			for (int i = 0; i < provinceList.size(); i++) {
				if (provincename.equals(provinceList.get(i))) {
					add_province_box.setSelection(i);
					break;
				}
			}
		} else {
			add_province_box.setSelection(0);
		}
	}

	/**
	 * Replaces marketList with the models of province pname, keeping only the first model for each
	 * market name. Example: for province A with markets m1, m2, m1 the list holds the first m1 and
	 * then m2.
	 */
	private void getMarketList(String pname) {
		marketList = new ArrayList<MarketModel>();
		for (MarketModel mm : marketModels) {
			if (mm.province.equals(pname)) {
				if (marketList == null || marketList.size() == 0) {
					marketList.add(mm);
				} else {
					if (!checkMarket(mm.marketName)) {// 市场不在列表中时才添加
						marketList.add(mm);
					}
				}
			}
		}
	}

	private boolean checkMarket(String marketName) {
		boolean t = false;
		for (MarketModel mm : marketList) {
			if (mm.marketName.equals(marketName)) {
				return true;
			}
		}
		return t;
	}

	/**
	 * Rebuilds the market spinner from the names in marketList, so adapter index i matches
	 * marketList index i, which the selection loop relies on. A null name selects index 0.
	 */
	private void BindMarket(String marketName) {

		ArrayList<String> list = new ArrayList<String>();
		for (MarketModel mm : marketList) {
			list.add(mm.marketName);
		}

		marketAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
		marketAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		add_market_box.setAdapter(marketAdapter);
		if (marketName != null) {
			for (int i = 0; i < marketList.size(); i++) {
				if (marketName.equals(marketList.get(i).marketName)) {
					add_market_box.setSelection(i);
					break;
				}
			}
		} else {
			add_market_box.setSelection(0);
		}
	}

}
