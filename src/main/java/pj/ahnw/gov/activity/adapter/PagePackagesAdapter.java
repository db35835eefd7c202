/*
 * Shows PackageModel rows with a name, an introduction and a price name, plus a button whose
 * background marks one selected row. selectedPosition starts at 0. Tapping a row's payment layout
 * stores that row's position and calls notifyDataSetChanged, which rebinds the visible rows so the
 * chosen one shows icon_choose1 and the rest show icon_choose2. setSelectedPosition only stores
 * the value, so a caller must refresh the list itself.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.PackageModel;

public class PagePackagesAdapter extends BaseAdapter {
	/**
	 * 记录当前选中的item
	 */
	private int selectedPosition=0;
	private PackageModel model;

	private ViewHolder holder;
	private List<PackageModel> packModels;
	private Context context;

	public PagePackagesAdapter(List<PackageModel> models){
		this.packModels = models;
		context = AhnwApplication.getContext();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Returns the value it was given; it does not call notifyDataSetChanged, so the old marker
	 * stays on screen until the list next rebinds.
	 */
	public int setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		return selectedPosition;  
	}

	public List<PackageModel> getPackModels() {
		return packModels;
	}

	/**
	 * selectedPosition is kept across list swaps, so if the new list is shorter than that index no
	 * row is marked.
	 */
	public void setPackModels(List<PackageModel> packModels) {
		this.packModels = packModels;
	}

	@Override
	public int getCount() {
		return packModels!=null?packModels.size():0;
	}

	@Override
	public Object getItem(int position) {
		return packModels!=null?packModels.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_packages, null);
			holder = new ViewHolder();
			holder.selectBt = (Button)convertView.findViewById(R.id.select_bt_item_packages);
			holder.name = (TextView)convertView.findViewById(R.id.name_tv);
			holder.introduce = (TextView)convertView.findViewById(R.id.introduce_tv);
			holder.pricename = (TextView)convertView.findViewById(R.id.pricename_tv);
			holder.paymentTv = (LinearLayout) convertView.findViewById(R.id.paument_tv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		model = packModels.get(position);
		holder.name.setText(model.name);
		holder.introduce.setText(model.introduce);
		holder.pricename.setText(model.pricename);
		
		// The listener is attached again on every bind, so a reused layout captures its current
		// position rather than the position it was first inflated for.
		holder.paymentTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: tapping row 3 sets selectedPosition to 3; the rebind then gives row 3
				// icon_choose1 and gives the old row 0 icon_choose2.
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});
		
		// Both branches set the background, because a reused view would otherwise keep the
		// previous row's marker.
		if(selectedPosition == position)
			holder.selectBt.setBackgroundResource(R.drawable.icon_choose1);
		else
			holder.selectBt.setBackgroundResource(R.drawable.icon_choose2);
		return convertView;
	}

	static class ViewHolder{
		Button selectBt;
		TextView name;
		TextView introduce;
		TextView pricename;
		LinearLayout paymentTv;
		TextView price;
	}


}
