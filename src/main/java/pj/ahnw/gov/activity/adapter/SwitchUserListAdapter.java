/*
 * Shows the saved user accounts as rows with a name, a round avatar and a check mark on the
 * account that is logged in. Avatars come from the shared image cache; on a miss a placeholder is
 * drawn and a download starts with this adapter as listener. Each avatar view is tagged with its
 * URL, so afterDownLoad and onDownLoadError can find the row by tag. Scroll callbacks record the
 * visible window, and showImage evicts cached avatars of rows more than LOAD_SPAC rows outside it.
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
import pj.ahnw.gov.activity.fragment.BaseFragment;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.RoundImageView;

public class SwitchUserListAdapter extends BaseAdapter implements ImgLoadListener, BaseFragment.BackHandledInterface{
	
	/**
	 * Number of rows kept cached on each side of the visible window before their avatars are
	 * evicted.
	 */
	private final static int LOAD_SPAC = 5;
	/**
	 * Row indexes whose avatars may still be in the memory cache, kept in ascending order so
	 * eviction walks from the top of the list down.
	 */
	private TreeSet<Integer> initImgIndexs;
	private ViewHolder viewHolder;
	public Context context = AhnwApplication.getContext();
	public List<UserModel> models;
	protected RequestHandler requestHandler;
	public UserModel model;
	private ListView lv;
	private List<Integer> selectedIndexs;
	private Bitmap defultBmp;
	private Bitmap errorBitmap;
	private boolean isFirstEnter = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	@SuppressWarnings("unused")
	private BaseFragment.BackHandledFragment mBackHandedFragment;
	public SwitchUserListAdapter(List<UserModel> models, ListView lv) {
		super();
		this.models = models;
		this.lv = lv;
		// The comparator gives plain ascending integer order.
		initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				if (lhs.intValue() > rhs.intValue()) {
					return 1;
				} else if (lhs.intValue() < rhs.intValue()) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		// Placeholder drawn while an avatar downloads.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getHeadPic(), 200,200);
		// Separate bitmap drawn when a download fails; recycleAllBitmap recycles it on its own.
		errorBitmap =  ImageUtil.doodleBitmap(AhnwApplication.getHeadPic(), 200,200);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return models != null && models.size() > 0 ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end of the list; a negative position is not guarded.
		return models != null && models.size() > position ? models.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and caches child views only for new rows; recycled rows reuse their ViewHolder
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_switchuser, null);
			viewHolder = new ViewHolder();
			viewHolder.usernameTV = (TextView) convertView.findViewById(R.id.switchuser_username_tv);
			viewHolder.iconimage = (RoundImageView) convertView.findViewById(R.id.switchuser_iconimage_iv);
			viewHolder.choiceimage = (ImageView)convertView.findViewById(R.id.item_choice_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		model = models.get(position);
		viewHolder.usernameTV.setText(model.userName);
		// AhnwApplication.loginUser must be set, because its userName is read for every row.
		if(AhnwApplication.loginUser.userName.equals(model.userName)){
			viewHolder.choiceimage.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the check mark's space, so names line up on every
			// row.
			viewHolder.choiceimage.setVisibility(View.INVISIBLE);
		}
		// A recycled row gets the new URL here, so a late download for its old URL no longer finds
		// it in afterDownLoad.
		viewHolder.iconimage.setTag(model.iconimageurl);
		String url = model.iconimageurl;
		Bitmap bitmap = ImageUtil.getBitmapFormCache(url, new ImgOption().setImg_W(200).setImg_H(200));
		if (bitmap != null && !bitmap.isRecycled()) {
			viewHolder.iconimage.setImageBitmap(bitmap);
		} else if (model.iconimageurl != null) {
			viewHolder.iconimage.setImageBitmap(defultBmp);
			// The result arrives through afterDownLoad or onDownLoadError on this adapter.
			ImageUtil.downloadBitmapByOptions(model.iconimageurl, viewHolder.iconimage, new ImgOption().setImg_H(200).setImg_W(200), this);
		} else {
			viewHolder.iconimage.setImageBitmap(bitmap);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView usernameTV;
		RoundImageView iconimage;
		ImageView choiceimage;
	}

	public List<UserModel> getModels() {
		return models;
	}

	public void setModels(List<UserModel> models) {
		this.models = models;
	}

	public List<Integer> getSelectedPostions() {
		return selectedIndexs;
	}

	public void setSelectedPostions(List<Integer> selectedIndexs) {
		this.selectedIndexs = selectedIndexs;
	}
	
	/**
	 * With first 10, count 6 and LOAD_SPAC 5, it adds indexes 10 to 15 and keeps indexes 6 to 20;
	 * every other tracked index is dropped and its avatar leaves the memory cache.
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			// If the window runs past the last row, the method returns here and the eviction pass
			// does not run this time.
			if (i > getCount() - 1) {
				return;
			}
			initImgIndexs.add(i);
		}
		Iterator<Integer> it = initImgIndexs.iterator();
		while (it.hasNext()) {
			int index = it.next();
			if (index > firstVisibleItem - LOAD_SPAC && index < firstVisibleItem + visibleItemCount + LOAD_SPAC) {
				continue;
			}
			it.remove();
			System.out.println("删除了： " + index);
			// The set is ascending, so once an index is past the current list end, all later ones
			// are too; stopping avoids models.get going out of range.
			if (index > getCount() - 1) {
				break;
			}
			AhnwApplication.removeBitmapToMemoryCache(models.get(index).iconimageurl);
		}
	}

	/**
	 * Stores the latest window for onScrollStateChanged; it trims the cache right away only on the
	 * first call that shows rows.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	/**
	 * Trims the cache only when scrolling stops, using the window stored by onScroll.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
		}
	}
	
	/**
	 * After this the placeholder and error bitmaps are recycled, so getView and onDownLoadError
	 * must not run again; models must not be null.
	 */
	public void recycleAllBitmap() {
		if (errorBitmap != null) {
			errorBitmap.recycle();
		}
		if (defultBmp != null) {
			defultBmp.recycle();
		}
		for (UserModel m : models) {
			AhnwApplication.removeBitmapToMemoryCache(m.iconimageurl);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// Finds the row by the URL tag set in getView; a row that has scrolled away or been
		// rebound is not found and is left alone.
		ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
		if (mImageView != null && bitmapResponse.bitmap != null) {
			mImageView.setImageBitmap(bitmapResponse.bitmap);
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse bitmapResponse) {
		ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
		if (mImageView != null) {
			mImageView.setImageBitmap(errorBitmap);
		}
	}

	@Override
	public void setSelectedFragment(BaseFragment.BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
		
	}
	
}
