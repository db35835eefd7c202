/*
 * Shows one supply or demand entry in detail, with its replies. onCreateView binds the views,
 * reads a GoodsContentModel from the "model" argument and sends a getSupplyDemadDetail request
 * with that model's id while a wait dialog shows. onRequestSuccess replaces the model with the one
 * parsed from the response, fills the text fields, takes the image from the cache or downloads it,
 * and builds the reply list from the "results" entry. The image and message-button clicks read
 * realModel when clicked, so they use the fetched model once the response has arrived and the
 * argument model before that.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.activity.adapter.BusinessMessageAdapter;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.GoodsContentModel;
import pj.ahnw.gov.model.ReplyModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.StringUtil;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * Implements View.OnClickListener so that one onClick handles both the image and the message
 * button; the back button has its own anonymous listener.
 */
public class EnterpriseDetailFM extends BaseFragment implements View.OnClickListener {

    private View contentView;
    public Button backBtn;
    public TextView titleText;

    public TextView titleTv;
    public TextView enterprisenameTv;
    public TextView membertypeTv;
    public TextView contactsTv;
    public TextView contactsphoneTv;
    public TextView phoneTv;
    public TextView priceTv;
    public TextView timeTv;
    public TextView totimeTv;
    public TextView adressTv;
    public TextView introductionTv;
    public Button messageBtn;
    public Button detailBtn;
    private ImageView enterpriseiv;

    private BusinessMessageAdapter messageAdapter;
    private ListView messageLV;
    private ScrollView sv;

