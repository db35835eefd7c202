/*
 * Fills rows of the hot-question layout from a list of QuestionModel items, looking up each row's
 * text views once and caching them in a ViewHolder stored as the row's tag.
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
import pj.ahnw.gov.model.QuestionModel;

public class FamousSupplyDemadAdapter extends BaseAdapter{
	private List<QuestionModel> models;
	private QuestionModel model;
	private Context context;
	private ViewHolder viewHolder;
	/**
	 * The inflation context comes from the application. A null list is allowed here, and getCount
	 * reports it as empty.
	 */
	public FamousSupplyDemadAdapter(List<QuestionModel> models) {
		this.models = models;
		this.context = AhnwApplication.getContext();
	}

	public List<QuestionModel> getModels() {
		return models;
	}

	public void setModels(List<QuestionModel> models) {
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
		// Only a newly inflated row runs the findViewById lookups; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expert_hot_question, null);
			viewHolder = new ViewHolder();
			viewHolder.replyNumTV = (TextView) convertView.findViewById(R.id.replynum_tv_item_expert_hot_question);
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.time_tv_item_expert_hot_question);
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title_tv_item_expert_hot_question);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 // getCount returns 0 for a null list, so this lookup runs only when models holds items.
		 model = models.get(position);
		viewHolder.titleTV.setText(model.title);
		viewHolder.timeTV.setText(model.time);
		// If replyNum is a null reference, Java string concatenation prints it as the text null.
		viewHolder.replyNumTV.setText("回复数:"+model.replyNum);
		viewHolder.timeTV.setText("评价:"+model.evaluate);
		return convertView;
	}

	static class ViewHolder {
		TextView replyNumTV;
		TextView timeTV;
		TextView titleTV;
		TextView evaluateTV;
	}
}
