/*
 * Fills a grid with AppInfoModel cells showing each app's name and a 150x150 icon, with a
 * background picked from position % 3. Icons come from ImageUtil's cache or from a download, with
 * a default placeholder shown in the meantime. The download callbacks find the cell by the URL tag
 * that getView set on the icon view in the GridView. recycleAllBitmap is the teardown step that
 * recycles the placeholders and evicts every icon from the memory cache.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.AppInfoModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

/**
 * 更多app适配器
 */
public class MoreAppAdapter extends BaseAdapter implements ImgLoadListener {
    private List<AppInfoModel> models;
    private Context context;
    /**
     * Scratch field overwritten on each getView call.
     */
    AppInfoModel model;
    /**
     * Read only by the download callbacks, to find a cell's ImageView by URL.
     */
    private GridView gv;
    private Bitmap defultBmp;      //默认图片
    private Bitmap errorBitmap;      //错误图片

    public MoreAppAdapter(List<AppInfoModel> models, GridView gv) {
        this.models = models;
        this.context = AhnwApplication.getContext();
        // Placeholders are built at 150 by 150, the same size that getView requests from the cache
        // and the downloader.
        defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 150, 150);
        errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 150, 150);
        this.gv = gv;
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

    public View getView(int position, View contentView, ViewGroup arg2) {

        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_more_app, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) contentView.findViewById(R.id.name_tv_more_app_item);
            viewHolder.thbIV = (ImageView) contentView.findViewById(R.id.img_more_app_item);
            viewHolder.ll = (LinearLayout) contentView.findViewById(R.id.l_more_app_item);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        model = models.get(position);
        // The tag is set before any loading, so a cell that is rebound to another app no longer
        // matches a late callback for the old URL.
        viewHolder.thbIV.setTag(model.iconUrl);
        // downloadUrl must be non-null. The icon is loaded only when it is non-empty;
        // otherwise (a filler cell) the cell shows no image.
        viewHolder.nameTv.setText(model.name);
        if (!model.downloadUrl.equals("")) {
            Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconUrl, new ImgOption().setImg_W(150).setImg_H(150));
            // A recycled bitmap can't be drawn, so it is handled as a cache miss.
            if (bitmap == null || bitmap.isRecycled()) {
                viewHolder.thbIV.setImageBitmap(defultBmp);
                ImageUtil.downloadBitmapByOptions(model.iconUrl, viewHolder.thbIV, new ImgOption().setImg_W(150).setImg_H(150), this);
            } else {
                viewHolder.thbIV.setImageBitmap(bitmap);
            }
        } else {
            // Clearing the drawable stops a reused cell from keeping the previous app's icon.
            viewHolder.thbIV.setImageDrawable(null);
        }

        // Example: positions 0, 3 and 6 get the left background, 1, 4 and 7 the centre one, and 2,
        // 5 and 8 the right one.
        int i = position % 3;
        if (i == 0)
            viewHolder.ll.setBackgroundResource(R.drawable.moreapp_left_bg);
        else if (i == 1)
            viewHolder.ll.setBackgroundResource(R.drawable.moreapp_center_bg);
        else
            viewHolder.ll.setBackgroundResource(R.drawable.moreapp_right_bg);
        return contentView;
    }

    static class ViewHolder {
        LinearLayout ll;
        ImageView thbIV;
        TextView nameTv;
        TextView introductionTv;
    }

    /**
     * Last holder used by getView; shared scratch.
     */
    private ViewHolder viewHolder;

    @Override
    public void afterDownLoad(BitmapResponse bitmapResponse) {
        // Only cells currently in the grid can match; when no cell matches, the bitmap is not
        // shown, and postInvalidate schedules a redraw of the cell.
        ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
        if (mImageView != null && bitmapResponse.bitmap != null) {
            mImageView.setImageBitmap(bitmapResponse.bitmap);
            mImageView.postInvalidate();
        }
    }

    @Override
    public void onDownLoadError(BitmapResponse bitmapResponse) {
        // The error image is applied only when the cell is found and the response carries a
        // non-null bitmap.
        ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
        if (mImageView != null && bitmapResponse.bitmap != null) {
            mImageView.setImageBitmap(errorBitmap);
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

        // models must be non-null here; eviction by URL forces a download the next time an icon is
        // shown.
        for (AppInfoModel model : this.models) {
            AhnwApplication.removeBitmapToMemoryCache(model.iconUrl);
        }
    }
}
