/*
 * Shows saved collection entries, each with a title, a formatted time and a check image. Tapping
 * the check image toggles the entry's id in selectedIndexs and redraws the list, so the selection
 * follows CollectModel.id rather than the row position. Callers read the chosen ids through
 * getSelectedPostions and can replace the set through setSelectedPostions.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.CollectModel;
import pj.ahnw.gov.util.StringUtil;

/**
 * 收藏列表适配器
 * 
 */
public class CollectListViewAdapter extends BaseAdapter {
	public Context context;
	public List<CollectModel> models;
	public CollectModel model;
	private List<Integer> selectedIndexs;

	public CollectListViewAdapter(List<CollectModel> models) {
		this.context = AhnwApplication.getContext();
		this.models = models;
	}

	@Override
	public int getCount() {
		return models != null && models.size() > 0 ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		return models != null && models.size() > position ? models.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_collect, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTV = (TextView) convertView
					.findViewById(R.id.title_tv);
			viewHolder.timeTV = (TextView) convertView
					.findViewById(R.id.time_tv);
			viewHolder.imageIV = (ImageView) convertView
					.findViewById(R.id.checked_image);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);

		viewHolder.titleTV.setText(model.title);
		viewHolder.timeTV.setText(StringUtil.timeFormatChange(model.time));
		// The check image's view id is set to the entry's id so the shared click listener can tell
		// from v.getId() which entry was tapped. That only works while the ids are distinct among
		// rows.
		viewHolder.imageIV.setId(model.id);
		boolean isSelected = false;
		// Linear scan per row. For example, with selectedIndexs [3, 7] a row whose id is 7 gets
		// the selected drawable.
		if (selectedIndexs != null && selectedIndexs.size() > 0) {
			for (int i : selectedIndexs) {
				if (model.id == i) {
					viewHolder.imageIV.setImageResource(R.drawable.selected);
					isSelected = true;
					break;
				}
			}
		}
		// The unselected image is set explicitly because a recycled view may still show the
		// selected drawable.
		if (!isSelected) {
			viewHolder.imageIV.setImageResource(R.drawable.selected_un);
		}
		viewHolder.imageIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				changeSelectedPostion(id);
				CollectListViewAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private ViewHolder viewHolder;
	protected RequestHandler requestHandler;

	static class ViewHolder {
		ImageView imageIV;
		TextView titleTV;
		TextView timeTV;
	}

	public List<CollectModel> getModels() {
		return models;
	}

	public void setModels(List<CollectModel> models) {
		this.models = models;
	}

	/**
	 * Toggles an id. A present id is removed; i is an int, so remove(i) removes by index, not by
	 * value. A missing id is appended, and the list is created on first use. For example, toggling
	 * 3 on [3, 7] gives [7], and then toggling 5 gives [7, 5].
	 */
	public List<Integer> changeSelectedPostion(int collectId) {
		if (selectedIndexs != null) {
			for (int i = 0; i < selectedIndexs.size(); i++) {
				if (selectedIndexs.get(i) == collectId) {
					selectedIndexs.remove(i);
					return selectedIndexs;
				}
			}
		} else {
			selectedIndexs = new ArrayList<Integer>();
		}
		selectedIndexs.add(collectId);
		return selectedIndexs;
	}

	public List<Integer> getSelectedPostions() {
		return selectedIndexs;
	}

	/**
	 * The given list becomes the live selection that changeSelectedPostion edits.
	 */
	public void setSelectedPostions(List<Integer> selectedIndexs) {
		this.selectedIndexs = selectedIndexs;
	}

}
