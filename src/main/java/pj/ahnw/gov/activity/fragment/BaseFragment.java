/*
 * Base class for the app's screens: it owns an HTTP request handler whose replies come back to
 * this fragment, and it takes the host activity as its FragmentListener for navigation. Type
 * choices, search text and price search fields are passed down a chain through currentFM, so a
 * container fragment can forward them to the child it shows. It also builds two search dialogs
 * held in static fields, and nests an abstract fragment that registers itself with its host for
 * back-key handling.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.CustomDialog;
import pj.ahnw.gov.widget.TypeSelectListener;
import pj.ahnw.gov.widget.WaitDialog;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment implements RequestListener,
		TypeSelectListener {

	protected RequestHandler requestHandler = new RequestHandler();
	protected FragmentListener listener;
	protected Context context;
	/**
	 * Static, so all fragments share one reference; opening a search dialog replaces whatever
	 * reference was stored before.
	 */
	protected static CustomDialog searchDialog;
	protected static CustomDialog searchDialogForPriceInfo;
	protected Button searchBtn;
	protected EditText searchET;
	protected EditText market_area_et;
	protected EditText market_variety_et;
	protected TextView titleTv;

	/**
	 * When set, events that reach this fragment are forwarded to this child.
	 */
	protected BaseFragment currentFM;

	public BaseFragment() {
		// Wiring the handler to this object is what makes subclasses' onRequestSuccess and
		// onRequestError receive the replies.
		this.requestHandler.listener = this;
		context = AhnwApplication.getContext();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentListener, or the cast throws
		// ClassCastException.
		listener = (FragmentListener) activity;
	}

	public void showTypeView(BaseRightTypeController controller) {
		if (currentFM != null) {
			// Each fragment in the chain also passes the controller to its own listener, so one
			// nested level calls showTypeController once per level.
			currentFM.showTypeView(controller);
		}

		if (controller != null) {
			listener.showTypeController(controller);
		}

	}
	
	protected void showSearchDialog() {
		// Requires onAttach to have run and the host to be MainActivity, since listener is cast to
		// it.
		searchDialog = new CustomDialog((MainActivity) listener,
				R.style.dialog_load, R.layout.dialog_search);
		searchDialog.getWindow().setGravity(Gravity.TOP);
		searchDialog.show();
		titleTv = (TextView) searchDialog.findViewById(R.id.title_tv);
		titleTv.setTextAppearance(getActivity(), AhnwApplication.styleModel.title_text_style);
		searchBtn = (Button) searchDialog.findViewById(R.id.search_btn_dialog);
		searchET = (EditText) searchDialog.findViewById(R.id.search_et_dialog);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String content = searchET.getText().toString();
				// Blank or whitespace-only input keeps the dialog open and shows a toast;
				// otherwise the untrimmed text is passed on and the dialog closes.
				if (content.trim().equals("")) {
					Toast.makeText(AhnwApplication.getContext(), "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				} else {
					onSearchContentReturn(content);
					searchDialog.cancel();
				}
			}
		});
	}

	protected void showPriceInfoSearchDialog(final BaseFragment baseFragment) {
		searchDialogForPriceInfo = new CustomDialog((MainActivity) listener,
				R.style.dialog_load, R.layout.dialog_price_info_search);
		searchDialogForPriceInfo.getWindow().setGravity(Gravity.TOP);
		searchDialogForPriceInfo.show();
		searchBtn = (Button) searchDialogForPriceInfo
				.findViewById(R.id.search_btn_dialog);
		market_area_et = (EditText) searchDialogForPriceInfo
				.findViewById(R.id.market_area_et);
		market_variety_et = (EditText) searchDialogForPriceInfo
				.findViewById(R.id.market_variety_et);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields go to the fragment given as an argument, not to this one, with no
				// check for empty input.
				baseFragment.onSearchContentPriceInfoReturn(
						market_area_et.getText().toString(),
						market_variety_et.getText().toString());
				searchDialogForPriceInfo.cancel();

			}
		});
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Default error handling shows the raw errorMessage with no fallback text; subclasses
		// override this to add their own.
		WaitDialog.cancel();
		Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT)
				.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so no key counts as handled unless a subclass overrides
		// this.
		return false;
	}

	@Override
	public void onTypeSelected(TypeModel type) {

		if (currentFM != null) {
			currentFM.onTypeSelected(type);
		}

	}

	protected void onSearchContentReturn(String searhcContent) {
		if (currentFM != null) {
			currentFM.onSearchContentReturn(searhcContent);
		}
	}

	protected void onSearchContentPriceInfoReturn(String location, String style) {
		if (currentFM != null) {
			currentFM
					.onSearchContentPriceInfoReturn(location, style);
		}
	}

	/**
	 * 处理返回键
	 * 
	 */
	public abstract class BackHandledFragment extends Fragment {

		protected BackHandledInterface mBackHandledInterface;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The host activity must implement BackHandledInterface; otherwise creation fails with
			// ClassCastException.
			if (!(getActivity() instanceof BackHandledInterface)) {
				throw new ClassCastException(
						"Hosting Activity must implement BackHandledInterface");
			} else {
				this.mBackHandledInterface = (BackHandledInterface) getActivity();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Registers itself on every start, so the host holds the fragment that started most
			// recently.
			mBackHandledInterface.setSelectedFragment(this);
		}

		protected abstract boolean onBackPressed();
	}

	public interface BackHandledInterface {
		public void setSelectedFragment(BackHandledFragment backHandledFragment);
	}

}
