/*
 * Binds videos to grid cells that show title, introduction and an icon sized by an ImgOption of
 * height 150 and width 200. getView shows a cached icon when a usable one exists. Otherwise it
 * shows a placeholder and downloads the icon with the memory-cache option turned off. Each cell is
 * tagged with its icon URL so the download callbacks can find it in the GridView. Before setting
 * an image, the callbacks check that it has not been recycled, so one that arrives after
 * recycleAllBitmap does not hand a recycled bitmap to a cell.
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

import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class ExpertOtherVideoAdapter extends BaseAdapter implements ImgLoadListener{

	/**
	 * 未使用
	 */
	private static final int LOAD_SPAC = 5;
	ImgOption option;
	private List<VideoModel> models;
	private Context context;
	private VideoModel model;
	private ViewHolder viewHolder;
	private GridView gv;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * 首次进入的滑动事件
	 */
	private boolean isFirstEnter = true;
	/**
	 * 初始加载的图片的索引
	 */
	private TreeSet<Integer> initImgIndexs;

	private Bitmap defultBmp, errorBitmap;

	public ExpertOtherVideoAdapter(List<VideoModel> models, GridView gv) {
		this.models = models;
		context = AhnwApplication.getContext();
		this.gv = gv;
		// The placeholders are scaled once with the same 200 and 150 sizes used for the icon
		// option, and shared by every cell.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(),
				200, 150);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(),
				200, 150);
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
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_othervideo, null);
			viewHolder = new ViewHolder();
			viewHolder.introductionTv = (TextView) convertView
					.findViewById(R.id.video_item_introduction_tv);
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.video_item_title_tv);
			viewHolder.thbIV = (ImageView) convertView
					.findViewById(R.id.video_item_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);

		viewHolder.introductionTv.setText(model.introduction);
		viewHolder.titleTv.setText(model.title);
		// The callbacks find the cell by this URL, so a cell rebound to another video no longer
		// matches a late download for the old icon.
		viewHolder.thbIV.setTag(model.iconImageUrl);
		// 读取图片;
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconImageUrl,
				new ImgOption().setImg_H(150).setImg_W(200));
		if (bitmap != null && !bitmap.isRecycled()) {
			/**
			 * 从缓存中加载
			 */
			viewHolder.thbIV.setImageBitmap(bitmap);
		} else {
			/**
			 * 先显示默认图片再下载
			 */
			viewHolder.thbIV.setImageBitmap(defultBmp);
			// The cache lookup above and this download use the same size, but the download is
			// requested with the memory-cache option set to false.
			ImageUtil.downloadBitmapByOptions(model.iconImageUrl,
					viewHolder.thbIV, new ImgOption().setImg_H(150).setImg_W(
							200).setMemoryCache(false), this);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView introductionTv;
		TextView titleTv;
		ImageView thbIV;
	}


	public List<VideoModel> getModels() {
		return models;
	}

	public void setModels(List<VideoModel> models) {
		this.models = models;
	}

	// *******************************************************
	// 相当于destory时来回收该adapter下的所有bitmap,在activity的destroy
	// 时调用无需再调用缓存的清除
	public void recycleAllBitmap(boolean isRecycleDefultbmp) {
		// Recycle the placeholders only when the grid will not draw again; getView still sets the
		// placeholder on cells.
		if (isRecycleDefultbmp) {
			if (errorBitmap != null)
				errorBitmap.recycle();
			if (defultBmp != null)
				defultBmp.recycle();
		}
		// Each icon URL in the current list is removed from the application's memory cache.
		for (VideoModel model : models) {
			AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// 要判断列表中是否还存在该图片
		ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
		// The downloaded bitmap may already have been recycled, for example after its cache entry
		// was cleared, and a recycled bitmap cannot be drawn, so it is skipped.
		if (mImageView != null && bitmapResponse.bitmap != null && !bitmapResponse.bitmap.isRecycled())
			mImageView.setImageBitmap(bitmapResponse.bitmap);
	}

	@Override
	public void onDownLoadError(BitmapResponse bitmapResponse) {
		ImageView mImageView = (ImageView) gv.findViewWithTag(bitmapResponse.url);
		// After recycleAllBitmap(true) the error image is recycled; in that case the cell keeps
		// whatever image it already shows.
		if (mImageView != null  && !errorBitmap.isRecycled())
			mImageView.setImageBitmap(errorBitmap);
	}
}
