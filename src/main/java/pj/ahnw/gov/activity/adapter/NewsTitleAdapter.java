package pj.ahnw.gov.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.model.NewsModel;

/**
 * A list of news that shows each title in one row layout; the subclass names the layout and the
 * id of its title view.
 */
public class NewsTitleAdapter extends BaseAdapter {

	private List<NewsModel> models;
	private int layoutResId, titleResId;

	public NewsTitleAdapter(List<NewsModel> models, int layoutResId, int titleResId) {
		this.models = models;
		this.layoutResId = layoutResId;
		this.titleResId = titleResId;
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, null);
			convertView.setTag(convertView.findViewById(titleResId));
		}
		((TextView) convertView.getTag()).setText(models.get(position).title);
		return convertView;
	}
}
