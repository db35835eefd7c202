/*
 * Shows a dialog with no title bar and a layout chosen by the caller. When that layout has the
 * loading content TextView, the given message is put in it.
 */
package pj.ahnw.gov.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import pj.ahnw.gov.R;

/**
 * Description: 自定义对话框
 */
public class CustomDialog extends Dialog {

	Context context;
	private int layouId;
	private TextView contentTV;
	private String message;

	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		this.context = context;
		this.layouId = layoutId;
	}
	
	public CustomDialog(Context context, int theme, int layoutId,String message) {
		super(context, theme);
		this.context = context;
		this.layouId = layoutId;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layouId);
		contentTV = (TextView) findViewById(R.id.content_tv_include_loading);
		// Layouts without that TextView are accepted, and a null or blank message keeps the
		// layout's own text.
		if(contentTV != null){
			if(message!=null && !message.trim().equals("")){
				contentTV.setText(message);
			}
		}
	}

}
