/*
 * Binds a list of ShowGoodsModel items to a GridView as image cells. getView reuses cells through
 * ViewHolder and tags each cell's ImageView with the item's image URL. It then shows a cached
 * bitmap, or a placeholder while a download runs. The download callback writes only to a view
 * whose tag still equals the downloaded URL. The adapter also implements ImgLoadListener itself,
 * finding a cell in the grid by its URL tag. recycleAllBitmap releases the two scaled bitmaps and
 * evicts every item's URL from the application memory cache.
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

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.ShowGoodsModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

/**
 * Implementing ImgLoadListener lets the adapter be passed as a download callback; getView itself
 * passes anonymous listeners instead, so these methods only run when outside code hands this
 * adapter to a download.
 */
public class PageFamousShowDetailAdapter extends BaseAdapter implements ImgLoadListener{
	/**
	 * ImageView的第一个可见项
	 */
	private int mFirstVisibleItem;

	/**
	 * ImageView的可见项
	 */
	private int mVisibleItemCount;

	private boolean isFirstEnter = true;


	/**
	 * 预加载数量
	 */
	private static final int LOAD_SPAC = 5;
	private ShowGoodsModel model;

	/**
	 * Shared across getView calls and reassigned on each one, so it only ever refers to the row
	 * bound last.
	 */
	private ViewHolder viewHolder;
	private List<ShowGoodsModel> models;
	private Context context;
	private GridView gv;
	private TreeSet<Integer> initImgIndexs;
	
	private Bitmap defultBmp;
	private Bitmap errorBitmap;

	/**
	 * The context comes from the application, not from the grid, and models may be null because
	 * getCount and getItem check for it.
	 */
	public PageFamousShowDetailAdapter(List<ShowGoodsModel> models, GridView gv){
		this.models = models;
		context = AhnwApplication.getContext();
		this.gv = gv;
		this.initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs>rhs?1:0;
			}
		});
		
		// Built once per adapter by passing the application's default and error bitmaps with 200
		// and 300 to ImageUtil.doodleBitmap; recycleAllBitmap releases both.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200, 300);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200, 300);
	}
	
	@Override
	public int getCount() {
		return models==null?0:models.size();
	}

	@Override
	public Object getItem(int position) {
		return models==null?null:models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// This fresh holder is kept only when a new cell is inflated; for a reused cell it is
		// replaced by the holder stored in the cell's tag.
		viewHolder = new ViewHolder();
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_famous_show_detail, null);
			viewHolder.imageIV = (ImageView) convertView.findViewById(R.id.famous_show_img);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);
		// The tag must be set before the cache lookup and download, because the listeners compare
		// against it; when a reused cell is rebound to another item its tag changes, so a late
		// result for the old URL is dropped.
		viewHolder.imageIV.setTag(model.imageurl);
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.imageurl, new ImgOption().setIsMatrix(false));
		// A cached bitmap that has been recycled counts as a miss, since drawing a recycled Bitmap
		// throws at draw time.
		if(bitmap == null || bitmap.isRecycled()){
			viewHolder.imageIV.setImageBitmap(AhnwApplication.getDefaultBitmap());
			// This listener writes into response.view, the view handed to the download, only while
			// that view's tag still matches the downloaded URL.
			ImageUtil.downloadBitmapByOptions(model.imageurl,viewHolder.imageIV, new ImgOption().setIsMatrix(false), new ImgLoadListener() {
				@Override
				public void onDownLoadError(BitmapResponse response) {
					// On failure the application's error bitmap replaces the placeholder only if
					// the view was not rebound to another URL meanwhile.
					if(response.view != null && response.url != null && response.url.equals(response.view.getTag())){
						((ImageView)response.view).setImageBitmap(AhnwApplication.getErrorBitmap());
					}
				}

				@Override
				public void afterDownLoad(BitmapResponse response) {
					// A response without a bitmap leaves the placeholder in place.
					if(response.view != null && response.bitmap != null && response.url != null && response.url.equals(response.view.getTag())){
						((ImageView)response.view).setImageBitmap(response.bitmap);
					}
				}
			});
		}else{
			viewHolder.imageIV.setImageBitmap(bitmap);
		}
		return convertView;
	}

	public List<ShowGoodsModel> getModels() {
		return models;
	}

	public void setModels(List<ShowGoodsModel> models) {
		this.models = models;
	}


	static class ViewHolder{
		ImageView imageIV;
	}
	
	
	/**
	 * Call when the grid is torn down; after this the two scaled bitmaps cannot be drawn again,
	 * and models must be non-null because the loop iterates it directly.
	 */
	public void recycleAllBitmap(){
		if(errorBitmap != null)
			errorBitmap.recycle();
		if(defultBmp != null)
			defultBmp.recycle();
		for(ShowGoodsModel model : models){
			AhnwApplication.removeBitmapToMemoryCache(model.imageurl);
		}
	}
	
	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// findViewWithTag searches the grid's child views for a view whose tag equals the URL, so
		// it returns null once the cell has scrolled away or been rebound.
		ImageView mImageView = (ImageView)gv.findViewWithTag(bitmapResponse.url);
		if(mImageView != null && bitmapResponse.bitmap != null){
			mImageView.setImageBitmap(bitmapResponse.bitmap);
			// postInvalidate asks for a redraw and may be called from a non-UI thread.
			mImageView.postInvalidate();
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse bitmapResponse) {
		ImageView mImageView = (ImageView)gv.findViewWithTag(bitmapResponse.url);
		if(mImageView != null && bitmapResponse.bitmap != null){
			mImageView.setImageBitmap(errorBitmap);
		}
	}
}
