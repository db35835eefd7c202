/*
 * Binds GoodsModel items to best-seller rows in any AbsListView, each row showing a name, a price,
 * an original price and a 150x150 image. getView tags the image view with the model's image URL,
 * uses a cached bitmap when one exists and is not recycled, and otherwise shows a scaled
 * placeholder and starts a download reported back to this adapter. afterDownLoad and
 * onDownLoadError locate the row by that URL tag in the list, so results for rows that are no
 * longer visible, or that now show another item, are dropped. recycleAllBitmap recycles the shared
 * placeholder and error bitmaps and evicts each model's image URL from the application memory
 * cache.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.GoodsModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class GoodsBestSellersAdapter extends BaseAdapter implements ImgLoadListener {
	private List<GoodsModel> models;
	private Button buyBtn;
	private GoodsModel model;
	List<GoodsModel> goodsModel = new ArrayList<GoodsModel>();
	private Context context;
	private ViewHolder viewHolder;
	private Bitmap defultBmp;
	private Bitmap errorBitmap;
	private AbsListView lv;

	@SuppressWarnings("unchecked")
	public GoodsBestSellersAdapter(List<GoodsModel> models, AbsListView lv) {
		this.models = models;
		this.context = AhnwApplication.getContext();
		this.lv = lv;
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 150, 150);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 150, 150);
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
			// With a null root, the layout's own root layout parameters are not applied when the
			// row is inflated.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_best_sellers, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
			viewHolder.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
			viewHolder.originalpriceTv = (TextView) convertView.findViewById(R.id.item_originalprice_tv);
			viewHolder.imageIV = (ImageView) convertView.findViewById(R.id.best_sellers_item_img);
			viewHolder.buyTv = (TextView) convertView.findViewById(R.id.item_buy_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Because getCount returns 0 for a null list, this is reached only when models holds
		// items.
		model = models.get(position);
		viewHolder.nameTv.setText(model.goodsName);
		viewHolder.priceTv.setText(model.price);
		viewHolder.originalpriceTv.setText(model.originalprice);
		// The tag must be set before the download starts, since the callbacks search the list for
		// a view carrying this exact URL.
		viewHolder.imageIV.setTag(model.imageURl);
		// The cache is checked with the same 150x150 size that the download below requests.
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.imageURl, new ImgOption().setImg_H(150).setImg_W(150));
		if (bitmap == null || bitmap.isRecycled()) {
			// The placeholder covers any image a recycled row still shows from its previous item
			// until the download finishes.
			viewHolder.imageIV.setImageBitmap(defultBmp);
			ImageUtil.downloadBitmapByOptions(model.imageURl, viewHolder.imageIV, new ImgOption().setImg_H(150).setImg_W(150), this);
		} else
			viewHolder.imageIV.setImageBitmap(bitmap);
		return convertView;
	}

	public List<GoodsModel> getModels() {
		return models;
	}

	public void setModels(List<GoodsModel> models) {
		this.models = models;
	}

	static class ViewHolder {
		TextView nameTv;
		TextView priceTv;
		TextView originalpriceTv;
		TextView buyTv;
		ImageView imageIV;
	}

	/**
	 * 释放图片资源
	 */
	public void recycleAllBitmap() {
		if (errorBitmap != null)errorBitmap.recycle();
		if (defultBmp != null)defultBmp.recycle();
		for (GoodsModel model : models) {
			AhnwApplication.removeBitmapToMemoryCache(model.imageURl);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse response) {
		// findViewWithTag looks only at the list's current children, so a result for a row that
		// scrolled away returns null and is ignored.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (mImageView != null && response.bitmap != null) {
			mImageView.setImageBitmap(response.bitmap);
			// postInvalidate requests a redraw through the view's message queue, which may be
			// called from any thread.
			mImageView.postInvalidate();
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
		// A null view means no visible row still carries this URL, so nothing is changed.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (mImageView != null)
			mImageView.setImageBitmap(errorBitmap);
	}
}
