/*
 * Shows experts with name, introduction and a 150 by 150 thumbnail in an AbsListView, and also
 * listens to that view's scrolling to trim the image cache. getView takes the thumbnail from the
 * cache, or shows a placeholder and starts a download. It tags the ImageView with the URL so the
 * download callbacks can find the right row through the list view. On the first scroll event with
 * visible rows, and each time scrolling stops, showImage records the visible indexes and evicts
 * cached images for recorded rows lying more than five places outside the window. That trimming
 * runs only if this adapter is set as the list's scroll listener.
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

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.ExpertModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class ExpertListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener {

	/**
	 * 可见范围上下保留图片的条数
	 */
	private static final int LOAD_SPAC = 5;
	private List<ExpertModel> models;
	private Context context;
	private ExpertModel model;
	private ViewHolder viewHolder;
	private AbsListView lv;
	/**
	 * These hold the last window reported by onScroll, so onScrollStateChanged, which receives no
	 * positions, can pass them to showImage.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * 首次进入的滑动事件
	 */
	private boolean isFirstEnter = true;

	/**
	 * 已加载的图片的索引，使用TreeSet避免重复加入
	 */
	private TreeSet<Integer> initImgIndexs;

	private Bitmap defultBmp, errorBitmap;

	public ExpertListAdapter(List<ExpertModel> models, AbsListView lv) {
		this.models = models;
		context = AhnwApplication.getContext();
		this.lv = lv;
		// The set is sorted ascending, so showImage walks the recorded indexes from low to high.
		initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs.compareTo(rhs);// 小的在前
			}
		});
		// The placeholder and error images are scaled once here and shared by every row.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(),
				150, 150);
		errorBitmap = ImageUtil.doodleBitmap(
				AhnwApplication.getErrorBitmap(), 150, 150);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expertlist, null);
			viewHolder = new ViewHolder();
			viewHolder.introductionTv = (TextView) convertView.findViewById(R.id.expert_item_introduction_tv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.expert_item_name_tv);
			viewHolder.thbIV = (ImageView) convertView.findViewById(R.id.expert_item_img);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);

		viewHolder.introductionTv.setText(model.introduction);
		viewHolder.nameTv.setText(model.name);
		// afterDownLoad and onDownLoadError search the list for this tag. When a recycled row is
		// rebound to another expert its tag changes, so a late download for the old URL finds no
		// view and cannot land in the wrong row.
		viewHolder.thbIV.setTag(model.imageUrl);
		//读取图片;
		Bitmap bitmap = ImageUtil.getBitmapFormCache( model.imageUrl, new ImgOption().setImg_H(150).setImg_W(150));
		// A cached bitmap that was already recycled cannot be drawn, so it is treated as a miss
		// and fetched again.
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
	//*******************************************************
	//只保留可见范围及其上下五条以内的图片
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		// Records each visible index. When the window reaches past the last item, the method
		// returns here and the eviction pass below is skipped for this call.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if( i > getCount()-1)
				return;
			initImgIndexs.add(i);
		}
		Iterator<Integer> it = initImgIndexs.iterator();
		while(it.hasNext()){
			int i = it.next();
			//把五个之外的除去
			if( i <= firstVisibleItem-LOAD_SPAC || i >= firstVisibleItem+visibleItemCount+LOAD_SPAC){
				it.remove();
				System.out.println("s删出了： "+i);
			}else{
				//在范围内的不予处理
				continue;
			}
			// The set is walked in ascending order, so once one index is past the end of the list,
			// every later one is too.
			if( i > getCount()-1)
				return;
			AhnwApplication.removeBitmapToMemoryCache(models.get(i).imageUrl);
		}
	}


	//*******************************************************
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		//首次出现可见项时处理一次
        if (isFirstEnter && visibleItemCount > 0) {
        	// Trimming otherwise waits for scrolling to stop, so the first onScroll that has
        	// visible rows runs it once. The flag keeps the many later onScroll calls from
        	// repeating it.
        	showImage(mFirstVisibleItem, mVisibleItemCount);
        	isFirstEnter = false;
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/**
		 * 如果停止滚动，开始加载部分图片
		 */
		if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			showImage(mFirstVisibleItem, mVisibleItemCount);
		}
	}
	
	/**
	 * 相当于destory时来回收该adapter下的所有bitmap,在activity的destroy 时调用无需再调用缓存的清除
	 * @param isRecycleDefultbmp  是否把默认图片也回收,true回收,false不回收
	 */
	public void recycleAllBitmap(boolean isRecycleDefultbmp){
		// Recycle the shared placeholders only when no row will be drawn again, since getView and
		// onDownLoadError keep setting them on rows.
		if(isRecycleDefultbmp){
			if(errorBitmap!=null)
				errorBitmap.recycle();
			if(defultBmp!=null)
				defultBmp.recycle();
		}
		for(ExpertModel model:models){
			AhnwApplication.removeBitmapToMemoryCache(model.imageUrl);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		ImageView  mImageView=(ImageView)lv.findViewWithTag(bitmapResponse.url);
		// A null lookup means no row shows this URL any more, and the downloaded image is simply
		// not placed.
		if(mImageView!=null&&bitmapResponse.bitmap!=null)
			mImageView.setImageBitmap(bitmapResponse.bitmap);
	}

	@Override
	public void onDownLoadError(BitmapResponse bitmapResponse) {
		ImageView  mImageView=(ImageView)lv.findViewWithTag(bitmapResponse.url);
		if(mImageView!=null)
			mImageView.setImageBitmap(errorBitmap);
	}
}
