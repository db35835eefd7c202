/*
 * Shows EnterpriseFamousModel entries as rows with an enterprise name, contact, member-type badge,
 * address and a 200x200 image. Each image comes from the cache or, failing that, shows a
 * placeholder while a download starts. The download callbacks locate the view in lv by its URL
 * tag. As the list's scroll listener, the adapter tracks the visible rows in initImgIndexs and
 * evicts cached images of rows more than LOAD_SPAC outside that window once scrolling stops.
 * recycleAllBitmap frees the placeholder and error bitmaps and evicts all images of the list.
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
import pj.ahnw.gov.model.EnterpriseFamousModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

/**************************************************
 * 描述信息：企业列表数据适配器
 **************************************************/
public class EnterpriseFamousAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		ImgLoadListener {

	private List<EnterpriseFamousModel> efModels;
	/**
	 * Overwritten with the holder of the row being bound on every getView call.
	 */
	private ViewHolder holder;
	private EnterpriseFamousModel model;
	private ListView lv;
	private Context context;
	private Bitmap defultBmp;
	private Bitmap errorBitmap;
	/**
	 * Row indices already shown, kept in ascending order without duplicates, so showImage can
	 * prune them in one pass.
	 */
	private TreeSet<Integer> initImgIndexs;
	/**
	 * Makes onScroll run showImage once, when rows first become visible, before any idle scroll
	 * state arrives.
	 */
	private boolean isFirstEnter = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private static final int LOAD_SPAC = 5;

	public EnterpriseFamousAdapter(List<EnterpriseFamousModel> models, ListView lv) {
		this.efModels = models;
		this.context = AhnwApplication.getContext();
		this.lv = lv;

		initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs > rhs ? 1 : (lhs < rhs ? -1 : 0);
			}
		});
		// The placeholder and error images are scaled once to 200x200 and shared by all rows.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200, 200);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200, 200);
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return efModels != null ? efModels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only a null list is checked; a position outside the list goes straight to List.get.
		return efModels != null ? efModels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_faomus_list_enterprise, null);
			holder = new ViewHolder();
			holder.imageIv = (ImageView) contentView.findViewById(R.id.famousshop_item_img);
			holder.enterprisenameTv = (TextView) contentView.findViewById(R.id.name_item_famous_shop);
			holder.contactsTv = (TextView) contentView
					.findViewById(R.id.contacts_item_famous_shop);
			holder.membertypeTv = (TextView) contentView
					.findViewById(R.id.membertype_item_famous_shop);
			holder.adressTv = (TextView) contentView.findViewById(R.id.adress_item_faomus_shop);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
        model = efModels.get(position);
        holder.enterprisenameTv.setText(model.enterprisename);
		holder.contactsTv.setText(model.contacts);
		// Any other member type clears the background left on the reused row.
		if ("普通会员".equals(model.membertype)){
			holder.membertypeTv.setBackgroundResource(R.drawable.regular_members);
		}else if ("商务会员".equals(model.membertype)){
			holder.membertypeTv.setBackgroundResource(R.drawable.corporate_member);
		}else if ("高级商务会员".equals(model.membertype)){
			holder.membertypeTv.setBackgroundResource(R.drawable.senior_member);
		}else {
			holder.membertypeTv.setBackgroundResource(0);
		}
        holder.membertypeTv.setText(model.membertype);
		holder.adressTv.setText(model.adress);
        // The tag must be set before the download starts, so that the callbacks can find this view
        // by URL.
        holder.imageIv.setTag(model.enterpriseimage);
        Bitmap bitmap = ImageUtil.getBitmapFormCache(model.enterpriseimage,
                new ImgOption().setImg_W(200).setImg_H(200));
        if (bitmap != null && !bitmap.isRecycled()) {
            holder.imageIv.setImageBitmap(bitmap);
        } else {
            holder.imageIv.setImageBitmap(defultBmp);
            // The placeholder stays until afterDownLoad or onDownLoadError replaces it.
            ImageUtil.downloadBitmapByOptions(model.enterpriseimage, holder.imageIv,
                    new ImgOption().setImg_H(200).setImg_W(200), this);
        }

		return contentView;
	}

	static class ViewHolder {
		TextView enterprisenameTv;
		TextView contactsTv;
		TextView membertypeTv;
		TextView adressTv;
		ImageView imageIv;
	}

	public List<EnterpriseFamousModel> getEfModels() {
		return efModels;
	}

	public void setEfModels(List<EnterpriseFamousModel> models) {
		this.efModels = models;
	}

	/**
	 * 记录可见区域的索引，并释放可见区域之外的图片缓存
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		// With firstVisibleItem 20, visibleItemCount 6 and LOAD_SPAC 5, indices 20 to 25 are
		// recorded. Stored indices 16 to 30 stay, and indices such as 15 or 31 are removed with
		// their cached images.
		for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
			if (i > getCount() - 1) {
				return;
			}
			initImgIndexs.add(i);
		}

		Iterator<Integer> ite = initImgIndexs.iterator();
		while (ite.hasNext()) {
			int i = ite.next();
			if (i > firstVisibleItem - LOAD_SPAC && i < (firstVisibleItem + visibleItemCount + LOAD_SPAC))
				continue;
			ite.remove();
			System.out.println("删出了： " + i);
			// A stored index no longer in the list ends the pass after being removed, so later
			// indices wait for the next call.
			if (i > getCount() - 1) {
				return;
			}
			AhnwApplication.removeBitmapToMemoryCache(efModels.get(i).enterpriseimage);
		}
	}

    /**
     * The first and visible counts are kept so that onScrollStateChanged can use them later.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        //首次出现可见项时处理可见区域的图片
        if (this.isFirstEnter && mVisibleItemCount > 0) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
            this.isFirstEnter = false;
        }
    }

    /**
     * Pruning runs only in SCROLL_STATE_IDLE, not on every scroll frame.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
        }
    }

	/**
	 * Evicts the image of every model in efModels, whether or not it was tracked.
	 */
	public void recycleAllBitmap() {
		if (errorBitmap != null)
			errorBitmap.recycle();
		if (defultBmp != null)
			defultBmp.recycle();

		for (EnterpriseFamousModel model : efModels) {
			AhnwApplication.removeBitmapToMemoryCache(model.enterpriseimage);
		}
	}
	
	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// The bitmap is ignored if no view in lv still carries this URL tag or the response has no
		// bitmap.
		ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
		if (null != mImageView && bitmapResponse.bitmap != null)
			mImageView.setImageBitmap(bitmapResponse.bitmap);
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
		// Only the view still tagged with the failed URL gets the error image.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (null != mImageView)
			mImageView.setImageBitmap(errorBitmap);
	}
}
