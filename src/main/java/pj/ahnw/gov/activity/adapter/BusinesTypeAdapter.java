/*
 * Turns a list of TypeModel entries into rows that each show the entry's title. The row whose
 * index equals selectPosition gets the application's title text style. Every other row is put back
 * to the text size and typeface its TextView had when it was first inflated. The owner picks the
 * highlighted row through setSelectPosition, and -1 means none.
 */
package pj.ahnw.gov.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.TypeModel;

/**
 * 商务频道一级适配器
 */
@SuppressLint("ResourceAsColor")
public class BusinesTypeAdapter extends BaseAdapter{

	private List<TypeModel> models;
	private Context context;
	private TypeModel model;
	private ViewHolder holder;
	/**
	 * -1 never matches a list position, so at start no row uses the title style.
	 */
	private int selectPosition=-1;


	public BusinesTypeAdapter( List<TypeModel>models){
		this.models=models;
		this.context= AhnwApplication.getContext();
	}

	public int getCount() {
		return models!=null?models.size():0;
	}

	public Object getItem(int position) {

		return models!=null?models.get(position):null;
	}

	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_type_parent_busines, null);
			holder=new ViewHolder();
			holder.nameTv=(TextView) convertView.findViewById(R.id.name_item_type_paent_busines);
			// The layout's own size and typeface are saved once per inflated row so that a
			// recycled view styled as selected can be put back later. getTextSize returns pixels,
			// which is why the restore below passes COMPLEX_UNIT_PX.
			holder.defaultTextSize=holder.nameTv.getTextSize();
			holder.defaultTypeface=holder.nameTv.getTypeface();
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Title and color are rebound on every call, because a reused view still shows whatever
		// row it held last.
		model=models.get(position);
		holder.nameTv.setText(model.title);
		holder.nameTv.setTextColor(context.getResources().getColor(R.color.menu_bg));

		// 当前选中的位置 与 position 相等,说明是当前点击的项，使用标题样式
		if (selectPosition != -1 && selectPosition == position) {
			holder.nameTv.setTextAppearance(AhnwApplication.getContext(),AhnwApplication.styleModel.title_text_style);

		}else {
			holder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
			holder.nameTv.setTypeface(holder.defaultTypeface);
		}
		return convertView;
	}
	
	static class ViewHolder{

		TextView nameTv;
		float defaultTextSize;
		Typeface defaultTypeface;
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
	 * This only stores the index. Rows already on screen keep their old style until the list
	 * redraws them, for example after notifyDataSetChanged.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

}
