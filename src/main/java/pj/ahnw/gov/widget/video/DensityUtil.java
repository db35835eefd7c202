/*
 * Static helpers that read the display metrics of the context's resources for the screen size in
 * pixels, passing dp conversion on to the app's util DensityUtil.
 */
package pj.ahnw.gov.widget.video;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 视频播放手势用到的屏幕尺寸与单位换算。
 */
public class DensityUtil {

	/** 屏幕宽度（像素）。 */
	public static int getWidthInPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度（像素）。 */
	public static int getHeightInPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** dp换算成像素，四舍五入。 */
	public static int dip2px(Context context, float dpValue) {
		return pj.ahnw.gov.util.DensityUtil.dip2px(context, dpValue);
	}
}
