/*
 * Backs a list of TypeModel entries; each row shows a title, an optional 200 by 200 icon, and a
 * background that marks the row at selectedPosition. Icons come from ImageUtil's cache, or a
 * scaled default is shown while ImageUtil downloads them. afterDownLoad puts a finished bitmap
 * into whichever view in the ListView still carries that URL as its tag. As the list's scroll
 * listener, it records the visible range; on first display and each time scrolling stops, it
 * prunes initImgIndexs to a window around that range and evicts cached bitmaps of rows outside it.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CustomParentAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener {
        private List<TypeModel> models;// 内容列表
        private Context context;
        private ViewHolder viewHolder;
        private TypeModel model;
        private boolean isNeedImg = true;
        /**
         * Makes onScroll run showImage only once, on the first callback with visible rows.
         */
        private boolean isFirstEnter = true;
        private ListView lv;// ListView对象
        private TreeSet<Integer> initImgIndexs;// 当前屏幕的头部和尾部加尾部按滚动趋势，预加载5条
        private int mFirstVisibleItem;// 屏幕的第一个索引
        private int mVisibleItemCount;// 当前一个屏幕所看到的items数量
        private static final int LOAD_SPAC = 5;// 预加载的首尾个数
        private Bitmap defultBmp;
        private Bitmap errorBitmap;
        /**
         * Starts at 0, so the first row is highlighted until setSelectedPosition changes it.
         */
        private int selectedPosition = 0;

        public CustomParentAdapter(List<TypeModel> models, boolean isNeedImg, ListView lv) {
                this.models = models;
                this.context = AhnwApplication.getContext();
                this.isNeedImg = isNeedImg;
                this.lv = lv;
                // Ascending order, the same as Integer's natural order, so showImage walks indices
                // from low to high.
                initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer lhs, Integer rhs) {
                                return lhs.compareTo(rhs);
                        }
                });
                // Scaled to 200 by 200 to match the size requested for icons in getView.
                defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200, 200);
                errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200, 200);
        }

        public int getSelectedPosition() {
                return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
                // Only stores the index; the caller must notify the adapter for the backgrounds to
                // be redrawn.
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
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        // The item_custom_info layout must also contain icon_iv and custom_lv,
                        // which are looked up below.
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_info, null);
                        // 创建一个ViewHolder
                        viewHolder = new ViewHolder();
                        // 得到各个控件的对象
                        viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title_item_custom_info);
                        viewHolder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
                        viewHolder.customLV = (LinearLayout) convertView.findViewById(R.id.custom_lv);
                        convertView.setTag(viewHolder); // 绑定ViewHolder对象
                } else {
                        viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
                }
                model = models.get(position);
                viewHolder.titleTV.setText(model.title);
                // Checked on every bind, so a recycled view always gets one of the two backgrounds
                // and never keeps the previous row's highlight.
                if (this.selectedPosition == position) {
                        viewHolder.customLV.setBackgroundResource(R.drawable.icon_custom_left2);
                } else {
                        viewHolder.customLV.setBackgroundResource(R.drawable.icon_custom_left1);
                }
                // isNeedImg is fixed at construction, so the hidden icon and the fixed title color
                // need no reset on recycled rows; the icon is still fetched below.
                if (!isNeedImg) {
                        viewHolder.icon_iv.setVisibility(View.GONE);
                        viewHolder.titleTV.setTextColor(Color.parseColor("#87C64E"));
                }
                // afterDownLoad finds this view by the tag, so only a row still showing this URL
                // receives the downloaded bitmap.
                viewHolder.icon_iv.setTag(model.iconimageurl);
                Bitmap bm = ImageUtil.getBitmapFormCache(model.iconimageurl, new ImgOption().setImg_W(200).setImg_H(200));
                // A recycled bitmap from the cache counts as a miss, and the icon is loaded again.
                if (bm != null && !bm.isRecycled()) {
                        viewHolder.icon_iv.setImageBitmap(bm);
                } else {
                        viewHolder.icon_iv.setImageBitmap(defultBmp);
                        ImageUtil.downloadBitmapByOptions(model.iconimageurl, viewHolder.icon_iv, new ImgOption()
                                        .setImg_H(200).setImg_W(200), this);
                }
                return convertView;
        }

        private void showImage(int firstVisibleItem, int visibleItemCount) {
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                        // An index past the last row returns from the whole method, so no pruning
                        // happens in that call.
                        if (i > getCount() - 1)
                                return;
                        initImgIndexs.add(i);
                }
                Iterator<Integer> iterator = initImgIndexs.iterator();
                while (iterator.hasNext()) {
                        int index = iterator.next();
                        // With first 0 and 8 visible, indices 0 to 12 are kept (greater than -5
                        // and less than 13), and 13 onward are evicted.
                        if (index > firstVisibleItem - LOAD_SPAC
                                        && index < firstVisibleItem + visibleItemCount + LOAD_SPAC) {
                                continue;
                        }
                        // Removing through the iterator lets the TreeSet shrink during the walk
                        // without a ConcurrentModificationException.
                        iterator.remove();
                        System.out.println("删出了： " + index);
                        if (index > getCount() - 1)
                                return;
                        AhnwApplication.removeBitmapToMemoryCache(models.get(index).iconimageurl);
                }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mFirstVisibleItem = firstVisibleItem;
                // Stored on every call so that the idle callback prunes around the latest visible
                // range.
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
                        // Runs the pruning only when scrolling has stopped, not on every scroll
                        // frame.
                        showImage(mFirstVisibleItem, mVisibleItemCount);
                }
        }

        /**
         * Recycles the placeholders that getView still uses for cache misses, so it belongs at the
         * end of the adapter's use.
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

        class ViewHolder {
                TextView titleTV;
                ImageView icon_iv;
                LinearLayout customLV;
        }

        @Override
        public void afterDownLoad(BitmapResponse response) {
                // findViewWithTag matches tags with equals, so a view recycled to a different URL
                // is not found and keeps its image.
                ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
                if (null != mImageView && response.bitmap != null) {
                        mImageView.setImageBitmap(response.bitmap);
                }
        }

        @Override
        public void onDownLoadError(BitmapResponse response) {
        }
}
