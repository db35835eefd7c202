/*
 * Shows news items grouped by type in an expandable list for the weather fragment. Group i takes
 * its row data from models and its children from childs at the same index. Each group row has a
 * button that hands that group's TypeModel back to the owning WeatherFM. Child rows recycle their
 * views through a ViewHolder kept in the view's tag.
 */
package pj.ahnw.gov.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import pj.ahnw.gov.activity.fragment.WeatherFM;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.model.TypeModel;

@SuppressLint("NewApi")
public class WeatherAdapter extends BaseExpandableListAdapter {
	/**
	 * Application context used to inflate child rows.
	 */
	private Context context = AhnwApplication.getContext();
	private List<TypeModel> models;
	/**
	 * Parallel to models, so childs.get(i) holds the items of group i; a null entry counts as a
	 * group with no children.
	 */
	private List<List<NewsModel>> childs;
	/**
	 * One holder field shared by all calls and reassigned on every getChildView.
	 */
	private AgricultureNewsAdapter.ViewHolder holder;
	private TypeModel tmodel;
	private List<NewsModel> model;
	private WeatherFM weatherFM;

	public WeatherAdapter(WeatherFM weatherFM, List<TypeModel> models,
			List<List<NewsModel>> childs) {

		this.weatherFM = weatherFM;
		this.models = models;
		this.childs = childs;
	}

	/**
	 * Builds a full-width row 80 px high with vertically centred 15 sp blue text, indented 60 px
	 * from the left.
	 */
	private TextView getTextView() {
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 80);
		TextView textView = new TextView(AhnwApplication.getContext());

		textView.setLayoutParams(param);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(60, 0, 0, 0);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLUE);
		return textView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Stores the group's list in the shared model field; a null list gives a null child
		// instead of throwing.
		model = childs.get(groupPosition);

		return model == null ? null : model.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// The id is only the position inside the group, so the same ids repeat in every group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		model = childs.get(groupPosition);
		return model == null ? 0 : model.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled view; the holder goes in the tag so a reused row
		// skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_news_child, null);
			holder = new AgricultureNewsAdapter.ViewHolder();
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.title_tv_item_news_child);

			convertView.setTag(holder);

		}
		holder = (AgricultureNewsAdapter.ViewHolder) convertView.getTag();
		NewsModel newsModel = (NewsModel) getChild(groupPosition, childPosition);
		holder.titleTV.setText(newsModel.title);
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return models == null ? null : models.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {

		return models == null ? 0 : models.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not used, so the arrow and
		// click listener always match the current groupPosition.
		View view = LayoutInflater.from(AhnwApplication.getContext()).inflate(
				R.layout.item_agr_father, null);
		TextView tv = (TextView) view.findViewById(R.id.fm_title_tv);
		tmodel = models.get(groupPosition);
		tv.setText(tmodel.title);
		ImageView statusIV = (ImageView) view
				.findViewById(R.id.status_iv_item_father);
		// arrow1 marks an expanded group and arrow2 a collapsed one.
		if (isExpanded) {
			statusIV.setImageResource(R.drawable.arrow1);
		} else {
			statusIV.setImageResource(R.drawable.arrow2);
		}
		Button btn = (Button) view.findViewById(R.id.btn_more);
		// A focusable button inside a list row would take clicks away from the row, which would
		// stop the group from expanding or collapsing.
		btn.setFocusable(false);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Looks up the group when the click happens, using the captured position.
				TypeModel typeModel = (TypeModel) getGroup(groupPosition);
				weatherFM.onClickFatherBtn(typeModel);
			}
		});
		return view;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
