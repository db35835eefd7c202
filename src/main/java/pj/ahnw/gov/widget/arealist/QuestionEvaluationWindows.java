/*
 * Shows a non-cancelable dialog with a rating bar and turns the user's rating into an integer
 * score. The constructor builds and shows the dialog at once. The rating listener stores the score
 * in eva and updates the label text. The submit button dismisses the dialog and then passes eva to
 * EvaluationSelectLisenter, while the close button dismisses without reporting anything.
 */
package pj.ahnw.gov.widget.arealist;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import pj.ahnw.gov.R;

/**
 * Function:问题评价窗口
 * 
 */
public class QuestionEvaluationWindows extends Activity {

	private Activity activity;
	private static Typeface typefacenormal = Typeface.create("微软雅黑", Typeface.NORMAL);
	private static Typeface typefacebold = Typeface.create("微软雅黑", Typeface.BOLD);
	private AlertDialog questiondlg;

	/**
	 * Score reported on submit: 1 to 5, or -1 when no positive rating was set.
	 */
	private int eva = -1;

	private EvaluationSelectLisenter lisenter;

	public interface EvaluationSelectLisenter {
		public void onEvaluationSelectEd(int evaluation);
	}

	/**
	 * Showing the dialog is the constructor's only work besides storing its arguments.
	 */
	public QuestionEvaluationWindows(Activity activity, EvaluationSelectLisenter lisenter) {
		this.activity = activity;
		this.lisenter = lisenter;
		QuestionEvaluation();
	}

	private void QuestionEvaluation() {
		// Closes and drops any earlier dialog before a new one is built.
		if (questiondlg != null) {
			if (questiondlg.isShowing()) {
				questiondlg.dismiss();
			}
			questiondlg = null;

		}
		LayoutInflater factory = LayoutInflater.from(activity);
		questiondlg = new AlertDialog.Builder(activity).setCancelable(false).create();
		final View contenvView = factory.inflate(R.layout.dialog_evaluation_question, null);
		questiondlg.setView(contenvView);
		questiondlg.show();

		// After show(), setContentView swaps in a fresh copy of the layout, so every lookup below
		// goes through window, not contenvView.
		final Window window = questiondlg.getWindow();
		questiondlg.setContentView(R.layout.dialog_evaluation_question);

		TextView title = (TextView) window.findViewById(R.id.AlertDialogTitle);
		title.setTypeface(QuestionEvaluationWindows.typefacenormal);
		title.setText("我的问题评价");

		// Label that shows the satisfaction text; it is final so the rating listener can update
		// it.
		final TextView add_province_txt = (TextView) window.findViewById(R.id.add_province_txt);
		add_province_txt.setTypeface(QuestionEvaluationWindows.typefacenormal);

		RatingBar ratingbar = (RatingBar) window.findViewById(R.id.ratingBar1);
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Each score covers a half-open range. For example, 3.5 is above 3 but not above
				// 4, so it gives 4, and 5.0 gives 5. A rating of 0 sets the label and resets
				// eva to -1.
				if (rating > 4) {
					eva = 5;
					add_province_txt.setText("满意度：非常满意");
				} else if (rating > 3) {
					eva = 4;
					add_province_txt.setText("满意度：很满意");
				} else if (rating > 2) {
					eva = 3;
					add_province_txt.setText("满意度：满意");
				} else if (rating > 1) {
					eva = 2;
					add_province_txt.setText("满意度：良好");
				} else if (rating > 0) {
					eva = 1;
					add_province_txt.setText("满意度：一般");
				} else {
					eva = -1;
					add_province_txt.setText("满意度：差");
				}
			}
		});

		Button add_address_close = (Button) window.findViewById(R.id.btn_close);
		LinearLayout add_address_ok = (LinearLayout) window.findViewById(R.id.submit_btn_layout);
		TextView ok_btn_txt = (TextView) window.findViewById(R.id.submit_btn_txt);
		ok_btn_txt.setTypeface(QuestionEvaluationWindows.typefacebold);

		// Submit dismisses first and then reports, so a dialog that was never rated reports -1.
		add_address_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questiondlg.dismiss();
				if (lisenter != null) {
					lisenter.onEvaluationSelectEd(eva);
				}
			}
		});

		// Close only dismisses; the listener is not called and the score is dropped.
		add_address_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questiondlg.dismiss();
			}
		});

	}

}