    /**
     * Starts as the model from the arguments, which supplies only the id for the request, and is
     * then replaced whole by the parsed response.
     */
    private GoodsContentModel realModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fm_enterprise_detail, null);

        enterpriseiv = (ImageView) contentView.findViewById(R.id.img_enterprise_detail);
        enterpriseiv.setOnClickListener(this);

        backBtn = (Button) contentView.findViewById(R.id.back_btn);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.back();
            }
        });

        sv = (ScrollView) contentView.findViewById(R.id.sv_enterprise);
        titleText = (TextView) contentView.findViewById(R.id.title_tv);
        titleText.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
        titleText.setText("信息详情");
        enterprisenameTv = (TextView) contentView.findViewById(R.id.name_enterprise_detail);
        membertypeTv = (TextView) contentView.findViewById(R.id.membertype_enterprise_detail);
        contactsTv = (TextView) contentView.findViewById(R.id.contacts_enterprise_detail);
        contactsphoneTv = (TextView) contentView.findViewById(R.id.contactsphone_enterprise_detail);
        phoneTv = (TextView) contentView.findViewById(R.id.phone_enterprise_detail);
        priceTv = (TextView) contentView.findViewById(R.id.price_enterprise_detail);
        timeTv = (TextView) contentView.findViewById(R.id.fromdate_enterprise_detail);
        totimeTv = (TextView) contentView.findViewById(R.id.todate_enterprise_detail);
        adressTv = (TextView) contentView.findViewById(R.id.adress_enterprise_detail);
        introductionTv = (TextView) contentView.findViewById(R.id.information_enterprise_detail);

        messageBtn = (Button) contentView.findViewById(R.id.messagen_btn_enterprise);
        messageBtn.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
        // Runs after setTextAppearance, so this size overrides any size that the style sets.
        messageBtn.setTextSize(16);
        messageBtn.setOnClickListener(this);

        messageLV = (ListView) contentView.findViewById(R.id.message_lv_business);

        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // If the "model" value is not a GoodsContentModel, the cast throws, the catch
                // prints it and realModel keeps its null default.
                realModel = (GoodsContentModel) bundle.getSerializable("model");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The dialog stays up until onRequestSuccess cancels it.
        WaitDialog.show(getActivity());
        Map<String, String> dataParams = new HashMap<String, String>();
        // The id is the only data parameter, and concatenating it with a string turns it into the
        // String value the map needs.
        dataParams.put("id", realModel.id + "");
        Map<String, String> params = HttpUtil.combParams("getSupplyDemadDetail", dataParams);
        // The tag marks which call this request is, so the response comes back to onRequestSuccess
        // or onRequestError.
        requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params, RequestTag.getSupplyDemadDetail);

        // The view is returned before the response arrives, so the fields stay empty until
        // onRequestSuccess fills them.
        return contentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(ResponseOwn response) {
        WaitDialog.cancel();
        // Every field shown below and passed on by onClick comes from this parsed model, not from
        // the argument model.
        realModel = GoodsContentModel.initWithMap(response.data);

        enterprisenameTv.setText(realModel.enterprisename);
        membertypeTv.setText(realModel.membertype);
        contactsTv.setText(realModel.contacts);
        contactsphoneTv.setText(realModel.contactphone);
        phoneTv.setText(realModel.phone);
        priceTv.setText(realModel.price);
        timeTv.setText(StringUtil.timeFormatChange(realModel.time));
        totimeTv.setText(StringUtil.timeFormatChange(realModel.totime));
        adressTv.setText(realModel.adress);
        introductionTv.setText(realModel.introduction);

        // Looks in the cache with the same option used for the download, and uses a hit only if it
        // is not recycled, because a recycled Bitmap cannot be drawn.
        Bitmap bitmap = ImageUtil.getBitmapFormCache(realModel.enterpriseimage, new ImgOption().setIsMatrix(false));
        if (bitmap != null && !bitmap.isRecycled()) {
            enterpriseiv.setImageBitmap(bitmap);
        }
        else {
            // The default bitmap shows until a download callback replaces it with the downloaded
            // bitmap or with the error bitmap.
            enterpriseiv.setImageBitmap(AhnwApplication.getDefaultBitmap());
            ImageUtil.downloadBitmapByOptions(realModel.enterpriseimage, enterpriseiv, new ImgOption().setIsMatrix(false), new ImgLoadListener() {

                @Override
                public void onDownLoadError(BitmapResponse response) {
                    // The callbacks draw into the view handed back in the response, which is
                    // enterpriseiv as passed to the download above.
                    if (response.view != null) {
                        ((ImageView) response.view).setImageBitmap(AhnwApplication.getErrorBitmap());
                    }
                }

                @Override
                public void afterDownLoad(BitmapResponse response) {
                    if (response.view != null && response.bitmap != null) {
                        ((ImageView) response.view).setImageBitmap(response.bitmap);
                    }
                }
            });
        }

        // The replies sit under "results" in the same response; when they are missing or empty the
        // method returns after the fields and image are set, and the list gets no adapter.
        List<Map<String, Object>> messageData = (List<Map<String, Object>>) response.data.get("results");
        if (messageData == null || messageData.size() == 0) {
            return;
        }

        List<ReplyModel> messages = new ArrayList<ReplyModel>();
        for (Map<String, Object> data : messageData) {
            messages.add(ReplyModel.initWithMap(data));
        }
        if (messages == null || messages.size() == 0) {
            return;
        }
        // Each success builds a new adapter instead of updating an existing one.
        messageAdapter = new BusinessMessageAdapter(messages);
        messageLV.setAdapter(messageAdapter);
        // Both calls bring the outer ScrollView back to the top once the list has been filled.
        sv.scrollTo(0, 0);
        sv.smoothScrollTo(0, 0);

    }

    @Override
    public void onRequestError(ResponseOwn response) {
        // Leaves error handling to BaseFragment.
        super.onRequestError(response);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.back_btn:
                listener.back();
                break;
            case R.id.messagen_btn_enterprise:
                // Hands the current realModel under "model" to BusinessQuestionFM through the host
                // listener.
                BusinessQuestionFM questionFM = new BusinessQuestionFM();
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", realModel);
                listener.skipFragment(questionFM, bundle);
                break;
            case R.id.img_enterprise_detail:
                // Opens the full image screen, passing the image path under "picpath".
                Intent imgintent = new Intent(getActivity(), ShowImageAcitivity.class);
                Bundle b = new Bundle();
                b.putString("picpath", realModel.enterpriseimage);
                imgintent.putExtras(b);
                startActivity(imgintent);
                break;
            default:
                break;
        }
    }
}
