/*
 * Shows offline videos in a GridView, each cell with a title, a 200 by 150 thumbnail and a check
 * mark that toggles selection. Thumbnails come from the image cache when present; otherwise the
 * default image is shown and ImageUtil downloads the image with this adapter as listener. The
 * download callbacks find the target cell again by its URL tag. Selection is kept as a list of
 * video ids that the check click toggles and that getSelectedPostions exposes. recycleAllBitmap
 * releases the placeholders and evicts every thumbnail from the application cache.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class OfflineVideoManageAdapter extends BaseAdapter implements ImgLoadListener {
    private List<VideoModel> models;
    private Context context;
    private ViewHolder viewHolder;
    private VideoModel model;
    private Bitmap defultBmp;
    private Bitmap errorBitmap;
    private GridView gv;
    /**
     * Ids of the selected videos, not list positions. It stays null until the first toggle or
     * setSelectedPostions.
     */
    private List<Integer> selectedIndexs;

    public OfflineVideoManageAdapter(List<VideoModel> models, GridView gv) {
        this.models = models;
        context = AhnwApplication.getContext();
        // Placeholders are prepared at 200 by 150, the same size requested for every thumbnail, so
        // a cell keeps its size when the real image arrives.
        defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200.0F, 150.0F);
        errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200.0F, 150.0F);
        this.gv = gv;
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
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_offline_video, null);
            viewHolder = new ViewHolder();
            viewHolder.releaseTimeTv = (TextView) contentView.findViewById(R.id.video_item_releaseTime_tv);
            viewHolder.titleTv = (TextView) contentView.findViewById(R.id.video_item_title_tv);
            viewHolder.thbIV = (ImageView) contentView.findViewById(R.id.video_item_img);
            viewHolder.checkIV = (ImageView) contentView.findViewById(R.id.checked_image);
            contentView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) contentView.getTag();
        model = models.get(position);
        viewHolder.titleTv.setText(model.title);
        // The model id becomes the check view's id so the shared click handler can read which
        // video was tapped. After this call the view can no longer be found by R.id.checked_image,
        // so the holder is the only way to reach it.
        viewHolder.checkIV.setId(model.id);
        // The URL tag is what afterDownLoad and onDownLoadError search for. When a reused cell is
        // rebound, its tag changes, so a late download for the old URL no longer lands on it.
        viewHolder.thbIV.setTag(model.iconImageUrl);
        Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconImageUrl, new ImgOption().setImg_W(200).setImg_H(150));
        if (bitmap != null && !bitmap.isRecycled()) {
            viewHolder.thbIV.setImageBitmap(bitmap);
        } else {
            viewHolder.thbIV.setImageBitmap(defultBmp);
            ImageUtil.downloadBitmapByOptions(model.iconImageUrl, viewHolder.thbIV, new ImgOption().setImg_W(200).setImg_H(150), this);
        }

        // Marks the cell as selected only if its id is in the list. For example, with selected ids
        // [3, 7], video 7 shows the selected drawable and video 5 falls through to the unselected
        // one.
        boolean isShow = false;
        if (selectedIndexs != null && selectedIndexs.size() > 0) {
            for (int index : selectedIndexs) {
                if (model.id == index) {
                    isShow = true;
                    viewHolder.checkIV.setImageResource(R.drawable.selected);
                    break;
                }
            }
        }
        if (!isShow) {
            viewHolder.checkIV.setImageResource(R.drawable.selected_un);
        }

        // Toggling changes the list, and notifyDataSetChanged then rebinds every visible cell so
        // each check mark matches it.
        viewHolder.checkIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                changeSelectedPostion(id);
                notifyDataSetChanged();
            }
        });

        return contentView;
    }

    static class ViewHolder {
        TextView releaseTimeTv;
        TextView titleTv;
        ImageView thbIV;
        ImageView checkIV;
    }

    public List<VideoModel> getModels() {
        return models;
    }

    public void setModels(List<VideoModel> models) {
        this.models = models;
    }

    /**
     * Toggles one id. If the id is present, it is removed and the method returns at once.
     * Otherwise it is appended, and the list is created first when needed. For example, [3, 7]
     * with id 3 gives [7], and with id 5 gives [3, 7, 5]. The == compares an Integer with an int,
     * so the Integer is unboxed and the values are compared numerically.
     */
    public List<Integer> changeSelectedPostion(int id) {
        if (selectedIndexs != null) {  //当由list存在时才有可能存在
            for (int i = 0; i < selectedIndexs.size(); i++) {
                if (selectedIndexs.get(i) == id) {
                    selectedIndexs.remove(i);
                    return selectedIndexs;
                }
            }
        } else {
            selectedIndexs = new ArrayList<>();
        }
        selectedIndexs.add(id);  //老list  或者新new list 都要add一个
        return selectedIndexs;
    }

    public List<Integer> getSelectedPostions() {
        return selectedIndexs;
    }

    /**
     * Keeps the caller's list object itself, so later toggles change that same list.
     */
    public void setSelectedPostions(List<Integer> selectedIndexs) {
        this.selectedIndexs = selectedIndexs;
    }

    /**
     * Call this only when the grid is finished with this adapter, because the placeholder bitmaps
     * are recycled and later binds still use defultBmp.
     */
    public void recycleAllBitmap() {
        if (errorBitmap != null) {
            errorBitmap.recycle();
        }
        if (defultBmp != null) {
            defultBmp.recycle();
        }
        for (VideoModel model : models) {
            AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
        }
    }

    @Override
    public void afterDownLoad(BitmapResponse bitmapResponse) {
        // Returns null when no cell in the grid still carries this URL, for example after
        // scrolling, and the downloaded image is then not shown.
        ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
        if (mImageView != null && bitmapResponse.bitmap != null) {
            mImageView.setImageBitmap(bitmapResponse.bitmap);
            mImageView.postInvalidate();
        }
    }

    @Override
    public void onDownLoadError(BitmapResponse bitmapResponse) {
        // Shows the error placeholder only in a cell still tagged with the failed URL, and only
        // when the response carries a bitmap.
        ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
        if (mImageView != null && bitmapResponse.bitmap != null) {
            mImageView.setImageBitmap(errorBitmap);
        }
    }
}
