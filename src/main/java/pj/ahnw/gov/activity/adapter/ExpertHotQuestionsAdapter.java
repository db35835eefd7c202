/*
 * Binds a list of question records to rows that show the title, a formatted time and the reply
 * count, and reuses inflated rows through a holder kept in each row's tag. The list can be swapped
 * with setModels. A null list reports zero rows, so getView is never asked to bind one.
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
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.util.StringUtil;

public class ExpertHotQuestionsAdapter extends BaseAdapter {
	private List<QuestionModel> models; 
	private Context context;
	private QuestionModel model;
	private ViewHolder viewHolder;
	public ExpertHotQuestionsAdapter(List<QuestionModel> models) {
		this.models = models;
		context = AhnwApplication.getContext();
	}

	public List<QuestionModel> getModels() {
		return models;
	}

	public void setModels(List<QuestionModel> models) {
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, which also keeps getView from ever reading a null list.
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
		// Only a fresh row is inflated and has its child views looked up. A recycled row hands its
		// holder back through getTag, so the lookups run once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expert_hot_question, null);
			viewHolder = new ViewHolder();
			viewHolder.replyNumTV = (TextView) convertView
					.findViewById(R.id.replynum_tv_item_expert_hot_question);
			viewHolder.timeTV = (TextView) convertView
					.findViewById(R.id.time_tv_item_expert_hot_question);
			viewHolder.titleTV = (TextView) convertView
					.findViewById(R.id.title_tv_item_expert_hot_question);
			viewHolder.evaluateTV = (ImageView) convertView
					.findViewById(R.id.evaluate_tv_item_expert_hot_question);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The model and holder fields are overwritten on every call, so they hold only the row
		// being bound right now.
		model = models.get(position);
		viewHolder.titleTV.setText(model.title);
		viewHolder.timeTV.setText(StringUtil.timeFormatChange(model.time));
		// Appending an empty string turns the number into text, because TextView.setText with an
		// int argument would be read as a string resource id.
		viewHolder.replyNumTV.setText(model.replyNum + "");
		return convertView;
	}

	static class ViewHolder {
		TextView timeTV;
		TextView titleTV;
		TextView replyNumTV;
		ImageView evaluateTV;
	}
}
