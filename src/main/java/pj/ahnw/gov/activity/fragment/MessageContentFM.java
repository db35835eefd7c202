/*
 * Shows the text of one message passed in the arguments under "model", with a back button that
 * returns through the listener. Unlike the list pages, the view is inflated anew on every
 * onCreateView.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.MessageModel;

public class MessageContentFM extends BaseFragment {
	private Button backBtn;
	private TextView titleTV, contentTV;
	private View contentView;
	private MessageModel messageModel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_message_center_content, null);
		Bundle bundle = getArguments();
		// Without arguments the bare layout is returned: no text is set and the back button has no
		// handler.
		if(bundle == null){
			
		}else{
			messageModel = (MessageModel) bundle.getSerializable("model");
			initView(contentView);
		}
		return contentView;
		
	}
 
	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.back_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		contentTV = (TextView) view.findViewById(R.id.message_content_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		// Other MessageModel fields, and the "putquestion" argument, are not read here.
		contentTV.setText(messageModel.content);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.back();
			}
		});
	}
}
