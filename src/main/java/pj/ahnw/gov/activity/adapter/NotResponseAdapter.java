/*
 * Feeds a list widget with one row per QuestionModel that has not been answered, laid out by
 * item_expertpersonal_question. Each row shows the question title, a fixed "not replied" label and
 * the time formatted by StringUtil.timeFormatChange. Rows are reused through a ViewHolder kept in
 * the view tag. Replacing the list with setModels does not refresh the widget, so the caller has
 * to notify it.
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

public class NotResponseAdapter extends BaseAdapter {

    private List<QuestionModel> models;
    private Context context;
    private ViewHolder viewHolder;
    private QuestionModel model;

    public NotResponseAdapter(List<QuestionModel> models) {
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
        // A null list counts as zero rows, which keeps getView from reading a missing list.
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
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            // Runs only when the widget has no row to reuse; the finished holder is stored in the
            // tag so the else branch can restore it.
            contentView = LayoutInflater.from(context).inflate(R.layout.item_expertpersonal_question, null);
            viewHolder = new ViewHolder();
            viewHolder.replyTV = (TextView) contentView.findViewById(R.id.reply_tv_item_expert_question);
            viewHolder.replyTimeTV = (TextView) contentView.findViewById(R.id.replytime_tv_item_expert_question);
            viewHolder.contentTV = (TextView) contentView.findViewById(R.id.content_tv_item_expert_question);
            contentView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) contentView.getTag();
        model = models.get(position);
        // The row's content field shows the model title; nothing else from the model besides time
        // is displayed.
        viewHolder.contentTV.setText(model.title);


        // The label is a literal and does not depend on the model, because every question in this
        // adapter is unanswered.
        viewHolder.replyTV.setText("未回复");
        viewHolder.replyTimeTV.setText(StringUtil.timeFormatChange(model.time));

        return contentView;
    }

    /**
     * Holds the three TextViews found once per inflated row.
     */
    static class ViewHolder {
        TextView replyTV;
        TextView replyTimeTV;
        TextView contentTV;
    }
}
