/*
 * Builds a toast view in code once per controller: a rounded, translucent black box holding a
 * percent line and a horizontal bar out of 100. show() updates both and shows the same toast
 * again.
 */
package pj.ahnw.gov.widget.video;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 播放界面调节音量时在屏幕中间短暂显示当前音量（百分比和进度条）。
 */
public class VolumnController {

	private Toast toast;
	private TextView percentText;
	private ProgressBar progressBar;

	public VolumnController(Activity activity) {
		// 12 dp serves as both the padding and the corner radius.
		int pad = DensityUtil.dip2px(activity, 12);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad);
		layout.setBackgroundDrawable(bg);
		percentText = new TextView(activity);
		percentText.setTextColor(0xFFFFFFFF);
		percentText.setTextSize(16);
		layout.addView(percentText);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		layout.addView(progressBar, new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 120),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		toast = new Toast(activity.getApplicationContext());
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

	/** 显示音量，percent为0～100。 */
	public void show(int percent) {
		percentText.setText("音量：" + percent + "%");
		// The percent goes straight in because max is 100, and ProgressBar keeps progress between
		// 0 and max.
		progressBar.setProgress(percent);
		toast.show();
	}
}
