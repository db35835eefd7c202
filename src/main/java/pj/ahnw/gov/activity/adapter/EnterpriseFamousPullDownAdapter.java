/*
 * Binds EnterpriseFamousModel entries to compact rows showing the enterprise name and a 100x100
 * image. One shared ImgOption sizes both the cache lookup and the download. A cache miss shows the
 * placeholder and starts a download, and the callbacks find the view by its URL tag in lv. Unlike
 * the scrolling adapters, it evicts nothing while the list scrolls; images leave the cache only
 * through recycleAllBitmap.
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
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

/**************************************************
 * 
 * 描述信息：企业列表下拉数据适配器
 **************************************************/
public class EnterpriseFamousPullDownAdapter extends BaseAdapter implements ImgLoadListener {

	private List<EnterpriseFamousModel> models;
	private EnterpriseFamousModel model;
	private ViewHolder viewHolder;
	private AbsListView lv;
	private Context context;
	/**
	 * One option object set to 100x100 is passed to every cache lookup and download, so both ask
	 * for the same size.
	 */
	private ImgOption option;
	private Bitmap defultBmp;
	private Bitmap errorBitmap;

	public EnterpriseFamousPullDownAdapter(List<EnterpriseFamousModel> models, AbsListView lv) {
		this.models = models;
		this.context = AhnwApplication.getContext();

		this.option = new ImgOption();
		this.option.img_w = 100;
		this.option.img_h = 100;
		this.lv = lv;
		// The placeholder and error images are scaled to the same 100x100 as the option.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 100, 100);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 100, 100);
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		// Only null is checked; an out-of-range position reaches List.get.
		return models == null ? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_enterprise_famous_pulldaown, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) contentView
					.findViewById(R.id.enterprise_famous_item_title_tv);
			viewHolder.thbIV = (ImageView) contentView
					.findViewById(R.id.enterprise_famous_item_img);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		model = models.get(position);
		viewHolder.titleTv.setText(model.enterprisename);
		// The view is tagged with the image URL so that afterDownLoad can still find it. A reused
		// row gets a new tag, so a stale bitmap finds no view.
		viewHolder.thbIV.setTag(model.enterpriseimage);
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.enterpriseimage, option);
		if (bitmap != null && !bitmap.isRecycled()) {
			viewHolder.thbIV.setImageBitmap(bitmap);
		} else {
			viewHolder.thbIV.setImageBitmap(defultBmp);
			// The listener is this adapter, so the result lands through afterDownLoad or
			// onDownLoadError.
			ImageUtil.downloadBitmapByOptions(model.enterpriseimage, viewHolder.thbIV, option, this);
		}

		return contentView;
	}

	static class ViewHolder {
		TextView titleTv;
		ImageView thbIV;
	}

	public List<EnterpriseFamousModel> getModels() {
		return models;
	}

	public void setModels(List<EnterpriseFamousModel> models) {
		this.models = models;
	}

	/**
	 * Frees both placeholders and evicts the image of each model in the current list.
	 */
	public void recycleAllBitmap() {
		if (errorBitmap != null)
			errorBitmap.recycle();
		if (defultBmp != null)
			defultBmp.recycle();

		for (EnterpriseFamousModel model : models) {
			AhnwApplication.removeBitmapToMemoryCache(model.enterpriseimage);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// The bitmap is applied only if a view still tagged with this URL exists in lv and the
		// bitmap is non-null.
		ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
		if (null != mImageView && bitmapResponse.bitmap != null)
			mImageView.setImageBitmap(bitmapResponse.bitmap);
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
		// Shows errorBitmap on the matching view, if one is still tagged with the URL.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (null != mImageView)
			mImageView.setImageBitmap(errorBitmap);
	}
}
