/*
 * Binds VideoModel items to rows of any AbsListView (a list or a grid), each row showing a title,
 * an introduction and a 200x150 thumbnail. getView tags the thumbnail view with the image URL and
 * shows either a cached bitmap or a placeholder while a download runs, with this adapter as the
 * listener. The download callbacks find the target view in the list by that URL tag, so only a row
 * still bound to the URL is updated. recycleAllBitmap recycles the shared placeholder and error
 * bitmaps and evicts every model's URL from the application memory cache.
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
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class ExpertVideoPullDownAdapter extends BaseAdapter implements ImgLoadListener{
	private List<VideoModel> models;
	private VideoModel model;
	private Context context;
	private ViewHolder viewHolder;
	private Bitmap defultBmp;
	private Bitmap errorBitmap;
	private AbsListView lv;
	private ImgOption option;
	/**
	 * Taking an AbsListView lets the same adapter serve a ListView or a GridView. The option field
	 * holds the 200x150 size that getView uses for cache lookups.
	 */
	public ExpertVideoPullDownAdapter(List<VideoModel> models,AbsListView lv) {
		this.models = models;
		this.context = AhnwApplication.getContext();
		option = new ImgOption();
		option.img_w = 200;
		option.img_h = 150;
		this.lv = lv;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
			viewHolder = new ViewHolder();
			viewHolder.introductionTv = (TextView) convertView.findViewById(R.id.video_item_introduction_tv);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.video_item_title_tv);
			viewHolder.thbIV = (ImageView) convertView.findViewById(R.id.video_item_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 model = models.get(position);
		viewHolder.introductionTv.setText(model.introduction);
		viewHolder.titleTv.setText(model.title);
			viewHolder.thbIV.setTag(model.iconImageUrl);
			// The cache lookup reuses the shared 200x150 option instead of building a new one for
			// each row.
			Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconImageUrl, option);
			if(bitmap == null||bitmap.isRecycled())
			{
				// The placeholder is shown at once, so a recycled row does not keep displaying its
				// previous item's image.
				viewHolder.thbIV.setImageBitmap(defultBmp);
				// The download asks for the same 200x150 size as the cache lookup, and this
				// adapter receives the result.
				ImageUtil.downloadBitmapByOptions(model.iconImageUrl, viewHolder.thbIV,
						new ImgOption().setImg_W(200).setImg_H(150),this);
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
	public void recycleAllBitmap() {
		// Both shared bitmaps are recycled on every call, so the adapter should not draw rows
		// again afterwards. models must be non-null for the loop.
		if (errorBitmap != null)errorBitmap.recycle();
		if (defultBmp != null)defultBmp.recycle();
		for (VideoModel model : models) AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
	}

	@Override
	public void afterDownLoad(BitmapResponse response) {
		// Looking the view up by URL tag drops results for rows that have scrolled away or now
		// show another item.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (mImageView != null && response.bitmap != null) {
			mImageView.setImageBitmap(response.bitmap);
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		// A null result means no visible row still carries this URL, so the error image is
		// skipped.
		if (mImageView != null)
			mImageView.setImageBitmap(errorBitmap);
	}
}
