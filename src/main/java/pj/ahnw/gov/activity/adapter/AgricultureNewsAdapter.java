/*
 * Feeds an expandable list of news grouped by category: each TypeModel is a group, and the list at
 * the same index in childs holds its NewsModel items. Child rows reuse recycled views through a
 * ViewHolder and show only the title. Group rows are inflated anew on every call. Each shows an
 * arrow that follows the expanded state and a "more" button that passes the group's TypeModel to
 * the fragment's goToListFM.
 */
package pj.ahnw.gov.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.fragment.AgricultureNewsFM;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;

@SuppressLint("NewApi")
public class AgricultureNewsAdapter extends BaseExpandableListAdapter {
	private List<TypeModel> models;
	private List<List<NewsModel>> childs;
	private List<NewsModel> model;
	private TypeModel tmodel;
	/**
	 * Inflation uses the application context instead of an activity context.
	 */
	private Context context = AhnwApplication.getContext();
	private AgricultureNewsFM agricultureNewsFM;
	private ViewHolder holder;

	public AgricultureNewsAdapter(AgricultureNewsFM agricultureNewsFM,
			List<TypeModel> fathers, List<List<NewsModel>> childs) {
		this.agricultureNewsFM = agricultureNewsFM;
		this.models = fathers;
		this.childs = childs;
	}

	private TextView getTextView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 80);
		TextView textView = new TextView(AhnwApplication.getContext());
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(60, 0, 0, 0);
		textView.setTextSize(15f);
		return textView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childs needs one entry per group index; a null inner list gives a null child here and a
		// child count of zero.
		model = childs.get(groupPosition);
		return model != null ? model.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		model = childs.get(groupPosition);
		return model != null ? model.size() : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_news_child, null);
			holder = new ViewHolder();
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.title_tv_item_news_child);
			convertView.setTag(holder);
		}
		// Runs on both paths, so a newly inflated row and a recycled row read their holder the
		// same way.
		holder = (ViewHolder) convertView.getTag();
		NewsModel newsModel = (NewsModel) getChild(groupPosition, childPosition);
		holder.titleTV.setText(newsModel.title);
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return models != null ? models.get(groupPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return models != null ? models.size() : 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, so each group row and its click listener are built fresh and
		// capture the current groupPosition.
		View view = LayoutInflater
				.from(AhnwApplication.getContext())
				.inflate(R.layout.item_agr_father,
						null);
		ImageView statusIV = (ImageView) view
				.findViewById(R.id.status_iv_item_father);
		if (isExpanded) {
			statusIV.setImageResource(R.drawable.arrow1);
		} else {
			statusIV.setImageResource(R.drawable.arrow2);
		}

		TextView nameTv = (TextView) view.findViewById(R.id.fm_title_tv);
		tmodel = models.get(groupPosition);
		nameTv.setText(tmodel.title);
		Button moreBtn = (Button) view.findViewById(R.id.btn_more);
		// A focusable button inside a list row would take the row's clicks, so turning focus off
		// keeps group taps expanding and collapsing while the button still gets its own clicks.
		moreBtn.setFocusable(false);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agricultureNewsFM
						.goToListFM((TypeModel) getGroup(groupPosition));
			}
		});

		return view;
	}

	/**
	 * Ids are the positions themselves, as getGroupId and getChildId return them.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows be clicked, so child click listeners on the list can
		// fire.
		return true;
	}

	static class ViewHolder {
		TextView titleTV;
	}
}
