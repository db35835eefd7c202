/*
 * Lists QuestionModel entries with their title, formatted time and an evaluation label. The label
 * is derived from isEvaluation and the evaluate score. Rows are reused through a ViewHolder stored
 * in each view's tag.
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
import pj.ahnw.gov.util.StringUtil;

/**************************************************
 * FileName：EvaluationAdapter.java
 * 描述信息：回复评价ListView适配器
 **************************************************/
public class EvaluationAdapter extends BaseAdapter {

	private List<QuestionModel> models;
	private Context context;
	private QuestionModel model;
	/**
	 * Replaced by the holder of the current row in every getView call.
	 */
	private ViewHolder viewHolder;

	public EvaluationAdapter(List<QuestionModel> models) {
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
		// A null list counts as 0 rows.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models == null ? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// Only a newly inflated row looks up its views; a reused row takes its holder from the
		// tag.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_expertpersonal_question, null);
			viewHolder = new ViewHolder();
			viewHolder.replyTV = (TextView) contentView.findViewById(R.id.reply_tv_item_expert_question);
			viewHolder.replyTimeTV = (TextView) contentView.findViewById(R.id.replytime_tv_item_expert_question);
			viewHolder.contentTV = (TextView) contentView.findViewById(R.id.content_tv_item_expert_question);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		model = models.get(position);
		viewHolder.contentTV.setText(model.title);
		// Time text goes through StringUtil.timeFormatChange before display.
		viewHolder.replyTimeTV.setText(StringUtil.timeFormatChange(model.time));
		
		// The score is read only when isEvaluation is 1. Scores 5 down to 1 each get their own
		// label, and -1 gets the same text as the else branch below.
		if(model.isEvaluation==1){
			int eva=model.evaluate;
			// Any other score clears the label, so a reused row shows no previous label.
			if(eva==5){
				viewHolder.replyTV.setText("非常满意");
			}else if(eva==4){
				viewHolder.replyTV.setText("很满意");
			}else if(eva==3){
				viewHolder.replyTV.setText("满意");
			}else if(eva==2){
				viewHolder.replyTV.setText("良好");
			}else if(eva==1){
				viewHolder.replyTV.setText("一般");
			}else if(eva==-1){
				viewHolder.replyTV.setText("未评价");
			}else{
				viewHolder.replyTV.setText("");
			}
		}else{
			// Any isEvaluation other than 1, including 0, shows the same label as score -1.
			viewHolder.replyTV.setText("未评价");
		}
		
		return contentView;
	}

	static class ViewHolder {
		TextView replyTV;
		TextView replyTimeTV;
		TextView contentTV;
	}

}
