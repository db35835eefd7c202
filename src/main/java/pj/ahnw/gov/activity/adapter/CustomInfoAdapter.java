/*
 * Lists TypeModel titles and styles each one by whether the logged-in user's customInfoModels
 * contains an entry with the same id. Matching rows get the application's title_text_style through
 * setTextAppearance. Other rows get back the color, size and typeface captured from the TextView
 * when the row was first inflated. Row views are reused through the ViewHolder kept in each view's
 * tag.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class CustomInfoAdapter extends BaseAdapter {
        private List<TypeModel> models;// 内容
        private Context context;
        private ViewHolder viewHolder;
        private TypeModel model;

        public CustomInfoAdapter(List<TypeModel> models) {
                this.models = models;
                this.context = AhnwApplication.getContext();
        }

        @Override
        public int getCount() {
                return models == null ? 0 : models.size();
        }

        @Override
        public Object getItem(int position) {
                return models == null ? null : models.get(position);
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_info, null);
                        // 创建一个ViewHolder
                        viewHolder = new ViewHolder();
                        // 得到各个控件的对象
                        viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title_item_custom_info);
                        // Captured once per inflated row because setTextAppearance overwrites
                        // these attributes on the TextView. A recycled row must be returned to
                        // them when it shows an unselected item.
                        viewHolder.defaultColors = viewHolder.titleTV.getTextColors();
                        // getTextSize returns pixels, which is why the restore below passes
                        // COMPLEX_UNIT_PX; restoring the value as sp would rescale the text.
                        viewHolder.defaultSize = viewHolder.titleTV.getTextSize();
                        viewHolder.defaultTypeface = viewHolder.titleTV.getTypeface();
                        convertView.setTag(viewHolder); // 绑定ViewHolder对象
                } else {
                        viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
                }
                model = models.get(position);
                viewHolder.titleTV.setText(model.title);
                if (this.isSelect(model)) {
                        // The style is read from AhnwApplication.styleModel on each bind, so a
                        // changed style applies to rows bound afterwards.
                        viewHolder.titleTV.setTextAppearance(context, AhnwApplication.styleModel.title_text_style);
                } else {
                        viewHolder.titleTV.setTextColor(viewHolder.defaultColors);
                        viewHolder.titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultSize);
                        viewHolder.titleTV.setTypeface(viewHolder.defaultTypeface);
                }
                return convertView;
        }

        /**
         * Scans the user's list in order and returns true on the first id match. Returns false
         * when no user is logged in or the list is null or empty.
         */
        public boolean isSelect(TypeModel model) {
                if (AhnwApplication.loginUser != null && AhnwApplication.loginUser.customInfoModels != null
                                && AhnwApplication.loginUser.customInfoModels.size() > 0) {
                        for (TypeModel m : AhnwApplication.loginUser.customInfoModels) {
                                if (m.id == model.id) {
                                        return true;
                                }
                        }
                }
                return false;
        }

        static class ViewHolder {
                TextView titleTV;
                ColorStateList defaultColors;
                float defaultSize;
                Typeface defaultTypeface;
        }
}
