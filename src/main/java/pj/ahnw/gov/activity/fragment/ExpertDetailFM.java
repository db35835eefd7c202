/*
 * Shows one expert's details: the expert passed in the fragment arguments under "model" supplies a
 * portrait and an HTML introduction. The portrait is taken from the image cache when a usable
 * bitmap is there; otherwise a default image is shown while a download replaces it with the result
 * or an error image. If the introduction is null or empty, a getExpertDetail request is sent with
 * the expert's id, and onRequestSuccess fills the page from the reply instead. Clicks go back,
 * open the question form (or the login page when nobody is logged in), or open the portrait full
 * size.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.ExpertModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * <p>
 * ExpertDetailFM.java
 * </p>
 * <ul>
 * [功能]
 * <li>展示专家详细资料</li>
 * </ul>
 *
 */
public class ExpertDetailFM extends BaseFragment implements View.OnClickListener {

    private Button backBtn;
    private TextView titleTV;

    private Button questionBtn;
    private WebView infoWv;
    private ImageView imageView;

    private View contentView;
    private ExpertModel model;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field. When it already exists, it is detached from its
        // previous parent and returned as is, so no lookup, image load or request is repeated.
        if (contentView != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            return contentView;
        }
        contentView = inflater.inflate(R.layout.fm_expert_detail, null);
        titleTV = (TextView) contentView.findViewById(R.id.title_tv);
        backBtn = (Button) contentView.findViewById(R.id.back_btn);
        questionBtn = (Button) contentView
                .findViewById(R.id.question_btn_expert_detail);
        imageView = (ImageView) contentView
                .findViewById(R.id.img_expert_detail);
        imageView.setOnClickListener(this);
        infoWv = (WebView) contentView
                .findViewById(R.id.introduction_tv_expert_detail);
        infoWv.setBackgroundColor(0); // 背景色透明
        backBtn.setOnClickListener(this);
        questionBtn.setOnClickListener(this);

        // 初始化界面
        titleTV.setTextAppearance(AhnwApplication.getContext(),
                AhnwApplication.styleModel.title_text_style);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        Bundle bundle = getArguments();
        // With no arguments, or if reading "model" throws, model keeps its earlier value (null on
        // first creation) and the whole block below is skipped.
        if (bundle != null)
            try {
                model = (ExpertModel) bundle.getSerializable("model");
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (model != null) {
            // A cached bitmap is used only while it has not been recycled. Otherwise the default
            // image is shown at once and the listener swaps in the download or the error image.
            Bitmap bitmap = ImageUtil.getBitmapFormCache(model.imageUrl, new ImgOption().setIsMatrix(false));
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(AhnwApplication.getDefaultBitmap());
                ImageUtil.downloadBitmapByOptions(model.imageUrl, imageView, new ImgOption().setIsMatrix(false), new ImgLoadListener() {
                    @Override
                    public void onDownLoadError(BitmapResponse response) {
                        // The listener draws into response.view and does nothing when it is null.
                        // A successful download with a null bitmap also leaves the default image
                        // in place.
                        if (response.view != null) {
                            ((ImageView) response.view)
                                    .setImageBitmap(AhnwApplication.getErrorBitmap());
                        }
                    }

                    @Override
                    public void afterDownLoad(BitmapResponse response) {
                        if (response.view != null && response.bitmap != null) {
                            ((ImageView) response.view)
                                    .setImageBitmap(response.bitmap);
                        }
                    }
                });
            }
            // A null or empty introduction triggers a fetch keyed by model.id. The wait dialog
            // stays up until onRequestSuccess cancels it.
            if (model.content == null || model.content.equals("")) {
                WaitDialog.show(getActivity());
                Map<String, String> dataParams = new HashMap<String, String>();
                dataParams.put("id", model.id);
                dataParams = HttpUtil.combParams("getExpertDetail", dataParams);
                requestHandler.sendHttpRequestWithParam(
                        "http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", dataParams,
                        RequestTag.getExpertDetail);
            } else {
                // The content is already present, so it is rendered directly as UTF-8 HTML and no
                // request is made.
                infoWv.loadDataWithBaseURL("", model.content, "text/html", "UTF-8", "");
            }
        }
        return contentView;
    }

    @Override
    public void onRequestError(ResponseOwn response) {
        super.onRequestError(response);
    }

    @Override
    public void onRequestSuccess(ResponseOwn response) {
        WaitDialog.cancel();
        // The reply replaces model only when parsing yields an expert with a non-empty id.
        // Otherwise the page keeps what onCreateView showed.
        ExpertModel expertModel = ExpertModel.initWithMap(response.data);
        if (expertModel != null && !expertModel.id.equals("")) {
            model = expertModel;
            infoWv.loadDataWithBaseURL("", model.content, "text/html", "UTF-8",
                    "");
            if (model != null) {

                // This repeats onCreateView's cache-or-download path, using the image URL from the
                // fetched model.
                Bitmap bitmap = ImageUtil.getBitmapFormCache(model.imageUrl, new ImgOption().setIsMatrix(false));
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageBitmap(AhnwApplication.getDefaultBitmap());
                    ImageUtil.downloadBitmapByOptions(model.imageUrl, imageView, new ImgOption().setIsMatrix(false), new ImgLoadListener() {
                        @Override
                        public void onDownLoadError(BitmapResponse response) {
                            if (response.view != null) {
                                ((ImageView) response.view)
                                        .setImageBitmap(AhnwApplication.getErrorBitmap());
                            }
                        }

                        @Override
                        public void afterDownLoad(BitmapResponse response) {
                            if (response.view != null && response.bitmap != null) {
                                ((ImageView) response.view)
                                        .setImageBitmap(response.bitmap);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.back_btn:// 返回按钮
                listener.back();
                break;
            case R.id.question_btn_expert_detail://我要提问
                // Without a logged-in user, the login page is opened instead of the question form,
                // and the break skips the rest of this case.
                if (AhnwApplication.loginUser == null) {
                    Toast.makeText(context,
                            "此功能需要您先登录才可以使用", Toast.LENGTH_SHORT).show();
                    LoginFM loginFM = new LoginFM();
                    listener.skipFragment(loginFM, null);
                    break;
                }
                AddExpertQuestionFM questionFM = new AddExpertQuestionFM();
                Bundle bundle = new Bundle();
                // The question form receives the current model under "expertmodel". After a
                // successful detail request, this is the fetched model.
                bundle.putSerializable("expertmodel", model);
                listener.skipFragment(questionFM, bundle);
                break;
            case R.id.img_expert_detail://查看大图
                Intent intent = new Intent(getActivity(), ShowImageAcitivity.class);
                Bundle bundle2 = new Bundle();
                // Only the image URL is handed to the full-size screen, under the "picpath" extra.
                bundle2.putString("picpath", model.imageUrl);
                intent.putExtras(bundle2);
                startActivity(intent);
                break;
        }
    }
}
