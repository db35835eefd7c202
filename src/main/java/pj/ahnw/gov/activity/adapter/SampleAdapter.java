/*
 * Feeds a staggered grid of pictures, each cell showing an image and its location text. Cells are
 * kept in a map keyed by position instead of using the grid's convertView, so each position keeps
 * its own view once built. Bitmaps come from the shared memory cache; on a miss a download starts,
 * and afterDownLoad finds the image view in the grid by its url tag to show the result. showImage,
 * given the visible range, evicts cached bitmaps of items more than LOAD_SPAC away from it, and
 * recycleAllBitmap evicts every item's bitmap on a background thread.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.PictureModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.StaggeredGridView;

public class SampleAdapter extends BaseAdapter implements ImgLoadListener {

	/**
	 * These three fields are shared by all cells: pictureIV and tv point at the views of the cell
	 * bound last, and options is passed to every cache lookup and download.
	 */
	ImageView pictureIV;
	TextView tv;
	ImgOption options;

	private List<PictureModel> picModels;
	private Context context;
	private int columnWidth;
	private ImageView iv;

	/**
	 * Indexes recorded by showImage; the comparator gives plain ascending order, so showImage
	 * walks them from the lowest index up.
	 */
	private TreeSet<Integer> initImgIndexs;
	private static final String TAG = "SampleAdapter";
	/**
	 * Number of items kept on each side of the visible range before their bitmaps are evicted.
	 */
	public static final int LOAD_SPAC = 2;
	private StaggeredGridView gv;
	private int h = 0;

	/**
	 * One built cell per position; the map is only added to here, so a position's first cell is
	 * reused for the life of the adapter.
	 */
	Map<Integer, View> views = new HashMap<Integer, View>();

	public SampleAdapter(Context context, List<PictureModel> models,
			int columnWidth, StaggeredGridView gv) {
		super();
		this.gv = gv;
		this.context = context;
		this.picModels = models;
		this.columnWidth = columnWidth;
		options = new ImgOption();
		options.isReTurnDefault = false;
		options.isMatrix = false;

		initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs.intValue() > rhs.intValue() ? 1
						: (lhs.intValue() < rhs.intValue() ? -1 : 0);
			}
		});
	}

	@Override
	public int getCount() {
		// picModels must be non-null; unlike the other adapters there is no null guard here.
		return picModels.size();
	}

	@Override
	public Object getItem(int position) {

		return picModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private PictureModel model;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The map decides reuse; the convertView argument is ignored.
		View convertView1 = views.get(position);
		model = (PictureModel) getItem(position);
		if (convertView1 == null) {

			convertView1 = LayoutInflater.from(context).inflate(
					R.layout.item_photowall, parent, false);
			pictureIV = (ImageView) convertView1.findViewById(R.id.img_item_phoewall);
			tv = (TextView) convertView1.findViewById(R.id.tv_item_phoewall);

			tv.setText(model.location);
			// Tagging the image view with its url lets setBitmapToIv find it later with
			// findViewWithTag.
			pictureIV.setTag(this.model.iconImageUrl);

			// The cell is 30 pixels taller than the icon to leave room for the text; a 300 by 400
			// icon gives a 300 by 430 cell.
			convertView1.setLayoutParams(new AbsListView.LayoutParams(
					this.model.iconWidth, this.model.iconHeight + 30));

			Bitmap bitmap = ImageUtil.getBitmapFormCache(
					this.model.iconImageUrl, this.options);

			if (bitmap == null || bitmap.isRecycled()) {
				ImageUtil.downloadBitmapByOptions(this.model.iconImageUrl,
						pictureIV, options, SampleAdapter.this);
			} else {

				pictureIV.setImageBitmap(bitmap);
				pictureIV.postInvalidate();

			}
			views.put(position, convertView1);
		} else {
			pictureIV = (ImageView) convertView1.findViewById(R.id.img_item_phoewall);
			// The tag, text and size are set again on every bind, so they follow the current model
			// even if the list was replaced with setModels.
			pictureIV.setTag(this.model.iconImageUrl);
			tv = (TextView) convertView1.findViewById(R.id.tv_item_phoewall);
			tv.setText(model.location);
			convertView1.setLayoutParams(new AbsListView.LayoutParams(
					this.model.iconWidth, this.model.iconHeight + 30));

			Bitmap bitmap = ImageUtil.getBitmapFormCache(
					this.model.iconImageUrl, this.options);

			// A recycled bitmap cannot be drawn, so the space placeholder replaces it before a
			// fresh download starts.
			if (bitmap == null || bitmap.isRecycled()) {

				System.out.println("图片已经被回收了，图片置为空");
				pictureIV.setImageResource(R.drawable.space);

				ImageUtil.downloadBitmapByOptions(this.model.iconImageUrl,
						pictureIV, options, SampleAdapter.this);
			} else {
				System.out.println("设置了正常的图片");
				pictureIV.setImageBitmap(bitmap);

			}

		}

		return convertView1;
	}

	private void setBitmapToIv(String tag, Bitmap bitmap) {
		iv = null;

		// Only a view attached to the grid and still tagged with this url is found; otherwise the
		// bitmap is not shown anywhere.
		iv = (ImageView) gv.findViewWithTag(tag);
		if (iv != null) {
			System.out.println("设置图片了");
			iv.setImageBitmap(bitmap);
		}

	}

	private ImageView getImageView(final PictureModel model) {
		System.out.println(columnWidth);
		ImageView imageView = new ImageView(context);
		if (this.h == 0) {
			this.h = model.iconHeight;
		} else {
			this.h += 20;
		}

		imageView.setLayoutParams(new LinearLayout.LayoutParams(model.iconWidth,
				model.iconHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	public void setModels(List<PictureModel> models) {
		this.picModels = models;

	}

	/**
	 * Records the visible item indexes and evicts cached bitmaps of items
	 * that moved out of the visible range (with a margin of LOAD_SPAC).
	 */
	public void showImage(int firstVisibleItem, int visibleItemCount) {

		// Reaching an index past the last item returns from the method, so the eviction pass below
		// does not run in that call.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (i > getCount() - 1) {
				return;
			}
			initImgIndexs.add(i);
		}
		Iterator<Integer> iterator = initImgIndexs.iterator();
		while (iterator.hasNext()) {
			int count = iterator.next();
			// The kept window is open at both ends: with firstVisibleItem 10, visibleItemCount 5
			// and LOAD_SPAC 2, indexes 9 through 16 stay, while 8 and below or 17 and above are
			// removed and their bitmaps evicted.
			if ((count > (firstVisibleItem - LOAD_SPAC))
					&& (count < (firstVisibleItem + visibleItemCount + LOAD_SPAC)))
				continue;
			iterator.remove();
			System.out.println("s删出了： " + count);

			// An index past the current list ends the pass, leaving that index's and any later
			// index's bitmaps in the cache.
			if (count > getCount() - 1) {
				return;
			}
			AhnwApplication.removeBitmapToMemoryCache(picModels.get(count).iconImageUrl);

		}
	
	}
	
	public void recycleAllBitmap() {
		if (picModels != null) {
			// Eviction runs off the calling thread, over the picModels list as it stands when the
			// thread runs.
			new Thread() {
				@Override
				public void run() {
					for (PictureModel picModel : picModels) {
						AhnwApplication.removeBitmapToMemoryCache(picModel.iconImageUrl);
					}
				}
			}.start();
		}

	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// Both the response and its bitmap must be present before the grid is searched for the
		// view.
		if (bitmapResponse != null && bitmapResponse.bitmap != null) {
			setBitmapToIv(bitmapResponse.url, bitmapResponse.bitmap);
		}
	}

	@Override
	public void onDownLoadError(BitmapResponse t) {

	}

}
