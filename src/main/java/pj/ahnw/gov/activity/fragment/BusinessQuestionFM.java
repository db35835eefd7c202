/*
 * Shows a form where the user writes a message about a goods entry handed in through the fragment
 * arguments, sends it to the server, and goes back to the previous screen once the request
 * succeeds. onCreateView inflates the layout once and reuses it afterwards, then reads the entry
 * from the "model" argument. onClick builds the request from that entry's id and the typed text.
 * The reply comes back to onRequestSuccess through the request handler inherited from
 * BaseFragment.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.widget.CustomDialog;

public class BusinessQuestionFM extends BaseFragment implements View.OnClickListener {
    private View contentView;
    private GoodsContentModel model;
    private GoodsContentModel questionModel;
    private Button submitBtn;
    private TextView titleTV;
    private Button backBtn;
    private EditText messageET;
    private CustomDialog chooseDialog=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The view is kept in a field so it is built only once. A reused view must first be
        // detached from its old parent, because Android refuses to add a view that already has
        // one.
        if(contentView==null){
            contentView= inflater.inflate(R.layout.fm_add_bussines_question, null);
            initView(contentView);
        } else {

            ((ViewGroup)contentView.getParent()).removeView(contentView);
        }
        Bundle bundle=getArguments();
        if(bundle==null){
            return contentView;
        }else{
            // The entry comes from the "model" key the caller puts in the Bundle; its id is sent
            // with the message on submit.
            model=(GoodsContentModel) bundle.getSerializable("model");
            if(model==null){
            return contentView;
            }
        }
        return contentView;
    }

    private void initView(View contentView) {

        submitBtn=(Button) contentView.findViewById(R.id.business_submit_btn);
        submitBtn.setOnClickListener(this);
        messageET=(EditText) contentView.findViewById(R.id.business_message_et);
        titleTV=(TextView) contentView.findViewById(R.id.title_tv);
        backBtn=(Button) contentView.findViewById(R.id.back_btn);
        // Title style and back button image come from the shared style on AhnwApplication, so this
        // screen matches the others that use it.
        titleTV.setTextAppearance(AhnwApplication.getContext(),AhnwApplication.styleModel.title_text_style);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        backBtn.setOnClickListener(this);

    }

    @Override
    public void onRequestSuccess(ResponseOwn response) {
        // Runs after the server accepts the message: it shows a confirmation and leaves the screen
        // through the host listener.
        Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
        listener.back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                listener.back();
                break;
            case R.id.business_submit_btn:
                Map<String, String> map=new HashMap<String, String>();
                map.put("id", model.id);
                // An empty message stops here with a prompt, so no request is sent; the map built
                // above is simply dropped.
                if(messageET.getText().toString()==null||messageET.getText().toString().length()==0){
                    Toast.makeText(context, "请填写留言内容", Toast.LENGTH_LONG).show();
                    break;
                }
                map.put("messagecontent", messageET.getText().toString());
                // The parameters are handed to HttpUtil.combParams together with the method name
                // "upBusinessMessage", and its result is what gets sent.
                map=HttpUtil.combParams("upBusinessMessage", map);
                // The tag identifies this request so its reply can be routed back to this
                // fragment.
                requestHandler.sendHttpRequestWithParam("http://www.agri-service.example/dataSrv/AppApi.asmx/Service", map, RequestTag.upBusinessMessage);
				
                break;
        }
    }
    
}
