/*
 * Lists questions as rows showing the title, the reply count behind a "回复数:" label, and the reply
 * time formatted by StringUtil. A new row looks up its three text views once and keeps them in a
 * holder in its tag, and a reused row reads that holder back. setModels only replaces the list
 * reference.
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

public class ResponsedAdapter extends BaseAdapter {

	private QuestionModel model;
	private ViewHolder viewHolder;
	private List<QuestionModel> models;
	private Context context;

	public ResponsedAdapter(List<QuestionModel> models) {
		this.models = models;
		this.context = AhnwApplication.getContext();

	}

	static class ViewHolder {
		TextView replyTimeTV, replyTV, contentTV;
	}

	public List<QuestionModel> getModels() {
		return models;
	}

	public void setModels(List<QuestionModel> models) {
		this.models = models;
	}

	@Override
	public int getCount() {

		// A null list reports zero rows.
		return this.models == null ? 0 : this.models.size();
	}

	@Override
	public Object getItem(int position) {

		// A null list yields null; a position past the end throws.
		return this.models == null ? null : this.models.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_expertpersonal_question, null);
			viewHolder = new ViewHolder();
			viewHolder.replyTV = (TextView) contentView
					.findViewById(R.id.reply_tv_item_expert_question);

			viewHolder.replyTimeTV = (TextView) contentView
					.findViewById(R.id.replytime_tv_item_expert_question);
			viewHolder.contentTV = (TextView) contentView
					.findViewById(R.id.content_tv_item_expert_question);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		// Reads models directly, so this assumes getCount has bounded the position.
		model = models.get(position);
		viewHolder.contentTV.setText(model.title);
		// String.valueOf prints the count as is, so a reply count of 3 shows as "回复数:3".
		viewHolder.replyTV.setText(new StringBuilder("回复数:").append(
				String.valueOf(model.replyNum)).toString());

		viewHolder.replyTimeTV.setText(StringUtil
				.timeFormatChange(model.replyTime));

		return contentView;
	}

}
