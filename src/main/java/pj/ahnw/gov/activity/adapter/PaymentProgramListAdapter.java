/*
 * Binds NewsModel items to a ListView as rows with a title, formatted time, introduction, VIP
 * marker, optional date badge and a 200×200 icon. Icons are tagged with their URL and looked up in
 * the cache. On a miss the row shows a scaled placeholder and starts a download with the adapter
 * as listener; afterDownLoad then finds the row again in the ListView by tag. As a scroll
 * listener, the adapter tracks the visible range. On the first onScroll call with visible rows,
 * and whenever scrolling becomes idle, showImage records the visible indices and evicts cached
 * icons for recorded rows that are more than LOAD_SPAC rows outside that range.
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
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.StringUtil;

public class PaymentProgramListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ImgLoadListener{
	/**
	 * ImageView的第一个可见项
	 */
	private int mFirstVisibleItem;

	/**
	 * ImageView的可见项
	 */
	private int mVisibleItemCount;

	/**
	 * 记录是否刚打开程序，用于解决进入程序不滚动屏幕，不会下载图片的问题。
	 */
	private boolean isFirstEnter = true;


	/**
	 * 预加载数量
	 */
	private static final int LOAD_SPAC = 5;
	private NewsModel model;

	private ViewHolder holder;
	public List<NewsModel> getNewsModels() {
		return newsModels;
	}

	/**
	 * Replacing the list does not refresh the view or clear initImgIndexs, so indices recorded for
	 * the old list are still checked against the new one.
	 */
	public void setNewsModels(List<NewsModel> newsModels) {
		this.newsModels = newsModels;
	}

	private List<NewsModel> newsModels;
	private Context context;
	/**
	 * A value of 1 gives every row the date background; any other value hides the date view in
	 * every row.
	 */
	private int tag;
	private ListView lv;
	private TreeSet<Integer> initImgIndexs;
	
	private Bitmap defultBmp;
	private Bitmap errorBitmap;

	public PaymentProgramListAdapter(List<NewsModel> models,int tag, ListView lv){
		this.newsModels = models;
		context = AhnwApplication.getContext();
		this.tag = tag;
		this.lv = lv;
		// The comparator gives a full ascending order, so the set iterates indices from low to
		// high and adding an index twice keeps one entry.
		this.initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs>rhs?1:(lhs<rhs?-1:0);
			}
		});
		// A 200×200 placeholder and error bitmap are built once here, matching the size requested
		// for every icon.
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 200, 200);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 200, 200);
	}

	@Override
	public int getCount() {
		return newsModels!=null?newsModels.size():0;
	}

	@Override
	public Object getItem(int position) {
		return newsModels!=null?newsModels.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_paymentprogram_detail_list, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.item_title_tv);
			holder.time=(TextView)convertView.findViewById(R.id.item_time_tv);
			holder.content=(TextView)convertView.findViewById(R.id.item_content_tv);
			holder.vipIV = (ImageView)convertView.findViewById(R.id.item_vip_iv);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.paymentImg = (ImageView)convertView.findViewById(R.id.payment_img);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if(1 == tag){
			holder.date.setBackgroundResource(R.drawable.date);
		}else{
			holder.date.setVisibility(View.GONE);
		}
		model = newsModels.get(position);
		holder.title.setText(model.title);
		holder.time.setText(StringUtil.timeFormatChange4(model.time));
		holder.content.setText(model.introduction);
		// INVISIBLE rather than GONE keeps the marker's space in the layout, so non-VIP rows line
		// up with VIP rows.
		if (1 == model.isVip) {
			holder.vipIV.setVisibility(View.VISIBLE);
		} else {
			holder.vipIV.setVisibility(View.INVISIBLE);
		}
		// The tag is what afterDownLoad searches for, so it must be the same URL string that is
		// passed to the download.
		holder.paymentImg.setTag(model.iconImageUrl);
		// Width and height 200 are requested for both the cache lookup and the download below, and
		// a recycled cached bitmap is treated as a miss.
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconImageUrl, new ImgOption().setImg_W(200).setImg_H(200));
		if(bitmap == null || bitmap.isRecycled()){
			holder.paymentImg.setImageBitmap(defultBmp);
			// The adapter is passed as the listener, so the result does not carry this holder;
			// afterDownLoad locates the row by tag.
			ImageUtil.downloadBitmapByOptions(model.iconImageUrl, holder.paymentImg, new ImgOption().setImg_H(200).setImg_W(200),this);
		}else{
			holder.paymentImg.setImageBitmap(bitmap);
		}
		return convertView;
	}

	/**
	 * 记录可见项，并从内存缓存中移除远离可见范围的图片
	 * @param mFirstVisibleItem 第一个可见项
	 * @param mVisibleItemCount 可见项数量
	 */
	private void showImage(int mFirstVisibleItem,int mVisibleItemCount)
	{
		// Indices are added for visible rows until the list's end; the return leaves the whole
		// method. For example, with 10 rows, first 8 and 4 visible, 8 and 9 are added, then i=10
		// returns before any eviction runs.
		for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount; i++) {
			if(i > getCount() - 1)
				return;
			initImgIndexs.add(i);
		}
		Iterator<Integer> it =  initImgIndexs.iterator();
		while (it.hasNext()) {
			int temp = it.next();
			// Rows strictly between first−5 and first+visible+5 are kept. For example, with first
			// 20 and 6 visible, 16 to 30 stay, while 15 and below and 31 and above are evicted.
			if(temp > mFirstVisibleItem - LOAD_SPAC && temp < mFirstVisibleItem + mVisibleItemCount + LOAD_SPAC)
				continue;
			// The index leaves the set before its URL is evicted, so each recorded row is evicted
			// only once until it becomes visible again.
			it.remove();
			System.out.println("删出了： " + temp);
			// An index beyond a list that has since shrunk ends the pass, so later entries wait
			// for the next idle scroll.
			if(temp > getCount() - 1)
				return;
			AhnwApplication.removeBitmapToMemoryCache(newsModels.get(temp).iconImageUrl);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The range is stored on every call so onScrollStateChanged can use the latest values when
		// scrolling stops.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// The flag makes this a one-time pass; without it nothing is recorded until the user
		// scrolls and lets the list come to rest.
		if(isFirstEnter && visibleItemCount > 0){
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Eviction runs only at rest, not during touch scrolling or a fling.
		if(scrollState == SCROLL_STATE_IDLE){
			showImage(mFirstVisibleItem, mVisibleItemCount);
		}
	}
	
	static class ViewHolder{
		TextView content;
		TextView time;
		TextView title;
		ImageView vipIV;
		TextView date;
		ImageView paymentImg;
	}
	
	/**
	 * The scaled placeholder and error bitmaps cannot be drawn after this, and newsModels must be
	 * non-null because the loop iterates it directly.
	 */
	public void recycleAllBitmap(){
		if(errorBitmap != null)
			errorBitmap.recycle();
		if(defultBmp != null)
			defultBmp.recycle();
		for(NewsModel model : newsModels){
			AhnwApplication.removeBitmapToMemoryCache(model.iconImageUrl);
		}
	}
	
		@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// Returns null when the row has scrolled away or now holds another URL, in which case the
		// downloaded bitmap is not applied.
		ImageView mImageView = (ImageView)lv.findViewWithTag(bitmapResponse.url);
		if(mImageView != null && bitmapResponse.bitmap != null){
			mImageView.setImageBitmap(bitmapResponse.bitmap);
		}
	}

	/**
	 * Empty, so a failed download leaves the 200×200 placeholder showing.
	 */
	@Override
	public void onDownLoadError(BitmapResponse bitmapResponse) {
	}
	
}
