package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.NewsModel;

/**
 * Shows one shop dynamic item passed as "newsmodel". It fetches the detail from the server when
 * the passed content is empty.
 */
public class FamousDynamicDetailFM extends BaseFragment implements View.OnClickListener{
	private View contentView;
	private Button backBtn;
	private TextView titleTV;
	private TextView contentTV;
	private List<NewsModel> models;
	private NewsModel newsModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_famous_dynamic_detail, null);
		Bundle bundle = getArguments();
		if(bundle ==null){
			return contentView;
		}
		newsModel = null;
		newsModel = (NewsModel)bundle.getSerializable("newsmodel");
		if(newsModel ==null){
			return contentView;
		}
		
		// Views are bound only after both early returns, so a missing bundle or model leaves them
		// unbound and sends no request.
		initView(contentView);
		// Null or whitespace-only content triggers the fetch. Otherwise only the title from the
		// arguments is shown.
		if(newsModel.content ==null || "".equals(newsModel.content.trim())){
			Map<String, String> dataParams = new HashMap<String, String>();
			dataParams.put("id", newsModel.id+"");
			Map<String, String> params = HttpUtil.combParams("getShopDynamicDetail", dataParams);
			requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service",params,RequestTag.getShopDynamicDetail);
		}else{
			titleTV.setText(newsModel.title);
		}
		return contentView;
	}

	private void initView(View contentView) {
		titleTV = (TextView)contentView.findViewById(R.id.title_tv_famous_dynamic_detail);
		contentTV = (TextView)contentView.findViewById(R.id.content_tv_famous_dynamic_detail);
		backBtn = (Button)contentView.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// The server copy replaces the passed model, and both title and content come from it.
		newsModel = NewsModel.initWithMap(response.data);
		titleTV.setText(newsModel.title);
		contentTV.setText(newsModel.content);
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

	@Override
	public void onClick(View view) {
		int resId  = view.getId();
		switch (resId) 
		{		
			case R.id.back_btn:
				listener.back();
				break;

			default:
				break;
		}
	}

}
