/*
 * Lists the stored switch accounts so the user can delete them. initView loads every model from
 * SwitchUserDBService and hands the list to EditSwitchUserListAdapter. The adapter hides the
 * logged-in user's row and, after a confirmation dialog, deletes a tapped user from the database
 * and from that same list. Avatars come from the image cache or are downloaded with the adapter as
 * load listener, and results find their row by the URL tag that getView sets. The back and
 * complete buttons both just return to the previous screen.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.HashMap;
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

public class EditSwitchUserFM extends BaseFragment implements View.OnClickListener{
	private View contentView;
	private TextView title_tv;
	private ListView listV;
	private EditSwitchUserListAdapter adapter;
	private Button backBtn;
	private UserModel models;
	private Button completeBtn;
	/**
	 * Static, yet replaced with a fresh instance on each initView.
	 */
	private static SwitchUserDBService dbService = null;
	private BaseFragment.BackHandledFragment mBackHandedFragment;
	private List<UserModel> currentModels = null;
	private List<HashMap<String, Object>> list = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused when the fragment's view is rebuilt; it must leave its old
		// parent first, because Android refuses to add a view that already has one.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			return contentView;
		} else {
			contentView = inflater
					.inflate(R.layout.fm_switchuseredit,
							null);
			initView(contentView);
			return contentView;
		}
	}
	
	private void initView(View contentView) {
		title_tv=(TextView) contentView.findViewById(R.id.title_tv);
		title_tv.setTextAppearance(getActivity(), AhnwApplication.styleModel.title_text_style);
		backBtn=(Button) contentView.findViewById(R.id.back_btn);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		completeBtn = (Button) contentView.findViewById(R.id.complete_btn);
		completeBtn.setBackgroundResource(AhnwApplication.styleModel.background);
		completeBtn.setOnClickListener(this);
		listV = (ListView) contentView.findViewById(R.id.account_listview);
		listV.setSelector(R.color.transparent);
		dbService = new SwitchUserDBService();
		
		currentModels = dbService.getAllSwitchUserModels();
		// When the service returns null no adapter is set, and the list stays empty.
		if (null != currentModels) {
			adapter=new EditSwitchUserListAdapter(currentModels, listV);
			listV.setAdapter(adapter);
			listV.setCacheColorHint(0);
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.complete_btn:
			listener.back();
			break;
		default:
			break;
		}
	}
	
	public class EditSwitchUserListAdapter extends BaseAdapter implements ImgLoadListener{
		public List<UserModel> models;
		public Context context = AhnwApplication.getContext();
		public UserModel model;
		private ViewHolder viewHolder;
		/**
		 * Separate from the fragment's static service; each confirmed delete creates a new one
		 * here.
		 */
		private SwitchUserDBService dbService = null;
		/**
		 * Lets onScroll call showImage just once, on the first pass with visible rows; after that,
		 * only a scroll coming to rest triggers it.
		 */
		private boolean isFirstEnter = true;
		private Bitmap defultBmp, errorBitmap;
		private ListView lv;
		protected RequestHandler requestHandler;
		/** 被选中的位置集合 */
		private List<Integer> selectedIndexs;
		/** 已下载bitmap的元素位置集合，由小到大排列好 */
		private TreeSet<Integer> initImgIndexs;
		/** 能看到的第一个item */
		private int mFirstVisibleItem;
		/** 能看到item的总个数 */
		private int mVisibleItemCount;
		/** 显示项两侧保留图片的范围 */
		private static final int LOAD_SPAC = 5;
		public EditSwitchUserListAdapter(List<UserModel> models,ListView lv){
			this.models=models;
			this.lv=lv;
			// Orders positions in ascending numeric order, which showImage relies on when it walks
			// and prunes the set.
			initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return lhs > rhs ? 1 : (lhs < rhs ? -1 : 0);
				}
			});
			// The placeholder and the error image are built the same way from the head picture at
			// 200 by 200, so a failed download looks like one not yet loaded.
			defultBmp = ImageUtil.doodleBitmap(AhnwApplication.getHeadPic(), 200, 200);
			errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getHeadPic(), 200, 200);
		}
		@Override
		public int getCount() {
			// A null or empty list gives a count of 0.
			return models != null && models.size() > 0 ? models.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// A position past the end returns null instead of throwing.
			return models != null && models.size() > position ? models.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_switchuseredit,null);
				// viewHolder is a field, so it points at whichever row was bound last; the delete
				// listener below uses the captured position, not the holder.
				viewHolder = new ViewHolder();
				viewHolder.usernameTV=(TextView) convertView.findViewById(R.id.switchuser_username_tv);
				viewHolder.iconimage = (RoundImageView) convertView.findViewById(R.id.switchuser_iconimage_iv);
				viewHolder.choiceimage = (ImageView) convertView.findViewById(R.id.item_choice_iv);
				viewHolder.switchlv = (LinearLayout) convertView.findViewById(R.id.switchuser_lv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			model = models.get(position);
			viewHolder.usernameTV.setText(model.userName);
			// This tag is how afterDownLoad and onDownLoadError find the row later; a row rebound
			// to another URL no longer matches an older download.
			viewHolder.iconimage.setTag(model.iconimageurl);
			Bitmap bitmap = ImageUtil
					.getBitmapFormCache(
							model.iconimageurl,
							new ImgOption().setImg_W(200).setImg_H(
									200));
			if (bitmap != null && !bitmap.isRecycled()) {// 如果缓存过就直接从缓存拿
				viewHolder.iconimage.setImageBitmap(bitmap);
			} else {
				// The placeholder stays on screen while a download runs, and for good when the URL
				// is null.
				viewHolder.iconimage.setImageBitmap(defultBmp);
				if (model.iconimageurl != null) {// 未缓存则下载
					ImageUtil.downloadBitmapByOptions(
							model.iconimageurl, viewHolder.iconimage,
							new ImgOption().setImg_H(200)
									.setImg_W(200), this);
				}
			}
			
				// Requires AhnwApplication.loginUser to be set; the current user's own row is
				// hidden entirely so it cannot be deleted here.
				if (AhnwApplication.loginUser.userName.equals(model.userName)) {
					viewHolder.usernameTV.setVisibility(View.GONE);
					viewHolder.iconimage.setVisibility(View.GONE);
					viewHolder.choiceimage.setVisibility(View.GONE);
					viewHolder.switchlv.setVisibility(View.GONE);
				}else {
					// A recycled view may have been hidden for the current user, so every other
					// row makes its views visible again.
					viewHolder.usernameTV.setVisibility(View.VISIBLE);
					viewHolder.iconimage.setVisibility(View.VISIBLE);
					viewHolder.choiceimage.setVisibility(View.VISIBLE);
					viewHolder.switchlv.setVisibility(View.VISIBLE);
				}
				viewHolder.choiceimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getActivity()).setTitle("提示")
								.setMessage("亲，是否要删除？")
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										dbService = new SwitchUserDBService();
										// Deletes by user name and then removes the element at
										// that position from models. This is the fragment's
										// currentModels list too, so both lose it. Deleting
										// position 1 of [a, b, c] leaves [a, c], and the notify
										// below rebinds c at position 1.
										dbService.deleteSwitchUserModel(models.get(position).userName);
										models.remove(models.get(position));
										adapter.setModels(models);
										// Clears the selection, since positions after the deleted
										// row have shifted.
										adapter.setSelectedPostions(null);
										adapter.notifyDataSetChanged();
									}
								}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}
				});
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
		/**
		 * Adds each visible position to initImgIndexs, stopping at the end of the list. It then
		 * walks the set in ascending order and evicts the cached avatar of every position outside
		 * the window. With first 10 and count 6, the test keeps positions 6 to 20 and evicts the
		 * rest.
		 */
		private void showImage(int firstVisibleItem, int visibleItemCount) {
			// 显示的item从first开始，到first + visibleCount结束
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				if (i > getCount() - 1)// 如果越界了就return
					return;
				initImgIndexs.add(i);
			}
			Iterator<Integer> iterator = initImgIndexs.iterator();
			while (iterator.hasNext()) {// 从小到大遍历已下载的bitmap的元素位置集合
				int i = iterator.next();
				if (i > firstVisibleItem - LOAD_SPAC
						&& i < firstVisibleItem + visibleItemCount + LOAD_SPAC) {
					continue;// 如果这个位置在显示项的两侧，则不删除
				}
				iterator.remove();// 不是显示项的两侧，则删除
				System.out.println("删除了： " + i);
				// Positions are visited in ascending order, so one past the end means all that
				// follow are too; it has already been removed from the set before the return.
				if (i > getCount() - 1)// 如果越界了就return
					return;
				AhnwApplication.removeBitmapToMemoryCache(models.get(i).iconimageurl);
			}
		}
		/**
		 * Only records the visible window, except on the first pass that has rows, which also
		 * prunes images.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			if (isFirstEnter && visibleItemCount > 0) {// 首次进入展示图片
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 不是滑动状态的时候加载圖片
				showImage(mFirstVisibleItem, mVisibleItemCount);
			}
		}
		/**
		 * Recycles both placeholders, so no row may be bound after this call; it also drops every
		 * listed user's avatar from the memory cache.
		 */
		public void recycleAllBitmap() {
			if (errorBitmap != null)// 清理错误图片
				errorBitmap.recycle();
			if (defultBmp != null)// 清理默认图片
				defultBmp.recycle();
			for (UserModel model : models) {
				AhnwApplication.removeBitmapToMemoryCache(model.iconimageurl);
			}
		}

		@Override
		public void afterDownLoad(BitmapResponse bitmapResponse) {
			// Searches the whole list view for the URL tag; if no row carries it any more, the
			// bitmap is not shown.
			ImageView mImageView = (ImageView) lv.findViewWithTag(bitmapResponse.url);
			if (mImageView != null && bitmapResponse.bitmap != null)
				mImageView.setImageBitmap(bitmapResponse.bitmap);
		}

		@Override
		public void onDownLoadError(BitmapResponse response) {
			ImageView mImageView = (ImageView) lv.findViewWithTag(response.url);
			if (mImageView != null)
				mImageView.setImageBitmap(errorBitmap);
		}
		
		class ViewHolder {
			TextView usernameTV;
			RoundImageView iconimage;
			ImageView choiceimage;
			LinearLayout switchlv;
		}
	}

}
