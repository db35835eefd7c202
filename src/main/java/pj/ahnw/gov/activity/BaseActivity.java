/*
 * Base activity that builds its own RequestHandler with itself as the listener, so subclasses send
 * requests and get replies through the two callbacks. Successes are ignored unless overridden;
 * errors close the wait dialog and show either the server's message or a generic network-failure
 * toast.
 */
package pj.ahnw.gov.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.widget.WaitDialog;

public class BaseActivity extends FragmentActivity implements RequestListener{
	protected RequestHandler requestHandler;
	protected Context context;
	protected Fragment currentFM;
	private AlertDialog add_addressdlg;
	private AlertDialog.Builder builder;
	private LinearLayout mConfirm;
	private LinearLayout mCancel;

	public BaseActivity() {
		requestHandler = new RequestHandler();
		requestHandler.listener = this;
		// The constructor runs before onCreate, so the application context is used here; it is set
		// only after AhnwApplication.onCreate has run.
		context = AhnwApplication.getContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {

	}

	/**
	 * Subclasses that override this keep the dialog cancel and the toast only if they call super.
	 */
	@Override
	public void onRequestError(ResponseOwn response) {
		WaitDialog.cancel();
		// "".equals(null) is false, so a null message reaches the null check, which short-circuits
		// before errorMessage.equals is called.
		if ("".equals(response.errorMessage) || response.errorMessage == null
				|| response.errorMessage.equals("")) {
			Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
