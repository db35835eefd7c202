/*
 * Dialog that shows a layout chosen by the caller, applied when the dialog is created.
 */
package pj.ahnw.gov.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 提示对话框
 */
public class QuestionDialog extends Dialog {
	Context context;
	private int layouId;

	public QuestionDialog(Context context) {
		super(context);
		this.context = context;
	}

	public QuestionDialog(Context context, int layoutId) {
		super(context);
		this.context = context;
		this.layouId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the one-argument constructor, layouId stays 0.
		setContentView(layouId);
	}
}
