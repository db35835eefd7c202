package pj.ahnw.gov.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import pj.ahnw.gov.activity.MainActivity;

/**
 * @Description : 动态设置焦点图控件大小
 *
 */
public class RollChartUtil {

	/** 
	* @Description : 动态设置banner  
	* @param banner  焦点图控件
	* @param px  减的边距
	* @param context  当前上下文
	 */ 
	public static void setRollChartSize(ViewPager banner, int px,Context context){
		int ww = MainActivity.screenWidth;
		// A value of -1 means there is no margin to subtract.
		if (px != -1) ww -= px;
		// Height is three quarters of the width; 720 px wide gives 540 px high. These are
		// FrameLayout params, so the banner's parent must be a FrameLayout.
		FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(ww, ww * 3 / 4);
		banner.setLayoutParams(mParams);
	}
}
