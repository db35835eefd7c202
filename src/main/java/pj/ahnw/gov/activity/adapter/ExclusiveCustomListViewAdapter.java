/*
 * Binds NewsModel entries to rows showing title and introduction. A ViewHolder is reused through
 * each view's tag.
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
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.StringUtil;

/**
 * @describe:专属定制资讯列表适配器
 */
public class ExclusiveCustomListViewAdapter extends BaseAdapter {

	public List<NewsModel> models;
	public NewsModel model;
	public Context context;
	protected RequestHandler requestHandler;
	
	private ViewHolder viewHolder ;
	
	public ExclusiveCustomListViewAdapter(List<NewsModel> models) {
		this.context = AhnwApplication.getContext();
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 rows.
		if(models!=null && models.size() > 0){
			return models.size();
		}else 
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null.
		if(models!=null && models.size() > position){
			return models.get(position);
		}else 
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_prediction, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			viewHolder.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);
		viewHolder.titleTV.setText(model.title);
		viewHolder.timeTV.setText(StringUtil.timeFormatChange(model.time));
		viewHolder.contentTV.setText(model.introduction);
		// The time text is still filled in, but the view is hidden on every row, so only title and
		// introduction show.
		viewHolder.timeTV.setVisibility(View.GONE);
		return convertView;
	}

	public List<NewsModel> getModels() {
		return models;
	}

	public void setModels(List<NewsModel> models) {
		this.models = models;
	}

	static class ViewHolder{
		private TextView contentTV;
		private TextView timeTV;
		private TextView titleTV;
	} 
}
