/*
 * Lets the user send a message to the getFamousMessage service with a name, contact details and
 * content. When the save button is pressed, onClick builds the request from the three text fields.
 * onRequestSuccess copies the enterprise name and introduction from the reply into the form if the
 * reply parses, then shows a toast and calls listener.back() to leave the screen.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsContentModel;

public class PageFamousMessageFM extends BaseFragment implements View.OnClickListener{
	private View contentView;
	private GoodsContentModel model;
	private EditText nameEd;
	private EditText informationEd;
	private EditText contenEd;
	private Button saveBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.page_famous_message, null);
		initView(contentView);
		
		return contentView;

	}
	/**
	 * Only the save button is given this fragment as its click listener.
	 */
	private void initView(View contentView) {
		saveBtn = (Button) contentView.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		nameEd = (EditText) contentView.findViewById(R.id.name_ed);
		informationEd =(EditText) contentView.findViewById(R.id.information_ed);
		contenEd =(EditText) contentView.findViewById(R.id.content_ed);
	}
	
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		model = GoodsContentModel.initWithMap(response.data);
		if (model != null) {
			nameEd.setText(model.enterprisename);
			contenEd.setText(model.introduction);
		}
		// The toast and the back navigation run even when the reply does not parse into a model.
		Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
		listener.back();
	}


	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.save_btn:
			Map<String, String> dataParams = new HashMap<String, String>();
			// The fields are sent as typed, with no checks, so an empty field is sent as an empty
			// string.
			dataParams.put("name", nameEd.getText().toString());
			dataParams.put("contactinfo", informationEd.getText().toString());
			dataParams.put("content", contenEd.getText().toString());
			// 组装请求参数
			Map<String, String> params = HttpUtil.combParams("getFamousMessage",dataParams);
			// 发送请求
			requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getFamousMessage);
			break;

		default:
			break;
		}
	}

}
