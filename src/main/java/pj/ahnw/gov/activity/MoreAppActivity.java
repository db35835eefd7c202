/*
 * Lists other apps in a three-column grid, built from the results of one web-service request made
 * in onCreate. The RequestHandler reports back through this activity's RequestListener methods.
 * onRequestSuccess turns each result map into an AppInfoModel, pads the list to a multiple of
 * three and installs the adapter and click handler. Tapping a real entry opens its download
 * address with ACTION_VIEW. Both the back key and the back button finish with a slide-right
 * animation, and onDestroy asks the adapter to recycle its bitmaps.
 */
package pj.ahnw.gov.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.MoreAppAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.http.RequestListener;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.AppInfoModel;

public class MoreAppActivity extends Activity implements RequestListener {
	private GridView appsLV;
	private Context context;
	private List<AppInfoModel> models;
	private AppInfoModel model;
	private TextView titileTV;
	private Button back_btn;
	protected RequestHandler requestHandler;
	private MoreAppAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_app);
		// The listener must be set before the request goes out, so that the response can reach
		// onRequestSuccess or onRequestError.
		requestHandler = new RequestHandler();
		requestHandler.listener = this;
		context = this;
		initView();
		Map<String, String> params = HttpUtil.combParams("getMoreApp", null);
		requestHandler.sendHttpRequestWithParam("http://www.service-host.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getMoreApp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Finishes with the same slide animation as the back button; the event is still passed on
		// to the default handling afterwards.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_right_exit);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		appsLV = (GridView) findViewById(R.id.lv_more_app_activity);
		appsLV.setSelector(R.color.transparent);
		titileTV = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MoreAppActivity.this.finish();
				overridePendingTransition(R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit);
			}
		});
		
		titileTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);	
		back_btn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Expects the response data to hold a "results" list with one map per app; a missing or
		// empty list returns early and leaves the grid without an adapter.
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
				.get("results");
		if (results == null || results.size() == 0) {
			return;
		}
		models = new ArrayList<AppInfoModel>();
		for (Map<String, Object> data : results) {
			models.add(AppInfoModel.initWithMap(data));
		}
		if (models.size() != 0) {
			// pad with empty entries so the last row of the 3-column grid is full
			int y = models.size() % 3;
			// Worked example: 7 apps give 7 % 3 = 1, so two placeholders are added to make 9
			// cells; 8 apps give 2, so one is added; 6 apps add none. The same placeholder
			// instance fills both padding cells.
			if (y == 1) {
				AppInfoModel tmpModel = new AppInfoModel();
				tmpModel.downloadUrl="";
				models.add(tmpModel);
				models.add(tmpModel);
			}else if(y==2){
				AppInfoModel tmpModel = new AppInfoModel();
				tmpModel.downloadUrl="";
				models.add(tmpModel);
			}
			adapter = new MoreAppAdapter(models, appsLV);
			appsLV.setAdapter(adapter);
			appsLV.setNumColumns(3);
			appsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					AppInfoModel appmodel = models.get(position);
					// Placeholders carry an empty downloadUrl, so tapping a padding cell does
					// nothing.
					if (!appmodel.downloadUrl.equals("")) {
						Uri uri = Uri.parse(appmodel.downloadUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}

				}
			});
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		System.out.println(response);
	}

	@Override
	protected void onDestroy() {
		// The adapter exists only after a non-empty successful response, which is why it is
		// checked for null first.
		if (adapter != null) {
			adapter.recycleAllBitmap();
		}
		super.onDestroy();
	}
}
