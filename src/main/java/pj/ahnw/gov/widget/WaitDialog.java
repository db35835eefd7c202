/*
 * Keeps one ProgressDialog in static fields, tied to the context that made it. show reuses it for
 * the same context and makes a new one for another context; cancel dismisses it and clears both
 * fields.
 */
package pj.ahnw.gov.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待框:再次 show 时换掉文字(或换到新的页面),cancel 关闭
 */
public class WaitDialog {

	private static ProgressDialog dialog;
	private static Context owner;

	public static void show(Activity activity) {
		show(activity, "正在加载...");
	}

	public static void show(Context context, String message) {
		// A finishing activity gets no dialog, since it can no longer show a window.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		// A dialog from another context is closed first, so the new one belongs to the current
		// page.
		if (dialog != null && owner != context) {
			cancel();
		}
		if (dialog == null) {
			owner = context;
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void cancel() {
		if (dialog != null) {
			// Errors from dismiss are ignored so the fields are still cleared.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
			owner = null;
		}
	}
}
