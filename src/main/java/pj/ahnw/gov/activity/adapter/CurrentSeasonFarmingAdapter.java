/*
 * Binds a list of NewsModel items to rows of item_currentseasonfarming_list, each showing a title,
 * a reformatted time, an introduction and an icon. getView reuses row views through the ViewHolder
 * kept in each view's tag, then fills the row from the model at that position. An icon comes from
 * ImageUtil's cache when a usable bitmap is there. Otherwise the row shows the application's
 * default bitmap, and ImageUtil.downloadBitmapByOptions is started with this adapter as listener.
 * The list can be replaced with setNewsModels, and every getView call overwrites the holder and
 * model fields.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.StringUtil;

public class CurrentSeasonFarmingAdapter extends BaseAdapter implements ImgLoadListener {
        private List<NewsModel> newsModels;
        private Context context;
        private ViewHolder holder;
        private NewsModel model;

        public CurrentSeasonFarmingAdapter(List<NewsModel> newsModels) {
                this.newsModels = newsModels;
                this.context = AhnwApplication.getContext();
        }

        @Override
        public int getCount() {
                // A null list reports zero rows, so the ListView never asks getView for a position
                // and the unguarded newsModels.get there is not reached.
                return newsModels != null ? newsModels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
                return newsModels != null ? newsModels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
                // Every row reports id 0, so ids cannot tell rows apart.
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        // Inflated with a null parent, so the layout_ attributes on the XML root
                        // are not applied to the row.
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_currentseasonfarming_list, null);
                        // 创建一个ViewHolder
                        holder = new ViewHolder();
                        // 得到各个控件的对象
                        holder.title = (TextView) convertView.findViewById(R.id.item_title_tv);
                        holder.time = (TextView) convertView.findViewById(R.id.item_time_tv);
                        holder.content = (TextView) convertView.findViewById(R.id.item_content_tv);
                        holder.iconImage = (ImageView) convertView.findViewById(R.id.item_icon_image);
                        convertView.setTag(holder); // 绑定ViewHolder对象
                } else {
                        holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
                }
                // Assumes position is inside the list; the null branch below handles a null
                // element, not a null list.
                model = newsModels.get(position);
                if (model != null) {
                        holder.title.setText(model.title);
                        holder.time.setText(StringUtil.timeFormatChange4(model.time));
                        holder.content.setText(model.introduction);
                        // Reset to VISIBLE because a recycled row may come from a null entry that
                        // set the icon INVISIBLE.
                        holder.iconImage.setVisibility(View.VISIBLE);
                        // The tag is updated to the URL of the model this recycled view now shows,
                        // replacing the earlier row's URL.
                        holder.iconImage.setTag(model.iconImageUrl);
                        Bitmap bm = ImageUtil.getBitmapFormCache(model.iconImageUrl, new ImgOption().setIsMatrix(false));
                        // A recycled bitmap cannot be drawn, so a cached entry that has been
                        // recycled counts as a miss and takes the download path.
                        if (bm != null && !bm.isRecycled()) {
                                holder.iconImage.setImageBitmap(bm);
                        } else {
                                // The default is shown at once so that a reused row does not keep
                                // the previous row's icon while the download runs.
                                holder.iconImage.setImageBitmap(AhnwApplication.getDefaultBitmap());
                                ImageUtil.downloadBitmapByOptions(model.iconImageUrl, holder.iconImage,
                                                new ImgOption().setIsMatrix(false), this);
                        }
                } else {
                        // A null entry hides the icon and clears the text views.
                        holder.title.setText("");
                        holder.time.setText("");
                        holder.content.setText("");
                        holder.iconImage.setVisibility(View.INVISIBLE);
                }

                return convertView;
        }

        public List<NewsModel> getNewsModels() {
                return newsModels;
        }

        public void setNewsModels(List<NewsModel> newsModels) {
                // Only replaces the reference; the caller has to call notifyDataSetChanged for the
                // ListView to redraw with the new list.
                this.newsModels = newsModels;
        }

        @Override
        public void afterDownLoad(BitmapResponse response) {
        }

        @Override
        public void onDownLoadError(BitmapResponse response) {
        }

        public static class ViewHolder {
                TextView title;
                TextView time;
                TextView content;
                ImageView iconImage;
        }
}
