/*
 * Shows purchase detail entries: each GoodsContentModel becomes a row with its title and
 * introduction text. Rows are reused through a ViewHolder tag, and a null list counts as zero
 * rows. The list can be read or replaced through the getter and setter pair.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.GoodsContentModel;

/**
 * 采购详情
 *
 */
public class BuyDetailAdapter extends BaseAdapter{

	private List<GoodsContentModel> contentmodels;
	
	private Context context;
	
	/**
	 * Points at the holder of the row being bound at the moment. It is reassigned on every getView
	 * call, so it means nothing outside that call.
	 */
	private ViewHolder holder;
	
	private GoodsContentModel model;
	
	public BuyDetailAdapter(List<GoodsContentModel> contentmodels){
		this.contentmodels = contentmodels;
		this.context = AhnwApplication.getContext();
	}
	@Override
	public int getCount() {
		return contentmodels!=null?contentmodels.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		return contentmodels!=null?contentmodels.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_child_buy, null);
			holder = new ViewHolder();
			holder.titleTv =(TextView) convertView.findViewById(R.id.title_item_detail_buy);
			holder.introduceTv =(TextView) convertView.findViewById(R.id.introduce_item_detail_buy);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		// The model field is overwritten each time, so it holds only the last bound entry, not a
		// selection.
		model = contentmodels.get(position);
		holder.titleTv.setText(model.title);
		holder.introduceTv.setText(model.introduction);
		return convertView;
	}
	public List<GoodsContentModel> getContentmodels() {
		return contentmodels;
	}
	public void setContentmodels(List<GoodsContentModel> contentmodels) {
		// Replacing the list does not redraw anything. Call notifyDataSetChanged afterwards so
		// getCount and getView see the new entries.
		this.contentmodels = contentmodels;
	}	
	static class ViewHolder{
		ImageView imageIv;
		TextView titleTv;
		TextView introduceTv;
	}
}
