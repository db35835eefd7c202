/*
 * Binds UserModel entries to rows that show a user name and a round avatar, and hides the row
 * whose name matches the logged-in user. Each avatar comes from the image cache when it holds a
 * live bitmap; otherwise the row shows a placeholder and a download starts. The download callbacks
 * find the row again through the URL tag set on the avatar view in lv. The scroll methods record
 * the visible window, and showImage evicts cached avatars of rows that have drifted well outside
 * it. The adapter does not register itself for scroll events, so its owner must pass them on.
 * recycleAllBitmap frees the placeholders and evicts every avatar.
 */
package pj.ahnw.gov.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.database.SwitchUserDBService;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.RoundImageView;

/**
 * @describe:编辑账户列表适配器
 */
public class EditSwitchUserListAdapter extends BaseAdapter implements ImgLoadListener {

	/**
	 * Held only for callers through getSelectedPostions and setSelectedPostions; the adapter never
	 * reads it, so it stays null until set.
	 */
	private List<Integer> selectedIndexs;
	public Context context;
	public List<UserModel> models;
	public UserModel model;
	protected RequestHandler requestHandler;
	/**
	 * Reassigned to the holder of the row being bound on each getView call, so it carries no state
	 * between calls.
	 */
	private ViewHolder viewHolder;
	private static SwitchUserDBService dbService = new SwitchUserDBService();
	private ListView lv;
	/**
	 * Both this and errorBitmap are scaled to 200x200 from the same application head picture;
	 * recycleAllBitmap recycles both.
	 */
	private Bitmap defultBmp;
	private Bitmap errorBitmap;

    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Indices of rows already seen on screen. The comparator gives ascending numeric order, so
     * showImage walks them from low to high, and adding an index twice keeps one copy.
     */
    private TreeSet<Integer> initImgIndexs;
    private static final int LOAD_SPAC = 5;
    /**
     * Lets onScroll run showImage only once, on the first callback that reports visible rows.
     */
    private boolean isFirstEnter = true;

	public EditSwitchUserListAdapter(List<UserModel> models, ListView lv) {
		this.context = AhnwApplication.getContext();
		this.models = models;
		this.lv = lv;

        initImgIndexs = new TreeSet<Integer >(new Comparator<Integer >() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs>rhs?1:(lhs<rhs?-1:0);
            }
        });
		defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getHeadPic(), 200, 200);
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getHeadPic(), 200, 200);
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 rows.
		if (models != null && models.size() > 0) {
			return models.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of an exception.
		if (models != null && models.size() > position) {
			return models.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row carries its holder in its tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_switchuseredit, null);
			viewHolder = new ViewHolder();
			viewHolder.usernameTV = (TextView) convertView.findViewById(R.id.switchuser_username_tv);
			viewHolder.iconimage = (RoundImageView) convertView.findViewById(R.id.switchuser_iconimage_iv);
			viewHolder.choiceimage = (ImageView) convertView.findViewById(R.id.item_choice_iv);
			viewHolder.switchlv=(LinearLayout) convertView.findViewById(R.id.switchuser_lv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		model = models.get(position);
		viewHolder.usernameTV.setText(model.userName);
		// The URL tag lets afterDownLoad and onDownLoadError find this view later. If the row is
		// reused for another user, the tag changes and a late bitmap finds no view.
		viewHolder.iconimage.setTag(model.iconimageurl);
		Bitmap bitmap = ImageUtil.getBitmapFormCache(model.iconimageurl,
				new ImgOption().setImg_W(200).setImg_H(200));
		if (bitmap != null && !bitmap.isRecycled()) {
			viewHolder.iconimage.setImageBitmap(bitmap);
		} else {
			// With no cached bitmap the view shows the default image; with no URL, no download
			// starts.
			viewHolder.iconimage.setImageBitmap(defultBmp);
			if(model.iconimageurl!=null){
			ImageUtil.downloadBitmapByOptions(model.iconimageurl, viewHolder.iconimage,
					new ImgOption().setImg_H(200).setImg_W(200), this);
			}
		}

        // Rows are reused, so the else branch must restore VISIBLE after a row was hidden for the
        // logged-in user.
        if (AhnwApplication.loginUser.userName.equals(model.userName)) {
            viewHolder.usernameTV.setVisibility(View.GONE);
            viewHolder.iconimage.setVisibility(View.GONE);
            viewHolder.choiceimage.setVisibility(View.GONE);
            viewHolder.switchlv.setVisibility(View.GONE);
		}else {
            viewHolder.usernameTV.setVisibility(View.VISIBLE);
            viewHolder.iconimage.setVisibility(View.VISIBLE);
            viewHolder.choiceimage.setVisibility(View.VISIBLE);
            viewHolder.switchlv.setVisibility(View.VISIBLE);
        }
		return convertView;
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

	static class ViewHolder {
		TextView usernameTV;
		RoundImageView iconimage;
		ImageView choiceimage;
		LinearLayout switchlv;
	}

    /**
     * Example with firstVisibleItem 10, visibleItemCount 4 and LOAD_SPAC 5: indices 10 to 13 are
     * recorded. Indices 6 to 18 are kept, and an index such as 3 or 20 is removed and its avatar
     * evicted.
     */
    private void showImage(int firstVisibleItem, int visibleItemCount) {


        for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
            // With 12 rows, indices 10 and 11 are added, then 12 returns early and the pruning
            // pass is skipped.
            if (i > getCount() -1){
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
            System.out.println("删除了： " + i);
            // An index left over from a longer list is dropped, and the method stops there without
            // checking the later indices.
            if (i > getCount() -1){
                return;
            }
            AhnwApplication.removeBitmapToMemoryCache(models.get(i).iconimageurl);
        }
    }

    /**
     * Takes the same arguments as AbsListView.OnScrollListener.onScroll. It records the window
     * that onScrollStateChanged will use.
     */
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
     * Eviction waits until scrolling stops and uses the window last recorded by onScroll.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            showImage(mFirstVisibleItem, mVisibleItemCount);
        }
    }

	/**
	 * Evicts the avatar of every model in the list, not only of the rows tracked in initImgIndexs.
	 */
	public void recycleAllBitmap() {
		if (errorBitmap != null)
			errorBitmap.recycle();
		if (defultBmp != null)
			defultBmp.recycle();

		for (UserModel model : models) {
			AhnwApplication.removeBitmapToMemoryCache(model.iconimageurl);
		}
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {
		// The bitmap is set only if a view still tagged with this URL is in lv and the response
		// carries a bitmap.
		ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
		if (null != mImageView && bitmapResponse.bitmap != null)
			mImageView.setImageBitmap(bitmapResponse.bitmap);
	}

	@Override
	public void onDownLoadError(BitmapResponse response) {
		// Shows errorBitmap on the view still tagged with the failed URL, if there is one.
		ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
		if (null != mImageView)
			mImageView.setImageBitmap(errorBitmap);
	}
}
