/*
 * Shows mixed search results: type 1 entries become a navigation row with icon and title and the
 * checkbox hidden, and all other types become a news row showing the news title. Each call
 * inflates a new row and ignores the passed-in view, so a row of one layout is never reused for
 * the other type.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.model.SearchModel;

public class SearchAdapter extends BaseAdapter {

	private SearchModel model;
	private TextView titleTV, timeTV;
	private ViewHolder holder;
	private List<SearchModel> models;
	private Context context;

	static class ViewHolder {
		TextView titleTV;
	}

	public SearchAdapter(List<SearchModel> models) {
		this.models = models;
		this.context = AhnwApplication.getContext();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return models != null ? models.size() : 0;
	}

	public List<SearchModel> getModels() {
		return models;
	}

	public void setModels(List<SearchModel> models) {
		this.models = models;
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null; a position past the end throws.
		return models != null ? models.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		this.model = (SearchModel) getItem(position);
		// The holder is made fresh on each call and never stored in a tag; only the news branch
		// fills it.
		holder = new ViewHolder();

		// Type 1 entries need a non-null navigationModel, and every other type needs a non-null
		// newsModel.
		if (model.type == 1) {

			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_dialog_add_nav_, null);
			ImageView imageView = (ImageView) contentView
					.findViewById(R.id.add_nav_image);
			NavigationModel navigationModel = model.navigationModel;
			imageView.setImageResource(navigationModel.iconResid);

			TextView tv = (TextView) contentView.findViewById(R.id.add_nav_tv);
			tv.setText(navigationModel.title);

			ImageView iv = (ImageView) contentView
					.findViewById(R.id.add_nav_checkbox);

			// The layout's checkbox is hidden in search results.
			iv.setVisibility(View.GONE);

		} else {

			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_news_detail, null);

			holder.titleTV = (TextView) contentView
					.findViewById(R.id.title_tv_item_news_detail);

			holder.titleTV.setText(this.model.newsModel.title);

		}

		return contentView;
	}

}
