/*
 * Binds NewsModel items to prediction rows, each with a title, a formatted time, an introduction,
 * an optional date badge and a 200x200 image loaded from cache or downloaded. As a scroll
 * listener, it records the visible window in onScroll. When scrolling goes idle, or on the first
 * onScroll that has visible rows, showImage registers the visible indices in a sorted set and
 * evicts the cached bitmaps of registered rows that lie more than LOAD_SPAC rows outside the
 * window. These callbacks take effect only while the adapter is registered as the list's
 * OnScrollListener. Download results reach the row through its URL tag, and recycleAllBitmap
 * releases the shared bitmaps and every model's cache entry.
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

public class GuidanceSuggestionListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener {

	/**
	 * This is the margin in rows around the visible window. Registered rows with index strictly
	 * between first-5 and first+visible+5 keep their cached bitmaps; for example, first=10 and
	 * visible=6 keep indices 6 through 20.
	 */
	private static final int LOAD_SPAC = 5;
	public NewsModel model;
	protected RequestHandler requestHandler;
	private ViewHolder viewHolder;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Makes the first onScroll that reports visible rows register them once; after that, only the
	 * idle scroll state triggers showImage.
	 */
	private boolean isFirstEnter = true;
	public Context context = AhnwApplication.getContext();
	public List<NewsModel> models;
	/**
	 * With tag 1, rows show the date background; any other value hides the date view. The tag is
	 * set only in the constructor, so every row takes the same branch.
	 */
	private int tag;
	private TreeSet<Integer> initImgIndexs;
	private Bitmap defultBmp;
	private Bitmap errorBitmap;
	private ListView lv;

	@SuppressWarnings("unchecked")
	public GuidanceSuggestionListViewAdapter(List<NewsModel> models, int tag,ListView lv) {
		this.models = models;
		this.tag = tag;
		this.lv = lv;
		// Natural integer order, so the set iterates row indices in ascending order without
		// duplicates.
		initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
			public int compare(Integer object1, Integer object2) {
				return object1.compareTo(object2);
			}
		});
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200 , 200 );
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200 ,200);
	}

	@Override
	public int getCount() {
		return (models == null || models.size() <= 0) ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end instead of throwing.
		return (models == null || models.size() <= position) ? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_prediction, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
			viewHolder.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.IndustryMeteorologicalForecastImg = (ImageView) convertView.findViewById(R.id.IndustryMeteorologicalForecast_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (1 == tag) {
			viewHolder.date.setBackgroundResource(R.drawable.date);
		} else {
			// GONE is never reset to visible, which holds because the tag cannot change for this
			// adapter.
			viewHolder.date.setVisibility(View.GONE);
		}
		model = models.get(positon);
		viewHolder.titleTV.setText(model.title);
		viewHolder.timeTV.setText(StringUtil.timeFormatChange4(model.time));
		viewHolder.contentTV.setText(model.introduction);
			// The URL tag is set before the download so afterDownLoad can find this view. A
			// recycled row takes the new URL, so a late result for its old item finds no match.
			viewHolder.IndustryMeteorologicalForecastImg.setTag(model.iconImageUrl);
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconImageUrl, new ImgOption().setImg_W(200).setImg_H(200));
			if(bitmap == null||bitmap.isRecycled())
			{
				// The placeholder hides the previous item's image on a recycled row while the
				// download runs.
				viewHolder.IndustryMeteorologicalForecastImg.setImageBitmap(defultBmp);
				ImageUtil.downloadBitmapByOptions(model.iconImageUrl, viewHolder.IndustryMeteorologicalForecastImg,
						new ImgOption().setImg_H(200).setImg_W(200), this);
			}
			else
			{
				viewHolder.IndustryMeteorologicalForecastImg.setImageBitmap(bitmap);
			}
		return convertView;
	}

	public List<NewsModel> getModels() {
		return models;
	}

	public void setModels(List<NewsModel> models) {
		this.models = models;
	}

	static class ViewHolder {
		private ImageView IndustryMeteorologicalForecastImg;
		private TextView titleTV;
		private TextView timeTV;
		private TextView contentTV;
		private TextView date;
	}

	/**
	 * Works in two passes: it adds the visible indices to initImgIndexs, then removes from the
	 * set, and from the memory cache, every index outside the window widened by LOAD_SPAC.
	 */
	private void showImage(int firsttItemIndex, int visibleItemCount) {
		for (int index = firsttItemIndex; index < firsttItemIndex + visibleItemCount; index++) {
			// 防止超出某些情况下可以滚动的ListView拖到底部后会继续绘制底部Item
			if (index > getCount() - 1) {
				// This stops at the list end when the list reports visible rows past its last
				// item. The return also skips the eviction pass for this call.
				return;
			}
			initImgIndexs.add(index);
		}
		Iterator<Integer> it = initImgIndexs.iterator();
		while (it.hasNext()) {
			int index = it.next();
			// For example, with first=0 and visible=8, indices 0 through 12 stay; a registered
			// index of 13 is removed and its bitmap evicted.
			if (index > firsttItemIndex - LOAD_SPAC && index < firsttItemIndex + visibleItemCount + LOAD_SPAC) {
				continue;
			}
			it.remove();
			System.out.println("删出了： " + index);
			// An index left over from a longer list that was replaced with setModels can exceed
			// the current size; the pass stops here rather than read past the end.
			if (index > getCount() - 1) {
				return;
			}
			NewsModel model = models.get(index);
			AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The latest window is stored so the idle callback, which receives no positions, can use
		// it.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Eviction runs only when scrolling stops, not on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
		}
	}
	
	/**
	 * 释放图片资源
	 */
	public void recycleAllBitmap() {
		// Both shared bitmaps are recycled on every call, so rows should not be bound afterwards.
		// models must be non-null for the loop.
		if (errorBitmap != null)errorBitmap.recycle();
		if (defultBmp != null)defultBmp.recycle();
		for (NewsModel model : models) AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
	}

	@Override
	public void afterDownLoad(BitmapResponse response) {
		// The lookup covers only the list's current children, so results for rows that have
		// scrolled away are ignored.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (mImageView != null && response.bitmap != null) {
			mImageView.setImageBitmap(response.bitmap);
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
	}
}
