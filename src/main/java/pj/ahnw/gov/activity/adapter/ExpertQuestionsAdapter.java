/*
 * Binds question records to rows that show content text and a time, reusing rows through a holder
 * kept in each row's tag. A row shows the reply time when one is given, and otherwise the
 * question's own time.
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

public class ExpertQuestionsAdapter extends BaseAdapter {
	private List<QuestionModel> models; 
	private Context context;
	private QuestionModel model;
	private ViewHolder viewHolder;
	public ExpertQuestionsAdapter(List<QuestionModel> models) {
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
		// A null list counts as empty, so getView is never called to bind a row from it.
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
		// Only a fresh row is inflated and has its views looked up. A recycled row returns its
		// holder through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expert_question2, null);
			viewHolder = new ViewHolder();
			viewHolder.replyTimeTV = (TextView) convertView
					.findViewById(R.id.replytime_tv_item_expert_question);
			viewHolder.contentTV = (TextView) convertView
					.findViewById(R.id.content_tv_item_expert_question);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);
		viewHolder.contentTV.setText(model.title);
		// Example: a reply time of "   " trims to an empty string, so the row falls back to
		// model.time. A null reply time falls back the same way.
		if(model.replyTime!=null && !model.replyTime.trim().equals("")){
			viewHolder.replyTimeTV.setText(model.replyTime);
		}else{
			viewHolder.replyTimeTV.setText(model.time);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView contentTV;
		TextView replyTV;
		TextView replyTimeTV;
	}
}
