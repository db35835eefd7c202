/*
 * Flat list of type names in which one row, chosen with setSelectPosition, is drawn with the app's
 * title text style. Each row is inflated fresh, so styling from a selected row never carries over
 * to another position.
 */
package pj.ahnw.gov.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.TypeModel;

@SuppressLint("ResourceAsColor")
public class TypeSingleAdapter extends BaseAdapter{
	
	private Context context;
	private TypeModel model;
	private List<TypeModel> models;
	/**
	 * -1 means no row is selected.
	 */
	private int selectPosition = -1;
	
	public TypeSingleAdapter(List<TypeModel> models) {
		super();
		this.models = models;
		context = AhnwApplication.getContext();
	}

	public int getCount() {
		return models != null ? models.size() : 0;
	}

	public Object getItem(int position) {
		return models != null ? models.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View contentView, ViewGroup parent) {
		// convertView is ignored; a new row each time means unselected rows need no reset of the
		// selected style.
		contentView = LayoutInflater.from(context).inflate( R.layout.item_type_single, null);
		TextView nameTv = (TextView) contentView.findViewById(R.id.name_item_type_single);
		model = models.get(position);
		nameTv.setText(model.title);
		nameTv.setTextColor(context.getResources().getColor(R.color.menu_bg));
		if(selectPosition != -1 && selectPosition == position){
			// Applied after the colour, so a text colour set in the style overrides menu_bg on the
			// selected row.
			nameTv.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		}
		return contentView;
	}

	public List<TypeModel> getModels() {
		return models;
	}

	public void setModels(List<TypeModel> models) {
		this.models = models;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	/**
	 * Only stores the position; the list shows it after its next refresh.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}
	
}
