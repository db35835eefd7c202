/*
 * Pops up a full-width list like SelectTimePopupWindow, but filled from a label array the caller
 * passes. Item clicks go to the caller's listener, and the translucent close area, cancel and
 * confirm each only dismiss the popup.
 */
package pj.ahnw.gov.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.SelectTimeAdapter;

/**
 * 列表选择弹出框
 */
public class SelectTimePopupWindow1 extends PopupWindow {

	private View mMenuView;
	private ListView select_time_lv;
	private TextView confirm_tv;
	private TextView cancel_tv;
	private LinearLayout click_close_ll;
	private SelectTimeAdapter selectTimeAdapter;

	
	/**
	 * @param context
	 * @param data 必须是数组类型
	 * @param onItemClickListener  监听事件
	 */
	public SelectTimePopupWindow1(Activity context,String[] data,OnItemClickListener onItemClickListener) {
		// Inflates the same select_time_popupwindow layout as SelectTimePopupWindow, so both
		// popups look alike and share its view ids.
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_time_popupwindow, null);
		click_close_ll = (LinearLayout) mMenuView
				.findViewById(R.id.click_close_ll);
		click_close_ll.setBackgroundResource(R.color.half_transparent);
		cancel_tv = (TextView) mMenuView.findViewById(R.id.cancel_tv);
		confirm_tv = (TextView) mMenuView.findViewById(R.id.confirm_tv);
		select_time_lv = (ListView) mMenuView
				.findViewById(R.id.select_time_lv);

		// The listener gets positions into data, for example position 2 for data[2]. Item clicks
		// do not close the popup by themselves.
		select_time_lv.setOnItemClickListener(onItemClickListener);
		//----------------------------------------------------------------------
		click_close_ll.setOnClickListener(new View.OnClickListener() {

			// Tapping the translucent area outside the list closes the popup.
			public void onClick(View v) {
				dismiss();
			}
		});
		cancel_tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dismiss();

			}
		});
		// Confirm does nothing beyond dismissing, so the choice must already have been handled by
		// the item listener.
		confirm_tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 确定按钮的监听事件
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// The adapter is built from the caller's array as given. The window above is focusable, so
		// the popup takes key and touch focus while showing, and its 0x30000000 background is
		// black at alpha 48 of 255.
		selectTimeAdapter = new SelectTimeAdapter(context,data);
		select_time_lv.setAdapter(selectTimeAdapter);
		
	}

}
