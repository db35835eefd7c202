/*
 * Lists GoodsContentModel entries as rows holding the content text and a time string made by
 * StringUtil.timeFormatChange4. Row views come from the item_famousbuy_information layout and are
 * recycled through a ViewHolder tag. A null list yields no rows.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.util.StringUtil;

public class BuyGoodsAdapter extends BaseAdapter {
	private List<GoodsContentModel> models;
	private Context context;
	private GoodsContentModel model;
	private ViewHolder viewHolder;

	public BuyGoodsAdapter(List<GoodsContentModel> models) {
		super();
		this.models = models;
		context = AhnwApplication.getContext();
	}

	public List<GoodsContentModel> getModels() {
		return models;
	}

	public void setModels(List<GoodsContentModel> models) {
		this.models = models;
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models == null ? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_famousbuy_information, null);
			viewHolder = new ViewHolder();
			// These ids must exist in item_famousbuy_information. Otherwise findViewById returns
			// null and the setText calls below throw.
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.replytime_tv_item_expert_question);
			viewHolder.contentTV = (TextView) convertView.findViewById(R.id.content_tv_item_expert_question);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);
		viewHolder.contentTV.setText(model.content);
		// Uses timeFormatChange4, unlike the timeFormatChange used by the other adapters here, so
		// the time text can look different from theirs.
		viewHolder.timeTV.setText(StringUtil.timeFormatChange4(model.time));
		return convertView;
	}

	static class ViewHolder {
		TextView timeTV;
		TextView contentTV;
	}

}
