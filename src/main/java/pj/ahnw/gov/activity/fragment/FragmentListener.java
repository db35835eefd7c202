package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;

import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.widget.BaseRightTypeController;

/**
 * Callbacks through which a fragment asks its host for navigation and for changes to shared UI
 * such as the bottom navigation and the right-hand type view.
 */
public interface FragmentListener {
	/**
	 * Back.
	 */
	public void back();

	/**
	 * Skip fragment.
	 *
	 * @param fragment the fragment
	 * @param bundle the bundle
	 */
	public void skipFragment(BaseFragment fragment, Bundle bundle);

	/**
	 * Skip fragment and kill current fm.
	 *
	 * @param effectFragment the effect fragment
	 * @param bundle the bundle
	 */
	public void skipFragmentAndKillCurrentFM(BaseFragment effectFragment,
			Bundle bundle);

	/**
	 * Send to wx.
	 *
	 * @param model the model
	 * @param isWXFriend the is wxfriend
	 */
	public void sendToWX(NewsModel model, boolean isWXFriend);

	/**
	 * Changes a style
	 *
	 */
	public void changeBottomNav();

	/**
	 * Show type controller.
	 *
	 * @param control the control
	 */
	public void showTypeController(BaseRightTypeController control);

	// 隐藏底部导航
	public void hidButtomNav();

	public void changeRightViewState();

	/**
	 * changeFragment
	 * @param toFragment
	 */
	public void changeFragment(BaseFragment toFragment,Bundle bundle);

	/**
	 * resId is a resource id for the background.
	 */
	public void changeBg(int resId);
}
