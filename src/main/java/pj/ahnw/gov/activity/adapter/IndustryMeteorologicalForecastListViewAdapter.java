/*
 * Binds a list of news models to ListView rows that show a title, a formatted time, an
 * introduction and a 200x200 thumbnail. getView takes the thumbnail from ImageUtil's cache when it
 * can; otherwise it shows a default bitmap and starts a download, and afterDownLoad later finds
 * the ImageView by the URL tag that getView set and puts the result in it. The adapter is also the
 * list's scroll listener. onScroll records the visible range, and once the list comes to rest
 * onScrollStateChanged passes that range to showImage. showImage remembers visible positions and
 * evicts cached thumbnails of remembered positions that are LOAD_SPAC or more rows away.
 * recycleAllBitmap is the teardown step.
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
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.StringUtil;

public class IndustryMeteorologicalForecastListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener {
    /**
     * Last range reported by onScroll; onScrollStateChanged reuses it because the idle callback
     * carries no range of its own.
     */
    private int mVisibleItemCount;     //可见数量
    private int mFirstVisibleItem;     //第一个
    private static final int LOAD_SPAC = 5;     //可见项前后保留的间距
    /**
     * Ascending, duplicate-free set of positions that have been visible, so their thumbnails may
     * still be cached.
     */
    private TreeSet<Integer> initImgIndexs;     //已加载图片
    protected RequestHandler requestHandler;      //请求
    public List<NewsModel> models;    //新闻列表
    /**
     * Scratch field overwritten by every getView call; it holds the last bound row, not a
     * selection.
     */
    public NewsModel model;
    private boolean isFirstEnter = true;     //首次进入
    private ViewHolder viewHolder;
    /**
     * Read only when a download finishes, to find the row's ImageView by its URL tag.
     */
    private ListView lv;
    public Context context;
    /**
     * Shared by every row still waiting for its download; recycleAllBitmap recycles it, so that
     * call belongs to teardown.
     */
    private Bitmap defultBmp;      //默认图片
    private Bitmap errorBitmap;      //错误图片


    public IndustryMeteorologicalForecastListViewAdapter(List<NewsModel> models, ListView lv) {
        this.context = AhnwApplication.getContext();
        this.models = models;
        this.lv = lv;
        initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
            public int compare(Integer num1, Integer num2) {
                return num1.compareTo(num2);
            }
        });
        // Both placeholders are built at 200 by 200, the same size that getView requests from the
        // cache and the downloader.
        defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200, 200);
        errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200, 200);
    }

    @Override
    public int getCount() {
        return models != null && models.size() > 0 ? models.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position past the end instead of throwing.
        return models == null || models.size() <= position ? null : models.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * 更新适配器，填充数据
     */
    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        // A new row caches its views in a holder stored in its tag, and a recycled row reads that
        // holder back, so findViewById runs once per row view.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_prediction, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTV = (TextView) contentView.findViewById(R.id.title_tv);
            viewHolder.timeTV = (TextView) contentView.findViewById(R.id.time_tv);
            viewHolder.contentTV = (TextView) contentView.findViewById(R.id.content_tv);
            viewHolder.IndustryMeteorologicalForecastImg = (ImageView) contentView.findViewById(R.id.IndustryMeteorologicalForecast_img);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // A null list gives getCount 0, so rows are requested only when models exists.
        model = models.get(position);
        viewHolder.titleTV.setText(model.title);
        viewHolder.timeTV.setText(StringUtil.timeFormatChange4(model.time));
        viewHolder.contentTV.setText(model.introduction);
        // The URL tag lets afterDownLoad find this ImageView; a recycled row gets its new URL
        // here, so a late download for the old URL no longer matches and is dropped.
        viewHolder.IndustryMeteorologicalForecastImg.setTag(model.iconImageUrl);
        Bitmap bmp = ImageUtil.getBitmapFormCache(model.iconImageUrl, new ImgOption().setImg_W(200).setImg_H(200));
        // A recycled bitmap can't be drawn, so it is handled as a cache miss.
        if (bmp == null || bmp.isRecycled()) {
            viewHolder.IndustryMeteorologicalForecastImg.setImageBitmap(defultBmp);
            ImageUtil.downloadBitmapByOptions(model.iconImageUrl, viewHolder.IndustryMeteorologicalForecastImg, new ImgOption().setImg_H(200).setImg_W(200), this);
        } else {
            viewHolder.IndustryMeteorologicalForecastImg.setImageBitmap(bmp);
        }
        return contentView;
    }

    public List<NewsModel> getModels() {
        return models;
    }

    public void setModels(List<NewsModel> models) {
        this.models = models;
    }

    // 记录可见项，并从缓存中移除远离可见区域的图片
    private void showImage(int firstVisibleItem, int visibleItemCount) {
        // Records each visible position; if the range runs past the last row the method returns
        // here, so eviction is skipped for this call.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (i > getCount() - 1) {
                return;
            }
            initImgIndexs.add(i);
        }
        // Example: first visible 10 and 6 visible keeps positions 6 to 20 (greater than 10-5 and
        // less than 10+6+5) and evicts the others.
        Iterator<Integer> itr = initImgIndexs.iterator();
        while (itr.hasNext()) {
            int i = itr.next();
            // 清除图片
            if (i > firstVisibleItem - LOAD_SPAC && i < (firstVisibleItem + visibleItemCount + LOAD_SPAC)) {
                // 保留可見項前後
                continue;
            }
            // Removing through the iterator keeps the walk over the set valid.
            itr.remove();
            System.out.println("删出了： " + i);
            // A remembered position can outlast a shrunken list; because the set is ascending,
            // every later entry is also out of range, so the pass stops.
            if (i > getCount() - 1) {
                return;
            }
            // Eviction is keyed by URL, so getView misses the cache and downloads again when this
            // row comes back.
            AhnwApplication.removeBitmapToMemoryCache(models.get(i).iconImageUrl);
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int i2) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // 首次进入时onScrollStateChanged并不会调用，因此在这里首次处理可见项
        if (isFirstEnter && visibleItemCount > 0) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
            isFirstEnter = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // 仅当列表静止时才处理图片
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
        }
    }

    /**
     * 释放不需要的图片
     */
    public void recycleAllBitmap() {
        // After this both placeholders can't be drawn, so getView must not run again.
        if (errorBitmap != null) {
            errorBitmap.recycle();
        }
        if (defultBmp != null) {
            defultBmp.recycle();
        }

        // models must be non-null here; there is no check as there is in getCount.
        for (NewsModel model : this.models) {
            AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
        }
    }

    /**
     * Holds a row's views in its tag so that recycled rows skip the lookups.
     */
    static class ViewHolder {
        private TextView timeTV;
        private TextView titleTV;
        private TextView contentTV;
        private ImageView IndustryMeteorologicalForecastImg;
    }

    /**
     * A failed download leaves the row on the default placeholder.
     */
    @Override
    public void onDownLoadError(BitmapResponse bitmapResponse) {
    }


    @Override
    public void afterDownLoad(BitmapResponse bitmapResponse) {
        // findViewWithTag searches only the list's current children and returns the first match; a
        // row that scrolled off or was rebound gives null, and the bitmap is dropped.
        ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
        if (mImageView != null && bitmapResponse.bitmap != null) {
            mImageView.setImageBitmap(bitmapResponse.bitmap);
        }
    }
}
