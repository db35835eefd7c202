/*
 * Shows MessageModel entries as rows with a title and a time formatted by
 * StringUtil.timeFormatChange, reusing row views through a ViewHolder stored in each row's tag.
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
import pj.ahnw.gov.model.MessageModel;
import pj.ahnw.gov.util.StringUtil;

public class MessageCenterAdapter extends BaseAdapter {
    private List<MessageModel> models;
    private Context context;

    public List<MessageModel> getModels() {
        return models;
    }

    public void setModels(List<MessageModel> models) {
        this.models = models;
    }

    public MessageCenterAdapter(List<MessageModel> models) {
        this.models = models;
        this.context = AhnwApplication.getContext();
    }

    public int getCount() {
        return models != null ? models.size() : 0;
    }

    public Object getItem(int position) {
        return models != null ? models.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup arg2) {
        // Only a new row gets a holder here; the next line then reads the tag for new and recycled
        // rows alike.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_message_center, null);
            holder = new ViewHolder();
            holder.titleTV = (TextView) contentView.findViewById(R.id.title_tv_item_message_center);
            holder.timeTV = (TextView) contentView.findViewById(R.id.time_tv_item_message_center);
            contentView.setTag(holder);
        }
        holder = (ViewHolder) contentView.getTag();
        // getItem returns null only for a null list, and getCount is 0 in that case, so getView is
        // not asked for rows then.
        model = (MessageModel) getItem(position);
        holder.titleTV.setText(model.title);
        holder.timeTV.setText(StringUtil.timeFormatChange(model.time));
        return contentView;
    }

    /**
     * Scratch fields overwritten on each getView call.
     */
    private ViewHolder holder;
    private MessageModel model;

    static class ViewHolder {
        TextView nameTV;
        TextView timeTV;
        TextView titleTV;
    }
}
