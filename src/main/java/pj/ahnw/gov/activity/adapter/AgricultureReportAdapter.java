/*
 * Groups uploaded-picture records into one list row per distinct time string, and binds each row
 * to show a month/day label and location taken from the group's first record, up to three square
 * thumbnails, and a photo-wall button when the group holds three or more records. Each thumbnail
 * comes from the memory cache when present; otherwise it shows a placeholder and starts a
 * download. The image view is tagged with its URL so that afterDownLoad and onDownLoadError can
 * find it again with findViewWithTag. The adapter listens to the list's scrolling, and when
 * scrolling stops showImage evicts cached thumbnails of rows far outside the visible range.
 * setAllModels regroups the records.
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
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.fragment.AgricultureReportFM;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.HistoryUploadPictureModel;
import pj.ahnw.gov.model.PictureModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

/**
 * 农情上报管理列表适配器
 */
public class AgricultureReportAdapter extends BaseAdapter implements ImgLoadListener, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Group for the row currently being bound; getView reassigns it on every call.
     */
    private List<HistoryUploadPictureModel> childModels;
    private List<HistoryUploadPictureModel> allModels;
    /**
     * One list per distinct time, each holding at least one record, in order of first appearance;
     * null when the source list is null or empty, which makes getCount return 0.
     */
    private List<List<HistoryUploadPictureModel>> models;
    private Date date;
    private Context context;
    /**
     * Scratch record that getView and showImage overwrite as they walk a group's slots.
     */
    private HistoryUploadPictureModel model;
    private ViewHolder viewHolder;
    private ListView ruralImpressionManageLV;
    /**
     * Parses record times for the day label; when a time fails to parse, the stack trace is
     * printed and the day text keeps whatever the recycled row last showed.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
    /**
     * Copied into the PictureModel sent to the photo wall.
     */
    private int type = 0;
    private AgricultureReportFM agricultureReportFM;
    private Bitmap defultBmp;
    private Bitmap errorBitmap;

    /**
     * Groups the records before anything else, then registers itself as the list's scroll listener
     * so that showImage runs on the list's scroll events.
     */
    public AgricultureReportAdapter(List<HistoryUploadPictureModel> allModels, ListView ruralImpressionManageLV,
            AgricultureReportFM manageFM, int type) {
        this.allModels = allModels;
        initData();
        context = AhnwApplication.getContext();
        this.ruralImpressionManageLV = ruralImpressionManageLV;
        this.ruralImpressionManageLV.setOnScrollListener(this);
        agricultureReportFM = manageFM;
        this.type = type;
        option = new ImgOption();
        option.memoryCache = true;
        // A quarter of the screen height.
        imgSize = MainActivity.screenHeight / 4;

        // Orders indexes ascending, the same as Integer's natural order, so the set holds each row
        // index once, sorted.
        initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.intValue() > rhs.intValue() ? 1 : (lhs.intValue() < rhs.intValue() ? -1 : 0);
            }
        });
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
        // models is non-null here, because getCount returns 0 when it is null and the list then
        // asks for no rows.
        childModels = models.get(position);
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_ruralimpression_manage, null);
            viewHolder = new ViewHolder();
            viewHolder.dayTV = (TextView) contentView.findViewById(R.id.day_tv);
            viewHolder.locationTV = (TextView) contentView.findViewById(R.id.location_tv);
            viewHolder.img1 = (ImageView) contentView.findViewById(R.id.img1_iv);
            viewHolder.img2 = (ImageView) contentView.findViewById(R.id.img2_iv);
            viewHolder.img3 = (ImageView) contentView.findViewById(R.id.img3_iv);
            viewHolder.enterPhotoWallBtn = (ImageView) contentView.findViewById(R.id.enter_photowall_btn);
            viewHolder.img1.setOnClickListener(this);
            viewHolder.img2.setOnClickListener(this);
            viewHolder.img3.setOnClickListener(this);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // The first record of the group supplies the date and location for the whole row.
        model = getModelByPosition(0, childModels);

        try {
            date = format.parse(model.time);
            // Date.getMonth is zero-based, so a time in March gives 2 + 1 and the label reads "3月"
            // followed by the day of the month and "日".
            viewHolder.dayTV.setText(new StringBuilder(date.getMonth() + 1 + "").append("月").append(date.getDate())
                    .append("日").toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.locationTV.setText(model.location);

        int length = childModels.size();
        // INVISIBLE keeps the button's space in the layout. Only a group with three or more
        // records gets a clickable button.
        if (length < 3) {
            viewHolder.enterPhotoWallBtn.setVisibility(View.INVISIBLE);
        } else {
            // The tag carries the group's first record to the click handler, which sends its type,
            // time and location to the photo wall.
            viewHolder.enterPhotoWallBtn.setTag(model);
            viewHolder.enterPhotoWallBtn.setVisibility(View.VISIBLE);
            viewHolder.enterPhotoWallBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HistoryUploadPictureModel m = (HistoryUploadPictureModel) v.getTag();
                    if (null != m) {
                        PictureModel picModel = new PictureModel();
                        picModel.type = type;
                        picModel.time = m.time;
                        picModel.location = m.location;
                        agricultureReportFM.toPhotoWall(picModel);
                    }
                }
            });
        }

        // Slot 1 of 3. The URL tag lets a finished download and onClick find this view. A
        // non-recycled cached bitmap is shown at once; otherwise the default bitmap stays until
        // the download calls back. A slot with no record is hidden.
        if (model != null) {
            viewHolder.img1.setVisibility(View.VISIBLE);
            viewHolder.img1.setTag(model.squareIconUrl);
            Bitmap bitmap = ImageUtil.getBitmapFormCache(model.squareIconUrl,
                    new ImgOption().setIsMatrix(false));
            if (bitmap != null && !bitmap.isRecycled()) {
                viewHolder.img1.setImageBitmap(bitmap);
            } else {
                viewHolder.img1.setImageBitmap(AhnwApplication.getDefaultBitmap());
                ImageUtil.downloadBitmapByOptions(model.squareIconUrl, viewHolder.img1, new ImgOption()
                        .setIsMatrix(false), AgricultureReportAdapter.this);
            }
        } else {
            viewHolder.img1.setVisibility(View.INVISIBLE);
        }
        // Slot 2 follows the same steps; a group of one record hides it.
        model = getModelByPosition(1, childModels);
        if (model != null) {
            viewHolder.img2.setVisibility(View.VISIBLE);
            viewHolder.img2.setTag(model.squareIconUrl);
            Bitmap bitmap = ImageUtil.getBitmapFormCache(model.squareIconUrl,
                    new ImgOption().setIsMatrix(false));
            if (bitmap != null && !bitmap.isRecycled()) {
                viewHolder.img2.setImageBitmap(bitmap);
            } else {
                viewHolder.img2.setImageBitmap(AhnwApplication.getDefaultBitmap());
                ImageUtil.downloadBitmapByOptions(model.squareIconUrl, viewHolder.img2, new ImgOption()
                        .setIsMatrix(false), AgricultureReportAdapter.this);
            }
        } else {
            viewHolder.img2.setVisibility(View.INVISIBLE);
        }
        // Slot 3 follows the same steps; the row shows at most three thumbnails even when the
        // group is larger.
        model = getModelByPosition(2, childModels);
        if (model != null) {
            viewHolder.img3.setVisibility(View.VISIBLE);
            viewHolder.img3.setTag(model.squareIconUrl);
            Bitmap bitmap = ImageUtil.getBitmapFormCache(model.squareIconUrl,
                    new ImgOption().setIsMatrix(false));
            if (bitmap != null && !bitmap.isRecycled()) {
                viewHolder.img3.setImageBitmap(bitmap);
            } else {
                viewHolder.img3.setImageBitmap(AhnwApplication.getDefaultBitmap());
                ImageUtil.downloadBitmapByOptions(model.squareIconUrl, viewHolder.img3, new ImgOption()
                        .setIsMatrix(false), AgricultureReportAdapter.this);
            }
        } else {
            viewHolder.img3.setVisibility(View.INVISIBLE);
        }
        model = getModelByPosition(3, childModels);
        return contentView;
    }

    public List<HistoryUploadPictureModel> getModels() {
        return allModels;
    }

    /**
     * Recycles the placeholder and error bitmaps when they are set, then evicts every record's
     * thumbnail from the memory cache.
     */
    public void recycleAllBitmap() {
        if (errorBitmap != null) {
            errorBitmap.recycle();
        }
        if (defultBmp != null) {
            defultBmp.recycle();
        }
        for (HistoryUploadPictureModel model : allModels) {
            AhnwApplication.removeBitmapToMemoryCache(model.squareIconUrl);
        }
    }

    /**
     * Finds the view in the list whose tag equals the URL. When that row has since been rebound to
     * another URL, nothing matches and the bitmap is not shown.
     */
    public void afterDownLoad(BitmapResponse bitmapResponse) {
        ImageView mImageView = (ImageView) ruralImpressionManageLV.findViewWithTag(bitmapResponse.url);
        if (null != mImageView && null != bitmapResponse.bitmap) {
            mImageView.setImageBitmap(bitmapResponse.bitmap);
        }
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView dayTV;
        TextView monthTV;
        TextView locationTV;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
        ImageView enterPhotoWallBtn;
    }

    /**
     * Returns the element at that index, or null when the list is null or too short. For example,
     * size 2 and position 2 gives 2 - 1 >= 2, which is false, so the result is null.
     */
    public HistoryUploadPictureModel getModelByPosition(int position, List<HistoryUploadPictureModel> hModels) {
        return hModels != null && hModels.size() - 1 >= position ? hModels.get(position) : null;
    }

    /**
     * Thumbnail tags hold URLs. The first record in the full list whose URL matches opens as a
     * single picture by its id. A blank or null tag shows a toast, and a URL with no matching
     * record does nothing.
     */
    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (null != tag && !tag.trim().equals("")) {
            HistoryUploadPictureModel hModel = null;
            for (HistoryUploadPictureModel hp : allModels) {
                if (tag.equals(hp.squareIconUrl)) {
                    hModel = hp;
                    break;
                }
            }
            if (null != hModel) {
                PictureModel picModel = new PictureModel();
                picModel.id = hModel.id;
                agricultureReportFM.toSinglePic(picModel);
            }
        } else {
            Toast.makeText(context, "数据错误，无法查看详情", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Regroups at once. The list redraws only after the caller notifies it.
     */
    public void setAllModels(List<HistoryUploadPictureModel> aModels) {
        this.allModels = aModels;
        initData();
    }

    public List<HistoryUploadPictureModel> getAllModels() {
        return allModels;
    }

    /**
     * A null or empty list clears the groups and returns early. Times must match exactly.
     * For times A, B, A the groups are [[A1, A3], [B]].
     */
    private void initData() {
        if (allModels == null || allModels.size() == 0) {
            models = null;
            return;
        }
        models = new ArrayList<List<HistoryUploadPictureModel>>();
        for (HistoryUploadPictureModel model : allModels) {
            boolean isExist = false;
            for (int i = 0; i < models.size(); i++) {
                // Only the group's first time is compared, so every lookup scans all existing
                // groups.
                if (models.get(i).get(0) != null && models.get(i).get(0).time.equals(model.time)) {
                    models.get(i).add(model);
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                List<HistoryUploadPictureModel> ms = new ArrayList<HistoryUploadPictureModel>();
                ms.add(model);
                models.add(ms);
            }
        }
        System.out.println(models.size());
    }

    /**
     * Number of rows beyond each edge of the visible range whose cached thumbnails are kept.
     */
    private static final int LOAD_SPAC = 5;
    /**
     * Lets onScroll call showImage only once, on the first scroll event that reports visible rows;
     * after that it runs only when scrolling stops.
     */
    private boolean isFirstEnter = true;

    ImgOption option;

    private int mFirstVisibleItem;

    private int mVisibleItemCount;
    private TreeSet<Integer> initImgIndexs;
    private int imgSize;

    /**
     * Records the visible row indexes, then evicts thumbnails for recorded rows outside the
     * margin. For first 10 and count 5, rows 6 through 19 stay, since i > 5 and i < 20, and row 3
     * is dropped. Reaching the row count while adding returns before the eviction pass.
     */
    public void showImage(int firstVisibleItem, int visibleItemCount) {
        for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
            if (i >= getCount()) {
                return;
            }
            initImgIndexs.add(i);
        }

        // Release cached bitmaps of rows that have left the visible range plus the margin
        for (Iterator iterator = initImgIndexs.iterator(); iterator.hasNext();) {
            int i = ((Integer) iterator.next()).intValue();
            if (!(i > (firstVisibleItem - LOAD_SPAC) && i < (firstVisibleItem + visibleItemCount + LOAD_SPAC))) {
                iterator.remove();
                System.out.println("s删出了： " + i);

                // An index past the current row count, left over after the data shrank, ends the
                // whole pass.
                if (i > getCount() - 1) {
                    return;
                }
                // Evicts the row's thumbnails in slot order and stops at the first empty slot.
                model = getModelByPosition(0, models.get(i));
                if (model != null) {
                    AhnwApplication.removeBitmapToMemoryCache(model.squareIconUrl);
                    model = getModelByPosition(1, models.get(i));
                    if (model != null) {

                        AhnwApplication.removeBitmapToMemoryCache(model.squareIconUrl);
                        model = getModelByPosition(2, models.get(i));
                        if (model != null) {
                            AhnwApplication.removeBitmapToMemoryCache(model.squareIconUrl);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the latest range so that onScrollStateChanged can use it once scrolling stops.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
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

    /**
     * Replaces the placeholder in the view tagged with the failed URL with the application's error
     * bitmap.
     */
    @Override
    public void onDownLoadError(BitmapResponse bitmapResponse) {
        ImageView mImageView = (ImageView) ruralImpressionManageLV.findViewWithTag(bitmapResponse.url);
        if (null != mImageView) {
            mImageView.setImageBitmap(AhnwApplication.getErrorBitmap());
        }
    }
}
