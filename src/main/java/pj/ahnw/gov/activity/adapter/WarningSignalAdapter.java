/*
 * Shows warning signals as rows of an image and a title, reusing rows through a ViewHolder stored
 * in each row's tag. The list can be read or replaced through getModels and setModels.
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
import pj.ahnw.gov.model.WarningSignalModel;

public class WarningSignalAdapter extends BaseAdapter {
	
	private WarningSignalModel model;
	private ViewHolder viewHolder;
	private Context context;
	private List<WarningSignalModel> models;
	
	public WarningSignalAdapter(List<WarningSignalModel> models) {
		super();
		this.models = models;
		context = AhnwApplication.getContext();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return models == null? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models == null? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Read before any view work; position must be within range, and the list must not be null
		// here.
		model = models.get(position);
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate( R.layout.item_warningsignal, null);
			viewHolder = new ViewHolder();
			viewHolder.warningSignalIV = (ImageView) contentView.findViewById(R.id.warningsignal_iv);
			viewHolder.warningSignalTV = (TextView) contentView.findViewById(R.id.warningsignal_tv);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// warningImg is used as a drawable resource ID and is not a loaded bitmap.
		viewHolder.warningSignalIV.setImageResource(model.warningImg);
		viewHolder.warningSignalTV.setText(model.title);
		return contentView;
	}

	static class ViewHolder {
		ImageView warningSignalIV;
		TextView warningSignalTV;
	}
	
	public List<WarningSignalModel> getModels() {
		return models;
	}

	/**
	 * Only swaps the list; rows change after the next refresh.
	 */
	public void setModels(List<WarningSignalModel> models) {
		this.models = models;
	}
	
	public void recycleAllBitmap() {
		for(WarningSignalModel m : models){
				AhnwApplication.removeBitmapToMemoryCache("");
		}
	}
}
