/*
 * Binds experts to grid cells that show a name and a 150 by 150 thumbnail. It follows the same
 * cache-or-download path as the list adapter, but does no scroll-based trimming. Each ImageView is
 * tagged with its URL, and the download callbacks look that tag up in the GridView. An image
 * therefore lands only in a cell still showing the URL it was fetched for. Cached images stay
 * until recycleAllBitmap evicts every URL in the current list.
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

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.ExpertModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class ExpertListPullDownAdapter extends BaseAdapter implements ImgLoadListener{
	private List<ExpertModel> models; 
	private Context context;
	private ExpertModel model;
	private ViewHolder viewHolder;
	private GridView gv;
	
	private Bitmap defultBmp,errorBitmap;
	public ExpertListPullDownAdapter(List<ExpertModel> models,GridView gv) {
		this.models = models;
		context = AhnwApplication.getContext();
		this.gv = gv;
		// The placeholder and error images are scaled once and shared by every cell.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 150, 150);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 150, 150);
	}

	public List<ExpertModel> getModels() {
		return models;
	}

	public void setModels(List<ExpertModel> models) {
		this.models = models;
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
					R.layout.item_experthomebagelist, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.expert_item_name_tv);
			viewHolder.thbIV = (ImageView) convertView.findViewById(R.id.expert_item_img);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The model and holder fields are overwritten on every call, so they hold only the cell
		// being bound right now.
		model = models.get(position);

		viewHolder.nameTv.setText(model.name);
		// The tag must be set before the download starts, because the callback finds the cell by
		// this URL.
		viewHolder.thbIV.setTag(model.imageUrl);
		//读取图片;
		Bitmap bitmap = ImageUtil.getBitmapFormCache( model.imageUrl, new ImgOption().setImg_H(150).setImg_W(150));
		// A cached bitmap that was already recycled cannot be drawn, so it is treated as a miss
		// and downloaded again.
		if(bitmap!=null && !bitmap.isRecycled()){
			/**
			 * 从缓存中加载
			 */
			viewHolder.thbIV.setImageBitmap(bitmap);
		}else{
			/**
			 * 先显示默认图片再下载
			 */
			viewHolder.thbIV.setImageBitmap(defultBmp);
			ImageUtil.downloadBitmapByOptions(model.imageUrl, viewHolder.thbIV, new ImgOption().setImg_H(150).setImg_W(150), this);
		}
		return convertView;
	}


	static class ViewHolder {
		TextView introductionTv;
		TextView nameTv;
		ImageView thbIV;
	}
	
	/**
	 * 相当于destory时来回收该adapter下的所有bitmap,在activity的destroy 时调用无需再调用缓存的清除
	 * @param isRecycleDefultbmp  是否把默认图片也回收,true回收,false不回收
	 */
	public void recycleAllBitmap(boolean isRecycleDefultbmp){
		// Recycle the shared placeholders only when the grid will not draw again, since getView
		// and onDownLoadError still set them on cells.
		if(isRecycleDefultbmp){
			if(errorBitmap!=null)
				errorBitmap.recycle();
			if(defultBmp!=null)
				defultBmp.recycle();
		}
		// Only URLs in the list held now are evicted, so images of a list swapped out earlier
		// through setModels are not touched here.
		for(ExpertModel model:models){
			AhnwApplication.removeBitmapToMemoryCache(model.imageUrl);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// A null result means no cell in the grid still carries this URL, and the image is not
		// placed.
		ImageView  mImageView=(ImageView)gv.findViewWithTag(bitmapResponse.url);
		if(mImageView!=null&&bitmapResponse.bitmap!=null)
			mImageView.setImageBitmap(bitmapResponse.bitmap);
	}

	@Override
	public void onDownLoadError(BitmapResponse bitmapResponse) {
		ImageView  mImageView=(ImageView)gv.findViewWithTag(bitmapResponse.url);
		if(mImageView!=null)
			mImageView.setImageBitmap(errorBitmap);
	}
}
