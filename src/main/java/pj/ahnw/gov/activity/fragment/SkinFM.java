/*
 * Lets the user pick one of four colour themes and marks the active one with a checkmark image.
 * initView reads the current theme id from RunCache and shows its checkmark. A tap on a theme row
 * goes through onClick, which calls changeStyle only when that row is not already selected.
 * changeStyle moves the checkmark and saves the id as text to both RunCache and preferences. It
 * then rebuilds the shared AhnwApplication.styleModel, restyles this screen's title and back
 * button, and asks MainActivity to reskin the rest.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.model.StyleModel;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;

/**
 * 皮肤切换
 */
@SuppressLint("NewApi")
public class SkinFM extends BaseFragment implements View.OnClickListener {
	private Button backBtn;
	private TextView titileTV;
	// 蓝色主题，青色，粉红，红色
	private RelativeLayout blueBtn, cyanBtn, pinkBtn, redBtn;
	/**
	 * Theme resource id read from the run cache when the view is built; changeStyle uses its own
	 * parameter, not this field.
	 */
	private int styleId;
	/**
	 * One checkmark per theme row. current_select_iv points at the one shown and stays null until
	 * a theme matches; onClick compares against it by reference.
	 */
	private ImageView blue_select_iv, cyan_select_iv, red_select_iv,
			pink_select_iv, current_select_iv;

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		listener.changeBg(R.drawable.main_bg8);
		final View view = inflater.inflate(R.layout.fm_skin, null);
		initView(view);

		return view;
	}

	private void initView(final View view) {
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titileTV = (TextView) view.findViewById(R.id.title_tv);
		blueBtn = (RelativeLayout) view.findViewById(R.id.change_blue_btn);
		cyanBtn = (RelativeLayout) view.findViewById(R.id.change_cyan_btn);
		pinkBtn = (RelativeLayout) view.findViewById(R.id.change_black_btn);
		redBtn = (RelativeLayout) view.findViewById(R.id.change_red_btn);
		blue_select_iv = (ImageView) view.findViewById(R.id.blue_selected_img);
		cyan_select_iv = (ImageView) view.findViewById(R.id.cyan_selected_img);
		red_select_iv = (ImageView) view.findViewById(R.id.red_selected_img);
		pink_select_iv = (ImageView) view.findViewById(R.id.pink_selected_img);
		// The cache must hold the id as decimal text under style_resid, as changeStyle writes it;
		// a missing or non-numeric value makes parseInt throw NumberFormatException.
		styleId = Integer
				.parseInt((String) RunCache.getForCache("style_resid"));
		// Hides any checkmark left from an earlier run of this method before a new one is chosen
		// below.
		if (current_select_iv != null) {
			current_select_iv.setVisibility(View.GONE);
		}
		// An id that matches none of the four themes shows no checkmark. In this code the pink
		// checkmark and pinkBtn stand for BlackTheme.
		switch (styleId) {

		case R.style.BlueTheme:
			blue_select_iv.setVisibility(View.VISIBLE);
			current_select_iv = blue_select_iv;
			break;

		case R.style.CyanTheme:
			cyan_select_iv.setVisibility(View.VISIBLE);
			current_select_iv = cyan_select_iv;
			break;
		case R.style.BlackTheme:
			pink_select_iv.setVisibility(View.VISIBLE);
			current_select_iv = pink_select_iv;
			break;
		case R.style.RedTheme:
			red_select_iv.setVisibility(View.VISIBLE);
			current_select_iv = red_select_iv;
			break;
		}
		backBtn.setOnClickListener(this);
		blueBtn.setOnClickListener(this);
		cyanBtn.setOnClickListener(this);
		redBtn.setOnClickListener(this);
		pinkBtn.setOnClickListener(this);

		// Takes the title style and back icon from the current styleModel so this screen matches
		// the active theme.
		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
	}

	@Override
	public void onClick(final View view) {
		// Each theme case skips changeStyle when its checkmark is already current, so tapping the
		// selected theme does nothing. With no current checkmark, any tap applies that theme.
		switch (view.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.change_blue_btn:
			if (current_select_iv != null) {
				if (!(current_select_iv == blue_select_iv)) {
					changeStyle(R.style.BlueTheme);
				}
			} else {
				changeStyle(R.style.BlueTheme);
			}
			break;

		case R.id.change_cyan_btn:
			if (current_select_iv != null) {
				if (!(current_select_iv == cyan_select_iv)) {
					changeStyle(R.style.CyanTheme);
				}
			} else {
				changeStyle(R.style.CyanTheme);
			}
			break;
		case R.id.change_black_btn:
			if (current_select_iv != null) {
				if (!(current_select_iv == pink_select_iv)) {
					changeStyle(R.style.BlackTheme);
				}
			} else {
				changeStyle(R.style.BlackTheme);
			}
			break;
		case R.id.change_red_btn:
			if (current_select_iv != null) {
				if (!(current_select_iv == red_select_iv)) {
					changeStyle(R.style.RedTheme);
				}
			} else {
				changeStyle(R.style.RedTheme);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only the checkmark for the given theme, hides the other three, then persists and
	 * applies the theme. Example: BlueTheme makes blue VISIBLE, makes cyan, pink and red GONE, and
	 * points current_select_iv at blue.
	 */
	private void changeStyle(final int styleId) {
		switch (styleId) {
		case R.style.BlueTheme:
			blue_select_iv.setVisibility(View.VISIBLE);
			cyan_select_iv.setVisibility(View.GONE);
			pink_select_iv.setVisibility(View.GONE);
			red_select_iv.setVisibility(View.GONE);
			current_select_iv = blue_select_iv;
			break;

		case R.style.CyanTheme:
			blue_select_iv.setVisibility(View.GONE);
			cyan_select_iv.setVisibility(View.VISIBLE);
			pink_select_iv.setVisibility(View.GONE);
			red_select_iv.setVisibility(View.GONE);
			current_select_iv = cyan_select_iv;
			break;
		case R.style.BlackTheme:
			blue_select_iv.setVisibility(View.GONE);
			cyan_select_iv.setVisibility(View.GONE);
			pink_select_iv.setVisibility(View.VISIBLE);
			red_select_iv.setVisibility(View.GONE);
			current_select_iv = pink_select_iv;
			break;
		case R.style.RedTheme:
			blue_select_iv.setVisibility(View.GONE);
			cyan_select_iv.setVisibility(View.GONE);
			pink_select_iv.setVisibility(View.GONE);
			red_select_iv.setVisibility(View.VISIBLE);
			current_select_iv = red_select_iv;
			break;
		}
		// Stores the id as its decimal string in both the in-memory cache and preferences. The
		// model below is rebuilt by parsing the cached text back, which yields the same int.
		RunCache.putCache("style_resid", styleId + "");
		PreferencesUtil.putStringContent("style_resid", styleId + "");
		AhnwApplication.styleModel = StyleModel
				.getStyleByAppStyle(Integer.parseInt((String) RunCache
						.getForCache("style_resid")));
		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		// The listener must be a MainActivity, or this cast throws ClassCastException. changeSki
		// is called last so that it sees the updated styleModel.
		final MainActivity activ = (MainActivity) listener;
		activ.changeSki();
	}
}
