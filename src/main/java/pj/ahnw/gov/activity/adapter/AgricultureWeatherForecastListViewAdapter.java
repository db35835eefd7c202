/*
 * Lists news items, each with a title, a reformatted time, an introduction and an icon loaded at
 * 200×200. When an icon is not cached, the row shows a scaled placeholder and downloads it. The
 * icon view is tagged with its URL so that afterDownLoad can place the result into the row that
 * still shows it. Cache trimming through showImage runs only while the adapter receives the list's
 * scroll callbacks, which needs it to be set as the list's scroll listener.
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

/**
 * 工业气象预报列表适配器
 */
public class AgricultureWeatherForecastListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        ImgLoadListener {
    public Context context;
    public List<NewsModel> models;
    public NewsModel model;
    private ViewHolder viewHolder;
    protected RequestHandler requestHandler;
    /**
     * Searched by URL tag when a download finishes.
     */
    private ListView lv;

    public AgricultureWeatherForecastListViewAdapter(List<NewsModel> models, ListView lv) {
        super();
        context = AhnwApplication.getContext();
        this.models = models;
        this.lv = lv;

        initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.intValue() > rhs.intValue() ? 1 : (lhs.intValue() < rhs.intValue() ? -1 : 0);
            }
        });

        // Placeholder and error bitmaps scaled to 200×200. recycleAllBitmap recycles both, so call
        // it only once the list no longer shows rows.
        defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200.0F, 200.0F);
        errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200.0F, 200.0F);
    }

    @Override
    public int getCount() {
        return models != null && models.size() > 0 ? models.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return models != null && models.size() > position ? models.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_prediction, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
            viewHolder.IndustryMeteorologicalForecastImg = (ImageView) convertView
                    .findViewById(R.id.IndustryMeteorologicalForecast_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Falls back on getCount, which returns 0 for a null list, so models is non-null whenever
        // rows are requested.
        model = models.get(position);

        viewHolder.titleTV.setText(model.title);
        viewHolder.timeTV.setText(StringUtil.timeFormatChange4(model.time));
        viewHolder.contentTV.setText(model.introduction);
        viewHolder.IndustryMeteorologicalForecastImg.setTag(model.iconImageUrl);
        // A non-recycled cached icon is shown at once; otherwise the placeholder is shown while
        // the icon downloads, with this adapter as callback.
        Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconImageUrl,
                new ImgOption().setImg_W(200).setImg_H(200));
        if (bitmap != null && !bitmap.isRecycled()) {
            viewHolder.IndustryMeteorologicalForecastImg.setImageBitmap(bitmap);
        } else {
            viewHolder.IndustryMeteorologicalForecastImg.setImageBitmap(defultBmp);
            ImageUtil.downloadBitmapByOptions(model.iconImageUrl, viewHolder.IndustryMeteorologicalForecastImg,
                    new ImgOption().setImg_H(200).setImg_W(200), this);
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView titleTV;
        private TextView timeTV;
        private ImageView IndustryMeteorologicalForecastImg;
        private TextView contentTV;
    }

    public List<NewsModel> getModels() {
        return models;
    }

    /**
     * Replaces the list without notifying the view; the caller triggers a redraw.
     */
    public void setModels(List<NewsModel> models) {
        this.models = models;
    }

    private boolean isFirstEnter = true;
    private TreeSet<Integer> initImgIndexs;
    private int mFirstVisibleItem;

    private int mVisibleItemCount;

    /**
     * Rows kept beyond each edge of the visible range before their cached icon is evicted.
     */
    private static final int LOAD_SPAC = 5;

    /**
     * Records the visible indexes and evicts the icon of each recorded row at or beyond LOAD_SPAC
     * rows outside the range. For first 0 and count 8, rows 0 through 12 are kept. Reaching the
     * item count while adding returns before eviction.
     */
    private void showImage(int firstVisibleItem, int visibleItemCount) {
        for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
            if (i > getCount() - 1) {
                return;
            }
            initImgIndexs.add(i);
        }

        // Release cached bitmaps of rows that have left the visible range plus the margin
        for (Iterator iterator = initImgIndexs.iterator(); iterator.hasNext();) {
            int i = ((Integer) iterator.next()).intValue();
            if (!(i > (firstVisibleItem - LOAD_SPAC) && i < (firstVisibleItem + visibleItemCount + LOAD_SPAC))) {
                iterator.remove();
                System.out.println("删出了： " + i);
                if (i > getCount() - 1) {
                    return;
                }
                AhnwApplication.removeBitmapToMemoryCache(models.get(i).iconImageUrl);

            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // Runs the trim once on the first scroll event with visible rows; later trims wait for the
        // idle state.
        if (isFirstEnter && visibleItemCount > 0) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
            isFirstEnter = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
        }
    }

    private Bitmap defultBmp;
    private Bitmap errorBitmap;

    public void recycleAllBitmap() {
        if (errorBitmap != null) {
            errorBitmap.recycle();
        }
        if (defultBmp != null) {
            defultBmp.recycle();
        }
        // Evicts every item's icon URL from the memory cache.
        for (NewsModel model : models) {
            AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
        }
    }

    @Override
    public void afterDownLoad(BitmapResponse bitmapResponse) {
        ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
        if (null != mImageView && null != bitmapResponse.bitmap) {
            mImageView.setImageBitmap(bitmapResponse.bitmap);
        }
    }

    /**
     * Does nothing on failure, so the row keeps its placeholder.
     */
    @Override
    public void onDownLoadError(BitmapResponse bitmapResponse) {
    }
}
