/*
 * Shows a list of TypeModel entries, each row with a title, a select mark drawn from isSelected,
 * and a 200 by 200 icon. Icons are read from ImageUtil's cache, or a scaled default is shown while
 * ImageUtil downloads them; afterDownLoad then finds the row in the ListView by its URL tag and
 * sets the bitmap. As the list's scroll listener, the adapter tracks the visible range. On first
 * display and whenever scrolling settles, it keeps a window of indices around that range in
 * initImgIndexs and evicts the cached bitmaps of rows that fall outside it. recycleAllBitmap frees
 * the placeholders and evicts every icon URL.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class CustomChildAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener {
        private List<TypeModel> models;// 内容
        private Context context;
        private ViewHolder viewHolder;
        private TypeModel model;
        private boolean isneedImg = true;// 是否需要图片显示
        /**
         * Stored for callers through the getter and setter; getView reads neither this nor
         * selectedIndexs.
         */
        private int selectedPosition = -1;
        private List<Integer> selectedIndexs;
        /**
         * afterDownLoad searches this list for the ImageView tagged with a finished download's
         * URL.
         */
        private ListView lv;// ListView对象
        /**
         * Holds the indices whose bitmaps may stay cached; showImage removes indices outside the
         * window and evicts their cache entries.
         */
        private TreeSet<Integer> initImgIndexs;// 当前屏幕的头部和尾部加尾部按滚动趋势，预加载5条
        /**
         * Lets onScroll trigger showImage only once, on the first callback with visible rows;
         * after that, pruning waits for SCROLL_STATE_IDLE.
         */
        private boolean isFirstEnter = true;// 是否第一次进入
        private int mFirstVisibleItem;// 屏幕的第一个索引
        private int mVisibleItemCount;// 当前一个屏幕所看到的items数量
        private static final int LOAD_SPAC = 5;// 预加载的首尾个数
        private Bitmap defultBmp;
        private Bitmap errorBitmap;

        public CustomChildAdapter(List<TypeModel> models, boolean isneedImg, ListView lv) {
                this.models = models;
                this.context = AhnwApplication.getContext();
                this.isneedImg = isneedImg;
                this.lv = lv;
                // Orders indices ascending, the same as Integer's natural order, so the iterator
                // in showImage walks from lowest to highest.
                initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer lhs, Integer rhs) {
                                return lhs.compareTo(rhs);
                        }
                });
                // Placeholder scaled by ImageUtil.doodleBitmap to 200 by 200, the same size that
                // getView requests for icons.
                defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200, 200);
                errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200, 200);
        }

        public List<TypeModel> getModels() {
                return models;
        }

        public List<Integer> getSelectedIndexs() {
                return selectedIndexs;
        }

        public void setSelectedIndexs(List<Integer> selectedIndexs) {
                this.selectedIndexs = selectedIndexs;
        }

        public void setModels(List<TypeModel> models) {
                this.models = models;
        }

        public int getSelectedPosition() {
                return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
                this.selectedPosition = selectedPosition;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_child, null);
                        // 创建一个ViewHolder
                        viewHolder = new ViewHolder();
                        // 得到各个控件的对象
                        viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title_tv_item_custom_child);
                        viewHolder.selectIV = (ImageView) convertView.findViewById(R.id.select_iv_item_custom_child);
                        viewHolder.showIV = (ImageView) convertView.findViewById(R.id.show_iv_item_custom_child);
                        convertView.setTag(viewHolder); // 绑定ViewHolder对象
                } else {
                        viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
                }
                // Assumes models is non-null and position is in range, which holds while getCount
                // reports the rows.
                model = models.get(position);
                viewHolder.titleTV.setText(model.title);
                // Any value other than 1 draws the unselected mark.
                if (model.isSelected == 1) {
                        viewHolder.selectIV.setImageResource(R.drawable.icon_custom_right7);
                } else {
                        viewHolder.selectIV.setImageResource(R.drawable.icon_custom_right6);
                }

                // Hides both image views, but the icon below is still looked up and fetched.
                // Because isneedImg is fixed at construction, recycled views never need VISIBLE
                // restored.
                if (!isneedImg) {
                        viewHolder.selectIV.setVisibility(View.GONE);
                        viewHolder.showIV.setVisibility(View.GONE);
                }
                // afterDownLoad depends on this tag: only a view still tagged with the response
                // URL receives the downloaded bitmap.
                viewHolder.showIV.setTag(model.iconimageurl);
                Bitmap bm = ImageUtil.getBitmapFormCache(model.iconimageurl, new ImgOption().setImg_W(200).setImg_H(200));
                // A recycled bitmap from the cache is treated as a miss, and the icon is loaded
                // again.
                if (bm != null && !bm.isRecycled()) {
                        viewHolder.showIV.setImageBitmap(bm);
                } else {
                        viewHolder.showIV.setImageBitmap(defultBmp);
                        ImageUtil.downloadBitmapByOptions(model.iconimageurl, viewHolder.showIV,
                                        new ImgOption().setImg_H(200).setImg_W(200), this);
                }
                return convertView;
        }

        /**
         * Flips isSelected: 1 becomes 0, and any other value becomes 1 (for example 0 or 2 becomes
         * 1). Returns the changed model without redrawing; callers notify the adapter.
         */
        public TypeModel changeSelectStatus(int position) {
                model = (TypeModel) getItem(position);
                if (model.isSelected == 1) {
                        models.get(position).isSelected = 0;
                } else {
                        models.get(position).isSelected = 1;
                }
                return models.get(position);
        }

        private void showImage(int firstVisibleItem, int visibleItemCount) {
                // Adds each visible index that exists. An index past the last row returns from the
                // whole method, so the pruning loop below does not run in that call.
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                        if (i > getCount() - 1)
                                return;
                        initImgIndexs.add(i);
                }
                Iterator<Integer> iterator = initImgIndexs.iterator();
                while (iterator.hasNext()) {
                        int index = iterator.next();
                        // Keeps indices strictly between firstVisibleItem minus 5 and
                        // firstVisibleItem plus visibleItemCount plus 5. For example, first 10
                        // with 6 visible keeps 6 through 20, while 5 or 21 is removed.
                        if (index > firstVisibleItem - LOAD_SPAC
                                        && index < firstVisibleItem + visibleItemCount + LOAD_SPAC) {
                                continue;
                        }
                        // Removing through the iterator lets the TreeSet shrink while it is being
                        // walked without a ConcurrentModificationException.
                        iterator.remove();
                        System.out.println("删出了： " + index);
                        if (index > getCount() - 1)
                                return;
                        // Evicts by URL, so any other row with the same URL also loses its cached
                        // copy.
                        AhnwApplication.removeBitmapToMemoryCache(models.get(index).iconimageurl);

                }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The latest range is stored on every call so that onScrollStateChanged can use it
                // once scrolling stops.
                mFirstVisibleItem = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
                // 如果是加载第一次的时候 默认显示可见数量的图片
                if (isFirstEnter && visibleItemCount > 0) {
                        showImage(mFirstVisibleItem, mVisibleItemCount);
                        isFirstEnter = false;
                }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 手指抬起并且停止滚动时 触发
                if (scrollState == SCROLL_STATE_IDLE) {
                        // Runs the window pruning only when the list settles, not on every scroll
                        // frame.
                        showImage(mFirstVisibleItem, mVisibleItemCount);
                }
        }

        /**
         * After this call the placeholders are recycled while getView would still set defultBmp,
         * so it belongs at the end of the adapter's use.
         */
        public void recycleAllBitmap() {
                if (errorBitmap != null) {
                        errorBitmap.recycle();
                }
                if (defultBmp != null) {
                        defultBmp.recycle();
                }
                for (TypeModel model : models) {
                        AhnwApplication.removeBitmapToMemoryCache(model.iconimageurl);
                }
        }

        @Override
        public void afterDownLoad(BitmapResponse response) {
                // findViewWithTag compares tags with equals, so a row already recycled to another
                // URL does not match and keeps its current image.
                ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
                if (null != mImageView && response.bitmap != null) {
                        mImageView.setImageBitmap(response.bitmap);
                }
        }

        @Override
        public void onDownLoadError(BitmapResponse response) {
        }

        static class ViewHolder {
                TextView titleTV;
                ImageView showIV;
                ImageView selectIV;
        }
}
