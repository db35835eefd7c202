/*
 * Expandable list of second-level type groups and their third-level children, used as the nested
 * list inside ThreeTypeAdapter's child row. Groups are drawn at 16sp with the divider hidden.
 * Children are drawn at 15sp on the light theme colour, with the divider shown from the second
 * child down. Every row is inflated fresh, so hiding a divider on one row does not carry over to
 * another. The model, nameTv, singleChilds, line_ll and holder fields are scratch values
 * overwritten on each call.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.TypeModel;

public class TypeTwoAdapter extends BaseExpandableListAdapter{
	
	List<TypeModel> fathers;
	List<List<TypeModel>> childs;

	private Context context = AhnwApplication.getContext();
	TextView nameTv;
	TypeModel model;
	List<TypeModel> singleChilds;
	
	public TypeTwoAdapter(List<TypeModel> fathers,
			List<List<TypeModel>> childs) {
		super();
		this.fathers = fathers;
		this.childs = childs;
	}

	/**
	 * Returns null when the group's child list is null; childPosition must be within range
	 * otherwise.
	 */
	public Object getChild(final int groupPosition, int childPosition) {
		singleChilds = childs.get(groupPosition);
		return singleChilds != null ? singleChilds.get(childPosition) : null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate( R.layout.item_type_single, null);
		nameTv = (TextView) convertView.findViewById(R.id.name_item_type_single);
		model = (TypeModel) getChild(groupPosition, childPosition);
		nameTv.setTextSize(15);
		nameTv.setText(model.title);
		nameTv.setBackgroundResource(R.color.theme_color_light);
		line_ll = (LinearLayout) convertView.findViewById(R.id.line_ll);
		// The first child's divider is hidden so a line appears only between children, not right
		// under the group header.
		if(childPosition == 0){
			line_ll.setVisibility(View.GONE);
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		singleChilds = childs.get(groupPosition);
		// Gives every third-level type as its own row; a null list gives 0.
		return singleChilds != null ? singleChilds.size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return fathers.get(groupPosition);
	}

	public int getGroupCount() {
		return fathers != null ? fathers.size() : 0;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	LinearLayout line_ll;
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new holder is made for each group row and never stored as a view tag; it only groups
		// the lookups below.
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate( R.layout.item_type_single, null);
		holder.nameTv = (TextView) convertView.findViewById(R.id.name_item_type_single);
		model = (TypeModel) getGroup(groupPosition);
		holder.nameTv.setText(model.title);
		holder.nameTv.setTextSize(16);
		holder.line_ll = (LinearLayout) convertView.findViewById(R.id.line_ll);
		holder.line_ll.setVisibility(View.GONE);
		return convertView;
	}
	
	private ViewHolder holder;
	
	static class ViewHolder {
		TextView nameTv;
		LinearLayout line_ll;
	}

	/**
	 * IDs are positions, so they stay stable only while the lists are not replaced.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only swaps the lists; the view picks them up on its next refresh.
	 */
	public void setAdapter(List<TypeModel> fathers,
			List<List<TypeModel>> childs) {
		this.fathers = fathers;
		this.childs = childs;
	}

}
