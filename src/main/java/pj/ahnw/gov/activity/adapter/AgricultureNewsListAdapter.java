/*
 * Binds a flat list of NewsModel items to rows that show the title, a formatted time, the
 * introduction, a VIP badge and a date view. Rows are recycled through a ViewHolder. The optional
 * tag picks the date treatment: 1 gives the date view a background, and any other value removes
 * it. The list can be swapped with setNewsModels.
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
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.StringUtil;

public class AgricultureNewsListAdapter extends BaseAdapter {

	private List<NewsModel> newsModels;
	private Context context;

	private ViewHolder holder;
	private NewsModel model;

	/**
	 * Defaults to 0 with the one-argument constructor, which hides the date view on every row.
	 */
	private int tag;

	public AgricultureNewsListAdapter(List<NewsModel> models) {
		this.newsModels = models;

		context = AhnwApplication.getContext();
	}

	public AgricultureNewsListAdapter(List<NewsModel> models, int tag) {
		this.newsModels = models;

		context = AhnwApplication.getContext();
		this.tag = tag;

	}

	@Override
	public int getCount() {
		return newsModels != null ? newsModels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return newsModels != null ? newsModels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_agr_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) contentView
					.findViewById(R.id.item_title_tv);
			holder.time = (TextView) contentView
					.findViewById(R.id.item_time_tv);
			holder.content = (TextView) contentView
					.findViewById(R.id.item_content_tv);
			holder.date = (TextView) contentView.findViewById(R.id.date);
			holder.vipIV = (ImageView) contentView
					.findViewById(R.id.item_vip_iv);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		model = newsModels.get(position);

		holder.title.setText(model.title);

		holder.time.setText(StringUtil.timeFormatChange4(model.time));

		holder.content.setText(model.introduction);

		// Only isVip == 1 shows the badge; INVISIBLE rather than GONE keeps its space, so rows
		// stay aligned either way.
		if (model.isVip == 1) {
			holder.vipIV.setVisibility(View.VISIBLE);
		} else {
			holder.vipIV.setVisibility(View.INVISIBLE);
		}
		// The tag is fixed per adapter, so every row gets the same date treatment even after
		// recycling.
		if (1 == tag) {
			holder.date.setBackgroundResource(R.drawable.date);
		} else {
			holder.date.setVisibility(View.GONE);
		}
		return contentView;
	}

	public List<NewsModel> getNewsModels() {
		return newsModels;
	}

	/**
	 * Only replaces the reference; the caller has to notify the list so it redraws with the new
	 * items.
	 */
	public void setNewsModels(List<NewsModel> newsModels) {
		this.newsModels = newsModels;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		ImageView vipIV;
		TextView date;
	}

}
