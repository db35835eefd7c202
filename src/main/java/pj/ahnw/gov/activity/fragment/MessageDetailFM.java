/*
 * Shows one message's detail screen: it loads the full question by id, shows it with its replies,
 * and posts new replies. onCreateView reads the "model" argument and sends a getSingleQuestion
 * request. The base class's requestHandler routes each response to onRequestSuccess or
 * onRequestError by its RequestTag. A successful load fills the views through showViewByData, and
 * the send button posts an addReply request for the same question id.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.MessageDetailReplyAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.MessageModel;
import pj.ahnw.gov.model.ReplyModel;
import pj.ahnw.gov.widget.ListViewUtil;

/**
 * 留言详情
 * 
 */
public class MessageDetailFM extends BaseFragment implements OnClickListener {

	private TextView titleTV;
	private Button backBtn;
	private TextView contentTV;
	private TextView timeTV;
	private TextView authorTV;
	private ListView replysLV;
	private EditText replyET;
	private Button sendBtn;
	/**
	 * The full question built from the getSingleQuestion response, with its replies attached when
	 * the response has any.
	 */
	private MessageModel messageModel;
	private RelativeLayout questionLayout;
	private View contentView;
	private MessageDetailReplyAdapter adapter;
	/**
	 * The message summary passed in as the "model" argument. Its id keys both the load request and
	 * every reply sent. It stays null when no argument arrives, and then the send button does
	 * nothing.
	 */
	private MessageModel model;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_message_center_detail, null);
		initView(contentView);
		Bundle bundle = getArguments();
		// With no arguments or no model, the view comes back blank and no request is sent.
		if (bundle == null) {
			return contentView;
		}
		model = (MessageModel) bundle.getSerializable("model");
		if (model == null) {
			return contentView;
		}
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("id", model.id + "");
		// combParams pairs the service method name with the data map. The tag given to the request
		// lets onRequestSuccess tell this load apart from a reply post.
		Map<String, String> params = HttpUtil.combParams("getSingleQuestion", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.service.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getSingleQuestion);
		return contentView;
	}

	private void initView(View contentView) {
		questionLayout = (RelativeLayout) contentView.findViewById(R.id.question_layout_message_);
		questionLayout.setOnClickListener(this);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		sendBtn = (Button) contentView.findViewById(R.id.send_btn_message_detail);
		contentTV = (TextView) contentView.findViewById(R.id.content_tv_message_detail);
		timeTV = (TextView) contentView.findViewById(R.id.time_tv_message_detail);
		authorTV = (TextView) contentView.findViewById(R.id.author_tv_message_detail);
		replysLV = (ListView) contentView.findViewById(R.id.replys_lv_message_detail);
		replyET = (EditText) contentView.findViewById(R.id.replycontent_et_message_detail);
		
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String replayContent = replyET.getText().toString();
				if (model == null) {
					return;
				}
				// The trimmed text decides emptiness, so whitespace-only input counts as empty.
				// The untrimmed text is what gets sent.
				if (replayContent.trim() != null && !replayContent.trim().equals("")) {
					Map<String, String> dataParams = new HashMap<String, String>();
					dataParams.put("questionid", model.id + "");
					dataParams.put("content", replayContent);
					Map<String, String> params = HttpUtil.combParams("addReply", dataParams);
					requestHandler.sendHttpRequestWithParam("http://www.service.example/dataSrv/AppApi.asmx/Service", params, RequestTag.addReply);
					hideTheKeyboard(v);
				} else {
					Toast.makeText(context, "内容为空", Toast.LENGTH_SHORT).show();
				}
				// The keyboard is hidden after both the send and the empty-content branches.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.back();
			}
		});

	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Responses are told apart by the tag they were sent with, so one success callback serves
		// both requests.
		if (response.requestTag == RequestTag.getSingleQuestion) {
			messageModel = MessageModel.initWithMap(response.data);
			if (messageModel != null) {
				// The "replys" entry is a list of maps, one per reply, and each map becomes a
				// ReplyModel.
				List<Map<String, Object>> replysData = (List<Map<String, Object>>) response.data.get("replys");
				// When the list is missing or empty, messageModel.replys keeps whatever
				// initWithMap gave it.
				if (replysData != null && replysData.size() != 0) {

					List<ReplyModel> replyModels = new ArrayList<ReplyModel>();
					for (Map<String, Object> data : replysData) {
						replyModels.add(ReplyModel.initWithMap(data));
					}
					messageModel.replys = replyModels;
				}
				// Views are filled only when initWithMap produced a model; otherwise the screen
				// stays blank.
				showViewByData(messageModel);
			}
		} else if (response.requestTag == RequestTag.addReply) {
			// On a successful post only a toast appears; the reply list is not reloaded here.
			Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Only reply failures get a message; a failed question load leaves the screen unchanged.
		if (response.requestTag == RequestTag.addReply) {
			Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void showViewByData(MessageModel model) {
		contentTV.setText(model.content);
		timeTV.setText(model.time);
		authorTV.setText(model.replyName);
		// The list gets an adapter only when there is at least one reply.
		if (model.replys != null && model.replys.size() > 0) {
			adapter = new MessageDetailReplyAdapter(model.replys);
			replysLV.setAdapter(adapter);
			// Called after setAdapter so it works on the list that now holds the replies.
			ListViewUtil.setListViewHeightBasedOnChildren(replysLV);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the question area opens an EnterpriseDetailFM with no arguments.
		case R.id.question_layout_message_:
			EnterpriseDetailFM enterpriseFM = new EnterpriseDetailFM();
			listener.skipFragment(enterpriseFM, null);
			break;

		default:
			break;
		}
	}
	private void hideTheKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
}
