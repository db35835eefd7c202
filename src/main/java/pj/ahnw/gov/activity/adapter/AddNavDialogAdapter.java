/*
 * Backs a dialog grid of navigation entries, each row showing an icon, a title and a check image.
 * The check image has three states. An entry that the navigation database already returns by id
 * shows the "greak" image. Otherwise a row whose position is in the selected list shows as
 * selected, and any other row shows as unselected. The dialog toggles positions through
 * changeSelectedPostion and reads them back with getSelectedPostions. The tag given to the
 * constructor switches to white text on a transparent icon background.
 */
package pj.ahnw.gov.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.util.NavigationUtil;

public class AddNavDialogAdapter extends BaseAdapter {

	static class ViewHolder {

		TextView tv;
		ImageView imageView;
		ImageView checkBoxImg;
	}

	private List<NavigationModel> models;
	private NavigationModel model, addedModel;
	private Context context;
	private ViewHolder holder;

	private int mHidePosition = -1;
	private boolean checkAble = false;// 为true时隐藏checkbox

	public boolean isCheckAble() {
		return checkAble;
	}

	public void setCheckAble(boolean checkAble) {
		this.checkAble = checkAble;
	}

	private int number = -1;

	/**
	 * selectedIndexs stays null until the first toggle or setSelectedPostions, and getView handles
	 * the null case.
	 */
	private List<Integer> addedIndexs, selectedIndexs;

	/**
	 * Only the value 1 changes the styling; the two-argument constructor leaves it at 0.
	 */
	private int tag;

	public AddNavDialogAdapter(Context context, int tag,
			List<NavigationModel> models) {
		this.context = context;
		this.models = models;
		addedIndexs = new ArrayList<Integer>();
		this.tag = tag;
	}

	public AddNavDialogAdapter(Context context, List<NavigationModel> models) {
		this.context = context;
		this.models = models;
		addedIndexs = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return models != null ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end instead of throwing.
		return models != null && models.size() > position ? models.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dialog_add_nav_, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.add_nav_image);
			holder.tv = (TextView) convertView.findViewById(R.id.add_nav_tv);
			holder.checkBoxImg = (ImageView) convertView
					.findViewById(R.id.add_nav_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);

		holder.imageView.setImageResource(model.iconResid);
		holder.tv.setText(model.title);
		holder.checkBoxImg = (ImageView) convertView
				.findViewById(R.id.add_nav_checkbox);
		if (1 == tag) {
			holder.tv.setTextColor(Color.WHITE);
			holder.imageView.getBackground().setAlpha(0);
		}
		if (checkAble) {
			holder.checkBoxImg.setVisibility(View.GONE);
		}
		// Recycled rows can still show another row's state, so each bind first resets the check
		// image to unselected.
		holder.checkBoxImg.setImageResource(R.drawable.selected_un);
		// Queries the navigation database once for every row bound; an entry already stored there
		// wins over any selection.
		addedModel = NavigationUtil.getDBService().getSingleMode(model.id);
		if (addedModel != null) {
			holder.checkBoxImg.setImageResource(R.drawable.greak);
		} else if (selectedIndexs != null && selectedIndexs.size() > 0) {
			for (int a : selectedIndexs) {
				if (a == position) {
					holder.checkBoxImg.setImageResource(R.drawable.selected);
					holder.checkBoxImg.setEnabled(false);
					break;
				}
			}
		}
		return convertView;
	}

	/**
	 * Toggles a position and returns the same live list: with [2, 5], pos 5 removes it and leaves
	 * [2], while pos 3 gives [2, 5, 3]. The loop removes by index, because ch is an int.
	 */
	public List<Integer> changeSelectedPostion(int pos) {
		if (selectedIndexs != null) {
			for (int ch = 0; ch < selectedIndexs.size(); ch++) {
				if (selectedIndexs.get(ch) == pos) {
					selectedIndexs.remove(ch);
					return selectedIndexs;
				}
			}
		} else {
			selectedIndexs = new ArrayList<Integer>();
		}
		selectedIndexs.add(pos);
		return selectedIndexs;
	}

	public List<Integer> getSelectedPostions() {
		return selectedIndexs;
	}

	/**
	 * Stores the caller's list itself, so later toggles change that list too.
	 */
	public void setSelectedPostions(List<Integer> selectedIndexs) {
		this.selectedIndexs = selectedIndexs;
	}

	public List<Integer> getAddedIndexs() {
		return addedIndexs;
	}

	public void setAddedIndexs(List<Integer> addedIndexs) {
		this.addedIndexs = addedIndexs;
	}

}
