/*
 * Shows a list of BcchModel names, each next to a color swatch that alternates between two colors
 * by row position. Rows are inflated once and reused through a ViewHolder.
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
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.BcchModel;

public class BcchListViewAdapter extends BaseAdapter{
    public Context context;
    public List<BcchModel> models;
    public BcchModel model;
    private ViewHolder holder;
    protected RequestHandler requestHandler;

    public BcchListViewAdapter(List<BcchModel> models) {
        super();
        context = AhnwApplication.getContext();
        this.models = models;

    }

    @Override
    public int getCount() {
        // Zero for a null or empty list, so getView is never asked for a row of a missing list.
        return models!=null && models.size()>0 ?  models.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return models!=null && models.size()>position ?  models.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bcch,null);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
            holder.colorTV = (TextView) convertView.findViewById(R.id.choice_color);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Uses models directly; getCount keeps position inside its bounds.
        model = models.get(position);
        holder.nameTV.setText(model.name);
        // Position parity picks the swatch: even rows use bcch1 and odd rows use bcch2. It is set
        // on every bind because a reused view keeps its previous background.
        if(position % 2 == 0) {
            holder.colorTV.setBackgroundResource(R.color.bcch1);
        }else {
            holder.colorTV.setBackgroundResource(R.color.bcch2);
        }
        return convertView;
    }

    static class ViewHolder{
        TextView nameTV;
        TextView colorTV;
    }

    public List<BcchModel> getModels() {
        return models;
    }

    /**
     * Swaps the list without notifying; the caller refreshes the view.
     */
    public void setModels(List<BcchModel> models) {
        this.models = models;
    }
}
