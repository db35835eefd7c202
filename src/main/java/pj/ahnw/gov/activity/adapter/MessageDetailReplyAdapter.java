/*
 * Lists ReplyModel entries as rows showing the time exactly as given, and the content with a
 * question or answer label in front, chosen by the reply's type.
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

public class MessageDetailReplyAdapter extends BaseAdapter {
    public MessageDetailReplyAdapter(List<ReplyModel> models) {
        this.models = models;
        this.context = AhnwApplication.getContext();
    }

    private List<ReplyModel> models;
    private Context context;
    private ViewHolder viewHolder;
    private ReplyModel model;

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView, which reads models directly, is not
        // reached.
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
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        // Every call inflates a fresh row and ignores contentView, so the views are looked up
        // directly each time.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_message_reply, null);
        TextView timeTV = (TextView) contentView.findViewById(R.id.time_tv_item_message_reply);
        TextView contentTV = (TextView) contentView.findViewById(R.id.content_tv_item_message_reply);
        model = models.get(position);
        contentTV.setText(model.content);
        // Type 1 gets the question label; any other value, including 0, gets the answer label.
        // Either text replaces the content set just above.
        if (model.type == 1) {
            contentTV.setText("提问：" + model.content);
        } else {
            contentTV.setText("回答：" + model.content);
        }
        // The time string is shown as stored, with no StringUtil formatting as used in the other
        // adapters.
        timeTV.setText(model.time);
        return contentView;
    }

    static class ViewHolder {
        TextView timeTV;
        TextView contentTV;
    }
}
