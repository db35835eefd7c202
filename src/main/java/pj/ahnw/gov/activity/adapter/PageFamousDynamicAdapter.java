/*
 * Lists NewsModel items for the famous-dynamic page, showing each title and its time formatted by
 * StringUtil.timeFormatChange. Every getView call inflates a new item_famous_dynamic row, so rows
 * are never reused and the ViewHolder lives only for that call. getItem returns null for
 * out-of-range positions, while getView reads the list directly. Swapping the list through
 * setModels needs a separate notify from the caller.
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
import pj.ahnw.gov.activity.fragment.PageFamousDynamicFM;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.StringUtil;

public class PageFamousDynamicAdapter extends BaseAdapter {
    protected RequestHandler requestHandler;
    public Context context;
    public NewsModel model;
    public List<NewsModel> models;
    private ViewHolder holder;
    private PageFamousDynamicFM pageFamousDynamicFM;

    public PageFamousDynamicAdapter(PageFamousDynamicFM pageFamousDynamicFM,List<NewsModel> models) {
        this.context = AhnwApplication.getContext();
        this.models = models;
        this.pageFamousDynamicFM = pageFamousDynamicFM;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        if (models != null && models.size() > 0)
            return models.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing. For example, with 3 items,
        // position 3 returns null.
        if (models == null || models.size() <= position)
            return null;
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The passed convertView is ignored and replaced by a new inflation, so no tag is set or
        // read.
        LayoutInflater inflater = LayoutInflater.from(context);
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_famous_dynamic, null);
        holder.title = (TextView) convertView.findViewById(R.id.title_tv);
        holder.time = (TextView) convertView.findViewById(R.id.time_tv);
        model = models.get(position);
        holder.title.setText(model.title);
        holder.time.setText(StringUtil.timeFormatChange(model.time));
        return convertView;
    }

    public List<NewsModel> getModels() {
        return models;
    }

    public void setModels(List<NewsModel> models) {
        this.models = models;
    }

    static class ViewHolder {
        TextView title;
        TextView time;
    }
}
