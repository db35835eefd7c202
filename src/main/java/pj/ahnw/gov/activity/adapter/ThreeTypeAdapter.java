/*
 * Two-level expandable list of type categories in which each top-level group expands into at most
 * one child row. That row is a nested ExpandableListView run by a TypeTwoAdapter, which takes the
 * group's second-level types from childs and their third-level types derived from allTypes by
 * TypeModel.getChildsFromAllTypesAndFathers. The fields singleChilds, nameTv and model are scratch
 * values overwritten on each call.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.TypeModel;

public class ThreeTypeAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Top-level types; index i lines up with childs.get(i).
	 */
	List<TypeModel> fathers;
	List<List<TypeModel>> childs;
	/**
	 * Full type list from which third-level children are derived for the nested list.
	 */
	List<TypeModel> allTypes;

	private Context context = AhnwApplication.getContext();
	private ExpandableListView typeELV;
	TextView nameTv;
	List<TypeModel> singleChilds;
	TypeModel model;
	
	public ThreeTypeAdapter(List<TypeModel> fathers,
			List<List<TypeModel>> childs, List<TypeModel> allTypes) {
		super();
		this.fathers = fathers;
		this.childs = childs;
		this.allTypes = allTypes;
	}

	/**
	 * Because each group has only one child row, childPosition is 0 here, which gives the group's
	 * first second-level type.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		singleChilds = childs.get(groupPosition);
		return singleChilds != null ? singleChilds.get(childPosition) : null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates and builds a new nested list and adapter on every call, so the nested list starts
	 * collapsed each time the row is bound.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate( R.layout.type_two, null);
		typeELV = (ExpandableListView) convertView.findViewById(R.id.elv_type_two);
		List<TypeModel> twoFathers = childs.get(groupPosition);
		List<List<TypeModel>> threeChilds = TypeModel.getChildsFromAllTypesAndFathers(twoFathers, allTypes);
		TypeTwoAdapter adapter = new TypeTwoAdapter(twoFathers, threeChilds);
		typeELV.setAdapter(adapter);
		typeELV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				singleChilds = childs.get(groupPosition);
				// Returning false leaves the click unconsumed, so the nested list still handles
				// it.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Gives 1 when the group has second-level types, since they all share one nested list row; it
	 * gives 0 for a null or empty list.
	 */
	public int getChildrenCount(int groupPosition) {
		singleChilds = childs.get(groupPosition);
		return singleChilds != null && !singleChilds.isEmpty() ? 1 : 0;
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

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate( R.layout.item_type_single, null);
		nameTv = (TextView) convertView.findViewById(R.id.name_item_type_single);
		model = (TypeModel) getGroup(groupPosition);
		nameTv.setText(model.title);
		return convertView;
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
	 * Only swaps the lists; the view picks them up on its next refresh, such as
	 * notifyDataSetChanged.
	 */
	public void setAdapter(List<TypeModel> fathers,
			List<List<TypeModel>> childs) {
		this.fathers = fathers;
		this.childs = childs;
	}

}
