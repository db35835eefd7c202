/*
 * Supplies a list widget with one row per NewsModel, showing its title, its introduce text and its
 * time formatted by StringUtil.timeFormatChange4. Rows come from item_mypayment and are reused:
 * the first bind stores a ViewHolder in the row's tag, and later binds read it back. setModels
 * only swaps the list reference, so the caller must notify the list itself to redraw.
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
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.StringUtil;

public class MyPaymentAdapter extends BaseAdapter {

    private List<NewsModel> models;
    private Context context;
    private ViewHolder viewHolder;
    private NewsModel model;

    public MyPaymentAdapter(List<NewsModel> models) {
        this.models = models;
        context = AhnwApplication.getContext();
    }

    public List<NewsModel> getModels() {
        return models;
    }

    public void setModels(List<NewsModel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows and getView is not reached.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are not bounds-checked here; they are expected to come from the range that
        // getCount reported.
        return models == null ? null : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_mypayment, null);
            viewHolder = new ViewHolder();
            viewHolder.timeTV = (TextView) contentView.findViewById(R.id.mypayment_time_tv);
            viewHolder.titleTV = (TextView) contentView.findViewById(R.id.mypayment_title_tv);
            viewHolder.introduceTV = (TextView) contentView.findViewById(R.id.mypayment_introduce_tv);
            contentView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) contentView.getTag();
        // The view shares the adapter's holder and model fields; both are overwritten on every
        // bind, so they hold only the last row drawn.
        model = models.get(position);
        viewHolder.titleTV.setText(model.title);
        viewHolder.timeTV.setText(StringUtil.timeFormatChange4(model.time));
        viewHolder.introduceTV.setText(model.introduce);

        return contentView;
    }

    /**
     * Caches the three TextViews of one row so a reused row needs no findViewById lookups.
     */
    static class ViewHolder {
        TextView timeTV;
        TextView titleTV;
        TextView introduceTV;

    }
}
