/*
 * Shows news topics as rows with a title, an introduction and a thumbnail loaded by the Universal
 * Image Loader. The constructor sets up the shared ImageLoader singleton and the display options,
 * then getView hands each thumbnail URL to ImageLoader with a listener that fades an image in only
 * the first time its URL is shown. The ImgLoadListener callbacks are left empty because loading
 * does not go through them.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.ImgLoadListener;

public class TopicListFMAdapter extends BaseAdapter implements ImgLoadListener {

	private Context context;
	private NewsModel model;
	private List<NewsModel> newsModels;
	private ViewHolder holder = null;
	ImageLoaderConfiguration config;
	DisplayImageOptions options;
	DisplayImageOptions options1;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public TopicListFMAdapter(List<NewsModel> models) {
		super();
		newsModels = models;
		context = AhnwApplication.getContext();
		// memoryCacheExtraOptions(60, 60) caps the size of bitmaps decoded into the memory cache,
		// which suits small list thumbnails.
		config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(60, 60).build();
		// Sets up the process-wide ImageLoader singleton, which every later
		// ImageLoader.getInstance call shares.
		ImageLoader.getInstance().init(config);
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; a missing URL or a failed
		// load shows the no-picture image, and a loading image shows meanwhile.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_nopicture)
				.showImageOnFail(R.drawable.pic_nopicture)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// Same caching as options, but the loading image stays up for missing URLs and failed
		// loads, and the default bitmap config is used.
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	public int getCount() {
		// A null or empty list counts as zero rows.
		return newsModels == null || newsModels.size() <= 0 ? 0 : newsModels.size();
	}

	public Object getItem(int position) {
		// Position must be within range when the list is set; only a null list is guarded.
		return newsModels != null ? newsModels.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		if (converView == null) {
			holder = new ViewHolder();
			converView = LayoutInflater.from(context).inflate(R.layout.item_topic_list, null);
			holder = new ViewHolder();
			holder.item_title_tv = (TextView) converView.findViewById(R.id.item_title_tv);
			holder.item_content_tv = (TextView) converView.findViewById(R.id.item_content_tv);
			holder.item_icon_image = (ImageView) converView.findViewById(R.id.item_icon_image);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		model = newsModels.get(position);
		holder.item_title_tv.setText(model.title);
		holder.item_content_tv.setText(model.introduction);
		// ImageLoader binds the URL to this ImageView, so a reused row that gets a new URL drops
		// the old request's result.
		ImageLoader.getInstance().displayImage(model.iconImageUrl, holder.item_icon_image, options, animateFirstListener);
		return converView;
	}

	public void afterDownLoad(BitmapResponse bitmapResponse) {

	}

	public void onDownLoadError(BitmapResponse bitmapResponse) {

	}

	static class ViewHolder {
		TextView item_title_tv;
		TextView item_content_tv;
		ImageView item_icon_image;
	}

	public List<NewsModel> getCommunityModels() {
		return newsModels;
	}

	public void setCommunityModels(List<NewsModel> communityModels) {
		this.newsModels = communityModels;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by all adapters for the life of the process; the synchronized
		 * wrapper keeps it consistent across loader threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a URL's first completed load fades in over 500 ms; later loads of the same
				// URL show with no animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					imageView.setImageBitmap(loadedImage);
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
