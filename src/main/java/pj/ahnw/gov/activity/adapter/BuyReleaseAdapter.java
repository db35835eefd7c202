/*
 * Lists the user's published items with title, time, address and a thumbnail. A thumbnail is taken
 * from the cache at 200x200 when present. Otherwise the placeholder is shown and a download
 * starts, with the ImageView tagged by the URL so the download callbacks can find the view that
 * still shows it. As the list's scroll listener, the adapter keeps a set of indexes inside the
 * visible window plus LOAD_SPAC rows on either side, and evicts cached bitmaps for indexes that
 * drift out. The owner must register it as the scroll listener for eviction to happen, and call
 * recycleAllBitmap when done.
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
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.StringUtil;

/**
 * 我的 发布信息
 *
 */
public class BuyReleaseAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener {
	private List<GoodsContentModel> contentmodels;

	private Context context;
	
	private ViewHolder holder;
	private GoodsContentModel model;
	
	private Bitmap errorBitmap;
	private Bitmap defultBmp;
	private ListView lv;
	public BuyReleaseAdapter(List<GoodsContentModel> models,ListView lv) {
		this.contentmodels = models;
		this.context = AhnwApplication.getContext();
		this.lv = lv;
		// The comparator is plain ascending order, so iteration visits indexes from low to high.
		initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs.compareTo(rhs);
			}
		});
		// The placeholder and error bitmaps are scaled to 200x200 once here and then shared by
		// every row.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200.0F, 200.0F);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200.0F, 200.0F);
	}

	@Override
	public int getCount() {
		return contentmodels != null ? contentmodels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contentmodels != null ? contentmodels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_release, null);
			holder = new ViewHolder();
			holder.imageIv =(ImageView) convertView.findViewById(R.id.buy_release_item_img);
			holder.titleTv =(TextView) convertView.findViewById(R.id.title_item_release_buy);
			holder.timeTv =(TextView) convertView.findViewById(R.id.time_item_release_buy);
			holder.adressTv =(TextView) convertView.findViewById(R.id.adress_item_release_buy);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		model = contentmodels.get(position);
		holder.titleTv.setText(model.title);
		holder.timeTv.setText(StringUtil.timeFormatChange(model.time));
		holder.adressTv.setText(model.adress);
		// The URL tag is how afterDownLoad and onDownLoadError find this view. When a recycled
		// view is rebound, its tag changes, so a late result for the old URL no longer finds it.
		holder.imageIv.setTag(model.iconurl);
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconurl, new ImgOption().setImg_W(200).setImg_H(200));
		// A cached bitmap that has already been recycled cannot be drawn, so it is treated as a
		// cache miss.
		if (bitmap != null && !bitmap.isRecycled()) {
			holder.imageIv.setImageBitmap(bitmap);
		}else{
			holder.imageIv.setImageBitmap(defultBmp);
			// The placeholder stays visible until afterDownLoad or onDownLoadError replaces it.
			ImageUtil.downloadBitmapByOptions(model.iconurl, holder.imageIv,
					new ImgOption().setImg_H(200).setImg_W(200), this);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imageIv;
		TextView titleTv;
		TextView timeTv;
		TextView introduceTv;
		TextView adressTv;
	}

	public List<GoodsContentModel> getContentmodels() {
		return contentmodels;
	}

	public void setContentmodels(List<GoodsContentModel> contentmodels) {
		this.contentmodels = contentmodels;
	}

	/**
	 * The margin, in rows, kept around the visible window before a row's cached bitmap is evicted.
	 */
	private static final int LOAD_SPAC = 5;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnter = true;
	private TreeSet<Integer> initImgIndexs;
	/**
	 * 记录锁定区域的子项索引，清除不在锁定区域的缩略图
	 *
	 * @param firstVisibleItem
	 *            第一屏显示的子项索引号
	 * @param visibleItemCount
	 *            屏幕中子项数量
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		/**
		 * 记录当前可见子项的索引
		 */
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			// If the window runs past the data, the method returns here and the removal pass below
			// does not run. For example, with 12 items and a window of 10 to 14, it adds 10 and
			// 11, then stops.
			if (i > getCount() - 1) {// 索引超出数据范围
				return;
			}
			initImgIndexs.add(i);
		}
		/**
		 * 移除不在锁定区域内的索引
		 */
		Iterator<Integer> iterator = initImgIndexs.iterator();
		while (iterator.hasNext()) {
			// Worked example: with firstVisibleItem 20 and visibleItemCount 6, the bounds are 15
			// and 31. Indexes 16 to 30 are kept, and 15, 31 and anything beyond are removed.
			int tempPosition = iterator.next();
			// 开头项向上一个任务间距
			int upperInterval = firstVisibleItem - LOAD_SPAC;
			// 开头项向下一个任务间距
			int underLineInterval = firstVisibleItem + visibleItemCount + LOAD_SPAC;
			// 清除所有已不再显示的项
			if (tempPosition <= upperInterval || tempPosition >= underLineInterval) {
				iterator.remove();
				System.out.println("\u5220\u9664\u4e86\uff1a " + tempPosition);
				// An evicted index past the end of the current data stops the whole pass, so later
				// entries in the set stay unchecked.
				if (tempPosition > getCount() - 1) {// 索引超出数据范围
					return;
				}
				// Only the memory-cache entry is dropped. An ImageView still on screen keeps
				// showing its bitmap.
				AhnwApplication.removeBitmapToMemoryCache(contentmodels.get(tempPosition).iconurl);// 从缓存中移除图片
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		// 首次出现可见项时处理一次锁定区域
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Eviction runs only when scrolling stops, using the last window reported by onScroll.
		if (scrollState == SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	/**
	 * 回收所有的图片
	 */
	public void recycleAllBitmap() {
		// After this the shared placeholder and error bitmaps are recycled, so call it only once
		// the list no longer binds or downloads rows.
		if (errorBitmap != null) {
			errorBitmap.recycle();
		}
		if (defultBmp != null) {
			defultBmp.recycle();
		}
		for (GoodsContentModel model : contentmodels) {
			AhnwApplication.removeBitmapToMemoryCache(model.iconurl);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// The lookup returns null once the row has been rebound to another URL, and then the
		// downloaded bitmap is simply not shown.
		ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
		if (mImageView != null && bitmapResponse.bitmap != null) {
			mImageView.setImageBitmap(bitmapResponse.bitmap);
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (mImageView != null) {
			// Every failed row shares the same error bitmap instance.
			mImageView.setImageBitmap(errorBitmap);
		}
	}
}
