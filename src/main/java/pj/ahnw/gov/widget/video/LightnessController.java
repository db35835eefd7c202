/*
 * Reads and sets the brightness of one activity's window on a 0 to 255 scale, mapped onto the
 * window's 0 to 1 screenBrightness.
 */
package pj.ahnw.gov.widget.video;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 播放界面的亮度调节：只改当前窗口的亮度（0～255），不改系统设置。
 */
public class LightnessController {

	/** 当前窗口的亮度；窗口未设亮度时取系统亮度。 */
	public static int getLightness(Activity activity) {
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		if (brightness >= 0) {
			// A window value of 0.5 gives 128; a negative value means the window follows the
			// system, so the system setting is read, with 128 if it is absent.
			return Math.round(brightness * 255);
		}
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	/** 设定当前窗口的亮度，超出范围的取边界（最低1，免得黑屏）。 */
	public static void setLightness(Activity activity, int lightness) {
		int value = Math.max(1, Math.min(lightness, 255));
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = value / 255f;
		activity.getWindow().setAttributes(params);
	}
}
