/*
 * Feeds an expandable list. Each group is a TypeModel whose title is shown beside a "more" button,
 * and the children of group i are the GoodsContentModel entries in childs.get(i), each shown by
 * its title. The two lists are paired only by index, so childs needs an entry for every group
 * index. Group views are built fresh on each call, while child rows are recycled through a
 * ViewHolder tag.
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
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.fragment.BuyHomePageFM;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.TypeModel;

@SuppressLint("NewApi")
public class BuyHomePageAdapter extends BaseExpandableListAdapter{
	
	private BuyHomePageFM buyhomePage;
	
	private List<TypeModel> models;
	private List<List<GoodsContentModel>> childs;
	
	private TypeModel tmodel;
	private List<GoodsContentModel> model;
	private Context context = AhnwApplication.getContext();
	private ViewHolder holder;

	public BuyHomePageAdapter(BuyHomePageFM buyhomePage,List<TypeModel> fathers,List<List<GoodsContentModel>> childs){
		this.buyhomePage= buyhomePage;
		this.models = fathers;
		this.childs = childs;
		
	}


	/**
	 * 获取组件对象
	 *
	 * @return
	 */
	private TextView getTextView() {
		// Sizes are in pixels: the row is 80 px tall with a 60 px left padding. setTextSize(15) is
		// read as 15 sp.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 80);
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
		// getChild and getChildrenCount both read childs.get(groupPosition). A null inner list
		// counts as zero children, and in that case getChild returns null.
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
		return model!=null?model.size():0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_child, null);
			holder = new ViewHolder();
			holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv_item_news_child);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag in both cases, including right after it was stored.
		holder = (ViewHolder) convertView.getTag();
		GoodsContentModel newsModel = (GoodsContentModel) getChild(groupPosition, childPosition);
		holder.titleTV.setText(newsModel.title);
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return models!=null?models.get(groupPosition):null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return models!=null?models.size():0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new group row.
		View view = LayoutInflater.from(AhnwApplication.getContext()).inflate(R.layout.item_buyhomepage_father, null);
		TextView nameTv =(TextView) view.findViewById(R.id.fm_title_tv);
		tmodel = models.get(groupPosition);
		nameTv.setText(tmodel.title);
		Button button =(Button) view.findViewById(R.id.btn_more);
		// A focusable Button inside a list row takes the touch focus away from the row. Turning
		// that off lets taps on the group reach the list so it can expand or collapse.
		button.setFocusable(false);
		
		return view;
	}

	static class ViewHolder {
		TextView titleTV;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are the positions themselves, so they match the same item only while neither
		// list is reordered.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child reports itself selectable, so the list delivers child click events.
		return true;
	}
}
