/*
 * Shows ShowGoodsModel items in a GridView as a name and a 150 by 150 image, and doubles as the
 * grid's scroll listener so images are managed by scroll position. onScroll records the visible
 * window, and on the first call with visible cells it loads their images once. After that, images
 * are refreshed each time scrolling stops. showImage loads images for the visible window and
 * evicts cached images for previously shown positions that now lie beyond a margin of LOAD_SPAC.
 * Download results are matched to cells through each ImageView's URL tag.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.ShowGoodsModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class PageFamousShowAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener {
    private List<ShowGoodsModel> models;
    private Context context;
    private ViewHolder viewHolder;
    private ShowGoodsModel model;
    private Bitmap defultBmp, errorBitmap;
    private GridView gv;
    /**
     * Positions whose images have been shown, kept in ascending order without duplicates, so
     * eviction can stop early once a position is past the end of the list.
     */
    private TreeSet<Integer> initImgIndexs;
    private int mFirstVisibleItem, mVisibleItemCount;
    /**
     * Margin of positions kept in cache around the visible window. With first visible 10 and 6
     * visible, indices 6 through 20 are kept.
     */
    private static final int LOAD_SPAC = 5;
    /**
     * Lets onScroll load the first screen's images once before any scrolling stops.
     */
    private boolean isFirstEnter = true;

    public PageFamousShowAdapter(List<ShowGoodsModel> models, GridView gv) {
        this.models = models;
        context = AhnwApplication.getContext();
        this.gv = gv;
        // Orders indices numerically in ascending order, which is what lets the break in showImage
        // skip the remaining ones.
        initImgIndexs = new TreeSet<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer id1, Integer id2) {
                return id1 > id2 ? 1 : (id1 < id2 ? -1 : 0);
            }
        });
        defultBmp = AhnwApplication.getDefaultBitmap();
        errorBitmap = AhnwApplication.getErrorBitmap();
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
    public View getView(int position, View contentView, ViewGroup parent) {
        // For a reused row, this new holder is discarded and replaced by the one stored in the
        // tag.
        viewHolder = new ViewHolder();
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_famous_show, null);
            viewHolder.nameTv = (TextView) contentView.findViewById(R.id.famous_show_name_tv);
            viewHolder.imageIV = (ImageView) contentView.findViewById(R.id.famous_show_img);
            contentView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) contentView.getTag();
        model = models.get(position);
        viewHolder.nameTv.setText(model.name);
        // The tag is the key that showImage and the download callbacks use to find this ImageView
        // again.
        viewHolder.imageIV.setTag(model.imageurl);
        Bitmap bitmap = ImageUtil.getBitmapFormCache(model.imageurl, new ImgOption().setImg_H(150).setImg_W(150));
        if (bitmap != null && !bitmap.isRecycled()) {
            viewHolder.imageIV.setImageBitmap(bitmap);
        } else {
            viewHolder.imageIV.setImageBitmap(AhnwApplication.getDefaultBitmap());
            ImageUtil.downloadBitmapByOptions(model.imageurl, viewHolder.imageIV, new ImgOption().setImg_H(150).setImg_W(150), this);
        }

        return contentView;
    }

    static class ViewHolder {
        TextView nameTv;
        ImageView imageIV;
    }

    public List<ShowGoodsModel> getModels() {
        return models;
    }

    public void setModels(List<ShowGoodsModel> models) {
        this.models = models;
    }

    // Loads images for the visible items and releases cached images that are far outside the visible range
    private void showImage(int firstVisibleItem, int visibleItemCount) {
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            // Stops when the visible window reaches past the last model. For example, with 12
            // models, index 12 returns before reading the list, and the eviction loop below is
            // skipped for that call.
            if (i > getCount() - 1)
                return;
            initImgIndexs.add(i);
            String mImageUrl = models.get(i).imageurl;
            // Relies on getView having tagged the cell. When two items share a URL, the first
            // matching view gets the image.
            ImageView mImageView = (ImageView) gv.findViewWithTag(mImageUrl);
            Bitmap bitmap = ImageUtil.getBitmapFormCache(mImageUrl, new ImgOption().setImg_H(150).setImg_W(150));
            if (bitmap != null && !bitmap.isRecycled()) {
                mImageView.setImageBitmap(bitmap);
            } else {
                mImageView.setImageBitmap(AhnwApplication.getDefaultBitmap());
                ImageUtil.downloadBitmapByOptions(mImageUrl, mImageView, new ImgOption().setImg_H(150).setImg_W(150), this);
            }

        }
        // Removal goes through the iterator because the set is changed while it is being walked.
        for (Iterator<Integer> iterator = initImgIndexs.iterator(); iterator.hasNext(); ) {
            int index = iterator.next();
            if (index > firstVisibleItem - LOAD_SPAC && index < firstVisibleItem + visibleItemCount + LOAD_SPAC)
                continue;
            iterator.remove();
            System.out.println("s\u9352\u72b2\u56ad\u6d5c\u55ed\u7d30 " + index);
            // Because the set is ascending, once one index is past the end of the list every later
            // one is too, so the loop ends here.
            if (index > getCount() - 1)
                break;
            // An evicted image is fetched again by getView or showImage if its cell becomes
            // visible again.
            AhnwApplication.removeBitmapToMemoryCache(models.get(index).imageurl);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // These values are stored for onScrollStateChanged, which does not receive the window
        // itself.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        if (isFirstEnter && visibleItemCount > 0) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
            isFirstEnter = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {   //停止滚动,表示拖拽或者惯性滚动   停止时相应显示
            // Uses the window from the most recent onScroll call.
            showImage(mFirstVisibleItem, mVisibleItemCount);
        }
    }

    /**
     * The placeholders recycled here are the bitmaps stored as returned by AhnwApplication's
     * getters, and getView still passes the default one to cells. Call this only when the grid no
     * longer binds rows.
     */
    public void recycleAllBitmap() {
        if (errorBitmap != null) {
            errorBitmap.recycle();
        }
        if (defultBmp != null) {
            defultBmp.recycle();
        }
        for (ShowGoodsModel model : models) {
            AhnwApplication.removeBitmapToMemoryCache(model.imageurl);
        }
    }

    @Override
    public void afterDownLoad(BitmapResponse bitmapResponse) {
        // A null result means the cell has since been rebound to another URL, so the image is
        // dropped.
        ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
        if (mImageView != null && bitmapResponse.bitmap != null) {
            mImageView.setImageBitmap(bitmapResponse.bitmap);
        }
    }

    @Override
    public void onDownLoadError(BitmapResponse bitmapResponse) {
        // The error image is applied only to a cell still tagged with the URL and only when the
        // response carries a bitmap.
        ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
        if (mImageView != null && bitmapResponse.bitmap != null) {
            mImageView.setImageBitmap(errorBitmap);
        }
    }
}
