/*
 * Binds PackageModel items to a ListView as rows that show a name and an icon loaded by URL, with
 * a divider line hidden on the first row. Each bind tags the icon with its URL and checks the
 * bitmap cache. On a miss it shows the application's default bitmap and starts a download. The
 * download listener writes to the icon only while its tag still equals the downloaded URL. Both
 * scroll callbacks have empty bodies, so scroll events change nothing here.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.PackageModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;

public class PaymentProgramAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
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
	private PackageModel model;

	private ViewHolder holder;
	private List<PackageModel> packageModels;
	private Context context;
	private ListView lv;
	private TreeSet<Integer> initImgIndexs;
	
	

	/**
	 * The ListView and the ordered index set are stored but never read by getView; rows are built
	 * from packageModels and the application context.
	 */
	public PaymentProgramAdapter(List<PackageModel> models, ListView lv){
		this.packageModels = models;
		context = AhnwApplication.getContext();
		this.lv = lv;
		this.initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs>rhs?1:0;
			}
		});
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return packageModels!=null?packageModels.size():0;
	}

	@Override
	public Object getItem(int position) {
		return packageModels!=null?packageModels.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_paymentprogram, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView)convertView.findViewById(R.id.name_item_paymentprogram_tv);
			holder.paymentLV = (RelativeLayout) convertView.findViewById(R.id.paymentprogram_tv);
			holder.line = convertView.findViewById(R.id.line);
			holder.menu_more_app_iv = (ImageView)convertView.findViewById(R.id.menu_more_app_iv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The divider is set explicitly in both branches, since a view recycled from row 0 would
		// otherwise keep its line GONE on a later row.
		if(position == 0)
			holder.line.setVisibility(View.GONE);
		else
			holder.line.setVisibility(View.VISIBLE);
		model = packageModels.get(position);
		holder.nameTv.setText(model.name);
		
		// The tag is set before the cache lookup so the download listener can tell whether this
		// icon still belongs to the same URL when the result arrives.
		holder.menu_more_app_iv.setTag(model.imageurl);
		// The same ImgOption setting, matrix off, is passed to the cache lookup and to the
		// download below.
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.imageurl, new ImgOption().setIsMatrix(false));
		// A recycled cached bitmap is treated like a miss, because drawing a recycled Bitmap
		// throws.
		if(bitmap == null || bitmap.isRecycled()){
			holder.menu_more_app_iv.setImageBitmap(AhnwApplication.getDefaultBitmap());
			ImageUtil.downloadBitmapByOptions(model.imageurl, holder.menu_more_app_iv, new ImgOption().setIsMatrix(false), new ImgLoadListener() {
				@Override
				public void onDownLoadError(BitmapResponse response) {
					// On failure the application's error bitmap is shown only if the row was not
					// rebound to another URL during the download.
					if(response.view != null && response.url != null && response.url.equals(response.view.getTag())){
						((ImageView)response.view).setImageBitmap(AhnwApplication.getErrorBitmap());
					}
				}

				@Override
				public void afterDownLoad(BitmapResponse response) {
					// A response without a bitmap leaves the default placeholder showing.
					if(response.view != null && response.bitmap != null && response.url != null && response.url.equals(response.view.getTag())){
						((ImageView)response.view).setImageBitmap(response.bitmap);
					}
				}
			});
		}else{
			holder.menu_more_app_iv.setImageBitmap(bitmap);
		}
		return convertView;
	}

	

	/**
	 * Empty: scroll position is not tracked, so nothing is evicted from the image cache as rows
	 * scroll away.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public List<PackageModel> getPackageModels() {
		return packageModels;
	}

	/**
	 * Swapping the list does not refresh the view; callers need notifyDataSetChanged afterwards.
	 */
	public void setPackageModels(List<PackageModel> packageModels) {
		this.packageModels = packageModels;
	}

	static class ViewHolder{
		View line;
		TextView nameTv;
		RelativeLayout paymentLV;
		ImageView menu_more_app_iv;
	}
}
