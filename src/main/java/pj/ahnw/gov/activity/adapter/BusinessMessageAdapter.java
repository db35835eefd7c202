/*
 * Binds ReplyModel entries into message rows that show the sender name, the content, and the time
 * text produced by StringUtil.timeFormatChange. Each inflated row keeps its TextView lookups in a
 * ViewHolder stored as the view's tag, so recycled rows skip findViewById. The list can be swapped
 * through setModels.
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
import pj.ahnw.gov.model.ReplyModel;
import pj.ahnw.gov.util.StringUtil;

public class BusinessMessageAdapter extends BaseAdapter {
	private List<ReplyModel> models;
	private Context context;
	private ReplyModel model;
	private ViewHolder viewHolder;

	public BusinessMessageAdapter(List<ReplyModel> models) {
		super();
		this.models = models;
		context = AhnwApplication.getContext();
	}

	public List<ReplyModel> getModels() {
		return models;
	}

	public void setModels(List<ReplyModel> models) {
		// Only the reference is replaced. The list view learns the new size only after
		// notifyDataSetChanged is called on this adapter.
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so getView is never asked to bind from it.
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
					R.layout.item_business_enterprise_message, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTV = (TextView) convertView.findViewById(R.id.message_name_tv);
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.message_time_tv);
			viewHolder.contentTV = (TextView) convertView.findViewById(R.id.message_content_tv);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder set in the inflate branch, so its three
			// views are looked up only once per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);
		viewHolder.nameTV.setText(model.name);
		viewHolder.contentTV.setText(model.content);
		viewHolder.timeTV.setText(StringUtil.timeFormatChange(model.time));
		return convertView;
	}

	static class ViewHolder {
		TextView nameTV;
		TextView timeTV;
		TextView contentTV;
	}


}
