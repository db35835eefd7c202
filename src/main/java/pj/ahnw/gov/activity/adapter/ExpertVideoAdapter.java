/*
 * Binds a list of VideoModel items to rows of a ListView, each showing a title, an introduction
 * and a 200x150 thumbnail. getView tags each thumbnail ImageView with its image URL. It shows a
 * cached bitmap when one exists and is not recycled; otherwise it shows a scaled placeholder and
 * starts a download with this adapter as the listener. When a download ends, afterDownLoad or
 * onDownLoadError finds the row in the list by that URL tag, so a row that has since been rebound
 * to another item does not match. recycleAllBitmap drops every model's URL from the application
 * memory cache.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class ExpertVideoAdapter extends BaseAdapter implements ImgLoadListener{
	private List<VideoModel> models;
	private VideoModel model;
	private Context context;
	private ViewHolder viewHolder;
	private static final int LOAD_SPAC = 5;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnter = true;
	private TreeSet<Integer> initImgIndexs;
	private Bitmap defultBmp;
	private Bitmap errorBitmap;
	private ListView lv;
	ImgOption option;
	/**
	 * The context comes from the application, not from the list. The placeholder and error bitmaps
	 * are scaled to 200x150 once here and shared by every row.
	 */
	public ExpertVideoAdapter(List<VideoModel> models,ListView lv) {
		this.models = models;
		this.context = AhnwApplication.getContext();
		this.lv = lv;
		
		option = new ImgOption();
		option.img_w = 200;
		option.img_h = 150;
		initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
			public int compare(Integer object1, Integer object2) {
				return object1 > object2 ? 1 : 0;
			}
		});
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200 , 150 );
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200 ,150);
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
			// With a null root, the layout's own root layout parameters are not applied when
			// inflating.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
			viewHolder = new ViewHolder();
			viewHolder.introductionTv = (TextView) convertView.findViewById(R.id.video_item_introduction_tv);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.video_item_title_tv);
			viewHolder.thbIV = (ImageView) convertView.findViewById(R.id.video_item_img);
			// Keeping the holder in the row's tag lets recycled rows skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 // models is not null-checked here, but getCount returns 0 for a null list, so the list
		 // does not ask for rows in that case.
		 model = models.get(position);
		viewHolder.introductionTv.setText(model.introduction);
		viewHolder.titleTv.setText(model.title);
			// The URL tag must be set before the download starts, because the callbacks locate the
			// ImageView by it. A recycled row takes the new URL, so a late result for its old item
			// finds no match.
			viewHolder.thbIV.setTag(model.iconImageUrl);
			Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconImageUrl, new ImgOption().setImg_W(200).setImg_H(150));
			if(bitmap == null||bitmap.isRecycled())
			{
				// The placeholder replaces whatever image a recycled row still showed from its
				// previous item while the download runs.
				viewHolder.thbIV.setImageBitmap(defultBmp);
				ImageUtil.downloadBitmapByOptions(model.iconImageUrl, viewHolder.thbIV,new ImgOption().setImg_H(150).setImg_W(200).setMemoryCache(false),this);
			}
			else
			{
				viewHolder.thbIV.setImageBitmap(bitmap);
			}
		return convertView;
	}

	public List<VideoModel> getModels() {
		return models;
	}

	public void setModels(List<VideoModel> models) {
		this.models = models;
	}

	static class ViewHolder {
		ImageView thbIV;
		TextView titleTv;
		TextView introductionTv;
	}

	/**
	 * 释放图片资源
	 */
	public void recycleAllBitmap(boolean isRecycleDefultbmp) {
		if(isRecycleDefultbmp)
		{
		    if (errorBitmap != null)errorBitmap.recycle();
		    if (defultBmp != null)defultBmp.recycle();
		}
		for (VideoModel model : models) AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
	}

	@Override
	public void afterDownLoad(BitmapResponse response) {
		// findViewWithTag searches only the list's current child views, so a row that scrolled
		// away or was rebound returns null and the result is dropped.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (mImageView != null && response.bitmap != null&&!response.bitmap.isRecycled()) {
			mImageView.setImageBitmap(response.bitmap);
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		// Checking isRecycled keeps an error bitmap that recycleAllBitmap(true) has released from
		// being drawn.
		if (mImageView != null&&!errorBitmap.isRecycled())
			mImageView.setImageBitmap(errorBitmap);
		
	}
}
